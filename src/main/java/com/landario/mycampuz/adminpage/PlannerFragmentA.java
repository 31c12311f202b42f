/*
 * Shows a month of planner entries for one staff member picked from a spinner. On creation it
 * reads the server base URL, connection string, employee id and role id from the "loginSaved"
 * preferences, sets the month and year to today's, and requests the staff list. Picking a staff
 * entry, pulling to refresh, choosing a month in the month/year dialog, and a submit from the row
 * dialog all rebuild the same PlannerList URL from mnth, year, ClId1, RoId and DbCnString and
 * request it again. getServerData runs each GET off the main thread and hands the body to
 * setJSONData1 for request code 1 (staff) or setJSONData2 for code 2 (planner rows). Planner rows
 * are kept in eleven parallel lists that DataAdapter reads by position, and tapping a row opens
 * PlannerSubmitDilog with that row's values.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.florent37.viewanimator.ViewAnimator;
import com.github.dalmerel.roundedletterview.RoundedLetterView;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.landario.mycampuz.R;
import com.landario.mycampuz.dilog.PlannerSubmitDilog;
import com.landario.mycampuz.dilog.SelectMonthYearDilog;
import com.landario.mycampuz.mainfragment.HomeFragment;
import com.landario.mycampuz.subfragment.AddPlannerFragment;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both dialogs are given this fragment as target; onYesClick (new month and year) and
 * plannerSubmit are the callbacks through which they trigger a reload.
 */
public class PlannerFragmentA extends Fragment implements Communicator, PlannerSubmitDilog.PlannerSubmitInterface {
    Spinner spinnerCustom1;
    LinearLayout addassign;
    CoordinatorLayout coordinatorLayout;
    ProgressBar pbHeaderProgress;
    SwipeRefreshLayout swipeContainer;
    ListView rating_list;
    TextView date2;
    TextView hdrtxt;
    RelativeLayout todaysdate;
    SharedPreferences sp;
    HttpClient httpclient;
    /**
     * serurl is the prefix that request paths are appended to; mnth and year hold the two-digit
     * month and four-digit year that go into the PlannerList URL and the date label.
     */
    String EmId, DbCnString, RoId, serurl, mnth, year;
    /**
     * Id of the selected staff entry, used as a path segment of the PlannerList URL; it is ""
     * while the placeholder entry is selected.
     */
    String ClId1 = "";
    /**
     * Set to 1 when the staff list comes back empty or cannot be parsed.
     */
    int preloded = 0;
    /**
     * ClId and ClName are parallel: index 0 is the placeholder ("" / "Select Staff :") and each
     * later index is one staff member, so a spinner position indexes both.
     */
    ArrayList<String> ClId = new ArrayList<String>();
    ArrayList<String> ClName = new ArrayList<String>();
    /**
     * Short weekday name for each row's PlDt, filled by getWeekDay.
     */
    ArrayList<String> PlDttype = new ArrayList<String>();
    ArrayList<String> Class1 = new ArrayList<String>();
    ArrayList<String> CompDt = new ArrayList<String>();
    ArrayList<String> EmId1 = new ArrayList<String>();
    /**
     * Only the day part of each row's PlDt, the text before the first '/'.
     */
    ArrayList<String> PlDt = new ArrayList<String>();
    ArrayList<String> Plid = new ArrayList<String>();
    ArrayList<String> Rmks = new ArrayList<String>();
    ArrayList<String> Status = new ArrayList<String>();
    ArrayList<String> Topic = new ArrayList<String>();
    ArrayList<String> SubName = new ArrayList<String>();
    ArrayList<String> Period = new ArrayList<String>();

    public PlannerFragmentA() {

    }

