package com.norlerel.reader.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norlerel.reader.db.Favorite;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * JSON parsing (Gson) plus small display, image and list helpers.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    /** Null when the text is not valid JSON for the class. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // A null or empty text also gives null, without an exception.
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** Null when the text is not valid JSON for the type. */
    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** First-run setup: creates the app's storage folders. */
    public static void initialize(Context context) {
        // CACHE_DIR's mkdirs also makes any missing parents. Results are unchecked, so a failure
        // is silent.
        new File(StoragePaths.BASE_DIR).mkdirs();
        new File(StoragePaths.CACHE_DIR).mkdirs();
    }

    /** The system brightness setting, 0..255. */
    public static int getScreenBrightness(Context context) {
        // 255 when the setting cannot be read.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** Decodes the image through Fresco; the subscriber is called on the pipeline's thread. */
    public static void loadBitmap(Uri uri, BaseBitmapDataSubscriber subscriber) {
        Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(uri), null)
                .subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    /** Drops the image from Fresco's memory and disk caches so the next bind loads it again. */
    public static void evictImageCache(String uri) {
        Fresco.getImagePipeline().evictFromCache(Uri.parse(uri));
    }

    /** The server's current time, or 0 while base/init has not given it yet. */
    public static long getServerTime(Context context) {
        if (!PrefUtils.hasServerTime(context)) {
            return 0;
        }
        // The offset was fixed at the last base/init, so a later change to the local clock shifts
        // this result too.
        return System.currentTimeMillis() + PrefUtils.getServerTimeOffset(context);
    }

    /**
     * Newest first by timestamp, the order of the store and of the server's pages, so the last
     * item's timestamp is the paging cursor. Missing timestamps go last.
     */
    public static void sortFavorites(List<Favorite> favorites) {
        Collections.sort(favorites, new Comparator<Favorite>() {
            @Override
            public int compare(Favorite a, Favorite b) {
                // Long.MIN_VALUE puts a missing timestamp after every real one.
                long ta = a.getTimestamp() == null ? Long.MIN_VALUE : a.getTimestamp();
                long tb = b.getTimestamp() == null ? Long.MIN_VALUE : b.getTimestamp();
                // Reversed comparison gives descending order (200 before 100). Comparing instead
                // of subtracting avoids overflow with MIN_VALUE.
                return ta < tb ? 1 : (ta == tb ? 0 : -1);
            }
        });
    }

    /** Keeps one entry per manga (the first), as pages and the store can repeat an item. */
    public static void prepareFavorites(List<Favorite> favorites) {
        Set<String> seen = new HashSet<String>();
        for (Iterator<Favorite> it = favorites.iterator(); it.hasNext(); ) {
            // add is false for an id already seen, so later repeats are dropped and list order is
            // kept.
            if (!seen.add(it.next().getMangaId())) {
                it.remove();
            }
        }
    }

    /** How many screen-size decoded pages fit in a quarter of the heap (Fresco's bitmap cache share). */
    public static int getMaxPages(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 4 bytes per pixel, and at least 1 so the division below never divides by zero. For
        // example, 1080x1920 is 8,294,400 bytes, and a 256 MB heap gives 67,108,864 / 8,294,400 =
        // 8 pages.
        long pageBytes = Math.max(1L, (long) dm.widthPixels * dm.heightPixels * 4);
        // At least 1, even when one page is larger than a quarter of the heap.
        return (int) Math.max(1, Runtime.getRuntime().maxMemory() / 4 / pageBytes);
    }

    public static <T> List<T> copyList(List<T> list) {
        // Shallow copy: reordering it leaves the original alone, but both lists share the items.
        return new ArrayList<T>(list);
    }
}
