package com.norlerel.reader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.norlerel.reader.db.Source;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.ApiConfig;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.stubserver.StubServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Shared steps of the tests: the server stand-in, the app's singletons, waiting, direct server calls. */
public final class ServerTestSupport {
    private ServerTestSupport() {
    }

    /**
     * Starts the server stand-in, points the app at it, drops the process-wide instances of the
     * previous test and stores the stand-in's sources with source 1 (MangaHub, US) chosen.
     */
    public static StubServer startServer() throws Exception {
        return startServer(new StubServer());
    }

    /** The same, with the stand-in's data plus these books (objects as in stubserver/data.json). */
    public static StubServer startServer(JsonObject... extraBooks) throws Exception {
        JsonObject data = data();
        for (JsonObject book : extraBooks) {
            // Added after the file's own books, in the order given.
            data.getAsJsonArray("mangas").add(book);
        }
        return startServerWith(data);
    }

    /** The stand-in's data file, for startServerWith. */
    private static JsonObject data() throws Exception {
        // Relative to the working directory, so tests must run from the module root.
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/resources/stubserver/data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The same, with the start-up answer's entry (init's "invitation", "SAQ", ...) shown at url. */
    public static StubServer startServerShowing(String initEntry, String url) throws Exception {
        JsonObject data = data();
        JsonObject shown = new JsonObject();
        shown.addProperty("show", true);
        shown.addProperty("url", url);
        // Replaces any entry of that name already in init.
        data.getAsJsonObject("init").add(initEntry, shown);
        return startServerWith(data);
    }

    /** The same, with this data in place of the stand-in's data file. */
    private static StubServer startServerWith(JsonObject data) throws Exception {
        // A new file per call, removed when the JVM exits, so servers started in one run do not
        // share data.
        File file = File.createTempFile("stubdata", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return startServer(new StubServer(file.getPath()));
    }

    /** A book for startServer: one chapter of one page per chapter count. */
    public static JsonObject book(String mangaId, int sourceId, String name, String category, String state,
                                  int hot, long updateTime, int chapters) {
        JsonObject book = new JsonObject();
        book.addProperty("mangaId", mangaId);
        book.addProperty("sourceId", sourceId);
        book.addProperty("name", name);
        // Author and description come from id and name, so tests can predict them: mangaId "7"
        // gives "Author 7".
        book.addProperty("author", "Author " + mangaId);
        JsonArray categories = new JsonArray();
        categories.add(category);
        book.add("category", categories);
        book.addProperty("state", state);
        book.addProperty("description", "About " + name);
        book.addProperty("hot", hot);
        book.addProperty("sex", 0);
        book.addProperty("updateTime", updateTime);
        JsonArray list = new JsonArray();
        // Chapters are numbered from 1; 0 chapters gives an empty list.
        for (int i = 1; i <= chapters; i++) {
            JsonObject chapter = new JsonObject();
            chapter.addProperty("name", "Chapter " + i);
            chapter.addProperty("pages", 1);
            list.add(chapter);
        }
        book.add("chapters", list);
        return book;
    }

    private static StubServer startServer(StubServer server) throws Exception {
        // First, so the base URL is set before the singletons below are built.
        serve(server);
        // Cleared so the getInstance calls below build them anew for this test's application.
        resetSingleton(MangaApi.class);
        resetSingleton(ReaderDatabase.class);
        Context context = context();
        PrefUtils.setSourceId(context, 1);
        PrefUtils.setSourceName(context, "MangaHub");
        PrefUtils.setSourceCountry(context, "US");
        // Source 1 here matches the id, name and country stored in preferences above.
        ReaderDatabase.getInstance(context).saveSources(Arrays.asList(
                new Source(1, 0, "MangaHub", "US", "English scans", "mangahub.example", 0, 1),
                new Source(2, 1, "ComicDen", "US", "Webtoons", "comicden.example", 0, 2),
                new Source(3, 2, "BD Planet", "FR", "Mangas en français", "bdplanet.example", 0, 1)));
        return server;
    }

    /** Starts this server stand-in and points the app at it. */
    public static StubServer serve(StubServer server) throws Exception {
        server.start(0);
        ApiConfig.baseUrl = server.getBaseUrl();
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Drops a process-wide instance, since each test has a fresh application. */
    public static void resetSingleton(Class<?> type) throws Exception {
        // The class must declare a static field named instance; otherwise this throws
        // NoSuchFieldException.
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs only tasks due now, without moving the looper's clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (and its clock) until done holds; the server and worker threads answer meanwhile. */
    public static void waitFor(String what, Callable<Boolean> done) {
        // 15 s of wall time. Each pass sleeps 10 ms for other threads and moves the looper's clock
        // 50 ms, so it runs about five times faster than the wall clock.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is no Exception, so it passes the catch
                    // below as it is.
                    fail("timed out waiting for: " + what);
                }
                Thread.sleep(10);
                idleFor(50);
            }
        } catch (Exception e) {
            // Exceptions from done or the sleep become AssertionErrors, so callers declare
            // nothing.
            throw new AssertionError(e);
        }
    }

