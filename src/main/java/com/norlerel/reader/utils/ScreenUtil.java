/*
 * Window helpers: dims an activity through its window alpha and reads the screen width in pixels.
 */
package com.norlerel.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class ScreenUtil {
    /** Dims (alpha < 1) or restores (1) the activity's window, e.g. behind a popup. */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // Writing the params back is what makes the window apply the new alpha.
        activity.getWindow().setAttributes(lp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
