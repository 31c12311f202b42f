/*
 * Shows the assignments of one class for one month, loaded from a JSON web service, for the
 * employee and role saved at login. On creation it reads the server base URL and ids from the
 * "loginSaved" preferences, sets the current month and year, and requests the class list. Choosing
 * a class, pulling to refresh, picking a month or a planner submit each request the assignment
 * list for the current class, month and year. Both requests go through getServerData, whose
 * background task passes the response text on the main thread to setJSONData1 or setJSONData2,
 * according to its service code. Those methods fill parallel string lists held in fields, which
 * the spinner adapter and DataAdapter read by index, and tapping a row opens the submission screen
 * for that assignment.
 */
package com.landario.mycampuz.adminpage;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.florent37.viewanimator.ViewAnimator;
import com.github.dalmerel.roundedletterview.RoundedLetterView;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.landario.mycampuz.R;
import com.landario.mycampuz.dilog.SelectMonthYearDilog;
import com.landario.mycampuz.dilog.PlannerSubmitDilog;
import com.landario.mycampuz.mainfragment.HomeFragment;
import com.landario.mycampuz.subfragment.AddAssignmentsFragment;
import com.landario.mycampuz.subfragment.SubmitAssignmentsFragment;
import com.landario.mycampuz.utils.Communicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentsFragmentA extends Fragment implements Communicator, PlannerSubmitDilog.PlannerSubmitInterface {
    //Defining Variables
    SharedPreferences sp;

    /**
     * Id of the chosen class, inserted into every assignments URL; it starts empty and becomes the
     * empty string again whenever the placeholder entry is chosen.
     */
    String ClId1 = "";

    //Defining Data Array
    ArrayList<String> ClId = new ArrayList<String>();
    /**
     * ClId and ClName are parallel: the same index is one class, and index 0 is the "Select Class
     * :" placeholder whose id is empty.
     */
    ArrayList<String> ClName = new ArrayList<String>();
    /**
     * This list and the seven below are parallel, one entry per assignment at the same index;
     * setJSONData2 fills them together and DataAdapter reads them by row position.
     */
    ArrayList<String> DueDt = new ArrayList<String>();
    ArrayList<String> HwDetails = new ArrayList<String>();
    ArrayList<String> HwDt = new ArrayList<String>();
    /**
     * Holds the weekday abbreviation worked out from each assignment's HwDt, not a month.
     */
    ArrayList<String> Hwmon = new ArrayList<String>();
    ArrayList<String> HwId = new ArrayList<String>();
    ArrayList<String> SubName = new ArrayList<String>();
    ArrayList<String> clname = new ArrayList<String>();
    /**
     * Count text from the server for each assignment; an empty value paints that row's status
     * green instead of showing a number.
     */
    ArrayList<String> cnt = new ArrayList<String>();

    //Defining UI
    SwipeRefreshLayout swipeContainer;
    ProgressBar pbHeaderProgress;
    Spinner spinnerCustom1;
    ListView rating_list;
    RelativeLayout todaysdate;
    LinearLayout addassign;
    TextView date2;
    TextView hdrtxt;

    CoordinatorLayout coordinatorLayout;

    //Declare data Adapter
    DataAdapter adapter;

    //Variables fro services
    String serurl, DbCnString, EmId, RoId;
    /**
     * Strings placed straight into URLs; they start as a zero-padded two-digit month and a
     * four-digit year, and later take whatever onYesClick receives.
     */
    String mnth, year;

    int preloded = 0;
    /**
     * Each request creates a new client and stores it here, so this refers only to the latest one,
     * which onStop shuts down.
     */
    HttpClient httpclient;

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Before any request has run the field is null, and the exception that follows is
            // swallowed like any other.
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assignments_a, container, false);
        // Missing keys become empty strings, which then appear as empty segments in every URL
        // built below.
        sp = this.getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");

        //Initialise UI
        hdrtxt = (TextView) view.findViewById(R.id.hdrtxt);
        pbHeaderProgress = (ProgressBar) view.findViewById(R.id.pbHeaderProgress);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        spinnerCustom1 = (Spinner) view.findViewById(R.id.spinnerCustom1);
        rating_list = (ListView) view.findViewById(R.id.rating_list);
        addassign = (LinearLayout) view.findViewById(R.id.addassign);
        date2 = (TextView) view.findViewById(R.id.date1);
        todaysdate = (RelativeLayout) view.findViewById(R.id.todaysdate);


        //swipe refresh
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Reloads assignments for the current class, month and year; the request's
                    // onPostExecute turns the refresh indicator off.
                    String url = serurl + "Showassignments_adm/" + mnth + "/" + year + "/" + EmId + "/" + RoId + "/" + ClId1 + "/" + DbCnString;
                    Log.d("url", url);
                    getServerData(url, 2);

                } catch (Exception e) {

                }


            }
        });
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy");
        String datetime = dateformat.format(c.getTime());
        // Splitting the "dd-MM-yyyy" text on "-" gives day, month and year, so str[1] is the
        // two-digit month, such as "03", and str[2] the four-digit year.
        String str[] = datetime.split("-");
        mnth = str[1];
        year = str[2];
        String month_name = str[1];
        String year_name = str[2];
        String sletdate = month_name + " / " + year_name;
        date2.setText(sletdate);

        //Services to get Class
        try {
            // Service code 1 sends the response to setJSONData1, which builds the class spinner.
            String url = serurl + "Staffmasters/" + EmId + "/Attend/Session/" + RoId + "/0/0/Class/" + DbCnString;
            Log.d("url", url);
            getServerData(url, 1);

        } catch (Exception e) {

        }
        addassign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAssignmentsFragment addAssignment = new AddAssignmentsFragment();
                // The new screen is added on top of this one in frame_container instead of
                // replacing it, so this fragment stays underneath, and the target fragment lets
                // the new screen reach it.
                addAssignment.setTargetFragment(AssignmentsFragmentA.this, 0);
                getFragmentManager().beginTransaction().add(R.id.frame_container, addAssignment).commit();


            }
        });
        todaysdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The dialog gets the month and year now shown, as its starting values.
                args.putString("currentmon", mnth);
                args.putString("currentyear", year);
                FragmentManager fm = getFragmentManager();
                SelectMonthYearDilog alertDialog = new SelectMonthYearDilog();
                alertDialog.setTargetFragment(AssignmentsFragmentA.this, 0);
                alertDialog.setArguments(args);
                alertDialog.setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_TITLE, 0);
                alertDialog.show(fm, "SelectMonthYearDilog");
            }
        });
        spinnerCustom1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes ClId because the spinner adapter was built from ClName, which
                // runs parallel to it; the placeholder at 0 gives an empty class id.
                ClId1 = ClId.get(i);
                try {
                    String url = serurl + "Showassignments_adm/" + mnth + "/" + year + "/" + EmId + "/" + RoId + "/" + ClId1 + "/" + DbCnString;
                    Log.d("url", url);
                    getServerData(url, 2);

                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        return view;
    }

    //Method to get Services
    public void getServerData(String url, final int serv) {
        // The local class captures url and serv; each call starts a fresh task, so overlapping
        // calls can finish in any order and the last one to finish decides what the lists hold.
        class assignattend extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {
                // Stays "failed" on any exception or null stream; that text is not JSON, so the
                // setJSONData methods go to their catch branches.
                String result = "failed";
                try {
                    httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient.execute(new HttpGet(url));
                    HttpEntity en = response.getEntity();
                    InputStream is = en.getContent();
                    if (is != null) {
                        result = convertInputStreamToString(is);
                    }
                } catch (Exception e) {

                }

                return result;

            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread, so views can be changed here directly.
                pbHeaderProgress.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                pbHeaderProgress.setVisibility(View.GONE);
                // serv picks the parser: 1 for the class list, 2 for the assignment list; any
                // other value only hides the progress indicators.
                if (serv == 1) {
                    setJSONData1(result);
                } else if (serv == 2) {
                    setJSONData2(result);
                }
            }
        }
        assignattend la1 = new assignattend();
        la1.execute();
    }

    //Convert input stream to string
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Uses the platform default charset and joins lines with no separator, which drops line
        // breaks between JSON tokens without changing the parsed data.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        /* Close Stream */
        if (null != inputStream) {
            inputStream.close();
        }
        return result;
    }

    //Refresh UI
    public void refressdata() {
        // Clears the class lists as well as the assignment lists; the spinner adapter keeps a
        // reference to ClName, so the spinner empties on its next redraw, while only DataAdapter
        // is notified here.
        DueDt.clear();
        HwDetails.clear();
        HwDt.clear();
        HwId.clear();
        SubName.clear();
        Hwmon.clear();
        clname.clear();
        cnt.clear();
        ClId.clear();
        ClName.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //SET Class list
    public void setJSONData1(String dr) {
        JSONArray jsonArray = null;
        try {
            hdrtxt.setText("Dairy Note");
            ViewAnimator.animate(hdrtxt).translationX(-500, 0).accelerate().duration(900).start();
            // getJSONArray throws when the key is absent, which covers the "failed" result and
            // non-JSON replies, and control moves to the catch below.
            jsonArray = new JSONObject(dr).getJSONArray("StaffmastersResult");

            ClId.clear();
            ClName.clear();
            // The placeholder goes in first so that spinner position 0 is a prompt; JSON item i
            // then lands at list index i + 1.
            ClId.add("");
            ClName.add("Select Class :");

            for (int i = 0; i < jsonArray.length(); i++) {
                ClId.add(jsonArray.getJSONObject(i).getString("ClId").toString());
                ClName.add(jsonArray.getJSONObject(i).getString("ClName").toString());
            }
            // More than the "Select Class :" entry: the server listed a class.
            if (ClName.size() > 1) {
                // Index 0 is the placeholder, so the selected class id becomes the empty string
                // until the user chooses a real class.
                ClId1 = ClId.get(0);
                CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), ClName);
                spinnerCustom1.setAdapter(adapter);
            } else {
                // Only the placeholder is present, meaning the server returned an empty array;
                // lists are cleared and a warning is shown.
                preloded = 1;
                refressdata();
                StyleableToast toast = new StyleableToast(getActivity(), "Class not Available !", Toast.LENGTH_SHORT);
                toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
                toast.setTextColor(Color.WHITE);
                toast.setIcon(R.drawable.ic_warning_black_24dp);
                toast.setMaxAlpha();
                toast.show();
            }
        } catch (Exception e) {
            // On error the spinner gets whatever ClName holds, and refressdata then clears that
            // same list, so the spinner ends up with no entries.
            preloded = 1;
            try {
                CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), ClName);
                spinnerCustom1.setAdapter(adapter);

            } catch (Exception e1) {

            }
            refressdata();
            StyleableToast toast = new StyleableToast(getActivity(), "Connection error !", Toast.LENGTH_SHORT);
            toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
            toast.setTextColor(Color.WHITE);
            toast.setIcon(R.drawable.ic_warning_black_24dp);
            toast.setMaxAlpha();
            toast.show();

        }
    }

    //SET Assignments Data
    public void setJSONData2(String dr) {
        JSONArray jsonArray = null;
        try {
            // The same missing-key rule applies: a failed or non-JSON response goes to the catch
            // branch, which empties the list.
            jsonArray = new JSONObject(dr).getJSONArray("Showassignments_admResult");
            DueDt.clear();
            HwDetails.clear();
            HwDt.clear();
            HwId.clear();
            SubName.clear();
            Hwmon.clear();
            clname.clear();
            cnt.clear();
            // Each pass appends to all eight lists before the next item, which keeps every list
            // the same length and aligned by index.
            for (int i = 0; i < jsonArray.length(); i++) {
                DueDt.add(jsonArray.getJSONObject(i).getString("DueDt").toString());
                HwDetails.add(jsonArray.getJSONObject(i).getString("HwDetails").toString());
                cnt.add(jsonArray.getJSONObject(i).getString("cnt").toString());
                // HwDt is read twice: the whole string gives the weekday, and its first
                // space-separated token, the day of month if the value starts "dd MMM yyyy", is
                // what the row shows as its date.
                Hwmon.add(getWeekDay(jsonArray.getJSONObject(i).getString("HwDt").toString()));
                HwId.add(jsonArray.getJSONObject(i).getString("HwId").toString());
                SubName.add(jsonArray.getJSONObject(i).getString("SubName").toString());
                clname.add(jsonArray.getJSONObject(i).getString("clname").toString());
                String s[] = jsonArray.getJSONObject(i).getString("HwDt").toString().split(" ");
                HwDt.add(s[0]);
            }
            preloded = 1;
            // A new adapter is built on each load, and setAdapter is posted to the list's message
            // queue, so it runs after the current main-thread work.
            adapter = new DataAdapter(getActivity());
            rating_list.post(new Runnable() {
                @Override
                public void run() {
                    rating_list.setAdapter(adapter);
                }
            });


        } catch (Exception e) {
            // Any parse error empties the lists and sets an empty adapter, so rows from an earlier
            // class or month are not left on screen.
            try {
                DueDt.clear();
                HwDetails.clear();
                HwDt.clear();
                HwId.clear();
                SubName.clear();
                Hwmon.clear();
                clname.clear();
                cnt.clear();
                adapter = new DataAdapter(getActivity());
                rating_list.post(new Runnable() {
                    @Override
                    public void run() {
                        rating_list.setAdapter(adapter);
                    }
                });
            } catch (Exception e1) {

            }
        }
    }

    //GET Week Day
    private String getWeekDay(String date) {
        // Locale.ENGLISH makes English month abbreviations parse whatever the device language;
        // parse(String) reads from the start and can leave trailing text, such as a time, unread.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        Date getdate = null;
        try {
            getdate = formatter.parse(date);
        } catch (ParseException e) {
            // A date that fails to parse shows a toast for that row, and getdate stays null.
            Toast.makeText(getActivity(), "invalid date format", Toast.LENGTH_SHORT).show();
        }
        // This format uses the default locale, so the weekday abbreviation follows the device
        // language.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
        // A date that does not parse gives no weekday, and the other rows still show.
        return getdate == null ? "" : dayFormat.format(getdate);
    }

    //Communicator Interface
    @Override
    public void onYesClick(String month, String year1) {
        // The currently selected class is kept.
        mnth = month;
        // The fields are updated before the URL is built, so the request uses the new month and
        // year with the class already selected.
        year = year1;
        try {
            date2.setText(month + " / " + year1);
            String url = serurl + "Showassignments_adm/" + mnth + "/" + year + "/" + EmId + "/" + RoId + "/" + ClId1 + "/" + DbCnString;
            Log.d("url", url);
            getServerData(url, 2);

        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to get key events, which is what makes the
        // back-key listener below work.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one back press makes one replacement; returning
                // true consumes the key before the activity sees it.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.frame_container, new HomeFragment());
                    ft.commit();

                    return true;
                }
                return false;
            }
        });
    }

    //Spinner Adapter
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private ArrayList<String> asr;
        private LayoutInflater inflater = null;

        /**
         * Keeps the given list reference rather than a copy, so later changes to that list appear
         * when the spinner redraws.
         */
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

        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View row = inflater.inflate(R.layout.custom_login_spinner_item, null);
            TextView txt = (TextView) row.findViewById(R.id.txt);
            txt.setText(asr.get(position));
            return row;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = inflater.inflate(R.layout.custom_login_spinner, null);

            TextView txt = (TextView) row.findViewById(R.id.txt);
            txt.setText(asr.get(position));
            txt.setTextSize(15);
            txt.setTextColor(Color.parseColor("#000000"));
            return row;
        }
    }


    //Listview Adapter
    public class DataAdapter extends BaseAdapter {
        private Context mContext1;
        private LayoutInflater inflater = null;

        public DataAdapter(Context mainActivity1) {
            mContext1 = mainActivity1;
            inflater = (LayoutInflater) mainActivity1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count comes from HwId; the other lists read in getView are filled in the
            // same passes and have the same length.
            return HwId.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling every position stops ListView from handling row clicks; taps are handled
            // by the click listener set on Lin in getView.
            return false;
        }

        private class ViewHolder {
            TextView currentdate, currentmonth, textstatus, portion, class1, subject, duedate;
            RoundedLetterView countstatus;
            LinearLayout Lin;

            public ViewHolder(View rootView) {
                currentdate = (TextView) rootView.findViewById(R.id.currentdate);
                currentmonth = (TextView) rootView.findViewById(R.id.currentmonth);
                countstatus = (RoundedLetterView) rootView.findViewById(R.id.countstatus);
                textstatus = (TextView) rootView.findViewById(R.id.textstatus);
                portion = (TextView) rootView.findViewById(R.id.portion);
                class1 = (TextView) rootView.findViewById(R.id.class1);
                subject = (TextView) rootView.findViewById(R.id.subject);
                duedate = (TextView) rootView.findViewById(R.id.duedate);
                Lin = (LinearLayout) rootView.findViewById(R.id.Lin);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The row is always inflated fresh, so the holder stored as the tag is never read
            // back.
            convertView = inflater.inflate(R.layout.fragment_assignments_row, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            holder.currentdate.setText(HwDt.get(position));
            holder.currentmonth.setText(Hwmon.get(position));
            holder.portion.setText(HwDetails.get(position));
            holder.class1.setText(clname.get(position));
            holder.subject.setText(SubName.get(position));
            holder.duedate.setText("Due Date :" + DueDt.get(position));
            // A blank count, spaces included, colours the status green; otherwise the count text
            // is shown in the rounded letter view.
            if (cnt.get(position).trim().equalsIgnoreCase("")) {
                holder.textstatus.setTextColor(getResources().getColor(R.color.material_green300));
                holder.countstatus.setBackgroundColor(getResources().getColor(R.color.material_green300));
            } else {
                holder.countstatus.setTitleText(cnt.get(position));
            }
            // Even positions get the blue background and odd ones white: row 0 blue, row 1 white,
            // row 2 blue.
            if (position % 2 == 0) {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_blue50));
            } else {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_white));
            }
            holder.Lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Fragment fragment = new SubmitAssignmentsFragment();
                    fragment.setTargetFragment(AssignmentsFragmentA.this, 0);
                    FragmentManager fm4 = getFragmentManager();
                    FragmentTransaction ft4 = fm4.beginTransaction();
                    Bundle args = new Bundle();
                    // position is final and captured by the listener, so the arguments carry the
                    // tapped row's values as the lists held them at tap time.
                    args.putString("HwId", HwId.get(position));
                    args.putString("clname", clname.get(position));
                    args.putString("SubName", SubName.get(position));
                    args.putString("DueDt", DueDt.get(position));
                    args.putString("HwDetails", HwDetails.get(position));
                    fragment.setArguments(args);
                    ft4.add(R.id.frame_container, fragment);
                    ft4.commit();
                }
            });

            return convertView;
        }

    }

    /** An added assignment or saved submissions: the month shown is loaded again. */
    @Override
    public void plannerSubmit() {
        // Reloads through onYesClick with the current month and year, so the same class and month
        // are fetched again.
        onYesClick(mnth, year);
    }
}
