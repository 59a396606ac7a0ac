// Stand-in for the Facebook Android SDK 4.x (com.facebook.AccessTokenTracker): tracks from its
// creation until stopTracking, and hears AccessToken.setCurrentAccessToken.
package com.facebook;

public abstract class AccessTokenTracker {
    public AccessTokenTracker() {
        AccessToken.trackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        AccessToken.trackers.remove(this);
    }
}
