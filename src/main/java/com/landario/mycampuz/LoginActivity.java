/*
 * Runs a staff sign-in screen that talks to a server whose base URL is read from the "loginSaved"
 * preferences. At start it fetches academic years into a spinner, and the user then picks a year
 * and enters an id, username and password. Submitting chains two more GET requests through
 * getServerData. The first fetches per-id database details, and its handler stores them and starts
 * the staff login. The staff-login handler stores the user and opens NavigationActivity. Each
 * request runs on an AsyncTask and routes its text body by request number (1, 2 or 3) to one of
 * the setJSONData handlers, which share state through fields and the preferences file.
 */
package com.landario.mycampuz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.viewanimator.ViewAnimator;
import com.muddzdev.styleabletoastlibrary.StyleableToast;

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

public class LoginActivity extends AppCompatActivity {
    /**
     * password, username and id hold the last submitted form values and are read again by
     * setJSONData1 to build the staff-login URL; check holds the selected year's AyId, is sent
     * with request 2 and is saved on a successful login.
     */
    String password, id, username,check,EmFName,EmId,RoId,UsId,UsNm,UsPw;
    String UsIm = "";
    EditText mPasswordView, mUsernameView, mIdView;
    TextView txtaca;
    Button email_sign_in;
    /**
     * sp is the "loginSaved" store, read for the server URL and written at every stage of the
     * login.
     */
    SharedPreferences sp, sp1;
    Spinner spinnerCustom;
    /**
     * Endpoint names are appended directly to this base, so a base ending in a slash gives base +
     * "GetAcYear" and one without it joins the two with nothing between.
     */
    String  serurl;
    /**
     * Parallel lists filled by setJSONData: index i of AyName is shown in the spinner and index i
     * of AyId is the id sent for it.
     */
    ArrayList<String> AyId, AyName;
    /**
     * Created only for request 2 and dismissed when that reply arrives or when the activity is
     * destroyed.
     */
    ProgressDialog pDialog;
    /**
     * Replaced by every request's background task, so it always refers to the most recently
     * created client, which is the one onStop shuts down.
     */
    HttpClient httpclient;
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sp = getApplicationContext().getSharedPreferences("loginSaved",MODE_PRIVATE);
        spinnerCustom = (Spinner) findViewById(R.id.spinnerCustom);
        email_sign_in = (Button) findViewById(R.id.email_sign_in);
        image = (ImageView) findViewById(R.id.image);
        txtaca=(TextView)findViewById(R.id.txtaca);

        // Set up the login form.
        mPasswordView = (EditText) findViewById(R.id.password);
        mUsernameView = (EditText) findViewById(R.id.username);
        mIdView = (EditText) findViewById(R.id.id);

        ViewAnimator.animate(image).alpha(0, 1).duration(1000).bounceIn().interpolator(new BounceInterpolator()).start();
        serurl = sp.getString("serurl", "");
        String serverurl = serurl + "GetAcYear";
        Log.d("url", serverurl);
        try {
            // Request 1 fills the year spinner asynchronously; getServerData returns at once, so
            // AyId is still unset when this line finishes.
            getServerData(serverurl,1);
        } catch (Exception e) {
        }

