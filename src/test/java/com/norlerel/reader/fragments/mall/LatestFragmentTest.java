/*
 * Robolectric tests of LatestFragment on the mall's page index 1. The first test loads a page of
 * six of source 1's books and then one more after scrolling to the end. The second test holds a
 * next-page request, drops the network and rebuilds the mall's pages, then checks that a refresh
 * of the rebuilt list is still answered. Each test stops the stub server in finally.
 */
package com.norlerel.reader.fragments.mall;

import static com.norlerel.reader.ServerTestSupport.child;
import static com.norlerel.reader.ServerTestSupport.context;
import static com.norlerel.reader.ServerTestSupport.holdRequests;
import static com.norlerel.reader.ServerTestSupport.idle;
import static com.norlerel.reader.ServerTestSupport.scrollToEnd;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.waitForRequests;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;

import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.adapter.LatestAdapter;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.CountDownLatch;

/** The mall's latest updates tab. */
@RunWith(RobolectricTestRunner.class)
public class LatestFragmentTest {

    @Test
    public void pagesTheSourcesLatestUpdates() throws Exception {
        StubServer server = startServer();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            MallFragment mall = (MallFragment) main.getSupportFragmentManager().findFragmentByTag("MallFragment");
            // Once the pager is switched, the wait below checks for the child fragment and its
            // list.
            mall.vpMall.setCurrentItem(1);
            waitUntil(() -> child(mall, LatestFragment.class) != null && child(mall, LatestFragment.class).gvLatest != null);
            LatestFragment latest = child(mall, LatestFragment.class);
            // The pull-to-refresh wrapper holds the RecyclerView whose adapter is checked.
            RecyclerView list = latest.gvLatest.getRefreshableView();
            LatestAdapter adapter = (LatestAdapter) list.getAdapter();

            // Source 1 has seven books, newest first: a page of six, then one more.
            waitUntil(() -> adapter.getItemCount() == 6 + 1 && !latest.gvLatest.isRefreshing());
            // The adapter counts one item more than the books it holds, so six books give a count
            // of seven, and getLatest indexes only the books.
            assertEquals("Star Runner", adapter.getLatest(0).getName());
            scrollToEnd(list);
            // After scrolling, seven books give a count of eight.
            waitUntil(() -> adapter.getItemCount() == 7 + 1);
            assertEquals("Iron Chef Boy", adapter.getLatest(6).getName());
            main.finish();
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNextPageLeftWithoutNetworkWhileTheTabIsRebuiltLetsLaterLoadsThrough() throws Exception {
        StubServer server = startServer();
        // Held requests cannot go out until this latch is counted down. The finally block counts
        // it down too, so nothing stays blocked if an assertion fails.
        CountDownLatch gate = new CountDownLatch(1);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MallFragment mall = (MallFragment) controller.get().getSupportFragmentManager().findFragmentByTag("MallFragment");
            mall.vpMall.setCurrentItem(1);
            waitUntil(() -> child(mall, LatestFragment.class) != null && child(mall, LatestFragment.class).gvLatest != null);
            LatestFragment latest = child(mall, LatestFragment.class);
            RecyclerView list = latest.gvLatest.getRefreshableView();
            // The first page must be loaded and the refresh finished before the next-page request
            // is held.
            waitUntil(() -> list.getAdapter().getItemCount() == 6 + 1 && !latest.gvLatest.isRefreshing());

            // The next page is asked for, and the network drops before the request goes out.
            holdRequests(gate);
            // Scrolling to the end starts a next-page load, which the gate holds.
            scrollToEnd(list);
            ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The connected network info is kept so it can be restored later.
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            // A disconnected Wi-Fi info becomes the active network while the request is still
            // held.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            // Meanwhile a source is picked: back on the main screen, the mall builds its pages again.
            context().getContentResolver().notifyChange(ReaderDatabase.sourceUri, null);
            // Idling runs the work that the source change posts to the main looper.
            idle();
            // Pausing and resuming the activity makes the mall build its pages again. The
            // assertion after it shows that the list view was replaced.
            controller.pause().resume();
            assertNotSame(list, latest.gvLatest.getRefreshableView());
            // Opening the gate lets the held next-page request out while the network is marked
            // down, and waitForRequests then waits for it.
            gate.countDown();
            waitForRequests();

            // With the network back, a refresh of the rebuilt page is answered.
            shadowOf(connectivity).setActiveNetworkInfo(online);
            // The refresh goes to the rebuilt list. It must still be answered even though the load
            // started by the old list was left offline.
            latest.gvLatest.setRefreshing(true);
            waitUntil(() -> !latest.gvLatest.isRefreshing());
            // The adapter is read from the current view, not from the old list kept in the local
            // variable.
            assertEquals("Star Runner", ((LatestAdapter) latest.gvLatest.getRefreshableView().getAdapter()).getLatest(0).getName());
            controller.get().finish();
        } finally {
            // Counting down a latch already at zero does nothing, so this call only releases the
            // hold when the test failed before opening it.
            gate.countDown();
            server.stop();
        }
    }
}
