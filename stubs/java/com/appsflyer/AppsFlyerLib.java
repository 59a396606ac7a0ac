// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib, 5.x API). Its service can't be
// reached here: it accepts events and drops them.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
