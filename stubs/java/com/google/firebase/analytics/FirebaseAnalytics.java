// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which Maven
// Central does not serve and whose service can't be reached here: it accepts events and drops
// them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }
}
