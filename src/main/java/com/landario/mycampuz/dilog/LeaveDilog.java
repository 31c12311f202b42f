/*
 * Shows a leave-request dialog. It reads the server base URL, connection string, staff id and role
 * from the "loginSaved" preferences, fills a staff spinner, and lets the user pick from and to
 * dates. The request is then sent as an HTTP GET whose path carries every value. Both the
 * staff-list load and the leave request go through getServerData, whose background task passes the
 * response text to setJSONData1 or setJSONData2 according to a numeric tag. On a "Request Sent"
 * reply, the target fragment's leaveSubmit is called and the dialog closes.
 */
package com.landario.mycampuz.dilog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import androidx.fragment.app.DialogFragment;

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
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for both date pickers; the "whichone" argument on each picker tells
 * onDateSet which date to update.
 */
public class LeaveDilog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Taken from the target fragment in onCreate and called only after the server confirms a
     * request.
     */
    LeaveSubmitInterface callback;

    public LeaveDilog() {
        // Empty constructor required for DialogFragment
    }

    public interface LeaveSubmitInterface {
        void leaveSubmit();
    }

    SharedPreferences sp;
    /**
     * staffId1 and staffName1 track the current spinner choice; fromd and tod hold dates as text
     * and go into the request URL unchanged.
     */
    String staffId1, fromd, tod, reason;

    RelativeLayout fromdate, todate;
    LinearLayout submit;
    EditText details;
    ProgressBar pbHeaderProgress;
    /**
     * Replaced by each background request, so onStop can shut down only the most recent client.
     */
    HttpClient httpclient;
    String serurl;
    String DbCnString;
    String EmId;
    String RoId;
    /**
     * Indexed by the picker's zero-based month, so monthOfYear 0 gives "Jan" and 11 gives "Dec".
     */
    String[] monthhadcodedata = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Parallel lists: the id at a spinner position in staffId belongs to the name at the same
     * position in staffName.
     */
    ArrayList<String> staffId = new ArrayList<String>();
    ArrayList<String> staffName = new ArrayList<String>();

    @Override
    public void onStop() {
        super.onStop();
        // The exception is swallowed, so stopping before any request has created httpclient does
        // not end the app.
        try {
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
        }
    }

    Spinner spinnerCustom1;
    CustomSpinnerAdapter customSpinnerAdapter;
    String staffName1;

    TextView date1;
    TextView date2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A target fragment that does not implement LeaveSubmitInterface makes this cast
            // throw, and the message below replaces the original one.
            callback = (LeaveSubmitInterface) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dilog_leave, container, false);

        // Missing keys read as empty strings.
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");

        EmId = sp.getString("EmId", "");

        RoId = sp.getString("RoId", "");
        details = (EditText) rootView.findViewById(R.id.details);
        fromdate = (RelativeLayout) rootView.findViewById(R.id.fromdate);
        todate = (RelativeLayout) rootView.findViewById(R.id.todate);
        submit = (LinearLayout) rootView.findViewById(R.id.submit);
        pbHeaderProgress = (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        spinnerCustom1 = (Spinner) rootView.findViewById(R.id.spinnerCustom1);
        date1 = (TextView) rootView.findViewById(R.id.date1);
        date2 = (TextView) rootView.findViewById(R.id.date2);
        // Both dates start at today in the dd-MMM-yyyy pattern; onDateSet writes the same shape
        // but without zero-padding the day.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat spf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String pf = spf.format(c.getTime());
        date1.setText(pf);
        date2.setText(pf);
        fromd = pf;
        tod = pf;

        // Role "1" gets a staff list loaded from the server; until that reply arrives the spinner
        // has no adapter.
        if (RoId.equalsIgnoreCase("1")) {
            try {
                // Builds the staff-list path from the staff id, the role and the connection
                // string, with fixed segments between them.
                String url = serurl + "Staffmasters/" + EmId + "/STAFFLIST/Session/"
                        + RoId + "/0/0/stafflist/" + DbCnString;
                Log.d("url", url);

                getServerData(url, 1);
            } catch (Exception e) {
            }
        } else {

            // Other roles can only request leave for themselves, so both lists hold a single
            // entry: the logged-in id and first name.
            staffId1 = EmId;
            staffName1 = sp.getString("EmFName", "");
            staffId.add(EmId);
            staffName.add(staffName1);
            customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), staffName);
            spinnerCustom1.setAdapter(customSpinnerAdapter);

        }

        spinnerCustom1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Keeps the chosen id and name in step with the spinner; in a server-loaded list,
                // position 0 is the placeholder with an empty id.
                staffId1 = staffId.get(pos);
                staffName1 = staffName.get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 1 routes the picked day to date1 and fromd in onDateSet.
                Bundle args = new Bundle();
                args.putInt("whichone", 1);
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(LeaveDilog.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH));
                // Days before today cannot be picked.
                dpd.setMinDate(Calendar.getInstance());
                dpd.setThemeDark(false);
                dpd.vibrate(true);
                dpd.dismissOnPause(true);
                dpd.showYearPickerFirst(false);
                dpd.setArguments(args);
                dpd.setAccentColor(Color.parseColor("#0095DA"));
                dpd.setTitle("From Date");
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Tag 2 routes the picked day to date2 and tod in onDateSet.
                args.putInt("whichone", 2);
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(LeaveDilog.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH));
                dpd.setMinDate(Calendar.getInstance());
                dpd.setThemeDark(false);
                dpd.vibrate(true);
                dpd.dismissOnPause(true);
                dpd.showYearPickerFirst(false);
                dpd.setArguments(args);
                dpd.setAccentColor(Color.parseColor("#0095DA"));
                dpd.setTitle("To Date");
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever is in the text box is sent, including an empty string, together with
                // the current staff id and both dates.
                reason = details.getText().toString();
                try {
                    // The reason goes into the URL as one path segment. A "/" becomes "-", and
                    // the rest is percent-encoded. For example, "sick/fever day?" becomes
                    // "sick-fever%20day%3F".
                    String encodedReason = Uri.encode(reason.replace("/", "-"));
                    // Path order is staff id, from date, to date, encoded reason, then connection
                    // string.
                    String url = serurl + "StaffLeaveRequest/" + staffId1 + "/" + fromd + "/" + tod + "/" + encodedReason + "/"
                            + DbCnString;
                    Log.d("url", url);

                    getServerData(url, 2);
                } catch (Exception e) {
                }
            }
        });
        return rootView;
    }

    /**
     * Runs one GET on a background thread and hands the body on by whichone: 1 parses the staff
     * list, 2 parses the leave reply. Any network or read error turns into the text "failed",
     * which neither parser accepts as JSON.
     */
    public void getServerData(final String url, final int whichone) {
        class LeaveTask extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Submit stays disabled while any request is running, the staff-list load
                // included, and is enabled again in onPostExecute.
                submit.setEnabled(false);
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... voids) {
                String result = "failed";
                try {
                    HttpGet httpGet = new HttpGet(url);
                    // Stored in the field so onStop can shut it down.
                    httpclient = new DefaultHttpClient();
                    HttpResponse httpresponse = httpclient.execute(httpGet);
                    HttpEntity httpentity = httpresponse.getEntity();
                    InputStream inputStream = httpentity.getContent();
                    if (inputStream != null) {
                        try {
                            result = convertInputStreamToString(inputStream);
                        } catch (Exception e) {
                            result = "failed";
                        }
                    }
                } catch (Exception e) {
                    result = "failed";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                submit.setEnabled(true);
                pbHeaderProgress.setVisibility(View.GONE);
                // Any other tag only restores the button and progress bar.
                if (whichone == 1)
                    setJSONData1(s);
                else if (whichone == 2)
                    setJSONData2(s);
            }
        }
        LeaveTask task = new LeaveTask();
        task.execute();
    }

    /**
     * Joins lines with no separator, so line breaks in the reply are dropped; for example, a body
     * of "{" then "\"a\":1}" on two lines becomes "{\"a\":1}".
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
     * Rebuilds both lists from the StaffmastersResult array, putting an empty id with "Select
     * Staff :" first, so a reply with two staff gives three rows. If parsing fails part way, the
     * catch still attaches an adapter over whatever the lists hold by then.
     */
    public void setJSONData1(String s) {
        try {
            JSONObject jObj = new JSONObject(s);
            JSONArray jsonMainNode = jObj.getJSONArray("StaffmastersResult");
            staffId.clear();
            staffName.clear();
            staffId.add("");
            staffName.add("Select Staff :");
            for (int i = 0; i < jsonMainNode.length(); i++) {
                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                staffId.add((jsonChildNode.getString("EmId")).toString());
                staffName.add((jsonChildNode.getString("NAME")).toString());
            }
            // Starts on the placeholder, so staffId1 stays empty until the user picks someone.
            staffId1 = staffId.get(0);
            staffName1 = staffName.get(0);
            customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), staffName);
            spinnerCustom1.setAdapter(customSpinnerAdapter);

        } catch (Exception e) {

            try {
                customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), staffName);
                spinnerCustom1.setAdapter(customSpinnerAdapter);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Only "Request Sent", compared without case, counts as success. Any other value shows an
     * error toast and keeps the dialog open. Input that is not JSON, such as "failed", shows
     * nothing.
     */
    public void setJSONData2(String s) {
        try {
            Log.d("url", s);
            JSONObject jsonObject = new JSONObject(s);
            String result = jsonObject.getString("StaffLeaveRequestResult");
            if (result.equalsIgnoreCase("Request Sent")) {
                StyleableToast st = new StyleableToast(getActivity(), "Request Sent", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#4caf50"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_done_black_24dp);
                st.setMaxAlpha();
                st.show();

                // The target fragment is told before the dialog dismisses itself.
                callback.leaveSubmit();
                dismiss();
            } else {
                StyleableToast st = new StyleableToast(getActivity(), "Unable to Sent Request", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }

        } catch (Exception e1) {

        }
    }

    @Override
    public void onResume() {
        // Widens the window to the full screen width and fits its height to the content each time
        // the dialog resumes.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // Call super onResume after sizing
        super.onResume();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            // The day is not zero-padded: day 3 with monthOfYear 0 gives "3-Jan-" followed by the
            // year.
            int whichone = view.getArguments().getInt("whichone");
            if (whichone == 1) {
                date1.setText(dayOfMonth + "-" + monthhadcodedata[monthOfYear] + "-" + year);
                fromd = dayOfMonth + "-" + monthhadcodedata[monthOfYear] + "-" + year;
            } else if (whichone == 2) {
                date2.setText(dayOfMonth + "-" + monthhadcodedata[monthOfYear] + "-" + year);
                tod = dayOfMonth + "-" + monthhadcodedata[monthOfYear] + "-" + year;
            } else {
                // A picker without tag 1 or 2 clears both labels but leaves fromd and tod as they
                // were.
                date1.setText("");
                date2.setText("");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Keeps a reference to the given list rather than a copy, and inflates a new row on every call
     * without reusing convertView.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private LayoutInflater inflater = null;
        private final Context context;
        private ArrayList<String> items;

        public CustomSpinnerAdapter(Context context, ArrayList<String> items) {
            this.items = items;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are the positions themselves.
            return i;
        }


        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // Drop-down rows use custom_login_spinner_item, while the closed spinner uses
            // custom_login_spinner with black text.
            View v = inflater.inflate(R.layout.custom_login_spinner_item, null);
            TextView textView = (TextView) v.findViewById(R.id.txt);
            textView.setText(items.get(position));
            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = inflater.inflate(R.layout.custom_login_spinner, null);
            TextView textView = (TextView) v.findViewById(R.id.txt);
            textView.setText(items.get(position));
            textView.setTextColor(Color.parseColor("#000000"));
            return v;
        }
    }
}
