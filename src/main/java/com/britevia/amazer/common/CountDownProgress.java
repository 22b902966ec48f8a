/*
 * Draws a circular countdown: a faint full ring, a white arc on top whose sweep is progress/max of
 * 360 degrees starting at the top, and a centred text. setMax, setProgress and setText only store
 * their value and invalidate, so onDraw reads all three fresh on each frame and the setters can be
 * called in any order.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top as progress goes from 0 to max, with a text in the middle.
 * The owner drives progress and text.
 */
public class CountDownProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;
    private String text = "";

    public CountDownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke width is inset on every side so the ring's stroke stays inside the view
        // and is not clipped at its edges.
        float inset = ringPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setColor(0x55FFFFFF);
        canvas.drawOval(bounds, ringPaint);
        if (max > 0) {
            ringPaint.setColor(Color.WHITE);
            // Progress is capped at max, so the arc never passes a full circle; with max 100 and
            // progress 25 the sweep is 90 degrees, from 12 o'clock to 3 o'clock. The max > 0 check
            // keeps the division from running with a zero divisor.
            canvas.drawArc(bounds, -90, 360f * Math.min(progress, max) / max, false, ringPaint);
        }
        // Ascent is negative, so this baseline puts the middle of the glyph box, not the baseline,
        // at the view's vertical centre.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
