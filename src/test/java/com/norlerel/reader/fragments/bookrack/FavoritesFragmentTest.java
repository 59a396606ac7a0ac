/*
 * Opens MainActivity on the bookrack and checks the favourites page inside it: chapter counts
 * synced for a guest, the invitation header, merging and paging of a signed-in user's list from
 * the server, the egg leading through the full-screen ad screen to a random manga, a guest
 * favourite kept after sign-in, and the egg's handler being cleared on destroy. The page is a
 * child fragment of the fragment tagged BookrackFragment; favoritesOf waits until it exists and
 * its grid is bound. Each test assigns main, since tearDown idles, finishes it and clears the ad
 * and account handed in.
 */
package com.norlerel.reader.fragments.bookrack;

import static com.norlerel.reader.ServerTestSupport.context;
import static com.norlerel.reader.ServerTestSupport.idle;
import static com.norlerel.reader.ServerTestSupport.idleFor;
import static com.norlerel.reader.ServerTestSupport.pullUp;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.texts;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.facebook.ads.NativeAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.norlerel.reader.ServerTestSupport;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.FullScreenADActivity;
import com.norlerel.reader.activities.WebViewActivity;
import com.norlerel.reader.activities.account.AccountSelectActivity;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.db.Favorite;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.stubserver.StubServer;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The favourites page of the bookrack in the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
    private StubServer server;
    /**
     * Assigned in each test and finished in tearDown.
     */
    private MainActivity main;
    private ReaderDatabase db;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        db = ReaderDatabase.getInstance(context());
    }

    @After
    public void tearDown() {
        // Lets ButterKnife's click debouncing (a posted runnable) finish before the next test.
        idle();
        // Finishes the screen so its work stops before the server is stopped.
        main.finish();
        server.stop();
        // Clears the ad and the account a test handed in, so the next test starts with neither.
        NativeAd.handInAd(null, null, null);
        Auth.GoogleSignInApi.handInAccount(null);
    }

    @Test
    public void aGuestsChapterCountsAreSyncedAndNewChaptersShown() {
        // Saved when each had one and two chapters; the server now has three and two.
        db.saveFavorite(favorite("m1", "Star Runner", 1, 2L));
        db.saveFavorite(favorite("m5", "Dragon Keeper", 2, 1L));

        FavoritesFragment favorites = openFavorites();
        // Waits until m1's stored count has reached the server's 3 and the refresh has ended, so
        // the rows are drawn from synced data.
        waitUntil(() -> db.getFavorite("m1").getChapterCount() == 3 && !favorites.gvFavorites.isRefreshing());

        assertEquals(Arrays.asList("Star Runner", "Dragon Keeper"), texts(favorites.gvFavorites, R.id.tvName));
        // m1 went from 1 to 3 chapters and shows the new-chapter mark; m5 still matches the
        // server's 2 and does not.
        assertEquals(View.VISIBLE, row(favorites, 0).findViewById(R.id.ivHasNew).getVisibility());
        assertEquals(View.GONE, row(favorites, 1).findViewById(R.id.ivHasNew).getVisibility());
        assertEquals(context().getString(R.string.label_favorite_count, 2), favorites.tvMangaCount.getText().toString());
        // The stand-in's start-up answer does not show the invitation.
        assertEquals(0, favorites.gvFavorites.getRefreshableView().getHeaderViewCount());
    }

    @Test
    public void theInvitationShowsOnTheBookrackOpensItsPageAndCloses() throws Exception {
        server.stop();
        // Restarted so the start-up answer turns the invitation on and carries the page to open.
        server = ServerTestSupport.startServerShowing("invitation", "https://invite.example/friends");

        db.saveFavorite(favorite("m1", "Star Runner", 3, 1L));
        // Started on the mall; the start-up answer is stored before the bookrack is opened.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bookrack reads the stored flag, so the test waits for it before switching tabs.
        waitUntil(() -> PrefUtils.isInvitationEnabled(context()));
        main.findViewById(R.id.ivBookrack).performClick();
        idle();
        FavoritesFragment favorites = favoritesOf(main);
        // One favourite listed, refresh ended; only then is the header count stable.
        waitUntil(() -> shown(favorites) == 1 && !favorites.gvFavorites.isRefreshing());
        GridViewWithHeaderAndFooter grid = favorites.gvFavorites.getRefreshableView();
        assertEquals(1, grid.getHeaderViewCount());

        // The header opens a web page with the invitation's url passed as the "url" extra.
        grid.findViewById(R.id.rl_invitation).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://invite.example/friends", page.getStringExtra("url"));

        // The close button removes the header outright, dropping the count to 0.
        grid.findViewById(R.id.iv_invitation_close).performClick();
        assertEquals(0, grid.getHeaderViewCount());
    }

    @Test
    public void aSignedInUsersServerListIsMergedAndPaged() throws Exception {
        // Eight books on the account, the newest last; a local favourite of one of them reads further.
        for (int i = 1; i <= 8; i++) {
            ServerTestSupport.post(server, "t-1", "api/likeBook/add", "mangaId", "m" + i, "lastChapterCount", "1");
        }
        // A local copy of m3 with 1 chapter and read speed 2, so the merge can be checked field by
        // field.
        Favorite local = favorite("m3", "Cherry Letters", 1, 1L);
        local.setReadSpeed(2);
        db.saveFavorite(local);
        PrefUtils.setUserId(context(), "u-1");
        PrefUtils.setUserToken(context(), "t-1");

        FavoritesFragment favorites = openFavorites();
        // Eight books on the account, but the first page shows six.
        waitUntil(() -> shown(favorites) == 6
                && !favorites.gvFavorites.isRefreshing());
        assertEquals("Pixel Hearts", texts(favorites.gvFavorites, R.id.tvName).get(0));
        Favorite merged = db.getFavorite("m3");
        // The merged row takes the account's token and the server's count of 2 chapters while
        // keeping the local read speed of 2.
        assertEquals("t-1", merged.getToken());
        assertEquals(2, merged.getChapterCount());
        assertEquals(2, merged.getReadSpeed());

        GridView grid = favorites.gvFavorites.getRefreshableView();
        // The grid must show its last row before a pull-up loads the next page.
        grid.setSelection(grid.getCount() - 1);
        waitUntil(() -> grid.getLastVisiblePosition() == grid.getCount() - 1);
        pullUp(favorites.gvFavorites);
        // The second page brings the total to eight, m1 among them.
        waitUntil(() -> shown(favorites) == 8 && !favorites.gvFavorites.isRefreshing());
        assertNotNull(db.getFavorite("m1"));
        assertEquals(context().getString(R.string.label_favorite_count, 8), favorites.tvMangaCount.getText().toString());
    }

    @Test
    public void theEggOpensTheAdAndThenARandomMangaOfTheSource() {
        // Source 2 is the one the random manga is drawn from.
        PrefUtils.setSourceId(context(), 2);
        FavoritesFragment favorites = openFavorites();

        // No ad to show: the ad screen says so and closes, and no detail opens.
        ShadowActivity.IntentForResult request = tapEgg(favorites);
        // The ad screen is built from the requested intent, as the system would start it.
        FullScreenADActivity ad = Robolectric.buildActivity(FullScreenADActivity.class, request.intent).setup().get();
        idle();
        assertTrue(ad.isFinishing());
        assertEquals(context().getString(R.string.error_load_data), ShadowToast.getTextOfLatestToast());
        // Feeding the ad screen's result back opens nothing, because no manga was picked.
        shadowOf(main).receiveResult(request.intent, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With an ad handed in, the ad screen can show its title.
        NativeAd.handInAd("Comic Plus", "Thousands of comics", "Install");
        request = tapEgg(favorites);
        ad = Robolectric.buildActivity(FullScreenADActivity.class, request.intent).setup().get();
        idle();
        assertEquals("Comic Plus", ((TextView) ad.findViewById(R.id.tv_ad_title)).getText().toString());
        View random = ad.findViewById(R.id.iv_random_manga);
        assertEquals(View.GONE, random.getVisibility());
        // The random-manga button stays hidden until 6000 ms of clock have passed.
        idleFor(6000);
        assertEquals(View.VISIBLE, random.getVisibility());
        random.performClick();
        // The click sets the ad screen's result; passing it back makes the main screen open the
        // detail.
        shadowOf(main).receiveResult(request.intent, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), open.getComponent().getClassName());
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
        // The detail loads from the server; its content view turns visible once filled.
        waitUntil(() -> details.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        // The second source has one manga.
        assertEquals("Pixel Hearts", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aGuestsFavouriteIsKeptOnTheAccountAfterSignIn() {
        // A guest favourite with an empty token, expected to carry the account's token after
        // sign-in.
        db.saveFavorite(favorite("m2", "Blade of Dawn", 1, 1L));
        Auth.GoogleSignInApi.handInAccount(new GoogleSignInAccount("g-42", "Gina", "gina@example.com",
                Uri.parse(server.getBaseUrl() + "img/avatar.png")));
        AccountSelectActivity select = Robolectric.buildActivity(AccountSelectActivity.class).setup().get();
        select.findViewById(R.id.tvLoginGoogle).performClick();
        // Replays Google's activity result with RESULT_OK, as in the account tab's test.
        Intent google = shadowOf(select).getNextStartedActivityForResult().intent;
        shadowOf(select).receiveResult(google, Activity.RESULT_OK, google);
        // The select screen finishes once sign-in completes.
        waitUntil(select::isFinishing);

        FavoritesFragment favorites = openFavorites();
        // Listed from the account's list on the server, which stamps the row with the token.
        waitUntil(() -> PrefUtils.getToken(context()).equals(db.getFavorite("m2").getToken())
                && !favorites.gvFavorites.isRefreshing());
        // Only the guest's favourite is listed, kept on the account.
        assertEquals(Arrays.asList("Blade of Dawn"), texts(favorites.gvFavorites, R.id.tvName));
    }

    @Test
    public void theEggStopsShakingWhenTheScreenIsClosed() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("skip_type", 3)).setup();
        main = controller.get();
        // The egg handler is private, so it is read through reflection.
        Field field = FavoritesFragment.class.getDeclaredField("eggHandler");
        field.setAccessible(true);
        Handler egg = (Handler) field.get(favoritesOf(main));
        // The bookrack's pause counts as its page being shown, which shakes the egg every 4 s.
        controller.pause();
        // Message 11 is pending while the page counts as shown; destroy must remove it so nothing
        // posts after the screen closes.
        assertTrue(egg.hasMessages(11));
        controller.stop().destroy();
        assertFalse(egg.hasMessages(11));
    }

    /** A tap on the favourites' egg; the screen it asks for. */
    private ShadowActivity.IntentForResult tapEgg(FavoritesFragment favorites) {
        // Lets an earlier click's posted work finish so this tap is not ignored.
        idle();
        favorites.getView().findViewById(R.id.iv_random_manga).performClick();
        // The egg starts the ad screen for a result; the request is checked and returned for the
        // test to build that screen.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FullScreenADActivity.class.getName(), request.intent.getComponent().getClassName());
        // The shadow lists the start among the plain starts too.
        assertEquals(request.intent, shadowOf(main).getNextStartedActivity());
        return request;
    }

    /** The main screen opened on the bookrack, as a notification link does. */
    private FavoritesFragment openFavorites() {
        // skip_type 3 opens the main screen straight on the bookrack.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("skip_type", 3)).setup().get();
        return favoritesOf(main);
    }

    private static FavoritesFragment favoritesOf(MainActivity main) {
        Fragment bookrack = main.getSupportFragmentManager().findFragmentByTag("BookrackFragment");
        // The child fragment and its grid are set up after the activity, so both are polled for.
        waitUntil(() -> find(bookrack) != null && find(bookrack).gvFavorites != null);
        return find(bookrack);
    }

    private static FavoritesFragment find(Fragment bookrack) {
        // Returns the first FavoritesFragment among the bookrack's children, or null if none is
        // attached yet.
        for (Fragment child : bookrack.getChildFragmentManager().getFragments()) {
            if (child instanceof FavoritesFragment) {
                return (FavoritesFragment) child;
            }
        }
        return null;
    }

    /** The favourites the grid shows (its adapter wraps the page's own). */
    private static int shown(FavoritesFragment favorites) {
        // The grid's adapter wraps the page's own with header and footer slots, so the wrapped
        // adapter gives the plain favourite count.
        return ((WrapperListAdapter) favorites.gvFavorites.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(FavoritesFragment favorites, int position) {
        GridView grid = favorites.gvFavorites.getRefreshableView();
        // Child views cover only visible rows, so the position is offset by the first visible one.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /**
     * Builds a local guest favourite with an empty token and the same current and last chapter
     * count, so it starts with nothing new.
     */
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
