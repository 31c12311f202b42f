/*
 * Shows the assessments available to the logged-in employee in a spinner and, for the chosen one,
 * lists its portion rows, which can be edited in a dialog. onCreateView reads login values from
 * shared preferences and starts AssesmentFuc, whose GET reply fills AssId/AssName and installs the
 * spinner adapter. Choosing an item stores AssId1 and calls UrlFuc, whose POST reply refills the
 * eleven parallel row lists before a new CustomAdapter is set on the list. Every row list is read
 * at the same index, so they must always be cleared and filled together. After the dialog submits,
 * portionSubmit reloads the rows for the current AssId1.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.dalmerel.roundedletterview.RoundedLetterView;
import com.landario.mycampuz.R;
import com.landario.mycampuz.dilog.PortionDilog;
import com.victor.loading.rotate.RotateLoading;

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
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PortionAsesment extends Fragment implements PortionDilog.PortionSubmitInterface {

    ListView list;
    String name;
    /**
     * AssId and AssName are parallel lists indexed by spinner position; AssName is also the list
     * object the spinner adapter shows.
     */
    ArrayList<String> AssId = new ArrayList<>();
    ArrayList<String> AssName = new ArrayList<>();
    /**
     * Row lists for the portion table: entry i of each list belongs to the same row, and getCount
     * takes its size from AssTypeId.
     */
    ArrayList<String> AssTypeId = new ArrayList<>();
    ArrayList<String> ClName = new ArrayList<>();
    ArrayList<String> DbCnStringold = new ArrayList<>();
    ArrayList<String> Portion = new ArrayList<>();
    ArrayList<String> SubName = new ArrayList<>();
    ArrayList<String> assid = new ArrayList<>();
    ArrayList<String> Astypenm = new ArrayList<>();
    ArrayList<String> status = new ArrayList<>();
    ArrayList<String> clid = new ArrayList<>();
    ArrayList<String> subid = new ArrayList<>();
    ArrayList<String> asdt = new ArrayList<>();
    Spinner spinnerCustom2;
    private static final String TAG = "PortionAsesment";
    public CustomAdapter adapter1;
    RotateLoading rotateLoading;
    /**
     * AssId1 and AssName1 hold the current spinner choice; AssId1 goes into the POST body built in
     * getServerData.
     */
    String EmId, RoId, serurl, DbCnString, AssId1, AssName1, AyId;
    HttpClient httpclient;
    SharedPreferences sp;
    private SwipeRefreshLayout swipeContainer;

    public PortionAsesment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.portionadd, container, false);
        list = (ListView) rootView.findViewById(R.id.rating_list);
        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        sp = getActivity().getSharedPreferences("loginSaved",
                Context.MODE_PRIVATE);
        // The login values come from the "loginSaved" preferences; DbCnString defaults to null
        // rather than "", so a missing value gives the text "null" in the GET path and makes the
        // replace call in getServerData throw.
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", null);
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");
        AyId = sp.getString("AyId", "");
        // Only starts the request; the reply arrives later on the UI thread, after the rest of
        // this method has run.
        AssesmentFuc();
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                try {
                    // Reloads only the assessment list; the rows are reloaded when the new spinner
                    // adapter leads to a selection callback.
                    AssesmentFuc();
                    // No portion list has loaded yet before the first reply.
                    if (adapter1 != null) {
                        // This redraws the rows already held; the reloaded data has not arrived
                        // yet, since AssesmentFuc returns before its request completes.
                        adapter1.notifyDataSetChanged();
                    }
                    // The spinner is stopped straight away, not when the reply comes.
                    swipeContainer.setRefreshing(false);
                } catch (Exception exception) {

                }

            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        spinnerCustom2 = (Spinner) rootView.findViewById(R.id.spinnerCustom2);
        spinnerCustom2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // AssId and AssName are filled in the same loop, so any spinner position is valid
                // for both.
                AssId1 = AssId.get(position);
                AssName1 = AssName.get(position);
                try {
                    UrlFuc();
                } catch (Exception e) {
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }

    private void AssesmentFuc() {
        try {
            // Builds a GET path from the stored values, e.g. EmId "5" and RoId "2" give serurl +
            // "Assesmentlist/5/2/" + DbCnString.
            String url = serurl + "Assesmentlist/" + EmId + "/" + RoId + "/" + DbCnString;
            Log.d("url", url);
            getServerAssesData(url);
        } catch (Exception e) {
        }
    }

    public void getServerAssesData(final String url) {

        // doInBackground runs off the UI thread and onPostExecute on it, so the views are only
        // touched in setJSONData1.
        class HttpAsyncTaskAsses extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected String doInBackground(Void... urls) {
                try {
                    httpclient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(url);
                    // "failed" is not JSON, so for a failed request the JSONObject constructor in
                    // setJSONData1 throws and the spinner keeps its old contents.
                    String result = "failed";
                    HttpResponse httpResponse = httpclient.execute(httpGet);
                    // receive response as inputStream
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    // convert inputstream to string
                    if (inputStream != null) {
                        result = convertInputStreamToString(inputStream);
                    }

                    return result;

                } catch (Exception e) {
                    return "failed";
                }
            }

            // onPostExecute displays the results of the AsyncTask.
            @Override
            protected void onPostExecute(String result) {
                setJSONData1(result);

            }
        }

        HttpAsyncTaskAsses task = new HttpAsyncTaskAsses();
        task.execute();
    }

    public void setJSONData1(String json) {
        try {

            // Expects {"AssesmentlistResult":[{"AssId":...,"AssName":...},...]}; each entry must
            // have both keys or getString throws and the loop stops midway.
            JSONObject jsonResponse = new JSONObject(json);
            JSONArray jsonarr = jsonResponse.getJSONArray("AssesmentlistResult");
            // Cleared before refilling so a refresh does not append duplicates; the old spinner
            // adapter holds this same list object, so it sees the change too.
            AssId.clear();
            AssName.clear();
            for (int i = 0; i < jsonarr.length(); i++) {
                JSONObject menuObject = jsonarr.getJSONObject(i);
                String AssId1 = menuObject.getString("AssId").toString();
                String AssName1 = menuObject.getString("AssName").toString();

                AssId.add(AssId1);
                AssName.add(AssName1);
            }
            // Picks the first assessment by default, so AssId1 is set even before any selection
            // event; on an empty reply the previous choice stays.
            if (!AssId.isEmpty()) {
                AssId1 = AssId.get(0);
                AssName1 = AssName.get(0);
            }
            // The adapter gets the AssName list itself, so its items follow any later changes to
            // that list.
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(
                    getActivity(), AssName);
            spinnerCustom2.setAdapter(adapter);
        } catch (Exception e) {
        }

    }

    public void UrlFuc() {
        // The URL is fixed; the chosen assessment travels in the POST body, not in the path.
        String url = serurl + "GetAsschportions";
        Log.d("url", url);
        getServerData(url);
    }

    public void getServerData(final String url) {

        class HttpAsyncTask1 extends AsyncTask<String, Integer, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected String doInBackground(String... urls) {
                try {

                    // DbCnString is kept with spaces encoded for the GET path; the JSON body needs
                    // them literal, e.g. "My%20Db" becomes "My Db".
                    String DBPath = DbCnString.replace("%20", " ");
                    // The body has the shape
                    // {"jsonAsportion":{"emid":...,"assid":...,"roleid":...,"DBPath":...}}.
                    JSONStringer userJson = new JSONStringer()
                            .object()
                            .key("jsonAsportion")
                            .object()
                            .key("emid").value(EmId)
                            .key("assid").value(AssId1)
                            .key("roleid").value(RoId)
                            .key("DBPath").value(DBPath)
                            .endObject()
                            .endObject();
                    Log.d("url1", userJson.toString());

                    HttpPost httpPost = new HttpPost(url.trim());
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    httpPost.setEntity(new StringEntity
                            (userJson.toString(), "UTF-8"));
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient
                            .execute(httpPost);
                    String statusCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
                    HttpEntity entity = httpResponse.getEntity();
                    InputStream inputStream = entity.getContent();
                    String response = convertInputStreamToString(inputStream);
                    Log.d("url2", response);
                    // Only a 200 reply is passed on; for any other status the body is logged and
                    // dropped.
                    if (statusCode.equalsIgnoreCase("200")) {
                        return response;
                    }

                } catch (Exception e) {
                }
                // null stands for every failure, both exceptions and non-200 replies, and is what
                // onPostExecute tests for.
                return null;
            }

            // onPostExecute displays the results of the AsyncTask.
            @Override
            protected void onPostExecute(final String result) {
                // request failed or returned a non-200 status, or the screen was left meanwhile
                if (result == null || getActivity() == null) {
                    return;
                }
                Log.d("url3", result);
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    JSONArray jsonarr = jsonResponse.getJSONArray("GetAsschportionsResult");

                    // All eleven lists are cleared together so they keep equal lengths for the
                    // adapter's index lookups.
                    AssTypeId.clear();
                    ClName.clear();
                    DbCnStringold.clear();
                    Portion.clear();
                    SubName.clear();
                    assid.clear();
                    Astypenm.clear();
                    status.clear();
                    clid.clear();
                    subid.clear();
                    asdt.clear();


                    for (int i = 0; i < jsonarr.length(); i++) {
                        JSONObject menuObject = jsonarr.getJSONObject(i);

                        // Every key is required; if one is missing, JSONException ends the loop,
                        // the lists stay cleared or partly filled and no new adapter is set.
                        String AssTypeId1 = menuObject.getString("AssTypeId").toString();
                        String ClName1 = menuObject.getString("ClName").toString();
                        String DBPath = menuObject.getString("DBPath").toString();
                        String Portion1 = menuObject.getString("Portion").toString();
                        String SubName1 = menuObject.getString("SubName").toString();
                        String assid1 = menuObject.getString("assid").toString();
                        String Astypenm1 = menuObject.getString("Astypenm").toString();
                        String status1 = menuObject.getString("status").toString();
                        String clid1 = menuObject.getString("clid").toString();
                        String subid1 = menuObject.getString("subid").toString();
                        String asdt1 = menuObject.getString("asdt").toString();

                        AssTypeId.add(AssTypeId1);
                        ClName.add(ClName1);
                        DbCnStringold.add(DBPath);
                        Portion.add(Portion1);
                        SubName.add(SubName1);
                        assid.add(assid1);
                        Astypenm.add(Astypenm1);
                        status.add(status1);
                        subid.add(subid1);
                        clid.add(clid1);
                        asdt.add(asdt1);
                        Log.d("url4", "" + AssTypeId + " " + ClName + " " + Portion);
                    }
                    // The adapter holds no copy of the data; it reads the fragment's lists at draw
                    // time.
                    adapter1 = new CustomAdapter(getActivity());
                    // setAdapter is posted to the list's message queue, so it runs after the
                    // current callback ends.
                    list.post(new Runnable() {
                        public void run() {
                            list.setAdapter(adapter1);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i("url", result);
            }

        }

        HttpAsyncTask1 task1 = new HttpAsyncTask1();
        task1.execute();
    }

    /**
     * Lines are joined without their line breaks, which is harmless for JSON; InputStreamReader
     * here uses the platform's default charset.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        StringBuilder sb = new StringBuilder();
        while ((line = bufferedReader.readLine()) != null)
            sb.append(line);
        // Closing the underlying stream also ends the reader that wraps it.
        inputStream.close();
        return sb.toString();

    }

    /**
     * Draws one portion row per entry of the fragment's row lists; getItem and getItemId both
     * return just the position.
     */
    private class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        Context context;

        public CustomAdapter(FragmentActivity fragmentActivity) {
            context = fragmentActivity;
            inflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {
            return AssTypeId.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * No row can be selected or clicked as a whole; the only click target is the editportion
         * area inside each row.
         */
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // convertView is not reused; every call inflates a fresh row.
            vi = inflater.inflate(R.layout.fragment_portion_add_row, null);
            ViewHolder holder = new ViewHolder(vi);
            vi.setTag(holder);
            holder.grade.setText(ClName.get(position).toString());
            holder.portion.setText(Portion.get(position).toString());
            holder.subject.setText(SubName.get(position).toString());
            holder.asdt.setText(asdt.get(position).toString());
            // The serial number is 1-based: position 0 shows "1".
            holder.slno.setTitleText((position + 1) + "");
            // Rows alternate colour: positions 0, 2, 4 get the blue background, 1, 3, 5 white.
            if (position % 2 == 0) {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_blue50));
            } else {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_white));
            }
            // position is final so the listener reads the entries of the row it was created for.
            holder.editportion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bundle carries the row's ids and current portion text for the dialog to
                    // use.
                    Bundle bundle = new Bundle();
                    bundle.putString("EmId", EmId);
                    bundle.putString("clid", clid.get(position).toString());
                    bundle.putString("subid", subid.get(position).toString());
                    bundle.putString("assid", assid.get(position).toString());
                    bundle.putString("AssTypeId", AssTypeId.get(position).toString());
                    bundle.putString("Portion", Portion.get(position).toString());
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    PortionDilog portionDilog = new PortionDilog();
                    portionDilog.setArguments(bundle);
                    // Sets this fragment, which implements PortionSubmitInterface, as the dialog's
                    // target fragment.
                    portionDilog.setTargetFragment(PortionAsesment.this,0);
                    portionDilog.setStyle(DialogFragment.STYLE_NO_TITLE,0);
                    portionDilog.show(manager,"Standard");
                    Log.d(TAG, "onClick: "+clid.get(position).toString());
                }
            });
            return vi;
        }

        private class ViewHolder {
            TextView grade, portion, subject, asdt;
            LinearLayout editportion, Lin;

            RoundedLetterView slno;

            ViewHolder(View view) {
                grade = (TextView) view.findViewById(R.id.grade);
                portion = (TextView) view.findViewById(R.id.portion);
                slno = (RoundedLetterView) view.findViewById(R.id.slno);
                editportion = (LinearLayout) view.findViewById(R.id.editportion);
                Lin = (LinearLayout) view.findViewById(R.id.Lin);
                subject = (TextView) view.findViewById(R.id.subject);
                asdt = (TextView) view.findViewById(R.id.asdt);
            }
        }
    }

    /**
     * Shows assessment names in the spinner: getDropDownView draws the open list from asr and
     * getView draws the closed spinner in black.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements
            SpinnerAdapter {

        private final Context activity;
        private ArrayList<String> asr;
        private LayoutInflater inflater = null;

        public CustomSpinnerAdapter(Context context, ArrayList<String> asr) {
            this.asr = asr;
            activity = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        // This funtion called for each row ( Called data.size() times )
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            View rowView = inflater.inflate(
                    R.layout.custom_login_spinner_item, null);

            TextView txt = (TextView) rowView.findViewById(R.id.txt);
            // Called once for each visible row of the open drop-down.
            txt.setText(asr.get(position));
            return rowView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // get a view
            View customSpinnerView = inflater.inflate(
                    R.layout.custom_login_spinner, null);

            TextView textView = (TextView) customSpinnerView
                    .findViewById(R.id.txt);
            // set text view text and colour
            textView.setText(AssName.get(position));
            textView.setTextColor(Color.parseColor("#000000"));
            return customSpinnerView;
        }
    }

    /**
     * Reloads the portion rows for the assessment still held in AssId1, so the edited row shows
     * its new value.
     */
    @Override
    public void portionSubmit() {
        UrlFuc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused for its key listener to get the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts only on the release of the back key; returning true consumes it, while
                // other keys return false and are passed on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Swaps in a new HomeFragment without adding a back stack entry, so the back
                    // key does not return here.
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();

                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
