/*
 * Lets a user pick a course, class and section, then loads, marks and saves two attendance flags
 * per student for one date. The picks cascade. The course list is fetched when the view is
 * created, and each spinner pick fetches the next list. A section pick, or a new date, posts a
 * lookup for records already saved. An empty lookup fetches the student roster and marks the next
 * save as an insert; a non-empty one shows the saved rows and marks it as an update. All rows live
 * in parallel string lists indexed by list position, which the row adapter reads and its switches
 * write, and the submit button posts them back.
 */
package com.landario.mycampuz.mainfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import cn.nekocode.badge.BadgeDrawable;

import com.google.android.material.snackbar.Snackbar;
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

import org.apache.http.HttpEntity;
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
 * Registers itself as the date picker's callback, so a date chosen in the dialog arrives in
 * onDateSet.
 */
public class AttendanceSessionFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    CoordinatorLayout coordinatorLayout;
    /**
     * Holds the client of the most recent GET made by getServerData, and each such call replaces
     * it. onStop shuts down only this one, while the POST helpers create and close their own
     * clients.
     */
    HttpClient httpclient;
    TextView responsedata, date1, datestatus;
    ListView rating_list;
    /**
     * Record ids for each row, posted back as rid on submit. refressdata does not clear this list
     * or RollNo, but setJSONData4 clears both before refilling.
     */
    ArrayList<String> rid = new ArrayList<>();
    Spinner spinnerCustom12, spinnerCustom32, spincourse;
    String serurl, EmId, RoId, AyId, DbCnString, oprtype;
    LinearLayout titlebar, submit;
    SharedPreferences sp;
    /**
     * SecId/SecName, ClId/ClName and crid/crnm are each a pair of parallel lists filled from one
     * JSON array, so a spinner position picks the id at the same index.
     */
    ArrayList<String> SecId = new ArrayList<String>();
    ArrayList<String> SecName = new ArrayList<String>();
    ArrayList<String> ClId = new ArrayList<String>();
    ArrayList<String> ClName = new ArrayList<String>();
    /**
     * slno through RollNo form the attendance table: index i in every list is the same student,
     * and the size of slno sets how many rows are shown.
     */
    ArrayList<String> slno = new ArrayList<String>();
    ArrayList<String> name = new ArrayList<String>();
    ArrayList<String> StuId = new ArrayList<String>();
    ArrayList<String> Reason = new ArrayList<String>();
    /**
     * Hold the strings "true" or "false", or whatever text the server sent. Submit turns them into
     * booleans with Boolean.parseBoolean, so any other text posts as false.
     */
    ArrayList<String> AttStatus = new ArrayList<String>();
    ArrayList<String> AttStatusAf = new ArrayList<String>();
    ArrayList<String> RollNo = new ArrayList<String>();
    ArrayList<String> crid = new ArrayList<String>();
    ArrayList<String> crnm = new ArrayList<String>();
    /**
     * Date in yyyy-MM-dd form, sent with every lookup and save. Attdt holds the dd-MMM-yyyy text
     * shown to the user.
     */
    String attdt1;
    RelativeLayout changedate1;
    String clcd, aycd, crid1, crnm1;
    String Tag;
    /**
     * Indexed by the picker's zero-based month, so 0 gives Jan and 11 gives Dec.
     */
    String[] monthhadcodedata = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    DataAdapter adapter;
    /**
     * Ids of the currently selected class and section, sent with every attendance request together
     * with crid1.
     */
    String ClId1, SecId1;
    long totalSize = 0;
    static int SecIdsize;
    String Attdt, Attendance_Type;
    ProgressBar pbHeaderProgress;

    @Override
    public void onStop() {
        // Closes the client of the last course, class or section GET. The empty catch swallows any
        // exception here, such as the field still being null because no GET has created a client
        // yet.
        super.onStop();
        try {
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_attendance_session, container, false);

        // Every later URL and request body is built from these saved login values. clcd and aycd
        // default to null when absent, the others to an empty string.
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");

        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");
        AyId = sp.getString("AyId", "");
        Attendance_Type = sp.getString("Attendance_Type", "");
        clcd = sp.getString("clcd", null);
        aycd = sp.getString("aycd", null);
        // Both date strings start at today: the dd-MMM-yyyy one for display, the yyyy-MM-dd one
        // for the server. Locale.US keeps the month abbreviations in English.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String Attdt = sdf.format(cal.getTime());
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        attdt1 = sdf1.format(cal.getTime());


        pbHeaderProgress = (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        responsedata = (TextView) rootView.findViewById(R.id.responsedata);
        rating_list = (ListView) rootView.findViewById(R.id.rating_list);
        titlebar = (LinearLayout) rootView.findViewById(R.id.titlebar);
        submit = (LinearLayout) rootView.findViewById(R.id.submit);
        titlebar.setVisibility(View.VISIBLE);
        spinnerCustom12 = (Spinner) rootView.findViewById(R.id.spinnerCustom12);
        spinnerCustom32 = (Spinner) rootView.findViewById(R.id.spinnerCustom32);
        spincourse = (Spinner) rootView.findViewById(R.id.spincourse);
        changedate1 = (RelativeLayout) rootView.findViewById(R.id.changedate1);
        datestatus = (TextView) rootView.findViewById(R.id.datestatus);
        date1 = (TextView) rootView.findViewById(R.id.date1);
        date1.setText(Attdt);
        // The local Attdt shadows the field, so it is copied over here for later use.
        this.Attdt = Attdt;
        try {
            // The course list is the first link of the chain. Its arrival fills spincourse, whose
            // selection then loads classes, and so on down to the attendance lookup.
            String url = serurl + "getmascourse/" + clcd + "/" + aycd;
            Log.d("url", url);
            getServerData(url, 6);// get course list
        } catch (Exception e) {

        }
        changedate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date can only be changed when RoId is "1". For any other value the tap does
                // nothing and attendance stays on the date set at creation.
                if (RoId.equalsIgnoreCase("1")) {
                    Bundle bundle = new Bundle();
                    // The bundle carries whichone=1 as the dialog's arguments, and nothing in this
                    // file reads it back.
                    bundle.putInt("whichone", 1);

                    Calendar now = Calendar.getInstance();
                    // The dialog opens on today and reports the pick to onDateSet through this
                    // fragment.
                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            AttendanceSessionFragment.this,
                            now.get(Calendar.YEAR),
                            now.get(Calendar.MONTH),
                            now.get(Calendar.DAY_OF_MONTH)
                    );


                    dpd.setThemeDark(false);
                    dpd.vibrate(true);
                    // dismissOnPause closes the dialog when the host pauses, so leaving the screen
                    // mid-pick discards the choice.
                    dpd.dismissOnPause(true);
                    dpd.showYearPickerFirst(false);
                    dpd.setArguments(bundle);
                    dpd.setAccentColor(Color.parseColor("#0095DA"));
                    dpd.setTitle("Pick Date");
                    dpd.show(getFragmentManager(), "Datepickerdialog");
                }
            }
        });

        spincourse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes crid and crnm, which setJSONData6 filled in the same order the
                // spinner shows.
                crid1 = crid.get(position);
                crnm1 = crnm.get(position);
                try {
                    // Class list request built from the login codes, employee, role and chosen
                    // course. The reply goes to setJSONData1.
                    String url = serurl + "selmasclassbyrole/" + clcd + "/" + aycd + "/" + EmId + "/" + RoId + "/" + crid1 + "/Class";
                    Log.d("url", url);
                    getServerData(url, 1);// get class list
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerCustom12.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The class is stored before the request because the section URL and every later
                // attendance body read ClId1.
                ClId1 = ClId.get(position);
                try {
                    String url = serurl + "selmassectionbyrole/" + clcd + "/" + aycd + "/" + EmId + "/" + RoId + "/" + ClId1 + "/section/" + crid1;
                    Log.d("url", url);
                    getServerData(url, 2);// get section list
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerCustom32.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a section completes the selection, so the saved attendance for the
                // current date is looked up. setJSONData3 then decides between showing it and
                // loading the roster.
                SecId1 = SecId.get(position);
                try {
                    String url = serurl + "by_sp_clmattendance";
                    Log.d("url", url);
                    getattcont(url, 1);// check for existing attendance
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is posted while the table is empty, for example after a failed or empty
                // load cleared it through refressdata.
                if (!slno.isEmpty()) {
                    try {
                        String url = serurl + "loop_attendance";
                        Log.d("url", url);
                        // The 1 is not read, because getServerData1 never uses whatrequest.
                        getServerData1(url, 1);
                    } catch (Exception e) {

                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Posts a lookup of saved attendance (oprtype selattses) for the selected course, class,
     * section and date. The body, or "failed" on any exception, goes to setJSONData3 when
     * whatrequest is 1 and is dropped otherwise.
     */
    public void getattcont(String url, final int whatrequest) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {
                // Starting as "failed" means a missing body or any exception hands the handler
                // text that is not JSON, so it lands in its error branch.
                String result = "failed";
                HttpEntity httpEntity = null;
                // A local client is used, not the field, so this request is closed in finally
                // without touching the GET client.
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    JSONStringer data = new JSONStringer()
                            .object()
                            .key("clid")
                            .value(ClId1)
                            .key("secid")
                            .value(SecId1)
                            .key("clcd")
                            .value(clcd)
                            .key("aycd")
                            .value(aycd)
                            .key("oprtype")
                            .value("selattses")
                            .key("crid")
                            .value(crid1)
                            .key("attdt")
                            .value(attdt1)
                            .endObject();

                    Log.d("url", data.toString());

                    HttpPost httpPost = new HttpPost(url.trim());
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    httpPost.setEntity(new StringEntity(data.toString(), "UTF-8"));


                    HttpResponse response = httpclient.execute(httpPost);
                    int statusCode = response.getStatusLine().getStatusCode();
                    httpEntity = response.getEntity();
                    InputStream inputStream = httpEntity.getContent();
                    String responseString = String.valueOf(statusCode);
                    // Any reply body is passed on whatever its status code; an error page that is
                    // not JSON ends in the handler's error branch.
                    if (inputStream != null) result = convertInputStreamToString(inputStream);
                } catch (Exception e) {
                    result = "failed";
                } finally {
                    // Runs on success and failure alike, releasing the connection after the body
                    // has been read into a string.
                    httpclient.getConnectionManager().shutdown();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the UI thread, so the progress bar and the result handler
                // can touch views directly.
                pbHeaderProgress.setVisibility(View.GONE);
                if (whatrequest == 1) {
                    setJSONData3(result);// check attendance result
                }
            }
        }.execute();
    }

    /**
     * Sends the same POST as getattcont but with oprtype selstuses, which requests the student
     * roster when nothing is saved yet. whatrequest is not read; the result always goes to
     * setJSONData4.
     */
    public void getattdata(String url, final int whatrequest) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {
                String result = "failed";
                HttpEntity httpEntity = null;
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    JSONStringer data = new JSONStringer()
                            .object()
                            .key("clid")
                            .value(ClId1)
                            .key("secid")
                            .value(SecId1)
                            .key("clcd")
                            .value(clcd)
                            .key("aycd")
                            .value(aycd)
                            .key("oprtype")
                            .value("selstuses")
                            .key("crid")
                            .value(crid1)
                            .key("attdt")
                            .value(attdt1)
                            .endObject();

                    Log.d("url", data.toString());

                    HttpPost httpPost = new HttpPost(url.trim());
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    httpPost.setEntity(new StringEntity(data.toString(), "UTF-8"));


                    HttpResponse response = httpclient.execute(httpPost);
                    int statusCode = response.getStatusLine().getStatusCode();
                    httpEntity = response.getEntity();
                    InputStream inputStream = httpEntity.getContent();
                    String responseString = String.valueOf(statusCode);
                    if (inputStream != null) result = convertInputStreamToString(inputStream);
                } catch (Exception e) {
                    result = "failed";
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                pbHeaderProgress.setVisibility(View.GONE);
                setJSONData4(result);

            }
        }.execute();
    }

    /**
     * Runs a GET on a background thread and routes the body by whatrequest: 1 classes, 2 sections,
     * 3 attendance check, 4 roster, 6 courses. Any other code drops the result.
     */
    public void getServerData(String url, final int whatrequest) {
        class GetJSON extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only the roster load (4) shows the progress bar, and only that branch of
                // onPostExecute hides it again.
                if (whatrequest == 4) {
                    pbHeaderProgress.setVisibility(View.VISIBLE);
                }

            }

            @Override
            protected String doInBackground(Void... params) {
                String result = "failed";
                try {
                    // Each call assigns the shared field, so when requests overlap, onStop reaches
                    // only the newest client.
                    httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient.execute(new HttpGet(url));
                    HttpEntity httpEntity = response.getEntity();
                    InputStream inputStream = httpEntity.getContent();
                    if (inputStream != null) result = convertInputStreamToString(inputStream);

                } catch (Exception e) {
                    // On any network or read exception the handlers receive "failed", which is not
                    // JSON, and take their error branch.
                    result = "failed";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (whatrequest == 1) {
                    setJSONData1(result);// set class list
                } else if (whatrequest == 2) {
                    setJSONData2(result);// set section list
                } else if (whatrequest == 3) {
                    setJSONData3(result);
                } else if (whatrequest == 4) {
                    pbHeaderProgress.setVisibility(View.GONE);
                    setJSONData4(result);// set student Data
                } else if (whatrequest == 6) {
                    setJSONData6(result);// set course list
                }

            }
        }
        GetJSON gj = new GetJSON();
        gj.execute();
    }

    /**
     * Fills the course lists like setJSONData6 but logs each crid and always installs the adapter,
     * even when the list is empty. Parse errors are swallowed without any message.
     */
    public void setJSONData61(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONArray setting = jsonObj.getJSONArray("mascourse");
            crid.clear();
            crnm.clear();

            for (int i = 0; i < setting.length(); i++) {
                JSONObject c = setting.getJSONObject(i);
                Log.d("123", c.getString("crid").toString());
                crid.add(setting.getJSONObject(i).getString("crid").toString());
                crnm.add(setting.getJSONObject(i).getString("crnm").toString());
            }
            if (!crid.isEmpty()) {
                // The first course is preselected so crid1 and crnm1 are set before any spinner
                // callback arrives.
                crid1 = crid.get(0);
                crnm1 = crnm.get(0);
            }
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), crnm);
            spincourse.setAdapter(adapter);
        } catch (Exception e) {


        }

    }

    /**
     * Parses the mascourse array into crid and crnm, preselects the first course and installs the
     * adapter, whose first selection loads classes. An empty list clears the table and shows a
     * warning toast. A parse failure clears it and shows a lasting Snackbar.
     */
    public void setJSONData6(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONArray setting = jsonObj.getJSONArray("mascourse");
            // Clearing first keeps the id and name lists the same length and free of entries from
            // an earlier load.
            crid.clear();
            crnm.clear();

            for (int i = 0; i < setting.length(); i++) {
                crid.add(setting.getJSONObject(i).getString("crid").toString());
                crnm.add(setting.getJSONObject(i).getString("crnm").toString());
            }
            if (!crid.isEmpty()) {
                // crid1 is set before the adapter so it holds the first course even before the
                // spinner reports its selection.
                crid1 = crid.get(0);
                CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), crnm);
                spincourse.setAdapter(adapter);
            } else {
                // refressdata empties the attendance table so rows from an earlier selection do
                // not stay on screen when no course is available.
                refressdata();
                StyleableToast st = new
                        StyleableToast(getActivity(),
                        "course not Available !",
                        Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        } catch (Exception e) {
            refressdata();
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Server Down  try again later !", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.RED);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

        }
    }

    /**
     * Joins the lines of the reply with no separators, so a body with "{" and "}" on two lines
     * becomes "{}". That is harmless for JSON, where line breaks between tokens are only
     * whitespace. InputStreamReader here decodes with the platform default charset.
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
     * Parses sp_masclass into ClId and ClName using the clid and clnm keys, preselects the first
     * class and installs the adapter so its selection loads sections. Empty or unparsable replies
     * clear the table and warn, as in setJSONData6.
     */
    public void setJSONData1(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONArray setting = jsonObj.getJSONArray("sp_masclass");
            ClId.clear();
            ClName.clear();
            for (int i = 0; i < setting.length(); i++) {
                ClId.add(setting.getJSONObject(i).getString("clid").toString());
                ClName.add(setting.getJSONObject(i).getString("clnm").toString());
            }
            if (!ClId.isEmpty()) {
                ClId1 = ClId.get(0);
                CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), ClName);
                spinnerCustom12.setAdapter(adapter);
            } else {
                refressdata();
                StyleableToast st = new
                        StyleableToast(getActivity(),
                        "Class not Available !",
                        Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        } catch (Exception e) {
            refressdata();
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Server Down  try again later !", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.RED);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

        }
    }

    /**
     * Follows the same pattern for sections from sp_massection, using the scid and scnm keys. The
     * section spinner's first selection then triggers the attendance lookup.
     */
    public void setJSONData2(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONArray setting = jsonObj.getJSONArray("sp_massection");
            SecId.clear();
            SecName.clear();
            for (int i = 0; i < setting.length(); i++) {

                SecId.add(setting.getJSONObject(i).getString("scid").toString());
                SecName.add(setting.getJSONObject(i).getString("scnm").toString());

            }

            if (!SecId.isEmpty()) {
                SecId1 = SecId.get(0);
                CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), SecName);
                spinnerCustom32.setAdapter(adapter);
            } else {
                refressdata();
                StyleableToast st = new
                        StyleableToast(getActivity(),
                        "Section not Available !",
                        Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        } catch (Exception e) {
            refressdata();
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Server Down  try again later !", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.RED);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

        }
    }

    /**
     * Decides between insert and update from the saved-attendance lookup. An empty byclmattendance
     * array means nothing is saved for this date, so the roster is requested and the next submit
     * uses insattses. Otherwise the same reply is shown as the table and the next submit uses
     * updattses.
     */
    public void setJSONData3(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONArray setting = jsonObj.getJSONArray("byclmattendance");
            Log.d("length", result);

            if (setting.length() == 0) {
                datestatus.setVisibility(View.GONE);
                this.Tag = "Save";
                oprtype = "insattses";
                String url = serurl + "by_sp_clmattendance";
                Log.d("url", url);
                // The 4 is ignored by getattdata, whose reply always goes to setJSONData4.
                getattdata(url, 4);// get student list
            } else {
                Tag = "Update";
                oprtype = "updattses";
                // datestatus is shown only while the table holds attendance that was already
                // saved.
                datestatus.setVisibility(View.VISIBLE);
                // The lookup reply uses the same byclmattendance array and keys as the roster, so
                // it can be rendered directly.
                setJSONData4(result);
            }
        } catch (Exception e) {
            refressdata();
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Server Down  try again later !", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.RED);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

        }

    }

    /**
     * Empties the lists the adapter reads, so getCount becomes zero. rid and RollNo are kept, and
     * the notify is skipped when no adapter has been built yet.
     */
    public void refressdata() {
        slno.clear();
        name.clear();
        StuId.clear();
        Reason.clear();
        AttStatus.clear();
        AttStatusAf.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds every row list from the byclmattendance array. name, rid, stuid, atnote, s1, s2 and
     * rlno are copied in record order, so index i is one student across all lists.
     */
    public void setJSONData4(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONArray setting = jsonObj.getJSONArray("byclmattendance");
            // All eight lists are cleared before any add. A record missing any of the keys throws,
            // and the catch then empties the table and shows the Snackbar.
            slno.clear();
            name.clear();
            StuId.clear();
            Reason.clear();
            AttStatus.clear();
            AttStatusAf.clear();
            rid.clear();
            RollNo.clear();
            // inc tracks i + 1, giving serial numbers "1", "2", "3" for three records.
            int inc = 1;
            for (int i = 0; i < setting.length(); i++) {

                slno.add(String.valueOf(inc));
                name.add(setting.getJSONObject(i).getString("name").toString());
                rid.add(setting.getJSONObject(i).getString("rid").toString());
                StuId.add(setting.getJSONObject(i).getString("stuid").toString());
                Reason.add(setting.getJSONObject(i).getString("atnote").toString());
                AttStatus.add(setting.getJSONObject(i).getString("s1").toString());
                AttStatusAf.add(setting.getJSONObject(i).getString("s2").toString());
                RollNo.add(setting.getJSONObject(i).getString("rlno").toString());
                inc++;
            }

            // A new adapter is built on each load. It reads the fragment's lists directly, so the
            // edits its switches make are what submit posts.
            if (!StuId.isEmpty()) {
                adapter = new DataAdapter(getActivity());
                // post queues setAdapter on the list's UI thread message queue, so it runs after
                // the current callback returns.
                rating_list.post(new Runnable() {
                    @Override
                    public void run() {
                        rating_list.setAdapter(adapter);

                    }
                });
            } else {
                refressdata();
                StyleableToast st = new
                        StyleableToast(getActivity(),
                        "Detail is not Available !",
                        Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        } catch (Exception e) {
            refressdata();
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Server Down  try again later !", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.RED);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Rebuilds both date strings from the picker. monthOfYear is zero-based, so day 5 with
        // monthOfYear 2 shows 5-Mar-<year> and sends <year>-03-05. The shown day is not
        // zero-padded, unlike the initial dd-MMM-yyyy text.
        Attdt = dayOfMonth + "-" + monthhadcodedata[monthOfYear] + "-" + year;
        date1.setText(Attdt);
        attdt1 = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
        try {
            // The saved attendance of the picked date is looked up again, as after a section pick.
            String url = serurl + "by_sp_clmattendance";
            Log.d("url", url);
            getattcont(url, 1);
        } catch (Exception e) {

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Taking focus in touch mode lets the root view receive the back key. The back key then
        // swaps HomeFragment into frame_container instead of using the default back handling.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each press once. Returning true consumes the
                // press, while every other key falls through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Fragment fragment = new HomeFragment();
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Posts each row's flags, record id, note and student id as loopdata, with oprtag, the date
     * and the current selection. A 200 status counts as success and reloads the attendance; any
     * other status or any exception shows a failure toast.
     */
    public void getServerData1(String url, final int whatrequest) {
        class GetJSON extends AsyncTask<Void, Integer, Integer> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    //create Json Array
                    JSONArray jsonArray = new JSONArray();
                    //make looping and set data into Json array
                    for (int i = 0; i < StuId.size(); i++) {
                        // Every list is read at index i up to StuId's size, so all must be at
                        // least that long; a shorter one throws and the submit returns 0.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("s1", Boolean.parseBoolean(AttStatus.get(i)));
                        jsonObject.put("s2", Boolean.parseBoolean(AttStatusAf.get(i)));
                        jsonObject.put("rid", rid.get(i));
                        jsonObject.put("atnote", Reason.get(i));
                        jsonObject.put("stuid", StuId.get(i));
                        jsonArray.put(jsonObject);
                    }
                    // oprtype was set by the lookup that filled the table, so the server is told
                    // whether to insert or update.
                    JSONStringer data = new JSONStringer()
                            .object()
                            .key("loopdata")
                            .value(jsonArray)
                            .key("oprtag")
                            .value(oprtype)
                            .key("attdt")
                            .value(attdt1)
                            .key("clid")
                            .value(ClId1)
                            .key("secid")
                            .value(SecId1)
                            .key("crid")
                            .value(crid1)
                            .key("emid")
                            .value(EmId)
                            .key("clcd")
                            .value(clcd)
                            .key("aycd")
                            .value(aycd)
                            .endObject();

                    Log.d("data", data.toString());
                    //pass data and url to post method
                    HttpPost httpPost = new HttpPost(url.trim());
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    try {
                        httpPost.setEntity(new StringEntity(data.toString(), "UTF-8"));
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpResponse response = httpclient.execute(httpPost);
                        int statusCode = response.getStatusLine().getStatusCode();
                        HttpEntity httpEntity = response.getEntity();
                        InputStream inputStream = httpEntity.getContent();
                        String result = String.valueOf(statusCode);
                        // Only an exact 200 counts as success, and the response body is not read.
                        if (result.equalsIgnoreCase("200")) {
                            return 1;
                        }
                        return 0;
                    } catch (Exception e) {
                        return 0;
                    }
                } catch (Exception e) {
                    return 0;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                pbHeaderProgress.setVisibility(View.GONE);

                if (result == 0) {
                    // request unable to complete successfully
                    StyleableToast st = new
                            StyleableToast(getActivity(),
                            "Unable to send data !",
                            Toast.LENGTH_SHORT);
                    st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    st.setTextColor(Color.WHITE);
                    st.setIcon(R.drawable.ic_warning_black_24dp);
                    st.setMaxAlpha();
                    st.show();
                } else {
                    StyleableToast st = new
                            StyleableToast(getActivity(),
                            "Request completed !",
                            Toast.LENGTH_SHORT);
                    st.setBackgroundColor(Color.parseColor("#4caf50"));
                    st.setTextColor(Color.WHITE);
                    st.setIcon(R.drawable.ic_done_black_24dp);
                    st.setMaxAlpha();
                    st.show();
                    try {
                        String url = serurl + "by_sp_clmattendance";
                        Log.d("url", url);
                        // After a save the same lookup runs again, so the table reloads from the
                        // server. Once saved rows come back, setJSONData3 switches the next submit
                        // to an update.
                        getattcont(url, 1);// reload attendance
                    } catch (Exception e) {

                    }
                }

            }
        }
        GetJSON gj = new GetJSON();
        gj.execute();
    }

    /**
     * Lists one row per entry in slno, reading names and flags straight from the fragment's lists.
     * Switch changes are written back into AttStatus and AttStatusAf at the same index.
     */
    public class DataAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context context;

        public DataAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return slno.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position alone, because the data stays in the fragment's
            // lists.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are not selectable as list items; input comes only from the switches inside
            // them.
            return false;
        }

        private class ViewHolder {
            TextView sno, name;
            SwitchCompat mySwitchmor, my1Switchaft;

            public ViewHolder(View v) {
                this.sno = (TextView) v.findViewById(R.id.sno);
                this.name = (TextView) v.findViewById(R.id.name);
                this.mySwitchmor = (SwitchCompat) v.findViewById(R.id.mySwitchmor);
                this.my1Switchaft = (SwitchCompat) v.findViewById(R.id.my1Switchaft);
            }
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored. Each row therefore
            // gets fresh switches with no listener left over from another position.
            View row = inflater.inflate(R.layout.fragment_attendance_session_row, null);
            ViewHolder holder = new ViewHolder(row);
            row.setTag(holder);

            // The serial badge shows position + 1 rather than reading slno, which holds the same
            // 1-based numbers.
            BadgeDrawable drawable = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .number(position + 1)
                    .badgeColor(0xFF336699)
                    .build();

// Create the span for the BadgeDrawable
            SpannableString spanBase = new SpannableString("");
            SpannableString spanString = new SpannableString(TextUtils.concat(spanBase, drawable.toSpannable()));
            holder.name.setText(name.get(position));
            // Only values other than "true" force a switch off. A "true" leaves the switch in
            // whatever state the row layout gives it.
            if (!AttStatus.get(position).equalsIgnoreCase("true")) {
                holder.mySwitchmor.setChecked(false);
            }
            if (!AttStatusAf.get(position).equalsIgnoreCase("true")) {
                holder.my1Switchaft.setChecked(false);
            }

            holder.sno.setText(spanString);
            // Listeners are attached after the initial setChecked calls, so setting up the row
            // does not write back into the lists.
            holder.mySwitchmor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Removing and re-inserting at position replaces the entry in place, keeping
                    // the list size and every other student's index unchanged.
                    AttStatus.remove(position);
                    if (isChecked) {
                        AttStatus.add(position, "true");
                    } else {
                        AttStatus.add(position, "false");
                    }
                }
            });
            holder.my1Switchaft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Same in-place replacement for the second flag list.
                    AttStatusAf.remove(position);
                    if (isChecked) {
                        AttStatusAf.add(position, "true");
                    } else {
                        AttStatusAf.add(position, "false");
                    }
                }
            });
            return row;
        }
    }

    /**
     * Shows a list of names in a spinner. It keeps a reference to the passed list rather than a
     * copy, so clearing that list changes what getCount reports.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private final Context activity;
        private LayoutInflater inflater = null;
        private ArrayList<String> items;

        public CustomSpinnerAdapter(Context context, ArrayList<String> asr) {
            this.items = asr;
            activity = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int i) {
            return items.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The open dropdown uses custom_login_spinner_item, while the closed spinner in
            // getView uses custom_login_spinner with black text.
            View row = inflater.inflate(R.layout.custom_login_spinner_item, null);
            TextView txt = (TextView) row.findViewById(R.id.txt);
            txt.setText(items.get(position));
            return row;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = inflater.inflate(R.layout.custom_login_spinner, null);
            TextView txt = (TextView) row.findViewById(R.id.txt);
            txt.setText(items.get(position));
            txt.setTextColor(Color.parseColor("#000000"));
            return row;
        }
    }
}
