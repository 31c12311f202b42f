/*
 * Shows the staff year calendar as a striped list, each row holding four fields of one element of
 * the service's answer. Server URL, connection string and staff id come from the "loginSaved"
 * preferences read in onCreateView, and the same request is sent at creation and on every
 * swipe-to-refresh. getServerData shows the progress bar, downloads off the main thread, then
 * hides both progress indicators and passes the body to setJSONData, which refills four parallel
 * lists and installs a new adapter. A failure to fetch or parse ends in a Snackbar.
 */
package com.landario.mycampuz.subpart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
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

public class SchCallanderFragment extends Fragment  {

    ListView rating_list;
    CustomAdapter adapter1;
    ProgressBar pbHeaderProgress;
    /**
     * Parallel lists, one entry per element of StfYrcalenderResult at the same index.
     */
    ArrayList<String> DatFrom = new ArrayList<>();
    ArrayList<String> DatTo = new ArrayList<>();
    ArrayList<String> Dy = new ArrayList<>();
    ArrayList<String> Occ = new ArrayList<>();

    SharedPreferences sp;
    /**
     * Read once in onCreateView; the refresh listener reuses these values, so a changed setting
     * takes effect only when the view is created again.
     */
    String serurl,EmId,RoId,DbCnString;
    SwipeRefreshLayout swipeContainer;
    CoordinatorLayout coordinatorLayout;


    public SchCallanderFragment() {
        super();
    }



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout
        View rootView = inflater.inflate(R.layout.fragment_schholiday, container,
                false);

        // Each value defaults to an empty string, so missing settings give a URL with empty parts
        // rather than the text "null".
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId","");

        rating_list = (ListView) rootView.findViewById(R.id.rating_list);
        pbHeaderProgress = (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        coordinatorLayout = (CoordinatorLayout)rootView.findViewById(R.id.coordinatorLayout);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                try {
                    // serurl is concatenated as is, so it must end with a slash for
                    // "StfYrcalender" to become its own path segment; EmId and the connection
                    // string follow as further segments.
                    String url = serurl + "StfYrcalender/" + EmId + "/" + DbCnString;
                    // The connection string is left out of the log
                    Log.d("url", serurl + "StfYrcalender/" + EmId);

                    getServerData(url, 1);
                }
                catch (Exception e)
                {

                }
            }
        });

        try {
            // The first load builds the same URL as a refresh, so both paths send identical
            // requests.
            String url = serurl  + "StfYrcalender/" + EmId + "/" + DbCnString;
            Log.d("url", serurl + "StfYrcalender/" + EmId);
            getServerData(url, 1);
        }
        catch (Exception e)
        {

        }


        return rootView;
    }



    public void getServerData(String url, final int ck) {

        class JSONAsyncTask extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Shown before the request starts; onPostExecute hides it whatever the outcome.
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... urls) {

                // "failed" is kept when the request or read throws; it does not parse, so
                // setJSONData shows the Snackbar.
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
                // Both indicators are reset before parsing, so the refresh spinner stops even when
                // setJSONData ends in its catch.
                pbHeaderProgress.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                setJSONData(result);
            }
        }
        JSONAsyncTask task = new JSONAsyncTask();

        task.execute();
    }

    /**
     * Lines are concatenated without separators, so JSON loses only whitespace; the stream is
     * closed after the last line.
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
            // A body without this array throws before the clears, so the previous rows stay in the
            // lists.
            JSONArray jsonArray = jsonObject.getJSONArray("StfYrcalenderResult");

            this.DatFrom.clear();
            this.DatTo.clear();
            this.Dy.clear();
            this.Occ.clear();

            for (int i = 0; i < jsonArray.length(); ++i) {

                DatFrom.add(jsonArray.getJSONObject(i).getString("YcDtFrom").toString());
                DatTo.add(jsonArray.getJSONObject(i).getString("YcDtTo").toString());
                // NOD goes to Dy, which is displayed in statustext and also sets the row count.
                Dy.add(jsonArray.getJSONObject(i).getString("NOD").toString());
                Occ.add(jsonArray.getJSONObject(i).getString("occName").toString());

            }

            adapter1 = new CustomAdapter(
                    getActivity());

            rating_list.post(new Runnable() {
                @Override
                public void run() {
                    rating_list.setAdapter(adapter1);
                }
            });

        } catch (Exception e) {
            // Any exception from parsing lands here, including a "failed" body, and the message is
            // shown in coordinatorLayout.
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            // snackbar_text is the Material library's id for the Snackbar message view; its text
            // is set to white.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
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

            final ViewHolder holder;
            // If the row doesn't exist yet, inflate it

            // Otherwise, use the previously inflated row

            if (convertView == null) {
                // Rows are recycled here, which works because each bind below rewrites all four
                // texts and the stripe background.
                convertView = inflater
                        .inflate(R.layout.fragment_schcalander_row, null);

                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();

            }


            // Use the retrieved item information

            holder.from.setText(DatFrom.get(position).toString());
            holder.too.setText(DatTo.get(position).toString());
            holder.type.setText(Occ.get(position).toString());
            holder.statustext.setText(Dy.get(position).toString());

            // Even positions get the light blue stripe, odd ones white; setting both keeps
            // recycled rows correct.
            if(position % 2 == 0)
            {  // Stuff to do for even row

                holder.bar.setBackground(getResources().getDrawable(R.color.material_blue50));
            }
            else
            {
                holder.bar.setBackground(getResources().getDrawable(R.color.material_white));

            }

            // Return the View you just populated
            return convertView;
        }

        private class ViewHolder {
            TextView type,statustext,from,too;
            LinearLayout bar;

            ViewHolder(View v) {
                type = (TextView) v.findViewById(R.id.type);
                from = (TextView) v.findViewById(R.id.from);
                too = (TextView) v.findViewById(R.id.too);
                statustext = (TextView) v.findViewById(R.id.statustext);
                bar = (LinearLayout) v.findViewById(R.id.bar);
            }

        }

        /**
         * No row is enabled, so the list shows data only and ignores item clicks.
         */
        @Override
        public boolean isEnabled(int position) {
            // Allows us to return false
            return false;
        }

        @Override
        public int getCount() {
            // Dy is filled alongside the other three lists, so its size is the row count.
            return Dy.size();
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
