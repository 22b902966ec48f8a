/*
 * Passes every touch to a GestureDetector and forwards its scroll and fling callbacks to a
 * GestureListener. In each callback it substitutes its own copy of the latest ACTION_DOWN for the
 * detector's first event. Flags are reset at each press and record whether the gesture scrolled or
 * was thrown. On release, a gesture that scrolled but was not thrown gets onDrag with its total
 * displacement. onTouch returns whatever the detector returns.
 */
package com.alvevik.cardstack;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches into card gestures: scrolls while the finger moves, a fling (then a swipe) when
 * it is thrown, and a drag from the press to the release when it is let go without a fling.
 */
public class GestureHelper implements View.OnTouchListener {

    public interface GestureListener {
        boolean onDrag(MotionEvent e1, MotionEvent e2, float x, float y);

        boolean onSwipe();

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onFling(MotionEvent e1, MotionEvent e2);
    }

    private final GestureListener listener;
    private final GestureDetector detector;
    /**
     * A copy made with obtain, since the system reuses delivered events; the previous copy is
     * recycled at the next press.
     */
    private MotionEvent down;
    private boolean scrolled;
    private boolean flung;

    public GestureHelper(Context context, final GestureListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrolled = true;
                return listener.onScroll(down != null ? down : e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flung = true;
                // The result of onFling is ignored; the result of onSwipe is returned to the
                // detector.
                listener.onFling(down != null ? down : e1, e2);
                return listener.onSwipe();
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (down != null) down.recycle();
            down = MotionEvent.obtain(event);
            scrolled = false;
            flung = false;
        }
        boolean handled = detector.onTouchEvent(event);
        // Checked after the detector has seen the release, so a fling detected on this same
        // release already counts. For example, a press at raw (100, 500) and a release at (160,
        // 420) give onDrag(down, up, 60, -80).
        if (event.getActionMasked() == MotionEvent.ACTION_UP && scrolled && !flung && down != null) {
            listener.onDrag(down, event, event.getRawX() - down.getRawX(), event.getRawY() - down.getRawY());
        }
        return handled;
    }
}
