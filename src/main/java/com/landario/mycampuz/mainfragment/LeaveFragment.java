/*
 * Lists the records (applied date, from and to dates, reason, status) that the GetstafdLeavedata
 * view URL returns for the stored EmId. A GET runs on creation, on swipe-to-refresh and from
 * leaveSubmit; each shows pbHeaderProgress, downloads the body on a worker thread, and
 * setJSONData1 refills six parallel lists that CustomAdapter reads by row index. The applyleave
 * row opens a LeaveDilog whose target fragment is this one. While resumed the back key brings back
 * a new HomeFragment, and onStop shuts down the latest HTTP client.
 */
package com.landario.mycampuz.mainfragment;

import android.app.Activity;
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
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.orhanobut.dialogplus.DialogPlus;
import com.landario.mycampuz.R;
import com.landario.mycampuz.dilog.LeaveDilog;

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

public class LeaveFragment extends Fragment implements LeaveDilog.LeaveSubmitInterface {
    ListView rating_list;
    SharedPreferences sp;
    String serurl;
    /**
     * Six parallel lists: index i in each holds one field of the same record, all filled together
     * in setJSONData1, and getCount uses the size of Status.
     */
    ArrayList<String> AppliedDt = new ArrayList<String>();
    ArrayList<String> FrDt = new ArrayList<String>();
    ArrayList<String> Reason = new ArrayList<String>();
    ArrayList<String> Status = new ArrayList<String>();
    ArrayList<String> StfName = new ArrayList<String>();
    ArrayList<String> ToDt = new ArrayList<String>();
    SwipeRefreshLayout swipeContainer;
    /**
     * Holds the client of the most recent request; onStop shuts down its connections.
     */
    HttpClient httpclient;
    ProgressBar pbHeaderProgress;
    CoordinatorLayout coordinatorLayout;

    String DbCnString, EmId, RoId;
    CustomAdapter adapter1;
    LinearLayout applyleave;
    DialogPlus dialog;

