// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent). Flurry's service can't be
// reached here (and the real SDK, com.flurry.android:analytics, starts background work that reads
// /proc under Robolectric): the stand-in starts a session at build, which tells the listener, and
// drops everything it is handed.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void setUserId(String userId) {
    }

    public static class Builder {
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (listener != null) {
                listener.onSessionStarted();
            }
        }
    }
}
