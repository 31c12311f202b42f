/*
 * Adds a planner entry: the user picks a date, staff member, class, section, subject and period,
 * types a topic, and posts it to the server. Each selection list is filled from a GET request
 * whose JSON reply is parsed into a pair of parallel id and name lists. Choosing an item in one
 * spinner starts the request that fills the next, in the order staff, class, section, subject,
 * period. The chosen ids stay in fields that the submit step reads when it builds the JSON body
 * for a POST. On success the fragment removes itself and notifies its target fragment through
 * PlannerSubmitDilog.PlannerSubmitInterface.
 */
package com.landario.mycampuz.subfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.landario.mycampuz.dilog.PlannerSubmitDilog;

import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.landario.mycampuz.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AddPlannerFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Login values saved under "loginSaved". They are read once in onCreateView and then used to
     * build every request URL and the posted body.
     */
    SharedPreferences sp;
    String serurl;
    /**
     * Each defaults to an empty string when its key is absent. RoId "1" switches the screen into
     * choosing among a fetched staff list; any other value fixes the staff member to EmId.
     */
    String DbCnString, EmId, RoId, AyId, Attendance_Type;
    /**
     * Client of the most recent GET. Each request replaces it, so onStop shuts down only the
     * latest one.
     */
    HttpClient httpclient;
    ProgressBar pbHeaderProgress;
    /**
     * Going by the listeners below: 11 lists classes, 21 sections, 31 subjects, 41 staff and 51
     * periods.
     */
    Spinner spinnerCustom11, spinnerCustom21, spinnerCustom31, spinnerCustom41, spinnerCustom51;
    LinearLayout submit;
    RelativeLayout todaysdate;
    /**
     * Indexed by the zero-based month the date picker passes, so index 0 is "Jan" and 11 is "Dec".
     */
    String[] monthhadcodedata = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    TextView date1, responsedata;
    /**
     * Date posted as Pldt, in day-month name-year form. It starts as today and is replaced by
     * onDateSet.
     */
    String Tdate;
    EditText details;
    String details1;

    /**
     * Id and name lists are kept as parallel pairs: entry i of an id list belongs to entry i of
     * its name list. Entry 0 is usually a placeholder prompt, so a spinner position indexes both
     * lists directly.
     */
    ArrayList<String> SecId = new ArrayList<String>();
    ArrayList<String> SecName = new ArrayList<String>();
    ArrayList<String> ClId = new ArrayList<String>();
    ArrayList<String> ClName = new ArrayList<String>();
    ArrayList<String> SubId = new ArrayList<String>();
    ArrayList<String> SubName = new ArrayList<String>();
    ArrayList<String> staffId = new ArrayList<String>();
    ArrayList<String> staffName = new ArrayList<String>();
    ArrayList<String> preId = new ArrayList<String>();
    ArrayList<String> preName = new ArrayList<String>();
    /**
     * Id and name at each spinner's current position. The id fields are what the submit step
     * posts, so they hold whatever was last selected, including a placeholder id.
     */
    String ClId1, ClName1, SecId1, SecName1, SubId1, SubName1, staffId1, staffName1, preId1, preName1;

    /**
     * Closes the connections of the last GET client when the screen stops. If no request has run
     * yet, the field is null and the resulting exception is swallowed.
     */
    @Override
    public void onStop() {
        super.onStop();
        try{
            httpclient.getConnectionManager().shutdown();
        }catch(Exception e){

        }
    }

    /**
     * Builds the form, seeds each list with its placeholder and starts the first request. Which
     * request runs depends on the role read from preferences.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_addplanner, container, false);
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");
        AyId = sp.getString("AyId", "");
        Attendance_Type = sp.getString("Attendance_Type", "");

        submit = (LinearLayout) rootView.findViewById(R.id.submit);

        pbHeaderProgress = (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        spinnerCustom11 = (Spinner) rootView.findViewById(R.id.spinnerCustom11);
        spinnerCustom21 = (Spinner) rootView.findViewById(R.id.spinnerCustom21);
        spinnerCustom31 = (Spinner) rootView.findViewById(R.id.spinnerCustom31);
        spinnerCustom41 = (Spinner) rootView.findViewById(R.id.spinnerCustom41);
        spinnerCustom51 = (Spinner) rootView.findViewById(R.id.spinnerCustom51);
        todaysdate = (RelativeLayout) rootView.findViewById(R.id.todaysdate);

        date1 = (TextView) rootView.findViewById(R.id.date1);
        responsedata = (TextView) rootView.findViewById(R.id.responsedata);
        details = (EditText) rootView.findViewById(R.id.details);


        // The initial date uses a two-digit day, e.g. day 5 of March shows "05-Mar-" plus the
        // year. Locale.US keeps the month abbreviation in English, matching monthhadcodedata.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String today = dateFormat.format(calendar.getTime());
        date1.setText(today);

        // Taken from the label, so the posted date matches what the user sees until a new date is
        // picked.
        Tdate = date1.getText().toString();
        // Placeholder rows let each spinner show a prompt before its data arrives. The staff
        // spinner gets none here because its content depends on the role below.
        ClId.add("");
        ClName.add("Select Class");

        CustomSpinnerAdapter adapterspinner = new CustomSpinnerAdapter(getActivity(), ClName);
        spinnerCustom11.setAdapter(adapterspinner);

        SecId.add("");
        SecName.add("Select Section");

        CustomSpinnerAdapter adapterspinner1 = new CustomSpinnerAdapter(getActivity(), SecName);
        spinnerCustom21.setAdapter(adapterspinner1);

        SubId.add("");
        SubName.add("Select Subject");

        CustomSpinnerAdapter adapterspinner2 = new CustomSpinnerAdapter(getActivity(), SubName);
        spinnerCustom31.setAdapter(adapterspinner2);

        preId.add("");
        preName.add("Select Period :");

        CustomSpinnerAdapter adapterspinner4 = new CustomSpinnerAdapter(getActivity(), preName);
        spinnerCustom51.setAdapter(adapterspinner4);

        // Role "1" first loads the full staff list (type 4), and classes follow once a staff
        // member is selected. Any other role is fixed to the logged-in member, whose classes (type
        // 1) load right away.
        if (RoId.equalsIgnoreCase("1")) {
            try {
                String url = serurl + "Staffmasters/" + EmId + "/STAFFLIST/Session/" + RoId + "/0/0/stafflist/" + DbCnString;
                Log.d("url", url);
                getServerData(url, 4);
            } catch (Exception e) {

            }
        } else {
            // The only entry here is the user, with no placeholder, so position 0 of the staff
            // spinner is a real id.
            staffId1 = EmId;
            staffId.add(staffId1);
            staffName.add(sp.getString("EmFName", ""));
            CustomSpinnerAdapter adapterspinner3 = new CustomSpinnerAdapter(getActivity(), staffName);
            spinnerCustom41.setAdapter(adapterspinner3);
            try {
                String url = serurl + "Staffmasters/" + EmId + "/Marks/Session/" + RoId + "/0/0/Class/" + DbCnString;
                Log.d("url", url);
                getServerData(url, 1);
            } catch (Exception e) {

            }
        }

        // The "whichone" argument set below is checked in onDateSet to decide whether the picked
        // date updates the label.
        todaysdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("whichone", 2);
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        AddPlannerFragment.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                // Passing the current time as the minimum stops the user from picking a day before
                // today.
                dpd.setMinDate(Calendar.getInstance());
                dpd.setThemeDark(false);
                dpd.vibrate(true);
                dpd.dismissOnPause(true);
                dpd.showYearPickerFirst(false);
                dpd.setArguments(args);
                dpd.setAccentColor(Color.parseColor("#125688"));
                dpd.setTitle("Pick Date");
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });


        // Choosing a class records it and loads that class's sections (type 2). Selecting the
        // placeholder row also sends the request, with the placeholder id in the URL.
        spinnerCustom11.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                ClId1 = ClId.get(position);
                ClName1 = ClName.get(position);

                try {
                    String url = serurl + "Staffmasters/" + EmId + "/Marks/Session/" + RoId + "/" + ClId1 + "/0/Sec/" + DbCnString;
                    Log.d("url", url);
                    getServerData(url, 2);
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        // Choosing a section loads subjects. The URL carries the chosen class id, not the section
        // id, so the subject list depends only on the class.
        spinnerCustom21.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SecId1 = SecId.get(position);
                SecName1 = SecName.get(position);

                try {
                    String url = serurl + "Staffmasters/" + EmId + "/Marks/Session/" + RoId + "/" + ClId1 + "/0/Subject/" + DbCnString;
                    Log.d("url", url);
                    getServerData(url, 3);
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a subject loads the periods (type 5), again keyed by the class id only.
        spinnerCustom31.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SubId1 = SubId.get(position);
                SubName1 = SubName.get(position);

                try {
                    String url = serurl + "Staffmasters/" + EmId + "/Marks/period/" + RoId + "/" + ClId1 + "/0/Per/" + DbCnString;
                    Log.d("url", url);
                    getServerData(url, 5);
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Records the staff id that the submit step posts as EmId. For roles other than "1" this
        // list holds a single entry, the user.
        spinnerCustom41.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                staffId1 = staffId.get(position);
                staffName1 = staffName.get(position);

                try {
                    // The classes of the staff member chosen here.
                    String url = serurl + "Staffmasters/" + staffId1 + "/Marks/Session/" + RoId + "/0/0/Class/" + DbCnString;
                    Log.d("url", url);
                    getServerData(url, 1);
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Period choice ends the chain: it only records the id posted as PrId and starts no
        // request.
        spinnerCustom51.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                preId1 = preId.get(position);
                preName1 = preName.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The topic is read on the main thread before the background post starts. The post builds
        // its body from the fields set by the spinners and the date picker.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                details1 = details.getText().toString();
                try {
                    String url = serurl + "Addplanner";
                    Log.d("url", url);
                    getServerData1(url, 1);
                } catch (Exception e) {

                }
            }
        });

        return rootView;
    }

    /**
     * Only a dialog tagged "whichone" 2 updates the date. The day is not zero-padded, so
     * dayOfMonth 5 with monthOfYear 2 gives "5-Mar-" plus the year, while the initial label used
     * "05". A dialog with no arguments throws inside the try, and the date is left unchanged.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            if (view.getArguments().getInt("whichone") == 2) {
                date1.setText(dayOfMonth + "-" + (monthhadcodedata[monthOfYear]) + "-" + year);
                Tdate = dayOfMonth + "-" + (monthhadcodedata[monthOfYear]) + "-" + year;
            } else {
                date1.setText("");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs a GET off the main thread and hands the reply body to the parser chosen by type: 1
     * classes, 2 sections, 3 subjects, 4 staff, 5 periods. On any failure the body stays the
     * string "failed", which the parsers reject as JSON, so the spinner keeps its current lists.
     */
    public void getServerData(final String url, final int type) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress bar is shown only for class loads and hidden only when a period
                // list arrives.
                if (type == 1) {
                    pbHeaderProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                String result = "failed";
                try {
                    // Stored in the field so onStop can shut it down.
                    httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient.execute(new HttpGet(url));
                    InputStream inputStream = response.getEntity().getContent();
                    if (inputStream != null)
                        result = convertInputStreamToString(inputStream);
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // onPostExecute runs on the main thread, so the parsers may replace spinner
                // adapters directly.
                if (type == 1) {
                    setJSONData1(result);
                } else if (type == 2) {
                    setJSONData2(result);
                } else if (type == 3) {
                    setJSONData3(result);
                } else if (type == 4) {
                    setJSONData4(result);
                } else if (type == 5) {
                    pbHeaderProgress.setVisibility(View.GONE);
                    setJSONData5(result);
                }
            }
        }.execute();
    }

    /**
     * Lines are concatenated with nothing between them because readLine strips line breaks; for a
     * JSON reply this changes nothing. The stream is closed after the last line.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }

    /**
     * Expects an object holding a StaffmastersResult array of ClId and ClName pairs. It rebuilds
     * both lists behind a placeholder whose id is "0" (the other lists use ""), resets the chosen
     * class to that placeholder, and sets a new adapter. If parsing fails, the adapter is set
     * again over whatever the lists hold by then.
     */
    public void setJSONData1(String servdata1) {
        try {
            JSONObject servData = new JSONObject(servdata1);
            JSONArray StaffmastersResult = servData.getJSONArray("StaffmastersResult");
            // Cleared only after the array is found, so a reply that is not valid JSON leaves the
            // previous entries in place. A missing key inside an element leaves the lists partly
            // refilled.
            ClId.clear();
            ClName.clear();
            ClId.add("0");
            ClName.add("Select Class");
            for (int i = 0; i < StaffmastersResult.length(); i++) {
                ClId.add(StaffmastersResult.getJSONObject(i).getString("ClId").toString());
                ClName.add(StaffmastersResult.getJSONObject(i).getString("ClName").toString());
            }
            ClId1 = ClId.get(0);
            ClName1 = ClName.get(0);

            CustomSpinnerAdapter adapterspinner = new CustomSpinnerAdapter(getActivity(), ClName);
            spinnerCustom11.setAdapter(adapterspinner);
        } catch (Exception e) {
            try {
                CustomSpinnerAdapter adapterspinner = new CustomSpinnerAdapter(getActivity(), ClName);
                spinnerCustom11.setAdapter(adapterspinner);
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Same pattern for sections: SecId and SecName keys, with an empty placeholder id, and the
     * chosen section reset to the placeholder.
     */
    public void setJSONData2(String servdata1) {
        try {
            JSONObject servData = new JSONObject(servdata1);
            JSONArray StaffmastersResult = servData.getJSONArray("StaffmastersResult");
            SecId.clear();
            SecName.clear();
            SecId.add("");
            SecName.add("Select Section");
            for (int i = 0; i < StaffmastersResult.length(); i++) {
                SecId.add(StaffmastersResult.getJSONObject(i).getString("SecId").toString());
                SecName.add(StaffmastersResult.getJSONObject(i).getString("SecName").toString());
            }
            SecId1 = SecId.get(0);
            SecName1 = SecName.get(0);

            CustomSpinnerAdapter adapterspinner = new CustomSpinnerAdapter(getActivity(), SecName);
            spinnerCustom21.setAdapter(adapterspinner);
        } catch (Exception e) {
            try {
                CustomSpinnerAdapter adapterspinner = new CustomSpinnerAdapter(getActivity(), SecName);
                spinnerCustom21.setAdapter(adapterspinner);
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Same pattern for subjects: SubId and SubName keys, with an empty placeholder id.
     */
    public void setJSONData3(String servdata1) {
        try {
            JSONObject servData = new JSONObject(servdata1);
            JSONArray StaffmastersResult = servData.getJSONArray("StaffmastersResult");
            SubId.clear();
            SubName.clear();
            SubId.add("");
            SubName.add("Select Subject");
            for (int i = 0; i < StaffmastersResult.length(); i++) {
                SubId.add(StaffmastersResult.getJSONObject(i).getString("SubId").toString());
                SubName.add(StaffmastersResult.getJSONObject(i).getString("SubName").toString());
            }
            SubId1 = SubId.get(0);
            SubName1 = SubName.get(0);

            CustomSpinnerAdapter adapterspinner = new CustomSpinnerAdapter(getActivity(), SubName);
            spinnerCustom31.setAdapter(adapterspinner);
        } catch (Exception e) {
            try {
                CustomSpinnerAdapter adapterspinner = new CustomSpinnerAdapter(getActivity(), SubName);
                spinnerCustom31.setAdapter(adapterspinner);
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Same pattern for staff: it reads EmId and NAME, so position 0 becomes the "Select Staff :"
     * placeholder with an empty id.
     */
    public void setJSONData4(String servdata1) {
        try {
            JSONObject servData = new JSONObject(servdata1);
            JSONArray StaffmastersResult = servData.getJSONArray("StaffmastersResult");
            staffId.clear();
            staffName.clear();
            staffId.add("");
            staffName.add("Select Staff :");
            for (int i = 0; i < StaffmastersResult.length(); i++) {
                staffId.add(StaffmastersResult.getJSONObject(i).getString("EmId").toString());
                staffName.add(StaffmastersResult.getJSONObject(i).getString("NAME").toString());
            }
            staffId1 = staffId.get(0);
            staffName1 = staffName.get(0);

            CustomSpinnerAdapter adapterspinner = new CustomSpinnerAdapter(getActivity(), staffName);
            spinnerCustom41.setAdapter(adapterspinner);
        } catch (Exception e) {
            try {
                CustomSpinnerAdapter adapterspinner = new CustomSpinnerAdapter(getActivity(), staffName);
                spinnerCustom41.setAdapter(adapterspinner);
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Same pattern for periods: it reads Id and PrName, behind a "Select Period :" placeholder
     * with an empty id.
     */
    public void setJSONData5(String servdata1) {
        try {
            JSONObject servData = new JSONObject(servdata1);
            JSONArray StaffmastersResult = servData.getJSONArray("StaffmastersResult");
            preId.clear();
            preName.clear();
            preId.add("");
            preName.add("Select Period :");
            for (int i = 0; i < StaffmastersResult.length(); i++) {
                preId.add(StaffmastersResult.getJSONObject(i).getString("Id").toString());
                preName.add(StaffmastersResult.getJSONObject(i).getString("PrName").toString());
            }
            preId1 = preId.get(0);
            preName1 = preName.get(0);

            CustomSpinnerAdapter adapterspinner = new CustomSpinnerAdapter(getActivity(), preName);
            spinnerCustom51.setAdapter(adapterspinner);
        } catch (Exception e) {
            try {
                CustomSpinnerAdapter adapterspinner = new CustomSpinnerAdapter(getActivity(), preName);
                spinnerCustom51.setAdapter(adapterspinner);
            } catch (Exception e1) {

            }
        }
    }


    /**
     * Posts the planner entry as JSON and returns 1 for HTTP 200 and 0 for any other status or
     * error. The result chooses which toast is shown.
     */
    public void getServerData1(final String url, final int type) {
        new AsyncTask<Void, Integer, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                int result = 0;

                JSONStringer jsonText = null;
                try {
                    // DbCnString is stored with "%20" for spaces so it can go straight into GET
                    // paths. The body needs plain spaces, so "a%20b" is sent as "a b".
                    jsonText = new JSONStringer().object().key("jsonPlanner").
                            object().
                            key("Plid").value("0").
                            key("Pldt").value(Tdate).
                            key("EmId").value(staffId1).
                            key("ClId").value(ClId1).
                            key("SecId").value(SecId1).
                            key("SubId").value(SubId1).
                            key("PrId").value(preId1).
                            key("Topic").value(details1).
                            key("DBPath").value(DbCnString.replace("%20", " ")).
                            endObject().endObject();
                    Log.d("url", jsonText.toString());
                } catch (JSONException e) {

                }

                String statusCode = null;
                HttpPost request = new HttpPost(url.trim());
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");
                try {
                    StringEntity s = new StringEntity(jsonText.toString(), HTTP.UTF_8);
                    request.setEntity(s);
                    // A fresh client is used here, separate from the httpclient field, so onStop
                    // does not close this post.
                    HttpResponse httpResponse = new DefaultHttpClient().execute(request);
                    statusCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    // The reply body is only logged; success is judged by the status code alone.
                    Log.d("url", convertInputStreamToString(inputStream));
                    // Only the text "200" counts, so a 201 or 204 status also yields 0 and the
                    // failure toast.
                    if (statusCode.equalsIgnoreCase("200")) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                } catch (Exception e) {
                    result = 0;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The screen was left while the request ran: nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                // The progress bar shown in onPreExecute is hidden before either toast.
                pbHeaderProgress.setVisibility(View.GONE);
                if (result == 0) {
                    StyleableToast st = new StyleableToast(getActivity(), "Unable to send data !", Toast.LENGTH_SHORT);
                    st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    st.setTextColor(Color.WHITE);
                    st.setIcon(R.drawable.ic_warning_black_24dp);
                    st.setMaxAlpha();
                    st.show();
                } else {
                    StyleableToast st = new StyleableToast(getActivity(), "Request completed !", Toast.LENGTH_SHORT);
                    st.setBackgroundColor(Color.parseColor("#4caf50"));
                    st.setTextColor(Color.WHITE);
                    st.setIcon(R.drawable.ic_done_black_24dp);
                    st.setMaxAlpha();
                    st.show();
                    // The fragment removes itself, then notifies its target. getTargetFragment
                    // must be set and implement PlannerSubmitInterface, or the cast throws.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(AddPlannerFragment.this).commit();
                    // The list underneath reloads the month it shows, so the change appears there.
                    ((PlannerSubmitDilog.PlannerSubmitInterface) getTargetFragment()).plannerSubmit();
                }
            }
        }.execute();
    }

    /**
     * Takes focus so the root view receives key events. A back-key release removes the fragment
     * and returns true to consume the event; other keys return false and pass on.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(AddPlannerFragment.this).commit();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows a list of strings in a spinner. It holds the list it was given rather than a copy, so
     * the parsers' clear-and-refill changes what it shows.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private ArrayList<String> asr;
        private LayoutInflater inflater = null;

        public CustomSpinnerAdapter(Context context, ArrayList<String> asr) {
            this.asr = asr;
            activity = context;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return asr.size();
        }

        public Object getItem(int i) {
            return asr.get(i);
        }

        /**
         * The position doubles as the item id.
         */
        public long getItemId(int i) {
            return i;
        }

        /**
         * Drop-down rows use the item layout, and each call inflates a new row.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View rowView = inflater.inflate(R.layout.custom_login_spinner_item, null);
            TextView txt = (TextView) rowView.findViewById(R.id.txt);
            txt.setText(asr.get(position));

            return rowView;
        }

        /**
         * The closed spinner uses a different layout and forces black text.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            View vi = inflater.inflate(R.layout.custom_login_spinner, null);
            TextView text = (TextView) vi.findViewById(R.id.txt);
            text.setText(asr.get(i));
            text.setTextColor(Color.parseColor("#000000"));
            return vi;
        }

    }


}
