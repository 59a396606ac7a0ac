// Stand-in for the Facebook Android SDK 4.x (com.facebook.login.LoginManager). Facebook can't be
// reached here, so no login screen opens: a login succeeds only with the account that a test's
// or a run's own call handed in through handInAccount (a stand-in member, not in the real SDK);
// without one it reports a cancel. The answer is posted to the main thread in the real SDK's
// order: the current token is set, the registered callback hears onSuccess, then the current
// profile is set.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private AccessToken handedInToken;
    private Profile handedInProfile;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Stand-in only: the account the next logins sign in with (null token: they cancel). */
    public void handInAccount(AccessToken accessToken, Profile profile) {
        handedInToken = accessToken;
        handedInProfile = profile;
    }

    /**
     * The callback manager is ignored: answers reach the callback directly, not through
     * onActivityResult as in the real SDK.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token = handedInToken;
        final Profile profile = handedInProfile;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                AccessToken.setCurrentAccessToken(token);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
                Profile.setCurrentProfile(profile);
            }
        });
    }
}
