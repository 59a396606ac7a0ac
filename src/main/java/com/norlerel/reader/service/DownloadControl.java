package com.norlerel.reader.service;

/**
 * What DownLoadService asks of its download queue. Callable from any thread: the database is
 * written at once, the queue itself changes on the main thread.
 */
public interface DownloadControl {

    /** Starts the first manga waiting to download, unless one is already running. */
    void startDownloads();

    /** Picks up the chapters just queued for the manga. */
    void queueTask(String mangaId);

    /**
     * Marks the chapter waiting and makes sure its manga gets its turn.
     */
    void startChapter(String mangaId, int chapterIndex);

    /**
     * The pause is written at once, so it holds even if the chapter was just about to start.
     */
    void pauseChapter(String mangaId, int chapterIndex);

    void deleteChapter(String mangaId, int chapterIndex);

    void startTask(String mangaId);

    /**
     * Pauses the manga's running chapters and marks the manga paused.
     */
    void pauseTask(String mangaId);

    void deleteTask(String mangaId);

    /** Network lost: pauses every download. */
    void pauseAll();

    /** Network back: queues again what pauseAll paused. */
    void resumeAll();

    /** The service is going away: stops work without touching the stored states. */
    void stopService();
}
