/*
 * Runs the app's launch screen, which finds the server, checks for a required update and then
 * sends the user to login or straight to the main screen. After the icon animation, a delayed call
 * starts a chain of requests through getServerData, whose integer id picks the handler for each
 * reply: id 1 goes to setJSONData, id 2 to setJSONData1, id 3 to setJSONData3. setJSONData must
 * run first, because it fills serurl, which updateUrl and the Task login request both build their
 * URLs from. A stored "Successful" login makes Task post the saved credentials, and its reply
 * reaches setJSONData1.
 */
package com.landario.mycampuz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.muddzdev.styleabletoastlibrary.StyleableToast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FlashScreen extends AppCompatActivity
{
    private static final String TAG = "FlashScreen";

    /**
     * Holds the last "CheckforupdateResult" value; "NA" means no update is required.
     */
    public String updtresponsedata = "";

    CoordinatorLayout coordinatorLayout;
    SharedPreferences sp;

    /**
     * serurl, liburl and payserurl stay null until setJSONData has handled the discovery reply.
     */
    String state, serurl, liburl, payserurl;
    String EmFName, EmId, RoId, UsId, UsNm, UsPw;
    String UsIm = "";

    /**
     * Shared by every getServerData request, so it holds the most recently created client; onPause
     * shuts down only that one.
     */
    HttpClient httpclient;
    ImageView icon;
    /**
     * Sent to the server in the update-check URL; read from the installed package, not from
     * BuildConfig.
     */
    int verCode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // "loginSaved" holds both the discovered server URLs and the saved session, so every step
        // in this class reads and writes this one store.
        sp = getApplicationContext().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        icon = (ImageView) findViewById(R.id.main_icon);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        PackageInfo packageInfo = null;
        try
        {
            packageInfo = this.getApplication().getPackageManager().getPackageInfo("com.landario.mycampuz", 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        String version = packageInfo.versionName;
        verCode = packageInfo.versionCode;

        Log.d(TAG, "onCreate: "+version +" / "+verCode);


        // Drops the icon in from 1000 pixels above while fading it in over one second, which ends
        // before the delayed request below starts.
        ViewAnimator.animate(icon)
                .translationY(-1000, 0)
                .alpha(0, 1)
                .duration(1000)
                .start();

        // Created on the main thread in onCreate, so the posted Runnable also runs on the main
        // thread after 2000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // The "ipurl" setting points server discovery at another host; the given address is the default.
                    String ipurl = sp.getString("ipurl", "http://campus-app.example/ip.php");
                    Log.d("url", ipurl);
                    // Id 1 routes the reply, the server's base address, to setJSONData.
                    getServerData(ipurl, 1);
                } catch (Exception e)
                {

                }
            }
        }, 2000);
    }

    public void updateUrl()
    {
        try
        {
            String updateurl = serurl + "Checkforupdate/" + verCode + "/mycampuz";
            Log.d(TAG, updateurl);
            getServerData(updateurl, 3);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs one GET off the main thread and hands the body back on the main thread; jsoncallid is
     * copied into a final local so the anonymous task can read it.
     */
    public void getServerData(String geturl, int jsoncallid)
    {
        final int switchcaseId = jsoncallid;
        final String url = geturl;
        new AsyncTask<Void, Void, String>()
        {

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... params)
            {
                // "failed" is the sentinel for any error, including an exception or a missing
                // body, and onPostExecute tests for it.
                String responsedata = "failed";
                try
                {
                    // Reassigns the shared field, so a request started later replaces the client
                    // that onPause would shut down.
                    httpclient = new DefaultHttpClient();
                    HttpGet httppost = new HttpGet(url);
                    HttpResponse response = httpclient.execute(httppost);

                    HttpEntity entity = response.getEntity();
                    InputStream responseStream = entity.getContent();

                    if (responseStream != null)
                    {
                        responsedata = convertInputStreamToString(responseStream);
                    }
                } catch (Exception e)
                {

                }
                return responsedata;
            }

            @Override
            protected void onPostExecute(String result)
            {
                // The test ignores case, so a server body that is literally "failed" or "FAILED"
                // is also treated as a lost connection and closes the screen.
                if (result.equalsIgnoreCase("failed"))
                {
                    StyleableToast toast = new StyleableToast(getApplicationContext(), "unable to connect to internet !", Toast.LENGTH_SHORT);
                    toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    toast.setTextColor(Color.WHITE);
                    toast.setIcon(R.drawable.ic_warning_black_24dp);
                    toast.setMaxAlpha();
                    toast.show();
                    // Ends the launch screen, so with no connection the app has nowhere to go from
                    // here.
                    finish();

                } else
                {
                    // An id other than 1, 2 or 3 is dropped without any effect.
                    if (switchcaseId == 1)
                    {
                        setJSONData(result);

                    } else if (switchcaseId == 2)
                    {
                        setJSONData1(result);

                    } else if (switchcaseId == 3)
                    {
                        setJSONData3(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Reads the stream line by line with readLine, which strips line breaks, so a body of "a\nb"
     * comes back as "ab"; the platform default charset is used.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException
    {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        StringBuilder result = new StringBuilder();
        while ((line = bufferedReader.readLine()) != null)
            result.append(line);
        inputStream.close();

        return result.toString();

    }

    /**
     * Gets the server's base address as plain text and derives the endpoints from it, then starts
     * the update check; it needs the value to be a bare scheme and host with no port or path.
     */
    public void setJSONData(String value)
    {
        try
        {
            serurl = value.trim() + ":8082/mycampuz/api/v3/";
            liburl = value.trim() + ":8082/mycampuz/api/v3/";
            payserurl = value.trim();

            SharedPreferences.Editor editor = sp.edit();

            editor.putString("serurl", serurl.trim());
            // "serurlimage" keeps the trimmed base address without the port and API path.
            editor.putString("serurlimage", value.trim());
            editor.putString("liburl", liburl.trim());
            editor.putString("payserurl", payserurl.trim());
            // apply writes in the background, but the in-memory values change at once, so later
            // reads in this process already see them.
            editor.apply();

            // Must come after serurl is set, since the update URL is built from it.
            updateUrl();

        } catch (Exception e)
        {
            StyleableToast toast = new StyleableToast(getApplicationContext(), "unable to connect to internet !", Toast.LENGTH_SHORT);
            toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
            toast.setTextColor(Color.WHITE);
            toast.setIcon(R.drawable.ic_warning_black_24dp);
            toast.setMaxAlpha();
            toast.show();
            finish();
        }


    }

    /**
     * Gets the update-check reply; a missing "CheckforupdateResult" key or a body that is not JSON
     * throws, and the catch only prints the trace, so the screen stays open with no further step.
     */
    public void setJSONData3(String value)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(value);
            updtresponsedata = jsonObject.getString("CheckforupdateResult");

            Log.d(TAG, "updtresponsedata-01 : " + updtresponsedata);

            // Any value other than exactly "NA" counts as a required update; the match is
            // case-sensitive.
            if(!updtresponsedata.equals("NA")){

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Skips the dialog if the activity is already closing, since a dialog
                            // cannot be shown on a finishing window.
                            if(!isFinishing()){
                                // Not cancelable, so back and outside taps do not close it and the
                                // user cannot get past this screen without updating.
                                new AlertDialog.Builder(FlashScreen.this)
                                        .setIcon(R.mipmap.ic_launcher)
                                        .setTitle("Important Updates Available for MyCampuz!")
                                        .setMessage("Please Update to Continue...")
                                        .setCancelable(false)
                                        .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.landario.mycampuz")); // missing 'http://' will cause crashed
                                                startActivity(intent);
                                            }
                                        })
                                        .show();
                            }
                        }
                    });

            } else {

                // Only the exact text "Successful", in any case, counts as logged in; setJSONData1
                // writes it after a valid login.
                state = sp.getString("login", "");

                if (!state.equalsIgnoreCase("Successful"))
                {
                    Intent i1 = new Intent(FlashScreen.this, LoginActivity.class);
                    startActivity(i1);
                } else
                {
                    // Null defaults are passed on to Task, which puts them into the JSON body as
                    // they are.
                    String prevUserN = sp.getString("username", null);
                    String prevPass = sp.getString("password", null);
                    String prevScode = sp.getString("id", null);

                    try
                    {
                        // serurl is already set at this point because setJSONData ran before the
                        // update check.
                        new Task().execute(prevUserN, prevPass, prevScode);
                    } catch (Exception e)
                    { }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Gets a login reply and reads the first entry of "staffLoginResult"; any further entries are
     * ignored.
     */
    public void setJSONData1(String value)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(value);
            JSONArray jsonArray = jsonObject.getJSONArray("staffLoginResult");
            if (jsonArray.length() != 0)
            {
                // A missing key in the entry throws JSONException, which the outer catch turns
                // into finishing the screen.
                EmFName = jsonArray.getJSONObject(0).getString("EmFName").toString().trim();
                EmId = jsonArray.getJSONObject(0).getString("EmId").toString().trim();
                RoId = jsonArray.getJSONObject(0).getString("RoId").toString().trim();
                UsId = jsonArray.getJSONObject(0).getString("UsId").toString().trim();
                UsNm = jsonArray.getJSONObject(0).getString("UsNm").toString().trim();
                UsPw = jsonArray.getJSONObject(0).getString("UsPw").toString().trim();
                UsIm = jsonArray.getJSONObject(0).getString("ImagePath").toString().trim();

                // The server signals a rejected login with an EmId of "" or "0"; either one leads
                // back to LoginActivity.
                if (!EmId.equals("") && !EmId.equals("0"))
                {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("EmFName", EmFName);
                    editor.putString("EmId", EmId);
                    editor.putString("RoId", RoId);
                    editor.putString("UsId", UsId);
                    editor.putString("UsNm", UsNm);
                    editor.putString("UsPw", UsPw);
                    editor.putString("profileImage", UsIm);


                    // Writing "Successful" makes the next launch take the automatic login path in
                    // setJSONData3.
                    editor.putString("login", "Successful");
                    editor.apply();
                    Intent i1 = new Intent(getApplicationContext(), NavigationActivity.class);
                    startActivity(i1);
                } else
                {
                    StyleableToast toast = new StyleableToast(getApplicationContext(), "Invalid credentials...", Toast.LENGTH_SHORT);
                    toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    toast.setTextColor(Color.WHITE);
                    toast.setIcon(R.drawable.ic_warning_black_24dp);
                    toast.setMaxAlpha();
                    toast.show();

                    Intent i1 = new Intent(this, LoginActivity.class);
                    startActivity(i1);
                }
            } else
            {

                StyleableToast toast = new StyleableToast(getApplicationContext(), "Credential Validation Error !!!", Toast.LENGTH_SHORT);
                toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
                toast.setTextColor(Color.WHITE);
                toast.setIcon(R.drawable.ic_warning_black_24dp);
                toast.setMaxAlpha();
                toast.show();

                Intent i1 = new Intent(FlashScreen.this, LoginActivity.class);
                startActivity(i1);
            }
        } catch (Exception e)
        {
            // Any parse failure, including a body that is not JSON or a missing
            // "staffLoginResult", closes the screen with no message.
            finish();
        }
    }

    /**
     * Posts the saved credentials to the "staffLogin" endpoint in the background and passes a
     * non-empty reply to setJSONData1; it reads serurl, so it must not start before setJSONData.
     */
    class Task extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute: MorethenOne");
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                Log.d(TAG, "onPreExecute2: MorethenOne");
                JSONObject jsonObject = new JSONObject(result);
                // The reply is parsed here only to test its length and is parsed again inside
                // setJSONData1.
                JSONArray jsonArray = jsonObject.getJSONArray("staffLoginResult");

                // Only a non-empty array reaches setJSONData1, so its own empty-array branch is
                // not taken on this path.
                if (jsonArray.length() != 0)
                {
                    setJSONData1(result);

                    Log.d("resultt", "staffLoginResult entries: " + jsonArray.length());
                } else
                {
                    // An empty result gets a snackbar and no navigation, so the user stays on the
                    // launch screen.
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, "Credential Validation Error !!!", Snackbar.LENGTH_SHORT);
                    // Changes the text color by looking up the Material snackbar's own text view
                    // by its id.
                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (Exception e)
            {
                // No answer (result is null) or one that does not parse: as with the other requests here.
                StyleableToast toast = new StyleableToast(getApplicationContext(), "unable to connect to internet !", Toast.LENGTH_SHORT);
                toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
                toast.setTextColor(Color.WHITE);
                toast.setIcon(R.drawable.ic_warning_black_24dp);
                toast.setMaxAlpha();
                toast.show();
                finish();
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The Gson object is serialized to a body such as
            // {"username":"u","password":"p","scode":"s"}.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("username", params[0]);
            jsonObject.addProperty("password", params[1]);
            jsonObject.addProperty("scode", params[2]);

            String responsedata = "";
            String geturl = serurl + "staffLogin";
            Log.i("url", geturl);
            try
            {
                URL url = new URL(geturl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                // The body is written before getInputStream, because opening the reply ends the
                // request and no more output can be sent.
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(bufferedOutputStream, "UTF-8"));
                writer.write(jsonObject.toString());
                writer.flush();
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null)
                {
                    // Unlike convertInputStreamToString, line breaks are kept here, which does not
                    // affect JSON parsing.
                    stringBuilder.append(line + "\n");
                }

                inputStream.close();
                responsedata = stringBuilder.toString();

                // A copy of the raw reply is kept in a separate "MoreThenOne" store under "data",
                // outside "loginSaved".
                SharedPreferences settings = getApplicationContext().getSharedPreferences("MoreThenOne", Context.MODE_PRIVATE);
                // Writing data to SharedPreferences
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("data", responsedata);
                editor.apply();
            } catch (Exception e)
            {
                // A null return makes onPostExecute fail while parsing and show the connection
                // toast.
                responsedata = null;
            }
            return responsedata;
        }
    }

    /**
     * Finishing on pause means that once the user leaves, returning to the app does not show the
     * launch screen again.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        finish();
        try
        {
            // If no request has run yet, httpclient is null and this throws; the empty catch
            // absorbs it.
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e)
        {

        }
    }
}
