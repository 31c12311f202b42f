/*
 * Shows the user's library counters above three tabs of library pages. onCreateView builds the
 * tabs and a ViewPager and keeps the two in step. It then posts an "infocount" request, stores the
 * answer in preferences, and setJSONData writes six counters into the header views. PagerAdapters
 * creates the borrowed-books page, the printed-book search page and the e-book page on demand,
 * under this fragment's child manager. onResume makes the back key return to the home screen.
 */
package library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.landario.mycampuz.AppController;
import com.landario.mycampuz.CheckInternetConnection;
import com.landario.mycampuz.R;
import com.landario.mycampuz.mainfragment.HomeFragment;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryTabFragment extends Fragment
{
    /**
     * Sent with the request to AppController's queue; both book search pages pass the same value.
     */
    private static final String TAG = "Library";

    // anchor view for the error snackbars
    CoordinatorLayout coordinatorLayout;

    private SwipeRefreshLayout swipeContainer;
    /**
     * Six counters filled from the server answer; until it arrives they show whatever the layout
     * sets.
     */
    TextView hdrtxt,borrowed,due,returned,libVisit,points,hurSpt;

    HttpClient httpclient;
    StringRequest jsonRequest;

    SharedPreferences sp;

    String Ins_Type,stuID,clinID,serurl,Dbname;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_tablayout, container, false);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);

        hdrtxt = view.findViewById(R.id.hdrtxt);

        borrowed = view.findViewById(R.id.borrowed_tv);
        returned = view.findViewById(R.id.returned_tv);
        due = view.findViewById(R.id.due_tv);
        libVisit = view.findViewById(R.id.libraryvisit_tv);
        hurSpt = view.findViewById(R.id.hurspt_tv);
        points = view.findViewById(R.id.points_tv);

        final TabLayout tabLayout = view.findViewById(R.id.library_tab_layout);
        // The tab order must match getItem's positions: 0 borrowed books, 1 printed-book search, 2
        // e-books.
        tabLayout.addTab(tabLayout.newTab().setText("Borrowed").setIcon(R.drawable.ic_borrow));
        tabLayout.addTab(tabLayout.newTab().setText("My Library").setIcon(R.drawable.ic_books));
        tabLayout.addTab(tabLayout.newTab().setText(" E-Books").setIcon(R.drawable.ic_e_books));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = view.findViewById(R.id.librarypager);
        // The page count comes from the tab count. A fourth tab without a matching getItem case
        // would make getItem return null. Pages are held by this fragment's own manager, so they
        // leave with it and a new library screen gets new pages.
        PagerAdapters adapter = new PagerAdapters(getChildFragmentManager(),tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // This listener moves the tab indicator when the user swipes, and the tab listener below
        // moves the pager on taps. Both are needed to keep the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting sets the same page again, which changes nothing while pager and tab
            // already agree.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }
        });



        // The same login keys as the book pages; a missing value reaches the request as null.
        sp = this.getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        String MasClId = sp.getString("MasClId",null);
        String EmId = sp.getString("EmId", null);
        serurl = sp.getString("liburl", null);
        String DbCnString = sp.getString("LibraryDB", null);

        final String URL = serurl +"getmycplibrarydata";
        Log.d("HttpResponse",URL);
        // Queued once per view creation, so coming back from a book page, which builds a new tab
        // fragment, fetches the counters again.
        jsonRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // display response
                try {
                    // Inside the try: if the fragment has left its activity, getActivity() returns
                    // null and the NullPointerException is printed instead of crashing.
                    SharedPreferences sp1 = getActivity().getSharedPreferences("Library",Context.MODE_PRIVATE);
                    SharedPreferences.Editor  editor1 = sp1.edit();
                    // The same "Library"/"data" key the book pages write; whichever screen answers
                    // last overwrites the stored value.
                    editor1.putString("data",response);
                    editor1.apply();
                    setJSONData(response);
                    Log.d("HttpResponses1",response);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // The message depends on connectivity: connected means the request
                            // failed, offline means no network. Exceptions are swallowed without a
                            // message.
                            boolean isNetworkAvailable = CheckInternetConnection.getConnectivityStatusOnly(getActivity());
                            if (isNetworkAvailable )
                            {
                                final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                                View snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.RED);
                                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);

                                snackbar.show();
                            }
                            else
                            {
                                final Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                                View snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.RED);
                                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);

                                snackbar.show();
                            }

                        } catch (Exception ex)
                        {

                        }
                    }
                })
        {

            //this is the part, that adds the POST parameters to the request
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // "infocount" asks for the counters; serchtxt is always sent as "staff".
                Map<String, String>  params = new HashMap<String, String>();
                params.put("dbnm", DbCnString);
                params.put("clientid", MasClId);
                params.put("stuid", EmId);
                params.put("oprtype", "infocount");
                params.put("serchtxt","staff");
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonRequest,TAG);
        return view;
    }

    /**
     * The header text and its slide-in start before parsing, so they run even if the answer is not
     * valid JSON. Each array element overwrites all six views, so with several elements the last
     * one's values stay, and an empty array leaves them as they were. All six keys are read before
     * any view is set, so an element with a missing key changes nothing and ends the loop.
     */
    public void setJSONData(String data) {
        try {
            hdrtxt.setText("Library");
            // Slides the header in from -500 to its resting place over 900 ms, speeding up as it
            // goes.
            ViewAnimator.animate(hdrtxt)
                    .translationX(-500, 0)
                    .accelerate()
                    .duration(900)
                    .start();
            JSONArray arr = null;
                JSONObject jObj = new JSONObject(data);
                arr = jObj.getJSONArray("mycplibrarydata");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObject = arr.getJSONObject(i);
                    String borrowedCount = jsonObject.getString("ttlbooksisued");
                    String returnedCount = jsonObject.getString("retbooks");
                    String dueCount = jsonObject.getString("duebkscnt");
                    String visitCount = jsonObject.getString("libvisitcnt");
                    String hoursSpent = jsonObject.getString("vishrs");
                    String pointsCount = jsonObject.getString("points");
                    borrowed.setText(borrowedCount);
                    returned.setText(returnedCount);
                    due.setText(dueCount);
                    libVisit.setText(visitCount);
                    hurSpt.setText(hoursSpent);
                    points.setText(pointsCount);
                }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus is needed for the root view to receive the back key.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts only on the key release; presses and other keys return false and pass on.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // getFragmentManager is the manager that added this fragment. A new
                    // HomeFragment replaces the whole content of frame_container.
                    final FragmentManager manager = getFragmentManager();
                    final FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame_container, new HomeFragment()).commit();
                    return true;
                }
                return false;
            }
        } );
    }
    /**
     * A FragmentStatePagerAdapter keeps only the pages near the current one and destroys the rest
     * after saving their state. getItem is called again whenever a page must be built anew. Each
     * new page runs its own onCreateView and sends its own request. The pager keeps one page on
     * each side by default, so opening on tab 0 also creates page 1.
     */
    private class PagerAdapters extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapters(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            // Positions follow the tab order; the null default is reached only if the count
            // exceeds three.
            switch (position) {
                case 0:
                    BorrowedbkFragment Borrowedbk = new BorrowedbkFragment();
                    return Borrowedbk;
                case 1:
                    Library_Schbooks_Fragment Schbook = new Library_Schbooks_Fragment();
                    return Schbook;
                case 2:
                    E_bookFragment ebook = new E_bookFragment();
                    return ebook;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // The tab count passed in onCreateView, three here.
            return mNumOfTabs;
        }
    }
}
