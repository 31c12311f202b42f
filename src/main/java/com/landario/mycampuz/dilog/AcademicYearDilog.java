/*
 * Shows a dialog that lists academic years and uses the chosen one to finish a staff login.
 * onCreateView reads the "loginSaved" preferences and passes the saved year JSON to setJSONData,
 * which fills the parallel AyId and AyName lists that CustomAdapter displays. Tapping a row
 * records chosenAyId, shows a progress dialog and calls getServerData in mode 2, which hands the
 * reply to setJSONData1. That method saves the connection values and starts mode 3, the staff
 * login, whose reply goes to setJSONData2. Each request puts its client in the shared httpclient
 * field, which onStop shuts down.
 */
package com.landario.mycampuz.dilog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AcademicYearDilog extends DialogFragment{
    /**
     * The first five values come from preferences in onCreateView, and the Em/Ro/Us values are
     * filled from the login reply in setJSONData2.
     */
    String id,password,username,acadmicyear,serurl,EmFName,EmId,RoId,UsId,UsNm,UsPw;
    /**
     * AyId and AyName are parallel: the same index gives the id and the display name of one year,
     * and setJSONData always replaces both together.
     */
    ArrayList<String> AyId=new ArrayList<>();
    /**
     * Set when a row is tapped and saved by setJSONData1 under both "AyId" and "aycd".
     */
    String chosenAyId;
    ArrayList<String> AyName=new ArrayList<>();
    SharedPreferences sp;
    LinearLayout content;
    HttpClient httpclient;
    CustomAdapter adapter1;
    ListView list;
    /**
     * Created and shown by the row click handler, then dismissed in getServerData's onPostExecute.
     */
    private ProgressDialog pDialog;
    @Override
    public void onStop() {
        super.onStop();
        try{
            // Shuts down the client of the most recent request. If no request has run, the field
            // is null and the exception is swallowed here.
            httpclient.getConnectionManager().shutdown();
        }catch (Exception e) {

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.dilod_academic_year, container, false);
        sp= getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        list = (ListView) view.findViewById(R.id.listView2);
        content = (LinearLayout) view.findViewById(R.id.content);
        id=sp.getString("id", "");
        password=sp.getString("password", "");
        username=sp.getString("username", "");
        serurl=sp.getString("serurl", "");
        // Defaults to null, not "", so a missing saved list cannot be parsed in setJSONData.
        acadmicyear=sp.getString("acadmicyear", null);
        try{
            // setJSONData catches its own parse errors and shows a snackbar, so this try only
            // guards the call itself.
            setJSONData(acadmicyear);
        }catch (Exception e){

        }

        return view;
    }

    /**
     * Runs an HTTP GET off the main thread and delivers the body, or "failed", on the main thread.
     * dt selects the handler: 2 goes to setJSONData1 and 3 goes to setJSONData2. Any other value
     * only dismisses the progress dialog.
     */
    public void getServerData(final String url,final int dt) {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params)
            {
                // "failed" is not a JSON object, so a network error makes the handlers fall into
                // their catch blocks and show the server-down snackbar.
                String data = "failed";
                try{
                    // A new client is made for each request and stored in the field, so onStop can
                    // shut down the latest one.
                    httpclient = new DefaultHttpClient();
                    HttpGet httppost = new HttpGet(url);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    if (is != null)
                    {
                        data = convertInputStreamToString(is);
                    }
                }catch (Exception ex){

                }


                return data;

            }

            @Override
            protected void onPostExecute(String data)
            {
                pDialog.dismiss();
                if (dt == 2){
                    setJSONData1(data);
                }else if (dt == 3){
                    setJSONData2(data);
                }

            }

        };
        task.execute();
    }
    /**
     * Reads the stream line by line and joins the lines without separators, which is harmless for
     * JSON. The stream is closed only after a complete read.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{

        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";

        StringBuilder sb = new StringBuilder();

        while((line = bufferedReader.readLine()) != null){
            sb.append(line);
        }
        inputStream.close();
        return sb.toString();
    }
    /**
     * Expects {"GetAcYearResult":[{"AyId":..,"AyName":..},..]}. For example, one element
     * {"AyId":"7","AyName":"Year A"} gives a single row that shows "Year A" and is tied to id "7".
     */
    public void setJSONData(String data){
        try{

            JSONObject jsonResponse = new JSONObject(data);
            JSONArray jsonMainNode = jsonResponse.getJSONArray("GetAcYearResult");
            // Fresh lists keep a second call from appending to the first call's entries. The
            // adapter reads these fields directly, so it sees the new lists.
            AyId=new ArrayList<>();
            AyName=new ArrayList<>();
            for (int i = 0; i < jsonMainNode.length(); i++) {
                AyId.add(jsonMainNode.getJSONObject(i).getString("AyId").toString());
                AyName.add(jsonMainNode.getJSONObject(i).getString("AyName").toString());
            }
            if (!AyName.isEmpty()) {
                adapter1 = new CustomAdapter(getActivity());
                // Posting queues setAdapter on the list's message loop, so it runs on the main
                // thread after the current work.
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(adapter1);
                    }
                });
            }else{
                // An empty array leaves the list without an adapter and only shows this warning.
                StyleableToast st1 = new StyleableToast(getActivity(), "Academic Year is NOT Available !", Toast.LENGTH_SHORT);
                st1.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st1.setTextColor(Color.WHITE);
                st1.setIcon(R.drawable.ic_warning_black_24dp);
                st1.setMaxAlpha();
                st1.show();
            }
        }catch (Exception e){
            // Reached on any parse failure: non-JSON text, a missing key, or a null input. The
            // indefinite snackbar stays until it is dismissed.
            Snackbar snackbar = Snackbar.make(content, "Server Down  try again later !", Snackbar.LENGTH_INDEFINITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.RED);
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }
    /**
     * Handles the mode 2 reply. All five fields read below must exist in "GetcldbstrResult". If
     * one is missing, the catch shows a parse error and no login request is made.
     */
    public void setJSONData1(String data){
        String dbString = null;
        try{
            JSONObject jsonResponse1 = new JSONObject(data);
            JSONObject jsonResponse = jsonResponse1.getJSONObject("GetcldbstrResult");
            String Attendance_Type = jsonResponse.getString("Attendance_Type");
            String AyName = jsonResponse.getString("AyName");
            String ClId = jsonResponse.getString("ClId");
            String Facebook_Link = jsonResponse.getString("Facebook_Link");
            dbString = jsonResponse.getString("DbCnString");
            // True only for the empty string, because an empty string already has length 0. For
            // example, "" shows the toast and stops, while "x" continues.
            if (dbString.equalsIgnoreCase("") && dbString.length()<=1){
                StyleableToast st1 = new StyleableToast(getActivity(), "DBSTRING NOT AVAILABLE!!!", Toast.LENGTH_SHORT);
                st1.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st1.setTextColor(Color.WHITE);
                st1.setIcon(R.drawable.ic_warning_black_24dp);
                st1.setMaxAlpha();
                st1.show();
                return;
            }else {
                // Spaces become %20 and slashes become hyphens, so the value fits in the URL as a
                // single path segment. For example, "a b/c" becomes "a%20b-c".
                dbString = dbString.replace(" ", "%20").replace("/", "-");
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("Attendance_Type", Attendance_Type);
                editor.putString("AyName", AyName);
                // The ClId value is stored under the key "ClNm".
                editor.putString("ClNm", ClId);
                editor.putString("Facebook_Link", Facebook_Link);
                editor.putString("DbCnString", dbString);
                editor.putString("AyId", chosenAyId);
                editor.putString("aycd", chosenAyId);
                // These reads can throw before commit is reached. In that case none of the queued
                // keys is written and the catch returns.
                editor.putString("MasClId", jsonResponse.getString("MasClId"));
                editor.putString("LibraryDB", jsonResponse.getString("LibraryDB"));
                // commit writes synchronously, so the saved values are on disk before the login
                // request starts.
                editor.commit();
            }
        }catch (Exception e){
            Snackbar snackbar = Snackbar.make(content, "DBSTRING PARSE ERROR!!!", Snackbar.LENGTH_INDEFINITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.RED);
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
            return;
        }
        try {
            // Username and password are URI-encoded here, while dbString was escaped by hand
            // above. For example, the username "a b" becomes "a%20b".
            String url = serurl + "staffLogin/" + Uri.encode(username) + "/" + Uri.encode(password) + "/" + dbString;
            // the password is part of the url, so it is masked in the log
            Log.d("url", serurl + "staffLogin/" + username + "/***/" + dbString);
            // Mode 3 routes the reply to setJSONData2.
            getServerData(url, 3);
        }catch (Exception e){

        }

    }
    public void setJSONData2(String data){
        try{
            JSONObject jsonResponse = new JSONObject(data);
            // Only the first element of "staffLoginResult" is read, and each value is trimmed.
            JSONArray jsonMainNode = jsonResponse.getJSONArray("staffLoginResult");
           if (jsonMainNode.length()!=0){
               EmFName = jsonMainNode.getJSONObject(0).getString("EmFName").toString().trim();
               EmId = jsonMainNode.getJSONObject(0).getString("EmId").toString().trim();
               RoId = jsonMainNode.getJSONObject(0).getString("RoId").toString().trim();
               UsId = jsonMainNode.getJSONObject(0).getString("UsId").toString().trim();
               UsNm = jsonMainNode.getJSONObject(0).getString("UsNm").toString().trim();
               UsPw = jsonMainNode.getJSONObject(0).getString("UsPw").toString().trim();
               // An empty EmId or "0" counts as a rejected login, and none of the values is saved.
               if (!EmId.equals("") && !EmId.equals("0")) {
                   SharedPreferences.Editor editor = sp.edit();
                   editor.putString("EmFName", EmFName);
                   editor.putString("EmId", EmId);
                   editor.putString("RoId", RoId);
                   editor.putString("UsId", UsId);
                   editor.putString("UsNm", UsNm);
                   editor.putString("UsPw", UsPw);
                   // Saved together with the staff values, so a successful login always comes with
                   // them. The dialog then closes itself.
                   editor.putString("login", "Successful");
                   editor.commit();
                   this.dismiss();
               }else{
                   StyleableToast st1 = new StyleableToast(getActivity(), "Invalid credentials...", Toast.LENGTH_SHORT);
                   st1.setBackgroundColor(Color.parseColor("#ff5a5f"));
                   st1.setTextColor(Color.WHITE);
                   st1.setIcon(R.drawable.ic_warning_black_24dp);
                   st1.setMaxAlpha();
                   st1.show();
               }
           }else{
               StyleableToast st1 = new StyleableToast(getActivity(), "Credential Validation Error !!!", Toast.LENGTH_SHORT);
               st1.setBackgroundColor(Color.parseColor("#ff5a5f"));
               st1.setTextColor(Color.WHITE);
               st1.setIcon(R.drawable.ic_warning_black_24dp);
               st1.setMaxAlpha();
               st1.show();
           }
        }catch (Exception e){
            // No answer, or one that does not parse: the login did not happen, and that is shown.
            Snackbar snackbar = Snackbar.make(content, "Server Down  try again later !", Snackbar.LENGTH_INDEFINITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.RED);
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }
    @Override
    public void onResume() {
        // Widens the dialog to the full screen width on each resume, with the height fitting the
        // content.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width= ViewGroup.LayoutParams.MATCH_PARENT;
        params.height= ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }

    /**
     * Reads the outer AyName and AyId fields directly, so it reflects whatever lists setJSONData
     * last assigned.
     */
    private class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        Context context;

        public CustomAdapter(FragmentActivity activity) {
            this.context=activity;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return AyName.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling every row stops the ListView's own item clicks. Taps are handled only by
            // the listener set on rowLayout in getView.
            return false;
        }



        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View vi = view;

            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view, and the holder is kept in
            // the tag for reuse.
            if (view == null) {
                vi = inflater.inflate(R.layout.dilod_academic_year_row, null);
                viewHolder = new ViewHolder(vi);
                vi.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)vi.getTag();
            }

            viewHolder.nameText.setText(AyName.get(position).toString());
            // The listener is replaced on every bind so that it captures the row's current
            // position.
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pDialog = new ProgressDialog(getActivity());
                    pDialog.setMessage("Loading Database...");
                    pDialog.setIndeterminate(false);
                    pDialog.setCancelable(false);
                    pDialog.show();
                   try {

                       // Stored before the request starts so that setJSONData1 can save it once
                       // the reply arrives.
                       chosenAyId = AyId.get(position);
                       // id is the saved "id" preference, and the chosen year id forms the last
                       // path segment.
                       String url = serurl + "Getcldb/" + id + "/" + AyId.get(position);
                       Log.d("url",url);
                       getServerData(url, 2);
                   }catch (Exception e){

                   }


                }
            });

            return vi;
        }

        private class ViewHolder{
            TextView nameText;
            LinearLayout rowLayout;

            ViewHolder(View v) {
                nameText = (TextView) v.findViewById(R.id.sname);
                rowLayout = (LinearLayout) v.findViewById(R.id.Lin);
            }
        }

    }
}
