/*
 * Loads a staff member's classes and sections from a server, then the gallery albums for the
 * chosen class and section, and lists each album with its id drawn as a numbered badge. Login
 * values read from the "loginSaved" preferences in onCreateView go into every request. A GET for
 * classes (step 1) reaches setJSONData1, which fills the class spinner; its selection sends a GET
 * for sections (step 2) to setJSONData2, which fills the section spinner and calls
 * startGetgallery. startGetgallery then POSTs a JSON body and fills abidG, abnmG and slnoG for
 * DataAdapter. Spinner positions index straight into paired lists, so each pair of lists must be
 * filled together.
 */
package com.landario.mycampuz.mainfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.nekocode.badge.BadgeDrawable;

import com.google.android.material.snackbar.Snackbar;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.landario.mycampuz.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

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

/**
 * Implements the date picker callback so a picked date resets Attdt and reloads the classes, and
 * the album dialog callback so the album list reloads after a save.
 */
public class GalleryFragment extends Fragment implements DatePickerDialog.OnDateSetListener, GalleryAlbumAddDilog.AlbumSubmitInterface {
    private static final String TAG ="GalleryFragment";
    TextView responsedata, datestatus;
    LinearLayout responsedata1;
    CoordinatorLayout coordinatorLayout;
    DataAdapter adapter;
    /**
     * Holds the client of the most recent GET from getServerData, and onStop shuts down its
     * connection manager; the POST in getGalleryData makes its own local client, which this field
     * never refers to.
     */
    HttpClient httpclient;
    SharedPreferences sp;
    /**
     * Server base URL, working date and login values from preferences; ClId1/ClName1 and
     * SecId1/SecName1 hold the current class and section that the album request body and the
     * add-album dialog read.
     */
    String serurl, Attdt, DbCnString, EmId, RoId, AyId,
            ClId1, SecId1, ClName1, SecName1, Attendance_Type, clcd;
    /**
     * Paired lists: index i of SecId and SecName describe the same section, as ClId and ClName do
     * for classes, and spinner positions index into them.
     */
    ArrayList<String> SecId = new ArrayList<String>();
    ArrayList<String> SecName = new ArrayList<String>();
    ArrayList<String> ClId = new ArrayList<String>();
    ArrayList<String> ClName = new ArrayList<String>();
    ArrayList<String> slno = new ArrayList<String>();
    ArrayList<String> name = new ArrayList<String>();
    ArrayList<String> StuId = new ArrayList<String>();
    ArrayList<String> Reason = new ArrayList<String>();
    ArrayList<String> AttStatus = new ArrayList<String>();
    ArrayList<String> AttStatusAf = new ArrayList<String>();
    ArrayList<String> RollNo = new ArrayList<String>();
    long totalSize = 0;

    ProgressBar pbHeaderProgress;
    ListView gallery_list;

    Spinner spinnerCustom12, spinnerCustom32;
    /**
     * Indexed by the picker's zero-based month, so monthOfYear 0 gives "Jan" and 11 gives "Dec".
     */
    String[] monthhadcodedata = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Ends the connections of the last GET client; when no GET has run yet httpclient is null, and
     * the resulting NullPointerException is swallowed by the catch.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        // Every value falls back to an empty string when the key is missing.
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");
        AyId = sp.getString("AyId", "");
        clcd = sp.getString("clcd", "");
        Attendance_Type = sp.getString("Attendance_Type", "");

        final Calendar c = Calendar.getInstance();
        // Pattern gives a two-digit day, a short month name in the device's default locale and a
        // four-digit year; onDateSet later writes the day without a leading zero.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c.getTime());

        pbHeaderProgress = view.findViewById(R.id.pbHeaderProgress);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        responsedata = view.findViewById(R.id.responsedata);
        responsedata1 = view.findViewById(R.id.responsedata1);
        gallery_list = view.findViewById(R.id.gallery_list);
        spinnerCustom12 = view.findViewById(R.id.spinnerCustom12);
        spinnerCustom32 = view.findViewById(R.id.spinnerCustom32);
        datestatus = view.findViewById(R.id.datestatus);
        Attdt = formattedDate;


        try {
            // The two zero slots stand for class and section; the section request below puts ClId1
            // in the first slot and "Sec" in place of "Class". Step 1 sends the reply to
            // setJSONData1.
            String url1 = serurl + "Staffmasters/" + EmId + "/Attend/Session/" + RoId + "/0/0/Class/" + DbCnString;
            Log.d("url-class", url1);
            getServerData(url1, 1);
        } catch (Exception e) {
        }


