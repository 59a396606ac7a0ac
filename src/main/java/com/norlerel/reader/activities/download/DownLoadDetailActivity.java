/*
 * Shows the chapters of one manga that are queued or stored for offline reading. The user can
 * start or pause each chapter or all of them, delete the selected chapters in manage mode, and
 * open a chapter in the reader. Chapter rows are read from ReaderDatabase on a private
 * HandlerThread and then handed to the adapter on the UI thread. The activity binds to
 * DownLoadService in onStart and unbinds in onStop. Once connected, it registers serviceCallback,
 * whose events update single rows or all rows. After each action and event, the start-all and
 * pause-all buttons are enabled from fresh database counts.
 */
package com.norlerel.reader.activities.download;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.DownLoadCallback;
import com.norlerel.reader.DownLoadInterface;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.activities.reader.ReaderActivity;
import com.norlerel.reader.db.Chapter;
import com.norlerel.reader.db.ChapterDetail;
import com.norlerel.reader.db.MangaDetailBase;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.service.DownLoadService;
import com.norlerel.reader.utils.FileUtils;
import com.norlerel.reader.utils.NetworkUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.view.DialogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own ServiceConnection, so bindService and unbindService both pass this instance and
 * onServiceConnected and onServiceDisconnected arrive here.
 */
