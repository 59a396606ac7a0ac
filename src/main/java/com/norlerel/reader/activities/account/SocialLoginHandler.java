package com.norlerel.reader.activities.account;

import android.content.Intent;

/**
 * Facebook and Google sign-in driven from a hosting activity.
 */
public interface SocialLoginHandler {

    void init();

    void release();

    void startFacebookLogin();

    void startGoogleLogin();

    /**
     * The host activity must forward its results here, or the sign-in flows cannot finish.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