        // Runs when setJSONData1 sets an adapter, since a Spinner reports its initial selection,
        // and on each user pick; position indexes ClId and ClName.
        spinnerCustom12.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ClId1 = ClId.get(position);
                ClName1 = ClName.get(position);

                try {
                    // Step 2 sends the reply to setJSONData2, which refills the section spinner
                    // and loads the albums of its first section.
                    String url1 = serurl + "Staffmasters/" + EmId + "/Attend/Session/" + RoId + "/" + ClId1 + "/0/Sec/" + DbCnString;
                    Log.d("url", url1);
                    getServerData(url1, 2);

                } catch (Exception e) {
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerCustom32.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The current section is updated before startGetgallery so the album request body
                // carries this section's id.
                SecId1 = SecId.get(position);
                SecName1 = SecName.get(position);
                try {
                    startGetgallery(1);

                } catch (Exception e) {
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Opens the add-album dialog with the current class and section; if none has loaded yet
        // those bundle values are null.
        responsedata1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                GalleryAlbumAddDilog galleryAlbumAddDilog = new GalleryAlbumAddDilog();
                // Links the dialog back to this fragment, which implements its
                // AlbumSubmitInterface.
                galleryAlbumAddDilog.setTargetFragment(GalleryFragment.this, 0);
                Bundle data = new Bundle();//Use bundle to pass data
                data.putString("ClId1", ClId1);
                data.putString("ClName1", ClName1);
                data.putString("SecId1", SecId1);
                data.putString("SecName1", SecName1);

                galleryAlbumAddDilog.setArguments(data);
                galleryAlbumAddDilog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                galleryAlbumAddDilog.show(fm, "LeaveDilog");

            }
        });

        return view;
    }

    /**
     * Runs one GET off the main thread and hands the body to setJSONData1 for step 1 or
     * setJSONData2 for step 2; any other step only hides the progress bar, which onPreExecute
     * shows only for step 4.
     */
    public void getServerData(String URL, final int step) {
        class getServerData extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (step == 4)
                    pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... arg0) {
                // Stays "failed" when the request throws or the entity has no stream; new
                // JSONObject("failed") then throws inside the step handler, which shows the
                // server-down snackbar.
                String str = "failed";
                try {
                    // Stored in the field so onStop can shut it down; each call replaces the
                    // previous reference.
                    httpclient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(URL);
                    HttpResponse httpResponse = httpclient.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    InputStream is = httpEntity.getContent();
                    if (is != null)
                        str = convertInputStreamToString(is);

                } catch (Exception e) {
                }
                return str;
            }

            @Override
            protected void onPostExecute(String result) {
                if (step == 1) {
                    setJSONData1(result);
                } else if (step == 2) {
                    setJSONData2(result);
                }
                // Hidden after every step, whatever the result.
                pbHeaderProgress.setVisibility(View.GONE);
            }
        }
        getServerData gsd = new getServerData();
        gsd.execute();
    }

    /**
     * readLine drops line breaks, so a body of "a\nb" comes back as "ab"; JSON still parses
     * because breaks between tokens are only whitespace. An IOException mid-read propagates before
     * the stream is closed.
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
     * Expects an object whose "StaffmastersResult" array holds "ClId" and "ClName" per entry. Both
     * lists are cleared and refilled together so position i stays matched; a body that is not JSON
     * or lacks a key lands in the catch, clears the student lists and shows a red snackbar that
     * stays until dismissed.
     */
    public void setJSONData1(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("StaffmastersResult");

            ClId.clear();
            ClName.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                ClId.add(jsonArray.getJSONObject(i).getString("ClId").toString());
                ClName.add(jsonArray.getJSONObject(i).getString("ClName").toString());

            }


            // Setting the adapter triggers the class spinner's selection listener, which requests
            // sections for the first class; with no classes the spinner keeps whatever adapter it
            // had.
            if (!ClId.isEmpty()) {
                // Preselects the first class so the add-album dialog has values before the user
                // picks one.
                ClId1 = ClId.get(0);
                ClName1 = ClName.get(0);

                CustomSpinnerAdapter adapter1 = new CustomSpinnerAdapter(getActivity(), ClName);
                spinnerCustom12.setAdapter(adapter1);
            } else {
                refressdata();
                StyleableToast st = new StyleableToast(getActivity(), "Class not Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        } catch (Exception e) {
            refressdata();
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Server Down  try again later !", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.RED);
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }

    /**
     * Same flow as setJSONData1 for sections, reading "SecId" and "SecName", and it also starts
     * the album load right after setting the section adapter.
     */
    public void setJSONData2(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("StaffmastersResult");
            SecId.clear();
            SecName.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                SecId.add(jsonArray.getJSONObject(i).getString("SecId").toString());
                SecName.add(jsonArray.getJSONObject(i).getString("SecName").toString());
            }

            if (!SecId.isEmpty()) {
                SecId1 = SecId.get(0);
                SecName1 = SecName.get(0);

                CustomSpinnerAdapter adapter1 = new CustomSpinnerAdapter(getActivity(), SecName);
                spinnerCustom32.setAdapter(adapter1);
                startGetgallery(1);
            } else {
                refressdata();
                StyleableToast st = new StyleableToast(getActivity(), "Section not Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }

        } catch (Exception e) {
            refressdata();
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Server Down  try again later !", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.RED);
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }

    /**
     * Empties the student lists and, when a DataAdapter exists, asks it to redraw; DataAdapter
     * reads its rows from slnoG, abidG and abnmG, which this method leaves as they are.
     */
    public void refressdata() {

        slno.clear();
        name.clear();
        StuId.clear();
        Reason.clear();
        AttStatus.clear();
        AttStatusAf.clear();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // Day is not zero-padded: day 5 with month index 2 gives "5-Mar-" followed by the year.
        Attdt = dayOfMonth + "-" + monthhadcodedata[monthOfYear] + "-" + year;

        try {

            String url1 = serurl + "Staffmasters/" + EmId + "/Attend/Session/" + RoId + "/0/0/Class/" + DbCnString;
            Log.d("url", url1);
            getServerData(url1, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Spinner adapter over a list of names; it stores the list reference it is given, and both its
     * views inflate a new row on each call instead of reusing convertView.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private LayoutInflater inflater = null;

        private final Context activity;
        private ArrayList<String> asr;

        public CustomSpinnerAdapter(Context context, ArrayList<String> asr1) {
            asr = asr1;
            activity = context;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {
            return asr.size();

        }

        public Object getItem(int i) {
            return asr.get(i);

        }

        public long getItemId(int i) {
            // The position itself serves as the item id.
            return i;

        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            vi = inflater.inflate(R.layout.custom_login_spinner_item, null);

            TextView txt = vi.findViewById(R.id.txt);
            txt.setText(asr.get(position));
            return vi;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View vi = view;
            vi = inflater.inflate(R.layout.custom_login_spinner, null);

            TextView txt = vi.findViewById(R.id.txt);
            txt.setText(asr.get(i));
            // The closed spinner always shows its text in black; drop-down rows keep the layout's
            // own color.
            txt.setTextColor(Color.parseColor("#000000"));

            return vi;
        }

    }

    /**
     * Paired album lists filled from "GetgalleryResult": index i of each belongs to the same
     * album, and DataAdapter takes its row count from slnoG.
     */
    ArrayList<String> abidG = new ArrayList<String>();
    ArrayList<String> abnmG = new ArrayList<String>();
    ArrayList<String> slnoG = new ArrayList<String>();
    static int SecIdsize;

    @Override
    public void albumSubmit() {
        Log.d(TAG, "albumSubmit: called");
        // A new album was saved: the albums of the class and section are loaded again.
        startGetgallery(1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive the key events handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();


        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back key returns to the home screen
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
                    fragmentManager.replace(R.id.frame_container, new HomeFragment()).commit();


                    // Returning true consumes the back key so the activity's own back handling
                    // does not also run.
                    return true;

                }

                return false;
            }
        });


    }


    /**
     * Only step 1 sends a request; the URL is the server base plus "Getgallery".
     */
    public void startGetgallery(final int step) {
        String url = serurl + "Getgallery";
        Log.d("url", url);
        if (step == 1) {
            getGalleryData(url);
        }

    }

    /**
     * POSTs the current class, section, clcd and AyId as JSON and rebuilds the album list from the
     * reply. The fields are read when doInBackground runs, so a class or section change before
     * then changes the body.
     */
    public void getGalleryData(String URL) {
        class getGalleryData extends AsyncTask<Void, String, String> {

            public getGalleryData() {
                super();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @SuppressWarnings("null")
            @Override
            protected String doInBackground(Void... arg0) {
                String str = "";
                try {


                    // Produces
                    // {"jsongallery":{"clid":..,"secid":..,"clcd":..,"oprtag":"AHS","abid":"0","ayid":..}};
                    // a null ClId1 or SecId1 is written as JSON null.
                    JSONStringer trdata = new JSONStringer()
                            .object()
                            .key("jsongallery")
                            .object()
                            .key("clid")
                            .value(ClId1)
                            .key("secid")
                            .value(SecId1)
                            .key("clcd")
                            .value(clcd)
                            .key("oprtag")
                            .value("AHS")
                            .key("abid")
                            .value("0")
                            .key("ayid")
                            .value(AyId)
                            .endObject()
                            .endObject();
                    Log.d(TAG, "trdata 1" + trdata.toString());
                    HttpPost httppost = new HttpPost(URL.trim());
                    httppost.setHeader("Accept", "application/json");
                    httppost.setHeader("Content-type", "application/json");
                    StringEntity se = new StringEntity(trdata.toString());
                    // sets the post request as the resulting string
                    httppost.setEntity(se);
                    //client
                    HttpClient httpclient = new DefaultHttpClient();
                    //response handler
                    HttpResponse response2 = httpclient.execute(httppost);
                    // The status code is kept as text and compared with "200" below.
                    String status = String.valueOf(response2.getStatusLine().getStatusCode());
                    //checking response

                    String jsonResult = convertInputStreamToString(response2.getEntity().getContent());
                    Log.d(TAG, "doInBackground: getCarData : " + jsonResult);

                    // A non-200 reply returns its code as text, e.g. "500", which fails JSON
                    // parsing in onPostExecute; an exception anywhere returns the empty string
                    // instead.
                    if (status.equalsIgnoreCase("200")) {
                        str = jsonResult;
                    } else {
                        str = status;
                    }


                } catch (Exception e) {
                }
                return str;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.d(TAG, "doInBackground: getCarData2 : " + result);
                // The screen was left while the request ran: nothing to show it on.
                if (getActivity() == null) {
                    return;
                }

                // Empty means the request threw, and the list keeps its current adapter.
                if (!result.isEmpty()) {


                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("GetgalleryResult");
                        Log.d(TAG, "getCarData3 : " + jsonArray);
                        // Cleared only after the body parses and has "GetgalleryResult", so a
                        // reply like "500" keeps the previous albums; a missing key partway
                        // through the loop leaves the lists partly refilled.
                        abidG.clear();
                        abnmG.clear();
                        slnoG.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            abidG.add(jsonArray.getJSONObject(i).getString("abid").toString());
                            abnmG.add(jsonArray.getJSONObject(i).getString("abnm").toString());
                            slnoG.add(jsonArray.getJSONObject(i).getString("slno").toString());
                            Log.d(TAG, "onPostExecute 1 : "+ slnoG +"/ "+ abnmG);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Built even when parsing failed, over whatever the album lists hold;
                    // setAdapter is posted to the list's message queue.
                    adapter = new DataAdapter(getActivity());
                    gallery_list.post(new Runnable() {
                        @Override
                        public void run() {
                            gallery_list.setAdapter(adapter);
                            Log.d(TAG, "run: gallery_list "+ abidG);
                        }
                    });


                }

            }
        }
        getGalleryData gvc = new getGalleryData();
        gvc.execute();


    }


   /**
    * Shows one row per album from the fragment's album lists. Rows are disabled, so they do not
    * react to taps, and each getView inflates a fresh row with a new ViewHolder.
    */
   public class DataAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater = null;

        public DataAdapter(Context context) {
            super();
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return slnoG.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than album data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public boolean isEnabled(int position) {
            // All rows are disabled, which also hides the list's selection highlight on them.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Log.d(TAG, "run: gallery_list-02 "+ abidG.get(position));
             View rowView = inflater.inflate(R.layout.fragment_gallery_row, null);

            final ViewHolder finalHolder = new ViewHolder(rowView);

            rowView.setTag(finalHolder);

            // abid must be an integer string: "12" gives a badge reading 12, while a non-numeric
            // id throws NumberFormatException out of getView.
            int abidGsize = Integer.parseInt(abidG.get(position));
            BadgeDrawable drawable = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .number(abidGsize)
                    .textSize(50f)
                    .badgeColor(0xff336699)
                    .build();
            // Concatenating with "" yields a CharSequence that keeps the badge span, so the
            // TextView draws the badge image rather than plain text.
            SpannableString spannable =
                    new SpannableString(TextUtils.concat("", drawable.toSpannable()));

            finalHolder.name.setText(abnmG.get(position));
            finalHolder.sno.setText(spannable);

            return rowView;
        }


        /**
         * Holds the row's views looked up once when the row is inflated.
         */
        private class ViewHolder {

             TextView sno, name;
             LinearLayout glrow;

            public ViewHolder(View base) {

                this.sno = (TextView) base.findViewById(R.id.sno);
                this.name = (TextView) base.findViewById(R.id.name);
                this.glrow = (LinearLayout) base.findViewById(R.id.glrow);

            }

        }


    }


}
