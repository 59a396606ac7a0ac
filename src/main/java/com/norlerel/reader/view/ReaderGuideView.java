/*
 * Draws three equal coloured bands, stacked top to bottom in modes 1 and 4 and side by side
 * otherwise, each with a label centred in it. setMode stores the mode and redraws, and onDraw
 * rebuilds the band order and geometry from the current size on every pass.
 */
package com.norlerel.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norlerel.reader.R;

/** Shows ClickLayerView's three tap zones for a mode (same numbering), each with its label. */
public class ReaderGuideView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = 1;

    public ReaderGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 18 is in scaled pixels, so the labels grow with the user's font-size setting as well as
        // with screen density.
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any mode other than 1 and 4, including unknown values, splits the width instead of the
        // height.
        boolean vertical = mode == 1 || mode == 4;
        int[] colors = {R.color.reader_guide_previous, R.color.reader_guide_menu, R.color.reader_guide_next};
        int[] labels = {R.string.reader_guide_previous, R.string.reader_guide_menu, R.string.reader_guide_next};
        // Mode 3 swaps the first and last bands, so "next" comes first and "previous" last. The
        // menu band stays in the middle.
        if (mode == 3) {
            colors = new int[]{colors[2], colors[1], colors[0]};
            labels = new int[]{labels[2], labels[1], labels[0]};
        }
        float w = getWidth(), h = getHeight();
        for (int i = 0; i < 3; i++) {
            // Band i covers thirds i to i+1 of one axis and the whole of the other; for example, a
            // horizontal layout with w = 900 and i = 1 gives left 300 and right 600.
            float left = vertical ? 0 : w * i / 3, top = vertical ? h * i / 3 : 0;
            float right = vertical ? w : w * (i + 1) / 3, bottom = vertical ? h * (i + 1) / 3 : h;
            paint.setColor(getResources().getColor(colors[i]));
            canvas.drawRect(left, top, right, bottom, paint);
            paint.setColor(getResources().getColor(R.color.reader_guide_text));
            // The text is centred horizontally by the CENTER alignment, but its baseline sits at
            // the band's middle, so the glyphs appear slightly above centre.
            canvas.drawText(getResources().getString(labels[i]), (left + right) / 2, (top + bottom) / 2, paint);
        }
    }
}
