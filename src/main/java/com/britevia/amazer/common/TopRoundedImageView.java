/*
 * Draws its image center-cropped inside a rounded rectangle and can square off chosen corners; the
 * scale type is fixed to CENTER_CROP. Every image setter converts the image to a Bitmap and calls
 * updateShader, which puts a BitmapShader on bitmapPaint with a scaling matrix fitted to the view
 * size. onDraw then fills shapes with that paint so the bitmap shows through them. updateShader
 * waits for finishInit through the ready and pendingSetup flags, and runs again on size or border
 * changes.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.britevia.amazer.R;

public class TopRoundedImageView extends AppCompatImageView {

    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final RectF borderRect = new RectF();
    private final RectF viewBounds = new RectF();

    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();

    private int borderColor = 0xFF000000;
    private int borderWidth = 0;

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;

    private float radius;

    private ColorFilter colorFilter;

    /**
     * ready becomes true in finishInit. updateShader calls made before that only set pendingSetup,
     * and finishInit then runs one deferred update.
     */
    private boolean ready;
    private boolean pendingSetup;

    /**
     * When true, the border rectangle keeps the full view bounds; when false, it is inset by
     * borderWidth on every side.
     */
    private boolean borderOverlay;

    private int cornerRadius;
    // selects which corners are drawn square: -1 none rounded, 1/2 one side, 3..5 bottom half
    private int type = 0;

    private Context context;

    public TopRoundedImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public TopRoundedImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Index 4 of styleableAttrsA is read as a pixel dimension, defaulting to 3 px. recycle
        // releases the TypedArray right after the read.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.styleableAttrsA, defStyle, 0);

        cornerRadius = a.getDimensionPixelSize(4, 3);
        a.recycle();
        this.context = context;

        finishInit();
    }

    /**
     * BitmapDrawable hands back its own bitmap, ColorDrawable is rendered at 2x2, and any other
     * drawable is rendered at its intrinsic size, or at 2x2 without one. Running out of memory yields null, so
     * updateShader leaves the previous shader in place.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // A drawable paints into its bounds, so setting them to the canvas size fills the
            // whole bitmap; a ColorDrawable, for example, fills all 4 pixels of the 2x2 bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void finishInit() {
        // Calls the superclass directly, because this class's setScaleType only validates its
        // argument and never applies it.
        super.setScaleType(SCALE_TYPE);
        ready = true;

        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }

    }

    private void updateShader() {
        // Image setters can run from the superclass constructor before this class has finished
        // initialising, so those calls are deferred.
        if (!ready) {
            pendingSetup = true;
            return;
        }

        // With no bitmap, the existing shader and paint are left as they were.
        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // Before layout, getWidth and getHeight return 0 and give a zero-sized rect. onSizeChanged
        // calls this method again with the real sizes.
        viewBounds.set(0, 0, getWidth(), getHeight());

        // The radius is half the smaller side after subtracting the border width: a 200x100 view
        // with borderWidth 4 gives min(48, 98) = 48.
        radius = Math.min((viewBounds.height() - borderWidth) / 2.0f, (viewBounds.width() - borderWidth) / 2.0f);

        borderRect.set(viewBounds);
        if (!borderOverlay) {
            // Insetting every side shrinks the rect by twice the width: 200x100 with borderWidth 4
            // becomes 192x92, starting at (4,4).
            borderRect.inset(borderWidth, borderWidth);
        }

        final float borderRadius = Math.min(borderRect.height() / 2.0f, borderRect.width() / 2.0f);

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {

        final float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares aspect ratios without dividing. A bitmap wider than the rect is scaled to the
        // rect's height and centered horizontally: 400x200 into 100x100 gives scale 0.5 and scaled
        // width 200, so dx = (100-200)*0.5 = -50, cropping 50 px on each side.
        if (bitmapWidth * borderRect.height() > borderRect.width() * bitmapHeight) {
            scale = borderRect.height() / (float) bitmapHeight;
            dx = (borderRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = borderRect.width() / (float) bitmapWidth;
            dy = (borderRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels by adding 0.5 and truncating, then moved to the
        // rect's top-left corner so an inset border is respected.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderRect.left, (int) (dy + 0.5f) + borderRect.top);

        // shader is non-null here, because updateShader creates it before calling this method.
        shader.setLocalMatrix(shaderMatrix);

    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable nothing is painted, not even the border.
        if (getDrawable() == null) {
            return;
        }
        Rect top = new Rect(0, 0, getWidth(), getHeight());
        Rect fourSide = new Rect(0, getHeight() / 2, getWidth(), getHeight());

        // The rounded rectangle is drawn first, and fourSide then covers the half whose corners
        // must be square. The default covers the bottom half, leaving the top two corners round.
        // Type -1 covers the whole view, so no corner stays round. Type 3 and above cover the top
        // half, so only the bottom corners can stay round.
        if (type == -1) {
            fourSide = new Rect(0, 0, getWidth(), getHeight());
        } else if (type >= 3) {
            fourSide = new Rect(0, 0, getWidth(), getHeight() / 2);
        } else {
            fourSide = new Rect(0, getHeight() / 2, getWidth(), getHeight());
        }
        canvas.drawRoundRect(new RectF(top), cornerRadius, cornerRadius, bitmapPaint);

        // square rects drawn over the rounded one hide the corners they cover
        canvas.drawRect(fourSide, bitmapPaint);

        // A second half-rect squares one more corner. Type 1 keeps only the top-left corner round,
        // 2 the top-right, 4 the bottom-left and 5 the bottom-right, while type 3 keeps both
        // bottom corners.
        if (type != -1 && type != 0) {
            if (type == 1)
            {
                Rect rightSide = new Rect(getWidth() / 2, 0, getWidth(), getHeight());
                canvas.drawRect(rightSide, bitmapPaint);
            }

             else if (type == 2)
            {
                Rect leftSide = new Rect(0, 0, getWidth() / 2, getHeight());
                canvas.drawRect(leftSide, bitmapPaint);
            }
            else if (type==3)
            {
                //empty
            } else if(type == 4) {
                Rect rightSide = new Rect(getWidth() / 2, 0, getWidth(), getHeight());
                canvas.drawRect(rightSide, bitmapPaint);
            } else if(type == 5) {
                Rect leftSide = new Rect(0, 0, getWidth() / 2, getHeight());
                canvas.drawRect(leftSide, bitmapPaint);
            }
        }
        // The border is a circle centered in the view, using the radius from updateShader, and is
        // drawn only when the width is non-zero.
        if (borderWidth != 0)
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, borderPaint);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the bounds, radius and matrix for the new size.
        updateShader();
    }

    @Override
    public void setAdjustViewBounds(final boolean adjustViewBounds) {
        if (adjustViewBounds) {
            // Only false is accepted, and even that value is not passed on to the superclass.
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    public void setBorderColor(final int borderColor) {
        // A call with the same color returns without redrawing. A new color changes only the
        // paint, because the geometry stays the same.
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderColorResource(@ColorRes final int borderColorRes) {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }

    public void setBorderOverlay(final boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        this.borderOverlay = borderOverlay;
        updateShader();
    }

    public void setBorderWidth(final int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        // Width and overlay change borderRect and radius, so both setters rerun updateShader
        // instead of only invalidating.
        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Filters are compared by reference, so an equal but distinct filter still replaces the
        // old one and triggers a redraw.
        if (cf == colorFilter) {
            return;
        }

        colorFilter = cf;
        bitmapPaint.setColorFilter(colorFilter);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        // Reads the image back through getDrawable, because the superclass turns the resource or
        // URI into the drawable.
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any scale type other than CENTER_CROP throws, because the shader matrix always crops to
        // fill.
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    public void setType(int type) {
        // The new type takes effect at the next onDraw, because this setter does not call
        // invalidate.
        this.type = type;
    }
}
