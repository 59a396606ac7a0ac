package com.norlerel.reader.service;

/**
 * Told when a page image has been written to its file (onSuccess, with that file's path) or could
 * not be (onFailure).
 */
public interface FileDownloadCallback {
    void onSuccess(String path);

    /**
     * Called instead of onSuccess; it gets no path and no cause.
     */
    void onFailure();
}
