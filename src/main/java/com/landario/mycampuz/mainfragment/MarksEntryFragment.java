/*
 * Lets a user pick a course, class, section, subject, assessment and assessment type from six
 * spinners, then opens the marks-entry sub-screen with those choices. onCreateView reads session
 * values from shared preferences, seeds placeholder lists, starts the assessment and course
 * requests, and wires selection listeners that each issue the next request. Choices therefore
 * cascade from course to class to section to subject, and from assessment to assessment type.
 * Every request goes through getServerData, which runs a background HTTP GET and routes the body
 * by a number from 1 to 6 to a setJSONDataN handler; that handler rebuilds the shared id and name
 * lists and rebinds the matching spinner.
 */
package com.landario.mycampuz.mainfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.github.florent37.viewanimator.ViewAnimator;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.landario.mycampuz.R;
import com.landario.mycampuz.subfragment.MarksEntrySubFragment;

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

/**
 * List pairs, current choices and the HTTP client are fields so listeners, background tasks and
 * handlers share them; only doInBackground runs off the main thread.
 */
public class MarksEntryFragment extends Fragment {

    TextView hdrtxt;
    BootstrapButton button;
    /**
     * Spinner roles, as the handlers rebind them: 1 is class, 11 section, 2 assessment, 3 subject,
     * 4 assessment type and 6 course.
     */
    Spinner spinnerCustom1,spinnerCustom11,spinnerCustom2,spinnerCustom3,spinnerCustom4,spinnerCustom6;
    /**
     * Current choice of each spinner, taken as an id and a name from the same position of the
     * matching list pair; the button passes all twelve on.
     */
    String AssId1,AssName1,SubId1,SubName1,AssTypeId1,AssTypeName1,ClId1,ClName1,SecId1,SecName1,crid1,crnm1;
    SharedPreferences sp;
    ProgressBar pbHeaderProgress;
    /**
     * Each request's background thread replaces this, so it refers only to the latest client,
     * which is the one onStop shuts down.
     */
    HttpClient httpclient;
    boolean statusload = false;
    /**
     * Lists come in id and name pairs kept equal in length and index-aligned, because one spinner
     * position indexes both. Class, section and subject keep an empty-id placeholder at index 0;
     * the course placeholder lasts only until courses load; assessment lists have none.
     */
    ArrayList<String> SecId = new ArrayList<String>();
    ArrayList<String> SecName = new ArrayList<String>();
    ArrayList<String> ClId = new ArrayList<String>();
    ArrayList<String> ClName = new ArrayList<String>();
    ArrayList<String> SubId = new ArrayList<String>();
    ArrayList<String> SubName = new ArrayList<String>();
    ArrayList<String> AssId = new ArrayList<String>();
    ArrayList<String> AssName = new ArrayList<String>();
    ArrayList<String> AssTypeId = new ArrayList<String>();
    ArrayList<String> AssTypeName = new ArrayList<String>();
    ArrayList<String> crid = new ArrayList<String>();
    ArrayList<String> crnm = new ArrayList<String>();
    /**
     * Session values read from the login preferences; they become path segments of the request
     * URLs.
     */
    String serurl,DbCnString,EmId,RoId,AyId,clcd,aycd;
    public MarksEntryFragment() {
    }
    @Override
    public void onStop() {
        super.onStop();
        try{
            httpclient.getConnectionManager().shutdown();
        }catch(Exception e){

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_marksentry, container, false);

        // Missing keys read as empty strings, except clcd and aycd, which default to null.
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");
        AyId = sp.getString("AyId", "");
        clcd = sp.getString("clcd", null);
        aycd = sp.getString("aycd", null);

        pbHeaderProgress = (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        button = (BootstrapButton) rootView.findViewById(R.id.button);
        spinnerCustom1 = (Spinner) rootView.findViewById(R.id.spinnerCustom12);
        spinnerCustom11 = (Spinner) rootView.findViewById(R.id.spinnerCustom32);
        spinnerCustom2 = (Spinner) rootView.findViewById(R.id.spinnerCustom2);
        spinnerCustom3 = (Spinner) rootView.findViewById(R.id.spinnerCustom3);
        spinnerCustom4 = (Spinner) rootView.findViewById(R.id.spinnerCustom4);
        spinnerCustom6 = (Spinner) rootView.findViewById(R.id.spinnerCustom6);

        hdrtxt = (TextView) rootView.findViewById(R.id.hdrtxt_mar);

        // An empty id at position 0 keeps the button check failing until the user picks a real
        // class; the same holds for section and subject below.
        ClId.add("");
        ClName.add("Select Class");
        CustomSpinnerAdapter customSpinnerAdapter1 = new CustomSpinnerAdapter(getActivity(), ClName);
        spinnerCustom1.setAdapter(customSpinnerAdapter1);

        SecId.add("");
        SecName.add("Select Section");
        CustomSpinnerAdapter customSpinnerAdapter11 = new CustomSpinnerAdapter(getActivity(), SecName);
        spinnerCustom11.setAdapter(customSpinnerAdapter11);

        SubId.add("");
        SubName.add("Select Subject");
        CustomSpinnerAdapter customSpinnerAdapter3 = new CustomSpinnerAdapter(getActivity(), SubName);
        spinnerCustom3.setAdapter(customSpinnerAdapter3);

        crid.add("");
        crnm.add("Select Course");
        CustomSpinnerAdapter customSpinnerAdapterCr = new CustomSpinnerAdapter(getActivity(), crnm);
        spinnerCustom6.setAdapter(customSpinnerAdapterCr);

        // Assessment heads (request 3) and courses (request 6) need no earlier choice, so both
        // start at once; their handlers rebind spinners, which starts the two selection chains.
        try {
            String url = serurl +"sel_sp_masasshead/"+clcd+"/"+aycd;  /// get the AssNameList
            Log.d("url", url);
            getServerData(url, 3);
        } catch (Exception e) {
        }
        try {
            String url = serurl +"getmascourse/"+clcd+"/"+aycd;  /// get the crse list
            Log.d("url", url);
            getServerData(url, 6);
        } catch (Exception e) {
        }
        // Choosing a course records crid1 and reloads that course's classes, which in turn reload
        // the sections and subjects.
        spinnerCustom6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes crid and crnm directly, which holds because the adapter
                // shows crnm, the list paired with crid.
                crid1 = crid.get(position);
                crnm1 = crnm.get(position);
                loadClasses();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinnerCustom1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a class loads its sections (request 2) from the class id and the course
                // id recorded by the course listener; picking the placeholder still sends a
                // request, with an empty class segment.
                ClId1 = ClId.get(position);
                ClName1 = ClName.get(position);
                try {
                            String url = serurl +"selmassectionbyrole/"+clcd+"/"+aycd+"/"+EmId+"/"+RoId+"/"+ClId1+"/section/"+crid1;
                            Log.d("url", url);
                            getServerData(url, 2);
                } catch (Exception e) {
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinnerCustom11.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SecId1 = SecId.get(position);
                SecName1 = SecName.get(position);
                try {
                    // The subject URL uses the class and course ids but not SecId1, so the subject
                    // list depends only on class and course.
                    String url = serurl +"selsubjectsbyrole/"+clcd+"/"+aycd+"/"+EmId+"/"+RoId+"/"+ClId1+"/subject/"+crid1;
                    Log.d("url", url);
                    getServerData(url, 4);
                } catch (Exception e) {
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinnerCustom2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each assessment pick fetches the assessment-type list again with the same URL,
                // since its path carries only clcd and aycd; the rebound type spinner then fires
                // its own listener.
                AssId1 = AssId.get(position);
                AssName1 = AssName.get(position);
                try {
                    String url = serurl +"sel_sp_masasstype/"+clcd+"/"+aycd;  /// get the AssTypeList
                    Log.d("url", url);
                    getServerData(url, 5);
                } catch (Exception e) {
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinnerCustom3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The end of the subject chain: it only records the choice, which the button then
                // checks.
                SubId1 = SubId.get(position);
                SubName1 = SubName.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinnerCustom4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setJSONData1 resets ClId1 to the empty placeholder id, so after every type
                // change the class must be chosen again before the button proceeds.
                AssTypeId1 = AssTypeId.get(position);
                AssTypeName1 = AssTypeName.get(position);
                loadClasses();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only class, section and subject are checked; assessment, type and course pass
                // through as last selected, possibly null. Example: class chosen but section left
                // on its placeholder gives SecId1 "", so the warning toast shows instead.
                if (!TextUtils.isEmpty(ClId1) && !TextUtils.isEmpty(SecId1) && !TextUtils.isEmpty(SubId1)) {
                    Fragment fragment = new MarksEntrySubFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The sub-fragment receives an id and a name for each of the six choices under
                    // these keys.
                    Bundle args = new Bundle();
                    args.putString("ClId", ClId1);
                    args.putString("ClName", ClName1);
                    args.putString("SecId", SecId1);
                    args.putString("SecName", SecName1);
                    args.putString("AssId", AssId1);
                    args.putString("AssName", AssName1);
                    args.putString("SubId", SubId1);
                    args.putString("SubName", SubName1);
                    args.putString("AssTypeId", AssTypeId1);
                    args.putString("AssTypeName", AssTypeName1);
                    args.putString("crid", crid1);
                    args.putString("crnm", crnm1);
                    Log.d("argsss", args.toString());
                    fragment.setArguments(args);
                    // No addToBackStack call is made, so this transaction adds no back-stack
                    // entry.
                    transaction.replace(R.id.frame_container, fragment);
                    transaction.commit();
                } else {
                    StyleableToast st = new StyleableToast(getActivity(), "All the field need to be selected !", Toast.LENGTH_SHORT);
                    st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    st.setTextColor(Color.WHITE);
                    st.setIcon(R.drawable.ic_warning_black_24dp);
                    st.setMaxAlpha();
                    st.show();
                }
            }
        });
        return rootView;
    }

    // Request 1: the classes of the chosen course, after a course or an assessment type is picked.
    private void loadClasses() {
        // The course id comes from crid1; the response goes to setJSONData1, and exceptions while
        // starting the request are ignored.
        try {
            String url = serurl +"selmasclassbyrole/"+clcd+"/"+aycd+"/"+EmId+"/"+RoId+"/"+crid1+"/Class";
            Log.d("url", url);
            getServerData(url, 1);
        } catch (Exception e) {
        }
    }

    // i selects which setJSONData handler parses the response
    public void getServerData(final String url, final int i) {
        // A new task is built on every call because an AsyncTask instance can run only once; it
        // captures url and i so each response reaches the handler for its own request.
        class GetDataJSON extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress bar is shown only for request 3 and hidden when request 5
                // completes, or when request 3 fails. Request 5 arrives through the chain once the
                // assessment spinner is rebound.
                if (i == 3) {
                    pbHeaderProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected String doInBackground(Void... arg0) {
                // "failed" is returned when the request or the read fails; it is not JSON, so the
                // handler's JSONObject constructor throws and its catch block runs.
                String result = "failed";
                InputStream isr = null;
                try {
                    // The new client is stored in the field so onStop can shut it down.
                    httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet(url);
                    // Any status code is accepted and its body read; a non-JSON error page takes
                    // the same catch path in the handler as a failed connection.
                    HttpResponse response = httpclient.execute(httpget);
                    HttpEntity entity = response.getEntity();
                    isr = entity.getContent();
                }catch(Exception e){
                }
                // Convert response to string
                try {
                    // isr stays null when the request threw, which leaves result as "failed".
                    if(isr != null) {
                        result = convertInputStreamToString(isr);
                    }
                }catch(Exception e){
                }
                return result;
            }
            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread, so the handlers may touch the spinners; a
                // value of i outside 1 to 6 is dropped without effect.
                if (i == 1) {
                    setJSONData1(result);
                } else if (i == 2) {
                    setJSONData2(result);
                } else if (i == 3) {
                    setJSONData3(result);
                } else if (i == 4) {
                    setJSONData4(result);
                } else if (i == 5) {
                    pbHeaderProgress.setVisibility(View.GONE);
                    setJSONData5(result);
                }else if (i == 6) {
                    setJSONData6(result);
                }
            }
        }
        // Start Asynchronous Task
        GetDataJSON getDataJSON = new GetDataJSON();
        // execute returns at once and the handler runs later, so code after a getServerData call
        // cannot assume the lists are updated.
        getDataJSON.execute();
    }

