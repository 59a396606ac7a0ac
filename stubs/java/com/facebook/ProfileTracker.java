// Stand-in for the Facebook Android SDK 4.x (com.facebook.ProfileTracker): tracks from its
// creation until stopTracking, and hears Profile.setCurrentProfile.
package com.facebook;

public abstract class ProfileTracker {
    public ProfileTracker() {
        Profile.trackers.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        Profile.trackers.remove(this);
    }
}
