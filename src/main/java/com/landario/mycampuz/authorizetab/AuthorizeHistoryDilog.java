/*
 * Shows a dialog listing one student's leave-request history, fetched from the server. On creation
 * it reads connection settings from the "loginSaved" preferences and the student and class
 * identifiers from the fragment arguments, then posts a JSON request built from them on a
 * background task. The response array is split into six parallel lists, one per field, that share
 * a row index. The inner adapter reads those lists by position, setting a status letter and colour
 * and alternating shading on each row. onResume stretches the dialog window to full width.
 */
package com.landario.mycampuz.authorizetab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.landario.mycampuz.R;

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

/**
 * Expects the arguments EmId, StuId, ClId1, SecId1, clname, secname and stuname; with no arguments
 * bundle, onCreateView throws a NullPointerException.
 */
public class AuthorizeHistoryDilog extends DialogFragment {

    private static final String TAG = "AuthorizeHistoryDilog";
    SharedPreferences sp;
    String StuId,EmId,serurl,DbCnString,RoId,SecId1,ClId1,AyId;
    HttpClient httpclient;
    /**
     * Parallel lists: index i in each holds a field of the i-th returned request. They are filled
     * together in onPostExecute and read by index in getView, so their lengths must match.
     */
    ArrayList<String> FrDt=new ArrayList<String>();
    ArrayList<String> LvId =new ArrayList<String>();
    ArrayList<String> Name =new ArrayList<String>();
    ArrayList<String> Reason=new ArrayList<String>();
    ArrayList<String> Status =new ArrayList<String>();
    ArrayList<String> ToDt =new ArrayList<String>();
    TextView hdrtxt;
    ListView rating_list;
    ImageView close;
    String clname,stuname,secname;
    CustomAdapter adapter1;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View dialogLayout = inflater.inflate(R.layout.dilog_authorize_history, container, false);
        // A missing DbCnString stays null; the replace call in doInBackground then throws, the
        // catch returns null and the user gets the connection toast.
        sp=getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl=sp.getString("serurl", "");
        DbCnString=sp.getString("DbCnString", null);
        RoId=sp.getString("RoId", "");
        AyId=sp.getString("AyId", "");
        EmId=getArguments().getString("EmId");
        StuId=getArguments().getString("StuId");
        ClId1=getArguments().getString("ClId1");
        SecId1=getArguments().getString("SecId1");
        clname=getArguments().getString("clname");
        secname=getArguments().getString("secname");
        stuname=getArguments().getString("stuname");

        hdrtxt=(TextView) dialogLayout.findViewById(R.id.hdrtxt);
        hdrtxt.setText(stuname);
        close=(ImageView) dialogLayout.findViewById(R.id.close);
        rating_list = (ListView) dialogLayout.findViewById(R.id.rating_list);

        // Only starts the request; the rows arrive later on the main thread, after this view has
        // been returned.
        StudentListFuc();

