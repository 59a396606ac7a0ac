/*
 * Drives the source picker under Robolectric against a local server. setUp points the app at the
 * server, drops the cached MangaApi and ReaderDatabase instances and fixes the country to US. Each
 * test opens the screen through openList, clicks a row and checks the stored preferences and what
 * the activity started. With a source id already stored, the pick restarts MangaService and the
 * screen only finishes; with none stored, the first pick opens MainActivity.
 */
package com.norlerel.reader.activities.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.widget.ListView;

import com.norlerel.reader.R;
import com.norlerel.reader.ServerTestSupport;
import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.service.MangaService;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing a source from the server's list. */
@RunWith(RobolectricTestRunner.class)
public class SourceSelectActivityTest {
    /**
     * Started anew in each setUp and stopped in tearDown, so no server state carries across tests.
     */
    private StubServer server;
    private final Context app = ServerTestSupport.context();

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.serve(new StubServer());
        ServerTestSupport.resetSingleton(MangaApi.class);
        ServerTestSupport.resetSingleton(ReaderDatabase.class);
        // The country filters the fetched list; openList relies on exactly two US sources coming
        // back.
        PrefUtils.setSourceCountry(app, "US");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen and waits for the US sources fetched from the server. */
    private ListView openList(SourceSelectActivity[] activity) {
        // The one-slot array hands the built activity back to the caller alongside the list, since
        // Java returns a single value.
        activity[0] = Robolectric.buildActivity(SourceSelectActivity.class).setup().get();
        final ListView list = activity[0].findViewById(R.id.lvSource);
        // The sources arrive from the server after setup returns, so the adapter is polled until
        // it holds both rows rather than read at once.
        ServerTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void aPickIsStoredAndTheServiceAndSourceObserversAreTold() {
        // A source id stored beforehand makes this a change of source: picking row 1 must replace
        // id 1 with 2.
        PrefUtils.setSourceId(app, 1);
        final boolean[] notified = {false};
        // The observer watches sourceUri and its descendants; the array lets the anonymous class
        // record the call for the assertion below.
        app.getContentResolver().registerContentObserver(ReaderDatabase.sourceUri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0] = true;
            }
        });
        SourceSelectActivity[] activity = new SourceSelectActivity[1];
        ListView list = openList(activity);

        // Row 1 is the second source, whose id 2, name and home type 2 are checked next.
        shadowOf(list).performItemClick(1);

        assertEquals(2, PrefUtils.getSourceId(app));
        assertEquals("ComicDen", PrefUtils.getSourceName(app));
        assertEquals(2, PrefUtils.getHomeType(app));
        assertTrue(PrefUtils.isSourceSelected(app));
        Intent service = shadowOf(activity[0].getApplication()).getNextStartedService();
        assertEquals(MangaService.class.getName(), service.getComponent().getClassName());
        // The service is started with extra "flag" set to 1; -1 as default makes a missing extra
        // fail the check.
        assertEquals(1, service.getIntExtra("flag", -1));
        assertTrue(notified[0]);
        // A change of source opens no new screen; the picker only finishes.
        assertNull(shadowOf(activity[0]).getNextStartedActivity());
        assertTrue(activity[0].isFinishing());
    }

    @Test
    public void theFirstPickOpensTheMainScreen() {
        SourceSelectActivity[] activity = new SourceSelectActivity[1];
        ListView list = openList(activity);
        // Row 0 is the first US source, so its id 1 is stored.
        shadowOf(list).performItemClick(0);
        assertEquals(1, PrefUtils.getSourceId(app));
        assertTrue(PrefUtils.isSourceSelected(app));
        assertEquals(MainActivity.class.getName(), shadowOf(activity[0]).getNextStartedActivity().getComponent().getClassName());
    }
}
