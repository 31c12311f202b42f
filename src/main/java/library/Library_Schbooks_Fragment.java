/*
 * Lists the printed books the library server returns for a search text and reloads the list on
 * each submitted query. onCreateView starts a spinner and sends a first query through
 * SetLibraryData. The answer is stored in preferences, and SetData turns it into SearchBookList
 * items with nine fields. setRecycleView then builds a new adapter and sets the search box
 * listener that sends the next query. onResume makes the back key open a new library tab screen.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.landario.mycampuz.AppController;
import com.landario.mycampuz.CheckInternetConnection;
import com.landario.mycampuz.R;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Library_Schbooks_Fragment extends Fragment
{

    /**
     * Sent with each request to AppController's queue; the other library screens pass the same
     * value.
     */
    private static final String TAG = "Library";

    // anchor view for the error snackbars
    CoordinatorLayout coordinatorLayout;

    private SwipeRefreshLayout swipeContainer;
    TextView hdrtxt;
    RotateLoading rotateLoading , layout;

    HttpClient httpclient;
    StringRequest jsonRequest;

    SharedPreferences sp;

    //--------------Searchview------------------------------
    SearchView searchView;
    String Ins_Type,stuID,clinID,serurl,Dbname;
    RecyclerView recyclerView;

    //-----------Search List model click class-----
    List<SearchBookList> itsListview = new ArrayList<SearchBookList>();




    /**
     * The framework re-creates fragments, for example when the pager restores a page, through this
     * public no-argument constructor.
     */
    public Library_Schbooks_Fragment() {
        // Required empty public constructor
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       View rootView = inflater.inflate(R.layout.fragment_library_schbooks, container, false);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);



        //--------------Searchview------------------------------
        searchView=rootView.findViewById(R.id.searchview);
        recyclerView = rootView.findViewById(R.id.recycleview_Schbook);

        //-----------Search List model click class-----
        itsListview = new ArrayList<>();


        rotateLoading = rootView.findViewById(R.id.rotateloadings);
        // Each answer, or its failure, stops the spinner.
        rotateLoading.start();
        // "test" is the first search text, so the list fills before the user searches.
        SetLibraryData("test");
        return rootView;
    }


    //volley resuest library data

    public void SetLibraryData(final String txtsearch)
    {
        // Login values are read on every call, so each query uses the current client, user and
        // database.
        sp = this.getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        String MasClId = sp.getString("MasClId",null);
        String EmId = sp.getString("EmId", null);
        serurl = sp.getString("liburl", null);
        String DbCnString = sp.getString("LibraryDB", null);

        // The same endpoint as the e-book and counter requests; oprtype in getParams tells them
        // apart.
        final String URL = serurl +"getmycplibrarydata";
        Log.d("HttpResponse",URL);
        jsonRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The page was left while the request ran: nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                // display response
                SharedPreferences sp1 = getActivity().getSharedPreferences("Library",Context.MODE_PRIVATE);
                SharedPreferences.Editor  editor1 = sp1.edit();
                editor1.putString("data",response);
                editor1.apply();

                // SetData catches its own parse errors, so the spinner still stops below.
                SetData(response);

                rotateLoading.stop();


                Log.d("HttpResponses",response);

            }
        },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Stopped before the try, so the spinner ends even if building the
                        // snackbar throws.
                        rotateLoading.stop();
                        try {
                            // The message depends on connectivity: connected means the request
                            // failed, offline means no network. Exceptions here are swallowed and
                            // nothing shows.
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
                // "serchbooks" asks for printed books; it differs by one letter from the e-book
                // page's "serchebooks". serchtxt carries the query.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("dbnm", DbCnString);
                params.put("clientid", MasClId);
                params.put("stuid", EmId);
                params.put("oprtype", "serchbooks");
                params.put("serchtxt",txtsearch);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonRequest,TAG);
    }

    /**
     * Clears the list, then reads nine string keys from each element of "mycplibrarydata". A
     * missing key throws into a catch that neither logs nor shows anything. setRecycleView is then
     * skipped, so the recycler keeps its previous adapter and the list keeps only the items added
     * before the bad element.
     */
    private void SetData(String response) {

        itsListview.clear();
        //JSON Array
        JSONArray arr = null;
        try {

            JSONObject jObj = new JSONObject(response);
            arr = jObj.getJSONArray("mycplibrarydata");
            Log.d("+++++++++++++","Response: ");

            // Array order becomes list order; an empty array gives an empty recycler.
            for (int i = 0; i < arr.length(); i++)
            {
                JSONObject jsonObject = arr.getJSONObject(i);

                SearchBookList item = new SearchBookList();

                item.setBkid(jsonObject.getString("bkid"));
                item.setTitle(jsonObject.getString("title"));
                item.setTitlesub(jsonObject.getString("titlesub"));
                item.setAuthor(jsonObject.getString("author"));
                item.setEdition(jsonObject.getString("edition"));
                item.setPages(jsonObject.getString("pages"));
                item.setPubyr(jsonObject.getString("pubyr"));
                item.setAccno(jsonObject.getString("accno"));
                item.setBkstatus(jsonObject.getString("bkstatus"));

                itsListview.add(item);



            }
            setRecycleView(itsListview);

        }

        catch (Exception ex)
        {

        }

    }

    /**
     * Runs after each parsed answer, replacing the adapter and layout manager. The query listener
     * is set again so it filters the newest adapter.
     */
    private void setRecycleView(final List<SearchBookList> itsListview) {

        final SearchBookRecycleViewAdapter adapterSchBook = new SearchBookRecycleViewAdapter(getActivity(), itsListview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterSchBook);
        adapterSchBook.notifyDataSetChanged();
        //--------Search view implement----------------------
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s) {


                // A submit sends a new server query and filters the current adapter at once; the
                // server's answer later replaces both list and adapter.
                SetLibraryData(s);

                Log.d("librarydata",s);
                adapterSchBook.getFilter().filter(s);
                // Shown on every submit, before the server answers and whatever the filter finds.
                Toast.makeText(getContext()," Book Found",Toast.LENGTH_SHORT).show();


                // False lets the SearchView also run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Typing alone does nothing; only a submit filters or sends.
                return false;
            }
        });

    }



    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive the back key.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key release is handled, so one press replaces the screen once; other
                // events return false and pass on.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // The activity's manager replaces the whole content of frame_container with a
                    // new tab screen, not just this page.
                    final FragmentManager manager = getActivity().getSupportFragmentManager();
                    final FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame_container, new LibraryTabFragment()).commit();
                    return true;
                }
                return false;
            }
        } );
    }






}
