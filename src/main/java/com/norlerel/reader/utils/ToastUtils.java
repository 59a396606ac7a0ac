package com.norlerel.reader.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Null context is ignored. The application context is used so the toast does not keep an
     * activity alive; 0 is the short duration.
     */
    public static void showToast(Context context, String str) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), str, 0).show();
    }

    public static void showToastRes(Context context, int i) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), i, 0).show();
    }

    public static void showCenteredToast(Context context, int i) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), i, 0);
        // 17 is the center gravity value.
        toast.setGravity(17, 0, 0);
        toast.show();
    }
}
