package com.norlerel.reader.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Wraps a scrolling view. Pulling down at its top (and, in mode BOTH, pulling up at its end) past a
 * threshold starts a refresh and calls the listener; onRefreshComplete() ends it. The XML
 * attributes go to the wrapped view (so a grid gets its columns), the wrapper keeps id and size.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode { DISABLED, PULL_FROM_START, BOTH }

    public interface OnRefreshListener<V extends View> {
        /** Pulled down at the top, or setRefreshing(true). */
        void onRefresh(PullToRefreshBase<V> refreshView);

        /** Pulled up at the end, in mode BOTH. */
        void onLoadMore(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final ProgressBar headerProgress;
    private final ProgressBar footerProgress;
    private final int touchSlop;
    private final float pullThreshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private float downY;
    /** 1 while pulling down at the top, -1 while pulling up at the end, 0 otherwise. */
    private int pullDirection;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The child gets the XML attributes. Its id is removed so only the wrapper answers to it,
        // and it is made visible because the wrapper keeps the visibility.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(NO_ID);
        refreshableView.setVisibility(VISIBLE);
        // The wrapper read the same padding, so it is zeroed to keep it from applying twice.
        setPadding(0, 0, 0, 0);
        headerProgress = createProgress(context);
        footerProgress = createProgress(context);
        addView(headerProgress);
        // Height 0 with weight 1: the child takes what the progress bars leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerProgress);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp; at density 2 that is 128 px of finger travel, with the view moved half that far.
        pullThreshold = 64 * getResources().getDisplayMetrics().density;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private static ProgressBar createProgress(Context context) {
        ProgressBar progress = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        progress.setLayoutParams(params);
        progress.setVisibility(GONE);
        return progress;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** true starts a refresh from the top and calls onRefresh; false ends the refresh. */
    public void setRefreshing(boolean refreshing) {
        // Ending hides both bars, whichever one showed. Starting while a refresh runs does
        // nothing.
        if (!refreshing) {
            onRefreshComplete();
        } else if (!this.refreshing) {
            startRefresh(true);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerProgress.setVisibility(GONE);
        footerProgress.setVisibility(GONE);
    }

    private void startRefresh(boolean fromStart) {
        // With no listener, the bar stays shown until onRefreshComplete.
        refreshing = true;
        (fromStart ? headerProgress : footerProgress).setVisibility(VISIBLE);
        if (listener != null) {
            if (fromStart) {
                listener.onRefresh(this);
            } else {
                listener.onLoadMore(this);
            }
        }
    }

    /** Sets pullDirection once the finger has moved past the slop at an edge the mode allows. */
    private void detectPull(float dy) {
        if (pullDirection != 0) {
            return;
        }
        // canScrollVertically(-1) is false at the top; pulling down works in every mode but
        // DISABLED.
        if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
            pullDirection = 1;
        } else if (dy < -touchSlop && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
            pullDirection = -1;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a refresh runs, touches go to the child and no new pull can start.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pullDirection = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            detectPull(event.getY() - downY);
        }
        // Once a pull is found, the rest of the gesture comes here and the child gets
        // ACTION_CANCEL.
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullDirection = 0;
                // Taking the down keeps the gesture coming here when the child does not take it.
                return true;
            case MotionEvent.ACTION_MOVE:
                detectPull(dy);
                // Moves half the finger's travel, never back past the resting place.
                refreshableView.setTranslationY(pullDirection > 0 ? Math.max(dy, 0) / 2
                        : pullDirection < 0 ? Math.min(dy, 0) / 2 : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                refreshableView.setTranslationY(0);
                boolean released = event.getActionMasked() == MotionEvent.ACTION_UP;
                // A cancel, or a release short of the threshold, only springs the view back.
                if (released && pullDirection != 0 && Math.abs(dy) > pullThreshold) {
                    startRefresh(pullDirection > 0);
                }
                pullDirection = 0;
                return true;
        }
        return false;
    }
}
