package com.britevia.amazer.ui.trimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import listener.ProgressListener;
import listener.RangeChangeListener;

/**
 * Line under the timeline: the kept range in one colour and, over it, the played part from the
 * range start up to the playback position. Positions are percents of the width.
 */
public class ProgressBarView extends View implements ProgressListener, RangeChangeListener {

    private final Paint rangePaint = new Paint();
    private final Paint playedPaint = new Paint();
    private float rangeStart;
    private float rangeEnd = 100;
    private float played;

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rangePaint.setColor(0x66FFFFFF);
        playedPaint.setColor(0xFFFF3D6E);
    }

    /**
     * scale is the playback position in percent; 0 clears the played part.
     */
    @Override
    public void onProgressUpdate(int time, int max, float scale) {
        played = scale;
        invalidate();
    }

    @Override
    public void onRangeCreated(RangeSeekBarView rangeSeekBarView, int thumb, float value) {
        setRange(thumb, value);
    }

    @Override
    public void onSeek(RangeSeekBarView rangeSeekBarView, int thumb, float value) {
        setRange(thumb, value);
    }

    @Override
    public void onSeekStart(RangeSeekBarView rangeSeekBarView, int thumb, float value) {
        setRange(thumb, value);
    }

    @Override
    public void onSeekStop(RangeSeekBarView rangeSeekBarView, int thumb, float value) {
        setRange(thumb, value);
    }

    private void setRange(int thumb, float value) {
        if (thumb == 0) {
            rangeStart = value;
        } else {
            rangeEnd = value;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / 100f;
        canvas.drawRect(rangeStart * width, 0, rangeEnd * width, getHeight(), rangePaint);
        if (played > rangeStart) {
            canvas.drawRect(rangeStart * width, 0, Math.min(played, rangeEnd) * width, getHeight(), playedPaint);
        }
    }
}
