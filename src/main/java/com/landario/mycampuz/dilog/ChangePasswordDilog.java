/*
 * Lets a staff member set a new password. Submit checks that the text field is not empty, then
 * getServerData posts the new password as JSON, with EmId, clcd and aycd from the "loginSaved"
 * preferences, to serurl + "Changepasstaf". The background step reduces the outcome to "1" for
 * HTTP 200 or "0" for anything else. onPostExecute then saves the new password to preferences only
 * on "1" and shows the matching toast.
 */
package com.landario.mycampuz.dilog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.landario.mycampuz.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONStringer;

public class ChangePasswordDilog extends DialogFragment {
    EditText reson;
    Button submit;
    /**
     * Read once in onCreateView, so preference changes made while the dialog is open are not seen.
     */
    String serurl,EmId,DbCnString,clcd,aycd,username;
    HttpClient httpclient;
    SharedPreferences sp;
    CoordinatorLayout coordinatorLayout;
    @Override
    public void onStop() {
        super.onStop();
        try{
            httpclient.getConnectionManager().shutdown();
        }catch (Exception e) {

        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.dilog_changepassword, container, false);
        sp=getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        clcd = sp.getString("clcd", "");
        // "aycd" is the key that AcademicYearDilog saves with the chosen year id.
        aycd = sp.getString("aycd", "");
        username = sp.getString("username", "");
        reson=(EditText)  view.findViewById(R.id.reson);
        submit=(Button)  view.findViewById(R.id.submit);
        coordinatorLayout=(CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msgtxt = reson.getText().toString();
                // TextUtils.isEmpty checks only for zero length, so text made of spaces still
                // passes and is sent.
                if (!TextUtils.isEmpty(msgtxt)) {
                    try{
                        String url =  serurl+"Changepasstaf";
                        Log.d("url",url);
                        getServerData(url,msgtxt);
                    }catch (Exception e){

                    }
                }else {
                    StyleableToast st1 = new StyleableToast(getActivity(), "Enter New Pssword !", Toast.LENGTH_SHORT);
                    st1.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    st1.setTextColor(Color.WHITE);
                    st1.setIcon(R.drawable.ic_warning_black_24dp);
                    st1.setMaxAlpha();
                    st1.show();
                }
            }
        });

        return view;
    }

    /**
     * pass is the new password. It is sent in the body and saved locally only after a 200 reply.
     */
    public void getServerData(final String url,final String pass) {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params)
            {
                // This request uses its own local client, which the finally block shuts down.
                HttpClient httpclient = new DefaultHttpClient();
                try {

                    // Produces a compact object such as
                    // {"emid":"12","clcd":"3","aycd":"7","password":"x"}, using the values read
                    // from preferences.
                    JSONStringer js = new JSONStringer().object().key("emid").value(EmId).
                            key("clcd").value(clcd)
                            .key("aycd").value(aycd)
                            .key("password").value(pass)
                            .endObject();
                    HttpPost httpPost = new HttpPost(url.trim());
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    StringEntity entity1 = new StringEntity(js.toString(), "UTF-8");
                    httpPost.setEntity(entity1);

                    HttpResponse response = httpclient.execute(httpPost);
                    // Only status 200 counts as success. Every other status, including other 2xx
                    // codes, and any exception end with "0".
                    String responseCode = String.valueOf(response.getStatusLine().getStatusCode());

                    if (responseCode.equalsIgnoreCase("200")) {
                        return "1";
                    }

                } catch (Exception e) {

                } finally {
                    // Runs on every path, including the early return of "1".
                    httpclient.getConnectionManager().shutdown();
                }
                return "0";
            }

            @Override
            protected void onPostExecute(String data)
            {
                Log.d("response",data);
                try {
                    if (data.equalsIgnoreCase("1")) {
                        // The new password is saved only on success, so later logins that read
                        // "password", such as the staffLogin URL in AcademicYearDilog, use it.
                        sp.edit().putString("password", pass).apply();
                        StyleableToast st1 = new StyleableToast(getActivity(), "Password changed successfully !", Toast.LENGTH_SHORT);
                        st1.setBackgroundColor(Color.parseColor("#4caf50"));
                        st1.setTextColor(Color.WHITE);
                        st1.setIcon(R.drawable.ic_done_black_24dp);
                        st1.setMaxAlpha();
                        st1.show();
                    } else {
                        StyleableToast st1 = new StyleableToast(getActivity(), "Error while changing password", Toast.LENGTH_SHORT);
                        st1.setBackgroundColor(Color.parseColor("#ff5a5f"));
                        st1.setTextColor(Color.WHITE);
                        st1.setIcon(R.drawable.ic_warning_black_24dp);
                        st1.setMaxAlpha();
                        st1.show();
                    }
                }catch (Exception e){
                // Reached only if showing the result throws. It falls back to the indefinite red
                // snackbar.
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Server Down  try again later !", Snackbar.LENGTH_INDEFINITE);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.RED);
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
            }

        };
        task.execute();
    }
    /**
     * Joins the stream's lines without separators and closes the stream after a complete read. No
     * method in this class calls it.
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
}
