package com.norlerel.reader.fragments.mall;

import static com.norlerel.reader.ServerTestSupport.child;
import static com.norlerel.reader.ServerTestSupport.scrollToEnd;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.adapter.LatestAdapter;
import com.norlerel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mall's latest updates tab. */
@RunWith(RobolectricTestRunner.class)
public class LatestFragmentTest {

    @Test
    public void pagesTheSourcesLatestUpdates() throws Exception {
        StubServer server = startServer();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            MallFragment mall = (MallFragment) main.getSupportFragmentManager().findFragmentByTag("MallFragment");
            mall.vpMall.setCurrentItem(1);
            waitUntil(() -> child(mall, LatestFragment.class) != null && child(mall, LatestFragment.class).gvLatest != null);
            LatestFragment latest = child(mall, LatestFragment.class);
            RecyclerView list = latest.gvLatest.getRefreshableView();
            LatestAdapter adapter = (LatestAdapter) list.getAdapter();

            // Source 1 has seven books, newest first: a page of six, then one more.
            waitUntil(() -> adapter.getItemCount() == 6 + 1 && !latest.gvLatest.isRefreshing());
            assertEquals("Star Runner", adapter.getLatest(0).getName());
            scrollToEnd(list);
            waitUntil(() -> adapter.getItemCount() == 7 + 1);
            assertEquals("Iron Chef Boy", adapter.getLatest(6).getName());
            main.finish();
        } finally {
            server.stop();
        }
    }
}
