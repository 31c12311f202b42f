/*
 * Shows a dialog for marking one planner entry as pending or completed, with remarks, topic and
 * completion date, and posts the result to the server. onCreate takes the target fragment as the
 * callback. onCreateView reads the entry from the arguments and the server address and database
 * string from the "loginSaved" preferences, then fills the views and wires the buttons. The date
 * picker, the status spinner and the text fields each write into shared fields (todaysdate,
 * status1, details1, details2), and getServerData1 reads those fields on a background thread when
 * submit is pressed. On an HTTP 200 reply it notifies the callback and dismisses itself; otherwise
 * it shows an error toast and stays open.
 */
package com.landario.mycampuz.dilog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.github.dalmerel.roundedletterview.RoundedLetterView;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.landario.mycampuz.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONStringer;

/**
 * Implements the date-set listener so the picker opened from the date row reports straight back to
 * onDateSet on this dialog.
 */
public class PlannerSubmitDilog extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {
    PlannerSubmitInterface callback;
    RelativeLayout selectdate;
    ImageView close;

    SharedPreferences sp;
    LinearLayout submit;
    TextView date1, currentdate, currentmonth, reson, textstatus, class1, subject, period;
    RoundedLetterView markstatus;
    EditText details, detailst;
    /**
     * status1 holds a spinner label ("Pending" or "Completed") and only its first letter is sent;
     * todaysdate holds the completion date that is sent, in day-month-year form with dashes.
     */
    String serurl,DbCnString,RoId,AyId,EmId,Plid,Rmks,CompDt,PlDt,PlDttype,Topic,Class1,SubName,details1,details2,status1="P",Status,todaysdate,Period1;
    Spinner my1Switchaft;
    ProgressBar pbHeaderProgress;
    LinearLayout Lin;
    public interface PlannerSubmitInterface{
        void plannerSubmit();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }
    /**
     * Indexed by the picker's zero-based month, so index 0 gives "Jan" and 11 gives "Dec".
     */
    String[] monthhadcodedata = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Order matters: position 0 is pending and 1 is completed, which matches the spinner
     * selections set from Status and the first letter sent ("P" or "C").
     */
    String[] statusata = {"Pending",  "Completed"};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The caller must set a target fragment that implements PlannerSubmitInterface before
            // showing the dialog; any other target fails here with a ClassCastException.
            callback = (PlannerSubmitInterface) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dilog_plannersubmit, container, false);
        // Every entry field comes from the arguments bundle; Status and CompDt are dereferenced
        // below without a null check, so the caller must supply them.
        PlDt = getArguments().getString("PlDt");
        PlDttype = getArguments().getString("PlDttype");
        Topic = getArguments().getString("Topic");
        Class1 = getArguments().getString("Class1");
        SubName = getArguments().getString("SubName");
        CompDt = getArguments().getString("CompDt");
        Status = getArguments().getString("Status");

        Period1 = getArguments().getString("Period");
        Plid = getArguments().getString("Plid");
        Rmks = getArguments().getString("Rmks");

        // The server base URL and database string come from the preferences stored at login, with
        // empty-string defaults.
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString","");
        EmId = sp.getString("EmId","");
        RoId = sp.getString("RoId","");
        AyId = sp.getString("AyId","");
        pbHeaderProgress = (ProgressBar) v.findViewById(R.id.pbHeaderProgress);
        submit = (LinearLayout)v.findViewById(R.id.submit);
        close = (ImageView)v.findViewById(R.id.close);

        reson = (TextView)v.findViewById(R.id.reson);
        date1 = (TextView)v.findViewById(R.id.date1);
        details = (EditText) v.findViewById(R.id.details);
        detailst = (EditText) v.findViewById(R.id.detailst);
        my1Switchaft = (Spinner) v.findViewById(R.id.my1Switchaft);

        selectdate = (RelativeLayout) v.findViewById(R.id.selectdate);
        currentdate = (TextView) v.findViewById(R.id.currentdate);
        period = (TextView) v.findViewById(R.id.period);
        currentmonth = (TextView) v.findViewById(R.id.currentmonth);
        markstatus = (RoundedLetterView) v.findViewById(R.id.markstatus);
        textstatus = (TextView) v.findViewById(R.id.textstatus);
        class1 = (TextView) v.findViewById(R.id.class1);
        subject = (TextView) v.findViewById(R.id.subject);
        Lin = (LinearLayout)v.findViewById(R.id.Lin);
        CustomSpinnerAdapter adapter2 = new CustomSpinnerAdapter(getActivity(), statusata);
        my1Switchaft.setAdapter(adapter2);
        currentdate.setText(PlDt);
        currentmonth.setText(PlDttype);
        detailst.setText(Topic);
        class1.setText(Class1);
        subject.setText(SubName);
        textstatus.setText(CompDt);
        period.setText(Period1);
        // Status picks the initial state in two steps: any non-blank value first marks the entry
        // completed, then exactly "P" (any case) switches it back to pending. For example, "C"
        // gives a green "C" and spinner position 1, "p" gives a red "P" and position 0, and a
        // blank value leaves the marker untouched with status1 at "Pending".
        status1=statusata[0];
        if (!Status.trim().equalsIgnoreCase("")){
            markstatus.setTitleText("C");
            markstatus.setBackgroundColor(getResources().getColor(R.color.material_green300));
            status1=statusata[1];
            my1Switchaft.setSelection(1);
        }
        if (Status.trim().equalsIgnoreCase("P")){
            markstatus.setTitleText("P");
            markstatus.setBackgroundColor(getResources().getColor(R.color.material_red300));
            status1=statusata[0];
            my1Switchaft.setSelection(0);
        }
        // A null Rmks throws inside this try, so the remarks field is simply left empty.
        try {
            if(!Rmks.trim().equalsIgnoreCase("")){
                details.setText(Rmks);
            }
        }catch (Exception e){}

        // The default completion date is today, formatted as two-digit day, short month name and
        // four-digit year.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c.getTime());
        todaysdate=formattedDate;
        // An existing CompDt takes precedence over today, with slashes turned into dashes so it
        // matches the picker's format.
        if(!CompDt.equalsIgnoreCase("")) {
            todaysdate = CompDt.replace("/", "-");
            date1.setText(todaysdate);
        }else {
            date1.setText(formattedDate);
        }
        selectdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at today's date, whatever date is currently shown, and
                // receives "whichone" = 1 in its arguments.
                Bundle args12 = new Bundle();
                args12.putInt("whichone", 1);
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        PlannerSubmitDilog.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(false);
                dpd.vibrate(true);
                dpd.dismissOnPause(true);
                dpd.showYearPickerFirst(false);
                dpd.setArguments(args12);
                dpd.setAccentColor(Color.parseColor("#125688"));
                dpd.setTitle("Pick Date");
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both text fields are copied into fields here on the UI thread, because the
                // background task reads those copies and not the views.
                try {
                    details1 = details.getText().toString();
                    details2 = detailst.getText().toString();
                    String url = serurl + "Updateplanner1";
                    Log.d("url", url);
                    getServerData1(url, 1);
                }catch (Exception e){}

            }
        });
        my1Switchaft.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                // The position indexes statusata directly, so selecting position 1 makes the
                // submitted status "C".
                status1 =statusata[pos];


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
    /**
     * Runs the update as an AsyncTask: onPreExecute shows the progress bar, doInBackground posts
     * the JSON, and onPostExecute handles the result on the main thread. doInBackground returns 1
     * only for an HTTP 200 reply; any other status or any exception yields 0.
     */
    public void getServerData1(final String url, final int first) {
        AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Void... arg0) {

                try {
                    // The body has the shape {"jsonPlanner":{Plid, Rmks, Topic, Status, CompDt,
                    // DBPath}}. Status is the first character of the label ("Completed" gives
                    // "C"), and "%20" in the database string is turned back into spaces.
                    JSONStringer userJson = new JSONStringer()
                            .object().key("jsonPlanner").object()
                            .key("Plid").value(Plid)
                            .key("Rmks").value(details1)
                            .key("Topic").value(details2)
                            .key("Status").value(status1.charAt(0)+"")
                            .key("CompDt").value(todaysdate)
                            .key("DBPath").value(DbCnString.replace("%20", " "))
                            .endObject()
                            .endObject();
                    Log.d("url", userJson.toString());
                    String returnData = userJson.toString();
                    String returnString = null;
                    HttpPost post = new HttpPost(url.trim());

                    post.setHeader("Accept", "application/json");
                    post.setHeader("Content-type", "application/json");

                    StringEntity entity = null;
                    HttpClient httpclient = new DefaultHttpClient();
                    try {
                        entity = new StringEntity(returnData, "UTF-8");
                        post.setEntity(entity);
                        HttpResponse response = httpclient.execute(post);
                        String statusCode = String.valueOf(response.getStatusLine().getStatusCode());
                        // The whole response body is read and logged before the status is checked,
                        // including on non-200 replies.
                        returnString = convertInputStreamToString(response.getEntity().getContent());

                        Log.d("url", returnString.toString());
                        Log.d("url", statusCode);
                        if (statusCode.equalsIgnoreCase("200")) {
                            return 1;
                        } else {
                            return 0;
                        }

                    } catch (Exception e) {

                    } finally {
                        // Each request builds its own client, and the finally block shuts down its
                        // connection manager on both success and failure.
                        httpclient.getConnectionManager().shutdown();
                    }
                } catch (Exception e) {
                    return 0;

                }

                // Reached when the inner catch absorbs an exception, so such failures also report
                // 0.
                return 0;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate();
                pbHeaderProgress.setVisibility(View.VISIBLE);

            }

            @Override
            protected void onPostExecute(Integer result) {

                try {
                    pbHeaderProgress.setVisibility(View.GONE);
                    // A 0 result shows a red toast and keeps the dialog open with what was
                    // entered. Any other result shows a green toast, lets the target fragment
                    // react through plannerSubmit, and then closes the dialog.
                    if(result == 0){

                        StyleableToast st = new StyleableToast(getActivity(), "Unable to send data !", Toast.LENGTH_SHORT);
                        st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                        st.setTextColor(Color.WHITE);
                        st.setIcon(R.drawable.ic_warning_black_24dp);
                        st.setMaxAlpha();
                        st.show();


                    }else{
                        StyleableToast st = new StyleableToast(getActivity(), "Request completed !", Toast.LENGTH_SHORT);
                        st.setBackgroundColor(Color.parseColor("#4caf50"));
                        st.setTextColor(Color.WHITE);
                        st.setIcon(R.drawable.ic_done_black_24dp);
                        st.setMaxAlpha();
                        st.show();

                        callback.plannerSubmit();
                        dismiss();
                    }
                } catch (Exception e) {

                }
            }
        };
        task.execute();

    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so a body of "a" and
     * "b" on two lines becomes "ab"; the stream is closed afterwards.
     */
    private static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }
    @Override
    public void onResume() {
        // Stretches the dialog window to full width with height fitting its content, applied each
        // time the dialog resumes.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);

        super.onResume();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            // The day is not zero-padded, so day 5 with monthOfYear 2 gives "5-Mar-" followed by
            // the year; this string replaces the date that will be submitted.
            String currentTimeString = dayOfMonth + "-" + monthhadcodedata[monthOfYear] + "-" + year;
            todaysdate = currentTimeString;
            date1.setText(currentTimeString);
        } catch(Exception e){

        }
    }
    /**
     * Spinner adapter over a string array. The closed spinner uses custom_login_spinner with black
     * text, and the dropdown rows use custom_login_spinner_item. Each call inflates a new view
     * instead of reusing convertView.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements
            SpinnerAdapter {
        private final Context activity;
        private String[] asr;
        LayoutInflater inflater = null;

        public CustomSpinnerAdapter(Context context, String[] array) {
            asr = array;
            activity = context;
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return asr.length;
        }

        public Object getItem(int i) {
            return asr[i];
        }

        /**
         * The item id is its position.
         */
        public long getItemId(int i) {
            return i;
        }

        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            convertView = inflater.inflate(
                    R.layout.custom_login_spinner_item, null);
            TextView txt = (TextView) convertView.findViewById(R.id.txt);
            txt.setText(asr[position]);

            return convertView;

        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            view = inflater.inflate(R.layout.custom_login_spinner, null);
            TextView txt = (TextView) view.findViewById(R.id.txt);
            txt.setText(asr[i]);
            txt.setTextColor(Color.parseColor("#000000"));
            return view;
        }
    }
}
