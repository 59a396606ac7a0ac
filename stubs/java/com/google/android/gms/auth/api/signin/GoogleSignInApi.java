// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignInApi).
// Google can't be reached here and no sign-in screen exists: the sign-in Intent itself carries the
// account that a test's or a run's own call handed in through handInAccount (a stand-in member,
// not in the real API), and is the answer to return as the activity result's data. Without an
// account the answer is a cancel (isSuccess() false).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_ID = "googleSignInAccount.id";
    private static final String EXTRA_NAME = "googleSignInAccount.displayName";
    private static final String EXTRA_EMAIL = "googleSignInAccount.email";
    private static final String EXTRA_PHOTO = "googleSignInAccount.photoUrl";

    private GoogleSignInAccount handedInAccount;

    /** Stand-in only: the account that the next sign-ins answer (null: they cancel). */
    public void handInAccount(GoogleSignInAccount account) {
        handedInAccount = account;
    }

    /**
     * The client is ignored, unlike the real API, which takes its sign-in options from it.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInAccount account = handedInAccount;
        if (account != null) {
            intent.putExtra(EXTRA_ID, account.getId());
            intent.putExtra(EXTRA_NAME, account.getDisplayName());
            intent.putExtra(EXTRA_EMAIL, account.getEmail());
            intent.putExtra(EXTRA_PHOTO, account.getPhotoUrl());
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL),
                data.<android.net.Uri>getParcelableExtra(EXTRA_PHOTO)));
    }
}
