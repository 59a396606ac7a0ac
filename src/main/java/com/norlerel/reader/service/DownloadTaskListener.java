package com.norlerel.reader.service;

/**
 * Events of one manga's ChapterDownloadManager, received by the download control. All but
 * onStatusChanged may arrive on a download thread.
 */
public interface DownloadTaskListener {

    /** The manager has no chapter left to run; status is the manga's state. */
    void onStatusChanged(String mangaId, int status);

    void onStorageLow();

    /**
     * Progress within chapter chapterIndex: finishCount of totalCount done so far.
     */
    void onChunkProgress(String mangaId, int chapterIndex, int finishCount, int totalCount,
                         boolean finished);

    /**
     * Progress of the manga's whole task, with its current status.
     */
    void onTaskProgress(String mangaId, int finishCount, int totalCount, int status);
}
