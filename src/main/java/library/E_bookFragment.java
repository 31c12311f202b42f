/*
 * Lists the e-books the library server returns for a search text and lets the user look up others
 * through a search box. onCreateView starts a spinner and sends a first query through
 * SetLibraryData. Each answer is stored in preferences and parsed by SetData into SearchPDFList
 * items. SetData hands them to setRecycleView, which builds a new adapter and wires up the search
 * box. Each submitted query runs the same path again. onResume makes the back key open a new
 * library tab screen.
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

public class E_bookFragment extends Fragment
{

    /**
     * Passed with every request to AppController's queue; the tab screen and the printed-book
     * screen pass the same value.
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
    /**
     * serurl is read again from preferences on every SetLibraryData call.
     */
    String Ins_Type,stuID,clinID,serurl,Dbname;
    RecyclerView recyclerView;

     //-----------Search List model click class-----
     List<SearchPDFList> itsListview = new ArrayList<SearchPDFList>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

       View rootView = inflater.inflate(R.layout.fragment_e_book, container, false);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);

        //--------------Searchview------------------------------
        searchView=rootView.findViewById(R.id.searchview);
        recyclerView = rootView.findViewById(R.id.recycleview_SchEbook);

        //-----------Search List model click class-----
        itsListview = new ArrayList<>();

        rotateLoading = rootView.findViewById(R.id.rotateloadings);
        // The spinner starts before the first request. Each answer, or its failure, stops it.
        rotateLoading.start();
        // "test" is the first search text sent, so a list appears before the user types anything.
        SetLibraryData("test");

        return rootView;
    }


    //volley resuest library data

    public void SetLibraryData(final String txtsearch)
    {
        // Login values are read on every call, so each query carries the current client, user and
        // database. A missing liburl makes the concatenation below give "nullgetmycplibrarydata".
        sp = this.getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        String MasClId = sp.getString("MasClId",null);
        String EmId = sp.getString("EmId", null);
        serurl = sp.getString("liburl", null);
        String DbCnString = sp.getString("LibraryDB", null);

        // All library screens post to this one endpoint; the oprtype value in getParams chooses
        // what the server returns.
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

                // SetData catches its own parse errors, so the spinner below still stops on a
                // malformed answer.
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
                            // The network check picks the message: a working connection means the
                            // request itself failed, no connection means the device is offline.
                            // Indefinite snackbars stay until dismissed. Any exception here is
                            // swallowed and nothing is shown.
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
                // Volley calls this when it sends the request, using the values captured at the
                // call. "serchebooks" asks for e-books, and serchtxt carries the query text.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("dbnm", DbCnString);
                params.put("clientid", MasClId);
                params.put("stuid", EmId);
                params.put("oprtype", "serchebooks");
                params.put("serchtxt",txtsearch);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonRequest,TAG);
    }


    /**
     * Clears the list, then expects {"mycplibrarydata":[{author, title, pages, docpath}, ...]}. A
     * missing key throws and the catch only logs it, so setRecycleView is skipped and the recycler
     * keeps its earlier adapter. Example: with three items where the second lacks "docpath", the
     * list holds only the first item.
     */
    private void SetData(String response) {

        //--------Set list item-------------
        itsListview.clear();
        //JSON Array
        JSONArray arr = null;
        try {
            JSONObject jObj = new JSONObject(response);
            arr = jObj.getJSONArray("mycplibrarydata");
            Log.d("+++++++++++++","EbookResponse: ");

            // One SearchPDFList per element, in array order; an empty array gives an empty list
            // and an empty recycler.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = arr.getJSONObject(i);

                SearchPDFList item = new SearchPDFList();

                item.setAuthor(jsonObject.getString("author"));
                item.setTitle(jsonObject.getString("title"));
                item.setPages(jsonObject.getString("pages"));
                item.setDocpath(jsonObject.getString("docpath"));


                itsListview.add(item);



            }
            setRecycleView(itsListview);

        }




        catch (Exception ex)
        {
            Log.d("+++++++++++++","EbookLibrary"+ex);
        }

    }

    /**
     * Runs after each parsed answer. A new adapter and layout manager replace the old ones. The
     * query listener is set again so that it filters this adapter and not an earlier one.
     */
    private void setRecycleView(final List<SearchPDFList> itsListview) {

        final SearchPdfRecycleViewAdapter recycleViewAdapter = new SearchPdfRecycleViewAdapter(getActivity(),itsListview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recycleViewAdapter);
        recycleViewAdapter.notifyDataSetChanged();
        //-----Search view implement----------------------
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s) {


                // A submit sends a new server query and also filters the current adapter at once.
                // When the answer arrives, SetData replaces list and adapter, so the server result
                // is what stays on screen. The spinner is not restarted here.
                SetLibraryData(s);

                Log.d("libraryEbook",s);
                recycleViewAdapter.getFilter().filter(s);


                // Returning false lets the SearchView also run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Typing alone neither filters nor sends; only a submit does.
                return false;
            }
        });

    }











    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive the key events the listener below
        // waits for.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release of the back key is handled, so one press replaces the screen
                // once. Key presses and other keys return false and pass on.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // The activity's manager is used, so the whole content of frame_container is
                    // replaced, not only this page. The new LibraryTabFragment opens on its first
                    // tab.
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
