/*
 * Checks the app's custom views under Robolectric by feeding them synthetic touch events. It
 * covers pull-to-refresh modes, tag wrapping and selection in TagFlowLayout, page snapping in
 * RecyclerViewPager, the tap zones of ClickLayerView, and the confirm dialog's buttons. Before
 * each test a fresh plain Activity is built. show() makes the view under test its content at a
 * fixed size and idles, so layout has run before any coordinates are checked. Each callback
 * appends a string to calls, so the order of calls is compared in one assertion.
 */
package com.norlerel.reader.view;

import static com.norlerel.reader.ServerTestSupport.idle;
import static com.norlerel.reader.ServerTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norlerel.reader.R;
import com.norlerel.reader.view.flowlayout.FlowLayout;
import com.norlerel.reader.view.flowlayout.TagAdapter;
import com.norlerel.reader.view.flowlayout.TagFlowLayout;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewBehaviourTest {
    private Activity activity;
    /**
     * JUnit creates a new instance for each test, so this log starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void pullInEachModeReachesTheListenerUntilTheRefreshEnds() {
        PullToRefreshRecyclerView ptr = new PullToRefreshRecyclerView(activity, null);
        ptr.getRefreshableView().setLayoutManager(new LinearLayoutManager(activity));
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore(PullToRefreshBase<RecyclerView> refreshView) {
                calls.add("loadMore");
            }
        });
        show(ptr, 400, 800);

        ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // In PULL_FROM_START a 400 px downward drag starts one refresh. A second drag while it
        // runs adds nothing, and once the refresh completes an upward drag still does nothing in
        // this mode.
        drag(ptr, 200, 100, 200, 500);
        assertEquals(Collections.singletonList("refresh"), calls);
        assertTrue(ptr.isRefreshing());
        drag(ptr, 200, 100, 200, 500);
        assertEquals("no second refresh while one runs", 1, calls.size());
        ptr.onRefreshComplete();
        assertFalse(ptr.isRefreshing());
        drag(ptr, 200, 500, 200, 100);
        assertEquals("pulling up needs mode BOTH", 1, calls.size());

        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        // In BOTH the upward drag reaches onLoadMore instead of onRefresh.
        drag(ptr, 200, 500, 200, 100);
        assertEquals(Arrays.asList("refresh", "loadMore"), calls);
        ptr.onRefreshComplete();

        ptr.setMode(PullToRefreshBase.Mode.DISABLED);
        drag(ptr, 200, 100, 200, 500);
        assertEquals(2, calls.size());

        // setRefreshing(true) still calls onRefresh in DISABLED mode, as the third entry shows.
        ptr.setRefreshing(true);
        assertEquals("refresh", calls.get(2));
    }

    @Test
    public void tagFlowLayoutWrapsTagsAndReportsTheTappedOne() {
        TagFlowLayout layout = new TagFlowLayout(activity, null);
        TagAdapter<String> adapter = new TagAdapter<String>() {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View tag = new View(activity);
                // Each tag is 100x40 with zero margins. In a 250 px wide layout two fit on a row
                // (200 px) and the third wraps: child 1 sits at left 100, child 2 at left 0 and
                // top 40.
                tag.setLayoutParams(new ViewGroup.MarginLayoutParams(100, 40));
                return tag;
            }
        };
        layout.setAdapter(adapter);
        adapter.setTags(Arrays.asList("a", "b", "c"));
        layout.setOnTagClickListener((view, position, parent) -> calls.add("tag " + position));
        layout.setOnSelectListener(selected -> calls.add("selected " + selected));
        show(layout, 250, 200);

        assertEquals(100, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(40, layout.getChildAt(2).getTop());

        // A tap at (50, 60) falls inside the third tag (x 0-100, y 40-80), so position 2 is
        // reported; the select listener fires before the click listener.
        drag(layout, 50, 60, 50, 60);
        assertEquals(Arrays.asList("selected [2]", "tag 2"), calls);
        assertTrue(layout.getChildAt(2).isSelected());
    }

    @Test
    public void recyclerViewPagerSettlesOnAWholePage() {
        RecyclerViewPager pager = new RecyclerViewPager(activity, null);
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(manager);
        pager.setAdapter(new RecyclerViewPagerAdapter<>(pager, new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(activity)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        }));
        pager.addOnPageChangedListener((oldPosition, newPosition) -> calls.add(oldPosition + "->" + newPosition));
        show(pager, 200, 200);

        // Scrolls 130 of the 200 px page width, more than half a page. On release the pager
        // settles on item 1 with its left edge at 0 and reports a single change, 0->1.
        pager.smoothScrollBy(130, 0);
        // Three seconds of idle time let the smooth scroll and the snap that follows run to the
        // end.
        idleFor(3000);

        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, manager.findViewByPosition(1).getLeft());
        assertEquals(Collections.singletonList("0->1"), calls);
    }

    @Test
    public void clickLayerViewTellsTheTapZonesApart() {
        ClickLayerView layer = new ClickLayerView(activity, null);
        layer.setOnLayerClickListener(new ClickLayerView.OnLayerClickListener() {
            @Override
            public void onPreviousClick() {
                calls.add("previous");
            }

            @Override
            public void onNextClick() {
                calls.add("next");
            }

            @Override
            public void onCenterClick() {
                calls.add("center");
            }

            @Override
            public void onHideMenu() {
                calls.add("hide");
            }
        });
        show(layer, 300, 300);

        layer.setMode(1);
        // In mode 1 the zones run top to bottom: y 20 is previous, the middle is center, y 280 is
        // next.
        tap(layer, 150, 20);
        tap(layer, 150, 150);
        tap(layer, 150, 280);
        layer.setMode(2);
        // A left-edge tap is previous in mode 2 but next in mode 3.
        tap(layer, 20, 150);
        layer.setMode(3);
        tap(layer, 20, 150);
        assertEquals(Arrays.asList("previous", "center", "next", "previous", "next"), calls);

        calls.clear();
        layer.markEndPage();
        // After markEndPage the right-side tap adds nothing, the middle still reports center, and
        // a downward drag reports hide.
        tap(layer, 280, 150);
        tap(layer, 150, 150);
        drag(layer, 150, 50, 150, 250);
        assertEquals(Arrays.asList("center", "hide"), calls);
    }

    @Test
    public void confirmDialogCallsBackOnConfirmAndOnCancel() {
        DialogUtils.DialogListener listener = new DialogUtils.DialogListener() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        Dialog confirm = DialogUtils.createConfirmDialog(activity, "No", "Yes", "Delete?", listener, true);
        confirm.show();
        confirm.findViewById(R.id.tv_dialog_confirm).performClick();
        // Each button both dismisses its dialog and reports once through the listener: confirm to
        // onConfirm, cancel to onCancel.
        assertFalse(confirm.isShowing());

        Dialog cancel = DialogUtils.createConfirmDialog(activity, "No", "Yes", "Delete?", listener, true);
        cancel.show();
        cancel.findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(cancel.isShowing());
        assertEquals(Arrays.asList("confirm", "cancel"), calls);
    }

    private void show(View view, int width, int height) {
        // Exact layout params give the view a known size, which every coordinate check in these
        // tests depends on.
        activity.setContentView(view, new ViewGroup.LayoutParams(width, height));
        idle();
    }

    private static void tap(View view, float x, float y) {
        // With equal start and end points, drag sends only a down and an up event, which makes a
        // tap.
        drag(view, x, y, x, y);
    }

    /** Down at the start, five moves to the end, up there; then a second passes. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Each move is 20 ms after the last and a fifth of the way along. From y 100 to 500 the
        // moves land at 180, 260, 340, 420 and 500.
        for (int i = 1; i <= 5 && (fromX != toX || fromY != toY); i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        // The up event at +120 ms follows the last move at +100 ms, at the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, toY, 0));
        // lets a fling the gesture started come to rest before the next one
        idleFor(1000);
    }
}
