// Stand-in for the Facebook Android SDK 4.x (com.facebook.AccessToken). Facebook can't be reached
// here: a token exists only when a test or a run has handed an account in through
// com.facebook.login.LoginManager.handInAccount. The token also carries the fields that the
// stand-in Graph "me" request answers (see GraphRequest).
package com.facebook;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccessToken {
    private static AccessToken currentAccessToken;
    static final List<AccessTokenTracker> trackers = new CopyOnWriteArrayList<>();

    private final String token;
    private final String userId;
    private final JSONObject graphMe;

    /** graphMe: the fields of this account that a Graph "me" request answers (id, name, email, gender). */
    public AccessToken(String token, String userId, JSONObject graphMe) {
        this.token = token;
        this.userId = userId;
        this.graphMe = graphMe;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Trackers hear every call at once, even an unchanged token, unlike the real SDK, which stores
     * the token and reports only changes.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = currentAccessToken;
        currentAccessToken = accessToken;
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    JSONObject getGraphMe() {
        return graphMe;
    }
}
