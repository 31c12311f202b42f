/*
 * Shows a staff member's leave-request history for one class and section, filled in three server
 * steps. Login values saved in shared preferences are built into the request URLs. Opening the
 * view loads the class list, picking a class loads its sections, and picking a section POSTs a
 * history query whose rows fill the list. Parallel ArrayLists hold each spinner's ids and names
 * and each history row's fields, all indexed by the same position, and the adapters read those
 * lists directly. Tapping a row opens a dialog fragment with the chosen class, section and
 * student.
 */
package com.landario.mycampuz.authorizetab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.landario.mycampuz.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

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

public class AuthorizeHistory extends Fragment {
  /**
   * Set only by getServerData's background task, and each call replaces it, so onStop reaches the
   * client of the latest class or section lookup.
   */
  HttpClient httpclient;
  /**
   * Login values and the current class and section selection; ClId1, SecId1 and the two names are
   * what the history POST and the row dialog send.
   */
  String serurl, DbCnString, EmId, RoId, ClId1, ClName1, SecId1, SecName1;

  private static final String TAG = "AuthorizeHistory";

  ListView rating_list;

  ProgressBar pbHeaderProgress;

  CoordinatorLayout coordinatorLayout;

  SwipeRefreshLayout swipeContainer;

  SharedPreferences sp;
  Spinner spinnerClass, spinnerSection;
  CustomAdapter adapter1;
  ArrayList<String> AppliedDt = new ArrayList<>();
  ArrayList<String> FrDt = new ArrayList<>();
  ArrayList<String> Reason = new ArrayList<>();
  /**
   * The size of Status is the history list's row count. Each row's fields sit at the same index in
   * the lists beside it, which are filled together in onPostExecute.
   */
  ArrayList<String> Status = new ArrayList<>();
  ArrayList<String> clname = new ArrayList<>();
  ArrayList<String> secname = new ArrayList<>();
  ArrayList<String> Name = new ArrayList<>();
  ArrayList<String> photo = new ArrayList<>();
  ArrayList<String> lcnt = new ArrayList<>();
  ArrayList<String> StuId = new ArrayList<>();
  ArrayList<String> LvId = new ArrayList<>();
  /**
   * Spinner ids and names. Index 0 is always the placeholder, so a spinner position indexes both
   * lists directly.
   */
  ArrayList<String> ClId = new ArrayList<>();
  ArrayList<String> ClName = new ArrayList<>();
  ArrayList<String> SecId = new ArrayList<>();
  ArrayList<String> SecName = new ArrayList<>();

  CustomSpinnerAdapter customSpinnerAdapter;

  String staffId1, staffName1;

  public AuthorizeHistory() {

  }

