/*
 * Posts the app's notifications through one process-wide instance that holds the application
 * context. Construction creates two notification channels on Android 8 and later and registers a
 * receiver for the delete broadcasts. Each show method returns early when PrefUtils reports
 * notifications off. Otherwise it fills a custom RemoteViews layout, builds a MainActivity intent
 * carrying a skip_type extra, and posts under a fixed id, so a newer notice of the same kind
 * replaces the older one. Download progress uses the low-importance channel, and every other
 * notice uses the default one.
 */
package com.norlerel.reader.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.db.Chapter;
import com.norlerel.reader.db.Favorite;
import com.norlerel.reader.db.MangaDetailBase;
import com.norlerel.reader.utils.database.ReaderDatabase;

import java.util.List;

public class NotificationHelper {
    private static final String TAG = "NotificationHelper";
    public final int modeNone = 0;
    public final int modeSingle = 1;
    public final int modeMulti = 2;
    public final int modeDone = 3;
    public NotificationManager notificationManager;
    public ButtonBroadcastReceiver buttonReceiver;

    private Context appContext;

    private static volatile NotificationHelper instance;

    /**
     * Each call locks on the class, and only the first caller's context is used to build the
     * instance; later contexts are ignored.
     */
    public static NotificationHelper getInstance(Context context) {
        synchronized (NotificationHelper.class) {
            if (instance == null) {
                instance = new NotificationHelper(context);
            }
            return instance;
        }
    }


    private NotificationHelper(Context context) {
        // Only the application context is kept, so the singleton holds no reference to an
        // activity.
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8+ shows no notification without a channel; progress goes to a quiet one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("manga", appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            notificationManager.createNotificationChannel(new NotificationChannel("manga_progress", appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        registerButtonReceiver();
    }

    /**
     * The receiver lives as long as the application context; each call registers another instance
     * and replaces the field.
     */
    public void registerButtonReceiver() {
        buttonReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.notifications.intent.action.connect");
        appContext.registerReceiver(buttonReceiver, intentFilter);
    }

    // 通知被清除时的广播
    public class ButtonBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action matches the clear intents built below. For ButtonId 1, the switch reads
            // clear_type, which each notice kind sets to its own value: 1 single update, 2 multi
            // update, 3 recall, 5 success, 6 failure, 7 progress.
            if (intent.getAction().equals("com.notifications.intent.action.connect")) {
                int buttonId = intent.getIntExtra("ButtonId", 0);
                if (buttonId == 1) {
                    switch (intent.getIntExtra("clear_type", -1)) {
                       default:
                           break;
                    }
                }
            }

        }
    }

    /**
     * Uses the default-importance "manga" channel; on Android versions before 8, the priority
     * rather than a channel ranks the notice.
     */
    private NotificationCompat.Builder createBuilder() {
        NotificationCompat.Builder b = new NotificationCompat.Builder(appContext, "manga");
        b.setPriority(NotificationCompat.PRIORITY_MAX).setOngoing(true);
        return b;
    }

    /**
     * Minimum priority and the low-importance channel keep frequent progress updates quiet.
     */
    private NotificationCompat.Builder createSilentBuilder() {
        NotificationCompat.Builder b = new NotificationCompat.Builder(appContext, "manga_progress");
        b.setPriority(NotificationCompat.PRIORITY_MIN).setOngoing(true);
        return b;
    }

    /**
     * Ids used here: 1 update, 2 link, 3 recall, 4 download success, 5 download failure, 7 image,
     * 8 recommendation and event, 16 progress.
     */
    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }
    /**
     * 发送漫画更新通知
     */
    public void showUpdateNotification(List<String> mangaIds) {
        if (!PrefUtils.isNotifyEnabled(appContext)) return;

        NotificationCompat.Builder b = createBuilder();
        // The package given must be the one whose resources contain this layout and the view ids
        // set below.
        RemoteViews remoteView = new RemoteViews("com.norlerel.reader", R.layout.notify_update);
        remoteView.setTextViewText(R.id.tv_notify_btn, appContext.getString(R.string.notify_read));

        // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in its task has the activities
        // above it closed instead of a new one being stacked.
        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent clearIntent = new Intent("com.notifications.intent.action.connect");
        clearIntent.putExtra("ButtonId", 1);

        // A single id opens that manga with skip_type 2 and names it from its favorite record.
        // More than one id uses skip_type 3 and shows the count, so four ids give the multi
        // summary formatted with 4. An empty list posts nothing.
        if (mangaIds.size() == 1) { //如果是只是更新了一本漫画
            intent.putExtra("skip_type", 2);
            intent.putExtra("manga_id", mangaIds.get(0));
            Favorite favorite = ReaderDatabase.getInstance(appContext).getFavorite(mangaIds.get(0));
            // Returns before anything is posted, so an id with no favorite record produces no
            // notice.
            if (favorite == null) return; //漫画不存在 不再继续弹出更新提醒
            remoteView.setTextViewText(R.id.tv_notify_title,
                    appContext.getString(R.string.notify_update_single_title, favorite.getName()));

            remoteView.setTextViewText(R.id.tv_notify_summary, appContext.getString(R.string.notify_update_single_summary));
            clearIntent.putExtra("clear_type", 1);
        } else if (mangaIds.size() > 1)  { //更新了多本漫画
            intent.putExtra("skip_type", 3);
            remoteView.setTextViewText(R.id.tv_notify_title, appContext.getString(R.string.notify_update_multi_title));
            remoteView.setTextViewText(R.id.tv_notify_summary,
                    appContext.getString(R.string.notify_update_multi_summary, mangaIds.size()));
            clearIntent.putExtra("clear_type", 2);
        } else return;
        b.setContent(remoteView);
        b.setContentIntent(PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        b.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);
        Notification n = b.build();
        // Assigning the field replaces the flags build() set, leaving only auto-cancel;
        // DEFAULT_ALL asks for the default sound, vibration and lights.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        n.defaults = Notification.DEFAULT_ALL;
        // Swiping the notice away sends the clear broadcast to ButtonBroadcastReceiver.
        n.deleteIntent = PendingIntent.getBroadcast(appContext, 0, clearIntent, 0);

        notificationManager.notify(1, n);
    }


