/*
 * Opens RecommendActivity for theme "t1" against a StubServer started for each test and ticks one
 * book's collect box. It then checks the checkbox, the toast, the Favorite row in ReaderDatabase
 * and the server's liked ids. Both tests share addFavourite and differ only in whether a user
 * token is set first. A guest's row must be marked local, and a signed-in user's row must carry
 * the token.
 */
package com.norlerel.reader.activities.rank;

import static com.norlerel.reader.ServerTestSupport.context;
import static com.norlerel.reader.ServerTestSupport.likedOnServer;
import static com.norlerel.reader.ServerTestSupport.row;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

/** A theme's recommend list and its favourite box. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {
    private StubServer server;
    /**
     * Set by addFavourite, which every test calls, and finished in tearDown before the server
     * stops.
     */
    private RecommendActivity activity;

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
        addFavourite("Dragon Keeper", "m5");
        assertTrue(ReaderDatabase.getInstance(context()).getFavorite("m5").getIsLocal());
    }

    @Test
    public void aSignedInUserAddsAFavourite() {
        // Set before the activity is built, so the add runs as a signed-in user.
        PrefUtils.setUserToken(context(), "t-1");
        addFavourite("Blade of Dawn", "m2");
        assertEquals("t-1", ReaderDatabase.getInstance(context()).getFavorite("m2").getToken());
    }

    private void addFavourite(String name, String mangaId) {
        // The recommend_id extra picks the theme whose list and label are loaded, and the label
        // text checked below belongs to theme "t1".
        Intent intent = new Intent(context(), RecommendActivity.class).putExtra("recommend_id", "t1");
        activity = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
        RecyclerView list = activity.lvRecommend.getRefreshableView();
        waitUntil(() -> row(list, R.id.tv_title, name) != null);
        assertEquals("Chosen by our editors.", activity.tvLabel.getText().toString());

        row(list, R.id.tv_title, name).findViewById(R.id.fl_collect).performClick();

        // The add-favourite toast marks the end of the add, so the checks below wait for it.
        waitUntil(() -> context().getString(R.string.label_add_favorite).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((CheckBox) row(list, R.id.tv_title, name).findViewById(R.id.cb_collect)).isChecked());
        Favorite favorite = ReaderDatabase.getInstance(context()).getFavorite(mangaId);
        assertEquals(name, favorite.getName());
        // The server must have been sent exactly this one id.
        assertEquals(Collections.singletonList(mangaId), likedOnServer());
    }
}
