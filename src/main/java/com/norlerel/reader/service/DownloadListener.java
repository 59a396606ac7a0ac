package com.norlerel.reader.service;

/**
 * Events of the download control, received by DownLoadService. They may arrive on any thread.
 */
public interface DownloadListener {

    /** Chapters done of the manga, chapters in its queue, and the manga's state. */
    void onTaskProgress(String mangaId, int finishCount, int totalCount, int state);

    /** Every download was paused because the network went away. */
    void onPaused();

    /** The downloads paused for the network are queued again. */
    void onResumed();

    /** Downloading of the manga begins. */
    void onTaskStarted(String mangaId);

    /** The manga has nothing left to download for now. */
    void onTaskFinished(String mangaId);

    /** Pages done of one chapter; finished once the chapter has ended. */
    void onChunkProgress(String mangaId, int chapterIndex, int finishCount, int totalCount,
                         boolean finished);

    /** One chapter was paused. */
    void onChapterPaused(String mangaId, int chapterIndex);

    /** Every chapter of the manga was paused. */
    void onTaskPaused(String mangaId);

    /** Free storage fell below the limit and the downloads stopped. */
    void onStorageLow();
}
