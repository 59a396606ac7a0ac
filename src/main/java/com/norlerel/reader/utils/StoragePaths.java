package com.norlerel.reader.utils;

import android.os.Environment;

import java.io.File;

/**
 * App-wide state flags and the folders on external storage.
 */
public class StoragePaths {
    /** True while one of the app's screens is in front. */
    public static boolean isForeground = false;
    /**
     * Like the flags around it, this is a plain static: it is lost when the process ends and is
     * not synchronized across threads.
     */
    public static long appStartTime = 0;
    /** While set, MangaService shows no recall notification. */
    public static boolean suppressRecall = false;

    /**
     * Computed once at class load, so the paths stay fixed for the process.
     */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "MangaReader";
    /** Downloaded and prefetched chapter pages: CACHE_DIR/<mangaId>/<chapterIndex>/<md5(url)>. */
    public static final String CACHE_DIR = BASE_DIR + File.separator + "cache";
    public static final String READER_FEEDBACK_DIR = BASE_DIR + File.separator + "readerFeedback";
    public static final String FEEDBACK_DIR = BASE_DIR + File.separator + "feedback";
    public static final String MEDIA_DIR = BASE_DIR + File.separator + "media";
}
