/*
 * Lists one month's assignments fetched as JSON from a server endpoint built from saved login
 * values, the chosen month and year. Each load runs an AsyncTask, parses the
 * "ShowassignmentsResult" array into parallel lists that share one index per record, and gives the
 * ListView a new adapter that reads those lists by position. Loads start when the view is created,
 * on swipe refresh, when the month-year dialog returns through onYesClick, and when plannerSubmit
 * is called. Tapping a row of any type other than "Informatio" opens SubmitAssignmentsFragment
 * with that record's fields, and the back key swaps in HomeFragment.
 */
package com.landario.mycampuz.mainfragment;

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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.dalmerel.roundedletterview.RoundedLetterView;
import com.google.android.material.snackbar.Snackbar;
import com.landario.mycampuz.R;
import com.landario.mycampuz.dilog.SelectMonthYearDilog;
import com.landario.mycampuz.dilog.PlannerSubmitDilog;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentsFragment extends Fragment implements Communicator, PlannerSubmitDilog.PlannerSubmitInterface {

    /**
     * Log tag used when rows are built.
     */
    private static final String TAG = "AssignmentsFragment";
    DataAdapter adapter;
    SwipeRefreshLayout swipeContainer;
    ListView rating_list;
    LinearLayout addassign;
    TextView date2;
    RelativeLayout todaysdate;
    SharedPreferences sp;
    /**
     * Read from the "loginSaved" preferences with "" as the default, so missing values leave empty
     * segments in the request URL.
     */
    String serurl, EmId, DbCnString, RoId;
    /**
     * Replaced with a new client inside each background request; onStop shuts down whichever one
     * was assigned last.
     */
    HttpClient httpclient;
    /**
     * Month and year as shown and sent in the URL; the initial month is two digits ("03") while
     * months from the dialog arrive unpadded ("3").
     */
    String mnth, year;
    CoordinatorLayout coordinatorLayout;
    ProgressBar pbHeaderProgress;

    /**
     * Parallel lists: entry i of each belongs to the same record, and HwId's size is the row
     * count. They are cleared and refilled together in setJSONData1.
     */
    ArrayList<String> DueDt = new ArrayList<>();
    ArrayList<String> HwDetails = new ArrayList<>();
    ArrayList<String> HwDt = new ArrayList<>();
    ArrayList<String> Hwmon = new ArrayList<>();
    ArrayList<String> HwId = new ArrayList<>();
    ArrayList<String> SubName = new ArrayList<>();
    ArrayList<String> clname = new ArrayList<>();
    ArrayList<String> type = new ArrayList<>();
    ArrayList<String> cnt = new ArrayList<>();

    @Override
    public void onStop() {
        super.onStop();
        // The client is assigned only once a background request has started, so it can still be
        // null here; the catch swallows that and any shutdown error.
        try {
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View Vi = inflater.inflate(R.layout.fragment_assignments, container, false);
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");

        pbHeaderProgress = (ProgressBar) Vi.findViewById(R.id.pbHeaderProgress);
        coordinatorLayout = (CoordinatorLayout) Vi.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout) Vi.findViewById(R.id.swipeContainer);
        rating_list = (ListView) Vi.findViewById(R.id.rating_list);
        addassign = (LinearLayout) Vi.findViewById(R.id.addassign);
        date2 = (TextView) Vi.findViewById(R.id.date1);
        todaysdate = (RelativeLayout) Vi.findViewById(R.id.todaysdate);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                try {
                    // The URL takes the form serurl + "Showassignments/" +
                    // month/year/EmId/RoId/DbCnString, using the month and year currently shown.
                    String url = serurl + "Showassignments/" + mnth + "/" + year + "/" + EmId + "/" + RoId + "/" + DbCnString;
                    Log.d("url", url);
                    getServerData(url, 1);
                } catch (Exception e) {
                }
            }
        });

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // Locale.US keeps the digits ASCII, and splitting "dd-MM-yyyy" gives the two-digit month
        // at index 1 and the year at index 2.
        String[] monthcur = df.format(cal.getTime()).split("-");
        mnth = monthcur[1];
        year = monthcur[2];
        date2.setText(monthcur[1] + " / " + monthcur[2]);
        try {
            String url = serurl + "Showassignments/" + mnth + "/" + year + "/" + EmId + "/" + RoId + "/" + DbCnString;
            Log.d("url", url);
            getServerData(url, 1);
        } catch (Exception e) {
        }
        addassign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding rather than replacing keeps this fragment, its lists and its state alive
                // beneath the new screen, and the target lets that screen reach this fragment.
                AddAssignmentsFragment addAssignment = new AddAssignmentsFragment();
                addAssignment.setTargetFragment(AssignmentsFragment.this, 0);
                getFragmentManager().beginTransaction().add(R.id.frame_container, addAssignment).commit();
            }
        });

        todaysdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These keys are the ones SelectMonthYearDilog reads, so the picker opens on the
                // month shown here; its Done button calls onYesClick.
                Bundle bundle = new Bundle();
                bundle.putString("currentmon", mnth);
                bundle.putString("currentyear", year);
                FragmentManager fm = getFragmentManager();
                SelectMonthYearDilog selectmonthyear = new SelectMonthYearDilog();
                selectmonthyear.setTargetFragment(AssignmentsFragment.this, 0);
                selectmonthyear.setArguments(bundle);
                selectmonthyear.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                selectmonthyear.show(fm, "SelectMonthYearDilog");
            }
        });

        return Vi;
    }

    /**
     * Runs one GET on a background thread and hands the body to setJSONData1 on the UI thread. The
     * header progress bar is shown before the request, then hidden along with the swipe spinner
     * afterwards, whether or not the request succeeded.
     */
    public void getServerData(final String url, final int requestType) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {

                // Stays "failed" when the request throws or has no content; parsing that text
                // fails, so the user sees the error snackbar.
                String result = "failed";
                try {
                    httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet(url);
                    HttpResponse response = httpclient.execute(httpget);
                    InputStream inputStream = response.getEntity().getContent();
                    if (inputStream != null) {
                        result = convertInputStreamToString(inputStream);
                    }
                } catch (Exception e) {
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                pbHeaderProgress.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                setJSONData1(result);
            }
        };
        task.execute();


    }

    /**
     * Joins lines with no separators, which is harmless for JSON, and decodes with the platform's
     * default charset.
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

    public void setJSONData1(String result) {

        try {

            // The array is read before any list is cleared, so a response without
            // "ShowassignmentsResult" leaves the earlier rows on screen.
            JSONObject json11 = new JSONObject(result);
            JSONArray jsonArray1 = json11.getJSONArray("ShowassignmentsResult");
            DueDt.clear();
            HwDetails.clear();
            HwDt.clear();
            HwId.clear();
            SubName.clear();
            Hwmon.clear();
            clname.clear();
            type.clear();
            cnt.clear();
            for (int i = 0; i < jsonArray1.length(); i++) {
                DueDt.add(jsonArray1.getJSONObject(i).getString("DueDt").toString());
                HwDetails.add(jsonArray1.getJSONObject(i).getString("HwDetails").toString());
                cnt.add(jsonArray1.getJSONObject(i).getString("cnt").toString());
                // Hwmon holds the weekday name worked out from HwDt, while HwDt keeps only the
                // text before the first space; for a value in "dd MMM yyyy" form that is the day
                // number.
                Hwmon.add(getWeekDay(jsonArray1.getJSONObject(i).getString("HwDt").toString()));
                HwId.add(jsonArray1.getJSONObject(i).getString("HwId").toString());
                SubName.add(jsonArray1.getJSONObject(i).getString("SubName").toString());
                clname.add(jsonArray1.getJSONObject(i).getString("clname").toString());
                type.add(jsonArray1.getJSONObject(i).getString("type").toString());
                String data[] = jsonArray1.getJSONObject(i).getString("HwDt").toString().split(" ");
                HwDt.add(data[0]);
            }
            // A new adapter is set after each load; posting it runs setAdapter through the list's
            // UI queue.
            adapter = new DataAdapter(getActivity());
            rating_list.post(new Runnable() {
                @Override
                public void run() {
                    rating_list.setAdapter(adapter);
                }
            });
        } catch (Exception e) {
            // Any failure, from the network or from a missing JSON field, shows a red snackbar
            // that stays until dismissed.
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Server Down  try again later !", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.RED);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    public class DataAdapter extends BaseAdapter {

        private Context mContext1;
        private LayoutInflater inflater = null;

        public DataAdapter(Context context) {

            mContext1 = context;
            inflater = (LayoutInflater) mContext1
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //number of items
        public int getCount() {

            // Every list is filled in the same loop, so using HwId's size keeps each get(position)
            // within range.
            return HwId.size();
        }

        public Object getItem(int position) {

            return position;
        }

        public long getItemId(int position) {

            return position;
        }

        private class ViewHolder {
            TextView currentdate, currentmonth, textstatus, portion, class1, typetxt, subject, duedate;
            RoundedLetterView countstatus;
            LinearLayout Lin;

            public ViewHolder(View vi) {
                currentdate = vi.findViewById(R.id.currentdate);
                currentmonth = vi.findViewById(R.id.currentmonth);
                countstatus = vi.findViewById(R.id.countstatus);
                textstatus = vi.findViewById(R.id.textstatus);
                portion = vi.findViewById(R.id.portion);
                class1 = vi.findViewById(R.id.class1);
                typetxt = vi.findViewById(R.id.typetxt);
                subject = vi.findViewById(R.id.subject);
                duedate = vi.findViewById(R.id.duedate);
                Lin = vi.findViewById(R.id.Lin);
            }
        }

        @Override
        public boolean isEnabled(int position) {

            // Rows are not list-enabled, so taps are handled only by each row's Lin listener.
            return false;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            final String typett;
            // A fresh row every time, so status colours of another row never carry over
            View vi = inflater.inflate(R.layout.fragment_assignments_row, null);
            final ViewHolder holder = new ViewHolder(vi);
            vi.setTag(holder);

            // The date column pairs the day number with the weekday name from Hwmon.
            holder.currentdate.setText(HwDt.get(position));

            holder.currentmonth.setText(Hwmon.get(position));
            holder.portion.setText(HwDetails.get(position));
            holder.class1.setText(clname.get(position));
            holder.typetxt.setText(type.get(position));
            holder.subject.setText(SubName.get(position));
            holder.duedate.setText("Due Date :" + DueDt.get(position));
            typett = type.get(position);
            Log.d(TAG, "getView: " + typett);
            // An empty or blank count turns the status text and badge green and leaves the badge
            // untitled; otherwise the badge shows the count.
            if (cnt.get(position).trim().equalsIgnoreCase("")) {
                holder.textstatus.setTextColor(getResources().getColor(R.color.material_green300));
                holder.countstatus.setBackgroundColor(getResources().getColor(R.color.material_green300));
            } else {
                holder.countstatus.setTitleText(cnt.get(position));
            }

            // Even positions get a light blue background and odd ones white, so rows alternate.
            if (position % 2 == 0) {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_blue50));
            } else {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_white));
            }

            holder.Lin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    // Rows whose type is "Informatio" open nothing. clickedView is Lin itself, and
                    // findViewById matches the view it is called on, so the tapped row's layout is
                    // disabled.
                    if (typett.equalsIgnoreCase("Informatio")) {
                        LinearLayout Lin = (LinearLayout) clickedView.findViewById(R.id.Lin);
                        Lin.setEnabled(false);
                    } else {
                        // Passes the record's fields to the submit screen and adds it over this
                        // fragment, with this fragment as its target.
                        Fragment fragment = new SubmitAssignmentsFragment();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("HwId", HwId.get(position));
                        bundle.putString("clname", clname.get(position));
                        bundle.putString("SubName", SubName.get(position));
                        bundle.putString("DueDt", DueDt.get(position));
                        bundle.putString("HwDetails", HwDetails.get(position));
                        fragment.setArguments(bundle);
                        fragment.setTargetFragment(AssignmentsFragment.this, 0);
                        fragmentTransaction.add(R.id.frame_container, fragment);
                        fragmentTransaction.commit();
                    }
                }
            });

            return vi;

        }

    }

    /**
     * The "dd MMM yyyy" parse reads the server's English month names; the "EEE" output uses the
     * default locale, so day names follow the device language. A parse failure shows a toast and
     * gives no weekday.
     */
    private String getWeekDay(String dateString) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        try {
            date = sdf.parse(dateString);
        } catch (ParseException ex) {
            Toast.makeText(getActivity(), "invalid date format", Toast.LENGTH_SHORT).show();
        }
        sdf = new SimpleDateFormat("EEE");
        return date == null ? "" : sdf.format(date);
    }

    @Override
    public void onYesClick(String mnth, String year) {

        this.mnth = mnth;
        this.year = year;
        try {
            date2.setText(mnth + " / " + year);
            String url = serurl + "Showassignments/" + this.mnth + "/" + this.year + "/" + EmId + "/" + RoId + "/" + DbCnString;
            Log.d("url", url);
            getServerData(url, 1);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view needs focus to receive key events. Acting only on ACTION_UP means one
        // press of back leads to one replacement with HomeFragment, not two.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    /** An added assignment or saved submissions: the month shown is loaded again. */
    @Override
    public void plannerSubmit() {
        // Reuses the stored month and year, so the header text is rewritten unchanged and the same
        // request is sent again.
        onYesClick(mnth, year);
    }
}