    /**
     * *Shut down the HTTP client
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            // httpclient refers to the client of the most recent request; shutting it down
            // releases its connections. If no request has run yet, the resulting exception is
            // swallowed here.
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {

        }
    }

    /**
     * Replaced with a new instance on every planner load; refressdata uses it to redraw the list
     * after the lists are cleared.
     */
    DataAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_assignments_a, container, false);
        // These four values are only read here, so settings saved after the view is created take
        // effect on the next onCreateView.
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");

        spinnerCustom1 = (Spinner) view.findViewById(R.id.spinnerCustom1);
        pbHeaderProgress = (ProgressBar) view.findViewById(R.id.pbHeaderProgress);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        rating_list = (ListView) view.findViewById(R.id.rating_list);
        addassign = (LinearLayout) view.findViewById(R.id.addassign);
        date2 = (TextView) view.findViewById(R.id.date1);
        hdrtxt = (TextView) view.findViewById(R.id.hdrtxt);
        todaysdate = (RelativeLayout) view.findViewById(R.id.todaysdate);

        // Pull-to-refresh reloads the planner for the current month, year and staff; the spinner
        // is stopped in onPostExecute once the response has been handled.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    String url = serurl + "PlannerList/" + mnth + "/" + year + "/" + ClId1 + "/" + RoId + "/" + DbCnString;
                    Log.d("url", url);
                    getServerData(url, 2);
                } catch (Exception e) {
                }
            }
        });

        final Calendar c = Calendar.getInstance();
        // The pattern gives day, month and year at indices 0, 1 and 2 of the split, so mnth is the
        // two-digit month and year the four-digit year of today's date.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        String[] dates = formattedDate.split("-");
        mnth = dates[1];
        year = dates[2];
        date2.setText(dates[1] + " / " + dates[2]);
        try {
            // Request code 1 routes this response to setJSONData1, which fills the staff spinner;
            // every PlannerList request uses code 2.
            String url = serurl + "Staffmasters/" + EmId + "/STAFFLIST/Session/" + RoId + "/0/0/stafflist/" + DbCnString;

            Log.d("url", url);
            getServerData(url, 1);
        } catch (Exception e) {
        }
        /**
         * *Add Planner
         */
        addassign.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager manager = getFragmentManager();
                        AddPlannerFragment addPlanner = new AddPlannerFragment();
                        // add keeps this fragment in the container underneath the new one, and the
                        // target lets AddPlannerFragment reach back to this fragment.
                        addPlanner.setTargetFragment(PlannerFragmentA.this, 0);
                        manager.beginTransaction().add(R.id.frame_container, addPlanner).commit();
                    }
                }
        );
        /**
         * *Select Month and Year
         */
        todaysdate.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shown month and year travel to the dialog under the keys currentmon
                        // and currentyear.
                        Bundle args = new Bundle();
                        args.putString("currentmon", mnth);
                        args.putString("currentyear", year);
                        FragmentManager fragmentManager = getFragmentManager();
                        SelectMonthYearDilog selectPeriodDilog = new SelectMonthYearDilog();
                        selectPeriodDilog.setTargetFragment(PlannerFragmentA.this, 0);
                        selectPeriodDilog.setArguments(args);
                        selectPeriodDilog.setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_TITLE, 0);
                        selectPeriodDilog.show(fragmentManager, "SelectMonthYearDilog");
                    }
                }
        );

        spinnerCustom1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                // Because pos indexes ClId, the placeholder at position 0 gives ClId1 = "". A
                // Spinner also reports its initial selection once an adapter is set, so a planner
                // request with an empty staff segment follows each staff list load.
                ClId1 = ClId.get(pos);
                try {
                    String url = serurl + "PlannerList/" + mnth + "/" + year + "/" + ClId1 + "/" + RoId + "/" + DbCnString;
                    Log.d("url", url);
                    getServerData(url, 2);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        return view;
    }

    public void getServerData(final String url, final int req) {
        // onPreExecute and onPostExecute run on the main thread and may touch views; only
        // doInBackground runs on a worker thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            /* * Async Mode GetInputStream*/


            @Override
            protected String doInBackground(Void... params) {

                // "failed" is returned when the request throws or the entity has no stream; it is
                // not JSON, so the parse in setJSONData1 or setJSONData2 throws and their catch
                // branches handle it.
                String result = "failed";
                try {
                    // A new client per request, kept in the field so that onStop shuts down the
                    // latest one.
                    httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient.execute(new HttpGet(url));
                    HttpEntity httpEntity = response.getEntity();
                    InputStream is = httpEntity.getContent();
                    /**
                     * *Convert InputStream into String*
                     */
                    if (is != null) {
                        result = convertInputStreamToString(is);
                    }
                } catch (Exception e) {

                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // The screen was left while the request ran: nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                // Both progress indicators are hidden whichever request code finished, before the
                // result is parsed.
                pbHeaderProgress.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                if (req == 1) {
                    setJSONData1(result);
                } else if (req == 2) {
                    setJSONData2(result);
                }
            }
        }.execute();
    }


    /**
     * *Convert InputStream to String & Read InputStream line by line*
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // readLine strips line terminators, so the lines are joined with no separator; JSON does
        // not depend on them. The reader decodes using the platform default charset.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        inputStream.close();
        return result;
    }

    /**
     * Empties the planner lists and also the staff lists, then redraws the planner list so no
     * stale rows stay on screen.
     */
    public void refressdata() {
        Class1.clear();
        CompDt.clear();
        EmId1.clear();
        PlDt.clear();
        Plid.clear();
        Rmks.clear();
        Status.clear();
        Period.clear();
        Topic.clear();
        PlDttype.clear();
        SubName.clear();
        ClId.clear();
        ClName.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setJSONData1(String result) {
        Log.d("url", result);
        try {
            // The header slides in from 500 pixels to the left over 900 ms each time a staff
            // response arrives.
            hdrtxt.setText("Planner");
            ViewAnimator.animate(hdrtxt)
                    .translationX(-500, 0)
                    .accelerate()
                    .duration(900)
                    .start();
            // Expects an object whose StaffmastersResult array holds elements with EmId and NAME
            // strings; a missing key makes getString throw into the catch below.
            JSONObject jsnobject = new JSONObject(result);
            JSONArray jsonArray = jsnobject.getJSONArray("StaffmastersResult");
            ClId.clear();
            ClName.clear();
            // The placeholder goes in first so that spinner position 0 never maps to a real staff
            // id.
            ClId.add("");
            ClName.add("Select Staff :");
            for (int i = 0; i < jsonArray.length(); i++) {
                ClId.add(jsonArray.getJSONObject(i).getString("EmId").toString());
                ClName.add(jsonArray.getJSONObject(i).getString("NAME").toString());
            }
            // More than the "Select Staff :" entry: the server listed someone.
            if (ClName.size() > 1) {

                // Starts on the placeholder id "" until the user picks someone.
                ClId1 = ClId.get(0);
                CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), ClName);
                spinnerCustom1.setAdapter(customSpinnerAdapter);
            } else {
                // Only the placeholder is present, meaning the server returned an empty array: the
                // lists are cleared and a warning toast is shown.
                preloded = 1;
                refressdata();
                StyleableToast st = new StyleableToast(getActivity(), "Staff list not Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        } catch (Exception e) {
            // Reached for unparsable bodies, including "failed". The adapter is built over ClName
            // itself, which refressdata then empties.
            preloded = 1;
            try {
                CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), ClName);
                spinnerCustom1.setAdapter(customSpinnerAdapter);
            } catch (Exception ee) {

            }
            refressdata();
            StyleableToast st = new StyleableToast(getActivity(), "Connection error !", Toast.LENGTH_SHORT);
            st.setBackgroundColor(Color.parseColor("#ff5a5f"));
            st.setTextColor(Color.WHITE);
            st.setIcon(R.drawable.ic_warning_black_24dp);
            st.setMaxAlpha();
            st.show();
        }
    }

    public void setJSONData2(String result) {
        try {

            JSONObject jsnobject = new JSONObject(result);
            // Each element of PlannerListResult must carry all the keys read below; one missing
            // key throws, and the catch empties the list.
            JSONArray jsonArray = jsnobject.getJSONArray("PlannerListResult");
            Class1.clear();
            CompDt.clear();
            EmId1.clear();
            PlDt.clear();
            Plid.clear();
            Rmks.clear();
            Status.clear();
            Period.clear();
            Topic.clear();
            PlDttype.clear();
            SubName.clear();
            // Every list gets exactly one entry per element in the same loop, which keeps the
            // parallel lists the same length for DataAdapter.
            for (int i = 0; i < jsonArray.length(); i++) {
                Class1.add(jsonArray.getJSONObject(i).getString("Class").toString());
                CompDt.add(jsonArray.getJSONObject(i).getString("CompDt").toString());
                EmId1.add(jsonArray.getJSONObject(i).getString("EmId").toString());
                Plid.add(jsonArray.getJSONObject(i).getString("Plid").toString());
                Rmks.add(jsonArray.getJSONObject(i).getString("Rmks").toString());
                Period.add(jsonArray.getJSONObject(i).getString("Period").toString());
                Status.add(jsonArray.getJSONObject(i).getString("Status").toString());
                SubName.add(jsonArray.getJSONObject(i).getString("SubName").toString());
                Topic.add(jsonArray.getJSONObject(i).getString("Topic").toString());
                // PlDt is read as day/month/year; the first '/'-separated piece is the day shown
                // in the row, and the whole string goes to getWeekDay.
                String datee[] = jsonArray.getJSONObject(i).getString("PlDt").toString().split("/");
                PlDt.add(datee[0]);
                PlDttype.add(getWeekDay(jsonArray.getJSONObject(i).getString("PlDt").toString()));
            }
            // The adapter is set through post so it happens in a later pass of the list's message
            // queue.
            adapter = new DataAdapter(getActivity());
            rating_list.post(new Runnable() {
                @Override
                public void run() {
                    rating_list.setAdapter(adapter);
                }
            });
        } catch (Exception e) {
            // On any parse failure the lists are emptied and an empty adapter is set, so rows from
            // an earlier staff member or month disappear.
            try {
                Class1.clear();
                CompDt.clear();
                EmId1.clear();
                PlDt.clear();
                Plid.clear();
                Rmks.clear();
                Status.clear();
                Period.clear();
                Topic.clear();
                PlDttype.clear();
                SubName.clear();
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

    /**
     * * Spinner custom adapter*
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        /**
         * asr is the caller's list itself, not a copy, so clearing or refilling ClName changes
         * what this adapter shows.
         */
        private final Context activity;
        private LayoutInflater inflater = null;
        private ArrayList<String> asr;

        public CustomSpinnerAdapter(Context context, ArrayList<String> asr) {
            this.asr = asr;
            activity = context;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return asr.size();
        }

        @Override
        public Object getItem(int i) {
            return asr.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // A new drop-down row is inflated for each call; convertView is not reused.
            View row = inflater.inflate(R.layout.custom_login_spinner_item, null);
            TextView names = (TextView) row.findViewById(R.id.txt);
            names.setText(asr.get(position));
            return row;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner shows the selected name in black at size 15.
            View row = inflater.inflate(R.layout.custom_login_spinner, null);
            TextView names = (TextView) row.findViewById(R.id.txt);
            names.setText(asr.get(position));
            names.setTextSize(15);
            names.setTextColor(Color.parseColor("#000000"));
            return row;
        }

    }

    /**
     * *Custom List Adapter *
     */
    public class DataAdapter extends BaseAdapter {
        private Context mContext1;
        private LayoutInflater inflater = null;

        public DataAdapter(Context context) {
            mContext1 = context;
            inflater = (LayoutInflater) mContext1
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return Plid.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is its own position; the row data is reached through the fragment's lists
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling every item turns off ListView's own row selection; taps are handled by the
            // click listener on Lin.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Each call inflates a new row and a new holder; the tag set here is not read back by
            // this method.
            vi = inflater.inflate(R.layout.fragment_planner_row, null);
            ViewHolder holder = new ViewHolder(vi);
            vi.setTag(holder);

            holder.currentdate.setText(PlDt.get(position));
            holder.currentmonth.setText(PlDttype.get(position));
            holder.portion.setText(Topic.get(position));
            holder.class1.setText(Class1.get(position));
            holder.period.setText(Period.get(position));
            holder.subject.setText(SubName.get(position));
            holder.textstatus.setText(CompDt.get(position));
            // A blank remark hides the remark layout instead of showing an empty "Remark : " line.
            if (!Rmks.get(position).trim().equalsIgnoreCase("")) {
                holder.remark.setText("Remark : " + Rmks.get(position));
            } else {
                holder.remarklay.setVisibility(View.GONE);
            }
            // Any non-blank status first gives a green "C"; a status of "P" then overrides it with
            // a red "P". A blank status leaves the marker as the layout defines it.
            if (!Status.get(position).trim().equalsIgnoreCase("")) {
                holder.markstatus.setTitleText("C");
                holder.markstatus.setBackgroundColor(getResources().getColor(R.color.material_green300));
            }
            if (Status.get(position).trim().equalsIgnoreCase("P")) {
                holder.markstatus.setTitleText("P");
                holder.markstatus.setBackgroundColor(getResources().getColor(R.color.material_red300));
            }

            // Even positions get a light blue background and odd positions white, producing
            // striped rows.
            if (position % 2 == 0) {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_blue50));
            } else {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_white));
            }

            holder.Lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives every field of this row, including Plid and the full
                    // Rmks text, under the list names as keys.
                    Bundle args = new Bundle();
                    args.putString("PlDt", PlDt.get(position));
                    args.putString("PlDttype", PlDttype.get(position));
                    args.putString("Topic", Topic.get(position));
                    args.putString("Class1", Class1.get(position));
                    args.putString("SubName", SubName.get(position));
                    args.putString("Period", Period.get(position));
                    args.putString("CompDt", CompDt.get(position));
                    args.putString("Status", Status.get(position));
                    args.putString("Plid", Plid.get(position));
                    args.putString("Rmks", Rmks.get(position));
                    FragmentManager fragmentManager = getFragmentManager();
                    PlannerSubmitDilog plannerSubmitDilog = new PlannerSubmitDilog();
                    plannerSubmitDilog.setTargetFragment(PlannerFragmentA.this, 0);
                    plannerSubmitDilog.setArguments(args);
                    plannerSubmitDilog.setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_TITLE, 0);
                    plannerSubmitDilog.show(fragmentManager, "PlannerSubmitDilog");
                }
            });
            return vi;
        }

        private class ViewHolder {
            TextView currentdate, currentmonth, textstatus, portion, class1, remark, period, subject;
            RoundedLetterView markstatus;
            LinearLayout Lin, remarklay;

            public ViewHolder(View vi) {
                currentdate = (TextView) vi.findViewById(R.id.currentdate);
                currentmonth = (TextView) vi.findViewById(R.id.currentmonth);
                markstatus = (RoundedLetterView) vi.findViewById(R.id.markstatus);
                textstatus = (TextView) vi.findViewById(R.id.textstatus);
                portion = (TextView) vi.findViewById(R.id.portion);
                class1 = (TextView) vi.findViewById(R.id.class1);
                remark = (TextView) vi.findViewById(R.id.remark);
                subject = (TextView) vi.findViewById(R.id.subject);
                period = (TextView) vi.findViewById(R.id.period);
                Lin = (LinearLayout) vi.findViewById(R.id.Lin);
                remarklay = (LinearLayout) vi.findViewById(R.id.remarklay);
            }
        }
    }

    /**
     * Parses the text with pattern dd/MM/yyyy and formats the result with "EEE", the short weekday
     * name in the default locale. A parse failure shows a toast.
     */
    private String getWeekDay(String inputDate) {
        String targetdate = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyyy");
        Date date = null;
        try {
            date = dateFormat.parse(inputDate);
        } catch (ParseException e) {
            Toast.makeText(getActivity(), "invalid date format", Toast.LENGTH_SHORT)
                    .show();
        }
        SimpleDateFormat date_format = new SimpleDateFormat("EEE");
        targetdate = date_format.format(date);
        return targetdate;
    }

    @Override
    public void onYesClick(String month, String year1) {
        // Stores the picked month and year, updates the label, and reloads the planner for the
        // current staff selection.
        this.mnth = month;
        this.year = year1;
        try {
            date2.setText(mnth + " / " + year);
            String url = serurl + "PlannerList/" + mnth + "/" + year + "/" + ClId1 + "/" + RoId + "/" + DbCnString;

            Log.d("url", url);
            getServerData(url, 2);
        } catch (Exception e) {
        }
    }

    @Override
    public void plannerSubmit() {
        try {
            // Reloads the current month and staff so that a submitted change appears in the list.
            String url = serurl + "PlannerList/" + mnth + "/" + year + "/" + ClId1 + "/" + RoId + "/" + DbCnString;
            Log.d("url", url);
            getServerData(url, 2);
        } catch (Exception e) {
        }
    }

    /**
     * *Fragment Back Pressed
     */

    @Override
    public void onResume() {
        super.onResume();
        // The view must hold focus to receive key events; the back key is acted on only at
        // ACTION_UP, so one press leads to one replace with HomeFragment.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, new HomeFragment()).commit();
                    return true;
                }
                return false;
            }
        });
    }
}
