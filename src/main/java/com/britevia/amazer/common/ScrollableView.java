/*
 * Shows a drawable through a matrix built from two parts: fitMatrix fits the picture into the
 * view, and zoomMatrix adds the user's pinch zoom and pan on top. fit() rebuilds the first and
 * resets the second whenever the drawable or the view size changes. The gesture callbacks change
 * zoomMatrix and call apply(), which combines both, sets the image matrix, and then moves the
 * picture back so it covers the view or stays centred. canScrollHorizontal reads the same
 * on-screen rectangle.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image page that fits its picture in the view; two fingers zoom it (1x to MAX_SCALE) and one
 * finger pans the zoomed picture within its edges. ViewTouchViewPager asks it whether a
 * horizontal drag still pans the picture before it turns the page.
 */
public class ScrollableView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;
    /**
     * Total zoom relative to the fit, kept in step with the scaling in zoomMatrix and reset to 1
     * by fit().
     */
    private float scale = 1f;

    public ScrollableView(Context context) {
        this(context, null);
    }

    public ScrollableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The step is cut so the total stays between 1 and MAX_SCALE: at scale 2.5 a
                // gesture factor of 1.6 would give 4, which clamps to 3, so the applied factor is
                // 3 / 2.5 = 1.2.
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance moved since the last event, signed as a content
                // scroll, so they are negated to move the picture with the finger; apply() then
                // clamps the result.
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    /**
     * direction above 0 asks about moving the view onto the picture's right part, below 0 its left.
     */
    public boolean canScrollHorizontal(int direction) {
        RectF shown = shownRect();
        if (shown == null) {
            return false;
        }
        // The half-pixel margin stops float rounding at an edge that exactly meets the view from
        // counting as room to pan.
        return direction > 0 ? shown.right > getWidth() + 0.5f : shown.left < -0.5f;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The new size is compared with the old one before super.setFrame stores it; only a real
        // resize refits, so a plain move keeps the user's zoom.
        boolean resized = r - l != getWidth() || b - t != getHeight();
        boolean changed = super.setFrame(l, t, r, b);
        if (resized) {
            fit();
        }
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the pan detector gets no events, so the pinch only scales.
        if (!scaleDetector.isInProgress()) {
            panDetector.onTouchEvent(event);
        }
        // Consuming every event keeps the later moves and the up of the gesture coming to this
        // view.
        return true;
    }

    private void fit() {
        Drawable drawable = getDrawable();
        // Waits until the view is laid out and the drawable has a real size; the resize in
        // setFrame calls fit() again once the width is known.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // A refit drops any zoom and pan, so a new picture or size starts at 1x.
        zoomMatrix.reset();
        scale = 1f;
        apply();
    }

    private RectF shownRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The image matrix last set is the combined one, so this gives the picture's bounds in
        // view coordinates.
        getImageMatrix().mapRect(rect);
        return rect;
    }

    /**
     * Keeps a picture larger than the view covering it, and a smaller one centred.
     */
    private void apply() {
        Matrix matrix = new Matrix(fitMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
        RectF shown = shownRect();
        if (shown == null) {
            return;
        }
        // An axis that fits in the view is centred; otherwise the picture moves only if an edge
        // has come inside: on a picture wider than the view, left at 20 gives dx = -20, and right
        // at 1000 in a 1080 view gives dx = 80.
        float dx = shown.width() <= getWidth() ? (getWidth() - shown.width()) / 2 - shown.left
                : Math.min(0, -shown.left) + Math.max(0, getWidth() - shown.right);
        float dy = shown.height() <= getHeight() ? (getHeight() - shown.height()) / 2 - shown.top
                : Math.min(0, -shown.top) + Math.max(0, getHeight() - shown.bottom);
        if (dx != 0 || dy != 0) {
            // The correction is kept in zoomMatrix too, so the next gesture starts from the
            // clamped place.
            zoomMatrix.postTranslate(dx, dy);
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
        }
    }
}
