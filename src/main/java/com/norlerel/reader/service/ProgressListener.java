package com.norlerel.reader.service;

/**
 * Progress of one ChapterDownloader, called on its download thread.
 */
public interface ProgressListener {

    /**
     * Counts so far: successNumber done out of taskDetailNumber.
     */
    void onProgress(int successNumber, int taskDetailNumber);

    /** finish is false when the download was cancelled or the network is gone. */
    void onDownloadResult(int successNumber, int taskDetailNumber, boolean finish);
}
