/*
 * Starts the Flurry analytics agent with logging enabled, and on each session start sets the
 * Flurry user id to the device id from AppInfo.
 */
package com.norlerel.reader.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

public class FlurryConfig {
    public static void init(Context context) {
        new FlurryAgent.Builder().withLogEnabled(true).withListener(new FlurryAgentListener() {
            @Override
            public void onSessionStarted() {
                FlurryAgent.setUserId(AppInfo.getDeviceId());
            }
        }).build(context, "YOUR_FLURRY_API_KEY");
    }
}
