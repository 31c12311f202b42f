/*
 * Lets an admin pick a staff member from a spinner, lists that person's leave requests with their
 * status, and sends status changes for a single leave back to the server. When the view is
 * created, a GET for the staff list is started; its JSON fills the index-aligned staffId and
 * staffName lists, which back the spinner. Choosing a real entry starts a second GET whose JSON
 * fills seven parallel leave lists read by CustomAdapter. Each row's two buttons post a new status
 * for that row's LvId, and a success reloads the leave list for the staff member who is selected
 * at that moment. All network work runs in AsyncTasks, and their results are handled on the main
 * thread.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.muddzdev.styleabletoastlibrary.StyleableToast;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Server address, database string and user ids come from the "loginSaved" preferences, and every
 * request is built from them. All list fields are read and written on the main thread only, in
 * AsyncTask pre and post steps, listeners and adapter calls.
 */
public class LeaveFragmentAHistory extends Fragment {
    /**
     * staffId1 and staffName1 track the current spinner entry and feed every leave-list request,
     * including the reload after a status change.
     */
    String serurl,DbCnString,EmId,RoId,staffId1,staffName1;
    SharedPreferences sp;
    ProgressBar pbHeaderProgress;
    /**
     * Kept index-aligned with staffId, so spinner position n maps to staffId n. Index 0 is always
     * the placeholder added by setJSONData1.
     */
    ArrayList<String> staffName = new ArrayList<String>();
    ArrayList<String> staffId = new ArrayList<String>();
    CoordinatorLayout coordinatorLayout;
    Spinner spinnerCustom1;
    CustomSpinnerAdapter customSpinnerAdapter;
    /**
     * Holds only the client of the most recent GET, since getServerData replaces it on every call.
     * The POST clients made in getServerData1 are never stored here.
     */
    HttpClient httpclient;
    ListView rating_list;
    CustomAdapter adapter1;
    /**
     * These seven lists hold one leave per index, are cleared and filled together, and a row's
     * position indexes all of them.
     */
    ArrayList<String> AppliedDt = new ArrayList<String>();
    ArrayList<String> FrDt = new ArrayList<String>();
    ArrayList<String> Reason = new ArrayList<String>();
    ArrayList<String> Status = new ArrayList<String>();
    ArrayList<String> StfName = new ArrayList<String>();
    ArrayList<String> ToDt = new ArrayList<String>();
    ArrayList<String> LvId = new ArrayList<String>();
    SwipeRefreshLayout swipeContainer;
    /**
     * Shuts down the connection manager of the last GET, so a request still running fails and
     * returns "failed". A null client, when no GET has started yet, throws, and the exception is
     * swallowed.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {

        }
    }
    /**
     * Request order matters: the staff-list GET starts before the spinner listener is set. Its
     * result is handled on the main thread only after this method returns, so the listener is in
     * place by then.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup vg,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_leaveahistory, vg, false);
        // A missing key yields an empty string, which then ends up inside every URL.
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");
        pbHeaderProgress = (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        rating_list = (ListView) rootView.findViewById(R.id.rating_list);
        spinnerCustom1 = (Spinner) rootView.findViewById(R.id.spinnerCustom1);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner indicator is hidden at once, and the header ProgressBar shows the
                // load instead.
                swipeContainer.setRefreshing(false);
                try {
                    // staffId1 is null until the staff list loads and is then the placeholder's
                    // empty id until a real staff member is chosen; that value goes into the URL
                    // as it stands.
                    String url = serurl + "GetstafdLeavedata" + "/" + staffId1 + "/" + "status" + "/" + "view" + "/" + DbCnString;
                    Log.d("url",url);
                    getServerData(url, 2);
                } catch (Exception e) {}
            }
        });
        try {
            // Mode 1 routes the response to setJSONData1, which fills the spinner.
            String url = serurl + "Staffmasters" + "/" +EmId + "/" + "STAFFLIST" + "/" + "Session" + "/" + RoId + "/" + "0" + "/" + "0" + "/" + "stafflist" + "/" + DbCnString;
            Log.d("url",url);
            getServerData(url, 1);
        } catch (Exception e) {}
        // Setting a new adapter usually reports position 0 to this listener, which only updates
        // staffId1 and staffName1 because the placeholder is skipped.
        spinnerCustom1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                staffId1 = staffId.get(position);
                staffName1 = staffName.get(position);
                // Position 0 is the "Select Staff :" placeholder
                if(position!=0){
                    try {
                        String url = serurl + "GetstafdLeavedata" + "/" + staffId1 + "/" + "status" + "/" + "view" + "/" + DbCnString;
                        Log.d("url",url);
                        getServerData(url, 2);
                    } catch (Exception e) {}

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return rootView;
    }
    /**
     * The mode i picks the handler for the body: 1 goes to setJSONData1, 2 goes to setJSONData2,
     * and any other value discards it. The progress bar is shown before the request and hidden
     * after it, whatever the outcome.
     */
    public void getServerData(String url, final int i) {
        new AsyncTask<Void, Void, String>() {
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {
                // "failed" is returned when the request throws or there is no content stream. It
                // then fails to parse as JSON in either handler, which leaves the current data as
                // it was.
                String result = "failed";
                try {
                    // A new client is made for each call and stored in the field, so onStop can
                    // shut down only the latest one.
                    httpclient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
                    HttpEntity en = httpResponse.getEntity();
                    InputStream is = en.getContent();
                    if (is != null) {
                        result = convertInputStreamToString(is);
                    }
                } catch (Exception e) {
                }
                return result;
            }

            protected void onPostExecute(String result) {
                pbHeaderProgress.setVisibility(View.GONE);
                if (i == 1) {
                    setJSONData1(result);
                } else if (i ==2) {
                    setJSONData2(result);
                }
            }
        }.execute();
    }
    /**
     * readLine drops the line breaks, so a multi-line body comes back joined into one line, which
     * JSON parsing tolerates. Bytes are decoded with the platform default charset, and the stream
     * is closed after a full read.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }
        inputStream.close();
        return sb.toString();
    }
    /**
     * Expects {"StaffmastersResult":[{"EmId":..,"NAME":..},..]}. For example, one record with EmId
     * "12" and NAME "X" gives staffId ["", "12"] and staffName ["Select Staff :", "X"]. Each
     * element's getString makes a JSON number such as 12 into the string "12".
     */
    public void setJSONData1(String result) {
        JSONArray results = null;
        try {
            JSONObject jObj = new JSONObject(result);
            results = jObj.getJSONArray("StaffmastersResult");
            staffId.clear();
            staffName.clear();
            // The placeholder goes in at index 0 so spinner positions line up with the lists and
            // the selection listener can skip it.
            staffId.add("");
            staffName.add("Select Staff :");
            for (int i = 0; i < results.length(); i++) {
                staffId.add(results.getJSONObject(i).getString("EmId").toString());
                staffName.add(results.getJSONObject(i).getString("NAME").toString());
            }
            // The selection resets to the placeholder until the spinner reports a pick.
            staffId1 = staffId.get(0);
            staffName1 = staffName.get(0);
            customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), staffName);
            spinnerCustom1.setAdapter(customSpinnerAdapter);
        } catch (Exception e) {
            // If parsing failed, the spinner still gets an adapter over whatever staffName holds
            // at this point. That is the old names when the body was not valid JSON, or only the
            // entries added before the failing record.
            try {
                customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), staffName);
                spinnerCustom1.setAdapter(customSpinnerAdapter);
            }catch (Exception e1){}
        }
    }
    /**
     * Expects {"GetstafdLeavedataResult":[...]}, where each record needs all seven string keys. An
     * empty array clears the list view, and an unparsable body leaves the current adapter and
     * lists untouched.
     */
    public void setJSONData2(String result) {
        JSONArray results = null;
        try {
            JSONObject jObj = new JSONObject(result);
            results = jObj.getJSONArray("GetstafdLeavedataResult");
            // All seven lists are cleared together so their lengths stay equal once the loop
            // completes.
            AppliedDt.clear();
            FrDt.clear();
            Reason.clear();
            Status.clear();
            StfName.clear();
            ToDt.clear();
            LvId.clear();
            for (int i = 0; i < results.length(); i++) {
                AppliedDt.add(results.getJSONObject(i).getString("AppliedDt").toString());
                FrDt.add(results.getJSONObject(i).getString("FrDt").toString());
                Reason.add(results.getJSONObject(i).getString("Reason").toString());
                Status.add(results.getJSONObject(i).getString("Status").toString());
                StfName.add(results.getJSONObject(i).getString("StfName").toString());
                ToDt.add(results.getJSONObject(i).getString("ToDt").toString());
                LvId.add(results.getJSONObject(i).getString("LvId").toString());
            }
            adapter1 = new CustomAdapter(getActivity());
            // Installing the adapter is posted to the ListView's queue, so it runs after the
            // current main-thread work.
            rating_list.post(new Runnable() {
                @Override
                public void run() {
                    rating_list.setAdapter(adapter1);
                }
            });
        } catch (Exception ex) { }
    }
    /**
     * Wraps the passed list by reference, so it shows later edits to that list after the spinner
     * redraws.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private final Context activity;
        private ArrayList<String> asr;


        /**
         * Field initialisers run before this body no matter where they appear in the class, so the
         * inflater set here is not reset to null by the declaration below.
         */
        public CustomSpinnerAdapter(Context context,  ArrayList<String> asr) {
            this.asr = asr;
            activity = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        private LayoutInflater inflater = null;



        /**
         * Inflates a new row every time and ignores the recycled view cv, so each drop-down entry
         * is built fresh.
         */
        @Override
        public View getDropDownView(int position, View cv, ViewGroup parent) {
            cv = inflater.inflate(R.layout.custom_login_spinner_item, null);
            TextView label = (TextView) cv.findViewById(R.id.txt);
            label.setText(asr.get(position));
            return cv;


        }

        /**
         * The closed spinner shows the selected name in black, whatever colour the layout sets.
         */
        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            cv = inflater.inflate(R.layout.custom_login_spinner, null);
            TextView t1=(TextView)cv.findViewById(R.id.txt);
            t1.setText(asr.get(position));
            t1.setTextColor(Color.parseColor("#000000"));
            return cv;
        }
    }

    /**
     * Renders one row per leave from the fragment's parallel lists, and its count comes from
     * Status.size().
     */
    private class CustomAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater = null;

        public CustomAdapter(Activity context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return Status.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Returning false makes rows not selectable as list items. Clicks on the decline and
         * approve views inside a row still work, because those views have their own listeners.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView slno,appydate,date1,occation,button1,button2;
            LinearLayout decline,approve,Lin;

            ViewHolder(View v) {
                date1 = (TextView) v.findViewById(R.id.date);
                slno = (TextView) v.findViewById(R.id.counthol);
                occation = (TextView) v.findViewById(R.id.occation);
                appydate = (TextView) v.findViewById(R.id.appydate);
                button1 = (TextView) v.findViewById(R.id.button1);
                button2 = (TextView) v.findViewById(R.id.button2);
                decline = (LinearLayout) v.findViewById(R.id.decline);
                approve = (LinearLayout) v.findViewById(R.id.approve);
                Lin = (LinearLayout) v.findViewById(R.id.Lin);
            }
        }

        /**
         * Rows are recycled: a new view is inflated only when vi is null, and its ViewHolder rides
         * in the tag. Every field the branches below set must therefore be set again on each call,
         * or the previous row's value shows.
         */
        @Override
        public View getView(final int position, View vi, ViewGroup parent) {
            ViewHolder holder;
            if (vi == null) {
                vi = inflater.inflate(R.layout.fragment_leaveahistory_row, null);
                holder = new ViewHolder(vi);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            holder.appydate.setText("Applied on : "+AppliedDt.get(position).toString());
            holder.date1.setText("From "+FrDt.get(position).toString()+"  To "+ ToDt.get(position).toString());
            holder.occation.setText(Reason.get(position).toString());
            final String status =Status.get(position).toString();
            // Status is compared without regard to case. "Pending" shows P with labels
            // Decline/Approve, "Declined" shows D with labels Pending/Approve, and anything else
            // shows A. The A branch sets no background on the decline and approve views, so they
            // keep the inflated layout's or a recycled row's backgrounds.
            if (status.equalsIgnoreCase("Pending")){
                holder.slno.setText("P");
                holder.slno.setBackgroundResource(R.drawable.red_cir);
                holder.button1.setText("Decline");
                holder.button2.setText("Approve");
                holder.decline.setBackgroundResource(R.drawable.button_orange);
                holder.approve.setBackgroundResource(R.drawable.button_green);

            }else if (status.equalsIgnoreCase("Declined")){
                holder.slno.setText("D");
                holder.slno.setBackgroundResource(R.drawable.gray_cir);
                holder.button1.setText("Pending");
                holder.button2.setText("Approve");
                holder.decline.setBackgroundResource(R.drawable.button_red);
                holder.approve.setBackgroundResource(R.drawable.button_green);
            }else {
                // Any other status is an approved leave: the left button declines it. A reused row
                // view gets the labels and the circle again.
                holder.slno.setText("A");
                holder.slno.setBackgroundResource(R.drawable.green_cir);
                holder.button1.setText("Decline");
                holder.button2.setText("Approve");
            }
            // Rows alternate backgrounds by parity: position 0 is blue50, 1 is white, 2 is blue50
            // again.
            if (position % 2 == 0) {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_blue50));
            } else {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_white));
            }

            // The listeners are attached again on every bind, so each click captures this bind's
            // position and holder rather than those of an earlier row.
            final ViewHolder finalHolder = holder;
            // The label is read at click time. For example, a Declined row shows "Pending", and
            // the replace leaves it as "Pending", because the text has no "Decline" in it.
            holder.decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The button's label names the new status: "Decline" saves "Declined", as
                        // the approvals screen does, and "Pending" saves "Pending".
                        String saveval = finalHolder.button1.getText().toString().replace("Decline", "Declined");
                        String url = serurl + "Savestfleavstat";
                        Log.d("url", saveval +" "+url);
                        getServerData1(url,saveval,position);
                    } catch (Exception e) {
                    }
                }
            });
            holder.approve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Approve always sends "Approved", even for a leave that already has that
                        // status.
                        String saveval = "Approved";
                        String url = serurl + "Savestfleavstat";
                        Log.d("url", saveval +" "+url);
                        getServerData1(url,saveval,position);
                    } catch (Exception e) {
                    }
                }
            });
            return vi;
        }
    }
    /**
     * Posts one status change for the leave at postion and reloads the list when the server
     * answers 200. The request runs on a new client that is never stored, so onStop does not stop
     * it.
     */
    public void getServerData1(String url1,String statusdata, final int postion) {
        // The leave is looked up here, on the main thread, before a reload can refill LvId.
        final String lvid = LvId.get(postion);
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
            protected Integer doInBackground(Void... params) {
                try {
                    JSONArray jsonarray = new JSONArray();
                    // Only Status and LvId carry values, and every other field of the record goes
                    // out as an empty string.
                    JSONObject j1 = new JSONObject();
                    j1.put("Reason", "");
                    j1.put("FrDt", "");
                    j1.put("ToDt", "");
                    j1.put("AppliedDt", "");
                    j1.put("Status", statusdata);
                    j1.put("StfName", "");
                    j1.put("LvId", lvid);
                    jsonarray.put(j1);
                    // Builds {"jsonstaffLeavedata":{"record":[...],"DBPath":...}}. DBPath turns
                    // each "%20" back into a space, so "My%20Db" is sent as "My Db", while the
                    // URLs keep the encoded form.
                    JSONStringer userJson = new JSONStringer().object().key("jsonstaffLeavedata").object()
                            .key("record").value(jsonarray)
                            .key("DBPath").value(DbCnString.replace("%20", " "))
                            .endObject().endObject();
                    Log.d("url", userJson.toString());
                    HttpPost httpPost = new HttpPost(url1.trim());
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    try {
                        StringEntity strJson = new StringEntity(userJson.toString());
                        httpPost.setEntity(strJson);
                        HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
                        String statuscode = String.valueOf(httpResponse.getStatusLine()
                                .getStatusCode());
                        HttpEntity entity = httpResponse.getEntity();
                        InputStream is = entity.getContent();
                        Log.d("url", statuscode);
                        Log.d("url", convertInputStreamToString(is));
                        // Success means exactly status 200, and the body is only logged. Any other
                        // code or any exception returns 0.
                        if (statuscode.equalsIgnoreCase("200")) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } catch (Exception e) {
                        return 0;
                    }
                } catch (Exception ex) {
                    return 0;
                }
            }

            // Runs on the main thread and shows a red warning toast on 0, or a green toast on
            // success.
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
                    // The reload uses the current staffId1, so it refreshes whichever staff member
                    // the spinner shows at that moment.
                    try {
                        String url = serurl + "GetstafdLeavedata" + "/" + staffId1 + "/" + "status" + "/" + "view" + "/" + DbCnString;
                        Log.d("url",url);
                        getServerData(url, 2);
                    } catch (Exception e) {}
                }
            }
        }.execute();
    }
}
