package com.norlerel.reader.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The astuetz tab strip (it follows the pager set with setViewPager), which can be locked: no
 * scrolling of the strip, and no tab taps.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {
    /**
     * Both start true, so an unlocked strip acts as its superclass does.
     */
    private boolean canScroll = true;
    private boolean tabClickable = true;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setTabClickable(boolean tabClickable) {
        this.tabClickable = tabClickable;
    }

    /**
     * With canScroll false but tabs clickable, nothing is intercepted, so taps still reach the
     * tabs.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking the touch keeps it from the tabs.
        return !tabClickable || (canScroll && super.onInterceptTouchEvent(event));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, every touch is taken and dropped, so the strip never scrolls.
        return !canScroll || super.onTouchEvent(event);
    }
}