    /**
     * Joins the lines with no separator, so line breaks are lost; JSON still parses because line
     * breaks there sit only between tokens. The reader uses the platform default charset.
     */
    private static String convertInputStreamToString(InputStream isr) throws IOException {
        //converting response to string
        BufferedReader reader = new BufferedReader(new InputStreamReader(isr));
        StringBuilder result = new StringBuilder();
        String line = "";
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        isr.close();
        return result.toString();
    }

    public void setJSONData1 (String response) {
        try{
            // Every class load also resets the header and slides it in from 500 pixels to the left
            // over 900 ms.
            hdrtxt.setText("Marks Entry");
            ViewAnimator.animate(hdrtxt).translationX(-500,0).accelerate().duration(900).start();
            // The class list is rebuilt with a placeholder id of "", like the other placeholders,
            // so an unselected class fails the check before the marks screen opens.
            JSONArray jsonArray = new JSONObject(response).getJSONArray("sp_masclass");
            // Both lists are cleared and refilled together to stay aligned. Example: a response
            // with two classes gives lists of length three, the placeholder at 0 and the classes
            // at 1 and 2.
            ClId.clear();
            ClName.clear();
            ClId.add("");
            ClName.add("Select Class");
            for(int i=0;i<jsonArray.length();i++){
                ClId.add(jsonArray.getJSONObject(i).getString("clid") .toString());
                ClName.add(jsonArray.getJSONObject(i).getString("clnm").toString());
            }

            // The placeholder makes this list non-empty, so the selection always resets to id ""
            // after a class load.
            if (!ClId.isEmpty()) {
                ClId1 = ClId.get(0);
                ClName1 = ClName.get(0);
            }
            // A new adapter over the refilled list refreshes the rows; the spinner then reports
            // position 0 again, which is what starts the section request in the chain.
            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), ClName);
            spinnerCustom1.setAdapter(customSpinnerAdapter);
        }
        catch(Exception ex){
            try{
                // On a parse error the current list is bound again: unchanged if the JSON object
                // failed to parse, or partly refilled if a row lacked a key.
                CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), ClName);
                spinnerCustom1.setAdapter(customSpinnerAdapter);
            }catch(Exception ex1){
            }
        }
    }

    /**
     * Same rebuild as setJSONData1 for sections, from sp_massection rows with scid and scnm;
     * SecId1 resets to "", which in turn triggers a subject reload.
     */
    public void setJSONData2 (String response) {
        try{
            JSONArray jsonArray = new JSONObject(response).getJSONArray("sp_massection");
            SecId.clear();
            SecName.clear();
            SecId.add("");
            SecName.add("Select Section");
            for(int i=0;i<jsonArray.length();i++){
                SecId.add(jsonArray.getJSONObject(i).getString("scid") .toString());
                SecName.add(jsonArray.getJSONObject(i).getString("scnm").toString());
            }

            if (!SecId.isEmpty()) {
                SecId1 = SecId.get(0);
                SecName1 = SecName.get(0);
            }
            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), SecName);
            spinnerCustom11.setAdapter(customSpinnerAdapter);
        }
        catch(Exception ex){
            try{
                CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), SecName);
                spinnerCustom11.setAdapter(customSpinnerAdapter);
            }catch(Exception ex1){
            }
        }
    }
    /**
     * Assessments get no placeholder, so the first server row becomes the selection and the type
     * request follows without any user action. An empty array leaves AssId1 as it was and binds an
     * empty spinner.
     */
    public void setJSONData3 (String response) {
        try{
            JSONArray jsonArray = new JSONObject(response).getJSONArray("sp_masasshead");
            AssId.clear();
            AssName.clear();
            for(int i=0;i<jsonArray.length();i++){
                AssId.add(jsonArray.getJSONObject(i).getString("asid") .toString());
                AssName.add(jsonArray.getJSONObject(i).getString("asnm").toString());
            }
            if (!AssId.isEmpty()) {
                AssId1 = AssId.get(0);
                AssName1 = AssName.get(0);
            }
            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), AssName);
            spinnerCustom2.setAdapter(customSpinnerAdapter);
        }catch(Exception ex){
            // No assessment list, so no type request follows: the progress bar stops here, and
            // the failure shows.
            pbHeaderProgress.setVisibility(View.GONE);
            if (getActivity() != null) {
                StyleableToast st = new StyleableToast(getActivity(), "Connection error !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }
        }
    }
    /**
     * Subject rebuild with a placeholder: SubId1 resets to "", so any section change forces a new
     * subject pick before the button proceeds.
     */
    public void setJSONData4 (String response) {
        try{
            JSONArray jsonArray = new JSONObject(response).getJSONArray("sp_massubjects");
            SubId.clear();
            SubName.clear();
            SubId.add("");
            SubName.add("Select Subject");
            for(int i=0;i<jsonArray.length();i++){
                SubId.add(jsonArray.getJSONObject(i).getString("suid") .toString());
                SubName.add(jsonArray.getJSONObject(i).getString("sunm").toString());
            }
            statusload = true;
            if (!SubId.isEmpty()) {
                SubId1 = SubId.get(0);
                SubName1 = SubName.get(0);
            }
            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), SubName);
            spinnerCustom3.setAdapter(customSpinnerAdapter);
        } catch(Exception ex){
            try{
                CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), SubName);
                spinnerCustom3.setAdapter(customSpinnerAdapter);
            } catch(Exception ex1){
            }
        }
    }
    /**
     * Types have no placeholder, so the first type is selected and its listener reloads classes. A
     * failure here is ignored without rebinding; onPostExecute has already hidden the progress
     * bar.
     */
    public void setJSONData5 (String response) {
        try{
            JSONArray jsonArray = new JSONObject(response).getJSONArray("sp_masasstype");
            AssTypeId.clear();
            AssTypeName.clear();
            for(int i=0;i<jsonArray.length();i++){
                AssTypeId.add(jsonArray.getJSONObject(i).getString("astpid") .toString());
                AssTypeName.add(jsonArray.getJSONObject(i).getString("astpnm").toString());
            }
            if (!AssTypeId.isEmpty()) {
                AssTypeId1 = AssTypeId.get(0);
                AssTypeName1 = AssTypeName.get(0);
            }
            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), AssTypeName);
            spinnerCustom4.setAdapter(customSpinnerAdapter);
        }catch(Exception ex){

        }
    }

    /**
     * Replaces the seeded "Select Course" placeholder with server rows only, so crid1 becomes the
     * first course id and the class request starts from it. Parse failures are ignored.
     */
    public void setJSONData6 (String response) {
        try{
            JSONArray jsonArray = new JSONObject(response).getJSONArray("mascourse");
            crid.clear();
            crnm.clear();
            for(int i=0;i<jsonArray.length();i++){
                crid.add(jsonArray.getJSONObject(i).getString("crid") .toString());
                crnm.add(jsonArray.getJSONObject(i).getString("crnm").toString());
            }
            if (!crid.isEmpty()) {
                crid1 = crid.get(0);
                crnm1 = crnm.get(0);
            }
            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), crnm);
            spinnerCustom6.setAdapter(customSpinnerAdapter);
        }catch(Exception ex){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events, which the listener
        // needs in order to see the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles one event per key press; returning true
                // consumes the back key so nothing else handles it, and the screen is replaced
                // with HomeFragment.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {

                    Fragment fragment = new HomeFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_container, fragment).commit();
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Holds the caller's list by reference, so getCount and the rows read it live; the handlers
     * still build a new adapter after each rebuild to make the spinner refresh.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private ArrayList<String> asr;

        private LayoutInflater inflater = null;

        public CustomSpinnerAdapter(Context context, ArrayList<String> asr1) {
            asr = asr1;
            activity = context;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return asr.size();
        }

        @Override
        public Object getItem(int i) {
            return asr.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Dropdown rows use the item layout while the closed spinner uses its own layout with
            // black text; both inflate a new view on each call and ignore convertView.
            View rowView = inflater.inflate(R.layout.custom_login_spinner_item, null);
            TextView txt = (TextView) rowView.findViewById(R.id.txt);
            txt.setText(asr.get(position));
            return rowView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = inflater.inflate(R.layout.custom_login_spinner, null);
            TextView label = (TextView) rowView.findViewById(R.id.txt);
            label.setText(asr.get(position));
            label.setTextColor(Color.parseColor("#000000"));
            return rowView;
        }
    }
}
