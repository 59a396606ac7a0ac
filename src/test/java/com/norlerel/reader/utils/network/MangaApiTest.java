package com.norlerel.reader.utils.network;

import static com.norlerel.reader.ServerTestSupport.resetSingleton;
import static com.norlerel.reader.ServerTestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlerel.reader.db.Issue;
import com.norlerel.reader.utils.ApiConfig;
import com.norlerel.reader.utils.FileUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.StoragePaths;
import com.norlerel.stubserver.StubServer;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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
        // The bundled data plus five more Action books of source 1, so a category search has two pages.
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/stubserver/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray mangas = data.getAsJsonArray("mangas");
        for (int i = 1; i <= 5; i++) {
            JsonObject book = mangas.get(0).getAsJsonObject().deepCopy();
            book.addProperty("mangaId", "extra" + i);
            mangas.add(book);
        }
        File dataFile = File.createTempFile("stubdata", ".json");
        dataFile.deleteOnExit();
        Files.write(dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = serve(new StubServer(dataFile.getPath()));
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
    public void categorySearchReturnsMatchingBooksAndNextPage() throws Exception {
        Result first = new Result();
        api.searchBook(search("0"), first);
        JSONObject page1 = first.await().success();
        assertEquals(6, page1.getJSONArray("list").length());
        assertTrue(page1.getBoolean("nextPage"));

        Result second = new Result();
        api.searchBook(search(page1.getString("timestamp")), second);
        JSONObject page2 = second.await().success();
        assertFalse(page2.getBoolean("nextPage"));

        List<String> ids = new ArrayList<>(mangaIds(page1));
        ids.addAll(mangaIds(page2));
        Collections.sort(ids);
        // Action books of source 1: m1, m2, m5 and the five extras; each once.
        assertEquals("[extra1, extra2, extra3, extra4, extra5, m1, m2, m5]", ids.toString());
    }

    @Test
    public void likedBookIsListedOnlyForItsToken() throws Exception {
        PrefUtils.setUserToken(app, "token-a");
        Map<String, Object> book = new HashMap<>();
        book.put("mangaId", "m3");
        book.put("cover", server.getBaseUrl() + "img/cover/m3.png");
        book.put("name", "Cherry Letters");
        book.put("lastChapterCount", 2);
        book.put("readSpeed", 1);
        Result added = new Result();
        api.addLikedBook(book, added);
        assertTrue(added.await().success().getLong("timestamp") > 0);

        assertEquals(Collections.singletonList("m3"), likedIds());
        PrefUtils.setUserToken(app, "token-b");
        assertTrue(likedIds().isEmpty());
    }

    @Test
    public void errorCodeReachesOnError() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", "no-such-book");
        params.put("index", 1);
        Result result = new Result();
        api.getChapterDetail(params, result);
        assertEquals(Integer.valueOf(StubServer.BAD_REQUEST), result.await().error);
    }

    @Test
    public void noNetworkReachesOnNoNetworkAndSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        JSONArray log = new JSONArray().put(new JSONObject().put("mediaCodecsXmlStr", "<codecs/>"));
        Result result = new Result();
        api.submitLogXml(log, result);
        assertTrue(result.await().noNetwork);
        Thread.sleep(200);
        assertTrue(server.getRecords("api/log/xmlCode").isEmpty());
    }

    @Test
    public void refusedReaderFeedbackIsKeptInFile() throws Exception {
        File dir = new File(StoragePaths.READER_FEEDBACK_DIR);
        clearDir(dir);
        // An API prefix the server does not know: it answers 404, which reaches onError.
        ApiConfig.baseUrl = server.getBaseUrl() + "old/";
        Issue issue = new Issue();
        issue.setIndex(0);
        issue.setContent("Page 3 is blank");
        api.submitReaderFeedback("Star Runner", "m1", "Chapter 1", 1, 1,
                Collections.singletonList(issue), "reader@example.com");

        long end = System.currentTimeMillis() + 10000;
        File[] files;
        while ((files = dir.listFiles()) == null || files.length == 0 || files[0].length() == 0) {
            assertTrue("no feedback file written", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        String saved = FileUtils.readFileToString(files[0]);
        assertTrue(files[0].getName().endsWith("_readerFeedback"));
        assertTrue(saved.startsWith("headTag@"));
        assertTrue(saved.contains("Page 3 is blank"));
        assertTrue(server.getRecords("api/feedback/chapterImg/index").isEmpty());
    }

    private static Map<String, Object> search(String timestamp) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", "Action");
        params.put("type", "1");
        params.put("sourceId", 1);
        params.put("filterType", 3);
        params.put("timestamp", timestamp);
        return params;
    }

    private List<String> likedIds() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", 0);
        Result result = new Result();
        api.getLikedBookList(params, result);
        return mangaIds(result.await().success());
    }

    private static List<String> mangaIds(JSONObject data) throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray list = data.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getString("mangaId"));
        }
        return ids;
    }

    private static void clearDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Records the one callback HttpClient delivers (on an OkHttp or the http thread). */
    private static class Result extends HttpClient.ResultCallback {
        private final CountDownLatch done = new CountDownLatch(1);
        volatile String data;
        volatile Integer error;
        volatile boolean noNetwork;

        @Override
        public void onSuccess(String result) {
            data = result;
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
            while (!done.await(20, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue("no callback", System.currentTimeMillis() < end);
            }
            return this;
        }

        JSONObject success() throws Exception {
            assertNotNull("failed with " + error + ", no network " + noNetwork, data);
            return new JSONObject(data);
        }
    }
}
