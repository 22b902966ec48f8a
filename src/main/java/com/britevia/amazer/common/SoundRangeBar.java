/*
 * Converts seconds to pixels at width / max: the bar spans the view, and the window is drawn from
 * start to start + range at that scale. Touches do nothing until setMax gives a positive max, and
 * setRange sets the window's length; start changes only through drags. Each move or up event
 * shifts start by the finger's horizontal travel, clamps it, repaints and calls the listener.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar for the whole sound (max seconds) with a window of range seconds on it. Dragging slides the
 * window, kept inside the bar, and reports its start in seconds together with max.
 */
public class SoundRangeBar extends View {

    public interface OnRangeListener {
        void onRangeChanged(float start, long max);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint windowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long max;
    private float range;
    private float start;
    private float lastX;
    private OnRangeListener listener;

    public SoundRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(0x44FFFFFF);
        windowPaint.setColor(0xFFFF3D6E);
    }

    public void setMax(long max) {
        this.max = max;
        invalidate();
    }

    public void setRange(float range) {
        this.range = range;
        invalidate();
    }

    public void setOnRangeListener(OnRangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a max or a width there is no scale for converting pixels, so the touch is
        // declined and can go to other views.
        if (max <= 0 || getWidth() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            // Stops the parent from taking the drag, for instance as a scroll, once it has begun
            // here.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            // Pixels become seconds at max / width: on a 600 px bar for 60 s, a 30 px drag moves
            // start by 3 s.
            start += (event.getX() - lastX) * max / getWidth();
            // start stays between 0 and max - range; when range is max or more, the upper bound is
            // 0 and the window cannot move.
            start = Math.max(0, Math.min(start, Math.max(0, max - range)));
            lastX = event.getX();
            invalidate();
            if (listener != null) {
                listener.onRangeChanged(start, max);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, getHeight() * 0.4f, getWidth(), getHeight() * 0.6f, barPaint);
        if (max > 0) {
            float left = getWidth() * start / max;
            // The window's width is capped at the whole bar when range is larger than max.
            canvas.drawRect(left, 0, left + getWidth() * Math.min(range, max) / max, getHeight(), windowPaint);
        }
    }
}
