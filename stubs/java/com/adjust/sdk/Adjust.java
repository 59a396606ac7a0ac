// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust), which Maven Central does not serve and
// whose service can't be reached here: it accepts the calls and drops the events.
package com.adjust.sdk;

public class Adjust {
    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
    }
}
