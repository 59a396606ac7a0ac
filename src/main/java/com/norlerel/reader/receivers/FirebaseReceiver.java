/*
 * Runs the daily analytics check when the device finishes booting, or when a Wi-Fi or connectivity
 * broadcast reports an available network. Any other action is ignored.
 */
package com.norlerel.reader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.norlerel.reader.utils.AnalyticsLogger;

public class FirebaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AnalyticsLogger.logDailyCheck(context);
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A missing extra or an unavailable network skips the check, so a disconnect broadcast
            // does nothing.
            if (info != null && info.isAvailable())
                AnalyticsLogger.logDailyCheck(context);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The connectivity broadcast carries its NetworkInfo under ConnectivityManager's key
            // rather than WifiManager's, so each branch reads its own extra.
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isAvailable())
                AnalyticsLogger.logDailyCheck(context);
        }
    }
}
