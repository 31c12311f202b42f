/*
 * Lists the assessments fetched from the schedule service and opens the detail screen for a tapped
 * one. onCreateView builds the request URL and calls getServerData, whose AsyncTask downloads the
 * body off the main thread and hands it to setJSONData on the main thread. setJSONData refills
 * five parallel lists, one entry per JSON element, and attaches a new CustomAdapter that reads
 * those same lists by row position. Tapping a row adds a SchAssesmentSubFragment carrying that
 * row's assid.
 */
package com.landario.mycampuz.subpart;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.landario.mycampuz.R;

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

public class SchAssesmentFragment extends Fragment  {

    ListView list;
    CustomAdapter adapter1;

    /**
     * Parallel lists: index i in each holds one field of the i-th element of GetAssHResult, so
     * setJSONData clears and fills them together and the adapter reads them with the same
     * position.
     */
    ArrayList<String> Assmt = new ArrayList<>();
    ArrayList<String> Stdt = new ArrayList<>();
    ArrayList<String> endt = new ArrayList<>();
    ArrayList<String> Status = new ArrayList<>();
    ArrayList<String> assid = new ArrayList<>();


    public SchAssesmentFragment() {
        super();
    }



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

               // Inflate the layout
        View rootView = inflater.inflate(R.layout.fragment_schholiday, container,
                false);

        list = (ListView) rootView.findViewById(R.id.rating_list);
        // The "schhost" setting points the schedule service at another host; the given address is the default.
        String host = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE).getString("schhost", "http://203.0.113.10");
        // Only the host varies; the path and its trailing connection segment are the same for
        // every call.
        String url = host + "/Mycp_Restdemo/Service1.svc/StuAssH/8/AssM/data%20source=192.168.1.200;Initial%20Catalog=IMS0011617;User%20ID=appuser;Password=PASSWORD";

        getServerData(url, 0);
          return rootView;
    }



    public void getServerData(String url, final int ck) {

        class JSONAsyncTask extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... urls) {

                // Stays "failed" when the request throws or the entity has no content stream; that
                // text is not JSON, so setJSONData falls into its catch.
                String result = "failed";

                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();

                    HttpGet httpGet = new HttpGet(url);

                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    InputStream is = httpEntity.getContent();

                    if (is != null) {
                        result = convertInputStreamToString(is);
                } }catch (Exception e) {
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread, so setJSONData may touch views and the
                // lists the adapter reads.
                setJSONData(result);
            }
        }
        JSONAsyncTask task = new JSONAsyncTask();

        task.execute();
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks vanish;
     * JSON tolerates this because they are only whitespace between tokens, e.g. the lines
     * "{\"a\":" and "1}" become "{\"a\":1}". An IOException propagates to doInBackground, whose
     * catch keeps "failed".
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
            // getJSONArray throws if the key is missing or not an array; this happens before the
            // clears, so such a response leaves the previously shown rows in the lists.
            JSONArray jsonArray = jsonObject.getJSONArray("GetAssHResult");

            this.Assmt.clear();
            this.Stdt.clear();
            this.Status.clear();
            this.endt.clear();
            this.assid.clear();

            for (int i = 0; i < jsonArray.length(); ++i) {

                // getString also accepts numbers or booleans and returns their text form, but
                // throws for a missing key, which ends the loop in the catch.
                Assmt.add(jsonArray.getJSONObject(i).getString("Assmt").toString());
                Stdt.add(jsonArray.getJSONObject(i).getString("Stdt").toString());
                endt.add(jsonArray.getJSONObject(i).getString("endt").toString());
                Status.add(jsonArray.getJSONObject(i).getString("Status").toString());
                assid.add(jsonArray.getJSONObject(i).getString("assid").toString());

            }
            adapter1 = new CustomAdapter(
                    getActivity());

            // The adapter is attached through a Runnable queued on the list instead of inline.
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


    /**
     * Binds one row per position straight from the fragment's parallel lists; it holds no copy of
     * the data.
     */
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

            final ViewHolder holder;
            // If the row doesn't exist yet, inflate it

            // Otherwise, use the previously inflated row

            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.fragment_schassesment_row, null);

                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            } else {

                // A recycled row keeps its holder in the tag, so its child views are not looked up
                // again.
                holder = (ViewHolder) convertView.getTag();

            }



            holder.type.setText(Assmt.get(position).toString());

            holder.date.setText("From " + Stdt.get(position).toString() + "  To " + endt.get(position).toString());


            // Status is trimmed and compared ignoring case: "Done" or " done " gives a green "C",
            // any other value a red "P".
            if(Status.get(position).trim().equalsIgnoreCase("Done"))
            {
                holder.statustext.setText("C");
                holder.statustext.setBackgroundResource(R.drawable.green_cir);
            }
            else
            {
                holder.statustext.setText("P");
                holder.statustext.setBackgroundResource(R.drawable.red_cir);
            }



            // Every bind sets the background for both parities, so a recycled row never keeps the
            // colour of its previous position; position 0 is white, position 1 light grey.
            if(position % 2 == 0)
            {  // Stuff to do for even row

                holder.t5.setBackground(getResources().getDrawable(R.color.material_white));
            }
            else
            {
                holder.t5.setBackground(getResources().getDrawable(R.color.bootstrap_gray_lighter));

            }

            // The listener is replaced on each bind, so on a recycled row it captures the current
            // position and sends the matching assid.
            holder.t5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {


                    Fragment fragment = new SchAssesmentSubFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("assid", assid.get(position));

                    fragment.setArguments(bundle);
                    // add places the detail fragment over this one in frame_container without a
                    // back-stack entry; SchAssesmentSubFragment removes itself on the back key in
                    // its onResume.
                    transaction.add(R.id.frame_container,fragment);
                    transaction.commit();

                }
            });

return convertView;
        }

        private class ViewHolder {

            TextView amount;
            TextView type,statustext,date;
            LinearLayout t5;
            LinearLayout statusback;
            ImageView statusimage;

            /**
             * Only the type, date, statustext and Lin views are looked up; getView uses no others.
             */
            ViewHolder(View v) {
                type = (TextView) v.findViewById(R.id.type);
                date = (TextView) v.findViewById(R.id.date);
                statustext = (TextView) v.findViewById(R.id.statustext);
                t5 = (LinearLayout) v.findViewById(R.id.Lin);
            }

        }

        /**
         * Returning false for every row turns ListView item clicks off, so taps are handled only
         * by the Lin view's listener.
         */
        @Override
        public boolean isEnabled(int position) {
            // Allows us to return false
            return false;
        }

        @Override
        public int getCount() {
            // assid is filled in the same loop as the other four lists, so its size is the row
            // count for all of them.
            return assid.size();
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
}
