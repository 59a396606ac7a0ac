/*
 * A ViewPager that adds no behaviour of its own and only passes the inflation constructor through.
 */
package com.norlerel.reader.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The featured banner pager. */
public class PopularViewPager extends ViewPager {

    public PopularViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
