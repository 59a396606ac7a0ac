/*
 * Runs Facebook and Google sign-in for a host activity, then registers the signed-in user through
 * a UserLoginManager and closes the activity with the user's name and avatar. init must run before
 * the start methods, release or handleActivityResult, because it builds the Facebook login
 * manager, trackers, callback and Google client they use. The host forwards onActivityResult to
 * handleActivityResult, which passes Facebook results to the callback manager and handles Google
 * results itself. Both paths end in syncAccount and then finishWithResult, with type 1 for
 * Facebook and type 2 for Google.
 */
package com.norlerel.reader.activities.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.norlerel.reader.R;
import com.norlerel.reader.utils.DisplayUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.view.DialogUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class SocialLoginHelper implements SocialLoginHandler
{
    private FragmentActivity activity;
    private com.facebook.login.LoginManager loginManager;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * Cached Facebook token and profile: startFacebookLogin skips the login screen when both are
     * present, and tryFinishLogin clears both on failure.
     */
    private AccessToken accessToken;
    private Profile profile;

    /**
     * Avatar edge in pixels, set in init from 64 dp and used as both width and height of the
     * profile picture URI.
     */
    private int avatarSize = 0;
    /**
     * profileReady and facebookDataReady join the two Facebook callbacks: each callback sets its
     * own flag and calls tryFinishLogin only if the other flag is already set.
     */
    private boolean profileReady = false;
    /**
     * email and gender start as the values saved in preferences and are replaced by a successful
     * Graph response; Google sign-in reuses the gender field.
     */
    private String email = "";
    private String gender = "";
    private boolean facebookDataReady = false;

    private LoginHandler accountSync;

    private Context appContext;
    private GoogleApiClient googleApiClient;
    /**
     * Created in init; the show and dismiss helpers do nothing while it is null.
     */
    Dialog loadingDialog;

    public SocialLoginHelper(FragmentActivity activity)
    {
        this.activity = activity;
        // Account registration goes through UserLoginManager, which reports success or failure to
        // the callback in syncAccount.
        this.accountSync = new UserLoginManager(activity);
        appContext = activity.getApplicationContext();
    }

    private void showLoadingDialog()
    {
        if (activity != null && loadingDialog != null){
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog(){
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void startFacebookLogin()
    {
        // With a token and profile cached from an earlier session, the account is synced straight
        // away with the stored email and gender; otherwise the Facebook login flow starts, and its
        // result reaches registerFacebookCallback through handleActivityResult.
        if (accessToken != null && profile != null){
            String name = profile.getName();
            Uri uri = profile.getProfilePictureUri(avatarSize, avatarSize);
            syncAccount(name, 1, accessToken.getUserId(), email, gender, uri);
        } else{
            loginManager.logInWithReadPermissions(activity, Arrays.asList("email", "user_about_me"));
        }
    }

    @Override
    public void startGoogleLogin()
    {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // the result comes back in handleActivityResult under request code 257
        activity.startActivityForResult(signInIntent, 257);
    }

    private void initGoogleClient()
    {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to the activity's lifecycle, so no
        // explicit connect call is made here.
        googleApiClient = new GoogleApiClient
                .Builder(appContext)
                .enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void release()
    {
        // Stops the trackers created in init; both are null until init has run.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    @Override
    public void init()
    {
        // Values from the previous Facebook login let a cached session sync without a new Graph
        // request.
        email = PrefUtils.getEmail(appContext);
        gender = PrefUtils.getGender(appContext);
        loadingDialog = DialogUtils.createLoadingDialog(activity);

        loginManager = com.facebook.login.LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
        // Reads whatever session the Facebook SDK already holds; the trackers set up below keep
        // these fields current afterwards.
        accessToken = AccessToken.getCurrentAccessToken();
        profile = Profile.getCurrentProfile();
        avatarSize = DisplayUtils.dpToPx(appContext, 64.0f);

        // The trackers and callback must exist before any login starts, since the callback turns a
        // login result into a Graph request.
        initProfileTracker();
        initAccessTokenTracker();
        registerFacebookCallback();

        initGoogleClient();
    }

    private void initAccessTokenTracker()
    {
        accessTokenTracker = new AccessTokenTracker()
        {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
            {
                // Keeps the field in step with the SDK, so later checks in startFacebookLogin and
                // tryFinishLogin see the current token, or null after logout.
                accessToken = currentAccessToken;
            }
        };
    }

    private void initProfileTracker()
    {
        profileTracker = new ProfileTracker()
        {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
            {
                profile = currentProfile;
                profileReady = true;
                // the login completes once both the profile and the Graph API data are in
                if (facebookDataReady){
                    tryFinishLogin();
                }
            }
        };
    }

    /**
     * An empty name marks failure: status 0 is put in the Intent and a toast shown, but setResult
     * and finish are not called, so the activity stays open and the caller gets no result.
     */
    private void finishWithResult(int type, String name, Uri uri)
    {
        dismissLoadingDialog();
        Intent result = new Intent();
        // type is 1 for Facebook or 2 for Google, as passed by the callers.
        result.putExtra("type", type);
        if (TextUtils.isEmpty(name)) {
            result.putExtra("status", 0);
            ToastUtils.showToastRes(appContext, R.string.toast_login_failed);
            return;
        }
        result.putExtra("status", 1);
        result.putExtra("name", name);
        result.putExtra("uri", uri);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    private void tryFinishLogin()
    {
        // The profile supplies name and picture and the token supplies the user id sent as the
        // third-party id. If either is missing, both caches are cleared, so the next
        // startFacebookLogin shows the login screen instead of reusing that state, and failure is
        // reported.
        if (accessToken != null && profile != null) {
            String name = profile.getName();
            Uri uri = profile.getProfilePictureUri(avatarSize, avatarSize);
            syncAccount(name, 1, accessToken.getUserId(), email, gender, uri);
        } else {
            accessToken = null;
            profile = null;
            finishWithResult(1, "", null);
        }
    }

    private void syncAccount(final String name, final int type, String thirdId, String email, String gender, final Uri avatar) {
        showLoadingDialog();
        // A missing avatar is sent as an empty string rather than null.
        String avatarUrl = avatar == null ? "" : avatar.toString();
        accountSync.login(name, type, thirdId, email, gender, avatarUrl, new LoginHandler.LoginResultCallback() {
            @Override
            public void onResult(boolean success) {
                // On failure the empty name makes finishWithResult report failure and leave the
                // activity open.
                if (success) {
                    finishWithResult(type, name, avatar);
                } else {
                    finishWithResult(type, "", null);
                }
            }
        });
    }

    private void registerFacebookCallback()
    {
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // The token is stored before the Graph call so that tryFinishLogin can use it once
                // both callbacks have arrived.
                accessToken = loginResult.getAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
                {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // A missing field or a null object throws into the catch below; a
                            // field read before the failing one stays in memory but is not saved,
                            // since both saves come after both reads.
                            email = object.getString("email");
                            gender = object.getString("gender");

                            PrefUtils.saveEmail(appContext, email);
                            PrefUtils.saveGender(appContext, gender);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Set even when the reads failed, so the login still finishes with
                        // whatever email and gender are held.
                        facebookDataReady = true;
                        if (profileReady){
                            tryFinishLogin();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // The fields parameter limits the /me response to these four values.
                parameters.putString("fields", "id,name,email,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onError(FacebookException error)
            {
                // An error only shows a toast; the activity stays open for another attempt.
                ToastUtils.showToastRes(appContext, R.string.error_load_data_network);
            }

            @Override
            public void onCancel()
            {

            }
        });
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK results are handled; any other result code from either sign-in screen is
        // ignored here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 257) {
                // Any request code other than 257 is treated as Facebook's and passed to the
                // callback manager, which invokes the onSuccess or onError registered above.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } else {
                dismissLoadingDialog();
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    if (acct != null) {
                        // Google sends its own name, id, email and photo, but gender comes from
                        // the field loaded from preferences or Facebook.
                        syncAccount(acct.getDisplayName(), 2, acct.getId(), acct.getEmail(), gender, acct.getPhotoUrl());
                        return;
                    }
                }
                // Reached when the result fails or carries no account; it finishes with type 2 and
                // an empty name, which marks failure.
                finishWithResult(2, "", null);
            }
        }
    }
}
