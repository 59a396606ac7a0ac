/*
 * Runs MainActivity under Robolectric against a StubServer that each test starts in setUp and that
 * tearDown stops. One test walks the bottom bar and checks that exactly one tab icon is selected
 * and only the matching fragment is visible. Another posts an event notification and feeds its
 * saved content intent to the activity, first at creation and then as a new intent. The third
 * swaps in a server that offers a questions entry and follows its button to a WebViewActivity.
 * assertShown and assertDetails hold the shared checks, and assertShown idles the main looper
 * first so posted fragment work has run.
 */
package com.norlerel.reader.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;

import com.norlerel.reader.R;
import com.norlerel.reader.ServerTestSupport;
import com.norlerel.reader.activities.WebViewActivity;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.utils.NotificationHelper;
import com.norlerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main shell: its tabs and the deep links that notifications open. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced in theServersQuestionsPageOpensFromTheBookrack, so tearDown stops whichever server
     * is current.
     */
    private StubServer server;
    private final Context app = ServerTestSupport.context();

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer();
        // Drops the process-wide NotificationHelper so the getInstance(app) call in a test does
        // not return one left from an earlier test.
        ServerTestSupport.resetSingleton(NotificationHelper.class);
    }

    @After
    public void tearDown() {
        // Lets ButterKnife's click debouncing (a posted runnable) finish before the next test.
        ServerTestSupport.idle();
        server.stop();
    }

    /**
     * tab indexes icons as 0 bookrack, 1 mall and 2 account, and only that icon may be selected.
     * Fragments not yet added are skipped, and each added one must be visible exactly when its tag
     * equals shown. For example, after the bookrack click, tab 0 with "BookrackFragment" requires
     * the already added mall fragment to be hidden.
     */
    private void assertShown(MainActivity main, int tab, String shown) {
        ServerTestSupport.idle();
        FragmentManager fragments = main.getSupportFragmentManager();
        int[] icons = {R.id.ivBookrack, R.id.ivMall, R.id.ivAccount};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(i == tab, main.findViewById(icons[i]).isSelected());
        }
        for (String tag : new String[]{"BookrackFragment", "MallFragment", "AccountFragment"}) {
            if (fragments.findFragmentByTag(tag) != null) {
                // The tag is the failure message, so a wrongly shown or hidden fragment names
                // itself.
                assertEquals(tag, tag.equals(shown), !fragments.findFragmentByTag(tag).isHidden());
            }
        }
    }

    @Test
    public void theMallShowsFirstAndTheBottomBarSwitchesTabs() {
        // setup() takes the activity through create, start and resume, and the mall (tab 1) must
        // be showing with no click at all.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown(main, 1, "MallFragment");
        main.findViewById(R.id.ivBookrack).performClick();
        assertShown(main, 0, "BookrackFragment");
        // The account tab is clicked through its rlAccount layout, while assertShown still checks
        // the ivAccount icon's selected state.
        main.findViewById(R.id.rlAccount).performClick();
        assertShown(main, 2, "AccountFragment");
        main.findViewById(R.id.ivMall).performClick();
        assertShown(main, 1, "MallFragment");
    }

    @Test
    public void anEventNotificationOpensItsMangaDetails() {
        NotificationHelper.getInstance(app).showEventNotification("Event", "Read it", "m1", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Reads back the notification posted under id 8 and the intent saved in its content
        // PendingIntent, which is the link both deliveries below use.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
        Intent link = shadowOf(notification.contentIntent).getSavedIntent();

        // Cold start from the notification, then the same link reaching the running screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        // getNextStartedActivity removes the intent it returns, so the check after newIntent sees
        // only the activity started by that second delivery.
        assertDetails(shadowOf(controller.get()).getNextStartedActivity());
        // Delivers the same link to the already running activity, the path taken when the
        // notification is tapped while the screen is open.
        controller.newIntent(link);
        assertDetails(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void theServersQuestionsPageOpensFromTheBookrack() throws Exception {
        // The default server is stopped first so only the one offering the "SAQ" entry answers.
        server.stop();
        server = ServerTestSupport.startServerShowing("SAQ", "https://help.example/questions");

        // Opened on the bookrack, as a notification link does; the start-up call shows the button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("skip_type", 3)).setup().get();
        // The button appears only once the start-up call has been answered, so this polls for it
        // rather than checking once.
        ServerTestSupport.waitUntil(() -> main.findViewById(R.id.fl_saq) != null && main.findViewById(R.id.fl_saq).isShown());
        main.findViewById(R.id.fl_saq).performClick();

        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://help.example/questions", page.getStringExtra("url"));
    }

    /**
     * getIntExtra falls back to 0 when event_source is missing or not an int, so reading 7 already
     * shows an int was put. The instanceof check states that type outright.
     */
    private void assertDetails(Intent details) {
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("m1", details.getStringExtra("manga_id"));
        assertEquals(7, details.getIntExtra("event_source", 0));
        assertTrue(details.getExtras().get("event_source") instanceof Integer);
    }
}
