/*
 * Shows a dialog where the user types a new album name, posts it as JSON to the server's
 * "Evengallery" endpoint together with the class and section it was opened for, and on a usable
 * reply tells the calling fragment and closes. onCreate binds the callback to the target fragment.
 * onCreateView loads the saved login values and the argument bundle into fields. The submit button
 * stores the typed text in those fields and starts a background task that reads them, sends the
 * request and hands the reply back on the main thread.
 */
package com.landario.mycampuz.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.landario.mycampuz.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Callers must set a target fragment that implements AlbumSubmitInterface and pass arguments
 * carrying ClId1, ClName1, SecId1 and SecName1 before the dialog is shown.
 */
public class GalleryAlbumAddDilog extends DialogFragment {
    SharedPreferences sp;
    String serurl, clcd, DbCnString,EmId,RoId,AyId;
    String ClId1,ClName1,SecId1,SecName1;
    String staffId1, tod;

    HttpClient httpclient;

    EditText newalbumTxt;
    LinearLayout submit;
    ProgressBar pbHeaderProgress;
    RelativeLayout backbtn;
    private static final String TAG = "GalleryAlbumAddDilog";
    String oprtag;
    String reason;
    AlbumSubmitInterface callback;

    @Override
    public void onStop() {
        super.onStop();
        // Any exception from shutting down the connection manager is caught and ignored, so it
        // cannot escape onStop.
        try {
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A null target fragment casts without error and leaves callback null; only a target
            // of the wrong type reaches the catch.
            callback = (AlbumSubmitInterface) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dilog_album_add, container, false);

        // Keys missing from the "loginSaved" preferences come back as empty strings rather than
        // null.
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        clcd = sp.getString("clcd", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");
        AyId = sp.getString("AyId", "");
        // getArguments() must not be null here; a missing key yields a null string in the matching
        // field.
        ClId1=getArguments().getString("ClId1");
        ClName1=getArguments().getString("ClName1");
        SecId1=getArguments().getString("SecId1");
        SecName1=getArguments().getString("SecName1");

        oprtag = "AHI";

        Log.d(TAG, "onCreateView: ClId1 "+ClId1);
        Log.d(TAG, "onCreateView: ClName1 "+ClName1);
        Log.d(TAG, "onCreateView: SecId1 "+SecId1);
        Log.d(TAG, "onCreateView: SecName1 "+SecName1);

        newalbumTxt = (EditText) view.findViewById(R.id.newalbumTxt);
        submit = (LinearLayout) view.findViewById(R.id.submit);
        backbtn = (RelativeLayout) view.findViewById(R.id.backbtn);
        pbHeaderProgress = (ProgressBar) view.findViewById(R.id.pbHeaderProgress);

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is copied on the main thread before the task starts, because
                // doInBackground reads this field; an empty name is still sent.
                reason = newalbumTxt.getText().toString();
                try {
                    // A failure while starting the request is swallowed, so the click then has no
                    // visible effect.
                    startGetgallery();
                } catch (Exception e) {
                    
                }
            }
        });

        return view;
    }


    /**
     * readLine drops line terminators, so a reply split over several lines is joined with no
     * separator between the parts.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder result = new StringBuilder();
        while ((line = bufferedReader.readLine()) != null)
            result.append(line);
        inputStream.close();
        return result.toString();
    }

    public void startGetgallery() {
        // serurl is joined directly to the endpoint name, so the saved base must already end with
        // '/' for the path to form correctly.
        String url = serurl + "Evengallery";
        Log.d("url", url);
        getGalleryData(url);
    }

    public void getGalleryData(final String serverURL) {
        // doInBackground runs off the main thread and onPostExecute runs back on it, so the
        // callback and dismiss() happen on the UI thread.
        new AsyncTask<Void, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                String result = "";
                String rCode="";
                try {
                    // Builds {"jsongallery":{...}} with eight keys, with the operation tag fixed
                    // to "AHI" and the album name taken from reason.
                    JSONStringer userjson = new JSONStringer().object().key("jsongallery").object()
                            .key("clid").value(ClId1)
                            .key("secid").value(SecId1)
                            .key("clcd").value(clcd)
                            .key("oprtag").value("AHI")
                            .key("ayid").value(AyId)
                            .key("abnm").value(reason)
                            .key("classnm").value(ClName1)
                            .key("secnm").value(SecName1)
                            .endObject().endObject();

                    Log.d(TAG, "trdata album 1"+userjson.toString());

                    HttpPost httpost = new HttpPost(serverURL.trim());
                    httpost.setHeader("Accept", "application/json");
                    httpost.setHeader("Content-type", "application/json");

                    // The body is encoded as UTF-8 so that non-ASCII album names survive the
                    // request.
                    StringEntity se = new StringEntity(userjson.toString(), "UTF-8");
                    httpost.setEntity(se);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse httpResponse = client.execute(httpost);
                    rCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
                    HttpEntity entity = httpResponse.getEntity();
                    InputStream instream = entity.getContent();
                    result = convertInputStreamToString(instream);
                    Log.d(TAG, "doInBackground: getCarData : " + result);
                    // On status 200 the body is returned. Otherwise the code itself is returned:
                    // for example, "500" reaches onPostExecute, new JSONObject("500") throws
                    // JSONException, and the dialog stays open with no callback.
                    if (rCode.equalsIgnoreCase("200")) {
                        return result;
                    } else {
                        return rCode;
                    }

                } catch (Exception e) {
                }
                // Any exception during the request ends here, and onPostExecute ignores the empty
                // string.
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                Log.d(TAG, "doInBackground: getCarData2 : " + result);

                // Only a non-empty result that parses as a JSON object reaches the callback; a
                // JSON array or plain text takes the JSONException path.
                if (!result.isEmpty()) {
                    try {
                        JSONObject obj = new JSONObject(result);

                        Log.d(TAG, "getCarData3 : " + obj);

                        // On a parsed reply the gallery reloads its albums and the dialog closes.
                        callback.albumSubmit();
                        dismiss();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Implemented by the target fragment so that it can react after the server accepts a new
     * album.
     */
    public interface AlbumSubmitInterface {
        void albumSubmit();
    }
    @Override
    public void onResume() {
        // The size is set in onResume, when the dialog's window exists; getDialog() must be
        // non-null.
        Window window = getDialog().getWindow();
        // Full width, height wrapping the content
        ViewGroup.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // getAttributes() returns WindowManager.LayoutParams, so the cast back is valid, and
        // setAttributes makes the window apply the new width and height.
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);
        // Call super onResume after sizing
        super.onResume();
    }
}
