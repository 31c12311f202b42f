/*
 * Answers one yes/no question about connectivity using the platform's ConnectivityManager.
 */
package com.landario.mycampuz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {
    /**
     * True while the device has a connected network.
     */
    public static boolean getConnectivityStatusOnly(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, as does a network that exists but
        // is not yet connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
