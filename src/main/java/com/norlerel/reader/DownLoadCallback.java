package com.norlerel.reader;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Events DownLoadService sends to its registered client; an in-process Binder like
 * DownLoadInterface. The service calls these on the main thread.
 */
public interface DownLoadCallback {

    /** The manga's downloads were paused as a whole. */
    void onTaskPaused(String mangaId) throws RemoteException;

    /** Pages done of one chapter; finished is true once the chapter has ended. */
    void onPageProgress(String mangaId, int chapterIndex, int finishCount, int totalCount,
                        boolean finished) throws RemoteException;

    /** Chapters done of the manga and the manga's download state. */
    void onChapterProgress(String mangaId, int finishCount, int totalCount, int state)
            throws RemoteException;

    /** Every download was paused (no network). */
    void onAllPaused() throws RemoteException;

    /** The downloads paused for lack of network are queued again. */
    void onAllResumed() throws RemoteException;

    /** One chapter went back to paused. */
    void onChapterPaused(String mangaId, int chapterIndex) throws RemoteException;

    /** Storage ran low and the downloads stopped. */
    void onStorageLow() throws RemoteException;

    /**
     * Clients subclass this so one object is both the Binder and the DownLoadCallback. It adds
     * nothing of its own, so every event method is left to the subclass.
     */
    abstract class Stub extends Binder implements DownLoadCallback {
    }
}
