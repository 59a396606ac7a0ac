package com.norlerel.reader.view;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView of full-size pages (see RecyclerViewPagerAdapter) that settles on a whole page
 * after every scroll or fling, and reports page changes.
 */
public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> listeners = new ArrayList<>();
    private int currentItem;
    /**
     * True while the last removal took the current page; the next insert at currentItem then
     * replaces it instead of pushing it on.
     */
    private boolean currentRemoved;
    /**
     * Target of the smooth turn in flight; NO_POSITION once the scroll leaves the settling state.
     */
    private int turnTarget = NO_POSITION;
    private boolean turnMoved;

    /**
     * Keeps the current item on the same page when pages are inserted or removed before it; only
     * a shown pager reports that as a page change. When the current item itself was removed, the
     * first page inserted in its place becomes the current page. A turn still on its way goes on
     * to its page when pages are inserted or removed in front of it.
     */
    private final AdapterDataObserver pageFollower = new AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Example: current 5, three pages inserted at 3, current becomes 8.
            if (positionStart < currentItem || positionStart == currentItem && !currentRemoved) {
                follow(currentItem + itemCount);
            } else if (positionStart == currentItem && isShown()) {
                // Old and new positions are equal here: the page at currentItem is a new one.
                pageChanged(currentItem);
            }
            currentRemoved = false;
            if (positionStart < turnTarget) {
                turnTo(turnTarget + itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Example: current 5, pages 4 to 6 removed: the current page is gone, and the page
            // after them, now at 4, becomes current.
            currentRemoved = positionStart <= currentItem && currentItem < positionStart + itemCount;
            if (positionStart < currentItem) {
                follow(Math.max(positionStart, currentItem - itemCount));
            }
            if (positionStart < turnTarget) {
                turnTo(Math.max(positionStart, turnTarget - itemCount));
            }
        }
    };

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistered before super.setAdapter, while getAdapter() still returns the old adapter.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(pageFollower);
        }
        super.setAdapter(adapter);
        // A new adapter is shown from its first item.
        currentItem = 0;
        currentRemoved = false;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(pageFollower);
        }
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        listeners.add(listener);
    }

    public void clearOnPageChangedListeners() {
        listeners.clear();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        scrollToItem(item, true);
    }

    public void scrollToItem(int item, boolean smooth) {
        if (smooth) {
            turnTarget = item;
            smoothScrollToPosition(item);
        } else {
            scrollToPosition(item);
            // A jump reports the change at once; a smooth turn reports it when the scroll comes to
            // rest.
            setPage(item);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A drag or the end of the scroll ends the turn.
        if (state != SCROLL_STATE_SETTLING) {
            turnTarget = NO_POSITION;
        }
        // At rest the page nearest the middle is the current one; the snap helper then aligns it.
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            View page = snapHelper.findSnapView(getLayoutManager());
            if (page != null) {
                setPage(getChildAdapterPosition(page));
            }
        }
    }

    private void turnTo(int item) {
        if (getLayoutManager() != null && getLayoutManager().isSmoothScrolling()) {
            scrollToItem(item, true);
            turnMoved = true;
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Once the moved pages are laid out, the turn is aimed again, so that it finds its page
        // where it now stands.
        if (turnMoved) {
            turnMoved = false;
            if (turnTarget != NO_POSITION) {
                smoothScrollToPosition(turnTarget);
            }
        }
    }

    private void follow(int item) {
        // A hidden pager updates the position without notifying listeners.
        if (isShown()) {
            setPage(item);
        } else {
            currentItem = item;
        }
    }

    private void setPage(int item) {
        // getChildAdapterPosition gives NO_POSITION for a page whose position is not known yet;
        // the page then stays as it is.
        if (item == currentItem || item == NO_POSITION) {
            return;
        }
        int old = currentItem;
        currentItem = item;
        pageChanged(old);
    }

    private void pageChanged(int old) {
        // Iterates a copy, so listeners may add or clear listeners during the call.
        for (OnPageChangedListener listener : new ArrayList<>(listeners)) {
            listener.onPageChanged(old, currentItem);
        }
    }
}
