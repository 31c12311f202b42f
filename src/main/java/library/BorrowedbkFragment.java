/*
 * Loads and lists the signed-in user's borrowed books. onCreateView starts a spinner and calls
 * SetLibraryData, which reads the saved sign-in from the "loginSaved" preferences and posts a form
 * request through the shared Volley queue. A reply goes to SetData, which turns the
 * "mycplibrarydata" array into SearchBookList rows for SearchBookRecycleViewAdapter. A failure
 * stops the spinner and shows a red snackbar instead.
 */
package library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.landario.mycampuz.AppController;
import com.landario.mycampuz.CheckInternetConnection;
import com.landario.mycampuz.R;
import com.victor.loading.rotate.RotateLoading;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's "Borrowed" tab: the books this staff member has borrowed, fetched from the library
 * server the way the search tabs fetch theirs (oprtype "borrowedbooks") and listed with the book rows.
 */
public class BorrowedbkFragment extends Fragment {
    private static final String TAG = "Library";
    CoordinatorLayout coordinatorLayout;
    RotateLoading rotateLoading;
    RecyclerView recyclerView;
    /**
     * Rebuilt from scratch by each SetData call.
     */
    List<SearchBookList> itsListview = new ArrayList<SearchBookList>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_borrowedbk, container, false);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        recyclerView = rootView.findViewById(R.id.recycleview_borrowed);
        rotateLoading = rootView.findViewById(R.id.rotateloadings);
        // Keeps turning until either listener stops it, so the spinner covers the whole request.
        rotateLoading.start();
        SetLibraryData();
        return rootView;
    }

    public void SetLibraryData() {
        SharedPreferences sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        final String MasClId = sp.getString("MasClId", null);
        final String EmId = sp.getString("EmId", null);
        final String DbCnString = sp.getString("LibraryDB", null);
        // The endpoint name is appended directly to the saved library base URL with no separator
        // added, so the stored base must end where the path may begin.
        final String URL = sp.getString("liburl", null) + "getmycplibrarydata";
        Log.d("HttpResponse", URL);
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                rotateLoading.stop();
                SetData(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rotateLoading.stop();
                // The whole snackbar step is guarded: an exception here, such as from a null
                // activity after the fragment has been detached, is logged rather than thrown.
                try {
                    boolean isNetworkAvailable = CheckInternetConnection.getConnectivityStatusOnly(getActivity());
                    // The message tells a dead connection apart from a server failure by asking
                    // whether the device is online when the error arrives; LENGTH_INDEFINITE keeps
                    // it up until it is dismissed or replaced.
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, isNetworkAvailable ? "Something is wrong try again..." : "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                    snackbar.getView().setBackgroundColor(Color.RED);
                    // snackbar_text is the Material library's id for the snackbar's message view,
                    // recoloured white to read against the red background.
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                } catch (Exception ex) {
                    Log.d(TAG, "BorrowedLibrary" + ex);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("dbnm", DbCnString);
                params.put("clientid", MasClId);
                params.put("stuid", EmId);
                params.put("oprtype", "borrowedbooks");
                params.put("serchtxt", "staff");
                return params;
            }
        };
        // Queued in the app-wide queue under the tag "Library".
        AppController.getInstance().addToRequestQueue(jsonRequest, TAG);
    }

    /**
     * Each element of "mycplibrarydata" is a borrowed book; bkstatus says when it is due or was returned.
     */
    private void SetData(String response) {
        // Cleared first so a repeated load replaces the rows rather than appending to them.
        itsListview.clear();
        try {
            // Expects {"mycplibrarydata": [{title, author, edition, accno, bkstatus}, ...]}.
            // getString throws on any missing key, so one bad element stops the loop, no adapter
            // is set, and the rows already added stay only in itsListview.
            JSONArray arr = new JSONObject(response).getJSONArray("mycplibrarydata");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                SearchBookList item = new SearchBookList();
                item.setTitle(jsonObject.getString("title"));
                item.setAuthor(jsonObject.getString("author"));
                item.setEdition(jsonObject.getString("edition"));
                item.setAccno(jsonObject.getString("accno"));
                item.setBkstatus(jsonObject.getString("bkstatus"));
                itsListview.add(item);
            }
            // An empty array still reaches this point and sets an empty adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(new SearchBookRecycleViewAdapter(getActivity(), itsListview));
        } catch (Exception ex) {
            Log.d(TAG, "BorrowedLibrary" + ex);
        }
    }
}
