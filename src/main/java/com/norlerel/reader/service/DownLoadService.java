/*
 * Runs downloads in a long-lived service. onCreate builds the DownloadControl with this service as
 * its listener, installs itself as the default uncaught-exception handler and listens for Wi-Fi
 * state. Clients reach the queue through the binder stub, and each call delegates straight to the
 * download control. Listener events are posted to the main-thread handler, which updates the
 * progress notification and forwards each event to the single registered callback, if there is
 * one. onDestroy undoes these registrations.
 */
package com.norlerel.reader.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import com.norlerel.reader.DownLoadCallback;
import com.norlerel.reader.DownLoadInterface;
import com.norlerel.reader.R;
import com.norlerel.reader.utils.NotificationHelper;
import com.norlerel.reader.utils.ToastUtils;

/**
 * Hosts the download queue behind a binder, relays listener events to the notification and
 * the one registered client callback, and restarts itself when destroyed.
 */
public class DownLoadService extends Service implements DownloadListener,
        Thread.UncaughtExceptionHandler {
    private static final String TAG = "DownLoadService";
    /**
     * Read only in onDestroy; while it is false, destruction starts the service again.
     */
    private boolean stopRequested = false;

    /**
     * Created as the service is constructed on the main thread, so every listener event posted
     * through it runs there, whatever thread the download control reports from.
     */
    private Handler handler = new Handler();

    /**
     * Assigned in onCreate, which runs before onBind hands out the binder that uses it.
     */
    private DownloadControl downloadManager;
    /**
     * Only one client callback is held, and a new registration replaces the previous one.
     */
    private DownLoadCallback callback;
    /**
     * The process-wide handler in place before onCreate, restored in onDestroy.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Each method passes its arguments unchanged to the download control and adds no logic of its
     * own.
     */
    private final DownLoadInterface.Stub binder = new DownLoadInterface.Stub() {
        @Override
        public void startQueue() throws RemoteException {
            downloadManager.startDownloads();
        }

        @Override
        public void startChapterTask(String mangaId, int chapterIndex) throws RemoteException {
            downloadManager.startChapter(mangaId, chapterIndex);
        }

        @Override
        public void startTask(String taskId) throws RemoteException {
            downloadManager.startTask(taskId);
        }

        @Override
        public void pauseChapterTask(String taskId, int chapterIndex)
                throws RemoteException {
            downloadManager.pauseChapter(taskId, chapterIndex);
        }

        @Override
        public void pauseTask(String taskId) throws RemoteException {
            downloadManager.pauseTask(taskId);
        }

        @Override
        public void registerCallback(DownLoadCallback callback)
                throws RemoteException {
            // This replaces any earlier callback without notice, and that earlier client stops
            // receiving events.
            DownLoadService.this.callback = callback;
        }

        @Override
        public void unregisterCallback(DownLoadCallback callback) throws RemoteException {
            // The comparison is by reference, so only the currently stored callback object is
            // cleared and any other is ignored.
            if (DownLoadService.this.callback == callback) {
                DownLoadService.this.callback = null;
            }
        }

        @Override
        public void deleteChapterTask(String taskId, int chapterIndex)
                throws RemoteException {
            downloadManager.deleteChapter(taskId, chapterIndex);
        }

        @Override
        public void deleteTask(String taskId) throws RemoteException {
            downloadManager.deleteTask(taskId);
        }

        @Override
        public void queueTask(String taskId) throws RemoteException {
            downloadManager.queueTask(taskId);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same stub and therefore shares the one callback slot.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter mNetworkFilter = new IntentFilter();
        mNetworkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mNetworkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both actions are registered, but the receiver below acts only on the Wi-Fi one.
        registerReceiver(networkReceiver, mNetworkFilter);

        // Passing this service in is what lets the download control report to the listener methods
        // below.
        downloadManager = new DownloadControlImpl(this, this);
        // Every uncaught exception in the process, on any thread, is now delivered to this
        // service's handler, which hands it on to the handler set before.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {

        // This runs on every start request, including the system's sticky restart and the
        // self-restart from onDestroy, so queued downloads are started each time.
        downloadManager.startDownloads();

        // Sticky: the system recreates the service after killing it.
        return START_STICKY;
    }


    // Reacts to wifi connection state changes
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // For example, CONNECTED resumes every download and DISCONNECTED pauses all of
                // them, while CONNECTING, DISCONNECTING and other states change nothing.
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        downloadManager.resumeAll();
                    } else if (state == NetworkInfo.State.DISCONNECTED) {
                        downloadManager.pauseAll();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {

        // Clearing the handler first keeps notification and callback updates that were already
        // posted from running after teardown.
        if (null != handler)
            handler.removeCallbacksAndMessages(null);

        unregisterReceiver(networkReceiver);
        // The download control is stopped after the receiver is gone, so a late Wi-Fi broadcast
        // cannot resume it.
        downloadManager.stopService();
        // The previous handler is restored so the process stops routing crashes through a
        // destroyed service.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);

        if (!stopRequested) {
            startService(new Intent(this, DownLoadService.class));
        }
        super.onDestroy();
    }


    /*
     * DownloadListener Interface
     */

    @Override
    public void onTaskProgress(final String taskId, final int finishCount,
                               final int totalCount, final int state) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The notification is updated before the client callback, and a RemoteException
                // from a dead client is printed without stopping later events.
                NotificationHelper.getInstance(DownLoadService.this)
                        .showDownloadProgress(taskId, finishCount, totalCount,
                                state);
                if (callback != null) {
                    try {
                        callback.onChapterProgress(taskId, finishCount,
                                totalCount, state);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onPaused() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without a registered callback the pause event is dropped, since unlike progress
                // it has no notification.
                if (callback != null) {

                    try {
                        callback.onAllPaused();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onResumed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {

                    try {
                        callback.onAllResumed();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onTaskStarted(final String taskId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A started task shows a notification with zero of zero and state 2.
                NotificationHelper.getInstance(DownLoadService.this)
                        .showDownloadProgress(taskId, 0, 0,
                                2);
            }
        });

    }

    @Override
    public void onTaskFinished(final String taskId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Notification id 16 is cancelled for every finished task, and the taskId is not
                // used.
                NotificationHelper.getInstance(DownLoadService.this)
                        .cancelNotification(16);
            }
        });
    }

    @Override
    public void onChunkProgress(final String taskId, final int chapterIndex,
                                final int finishCount, final int totalCount, final boolean finished) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Page-level progress reaches only the client; no notification shows it.
                if (null != callback) {
                    try {
                        callback.onPageProgress(taskId, chapterIndex,
                                finishCount, totalCount, finished);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onChapterPaused(final String taskId, final int chapterIndex) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    try {
                        callback.onChapterPaused(taskId, chapterIndex);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onTaskPaused(final String taskId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Chapter and task pauses are forwarded only to the client, never to the
                // notification.
                if (null != callback) {
                    try {
                        callback.onTaskPaused(taskId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onStorageLow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Low storage is always shown to the user as a toast, even when no client is
                // registered.
                ToastUtils
                        .showToastRes(DownLoadService.this,
                                R.string.low_sd_free_storage);

                if (null != callback) {
                    try {
                        callback.onStorageLow();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // This forwards to the previous handler so normal crash handling still runs; when none was
        // installed, nothing else happens with the exception.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
