/*
 * Checks sign-in through UserLoginManager against a StubServer. A successful login stores a token
 * that MangaApi then sends, which turns a failing addLikedBook call into a success. A login with
 * an empty thirdId is refused and leaves the stored token and user name empty. The login and
 * addLikedBook helpers turn each callback API into a plain return value: they store the answer in
 * an AtomicReference and wait until it is set.
 */
package com.norlerel.reader.activities.account;

import static com.norlerel.reader.ServerTestSupport.resetSingleton;
import static com.norlerel.reader.ServerTestSupport.serve;
import static com.norlerel.reader.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;

import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The rules sign-in rests on: the stored token is the one requests send; a refused login stores nothing. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginManagerTest {
    private StubServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = serve(new StubServer());
        // Each test has a fresh application, so the process-wide instance is dropped.
        resetSingleton(MangaApi.class);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theStoredTokenIsSentWithLaterRequests() {
        // With no token stored the liked-book call fails, so the later success can only come from
        // the token the login stores.
        assertEquals("failure", addLikedBook());

        assertEquals(Boolean.TRUE, login("g-42"));

        // A non-empty stored token is the precondition for the second addLikedBook to succeed.
        assertFalse(PrefUtils.getToken(activity).isEmpty());
        assertEquals("success", addLikedBook());
    }

    @Test
    public void aRefusedLoginStoresNothing() {
        // The only difference from the successful login is the empty thirdId, and that is enough
        // for a refusal.
        assertEquals(Boolean.FALSE, login(""));

        assertEquals("", PrefUtils.getToken(activity));
        assertEquals("", PrefUtils.getUserName(activity));
    }

    private Boolean login(String thirdId) {
        // The callback can run on another thread, so the answer is held in an AtomicReference;
        // null means no answer yet.
        final AtomicReference<Boolean> result = new AtomicReference<>();
        // Only thirdId differs between the tests; the other arguments are the same fixed sample
        // sign-in data.
        new UserLoginManager(activity).login("Gina", 2, thirdId, "gina@example.com", "", "",
                new LoginHandler.LoginResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        result.set(success);
                    }
                });
        waitFor("an answer", () -> result.get() != null);
        return result.get();
    }

    private String addLikedBook() {
        final AtomicReference<String> result = new AtomicReference<>();
        // The parameters are a one-entry map naming the manga to like.
        MangaApi.getInstance(activity).addLikedBook(Collections.<String, Object>singletonMap("mangaId", "m-1"),
                new HttpClient.ResultCallback() {
                    @Override
                    public void onSuccess(String body) {
                        result.set("success");
                    }

                    @Override
                    public void onError(int code) {
                        // Every error code maps to the same marker, because the tests only need to
                        // tell success from failure.
                        result.set("failure");
                    }
                });
        waitFor("an answer", () -> result.get() != null);
        return result.get();
    }
}
