/*
 * Keeps the download state of one manga's chapters in five maps keyed by chapter index: running,
 * queued, paused, failed and finished. Each map keeps the order in which chapters were added. The
 * constructor fills the maps from the database, and processQueue starts the first running entry.
 * The listener from createListener moves a chapter to failed or finished when its download ends,
 * then posts message 0, which runs processQueue again for the next chapter. The start, pause,
 * move, remove and stop methods shift chapters between the maps, and getStatus folds all five into
 * one manga-level code that is reported and stored.
 */
package com.norlerel.reader.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norlerel.reader.db.Chapter;
import com.norlerel.reader.utils.FileUtils;
import com.norlerel.reader.utils.NetworkUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  漫画章节下载任务管理
 */
public class ChapterDownloadManager {

    /**
     * 正在下载的任务队列（先进先出）
     */
    private LinkedHashMap<Integer, ChapterDownloader> runningTasks = new LinkedHashMap<>();

    /**
     * 待下载的队列（先进先出）
     */
    private LinkedHashMap<Integer, Chapter> queuedChapters = new LinkedHashMap<>();

    /**
     * 暂停下载的章节
     */
    private LinkedHashMap<Integer, Chapter> pausedChapters = new LinkedHashMap<>();

    /**
     * 失败的任务
     */
    private LinkedHashMap<Integer, Chapter> failedChapters = new LinkedHashMap<>();

    /**
     * 已成功下载的任务
     */
    private LinkedHashMap<Integer, Chapter> finishedChapters = new LinkedHashMap<>();

    private DownloadTaskListener listener;

    private String mangaId;

    private Context context;
    /**
     * Downloader last started by processQueue. It stays in runningTasks until its finished result
     * removes it, and the move and stop methods cancel it and set this back to null.
     */
    private ChapterDownloader currentTask;
    private ReaderDatabase dbManager;

    /**
     * Field initializers run before this body, so the handler already exists when loadChapters
     * runs; nothing starts downloading until processQueue is called.
     */
    public ChapterDownloadManager(Context context, String mangaID,
                                  DownloadTaskListener listener) {
        this.context = context;
        this.mangaId = mangaID;
        this.listener = listener;

        dbManager = ReaderDatabase.getInstance(context);
        loadChapters();
    }

    public boolean isSameManga(String mangaId) {
        return this.mangaId.equals(mangaId);
    }

