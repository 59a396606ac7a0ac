package com.norlerel.reader;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Binder interface of DownLoadService. The service runs in the app's own process, so this is a
 * plain in-process Binder (no AIDL marshalling): asInterface hands back the service's Stub itself.
 */
public interface DownLoadInterface {

    void startQueue() throws RemoteException;

    /** Starts one chapter of the manga. */
    void startChapterTask(String mangaId, int chapterIndex) throws RemoteException;

    /** Starts every paused, stopped or failed chapter of the manga. */
    void startTask(String mangaId) throws RemoteException;

    /** Pauses one chapter of the manga. */
    void pauseChapterTask(String mangaId, int chapterIndex) throws RemoteException;

    /** Pauses every chapter of the manga. */
    void pauseTask(String mangaId) throws RemoteException;

    /** The one callback that gets the service's events; a new one replaces the previous. */
    void registerCallback(DownLoadCallback callback) throws RemoteException;

    /** Drops the callback if it is still the registered one. */
    void unregisterCallback(DownLoadCallback callback) throws RemoteException;

    /** Stops and drops one chapter's download. */
    void deleteChapterTask(String mangaId, int chapterIndex) throws RemoteException;

    /** Stops and drops every download of the manga. */
    void deleteTask(String mangaId) throws RemoteException;

    /** Picks up the chapters just queued for the manga and starts downloading. */
    void queueTask(String mangaId) throws RemoteException;

    /**
     * The service's implementation extends this, so the object it hands out is at once the Binder
     * and the DownLoadInterface.
     */
    abstract class Stub extends Binder implements DownLoadInterface {

        /**
         * Gives back the binder itself when it implements this interface, and null otherwise, a
         * null binder included. There is no proxy here, so a binder from another process also
         * yields null.
         */
        public static DownLoadInterface asInterface(IBinder binder) {
            if (binder instanceof DownLoadInterface) {
                return (DownLoadInterface) binder;
            }
            return null;
        }
    }
}
