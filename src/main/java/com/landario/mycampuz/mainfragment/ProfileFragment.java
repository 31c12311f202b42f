/*
 * Shows and edits the signed-in staff member's profile. onCreateView reads the server address and
 * ids from the "loginSaved" preferences, restores a locally kept cover image, wires the buttons
 * and starts a GET whose JSON reply setJSONData1 copies into both the read-only and the edit
 * views. Save copies the edit fields into member strings and POSTs them to "Updatestfprofile",
 * then fetches the profile again. Images come back through onActivityResult: the cover is kept
 * only in preferences, while the profile photo is sent to "Updatestfphoto". The birth date moves
 * from the server string into dd, mm and yy, from the picker into selectedDate, and clicked
 * decides which one the save sends.
 */
package com.landario.mycampuz.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.landario.mycampuz.FlashScreen;
import com.landario.mycampuz.ImagePickerActivity;
import com.landario.mycampuz.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ProfileFragment extends Fragment implements DatePickerDialog.OnDateSetListener  {
    TextView i1,i2,i3,i4,i5,dobtxt,namee;
    EditText nameE1,emaili3,adrssi5,mobi4,bldgrpi1,areaE6,cityE7,pincodeE8,dobi2;
    CircleImageView user_profile_photo;
    ImageView header_cover_image,cancelprofile;
    /**
     * Parallel to monthhadcodedata2: the same index gives the two-digit number and the
     * three-letter name of one month, so index 2 pairs "03" with "MAR".
     */
    String[] monthhadcodedata = new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
    String[] monthhadcodedata2 = new String[]{"JAN","FEB","MAR","APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC"};
    String mm,yy,dd,dob,serurl,EmLName,EmMName,imageStrg,blood,EmFName,EmSpMobile,Adress,EmEmail,Area,City,Pincode,dobselected,selectedDate,EmId,RoId,clid,DbCnString,EmDOB,EmBloodGp;
    RelativeLayout date;
    Spinner spinner;
    /**
     * Set to 1 when the date picker is opened; the save task sets it back to 0 when it falls back
     * to the server date.
     */
    int clicked;
    LinearLayout editprofile,viewdetails,editviewdetails,confirmation;
    ProgressBar pbHeaderProgress;
    SharedPreferences sp,sp1;
    private static final String TAG = "ProfileFragment";
    List<String> categories;
    /**
     * Holds only the client of the latest profile GET so that onStop can shut it down; the POST
     * tasks use local clients.
     */
    HttpClient httpclient;
    /**
     * Set as soon as a profile photo pick starts, and read in onDestroy.
     */
    Boolean imagechanged = false;
    ImageButton saveprofile;
    String DocImage,clcd;

    @Override
    public void onStop() {
        super.onStop();
        try
        {
            // Throws if no GET has run yet, because the field is still null; the empty catch
            // absorbs that.
            httpclient.getConnectionManager().shutdown();
        }
        catch (Exception e)
        {

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        header_cover_image = rootView.findViewById(R.id.header_cover_image);
        // sp first points at the cover image store and is reassigned to "loginSaved" further down,
        // so the later reads through sp, including "profileImage", come from the login store.
        sp = getActivity().getSharedPreferences("coverimage3", Context.MODE_PRIVATE);
        sp1 = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        String imgDecodableString=sp.getString("imgDecodableString","no");
        clcd = sp1.getString("clcd", "");
        Log.d(TAG, "onCreateView: " + clcd);
        // "no" is the default when nothing was ever stored, so the layout's own cover image stays.
        if(imgDecodableString.equalsIgnoreCase("no"))
        {

        }
        else
        {
            try {
                // The stored value is the Base64 PNG that BitMapToString writes after a cover
                // pick; if decoding fails, the catch leaves the default image in place.
                byte[] decodedString = Base64.decode(imgDecodableString, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                header_cover_image.setImageBitmap(decodedByte);
            }
            catch (Exception e)
            {
                String err=e.getMessage();
            }

        }
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl=sp.getString("serurl", "");
        DbCnString=sp.getString("DbCnString", "");
        EmId=sp.getString("EmId", "");
        RoId=sp.getString("RoId", "");
        clid=sp.getString("ClNm", "");

        editprofile = (LinearLayout) rootView.findViewById(R.id.editprofile);
        viewdetails = (LinearLayout) rootView.findViewById(R.id.viewdetails);
        saveprofile =  rootView.findViewById(R.id.saveprofile);
        cancelprofile = rootView.findViewById(R.id.cancelprofile);
        editviewdetails = (LinearLayout) rootView.findViewById(R.id.editviewdetails);
        confirmation = (LinearLayout) rootView.findViewById(R.id.confirmation);
        pbHeaderProgress = (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        user_profile_photo = (CircleImageView) rootView.findViewById(R.id.user_profile_photo);
        namee = (TextView) rootView.findViewById(R.id.namee);
        i1 = (TextView) rootView.findViewById(R.id.i1);
        i2 = (TextView) rootView.findViewById(R.id.i2);
        i3 = (TextView) rootView.findViewById(R.id.i3);
        i4 = (TextView) rootView.findViewById(R.id.i4);
        i5 = (TextView) rootView.findViewById(R.id.i5);
        mobi4 = (EditText) rootView.findViewById(R.id.mobi4);
        adrssi5  = (EditText) rootView.findViewById(R.id.adrssi5);
        emaili3  = (EditText) rootView.findViewById(R.id.emaili3);
        nameE1 = (EditText) rootView.findViewById(R.id.nameE1);
        areaE6 = (EditText) rootView.findViewById(R.id.areaE6);
        cityE7 = (EditText) rootView.findViewById(R.id.cityE7);
        pincodeE8 = (EditText) rootView.findViewById(R.id.pincodeE8);
        dobtxt = (TextView) rootView.findViewById(R.id.dobProfileEdit);
        date = (RelativeLayout) rootView.findViewById(R.id.dateProfileEdit);
        spinner = (Spinner) rootView.findViewById(R.id.spinnerProfileEdit);

        // Asynchronous: the views are empty until the GET finishes and setJSONData1 fills them.
        profileDetailUrl();
        try
        {
            String profileImage = sp.getString("profileImage", "");
            if (!profileImage.equalsIgnoreCase(""))
                Glide.with(getContext())
                        .load(profileImage)
                        .error(R.drawable.user_icon)
                        .into(user_profile_photo);
        }
        catch (Exception e)
        {

        }


        LinearLayout changeimage = (LinearLayout) rootView.findViewById(R.id.changeimage);
        header_cover_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
                // These extras are read by ImagePickerActivity; request code 4 tells
                // onActivityResult to treat the result as the cover image.
                intent.putExtra("setCustomRatioa",7);
                intent.putExtra("setCustomRatiob",5);
                intent.putExtra("width",375);
                intent.putExtra("hight",300);
                startActivityForResult(intent, 4);
            }
        });
        changeimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the picker opens, so a pick that is cancelled still counts for the
                // restart in onDestroy.
                imagechanged=true;
                Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
                intent.putExtra("setCustomRatioa",7);
                intent.putExtra("setCustomRatiob",8);
                intent.putExtra("width",178);
                intent.putExtra("hight",200);
                // Request code 5 routes the result to the profile photo upload.
                startActivityForResult(intent, 5);
            }
        });

        editprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode hides the read-only block and the edit button, and shows the edit
                // fields and the save/cancel bar.
                viewdetails.setVisibility(View.GONE);
                editviewdetails.setVisibility(View.VISIBLE);
                editprofile.setVisibility(View.GONE);
                confirmation.setVisibility(View.VISIBLE);


            }
        });

        saveprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewdetails.setVisibility(View.VISIBLE);
                editprofile.setVisibility(View.VISIBLE);
                editviewdetails.setVisibility(View.GONE);
                confirmation.setVisibility(View.GONE);
                // Copied into member fields because the save task builds its JSON from these
                // fields, not from the views.
                EmFName = nameE1.getText().toString();
                EmSpMobile = mobi4.getText().toString();
                Adress = adrssi5.getText().toString();
                EmEmail = emaili3.getText().toString();
                Area = areaE6.getText().toString();
                City = cityE7.getText().toString();
                Pincode = pincodeE8.getText().toString();
                UrlfucProfileUpdate();

            }
        });

        cancelprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only switches the views back; the edit fields keep their typed text until
                // the next fetch overwrites it.
                viewdetails.setVisibility(View.VISIBLE);
                editprofile.setVisibility(View.VISIBLE);
                editviewdetails.setVisibility(View.GONE);
                confirmation.setVisibility(View.GONE);

            }
        });



        return rootView;
    }

    void profileDetailUrl() {
        try
        {
            // The path is the profile endpoint followed by EmId and the connection string, in that
            // order, each as a path segment; DbCnString is used here exactly as stored.
            String Url=serurl+"staffprofile/" + EmId + "/" + DbCnString;

            getServerData(Url, 1);
        }
        catch (Exception e)
        {

        }

    }


    public void getServerData(final String myGetUrl,final int eventFrom) {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress bar covers only this GET; the two POST tasks show no progress.
                pbHeaderProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Stays "failed" on any error, which is not JSON, so setJSONData1 throws, catches,
                // and leaves the views unchanged.
                String result = "failed";
                try {
                    // Assigned to the member field so that onStop can close the connection if the
                    // fragment stops during the request.
                    httpclient = new DefaultHttpClient();

                    HttpGet httpGet = new HttpGet(myGetUrl);
                    HttpResponse httpResponse = httpclient.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    InputStream content = httpEntity.getContent();
                    if (content != null) {
                        result = convertInputStreamToString(content);
                    }
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                pbHeaderProgress.setVisibility(View.GONE);

                    setJSONData1(result);

            }
        }.execute();


    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // readLine drops line breaks, so a multi-line body is joined without separators; JSON
        // still parses because whitespace between tokens is optional.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }
        inputStream.close();
        return result.toString();
    }

    public void setJSONData1(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            // Every key read below must exist, or getString throws; the catch then stops the fill,
            // and only the views set before the missing key are updated.
            JSONObject profile = jsonObject.getJSONObject("staffprofileResult");
            namee.setText(profile.getString("EmFName"));
            i3.setText(profile.getString("EmEmail"));
            i1.setText(profile.getString("EmBloodGp"));
            i5.setText(profile.getString("Adress") + " " + profile.getString("Area") + " " + profile.getString("City") + " " + profile.getString("Pincode"));
            i4.setText(profile.getString("EmSpMobile"));
            // An empty image URL keeps whatever photo is already shown instead of loading the
            // error drawable.
            imageStrg = profile.getString("DocImage");
            if (!imageStrg.equalsIgnoreCase(""))
                Glide.with(getContext())
                        .load(imageStrg)
                        .error(R.drawable.user_icon)
                        .into(user_profile_photo);
            i2.setText(profile.getString("EmDOB"));
            Log.d(TAG, "setJSONData1: " + profile.getString("EmDOB"));

            Log.d(TAG, "profile data: " + profile);

            nameE1.setText(profile.getString("EmFName"));
            mobi4.setText(profile.getString("EmSpMobile"));
            adrssi5.setText(profile.getString("Adress"));
            emaili3.setText(profile.getString("EmEmail"));
            areaE6.setText(profile.getString("Area"));
            cityE7.setText(profile.getString("City"));
            pincodeE8.setText(profile.getString("Pincode"));
            blood = profile.getString("EmBloodGp").toString();

            categories = new ArrayList<String>();

            // The current blood group goes first, so the spinner's default position 0 keeps the
            // stored value when the user changes nothing; it may also appear again among the fixed
            // entries.
            categories.add(blood);
            categories.add("O+ve");
            categories.add("O-ve");
            categories.add("A+ve");
            categories.add("A-ve");
            categories.add("B+ve");
            categories.add("B-ve");
            categories.add("AB+ve");
            categories.add("AB-ve");

            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(dataAdapter);

            dobtxt.setText(profile.getString("EmDOB").toString());

            dobtxt.setText(profile.getString("EmDOB").toString());
            // Expects the "dd MMM yyyy" layout: for "07 MAR 1990", characters 0-2 give "07", 3-6
            // give "MAR" and 7-11 give "1990". A shorter string throws and ends the fill here.
            dd = dobtxt.getText().toString().substring(0,2);
            yy = dobtxt.getText().toString().substring(7,11);
            Log.d(TAG, "json data " + dd + "/"+mm+"/"+yy);
            // If no month name matches, mm keeps its earlier value and the date area gets no click
            // listener, so the picker cannot be opened.
            for (int i=0;i<=11;i++)
            {
                if (dobtxt.getText().toString().substring(3,6).equalsIgnoreCase(monthhadcodedata2[i].toString()))
                {
                    mm= monthhadcodedata[i];
                    //Converting the 3 letter month name to its 2 digit month number
                    date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clicked=1;
                            final Bundle args = new Bundle();
                            // The "whichone" value travels with the dialog and is read back in
                            // onDateSet to choose the branch that updates the date.
                            args.putInt("whichone",1);
                            Calendar now = Calendar.getInstance();
                            // The picker takes a zero-based month
                            DatePickerDialog dpd = DatePickerDialog.newInstance(ProfileFragment.this, Integer.parseInt(yy),Integer.parseInt(mm)-1, Integer.parseInt(dd));
                            dpd.setThemeDark(false);
                            dpd.vibrate(true);
                            dpd.dismissOnPause(true);
                            dpd.showYearPickerFirst(false);
                            dpd.setArguments(args);
                            dpd.setAccentColor(Color.parseColor("#125688"));
                            dpd.setTitle("Pick Date");
                            dpd.show(getFragmentManager(), "Datepickerdialog");
                        }
                    });
                }
            }
            Log.d(TAG, "json data " + dd + "/"+mm+"/"+yy);

        } catch (Exception e) {
        }
    }

    /**
     * The argument is the Base64 photo string, not a URL; it becomes the "photo" value of the
     * upload body.
     */
    public void Urlfuc(final String myGetUrl)
    {
        String Url=serurl+"Updatestfphoto";
        getServerImageData(Url,myGetUrl);
    }

    public void UrlfucProfileUpdate()
    {
        String Url=serurl+"Updatestfprofile";
        getServerProfileUpdate(Url);
    }


    public void getServerProfileUpdate(final String myGetUrl) {

        new AsyncTask<Void, Integer, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... voids) {


                try {
                    // Position 0 holds the server's current group, so this sends the old value
                    // unless another entry was chosen.
                    EmBloodGp = String.valueOf(spinner.getSelectedItem());

                    // clicked is 1 once the picker has been opened, and then the date from
                    // onDateSet is sent. Otherwise, also when the picker was closed without a
                    // date, the date is rebuilt from the dd, mm and yy parsed from the server
                    // response.
                    if (clicked==1 && selectedDate != null)
                    {
                        dobselected=selectedDate;
                        Log.d(TAG, "doInBackground1: " + dobselected);
                    }
                    else
                    {
                        // parseInt strips leading zeros: dd "07", mm "03", yy "1990" become
                        // "7-3-1990". It throws if the server date was never parsed, and the outer
                        // catch then returns 0 with no POST sent.
                        selectedDate = Integer.parseInt(dd)+"-"+Integer.parseInt(mm)+"-"+Integer.parseInt(yy);
                        clicked=0;
                        dobselected=selectedDate;
                        Log.d(TAG, "doInBackground1: " + dobselected);

                    }

                    // Spaces travel as "%20" in the GET path but as real spaces in the JSON body,
                    // so "a%20b" is sent as "a b".
                    String newString = DbCnString.replace("%20", " ");
                    JSONStringer jsonEventStr1 = new JSONStringer().object()
                            .key("jsonstfprofile").object()
                            .key("EmId").value(EmId)
                            .key("EmFName").value(EmFName)
                            .key("EmBloodGp").value(EmBloodGp)
                            .key("EmSpMobile").value(EmSpMobile)
                            .key("Adress").value(Adress)
                            .key("EmDOB").value(dobselected)
                            .key("EmEmail").value(EmEmail)
                            .key("Area").value(Area)
                            .key("City").value(City)
                            .key("Pincode").value(Pincode)
                            .key("DBPath").value(newString)
                            .endObject()
                            .endObject();

                    Log.d("ProfileFragment", "Json Post Data : " + jsonEventStr1.toString());

                    // Trimming removes stray whitespace around the stored server address that
                    // would otherwise break the URI.
                    HttpPost httpPost = new HttpPost(myGetUrl.trim());
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");

                    try {
                        HttpEntity entity = new StringEntity(jsonEventStr1.toString(), "UTF-8");
                        httpPost.setEntity(entity);
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpResponse response = httpClient.execute(httpPost);
                        String statusCode = String.valueOf(response.getStatusLine().getStatusCode());
                        HttpEntity entity1 = response.getEntity();
                        InputStream inputStream = entity1.getContent();
                        String jsonResponse = convertInputStreamToString(inputStream);
                        Log.d("url", jsonResponse);
                        // Only status 200 counts as success; other codes and any exception give 0.
                        if (statusCode.equalsIgnoreCase("200")) {
                            return 1;
                        }
                        return 0;
                    } catch (Exception e) {
                        return 0;
                    }
                } catch (Exception e) {
                    return 0;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Fetches again whatever the outcome, so the views show what the server now holds
                // and dd, mm and yy are parsed again.
                profileDetailUrl();
            }
        }.execute();


    }
    public void getServerImageData(final String myGetUrl,final String urldata) {

        new AsyncTask<Void, Integer, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... voids) {

                try {
                    // Same space decoding as the profile update; this body also carries clcd, read
                    // from the login store in onCreateView.
                    String newString = DbCnString.replace("%20", " ");

                    JSONStringer jsonEventStr1 = new JSONStringer().object()
                            .key("jsonstfphoto").object()
                            .key("EmId").value(EmId)
                            .key("clcd").value(clcd)
                            .key("DBPath").value(newString)
                            .key("photo").value(urldata)
                            .endObject()
                            .endObject();

                    Log.d("url", jsonEventStr1.toString());

                    HttpPost httpPost = new HttpPost(myGetUrl.trim());
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");

                    try {
                        HttpEntity entity = new StringEntity(jsonEventStr1.toString(), "UTF-8");
                        httpPost.setEntity(entity);
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpResponse response = httpClient.execute(httpPost);
                        String statusCode = String.valueOf(response.getStatusLine().getStatusCode());
                        HttpEntity entity1 = response.getEntity();
                        InputStream inputStream = entity1.getContent();
                        String jsonResponse = convertInputStreamToString(inputStream);
                        Log.d("url", jsonResponse);
                        if (statusCode.equalsIgnoreCase("200")) {
                            return 1;
                        }
                        return 0;
                    } catch (Exception e) {
                        return 0;
                    }
                } catch (Exception e) {
                    return 0;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Runs only on a 200 reply; the photo view was already set from the picked bitmap
                // in onActivityResult.
                if (result != 0)
                    decodeFromBase64ToBitmap(urldata);

            }
        }.execute();

    }

    /**
     * Decodes the Base64 text back into bytes and then a bitmap, and returns that bitmap at its
     * original size.
     */
    private Bitmap decodeFromBase64ToBitmap(String Imgstr) {
        byte[] imageAsBytes = Base64.decode(Imgstr, Base64.DEFAULT);
        Bitmap bm = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        Bitmap scaled = Bitmap.createScaledBitmap(bm, 250, 350, true);
        SharedPreferences sp = getActivity().getSharedPreferences("coverimage3", Context.MODE_PRIVATE);
        String imgDecodableStringC = sp.getString("imgDecodableStringC", "no");
        return bm;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // resultCode is not checked: any reply that carries data is read for the "imageUri"
            // bitmap, and a missing bitmap throws into the empty catch.
            if (requestCode == 4 && data!=null) {
                Bitmap bitmap = data.getParcelableExtra("imageUri");
                // Stores the cover before showing it, so the next onCreateView can restore it from
                // preferences.
                BitMapToString(bitmap);
                header_cover_image.setImageBitmap(bitmap);
            }
            else if (requestCode == 5 && data!=null) {
                Bitmap bitmap = data.getParcelableExtra("imageUri");
                // The photo is shown right away from the local bitmap and uploaded as Base64 JPEG
                // text.
                String stringImage = BitMapToStringP(bitmap);
                user_profile_photo.setImageBitmap(bitmap);
                Urlfuc(stringImage);

            } else {
                // Shown for a null result and for any other request code.
                StyleableToast toast = new StyleableToast(getActivity(), "You haven't picked Image", Toast.LENGTH_SHORT);
                toast.setBackgroundColor(Color.parseColor("#ff5a5f"));
                toast.setTextColor(Color.WHITE);
                toast.setIcon(R.drawable.ic_warning_black_24dp);
                toast.setMaxAlpha();
                toast.show();
            }
        }
        catch (Exception e)
        {


        }
    }

    public void BitMapToString(Bitmap userImage1) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect; the full image is kept.
        userImage1.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);

        SharedPreferences sp = getActivity().getSharedPreferences("coverimage3", Context.MODE_PRIVATE);
        SharedPreferences.Editor spa = sp.edit();
        spa.putString("imgDecodableString", temp);
        // commit writes synchronously, so the cover is stored before onActivityResult goes on.
        spa.commit();
    }
    public String BitMapToStringP(Bitmap userImage1) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 20 keeps the Base64 text for the upload body small.
        userImage1.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);

        SharedPreferences splogin = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        splogin.edit().commit();
        return temp;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused, or it receives no key events and the back
        // handler below never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only on ACTION_UP handles one press once, not once for the down and
                // once for the up event.
                if (event.getAction()==KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_BACK) {

                    // Back always replaces this screen with HomeFragment instead of popping the
                    // back stack.
                    getFragmentManager().beginTransaction().
                            replace(R.id.frame_container, new HomeFragment()).commit();
                    return true;
                }
                else return false;
            }
        });

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            final Bundle toGet = view.getArguments();
            int filternum = toGet.getInt("whichone");
            // Only the profile date picker sets "whichone" to 1; any other value clears the shown
            // date.
            if ((1 == filternum)) {

                // monthOfYear is zero-based and indexes the name array directly; day 7 of index 2
                // in 1990 shows "7 MAR 1990", without a leading zero.
                dob = dayOfMonth + " " + monthhadcodedata2[monthOfYear] + " " + year;
                dobtxt.setText(dob);
                if (clicked==1)
                {
                    // Keeps the picked date for the save task, as in "7-MAR-1990".
                    selectedDate = dayOfMonth+"-"+monthhadcodedata2[monthOfYear]+"-"+year;
                    Log.d(TAG, "onDateSet: " + selectedDate);
                }
                else
                {
                    // Same numeric rebuild as in the save task; it throws if dd, mm or yy were
                    // never parsed, and the catch leaves selectedDate unchanged.
                    selectedDate = Integer.parseInt(dd)+"-"+Integer.parseInt(mm)+"-"+Integer.parseInt(yy);
                    clicked=0;
                    Log.d(TAG, "onDateSet: " + selectedDate);

                }
            } else {

                dobtxt.setText("");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        try
        {
            // A photo pick was started in this session, so the app opens FlashScreen and starts
            // again.
            if(imagechanged)
            {
                startActivity(new Intent(getActivity(),FlashScreen.class));
                // Reset so that a second onDestroy call cannot launch it again.
                imagechanged=false;
            }

        }
        catch (Exception e)
        {

        }
        super.onDestroy();
    }
}
