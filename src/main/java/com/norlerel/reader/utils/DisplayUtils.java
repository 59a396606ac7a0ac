package com.norlerel.reader.utils;

import android.content.Context;

public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        return JsonUtils.dpToPx(context, dp);
    }
}
