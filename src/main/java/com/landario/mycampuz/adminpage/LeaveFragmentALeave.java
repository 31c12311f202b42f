/*
 * Shows the pending staff leave requests in a list and lets an admin approve or decline a
 * selection of them in bulk. onCreateView reads the server address, connection string and employee
 * id from the saved login preferences and fetches the list with a GET. setJSONData1 fills eight
 * parallel lists, one entry per request at the same index, and installs CustomAdapter. Row
 * checkboxes and the select-all box record selected row positions in LvIdupdate. The approve and
 * decline buttons post the LvId of each selected position with the chosen status, and after a 200
 * reply the list is fetched again, which also clears the selection.
 */
package com.landario.mycampuz.adminpage;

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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.landario.mycampuz.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LeaveFragmentALeave extends Fragment implements View.OnClickListener {
    /**
     * Connection settings read from the loginSaved preferences. serurl is the base that every
     * request path is appended to, and DbCnString ends the GET path and also goes into the POST
     * body.
     */
    String serurl, DbCnString, EmId, RoId;
    /**
     * Holds the client of the latest list fetch so onStop can shut down its connections; the POST
     * in getServerData1 uses a client of its own.
     */
    HttpClient httpclient;
    ProgressBar pbHeaderProgress;
    ListView rating_list;
    private SwipeRefreshLayout swipeContainer;
    CustomAdapter adapter1;
    LinearLayout decline, approve;
    CheckBox checkBox;
    SharedPreferences sp;
    /**
     * Marks select-all: it is 1 after the select-all box is ticked, and 0 after that box is
     * cleared or the list reloads.
     */
    int alldata=0;

    /**
     * Parallel lists filled by setJSONData1, where index i in each list holds one field of the
     * i-th leave request, so they are always cleared and appended together.
     */
    ArrayList<String> AppliedDt = new ArrayList<String>();
    ArrayList<String> FrDt = new ArrayList<String>();
    ArrayList<String> Reason = new ArrayList<String>();
    ArrayList<String> Status = new ArrayList<String>();
    ArrayList<String> StfName = new ArrayList<String>();
    ArrayList<String> Imgpath = new ArrayList<String>();

    /**
     * LvId holds each request's id, which is the only row data the approve and decline post sends
     * back.
     */
    ArrayList<String> ToDt = new ArrayList<String>();
    ArrayList<String> LvId = new ArrayList<String>();

    /**
     * Holds selected row positions, boxed as Integer, not leave ids; the post maps each one
     * through LvId. Because the elements are Integer objects, contains and remove(Object) compare
     * by value.
     */
    List LvIdupdate = new ArrayList<>();


    /**
     * Closes the connections of the last list fetch when the fragment stops. If no fetch has run
     * yet, httpclient is still null and the empty catch absorbs the failure.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_leavealeave, container, false);
        // Every setting falls back to an empty string when it is not stored.
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");

        pbHeaderProgress = (ProgressBar) view.findViewById(R.id.pbHeaderProgress);

        rating_list = (ListView) view.findViewById(R.id.rating_list);
        decline = (LinearLayout) view.findViewById(R.id.decline);
        approve = (LinearLayout) view.findViewById(R.id.approve);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);

        decline.setOnClickListener(this);
        approve.setOnClickListener(this);


        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        // Pull to refresh hides its spinner at once and reloads from the same URL as the first
        // load, while getServerData shows the header progress bar instead.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(false);
                try {
                    String getdata = serurl + "GetstafdLeavedata/" + EmId + "/status/View_alpending/" + DbCnString;
                    Log.d("url", getdata);
                    getServerData(getdata, 1);
                } catch (Exception e) {
                }
            }
        });

        try {
            // The path is serurl followed by
            // GetstafdLeavedata/<EmId>/status/View_alpending/<DbCnString>, so serurl has to end
            // with a slash for the segments to join.
            String getdata = serurl + "GetstafdLeavedata/" + EmId + "/status/View_alpending/" + DbCnString;
            Log.d("url", getdata);
            getServerData(getdata, 1);
        } catch (Exception e) {
        }

        // This is a click listener, so the setChecked(false) in setJSONData1 does not fire it.
        // Only a user tap rebuilds the selection, using the row count at that moment.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new LongOperation(checkBox.isChecked(),LvId.size()).execute();
                }catch (Exception e){

                }
            }
        });

        return view;
    }

    // Selects or clears all rows for the bulk approve/decline action
    private class LongOperation extends AsyncTask<String, Void, String> {
        /**
         * Selects or clears all rows for the bulk approve and decline actions; onPostExecute
         * redraws the list so every checkbox follows LvIdupdate.
         */
        boolean checked;int size;

        /**
         * Captures the box state and row count at click time; for example, checked with size 3
         * makes the selection [0, 1, 2].
         */
        public LongOperation(boolean checked, int size) {
            this.checked = checked;
            this.size = size;
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                // Starting from an empty selection means that ticking select-all after some single
                // picks holds each position once, not twice.
                LvIdupdate.clear();

                if (checked) {
                    for (int i = 0; i < size; i++) {
                        LvIdupdate.add(i);
                    }
                    // alldata is 1 only after select-all; getView ticks the rows held in
                    // LvIdupdate.
                    alldata = 1;
                }else {
                    LvIdupdate.clear();
                    alldata = 0;
                }
            }catch(Exception e){}

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("url", "top "+LvIdupdate.toString());


            adapter1.notifyDataSetChanged();
        }

    }

    /**
     * Runs a GET in a background task and hands the body to a parser chosen by i. Only i == 1,
     * which goes to setJSONData1, is handled; any other value just hides the progress bar.
     */
    public void getServerData(final String slotUrl, final int i) {
        class GetServerdata extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {
                // On any network or read failure the result stays "failed", which setJSONData1
                // cannot parse as an object.
                String result = "failed";

                try {
                    // Kept in the field rather than a local so that onStop can shut it down.
                    httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient.execute(new HttpGet(slotUrl));
                    org.apache.http.HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    if (content != null) {
                        result = convertInputStreamToString(content);
                    }

                } catch (Exception e) {

                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // This runs on the main thread, so setJSONData1 can touch the views directly.
                pbHeaderProgress.setVisibility(View.GONE);

                if (i == 1) {
                    setJSONData1(result);
                }
            }
        }
        GetServerdata getServerData = new GetServerdata();
        getServerData.execute();
    }

    /**
     * Reads the whole stream line by line and joins the lines with no separator, so "{\"a\":" and
     * "1}" become {"a":1}. Closes the stream after the last line.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        StringBuilder result = new StringBuilder();
        while ((line = bufferedReader.readLine()) != null)
            result.append(line);

        inputStream.close();
        return result.toString();
    }

    /**
     * Expects an object whose GetstafdLeavedataResult array holds one object per request, with the
     * eight string fields read below. Any parse error jumps to the empty catch.
     */
    public void setJSONData1(String response) {

        try {
            JSONObject jobj = new JSONObject(response);
            JSONArray jsonArray = jobj.getJSONArray("GetstafdLeavedataResult");

            // The lists are cleared only after the array has parsed, so a "failed" or malformed
            // reply leaves the previous rows in place.
            AppliedDt.clear();
            FrDt.clear();
            Reason.clear();
            Status.clear();
            StfName.clear();
            ToDt.clear();
            LvId.clear();
            // LvIdupdate holds positions into the old rows, so it has to be emptied together with
            // them.
            LvIdupdate.clear();
            Imgpath.clear();

            // Reset so a fresh list always shows with every row unchecked, the select-all box too.
            alldata = 0;
            checkBox.setChecked(false);
            for (int s = 0; s < jsonArray.length(); s++) {
                AppliedDt.add(jsonArray.getJSONObject(s).getString("AppliedDt").toString());
                FrDt.add(jsonArray.getJSONObject(s).getString("FrDt").toString());
                Reason.add(jsonArray.getJSONObject(s).getString("Reason").toString());
                Status.add(jsonArray.getJSONObject(s).getString("Status").toString());
                StfName.add(jsonArray.getJSONObject(s).getString("StfName").toString());
                ToDt.add(jsonArray.getJSONObject(s).getString("ToDt").toString());
                LvId.add(jsonArray.getJSONObject(s).getString("LvId").toString());
                Imgpath.add(jsonArray.getJSONObject(s).getString("Imgpath").toString());
            }

            // A new adapter is built for each load. It reads the shared lists directly, so it
            // draws whatever they hold at draw time.
            adapter1 = new CustomAdapter(getActivity());

            // setAdapter is deferred through the list's message queue and still runs on the main
            // thread.
            rating_list.post(new Runnable() {
                @Override
                public void run() {
                    rating_list.setAdapter(adapter1);
                }
            });

        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler. With no row selected, nothing is sent and a warning
        // toast shows instead.
        if (LvIdupdate.isEmpty()){
            StyleableToast st = new StyleableToast(getActivity(), "Staff is not selected !", Toast.LENGTH_SHORT);
            st.setBackgroundColor(Color.parseColor("#ff5a5f"));
            st.setTextColor(Color.WHITE);
            st.setIcon(R.drawable.ic_warning_black_24dp);
            st.setMaxAlpha();
            st.show();
        }else {
            switch (v.getId()) {
                case R.id.approve:
                    try {
                        // Approve and decline post to the same Savestfleavstat endpoint and differ
                        // only in the Status string sent for each row.
                        String getdata = serurl + "Savestfleavstat";
                        Log.d("url", getdata);
                        getServerData1(getdata, "Approved");

                    } catch (Exception e) {
                    }
                    break;

                case R.id.decline:
                    try {
                        String getdata = serurl + "Savestfleavstat";
                        Log.d("url", getdata);
                        getServerData1(getdata, "Declined");

                    } catch (Exception e) {
                    }
                    break;
            }
        }

    }

    /**
     * Posts the chosen status for every selected row in one request, with both buttons disabled
     * until the reply arrives so they cannot start a second post meanwhile.
     */
    public void getServerData1(final String requestURL, final String statusdata) {
        class SendPostReqAsyncTask extends AsyncTask<Void, Integer, Integer> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                decline.setEnabled(false);
                approve.setEnabled(false);
                pbHeaderProgress.setVisibility(View.VISIBLE);

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate();

            }

            @Override
            protected Integer doInBackground(Void... params) {

                try {

                    JSONArray ja=new JSONArray();

                    // Only LvId and Status carry data; the other fields are sent as empty strings.
                    // Each selected position is looked up in LvId, so selection [2, 0] sends the
                    // ids of the third and first rows, in that order.
                    for (int i=0;i<LvIdupdate.size();i++){
                        JSONObject record1 = new JSONObject();
                        record1.put("Reason", "");
                        record1.put("FrDt", "");
                        record1.put("ToDt", "");
                        record1.put("AppliedDt", "");
                        record1.put("Status", statusdata);
                        record1.put("StfName", "");
                        record1.put("LvId", LvId.get((Integer) LvIdupdate.get(i)));
                        ja.put(record1);
                    }

                    // The body has the form {"jsonstaffLeavedata":{"record":[...],"DBPath":...}},
                    // where DBPath is the connection string with each %20 replaced by a space.
                    JSONStringer userJson = new JSONStringer()
                            .object().key("jsonstaffLeavedata")
                            .object().key("record").value(ja)
                            .key("DBPath").value(DbCnString.replace("%20", " "))
                            .endObject().
                            endObject();

                    Log.d("url", userJson.toString());

                    HttpPost httpPost = new HttpPost(requestURL.trim());
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    try {
                        StringEntity stringEntity = new StringEntity(userJson.toString());
                        httpPost.setEntity(stringEntity);

                        // This client is separate from the field, so onStop does not shut down a
                        // post in progress.
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpResponse response = httpClient.execute(httpPost);
                        String responseStatus = String.valueOf(response.getStatusLine().getStatusCode());
                        org.apache.http.HttpEntity entity = response.getEntity();
                        InputStream is = entity.getContent();
                        Log.d("url", responseStatus);

                        // The body is read only to log it. Success depends on the status code
                        // alone: 200 gives 1 and anything else gives 0, as does any exception.
                        Log.d("url", convertInputStreamToString(is));

                        if (responseStatus.equalsIgnoreCase("200")) {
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
                // The screen was left while the request ran: nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                // The buttons are re-enabled on both outcomes, so the admin can retry after a
                // failure.
                decline.setEnabled(true);
                approve.setEnabled(true);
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

                    try {
                        // On success the pending list is fetched again, so the rows follow the
                        // server's current data and setJSONData1 clears the selection.
                        String getdata = serurl + "GetstafdLeavedata/" + EmId + "/status/View_alpending/" + DbCnString;
                        Log.d("url", getdata);
                        getServerData(getdata, 1);

                    } catch (Exception e) {
                    }

                }
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * Draws one row per entry of the shared lists. getCount uses Status, which is filled in step
     * with the other lists.
     */
    private class CustomAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater = null;

        public CustomAdapter(Activity a) {

            this.context = a;

            inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return Status.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows themselves do not respond to clicks; selection happens only through each row's
         * checkbox.
         */
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {

                /****** Inflate fragment_leavealeave_row.xml file for each row *******/
                convertView = inflater.inflate(R.layout.fragment_leavealeave_row, null);

                /******** View Holder Object to contain fragment_leavealeave_row.xml file elements ********/
                holder = new ViewHolder(convertView);
                /************  Set holder with LayoutInflater ************/
                convertView.setTag(holder);

            } else
                holder = (ViewHolder) convertView.getTag();

            // appydate shows the staff name, and date1 shows the range as From <FrDt>, two spaces,
            // then To <ToDt>.
            holder.appydate.setText(StfName.get(position).toString());
            holder.date1.setText("From " + FrDt.get(position).toString() + "  To " + ToDt.get(position).toString());

            holder.occation.setText(Reason.get(position).toString());

            // A row is drawn ticked exactly when it is selected, also in a recycled view.
            if (LvIdupdate.contains(position)){
                holder.checkBoxCustomized1.setChecked(true);
            }else {
                holder.checkBoxCustomized1.setChecked(false);
            }

            // A new listener is set on every bind, so a recycled checkbox updates the position it
            // now shows, not the one it was first created for.
            holder.checkBoxCustomized1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked is read after the click has toggled the box, so it gives the new
                    // state.
                    if (holder.checkBoxCustomized1.isChecked()){
                        LvIdupdate.add(position);
                    }else {
                        try {
                            // Boxing position makes this List.remove(Object), which removes the
                            // value; remove(int) would instead drop whatever element sits at that
                            // index.
                            LvIdupdate.remove(new Integer(position));
                        }catch (Exception e){

                        }
                    }
                }
            });

            // Glide shows user_icon while the photo at Imgpath loads.
            Glide.with(context).load(Imgpath.get(position).toString()).placeholder(R.drawable.user_icon).into(holder.slno);

            // Even rows get the light blue background and odd rows white. Both branches set a
            // background because a recycled view keeps the last one it had.
            if (position % 2 == 0) {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_blue50));
            } else {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_white));
            }

            return convertView;
        }

        /**
         * Caches a row's views in the row's tag, so findViewById runs once per inflated row rather
         * than on every bind.
         */
        private class ViewHolder {

            TextView date1;
            CircleImageView slno;
            TextView occation;
            TextView appydate;
            LinearLayout Lin;
            CheckBox checkBoxCustomized1;

            ViewHolder(View row) {
                date1 = (TextView) row.findViewById(R.id.date);
                slno = (CircleImageView) row.findViewById(R.id.counthol);
                occation = (TextView) row.findViewById(R.id.occation);
                appydate = (TextView) row.findViewById(R.id.appydate);
                Lin = (LinearLayout) row.findViewById(R.id.Lin);
                checkBoxCustomized1 = (CheckBox) row.findViewById(R.id.checkBoxCustomized1);

            }
        }
    }
}
