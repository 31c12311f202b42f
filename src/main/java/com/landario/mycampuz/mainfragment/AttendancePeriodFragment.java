/*
 * Runs the period-wise attendance screen. A staff member picks class, section, period and subject,
 * reviews a present or absent switch per student for a chosen date, then saves the list or asks
 * for absentee SMS. Each spinner choice starts a background GET through getServerData, and the
 * matching setJSONData handler fills the next spinner's lists. Setting that spinner's adapter
 * leads to its first item being selected, so one load ripples down to the status check and then
 * the student list. The selected ids, the date and the parallel student lists are fields shared by
 * the listeners, the adapters, the save task and the SMS request.
 */
package com.landario.mycampuz.mainfragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.nekocode.badge.BadgeDrawable;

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
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Also receives the date picker's result through onDateSet, which resets the date and restarts the
 * whole cascade from the class list.
 */
public class AttendancePeriodFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Login values copied from the "loginSaved" preferences in onCreateView. serurl is the base
     * that every request URL starts with, and DbCnString is appended as the last path segment of
     * each GET.
     */
    String serurl,DbCnString,AyId,Attendance_Type;
    SharedPreferences sp;
    /**
     * Holds the client of the latest getServerData call, so onStop can shut down its connections.
     * Each new request replaces it.
     */
    HttpClient httpclient;
    /**
     * Set to 1 when a fresh load starts and to 0 once setJSONData6 begins parsing the student
     * list.
     */
    int pageloaded=1;

    Spinner spinnerCustom1,spinnerCustom2,spinnerCustom3,spinnerCustom4;
    LinearLayout submit,btnsms;
    ListView rating_list;
    DataAdapter adapter;
    RelativeLayout changedate1;
    TextView date1,datestatus,morning,afternoon;


    /**
     * Indexed by the picker's zero-based month, so monthOfYear 0 gives "Jan" and 11 gives "Dec".
     */
    String[] monthhadcodedata ={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    /**
     * The ids chosen in each spinner, the attendance date string used in URLs and the save body,
     * and Tag. Tag is "Save" or "Update", as set by setJSONData5 from the server's status reply.
     */
    String EmId="0",RoId="0",ClId1="0",SecId1="0",PrId1="0",SubId1="0",Attdt,Tag;

    ProgressBar pbHeaderProgress;

    /**
     * Each id list runs in parallel with its name list. The spinner shows the names, and its
     * listener reads the id at the same position.
     */
    ArrayList<String> ClId = new ArrayList<String>();
    ArrayList<String> ClName = new ArrayList<String>();

    ArrayList<String> SecId = new ArrayList<String>();
    ArrayList<String> SecName = new ArrayList<String>();

    ArrayList<String> PrId = new ArrayList<String>();
    ArrayList<String> PrName = new ArrayList<String>();

    ArrayList<String> SubId = new ArrayList<String>();
    ArrayList<String> SubName = new ArrayList<String>();

    /**
     * Per-student rows filled together by setJSONData6, so index i in each list refers to the same
     * student. AttStatus is changed in place by the row switches and sent back by the save task.
     */
    ArrayList<String> AttStatusAf = new ArrayList<String>();
    ArrayList<String> RollNo = new ArrayList<String>();
    ArrayList<String> name = new ArrayList<String>();
    ArrayList<String> StuId = new ArrayList<String>();
    ArrayList<String> AttStatus = new ArrayList<String>();

    public AttendancePeriodFragment() {}
    /**
     * Shuts down the client of the last GET. The empty catch absorbs the case where no request has
     * run yet and the field is still null.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            this.httpclient.getConnectionManager().shutdown();
        }catch (Exception e){}
    }
    /**
     * Reads the login values, shows today's date, and wires the date picker, the four cascading
     * spinners, the save button and the SMS button. It also starts the class-list request that
     * begins the cascade.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_attendance_period, container, false);
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl=sp.getString("serurl", "");
        DbCnString = sp.getString("DbCnString", "");
        EmId=sp.getString("EmId", "");
        RoId=sp.getString("RoId", "");
        AyId=sp.getString("AyId", "");
        Attendance_Type=sp.getString("Attendance_Type", "");
        pageloaded=1;

        Calendar cd = Calendar.getInstance ();
        // Locale.US keeps month abbreviations in English, matching the monthhadcodedata table used
        // by onDateSet. The dd pattern pads the day, giving "05", while onDateSet writes "5".
        SimpleDateFormat s = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String currentDateandTime = s.format(cd.getTime());

        pbHeaderProgress=rootView.findViewById(R.id.pbHeaderProgress);
        spinnerCustom1 = rootView.findViewById(R.id.spinnerCustom1);
        spinnerCustom2 = rootView.findViewById(R.id.spinnerCustom2);
        spinnerCustom3 = rootView.findViewById(R.id.spinnerCustom3);
        spinnerCustom4 = rootView.findViewById(R.id.spinnerCustom4);
        submit = rootView.findViewById(R.id.submit);
        btnsms = rootView.findViewById(R.id.btnsms);
        changedate1 = rootView.findViewById(R.id.changedate1);
        rating_list=rootView.findViewById(R.id.rating_list);
        datestatus=rootView.findViewById(R.id.datestatus);

        date1 = rootView.findViewById(R.id.date1);
        // The morning and afternoon labels are hidden on this screen.
        morning = rootView.findViewById(R.id.morning);morning.setVisibility(View.GONE);
        afternoon = rootView.findViewById(R.id.afternoon);afternoon.setVisibility(View.GONE);
        date1.setText(currentDateandTime);
        Attdt=currentDateandTime;
        try{
            // Zeros fill the class and section slots because nothing is chosen yet. The "Class"
            // segment asks for the class list, which comes back as request type 1.
            final String url=serurl+"Staffmasters/"+EmId+"/Attend/Period/"+RoId+"/"+0+"/"+0+"/Class/"+DbCnString;
            Log.d("url",url);
            getServerData(url,1);
        }catch (Exception e){}

        changedate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The "whichone" argument goes to the dialog as its arguments bundle. Today's date
                // is the initial selection.
                Bundle bundle = new Bundle();bundle.putInt("whichone", 1);
                final Calendar c = Calendar.getInstance();
                final DatePickerDialog datePickerDialog =
                        DatePickerDialog.newInstance(
                                AttendancePeriodFragment.this,
                                c.get(Calendar.YEAR),
                                c.get(Calendar.MONTH),
                                c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(true);
                datePickerDialog.dismissOnPause(true);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.setArguments(bundle);
                datePickerDialog.setAccentColor(Color.parseColor("#0095DA"));
                datePickerDialog.setTitle("Pick Date");
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");

            }
        });

        //       Select Class
        spinnerCustom1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Relies on ClId and ClName having the same order, since the spinner shows ClName.
                // A new class selection requests its sections as type 2.
                ClId1=ClId.get(position);
                try{
                    final String url=serurl+"Staffmasters/"+EmId+"/Attend/Period/"+RoId+"/"+ClId1+"/"+0+"/Sec/"+DbCnString;
                    Log.d("url",url);
                    getServerData(url,2);
                }catch (Exception e){}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        //        Select Section
        spinnerCustom2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The section id is stored for later URLs. The period request below carries the
                // class id and a zero, not the section id.
                SecId1=SecId.get(position);
                try{
                    final String url=serurl+"Staffmasters/"+EmId+"/Attend/Period/"+RoId+"/"+ClId1+"/"+0+"/Per/"+DbCnString;
                    Log.d("url",url);
                    getServerData(url,3);
                }catch (Exception e){}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        //        Select Period
        spinnerCustom3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The URL carries zeros in the class and section slots. The chosen period is only
                // stored here, for the status, data, save and SMS requests.
                PrId1=PrId.get(position);
                try{
                    final String url=serurl+"Staffmasters/"+EmId+"/Attend/Period/"+RoId+"/"+0+"/"+0+"/Subject/"+DbCnString;
                    Log.d("url",url);
                    getServerData(url,4);
                }catch (Exception e){}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        //        Select Subject
        spinnerCustom4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With all four ids chosen, asks the server whether attendance already exists for
                // this class, section, date, period and subject. The reply comes back as type 5
                // and sets Tag.
                SubId1=SubId.get(position);
                try{
                    final String url=serurl+"GetAttendstatus/Period/"+ClId1+"/"+SecId1+"/"+Attdt+"/"+PrId1+"/"+SubId1+"/Count/"+DbCnString;
                    Log.d("url",url);
                    getServerData(url,5);

                }catch (Exception e){}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
//        Button
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is skipped when no students are loaded. name is emptied by refressdata
                // after any failed or empty load.
                if(!name.isEmpty()){
                    try{
                        final String url=serurl+"Saveattendance_period";
                        Log.d("url",url);
                        getServerData1(url,1);
                    }catch (Exception e){}
                }
            }
        });
        btnsms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation first. Only "Yes" sends the SMS request, as type 7, for
                // the current class, section, date, period and subject.
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("SMS Confirmation");
                alertDialogBuilder.setMessage("Do you like to process SMS for Absentees ? ");

                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try{
                            final String url=serurl+"Attendance_SMS/"+ClId1+"/"+SecId1+"/"+Attdt+"/"+PrId1+"/"+SubId1+"/Periodwise/"+DbCnString;
                            Log.d("SMS",url);
                            getServerData(url,7);
                        }catch (Exception e){}
                    }
                });

                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(getActivity(), "Canceled", Toast.LENGTH_SHORT).show();
                    }
                });

                // Not cancelable, so the dialog closes only through Yes or No.
                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        return rootView;
    }
    /**
     * Builds the date string without zero padding. For example, dayOfMonth 5 with monthOfYear 2
     * gives "5-Mar-" followed by the year. Attdt and the label are updated, then the class list is
     * reloaded so the cascade reruns for the new date.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String date = dayOfMonth+ "-"+monthhadcodedata[monthOfYear] + "-" + year;
        Attdt=date;
        date1.setText(date);
        try{
            pageloaded=1;
            final String url=serurl+"Staffmasters/"+EmId+"/Attend/Period/"+RoId+"/"+0+"/"+0+"/Class/"+DbCnString;
            Log.d("url",url);
            getServerData(url,1);
        }catch (Exception e){}
    }
    /**
     * Runs one GET off the main thread and sends the body to the setJSONData handler chosen by
     * requestType (1 to 7). The body is "failed" when the request throws or there is no entity.
     * That makes new JSONObject throw in the handler, which then takes its error path.
     */
    public void getServerData(final String url, final int requestType)
    {
        new AsyncTask<Void, Void, String>(){

            protected void onPreExecute() {
                super.onPreExecute();
                // Only the student-list load (6) and the SMS request (7) show the progress bar.
                // onPostExecute hides it for the same two types.
                if(requestType==6)pbHeaderProgress.setVisibility(View.VISIBLE);
                if(requestType==7)pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params)
            {
                String result="failed";
                // Stored in the field before use, so onStop can shut it down while this request
                // runs. The finally block shuts it down when the call ends either way.
                httpclient=new DefaultHttpClient();
                try
                {
                    HttpGet httpget = new HttpGet(url);HttpResponse response = httpclient.execute(httpget);
                    HttpEntity entity = response.getEntity();
                    if(entity!=null)
                    {
                        InputStream instream = entity.getContent();
                        result=convertInputStreamToString(instream);
                    }
                }catch (final Exception e) {}
                finally {httpclient.getConnectionManager().shutdown();}

                return result;
            }
            @Override
            protected void onPostExecute(String result)
            {
                // The screen was left while the request ran: nothing to show it on.
                if (getActivity() == null)
                    return;
                // Types 1 to 4 fill the class, section, period and subject spinners, 5 reads the
                // saved status, 6 loads students and 7 reports the SMS result. Any other value is
                // ignored.
                if(requestType==1)
                    setJSONData1(result);
                else if(requestType==2)
                    setJSONData2(result);
                else if(requestType==3)
                    setJSONData3(result);
                else if(requestType==4)
                    setJSONData4(result);
                else if(requestType==5)
                    setJSONData5(result);
                else if(requestType==6){
                    pbHeaderProgress.setVisibility(View.GONE);
                    setJSONData6(result);}
                else if(requestType==7){
                    pbHeaderProgress.setVisibility(View.GONE);
                    setJSONData7(result);}
            }
        }.execute();
    }
    /**
     * Joins the lines with no separators, so line breaks in the body are dropped, and decodes with
     * the platform's default charset. Closes the stream after the last line.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException
    {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = ""; String result = ""; while((line = bufferedReader.readLine()) != null)
            result += line; inputStream.close(); return result;
    }
    /**
     * Parses {"StaffmastersResult":[{ClId,ClName},…]} into the class lists. A missing key or bad
     * body ends in the catch, which empties the student list and shows "Connection error !".
     */
    public void setJSONData1(String result) {

        try {
            JSONObject jsn = new JSONObject(result);
            JSONArray jsonArray = jsn.getJSONArray("StaffmastersResult");
            // Cleared before filling, so a reload after a date change does not append to the
            // previous classes.
            ClId.clear();ClName.clear();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    ClId.add(jsonArray.getJSONObject(i).getString("ClId").toString());
                    ClName.add(jsonArray.getJSONObject(i).getString("ClName").toString());
                }

                // Picks the first class by default. Setting a new adapter on the spinner lets its
                // listener fire for position 0, which continues the cascade to sections.
                if(!ClName.isEmpty()) {
                    ClId1 = ClId.get(0);
                    CustomSpinnerAdapter customSpinnerAdapter1= new CustomSpinnerAdapter(getActivity(), ClName);
                    spinnerCustom1.setAdapter(customSpinnerAdapter1);
                }else{
                    // With no classes, the student list is emptied so rows from an earlier
                    // selection are not left on screen.
                    refressdata();
                    StyleableToast toast = new StyleableToast(getActivity(), "Class not Available !", Toast.LENGTH_SHORT);
                    toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    toast.setTextColor(Color.WHITE);
                    toast.setIcon(R.drawable.ic_warning_black_24dp);
                    toast.setMaxAlpha();
                    toast.show();}
                }
        } catch (Exception e) {
            refressdata();
            StyleableToast toast = new StyleableToast(getActivity(), "Connection error !", Toast.LENGTH_SHORT);
            toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
            toast.setTextColor(Color.WHITE);
            toast.setIcon(R.drawable.ic_warning_black_24dp);
            toast.setMaxAlpha();
            toast.show();
        }
    }
    /**
     * Same flow as setJSONData1, but for sections. It reads SecId and SecName, preselects the
     * first one, and sets spinnerCustom2 so the period request follows.
     */
    public void setJSONData2(String result) {
        try {
            JSONObject jsn = new JSONObject(result);
            JSONArray jsonArray = jsn.getJSONArray("StaffmastersResult");
            SecId.clear();SecName.clear();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    SecId.add(jsonArray.getJSONObject(i).getString("SecId").toString());
                    SecName.add(jsonArray.getJSONObject(i).getString("SecName").toString());
                }
                if(!SecId.isEmpty()) {
                    SecId1 = SecId.get(0);
                    CustomSpinnerAdapter customSpinnerAdapter1= new CustomSpinnerAdapter(getActivity(), SecName);
                    spinnerCustom2.setAdapter(customSpinnerAdapter1);
                }else{
                    refressdata();
                    StyleableToast toast = new StyleableToast(getActivity(), "Section not Available !", Toast.LENGTH_SHORT);
                    toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    toast.setTextColor(Color.WHITE);
                    toast.setIcon(R.drawable.ic_warning_black_24dp);
                    toast.setMaxAlpha();
                    toast.show();
                }
            }
        } catch (Exception e) {
            refressdata();
            StyleableToast toast = new StyleableToast(getActivity(), "Connection error !", Toast.LENGTH_SHORT);
            toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
            toast.setTextColor(Color.WHITE);
            toast.setIcon(R.drawable.ic_warning_black_24dp);
            toast.setMaxAlpha();
            toast.show();
        }
    }
    /**
     * Same flow for periods, feeding spinnerCustom3. The period id is read from the "Id" key, not
     * a "PrId" key.
     */
    public void setJSONData3(String result) {
        try {
            JSONObject jsn = new JSONObject(result);
            JSONArray jsonArray = jsn.getJSONArray("StaffmastersResult");
            PrId.clear();PrName.clear();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    PrId.add(jsonArray.getJSONObject(i).getString("Id").toString());
                    PrName.add(jsonArray.getJSONObject(i).getString("PrName").toString());
                }
                if(!PrId.isEmpty()) {
                    PrId1 = PrId.get(0);
                    CustomSpinnerAdapter customSpinnerAdapter1= new CustomSpinnerAdapter(getActivity(), PrName);
                    spinnerCustom3.setAdapter(customSpinnerAdapter1);
                }else{
                    refressdata();
                    StyleableToast toast = new StyleableToast(getActivity(), "Period not Available !", Toast.LENGTH_SHORT);
                    toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    toast.setTextColor(Color.WHITE);
                    toast.setIcon(R.drawable.ic_warning_black_24dp);
                    toast.setMaxAlpha();
                    toast.show();
                }
            }
        } catch (Exception e) {
            refressdata();
            StyleableToast toast = new StyleableToast(getActivity(), "Connection error !", Toast.LENGTH_SHORT);
            toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
            toast.setTextColor(Color.WHITE);
            toast.setIcon(R.drawable.ic_warning_black_24dp);
            toast.setMaxAlpha();
            toast.show();
        }
    }
    /**
     * Same flow for subjects, feeding spinnerCustom4. Its selection then triggers the status
     * check.
     */
    public void setJSONData4(String result) {
        try {
            JSONObject jsn = new JSONObject(result);
            JSONArray jsonArray = jsn.getJSONArray("StaffmastersResult");
            SubId.clear();SubName.clear();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    SubId.add(jsonArray.getJSONObject(i).getString("SubId").toString());
                    SubName.add(jsonArray.getJSONObject(i).getString("SubName").toString());
                }
                if(!SubId.isEmpty()) {
                    SubId1 = SubId.get(0);
                    CustomSpinnerAdapter customSpinnerAdapter1= new CustomSpinnerAdapter(getActivity(), SubName);
                    spinnerCustom4.setAdapter(customSpinnerAdapter1);
                }else{
                    refressdata();
                    StyleableToast toast = new StyleableToast(getActivity(), "Subject not Available !", Toast.LENGTH_SHORT);
                    toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    toast.setTextColor(Color.WHITE);
                    toast.setIcon(R.drawable.ic_warning_black_24dp);
                    toast.setMaxAlpha();
                    toast.show();
                }
            }
        } catch (Exception e) {
            refressdata();
            StyleableToast toast = new StyleableToast(getActivity(), "Connection error !", Toast.LENGTH_SHORT);
            toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
            toast.setTextColor(Color.WHITE);
            toast.setIcon(R.drawable.ic_warning_black_24dp);
            toast.setMaxAlpha();
            toast.show();
        }
    }
    /**
     * Reads GetAttendstatusResult, chooses Save or Update mode, then requests the student list as
     * type 6. If the reply can't be parsed, it only empties the list and returns before loading
     * students.
     */
    public void setJSONData5(String result) {
        try {
            JSONObject jsn = new JSONObject(result);
            String Tag1 = jsn.getString("GetAttendstatusResult");
            // "0" (any case) means no attendance is stored yet. The save will insert, the SMS
            // button is gray and not clickable, and the date-status label is hidden. Any other
            // value switches to Update, shows the label and enables SMS.
            if(Tag1.equalsIgnoreCase("0")){
                datestatus.setVisibility(View.GONE);
                Tag="Save";
                btnsms.setClickable(false);
                btnsms.setBackgroundResource(R.drawable.button_gray);
            }else{
                datestatus.setVisibility(View.VISIBLE);
                Tag="Update";
                btnsms.setClickable(true);
                btnsms.setBackgroundResource(R.drawable.button_darkblue);
            }
            Log.d("url11",Tag);
        } catch (Exception e) {
            refressdata();
            return;
        }
        try{
            // Same path values as the status URL, with "GetAttendancedata" and "Data" in place of
            // "GetAttendstatus" and "Count".
            final String url=serurl+"GetAttendancedata/Period/"+ClId1+"/"+SecId1+"/"+Attdt+"/"+PrId1+"/"+SubId1+"/Data/"+DbCnString;
            Log.d("url",url);
            getServerData(url,6);
        }catch (Exception e){}
    }
    /**
     * Empties all five student lists and redraws the list if an adapter exists. A failed load then
     * shows no rows and the submit guard blocks saving.
     */
    public void refressdata(){
        AttStatusAf.clear();AttStatus.clear();StuId.clear();name.clear();RollNo.clear();
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Fills the five parallel student lists from GetAttendancedataResult. It then attaches a new
     * DataAdapter, or empties the list and warns when no students come back. Parse errors empty
     * the list without a message.
     */
    public void setJSONData6(String result) {
        try {
            pageloaded=0;
            JSONObject jsn = new JSONObject(result);
            JSONArray jsonArray = jsn.getJSONArray("GetAttendancedataResult");
            // All five lists are cleared and refilled in one loop, which keeps their sizes equal.
            // DataAdapter and the save task rely on that.
            AttStatusAf.clear();AttStatus.clear();StuId.clear();name.clear();RollNo.clear();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                AttStatusAf.add(jsonArray.getJSONObject(i).getString("AttStatusAf").toString());
                AttStatus.add(jsonArray.getJSONObject(i).getString("AttStatus").toString());
                StuId.add(jsonArray.getJSONObject(i).getString("StuId").toString());
                name.add(jsonArray.getJSONObject(i).getString("name").toString());
                RollNo.add(jsonArray.getJSONObject(i).getString("RollNo").toString());
            }
            // A new adapter is built on each load. It reads the fragment's lists directly, so it
            // needs no copy of the data.
            if(!name.isEmpty()) {
                Log.d("url",result);
                adapter = new DataAdapter(getActivity());
                // Posted to the list view's message queue, so the adapter is attached on that
                // view's next pass.
                rating_list.post(new Runnable() {
                    public void run() {
                        rating_list.setAdapter(adapter);
                    }
                });
            }else{
                refressdata();
                StyleableToast toast = new StyleableToast(getActivity(), "Detail is not Available !", Toast.LENGTH_SHORT);
                toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
                toast.setTextColor(Color.WHITE);
                toast.setIcon(R.drawable.ic_warning_black_24dp);
                toast.setMaxAlpha();
                toast.show();
            }
        } catch (Exception e) {
            refressdata();
        }
    }
    /**
     * Shows the server's Attendance_SMSResult text as the toast message. A body that isn't JSON or
     * lacks that key gives "Connection error !" instead.
     */
    public void setJSONData7(String result) {
        try {
            JSONObject jsn = new JSONObject(result);
            Log.d("sms",result);
            String sms = jsn.getString("Attendance_SMSResult").toString();
            StyleableToast toast = new StyleableToast(getActivity(), sms, Toast.LENGTH_SHORT);
            toast.setBackgroundColor(Color.parseColor("#4caf50"));
            toast.setTextColor(Color.WHITE);
            toast.setIcon(R.drawable.ic_warning_black_24dp);
            toast.setMaxAlpha();
            toast.show();
        } catch (Exception e) {
            StyleableToast toast = new StyleableToast(getActivity(), "Connection error !", Toast.LENGTH_SHORT);
            toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
            toast.setTextColor(Color.WHITE);
            toast.setIcon(R.drawable.ic_warning_black_24dp);
            toast.setMaxAlpha();
            toast.show();
        }
    }

    //    Spinner
    public static class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        /**
         * Spinner adapter over a list of names. It keeps a reference to the caller's list rather
         * than a copy, and inflates a fresh view for every call instead of reusing convertView.
         */
        private final Context activity;
        private LayoutInflater inflater = null;
        private ArrayList<String> asr;
        public CustomSpinnerAdapter(Context context, ArrayList<String> asr) {
            this.asr = asr;
            activity = context;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return asr.size();
        }
        public Object getItem(int i) {
            return asr.get(i);
        }
        public long getItemId(int i) {
            return i;
        }
        /**
         * Rows of the open drop-down use custom_login_spinner_item with its own styling.
         */
        public View getDropDownView(final int position, View convertView, ViewGroup parent)
        {
            View vi =inflater.inflate(R.layout.custom_login_spinner_item, null);
            TextView txt = (TextView)vi.findViewById(R.id.txt);
            txt.setText(asr.get(position));
            return vi;
        }
        /**
         * The closed spinner uses custom_login_spinner with 11-unit black text.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View vi =inflater.inflate(R.layout.custom_login_spinner, null);
            TextView txt = (TextView)vi.findViewById(R.id.txt);txt.setText(asr.get(position));
            txt.setTextSize(11);
            txt.setTextColor(Color.parseColor("#000000"));
            return vi;
        }
    }
    //    List
    public class DataAdapter extends BaseAdapter {

        /**
         * Adapter for the student rows, backed by the fragment's name and AttStatus lists. It
         * reads them live, so refressdata plus notifyDataSetChanged is enough to empty it.
         */
        private LayoutInflater inflater=null;
        private Context mContext1;
        public DataAdapter(Context context) {
            mContext1= context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return name.size();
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
        public boolean isEnabled(int position) {  return false; }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            // A new row is inflated on every call, so no switch state or listener carries over
            // from another row.
            View vi = inflater.inflate(R.layout.fragment_attendance_period_row, null);
            ViewHolder holder = new ViewHolder(vi);
            vi.setTag(holder);

            // Serial-number badge, one higher than the position. For example, position 0 shows 1.
            BadgeDrawable drawable = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .number(position+1)
                    .badgeColor(0xff336699)
                    .build();
            SpannableString snoText = new SpannableString(TextUtils.concat("", drawable.toSpannable()));

            holder.name1.setText(name.get(position));
            // Any status other than "P" (any case) turns the switch off. The listener is attached
            // only after this, so setting the initial state does not rewrite AttStatus.
            if(!AttStatus.get(position).equalsIgnoreCase("P")){
                holder.mySwitch1.setChecked(false);
            }
            holder.sno1.setText(snoText);


            holder.mySwitch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Removing and re-inserting at the same index keeps the list size and order,
                    // so it acts as a replace. For example, switching off row 3 makes AttStatus[3]
                    // "A". AttStatusAf is left as loaded.
                    AttStatus.remove(position);
                    if(isChecked)
                        AttStatus.add(position, "P");
                    else
                        AttStatus.add(position, "A");
                }
            });
            return vi;
        }
        /**
         * Holds the serial-number text, the name text and the present switch found in one row
         * layout.
         */
        private class ViewHolder {
            TextView name1,sno1;
            SwitchCompat mySwitch1;
            public ViewHolder(View row){
                sno1 = (TextView) row.findViewById(R.id.sno);
                name1 = (TextView) row.findViewById(R.id.name);
                mySwitch1 = (SwitchCompat) row.findViewById(R.id.mySwitch);
            }
        }
    }


    /**
     * POSTs the whole attendance sheet as JSON and reports success only on HTTP 200. After a
     * success it reruns the status check, type 5, which reloads Tag and the student list.
     * requestType is not read.
     */
    public void getServerData1(final String url, final int requestType) {
        new AsyncTask<Void, Integer, Integer>(){
            @Override
            protected void onPreExecute() { super.onPreExecute();
                pbHeaderProgress.setVisibility(View.VISIBLE); }
            @Override protected void onProgressUpdate(Integer... values) { super.onProgressUpdate();
            }
            @Override
            protected Integer doInBackground(Void... arg0) {
                try{
                    // One object per student, built by index from the parallel lists. The loop
                    // bound is StuId's size, and setJSONData6 fills all five lists together.
                    JSONArray jsonArray = new JSONArray();
                    for(int p=0;p<StuId.size();p++){
                        JSONObject obj1 = new JSONObject();
                        obj1.put("AttStatus", AttStatus.get(p));
                        obj1.put("AttStatusAf", AttStatusAf.get(p));
                        obj1.put("StuId", StuId.get(p) );
                        obj1.put("Attdt", Attdt);
                        obj1.put("RollNo", RollNo.get(p));
                        jsonArray.put(obj1);
                    }
                    // The body is a single object under "jsondataclose". It holds the records plus
                    // the chosen ids, date, academic year, employee id and Tag, so the server can
                    // tell an insert from an update.
                    JSONStringer userJson = new JSONStringer()
                            .object()
                            .key("jsondataclose")
                            .object()
                            .key("record").value(jsonArray)
                            .key("AttDt").value(Attdt)
                            .key("clid").value(ClId1)
                            .key("secid").value(SecId1)
                            .key("DBPath").value(DbCnString.replace("%20", " "))
                            .key("AyId").value(AyId)
                            .key("prid").value(PrId1)

                            .key("subid").value(SubId1)
                            .key("emid").value(EmId)
                            .key("Tag").value(Tag)
                            .endObject()
                            .endObject();

                    Log.d("url",  userJson.toString());
                    // The URL is trimmed before use. Both headers declare JSON for the request and
                    // the expected reply.
                    HttpPost httpostrequest1=new HttpPost(url.trim());
                    httpostrequest1.setHeader("Accept", "application/json");
                    httpostrequest1.setHeader("Content-type", "application/json");
                    try {
                        httpostrequest1.setEntity(new StringEntity(userJson.toString(),"UTF-8"));
                        HttpClient httpclient1 = new DefaultHttpClient();
                        HttpResponse response1 = httpclient1.execute(httpostrequest1);
                        // The reply body is read and logged whatever the status. Only the status
                        // code decides the result.
                        String statuscode = String.valueOf(response1.getStatusLine().getStatusCode());
                        HttpEntity resEntity1 = response1.getEntity();
                        String jsonResponse = convertInputStreamToString(resEntity1.getContent());
                        Log.d("url", jsonResponse);
                        // Any exception while building the JSON or sending the request also
                        // returns 0, which shows "Unable to send data !".
                        if(statuscode.equalsIgnoreCase("200")){return  1;}else{ return  0;}
                    }catch(Exception e){ return  0; }
                }catch(Exception e){ return  0; }
            }
            @Override
            protected void onPostExecute(Integer result) {
                pbHeaderProgress.setVisibility(View.GONE);
                if(result==0){
                    StyleableToast toast = new StyleableToast(getActivity(), "Unable to send data !", Toast.LENGTH_SHORT);
                    toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
                    toast.setTextColor(Color.WHITE);
                    toast.setIcon(R.drawable.ic_warning_black_24dp);
                    toast.setMaxAlpha();
                    toast.show();
                }
                else{
                    StyleableToast toast = new StyleableToast(getActivity(), "Request completed !", Toast.LENGTH_SHORT);
                    toast.setBackgroundColor(Color.parseColor("#4caf50"));
                    toast.setTextColor(Color.WHITE);
                    toast.setIcon(R.drawable.ic_done_black_24dp);
                    toast.setMaxAlpha();
                    toast.show();
                    // Requesting the status again after a save turns the screen to Update mode and
                    // reloads the student list from the server.
                    try{
                        final String url=serurl+"GetAttendstatus/Period/"+ClId1+"/"+SecId1+"/"+Attdt+"/"+PrId1+"/"+SubId1+"/Count/"+DbCnString;
                        Log.d("url",url);
                        getServerData(url,5);

                    }catch (Exception e){}
                }


            }
        }.execute();
    }
    /**
     * Makes the fragment's view focusable and takes focus so it receives key events. Back then
     * returns to HomeFragment instead of the default back handling.
     */
    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key release. Returning true consumes it after the fragment in
                // frame_container is replaced with HomeFragment, and every other key or action
                // returns false.
                if(event.getAction()  == KeyEvent.ACTION_UP)
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        Fragment fragment = new HomeFragment();
                        FragmentManager fragmentManager =
                                getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
