/*
 * Draws and drags a two-thumb range selector over a timeline. Each Thumb stores a percent value.
 * x() maps a value to pixels on a track inset by one thumb width on each side, and onDraw shades
 * what lies outside the range and draws the start thumb left of its position and the end thumb
 * right of it. A touch down picks the thumb nearer the finger, moves update its value clamped
 * against the other thumb, and each phase reaches every RangeChangeListener through notify as seek
 * start, seek and seek stop.
 */
package com.britevia.amazer.ui.trimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listener.RangeChangeListener;
import thumb.Thumb;

/**
 * Two handles over the video timeline marking the start (0) and end (1) of the range to keep. The
 * track runs between one thumb width from each edge; values are percents of it, and the start
 * never passes the end. Outside the range is shaded.
 */
public class RangeSeekBarView extends View {

    private final List<Thumb> thumbs;
    private final List<RangeChangeListener> listeners = new ArrayList<>();
    private final Paint shadePaint = new Paint();
    private final Paint thumbPaint = new Paint();
    /**
     * Index of the thumb being dragged, or -1 between touches; moves are ignored while it is -1.
     */
    private int dragged = -1;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int thumbWidth = (int) (12 * getResources().getDisplayMetrics().density);
        // Both thumbs have the same width, which thumbWidth() reads from the first; the range
        // starts as 0 to 100.
        thumbs = Arrays.asList(new Thumb(thumbWidth, 0), new Thumb(thumbWidth, 100));
        shadePaint.setColor(0xB1000000);
        thumbPaint.setColor(Color.WHITE);
    }

    public List<Thumb> getThumbs() {
        return thumbs;
    }

    public void addRangeChangeListener(RangeChangeListener listener) {
        listeners.add(listener);
    }

    public void setThumbValue(int index, float value) {
        thumbs.get(index).setValue(value);
        invalidate();
    }

    /**
     * Redraws and tells the listeners, through onRangeCreated, where both thumbs now are.
     */
    public void updateThumbs() {
        // Each listener hears thumb 0 before thumb 1, with the current values.
        for (int i = 0; i < thumbs.size(); i++) {
            for (RangeChangeListener listener : listeners) {
                listener.onRangeCreated(this, i, thumbs.get(i).getValue());
            }
        }
        invalidate();
    }

    private int thumbWidth() {
        return thumbs.get(0).getThumbWidth();
    }

    private float x(float value) {
        // E.g. width 400 and thumb width 24: value 50 maps to 24 + 0.5 × 352 = 200.
        return thumbWidth() + value / 100f * (getWidth() - 2 * thumbWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float start = x(thumbs.get(0).getValue());
                float end = x(thumbs.get(1).getValue());
                // Measures the distance to each thumb's drawn centre, half a thumb left of start
                // or right of end; a tie picks the start. E.g. start at 24 (centre 12), end at 376
                // (centre 388), touch at 150: 138 against 238, so the start thumb.
                dragged = Math.abs(touchX - (start - thumbWidth() / 2f)) <= Math.abs(touchX - (end + thumbWidth() / 2f)) ? 0 : 1;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                notify(dragged, 0);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    // Inverse of x(); the floor of 1 avoids dividing by zero when the view is no
                    // wider than two thumbs. E.g. width 400, thumb 24, touch at 112: 88 × 100 /
                    // 352 = 25.
                    float value = (touchX - thumbWidth()) * 100f / Math.max(1, getWidth() - 2 * thumbWidth());
                    // The start is kept within 0 and the end's value, the end within the start's
                    // value and 100, so the thumbs can meet but never cross.
                    value = dragged == 0 ? Math.max(0, Math.min(value, thumbs.get(1).getValue()))
                            : Math.min(100, Math.max(value, thumbs.get(0).getValue()));
                    thumbs.get(dragged).setValue(value);
                    invalidate();
                    notify(dragged, 1);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged >= 0) {
                    notify(dragged, 2);
                    dragged = -1;
                }
                return true;
        }
        return false;
    }

    /**
     * what: 0 seek start, 1 seek, 2 seek stop.
     */
    private void notify(int index, int what) {
        float value = thumbs.get(index).getValue();
        for (RangeChangeListener listener : listeners) {
            if (what == 0) {
                listener.onSeekStart(this, index, value);
            } else if (what == 1) {
                listener.onSeek(this, index, value);
            } else {
                listener.onSeekStop(this, index, value);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = x(thumbs.get(0).getValue());
        float end = x(thumbs.get(1).getValue());
        canvas.drawRect(0, 0, start, getHeight(), shadePaint);
        canvas.drawRect(end, 0, getWidth(), getHeight(), shadePaint);
        // At value 0 the start thumb fills 0 to thumbWidth and at 100 the end thumb fills the last
        // thumbWidth, so both stay inside the view.
        canvas.drawRect(start - thumbWidth(), 0, start, getHeight(), thumbPaint);
        canvas.drawRect(end, 0, end + thumbWidth(), getHeight(), thumbPaint);
    }
}
