/*
 * startDownload marks the chapter downloading and starts a thread running download, which loads or
 * fetches the page rows and then saves each missing page with savePage. successCount of totalCount
 * goes to the listener as progress. The started and ended flags are guarded by this object's lock:
 * started lets the thread start once, and ended lets only the first of cancel or the thread
 * deliver the result. The download thread polls the volatile cancelled flag between pages.
 */
package com.norlerel.reader.service;

import android.content.Context;

import com.norlerel.reader.db.Chapter;
import com.norlerel.reader.db.ChapterDetail;
import com.norlerel.reader.model.ModelChapterDetail;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.Md5Utils;
import com.norlerel.reader.utils.NetworkUtils;
import com.norlerel.reader.utils.StoragePaths;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.reader.utils.network.RedirectInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the pages of one chapter on its own thread: the page URLs come from the chapter
 * detail call and are recorded as ChapterDetail rows, each page is saved to
 * CACHE_DIR/mangaId/chapterIndex/md5(url), where the reader looks for it, and marked done.
 * Pages already saved are kept. The listener gets exactly one result.
 */
public class ChapterDownloader {
    /**
     * Static, so every downloader shares one client, and every page request passes through the
     * RedirectInterceptor.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addNetworkInterceptor(new RedirectInterceptor()).build();

    private Context context;
    private Chapter chapter;
    private ProgressListener listener;
    private ReaderDatabase db;

    private boolean started = false;
    private boolean ended = false;
    /**
     * Volatile because cancel sets it from another thread while the download thread polls it.
     */
    private volatile boolean cancelled = false;
    /**
     * Written only by the download thread; report may read them from cancel's thread.
     */
    private int successCount = 0;
    private int totalCount = 0;

    public ChapterDownloader(Context context, Chapter chapter, ProgressListener listener) {
        this.context = context;
        this.chapter = chapter;
        this.listener = listener;
        db = ReaderDatabase.getInstance(context);
    }

    public Chapter getChapter() {
        return chapter;
    }

    public synchronized void startDownload() {
        // A second call does nothing, so one downloader never runs two threads.
        if (started) {
            return;
        }
        started = true;
        // Written here, on the queue's thread, so a pause that follows always overrides it.
        db.updateChapterDownloadState(chapter.getMangaId(), chapter.getChapterIndex(), Chapter.DOWNLOAD_STATE_DOWNLOADING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "chapter_download").start();
    }

    /**
     * Stops after the page in progress. A download that was running reports an unfinished result,
     * so the manager moves on to its next chapter.
     */
    public void cancel() {
        // Set before taking the lock, so the thread stops at its next check even when the report
        // below is skipped.
        cancelled = true;
        synchronized (this) {
            if (!started || ended) {
                return;
            }
        }
        report(false);
    }

    private void report(boolean finish) {
        synchronized (this) {
            // Whichever of cancel and the download thread gets here first reports; the other call
            // returns, so the listener hears once.
            if (ended) {
                return;
            }
            ended = true;
        }
        listener.onDownloadResult(successCount, totalCount, finish);
    }

    private void download() {
        String mangaId = chapter.getMangaId();
        int chapterIndex = chapter.getChapterIndex();

        // Rows stored by an earlier run are reused, and the server is asked only when none exist.
        List<ChapterDetail> pages = db.getChapterDetails(mangaId, chapterIndex);
        if (pages == null || pages.isEmpty()) {
            ModelChapterDetail detail = fetchChapterDetail(mangaId, chapterIndex);
            if (detail != null && detail.getPages() != null) {
                db.saveChapterDetails(mangaId, chapterIndex, detail.getPages());
                // Read back, so the loop works on stored rows with their states and content
                // indexes.
                pages = db.getChapterDetails(mangaId, chapterIndex);
            }
        }
        if (pages == null || pages.isEmpty()) {
            // Without a network this is a pause, otherwise the chapter failed.
            report(NetworkUtils.isNetworkAvailable(context));
            return;
        }

        totalCount = pages.size();
        // Stops without reporting; any result comes from cancel.
        if (cancelled) {
            return;
        }
        listener.onProgress(successCount, totalCount);
        // For manga "m1", chapter 3, pages go to CACHE_DIR/m1/3/, each named by the md5 of its
        // url.
        String folder = StoragePaths.CACHE_DIR + File.separator + mangaId + File.separator + chapterIndex;
        for (ChapterDetail page : pages) {
            if (cancelled) {
                return;
            }
            String url = page.getContentUrl();
            File file = new File(folder + File.separator + Md5Utils.md5(url));
            // Counts as saved only when the row says success and the file is still on disk, so a
            // deleted file is fetched again.
            boolean saved = page.getDownloadState() != null && page.getDownloadState() == ChapterDetail.DOWNLOAD_STATE_SUCCESS && file.exists();
            if (!saved && savePage(url, file)) {
                db.updateChapterDetailState(mangaId, chapterIndex, page.getContentIndex(), ChapterDetail.DOWNLOAD_STATE_SUCCESS);
                saved = true;
            }
            // Checked again after the slow request, so a page that finishes after a cancel is
            // neither counted nor reported.
            if (cancelled) {
                return;
            }
            if (saved) {
                successCount++;
                listener.onProgress(successCount, totalCount);
            } else if (!NetworkUtils.isNetworkAvailable(context)) {
                report(false);
                return;
            }
        }
        if (!cancelled) {
            report(true);
        }
    }

    /** Blocks until the server answers; null on any failure. */
    private ModelChapterDetail fetchChapterDetail(String mangaId, int chapterIndex) {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaId);
        params.put("index", chapterIndex);
        // The latch makes the callback call blocking, and each of the three callbacks counts down
        // once. result is a one-element array, so the callback can hand its value back.
        final CountDownLatch latch = new CountDownLatch(1);
        final ModelChapterDetail[] result = new ModelChapterDetail[1];
        MangaApi.getInstance(context).getChapterDetail(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    result[0] = JsonUtils.fromJson(response, ModelChapterDetail.class);
                } catch (Exception e) {
                }
                latch.countDown();
            }

            @Override
            public void onError(int code) {
                latch.countDown();
            }

            @Override
            public void onNoNetwork() {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            return null;
        }
        return result[0];
    }

    /** Writes the page to file; a failed or unsuccessful response leaves no file. */
    private boolean savePage(String url, File file) {
        if (url == null) {
            return false;
        }
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    return false;
                }
                file.getParentFile().mkdirs();
                InputStream in = response.body().byteStream();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[2048];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
                return true;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // Removes a partly written file, so a later run never finds a truncated page.
            file.delete();
            return false;
        }
    }
}
