/*
 * Drives a screen for taking one period's attendance. Selections are read in cascade: preferences
 * give the server URL and the user, course, period, class, section and subject lists come back as
 * JSON and fill spinners, and each pick writes the chosen id into a field and starts the next
 * request. Once period and subject are chosen, a JSON POST asks for attendance already saved for
 * that date; an empty answer switches to insert mode and loads the bare student list, otherwise
 * the saved rows are shown for update. Student rows live in parallel lists indexed alike, shown by
 * DataAdapter and toggled by its switches. Submit posts those lists back and then reloads the
 * saved state.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.nekocode.badge.BadgeDrawable;

import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.landario.mycampuz.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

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
 * The fragment is its own listener for both picker dialogs, so onDateSet and onTimeSet receive
 * results from every dialog it opens and must tell the two time dialogs apart by their arguments.
 */
public class AttendancePeriodTimeFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Fields ending in 1 (ClId1, SecId1, PrId1, SubId1, crid1) hold the id of the current spinner
     * pick and go into every request; frtime and totime keep the chosen times with '-' in place of
     * ':' for URL paths; oprtype is set in setattcount to the operation tag that submit sends.
     */
    String serurl, DbCnString, Attendance_Type, attdt1, oprtype, crid1, crnm1, Attdt, EmId = "0", RoId = "0", ClId1 = "0", SecId1 = "0", frtime, totime, PrId1 = "0", SubId1 = "0", aycd, clcd, AyId, Tag;
    RelativeLayout changedate1, fromtimer, totimer;
    Spinner spinnerCustom1, spinnerCustom2, spinnerCustom3, spinnerCustom4, spinnerCustom5, spincourse;
    /**
     * Set to 1 when the view is built or a date is picked, and to 0 once setJSONData6 starts
     * handling a student list.
     */
    int pageloaded = 1;
    ProgressBar pbHeaderProgress;
    HttpClient httpclient;
    SharedPreferences sp;
    /**
     * Each id list is index-aligned with its name list (ClId with ClName, PrId with PrName and so
     * on), so a spinner position picks the id at the same index. StuId, name, AttStatus,
     * AttStatusAf and Rid form one student row per index and are filled together in setJSONData6.
     */
    ArrayList<String> ClId = new ArrayList<>(), ClName = new ArrayList<>(), SecId = new ArrayList<>(), SecName = new ArrayList<>(), PrId = new ArrayList<>(), PrName = new ArrayList<>(), SubId = new ArrayList<>(), SubName = new ArrayList<>(),
            AttStatusAf = new ArrayList<>(), RollNo = new ArrayList<>(), Rid = new ArrayList<>(), name = new ArrayList<>(), StuId = new ArrayList<>(), AttStatus = new ArrayList<>(), rid = new ArrayList<>(), crid = new ArrayList<>(), crnm = new ArrayList<>();
    DataAdapter adapter;
    TextView date1, morning, afternoon, datestatus, ftime, ttime;
    LinearLayout submit;
    ListView rating_list;
    /**
     * Indexed by the picker's zero-based month, so index 0 gives "Jan" and index 11 gives "Dec".
     */
    String[] monthhadcodedata = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Start and end times of each period, at the same index as PrId and PrName.
     */
    ArrayList<String> pesttime = new ArrayList<>(), peedtime = new ArrayList<>();
    private RadioGroup radioGroup;
    private RadioButton radioSexButton;

    public AttendancePeriodTimeFragment() {
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_attendance_periodtime, container, false);
        // Every server address and id used by the requests comes from the "loginSaved"
        // preferences; missing keys give empty strings, except clcd and aycd, which give null and
        // would appear as "null" in the URLs.
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");
        AyId = sp.getString("AyId", "");
        Attendance_Type = sp.getString("Attendance_Type", "");
        clcd = sp.getString("clcd", null);
        aycd = sp.getString("aycd", null);
        pageloaded = 1;
        // One Calendar reading feeds three formats: the display date (for example "05-Mar-…" via
        // dd-MMM-yyyy), attdt1 in yyyy-MM-dd for the POST bodies, and the current time in HH:mm as
        // the default for both ends of the time slot.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String formattedDate = df.format(c.getTime());
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        attdt1 = dff.format(c.getTime());
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String fromtime = dateFormat.format(c.getTime());
        String totimeNow = dateFormat.format(c.getTime());

        pbHeaderProgress = (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        spinnerCustom1 = (Spinner) rootView.findViewById(R.id.spinnerCustom1);
        spinnerCustom2 = (Spinner) rootView.findViewById(R.id.spinnerCustom2);
        spinnerCustom3 = (Spinner) rootView.findViewById(R.id.spinnerCustom3);
        spinnerCustom4 = (Spinner) rootView.findViewById(R.id.spinnerCustom4);
        spincourse = (Spinner) rootView.findViewById(R.id.spincourse);
        submit = (LinearLayout) rootView.findViewById(R.id.submit);
        changedate1 = (RelativeLayout) rootView.findViewById(R.id.changedate1);
        fromtimer = (RelativeLayout) rootView.findViewById(R.id.fromdate);
        totimer = (RelativeLayout) rootView.findViewById(R.id.todate);
        rating_list = (ListView) rootView.findViewById(R.id.rating_list);
        datestatus = (TextView) rootView.findViewById(R.id.datestatus);
        date1 = (TextView) rootView.findViewById(R.id.date1);
        ftime = (TextView) rootView.findViewById(R.id.frtime);
        ttime = (TextView) rootView.findViewById(R.id.totime);
        morning = (TextView) rootView.findViewById(R.id.morning);
        morning.setVisibility(View.GONE);
        afternoon = (TextView) rootView.findViewById(R.id.afternoon);
        afternoon.setVisibility(View.GONE);
        date1.setText(formattedDate);
        // Both times are split on ':' and reformatted with two-digit padding, so a reading of
        // "09:05" stays "09:05"; from and to start out equal because they come from the same
        // instant.
        String[] parts = fromtime.split(":");
        String[] partsx = totimeNow.split(":");
        int part1 = Integer.parseInt(parts[0]);
        int part2 = Integer.parseInt(parts[1]);
        ftime.setText(String.format("%02d:%02d", part1, part2));
        int parta1 = Integer.parseInt(partsx[0]);
        int parta2 = Integer.parseInt(partsx[1]);
        ttime.setText(String.format("%02d:%02d", parta1, parta2));
        Attdt = formattedDate;
        // The dash form feeds the URL path in setJSONData5; "09:05" becomes "09-05", keeping ':'
        // out of the path segment.
        frtime = ftime.getText().toString().replace(':', '-');
        totime = ttime.getText().toString().replace(':', '-');
        fromtimer.setClickable(false);
        totimer.setClickable(false);
        {
            // The course list and the period list are requested independently and may return in
            // either order; their handlers fill spincourse and spinnerCustom3 respectively.
            try {
                String URL = serurl + "getmascourse/" + clcd + "/" + aycd;
                Log.d("url", URL);
                getServerData(URL, 7);
            } catch (Exception e) {

            }
            try {
                String URL = serurl + "getattperiod/" + clcd + "/" + aycd;
                Log.d("url", URL);
                getServerData(URL, 3);
            } catch (Exception e) {

            }
        }

        spincourse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen course is the first link of the cascade: its id goes into the class
                // request, and setJSONData1 then fills spinnerCustom1.
                crid1 = crid.get(position);
                crnm1 = crnm.get(position);
                try {
                    String URL = serurl + "selmasclassbyrole" + "/" + clcd + "/" + aycd + "/" + EmId + "/" + RoId + "/" +
                            crid1 + "/" + "Class";
                    Log.d("url", URL);
                    getServerData(URL, 1);
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        changedate1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens on today's date, not on the date currently shown in date1.
                Bundle bundle = new Bundle();
                bundle.putInt("whichone", 1);
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePicker = DatePickerDialog.newInstance(AttendancePeriodTimeFragment.this, mYear, mMonth, mDay);

                datePicker.setThemeDark(false);
                datePicker.vibrate(true);
                datePicker.dismissOnPause(true);
                datePicker.showYearPickerFirst(false);
                datePicker.setArguments(bundle);
                datePicker.setAccentColor(Color.parseColor("#0095DA"));
                datePicker.setTitle("Pick Date");

                // Show
                datePicker.show(getFragmentManager(), "Datepickerdialog");
            }
        });
        fromtimer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // timetag 1 marks this dialog as the from-time picker; onTimeSet reads it back
                // from the dialog's arguments to decide which field to update.
                Bundle bundle = new Bundle();
                bundle.putInt("timetag", 1);
                Calendar now = Calendar.getInstance();
                // The final true asks the picker for 24-hour mode, matching the HH:mm format used
                // for the defaults.
                TimePickerDialog tpd = TimePickerDialog.newInstance(AttendancePeriodTimeFragment.this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0, true);
                tpd.setThemeDark(false);
                tpd.vibrate(true);
                tpd.dismissOnPause(true);
                tpd.setArguments(bundle);
                tpd.setAccentColor(Color.parseColor("#0095DA"));
                tpd.setTitle("Pick Fromtime");
                tpd.show(getFragmentManager(), "Timepickerdialog");
            }
        });
        totimer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // timetag 2 routes the result to the to-time fields in onTimeSet.
                bundle.putInt("timetag", 2);
                Calendar now = Calendar.getInstance();
                TimePickerDialog tpd = TimePickerDialog.newInstance(AttendancePeriodTimeFragment.this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0, true);
                tpd.setThemeDark(false);
                tpd.vibrate(true);
                tpd.dismissOnPause(true);
                tpd.setArguments(bundle);
                tpd.setAccentColor(Color.parseColor("#0095DA"));
                tpd.setTitle("Pick Totime");
                tpd.show(getFragmentManager(), "Timepickerdialog");
            }
        });
        spinnerCustom1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a class requests its sections; the URL carries crid1, so a course must
                // have been chosen first or "null" goes into the path.
                ClId1 = ClId.get(position);
                try {
                    String URL = serurl + "selmassectionbyrole" + "/" + clcd + "/" + aycd + "/" + EmId + "/" + RoId + "/" +
                            ClId1 + "/section/" + crid1;
                    Log.d("url", URL);
                    getServerData(URL, 2);
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerCustom2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The subject request that follows a section pick is keyed by the class id ClId1
                // and crid1; SecId1 itself is only kept for the attendance requests.
                SecId1 = SecId.get(position);
                try {
                    String URL = serurl + "selsubjectsbyrole" + "/" + clcd + "/" + aycd + "/" + EmId + "/" + RoId + "/" +
                            ClId1 + "/subject/" + crid1;
                    Log.d("url", URL);
                    getServerData(URL, 4);
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerCustom3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The period's stored start and end times replace the displayed times; since
                // submit sends ftime and ttime text, a period pick overrides any earlier manual
                // time choice. The dash fields frtime and totime are left unchanged here.
                PrId1 = PrId.get(position);
                ftime.setText(pesttime.get(position));
                ttime.setText(peedtime.get(position));

                try {
                    // Both the period pick and the subject pick rerun the saved-attendance lookup,
                    // because prid and subid are both part of the lookup body.
                    String URL = serurl + "by_sp_clmattendanceperiod";
                    Log.d("url", URL);
                    getattcont(URL, 4);
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerCustom4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SubId1 = SubId.get(position);
                try {
                    String URL = serurl + "by_sp_clmattendanceperiod";
                    Log.d("url", URL);
                    getattcont(URL, 4);
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Submit does nothing until a student list has been loaded into name, which
                // prevents posting an empty loopdata array.
                if (!name.isEmpty()) {
                    try {
                        String URL = serurl + "loop_attendanceperiod";
                        Log.d("url", URL);
                        Log.d("frtime", ftime.getText().toString());
                        getServerData1(URL, 1);
                    } catch (Exception e) {

                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // The dialog's Bundle was attached in the click handlers; if a dialog had none,
        // getArguments returns null and the catch swallows the error, leaving both times
        // unchanged.
        try {
            Bundle bundle = view.getArguments();
            int timetag = bundle.getInt("timetag");
            if (timetag == 1) {
                ftime.setText(String.format("%02d:%02d", hourOfDay, minute));
                frtime = ftime.getText().toString().replace(':', '-');
            } else if (timetag == 2) {
                ttime.setText(String.format("%02d:%02d", hourOfDay, minute));
                totime = ttime.getText().toString().replace(':', '-');
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The display date is built from the zero-based month; for dayOfMonth 7 and monthOfYear 4
        // it reads "7-May-" plus the year, with the day not zero-padded, while attdt1 gets month
        // 05 and day 07.
        String date = "" + dayOfMonth + "-" + monthhadcodedata[monthOfYear] + "-" + year;
        // attdt1, which the POST bodies send, follows the picked date as yyyy-MM-dd.
        Attdt = date;
        date1.setText(date);
        attdt1 = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
        try {
            pageloaded = 1;
            // The saved attendance of the picked date is looked up again, as after a period pick.
            String URL = serurl + "by_sp_clmattendanceperiod";
            Log.d("url", URL);
            getattcont(URL, 4);
        } catch (Exception e) {

        }
    }

    /**
     * Runs one GET off the main thread and hands the body to the setJSONData method matching
     * requestCode (1 classes, 2 sections, 3 periods, 4 subjects, 5 slot status, 6 students, 7
     * courses).
     */
    public void getServerData(final String url, final int requestCode) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only request code 6 shows the header progress bar, and only its branch in
                // onPostExecute hides it again.
                if (requestCode == 6) {
                    pbHeaderProgress.setVisibility(View.VISIBLE);
                }
            }

            protected String doInBackground(Void... arg0) {
                // "failed" is returned on any exception or a null stream; it is not valid JSON, so
                // every handler falls into its catch branch and shows its error path.
                String str = "failed";
                try {
                    // The client is stored in the field so onStop can shut it down; a new request
                    // overwrites the reference held from the previous one.
                    httpclient = new DefaultHttpClient();
                    HttpResponse httpResp = httpclient.execute(new HttpGet(url));
                    InputStream inputStream = httpResp.getEntity().getContent();
                    if (inputStream != null)
                        str = convertInputStreamToString(inputStream);
                } catch (Exception e) {
                }
                return str;
            }

            @Override
            protected void onPostExecute(String result) {
                if (requestCode == 1) {
                    setJSONData1(result);
                } else if (requestCode == 2) {
                    setJSONData2(result);
                } else if (requestCode == 3) {
                    setJSONData3(result);
                } else if (requestCode == 4) {
                    setJSONData4(result);
                } else if (requestCode == 5) {
                    setJSONData5(result);
                } else if (requestCode == 6) {
                    pbHeaderProgress.setVisibility(View.GONE);
                    setJSONData6(result);
                } else if (requestCode == 7) {
                    setJSONData7(result);
                }
            }
        }.execute();
    }

    /**
     * Parses the "mascourse" array into the parallel crid and crnm lists. The first course is
     * preselected into crid1 before the adapter is set, so crid1 has a value even before the
     * spinner reports its first selection, which then requests classes.
     */
    public void setJSONData7(String str) {
        try {
            JSONObject jobj = new JSONObject(str);
            JSONArray jar = jobj.getJSONArray("mascourse");
            crid.clear();
            crnm.clear();
            for (int i = 0; i < jar.length(); i++) {
                JSONObject job = jar.getJSONObject(i);
                crid.add(job.getString("crid").toString());
                crnm.add(job.getString("crnm").toString());
            }
            if (!crid.isEmpty()) {
                crid1 = crid.get(0);
                CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), crnm);
                spincourse.setAdapter(customSpinnerAdapter);
            } else {
                refressdata();
                StyleableToast st = new StyleableToast(getActivity(), "Error in processing!", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        } catch (Exception e) {
            refressdata();
            StyleableToast st = new StyleableToast(getActivity(), "course not Available !", Toast.LENGTH_SHORT);
            st.setBackgroundColor(Color.parseColor("#ff5a5f"));
            st.setTextColor(Color.WHITE);
            st.setIcon(R.drawable.ic_warning_black_24dp);
            st.setMaxAlpha();
            st.show();
        }
    }

    /**
     * Reads the stream line by line and concatenates the lines with their line breaks dropped,
     * which keeps a JSON body intact; the caller's stream is closed before returning.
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
     * Parses "sp_masclass" into ClId and ClName and preselects the first class into ClId1. Setting
     * the adapter lets spinnerCustom1 report its first item, which chains into the section
     * request.
     */
    public void setJSONData1(String str) {
        try {
            JSONObject jobj = new JSONObject(str);
            JSONArray jar = jobj.getJSONArray("sp_masclass");
            ClId.clear();
            ClName.clear();
            for (int i = 0; i < jar.length(); i++) {
                JSONObject job = jar.getJSONObject(i);
                ClId.add(job.getString("clid").toString());
                ClName.add(job.getString("clnm").toString());
            }
            if (!ClId.isEmpty()) {
                ClId1 = ClId.get(0);
                CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), ClName);
                spinnerCustom1.setAdapter(customSpinnerAdapter);
            } else {
                refressdata();
                StyleableToast st = new StyleableToast(getActivity(), "Class not Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        } catch (Exception e) {
            refressdata();
            StyleableToast st = new StyleableToast(getActivity(), "Connection error !", Toast.LENGTH_SHORT);
            st.setBackgroundColor(Color.parseColor("#ff5a5f"));
            st.setTextColor(Color.WHITE);
            st.setIcon(R.drawable.ic_warning_black_24dp);
            st.setMaxAlpha();
            st.show();
        }
    }

    /**
     * Parses "sp_massection" into SecId and SecName; the first section becomes SecId1, and the
     * spinner's selection then leads to the subject request.
     */
    public void setJSONData2(String str) {
        try {
            JSONObject jobj = new JSONObject(str);
            JSONArray jar = jobj.getJSONArray("sp_massection");
            SecId.clear();
            SecName.clear();
            for (int i = 0; i < jar.length(); i++) {
                JSONObject job = jar.getJSONObject(i);
                SecId.add(job.getString("scid").toString());
                SecName.add(job.getString("scnm").toString());
            }
            if (!SecId.isEmpty()) {
                SecId1 = SecId.get(0);
                CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), SecName);
                spinnerCustom2.setAdapter(customSpinnerAdapter);
            } else {
                refressdata();
                StyleableToast st = new StyleableToast(getActivity(), "Section not Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        } catch (Exception e) {
            refressdata();
            StyleableToast st = new StyleableToast(getActivity(), "Connection error !", Toast.LENGTH_SHORT);
            st.setBackgroundColor(Color.parseColor("#ff5a5f"));
            st.setTextColor(Color.WHITE);
            st.setIcon(R.drawable.ic_warning_black_24dp);
            st.setMaxAlpha();
            st.show();
        }
    }

    /**
     * Parses "prlst" into four index-aligned lists: id, name, start time and end time of each
     * period. The first period's times are shown at once, before the spinner reports its own
     * selection and repeats that copy.
     */
    public void setJSONData3(String str) {
        try {
            JSONObject jobj = new JSONObject(str);
            JSONArray jar = jobj.getJSONArray("prlst");
            PrId.clear();
            PrName.clear();
            pesttime.clear();
            peedtime.clear();
            for (int i = 0; i < jar.length(); i++) {
                JSONObject job = jar.getJSONObject(i);
                PrId.add(job.getString("peid").toString());
                PrName.add(job.getString("penm").toString());
                pesttime.add(job.getString("pesttime").toString());
                peedtime.add(job.getString("peedtime").toString());
            }
            if (!PrId.isEmpty()) {
                PrId1 = PrId.get(0);
                ftime.setText(pesttime.get(0));
                ttime.setText(peedtime.get(0));
                CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), PrName);
                spinnerCustom3.setAdapter(customSpinnerAdapter);
            } else {
                refressdata();
                StyleableToast st = new StyleableToast(getActivity(), "Period not Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        } catch (Exception e) {
            refressdata();
            StyleableToast st = new StyleableToast(getActivity(), "Connection error !", Toast.LENGTH_SHORT);
            st.setBackgroundColor(Color.parseColor("#ff5a5f"));
            st.setTextColor(Color.WHITE);
            st.setIcon(R.drawable.ic_warning_black_24dp);
            st.setMaxAlpha();
            st.show();
        }
    }

    /**
     * Parses "sp_massubjects" into SubId and SubName; the first subject becomes SubId1, and the
     * spinner's selection then starts the saved-attendance lookup through getattcont.
     */
    public void setJSONData4(String str) {
        try {
            JSONObject jobj = new JSONObject(str);
            JSONArray jar = jobj.getJSONArray("sp_massubjects");
            SubId.clear();
            SubName.clear();
            for (int i = 0; i < jar.length(); i++) {
                JSONObject job = jar.getJSONObject(i);
                SubId.add(job.getString("suid").toString());
                SubName.add(job.getString("sunm").toString());
            }
            if (!SubId.isEmpty()) {
                SubId1 = SubId.get(0);
                CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), SubName);
                spinnerCustom4.setAdapter(customSpinnerAdapter);
            } else {
                refressdata();
                StyleableToast st = new StyleableToast(getActivity(), "Subject not Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        } catch (Exception e) {
            refressdata();
            StyleableToast st = new StyleableToast(getActivity(), "Connection error !", Toast.LENGTH_SHORT);
            st.setBackgroundColor(Color.parseColor("#ff5a5f"));
            st.setTextColor(Color.WHITE);
            st.setIcon(R.drawable.ic_warning_black_24dp);
            st.setMaxAlpha();
            st.show();
        }
    }

    /**
     * Maps the slot status string to screen state: "0" hides the notice and saves new data, "1"
     * warns that details exist but allows updating, "2" warns that the slot is used and disables
     * submit, and any other value shows the notice in update mode.
     */
    public void setJSONData5(String str) {
        try {
            JSONObject jobj = new JSONObject(str);
            String status = jobj.getString("GettimeAttendstatusResult");
            if (status.equalsIgnoreCase("0")) {
                datestatus.setVisibility(View.GONE);
                Tag = "Save";
                submit.setClickable(true);
            } else if (status.equalsIgnoreCase("1")) {
                datestatus.setText("Details already entered for this time slot");
                datestatus.setVisibility(View.VISIBLE);
                submit.setClickable(true);
                Tag = "Update";
            } else if (status.equalsIgnoreCase("2")) {
                datestatus.setText("Time slot already used");
                datestatus.setVisibility(View.VISIBLE);
                submit.setClickable(false);
                Tag = "Update";
            } else {
                datestatus.setVisibility(View.VISIBLE);
                Tag = "Update";
            }
            // Role id "1" re-enables submit whatever status came back, including status "2".
            if (RoId.equalsIgnoreCase("1")) {
                submit.setClickable(true);
            }
            Log.d("url11", Tag);
        } catch (Exception e) {
            refressdata();
            return;
        }
        try {
            // The GET path puts the display date Attdt (for example "07-May-…") and the dash times
            // frtime and totime into path segments, so no ':' appears in the path.
            String URL = serurl + "GettimeAttendancedata/" + "Period" + "/" + ClId1 + "/" + SecId1 + "/" + Attdt + "/" + PrId1 + "/" + SubId1 + "/" + "Data" + "/" + DbCnString + "/" + frtime + "/" + totime;
            Log.d("url", URL);
            getServerData(URL, 6);
        } catch (Exception e) {

        }
    }

    /**
     * Empties the per-student lists and refreshes the adapter if one exists, so the list view
     * shows no rows. Rid is not cleared here; setJSONData6 clears it together with the others
     * before refilling.
     */
    public void refressdata() {
        AttStatusAf.clear();
        AttStatus.clear();
        StuId.clear();
        name.clear();
        RollNo.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds all per-student lists from "byclmattendanceper", taking atnote, s1, stuid, name and
     * rid from each entry at the same index. RollNo is emptied but not refilled.
     */
    public void setJSONData6(String str) {
        try {
            pageloaded = 0;
            JSONObject jobj = new JSONObject(str);
            JSONArray jar = jobj.getJSONArray("byclmattendanceper");
            AttStatusAf.clear();
            AttStatus.clear();
            StuId.clear();
            name.clear();
            RollNo.clear();
            Rid.clear();
            for (int i = 0; i < jar.length(); i++) {
                JSONObject job = jar.getJSONObject(i);
                AttStatusAf.add(job.getString("atnote").toString());
                AttStatus.add(job.getString("s1").toString());
                StuId.add(job.getString("stuid").toString());
                name.add(job.getString("name").toString());
                Rid.add(job.getString("rid").toString());
            }
            if (!name.isEmpty()) {
                Log.d("url", str);
                // A new adapter reads the shared lists directly; setAdapter is posted to the list
                // view's queue and therefore runs after this handler returns.
                adapter = new DataAdapter(getActivity());
                rating_list.post(new Runnable() {
                    public void run() {
                        rating_list.setAdapter(adapter);
                    }
                });
            } else {
                // An empty array clears the rows and warns the user; an unparsable body clears
                // them silently.
                refressdata();
                StyleableToast st = new StyleableToast(getActivity(), "Detail is not Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        } catch (Exception e) {
            refressdata();
        }
    }

    /**
     * POSTs the current selection with oprtype "selattperind" to ask whether attendance for this
     * class, section, course, period, subject and attdt1 is already stored. The requestCode
     * argument is not used; the result always goes to setattcount.
     */
    public void getattcont(final String url, final int requestCode) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            protected String doInBackground(Void... arg0) {
                try {
                    JSONStringer userJson = new JSONStringer()
                            .object()
                            .key("clid").value(ClId1)
                            .key("secid").value(SecId1)
                            .key("clcd").value(clcd)
                            .key("aycd").value(aycd)
                            .key("oprtype").value("selattperind")
                            .key("cbclid").value("0")
                            .key("atscope").value("Individual")
                            .key("crid").value(crid1)
                            .key("prid").value(PrId1)
                            .key("subid").value(SubId1)
                            .key("attdt").value(attdt1)
                            .endObject();
                    Log.d("url", userJson.toString());
                    // The URL is trimmed, and the body is sent as UTF-8 JSON with JSON accept and
                    // content headers.
                    HttpPost httpPost = new HttpPost(url.trim());
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    HttpEntity entity = new StringEntity(userJson.toString(), "UTF-8");
                    httpPost.setEntity(entity);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse response = httpClient.execute(httpPost);
                    String statuscode = String.valueOf(response.getStatusLine().getStatusCode());
                    InputStream inputStream = response.getEntity().getContent();
                    // A readable body is returned whatever the HTTP status; only an exception or a
                    // null stream yields "failed", which makes setattcount show a connection
                    // error.
                    if (inputStream != null)
                        return convertInputStreamToString(inputStream);
                } catch (Exception e) {

                }
                return "failed";
            }

            @Override
            protected void onPostExecute(String result) {
                pbHeaderProgress.setVisibility(View.GONE);
                setattcount(result);
            }
        }.execute();
    }

    /**
     * Same POST as getattcont with oprtype "selstuperind", which setattcount uses after finding no
     * saved attendance; the body goes straight to setJSONData6 to fill the student rows.
     */
    public void getattdata(final String url, final int requestCode) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            protected String doInBackground(Void... arg0) {
                try {
                    JSONStringer userJson = new JSONStringer()
                            .object()
                            .key("clid").value(ClId1)
                            .key("secid").value(SecId1)
                            .key("clcd").value(clcd)
                            .key("aycd").value(aycd)
                            .key("oprtype").value("selstuperind")
                            .key("cbclid").value("0")
                            .key("atscope").value("Individual")
                            .key("crid").value(crid1)
                            .key("prid").value(PrId1)
                            .key("subid").value(SubId1)
                            .key("attdt").value(attdt1)
                            .endObject();
                    Log.d("url", userJson.toString());
                    HttpPost httpPost = new HttpPost(url.trim());
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    HttpEntity entity = new StringEntity(userJson.toString(), "UTF-8");
                    httpPost.setEntity(entity);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse response = httpClient.execute(httpPost);
                    String statuscode = String.valueOf(response.getStatusLine().getStatusCode());
                    InputStream inputStream = response.getEntity().getContent();
                    if (inputStream != null)
                        return convertInputStreamToString(inputStream);
                } catch (Exception e) {
                }
                return "failed";
            }

            @Override
            protected void onPostExecute(String result) {
                pbHeaderProgress.setVisibility(View.GONE);
                setJSONData6(result);
            }
        }.execute();
    }

    /**
     * Chooses insert or update mode from the saved-attendance lookup. An empty array means nothing
     * is stored: the notice is hidden, oprtype becomes "insattperind" and the student list is
     * fetched by getattdata. Otherwise oprtype becomes "updattperind" and the saved rows
     * themselves are shown through setJSONData6.
     */
    public void setattcount(String str) {
        try {
            JSONObject jobj = new JSONObject(str);
            JSONArray jar = jobj.getJSONArray("byclmattendanceper");
            Log.d("length", str);
            if (jar.length() == 0) {
                datestatus.setVisibility(View.GONE);
                Tag = "Save";
                oprtype = "insattperind";
                String URL = serurl + "by_sp_clmattendanceperiod";
                Log.d("url", URL);
                getattdata(URL, 4);
            } else {
                datestatus.setVisibility(View.VISIBLE);
                Tag = "Update";
                oprtype = "updattperind";
                setJSONData6(str);
            }
        } catch (Exception e) {
            refressdata();
            StyleableToast st = new StyleableToast(getActivity(), "Connection error !", Toast.LENGTH_SHORT);
            st.setBackgroundColor(Color.parseColor("#ff5a5f"));
            st.setTextColor(Color.WHITE);
            st.setIcon(R.drawable.ic_warning_black_24dp);
            st.setMaxAlpha();
            st.show();
        }
    }

    /**
     * Builds one loopdata entry per student from the parallel lists at index i, so StuId,
     * AttStatus, Rid and AttStatusAf must have equal lengths, as setJSONData6 leaves them. The
     * result is 1 only for HTTP status 200 and 0 for any other status or exception.
     */
    public void getServerData1(final String url, final int requestCode) {
        new AsyncTask<Void, Integer, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate();
            }

            protected Integer doInBackground(Void... arg0) {
                try {
                    JSONArray dataa = new JSONArray();
                    for (int i = 0; i < StuId.size(); i++) {
                        JSONObject jsonObject1 = new JSONObject();
                        // Boolean.parseBoolean turns "true" in any letter case into true and every
                        // other string into false, so a status of "1" would be sent as false.
                        jsonObject1.put("s1", Boolean.parseBoolean(AttStatus.get(i)));
                        jsonObject1.put("rid", Rid.get(i));
                        jsonObject1.put("atnote", AttStatusAf.get(i));
                        jsonObject1.put("stuid", StuId.get(i));
                        dataa.put(jsonObject1);
                    }
                    // oprtag carries the insert or update mode set by setattcount; frtime and
                    // totime are read from the on-screen text in colon form, not from the dash
                    // fields.
                    JSONStringer userJson = new JSONStringer()
                            .object()
                            .key("loopdata").value(dataa)
                            .key("oprtag").value(oprtype)
                            .key("attdt").value(attdt1)
                            .key("clid").value(ClId1)
                            .key("secid").value(SecId1)
                            .key("crid").value(crid1)
                            .key("emid").value(EmId)
                            .key("clcd").value(clcd)
                            .key("aycd").value(aycd)
                            .key("prid").value(PrId1)
                            .key("subid").value(SubId1)
                            .key("frtime").value(ftime.getText().toString())
                            .key("totime").value(ttime.getText().toString())
                            .key("atscope").value("Individual")
                            .endObject();
                    Log.d("data", userJson.toString());
                    HttpPost httpPost = new HttpPost(url.trim());
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    try {
                        HttpEntity entity = new StringEntity(userJson.toString(), "UTF-8");
                        httpPost.setEntity(entity);
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpResponse response = httpClient.execute(httpPost);
                        String statuscode = String.valueOf(response.getStatusLine().getStatusCode());
                        InputStream inputStream = response.getEntity().getContent();
                        // The response body is read only to be logged; success is judged from the
                        // status code alone.
                        Log.d("url", convertInputStreamToString(inputStream));
                        if (statuscode.equalsIgnoreCase("200")) {
                            return 1;
                        } else {
                            return 0;
                        }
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

                    // After a successful save the lookup is rerun, so setattcount sees the stored
                    // rows and switches to update mode before the next submit.
                    try {
                        String URL = serurl + "by_sp_clmattendanceperiod";
                        Log.d("url", URL);
                        getattcont(URL, 4);
                    } catch (Exception e) {

                    }
                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events, otherwise the
        // back-key listener below is never called.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting on ACTION_UP only keeps the replacement from running twice for one key
                // press; returning true consumes the back key, so HomeFragment replaces this
                // fragment in frame_container instead of the default back handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_container, new HomeFragment()).commit();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows a list of names in a spinner. It keeps a reference to the caller's list, not a copy,
     * so the count follows later changes to that list.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private LayoutInflater inflater = null;
        private ArrayList<String> asr;
        private final Context activity;

        public CustomSpinnerAdapter(Context baseContextWrapper, ArrayList<String> asr) {
            this.asr = asr;
            activity = baseContextWrapper;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return asr.size();
        }

        public Object getItem(int i) {
            return asr.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * The drop-down rows and the closed view use different layouts; both inflate a new row on
         * every call and ignore convertView.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View row = inflater.inflate(R.layout.custom_login_spinner_item, null);
            TextView names = (TextView) row.findViewById(R.id.txt);
            names.setText(asr.get(position));
            return row;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = inflater.inflate(R.layout.custom_login_spinner, null);
            TextView names = (TextView) row.findViewById(R.id.txt);
            names.setText(asr.get(position));
            // The closed spinner shows its text at size 11 in black, applied to the inflated row
            // on every call.
            names.setTextSize(11);
            names.setTextColor(Color.parseColor("#000000"));
            return row;
        }
    }

    /**
     * Draws one row per entry in name, reading the fragment's parallel student lists by position.
     * isEnabled returns false for every row, so rows cannot be selected and the switch is the only
     * control.
     */
    public class DataAdapter extends BaseAdapter {
        private Context mContext1;
        private LayoutInflater inflater = null;

        public DataAdapter(Context c) {
            mContext1 = c;
            inflater = (LayoutInflater) mContext1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return name.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public boolean isEnabled(int position) {
            return false;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = inflater.inflate(R.layout.fragment_attendance_period_row, null);
            ViewHolder viewHolder = new ViewHolder(row);
            row.setTag(viewHolder);
            // The badge shows the one-based row number, so position 0 displays 1.
            BadgeDrawable badgeDrawable = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .number(position + 1)
                    .badgeColor(0xff336699)
                    .build();
            SpannableString snoText = new SpannableString(TextUtils.concat("", badgeDrawable.toSpannable()));
            viewHolder.name1.setText(name.get(position));
            // A status other than "true" in any case unchecks the switch; for "true" the switch
            // keeps the state the freshly inflated layout gives it.
            if (!AttStatus.get(position).equalsIgnoreCase("true")) {
                viewHolder.mySwitch1.setChecked(false);
            }
            viewHolder.sno1.setText(snoText);
            // The listener is attached after the initial setChecked call, so drawing a row never
            // writes back into AttStatus.
            viewHolder.mySwitch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Removing and then reinserting at the same index replaces the value while
                    // keeping AttStatus the same length as StuId; for example
                    // ["true","false","true"] with row 1 turned on becomes ["true","true","true"].
                    AttStatus.remove(position);
                    if (isChecked) {
                        AttStatus.add(position, "true");
                    } else {
                        AttStatus.add(position, "false");
                    }
                }
            });
            return row;
        }

        /**
         * Holds the three views of a row, looked up once per inflation; it is stored as the row's
         * tag, though getView always inflates a fresh row.
         */
        private class ViewHolder {
            TextView sno1, name1;
            SwitchCompat mySwitch1;

            public ViewHolder(View v) {
                sno1 = (TextView) v.findViewById(R.id.sno);
                name1 = (TextView) v.findViewById(R.id.name);
                mySwitch1 = (SwitchCompat) v.findViewById(R.id.mySwitch);
            }
        }
    }
}