        spinnerCustom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner position equals list index because the adapter is built straight from
                // AyName, which is filled in step with AyId.
                check = AyId.get(i);
                Log.d("check",check);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        mIdView.setOnEditorActionListener(new TextView.OnEditorActionListener
                () {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Matches the sign-in action id or IME_NULL, the value reported for a plain Enter
                // key, so Enter in this field submits just like the button.
                if (id == R.id.email_sign_in || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        // Same submit-on-Enter rule as the id field.
        mUsernameView.setOnEditorActionListener(new TextView.OnEditorActionListener
                () {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.email_sign_in || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        // Same submit-on-Enter rule as the id field.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener
                () {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.email_sign_in || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });


        email_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

    }

    /**
     * Validates the form, saves the entered values and starts request 2; the login continues in
     * setJSONData1 and then setJSONData2 as the replies arrive.
     */
    private void attemptLogin() {
        // Reads the same field as id below, so "clcd" and "id" end up holding the same text.
        String clid = mIdView.getText().toString();
        // Errors left from an earlier attempt are cleared first, so only the problem found now is
        // shown.
        mPasswordView.setError(null);
        mUsernameView.setError(null);
        mIdView.setError(null);
        password = mPasswordView.getText().toString();
        username = mUsernameView.getText().toString();
        id = mIdView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // The else-if chain flags only the first empty field, checked in the order id, username,
        // password; for example, a blank id and a blank password mark only the id.
        if (TextUtils.isEmpty(id)) {
            mIdView.setError(getString(R.string.error_id_required));
            focusView = mIdView;
            cancel = true;
        } else if (TextUtils.isEmpty(username)) {
            mUsernameView.setError(getString(R.string.error_user_required));
            focusView = mUsernameView;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_pass_required));
            focusView = mPasswordView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // The values are written before the server has checked them, so they remain in the
            // preferences even if the later steps fail.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("username", username);
            editor.putString("password", password);
            editor.putString("id", id);
            editor.putString("clcd", clid);
            editor.apply();
            // Example: base B, id 42 and selected year 7 give B + "Getcldb/42/7"; id is inserted
            // without encoding.
            String masclid = serurl + "Getcldb/"+id + "/"+check;
            Log.d("url", masclid);
            Log.d("masclid", masclid);
            try {
                getServerData(masclid,2);
            } catch (Exception e) {
            }
        }

    }

    private boolean isPasswordValid(String password) {
        return password.length() == 10;
    }

    /**
     * Performs a GET on URL off the main thread and passes the body to the handler chosen by id on
     * the main thread. If anything throws, the handler receives the literal "failed" instead. Only
     * request 2 shows a blocking dialog, and any id other than 1, 2 or 3 drops the result.
     */
    public void getServerData(String URL, int id) {
        final int requestId = id;
        final String Url = URL;
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (requestId == 2) {
                    pDialog = new ProgressDialog(LoginActivity.this);
                    pDialog.setMessage("Attempting login...");
                    pDialog.setIndeterminate(false);
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                // This default survives any exception, so a handler given "failed" has it rejected
                // by JSONObject and falls into its catch block.
                String result = "failed";
                try {
                    // Stored in the field rather than a local so that onStop can shut its
                    // connections down.
                    httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient.execute(new HttpGet(Url));
                    HttpEntity httpEntity = response.getEntity();
                    InputStream is = httpEntity.getContent();

                    if (is != null) {
                        result = convertInputStreamToString(is);
                    }
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (requestId == 1) {
                    setJSONData(result);
                } else if (requestId == 2) {
                    // Dismissed before the handler runs, so the dialog goes even when setJSONData1
                    // fails to parse; request 3 then runs with no dialog.
                    pDialog.dismiss();
                    setJSONData1(result);
                }else if(requestId==3) {
                    setJSONData2(result);
                }

            }

        }.execute();
    }

    /**
     * Joins all lines with their terminators removed, so a body split as {"a": and 1} becomes
     * {"a":1}; JSON still parses, but line breaks are lost. If readLine throws, the exception goes
     * to the caller before the stream is closed.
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

    /**
     * Renders a list of strings: the closed spinner uses the custom_login_spinner layout, and each
     * drop-down row is a plain TextView built in code.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private ArrayList<String> asr;
        private LayoutInflater inflater = null;

        public CustomSpinnerAdapter(Context context, ArrayList<String> asr) {
            this.asr = asr;
            activity = context;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return asr.size();
        }

        @Override
        public Object getItem(int position) {
            return asr.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, as no separate ids are kept.
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // A new TextView is built for every row, and convertView is not reused.
            TextView txt = new TextView(LoginActivity.this);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(15);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(asr.get(position));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Inflates a fresh layout on every call, ignoring convertView; the layout must contain
            // a TextView with id txt, or the next line throws.
            View vi = inflater.inflate(R.layout.custom_login_spinner, null);
            TextView txt = (TextView) vi.findViewById(R.id.txt);
            txt.setText(asr.get(i));
            txt.setTextColor(Color.parseColor("#000000"));
            return vi;

        }
    }

    /**
     * Handles request 1 and expects {"GetAcYearResult":[{"AyId":..., "AyName":...}, ...]}, filling
     * AyId and AyName in one pass.
     */
    public void setJSONData(String s) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            // Saved before parsing, so even the "failed" text from a network error is stored under
            // this key.
            editor.putString("acadmicyear", s);
            editor.apply();
            JSONObject json = new JSONObject(s);
            JSONArray objItems = json.getJSONArray("GetAcYearResult");
            // New lists replace earlier ones; a missing AyId or AyName key in any element throws,
            // leaving partly filled lists and showing the catch toast.
            AyId = new ArrayList<String>();
            AyName = new ArrayList<String>();
            for (int i = 0; i < objItems.length(); i++) {
                AyId.add(objItems.getJSONObject(i).getString("AyId").toString());
                AyName.add(objItems.getJSONObject(i).getString("AyName").toString());
            }
            // A well-formed reply with an empty array keeps the old spinner adapter and only shows
            // the warning.
            if (!AyName.isEmpty()) {
                CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, AyName);
                spinnerCustom.setAdapter(adapter);
            } else {
                StyleableToast st = new StyleableToast(getApplicationContext(), "Academic Year is NOT Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        } catch (Exception e) {
            // A failed or unreadable answer leaves no year to choose, and says so.
            StyleableToast st = new StyleableToast(getApplicationContext(), "Academic Year is NOT Available !", Toast.LENGTH_SHORT);
            st.setBackgroundColor(Color.parseColor("#ff5a5f"));
            st.setTextColor(Color.WHITE);
            st.setIcon(R.drawable.ic_warning_black_24dp);
            st.setMaxAlpha();
            st.show();
        }

    }