  @Override
  public void onStop() {
    super.onStop();
    // httpclient stays null until the first lookup starts, so the catch also covers a stop before
    // then.
    try {
      httpclient.getConnectionManager().shutdown();
    } catch (Exception ignore) {

    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootview = inflater.inflate(R.layout.fragment_authorize_history, container, false);

    // Missing keys become empty strings, which are built into the URLs unchanged.
    sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
    serurl = sp.getString("serurl", "");
    DbCnString = sp.getString("DbCnString", "");
    EmId = sp.getString("EmId", "");
    RoId = sp.getString("RoId", "");

    pbHeaderProgress = (ProgressBar) rootview.findViewById(R.id.pbHeaderProgress);

    coordinatorLayout = (CoordinatorLayout) rootview.findViewById(R.id.coordinatorLayout);

    swipeContainer = (SwipeRefreshLayout) rootview.findViewById(R.id.swipeContainer);

    rating_list = (ListView) rootview.findViewById(R.id.rating_list);

    spinnerClass = (Spinner) rootview.findViewById(R.id.spinnerAuthorizeClass);
    spinnerSection = (Spinner) rootview.findViewById(R.id.spinnerCustom1);

    // Each spinner starts with only its placeholder, so it shows a prompt while the class lookup
    // runs; setJSONData1 and setJSONData2 later rebuild these lists.
    ClId.add("");
    ClName.add("Select Class");
    CustomSpinnerAdapter classAdapter = new CustomSpinnerAdapter(getActivity(), ClName);
    spinnerClass.setAdapter(classAdapter);
    SecId.add("");
    SecName.add("Select Section");
    CustomSpinnerAdapter sectionAdapter = new CustomSpinnerAdapter(getActivity(), SecName);
    spinnerSection.setAdapter(sectionAdapter);

    swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // The swipe spinner is dismissed at once, and pbHeaderProgress shows the reload instead.
        // The reload uses whatever ClId1 and SecId1 hold, which may still be placeholder values.
        swipeContainer.setRefreshing(false);
        try {
          StudentListFuc();
        } catch (Exception ignore) {

        }
      }
    });

    try {
      // This is the class lookup with the class and section slots set to 0; mode 1 routes the
      // reply to setJSONData1.
      String UrlClass1 = serurl + "Staffmasters/" + EmId + "/Attend/Session/" + RoId + "/0/0/Class_ct/" + DbCnString;
      Log.d("url", UrlClass1);
      getServerData(UrlClass1, 1);
    } catch (Exception e) {

    }

    spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view,
                                 int position, long id) {
        // Position 0 is the "Select Class" placeholder, not a class.
        if (position == 0) {
          return;
        }
        // ClId and ClName are the lists the class spinner shows, so position indexes both.
        ClId1 = ClId.get(position);
        ClName1 = ClName.get(position);

        try {
          // This is the same lookup with the chosen class id filled in and Sec_ct asked for; mode
          // 2 routes the reply to setJSONData2.
          String UrlSection1 = serurl + "Staffmasters/" + EmId + "/Attend/Session/" + RoId + "/" + ClId1 + "/0/Sec_ct/" + DbCnString;
          Log.d("url", UrlSection1);
          getServerData(UrlSection1, 2);
        } catch (Exception e) {

        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    spinnerSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view,
                                 int position, long id) {

        // The section IDs come from the latest section lookup, so position lines up with SecName.
        // Position 0 is the "Select Section" placeholder, not a section.
        if (position == 0) {
          return;
        }
        SecId1 = SecId.get(position);
        SecName1 = SecName.get(position);
        try {
          StudentListFuc();
        } catch (Exception ignore) {

        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    return rootview;

  }

  /**
   * Public entry point for a history reload; it only names the endpoint and hands off to
   * getServerDataList.
   */
  public void StudentListFuc() {
    String stulist1 = serurl + "GetStuleavrqst";
    Log.d("url", stulist1);
    getServerDataList(stulist1);
  }

  private void getServerDataList(final String servl) {

    AsyncTask<Void, String, String> task = new AsyncTask<Void, String, String>() {

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "Background entered");
        pbHeaderProgress.setVisibility(View.VISIBLE);
      }

      @Override
      protected String doInBackground(Void... voids) {
        // Stays null if any step of the request throws, and onPostExecute treats that as a load
        // error.
        String response = null;
        try {
          Log.d(TAG, "JSON clicked");

          String DBPath = DbCnString;
          // The same stored value goes into the GET URL paths. For the JSON body each %20 turns
          // back into a space, so "A%20B" is sent as "A B".
          DBPath = DBPath.replace("%20", " ");

          // stuid and lvid are fixed at 0 and status is empty; only the class, section, role and
          // staff id vary between calls.
          JSONStringer userJson = new JSONStringer().object()
            .key("jsonleavrqst")
            .object()
            .key("stuid").value(0)
            .key("clid").value(ClId1)
            .key("secid").value(SecId1)
            .key("roleid").value(RoId)
            .key("emid").value(EmId)
            .key("oprtype").value("historyh")
            .key("status").value("")
            .key("lvid").value(0)
            .key("DBPath").value(DBPath)
            .endObject()
            .endObject();
          Log.d("urldata", userJson.toString());

          HttpClient httpClient = new DefaultHttpClient();
          HttpPost httpPost = new HttpPost(servl.trim());

          httpPost.setHeader("Accept", "application/json");
          httpPost.setHeader("Content-type", "application/json");

          StringEntity entity = new StringEntity(userJson.toString(), "UTF-8");
          httpPost.setEntity(entity);

          org.apache.http.HttpResponse httpResponse = httpClient.execute(httpPost);
          // The body is read whatever the status code is. A non-200 reply that lacks the expected
          // JSON fails parsing and shows the error.
          String status = String.valueOf(httpResponse.getStatusLine().getStatusCode());
          response = convertInputStreamToString(httpResponse.getEntity().getContent());

          if (status.equalsIgnoreCase("200")) {

          }
        } catch (Exception e) {

        }
        return response;
      }

      @Override
      protected void onPostExecute(String result) {

        // The load has ended, whether or not it brought a list.
        pbHeaderProgress.setVisibility(View.GONE);

        if (result != null) {
          try {
            JSONObject jsonObj = new JSONObject(result);
            // Getting JSON Array node
            JSONArray jsonArray = jsonObj.getJSONArray("GetStuleavrqstResult");

            // Clearing happens only once a reply holding the array has arrived; otherwise
            // showLoadError empties the row count instead.
            Name.clear();
            lcnt.clear();
            LvId.clear();
            Reason.clear();
            StuId.clear();
            Status.clear();
            clname.clear();
            secname.clear();
            photo.clear();


            for (int i = 0; i < jsonArray.length(); i++) {
              // Rows with lcnt "0" are dropped, so list positions count only the kept rows. From
              // counts 2, 0 and 5 the list shows two rows, and position 1 is the row with 5.
              if (!jsonArray.getJSONObject(i).getString("lcnt").toString().equalsIgnoreCase("0")) {
                Name.add(jsonArray.getJSONObject(i).getString("Name").toString());
                lcnt.add(jsonArray.getJSONObject(i).getString("lcnt").toString());
                LvId.add(jsonArray.getJSONObject(i).getString("LvId").toString());
                Reason.add(jsonArray.getJSONObject(i).getString("Reason").toString());
                StuId.add(jsonArray.getJSONObject(i).getString("StuId").toString());
                Status.add(jsonArray.getJSONObject(i).getString("Status").toString());
                clname.add(jsonArray.getJSONObject(i).getString("clname").toString());
                secname.add(jsonArray.getJSONObject(i).getString("secname").toString());
                photo.add(jsonArray.getJSONObject(i).getString("photo").toString());
              }
            }

            // A fresh adapter reads the field lists directly, so it sees the rows just added.
            adapter1 = new CustomAdapter(getActivity());
            // setAdapter is queued on the list view and runs on a later pass of the main thread's
            // message loop.
            rating_list.post(new Runnable() {
              @Override
              public void run() {

                // Showing data in list UI
                rating_list.setAdapter(adapter1);
              }
            });
          } catch (Exception e) {
            // A missing key in any row aborts the whole load, leaving partly filled lists behind
            // the cleared count.
            showLoadError();
          }
        } else {
          showLoadError();
        }
      }
    };
    task.execute();
  }

  /**
   * A history load that failed or did not parse: the rows of the earlier load go, so no half-filled
   * list is drawn, and the error shows.
   */
  private void showLoadError() {
    // Only Status is cleared. getCount reads its size, so the list draws no rows even though the
    // other lists keep their data.
    Status.clear();
    // adapter1 is null until the first successful load, so before then there is nothing to
    // refresh.
    if (adapter1 != null) {
      adapter1.notifyDataSetChanged();
    }
    // LENGTH_INDEFINITE keeps the message up until it is dismissed or replaced.
    Snackbar snackbar = Snackbar.make(coordinatorLayout, "Server Down  try again later !", Snackbar.LENGTH_INDEFINITE);
    View snackbarView = snackbar.getView();
    snackbarView.setBackgroundColor(Color.RED);
    TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
    textView.setTextColor(Color.WHITE);
    snackbar.show();
  }

  /**
   * Fetches a URL with GET off the main thread and hands the body to setJSONData1 for mode 1 or to
   * setJSONData2 for mode 2; any other mode drops the reply.
   */
  public void getServerData(final String servl, final int i) {


    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

      @Override
      protected void onPreExecute() {
        super.onPreExecute();

      }

      @Override
      protected void onPostExecute(String result) {

        if (i == 1) {

          setJSONData1(result); //ONPOST Execute Function call
        } else if (i == 2) {

          setJSONData2(result); //ONPOST Execute Function call
        }

      }

      @Override
      protected String doInBackground(Void... params) {

        InputStream stream;
        // "failed" is returned when the request throws or the body stream is null. It is not JSON,
        // so the setJSONData methods take their fallback path.
        String result = "failed";
        try {

          // Stored in the field rather than a local so onStop can shut it down.
          httpclient = new DefaultHttpClient();
          HttpGet get = new HttpGet(servl);
          HttpResponse resp = httpclient.execute(get);
          HttpEntity entity = resp.getEntity();
          stream = entity.getContent();
          if (stream != null) {
            result = convertInputStreamToString(stream);
          }

        } catch (Exception e) {
        }
        return result;
      }
    };
    task.execute();

  }

  /**
   * Lines are joined with no separator, so "a" and "b" on two lines yield "ab". The reader uses
   * the platform default charset, and the stream is closed only when reading finishes without an
   * exception.
   */
  private static String convertInputStreamToString(InputStream inputStream) throws IOException {
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
    String temp = "", line = bufferedReader.readLine();
    while (line != null) {
      temp += line;
      line = bufferedReader.readLine();
    }
    inputStream.close();
    return temp;
  }

  /**
   * Rebuilds the class lists from the StaffmastersResult array in the reply, with placeholder id
   * "0" first, and sets a new adapter on the class spinner.
   */
  public void setJSONData1(String result) {


    try {
      JSONObject jsonObj = new JSONObject(result);
      JSONArray classList = jsonObj.getJSONArray("StaffmastersResult");

      ClId.clear();
      ClName.clear();

      // The placeholder id here is "0", while the one seeded in onCreateView is "".
      ClId.add("0");
      ClName.add("Select Class");
      for (int j = 0; j < classList.length(); j++) {
        ClId.add(classList.getJSONObject(j).getString("ClId").toString());
        ClName.add(classList.getJSONObject(j).getString("ClName").toString());
      }
      // The placeholder keeps the lists non-empty, so this always picks index 0 and resets the
      // selection to "0" and "Select Class".
      if (!ClId.isEmpty()) {
        ClId1 = ClId.get(0);
        ClName1 = ClName.get(0);
      }

      // A new adapter returns the spinner to position 0, which the class listener ignores.
      CustomSpinnerAdapter classAdapter = new CustomSpinnerAdapter(getActivity(), ClName);
      spinnerClass.setAdapter(classAdapter);

    } catch (Exception e) {

      try {
        // On a failed reply the lists keep their earlier contents, or partial ones if a row lacked
        // a key, and are shown again.
        CustomSpinnerAdapter classAdapter = new CustomSpinnerAdapter(getActivity(), ClName);
        spinnerClass.setAdapter(classAdapter);
      } catch (Exception ignore) {
      }
    }
  }

  /**
   * Works like setJSONData1 but for sections, with placeholder id "" matching the onCreateView
   * seed. The class lists and ClId1 are left alone.
   */
  public void setJSONData2(String result) {
    try {
      JSONObject jsonObj = new JSONObject(result);
      JSONArray sectionList = jsonObj.getJSONArray("StaffmastersResult");

      SecId.clear();
      SecName.clear();
      SecId.add("");
      SecName.add("Select Section");
      for (int k = 0; k < sectionList.length(); k++) {
        SecId.add(sectionList.getJSONObject(k).getString("SecId").toString());
        SecName.add(sectionList.getJSONObject(k).getString("SecName").toString());
        Log.d(TAG, "setJSONData2: " + SecId.get(k));
      }
      if (!SecId.isEmpty()) {
        // Resets the chosen section to the placeholder, so a swipe reload before a new section
        // pick sends secid "".
        SecId1 = SecId.get(0);
        SecName1 = SecName.get(0);
      }

      CustomSpinnerAdapter sectionAdapter = new CustomSpinnerAdapter(getActivity(), SecName);
      spinnerSection.setAdapter(sectionAdapter);

    } catch (Exception e) {

      try {
        CustomSpinnerAdapter sectionAdapter = new CustomSpinnerAdapter(getActivity(), SecName);
        spinnerSection.setAdapter(sectionAdapter);
      } catch (Exception ignore) {
      }
    }
  }

  /**
   * Spinner adapter over a list it keeps by reference rather than copying, so later changes to
   * that list show on the next redraw.
   */
  public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private final Context activity;
    private ArrayList<String> asr;
    private LayoutInflater inflater = null;

    public CustomSpinnerAdapter(Context context, ArrayList<String> asr1) {
      asr = asr1;
      activity = context;
      inflater = (LayoutInflater) activity
        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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
      return i;
    }


    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
      // Inflates a fresh view for every row and ignores convertView.
      View vi = inflater.inflate(R.layout.custom_login_spinner_item, null);
      TextView txt = (TextView) vi.findViewById(R.id.txt);
      txt.setText(asr.get(position));
      return vi;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View vi = inflater.inflate(R.layout.custom_login_spinner, null);
      TextView textView = (TextView) vi.findViewById(R.id.txt);
      textView.setText(asr.get(position));
      // The closed spinner always draws its text in black, while the drop-down rows keep the
      // layout's colour.
      textView.setTextColor(Color.parseColor("#000000"));
      return vi;
    }


  }

  /**
   * Row adapter over the fragment's history lists. getCount follows Status, and getView reads
   * Name, lcnt, photo and StuId at the same position.
   */
  private class CustomAdapter extends BaseAdapter {

    Context context;

    private LayoutInflater inflater = null;

    public CustomAdapter(Activity act) {
      this.context = act;
      inflater = (LayoutInflater) context
        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
      return Status.size();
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
      // Rows are disabled for the list's own selection, so taps go through the listener set on
      // each row's Lin layout instead.
      return false;
    }

    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
      ViewHolder vh;
      // A recycled view is reused when one is given, with its ViewHolder kept in the tag to skip
      // findViewById.
      if (vi == null) {

        vi = inflater.inflate(R.layout.fragment_authorizehistory_row, null);
        vh = new ViewHolder(vi);
        vi.setTag(vh);
      } else {
        vh = (ViewHolder) vi.getTag();
      }

      vh.name.setText(Name.get(position).toString());
      vh.lcont.setText(lcnt.get(position).toString());

      // photo holds Base64 image bytes; Glide loads the decoded bytes and shows user_icon until
      // they are ready.
      byte[] decodedString = Base64.decode(photo.get(position).toString(), Base64.DEFAULT);
      Glide.with(context).load(decodedString)
        .placeholder(R.drawable.user_icon).into(vh.slno);

      // Backgrounds alternate: even positions such as 0, 2 and 4 get light blue, and odd positions
      // get white.
      if (position % 2 == 0) {

        vh.Lin.setBackground(getResources().getDrawable(R.color.material_blue50));
      } else {
        vh.Lin.setBackground(getResources().getDrawable(R.color.material_white));
      }

      // A new listener is set on each bind and captures this position, so the dialog gets this
      // row's student.
      vh.Lin.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {


          Bundle bundle = new Bundle();

          // Class and section come from the spinner selection fields at tap time, not from the
          // row's own clname and secname.
          bundle.putString("EmId", EmId);
          bundle.putString("ClId1", ClId1);
          bundle.putString("SecId1", SecId1);
          bundle.putString("clname", ClName1);
          bundle.putString("secname", SecName1);
          bundle.putString("stuname", Name.get(position).toString());
          bundle.putString("StuId", StuId.get(position).toString());

          Log.d(TAG, "onClick: " + ClName1 + "/" + SecName1 + "/" + Name.get(position).toString());

          FragmentManager ft = getActivity().getSupportFragmentManager();
          AuthorizeHistoryDilog dialog = new AuthorizeHistoryDilog();
          dialog.setArguments(bundle);
          dialog.setTargetFragment(AuthorizeHistory.this, 0);
          dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
          dialog.show(ft, "Standard");
        }
      });

      return vi;
    }

    /**
     * Keeps one row's view lookups so recycled rows skip findViewById; slno is the round photo,
     * and name and lcont are the two text fields.
     */
    private class ViewHolder {

      CircleImageView slno;
      TextView name, lcont;
      LinearLayout Lin;

      ViewHolder(View v) {
        slno = (CircleImageView) v.findViewById(R.id.counthol);
        name = (TextView) v.findViewById(R.id.occation);
        lcont = (TextView) v.findViewById(R.id.lcont);
        Lin = (LinearLayout) v.findViewById(R.id.Lin);
      }
    }
  }

}
