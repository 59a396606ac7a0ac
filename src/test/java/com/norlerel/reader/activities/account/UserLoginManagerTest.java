package com.norlerel.reader.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.norlerel.reader.utils.ApiConfig;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.stubserver.StubServer;

import java.lang.reflect.Field;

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
        server = new StubServer();
        server.start(0);
        ApiConfig.baseUrl = server.getBaseUrl();
        // Each test has a fresh application, so the process-wide instance is dropped.
        Field instance = MangaApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theStoredTokenIsSentWithLaterRequests() {
        assertEquals("failure", addLikedBook());

        assertEquals(Boolean.TRUE, login("g-42"));

        assertFalse(PrefUtils.getToken(activity).isEmpty());
        assertEquals("success", addLikedBook());
    }

    @Test
    public void aRefusedLoginStoresNothing() {
        assertEquals(Boolean.FALSE, login(""));

        assertEquals("", PrefUtils.getToken(activity));
        assertEquals("", PrefUtils.getUserName(activity));
    }

    private Boolean login(String thirdId) {
        final AtomicReference<Boolean> result = new AtomicReference<>();
        new UserLoginManager(activity).login("Gina", 2, thirdId, "gina@example.com", "", "",
                new LoginHandler.LoginResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        result.set(success);
                    }
                });
        waitFor(result);
        return result.get();
    }

    private String addLikedBook() {
        final AtomicReference<String> result = new AtomicReference<>();
        MangaApi.getInstance(activity).addLikedBook(Collections.<String, Object>singletonMap("mangaId", "m-1"),
                new HttpClient.ResultCallback() {
                    @Override
                    public void onSuccess(String body) {
                        result.set("success");
                    }

                    @Override
                    public void onError(int code) {
                        result.set("failure");
                    }
                });
        waitFor(result);
        return result.get();
    }

    private static void waitFor(AtomicReference<?> result) {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
