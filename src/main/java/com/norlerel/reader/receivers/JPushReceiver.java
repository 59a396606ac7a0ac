/*
 * Turns custom push messages into notifications. onReceive accepts only the message-received
 * action, parses the extra JSON into a ModelPush and passes it, with its action, to handlePush.
 * handlePush filters by the current source's home type and then dispatches on the action type.
 * Types 0 and 1 report updates for favorites named in the push, and type 2 shows a link. Types 4,
 * 5 and 6 first load the cover bitmap, then post an image, recommendation or event notification
 * through the shared handler.
 */
package com.norlerel.reader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.norlerel.reader.db.Favorite;
import com.norlerel.reader.db.Source;
import com.norlerel.reader.model.ModelPush;
import com.norlerel.reader.model.ModelPushContent;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.NotificationHelper;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";

    /**
     * Bound to the looper of the thread that constructs the receiver; the image callbacks post
     * their notifications through it.
     */
    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals("cn.jpush.android.intent.MESSAGE_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            // Without extras, or while the stored source id is -1, the message is dropped before
            // any parsing.
            if (bundle == null || PrefUtils.getSourceId(context) == -1)
                return;
            String msg = bundle.getString("cn.jpush.android.EXTRA");
            final ModelPush pushMsg = JsonUtils.fromJson(msg, ModelPush.class);
            // A null parse result here, or a null action below, ends handling without any
            // notification.
            if (pushMsg == null)
                return;
            ModelPushContent action = pushMsg.getAction();
            if (action == null)
                return;
            handlePush(context, pushMsg, action, bundle);
        }
    }

    private void handlePush(Context context, ModelPush pushMsg, ModelPushContent action, Bundle bundle) {
        int actionType = action.getType();
        // The source is looked up once and used only for the home-type gate below.
        Source source = ReaderDatabase.getInstance(context).getSource(PrefUtils.getSourceId(context));
        // Types 1, 4, 5 and 6 are only handled when the current source has a home type other than 2
        if (!(source != null && source.getHomeType() != null && source.getHomeType() != 2)
                && (actionType == 1 || actionType == 4
                || actionType == 5 || actionType == 6)) {
            // For example, with home type 2 or no source at all, a type 5 push returns here, while
            // types 0 and 2 still reach the switch.
            return;
        }
        switch (actionType) {
            case 0:
            case 1:
                // Case 0 falls through to case 1, so both share this favorites match.
                String[] mangaIds = pushMsg.getMangaIds();
                List<String> showUpdate = new ArrayList<>();
                // Only ids that are also local favorites are kept: pushed ids [a, b] with
                // favorites a and c give [a]. The notification is shown even when no favorite
                // matches, but not when the push carries no id array.
                if (mangaIds != null) {
                    List<String> pushedIds = Arrays.asList(mangaIds);
                    for (Favorite favorite : ReaderDatabase.getInstance(context).getLocalFavorites()) {
                        if (pushedIds.contains(favorite.getMangaId()))
                            showUpdate.add(favorite.getMangaId());
                    }
                    NotificationHelper.getInstance(context).showUpdateNotification(showUpdate);
                }
                break;
            case 2:
                // The link comes from the action's value, while the title and message come from
                // the push bundle, not from the JSON.
                String url = action.getVal();
                String title = bundle.getString("cn.jpush.android.TITLE");
                String message = bundle.getString("cn.jpush.android.MESSAGE");
                NotificationHelper.getInstance(context).showLinkNotification(title, message, url);
                break;
            case 4:
                String imageUrl = pushMsg.getCover();
                final String imageTitle = bundle.getString("cn.jpush.android.TITLE");
                final String imageMessage = bundle.getString("cn.jpush.android.MESSAGE");
                // Loading is asynchronous; if the image fails, onFailureImpl does nothing and no
                // notification appears.
                JsonUtils.loadBitmap(Uri.parse(imageUrl), new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap == null)
                            return;
                        try {
                            // The subscriber's bitmap belongs to the image pipeline and is
                            // released once this callback returns, so an immutable copy is made
                            // before it is handed to another thread.
                            final Bitmap tmp = bitmap.copy(bitmap.getConfig(),
                                    false);
                            // Posting moves the notification onto the handler's thread, and the
                            // runnable keeps the copied bitmap reachable until then.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationHelper.getInstance(context).showImageNotification(imageTitle, imageMessage, tmp);
                                }
                            });
                        } catch (Exception e) {
                            // Any exception from copying or posting is only logged, and the
                            // notification is skipped.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                    }
                });
                break;
            case 5:
                String reUrl = action.getVal();
                // This follows the same pattern as type 4, but the recommendation also carries the
                // action's URL alongside the cover image.
                String cover = pushMsg.getCover();
                final String reTitle = bundle.getString("cn.jpush.android.TITLE");
                final String reMsg = bundle.getString("cn.jpush.android.MESSAGE");
                JsonUtils.loadBitmap(Uri.parse(cover), new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap == null)
                            return;
                        try {
                            final Bitmap tmp = bitmap.copy(bitmap.getConfig(),
                                    false);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationHelper.getInstance(context).showRecommendNotification(reTitle, reMsg, reUrl, tmp);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                    }
                });
                break;
            case 6:
                String eventUrl = action.getVal();
                String eventImageUrl = pushMsg.getCover();
                String eventTitle = bundle.getString("cn.jpush.android.TITLE");
                String eventMessage = bundle.getString("cn.jpush.android.MESSAGE");
                // Type 6 repeats the same load, copy and post sequence for an event notification
                // with its URL.
                JsonUtils.loadBitmap(Uri.parse(eventImageUrl), new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap == null)
                            return;
                        try {
                            final Bitmap tmp = bitmap.copy(bitmap.getConfig(),
                                    false);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationHelper.getInstance(context).showEventNotification(eventTitle, eventMessage, eventUrl, tmp);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                    }
                });
                break;
            // Type 3 and any other value land here and are ignored without a notification.
            default:
                break;
        }
    }
}
