/*
 * Keeps the bitmap it is given, shows it fit-centred, and draws over it the white frame that
 * getCroppedBitmap cuts out. frame() computes that rectangle in bitmap pixels from the current
 * CropRatio, and onDraw maps the same rectangle to the screen through the image matrix, so what is
 * outlined is what is cropped. rotateImage passes its rotated copy back through setImageBitmap,
 * which keeps the bitmap field and the shown image in step.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows an image with a centred crop frame of the chosen ratio (the largest that fits) and cuts
 * that frame out of the image.
 */
public class CropImageFreeSizeView extends AppCompatImageView {

    /**
     * w and h give the frame's width-to-height ratio; RATIO_FREE's zeros are never divided by,
     * because frame() returns the whole bitmap for it first.
     */
    public enum CropRatio {
        RATIO_FREE(0, 0), RATIO_1_1(1, 1), RATIO_4_3(4, 3), RATIO_16_9(16, 9);

        final int w, h;

        CropRatio(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    public enum CropRotation {
        ROTATE_90D(90);

        final int degrees;

        CropRotation(int degrees) {
            this.degrees = degrees;
        }
    }

    private final Paint framePaint = new Paint();
    private CropRatio cropRatio = CropRatio.RATIO_FREE;
    private Bitmap bitmap;

    public CropImageFreeSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
    }

    public void setCropMode(CropRatio ratio) {
        cropRatio = ratio;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void rotateImage(CropRotation rotation) {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation.degrees);
        // The rotated copy goes through setImageBitmap so both the stored bitmap and the display
        // change, and filtering is on to smooth it; each call turns the image another 90 degrees
        // clockwise.
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The frame in the bitmap's pixels. */
    private RectF frame(float width, float height) {
        if (cropRatio == CropRatio.RATIO_FREE) return new RectF(0, 0, width, height);
        // The frame is as wide as it can be without growing taller than the bitmap: a 1000x500
        // bitmap at 16:9 gives w = min(1000, 500 * 16 / 9 ≈ 888.9) = 888.9 and h = 500, centred
        // with about 55.6 px left out on each side.
        float w = Math.min(width, height * cropRatio.w / cropRatio.h);
        float h = w * cropRatio.h / cropRatio.w;
        return new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        RectF r = frame(bitmap.getWidth(), bitmap.getHeight());
        // Casting to int can shrink the rectangle by a pixel; Math.max(1, ...) keeps each size
        // above zero, which createBitmap would refuse.
        return Bitmap.createBitmap(bitmap, (int) r.left, (int) r.top, Math.max(1, (int) r.width()), Math.max(1, (int) r.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF r = frame(bitmap.getWidth(), bitmap.getHeight());
        // The image matrix maps bitmap pixels into the content area as FIT_CENTER placed them, so
        // mapping the frame and adding the padding puts the outline over the very pixels the crop
        // takes.
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(r, framePaint);
    }
}
