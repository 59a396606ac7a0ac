/*
 * Drives the search screen under Robolectric against a stub server, with nine hot words seeded
 * straight into the database before any activity is built. One test walks the whole flow: hot-word
 * paging, a blank query that changes nothing, a typed search whose results are grouped by source,
 * and a second activity that shows the stored history and searches from a tapped hot word.
 */
package com.norlerel.reader.activities.search;

import static com.norlerel.reader.ServerTestSupport.context;
import static com.norlerel.reader.ServerTestSupport.idle;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.texts;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norlerel.reader.R;
import com.norlerel.reader.db.DaoMaster;
import com.norlerel.reader.db.HotSearch;
import com.norlerel.reader.db.SearchHistory;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search with its history and hot words. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Nine words at seven per page make the first page indices 0 to 6, and one tap on "change"
     * shows the last two, indices 7 and 8.
     */
    private static final List<String> HOT = Arrays.asList("Star", "Chef", "Dragon", "Love", "Blade", "Moon", "Pixel", "Laugh", "Iron");
    private StubServer server;
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        List<HotSearch> hot = new ArrayList<>();
        for (String word : HOT) {
            // A null id leaves the key for the database to assign on insert.
            hot.add(new HotSearch(null, word));
        }
        // Written in one transaction into the "offline" database, so the activity built later in
        // the test already finds the words.
        new DaoMaster(new DaoMaster.DevOpenHelper(context(), "offline", null).getWritableDatabase())
                .newSession().getHotSearchDao().insertInTx(hot);
    }

    @After
    public void tearDown() {
        // Set by the test, not by setUp, because the test finishes the first activity and builds a
        // second.
        activity.finish();
        server.stop();
    }

    @Test
    public void searchesStoreHistoryAndShowResultsBySource() {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Hot words come seven at a time; "change" shows the rest.
        assertEquals(HOT.subList(0, 7), texts(activity.mHistoryListView, R.id.tv_name));
        activity.findViewById(R.id.tv_hot_change).performClick();
        idle();
        assertEquals(HOT.subList(7, 9), texts(activity.mHistoryListView, R.id.tv_name));

        // A blank query is ignored.
        activity.mSearchText.setText("   ");
        activity.findViewById(R.id.tv_search).performClick();
        idle();
        // The history list staying visible and the empty history table together show that the
        // blank query reached neither the results nor storage.
        assertEquals(View.VISIBLE, activity.mHistoryListView.getVisibility());
        assertTrue(ReaderDatabase.getInstance(context()).getSearchHistories().isEmpty());

        activity.mSearchText.setText("Star");
        activity.findViewById(R.id.tv_search).performClick();
        // Each source gets a header with its count, and the names follow in the same order, one
        // per source here.
        waitForResults(Arrays.asList("MangaHub (1 results)", "BD Planet (1 results)"), Arrays.asList("Star Runner", "Star Runner"));

        // A hot word searches too.
        activity.finish();
        // A fresh activity has to read "Star" back from storage, since nothing is carried over
        // from the finished one.
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(Arrays.asList("Star"), texts(activity.mHistoryListView, R.id.tv_search_history));
        activity.findViewById(R.id.tv_hot_change).performClick();
        idle();
        clickHotWord("Laugh");
        waitForResults(Arrays.asList("MangaHub (1 results)"), Arrays.asList("Laugh Club"));
        assertEquals(Arrays.asList("Laugh", "Star"), historyNames());
    }

    /**
     * Finds the tag whose name text contains the word and taps its centre through the container,
     * because the tag layout reads touches there rather than click listeners on the tags; no match
     * fails the test.
     */
    private void clickHotWord(String word) {
        ViewGroup tags = activity.findViewById(R.id.tfl_search_hot);
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            if (texts(tag, R.id.tv_name).contains(word)) {
                // A tap on the tag, as the layout reads it.
                float x = (tag.getLeft() + tag.getRight()) / 2f;
                float y = (tag.getTop() + tag.getBottom()) / 2f;
                // The down event is at 0 ms and the up at 10 ms, short enough to read as a tap.
                tags.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                tags.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no hot word " + word);
    }

    private void waitForResults(List<String> headers, List<String> names) {
        // The search answers asynchronously, so this polls until the grid is visible and both the
        // headers and the names match.
        waitUntil(() -> activity.mResultGridView.getVisibility() == View.VISIBLE
                && headers.equals(texts(activity.mResultGridView, R.id.tv_count))
                && names.equals(texts(activity.mResultGridView, R.id.tvName)));
    }

    private List<String> historyNames() {
        // Names come in the order the database returns them; the test expects the newest search
        // first.
        List<String> names = new ArrayList<>();
        for (SearchHistory history : ReaderDatabase.getInstance(context()).getSearchHistories()) {
            names.add(history.getName());
        }
        return names;
    }
}
