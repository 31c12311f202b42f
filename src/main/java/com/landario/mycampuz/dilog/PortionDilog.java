/*
 * Shows a dialog that edits the portion text of one assessment and posts it to the server. The
 * identifiers (EmId, clid, subid, assid, AssTypeId) and the current portion come from the
 * arguments, and the server URL and database string come from the "loginSaved" preferences. Submit
 * copies the edit text into Portion, and UrlFuc builds the "Updateasportion" URL for
 * getServerData, which posts on a background thread. A non-null reply tells the target fragment
 * through portionSubmit and closes the dialog; a null reply shows a toast and keeps the dialog
 * open.
 */
package com.landario.mycampuz.dilog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.landario.mycampuz.R;
import com.muddzdev.styleabletoastlibrary.StyleableToast;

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

public class PortionDilog extends DialogFragment {
    HttpClient httpclient;
    LinearLayout submit;
    private static final String TAG = "PortionDilog";
    PortionSubmitInterface callback;
    public interface PortionSubmitInterface{
        void portionSubmit();
    }
    String subid,EmId,clid,serurl,assid,AssName1,DbCnString,RoId,AyId,AssId1,Portion,AssTypeId;
    ImageView close;
    EditText portion;
    SharedPreferences sp;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The caller must set a target fragment that implements PortionSubmitInterface; any
            // other target fails here with a ClassCastException.
            callback = (PortionSubmitInterface) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dilog_portion, container, false);
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        // Unlike the other keys, DbCnString defaults to null. A missing value then throws at the
        // replace call in the background task, which returns null and shows the failure toast.
        DbCnString = sp.getString("DbCnString", null);
        RoId = sp.getString("RoId","");
        AyId = sp.getString("AyId","");
        EmId = getArguments().getString("EmId");
        clid = getArguments().getString("clid");
        subid = getArguments().getString("subid");
        assid = getArguments().getString("assid");
        Portion = getArguments().getString("Portion");
        AssTypeId = getArguments().getString("AssTypeId");

        close = (ImageView) v.findViewById(R.id.close);
        portion = (EditText) v.findViewById(R.id.portion);
        portion.setText(Portion);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit = (LinearLayout) v.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Copied on the UI thread so the background task sends the text as it was at the
                // moment of the click.
                Portion = portion.getText().toString();
                Log.d(TAG, "onClick: "+Portion);

                UrlFuc();

            }
        });
        return v;
    }
    public void UrlFuc() {
        String url = serurl + "Updateasportion";
        Log.d("url", url);
        getServerData(url);
    }
    /**
     * The task returns the response body only for HTTP 200, and null for any other status or
     * exception; onPostExecute treats null as the only failure signal.
     */
    public void getServerData(final String url) {
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... arg) {
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    String db = DbCnString.replace("%20", " ");
                    // The body has the shape {"jsonAsportion":{emid, clid, subid, assid,
                    // AssTypeId, Portion, DBPath}}, with "%20" in the database string turned back
                    // into spaces.
                    JSONStringer userJson = new JSONStringer()
                            .object().key("jsonAsportion").object()
                            .key("emid").value(EmId)
                            .key("clid").value(clid)
                            .key("subid").value(subid)
                            .key("assid").value(assid)
                            .key("AssTypeId").value(AssTypeId)
                            .key("Portion").value(Portion)
                            .key("DBPath").value(db)
                            .endObject()
                            .endObject();

                    Log.d("url1", userJson.toString());
                    String returnData = userJson.toString();
                    String returnString = null;
                    HttpPost post = new HttpPost(url.trim());

                    post.setHeader("Accept", "application/json");
                    post.setHeader("Content-type", "application/json");

                    StringEntity entity = new StringEntity(returnData, "UTF-8");
                    post.setEntity(entity);
                    HttpResponse response = httpclient.execute(post);
                    String statusCode = String.valueOf(response.getStatusLine().getStatusCode());
                    returnString = convertInputStreamToString(response.getEntity().getContent());
                    Log.d("url2", returnString + "");

                    // A 200 reply with an empty body still counts as success, because only null
                    // means failure.
                    if (statusCode.equalsIgnoreCase("200"))
                        return returnString;



                } catch (Exception e) {

                    return null;
                } finally {
                    // Runs after the early returns too, so the client's connections are released
                    // on every path.
                    httpclient.getConnectionManager().shutdown();
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(String result) {
                // The toast needs getActivity, so the failure branch also checks that the fragment
                // is still added.
                Log.d("url3", String.valueOf(result));
                // A failed save keeps the open dialog with the text typed, and says so.
                if (result == null && isAdded()) {
                    StyleableToast st = new StyleableToast(getActivity(), "Unable to send data !", Toast.LENGTH_SHORT);
                    st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    st.setTextColor(Color.WHITE);
                    st.setIcon(R.drawable.ic_warning_black_24dp);
                    st.setMaxAlpha();
                    st.show();
                    return;
                }
                // On success the target fragment is told first, and then the dialog closes.
                callback.portionSubmit();

                dismiss();

            }
        };
        task.execute();

    }
    /**
     * Joins the response lines with no separator and closes the stream afterwards.
     */
    private static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }
    @Override
    public void onResume() {
        // Stretches the dialog to full width with height fitting its content each time it resumes.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }
}
