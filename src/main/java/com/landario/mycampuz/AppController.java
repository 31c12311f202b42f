/*
 * Keeps a static reference to the running Application and one Volley queue, created on the first
 * request, which callers reach through getInstance().
 */
package com.landario.mycampuz;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application base: holds the one Volley request queue for the whole app.
 */
public class AppController extends Application {
    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null until the Application's onCreate has stored itself.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // The tag groups requests in the queue so that all requests with one tag can be cancelled
        // together.
        req.setTag(tag);
        requestQueue.add(req);
    }
}
