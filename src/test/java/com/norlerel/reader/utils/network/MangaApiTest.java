/*
 * Runs MangaApi calls against a StubServer started for each test. A Result callback records which
 * of the three outcomes HttpClient delivered, and the test waits on it. setUp rebuilds the
 * MangaApi singleton for the current application, and tearDown stops the server. One test checks
 * that an error status reaches onError with its code, the other that a disconnected network
 * reaches onNoNetwork without any request being recorded.
 */
package com.norlerel.reader.utils.network;

import static com.norlerel.reader.ServerTestSupport.resetSingleton;
import static com.norlerel.reader.ServerTestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.norlerel.stubserver.StubServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** MangaApi against the server stand-in (ApiConfig.baseUrl points at it). */
@RunWith(RobolectricTestRunner.class)
public class MangaApiTest {
    private StubServer server;
    private Application app;
    private MangaApi api;

    @Before
    public void setUp() throws Exception {
        server = serve(new StubServer());
        app = RuntimeEnvironment.getApplication();
        // Each test has a fresh application, so the process-wide instance is dropped.
        resetSingleton(MangaApi.class);
        api = MangaApi.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void errorCodeReachesOnError() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // The server does not know this manga id; the test expects its BAD_REQUEST status to be
        // passed through unchanged as the error code.
        params.put("mangaId", "no-such-book");
        params.put("index", 1);
        Result result = new Result();
        api.getChapterDetail(params, result);
        assertEquals(Integer.valueOf(StubServer.BAD_REQUEST), result.await().error);
    }

    @Test
    public void noNetworkReachesOnNoNetworkAndSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as wifi in the DISCONNECTED state, which is the condition
        // under which the test expects onNoNetwork.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        JSONArray log = new JSONArray().put(new JSONObject().put("mediaCodecsXmlStr", "<codecs/>"));
        Result result = new Result();
        api.submitLogXml(log, result);
        assertTrue(result.await().noNetwork);
        // The short sleep gives a request that was sent anyway time to arrive, so the empty record
        // list carries meaning.
        Thread.sleep(200);
        assertTrue(server.getRecords("api/log/xmlCode").isEmpty());
    }

    /** Records the one callback HttpClient delivers (on an OkHttp or the http thread). */
    private static class Result extends HttpClient.ResultCallback {
        /**
         * Counted down by whichever callback fires; any later countDown on a latch already at zero
         * has no effect.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile because a callback may set these fields on a different thread from the one that
         * reads them in the test.
         */
        volatile Integer error;
        volatile boolean noNetwork;

        @Override
        public void onSuccess(String result) {
            done.countDown();
        }

        @Override
        public void onError(int code) {
            error = code;
            done.countDown();
        }

        @Override
        public void onNoNetwork() {
            noNetwork = true;
            done.countDown();
        }

        Result await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // The wait is broken into 20 ms slices, and the main looper is idled between them, so
            // that a callback posted to the main looper also runs.
            while (!done.await(20, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
                // Fails with "no callback" after ten seconds.
                assertTrue("no callback", System.currentTimeMillis() < end);
            }
            return this;
        }
    }
}
