/*
 * A plain TextView subclass; its one constructor passes layout-inflation arguments straight to
 * TextView.
 */
package com.norlerel.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
