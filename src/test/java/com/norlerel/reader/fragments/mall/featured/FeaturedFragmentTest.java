/*
 * Robolectric tests of FeaturedFragment, the mall home in MainActivity. Its list has a header row
 * with a banner pager, followed by popular books and themes that load more on scrolling. The tests
 * check that the first pages are kept and shown again once the server is stopped, that the gender
 * switch reloads the books, and that each clickable banner starts its own screen. They also check
 * that a theme request left offline while the page is rebuilt does not stop a later refresh. setUp
 * starts the stub server, and openFeatured builds the activity into the shared controller and main
 * fields, which tearDown finishes.
 */
package com.norlerel.reader.fragments.mall.featured;

import static com.norlerel.reader.ServerTestSupport.allTexts;
import static com.norlerel.reader.ServerTestSupport.context;
import static com.norlerel.reader.ServerTestSupport.holdRequests;
import static com.norlerel.reader.ServerTestSupport.idle;
import static com.norlerel.reader.ServerTestSupport.resetSingleton;
import static com.norlerel.reader.ServerTestSupport.scrollToEnd;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.waitForRequests;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.category.CategoryActivity;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.activities.rank.RecommendActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The featured home of the mall in the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedFragmentTest {
    /**
     * The first six book names shown while the stored sex value is 1. Star Runner appears twice,
     * so the list is compared in order and not as a set.
     */
    private static final List<String> BOYS_POPULAR = Arrays.asList(
            "Star Runner", "Blade of Dawn", "Dragon Keeper", "Star Runner", "Laugh Club", "Iron Chef Boy");
    private StubServer server;
    /**
     * Set by openFeatured so a test can pause and resume the same activity it opened.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        // main is the last activity that openFeatured built.
        main.finish();
        server.stop();
    }

    @Test
    public void showsBannersPopularAndThemesPagesOnAndKeepsThemForTheNextStart() throws Exception {
        FeaturedFragment featured = openFeatured();
        RecyclerView list = featured.ptrrvFeatured.getRefreshableView();
        // The wait needs the refresh to finish and two theme titles to be shown before any check.
        waitUntil(() -> !featured.ptrrvFeatured.isRefreshing() && themes(list).size() == 2);
        // Three banners and the ad slot among them.
        assertEquals(4, banners(list).getAdapter().getCount());
        // Only three of the four pages have click listeners, and bannerPages counts just those.
        assertEquals(3, bannerPages(list));
        // The book names come first among the tv_manga_name texts, so the first six are the
        // popular row.
        assertEquals(BOYS_POPULAR, allTexts(list, R.id.tv_manga_name).subList(0, 6));
        assertEquals(Arrays.asList("Editors' picks", "Love stories"), themes(list));

        // Scrolling to the end loads one more theme.
        scrollToEnd(list);
        waitUntil(() -> themes(list).size() == 3);
        assertEquals("Quick reads", themes(list).get(2));

        // The next start shows the stored pages while the server is out of reach.
        main.finish();
        // With the server stopped, the second start can show only what the first start stored.
        server.stop();
        // Both singletons are reset before the second start, as a fresh app start would find them.
        resetSingleton(MangaApi.class);
        resetSingleton(ReaderDatabase.class);
        FeaturedFragment again = openFeatured();
        RecyclerView cached = again.ptrrvFeatured.getRefreshableView();
        // Only the two first-page themes are expected. The third theme, which came from the
        // scroll, is not among the shown pages.
        waitUntil(() -> !again.ptrrvFeatured.isRefreshing() && themes(cached).size() == 2);
        assertEquals(BOYS_POPULAR, allTexts(cached, R.id.tv_manga_name).subList(0, 6));
        assertEquals(Arrays.asList("Editors' picks", "Love stories"), themes(cached));
        assertEquals(3, bannerPages(cached));
    }

    @Test
    public void theGenderSwitchReloadsForTheOtherGender() {
        FeaturedFragment featured = openFeatured();
        RecyclerView list = featured.ptrrvFeatured.getRefreshableView();
        waitUntil(() -> !featured.ptrrvFeatured.isRefreshing() && themes(list).size() == 2);
        // The stored value is 1 before the switch.
        assertEquals(1, PrefUtils.getSex(context()));

        // Row 1 holds the gender buttons, and scrolling to it makes its holder exist before it is
        // read.
        list.scrollToPosition(1);
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_change_gender_girl).performClick();

        // The tap stores 2 at once. The list reloads asynchronously, so the test polls for the new
        // first name.
        assertEquals(2, PrefUtils.getSex(context()));
        waitUntil(() -> "Cherry Letters".equals(allTexts(list, R.id.tv_manga_name).get(0)));
        assertEquals(Arrays.asList("Cherry Letters", "Dragon Keeper", "Pixel Hearts", "Laugh Club", "Moonlit Cafe", "Le Petit Chef"),
                allTexts(list, R.id.tv_manga_name).subList(0, 6));
    }

    @Test
    public void aBannerOfEachTypeOpensItsScreen() {
        FeaturedFragment featured = openFeatured();
        RecyclerView list = featured.ptrrvFeatured.getRefreshableView();
        // All four children of the pager must be laid out so that every page can be tried.
        waitUntil(() -> !featured.ptrrvFeatured.isRefreshing() && banners(list) != null && banners(list).getChildCount() == 4);

        Map<String, String> opened = new HashMap<>();
        ViewPager pager = banners(list);
        // Only pages with a click listener are tapped, so the ad slot is skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.hasOnClickListeners()) {
                page.performClick();
                Intent intent = shadowOf(main).getNextStartedActivity();
                // Each screen takes a different extra: manga_id for details, recommend_id for a
                // recommend list, and category otherwise.
                String extra = intent.hasExtra("manga_id") ? intent.getStringExtra("manga_id")
                        : intent.hasExtra("recommend_id") ? intent.getStringExtra("recommend_id") : intent.getStringExtra("category");
                // The map is keyed by class name, so equal maps also show that the three pages
                // open three different screens.
                opened.put(intent.getComponent().getClassName(), extra);
            }
        }
        Map<String, String> expected = new HashMap<>();
        expected.put(DetailsActivity.class.getName(), "m1");
        expected.put(RecommendActivity.class.getName(), "t1");
        expected.put(CategoryActivity.class.getName(), "Action");
        // Three entries are expected: one banner each for details, a recommend list and a
        // category.
        assertEquals(expected, opened);
    }

    @Test
    public void moreThemesLeftWithoutNetworkWhileThePageIsRebuiltLetLaterLoadsThrough() throws Exception {
        FeaturedFragment featured = openFeatured();
        RecyclerView list = featured.ptrrvFeatured.getRefreshableView();
        waitUntil(() -> !featured.ptrrvFeatured.isRefreshing() && themes(list).size() == 2);

        // More themes are asked for, and the network drops before the request goes out.
        CountDownLatch gate = new CountDownLatch(1);
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored after the rebuild.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        try {
            holdRequests(gate);
            // The scroll asks for more themes, and the gate holds that request while the network
            // is dropped.
            scrollToEnd(list);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            // Meanwhile a source is picked: back on the main screen, the mall builds its pages again.
            context().getContentResolver().notifyChange(ReaderDatabase.sourceUri, null);
            // Idling runs the work that the source change posts to the main looper.
            idle();
            // Pausing and resuming makes the mall build its pages again, so the fragment gets a
            // new list view.
            controller.pause().resume();
            assertNotSame(list, featured.ptrrvFeatured.getRefreshableView());
        } finally {
            // The gate opens in finally, so the held request cannot stay blocked if an assertion
            // above fails.
            gate.countDown();
        }
        // Waits for the released request, which went out while the network was marked down.
        waitForRequests();

        // With the network back, a refresh of the rebuilt page is answered.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // featured is the same fragment, now with a new list view, and its refresh must still be
        // answered.
        featured.ptrrvFeatured.setRefreshing(true);
        waitUntil(() -> !featured.ptrrvFeatured.isRefreshing());
        // The rebuilt list shows the two first-page themes again from the server.
        assertEquals(Arrays.asList("Editors' picks", "Love stories"), themes(featured.ptrrvFeatured.getRefreshableView()));
    }

    /**
     * Builds MainActivity and waits until the mall's FeaturedFragment child and its list exist. It
     * also sets controller and main, which tearDown and the pause-and-resume steps use.
     */
    private FeaturedFragment openFeatured() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Fragment mall = main.getSupportFragmentManager().findFragmentByTag("MallFragment");
        waitUntil(() -> featured(mall) != null && featured(mall).ptrrvFeatured != null);
        return featured(mall);
    }

    /**
     * Returns the first FeaturedFragment among the mall's children, or null while none is
     * attached. That null keeps the wait in openFeatured polling.
     */
    private static FeaturedFragment featured(Fragment mall) {
        for (Fragment child : mall.getChildFragmentManager().getFragments()) {
            if (child instanceof FeaturedFragment) {
                return (FeaturedFragment) child;
            }
        }
        return null;
    }

    private static List<String> themes(RecyclerView list) {
        // Theme titles of the rows that are currently shown, in list order.
        return allTexts(list, R.id.tv_recommend_theme_title);
    }

    /** The banner pages that open something (the ad slot does not). */
    private static int bannerPages(RecyclerView list) {
        // A page counts when it has any click listener, so four pages with one ad slot give 3.
        int count = 0;
        for (int i = 0; i < banners(list).getChildCount(); i++) {
            count += banners(list).getChildAt(i).hasOnClickListeners() ? 1 : 0;
        }
        return count;
    }

    /** The banner pager in the list's header row. */
    private static ViewPager banners(RecyclerView list) {
        // The header holder is null while row 0 is not bound. Null is then returned, so the waits
        // that call this keep polling instead of failing.
        RecyclerView.ViewHolder header = list.findViewHolderForAdapterPosition(0);
        return header == null ? null : (ViewPager) header.itemView.findViewById(R.id.lv_featured_header);
    }
}