    @Override
    public void onStop() {
        super.onStop();
        // Before any request has run the field is still null; that exception, like any other from
        // shutdown, is ignored.
        try {
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leave, container,
                false);
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");
        Log.d("LeaveFragment","onCreateView: ");

        pbHeaderProgress = rootView.findViewById(R.id.pbHeaderProgress);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);

        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        rating_list = rootView.findViewById(R.id.rating_list);
        applyleave = rootView.findViewById(R.id.applyleave);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once; pbHeaderProgress shows the reload's
                // progress instead.
                swipeContainer.setRefreshing(false);
                try {
                    // Always the view URL, whatever RoId is; e.g. EmId "7" and DbCnString "db"
                    // give serurl + "GetstafdLeavedata/7/status/view/db".
                    String url = serurl + "GetstafdLeavedata" + "/" + EmId + "/status/view/" + DbCnString;
                    Log.d("url", url);
                    getServerData(url, 1);
                } catch (Exception e) {

                }
            }
        });


        try {
            String url = serurl + "GetstafdLeavedata" + "/" + EmId + "/status/view/" + DbCnString;
            Log.d("url", url);
            // Initial load; it returns at once and the list fills in when the request completes.
            getServerData(url, 1);
        } catch (Exception e) {

        }


        applyleave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                LeaveDilog leaveDilog = new LeaveDilog();
                // Gives the dialog a reference to this fragment, which implements
                // LeaveDilog.LeaveSubmitInterface; the request code is 0.
                leaveDilog.setTargetFragment(LeaveFragment.this, 0);
                // STYLE_NO_TITLE with theme 0 drops the dialog's title area and keeps the default
                // theme.
                leaveDilog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                leaveDilog.show(fm, "LeaveDilog");
            }
        });


        return rootView;
    }

    /**
     * Runs one HTTP GET on an AsyncTask worker thread; onPreExecute and onPostExecute run on the
     * main thread, so they can change the progress bar and the list.
     */
    public void getServerData(String sendurl, int RId) {
        final String Url = sendurl;
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {

                // Stays "failed" when the request throws or the entity has no stream, which makes
                // setJSONData1 show the connection snackbar.
                String webresponse = "failed";

                httpclient = new DefaultHttpClient();
                try {

                    HttpGet post = new HttpGet(Url);
                    HttpResponse response = httpclient.execute(post);

                    HttpEntity entity = response.getEntity();

                    InputStream is = entity.getContent();
                    if (is != null) {
                        webresponse = convertInputStreamToString(is);

                    }

                } catch (Exception e) {


                } finally {
                    // Releases this call's connections whether or not the request succeeded.
                    httpclient.getConnectionManager().shutdown();
                }
                return webresponse;
            }

            // onPostExecute displays the results of the AsyncTask.
            @Override
            protected void onPostExecute(String result) {
                // Hidden before parsing, so it also disappears when the result is "failed".
                pbHeaderProgress.setVisibility(View.GONE);
                setJSONData1(result);


            }


        }.execute();

    }

    private static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        // Reads with the platform default charset and joins lines without their line endings, e.g.
        // "[1," and "2]" become "[1,2]".
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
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

    public void setJSONData1(String response_server) {
        try {
            // Parsing comes before the clears, so a "failed" or non-JSON body throws here and the
            // rows already shown stay.
            JSONObject jsonRootObject = new JSONObject(response_server);
            JSONArray leaveData = jsonRootObject.getJSONArray("GetstafdLeavedataResult");
            AppliedDt.clear();
            FrDt.clear();
            Reason.clear();
            Status.clear();
            StfName.clear();
            ToDt.clear();
            // getString throws when a record lacks one of the six keys, sending control to the
            // snackbar branch.
            for (int i = 0; i < leaveData.length(); i++) {
                AppliedDt.add(leaveData.getJSONObject(i).getString("AppliedDt").toString());
                FrDt.add(leaveData.getJSONObject(i).getString("FrDt").toString());
                Reason.add(leaveData.getJSONObject(i).getString("Reason").toString());
                Status.add(leaveData.getJSONObject(i).getString("Status").toString());
                StfName.add(leaveData.getJSONObject(i).getString("StfName").toString());
                ToDt.add(leaveData.getJSONObject(i).getString("ToDt").toString());
            }

            // A new adapter is built on every successful load; setAdapter is queued with post and
            // runs on a later pass of the main thread.
            adapter1 = new CustomAdapter(getActivity());
            rating_list.post(new Runnable() {
                @Override
                public void run() {
                    rating_list.setAdapter(adapter1);

                }
            });

        } catch (Exception e) {

            // LENGTH_INDEFINITE keeps the red snackbar up until it is dismissed or replaced; it
            // appears for any parsing failure, not only a network error.
            Snackbar snackbar1 = Snackbar
                    .make(coordinatorLayout, "unable to connect to internet !", Snackbar.LENGTH_INDEFINITE);

            View sbView = snackbar1.getView();
            sbView.setBackgroundColor(Color.RED);
            // snackbar_text is the Material library's id for the snackbar's message view,
            // recolored white here.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar1.show();
        }
    }

    /**
     * Builds one row per record from the six parallel lists, reusing row views through ViewHolder.
     */
    private class CustomAdapter extends BaseAdapter {
        Context context;

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled and not selectable.
            return false;
        }

        private LayoutInflater inflater = null;

        public CustomAdapter(Activity context) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Row count follows Status; the other five lists must be at least as long, since getView
         * reads each at the same position.
         */
        public int getCount() {
            return Status.size();
        }

        /**
         * Returns the position itself as an Integer, not a record.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the ViewHolder
            // stored as its tag gives the child views without another lookup.
            if (convertView == null) {


                // Inflated with a null parent, so the row root's layout parameters are not taken
                // from the ListView.
                vi = inflater.inflate(R.layout.fragment_leave_row, null);
                holder = new ViewHolder(vi);

                vi.setTag(holder);

            } else {
                holder = (ViewHolder) vi.getTag();
            }


            holder.appydate.setText("Applied on : " + AppliedDt.get(position).toString() );
            holder.date1.setText("From " + FrDt.get(position).toString() + "  To " + ToDt.get(position).toString());
            holder.occation.setText(Reason.get(position).toString());

            String status = Status.get(position).toString();
            // "Pending" shows P on red and "Declined" shows D on gray, both case-insensitive. Any
            // other status shows A on green, also in a view reused from another row.
            if (status.equalsIgnoreCase("Pending")) {
                holder.slno.setText("P");
                holder.slno.setBackgroundResource(R.drawable.red_cir);
            } else if (status.equalsIgnoreCase("Declined")) {
                holder.slno.setText("D");
                holder.slno.setBackgroundResource(R.drawable.gray_cir);
            } else {
                holder.slno.setText("A");
                holder.slno.setBackgroundResource(R.drawable.green_cir);
            }

            // Every row sets its background, since a recycled view keeps the previous row's color:
            // position 0 gets material_blue50, 1 material_white, 2 material_blue50 again.
            if (position % 2 == 0) {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_blue50));
            } else {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_white));
            }

            return vi;
        }

        /**
         * Caches the five child views of a row so getView looks them up once per inflated view.
         */
        private class ViewHolder {
            TextView date1, slno, occation, appydate;
            LinearLayout Lin;

            ViewHolder(View v) {
                date1 = (TextView) v.findViewById(R.id.date);
                slno = (TextView) v.findViewById(R.id.counthol);
                occation = (TextView) v.findViewById(R.id.occation);
                appydate = (TextView) v.findViewById(R.id.appydate);
                Lin = (LinearLayout) v.findViewById(R.id.Lin);
            }
        }


    }

    /**
     * Reloads the list with the view URL, the same request as the initial load.
     */
    @Override
    public void leaveSubmit() {
        try {
            String url = serurl + "GetstafdLeavedata" + "/" + EmId + "/status/view/" + DbCnString;
            Log.d("LeaveFragment", "leaveSubmit: "+url);
            getServerData(url, 1);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP of the back key is handled, so one press replaces the screen
                // once; other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_container,
                                    new HomeFragment())
                            .commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
