package com.norlerel.reader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.stubserver.StubServer;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Waiting, singletons and direct server calls shared by the details and download job tests. */
public final class JobTestSupport {
    private JobTestSupport() {
    }

    /** Runs the main looper until done holds; the app's HTTP and worker threads run meanwhile. */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            Thread.sleep(10);
            idleFor(50);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drops a process-wide instance, since each test has a fresh application. */
    public static void resetSingleton(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** A form post straight to the server, token null for the guest. */
    public static String post(StubServer server, String token, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(server.getBaseUrl() + path).post(body.build());
        if (token != null) {
            request.addHeader("token", token);
        }
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    /** The detail as the server sends it to DetailsPresenter. */
    public static ModelMangaDetail detail(StubServer server, String mangaId) throws Exception {
        return JsonUtils.fromJson(new JSONObject(post(server, null, "api/book/detail", "mangaId", mangaId))
                .getString("data"), ModelMangaDetail.class);
    }
}