    /** waitFor with no name for the condition. */
    public static void waitUntil(Callable<Boolean> condition) {
        waitFor("condition", condition);
    }

    /** Keeps the thread that sends the app's requests waiting, after those asked for so far, until the gate opens. */
    public static void holdRequests(CountDownLatch gate) throws Exception {
        // The gate step queues behind requests already posted, and later requests queue behind it.
        // An interrupt ends the wait and keeps the thread's interrupt flag.
        onRequestThread(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    /** Waits until the requests asked for so far have been sent and answered. */
    public static void waitForRequests() throws Exception {
        AtomicBoolean dealtWith = new AtomicBoolean();
        // A Handler runs its messages in order, so this runs after every step posted before it.
        onRequestThread(() -> dealtWith.set(true));
        waitUntil(dealtWith::get);
    }

    private static void onRequestThread(Runnable step) throws Exception {
        // The field is HttpClient's, read from the MangaApi instance, so that instance must be an
        // HttpClient. getInstance builds it if a reset cleared it.
        Field field = HttpClient.class.getDeclaredField("handler");
        field.setAccessible(true);
        ((Handler) field.get(MangaApi.getInstance(context()))).post(step);
    }

    /** Scrolls the list to its last row the way a finger does, so the scroll listeners see it settle. */
    public static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Always idles once, as i == 0 passes. It then steps 16 ms at a time until the scroll is
        // idle or 200 steps (3.2 s) have run.
        for (int i = 0; i < 200 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || i == 0; i++) {
            idleFor(16);
        }
    }

    /** The shown row of the list whose text view textId reads text, or null. */
    public static View row(RecyclerView list, int textId, String text) {
        // Only rows laid out now are searched; a row scrolled out returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView label = child.findViewById(textId);
            if (label != null && text.equals(label.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** The manga ids the server holds as liked for the stored token (the guest's without one), newest first. */
    public static List<String> likedOnServer() {
        final AtomicReference<String> reply = new AtomicReference<>();
        MangaApi.getInstance(context()).getLikedBookList(new HashMap<String, Object>(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                reply.set(result);
            }

            @Override
            public void onError(int code) {
                // An error reply is not the expected JSON, so the parsing below throws instead of
                // returning ids.
                reply.set("error " + code);
            }
        });
        // Without any reply, waitUntil fails after 15 s.
        waitUntil(() -> reply.get() != null);
        List<String> ids = new ArrayList<>();
        for (JsonElement book : JsonParser.parseString(reply.get()).getAsJsonObject().getAsJsonArray("list")) {
            ids.add(book.getAsJsonObject().get("mangaId").getAsString());
        }
        return ids;
    }

    /** The texts of the shown text views with this id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // isShown checks visibility up the tree, not position, so attached views outside the
        // screen still count.
        if (root.getId() == id && root instanceof TextView && root.isShown()) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** A finger pulling the list up past its end, as PullToRefreshBase reads it (mode BOTH loads more). */
    public static void pullUp(View pullToRefresh) {
        // 40 dp per move: at density 3 that is 120 px, and five moves pull 600 px.
        float step = 40 * pullToRefresh.getResources().getDisplayMetrics().density;
        float x = pullToRefresh.getWidth() / 2f;
        // Starts three quarters down, so the finger has room to move up.
        float y = pullToRefresh.getHeight() * 3 / 4f;
        // Event times start now: moves 10 ms apart, the lift at +60 ms.
        long t = SystemClock.uptimeMillis();
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
        }
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 5 * step, 0));
    }

    /** The texts of the views with this id in every row of the list, scrolling it row by row, then back to the top. */
    public static List<String> allTexts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled to and laid out in turn, as only laid-out rows have a holder; a
            // row still without one is skipped.
            list.scrollToPosition(i);
            idleFor(20);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                out.addAll(texts(holder.itemView, id));
            }
        }
        // Leaves the list at the top for the steps that follow.
        list.scrollToPosition(0);
        idleFor(20);
        return out;
    }

    /** The child fragment of this type, or null. */
    public static <T> T child(Fragment parent, Class<T> type) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        return null;
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Children go first, since a directory must be empty to delete. The result of delete is
        // not checked.
        file.delete();
    }

    /** A form post straight to the server, token null for the guest. */
    public static String post(StubServer server, String token, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // form alternates names and values: "mangaId", "7" is one field. An odd length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(server.getBaseUrl() + path).post(body.build());
        // A null token sends no token header.
        if (token != null) {
            request.addHeader("token", token);
        }
        // A separate OkHttpClient, apart from MangaApi, so holdRequests does not delay it.
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    /** The detail as the server sends it to DetailsPresenter. */
    public static ModelMangaDetail detail(StubServer server, String mangaId) throws Exception {
        // The data field is read as text, then parsed into the model.
        return JsonUtils.fromJson(new JSONObject(post(server, null, "api/book/detail", "mangaId", mangaId))
                .getString("data"), ModelMangaDetail.class);
    }
}
