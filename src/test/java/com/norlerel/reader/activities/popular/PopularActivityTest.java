/*
 * Loads PopularActivity's first page from a StubServer, scrolls to the end of the list and waits
 * for the next page to add one item. The server is stopped in a finally block, so a timed-out wait
 * does not leave it running for later tests.
 */
package com.norlerel.reader.activities.popular;

import static com.norlerel.reader.ServerTestSupport.scrollToEnd;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.norlerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The popular list of the chosen source. */
@RunWith(RobolectricTestRunner.class)
public class PopularActivityTest {

    @Test
    public void pagesThroughTheSourcesPopularBooks() throws Exception {
        StubServer server = startServer();
        try {
            PopularActivity activity = Robolectric.buildActivity(PopularActivity.class).setup().get();
            RecyclerView list = activity.gvPopular.getRefreshableView();
            // Source 1 has seven books: a page of six, then the last one.
            waitUntil(() -> list.getAdapter().getItemCount() == 7 && !activity.gvPopular.isRefreshing());
            scrollToEnd(list);
            // The count rising from 7 to 8 shows the scroll fetched the following page.
            waitUntil(() -> list.getAdapter().getItemCount() == 8);
            activity.finish();
        } finally {
            server.stop();
        }
    }
}
