/*
 * Sends app events to Firebase Analytics, each carrying a submit_time string built from the device
 * clock shifted by a server time offset stored in preferences. A launch logs a launcher event and
 * then runs the daily check. The daily check logs a check event only when the date saved in
 * preferences differs from today's, and then saves today's date. Request success and failure
 * events add the fields of a MangaRequestInfo and the load time in milliseconds, all as strings.
 * The two formatters and the cached offset are static state shared across threads, and only
 * synchronized getters use them.
 */
package com.norlerel.reader.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AnalyticsLogger {
    /**
     * Read from preferences the first time a submit time is built and reused after that, so a
     * later change to the stored offset is not seen while this class stays loaded.
     */
    private static Long cachedTimeOffset;
    /**
     * Shared SimpleDateFormat instances are not thread-safe, and the request callbacks call in
     * from background threads, so they are used only inside the synchronized getters below.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Fields of one image request for analytics. The four constructor fields are never null,
     * because a null argument becomes an empty string. Chapter index, chapter position and url
     * stay null until their setters run, and the setters also turn null into an empty string.
     */
    public static class MangaRequestInfo {
        private String chapterIndex;
        private String chapterPosition;
        private String mangaId;
        private String mangaName;
        private String sourceName;
        private String sourceWebsite;
        private String url;

        public MangaRequestInfo(String sourceWebsite, String sourceName, String mangaId, String mangaName) {
            this.sourceWebsite = sourceWebsite == null ? "" : sourceWebsite;
            this.sourceName = sourceName == null ? "" : sourceName;
            this.mangaId = mangaId == null ? "" : mangaId;
            this.mangaName = mangaName == null ? "" : mangaName;
        }

        public String getSourceWebsite() {
            return this.sourceWebsite;
        }

        public String getSourceName() {
            return this.sourceName;
        }

        public String getMangaId() {
            return this.mangaId;
        }

        public String getMangaName() {
            return this.mangaName;
        }

        public String getChapterIndex() {
            return this.chapterIndex;
        }

        public void setChapterIndex(String chapterIndex) {
            this.chapterIndex = chapterIndex == null ? "" : chapterIndex;
        }

        public String getChapterPosition() {
            return this.chapterPosition;
        }

        public void setChapterPosition(String chapterPosition) {
            this.chapterPosition = chapterPosition == null ? "" : chapterPosition;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url == null ? "" : url;
        }
    }

    /**
     * Logs the launcher event on every call, then the daily check, which may log nothing.
     */
    public static void logLaunch(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("launcher", createBaseBundle(context));
        logDailyCheck(context);
    }

    public static void logDailyCheck(Context context) {
        // Compares two yyyy-MM-dd strings, so at most one check event is logged per calendar day
        // as long as the date is saved.
        if (!PrefUtils.getLastCheckDate(context).equals(getTodayDate())) {
            FirebaseAnalytics.getInstance(context).logEvent("check", createBaseBundle(context));
            PrefUtils.saveLastCheckDate(context, getTodayDate());
        }
    }

    public static void logRequestSuccess(Context context, MangaRequestInfo mangaRequestInfo, long loadTime) {
        FirebaseAnalytics.getInstance(context).logEvent("manga_request_success", createRequestBundle(context, mangaRequestInfo, loadTime));
    }

    public static void logRequestFail(Context context, MangaRequestInfo mangaRequestInfo, long loadTime) {
        FirebaseAnalytics.getInstance(context).logEvent("manga_request_fail", createRequestBundle(context, mangaRequestInfo, loadTime));
    }

    private static Bundle createBaseBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("submit_time", getSubmitTime(context));
        return bundle;
    }

    /**
     * Extends the base bundle, so submit_time is always present. mangaRequestInfo must be non-null
     * because its getters are called directly. The load time is stored as text, so 1520 becomes
     * "1520".
     */
    private static Bundle createRequestBundle(Context context, MangaRequestInfo mangaRequestInfo, long loadTime) {
        Bundle bundle = createBaseBundle(context);
        bundle.putString("source_website", mangaRequestInfo.getSourceWebsite());
        bundle.putString("source_name", mangaRequestInfo.getSourceName());
        bundle.putString("manga_id", mangaRequestInfo.getMangaId());
        bundle.putString("manga_name", mangaRequestInfo.getMangaName());
        bundle.putString("manga_chapter_index", mangaRequestInfo.getChapterIndex());
        bundle.putString("manga_chapter_position", mangaRequestInfo.getChapterPosition());
        bundle.putString("url", mangaRequestInfo.getUrl());
        bundle.putString("load_time", String.valueOf(loadTime));
        return bundle;
    }

    /**
     * Formats with the default time zone, so a new day starts at local midnight.
     */
    private static synchronized String getTodayDate() {
        return dateFormat.format(new Date());
    }

    private static synchronized String getSubmitTime(Context context) {
        if (cachedTimeOffset == null) {
            cachedTimeOffset = PrefUtils.getServerTimeOffset(context);
        }
        // The offset is in milliseconds and is added before formatting; an offset of -3000 moves
        // the reported time three seconds earlier.
        return dateTimeFormat.format(new Date(System.currentTimeMillis() + cachedTimeOffset.longValue()));
    }
}
