/*
 * Builds the home screen from values saved in the "loginSaved" preferences: the name and photo, a
 * library button shown only when LibraryDB is stored, and tiles whose taps become integer codes
 * sent to the host activity through OnDataPass. onCreateView also starts one background GET of the
 * GetstafdLeavedata records for the stored EmId, and setJSONData1 later writes their count into
 * the badge. onAttach must have set dataPasser before any tap, since onClick calls it.
 */
package com.landario.mycampuz.mainfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.landario.mycampuz.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {

    LinearLayout link1, link2, link3, link4, link5, link7, link8, link9, link10;
    RelativeLayout link6;
    TextView badgedata, user_profile_name;
    SharedPreferences sp;
    /**
     * Copied from the "loginSaved" preferences in onCreateView; the request URL is built from
     * serurl, EmId, RoId and DbCnString, while librarydb only decides the library button's
     * visibility.
     */
    String serurl, DbCnString, EmId, RoId, librarydb, serurlimage;
    /**
     * Replaced by a new client on each getServerData call, so it refers to the client of the most
     * recent request.
     */
    HttpClient httpclient;
    CircleImageView user_profile_photo;
    FloatingActionButton library;
    /**
     * The cast throws ClassCastException if the host activity does not implement OnDataPass, so
     * every activity hosting this fragment must implement it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dataPasser = (OnDataPass) activity;
    }

    public interface OnDataPass {
        public void onDataPass(int data);
    }

    OnDataPass dataPasser;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container,
                false);
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");
        librarydb = sp.getString("LibraryDB", "");
        // Defaults to null, not "" like the other keys; it is used only as the start of the photo
        // URL.
        serurlimage = sp.getString("serurlimage", null);
        Log.d("library", librarydb);
        library = rootView.findViewById(R.id.library);
        library.setOnClickListener(this);

        // INVISIBLE keeps the button's space in the layout, so the rest of the screen does not
        // shift when no LibraryDB is stored.
        if(librarydb.equalsIgnoreCase("")){
            library.setVisibility(View.INVISIBLE);
        }else{
            library.setVisibility(View.VISIBLE);
        }

        user_profile_photo = rootView.findViewById(R.id.user_profile_photo);
        user_profile_name = rootView.findViewById(R.id.user_profile_name);
        badgedata = rootView.findViewById(R.id.badgedata);

        link1 = rootView.findViewById(R.id.link1);
        link2 = rootView.findViewById(R.id.link2);
        link3 = rootView.findViewById(R.id.link3);
        link4 = rootView.findViewById(R.id.link4);
        link5 = rootView.findViewById(R.id.link5);
        link6 = rootView.findViewById(R.id.link6);
        link7 = rootView.findViewById(R.id.link7);
        link8 = rootView.findViewById(R.id.link8);
        link9 = rootView.findViewById(R.id.link9);
        link10 = rootView.findViewById(R.id.link10);

        link1.setOnClickListener(this);
        link2.setOnClickListener(this);
        link3.setOnClickListener(this);
        link4.setOnClickListener(this);
        link5.setOnClickListener(this);
        link6.setOnClickListener(this);
        link7.setOnClickListener(this);
        link8.setOnClickListener(this);
        link9.setOnClickListener(this);
        link10.setOnClickListener(this);

        user_profile_name.setText( sp.getString("EmFName", "Guest") );
        try {
            String profilename = sp.getString("profileImage", "");
            // For example a profileImage of "p.jpg" gives serurlimage + ":8082/mycampuz/p.jpg".
            String url = serurlimage + ":8082/mycampuz/" + profilename;
            // Glide loads only when an image name was saved and shows user_icon if the load fails;
            // with no name the layout's own image stays.
            if(!profilename.equalsIgnoreCase("")){
                Glide.with(getContext()).load(url)
                    .error(R.drawable.user_icon)
                    .into(user_profile_photo);
            }

        } catch (Exception e) {

        }

        try {
            String url = null;
            // RoId "1" asks for the View_alpending list and any other value for the view list;
            // e.g. EmId "7" and DbCnString "db" give serurl +
            // "GetstafdLeavedata/7/status/view/db".
            if (RoId.equalsIgnoreCase("1")) {
                url = serurl + "GetstafdLeavedata" + "/" + EmId + "/status/View_alpending/" + DbCnString;
            } else {
                url = serurl + "GetstafdLeavedata" + "/" + EmId + "/status/view/" + DbCnString;
            }
            Log.d("url", url);
            // Returns at once; the badge is filled in later when the request completes.
            getServerData(url, 1);
        } catch (Exception e) {

        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each tile sends its own fixed code, which does not follow the link number (link2 sends
        // 5, link10 sends 12); the library button sends 11.
        switch (v.getId()) {
            case R.id.link1:
                dataPasser.onDataPass(1);
                break;
            case R.id.link2:
                dataPasser.onDataPass(5);
                break;
            case R.id.link3:
                dataPasser.onDataPass(4);
                break;
            case R.id.link4:
                dataPasser.onDataPass(3);
                break;
            case R.id.link5:
                dataPasser.onDataPass(2);
                break;
            case R.id.link6:
                dataPasser.onDataPass(8);
                break;
            case R.id.link7:
                dataPasser.onDataPass(9);
                break;
            case R.id.link8:
                dataPasser.onDataPass(6);
                break;
            case R.id.link9:
                dataPasser.onDataPass(10);
                break;
            case R.id.library:
                dataPasser.onDataPass(11);
                break;
            case R.id.link10:
                dataPasser.onDataPass(12);
                break;
        }
    }

    /**
     * Runs one HTTP GET on an AsyncTask worker thread and hands the body to setJSONData1 in
     * onPostExecute, which runs on the main thread and may touch views.
     */
    public void getServerData(String sendurl, int RId) {
        final String Url = sendurl;
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {

                // Stays "failed" when the request throws or the entity has no stream; that text is
                // not JSON, so the badge is then left unchanged.
                String webresponse = "failed";

                httpclient = new DefaultHttpClient();
                try {

                    HttpGet post = new HttpGet(Url);
                    HttpResponse response = httpclient.execute(post);

                    HttpEntity entity = response.getEntity();

                    InputStream is = entity.getContent();
                    if (is != null) {
                        webresponse = convertInputStreamToString(is);

                    }

                } catch (Exception e) {


                } finally {
                    // Runs even after an exception, so each call's connections are released before
                    // it returns.
                    httpclient.getConnectionManager().shutdown();
                }
                return webresponse;
            }

            // onPostExecute displays the results of the AsyncTask.
            @Override
            protected void onPostExecute(String result) {

                setJSONData1(result);


            }


        }.execute();

    }


    /**
     * Reads the whole stream with the platform default charset and returns it as one string.
     */
    private static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // readLine drops line endings, so the two lines "[1," and "2]" come back as "[1,2]".
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        /* Close Stream */
        if (null != inputStream) {
            inputStream.close();
        }

        return result;
    }

    public void setJSONData1(String response_server) {
        try {
            // Throws for "failed" or any non-JSON body and for a missing GetstafdLeavedataResult
            // array; the catch then leaves the badge as it was.
            JSONObject jsonRootObject = new JSONObject(response_server);
            JSONArray leaveData = jsonRootObject.getJSONArray("GetstafdLeavedataResult");
            // An empty array shows no count and leaves the badge's visibility as the layout set
            // it.
            if (leaveData.length() != 0) {
                // For example 12 records show "12" and 7 records show "07".
                int r = leaveData.length();
                // single-digit counts are shown zero-padded
                if (r >= 10) {
                    badgedata.setVisibility(View.VISIBLE);
                    badgedata.setText(r + "");
                } else {
                    badgedata.setVisibility(View.VISIBLE);
                    badgedata.setText("0" + r);
                }
            }
        } catch (Exception e) {

        }
    }
}
