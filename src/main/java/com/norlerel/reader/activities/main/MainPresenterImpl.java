/*
 * Drives the main screen. It picks the tab, sends launch and new intents to other screens based on
 * their skip_type extra, runs a press-Back-twice exit, and fetches remote configuration once per
 * init. init records the launch day, selects tab 1, starts the config request, routes the intent
 * and schedules a one-time codec report. One Handler serves the exit timer, the posted config work
 * and the delayed report; release empties it and sets it to null, and the callbacks check for null
 * before using it. Config results go to PrefUtils and the database and can open upgrade or source
 * dialogs.
 */
package com.norlerel.reader.activities.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.WebViewActivity;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.activities.download.DownLoadDetailActivity;
import com.norlerel.reader.activities.rank.RecommendActivity;
import com.norlerel.reader.activities.source.SourceSelectActivity;
import com.norlerel.reader.model.ModelInit;
import com.norlerel.reader.utils.AppInfo;
import com.norlerel.reader.utils.AppUpdater;
import com.norlerel.reader.utils.FileUtils;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.StoragePaths;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.reader.view.DialogUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPresenterImpl implements MainPresenter {

    private FragmentActivity activity;
    MainView view;

    /**
     * -1 means no tab has been chosen yet; selectTab passes it on as oldPosition, so the first
     * switch hides nothing, and getCurrentTab reports it as 1.
     */
    private int currentTab = -1;

    /**
     * Stays true for 2 seconds after a first Back press; a second press within that time finishes
     * the activity.
     */
    private boolean pendingExit;

    /**
     * Bound to the looper of the thread that creates the presenter, so runnables posted from
     * network callbacks run there. Message 0 closes the exit window.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (pendingExit)
                        pendingExit = false;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /* Whether csc is enabled */
    boolean cscEnabled = false;

    public MainPresenterImpl(FragmentActivity activity, MainView view) {
        this.activity = activity;
        this.view = view;

        StoragePaths.appStartTime = System.currentTimeMillis();
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        // MainActivity only routes Back here, so keyCode is not checked and the event is always
        // consumed.
        handleBackPress();
        return true;
    }

    private void handleBackPress() {
        if (pendingExit) {
            activity.finish();
        } else {
            ToastUtils.showToastRes(activity, R.string.click_again_to_finish);
            pendingExit = true;
            // Message 0 arrives after 2000 ms and clears pendingExit, so two presses more than 2
            // seconds apart never exit.
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    public void selectTab(int position) {
        // The view is updated before currentTab changes, so switchFragment gets the previous tab
        // as oldPosition; going from 1 to 0 calls switchFragment(1, 0).
        view.setBottomSelected(position);
        view.switchFragment(currentTab, position);
        currentTab = position;
    }

    @Override
    public void init(Intent intent) {
        long lastViewTime = PrefUtils.getLastLaunchTime(activity);
        // Compares whole days since the epoch (UTC) by integer division: 23:00 and 01:00 on the
        // next UTC day give different day numbers, so the new-day flag is set even though only 2
        // hours passed.
        if (System.currentTimeMillis() / 1000 / 60 / 60 / 24 != lastViewTime / 1000 / 60 / 60 / 24) {
            PrefUtils.setNewDayFlag(activity, true);
        }
        // Saved after the comparison, so the next init compares against this launch.
        PrefUtils.saveLaunchTime(activity);

        // Tab 1 is the default; handleNewIntent below may switch to tab 0 afterwards.
        selectTab(1);
        loadRemoteConfig();

        handleNewIntent(intent);

        reportCodecInfo();
    }

    @Override
    public void handleNewIntent(Intent intent) {
        // skip_type defaults to 1, which matches no case, so a plain launch keeps the current tab.
        // Types 2, 3, 7, 8 and 18 switch to tab 0; types 2, 4, 7, 8, 16, 17 and 18 may also open
        // another screen.
        int skipType = intent.getIntExtra("skip_type", 1);
        switch (skipType) {
            case 2:
                selectTab(0);
                String mangaId = intent.getStringExtra("manga_id");
                // Details opens only for a non-empty id, and is tagged with event_source 7.
                if (!TextUtils.isEmpty(mangaId)) {
                    activity.startActivity(new Intent(activity, DetailsActivity.class)
                            .putExtra("event_source", 7)
                            .putExtra("manga_id", mangaId));
                }
                break;
            case 3:
                selectTab(0);
                break;
            case 4:
                String title = intent.getStringExtra("title");
                String url = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(url)) {
                    activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", url).putExtra("title", title));
                }
                break;
            case 7:
                selectTab(0);
                String downloadMangaId = intent.getStringExtra("manga_id");
                String downloadMangaName = intent.getStringExtra("manga_name");
                // Types 7, 8 and 18 do the same thing and need both the id and the name to be
                // non-empty.
                if (!TextUtils.isEmpty(downloadMangaId) && !TextUtils.isEmpty(downloadMangaName)) {
                    Intent downloadIntent = new Intent(activity, DownLoadDetailActivity.class);
                    downloadIntent.putExtra("manga_id", downloadMangaId);
                    downloadIntent.putExtra("manga_name", downloadMangaName);
                    activity.startActivity(downloadIntent);
                }
                break;
            case 8:
                selectTab(0);
                String downloadMangaId2 = intent.getStringExtra("manga_id");
                String downloadMangaName2 = intent.getStringExtra("manga_name");
                if (!TextUtils.isEmpty(downloadMangaId2) && !TextUtils.isEmpty(downloadMangaName2)) {
                    Intent downloadIntent = new Intent(activity, DownLoadDetailActivity.class);
                    downloadIntent.putExtra("manga_id", downloadMangaId2);
                    downloadIntent.putExtra("manga_name", downloadMangaName2);
                    activity.startActivity(downloadIntent);
                }
                break;
            case 9:
                break;
            case 16:
                String recommendId = intent.getStringExtra("recommend_id");
                // Types 16 and 17 start their screen whatever the extras hold; a missing string
                // extra goes on as null.
                activity.startActivity(new Intent(activity, RecommendActivity.class).putExtra("recommend_id", recommendId));
                break;
            case 17:
                String mangaIdStr = intent.getStringExtra("manga_id");
                // Defaults to 0 when the extra is absent.
                int eventSource = intent.getIntExtra("event_source", 0);
                Intent targetIntent = new Intent(activity, DetailsActivity.class);
                targetIntent.putExtra("manga_id", mangaIdStr);
                targetIntent.putExtra("event_source", eventSource);
                activity.startActivity(targetIntent);
                break;
            case 18:
                selectTab(0);
                String getDownloadMangaId = intent.getStringExtra("manga_id");
                String downloadMangaName2s = intent.getStringExtra("manga_name");
                if (!TextUtils.isEmpty(getDownloadMangaId) && !TextUtils.isEmpty(downloadMangaName2s)) {
                    Intent downloadIntent = new Intent(activity, DownLoadDetailActivity.class);
                    downloadIntent.putExtra("manga_id", getDownloadMangaId);
                    downloadIntent.putExtra("manga_name", downloadMangaName2s);
                    activity.startActivity(downloadIntent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getCurrentTab() {
        // Reports 1 until a tab has been selected, which matches the default tab chosen in init.
        return currentTab < 0 ? 1 : currentTab;
    }

    @Override
    public void release() {
        if (handler != null) {
            // Clearing queued work cancels the exit timer, the posted config runnable and the
            // pending codec report. Setting the handler to null makes late network callbacks
            // return early.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * isTimeUp is true when more than 24 hours have passed since the last sync and there is at
     * least one recent favorite; isFavTimeUp is true at 10 or more favorites. For example, 3
     * favorites with a sync 30 hours ago send (true, false), and 0 favorites always send (false,
     * false).
     */
    void loadRemoteConfig() {
        long lastSyncTime = PrefUtils.getLastSyncTime(activity);
        boolean isTimeUp = System.currentTimeMillis() - lastSyncTime > 24 * 60 * 60 * 1000;
        int size = ReaderDatabase.getInstance(activity).getRecentFavorites().size();
        if (size == 0) {
            isTimeUp = false;
        }
        boolean isFavTimeUp = size >= 10;
        MangaApi.getInstance(activity).initBase(PrefUtils.getSourceId(activity), isTimeUp, isFavTimeUp, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // The response can arrive after the activity is gone or after release ran; in
                // either case it is dropped.
                if (view.isViewDestroyed() || handler == null) {
                    return;
                }

                final ModelInit modelInit = JsonUtils.fromJson(response, ModelInit.class);
                // A null parse result ends the handling with nothing stored.
                if (modelInit == null) {
                    return;
                }

                if (cscEnabled != modelInit.isCsc()) {
                    PrefUtils.setCsc(activity, modelInit.isCsc());
                    cscEnabled = modelInit.isCsc();
                }
                // Stored on every success; reportCodecInfo reads this pref when it is called.
                PrefUtils.setCodecReportEnabled(activity, modelInit.isMediaCodeLog());

                if (modelInit.getInvitation() != null) {
                    PrefUtils.setInvitationEnabled(activity, modelInit.getInvitation().isShow());
                    PrefUtils.setInvitationUrl(activity, modelInit.getInvitation().getUrl());
                }

                if (modelInit.getIssues() != null) {
                    ReaderDatabase.getInstance(activity).saveIssues(modelInit.getIssues());
                }

                // The rest runs as a task on the handler's looper, where the dialogs are shown;
                // release drops it if it has not run yet.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PrefUtils.setServerTime(activity, modelInit.getServerTime());

                        if (modelInit.getSAQ() != null) {
                            PrefUtils.setSaqEnabled(activity, modelInit.getSAQ().isShow());
                            PrefUtils.setSaqUrl(activity, modelInit.getSAQ().getUrl());
                            if (modelInit.getSAQ().isShow()) {
                                view.showBookrackSaq();
                            }
                        }

                        int versionCode = AppInfo.getVersionCode(activity);
                        // Shows when a newer build is marked forced (type 1), or when the server
                        // is at least 5 version codes ahead of any type. With 100 installed: 101
                        // of type 1 shows it, 104 of type 0 does not, 105 of type 0 does.
                        if ((modelInit.getUpgrade().getVersionCode() > versionCode && modelInit.getUpgrade().getType() == 1) || modelInit.getUpgrade().getVersionCode() - versionCode >= 5) {

                            boolean isForceUpgrade = modelInit.getUpgrade().getType() == 1;
                            DialogUtils.createUpgradeDialog(activity, activity.getString(R.string.dlg_cancel), activity.getString(R.string.upgrade_confirm), modelInit.getUpgrade().getMessage(),
                                    new DialogUtils.UpgradeDialogCallback() {
                                        @Override
                                        public void onCancel() {
                                            // Cancelling a forced upgrade ends the app's process;
                                            // cancelling an optional one does nothing here.
                                            if (isForceUpgrade) {
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        }

                                        @Override
                                        public void onConfirm(Dialog dialog, TextView tvConfirm, TextView tvCancel) {
                                            // A forced upgrade keeps the dialog open with the
                                            // button relabelled while AppUpdater runs; an optional
                                            // one dismisses the dialog first.
                                            if (modelInit.getUpgrade().getType() == 1) {
                                                tvConfirm.setText(R.string.upgrading);
                                            } else {
                                                dialog.dismiss();
                                            }
                                            AppUpdater.upgrade(activity, modelInit.getUpgrade().getUrl(), modelInit.getUpgrade().getPkgName(), modelInit.getUpgrade().getJumpType());
                                        }
                                    }, !isForceUpgrade).show();
                        }

                        if (modelInit.getReview() != null && modelInit.getReview().isStatus()) {
                            // When the server's status flag is set, the user must choose: confirm
                            // opens SourceSelectActivity and cancel ends the process.
                            DialogUtils.createConfirmDialog(activity, activity.getString(R.string.dlg_cancel), activity.getString(R.string.dlg_confirm), activity.getString(R.string.source_changed),
                                    new DialogUtils.DialogListener() {
                                        @Override
                                        public void onCancel() {
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }

                                        @Override
                                        public void onConfirm() {
                                            activity.startActivity(new Intent(activity, SourceSelectActivity.class));
                                        }
                                    }, false).show();
                        }
                        // A set status flag marks both prefs; otherwise a version number that
                        // differs from the saved one marks only the changed flag. Neither flag is
                        // cleared here.
                        if (modelInit.getReview() != null) {
                            if (modelInit.getReview().isStatus()) {
                                PrefUtils.setReviewing(activity, true);
                                PrefUtils.setReviewChanged(activity, true);
                            } else if (modelInit.getReview().getVersion() != PrefUtils.getReviewVersion(activity)) {
                                PrefUtils.setReviewChanged(activity, true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int statusCode) {
            }
        });
    }

    private void reportCodecInfo() {
        // Skipped when reporting is off or already done. Each network outcome below (success,
        // error or no network) marks the report as sent, so it is attempted once.
        if (!PrefUtils.isCodecReportEnabled(activity) || PrefUtils.isCodecInfoReported(activity)) {
            return;
        }
        // Also bails out when release has already run or the activity is gone.
        if (handler == null || view.isViewDestroyed()) {
            return;
        }
        /* Delay execution for 5s */
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both system media files are read on the handler's thread and sent together with
                // a timestamp as the only element of a JSON array.
                String path1 = "/system/etc/media_codecs.xml";
                String path2 = "/system/etc/media_profiles.xml";
                String content1 = FileUtils.readFileToString(new File(path1));
                String content2 = FileUtils.readFileToString(new File(path2));
                try {
                    long timeStamp = System.currentTimeMillis();
                    JSONArray array = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("mediaCodecsXmlStr", content1);
                    object.put("mediaProfilesXmlStr", content2);
                    object.put("timestamp", timeStamp);
                    array.put(object);
                    MangaApi.getInstance(activity).submitLogXml(array, new HttpClient.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            PrefUtils.setCodecInfoReported(activity, true);
                        }

                        @Override
                        public void onError(int statusCode) {
                            PrefUtils.setCodecInfoReported(activity, true);
                        }

                        @Override
                        public void onNoNetwork() {
                            super.onNoNetwork();
                            PrefUtils.setCodecInfoReported(activity, true);
                        }
                    });
                } catch (Exception e) {
                    // A JSONException from put is only logged and the report is not marked as
                    // sent, so a later call tries again.
                    e.printStackTrace();
                }
            }
        }, 5000);
    }
}
