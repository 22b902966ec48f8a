/*
 * Draws parsed lyric lines as a vertical list that scrolls to keep the sung line in the middle.
 * loadLrc parses text into LrcEntry items. measureEntries lays each entry out for the current
 * width and gives it an offset, and scroll holds the vertical shift that onDraw adds to the view's
 * middle. updateTime and accepted taps change current and animate scroll to that line's offset. A
 * drag sets dragging, which stops updateTime from moving the view until endDrag runs 4 s after the
 * finger lifts or until the listener accepts a tap.
 */
package com.britevia.amazer.ui.lrcview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lyrics of an .lrc text, one line per time stamp, with the line being sung centred and
 * highlighted. The lines can be dragged; a tap while dragged offers the centred line's time to the
 * play-click listener, and the view moves back to the sung line 4 s after the drag.
 */
public class LrcView extends View {

    public interface OnPlayClickListener {
        /**
         * Returns true when playback moved to time, so that line becomes the sung one.
         */
        boolean onPlayClick(long time);
    }

    /**
     * Wait after the finger lifts from a drag before endDrag brings the view back to the sung
     * line.
     */
    private static final long DRAG_HOLD_MS = 4000;

    private final List<LrcEntry> entries = new ArrayList<>();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final float lineGap;
    private final GestureDetector gestures;
    /**
     * Posted from onTouchEvent when a finger lifts after a drag; onScroll and an accepted tap
     * remove it again.
     */
    private final Runnable endDrag = new Runnable() {
        @Override
        public void run() {
            dragging = false;
            scrollToLine(current);
        }
    };
    private OnPlayClickListener listener;
    /**
     * Index into entries of the sung line; loadLrc resets it to 0, also when there are no lines.
     */
    private int current;
    /**
     * Vertical shift added to half the view height in onDraw; when it equals a line's offset, that
     * line's centre sits exactly in the middle of the view.
     */
    private float scroll;
    private boolean dragging;
    private ValueAnimator animator;

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        lineGap = 12 * density;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down only when there are lines lets an empty view pass the gesture
                // on; the later callbacks index entries and need at least one.
                return !entries.isEmpty();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                dragging = true;
                removeCallbacks(endDrag);
                stopAnimation();
                // Clamps between the last line's offset (the most negative) and the first's, with
                // the content following the finger; e.g. offsets -10 to -200, scroll -50: dy 30
                // gives -80, dy 200 gives -250, clamped to -200.
                scroll = Math.max(entries.get(entries.size() - 1).getOffset(), Math.min(entries.get(0).getOffset(), scroll - dy));
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (dragging && listener != null) {
                    // The line whose offset is closest to scroll, that is, the line nearest the
                    // middle of the view.
                    int line = centredLine();
                    // If the listener declines, dragging stays true and the ACTION_UP check in
                    // onTouchEvent posts endDrag, so the view still returns to the sung line after
                    // the wait.
                    if (listener.onPlayClick(entries.get(line).getTime())) {
                        removeCallbacks(endDrag);
                        dragging = false;
                        current = line;
                        scrollToLine(line);
                    }
                }
                return true;
            }
        });
    }

    public void loadLrc(String lrcText) {
        entries.clear();
        List<LrcEntry> parsed = LrcEntry.parseLrc(lrcText);
        if (parsed != null) {
            entries.addAll(parsed);
        }
        current = 0;
        // measureEntries does nothing while the view has no width; onSizeChanged measures the
        // lines again once it has one.
        measureEntries();
        scroll = entries.isEmpty() ? 0 : entries.get(0).getOffset();
        invalidate();
    }

    /**
     * Makes the last line starting at or before time the sung one.
     */
    public void updateTime(long time) {
        // During a drag current is not updated at all; after endDrag it catches up on the next
        // call.
        if (entries.isEmpty() || dragging) {
            return;
        }
        int line = 0;
        for (int i = 0; i < entries.size() && entries.get(i).getTime() <= time; i++) {
            line = i;
        }
        if (line != current) {
            current = line;
            scrollToLine(line);
        }
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureEntries();
        if (!entries.isEmpty()) {
            // Jumps without animation, since a new width changes every offset.
            scroll = entries.get(current).getOffset();
        }
    }

    /**
     * A line's offset is minus the distance from the first line's top to its own centre.
     */
    private void measureEntries() {
        // Lines wrap to the width inside the padding; nothing is laid out while that width is zero
        // or less.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        float top = 0;
        for (LrcEntry entry : entries) {
            entry.init(paint, width);
            // E.g. heights 40 and 60 with a 12 px gap give offsets -20 and -(52 + 30) = -82.
            entry.setOffset(-(top + entry.getHeight() / 2f));
            top += entry.getHeight() + lineGap;
        }
    }

    private int centredLine() {
        int best = 0;
        for (int i = 1; i < entries.size(); i++) {
            // Strict less-than keeps the earlier line on a tie.
            if (Math.abs(entries.get(i).getOffset() - scroll) < Math.abs(entries.get(best).getOffset() - scroll)) {
                best = i;
            }
        }
        return best;
    }

    private void scrollToLine(int line) {
        // Cancelling first keeps two animators from writing scroll at once.
        stopAnimation();
        animator = ValueAnimator.ofFloat(scroll, entries.get(line).getOffset());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scroll = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && dragging) {
            // Each lift after a drag starts the wait anew; a new drag removes it in onScroll.
            postDelayed(endDrag, DRAG_HOLD_MS);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until measureEntries has given the first line a layout.
        if (entries.isEmpty() || entries.get(0).getStaticLayout() == null) {
            return;
        }
        float top = getHeight() / 2f + scroll;
        for (int i = 0; i < entries.size(); i++) {
            LrcEntry entry = entries.get(i);
            // The sung line is opaque white, the others white at alpha 0x99, about 60 %.
            paint.setColor(i == current ? Color.WHITE : 0x99FFFFFF);
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            entry.getStaticLayout().draw(canvas);
            canvas.restore();
            top += entry.getHeight() + lineGap;
        }
    }
}
