/*
 * Hosts AccountFragment in a bare FragmentActivity against a local server and checks sign-in with
 * either provider, a cancelled sign-in, logout, clearing Fresco's caches and the upgrade check.
 * Sign-in is replayed by hand across two activities: openSignIn clicks the user name and captures
 * the request for AccountSelectActivity, startSignIn builds that activity from the request's
 * intent, the test clicks a provider, and returnResult waits for it to finish and feeds its result
 * code and data back into the host. setUp clears the sign-in state of both providers so one test's
 * account cannot leak into the next. Anything the tab reads when drawn, such as the stored user in
 * the logout test, is set before showFragment.
 */
package com.norlerel.reader.fragments.account;

import static com.norlerel.reader.ServerTestSupport.idle;
import static com.norlerel.reader.ServerTestSupport.resetSingleton;
import static com.norlerel.reader.ServerTestSupport.serve;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallbacks;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.account.AccountSelectActivity;
import com.norlerel.reader.db.Favorite;
import com.norlerel.reader.utils.AppInfo;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account tab in a host activity, against the server and sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    private StubServer server;
    /**
     * Image URL on the local server, handed to both providers as the user's picture;
     * assertSignedIn expects it stored as the avatar.
     */
    private String avatar;
    private Context context;
    private FragmentActivity host;
    private AccountFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = serve(new StubServer());
        avatar = server.getBaseUrl() + "img/avatar.png";
        context = RuntimeEnvironment.getApplication();
        // Each test has a fresh application, so the process-wide instances are dropped.
        resetSingleton(MangaApi.class);
        resetSingleton(ReaderDatabase.class);
        // Passing null to each provider leaves no account waiting from an earlier test, so only
        // the account a test hands in can be returned.
        LoginManager.getInstance().handInAccount(null, null);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        Auth.GoogleSignInApi.handInAccount(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void googleSignInReachesTheServerAndShowsTheUser() throws Exception {
        showFragment();
        // The Google account is handed in before the flow starts, so the sign-in screen can return
        // it when its button is clicked.
        Auth.GoogleSignInApi.handInAccount(new GoogleSignInAccount("g-42", "Gina", "gina@example.com", Uri.parse(avatar)));
        ShadowActivity.IntentForResult request = openSignIn();
        AccountSelectActivity select = startSignIn(request);

        select.findViewById(R.id.tvLoginGoogle).performClick();
        // Google sign-in goes through a further activity for result; its own intent is fed back
        // with RESULT_OK as the result data.
        Intent google = shadowOf(select).getNextStartedActivityForResult().intent;
        shadowOf(select).receiveResult(google, Activity.RESULT_OK, google);
        // The host only learns of the sign-in once the select screen's result is passed back to it
        // here.
        returnResult(request, select);

        assertSignedIn("Gina", "g-42");
    }

    @Test
    public void facebookSignInReachesTheServerAndShowsTheUser() throws Exception {
        showFragment();
        // The Facebook graph object carries the email, which is checked as stored after sign-in.
        JSONObject me = new JSONObject().put("email", "fay@example.com").put("gender", "female");
        LoginManager.getInstance().handInAccount(new AccessToken("fb-token", "fb-7", me),
                new Profile("fb-7", "Fay", Uri.parse(avatar)));
        ShadowActivity.IntentForResult request = openSignIn();
        AccountSelectActivity select = startSignIn(request);

        select.findViewById(R.id.tvLoginFacebook).performClick();
        // Unlike Google, no extra activity result is replayed; the click alone completes the
        // Facebook flow.
        returnResult(request, select);

        assertSignedIn("Fay", "fb-7");
        assertEquals("fay@example.com", PrefUtils.getEmail(context));
    }

    @Test
    public void aCancelledSignInChangesNothing() {
        showFragment();
        // No account was handed in, so the Facebook click has nothing to return and the screen
        // must stay open.
        AccountSelectActivity select = startSignIn(openSignIn());

        select.findViewById(R.id.tvLoginFacebook).performClick();
        idle();

        assertFalse(select.isFinishing());
        // Empty strings are what the preferences read back when no user is stored.
        assertEquals("", PrefUtils.getToken(context));
        assertEquals("", PrefUtils.getUserName(context));
        assertEquals(View.VISIBLE, fragment.tvAccountLogin.getVisibility());
    }

    @Test
    public void logoutClearsTheUserAndTheSignedInFavourites() {
        // A stored user with token t-1 and two favourites: one local, one carrying that token, so
        // logout can be seen to drop only the signed-in one.
        PrefUtils.setUserName(context, "Gina");
        PrefUtils.setUserAvatar(context, avatar);
        PrefUtils.setUserId(context, "g-42");
        PrefUtils.setUserToken(context, "t-1");
        ReaderDatabase db = ReaderDatabase.getInstance(context);
        db.saveFavorite(favorite("local-1", true));
        db.saveFavorite(favorite("remote-1", false));
        showFragment();
        // Checks the tab drew the stored user before logging out, so the visitor label below shows
        // a real change.
        assertEquals("Gina", fragment.tvAccountLoginUserName.getText().toString());

        fragment.tvAccountLogout.performClick();
        // Logout asks for confirmation; nothing is cleared until the dialog's confirm button is
        // clicked.
        confirmLatestDialog();

        assertEquals("", PrefUtils.getToken(context));
        assertEquals("", PrefUtils.getUserName(context));
        assertEquals("", PrefUtils.getUserId(context));
        // Only the favourite tied to the token is removed; the local one survives logout.
        assertNull(db.getFavorite("remote-1"));
        assertNotNull(db.getFavorite("local-1"));
        assertEquals(context.getString(R.string.account_visitor), fragment.tvAccountLoginUserName.getText().toString());
    }

    @Test
    public void clearCacheEmptiesFrescosCaches() throws Exception {
        showFragment();
        CacheKey key = new SimpleCacheKey("cached-cover");
        // One byte: the app's bitmap cache params take entries of at most one byte.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        CloseableReference<CloseableImage> image = CloseableReference.<CloseableImage>of(new CloseableStaticBitmap(
                bitmap, SimpleBitmapReleaser.getInstance(), ImmutableQualityInfo.FULL_QUALITY, 0));
        // The same key is put in the bitmap memory cache and, with three bytes, in the main disk
        // cache, so clearing can be checked on both.
        Fresco.getImagePipeline().getBitmapMemoryCache().cache(key, image);
        Fresco.getImagePipelineFactory().getMainFileCache().insert(key, WriterCallbacks.from(new byte[]{1, 2, 3}));
        assertTrue(Fresco.getImagePipeline().hasCachedImage(key));

        fragment.getView().findViewById(R.id.llClearCache).performClick();
        confirmLatestDialog();

        // The memory entry is gone right after confirming, while the disk entry is polled, as its
        // removal may finish after the click returns.
        assertFalse(Fresco.getImagePipeline().hasCachedImage(key));
        waitUntil(() -> !Fresco.getImagePipelineFactory().getMainFileCache().hasKeySync(key));
    }

    @Test
    public void checkForUpgradeOffersOnlyAHigherVersion() {
        showFragment();
        int current = AppInfo.getVersionCode(context);
        // Offering the installed version code must not count as an upgrade: only the "latest
        // version" toast appears and no dialog.
        server.setOfferedVersion(current);
        fragment.getView().findViewById(R.id.tvUpgrade).performClick();
        String latest = context.getString(R.string.upgrade_is_lastest_version);
        waitUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(upgradeDialog());

        // Idling lets the first click's posted work finish before the second click, which would
        // otherwise be ignored.
        idle();
        // One above the installed code, e.g. 5 against 4, must bring up the upgrade dialog.
        server.setOfferedVersion(current + 1);
        fragment.getView().findViewById(R.id.tvUpgrade).performClick();
        waitUntil(() -> upgradeDialog() != null);
    }

    private void showFragment() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new AccountFragment();
        // commitNow attaches the fragment synchronously, so its bound views can be read at once;
        // idle then runs what its start-up posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    private ShadowActivity.IntentForResult openSignIn() {
        // Tapping the user name is what opens the sign-in screen for a result; the request is
        // captured from the host's shadow.
        fragment.tvAccountLoginUserName.performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AccountSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    private AccountSelectActivity startSignIn(ShadowActivity.IntentForResult request) {
        return Robolectric.buildActivity(AccountSelectActivity.class, request.intent).setup().get();
    }

    /** Waits for the sign-in screen to finish and hands its result back to the tab. */
    private void returnResult(ShadowActivity.IntentForResult request, AccountSelectActivity select) {
        waitUntil(select::isFinishing);
        // Passes the select screen's own result code and data, so the host handles exactly what
        // the sign-in returned.
        shadowOf(host).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();
    }

    private void assertSignedIn(String name, String userId) {
        // The token's value comes from the server, so only its presence is checked.
        assertFalse(PrefUtils.getToken(context).isEmpty());
        assertEquals(name, PrefUtils.getUserName(context));
        assertEquals(userId, PrefUtils.getUserId(context));
        assertEquals(avatar, PrefUtils.getUserAvatar(context));
        assertEquals(name, fragment.tvAccountLoginUserName.getText().toString());
        assertEquals(View.VISIBLE, fragment.tvAccountLogout.getVisibility());
        assertEquals(View.GONE, fragment.tvAccountLogin.getVisibility());
    }

    /**
     * A local favourite gets an empty token, a remote one the stored user's token t-1, matching
     * what logout tells apart.
     */
    private Favorite favorite(String mangaId, boolean local) {
        Favorite favorite = new Favorite();
        favorite.setMangaId(mangaId);
        favorite.setName(mangaId);
        favorite.setIsLocal(local);
        favorite.setToken(local ? "" : "t-1");
        favorite.setTimestamp(1L);
        return favorite;
    }

    /**
     * Idles first so the dialog is shown before it is fetched, then again so the confirm click's
     * work completes.
     */
    private void confirmLatestDialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        idle();
    }

    /** The shown dialog that carries the server's upgrade message, or null. */
    private Dialog upgradeDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(R.id.tv_dialog_content);
            if (dialog.isShowing() && content != null && "A new version is available.".equals(content.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }
}
