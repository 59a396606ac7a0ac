// Stand-in for the Facebook Android SDK 4.x (com.facebook.Profile). A profile exists only when a
// test or a run has handed an account in through com.facebook.login.LoginManager.handInAccount;
// its picture URI is the one handed in.
package com.facebook;

import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Profile {
    private static Profile currentProfile;
    static final List<ProfileTracker> trackers = new CopyOnWriteArrayList<>();

    private final String id;
    private final String name;
    private final Uri pictureUri;

    public Profile(String id, String name, Uri pictureUri) {
        this.id = id;
        this.name = name;
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        for (ProfileTracker tracker : trackers) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Ignores width and height, which size the picture URI in the real SDK.
     */
    public Uri getProfilePictureUri(int width, int height) {
        return pictureUri;
    }
}
