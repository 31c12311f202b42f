/*
 * Loads the marks sheet for one assessment, subject and class section from the server, shows one
 * editable row per student, and posts the edited scores and attendance back. onCreateView reads
 * login values from the "loginSaved" preferences and the selection from the fragment arguments,
 * then starts getServerData, whose reply setJSONData1 parses into parallel lists indexed by
 * student row. DataAdapter builds rows from those lists and writes edits straight back into
 * AccScore and AttStatus. The submit button runs getServerData1, which sends those lists and, on
 * HTTP 200, reloads the sheet so server values replace local edits. The back key swaps in
 * MarksEntryFragment.
 */
package com.landario.mycampuz.subfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.nekocode.badge.BadgeDrawable;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.landario.mycampuz.R;
import com.landario.mycampuz.mainfragment.MarksEntryFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MarksEntrySubFragment extends Fragment {
    /**
     * Server base URL and login values come from preferences; the fields ending in 1, plus crid1
     * and crnm1, come from the fragment arguments and identify the sheet being edited.
     */
    String serurl, DbCnString, EmId, RoId, AyId, SecId1, SecName1, ClId1, ClName1, SubId1, SubName1,
            AssId1, AssName1,AssTypeId1, AssTypeName1, clcd, aycd,crid1,crnm1;

    SharedPreferences sp;
    /**
     * Parallel lists filled by setJSONData1: index i in every list belongs to the same student,
     * and both the adapter and the submit request rely on that alignment. AccScore and AttStatus
     * are also overwritten in place by row edits.
     */
    ArrayList<String> AccScore = new ArrayList<>();
    ArrayList<String> AttStatus= new ArrayList<>();
    ArrayList<String> Lockstat = new ArrayList<>();
    ArrayList<String> MaxScore= new ArrayList<>();
    ArrayList<String> MinScore = new ArrayList<>();
    ArrayList<String> RcId = new ArrayList<>();
    ArrayList<String> StuId = new ArrayList<>();
    ArrayList<String> name = new ArrayList<>();
    ArrayList<String> slno = new ArrayList<>();
    /**
     * Parsed from the first row only; MaxScore1 is the cap the score field checks against.
     */
    double MinScore1,MaxScore1;
    TextView classsection,assensmenyt,subjexts,mins,maxs;
    ProgressBar pbHeaderProgress;
    DataAdapter adapter;
    ListView rating_list;
    LinearLayout submit;
    HttpClient httpclient;
    @Override
    public void onStop() {
        super.onStop();
        // Any error during shutdown is swallowed so stopping the screen never fails here.
        try {
            httpclient.getConnectionManager().shutdown();
        }catch (Exception e){}

    }
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_marksentrysub, container, false);
        // All login values are read from the same private preference file.
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");
        AyId = sp.getString("AyId", "");
        // These two default to null rather than to the empty string used above.
        clcd = sp.getString("clcd", null);
        aycd = sp.getString("aycd", null);
        // Requires an argument bundle carrying these keys; a key that is absent yields null, which
        // then appears in labels and requests.
        SecId1=getArguments().getString("SecId");
        SecName1=getArguments().getString("SecName");
        ClId1=getArguments().getString("ClId");
        ClName1=getArguments().getString("ClName");
        SubId1=getArguments().getString("SubId");
        SubName1=getArguments().getString("SubName");
        AssId1=getArguments().getString("AssId");
        AssName1=getArguments().getString("AssName");
        AssTypeId1=getArguments().getString("AssTypeId");
        AssTypeName1=getArguments().getString("AssTypeName");
        crid1=getArguments().getString("crid");
        crnm1=getArguments().getString("crnm");
        submit = (LinearLayout) rootView.findViewById(R.id.submit);

        classsection= (TextView) rootView.findViewById(R.id.classsection);
        assensmenyt= (TextView) rootView.findViewById(R.id.assensmenyt);
        subjexts= (TextView) rootView.findViewById(R.id.subjexts);
        mins= (TextView) rootView.findViewById(R.id.mins);
        maxs= (TextView) rootView.findViewById(R.id.maxs);

        // Labels are built as " : " plus the values, e.g. class "VI" and section "A" show as " :
        // VI A".
        classsection.setText(" : "+ ClName1 +" "+SecName1);
        assensmenyt.setText(" : "+ AssName1 +" ("+AssTypeName1+")");
        subjexts.setText(" : "+ SubName1);
        pbHeaderProgress= (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        rating_list= (ListView) rootView.findViewById(R.id.rating_list);
        try {
            String url = serurl + "select_sp_reportcard";
            Log.d("url", url);
            // Initial load; mode 1 is the only mode getServerData acts on when the reply arrives.
            getServerData(url, 1);
        } catch (Exception e) {
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    try {
                        String url = serurl + "loop_reportcard";
                        Log.d("url", url);
                        // Sends whatever the lists hold at the time of the press; before the first
                        // load completes they are empty, so an empty loopdata array is posted.
                        getServerData1(url, 1);
                    } catch (Exception e) {}
            }
        });
        return rootView;
    }

    /**
     * Posts the sheet selection as JSON on a background thread and hands the reply body, or
     * "failed", to setJSONData1 on the main thread, showing the progress bar meanwhile.
     */
    public void getServerData(String strUrl, final int iMode)
    {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... voids) {
                try
                {
                        // Request body identifying the sheet; oprtype "selbyid" selects by these
                        // ids, and usid carries the logged-in employee id.
                        JSONStringer userJson = new JSONStringer().object()
                                .key("assid").value(AssId1)
                                .key("clid").value(ClId1)
                                .key("asstypeid").value(AssTypeId1)
                                .key("subid").value(SubId1)
                                .key("secid").value(SecId1)
                                .key("clcd").value(clcd)
                                .key("aycd").value(aycd)
                                .key("oprtype").value("selbyid")
                                .key("crid").value(crid1)
                                .key("usid").value(EmId)
                                .endObject();

                        Log.d("url", userJson.toString());
                        HttpPost httpPost = new HttpPost(strUrl.trim());
                        httpPost.setHeader("Accept", "application/json");
                        httpPost.setHeader("Content-type", "application/json");
                        StringEntity se = new StringEntity(userJson.toString(), "UTF-8");
                        httpPost.setEntity(se);
                        // Execute POST request to the given URL
                        HttpClient httpClient = new DefaultHttpClient();

                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        // The status code is kept only until the body replaces it, so a non-200
                        // reply body is still returned and parsed.
                        String httpResult = String.valueOf(httpResponse.getStatusLine()
                                .getStatusCode());
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        if (inputStream != null) {
                            httpResult = convertInputStreamToString(inputStream);
                            return httpResult;
                        } else {
                            return "failed";
                        }
                }
                catch (Exception ex) {
                    // "failed" is not valid JSON, so setJSONData1 throws and swallows it, leaving
                    // the lists and list view as they were.
                    return "failed";
                }
            }

            @Override
            protected void onPostExecute(String strResult) {
                pbHeaderProgress.setVisibility(View.GONE);
                if (iMode == 1) {
                    setJSONData1(strResult);
                }
            }
        }.execute();
    }
    /**
     * Concatenates all lines with no separator, e.g. lines "{\"a\":" and "1}" give "{\"a\":1}",
     * which is enough for JSON; decoding uses the platform default charset.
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
    public void setJSONData1(String data)
    {
        try {
            Log.d("response",data);
            // Expects an object holding the array "by_sp_reportcard"; if the key is missing the
            // exception fires before any list is cleared, so old rows stay.
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("by_sp_reportcard");

            // Clearing every list before refilling keeps them equal in length and aligned when the
            // sheet is reloaded after a submit.
            AccScore.clear();
            AttStatus.clear();
            Lockstat.clear();
            MaxScore.clear();
            MinScore.clear();
            RcId.clear();
            StuId.clear();
            name.clear();
            slno.clear();



            // getString returns text for numeric values too, e.g. a score of 25 becomes "25".
            for (int i = 0; i < jsonArray.length(); i++) {

                AccScore.add(jsonArray.getJSONObject(i).getString("score").toString());
                AttStatus.add(jsonArray.getJSONObject(i).getString("attstatus").toString());
                Lockstat.add(jsonArray.getJSONObject(i).getString("freeze").toString());
                MaxScore.add(jsonArray.getJSONObject(i).getString("maxsc").toString());
                MinScore.add(jsonArray.getJSONObject(i).getString("minsc").toString());
                RcId.add(jsonArray.getJSONObject(i).getString("rid").toString());
                StuId.add(jsonArray.getJSONObject(i).getString("stuid").toString());
                name.add(jsonArray.getJSONObject(i).getString("name").toString());

                slno.add(jsonArray.getJSONObject(i).getString("slno").toString());
            }
            Log.d("response","1");

            if (!StuId.isEmpty()) {

                // Minimum and maximum are shown from the first row, treating them as the same for
                // every student.
                mins.setText(" : "+MinScore.get(0));
                maxs.setText(" : "+MaxScore.get(0));
                try{
                    // On a parse failure the earlier values stay, 0.0 on first load, and the score
                    // check in the rows uses whatever MaxScore1 holds.
                    MinScore1=Double.parseDouble(MinScore.get(0));
                    MaxScore1=Double.parseDouble(MaxScore.get(0));
                }catch (Exception e){}

                Log.d("response","2");
                // A new adapter is built on each load so the list reflects the freshly filled
                // lists.
                adapter = new DataAdapter(getActivity());
                rating_list.post(new Runnable() {
                    @Override
                    public void run() {
                        rating_list.setAdapter(adapter);
                    }
                });
            } else {
                // An empty array means no students for this selection, so a warning toast is shown
                // and the list is left untouched.
                StyleableToast st = new StyleableToast(getActivity(), "Class not Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        }catch (Exception e){}
    }

    /**
     * Row adapter over the parallel lists; positions map directly to list indexes, and edits in a
     * row update AccScore and AttStatus at the same index.
     */
    public class DataAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context mContext;

        public DataAdapter(Context c) {
            mContext = c;
            inflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * slno sets the row count; the other lists are filled alongside it, one entry per row.
         */
        public int getCount() {
            return slno.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows cannot be selected or clicked as list items, while the score field and switch
         * inside them still take input.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A fresh row is inflated on every call instead of reusing convertView, so each
            // listener below is attached to a new view and never stacks on a recycled one.
            vi = inflater.inflate(R.layout.fragment_marksentrysub_row, null);
            final ViewHolder holder = new ViewHolder(vi);
            vi.setTag(holder);

            // The row badge shows the 1-based position, e.g. position 0 shows 1.
            BadgeDrawable drawable =new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .number(position+1)
                    .badgeColor(0xFF336699)
                    .build();
            SpannableString ss = new SpannableString(TextUtils.concat(
                    "", drawable.toSpannable()));

            holder.name.setText(name.get(position));
            holder.sno.setText(ss);

            // The stored score is shown as a hint, so the field starts empty and typing replaces
            // the value.
            holder.marks.setHint(AccScore.get(position));

            // A freeze value of "Yes" in any letter case locks both the score and the attendance
            // for that row.
            if (Lockstat.get(position).equalsIgnoreCase("Yes")) {
               holder.marks.setEnabled(false);
               holder.mySwitch.setEnabled(false);
            } else {
                holder.marks.setEnabled(true);
                holder.mySwitch.setEnabled(true);
            }

            // Only a status other than "true" changes the switch; a "true" status leaves it as the
            // layout inflated it. This runs before the listener below is attached, so it writes
            // nothing to AttStatus.
            if (!(AttStatus.get(position).equalsIgnoreCase("true"))) {
                holder.mySwitch.setChecked(false);
            }
           holder.mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Remove then add at the same index replaces the entry and keeps the list
                        // length, preserving alignment with the other lists.
                        AttStatus.remove(position);
                    if (isChecked) {
                        AttStatus.add(position, "true");
                    } else {
                        AttStatus.add(position, "false");
                        // Setting "0" triggers the score watcher below, which stores "0" in
                        // AccScore when 0 does not exceed MaxScore1.
                        holder.marks.setText("0");
                    }
                }
            });


           holder.marks.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    try{
                        // With MaxScore1 50, typing "45" stores "45"; "55" resets the field to
                        // "0", which re-enters this method and stores "0". Empty or non-numeric
                        // text throws and is ignored, so clearing the field keeps the previous
                        // score.
                        double cScore =Double.parseDouble(s.toString());
                        if(cScore<=MaxScore1){
                            AccScore.remove(position);
                            AccScore.add(position,s.toString());
                        }else{
                            holder.marks.setText("0");
                            StyleableToast st = new StyleableToast(getActivity(), "marks is exceeding max score !", Toast.LENGTH_SHORT);
                            st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                            st.setTextColor(Color.WHITE);
                            st.setIcon(R.drawable.ic_warning_black_24dp);
                            st.setMaxAlpha();
                            st.show();
                        }
                    }catch (Exception e){}
                }
            });
            return vi;
        }

        /**
         * Holds the four views of one row, looked up once when the row is inflated.
         */
        private class ViewHolder {
            public TextView sno;
            public TextView name;
            public EditText marks;
            public androidx.appcompat.widget.SwitchCompat mySwitch;

            public ViewHolder(View vi) {
                sno = (TextView) vi.findViewById(R.id.sno);
                name = (TextView) vi.findViewById(R.id.name);
                marks = (BootstrapEditText) vi.findViewById(R.id.marks);
                mySwitch= (androidx.appcompat.widget.SwitchCompat) vi.findViewById(R.id.mySwitch);
            }
        }
    }

    /**
     * Posts every row's record id, score and attendance on a background thread, returning 1 for
     * HTTP 200 and 0 for any other status or error, then reports the outcome.
     */
    public void getServerData1(String strUrl, final int iMode)
    {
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

            @Override
            protected Integer doInBackground(Void... voids) {
                try {

                    JSONArray arrays = new JSONArray();
                    JSONObject jsonobj;
                    // One entry per student, taken from the same index in RcId, AccScore and
                    // AttStatus.
                    for (int i = 0; i < StuId.size(); i++) {
                        jsonobj = new JSONObject();
                        jsonobj.put("rid", RcId.get(i));
                        jsonobj.put("score", AccScore.get(i));
                        // Parsed case-insensitively, so only "true" becomes true and any other
                        // text, including null, is sent as false.
                        jsonobj.put("attstatus", Boolean.parseBoolean(AttStatus.get(i)));
                        arrays.put(jsonobj);
                    }


                        // loopdata carries the rows; usid, clcd and aycd come from the saved login
                        // and oprtype "update" marks this as a write.
                        JSONStringer attrep = new JSONStringer().object()
                                .key("loopdata").value(arrays)
                                .key("usid").value(EmId)
                                .key("oprtype").value("update")
                                .key("clcd").value(clcd)
                                .key("aycd").value(aycd)
                                .endObject();
                        Log.d("url", attrep.toString());
                        HttpPost httpPost = new HttpPost(strUrl.trim());
                        httpPost.setHeader("Accept", "application/json");
                        httpPost.setHeader("Content-type", "application/json");
                        try {
                            StringEntity se = new StringEntity(attrep.toString(), "UTF-8");
                            httpPost.setEntity(se);
                            HttpClient httpClient = new DefaultHttpClient();
                            HttpResponse httpResponse = httpClient.execute(httpPost);
                            String httpResult = String.valueOf(httpResponse.getStatusLine()
                                    .getStatusCode());
                            InputStream inputStream = httpResponse.getEntity().getContent();
                            // Only status 200 counts as success; the response body is not read.
                            if (httpResult.equalsIgnoreCase("200")) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } catch (Exception ex) {
                            // Errors while sending are reported as failure, the same as a non-200
                            // status.
                            return 0;
                        }
                }
                catch (Exception ex) {
                    return 0;
                }
            }

            @Override
            protected void onPostExecute(Integer res) {
                // The screen was left while the request ran: nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                pbHeaderProgress.setVisibility(View.GONE);
                if(res==0){
                    StyleableToast st = new StyleableToast(getActivity(), "Unable to send data !", Toast.LENGTH_SHORT);
                    st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    st.setTextColor(Color.WHITE);
                    st.setIcon(R.drawable.ic_warning_black_24dp);
                    st.setMaxAlpha();
                    st.show();
                }else{
                    StyleableToast st = new StyleableToast(getActivity(), "Request completed !", Toast.LENGTH_SHORT);
                    st.setBackgroundColor(Color.parseColor("#4caf50"));
                    st.setTextColor(Color.WHITE);
                    st.setIcon(R.drawable.ic_done_black_24dp);
                    st.setMaxAlpha();
                    st.show();
                    // After a successful save the sheet is fetched again, replacing local edits
                    // with what the server now holds.
                    try {
                        String url = serurl + "select_sp_reportcard";
                        Log.d("url", url);
                        getServerData(url, 1);
                    } catch (Exception e) {}
                }
            }
        }.execute();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The root view must take focus to receive key events, so it is made focusable and asked
        // for focus each time the screen resumes.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acting only on the key release means one back press triggers one replacement,
                // not two.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                {

                    Fragment fra2=new MarksEntryFragment();
                    FragmentManager fm2=getFragmentManager();
                    // Replaces this screen in frame_container without adding to the back stack;
                    // returning true consumes the key so the activity does not handle it as well.
                    fm2.beginTransaction().replace(R.id.frame_container, fra2).commit();
                    return true;
                }
                return false;
            }
        } );
    }
}
