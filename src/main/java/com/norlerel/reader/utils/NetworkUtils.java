/*
 * Reports connectivity from the active network that ConnectivityManager gives: whether one is
 * connected, and whether it is Wi-Fi or another type.
 */
package com.norlerel.reader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no active network, so both public methods then
        // report offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 0 no network, 1 wifi, 2 cellular (any other connected network). */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Example: a connected Ethernet network also returns 2; there is no separate code for it.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
