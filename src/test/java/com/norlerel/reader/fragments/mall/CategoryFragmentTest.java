/*
 * Robolectric test of the categories grid, shown both on the mall's page index 2 in MainActivity
 * and alone in CategoryMainActivity. A tap on a grid item starts CategoryActivity with that item's
 * name, while the Ranking item starts RankActivity instead. The stub server supplies the names and
 * is stopped in finally, even when an assertion fails.
 */
package com.norlerel.reader.fragments.mall;

import static com.norlerel.reader.ServerTestSupport.child;
import static com.norlerel.reader.ServerTestSupport.startServer;
import static com.norlerel.reader.ServerTestSupport.texts;
import static com.norlerel.reader.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.CategoryMainActivity;
import com.norlerel.reader.activities.RankActivity;
import com.norlerel.reader.activities.category.CategoryActivity;
import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The categories grid, in the mall and alone in CategoryMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {
    /**
     * The five names in grid order. Ranking is last, at position 4.
     */
    private static final List<String> CATEGORIES = Arrays.asList("Action", "Romance", "Comedy", "Fantasy", "Ranking");

    @Test
    public void theGridOpensACategoryOrTheRankScreen() throws Exception {
        StubServer server = startServer();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            MallFragment mall = (MallFragment) main.getSupportFragmentManager().findFragmentByTag("MallFragment");
            mall.vpMall.setCurrentItem(2);
            // Once the pager is switched, the test waits until the CategoryFragment child and its
            // grid both exist before using them.
            waitUntil(() -> child(mall, CategoryFragment.class) != null && child(mall, CategoryFragment.class).gvCategory != null);
            GridView grid = child(mall, CategoryFragment.class).gvCategory;
            // The grid fills from the server asynchronously, so the test polls until all five
            // names match in order.
            waitUntil(() -> CATEGORIES.equals(texts(grid, R.id.tv_name)));

            // performItemClick takes the child view, its position and an id; position 0 is Action.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            // Each started intent is read right after its click, so it is matched to the tap that
            // caused it.
            Intent category = shadowOf(main).getNextStartedActivity();
            assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
            assertEquals("Action", category.getStringExtra("category"));
            // The tap sends type 0, and the default of -1 would show that the extra was missing.
            assertEquals(0, category.getIntExtra("type", -1));
            // Position 4, Ranking, opens RankActivity rather than CategoryActivity.
            grid.performItemClick(grid.getChildAt(4), 4, 4);
            assertEquals(RankActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            main.finish();

            CategoryMainActivity alone = Robolectric.buildActivity(CategoryMainActivity.class).setup().get();
            // When shown alone, the fragment sits directly in the activity under its tag, not as a
            // child of the mall.
            CategoryFragment fragment = (CategoryFragment) alone.getSupportFragmentManager().findFragmentByTag("CategoryFragment");
            waitUntil(() -> CATEGORIES.equals(texts(fragment.gvCategory, R.id.tv_name)));
            fragment.gvCategory.performItemClick(fragment.gvCategory.getChildAt(1), 1, 1);
            // Position 1 must carry Romance, the second name in the grid.
            assertEquals("Romance", shadowOf(alone).getNextStartedActivity().getStringExtra("category"));
            alone.finish();
        } finally {
            server.stop();
        }
    }
}
