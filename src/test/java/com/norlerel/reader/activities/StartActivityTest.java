/*
 * Launches StartActivity with the package's launch intent against a StubServer, with a freshly
 * dropped MangaApi instance. Unlike ServerTestSupport.startServer, no sources or source
 * preferences are stored beforehand. The tests check the first-run flag, the MangaService start
 * request and the default source the server supplies. They also check that the default never
 * overrides a user's pick and that the countdown or skip button leads to the next screen. The last
 * test exercises LooperTaskScheduler, the scheduler behind the countdown, on the main looper's
 * virtual clock.
 */
package com.norlerel.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.norlerel.reader.R;
import com.norlerel.reader.ServerTestSupport;
import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.activities.source.SourceSelectActivity;
import com.norlerel.reader.service.MangaService;
import com.norlerel.reader.thread.LooperTaskScheduler;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launch: countdown or skip, first-run setup, the server's default source, then the next screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private StubServer server;
    private final Context app = ServerTestSupport.context();

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.serve(new StubServer());
        // Drops MangaApi's static instance from the previous test, so nothing built for an earlier
        // application and address is reused.
        ServerTestSupport.resetSingleton(MangaApi.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private StartActivity launch() {
        // The launcher intent gives the activity the same intent Android would at launch; the
        // class itself is named explicitly.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    }

    private String next(StartActivity start) {
        // Robolectric removes each started intent from its queue, so every call returns the next
        // pending one, or null when none is pending.
        Intent next = shadowOf(start).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunTakesTheServersDefaultSourceAndOpensTheMainScreenAfterTheCountdown() {
        assertTrue(PrefUtils.isFirstLaunch(app));
        final StartActivity start = launch();

        assertFalse(PrefUtils.isFirstLaunch(app));
        // The service start is only recorded by the shadow; it does not run here.
        assertEquals(MangaService.class.getName(), shadowOf(start.getApplication()).getNextStartedService().getComponent().getClassName());
        // The server's reply comes back on other threads, and waitUntil keeps the main looper
        // running until the name is stored.
        ServerTestSupport.waitUntil(() -> !PrefUtils.getSourceName(app).isEmpty());
        assertEquals(1, PrefUtils.getSourceId(app));
        assertEquals("MangaHub", PrefUtils.getSourceName(app));
        // A source that only came from the server is not marked as chosen, so a later launch may
        // replace it.
        assertFalse(PrefUtils.isSourceSelected(app));

        // Nothing is started before the countdown ends; 4000 ms of looper time is enough for it to
        // finish.
        assertNull(next(start));
        ServerTestSupport.idleFor(4000);
        assertEquals(MainActivity.class.getName(), next(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void skipWithoutAnyStoredSourceOpensTheSourceChoice() {
        // With the server stopped, no default source can arrive and none is stored, so skip must
        // lead to the source choice.
        server.stop();
        StartActivity start = launch();
        start.findViewById(R.id.launch_screen_skip).performClick();
        assertEquals(SourceSelectActivity.class.getName(), next(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void theDefaultReplacesOnlyASourceTheUserDidNotPick() throws Exception {
        PrefUtils.setSourceId(app, 2);
        PrefUtils.setSourceSelected(app, true);
        launch();
        // This real-time pause gives the server's answer time to come back before idle() delivers
        // it; source 2 survives because it is marked selected.
        Thread.sleep(500);
        ServerTestSupport.idle();
        assertEquals(2, PrefUtils.getSourceId(app));

        // Once the selected flag is cleared, a second launch lets the server's default, 1, replace
        // source 2.
        PrefUtils.setSourceSelected(app, false);
        launch();
        ServerTestSupport.waitUntil(() -> PrefUtils.getSourceId(app) == 1);
    }

    /** The countdown's scheduler: a task put, from another thread, in place of a running one repeats alone. */
    @Test
    public void aRepeatingTaskThatReplacesARunningOneRepeatsOnlyAtItsOwnPace() {
        final LooperTaskScheduler timer = new LooperTaskScheduler(true);
        final List<String> ran = new ArrayList<>();
        timer.postRepeating(() -> {
            ran.add("first");
            // The replacement is posted from another thread while the first task is still running,
            // and join ensures it is posted before that run returns.
            Thread other = new Thread(() -> timer.postRepeating(() -> ran.add("second"), 0, 1000));
            other.start();
            try {
                other.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }, 0, 1000);
        ServerTestSupport.idleFor(3500);
        // The first task runs once at 0 ms and is then replaced. The second runs at 0, 1000, 2000
        // and 3000 ms, which is four runs within 3500 ms, and no repeat of the first follows.
        assertEquals(Arrays.asList("first", "second", "second", "second", "second"), ran);
    }
}
