/*
 * Converts dp to pixels by density, rounding half up: 3 dp at 1.5 gives 5.
 */
package com.norlerel.reader.utils;

import android.content.Context;

public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
