/*
 * Multiplies a base matrix from setZoomableTransform by a pinch zoom matrix and sets the product
 * as the TextureView's transform whenever either changes. On each scale step the zoom is rebuilt
 * from the total scale around the current focus point, not added onto the last one. Touches with
 * more than one finger are consumed here, and if setInterceptTouchEventView was called, that
 * view's parent is asked not to intercept them.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

/**
 * A video surface that two fingers zoom (1x to MAX_SCALE) on top of the fitting transform its
 * owner sets. While zooming, the intercept view's parents are kept from taking the touches.
 */
public class ZoomableSurface extends TextureView {

    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private View interceptView;

    public ZoomableSurface(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // setScale replaces the zoom rather than stacking on it, so the same total scale
                // is anchored at wherever the fingers' focus is now.
                zoomMatrix.setScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                applyTransform();
                return true;
            }
        });
    }

    public void setZoomableTransform(Matrix matrix) {
        baseMatrix.set(matrix);
        applyTransform();
    }

    public void setInterceptTouchEventView(View view) {
        interceptView = view;
    }

    private void applyTransform() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        setTransform(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Any event with two or more pointers counts as zooming, whether or not the scale detector
        // has begun a gesture yet.
        boolean zooming = event.getPointerCount() > 1;
        if (zooming && interceptView != null && interceptView.getParent() != null) {
            interceptView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Single-finger events go to TextureView's default touch handling.
        return zooming || super.onTouchEvent(event);
    }
}
