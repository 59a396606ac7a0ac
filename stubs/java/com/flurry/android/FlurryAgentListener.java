// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgentListener).
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
