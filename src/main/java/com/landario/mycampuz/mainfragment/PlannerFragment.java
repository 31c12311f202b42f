/*
 * Loads one month of planner entries from a server and lists them, letting the user change the
 * month, add an entry, or open an open entry to submit it. Connection values come from the
 * "loginSaved" preferences, and each load builds the same PlannerList URL from them plus the mnth
 * and year fields. getServerData fetches on a background thread and hands the text to
 * setJSONData1. setJSONData1 refills the parallel lists that DataAdapter reads by position.
 * Swipe-refresh, onYesClick from the month dialog and plannerSubmit all reload through this same
 * path.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.dalmerel.roundedletterview.RoundedLetterView;
import com.google.android.material.snackbar.Snackbar;
import com.landario.mycampuz.R;
import com.landario.mycampuz.dilog.PlannerSubmitDilog;
import com.landario.mycampuz.dilog.SelectMonthYearDilog;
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

public class PlannerFragment extends Fragment implements Communicator,PlannerSubmitDilog.PlannerSubmitInterface{
    LinearLayout addassign;
    ProgressBar pbHeaderProgress;
    ListView rating_list;
    HttpClient httpclient;
    CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swipeContainer;
    DataAdapter adapter;
    TextView header, date2;
    SharedPreferences sp;
    /**
     * serurl, DbCnString, EmId and RoId are read from preferences in onCreateView. mnth and year
     * start as the current month and year and change only in onYesClick.
     */
    String serurl, DbCnString, EmId, RoId, mnth, year;
    /**
     * These per-row lists are refilled together by setJSONData1, and Plid gives the row count.
     * PlDt keeps only the day part of each date, while PlDttype keeps the matching weekday name.
     */
    ArrayList<String> PlDttype = new ArrayList<String>();
    ArrayList<String> Class1 = new ArrayList<String>();
    ArrayList<String> CompDt = new ArrayList<String>();
    ArrayList<String> EmId1 = new ArrayList<String>();
    ArrayList<String> PlDt = new ArrayList<String>();
    ArrayList<String> Plid = new ArrayList<String>();
    ArrayList<String> Rmks = new ArrayList<String>();
    ArrayList<String> Status = new ArrayList<String>();
    ArrayList<String> Topic = new ArrayList<String>();
    ArrayList<String> SubName = new ArrayList<String>();
    ArrayList<String> Period = new ArrayList<String>();
    RelativeLayout todaysdate;
    /**
     * Shuts down the client of the latest request. The catch also absorbs the case where no
     * request has yet created httpclient.
     */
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
        View rootView = inflater.inflate(R.layout.fragment_assignments, container, false);
        // Missing keys default to empty strings, which leave empty segments in the request URL.
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");
        pbHeaderProgress = (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        coordinatorLayout = (CoordinatorLayout)rootView.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        rating_list = (ListView) rootView.findViewById(R.id.rating_list);
        addassign= (LinearLayout)rootView.findViewById(R.id.addassign);
        date2=(TextView)rootView.findViewById(R.id.date1);
        header=(TextView)rootView.findViewById(R.id.header);
        header.setText("Planner");
        todaysdate=(RelativeLayout)rootView.findViewById(R.id.todaysdate);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {

                    // A refresh reloads the month and year currently shown, not necessarily
                    // today's.
                    String url = serurl + "PlannerList/" +mnth+ "/"+year +"/"+ EmId + "/" + RoId +"/"+  DbCnString;
                    getServerData(url, 1);
                } catch (Exception e) {
                }

            }
        });
        // Formatting with "dd-MM-yyyy" gives a two-digit month and a four-digit year. After
        // splitting on "-", index 1 is the month and index 2 the year, and both go into the label
        // and the first request.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        String[] separated = formattedDate.split("-");
        mnth=separated[1];
        year=separated[2];
        date2.setText(separated[1]+" / "+separated[2]);
        try {
            String url = serurl + "PlannerList/" + mnth + "/"+ year + "/"+EmId + "/" + RoId+"/"+  DbCnString;
            getServerData(url, 1);
        } catch (Exception e) {
        }
        addassign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add screen goes on top in frame_container through add rather than replace,
                // so this fragment stays underneath with its list intact.
                AddPlannerFragment addPlanner = new AddPlannerFragment();
                addPlanner.setTargetFragment(PlannerFragment.this, 0);
                getFragmentManager().beginTransaction().add(R.id.frame_container, addPlanner).commit();
            }
        });
        todaysdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The month and year now shown are passed to the dialog under "currentmon" and
                // "currentyear".
                Bundle bundle = new Bundle();
                bundle.putString("currentmon",mnth);
                bundle.putString("currentyear",year);
                FragmentManager fm = getFragmentManager();
                SelectMonthYearDilog selectMonthYearDilog = new SelectMonthYearDilog();
                selectMonthYearDilog.setTargetFragment(PlannerFragment.this, 0);
                selectMonthYearDilog.setArguments(bundle);
                selectMonthYearDilog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                selectMonthYearDilog.show(fm, "SelectMonthYearDilog");


            }

        });
        return rootView;
    }
    /**
     * Runs one GET on an AsyncTask. The progress bar appears first on the main thread and the
     * download runs off it. The text, or "failed", then goes to setJSONData1 back on the main
     * thread. Each call replaces httpclient, so onStop reaches only the newest client.
     */
    public void getServerData(String url, final int mode) {
        new AsyncTask<Void, Void, String>() {
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... urls) {
                // "failed" comes back on any exception or a null stream. It is not JSON, so
                // setJSONData1 takes its error path and shows the snackbar.
                String returnVal = "failed";
                httpclient = new DefaultHttpClient();
                try {
                    HttpGet httpget = new HttpGet(url);
                    HttpResponse response = httpclient.execute(httpget);
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    if (inputStream != null) {
                        returnVal = convertInputStreamToString(inputStream);
                    }
                } catch (Exception ex) {
                    return returnVal;
                } finally {
                    // Runs after the body has been read or the request has failed, closing the
                    // connection in both cases.
                    httpclient.getConnectionManager().shutdown();
                }
                return returnVal;
            }

            @Override
            protected void onPostExecute(String result) {
                // Both indicators are cleared before parsing, whatever the outcome, since a direct
                // load shows the bar and a swipe shows the refresh spinner.
                pbHeaderProgress.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                setJSONData1(result);
            }
        }.execute();

    }
    /**
     * readLine drops line endings, so lines are joined with nothing between them; JSON still
     * parses because line breaks between its tokens are only whitespace. The stream is closed once
     * its end is reached.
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
     * Expects an object whose "PlannerListResult" array holds one object per entry, each with the
     * string fields read below. Bad JSON or a missing key throws before any list is cleared, so
     * the previous rows stay.
     */
    public void setJSONData1(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("PlannerListResult");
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
            // Each row appends to the lists in this order, so a throw part way through a row
            // leaves earlier lists longer than later ones. Plid is filled before PlDttype, which
            // is the order the catch block's trimming needs.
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
                // PlDt arrives as dd/MM/yyyy text. Only the part before the first "/", the day, is
                // kept for display, while the full text goes to getWeekDay.
                String str = jsonArray.getJSONObject(i).getString("PlDt").toString();
                String[] separated = str.split("/");
                PlDt.add(separated[0]);
                PlDttype.add(getWeekDay(jsonArray.getJSONObject(i).getString("PlDt").toString()));
            }
            // A new adapter is built for each successful load and set from a Runnable on the list,
            // so the swap happens on the main thread after this method returns.
            adapter=new DataAdapter(getActivity());

            rating_list.post(new Runnable() {
                @Override
                public void run() {
                    rating_list.setAdapter(adapter);
                }
            });
        } catch (Exception ex) {
            // A reply that broke off part way leaves Plid, the row count, past the lists filled
            // after it; the rows read whole stay, and the list is told of the change.
            Plid.subList(PlDttype.size(), Plid.size()).clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // LENGTH_INDEFINITE keeps the message on screen until it is dismissed or replaced.
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Server Down  try again later !", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.RED);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }
    /**
     * Parses dd/MM/yyyy text and returns the abbreviated weekday name in the default locale. When
     * parsing fails it shows a toast, dateNew stays null, and format throws, ending the load in
     * setJSONData1's catch.
     */
    private String getWeekDay(String date) {
        SimpleDateFormat toParse = new SimpleDateFormat("dd/MM/yyyy");
        Date dateNew = null;
        try {
            dateNew = toParse.parse(date);
        } catch (ParseException e) {
            Toast.makeText(getActivity(), "invalid date format", Toast.LENGTH_SHORT).show();
        }
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE"); // the day of the week abbreviated
        return simpleDateformat.format(dateNew);
    }
    /**
     * getCount takes Plid.size(), and every other list is read at the same position.
     */
    public class DataAdapter extends BaseAdapter {
        private LayoutInflater inflater=null;
        private Context mContext1;
        public DataAdapter(Context context) {
            this.mContext1 = context;
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        @Override
        public int getCount() {
            return Plid.size();
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and leaves convertView unused, so every row starts
            // from the layout's defaults. The hidden remark area and the status badge therefore
            // need no resetting.
            View vi = inflater.inflate(R.layout.fragment_planner_row,null);
            ViewHolder holder = new ViewHolder(vi);
            vi.setTag(holder);
            holder.currentdate.setText(PlDt.get(position));
            holder.currentmonth.setText(PlDttype.get(position));
            holder.portion.setText(Topic.get(position));
            holder.class1.setText(Class1.get(position));
            holder.period.setText(Period.get(position));
            holder.subject.setText(SubName.get(position));
            holder.textstatus.setText(CompDt.get(position));
            // A blank remark, even one of only spaces, hides the remark area; anything else is
            // shown after the "Remark : " prefix.
            if (!Rmks.get(position).trim().equalsIgnoreCase("")) {
                holder.remark.setText("Remark : "+Rmks.get(position));
            } else {
                holder.remarklay.setVisibility(View.GONE);
            }
            // Status picks the badge. Any non-blank value first sets a green "C", and "P" in
            // either case then overrides it with a red "P". A blank status leaves the badge as the
            // layout defines it.
            if (!Status.get(position).trim().equalsIgnoreCase("")) {
                holder.markstatus.setTitleText("C");
                holder.markstatus.setBackgroundColor(getResources().getColor(R.color.material_green300));
            }
            if (Status.get(position).trim().equalsIgnoreCase("P")) {
                holder.markstatus.setTitleText("P");
                holder.markstatus.setBackgroundColor(getResources().getColor(R.color.material_red300));
            }
            // Even positions get light blue and odd positions white, so rows 0, 2 and 4 are blue.
            if (position % 2 == 0) {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_blue50));
            } else {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_white));
            }
            // Only entries whose status is "P" or blank open the submit dialog; taps on other
            // statuses do nothing. The bundle carries every field of the row except EmId1, and the
            // dialog's target is this fragment.
            holder.Lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Status.get(position).trim().equalsIgnoreCase("P") || Status.get(position).trim().equalsIgnoreCase("")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PlDt", PlDt.get(position));
                        bundle.putString("PlDttype", PlDttype.get(position));
                        bundle.putString("Topic", Topic.get(position));
                        bundle.putString("Class1", Class1.get(position));
                        bundle.putString("SubName", SubName.get(position));
                        bundle.putString("Period", Period.get(position));
                        bundle.putString("CompDt", CompDt.get(position));
                        bundle.putString("Status", Status.get(position));
                        bundle.putString("Plid", Plid.get(position));
                        bundle.putString("Rmks", Rmks.get(position));
                        FragmentManager fm = getFragmentManager();
                        PlannerSubmitDilog plannerSubmitDilog = new PlannerSubmitDilog();
                        plannerSubmitDilog.setTargetFragment(PlannerFragment.this, 0);
                        plannerSubmitDilog.setArguments(bundle);
                        plannerSubmitDilog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        plannerSubmitDilog.show(fm, "PlannerSubmitDilog");
                    }
                }
            });

            return vi;
        }
        /**
         * With no row enabled, the list's own item clicks are off, and the Lin listener set in
         * getView handles taps.
         */
        public boolean isEnabled(int position) {
            return false;
        }
        private class ViewHolder {
            TextView currentdate,currentmonth,portion,class1,period,subject,textstatus,remark;
            RoundedLetterView markstatus;
            LinearLayout Lin,remarklay;
            public ViewHolder(View v) {
                currentdate=(TextView)v.findViewById(R.id.currentdate);
                currentmonth=(TextView)v.findViewById(R.id.currentmonth);
                markstatus=(RoundedLetterView)v.findViewById(R.id.markstatus);
                textstatus=(TextView) v.findViewById(R.id.textstatus);
                portion=(TextView)v.findViewById(R.id.portion);
                class1=(TextView)v.findViewById(R.id.class1);
                remark=(TextView)v.findViewById(R.id.remark);
                subject=(TextView)v.findViewById(R.id.subject);
                period=(TextView)v.findViewById(R.id.period);
                Lin = (LinearLayout) v.findViewById(R.id.Lin);
                remarklay = (LinearLayout) v.findViewById(R.id.remarklay);
            }
        }

    }
    @Override
    public void onYesClick(String MonthName, String Year1) {
        mnth = MonthName;
        year = Year1;
        try{
            date2.setText(mnth+" / "+year);
            String url=serurl + "PlannerList/" +mnth+ "/"+year +"/"+ EmId + "/" + RoId +"/"+  DbCnString;
            getServerData(url, 1);
        } catch (Exception e) {
        }

    }
    @Override
    public void plannerSubmit() {
        try{
            String url=serurl + "PlannerList/" +mnth+ "/"+year +"/"+ EmId + "/" + RoId +"/"+  DbCnString;
            getServerData(url,1);
        } catch (Exception e) {
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {

                if( event.getAction() == KeyEvent.ACTION_UP && ( keyCode == KeyEvent.KEYCODE_BACK) ) {
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();
                    return true;
                }
                return false;
            }
        } );
    }
}
