/*
 * Shows a manga's chapter list so the user can pick chapters to download, then records the picks
 * and passes the manga id to a bound download service. initData reads the detail from the intent
 * and builds the adapter. It loads existing download and read state on a background HandlerThread
 * before attaching the adapter, and startDownload reuses that thread for its database writes. The
 * adapter reports selection changes through a listener, which updates the download button and
 * select-all label on the UI thread. The service is bound in onResume and unbound in onPause, and
 * downLoadService holds its proxy from connection until disconnection.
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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.DownLoadInterface;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.service.DownLoadService;
import com.norlerel.reader.utils.FileUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.view.DialogUtils;

import java.util.ArrayList;

public class DownLoadActivity extends BaseActivity implements ServiceConnection {
    @BindView(R.id.tv_chapters)
    TextView tvChapters;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_sort)
    ImageView ivSort;
    @BindView(R.id.lv_chapters)
    ListView lvChapters;
    @BindView(R.id.tv_select_all)
    TextView tvSelectAll;
    @BindView(R.id.tv_download)
    TextView tvDownLoad;
    private Dialog loadingDialog;
    private ChapterAdapter chapterAdapter;
    private RotateAnimation sortAnimation;
    private HandlerThread workThread;
    private Handler workHandler;
    private ModelMangaDetail mangaDetail;
    /**
     * Database instance shared by the initial load and startDownload; it is only used from the
     * worker thread.
     */
    private ReaderDatabase downloadStore;
    private DownLoadInterface downLoadService;

    @OnClick(R.id.iv_back)
    void back(){
        finish();
    }

    @OnClick(R.id.iv_sort)
    void sort(){
        // Each tap replays the same 0 to 180 degree rotation, so a second tap restarts from 0
        // rather than turning the icon back; fillAfter keeps it at 180 degrees.
        ivSort.startAnimation(sortAnimation);
        chapterAdapter.toggleSortOrder();
    }

    @OnClick(R.id.tv_select_all)
    void selectOrCancelAll(){
        // The adapter is null when the intent carried no manga detail, because initData returns
        // before creating it.
        if (chapterAdapter != null) {
            chapterAdapter.toggleSelectAll();
        }
    }

    @OnClick(R.id.tv_download)
    void downLoad(){
        long availableStorage = FileUtils.getAvailableStorageSize();
        //0 表示获取失败；可用空间需大于 200M
        if(availableStorage == 0L || availableStorage <= 209715200L){
            ToastUtils.showToastRes(this,R.string.low_sd_free_storage);
            return;
        }
        startDownload();
    }

    private void startDownload(){
        loadingDialog.show();
        // The write runs on the single worker thread, so it queues behind the initial
        // download-state load and never runs before that load finishes.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                //添加表记录
                downloadStore.saveNewChapters(mangaDetail,mangaDetail.getChapters());
                //将选中章节转为列表
                ArrayList selectedChapters = new ArrayList(chapterAdapter.getSelectedChapters().values());
                //保存已选择的下载章节
                downloadStore.saveChapters(mangaDetail,selectedChapters);
                //通知下载服务
                if(downLoadService != null){
                    try {
                        // The service picks up the chapters just queued for this manga. When
                        // the service is not bound the records are still written and the call is
                        // skipped without notice.
                        downLoadService.queueTask(mangaDetail.getMangaId());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // The records and the service call are already done by now; only the UI steps are
                // skipped once the screen is gone.
                if(isActivityDestroyed()){
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        ToastUtils.showToastRes(DownLoadActivity.this,R.string.download_start_download);
                        // The screen closes as soon as the task is handed over; progress is not
                        // shown here.
                        finish();

                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        //mangaDetail实体类型
        mangaDetail = intent.getParcelableExtra("manga_detail");
        // Without a detail nothing below runs: no dialog, worker thread or adapter is created and
        // the list stays empty.
        if(mangaDetail == null){
            return;
        }
        if(mangaDetail.getName() != null){
            tvTitle.setText(mangaDetail.getName());
        }
        int chapterCount = 0;
        if(mangaDetail.getChapters() != null){
            chapterCount = mangaDetail.getChapters().size();
        }
        loadingDialog = DialogUtils.createLoadingDialog(this);
        //章节总数
        tvChapters.setText(getString(R.string.label_chapter_count,chapterCount));
        //已选下载数量，初始为 0
        tvDownLoad.setText(getString(R.string.download_add_download,0));
        // Pivot 0.5 relative to self on both axes makes the icon turn about its own centre.
        sortAnimation = new RotateAnimation(0f,180f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        //旋转后各项属性的保持
        sortAnimation.setFillAfter(true);
        sortAnimation.setDuration(300L);
        downloadStore = ReaderDatabase.getInstance(this);
        // A HandlerThread runs posted jobs one at a time in the order they were posted.
        workThread = new HandlerThread("download", 1);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        // Callbacks may arrive off the UI thread, so each one hops to it and returns early if the
        // screen was destroyed in between.
        chapterAdapter = new ChapterAdapter(this, mangaDetail.getChapters(), new ChapterAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                DownLoadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isActivityDestroyed()){
                            return;
                        }
                        // The button is disabled at zero selections; with 3 chapters picked it is
                        // enabled and its label shows 3.
                        tvDownLoad.setEnabled(chapterAdapter.getSelectedChapters().size() > 0);
                        tvDownLoad.setText(getString(R.string.download_add_download,
                                chapterAdapter.getSelectedChapters().size()));
                    }
                });
            }

            @Override
            public void onAllSelected() {
                DownLoadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isActivityDestroyed()){
                            return;
                        }
                        tvSelectAll.setText(R.string.download_cancel_select_all);
                    }
                });
            }

            @Override
            public void onNotAllSelected() {
                DownLoadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isActivityDestroyed()){
                            return;
                        }
                        tvSelectAll.setText(R.string.download_select_all);
                    }
                });

            }
        });
        // The dialog stays up until the worker has loaded the state and the adapter is attached.
        loadingDialog.show();
        //发送线程消息
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both reads finish before the adapter is attached, so rows already show download
                // and read marks when they first appear.
                chapterAdapter.setDownloads(
                        downloadStore.getChaptersInDownloads(mangaDetail.getMangaId()));
                chapterAdapter.setReadIndexes(
                        downloadStore.getReadChapterIndexes(mangaDetail.getMangaId()));
                DownLoadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        loadingDialog.dismiss();
                        lvChapters.setAdapter(chapterAdapter);
                    }
                });
            }
        });
    }

    @Override
    protected void afterInit() {
        lvChapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the clicked row to its chapter through the adapter and flips that chapter's
                // selection, which fires the listener above.
                chapterAdapter.toggleChapter(chapterAdapter.getChapter(position));
            }
        });
    }

    @Override
    protected void onRelease() {
        if (workHandler != null) {
            // A null token removes every pending job; a job already running still finishes, which
            // is why the posted runnables check isActivityDestroyed.
            workHandler.removeCallbacksAndMessages(null);
        }
        if (workThread != null) {
            // quit stops the looper after the current job, letting the thread end.
            workThread.quit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BIND_AUTO_CREATE starts the service if it is not running, and each resume pairs with the
        // unbind in onPause.
        bindService(new Intent(this,DownLoadService.class),this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        unbindService(this);
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This screen needs no progress events, so it registers no callback and leaves the one
        // other screens registered in place.
        downLoadService = DownLoadInterface.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        downLoadService = null;
    }
}
