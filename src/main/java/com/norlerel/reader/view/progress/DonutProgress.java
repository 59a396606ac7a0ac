/*
 * Draws a grey full circle, then a coloured arc from twelve o'clock whose sweep is progress over
 * max, and optionally the whole-number percentage centred in it. The setters store the value and
 * redraw.
 */
package com.norlerel.reader.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norlerel.reader.R;

/** A ring that fills clockwise with progress / max, with the percentage in its middle. */
public class DonutProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final float strokeWidth;
    private int max = 100;
    private int progress;
    private boolean showText = true;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ring's thickness is 4 dp.
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    /** A max of 0 (no tasks yet) counts as 1, so the ring shows empty. */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        // Progress is clamped against the max in force when it is set, so setMax should come
        // first. Negative values are not clamped.
        this.progress = Math.min(progress, max);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring's bounds are pulled in by half the stroke, so the stroke stays inside the
        // square.
        float inset = strokeWidth / 2;
        // The ring fits the square of the shorter side, anchored at the top left.
        float size = Math.min(getWidth(), getHeight());
        ring.set(inset, inset, size - inset, size - inset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.donut_unfinished));
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.donut_finished));
        // -90 degrees is twelve o'clock. For example, progress 25 and max 100 sweep 90 degrees, to
        // three o'clock.
        canvas.drawArc(ring, -90, 360f * progress / max, false, paint);
        if (showText) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.donut_text));
            // ascent is negative, so this moves the baseline to put the text's vertical middle at
            // the centre.
            float baseline = size / 2 - (paint.descent() + paint.ascent()) / 2;
            // Integer division rounds down; 2 of 3 shows 66%.
            canvas.drawText(progress * 100 / max + "%", size / 2, baseline, paint);
        }
    }
}
