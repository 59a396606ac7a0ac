package com.norlerel.reader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import com.norlerel.reader.utils.ApiConfig;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.stubserver.StubServer;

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
import java.util.concurrent.atomic.AtomicReference;

/** Shared steps of the list-screen tests: the server stand-in, the app's singletons, waiting. */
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
        JsonObject data;
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/resources/stubserver/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonObject book : extraBooks) {
            data.getAsJsonArray("mangas").add(book);
        }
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
        server.start(0);
        ApiConfig.baseUrl = server.getBaseUrl();
        resetSingleton(MangaApi.class);
        resetSingleton(ReaderDatabase.class);
        Context context = context();
        PrefUtils.setSourceId(context, 1);
        PrefUtils.setSourceName(context, "MangaHub");
        PrefUtils.setSourceCountry(context, "US");
        ReaderDatabase.getInstance(context).saveSources(Arrays.asList(
                new Source(1, 0, "MangaHub", "US", "English scans", "mangahub.example", 0, 1),
                new Source(2, 1, "ComicDen", "US", "Webtoons", "comicden.example", 0, 2),
                new Source(3, 2, "BD Planet", "FR", "Mangas en français", "bdplanet.example", 0, 1)));
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void resetSingleton(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until the condition holds; the server answers on other threads. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls the list to its last row the way a finger does, so the scroll listeners see it settle. */
    public static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 200 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || i == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The shown row of the list whose text view textId reads text, or null. */
    public static View row(RecyclerView list, int textId, String text) {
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
                reply.set("error " + code);
            }
        });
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
        float step = 40 * pullToRefresh.getResources().getDisplayMetrics().density;
        float x = pullToRefresh.getWidth() / 2f;
        float y = pullToRefresh.getHeight() * 3 / 4f;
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
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                out.addAll(texts(holder.itemView, id));
            }
        }
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
}
