/*
 * Shows the subject rows of one assessment, chosen by the "assid" argument that
 * SchAssesmentFragment supplies, and lets the user open a portion editor for a row. The fetch path
 * matches the assessment list: an AsyncTask downloads the body, and setJSONData refills eight
 * parallel lists that CustomAdapter reads by position. Tapping a row's portion area opens
 * PortionDilog with that row's ids and this fragment as target; portionSubmit, the
 * PortionSubmitInterface callback, reloads the same URL. onResume makes the back key remove this
 * fragment, which was added without a back-stack entry.
 */
package com.landario.mycampuz.subpart;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.landario.mycampuz.R;
import com.landario.mycampuz.dilog.PortionDilog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SchAssesmentSubFragment extends Fragment implements PortionDilog.PortionSubmitInterface {

    ListView list;
    CustomAdapter adapter1;
    /**
     * Parallel lists indexed by row position; vivar holds the "Asstype" field, while clid, subid
     * and AssTypeId are not displayed and only travel to PortionDilog.
     */
    ArrayList<String> Dat = new ArrayList<String>();
    ArrayList<String> Subject = new ArrayList<String>();
    ArrayList<String> Portn = new ArrayList<String>();
    ArrayList<String> vivar = new ArrayList<String>();
    ArrayList<String> Status = new ArrayList<String>();
    ArrayList<String> clid = new ArrayList<String>();
    ArrayList<String> subid = new ArrayList<String>();
    ArrayList<String> AssTypeId = new ArrayList<String>();

    public SchAssesmentSubFragment() {
        super();
    }



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout
        View rootView = inflater.inflate(R.layout.fragment_schholiday, container,
                false);
        list = (ListView) rootView.findViewById(R.id.rating_list);

        // getArguments() must hold "assid" before the view is created, since assessmentUrl reads
        // it here; without arguments the call throws.
        getServerData(assessmentUrl(), 0);
        return rootView;
    }

    /** The rows of the assessment tapped in SchAssesmentFragment ("assid"). */
    private String assessmentUrl() {
        // The "schhost" setting points the schedule service at another host; the given address is the default.
        String host = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE).getString("schhost", "http://203.0.113.10");
        // The assid string becomes one path segment between fixed parts; only it and the host
        // change between calls.
        return host + "/Mycp_Restdemo/Service1.svc/StuAssD/8/" + getArguments().getString("assid") + "/data%20source=192.168.1.200;Initial%20Catalog=IMS0011617;User%20ID=appuser;Password=PASSWORD";
    }

    @Override
    public void portionSubmit() {
        // Rebuilds the URL rather than caching it, so a reload after a portion is submitted uses
        // the current host setting; setJSONData clears the lists first, so rows are replaced, not
        // appended.
        getServerData(assessmentUrl(), 0);
    }

    public void getServerData(String url, final int ck) {

        class JSONAsyncTask extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... urls) {

                // "failed" is not JSON, so a failed request ends in setJSONData's catch and its
                // toast.
                String result = "failed";

                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();

                    HttpGet httpGet = new HttpGet(url);

                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    InputStream is = httpEntity.getContent();

                    if (is != null) {
                        result = convertInputStreamToString(is);
                    }
                }catch (Exception e) {

                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                setJSONData(result);
            }
        }
        JSONAsyncTask task = new JSONAsyncTask();

        task.execute();
    }

    /**
     * Joins lines without separators, which only drops whitespace from JSON; a read error
     * propagates and leaves the result as "failed".
     */
    private static String convertInputStreamToString(InputStream is)
            throws IOException {

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                is));
        StringBuilder stringBuilder = new StringBuilder();

        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }
        is.close();
        return stringBuilder.toString();
    }

    private void setJSONData(String response) {

        try {

            JSONObject jsonObject = new JSONObject(response);
            // The array is read before the clears, so a response without this key leaves the old
            // rows in place.
            JSONArray jsonArray = jsonObject.getJSONArray("GetAssDResult");

            this.Dat.clear();
            this.Subject.clear();
            this.Portn.clear();
            this.Status.clear();
            this.vivar.clear();
            clid.clear();
            subid.clear();
            AssTypeId.clear();

            for (int i = 0; i < jsonArray.length(); ++i) {

                Dat.add(jsonArray.getJSONObject(i).getString("Dat").toString());
                Subject.add(jsonArray.getJSONObject(i).getString("Subject").toString());
                Portn.add(jsonArray.getJSONObject(i).getString("Portn").toString());
                Status.add(jsonArray.getJSONObject(i).getString("Status").toString());
                vivar.add(jsonArray.getJSONObject(i).getString("Asstype").toString());
                // No toString here; getString already returns a String, so these entries match the
                // form of the lines above.
                clid.add(jsonArray.getJSONObject(i).getString("clid"));
                subid.add(jsonArray.getJSONObject(i).getString("subid"));
                AssTypeId.add(jsonArray.getJSONObject(i).getString("AssTypeId"));

            }
            adapter1 = new CustomAdapter(
                    getActivity());

            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(adapter1);
                }
            });

        } catch (Exception e) {
            // No answer ("failed"), or one that does not parse: the empty list is not left unexplained.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Connection error !", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private class CustomAdapter extends BaseAdapter {

        Context context;

        // LayoutInflater instance
        private LayoutInflater inflater = null;
        public CustomAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated for every position

            convertView = inflater.inflate(R.layout.fragment_schassesmentsub_row, null);

            // A fresh row is inflated on every call, ignoring convertView, so the blue portion
            // background set below never carries over to a row without a portion; switching to
            // recycled rows means resetting t5's background in the other case too.
            final ViewHolder viewHolder = new ViewHolder(convertView);


            convertView.setTag(viewHolder);


            viewHolder.type.setText(Subject.get(position).toString());
            viewHolder.date.setText("Date " + Dat.get(position).toString());
            viewHolder.vivar.setText(vivar.get(position).toString());

            // Trimmed, case-insensitive "Done" gives a green "C"; anything else a red "P".
            if(Status.get(position).trim().equalsIgnoreCase("Done"))
            {
                viewHolder.statustext.setText("C");
                viewHolder.statustext.setBackgroundResource(R.drawable.green_cir);
            }
            else
            {
                viewHolder.statustext.setText("P");
                viewHolder.statustext.setBackgroundResource(R.drawable.red_cir);
            }



            // The stripe goes on the bar view here, leaving t5 free for the portion highlight.
            if(position % 2 == 0)
            {  // Stuff to do for even row

                viewHolder.bar.setBackground(getResources().getDrawable(R.color.material_white));
            }
            else
            {
                viewHolder.bar.setBackground(getResources().getDrawable(R.color.bootstrap_gray_lighter));

            }

            // A portion counts only when its trimmed text is longer than one character: "" or "-"
            // keep the default background, "Ch 3" turns blue.
            if(Portn.get(position).toString().trim().length() > 1)
            {  // Highlight rows that have a portion

                viewHolder.t5.setBackground((getResources().getDrawable(R.drawable.button_blue)));
            }



            // The portion area is the only tap target, since isEnabled returns false for every
            // row.
            viewHolder.t5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Bundle args = new Bundle();
                    // PortionDilog edits this row's portion of the assessment.
                    args.putString("Portion", Portn.get(position));
                    // EmId comes from the saved login settings, with an empty string when none is
                    // stored.
                    args.putString("EmId", getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE).getString("EmId", ""));
                    args.putString("clid", clid.get(position));
                    args.putString("subid", subid.get(position));
                    // assid comes from this fragment's own arguments, because every row belongs to
                    // the same assessment.
                    args.putString("assid", getArguments().getString("assid"));
                    args.putString("AssTypeId", AssTypeId.get(position));
                    FragmentManager fm = getFragmentManager();
                    PortionDilog portionDilog = new PortionDilog();

                    // The target fragment is what the dialog can retrieve with getTargetFragment;
                    // this class implements PortionSubmitInterface for that link, and
                    // portionSubmit refreshes the list.
                    portionDilog.setTargetFragment(SchAssesmentSubFragment.this, 0);
                    portionDilog.setArguments(args);
                    portionDilog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    // Shown through the fragment manager under the tag "Standard".
                    portionDilog.show(fm, "Standard");

        }
    });

            return convertView;
        }

        private class ViewHolder {

            LinearLayout bar;
            TextView vivar;
            TextView type,statustext,date;
            LinearLayout t5;

            ViewHolder(View v) {
                this.type = (TextView) v.findViewById(R.id.type);
                date = (TextView) v.findViewById(R.id.date);
                statustext = (TextView) v.findViewById(R.id.statustext);
                // Portion and stripe sit on two separate layouts, t5 and bar, so their backgrounds
                // do not overwrite each other.
                t5 = (LinearLayout) v.findViewById(R.id.portion);
                bar = (LinearLayout) v.findViewById(R.id.bar);
                vivar = (TextView) v.findViewById(R.id.vivar);
            }

        }

        @Override
        public boolean isEnabled(int position) {
            // Allows us to return false
            return false;
        }

        @Override
        public int getCount() {
            // Subject is filled in the same loop as the seven other lists, so its size equals
            // theirs.
            return Subject.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * The root view must be focusable in touch mode and hold focus to receive key events through
     * setOnKeyListener; this is redone on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();


        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-up of back is handled, so a press removes the fragment once;
                // returning true consumes it so the activity does not also handle it, and other
                // keys return false and pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){


                    getActivity().getSupportFragmentManager().beginTransaction()
                            .remove(SchAssesmentSubFragment.this).commit();

                    return true;

                }
                return false;
            }
        });
    }
    }
