/*
 * Exercises the category book list against a StubServer seeded with extra books. It covers the
 * default hot sort, paging on scroll, the update, chapter and complete sorts, switching source,
 * and latest-updates mode. Each test builds its own server and activity, and tearDown finishes the
 * activity before stopping the server. Results arrive asynchronously, so checks wait until the
 * RecyclerView adapter's count and first item match before asserting.
 */
package com.norlerel.reader.activities.category;

import static com.norlerel.reader.ServerTestSupport.book;
import static com.norlerel.reader.ServerTestSupport.context;
import static com.norlerel.reader.ServerTestSupport.scrollToEnd;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norlerel.reader.R;
import com.norlerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The category book list against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    private StubServer server;
    private CategoryActivity activity;

    @After
    public void tearDown() {
        activity.finish();
        server.stop();
    }

    @Test
    public void sortsSwitchesSourceAndPagesOn() throws Exception {
        // Source 1 has three Action books of its own; eight more make two pages of six.
        List<JsonObject> extra = new ArrayList<>();
        // Each extra book gets a hot value of 101 to 108. x8 gets the largest time value and x7
        // the largest last argument. Those two picks make Extra 8 lead the update sort and Extra 7
        // lead the chapters sort.
        for (int i = 1; i <= 8; i++) {
            extra.add(book("x" + i, 1, "Extra " + i, "Action", "Ongoing", 100 + i,
                    i == 8 ? 1800000000000L : 1600000000000L + i, i == 7 ? 5 : 1));
        }
        server = startServer(extra.toArray(new JsonObject[0]));
        open(new Intent(context(), CategoryActivity.class).putExtra("category", "Action"));

        // Hottest first by default (fewer than ten favourites).
        waitForFirst("Star Runner");
        // 11 is the three Action books source 1 already has plus the eight added here.
        assertEquals("Action (11)", activity.tvTitle.getText().toString());
        // The first page only; scrolling to the end loads the next, which brings the adapter to
        // 12.
        assertEquals(7, adapter().getItemCount());
        scrollToEnd(list());
        waitUntil(() -> adapter().getItemCount() == 12);

        activity.rbUpdate.performClick();
        waitForFirst("Extra 8");
        activity.rbChapters.performClick();
        waitForFirst("Extra 7");
        activity.rbComplete.performClick();
        waitForFirst("Blade of Dawn");
        // Of source 1's Action books, two are complete.
        assertEquals(2, adapter().getItemCount());

        // Another source: its Action books in the same sort.
        activity.rbHot.performClick();
        waitForFirst("Star Runner");
        ListView sources = activity.lvSource.getWrappedList();
        // Row 1 of the source list is the second source; both the title and the book list follow
        // the pick.
        sources.performItemClick(null, 1, 1);
        assertEquals("BD Planet", activity.tvSourceSelect.getText().toString());
        waitUntil(() -> adapter().getItemCount() == 2 && "m9".equals(adapter().getItem(0).getMangaId()));
    }

    @Test
    public void latestModePagesTheSourcesUpdates() throws Exception {
        server = startServer();
        open(new Intent(context(), CategoryActivity.class).putExtra("category", "Latest").putExtra("type", 1));

        waitForFirst("Star Runner");
        // In latest mode the category filter title is disabled.
        assertFalse(activity.llFilterTypeTitle.isEnabled());
        assertEquals(7, adapter().getItemCount());
        scrollToEnd(list());
        waitUntil(() -> adapter().getItemCount() == 8);
        // Position 6 of the first page holds this title; the extra item appears only after the
        // scroll.
        assertEquals("Iron Chef Boy", adapter().getItem(6).getName());
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    private RecyclerView list() {
        // gvCategory wraps the list with a refresh state; the RecyclerView inside it holds the
        // adapter.
        return activity.gvCategory.getRefreshableView();
    }

    private CategoryAdapter adapter() {
        return (CategoryAdapter) list().getAdapter();
    }

    private void waitForFirst(String name) {
        // More than one item and a finished refresh are required as well, so a stale list whose
        // first row happens to match is not taken as the result.
        waitUntil(() -> adapter().getItemCount() > 1 && name.equals(adapter().getItem(0).getName())
                && !activity.gvCategory.isRefreshing());
    }
}