    /**
     * 发送带链接的通知
     */
    public void showLinkNotification(String title, String message, String url) {
        if (!PrefUtils.isNotifyEnabled(appContext)) return;

        NotificationCompat.Builder b = createBuilder();
        RemoteViews remoteView = new RemoteViews("com.norlerel.reader", R.layout.notify_update);

        remoteView.setTextViewText(R.id.tv_notify_btn, appContext.getString(R.string.notify_view));

        // The message becomes the visible title, the title parameter only travels in the intent
        // extras together with url, and the summary line is hidden.
        remoteView.setTextViewText(R.id.tv_notify_title, message);
        remoteView.setViewVisibility(R.id.tv_notify_summary, View.GONE);

        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("skip_type", 4);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        b.setContent(remoteView);
        b.setContentIntent(PendingIntent.getActivity(appContext, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        b.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);

        Notification n = b.build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        n.defaults = Notification.DEFAULT_ALL;
        notificationManager.notify(2, n);
    }


    /**
     * 发送带图片的通知
     */
    public void showImageNotification(String title, String content, Bitmap bmp) {
        if (!PrefUtils.isNotifyEnabled(appContext)) return;

        NotificationCompat.Builder b = createBuilder();
        RemoteViews remoteView = new RemoteViews("com.norlerel.reader", R.layout.notify_update);

        // The button and its divider are hidden, and the bitmap fills the icon slot.
        remoteView.setViewVisibility(R.id.tv_notify_btn, View.GONE);
        remoteView.setViewVisibility(R.id.iv_notify_btn_split, View.GONE);
        remoteView.setTextViewText(R.id.tv_notify_title, title);
        remoteView.setImageViewBitmap(R.id.iv_notify_icon, bmp);
        remoteView.setTextViewText(R.id.tv_notify_summary, content);

        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("skip_type", 9);
        b.setContent(remoteView);
        b.setContentIntent(PendingIntent.getActivity(appContext, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        b.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);

        Notification n = b.build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        n.defaults = Notification.DEFAULT_ALL;

        notificationManager.notify(7, n);
        // bmp is recycled once posted, so the caller must hand over a bitmap it no longer needs
        // and not draw it afterwards; a null bmp throws before this point.
        bmp.recycle();
    }

    /**
     * 发送推荐通知
     */
    public void showRecommendNotification(String title, String content, String recommendId, Bitmap bmp) {
        if (!PrefUtils.isNotifyEnabled(appContext)) return;

        NotificationCompat.Builder b = createBuilder();
        RemoteViews remoteView = new RemoteViews("com.norlerel.reader", R.layout.notify_update);

        remoteView.setViewVisibility(R.id.tv_notify_btn, View.GONE);
        remoteView.setViewVisibility(R.id.iv_notify_btn_split, View.GONE);
        remoteView.setTextViewText(R.id.tv_notify_title, title);
        remoteView.setImageViewBitmap(R.id.iv_notify_icon, bmp);
        remoteView.setTextViewText(R.id.tv_notify_summary, content);

        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("skip_type", 16);
        intent.putExtra("recommend_id", recommendId);

        b.setContent(remoteView);
        b.setContentIntent(PendingIntent.getActivity(appContext, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        b.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);
        Notification n = b.build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        n.defaults = Notification.DEFAULT_ALL;

        // This uses the same id 8 as showEventNotification, so the newer of the two replaces the
        // other.
        notificationManager.notify(8, n);
        bmp.recycle();
    }


    /**
     * 显示活动通知
     */
    public void showEventNotification(String title, String content, String mangaId, Bitmap bmp) {
        if (!PrefUtils.isNotifyEnabled(appContext)) return;

        NotificationCompat.Builder b = createBuilder();
        RemoteViews remoteView = new RemoteViews("com.norlerel.reader", R.layout.notify_update);

        remoteView.setViewVisibility(R.id.tv_notify_btn, View.GONE);
        remoteView.setViewVisibility(R.id.iv_notify_btn_split, View.GONE);
        remoteView.setTextViewText(R.id.tv_notify_title, title);
        remoteView.setImageViewBitmap(R.id.iv_notify_icon, bmp);
        remoteView.setTextViewText(R.id.tv_notify_summary, content);

        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("skip_type", 17);
        intent.putExtra("manga_id", mangaId);
        intent.putExtra("event_source", 7);

        b.setContent(remoteView);
        b.setContentIntent(PendingIntent.getActivity(appContext, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        b.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);
        Notification n = b.build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        n.defaults = Notification.DEFAULT_ALL;

        notificationManager.notify(8, n);
        bmp.recycle();

    }

    /**
     * 发送召回提醒
     */
    public void showRecallNotification() {
        if (!PrefUtils.isNotifyEnabled(appContext)) return;
        // Math.random is in [0, 1), so index is 0, 1 or 2 (0.72 × 3 = 2.16 gives 2); both string
        // arrays need at least three entries.
        int index = (int) (Math.random() * 3);
        String[] title = appContext.getResources().getStringArray(R.array.recall_title);
        String[] summary = appContext.getResources().getStringArray(R.array.recall_summary);

        NotificationCompat.Builder b = createBuilder();
        RemoteViews remoteView = new RemoteViews("com.norlerel.reader", R.layout.notify_update);
        remoteView.setTextViewText(R.id.tv_notify_btn, appContext.getString(R.string.notify_view));

        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent clearIntent = new Intent("com.notifications.intent.action.connect");
        clearIntent.putExtra("ButtonId", 1);
        intent.putExtra("skip_type", 5);

        remoteView.setTextViewText(R.id.tv_notify_title, title[index]);
        remoteView.setTextViewText(R.id.tv_notify_summary, summary[index]);
        clearIntent.putExtra("clear_type", 3);

        b.setContent(remoteView);
        b.setContentIntent(PendingIntent.getActivity(appContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        b.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);
        Notification n = b.build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        n.defaults = Notification.DEFAULT_ALL;
        n.deleteIntent = PendingIntent.getBroadcast(appContext, 0, clearIntent, 0);
        notificationManager.notify(3, n);

        // The showing is recorded only after notify, and only when notifications are enabled,
        // since the method returns early otherwise.
        PrefUtils.markRecallShown(appContext);
    }


    /**
     * 发送下载成功消息
     */
    public void showDownloadSuccess(String id) {
        if (!PrefUtils.isNotifyEnabled(appContext)) return;

        MangaDetailBase mangaDetailBase = ReaderDatabase.getInstance(appContext).getMangaDetail(id);
        // Without a stored manga detail, nothing is posted.
        if (mangaDetailBase == null) return;

        NotificationCompat.Builder b = createBuilder();
        RemoteViews remoteView = new RemoteViews("com.norlerel.reader", R.layout.notify_download);
        remoteView.setTextViewText(R.id.tv_notify_btn, appContext.getString(R.string.notify_read));

        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("skip_type", 7);
        intent.putExtra("manga_id", mangaDetailBase.getMangaId());
        intent.putExtra("manga_name", mangaDetailBase.getName());

        remoteView.setTextViewText(R.id.tv_notify_title, mangaDetailBase.getName());
        // This shares the notify_download layout with the failure notice; the two summary views
        // are toggled so only the success text shows.
        remoteView.setViewVisibility(R.id.tv_notify_summary_success, View.VISIBLE);
        remoteView.setViewVisibility(R.id.tv_notify_summary_failed, View.GONE);

        Intent clearIntent = new Intent("com.notifications.intent.action.connect");
        clearIntent.putExtra("ButtonId", 1);
        clearIntent.putExtra("clear_type", 5);

        b.setContent(remoteView);
        b.setContentIntent(PendingIntent.getActivity(appContext, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        b.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);
        Notification n = b.build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        n.defaults = Notification.DEFAULT_ALL;
        n.deleteIntent = PendingIntent.getBroadcast(appContext, 0, clearIntent, 0);
        notificationManager.notify(4, n);
    }

    /**
     * 发送下载失败消息
     */
    public void showDownloadFailed(String id) {
        if (!PrefUtils.isNotifyEnabled(appContext)) return;

        MangaDetailBase mangaDetailBase = ReaderDatabase.getInstance(appContext).getMangaDetail(id);
        if (mangaDetailBase == null) return;

        NotificationCompat.Builder b = createBuilder();
        RemoteViews remoteView = new RemoteViews("com.norlerel.reader", R.layout.notify_download);
        remoteView.setTextViewText(R.id.tv_notify_btn, appContext.getString(R.string.notify_view));

        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("skip_type", 8);
        intent.putExtra("manga_id", mangaDetailBase.getMangaId());
        intent.putExtra("manga_name", mangaDetailBase.getName());

        remoteView.setTextViewText(R.id.tv_notify_title, mangaDetailBase.getName());
        remoteView.setViewVisibility(R.id.tv_notify_summary_success, View.GONE);
        remoteView.setViewVisibility(R.id.tv_notify_summary_failed, View.VISIBLE);

        Intent clearIntent = new Intent("com.notifications.intent.action.connect");
        clearIntent.putExtra("ButtonId", 1);
        clearIntent.putExtra("clear_type", 6);

        b.setContent(remoteView);
        b.setContentIntent(PendingIntent.getActivity(appContext, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        b.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);
        Notification n = b.build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        n.defaults = Notification.DEFAULT_ALL;
        n.deleteIntent = PendingIntent.getBroadcast(appContext, 0, clearIntent, 0);
        notificationManager.notify(5, n);
    }

    /**
     * 发送下载进度消息
     */
    public void showDownloadProgress(String mid, int finishCnt, int taskCnt, int status) {
        if (!PrefUtils.isNotifyEnabled(appContext)) return;

        // 只在下载中状态显示进度
        if (status != Chapter.DOWNLOAD_STATE_DOWNLOADING) {
            return;
        }
        MangaDetailBase mangaDetailBase = ReaderDatabase.getInstance(appContext).getMangaDetail(mid);
        if (mangaDetailBase == null) return;

        // When both counts are zero, the manga detail's stored counts are used, provided both of
        // them are present.
        if (taskCnt == 0 && finishCnt == 0 && mangaDetailBase.getSuccessNumber() != null && mangaDetailBase.getTaskDetailNumber() != null) {
            finishCnt = mangaDetailBase.getSuccessNumber();
            taskCnt = mangaDetailBase.getTaskDetailNumber();
        }
        // This guards the division below: with no tasks, the bar shows 0 of 1 and the text reads
        // 0%.
        if (taskCnt == 0) {
            taskCnt = 1;
            finishCnt = 0;
        }

        NotificationCompat.Builder b = createSilentBuilder();
        RemoteViews remoteView = new RemoteViews("com.norlerel.reader", R.layout.notify_downloading);

        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Tapping opens MainActivity with skip_type 8, the same value the failure notice uses.
        intent.putExtra("skip_type", 8);
        intent.putExtra("manga_id", mangaDetailBase.getMangaId());
        intent.putExtra("manga_name", mangaDetailBase.getName());

        remoteView.setTextViewText(R.id.tv_notify_title, mangaDetailBase.getName());
        // Integer math truncates the percentage: 7 of 20 gives 35%, and 1 of 3 gives 33%.
        remoteView.setTextViewText(R.id.tv_notify_progress, finishCnt * 100 / taskCnt + "%");
        remoteView.setProgressBar(R.id.pb_downloading, taskCnt, finishCnt, false);

        Intent clearIntent = new Intent("com.notifications.intent.action.connect");
        clearIntent.putExtra("ButtonId", 1);
        clearIntent.putExtra("clear_type", 7);

        b.setContent(remoteView);
        b.setContentIntent(PendingIntent.getActivity(appContext, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Unlike the other show methods, flags are not reassigned after build(), so the notice
        // stays ongoing and a tap does not cancel it; posting again under id 16 updates it in
        // place.
        b.setOngoing(true);
        b.setAutoCancel(false);
        Notification n = b.setSmallIcon(R.mipmap.ic_notificationicon).build();

        n.deleteIntent = PendingIntent.getBroadcast(appContext, 0, clearIntent, 0);
        notificationManager.notify(16, n);
    }


}
