/*
 * Robolectric test of HotsFragment, which the mall shows as its home when the stored home type is
 * 2. Its list has a header row holding a pager of six popular books, followed by six hot books,
 * and scrolling to the end loads one more. The pager helper at the end reaches the popular pager
 * in that header row.
 */
package com.norlerel.reader.fragments.mall;

import static com.norlerel.reader.ServerTestSupport.child;
import static com.norlerel.reader.ServerTestSupport.context;
import static com.norlerel.reader.ServerTestSupport.scrollToEnd;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.adapter.HotAdapter;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hot list, the mall home of sources of the other home type. */
@RunWith(RobolectricTestRunner.class)
public class HotsFragmentTest {

    @Test
    public void showsThePopularPagerAndPagesTheHotList() throws Exception {
        StubServer server = startServer();
        try {
            // The home type is stored before MainActivity is built, so the mall creates
            // HotsFragment as its home.
            PrefUtils.setHomeType(context(), 2);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Fragment mall = main.getSupportFragmentManager().findFragmentByTag("MallFragment");
            waitUntil(() -> child(mall, HotsFragment.class) != null && child(mall, HotsFragment.class).gvHots != null);
            HotsFragment hots = child(mall, HotsFragment.class);
            // The pull-to-refresh wrapper holds the RecyclerView, whose adapter is checked.
            RecyclerView list = hots.gvHots.getRefreshableView();
            HotAdapter adapter = (HotAdapter) list.getAdapter();

            // Source 1 has seven books: six popular on the pager, six hot then one more.
            waitUntil(() -> adapter.getHotCount() == 6 && !hots.gvHots.isRefreshing() && list.findViewHolderForAdapterPosition(0) != null
                    && pager(list).getAdapter().getCount() == 6);
            // The wait above checks the row-0 holder before calling pager(list). Because && stops
            // at the first false, pager never reads itemView from a null holder.
            assertEquals("Star Runner", adapter.getHot(0).getName());
            // Scrolling to the end asks for the next page, which holds the one remaining book.
            scrollToEnd(list);
            waitUntil(() -> adapter.getHotCount() == 7);
            // Index 6 is the seventh hot book, the only one on the second page.
            assertEquals("Iron Chef Boy", adapter.getHot(6).getName());
            main.finish();
        } finally {
            server.stop();
        }
    }

    /**
     * Finds the popular pager in the list's row at adapter position 0. That row must be bound
     * first, or itemView is read from null.
     */
    private static ViewPager pager(RecyclerView list) {
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lv_popular);
    }
}
