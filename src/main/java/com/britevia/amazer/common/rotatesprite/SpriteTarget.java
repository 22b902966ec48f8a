/*
 * Draws a subclass's content turned in 3D about the centre of its bounds, with the x and y angles
 * held as int degrees that the two property objects read and write so an animator can drive them.
 * Each property write stores the angle and invalidates, so the next draw builds a camera matrix
 * around the centre and then calls drawSelf. start asks the subclass for its animator only once
 * and reuses it, stop ends it, and alpha is only stored for subclasses to read.
 */
package com.britevia.amazer.common.rotatesprite;

import android.animation.ValueAnimator;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A drawable turned in 3D about its centre: the first frame property is the turn about the x
 * axis, the second about the y axis, in degrees. It animates while started.
 */
public abstract class SpriteTarget extends Drawable implements Animatable {

    public static final IntProperty<SpriteTarget> FIRST_FRAME_PROPERTY = new IntProperty<SpriteTarget>("rotateX") {
        @Override
        public void setValue(SpriteTarget object, int value) {
            // Storing the angle alone would not repaint; invalidateSelf asks the host to call draw
            // again with the new angle.
            object.rotateX = value;
            object.invalidateSelf();
        }

        @Override
        public Integer get(SpriteTarget object) {
            return object.rotateX;
        }
    };

    public static final IntProperty<SpriteTarget> SECOND_FRAME_PROPERTY = new IntProperty<SpriteTarget>("rotateY") {
        @Override
        public void setValue(SpriteTarget object, int value) {
            object.rotateY = value;
            object.invalidateSelf();
        }

        @Override
        public Integer get(SpriteTarget object) {
            return object.rotateY;
        }
    };

    private int rotateX;
    private int rotateY;
    /**
     * 255 is fully opaque; setAlpha only stores the value, and drawSelf implementations read it
     * through getAlphaValue.
     */
    private int alpha = 255;
    private ValueAnimator animator;
    private final Camera camera = new Camera();
    private final Matrix matrix = new Matrix();

    protected abstract ValueAnimator onCreateAnimation();

    protected abstract void drawSelf(Canvas canvas);

    @Override
    public void draw(Canvas canvas) {
        // The camera is saved and restored around the turns so each frame starts from no rotation
        // instead of adding to the previous frame's.
        camera.save();
        camera.rotateX(rotateX);
        camera.rotateY(rotateY);
        camera.getMatrix(matrix);
        camera.restore();
        // Camera rotations pivot at the origin, so the centre is moved there before the turn and
        // back after it; for bounds 0,0,100,100 the point 50,50 maps to 0,0, turns, then returns
        // to 50,50.
        matrix.preTranslate(-getBounds().exactCenterX(), -getBounds().exactCenterY());
        matrix.postTranslate(getBounds().exactCenterX(), getBounds().exactCenterY());
        // Saving the canvas keeps the matrix limited to drawSelf and away from later drawing on
        // the same canvas.
        canvas.save();
        canvas.concat(matrix);
        drawSelf(canvas);
        canvas.restore();
    }

    @Override
    public void start() {
        // The animator is created on the first start and kept, so later starts reuse it, and one
        // that is already started is left alone.
        if (animator == null) animator = onCreateAnimation();
        if (!animator.isStarted()) animator.start();
    }

    @Override
    public void stop() {
        // end jumps the animator to its final values; before any start there is no animator and
        // nothing happens.
        if (animator != null) animator.end();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    protected int getAlphaValue() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
