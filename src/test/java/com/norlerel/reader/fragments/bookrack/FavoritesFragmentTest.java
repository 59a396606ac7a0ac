package com.norlerel.reader.fragments.bookrack;

import static com.norlerel.reader.ServerTestSupport.context;
import static com.norlerel.reader.ServerTestSupport.pullUp;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.texts;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.WrapperListAdapter;

import com.norlerel.reader.ServerTestSupport;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.db.Favorite;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The favourites page of the bookrack in the main screen (JOBS.md 19). */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
    private StubServer server;
    private MainActivity main;
    private ReaderDatabase db;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        db = ReaderDatabase.getInstance(context());
    }

    @After
    public void tearDown() {
        main.finish();
        server.stop();
    }

    @Test
    public void aGuestsChapterCountsAreSyncedAndNewChaptersShown() {
        // Saved when each had one and two chapters; the server now has three and two.
        db.saveFavorite(favorite("m1", "Star Runner", 1, 2L));
        db.saveFavorite(favorite("m5", "Dragon Keeper", 2, 1L));

        FavoritesFragment favorites = openFavorites();
        waitUntil(() -> db.getFavorite("m1").getChapterCount() == 3 && !favorites.gvFavorites.isRefreshing());

        assertEquals(Arrays.asList("Star Runner", "Dragon Keeper"), texts(favorites.gvFavorites, R.id.tvName));
        assertEquals(View.VISIBLE, row(favorites, 0).findViewById(R.id.ivHasNew).getVisibility());
        assertEquals(View.GONE, row(favorites, 1).findViewById(R.id.ivHasNew).getVisibility());
        assertEquals(context().getString(R.string.label_favorite_count, 2), favorites.tvMangaCount.getText().toString());
    }

    @Test
    public void aSignedInUsersServerListIsMergedAndPaged() throws Exception {
        // Eight books on the account, the newest last; a local favourite of one of them reads further.
        for (int i = 1; i <= 8; i++) {
            ServerTestSupport.post(server, "t-1", "api/likeBook/add", "mangaId", "m" + i, "lastChapterCount", "1");
        }
        Favorite local = favorite("m3", "Cherry Letters", 1, 1L);
        local.setReadSpeed(2);
        db.saveFavorite(local);
        PrefUtils.setUserId(context(), "u-1");
        PrefUtils.setUserToken(context(), "t-1");

        FavoritesFragment favorites = openFavorites();
        waitUntil(() -> shown(favorites) == 6
                && !favorites.gvFavorites.isRefreshing());
        assertEquals("Pixel Hearts", texts(favorites.gvFavorites, R.id.tvName).get(0));
        Favorite merged = db.getFavorite("m3");
        assertEquals("t-1", merged.getToken());
        assertEquals(2, merged.getChapterCount());
        assertEquals(2, merged.getReadSpeed());

        GridView grid = favorites.gvFavorites.getRefreshableView();
        grid.setSelection(grid.getCount() - 1);
        waitUntil(() -> grid.getLastVisiblePosition() == grid.getCount() - 1);
        pullUp(favorites.gvFavorites);
        waitUntil(() -> shown(favorites) == 8 && !favorites.gvFavorites.isRefreshing());
        assertNotNull(db.getFavorite("m1"));
        assertEquals(context().getString(R.string.label_favorite_count, 8), favorites.tvMangaCount.getText().toString());
    }

    /** The main screen opened on the bookrack, as a notification link does. */
    private FavoritesFragment openFavorites() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("skip_type", 3)).setup().get();
        Fragment bookrack = main.getSupportFragmentManager().findFragmentByTag("BookrackFragment");
        waitUntil(() -> find(bookrack) != null && find(bookrack).gvFavorites != null);
        return find(bookrack);
    }

    private static FavoritesFragment find(Fragment bookrack) {
        for (Fragment child : bookrack.getChildFragmentManager().getFragments()) {
            if (child instanceof FavoritesFragment) {
                return (FavoritesFragment) child;
            }
        }
        return null;
    }

    /** The favourites the grid shows (its adapter wraps the page's own). */
    private static int shown(FavoritesFragment favorites) {
        return ((WrapperListAdapter) favorites.gvFavorites.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(FavoritesFragment favorites, int position) {
        GridView grid = favorites.gvFavorites.getRefreshableView();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static Favorite favorite(String mangaId, String name, int chapters, long timestamp) {
        Favorite favorite = new Favorite();
        favorite.setMangaId(mangaId);
        favorite.setName(name);
        favorite.setCover("");
        favorite.setIsLocal(true);
        favorite.setToken("");
        favorite.setChapterCount(chapters);
        favorite.setLastChapterCount(chapters);
        favorite.setReadSpeed(0);
        favorite.setTimestamp(timestamp);
        return favorite;
    }
}