public class DownLoadDetailActivity extends BaseActivity implements ServiceConnection {

    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.lv_chapters) ListView lvChapters;
    @BindView(R.id.tv_chapters) TextView tvChapters;
    @BindView(R.id.tv_start_all) TextView tvStartAll;
    @BindView(R.id.tv_pause_all) TextView tvPauseAll;
    @BindView(R.id.tv_manage) TextView tvManage;
    @BindView(R.id.tv_select_all) TextView tvSelectAll;
    @BindView(R.id.tv_delete) TextView tvDelete;
    /**
     * Bar holding the select-all and delete buttons; manage() shows either this bar or
     * llController, never both.
     */
    @BindView(R.id.ll_manage) LinearLayout llManage;
    @BindView(R.id.ll_controller) LinearLayout llController;
    // UI
    private Dialog loadingDialog;
    /**
     * Holds the chapter rows, the manage-mode flag and the set of selected rows; it is created in
     * initData, so every handler below assumes initData has run.
     */
    private DownloadDetailChapterAdapter chapterAdapter;
    // Worker thread
    private HandlerThread workThread;
    private Handler workHandler;

    private Context activityContext;
    /**
     * Read from the "manga_id" extra; it keys every database, cache and service call, and callback
     * events carrying another id are ignored.
     */
    private String mangaId;
    private String mangaName;
    /**
     * Maps chapter index to row in the order the database returned the chapters; loadChapters
     * clears and refills it on the worker thread before passing it to the adapter.
     */
    private LinkedHashMap<Integer, DownloadDetailChapterAdapter.ChapterItem> chapterItems = new LinkedHashMap<>();
    private ReaderDatabase downloadDatabase;

    // Service Part
    private DownLoadInterface downloadService;

    @OnClick(R.id.back)
    void back() {
        finish();
    }

    /**
     * Opens the details screen for the same manga, passing its id and an event_source value of 2.
     */
    @OnClick(R.id.tv_title)
    void turnToDetail() {
        startActivity(new Intent(this, DetailsActivity.class)
                .putExtra("manga_id", mangaId)
                .putExtra("event_source", 2));
    }

    /**
     * Chooses the mode from llManage's current visibility, so the button alternates between the
     * two modes; the delete flow also calls this to leave manage mode once the selected chapters
     * are gone.
     */
    @OnClick(R.id.tv_manage)
    void manage() {
        if (llManage.getVisibility() == View.VISIBLE) {
            tvManage.setText(R.string.download_manage);
            chapterAdapter.setManageMode(false);
            llController.setVisibility(View.VISIBLE);
            llManage.setVisibility(View.GONE);
        } else {
            tvManage.setText(R.string.download_edit_cancel);
            chapterAdapter.setManageMode(true);
            llManage.setVisibility(View.VISIBLE);
            llController.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter reports the result through onAllSelected or onNotAllSelected, and those
     * callbacks relabel this button.
     */
    @OnClick(R.id.tv_select_all)
    void selectOrCancelAll() {
        chapterAdapter.toggleSelectAll();
    }

    /**
     * Asks for confirmation first; the real deletion runs on the worker thread behind the loading
     * dialog, and choosing cancel does nothing.
     */
    @OnClick(R.id.tv_delete)
    void delete() {
        Dialog dialog = DialogUtils.createConfirmDialog(this, getString(R.string.dlg_cancel),
                getString(R.string.dlg_confirm), getString(R.string.dlg_download_content_delete_chapter),
                new DialogUtils.DialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        loadingDialog.show();
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Copies the selection into a new map and an array of keys, so the
                                // loop walks a fixed list of chapters while removeChapter changes
                                // the adapter.
                                Map<Integer, DownloadDetailChapterAdapter.ChapterItem> items = new HashMap<>();
                                items.putAll(chapterAdapter.getSelectedItems());
                                Integer[] keys = items.keySet().toArray(new Integer[0]);
                                for (Integer key : keys) {
                                    DownloadDetailChapterAdapter.ChapterItem item = items.get(key);
                                    int chapterIndex = item.getChapterIndex();
                                    // A failed or missing service call is only logged; the row,
                                    // its cached files and its database records are removed
                                    // anyway.
                                    if (downloadService != null) {
                                        try {
                                            downloadService.deleteChapterTask(mangaId, chapterIndex);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    chapterAdapter.removeChapter(chapterIndex);
                                    FileUtils.clearChapterCache(mangaId, chapterIndex);
                                    downloadDatabase.deleteChapterDownloads(mangaId, chapterIndex);
                                }

                                // Recomputes the manga's stored state and counts from the rows
                                // that remain after the deletions.
                                updateDownloadState();
                                // Once the screen is destroyed, none of the UI work or size
                                // recalculation below runs.
                                if (isDestroyed()) {
                                    return;
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clears the selection, redraws the list and calls
                                        // manage(). llManage is visible at this point, so the call
                                        // returns the screen to normal mode.
                                        loadingDialog.dismiss();
                                        chapterAdapter.getSelectedItems().clear();
                                        chapterAdapter.notifyDataSetChanged();
                                        manage();
                                        // When no chapter remains, the manga's download records
                                        // and whole cache are removed and the screen closes.
                                        if (chapterAdapter.getCount() == 0) {
                                            downloadDatabase.deleteMangaDownloads(mangaId); // 删除表信息
                                            FileUtils.clearMangaCache(mangaId); // 删除缓存信息
                                            finish();
                                        } else {
                                            // The label first shows the remaining count with
                                            // "0KB". The size part is replaced when
                                            // calculateMangaCacheSize reports below.
                                            tvStartAll.setEnabled(downloadDatabase.countResumableChapters(mangaId) > 0);
                                            tvPauseAll.setEnabled(downloadDatabase.countActiveChapters(mangaId) > 0);
                                            tvChapters.setText(getString(R.string.download_detail_label_chapter,
                                                    chapterAdapter.getCount(), "0KB"));
                                        }
                                        ToastUtils.showToastRes(DownLoadDetailActivity.this,
                                                R.string.download_delete_success);
                                    }
                                });

                                // The size is measured again after the deletion. Each report is
                                // dropped if the screen is destroyed, the view or adapter is gone,
                                // or either half of formatSize's result is null.
                                FileUtils.calculateMangaCacheSize(mangaId, new FileUtils.SizeListener() {
                                    @Override
                                    public void onProgress(long size) {
                                        final String[] sizes = FileUtils.formatSize(size);
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        if (tvChapters == null || chapterAdapter == null
                                                || sizes[0] == null || sizes[1] == null) {
                                            return;
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The two strings from formatSize are joined with
                                                // nothing between them to form the size text.
                                                tvChapters.setText(getString(R.string.download_detail_label_chapter,
                                                        chapterAdapter.getCount(), sizes[0] + sizes[1]));
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                }, true);
        dialog.show();
    }

    /**
     * Writes the manga-level download summary back to the database. The finished and total chapter
     * counts are stored even when the state value itself does not change.
     */
    private void updateDownloadState() {
        int rawState = downloadDatabase.getMangaDownloadState(mangaId);
        int finishedCount = downloadDatabase.countDownloadedChapters(mangaId);
        int chapterCount = downloadDatabase.countChaptersInDownloads(mangaId);
        int downloadState;
        // Example: a manga stored as finished (1) with 2 of its 3 chapters finished is moved to
        // -2. With both counts at 0 it stays 1. Any other stored state is kept as is.
        if (rawState == 1) { // a finished manga stays finished only while both counts match
            if (finishedCount == chapterCount) {
                downloadState = 1;
            } else {
                downloadState = -2;
            }
        } else {
            downloadState = rawState;
        }
        downloadDatabase.updateMangaDownloadInfo(mangaId, downloadState,
                finishedCount, chapterCount);
    }

    /**
     * Checks the network before anything else, so without a connection no row, service task or
     * button changes.
     */
    @OnClick(R.id.tv_start_all)
    void startAll() {
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            ToastUtils.showToastRes(this, R.string.download_no_network);
            return;
        }
        // Rows are marked in the adapter before the service is asked to start, so the list changes
        // even when the service is unbound.
        chapterAdapter.startAllItems();
        if (downloadService != null) {
            try {
                downloadService.startTask(mangaId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        ToastUtils.showToastRes(this, R.string.download_toast_start);
        // Button states come from the database at this moment, so they reflect whatever the
        // service has already written.
        tvStartAll.setEnabled(downloadDatabase.countResumableChapters(mangaId) > 0);
        tvPauseAll.setEnabled(downloadDatabase.countActiveChapters(mangaId) > 0);
    }

    /**
     * Unlike startAll, there is no network check; the service is told first and then every row is
     * marked paused.
     */
    @OnClick(R.id.tv_pause_all)
    void pauseAll() {
        if (downloadService != null) {
            try {
                downloadService.pauseTask(mangaId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        chapterAdapter.pauseAllItems();
        ToastUtils.showToastRes(this, R.string.download_toast_pause);
        tvStartAll.setEnabled(downloadDatabase.countResumableChapters(mangaId) > 0);
        tvPauseAll.setEnabled(downloadDatabase.countActiveChapters(mangaId) > 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_detal;
    }

    /**
     * Runs before afterInit. It reads the intent, opens the database and starts the worker thread
     * before loadChapters can post to it. loadChapters returns early while workHandler is still
     * null.
     */
    @Override
    protected void initData() {
        activityContext = this;
        mangaId = getIntent().getStringExtra("manga_id");
        mangaName = getIntent().getStringExtra("manga_name");
        tvTitle.setText(mangaName);
        downloadDatabase = ReaderDatabase.getInstance(this);

        workThread = new HandlerThread("download_detail", 1);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        // Starts the delete label at zero selected; onSelectionChanged keeps it in step
        // afterwards.
        tvDelete.setText(getString(R.string.download_select_delete, 0));
        loadingDialog = DialogUtils.createLoadingDialog(this);
        chapterAdapter = new DownloadDetailChapterAdapter(activityContext, new DownloadDetailChapterAdapter.OnDataChangedListener() {
            @Override
            public void onSelectionChanged() {
                // Delete is enabled only while at least one row is selected; for example, three
                // selected rows give an enabled button labelled with 3.
                tvDelete.setEnabled(chapterAdapter.getSelectedItems().size() > 0);
                tvDelete.setText(getString(R.string.download_select_delete,
                        chapterAdapter.getSelectedItems().size()));
            }

            @Override
            public void onAllSelected() {
                tvSelectAll.setText(R.string.download_cancel_select_all);
            }

            @Override
            public void onNotAllSelected() {
                tvSelectAll.setText(R.string.download_select_all);
            }
        });
        lvChapters.setAdapter(chapterAdapter);
    }

    /**
     * Wires the row buttons and list clicks. Each handler looks up its row by the list position it
     * was given.
     */
    @Override
    protected void afterInit() {
        chapterAdapter.setOnChapterActionListener(new DownloadDetailChapterAdapter.OnChapterActionListener() {
            @Override
            public void onStartClick(int position) { // start
                DownloadDetailChapterAdapter.ChapterItem data
                        = chapterAdapter.getChapterItem(position);
                // With no network the row keeps its state and only a toast is shown.
                if (!NetworkUtils.isNetworkAvailable(activityContext)) {
                    ToastUtils.showToastRes(activityContext, R.string.download_no_network);
                    return;
                }

                // The row is set to waiting and redrawn before the service call, so the list
                // reacts at once whether or not the service is bound.
                data.setDownloadState(Chapter.DOWNLOAD_STATE_WAIT);
                chapterAdapter.updateItemView(lvChapters, position, data);
                if (downloadService != null) {
                    try {
                        downloadService.startChapterTask(mangaId, data.getChapterIndex());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                ToastUtils.showToastRes(DownLoadDetailActivity.this, R.string.download_toast_start);
                tvStartAll.setEnabled(downloadDatabase.countResumableChapters(mangaId) > 0);
                tvPauseAll.setEnabled(downloadDatabase.countActiveChapters(mangaId) > 0);
            }

            @Override
            public void onPauseClick(int position) { // pause
                DownloadDetailChapterAdapter.ChapterItem data = chapterAdapter.getChapterItem(position);
                if (downloadService != null) {
                    try {
                        downloadService.pauseChapterTask(mangaId, data.getChapterIndex());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                data.setDownloadState(Chapter.DOWNLOAD_STATE_PAUSE);
                chapterAdapter.updateItemView(lvChapters, position, data);
                ToastUtils.showToastRes(DownLoadDetailActivity.this, R.string.download_toast_pause);
                tvStartAll.setEnabled(downloadDatabase.countResumableChapters(mangaId) > 0);
                tvPauseAll.setEnabled(downloadDatabase.countActiveChapters(mangaId) > 0);
            }

            @Override
            public void onReadClick(int position) { // open ReaderActivity
                DownloadDetailChapterAdapter.ChapterItem data
                        = chapterAdapter.getChapterItem(position);
                MangaDetailBase mangaDetail = downloadDatabase.getMangaDetail(mangaId);
                if (mangaDetail == null) {
                    return;
                }

                Intent intent = new Intent(activityContext, ReaderActivity.class);
                ModelMangaDetail detail = new ModelMangaDetail();
                detail.setMangaId(mangaId);
                detail.setAuthor(mangaDetail.getAuthor());
                detail.setCategory(mangaDetail.getCategory());
                detail.setCover(mangaDetail.getCover());
                detail.setDescription(mangaDetail.getDescription());
                detail.setName(mangaDetail.getName());
                detail.setState(mangaDetail.getState());
                detail.setReadSpeed(mangaDetail.getReadSpeed());
                detail.setChapters(downloadDatabase.getModelChapters(mangaId));

                // The favorites flag is true exactly when a favorite record exists for this manga.
                detail.setFavorites(downloadDatabase.getFavorite(mangaId) != null);
                intent.putExtra("manga_detail", detail);
                // The reader receives the chapter index, not the list position, so the chapter is
                // found the same way whatever order the rows are in.
                intent.putExtra("manga_chapter", data.getChapterIndex());
                startActivity(intent);
            }
        });
        // In manage mode a tap toggles the row's selection and redraws it; otherwise it opens the
        // reader exactly as onReadClick does.
        lvChapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chapterAdapter == null) {
                    return;
                }
                DownloadDetailChapterAdapter.ChapterItem data = chapterAdapter.getChapterItem(position);
                if (chapterAdapter.isManageMode()) { // manage
                    chapterAdapter.toggleSelected(data);
                    chapterAdapter.updateItemView(lvChapters, position, data);
                } else {
                    MangaDetailBase mangaDetail = downloadDatabase.getMangaDetail(mangaId);
                    if (mangaDetail == null) {
                        return;
                    }

                    Intent intent = new Intent(activityContext, ReaderActivity.class);
                    ModelMangaDetail detail = new ModelMangaDetail();
                    detail.setMangaId(mangaId);
                    detail.setAuthor(mangaDetail.getAuthor());
                    detail.setCategory(mangaDetail.getCategory());
                    detail.setCover(mangaDetail.getCover());
                    detail.setDescription(mangaDetail.getDescription());
                    detail.setName(mangaDetail.getName());
                    detail.setState(mangaDetail.getState());
                    detail.setReadSpeed(mangaDetail.getReadSpeed());
                    detail.setChapters(downloadDatabase.getModelChapters(mangaId));

                    detail.setFavorites(downloadDatabase.getFavorite(mangaId) != null);
                    intent.putExtra("manga_detail", detail);
                    intent.putExtra("manga_chapter", data.getChapterIndex());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reloads the rows every time the screen becomes visible, so states changed elsewhere show on
     * return, and binds the service. onStop undoes the binding.
     */
    @Override
    protected void onStart() {
        loadChapters();
        bindDownloadService();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The callback is unregistered before unbinding while downloadService is still usable.
        unbindDownloadService();
        super.onStop();
    }

    /**
     * Returns quietly if the screen is destroyed or initData has not yet created the dialog and
     * worker handler.
     */
    private synchronized void loadChapters() {
        if (isDestroyed() || loadingDialog == null || workHandler == null) {
            return;
        }
        loadingDialog.show();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any database exception leaves chapters null, and the screen then shows an empty
                // list with a count of zero.
                List<Chapter> chapters = null;
                try {
                    chapters = downloadDatabase.getChaptersInDownloads(mangaId);
                } catch (Exception e) {
                }

                chapterItems.clear();

                if (chapters != null && chapters.size() != 0) {
                    for (Chapter chapter : chapters) {
                        DownloadDetailChapterAdapter.ChapterItem item = new DownloadDetailChapterAdapter.ChapterItem();
                        item.setDownloadState(chapter.getDownloadState());
                        item.setChapterIndex(chapter.getChapterIndex());
                        item.setChapterName(chapter.getChapterName());
                        item.setMangaId(chapter.getMangaId());
                        item.setRead(chapter.getIsRead());

                        // Only chapters that are neither finished nor waiting get page counts.
                        // Finished and waiting rows keep the item's default counts.
                        if (chapter.getDownloadState() != Chapter.DOWNLOAD_STATE_SUCCESS
                                && chapter.getDownloadState() != Chapter.DOWNLOAD_STATE_WAIT) {
                            List<ChapterDetail> pages = downloadDatabase
                                    .getChapterDetails(mangaId, item.getChapterIndex());
                            List<ChapterDetail> finishedPages = downloadDatabase
                                    .getDownloadedChapterDetails(mangaId, item.getChapterIndex());
                            // Here getChapterDetails gives the total page count and
                            // getDownloadedChapterDetails the finished count, so the finished count
                            // is checked against the total.
                            item.setFinishCount(finishedPages == null ? 0 : finishedPages.size()); // finish
                            item.setTotalCount(pages == null ? 0 : pages.size()); // total
                        }

                        // Keyed by chapter index, so a repeated index overwrites the earlier row
                        // but keeps its first position in the LinkedHashMap.
                        chapterItems.put(chapter.getChapterIndex(), item);
                    }
                }

                // The adapter and views are touched only on the UI thread, and only if the screen
                // still exists.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        chapterAdapter.setData(chapterItems);
                        tvChapters.setText(getString(R.string.download_detail_label_chapter,
                                chapterAdapter.getCount(), "0KB"));
                        tvStartAll.setEnabled(downloadDatabase.countResumableChapters(mangaId) > 0);
                        tvPauseAll.setEnabled(downloadDatabase.countActiveChapters(mangaId) > 0);
                    }
                });

                // The cache size is measured after the rows are posted. Each size report is
                // dropped while the screen is destroyed or isPaused() is true.
                FileUtils.calculateMangaCacheSize(mangaId, new FileUtils.SizeListener() {
                    @Override
                    public void onProgress(long size) {
                        final String[] sizes = FileUtils.formatSize(size);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed() || isPaused()) {
                                    return;
                                }
                                tvChapters.setText(getString(R.string.download_detail_label_chapter,
                                        chapterAdapter.getCount(), sizes[0] + sizes[1]));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected follows once
     * the binder is ready.
     */
    private void bindDownloadService() {
        Intent intent = new Intent(this, DownLoadService.class);
        bindService(intent, this, BIND_AUTO_CREATE);
    }

    private void unbindDownloadService() {
        if (downloadService != null) {
            try {
                downloadService.unregisterCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindService(this);
    }

    /**
     * The events that name a manga drop any id other than this screen's. onAllPaused, onAllResumed
     * and onStorageLow apply to every row without an id check.
     */
    private DownLoadCallback serviceCallback = new DownLoadCallback.Stub() {
        @Override
        public void onChapterProgress(String mangaId, int finishCount,
                                      int totalCount, int state) throws RemoteException {
            // Chapter-level progress only refreshes the two buttons; row progress comes through
            // onPageProgress.
            if (isDestroyed() || !DownLoadDetailActivity.this.mangaId.equals(mangaId)) {
                return;
            }
            tvStartAll.setEnabled(downloadDatabase.countResumableChapters(DownLoadDetailActivity.this.mangaId) > 0);
            tvPauseAll.setEnabled(downloadDatabase.countActiveChapters(DownLoadDetailActivity.this.mangaId) > 0);
        }

        @Override
        public void onAllPaused() throws RemoteException {
            if (chapterAdapter == null || isDestroyed()) {
                return;
            }
            chapterAdapter.pauseAllItems();
            tvStartAll.setEnabled(downloadDatabase.countResumableChapters(DownLoadDetailActivity.this.mangaId) > 0);
            tvPauseAll.setEnabled(downloadDatabase.countActiveChapters(DownLoadDetailActivity.this.mangaId) > 0);
        }

        @Override
        public void onAllResumed() throws RemoteException {
            if (chapterAdapter == null || isDestroyed()) {
                return;
            }
            chapterAdapter.resumePausedItems();
            tvStartAll.setEnabled(downloadDatabase.countResumableChapters(DownLoadDetailActivity.this.mangaId) > 0);
            tvPauseAll.setEnabled(downloadDatabase.countActiveChapters(DownLoadDetailActivity.this.mangaId) > 0);
        }

        @Override
        public void onPageProgress(String mangaId, int chapterIndex, int finishCount, int totalCount, boolean finished) throws RemoteException {
            // The parameter mangaId hides the field, so the field is reached through
            // DownLoadDetailActivity.this.
            if (!mangaId.equals(DownLoadDetailActivity.this.mangaId)) {
                return;
            }

            if (chapterAdapter == null || isDestroyed()) {
                return;
            }
            int position = chapterAdapter.getPositionByChapterIndex(chapterIndex);
            // Events for chapters that are not in the list, such as ones just deleted, are dropped
            // by this bounds check.
            if (position < 0 || position >= chapterAdapter.getCount()) {
                return;
            }
            DownloadDetailChapterAdapter.ChapterItem data = chapterAdapter.getChapterItem(position);
            data.setFinishCount(finishCount);
            data.setTotalCount(totalCount);
            // A finished chapter counts as a success only if every page finished and there was at
            // least one page. For example, 10 of 10 gives success, while 8 of 10 or 0 of 0 gives
            // failure.
            if (finished) {
                if (finishCount == totalCount && totalCount != 0) {
                    data.setDownloadState(Chapter.DOWNLOAD_STATE_SUCCESS);
                } else {
                    data.setDownloadState(Chapter.DOWNLOAD_STATE_FAIL);
                }
                tvStartAll.setEnabled(downloadDatabase.countResumableChapters(DownLoadDetailActivity.this.mangaId) > 0);
                tvPauseAll.setEnabled(downloadDatabase.countActiveChapters(DownLoadDetailActivity.this.mangaId) > 0);
            } else {
                // While pages are still arriving, pause-all is enabled directly without a database
                // query.
                if (!tvPauseAll.isEnabled()) {
                    tvPauseAll.setEnabled(true);
                }
                data.setDownloadState(Chapter.DOWNLOAD_STATE_DOWNLOADING);
            }
            chapterAdapter.updateItemView(lvChapters, position, data);
        }

        @Override
        public void onChapterPaused(String mangaId, int chapterIndex) throws RemoteException {
            if (!mangaId.equals(DownLoadDetailActivity.this.mangaId)) {
                return;
            }
            if (chapterAdapter == null || isDestroyed()) {
                return;
            }
            int position = chapterAdapter.getPositionByChapterIndex(chapterIndex);
            if (position < 0 || position >= chapterAdapter.getCount()) {
                return;
            }
            // Only the matching row is marked paused; other rows keep their states.
            DownloadDetailChapterAdapter.ChapterItem data = chapterAdapter.getChapterItem(position);
            data.setDownloadState(Chapter.DOWNLOAD_STATE_PAUSE);
            chapterAdapter.updateItemView(lvChapters, position, data);
            // Here mangaId is the parameter, which already equals the field after the check above.
            tvStartAll.setEnabled(downloadDatabase.countResumableChapters(mangaId) > 0);
            tvPauseAll.setEnabled(downloadDatabase.countActiveChapters(mangaId) > 0);
        }

        @Override
        public void onTaskPaused(String mangaId) throws RemoteException {
            if (!mangaId.equals(DownLoadDetailActivity.this.mangaId)) {
                return;
            }
            if (chapterAdapter == null || isDestroyed()) {
                return;
            }
            // When the service reports the manga paused, every item is reset to paused before new
            // progress events set the real states.
            chapterAdapter.pauseAllItems();
            tvStartAll.setEnabled(downloadDatabase.countResumableChapters(mangaId) > 0);
            tvPauseAll.setEnabled(downloadDatabase.countActiveChapters(mangaId) > 0);
        }

        @Override
        public void onStorageLow() throws RemoteException {
            if (isDestroyed()) {
                return;
            }
            chapterAdapter.pauseAllItems();
            tvStartAll.setEnabled(downloadDatabase.countResumableChapters(DownLoadDetailActivity.this.mangaId) > 0);
            tvPauseAll.setEnabled(downloadDatabase.countActiveChapters(DownLoadDetailActivity.this.mangaId) > 0);
        }
    };

    /**
     * Pending worker tasks are removed before the thread's looper quits, so queued loads or
     * deletes that have not started never run.
     */
    @Override
    protected void onRelease() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (workThread != null) {
            workThread.quit();
        }
    }

    /**
     * Wraps the binder in the interface proxy and registers serviceCallback. From then on, service
     * events reach this screen until unbindDownloadService unregisters it.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        downloadService = DownLoadInterface.Stub.asInterface(service);
        if (downloadService != null) {
            try {
                downloadService.registerCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        downloadService = null;
    }
}
