/*
 * Runs the download list screen. It reads download rows from the database on a background
 * HandlerThread, gives them to a DownloadAdapter on the main thread, binds the download service
 * while the screen is started, and applies the service's progress, pause and storage callbacks to
 * the adapter rows. Blocking reads, file sizing and deletes go through workerHandler, and their
 * results come back through mainHandler. init must run before onStart, refresh or any list action,
 * because it creates the worker thread, adapter and database handle those steps use; onDestroy
 * stops both handlers.
 */
package com.norlerel.reader.fragments.bookrack;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;

import com.norlerel.reader.DownLoadCallback;
import com.norlerel.reader.DownLoadInterface;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.download.DownLoadDetailActivity;
import com.norlerel.reader.adapter.DownloadAdapter;
import com.norlerel.reader.db.MangaDetailBase;
import com.norlerel.reader.service.DownLoadService;
import com.norlerel.reader.utils.FileUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.view.DialogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadListPresenter implements ServiceConnection, DownloadListActions {
    private Context context;
    private DownloadListView view;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; every call made
     * through it checks for null first.
     */
    private DownLoadInterface downloadService;

    private ReaderDatabase downloadDao;
    /**
     * Loading dialog created in init; showProgress and hideProgress do nothing while it is still
     * null.
     */
    Dialog progressDialog;
    private DownloadAdapter adapter;

    /**
     * Posts to the single worker thread; it is set in init and, like mainHandler, set to null in
     * onDestroy.
     */
    private Handler workerHandler;
    /**
     * new Handler() binds to the Looper of the thread that builds the presenter, so that thread
     * must have one; all UI results are delivered there.
     */
    private Handler mainHandler = new Handler();
    private HandlerThread workerThread;
    /**
     * Keyed by manga id and replaced as a whole by the adapter's selection listener;
     * deleteSelected walks it and then clears it.
     */
    private Map<String, MangaDetailBase> selectedItems = new HashMap<>();

    public DownloadListPresenter(Context context, DownloadListView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * These callbacks arrive from the service through Binder and may run on a Binder thread. Note
     * that onAllPaused, onAllResumed and onStorageLow change adapter items directly.
     */
    private DownLoadCallback downloadCallback = new DownLoadCallback.Stub() {
        // Task pause, page progress and chapter pause arrive here but are ignored; only chapter
        // progress, pause-all, resume-all and low storage change the list.
        @Override
        public void onTaskPaused(String mangaId) throws RemoteException {

        }

        @Override
        public void onPageProgress(String mangaId, int chapterIndex, 
                                   int finishCount, int totalCount, 
                                   boolean finished) throws RemoteException {
            
        }

        // Sizes the manga's files on the worker thread first, then posts the new counts and state
        // to the main thread, so the notify in updateTaskProgress shows the new size and progress
        // together.
        @Override
        public void onChapterProgress(final String mangaId, final int successNumber, 
                                      final int detailNumber, final int state) throws RemoteException {
            if (view.isDetached()) {
                return;
            }
            refreshStorage();
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateStorage(mangaId); 
                    // mainHandler is null once onDestroy has run, and the progress update is then
                    // dropped.
                    if (mainHandler == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTaskProgress(mangaId, successNumber, detailNumber, state);
                        }
                    });
                }
            });
        }

        @Override
        public void onAllPaused() throws RemoteException {
            if (view.isDetached()) {
                return;
            }
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                MangaDetailBase detail = adapter.getDetail(i);
                // States 2 and 3 become 4 when the network is lost. onAllResumed turns 4 back into
                // 3, and onStorageLow resets 2, 3 and 4 to 0.
                if (detail.getDownloadState() == 2
                        || detail.getDownloadState() == 3) {
                    detail.setDownloadState(4);
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onAllResumed() throws RemoteException {
            if (view.isDetached()) {
                return;
            }
            int count = adapter.getCount();
            // A row that was 2 when paused goes 2 to 4 on pause and 4 to 3 on resume, so it does
            // not return to 2.
            for (int i = 0; i < count; i++) {
                MangaDetailBase detail = adapter.getDetail(i);
                if (detail.getDownloadState() == 4) {
                    detail.setDownloadState(3);
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onChapterPaused(String mangaId, int chapterIndex) throws RemoteException {

        }

        @Override
        public void onStorageLow() throws RemoteException {
            if (view.isDetached()) {
                return;
            }
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                MangaDetailBase detail = adapter.getDetail(i);
                if (detail.getDownloadState() == 2
                        || detail.getDownloadState() == 3
                        || detail.getDownloadState() == 4) {
                    detail.setDownloadState(0);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void init() {
        // Builds the worker thread, dialog and adapter.
        initDialogAndAdapter();
    }

    @Override
    public void refresh() {
        loadDownloads();
    }

    /**
     * In selection mode a tap only toggles the row's checkbox; otherwise it opens the detail
     * screen with the row's id and name as extras.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MangaDetailBase detail = adapter.getDetail(position);
        if (adapter.isSelectionMode()) {
            adapter.toggleCheckBox(view);
        } else {
            Intent intent = new Intent(context, DownLoadDetailActivity.class);
            intent.putExtra("manga_id", detail.getMangaId());
            intent.putExtra("manga_name", detail.getName());
            context.startActivity(intent);
        }
    }

    /**
     * The list is reloaded on every start, while onStop undoes only the service binding.
     */
    @Override
    public void onStart() {
        loadDownloads(); 
        bindDownloadService();
    }

    @Override
    public void onStop() {
        unbindDownloadService();
    }

    @Override
    public void toggleEditMode() {
        if(adapter.isSelectionMode()){
            exitEditMode();
        } else {
            enterEditMode();
        }
    }

    /**
     * Only ALL switches to NONE; every other mode switches to ALL.
     */
    @Override
    public void toggleSelectAll() {
        if (adapter.getSelectMode() == DownloadAdapter.SelectMode.ALL) {
            adapter.setSelectMode(DownloadAdapter.SelectMode.NONE);
        } else {
            adapter.setSelectMode(DownloadAdapter.SelectMode.ALL);
        }
    }

    /**
     * On the worker thread, each selected id has its service task deleted if the service is
     * connected, then its cached files and its database rows removed; a RemoteException is printed
     * and deletion goes on. The main thread then drops the rows, resets the selection and edit
     * mode, and shows the empty view if no rows remain.
     */
    @Override
    public void deleteSelected() {
        // The dialog stays up until the main-thread step dismisses it.
        showProgress();
        workerHandler.post(new Runnable() {
            @SuppressWarnings("rawtypes") 
            @Override
            public void run() {
                Iterator iterator = selectedItems.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String mangaId = (String) entry.getKey();
                    try {
                        if (downloadService != null) {
                            downloadService.deleteTask(mangaId);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    FileUtils.clearMangaCache(mangaId);
                    downloadDao.deleteMangaDownloads(mangaId);
                }
                if (mainHandler == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The rows go here, on the thread the list reads them on.
                        for (String mangaId : selectedItems.keySet()) {
                            adapter.removeItem(mangaId);
                        }
                        adapter.notifyDataSetChanged();
                        refreshStorage();
                        selectedItems.clear();
                        adapter.setSelectedItems(selectedItems);
                        exitEditMode();
                        if (adapter.getCount() == 0) {
                            view.showEmptyView();
                        }
                        hideProgress();
                        ToastUtils.showToastRes(context, R.string.download_delete_success);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        releaseHandlers();
    }

    /**
     * Removes queued work from both handlers and quits the worker looper. A task that is already
     * running finishes, and a task that reaches a mainHandler check stops there.
     */
    private void releaseHandlers() {
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    void enterEditMode() {
        view.showEditMode();
        adapter.setSelectionMode(true);
    }

    @Override
    public void exitEditMode() {
        view.hideEditMode();
        adapter.setSelectionMode(false);
    }

    private void showProgress() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void initDialogAndAdapter() {
        startWorkerThread();
        progressDialog = DialogUtils.createLoadingDialog(context);
        downloadDao = ReaderDatabase.getInstance(context);
        adapter = new DownloadAdapter(context);
        // Every selection change stores the adapter's map as given, without a copy, and refreshes
        // the count header.
        adapter.setListener(new DownloadAdapter.SelectionListener() {

            @Override
            public void onSelectionChanged(Map<String, MangaDetailBase> selected) {
                int selectedCount = selected.size();
                selectedItems = selected;
                updateCount(selectedCount);
            }
        });
        view.setAdapter(adapter);
    }

    private void startWorkerThread() {
        // One worker thread runs queued tasks one at a time in posting order, so a delete posted
        // after a load runs after that load.
        workerThread = new HandlerThread("download", 1);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Ignored outside selection mode; otherwise it shows the selected count against the row count,
     * for example 2 of 5.
     */
    private void updateCount(int selectedCount) {
        if (!adapter.isSelectionMode()) {
            return;
        }
        view.updateCount(selectedCount, adapter.getCount());
    }

    /**
     * Clears the adapter at once and reads the rows on the worker thread into a map keyed by id
     * that keeps query order; a repeated id overwrites the earlier value but keeps the first
     * position. The main thread then fills the adapter and chooses the empty or list view, and the
     * worker sizes each row's files.
     */
    private void loadDownloads() {
        // The dialog is shown only while the screen is visible, but hideProgress runs after each
        // load that gets posted back.
        if(view.isShownOnScreen()) {
            showProgress();
        }
        refreshStorage();
        adapter.clear();
        final LinkedHashMap<String, MangaDetailBase> itemMap = new LinkedHashMap<>();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<MangaDetailBase> downloads = downloadDao.getDownloadingMangas();
                final int size = downloads.size();
                for (int i = 0; i < size; i++) {
                    MangaDetailBase detail = downloads.get(i);
                    itemMap.put(detail.getMangaId(), detail);
                }

                // With the view detached, the load ends here and nothing is posted to the main
                // thread.
                if (view.isDetached()) {
                    return;
                }
                if (mainHandler == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        adapter.setItems(itemMap);
                        if (itemMap.size() == 0) {
                            view.showEmptyView();
                        } else {
                            view.showListView();
                        }
                        // Storage sizes are computed in the background once the list is shown
                        workerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Sizes are computed in list order, and the loop stops as soon as
                                // the view is detached.
                                for (int i = 0; i < size && !view.isDetached() 
                                        && i <= itemMap.size() - 1; i++) {
                                    // The loop is bounded by both the query size and the map size:
                                    // if two of 3 rows share an id, the map holds 2, so only query
                                    // rows 0 and 1 are sized.
                                    MangaDetailBase detail = downloads.get(i);
                                    updateStorage(detail.getMangaId());
                                }
                            }
                        }); 
                    }
                });
            }
        });
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the interface arrives later in
     * onServiceConnected, so downloadService stays null until then.
     */
    private void bindDownloadService() {
        Intent intent = new Intent(context, DownLoadService.class);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    private void unbindDownloadService() {
        // The service keeps no callback into a stopped list; onServiceConnected registers it again.
        if (downloadService != null) {
            try {
                downloadService.unregisterCallback(downloadCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        context.unbindService(this);
    }

    /**
     * Callbacks flow only while bound, and each onStart rebind registers the same callback object
     * again.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        downloadService = DownLoadInterface.Stub.asInterface(service);
        if (downloadService != null) {
            try {
                downloadService.registerCallback(downloadCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Android calls this when the service's process goes away; the binding stays, so
     * onServiceConnected can fire again and register the callback anew.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        downloadService = null;
    }

    /**
     * A row no longer in the adapter, for example one deleted in the meantime, is skipped;
     * otherwise its counts and state take the service's values.
     */
    private void updateTaskProgress(String mangaId, int successNumber, int detailNumber, int down_state) {
        MangaDetailBase detail = adapter.findDetail(mangaId);
        if (detail == null) {
            return;
        }
        detail.setSuccessNumber(successNumber);
        detail.setTaskDetailNumber(detailNumber);
        detail.setDownloadState(down_state);
        adapter.notifyDataSetChanged();
    }

    void refreshStorage() {
        String[] storage = FileUtils.getAvailableStorageFormatted();
        view.showStoragePaths(storage);
    }

    /**
     * Runs on the worker thread and sets the size on the row object without notifying the adapter,
     * so the new size shows at the next notifyDataSetChanged.
     */
    private void updateStorage(String mangaId) {
        MangaDetailBase detail = adapter.findDetail(mangaId);
        if (detail != null) {
            detail.setStorage(FileUtils.calculateMangaCacheSize(mangaId, null));
        }
    }
}
