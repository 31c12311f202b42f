/*
 * Shows one assignment's details and its list of students, lets the teacher mark each student as
 * submitted or not and set a submission date, then posts the whole list back to a server.
 * onCreateView reads the server settings from shared preferences and the assignment fields from
 * its arguments, then fetches the student rows through getServerData. setJSONData1 fills five
 * parallel lists indexed by student, and DataAdapter draws and edits those lists in place. The
 * header check box rewrites every status through LongOperation, and the submit bar sends the same
 * lists through getServerData1. On HTTP 200 it removes this fragment and tells the target fragment
 * to reload.
 */
package com.landario.mycampuz.subfragment;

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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.nekocode.badge.BadgeDrawable;

import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.landario.mycampuz.R;
import com.landario.mycampuz.dilog.PlannerSubmitDilog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Acts as the date picker's listener, so a date chosen in any row's dialog arrives in onDateSet
 * with that row's position.
 */
public class SubmitAssignmentsFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    /**
     * serurl is the base address that both request URLs are appended to, and HwId identifies the
     * assignment in both the fetch and the save.
     */
    String RoId, serurl, DbCnString, EmId, HwId, clname, SubName, DueDt, HwDetails;
    SharedPreferences sp;
    TextView duedate, responsedata, class1, subject;
    LinearLayout submit;
    LinearLayout portiond;
    TextView portion;
    /**
     * Holds the client of the latest GET so onStop can shut its connection manager down; the POST
     * in getServerData1 makes its own local client, which this field does not reach.
     */
    HttpClient httpclient;
    ProgressBar pbHeaderProgress;
    ListView rating_list;
    CheckBox checkBox;
    DataAdapter adpter;
    /**
     * Indexed by the picker's zero-based month, so monthOfYear 0 gives "Jan" and 11 gives "Dec".
     */
    String[] monthhadcodedata = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * These five lists are parallel: index i in each belongs to the same student, so any change
     * must keep their lengths and order equal.
     */
    ArrayList<String> HwStatus = new ArrayList<>();
    ArrayList<String> RollNo = new ArrayList<>();
    ArrayList<String> StuId = new ArrayList<>();
    ArrayList<String> SubDt = new ArrayList<>();
    ArrayList<String> name = new ArrayList<>();

    public SubmitAssignmentsFragment() {
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // httpclient stays null until the first GET starts, and the empty catch absorbs the
            // NullPointerException that shutdown would then raise.
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /* inflate the layout */
        View view = inflater.inflate(R.layout.fragment_submit_assignmentsn,
                container, false);
        // Each missing setting falls back to an empty string, which produces a relative URL that
        // the request cannot reach.
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId = sp.getString("EmId", "");
        RoId = sp.getString("RoId", "");
        // getArguments() must not be null, so the caller has to pass a bundle; a missing key
        // yields null, and DueDt would then show as "Due Date :null".
        HwId = getArguments().getString("HwId");
        clname = getArguments().getString("clname");
        SubName = getArguments().getString("SubName");
        DueDt = getArguments().getString("DueDt");
        HwDetails = getArguments().getString("HwDetails");


        portion = (TextView) view.findViewById(R.id.portion);
        class1 = (TextView) view.findViewById(R.id.class1);
        subject = (TextView) view.findViewById(R.id.subject);
        duedate = (TextView) view.findViewById(R.id.duedate);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        submit = (LinearLayout) view.findViewById(R.id.submit);
        portiond = (LinearLayout) view.findViewById(R.id.portiond);
        responsedata = (TextView) view.findViewById(R.id.responsedata);
        pbHeaderProgress = (ProgressBar) view.findViewById(R.id.pbHeaderProgress);
        rating_list = (ListView) view.findViewById(R.id.rating_list);

        portion.setText(HwDetails);
        class1.setText(clname);
        subject.setText(SubName);
        duedate.setText("Due Date :" + DueDt);


        try {
            // No separator is added after serurl, so the stored base must already end with one;
            // DbCnString goes in as the last path segment as stored.
            String url = serurl + "StuAssigndetails/" + HwId + "/" + DbCnString;

            Log.d("url", url);
            getServerData(url, 1);
        } catch (Exception ignored) {
        }


        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Captures the check state and the current list size at tap time; before the
                    // students load the size is 0, so HwStatus is simply cleared.
                    new LongOperation(checkBox.isChecked(), HwStatus.size()).execute();
                } catch (Exception e) {
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = serurl + "Saveassignmentstat";
                    Log.d("url", url);
                    // Sends whatever the lists hold at this moment, including every per-row box
                    // and date edit made since loading.
                    getServerData1(url, 1);
                } catch (Exception ignored) {
                }
            }
        });

        portion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The assignment's details, to read.
                new android.app.AlertDialog.Builder(getActivity()).setTitle(SubName).setMessage(HwDetails)
                        .setPositiveButton("OK", null).show();
            }
        });

        return view;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            // The position comes from the bundle set in the row's date click; removing and
            // reinserting at that index replaces the entry and keeps SubDt the same length as the
            // other lists. For example, day 5 and monthOfYear 2 give "5 Mar " followed by the
            // year.
            int position = view.getArguments().getInt("position");
            SubDt.remove(position);
            SubDt.add(position, dayOfMonth + " " + monthhadcodedata[monthOfYear] + " " + year);
            adpter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }

    }

    /**
     * Only a equal to 1 routes the reply to setJSONData1. Any exception or a null stream leaves
     * the result as "failed", which then fails JSON parsing there and changes nothing.
     */
    public void getServerData(final String url, final int a) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);

            }

            @Override
            protected String doInBackground(Void... arg0) {
                String result = "failed";
                try {
                    HttpGet httpget = new HttpGet(url);
                    // Stored in the field rather than a local so onStop can close this client's
                    // connections.
                    httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient.execute(httpget);
                    HttpEntity entity = response.getEntity();
                    InputStream instream = entity.getContent();
                    if (instream != null) {
                        result = convertInputStreamToString(instream);
                    }
                } catch (Exception e) {

                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                pbHeaderProgress.setVisibility(View.GONE);
                if (a == 1)
                    setJSONData1(result);

            }
        }.execute();
    }

    /**
     * Lines are joined with their line breaks dropped, which JSON tolerates because those breaks
     * are only whitespace. The reader decodes with the platform default charset.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        String line, result = "";
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        //Converting stream into string
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }

    /**
     * Expects an object whose "StuAssigndetailsResult" array has the five string keys in each
     * element. Any missing key or malformed text throws into the empty catch, so no toast appears.
     */
    public void setJSONData1(String response) {
        JSONArray jsonArray = null;
        try {
            JSONObject jsonResponse = new JSONObject(response);
            jsonArray = jsonResponse.getJSONArray("StuAssigndetailsResult");

            // Clearing first keeps a reload from appending a second copy of every student.
            HwStatus.clear();
            RollNo.clear();
            StuId.clear();
            SubDt.clear();
            name.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                HwStatus.add(jsonArray.getJSONObject(i).getString("HwStatus").toString().trim());
                RollNo.add(jsonArray.getJSONObject(i).getString("RollNo").toString());
                StuId.add(jsonArray.getJSONObject(i).getString("StuId").toString());
                SubDt.add(jsonArray.getJSONObject(i).getString("SubDt").toString());
                name.add(jsonArray.getJSONObject(i).getString("name").toString());
            }

            // An adapter is built only when at least one student came back. An empty array shows
            // the warning toast and leaves adpter as it was, which is null on first load.
            if (!StuId.isEmpty()) {
                adpter = new DataAdapter(getActivity());
                // Posting the call queues it on the list's message queue, so the adapter is
                // attached on the main thread after the current pass.
                rating_list.post(new Runnable() {
                    public void run() {
                        rating_list.setAdapter(adpter);
                    }
                });

            } else {
                StyleableToast st = new StyleableToast(getActivity(), "Class not Available !", Toast.LENGTH_SHORT);
                st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                st.setTextColor(Color.WHITE);
                st.setIcon(R.drawable.ic_warning_black_24dp);
                st.setMaxAlpha();
                st.show();
            }

        } catch (Exception e) {
        }

    }

    /**
     * Returns 1 only when the server answers 200. Any other status, or any exception while
     * building or sending the request, leaves the result at 0.
     */
    public void getServerData1(final String url, final int a) {
        new AsyncTask<Void, Integer, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE);

            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate();
            }

            @Override
            protected Integer doInBackground(Void... arg0) {

                int result = 0;
                try {
                    // Builds one record per student by reading position i from each parallel list,
                    // so StuId's size decides how many records are sent.
                    JSONArray mJSONArray = new JSONArray();
                    for (int i = 0; i < StuId.size(); i++) {
                        JSONObject mJSONObject = new JSONObject();
                        mJSONObject.put("StuId", StuId.get(i));
                        mJSONObject.put("HwStatus", HwStatus.get(i));
                        mJSONObject.put("SubDt", SubDt.get(i));
                        mJSONObject.put("name", name.get(i));
                        mJSONObject.put("RollNo", RollNo.get(i));
                        mJSONArray.put(mJSONObject);
                    }

                    // The body takes the shape
                    // {"jsonSaveassignmentstat":{"record":[...],"HwId":...,"DBPath":...}}. DBPath
                    // turns %20 back into spaces, because DbCnString is stored in the encoded form
                    // used in the GET path.
                    JSONStringer userJson = new JSONStringer()
                            .object()
                            .key("jsonSaveassignmentstat")
                            .object()
                            .key("record")
                            .value(mJSONArray)
                            .key("HwId")
                            .value(HwId)
                            .key("DBPath")
                            .value(DbCnString.replace("%20", " "))
                            .endObject()
                            .endObject();

                    HttpPost httpPost = new HttpPost(url.trim());
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    try {
                        // The JSON is sent as a UTF-8 body, matching the JSON content type set
                        // above.
                        StringEntity entity = new StringEntity(userJson.toString(), HTTP.UTF_8);
                        httpPost.setEntity(entity);
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpResponse response = httpClient.execute(httpPost);

                        // The code is compared as text, so 200 counts as success while any other
                        // status, such as 201 or 204, counts as failure.
                        String statusCode = String.valueOf(response.getStatusLine().getStatusCode());
                        response.getEntity().getContent();

                        if (statusCode.equalsIgnoreCase("200"))
                            result = 1;
                        else
                            result = 0;
                    } catch (Exception ignored) {
                    }

                } catch (Exception ignored) {

                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The screen was left while the request ran: nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                pbHeaderProgress.setVisibility(View.GONE);

                if (result == 0) {
                    StyleableToast st = new StyleableToast(getActivity(), "Unable to send data !", Toast.LENGTH_SHORT);
                    st.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    st.setTextColor(Color.WHITE);
                    st.setIcon(R.drawable.ic_warning_black_24dp);
                    st.setMaxAlpha();
                    st.show();
                } else {
                    StyleableToast st = new StyleableToast(getActivity(), "Request completed !", Toast.LENGTH_SHORT);
                    st.setBackgroundColor(Color.parseColor("#4caf50"));
                    st.setTextColor(Color.WHITE);
                    st.setIcon(R.drawable.ic_done_black_24dp);
                    st.setMaxAlpha();
                    st.show();
                    // The fragment must have been given a target fragment that implements
                    // PlannerSubmitInterface; without one the cast or the call throws here, after
                    // the fragment has already been removed.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(SubmitAssignmentsFragment.this).commit();
                    // The list underneath reloads the month it shows, so the change appears there.
                    ((PlannerSubmitDilog.PlannerSubmitInterface) getTargetFragment()).plannerSubmit();
                }


            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or its key listener never receives the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is consumed and closes the fragment; every other key
                // event returns false and passes on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(SubmitAssignmentsFragment.this).commit();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Rewrites every status to one value on a background thread and redraws on the main thread.
     * "S" is used when the header box is checked, otherwise "NS", so thirty students with the box
     * checked become thirty "S" entries.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        boolean checked;
        int size;

        public LongOperation(boolean checked, int size) {
            this.checked = checked;
            this.size = size;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                if (checked) {
                    result = "S";
                } else {
                    result = "NS";
                }

                HwStatus.clear();
                for (int i = 0; i < size; i++) {
                    HwStatus.add(result);
                }
            } catch (Exception ignored) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Before the students have loaded, or when they could not be, there is no list to redraw.
            if (adpter != null) {
                adpter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Rows read straight from the fragment's lists, so edits made here change what getServerData1
     * later posts. isEnabled returning false stops the rows themselves from being selected, while
     * their check box and date views still take clicks.
     */
    public class DataAdapter extends BaseAdapter {
        private Context mContext1;
        private LayoutInflater inflater = null;

        public DataAdapter(Context con) {
            this.mContext1 = con;
            inflater = (LayoutInflater) mContext1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return StuId.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView;
            // A new row is inflated on every call, so each row's listeners capture the position of
            // the call that built it.
            rowView = inflater.inflate(R.layout.fragment_submit_assignmentsn_row, null);
            final ViewHolder holder = new ViewHolder(rowView);
            rowView.setTag(holder);
            // The badge shows a one-based serial number, so position 0 is labelled 1.
            BadgeDrawable badgeDrawable = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .number(position + 1)
                    .badgeColor(0xff336699)
                    .build();
            SpannableString ss2 = new SpannableString(TextUtils.concat("", badgeDrawable.toSpannable()));
            holder.sno.setText(ss2);
            holder.name.setText(name.get(position));
            holder.date.setText(SubDt.get(position));
            // The comparison ignores case and surrounding spaces, and any status other than "S"
            // leaves the box as the layout inflated it.
            if (HwStatus.get(position).trim().equalsIgnoreCase("S"))
                holder.checkBoxCustomized1.setChecked(true);

            holder.checkBoxCustomized1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replacing at the same index keeps HwStatus the same length as the other
                    // lists and in step with them.
                    HwStatus.remove(position);
                    if (holder.checkBoxCustomized1.isChecked()) {
                        HwStatus.add(position, "S");
                    } else {
                        HwStatus.add(position, "NS");
                    }
                }
            });

            holder.date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The row's position travels in the dialog's arguments and comes back in
                    // onDateSet. The picker opens on today's date, not on the row's current date.
                    bundle.putInt("position", position);
                    final Calendar calendar = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(SubmitAssignmentsFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.setThemeDark(false);
                    datePickerDialog.vibrate(true);
                    // Dismissing the dialog on pause means a date is only delivered while the
                    // screen is in the foreground.
                    datePickerDialog.dismissOnPause(true);
                    datePickerDialog.showYearPickerFirst(false);
                    datePickerDialog.setArguments(bundle);
                    datePickerDialog.setAccentColor(Color.parseColor("#0095DA"));
                    datePickerDialog.setTitle("Pick Date");
                    datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                }
            });

            return rowView;
        }

        /**
         * Holds one inflated row's four child views so they are looked up once per row.
         */
        private class ViewHolder {
            TextView sno;
            TextView name;
            TextView date;
            CheckBox checkBoxCustomized1;

            public ViewHolder(View view) {
                sno = (TextView) view.findViewById(R.id.sno);
                name = (TextView) view.findViewById(R.id.name);
                date = (TextView) view.findViewById(R.id.date);
                checkBoxCustomized1 = (CheckBox) view.findViewById(R.id.checkBoxCustomized1);
            }
        }
    }
}
