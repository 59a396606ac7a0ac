package com.norlerel.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the reading views and turns taps into three zones, while its children still get every
 * touch (so drags scroll them). Modes 1 (vertical list) and 4 (landscape) split the height:
 * top previous, middle center, bottom next. Modes 2 (left to right) and 3 (right to left) split
 * the width: left previous, right next, swapped in mode 3. A drag hides the menu. On a page
 * marked as the end page, side taps are ignored, so that page's buttons can be tapped.
 * Menus laid over this view must not be its children, or taps on them count too.
 */
public class ClickLayerView extends FrameLayout {

    public interface OnLayerClickListener {
        void onPreviousClick();

        void onNextClick();

        void onCenterClick();

        void onHideMenu();
    }

    private final GestureDetector detector;
    private OnLayerClickListener listener;
    /**
     * Vertical split (mode 1) until setMode is called.
     */
    private int mode = 1;
    private boolean endPage;
    private boolean dragged;

    public ClickLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                dragged = false;
                // Each new touch clears dragged, so the menu hides once per drag.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only the first scroll event of a drag hides the menu.
                if (!dragged && listener != null) {
                    listener.onHideMenu();
                }
                dragged = true;
                return false;
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnLayerClickListener(OnLayerClickListener listener) {
        this.listener = listener;
    }

    public void markEndPage() {
        endPage = true;
    }

    public void resetState() {
        // Clears only the end-page mark; mode and listener stay.
        endPage = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event before the children do. Returning true keeps this view
        // getting the rest of the gesture even when no child takes it.
        detector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }

    private void onTap(float x, float y) {
        if (listener == null) {
            return;
        }
        boolean vertical = mode == 1 || mode == 4;
        // Tap position as a fraction 0..1 of height or width. For example, y 300 of 1200 is 0.25,
        // the previous zone.
        float at = vertical ? y / getHeight() : x / getWidth();
        // Both bounds are exclusive, so a tap exactly at a third is a side tap.
        if (at > 1 / 3f && at < 2 / 3f) {
            listener.onCenterClick();
        } else if (endPage) {
            return;
        } else if ((at <= 1 / 3f) != (mode == 3)) {
            listener.onPreviousClick();
        } else {
            listener.onNextClick();
        }
    }
}
