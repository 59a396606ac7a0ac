/*
 * Checks the reminder MangaService posts when it receives ACTION_TIME_TICK. The test moves the
 * default time zone so that the local hour is whatever it needs. Each check broadcasts a tick,
 * idles the main looper and reads notification id 3, where null means no reminder. The @After hook
 * restores the zone captured when the test instance was created, because TimeZone.setDefault
 * changes the whole process.
 */
package com.norlerel.reader.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norlerel.reader.ServerTestSupport;
import com.norlerel.reader.utils.NotificationHelper;
import com.norlerel.reader.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The evening reminder of MangaService, shown on the clock's tick. */
@RunWith(RobolectricTestRunner.class)
public class MangaServiceTest {
    private final Context app = ServerTestSupport.context();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the device to a zone where the local hour is now the given one. */
    private void localHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is wrapped into -12..11 hours. For hour 21 at 03 UTC: (21 - 3 + 12) mod 24 =
        // 6, and 6 - 12 = -6, so 03 - 6 wraps round to 21 local.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        TimeZone.setDefault(new SimpleTimeZone(offset * 3600000, "test"));
    }

    private Object reminderAfterTick(ShadowNotificationManager notifications) {
        // The tick goes out as a broadcast, so the service created by the test must still be
        // registered to receive it.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ServerTestSupport.idle();
        return notifications.getNotification(3);
    }

    @Test
    public void theReminderComesOnceAnEveningFrom21WhenTheAppWasUnusedForADay() throws Exception {
        ServerTestSupport.resetSingleton(NotificationHelper.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        PrefUtils.setServerTime(app, System.currentTimeMillis());
        Robolectric.buildService(MangaService.class).create();

        localHour(20);
        assertNull(reminderAfterTick(notifications));
        localHour(21);
        assertNotNull(reminderAfterTick(notifications));
        // Clearing id 3 first means the null at 23:00 proves no second reminder came that evening,
        // rather than reading the first one again.
        manager.cancelAll();
        localHour(23);
        assertNull(reminderAfterTick(notifications));
    }

    @Test
    public void noReminderWhenTheAppWasOpenedWithinTheDay() throws Exception {
        ServerTestSupport.resetSingleton(NotificationHelper.class);
        PrefUtils.setServerTime(app, System.currentTimeMillis());
        PrefUtils.saveLaunchTime(app);
        Robolectric.buildService(MangaService.class).create();
        localHour(22);
        assertNull(reminderAfterTick(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))));
    }
}
