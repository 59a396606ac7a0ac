/*
 * At most one ChapterDownloadManager lives in manager, for the first manga the database lists, and
 * the next one starts when onStatusChanged reports the current one done. Public calls write
 * chapter and manga states on the caller's thread, then post to the main thread. There the current
 * manager is told, or startNext is tried for other mangas. Once stopped is set, nothing new
 * starts, and pausedForNetwork pairs pauseAll with resumeAll.
 */
package com.norlerel.reader.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norlerel.reader.db.Chapter;
import com.norlerel.reader.db.MangaDetailBase;
import com.norlerel.reader.utils.database.ReaderDatabase;

/**
 * Runs the mangas waiting to download one after another, each through its own
 * ChapterDownloadManager. States are written to the database by the calling thread; the manager
 * is created and driven on the main thread only.
 */
public class DownloadControlImpl implements DownloadControl, DownloadTaskListener {
    private Context context;
    private DownloadListener listener;
    private ReaderDatabase db;
    /**
     * All posted work runs in turn on the main thread, so manager needs no lock.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /** The manga being downloaded; null when idle. Main thread only. */
    private ChapterDownloadManager manager;
    /**
     * Set only by stopService and never reset; after it, startNext and onStatusChanged do nothing.
     */
    private boolean stopped = false;
    /**
     * Set by pauseAll and cleared by resumeAll, so resumeAll acts only after a pauseAll.
     */
    private boolean pausedForNetwork = false;

    public DownloadControlImpl(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
        db = ReaderDatabase.getInstance(context);
        // Continues what an earlier run left in the queue.
        startDownloads();
    }

    private void onMain(Runnable runnable) {
        // Posts even from the main thread, so the work runs after the database writes that the
        // caller made first.
        handler.post(runnable);
    }

    private boolean isCurrent(String mangaId) {
        return manager != null && manager.isSameManga(mangaId);
    }

    /** Main thread. */
    private void startNext() {
        if (stopped || manager != null) {
            return;
        }
        // Whatever manga the database returns first runs next; null leaves the control idle until
        // another call.
        String mangaId = db.getFirstDownloadingMangaId();
        if (mangaId == null) {
            return;
        }
        manager = new ChapterDownloadManager(context, mangaId, this);
        listener.onTaskStarted(mangaId);
        manager.processQueue();
    }

    /** A manga that is not downloading becomes waiting. */
    private void markWaiting(String mangaId) {
        MangaDetailBase detail = db.getMangaDetail(mangaId);
        // A manga with no stored detail is skipped; state 2 is kept and any other becomes 3.
        if (detail != null && detail.getDownloadState() != 2) {
            db.updateMangaDownloadState(mangaId, 3);
        }
    }

    @Override
    public void startDownloads() {
        onMain(new Runnable() {
            @Override
            public void run() {
                startNext();
            }
        });
    }

    @Override
    public void queueTask(final String mangaId) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // The running manga reloads its chapters; otherwise the new chapters may let an
                // idle control start a manga.
                if (isCurrent(mangaId)) {
                    manager.loadChapters();
                } else {
                    startNext();
                }
            }
        });
    }

    @Override
    public void startChapter(final String mangaId, final int chapterIndex) {
        // Written before the post, so startNext or the manager sees the chapter as waiting.
        db.updateChapterDownloadState(mangaId, chapterIndex, Chapter.DOWNLOAD_STATE_WAIT);
        markWaiting(mangaId);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (isCurrent(mangaId)) {
                    manager.startChapter(chapterIndex);
                } else {
                    startNext();
                }
            }
        });
    }

    @Override
    public void pauseChapter(final String mangaId, final int chapterIndex) {
        db.updateChapterDownloadState(mangaId, chapterIndex, Chapter.DOWNLOAD_STATE_PAUSE);
        // The listener hears at once, before the main thread reaches the manager.
        listener.onChapterPaused(mangaId, chapterIndex);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (isCurrent(mangaId)) {
                    manager.pauseChapter(chapterIndex);
                }
            }
        });
    }

    @Override
    public void deleteChapter(final String mangaId, final int chapterIndex) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (isCurrent(mangaId)) {
                    // Nothing is written to the database here; only a running manager for this
                    // manga is told.
                    manager.removeChapter(chapterIndex);
                }
            }
        });
    }

    @Override
    public void startTask(final String mangaId) {
        db.resumeChapters(mangaId);
        markWaiting(mangaId);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (isCurrent(mangaId)) {
                    manager.loadChapters();
                } else {
                    startNext();
                }
            }
        });
    }

    @Override
    public void pauseTask(final String mangaId) {
        db.pauseDownloadingChapters(mangaId);
        // The manga is marked 4 before the manager stops, so onStatusChanged from processQueue
        // then writes the status it reports.
        db.updateMangaDownloadState(mangaId, 4);
        listener.onTaskPaused(mangaId);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (isCurrent(mangaId)) {
                    manager.moveRunningToPaused();
                    // Nothing runs any more, so this reports the manager idle.
                    manager.processQueue();
                }
            }
        });
    }

    @Override
    public void deleteTask(final String mangaId) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (isCurrent(mangaId)) {
                    manager.clearAll();
                }
            }
        });
    }

    @Override
    public void pauseAll() {
        pausedForNetwork = true;
        db.pauseAll();
        listener.onPaused();
        onMain(new Runnable() {
            @Override
            public void run() {
                // Unlike pauseTask, this acts on whichever manga is running.
                if (manager != null) {
                    manager.moveRunningToPaused();
                    manager.processQueue();
                }
            }
        });
    }

    @Override
    public void resumeAll() {
        // Only what pauseAll paused; a connection at start-up must not resume the user's pauses.
        if (!pausedForNetwork) {
            return;
        }
        pausedForNetwork = false;
        db.resumeAll();
        listener.onResumed();
        startDownloads();
    }

    @Override
    public void stopService() {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Messages posted before this still ran normally; later ones see stopped.
                stopped = true;
                if (manager != null) {
                    manager.moveRunningToQueue();
                    // Cleared, so isCurrent is false for every manga and later calls reach no
                    // manager.
                    manager = null;
                }
            }
        });
    }

    /*
     * DownloadTaskListener
     */

    /** Called on the main thread, by the manager's queue or by the methods above. */
    @Override
    public void onStatusChanged(String mangaId, int status) {
        // Events from a manager already replaced, or after a stop, are ignored, so they cannot
        // clear the current manager.
        if (stopped || !isCurrent(mangaId)) {
            return;
        }
        // Cleared first, because startNext refuses to start while a manager is set.
        manager = null;
        // Chapters still marked downloading or waiting are no longer running.
        db.pauseDownloadingChapters(mangaId);
        db.updateMangaDownloadState(mangaId, status);
        listener.onTaskFinished(mangaId);
        startNext();
    }

    @Override
    public void onStorageLow() {
        listener.onStorageLow();
    }

    @Override
    public void onChunkProgress(String mangaId, int chapterIndex, int finishCount, int totalCount,
                                boolean finished) {
        // Forwarded unchanged, on whatever thread the manager called from.
        listener.onChunkProgress(mangaId, chapterIndex, finishCount, totalCount, finished);
    }

    @Override
    public void onTaskProgress(String mangaId, int finishCount, int totalCount, int status) {
        listener.onTaskProgress(mangaId, finishCount, totalCount, status);
    }
}
