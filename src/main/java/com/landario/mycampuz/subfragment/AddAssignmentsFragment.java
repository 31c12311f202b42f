/*
 * Lets a staff member compose and post an assignment. On view creation it reads saved login
 * values, sets both dates to today and requests the class list. Picking a class requests its
 * sections, and picking a section requests that class's subjects, so the GET replies fill three
 * spinners in a chain through setJSONData1, 2 and 3. The chosen ids sit in fields shared by the
 * listeners, the date callback and the post task. Submit posts a JSON body to "Saveassignment"; on
 * HTTP 200 the fragment removes itself and calls plannerSubmit on its target fragment.
 */
package com.landario.mycampuz.subfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Acts as the listener for both date pickers; onDateSet tells the two apart by the "whichone" int
 * that each dialog carries in its arguments.
 */
public class AddAssignmentsFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Made visible when the post starts and hidden when its result comes back.
     */
    ProgressBar pbHeaderProgress;
    private static final String TAG = "AddAssignmentsFragment";
    /**
     * In order, these are the class, section, subject and assignment-type spinners, as filled by
     * setJSONData1, 2, 3 and 4.
     */
    Spinner spinnerCustom11,spinnerCustom21,spinnerCustom31,spinnerCustom52;
    /**
     * The duedate row opens a picker with whichone 1, which writes Ddate and date2. The todaysdate
     * row uses whichone 2, which writes Tdate and date1.
     */
    RelativeLayout duedate,todaysdate;
    LinearLayout submit;
    /**
     * Indexed by the picker's zero-based month, so index 0 gives "Jan". These match the English
     * abbreviations produced by the Locale.US formatter for today's date.
     */
    String[]monthhadcodedata={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    /**
     * Holds the client of the most recent GET so that onStop can shut it down; each new GET
     * replaces it.
     */
    HttpClient httpclient;
    TextView date1,date2,responsedata;
    /**
     * Parallel lists: index i of an id list and of its name list come from the same JSON element.
     * Because the adapters show the name lists, a spinner position is also an index into the
     * matching id list.
     */
    ArrayList<String> SecId=new ArrayList<String>();
    ArrayList<String> SecName=new ArrayList<String>();
    ArrayList<String> ClId=new ArrayList<String>();
    ArrayList<String> ClName=new ArrayList<String>();
    /**
     * Holds type names rather than ids. The spinner shows these names, and the chosen one is sent
     * as "type".
     */
    ArrayList<String> ActivityId=new ArrayList<String>();
    ArrayList<String> SubId=new ArrayList<String>();
    ArrayList<String> SubName=new ArrayList<String>();

    /**
     * The current picks, which the post task reads when it builds the request body.
     */
    String ClId1,SecId1,SubId1,ActivityId1;
    /**
     * Tdate is sent as "HwDt" and Ddate as "DueDt". details1 is a copy of the text taken on the UI
     * thread before the post runs.
     */
    String serurl,DbCnString,EmId,RoId,AyId,Attendance_Type,Ddate,Tdate,details1;
    SharedPreferences sp;
    EditText details;

    /**
     * Shutting down the client ends any GET still running once the fragment stops. The catch also
     * covers the case where no GET has run yet and the field is still null.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            httpclient.getConnectionManager().shutdown();
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_addassignments, container, false);
        // Missing keys come back as empty strings, so every URL below starts directly from
        // whatever serurl holds.
        sp= getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl =sp.getString("serurl", "");
        DbCnString =sp.getString("DbCnString", "");
        EmId =sp.getString("EmId", "");
        RoId =sp.getString("RoId", "");
        AyId =sp.getString("AyId", "");
        Attendance_Type =sp.getString("Attendance_Type", "");

        // assignment types
        ActivityId = new ArrayList<String>();
        // "Select" sits at position 0 as a placeholder. While it is chosen, the submit button
        // stays disabled.
        ActivityId.add("Select");
        ActivityId.add("Homework");
        ActivityId.add("Activity");
        ActivityId.add("Information");

        submit=v.findViewById(R.id.submit);
        pbHeaderProgress=v.findViewById(R.id.pbHeaderProgress);
        spinnerCustom11=v.findViewById(R.id.spinnerCustom11);
        spinnerCustom21=v.findViewById(R.id.spinnerCustom21);
        spinnerCustom31=v.findViewById(R.id.spinnerCustom31);
        spinnerCustom52=v.findViewById(R.id.spinnerCustom52);

        duedate =v.findViewById(R.id.duedate);
        todaysdate =v.findViewById(R.id.todaysdate);
        date1=v.findViewById(R.id.date1);
        date2=v.findViewById(R.id.date2);
        responsedata=v.findViewById(R.id.responsedata);
        details=v.findViewById(R.id.details);

        Calendar calendar = Calendar.getInstance();
        // Locale.US keeps the month abbreviations in English, matching the ones onDateSet takes
        // from monthhadcodedata.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(calendar.getTime());
        date1.setText(today);
        date2.setText(today);
        // Both dates default to today, so a post works without either picker being opened.
        Tdate=today;
        Ddate=today;
        // get class id
        try {
            // At this stage the class and section slots of the path are both "0". The reply goes
            // to setJSONData1 through value 1.
            String url = serurl + "Staffmasters/" + EmId + "/Marks/Session/"+ RoId+"/0/0/Class/"+DbCnString;
            Log.d("url", url);
            getServerData(url, 1);
        } catch (Exception ignored) {
        }

        duedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Tells onDateSet to write the due date.
                bundle.putInt("whichone", 1);
                Calendar now = Calendar.getInstance();
                // The picker always opens on the current date, not on a date picked earlier.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        AddAssignmentsFragment.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(false);
                dpd.vibrate(true);
                dpd.dismissOnPause(true);
                dpd.showYearPickerFirst(false);
                // These arguments stay with the dialog and are read back through
                // view.getArguments() in onDateSet.
                dpd.setArguments(bundle);
                dpd.setAccentColor(Color.parseColor("#125688"));
                dpd.setTitle("Pick Date");

                dpd.show(getFragmentManager(), "Datepickerdialog");

            }
        });

        todaysdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Tells onDateSet to write Tdate and date1.
                bundle.putInt("whichone", 2);
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        AddAssignmentsFragment.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(false);
                dpd.vibrate(true);
                dpd.dismissOnPause(true);
                dpd.showYearPickerFirst(false);
                dpd.setArguments(bundle);
                dpd.setAccentColor(Color.parseColor("#125688"));
                dpd.setTitle("Pick Date");
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });


        spinnerCustom11.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The position is an index into ClId because the adapter shows ClName, which was
                // built in the same order.
                ClId1 = ClId.get(position);
                // get section id
                try {
                    // The reply goes to setJSONData2, which sets a new section adapter. The
                    // section spinner's own selection then starts the subject request, so one
                    // class pick triggers both lookups.
                    String url = serurl + "Staffmasters/" + EmId + "/Marks/Session/"+ RoId+"/"+ClId1+"/0/Sec/"+ DbCnString;
                    Log.d("url", url);
                    getServerData(url, 2);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        spinnerCustom21.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The same index rule applies here: SecName and SecId share their order.
                SecId1 = SecId.get(position);
                // get subject id
                try {
                    // The subject path carries the class id, and the slot after it stays "0", so
                    // the subject list depends on the class alone.
                    String url = serurl + "Staffmasters/" + EmId + "/Marks/Session/"+ RoId+"/"+ClId1+"/0/Subject/"+ DbCnString;
                    Log.d("url", url);
                    getServerData(url, 3);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        spinnerCustom31.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // This is the end of the chain; picking a subject starts no request.
                SubId1 = SubId.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // The adapter is set before the listener is attached. The spinner then reports its first
        // selection, position 0 "Select", which sets ActivityId1 and leaves submit disabled.
        setJSONData4();
        spinnerCustom52.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ActivityId1 = ActivityId.get(position);
                // Both conditions must hold: the details text is non-empty, and the type is not
                // the placeholder, compared without regard to case.
                if(!details.getText().toString().equals("") && !ActivityId1.equalsIgnoreCase("Select")){
                    submit.setEnabled(true);
                }
                else {
                    submit.setEnabled(false);
                    Log.d(TAG, "setJSONData4: "+details+" / "+ActivityId1 );

                }
                Log.d(TAG, "setJSONData4: "+ActivityId1 );

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Re-checks the same rule on every edit, so a change to either the text or the type
        // updates the button.
        details.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!details.getText().toString().equals("") && !ActivityId1.equalsIgnoreCase("Select")){
                    submit.setEnabled(true);
                    Log.d(TAG, "setJSONData4: "+details+" / "+ActivityId1 );
                }
                else {
                    submit.setEnabled(false);
                    Log.d(TAG, "setJSONData4: "+details+" / "+ActivityId1 );
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    try {

                        // Posts to the fixed path "Saveassignment" under serurl. The int passed
                        // along is not used to choose anything.
                        String url = serurl + "Saveassignment";
                        Log.d("url", url);
                        getServerData1(url, 1);
                    } catch (Exception ignored) {
                    }
            }
        });

        return v;

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        try {
            // The bundle here is the one each click listener attached before showing the dialog.
            Bundle bundle = view.getArguments();
            int value = bundle.getInt("whichone");
            if (value==2){
                // For example, day 7 with month index 0 gives "7-Jan-" followed by the year.
                // Unlike today's "dd" form, the day is not zero-padded.
                date1.setText(dayOfMonth + "-" + monthhadcodedata[monthOfYear] + "-" + year);
                Tdate = dayOfMonth + "-" + monthhadcodedata[monthOfYear] + "-" + year;
            }
            else if (value==1){
                Ddate = dayOfMonth + "-" + monthhadcodedata[monthOfYear] + "-" + year;
                date2.setText(dayOfMonth + "-" + monthhadcodedata[monthOfYear] + "-" + year);
            }
            else {
                date1.setText("");
                date2.setText("");
            }

        } catch (Exception ignored) {
        }
    }

    // to get json data from server
    public void getServerData(String url, final int value) {


        // doInBackground runs on a worker thread and onPostExecute on the UI thread, so the
        // setJSONData methods are free to change views.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... params) {
                // "failed" is returned when the request or the read throws, or when the body
                // stream is null. The setJSONData methods then fail to parse it, catch the error,
                // and leave the lists and spinners as they were.
                String response = "failed";
                try {
                    // Stored in the field rather than a local so that onStop can shut it down.
                    httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet(url);
                    HttpResponse httpresponse = httpclient.execute(httpget);
                    InputStream inputstream = httpresponse.getEntity().getContent();
                    // Convert inputstream to string
                    if (inputstream != null) {
                        response = convertInputStreamToString(inputstream);
                    }
                } catch (Exception ignored) {
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {

                // value 1 means classes, 2 sections and 3 subjects; any other value drops the
                // reply.
                if (value == 1) {
                    setJSONData1(result);
                } else if (value == 2) {
                    setJSONData2(result);

                }
                else if (value == 3) {
                    setJSONData3(result);
                }

            }
        }.execute();
    }

    /**
     * Reads line by line and joins the lines with no separator, so line breaks are lost. This does
     * no harm to a JSON reply.
     */
    private static String convertInputStreamToString(InputStream inputstream) throws IOException {
        BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = bufferedreader.readLine()) != null) {
            result.append(line);
        }
        inputstream.close();
        return result.toString();

    }


    // to display class spinner data
    public void setJSONData1(String result) {

        try {
            // Expects an object whose "StaffmastersResult" key holds an array. If the key is
            // missing or not an array, the call throws before the lists are cleared.
            JSONArray jArray = new JSONObject(result).getJSONArray("StaffmastersResult");

            // Clearing happens only after the parse succeeds, so a failed reply keeps the earlier
            // classes.
            ClId.clear();
            ClName.clear();
            for (int i = 0; i < jArray.length(); i++) {
                // If an element lacks "ClId" or "ClName", getString throws partway through. The
                // lists then hold only the earlier elements, and no new adapter is set.
                ClId.add(jArray.getJSONObject(i).getString("ClId").toString());
                ClName.add(jArray.getJSONObject(i).getString("ClName").toString());
            }

            if (!ClId.isEmpty()) {
                // Presets the first class id; the spinner's selection of position 0 then sets it
                // again and loads the sections.
                ClId1 = ClId.get(0);
                // Each reply builds a new adapter over the same list object.
                CustomSpinnerAdapter customAdapter = new CustomSpinnerAdapter(getActivity(), ClName);
                spinnerCustom11.setAdapter(customAdapter);
            } else {
                StyleableToast st = new StyleableToast(getActivity(), "Class is not Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        }
    catch (Exception e) {
        }

    }

    // to display section id spinner data
    public void setJSONData2(String result) {
        try {

            // The reply uses the same wrapper key as the class reply, with section fields inside.
            JSONArray jArray = new JSONObject(result).getJSONArray("StaffmastersResult");


            SecId.clear();
            SecName.clear();
            for (int i = 0; i < jArray.length(); i++) {
                SecId.add(jArray.getJSONObject(i).getString("SecId").toString());
                SecName.add(jArray.getJSONObject(i).getString("SecName").toString());
            }

            // SecId1 is not preset here; the section spinner's selection callback sets it.
            if (!SecId.isEmpty()) {


                CustomSpinnerAdapter customAdapter = new CustomSpinnerAdapter(getActivity(), SecName);
                spinnerCustom21.setAdapter(customAdapter);

            } else {
                // No section, and so no subject, of this class is picked: the earlier class's ids go.
                SecId1 = "";
                SubId1 = "";
                StyleableToast st = new StyleableToast(getActivity(), "Section is not Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        }
    catch (Exception e) {
        }

    }

    // to display assignment type spinner data
    public void setJSONData4() {
        // When this is called from onCreateView, the list holds four entries, so the adapter
        // branch runs.
        try {
            if (!ActivityId.isEmpty()) {
                CustomSpinnerAdapter customAdapter = new CustomSpinnerAdapter(getActivity(), ActivityId);
                spinnerCustom52.setAdapter(customAdapter);
                Log.d(TAG, "setJSONData4: "+ActivityId );
            } else {
                StyleableToast st = new StyleableToast(getActivity(), "Subject is not Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        }
        catch (Exception e) {}
        
    }

    // to display  subject data
    public void setJSONData3(String result) {
        try {
            // The subject reply has the same shape, with "SubId" and "SubName" in each element.
            JSONArray jArray = new JSONObject(result).getJSONArray("StaffmastersResult");

            SubId.clear();
            SubName.clear();
            for (int i = 0; i < jArray.length(); i++) {
                SubId.add(jArray.getJSONObject(i).getString("SubId").toString());
                SubName.add(jArray.getJSONObject(i).getString("SubName").toString());
            }
            // SubId1 is left for the subject spinner's selection callback to set.
            if (!SubId.isEmpty()) {

                CustomSpinnerAdapter customAdapter = new CustomSpinnerAdapter(getActivity(), SubName);
                spinnerCustom31.setAdapter(customAdapter);
            } else {
                // No subject of this class is picked: the earlier class's id goes.
                SubId1 = "";
                StyleableToast st = new StyleableToast(getActivity(), "Subject is not Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        }
    catch (Exception e) {
        }
    }

    // to post the assignment to the server
    public void getServerData1(String url, final int value) {

        // The result is 1 for success and 0 for any failure, and onPostExecute picks the message
        // from it.
        new AsyncTask<Void, Integer, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
                // Copied here on the UI thread because doInBackground must not read the EditText.
                details1=details.getText().toString();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                int response = 0;
                String statusCode = "failed";
                try {

                    // The fields are wrapped in a single "jsonSaveassignment" object. A pick that
                    // was never made, such as a null SubId1, is written as JSON null.
                    JSONStringer userJson = new JSONStringer()
                            .object().key("jsonSaveassignment")
                            .object()
                            .key("clid").value(ClId1)
                            .key("secid").value(SecId1)
                            .key("Subid").value(SubId1)
                            .key("AyId").value(AyId)
                            .key("DBPath").value(DbCnString.replace("%20", " "))
                            .key("Emid").value(EmId)
                            .key("HwDt").value(Tdate)
                            .key("DueDt").value(Ddate)
                            .key("detail").value(details1)
                            .key("type").value(ActivityId1)
                            .endObject()
                            .endObject();
                    Log.d("urlsubmit", userJson.toString());

                    // trim drops stray whitespace around the saved server URL.
                    HttpPost httppost = new HttpPost(url.trim());
                    httppost.setHeader("Accept", "application/json");
                    httppost.setHeader("Content-type", "application/json");
                    // This local client is separate from the field, and the finally block below
                    // shuts it down.
                    HttpClient httpclient = new DefaultHttpClient();
                    try {
                        StringEntity se;
                        se = new StringEntity(userJson.toString(), "UTF-8");

                        httppost.setEntity(se);
                        HttpResponse httpresponse = httpclient.execute(httppost);

                        // Only exactly 200 counts as success; any other code, including other 2xx
                        // codes, gives 0.
                        statusCode = String.valueOf(httpresponse.getStatusLine().getStatusCode());

                        // The body stream is opened but never read. Shutting down the client in
                        // finally releases the connection.
                        httpresponse.getEntity().getContent();
                        if (statusCode.equalsIgnoreCase("200")) {
                            response = 1;
                        } else {
                            response = 0;
                        }

                    } catch (Exception e) {
                        response = 0;
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }

                } catch (Exception e) {
                    response = 0;
                }

                return response;

            }

            @Override
            protected void onPostExecute(Integer result) {
                // The screen was left while the request ran: nothing to show it on.
                if (getActivity() == null) {
                    return;
                }

                // Runs only while the fragment is still attached, which the check above ensures.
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
                    // The fragment removes itself first; then, on the next line, its target
                    // fragment is told through plannerSubmit.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(AddAssignmentsFragment.this).commit();
                    // The list underneath reloads the month it shows, so the change appears there.
                    ((PlannerSubmitDilog.PlannerSubmitInterface) getTargetFragment()).plannerSubmit();
                }
            }

        }.execute();
    }

    /**
     * Shows a list of strings in a spinner. It keeps a reference to the list it was given, so
     * later clear and add calls on that list change what it shows.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private final Context activity;
        private ArrayList<String> items;
        private LayoutInflater inflater = null;


        public CustomSpinnerAdapter(Context context, ArrayList<String> items) {
            this.items = items;
            activity = context;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count follows the shared list's size at the moment it is asked.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int id) {
            // The position doubles as the id.
            return id;
        }

        // Called for each row of the drop-down list
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            // A new row is inflated on every call; convertView is not reused.
            vi = inflater.inflate(R.layout.custom_login_spinner_item, null);
            TextView text = (TextView) vi.findViewById(R.id.txt);
            text.setText(items.get(position));

            return vi;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // The closed spinner uses a different layout from the drop-down rows, and its text is
            // set to black.
            vi = inflater.inflate(R.layout.custom_login_spinner, null);
            TextView text = (TextView) vi.findViewById(R.id.txt);
            text.setText(items.get(position));
            text.setTextColor(Color.parseColor("#000000"));

            return vi;
        }

    }

    /**
     * Attaches a back-key listener each time the fragment resumes. The root view is made focusable
     * first so that key events reach it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // close the fragment when the back key is released
        this.getView().setFocusableInTouchMode(true);
        // Without focus, the root view would not receive the back key.
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts only on release of the back key. The press and every other key return false
                // and pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // The fragment is removed without a back-stack entry, and unlike a successful
                    // post, no plannerSubmit call is made.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(AddAssignmentsFragment.this).commit();
                    return true;
                } else {
                    return false;

                }
            }
        });
    }

}
