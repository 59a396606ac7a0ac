package com.norlerel.reader.fragments.mall.rank;

import static com.norlerel.reader.ServerTestSupport.allTexts;
import static com.norlerel.reader.ServerTestSupport.scrollToEnd;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.texts;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.RankActivity;
import com.norlerel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rank lists in RankActivity. */
@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {

    @Test
    public void listsTheFirstTypePagesOnAndSwitchesType() throws Exception {
        StubServer server = startServer();
        try {
            RankActivity activity = Robolectric.buildActivity(RankActivity.class).setup().get();
            RankFragment rank = (RankFragment) activity.getSupportFragmentManager().findFragmentByTag("RankFragment");
            RecyclerView list = rank.lvRank.getRefreshableView();
            RankAdapter adapter = (RankAdapter) list.getAdapter();

            // "Top rated" has seven books: a page of six, then one more.
            waitUntil(() -> adapter.getDataCount() == 6 && !rank.lvRank.isRefreshing());
            assertEquals(Arrays.asList("Top rated", "Rising"), texts(rank.rvTitle, R.id.tv_title));
            assertEquals(Arrays.asList("The readers' favourites."), allTexts(list, R.id.tv_description));
            scrollToEnd(list);
            waitUntil(() -> adapter.getDataCount() == 7);

            rank.rvTitle.getChildAt(1).performClick();
            waitUntil(() -> adapter.getDataCount() == 3 && !rank.lvRank.isRefreshing());
            assertEquals(Arrays.asList("Iron Chef Boy", "Moonlit Cafe", "Le Petit Chef"), allTexts(list, R.id.tv_title));
            assertEquals(Arrays.asList("Climbing fast this week."), allTexts(list, R.id.tv_description));
            activity.finish();
        } finally {
            server.stop();
        }
    }
}