    // 消息 0：处理下一个任务
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Handler was built without a Looper, so it uses the looper of the thread that
            // constructed this manager, and that thread must have one. Only message 0 triggers
            // work, and returning false also lets Handler.handleMessage run.
            switch (msg.what){
                case 0:
                    processQueue();
                    break;
                default:break;
            }
            return false;
        }
    });


    /**
     * A null token removes every pending message and callback, so a message 0 posted earlier
     * cannot restart the queue after it has emptied.
     */
    private void clearHandler(){
        if (null != handler)
            handler.removeCallbacksAndMessages(null);
    }

    // 取出下一个任务开始下载
    public synchronized void processQueue() {
        // The previous downloader is cancelled before a new one is picked, so each call leaves
        // only the newly picked downloader running from here; if that chapter is still first, it
        // is cancelled and started again.
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }

        // 如果没有任务了
        if (runningTasks.isEmpty()) {
            listener.onStatusChanged(mangaId, getStatus());
            clearHandler();
            return;
        }

        try {
            // 剩余存储空间不足 200MB
            if (FileUtils.getAvailableStorageSize() <= 209715200) {
                moveRunningToQueue();
                listener.onStorageLow();
            }

            synchronized (runningTasks) {
                // Takes the oldest entry but does not remove it; only its finished result does
                // that, so repeated calls keep picking the same chapter until it ends.
                currentTask = runningTasks.values().iterator().next();
                runningTasks.notify();
            }
            currentTask.startDownload();
        } catch (Exception e) {
            listener.onStatusChanged(mangaId, getStatus());
            clearHandler();
            return;
        }

    }

    /**
     * Chapters read by getActiveChapters become live downloaders in runningTasks. The other four
     * lists are only copied into their maps. runningTasks is not cleared first, so calling this
     * again overwrites matching indexes and keeps the others.
     */
    public void loadChapters() {
        for (Chapter chapter : dbManager.getActiveChapters(mangaId)) {
            ChapterDownloader downloader = new ChapterDownloader(context, chapter, createListener(chapter));
            runningTasks.put(chapter.getChapterIndex(), downloader);
        }

        queuedChapters.clear();
        for (Chapter chapter : dbManager.getWaitingChapters(mangaId)) {
            queuedChapters.put(chapter.getChapterIndex(), chapter);
        }

        pausedChapters.clear();
        for (Chapter chapter : dbManager.getStoppedChapters(mangaId)) {
            pausedChapters.put(chapter.getChapterIndex(), chapter);
        }

        failedChapters.clear();
        for (Chapter chapter : dbManager.getFailedChapters(mangaId)) {
            failedChapters.put(chapter.getChapterIndex(), chapter);
        }

        finishedChapters.clear();
        for (Chapter chapter : dbManager.getDownloadedChapters(mangaId)) {
            finishedChapters.put(chapter.getChapterIndex(), chapter);
        }

        // Stores the combined state right after loading, so the database matches the maps just
        // built.
        dbManager.updateMangaDownloadState(mangaId, getStatus());
    }

    /**
     * Each downloader gets its own listener bound to its chapter, and results are recorded by
     * chapter index, so two listeners for the same index update the same map entries.
     */
    private ProgressListener createListener(final Chapter chapter) {
        return new ProgressListener() {

            @Override
            public void onProgress(int successNumber, int taskDetailNumber) {
                listener.onChunkProgress(chapter.getMangaId(), chapter.getChapterIndex(),
                        successNumber,  taskDetailNumber, false);
            }

            @Override
            public void onDownloadResult(int successNumber,  int taskDetailNumber, boolean finish) {
                Log.e("xxx", "xxx successCount=" + successNumber + ", totalCount=" + taskDetailNumber + ", finish=" + finish);
                if(finish){
                    // A finished chapter counts as a success only when at least one item succeeded
                    // and all of them did: 12 of 12 succeeds, 11 of 12 fails, and 0 of 0 fails.
                    if (successNumber == 0 || successNumber != taskDetailNumber) {
                        // 失败了
                        dbManager.updateChapterDownloadState(chapter.getMangaId(), chapter.getChapterIndex(), Chapter.DOWNLOAD_STATE_FAIL);
                        failedChapters.put(chapter.getChapterIndex(), chapter);
                    } else {
                        // 成功了
                        dbManager.updateChapterDownloadState(chapter.getMangaId(), chapter.getChapterIndex(), Chapter.DOWNLOAD_STATE_SUCCESS);
                        finishedChapters.put(chapter.getChapterIndex(), chapter);
                    }

                    synchronized (runningTasks) {
                        // This is the only place a chapter leaves runningTasks by finishing, which
                        // lets the next processQueue call move on.
                        runningTasks.remove(chapter.getChapterIndex());
                        runningTasks.notify();
                    }
                    listener.onChunkProgress(chapter.getMangaId(), chapter.getChapterIndex(),
                            successNumber,  taskDetailNumber, true);


                    synchronized (runningTasks) {
                        // The total counts running, queued and finished chapters but not paused or
                        // failed ones; with 3 finished, 1 running and 2 queued, the listener gets
                        // 3 of 6.
                        listener.onTaskProgress(chapter.getMangaId(), finishedChapters.size(),
                                runningTasks.size() + queuedChapters.size() + finishedChapters.size(), getStatus());
                        runningTasks.notify();
                    }
                }else{
                    // 网络不可用时暂停所有下载任务
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        // Clearing currentTask first makes moveRunningToPaused skip its cancel
                        // call for this downloader.
                        currentTask = null;
                        //暂停下载
                        moveRunningToPaused();
                    }
                }

                // Every result, finished or not, posts message 0, so processQueue runs again on
                // the handler's thread and picks the first running chapter.
                handler.sendEmptyMessage(0);
            }
        };
    }

    /**
     * The maps are checked in a fixed priority, so one running chapter yields 2 even if others
     * have failed. The codes are running 2, paused 4, queued 0, failed -2, finished 1, and -1 when
     * all are empty.
     */
    private int getStatus() {
        if (!runningTasks.isEmpty()) {
            return 2;
        } else if (!pausedChapters.isEmpty()) {
            return 4;
        } else if (!queuedChapters.isEmpty()) {
            return 0;
        } else if (!failedChapters.isEmpty()) {
            return -2;
        } else if (!finishedChapters.isEmpty()) {
            return 1;
        } else {
            return -1;
        }
    }


    // 下载指定的章节
    public synchronized void startChapter(int chapterIndex) {
        // State 2 is written before any check, so it is stored even when the index is already
        // running or is found in no map.
        dbManager.updateMangaDownloadState(mangaId, 2);

        // A chapter that is already running is not duplicated.
        if (runningTasks.containsKey(chapterIndex)) {
            return;
        }

        // Queued, paused and failed are searched in that order and each match is removed, so if an
        // index sits in several maps the failed copy wins. A chapter found only in
        // finishedChapters, or nowhere, is not restarted.
        Chapter chapter = null;
        if (queuedChapters.containsKey(chapterIndex)) {
            chapter = queuedChapters.get(chapterIndex);
            queuedChapters.remove(chapterIndex);
        }
        if (pausedChapters.containsKey(chapterIndex)) {
            chapter = pausedChapters.get(chapterIndex);
            pausedChapters.remove(chapterIndex);
        }
        if (failedChapters.containsKey(chapterIndex)) {
            chapter = failedChapters.get(chapterIndex);
            failedChapters.remove(chapterIndex);
        }

        // The new downloader is only added to runningTasks; it starts when processQueue reaches
        // it.
        if (chapter != null) {
            ChapterDownloader downloader = new ChapterDownloader(
                    context,  chapter, createListener(chapter));
            runningTasks.put(chapterIndex, downloader);
        }
    }

    // 停止指定章节下载任务，放回等待队列
    public void pauseChapter(int chapterIndex) {
        // The chapter goes back to queuedChapters, not pausedChapters. currentTask is left as it
        // is, even when it refers to this downloader.
        ChapterDownloader downloader;
        synchronized (runningTasks) {
            downloader = runningTasks.get(chapterIndex);
            runningTasks.notify();

            if (downloader != null) {
                runningTasks.remove(chapterIndex);
                queuedChapters.put(chapterIndex, downloader.getChapter());
                downloader.cancel();
            }
        }
    }

    /**
     * 转移所有正在执行的任务到 暂停队列
     */
    public void moveRunningToPaused() {
        synchronized (runningTasks) {
            // Chapters keep their running order, and a paused chapter with the same index is
            // overwritten.
            for (Map.Entry<Integer, ChapterDownloader> entry : runningTasks.entrySet()) {
                pausedChapters.put(entry.getKey(), entry.getValue().getChapter());
            }
            runningTasks.clear();
            runningTasks.notify();
        }

        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    /**
     *  转移所有正在下载的任务到等待队列
     */
    public void moveRunningToQueue() {
        // Works like moveRunningToPaused except that chapters land in queuedChapters; processQueue
        // uses it when storage runs low.
        synchronized (runningTasks) {
            for (Map.Entry<Integer, ChapterDownloader> entry : runningTasks.entrySet()) {
                queuedChapters.put(entry.getKey(), entry.getValue().getChapter());
            }
            runningTasks.clear();
            runningTasks.notify();
        }

        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    // 移除某一个章节下载任务
    public void removeChapter(int chapterIndex) {
        // Clears the index from all five maps, so the chapter is forgotten until loadChapters
        // reads it again; only a running downloader needs cancelling.
        ChapterDownloader downloader;
        synchronized (runningTasks) {
            downloader = runningTasks.get(chapterIndex);
            runningTasks.remove(chapterIndex);
            runningTasks.notify();

            queuedChapters.remove(chapterIndex);
            pausedChapters.remove(chapterIndex);
            failedChapters.remove(chapterIndex);
            finishedChapters.remove(chapterIndex);

            if (downloader != null) {
                downloader.cancel();
            }
        }
    }

    /**
     * Once the four maps and runningTasks are cleared, getStatus returns -1, and stopAll reports
     * that value.
     */
    public void clearAll() {
        queuedChapters.clear();
        pausedChapters.clear();
        failedChapters.clear();
        finishedChapters.clear();
        stopAll();
    }

    /**
     * Running entries are dropped rather than moved, and only currentTask is cancelled; the status
     * reported afterwards comes from the other four maps.
     */
    public void stopAll() {
        synchronized (runningTasks) {
            runningTasks.clear();
            runningTasks.notify();
        }

        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
        listener.onStatusChanged(mangaId, getStatus());
    }

}