    /**
     * Handles request 2 by reading the GetcldbstrResult object; getString throws on any of the
     * seven keys that is missing, which ends in the parse-error toast.
     */
    public void setJSONData1(String s) {
        try {
            JSONObject json = new JSONObject(s);
            JSONObject jb = json.getJSONObject("GetcldbstrResult");
            String Attendance_Type = jb.getString("Attendance_Type");
            String AyName = jb.getString("AyName");
            String ClId = jb.getString("ClId");
            String Facebook_Link = jb.getString("Facebook_Link");
            String DbCnString = jb.getString("DbCnString");
            String MasClId= jb.getString("MasClId");
            String LibraryDB= jb.getString("LibraryDB");
            // Taken only when DbCnString is the empty string.
            if (DbCnString.equalsIgnoreCase("") && DbCnString.length() <= 1) {
                StyleableToast st = new StyleableToast(getApplicationContext(), "DBSTRING NOT AVAILABLE!!!", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            } else {
                // Example: "a b/c" becomes "a%20b-c", keeping the value inside one URL path
                // segment; this converted form is both stored and sent.
                String dbcpass = (DbCnString.replace(" ", "%20")).replace("/", "-");
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("Attendance_Type", Attendance_Type);
                editor.putString("AyName", AyName);
                // The ClId value is stored under the key "ClNm".
                editor.putString("ClNm", ClId);
                editor.putString("Facebook_Link", Facebook_Link);
                editor.putString("DbCnString", dbcpass);
                editor.putString("MasClId", MasClId);
                editor.putString("LibraryDB", LibraryDB);
                editor.apply();
                try {
                    // Uri.encode turns a "/" in the username or password into %2F, so each stays
                    // one path segment; dbcpass was already converted above.
                    String temp = serurl + "staffLogin" + "/" + Uri.encode(username) + "/" + Uri.encode(password) + "/" + dbcpass;
                    // The full URL carries the password and connection string, so only the endpoint is logged
                    Log.d("url", serurl + "staffLogin");
                    getServerData(temp, 3);
                } catch (Exception e) {
                }
                Log.d("MasClId",LibraryDB);
            }
        } catch (Exception e) {
            StyleableToast st = new StyleableToast(getApplicationContext(), "DBSTRING PARSE ERROR!!!", Toast.LENGTH_SHORT);
            st.setBackgroundColor(Color.parseColor("#ff5a5f"));
            st.setTextColor(Color.WHITE);
            st.setIcon(R.drawable.ic_warning_black_24dp);
            st.setMaxAlpha();
            st.show();
        }
    }
    /**
     * Handles request 3: it expects a staffLoginResult array and reads only its first element,
     * which needs all seven keys. Any parse failure, including a "failed" body, is absorbed with
     * no message shown.
     */
    public void setJSONData2(String j) {
        try {
            JSONObject json = new JSONObject(j);
            JSONArray jsonArray = json.getJSONArray("staffLoginResult");
            if (jsonArray.length() != 0) {
                EmFName = jsonArray.getJSONObject(0).getString("EmFName").toString().trim();
                EmId = jsonArray.getJSONObject(0).getString("EmId").toString().trim();
                RoId = jsonArray.getJSONObject(0).getString("RoId").toString().trim();
                UsId = jsonArray.getJSONObject(0).getString("UsId").toString().trim();
                UsNm = jsonArray.getJSONObject(0).getString("UsNm").toString().trim();
                UsPw = jsonArray.getJSONObject(0).getString("UsPw").toString().trim();
                UsIm = jsonArray.getJSONObject(0).getString("ImagePath").toString().trim();
                Log.d("emid",EmId);
                // An empty or "0" EmId counts as a rejected login even though the server returned
                // a row.
                if (!EmId.equals("") && !EmId.equals("0")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("EmFName", EmFName);
                    editor.putString("EmId", EmId);
                    editor.putString("RoId", RoId);
                    // The selected year id is stored under both "AyId" and "aycd".
                    editor.putString("AyId", check);
                    editor.putString("aycd", check);
                    editor.putString("UsId", UsId);
                    editor.putString("UsNm", UsNm);
                    editor.putString("UsPw", UsPw);
                    editor.putString("profileImage", UsIm);
                    editor.putString("login", "Successful");
                    editor.apply();
                    Intent intent = new Intent(getApplicationContext(), NavigationActivity.class);
                    startActivity(intent);
                    // finish removes this screen from the back stack, so Back from
                    // NavigationActivity does not return to the login form.
                    finish();
                }else {
                    StyleableToast st = new StyleableToast(getApplicationContext(), "Invalid credentials...", Toast.LENGTH_SHORT);
                    st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    st.setTextColor(Color.WHITE);
                    st.setIcon(R.drawable.ic_warning_black_24dp);
                    st.setMaxAlpha();
                    st.show();
                }
            } else {
                // An empty array is reported with its own message, separate from the rejected-id
                // case.
                StyleableToast st = new StyleableToast(getApplicationContext(), "Credential Validation Error !!!", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        }catch (Exception e){
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A login still running when the screen goes does not keep its dialog on a window that is gone.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            // Closes the latest client's connections when the screen is hidden; the catch also
            // absorbs the case where no request has run yet and httpclient is still null.
            httpclient.getConnectionManager().shutdown();
        }catch (Exception e){

        }
    }
}