        close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }

                });

        return dialogLayout;
    }

    public void StudentListFuc() {
        // The method name is appended with no separator, so serurl must carry its own trailing
        // slash, e.g. "api/" gives "api/GetStuleavrqst".
        String Url11 = serurl+"GetStuleavrqst";
        Log.d("url",Url11);
        getServerData(Url11);
    }

    private void getServerData(final String Url) {
        // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker
        // thread; the fields it reads are set in onCreateView before this starts.
        new AsyncTask<Void, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.d(TAG, "Background entered");
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    Log.d(TAG, "JSON clicked");

                    // The stored string has spaces as "%20"; they are turned back into spaces
                    // before being sent as "DBPath".
                    String DBPath=DbCnString.replace("%20", " ");
                    // All fields sit inside a "jsonleavrqst" object, alongside the fixed values
                    // oprtype "historyd", an empty status and lvid 0.
                    JSONStringer userJson = new JSONStringer()
                            .object().key("jsonleavrqst").object()
                            .key("stuid").value(StuId)
                            .key("clid").value(ClId1)
                            .key("secid").value(SecId1)
                            .key("roleid").value(RoId)
                            .key("emid").value(EmId)
                            .key("oprtype").value("historyd")
                            .key("status").value("")
                            .key("lvid").value(0)
                            .key("DBPath").value(DBPath)
                            .endObject().endObject();

                    Log.d("urldata", userJson.toString());
                    // Trimming keeps stray whitespace in the stored base URL out of the request
                    // line.
                    HttpPost httppost = new HttpPost(Url.trim());
                    httppost.setHeader("Accept", "application/json");
                    httppost.setHeader("Content-type", "application/json");
                    // UTF-8 is given explicitly so that non-ASCII characters in the identifiers or
                    // DBPath encode predictably.
                    StringEntity se = new StringEntity(userJson.toString(),"UTF-8");

                    httppost.setEntity(se);
                    // A blocking call, so it must stay on the worker thread; any network or
                    // protocol failure falls to the catch.
                    HttpResponse response = new DefaultHttpClient().execute(httppost);
                    String result = convertInputStreamToString(response.getEntity()
                            .getContent());
                    // The body is returned whatever the status code.
                    return result;
                } catch (Exception e) {
                    // Null marks failure for onPostExecute, where new JSONObject(null) throws and
                    // the toast branch runs.
                    return null;
                }

            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // Expected shape: an object whose "GetStuleavrqstResult" array holds rows with
                    // FrDt, LvId, Name, Reason, Status and ToDt; if that key is absent,
                    // getJSONArray throws.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("GetStuleavrqstResult");
                    Log.d(TAG, "onPostExecute:2 "+jsonArray);

                    // Cleared first so that a repeated call replaces the rows instead of appending
                    // to them.
                    FrDt.clear();
                    LvId.clear();
                    Name.clear();
                    Reason.clear();
                    Status.clear();
                    ToDt.clear();


                    // getString throws on a missing key, so one incomplete row ends the loop in
                    // the catch and no adapter is attached.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        FrDt.add(jsonArray.getJSONObject(i).getString("FrDt").toString());
                        LvId.add(jsonArray.getJSONObject(i).getString("LvId").toString());
                        Name.add(jsonArray.getJSONObject(i).getString("Name").toString());
                        Reason.add(jsonArray.getJSONObject(i).getString("Reason").toString());
                        Status.add(jsonArray.getJSONObject(i).getString("Status").toString());
                        ToDt.add(jsonArray.getJSONObject(i).getString("ToDt").toString());

                    }
                    // If the dialog has been detached, getActivity() is null and the adapter
                    // constructor throws, which the catch below handles.
                    adapter1 = new CustomAdapter( getActivity());
                    rating_list.post(new Runnable() {
                        public void run() {
                            rating_list.setAdapter(adapter1);
                        }
                    });


                } catch (Exception e) {
                    // No answer, or one that does not parse: the empty list is not left unexplained.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Connection error !", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }.execute();
    }


    private class CustomAdapter extends BaseAdapter {
        Context context;

        private LayoutInflater inflater = null;

        public CustomAdapter(Activity act) {
            context = act;
            inflater = (LayoutInflater) context


                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Returning false for every position makes the rows neither clickable nor selectable.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;

        }

        @Override
        public int getCount() {
            // The row count comes from FrDt alone; the other five lists are indexed on the
            // assumption that they are the same length.
            return FrDt.size();
        }

        @Override
        public Object getItem(int position) {
            // Hands back the position itself, not the row's data.
            return position;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vi;

            // A row view is inflated only when none is available for recycling; its looked-up
            // views are kept in the tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.authorizehistory_dialog_row, null);

                vi = new ViewHolder(convertView);
                convertView.setTag(vi);

            } else {
                vi = (ViewHolder) convertView.getTag();
            }

            vi.occation.setText(Reason.get(position).toString());
            vi.date.setText("From " +FrDt.get(position).toString() +"  To "+ ToDt.get(position).toString());
            // Every row shows the same class and section, taken from the arguments.
            vi.clnamefield.setText(clname+" "+secname);


            String status=Status.get(position).toString();

                // Case-insensitive mapping: "Pending" gives P on red, "Declined" gives D on gray,
                // and any other value, including an empty one, gives A on green.
                if(status.equalsIgnoreCase("Pending"))
                {
                vi.slno.setText("P");
                vi.slno.setBackgroundResource(R.drawable.red_cir);
                }
                else if(status.equalsIgnoreCase("Declined")){
                vi.slno.setText("D");
                vi.slno.setBackgroundResource(R.drawable.gray_cir);
                }
                else {
                vi.slno.setText("A");
                vi.slno.setBackgroundResource(R.drawable.green_cir);
                }
            // Even positions (0, 2, 4) get blue50 and odd ones get white. Both branches are needed
            // because a recycled view keeps its old background.
            if (position % 2 == 0) {
                vi.Lin.setBackground(getResources().getDrawable(R.color.material_blue50));

            } else {
                vi.Lin.setBackground(getResources().getDrawable(R.color.material_white));

            }

            return convertView;
        }

        private class ViewHolder {
            TextView clnamefield, slno, namedata, date, occation;
            LinearLayout Lin;

            public ViewHolder(View base) {
                slno = (TextView) base.findViewById(R.id.counthol);
                occation = (TextView) base.findViewById(R.id.occation);
                Lin = (LinearLayout) base.findViewById(R.id.Lin);
                clnamefield = (TextView) base.findViewById(R.id.clnamefield);
                date = (TextView) base.findViewById(R.id.date);
            }
        }
    }

    /**
     * Lines are joined without their line breaks, so "a\nb" becomes "ab", which is harmless for
     * JSON. The reader uses the platform default charset, and the stream is closed once it is
     * exhausted.
     */
    private static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    @Override
    public void onResume() {
        // getDialog() is non-null here because the fragment is showing as a dialog; MATCH_PARENT
        // width overrides the narrower default dialog width.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Full width, height wrapping the content
        params.width =  WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Set layout parameter for the window
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

}
