/*
 * Opens MostPopularActivity against a StubServer started for each test, ticks one book's favourite
 * box and checks the outcome in four places. Those are the row's checkbox, the latest toast, the
 * Favorite row in ReaderDatabase and the ids the server was told are liked. The two tests differ
 * only in whether a user token is set first. Each then checks how the row was stored: marked local
 * for a guest, carrying the token for a signed-in user.
 */
package com.norlerel.reader.activities.mostpopular;

import static com.norlerel.reader.ServerTestSupport.context;
import static com.norlerel.reader.ServerTestSupport.likedOnServer;
import static com.norlerel.reader.ServerTestSupport.row;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.norlerel.reader.R;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The most-popular list and its favourite box. */
@RunWith(RobolectricTestRunner.class)
public class MostPopularActivityTest {
    private StubServer server;
    /**
     * Set by addFavourite, which every test calls, and finished in tearDown before the server
     * stops.
     */
    private MostPopularActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        activity.finish();
        server.stop();
    }

    @Test
    public void aGuestAddsAFavourite() {
        addFavourite("Blade of Dawn", "m2");
        assertTrue(ReaderDatabase.getInstance(context()).getFavorite("m2").getIsLocal());
    }

    @Test
    public void aSignedInUserAddsAFavourite() {
        // Set before the activity is built, so the add already runs as a signed-in user.
        PrefUtils.setUserToken(context(), "t-1");
        addFavourite("Cherry Letters", "m3");
        assertEquals("t-1", ReaderDatabase.getInstance(context()).getFavorite("m3").getToken());
    }

    /** Opens the list, ticks the book's box and checks the row, the toast, the database and the server. */
    private void addFavourite(String name, String mangaId) {
        activity = Robolectric.buildActivity(MostPopularActivity.class).setup().get();
        RecyclerView list = activity.ptrrvMostPopular.getRefreshableView();
        // Rows arrive after the server answers, and row returns null until a row with that name is
        // bound.
        waitUntil(() -> row(list, R.id.tv_manga_name, name) != null);
        // The header row counts every popular book.
        assertEquals(context().getString(R.string.label_favorite_count, 10),
                ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());

        row(list, R.id.tv_manga_name, name).findViewById(R.id.fl_favourite).performClick();

        // The add-favourite toast marks the end of the add, so every check below waits on it.
        waitUntil(() -> context().getString(R.string.label_add_favorite).equals(ShadowToast.getTextOfLatestToast()));
        View row = row(list, R.id.tv_manga_name, name);
        assertTrue(((CheckBox) row.findViewById(R.id.cb_favourite)).isChecked());
        Favorite favorite = ReaderDatabase.getInstance(context()).getFavorite(mangaId);
        assertEquals(name, favorite.getName());
        // Exactly one id may have been sent, so a second request for the same tick fails here.
        assertEquals(Collections.singletonList(mangaId), likedOnServer());
    }
}
