/*
 * Lazily loads two font files from the app's assets and applies them to text views, caching each
 * Typeface in a static field so that every caller shares one instance per font.
 */
package com.norlerel.reader.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public enum TypefaceManager {
    TYPEFACE;
    /**
     * Shared by applyBold and getBoldTypeface, so whichever runs first loads the bold font and the
     * other reuses it.
     */
    private static Typeface boldTypeface;
    private static Typeface regularTypeface;

    public void applyRegular(TextView textView) {
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/Helvetica.ttf");
        }
        textView.setTypeface(regularTypeface);
    }

    public void applyBold(TextView textView) {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/Helvetica Bold.ttf");
        }
        textView.setTypeface(boldTypeface);
    }

    public static Typeface getBoldTypeface(Context context) {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica Bold.ttf");
        }
        return boldTypeface;
    }
}
