/*
 * Delivers a push message through JPushInterface.deliverMessage under Robolectric and checks the
 * notification it leaves and the intent that notification would start. setUp resets the
 * NotificationHelper and ReaderDatabase singletons, so nothing from another test's application
 * carries over. It then keeps a shadow of the notification manager so posted notifications can be
 * read by id.
 */
package com.norlerel.reader.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norlerel.reader.ServerTestSupport;
import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.utils.NotificationHelper;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.jpush.android.api.JPushInterface;

/** A push message arriving through JPush's broadcast becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
    private final Context app = ServerTestSupport.context();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.resetSingleton(NotificationHelper.class);
        ServerTestSupport.resetSingleton(ReaderDatabase.class);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aLinkMessageBecomesANotificationOpeningThePage() {
        PrefUtils.setSourceId(app, 1);
        JPushInterface.deliverMessage(app, "News", "A new season", "{\"action\":{\"type\":2,\"val\":\"https://news.example/season\"}}");
        // Idling the main looper lets work posted by the receiver finish before the notification
        // is read.
        ServerTestSupport.idle();

        // getNotification gives null when nothing was posted under id 2, and the next line then
        // fails.
        Notification notification = notifications.getNotification(2);
        Intent link = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        // For an action of type 2, the test expects skip_type 4, the action's val as the url extra
        // and the message title as the title extra.
        assertEquals(4, link.getIntExtra("skip_type", 0));
        assertEquals("https://news.example/season", link.getStringExtra("url"));
        assertEquals("News", link.getStringExtra("title"));
    }
}
