/*
 * Shows a staff timetable in a landscape list, fetched from a server as JSON. onCreateView reads
 * the server address, ids and connection string saved under "loginSaved" and requests with the tag
 * "IT". After that, the two radio groups rebuild the URL with one of four tags whenever either
 * changes. getServerData runs the GET on an AsyncTask and hands the body to setJSONData1, which
 * refills five parallel lists, one entry per row, that DataAdapter reads by position. Back press
 * restores portrait and swaps in HomeFragment.
 */
package com.landario.mycampuz.mainfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.florent37.viewanimator.ViewAnimator;
import com.landario.mycampuz.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TimeTableFrgment extends Fragment {
    /**
     * Path segment sent in each request. It starts as "IT", the same tag the today-and-mine pair
     * selects, and each radio change overwrites it before the URL is built.
     */
    String tag = "IT";
    ProgressBar pbHeaderProgress;
    TextView hdrtxt;
    RadioGroup toggle, toglesel;
    ListView rating_list;
    SharedPreferences sp;
    /**
     * Read from the "loginSaved" preferences in onCreateView. Each defaults to an empty string
     * when absent, so a missing value leaves an empty segment in the URL.
     */
    String serurl, DbCnString, EmId, RoId;
    /**
     * Set anew on each request's background thread. Only the latest client is kept, and onStop
     * shuts down that one's connections.
     */
    HttpClient httpclient;

    /**
     * Parallel lists holding one entry per row at the same index. getCount uses Period's size, so
     * the others must hold at least as many entries.
     */
    ArrayList<String> Class = new ArrayList<String>();
    ArrayList<String> DayNm = new ArrayList<String>();
    ArrayList<String> Period = new ArrayList<String>();
    ArrayList<String> SubName = new ArrayList<String>();
    ArrayList<String> stfname = new ArrayList<String>();
    DataAdapter adapter;

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Before any request has run, httpclient is still null, and the exception that follows
            // is swallowed by the empty catch.
            this.httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_timetable, container, false);

        // The table is shown in landscape, and backpress switches back to portrait when leaving.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");

        pbHeaderProgress = (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        rating_list = (ListView) rootView.findViewById(R.id.rating_list);
        toggle = (RadioGroup) rootView.findViewById(R.id.toggle);
        toglesel = (RadioGroup) rootView.findViewById(R.id.togglesel);
        hdrtxt=(TextView)rootView.findViewById(R.id.hdrtxt_tim);

        // Only role "1" sees the mine/all group. For other roles it is hidden, but the day
        // listener still reads its checked button.
        if(RoId.equalsIgnoreCase("1")){
            toglesel.setVisibility(View.VISIBLE);
        }else{
            toglesel.setVisibility(View.GONE);
        }

        String url = "";
        try {
            // Segments go in a fixed order: server address, "stafftimetable/", staff id, role id,
            // tag and connection string, with slashes between them.
            url = serurl + "stafftimetable/" + EmId + "/" + RoId + "/" + tag + "/" + DbCnString;
            Log.d("url", url);
            getServerData(url, 1);


        } catch (Exception e) {
        }
        toggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int dayButton) {
                // Both groups are read together: the changed group's id arrives as the argument
                // and the other group is queried. Four pairs map to tags: all with mine gives IW,
                // today with mine IT, today with all AT, and all with all AW. If no pair matches,
                // as when a group returns -1 for no checked button, no request is sent and the
                // list keeps its rows.
                int staffButton = toglesel.getCheckedRadioButtonId();
                String url;
                if (dayButton == R.id.alldate && staffButton == R.id.rbmine) {
                    tag = "IW";
                    try {
                        url = serurl + "stafftimetable/" + EmId + "/" + RoId + "/" + tag + "/" + DbCnString;
                        Log.d("url", url);
                        getServerData(url, 1);
                    } catch (Exception e) {
                    }
                } else if (dayButton == R.id.todaysdate && staffButton == R.id.rbmine) {
                    tag = "IT";
                    try {
                        url = serurl + "stafftimetable/" + EmId + "/" + RoId + "/" + tag + "/" + DbCnString;
                        Log.d("url", url);
                        getServerData(url, 1);
                    } catch (Exception e) {
                    }

                } else if (dayButton == R.id.todaysdate && staffButton == R.id.rball) {
                    tag = "AT";
                    try {
                        url = serurl + "stafftimetable/" + EmId + "/" + RoId + "/" + tag + "/" + DbCnString;
                        Log.d("url", url);
                        getServerData(url, 1);
                    } catch (Exception e) {
                    }

                } else if (dayButton == R.id.alldate && staffButton == R.id.rball) {
                    tag = "AW";
                    try {
                        url = serurl + "stafftimetable/" + EmId + "/" + RoId + "/" + tag + "/" + DbCnString;
                        Log.d("url", url);
                        getServerData(url, 1);
                    } catch (Exception e) {
                    }

                }
            }
        });
        toglesel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int staffButton) {

                // Mirrors the day listener with argument and queried group swapped, so either
                // group changing yields the same tag for the same pair of buttons.
                int dayButton = toggle.getCheckedRadioButtonId();
                String url;
                if (dayButton == R.id.alldate && staffButton == R.id.rbmine) {
                    tag = "IW";
                    try {
                        url = serurl + "stafftimetable/" + EmId + "/" + RoId + "/" + tag + "/" + DbCnString;
                        Log.d("url", url);
                        getServerData(url, 1);
                    } catch (Exception e) {
                    }
                } else if (dayButton == R.id.todaysdate && staffButton == R.id.rbmine) {
                    tag = "IT";
                    try {
                        url = serurl + "stafftimetable/" + EmId + "/" + RoId + "/" + tag + "/" + DbCnString;
                        Log.d("url", url);
                        getServerData(url, 1);
                    } catch (Exception e) {
                    }

                } else if (dayButton == R.id.todaysdate && staffButton == R.id.rball) {
                    tag = "AT";
                    try {
                        url = serurl + "stafftimetable/" + EmId + "/" + RoId + "/" + tag + "/" + DbCnString;
                        Log.d("url", url);
                        getServerData(url, 1);
                    } catch (Exception e) {
                    }

                } else if (dayButton == R.id.alldate && staffButton == R.id.rball) {
                    tag = "AW";
                    try {
                        url = serurl + "stafftimetable/" + EmId + "/" + RoId + "/" + tag + "/" + DbCnString;
                        Log.d("url", url);
                        getServerData(url, 1);
                    } catch (Exception e) {
                    }

                }
            }
        });

        return rootView;
    }

    public void getServerData(final String url, final int i) {
        // Each call starts a new task and none are cancelled, so two quick toggles run two
        // requests and whichever finishes last fills the list. onPreExecute and onPostExecute run
        // on the UI thread, so the progress bar and the list are only touched there.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {
                // Stays "failed" if the request throws or the entity has no stream. That text is
                // not JSON, so setJSONData1 fails at parsing and the previous rows stay shown.
                String result = "failed";
                try {
                    httpclient = new DefaultHttpClient();
                    HttpGet httppost = new HttpGet(url);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity httpEntity = response.getEntity();
                    InputStream is = httpEntity.getContent();

                    if (is != null) {
                        result = convertInputStreamToString(is);
                    }

                } catch (Exception ex) {
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                pbHeaderProgress.setVisibility(View.GONE);
                setJSONData1(result);
            }
        }.execute();

    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // readLine strips line breaks, so lines are joined with nothing between them. JSON is
        // unaffected, since breaks between tokens are only whitespace.
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }

    public void setJSONData1(String result) {
        try {

            hdrtxt.setText("Time Table");
            ViewAnimator.animate(hdrtxt)
                    .translationX(-500, 0)
                    .accelerate()
                    .duration(900)
                    .start();

            // A missing "stafftimetableResult" key or field throws here. The catch below then
            // keeps the rows read whole.
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("stafftimetableResult");
            Class.clear();
            DayNm.clear();
            Period.clear();
            SubName.clear();
            stfname.clear();
            // Fields are added in a fixed order: Class, DayNm, Period, SubName, stfname. If row 3
            // lacks SubName, Class, DayNm and Period reach 4 entries while SubName and stfname
            // stay at 3, and the catch trims Period back to 3.
            for (int i = 0; i < jsonArray.length(); i++) {
                Class.add(jsonArray.getJSONObject(i).getString("Class").toString());
                DayNm.add(jsonArray.getJSONObject(i).getString("DayNm").toString());
                Period.add(jsonArray.getJSONObject(i).getString("Period").toString());
                SubName.add(jsonArray.getJSONObject(i).getString("SubName").toString());
                stfname.add(jsonArray.getJSONObject(i).getString("stfname").toString());
            }
            // A new adapter is built only when every row parsed. It reads the fragment's lists
            // directly, so later refills show through notifyDataSetChanged or a fresh adapter.
            adapter = new DataAdapter(getActivity());

            // Posting queues the adapter assignment on the list's message queue, so it runs after
            // the current call returns.
            rating_list.post(new Runnable() {
                @Override
                public void run() {
                    rating_list.setAdapter(adapter);
                }

            });

        } catch (Exception e) {
            // A row that broke off part way leaves Period, the row count, past the lists filled
            // after it; the list is told of the rows read whole.
            Period.subList(stfname.size(), Period.size()).clear();
            // The adapter stays null until the first fully parsed response, so a failure before
            // then leaves the list with nothing to show.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    public class DataAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context mContext1;

        public DataAdapter(Context context) {
            mContext1 = context;
            inflater = (LayoutInflater) mContext1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Period's size is the row count. Other lists may be longer after a failed parse, and
            // their extra entries are never shown.
            return Period.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than row data, since getView reads each row
            // straight from the lists.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so taps on rows are not treated as selections.
            return false;
        }

        /**
         * Holds a row's looked-up views and is stored as the row view's tag, so recycled rows skip
         * findViewById.
         */
        private class ViewHolder {
            TextView t3,t2,t1,t4,day;
            LinearLayout bar;

            public ViewHolder(View baseView) {
                t3 = (TextView) baseView.findViewById(R.id.t3);
                t2 = (TextView) baseView.findViewById(R.id.t2);
                t1 = (TextView) baseView.findViewById(R.id.t1);
                t4 = (TextView) baseView.findViewById(R.id.t4);
                day = (TextView) baseView.findViewById(R.id.day);
                bar = (LinearLayout) baseView.findViewById(R.id.bar);
            }
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;


            if (convertView == null) {
                // Inflated with a null parent, so the row is not attached here; the list adds it
                // itself.
                convertView = inflater.inflate(R.layout.fragment_timetable_row, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.day.setText(DayNm.get(position));
            viewHolder.t1.setText(Period.get(position));
            viewHolder.t2.setText(Class.get(position));
            viewHolder.t3.setText(SubName.get(position));
            viewHolder.t4.setText(stfname.get(position));

            // Gives alternating backgrounds: row 0 gets material_blue50, row 1 material_white, and
            // row 2 blue again.
            if(position%2 == 0) //set for even
            {
                viewHolder.bar.setBackground(getResources().getDrawable(R.color.material_blue50));
            }
            else //set for odd
            {
                viewHolder.bar.setBackground(getResources().getDrawable(R.color.material_white));
            }

            return convertView;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release of the back key triggers backpress and is consumed. Other keys,
                // and the press itself, return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    backpress();
                    return true;
                }

                return false;
            }
        });

    }

    public void backpress() {
        // Restores portrait, undoing the landscape set in onCreateView, before HomeFragment
        // replaces this fragment in frame_container.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_container, new HomeFragment())
                .commit();

    }

}
