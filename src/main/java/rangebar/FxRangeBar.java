/*
 * Draws a grey track, the recorded ranges over it, a white playhead and an optional second marker,
 * all mapped from percent to pixels inside the padding. startColorRange opens a range and keeps it
 * as openRange until endColorRange or undoLastRange clears it. setProgress, setLeftValue and
 * setRightValue change only that open range. A touch picks the nearer marker on press and drags
 * it, reporting the new percent to the listener.
 */
package rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A timeline bar in percent (0-100): the first control is the playhead, the optional second one a
 * cut point, and coloured ranges mark where effects were recorded. While a range is recording
 * (action mode 0) the bar ignores touches and, with auto adjust, the range grows with the playhead.
 */
public class FxRangeBar extends View {
    /**
     * Each entry is {start, end, colour}, with the colour stored as a float and cast back to int
     * when drawn.
     */
    private final ArrayList<float[]> ranges = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only secondValue is initialised, to 70; firstValue starts at 0.
     */
    private float firstValue, secondValue = 70;
    private boolean secondControlEnabled = true;
    private int secondControlColor = Color.YELLOW;
    private int rangeColor = Color.CYAN;
    /**
     * 1 draws each range in its own stored colour; any other value draws all ranges in rangeColor.
     */
    private int colorMode;
    /**
     * Starts at 1, so touches work until the mode is set to 0.
     */
    private int actionMode = 1;
    private boolean autoAdjust;
    private float[] openRange;
    /**
     * 1 while the playhead is dragged, 2 for the second marker, -1 for none.
     */
    private int dragging = -1;
    private OnDataChangedListener listener;

    public FxRangeBar(Context context) {
        super(context);
    }

    public void setOndataChanged(OnDataChangedListener listener) { this.listener = listener; }

    public float getFirstValue() { return firstValue; }

    /** Moves the playhead; an open range with auto adjust follows it. */
    public void setProgress(float percent, boolean redraw) {
        // Clamped to 0..100: 130 becomes 100, which also makes isRecordable false.
        firstValue = Math.max(0, Math.min(100, percent));
        // The open range's end follows the playhead but never drops below its start, so moving
        // back leaves a zero-width range rather than a negative one.
        if (autoAdjust && openRange != null) openRange[1] = Math.max(openRange[0], firstValue);
        if (redraw) invalidate();
    }

    /** A range can be recorded until the playhead reaches the end. */
    public boolean isRecordable() { return firstValue < 100; }

    public void setActionMode(int mode) { actionMode = mode; }

    public void setAutoAdjust(boolean autoAdjust) { this.autoAdjust = autoAdjust; }

    public void setLeftValue(float value) { if (openRange != null) openRange[0] = value; }

    public void setRightValue(float value) { if (openRange != null) openRange[1] = value; }

    /**
     * This and setSoulAndShakeColor write the same field, so whichever runs last decides the
     * colour used outside colour mode 1.
     */
    public void setPreviousColor(int color) { rangeColor = color; }

    public void setSoulAndShakeColor(int color) { rangeColor = color; }

    public void setcolorMode(int mode) { colorMode = mode; }

    public void setSecondControlEnabled(boolean enabled) { secondControlEnabled = enabled; }

    public void setSecondControlColor(int color) { secondControlColor = color; }

    public void startColorRange(float value, int color) {
        // Starts with zero width at value. The same array is stored in the list, so later edits
        // through openRange appear when the list is drawn.
        openRange = new float[]{value, value, color};
        ranges.add(openRange);
        invalidate();
    }

    public void endColorRange(float value) {
        if (openRange != null) openRange[1] = Math.max(openRange[0], value);
        // Cleared so that later playhead moves and left or right edits no longer change this
        // range.
        openRange = null;
        invalidate();
    }

    public void undoLastRange() {
        // Removes the newest range and drops the open one; since startColorRange always appends,
        // an open range is the newest entry.
        if (!ranges.isEmpty()) ranges.remove(ranges.size() - 1);
        openRange = null;
        invalidate();
    }

    private float x(float percent) {
        // For width 540 with 20 px padding on each side, 50% maps to 20 + 500*50/100 = 270.
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * percent / 100f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        paint.setColor(Color.DKGRAY);
        // The track and ranges fill the middle third of the height, while the markers span the
        // full height and are 6 px wide.
        canvas.drawRect(x(0), h / 3f, x(100), h * 2 / 3f, paint);
        for (float[] r : ranges) {
            paint.setColor(colorMode == 1 ? (int) r[2] : rangeColor);
            canvas.drawRect(x(r[0]), h / 3f, x(r[1]), h * 2 / 3f, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawRect(x(firstValue) - 3, 0, x(firstValue) + 3, h, paint);
        if (secondControlEnabled) {
            paint.setColor(secondControlColor);
            canvas.drawRect(x(secondValue) - 3, 0, x(secondValue) + 3, h, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true still consumes the event, so the view keeps the gesture while it ignores
        // it.
        if (actionMode == 0) return true;
        // At least 1, so the division below never divides by zero before layout or when the
        // padding covers the whole width.
        float width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        float percent = Math.max(0, Math.min(100, (event.getX() - getPaddingLeft()) * 100f / width));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            dragging = secondControlEnabled && Math.abs(percent - secondValue) < Math.abs(percent - firstValue) ? 2 : 1;
        if (dragging == 1) {
            // Unlike setProgress, this does not extend an open range.
            firstValue = percent;
            if (listener != null) listener.onFirstValueChanged(percent);
        } else if (dragging == 2) {
            secondValue = percent;
            if (listener != null) listener.onSecondValueChanged(percent);
        }
        // The reset comes after the up event's value is applied, so the release position is
        // reported too.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) dragging = -1;
        invalidate();
        return true;
    }
}
