/*
 * Paints its image through a BitmapShader into a rounded rectangle, always center-cropped, with an
 * optional circular border stroke. Each image setter turns the drawable into a Bitmap and calls
 * updateShader, which builds the shader and paints, derives the border radius and bitmap bounds
 * from the current view size, and has updateShaderMatrix scale and center the bitmap over those
 * bounds. The ready and pendingSetup flags let an image set from the superclass constructor,
 * before init runs, be processed once init is reached. Size changes and the border setters rerun
 * the same path because the derived geometry depends on size and border.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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

public class RoundedImageView extends AppCompatImageView
{
    /**
     * The only scale type accepted; getScaleType and setScaleType enforce it.
     */
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Area the bitmap is fitted to: the view rectangle, inset by the border width unless
     * borderOverlay is set.
     */
    private final RectF bounds = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint overlayPaint = new Paint();

    private int borderColor = 0xFF000000;
    private int borderWidth = 0;


    private Context context;
    private Bitmap bitmap;
    private BitmapShader shader;

    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Radius of the border circle drawn in onDraw, derived in updateShader.
     */
    private float radius;

    /**
     * Becomes true in init; until then updateShader only records pendingSetup.
     */
    private boolean ready;
    private boolean pendingSetup;
    private boolean borderOverlay;

    private ColorFilter colorFilter;
    /**
     * Corner radius in pixels for the drawn rectangle; the styled-attribute constructor replaces
     * it.
     */
    private int cornerRadius = 5;

    public RoundedImageView(Context context)
    {
        super(context);
        this.context = context;

        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs)
    {
        // Delegates to the three-argument constructor, which reads the styled attributes and calls
        // init.
        this(context, attrs, 0);
        this.context = context;
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // 추가로 지정 가능한 attribute
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.styleableAttrsA, defStyle, 0);

        // Read as a pixel dimension, 5 px when the attribute is absent.
        cornerRadius = a.getDimensionPixelSize(4, 5);

        a.getBoolean(6, false);

        a.recycle();

        this.context = context;
        init();
    }

    /**
     * Returns the bitmap a BitmapDrawable holds; any other drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size. Null input or running out of memory yields null, on
     * which updateShader returns early.
     */
    private Bitmap drawableToBitmap(Drawable drawable)
    {
        if (drawable == null)
        {
            return null;
        }
        else if (drawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try
        {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            {
                // A drawable without an intrinsic size, such as a ColorDrawable, is drawn into a 2x2
                // bitmap and scaled by the shader matrix.
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            }
            else
            {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // Bounds span the whole canvas so the drawable fills the bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        catch (OutOfMemoryError e)
        {
            return null;
        }
    }

    private void init()
    {
        // The setScaleType override only validates and never applies the type, so the superclass
        // is called directly.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        ready = true;

        if (pendingSetup)
        {
            updateShader();
            pendingSetup = false;
        }
    }

    private void updateShader()
    {
        // Before init, only note that setup is owed.
        if (!ready)
        {
            pendingSetup = true;
            return;
        }

        if (bitmap == null)
        {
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

        viewRect.set(0f, 0f, getWidth(), getHeight());

        // A 100x80 view with border 4 gives min(38, 48) = 38; the stroke is centred on this
        // circle, so its outer edge reaches 40, half the shorter side.
        radius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);

        bounds.set(viewRect);
        if (!borderOverlay)
        {
            // Inset on every side: a border of 4 shrinks a 100x80 rect to 92x72.
            bounds.inset(borderWidth, borderWidth);
        }

        final float desiredRadius = Math.min(bounds.height() / 2f, bounds.width() / 2f);

        overlayPaint.setAntiAlias(true);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        overlayPaint.setColor(Color.parseColor("#99000000"));

        // The matrix is set on the shader just created and uses the bounds just computed, so it
        // must come last.
        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix()
    {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying: a 200x100 bitmap in 100x100 bounds is
        // wider, so scale 100/100 = 1 fits the height and dx = (100 - 200) / 2 = -50 centres the
        // overflow horizontally.
        if (bitmapWidth * bounds.height() > bounds.width() * bitmapHeight)
        {
            scale = bounds.height() / (float) bitmapHeight;
            dx = (bounds.width() - bitmapWidth * scale) * 0.5f;
        }
        else
        {
            scale = bounds.width() / (float) bitmapWidth;
            dy = (bounds.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels and shifted by the bounds origin, nonzero when the
        // border inset applies.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + bounds.left, (int) (dy + 0.5f) + bounds.top);

        // shader is non-null here because this method is only called from updateShader after it is
        // created.
        shader.setLocalMatrix(shaderMatrix);
    }

    public int getBorderColor()
    {
        return borderColor;
    }

    public int getBorderWidth()
    {
        return borderWidth;
    }

    @Override
    public ScaleType getScaleType()
    {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // super.onDraw is not called, so the image appears only through the shader paint, and
        // nothing is drawn without a drawable.
        if (this.getDrawable() == null)
        {
            return;
        }

        final Rect rect1 = new Rect(0, 0, this.getWidth(), this.getHeight());
        final Rect rect2 = new Rect(0, this.getHeight() / 2, this.getWidth(), this.getHeight());
        final RectF rect3 = new RectF(rect1);

        // Fills the whole view, not bounds, with corners of cornerRadius pixels; the shader matrix
        // decides which part of the bitmap shows.
        canvas.drawRoundRect(rect3, cornerRadius, cornerRadius, bitmapPaint);

        if (borderWidth != 0)
        {
            // A circle of the updateShader radius, centred in the view and drawn over the rounded
            // image.
            canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, radius, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds, radius and matrix all depend on the size, so they are rebuilt.
        updateShader();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds)
    {
        // Only false is accepted; true throws.
        if (adjustViewBounds)
        {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    public void setBorderColor(int borderColor)
    {
        // A color change needs only the paint update and a redraw, not a shader rebuild.
        if (borderColor == this.borderColor)
        {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderColorResource(@ColorRes int borderColorRes)
    {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }

    public void setBorderOverlay(boolean borderOverlay)
    {
        if (borderOverlay == this.borderOverlay)
        {
            return;
        }

        this.borderOverlay = borderOverlay;
        updateShader();
    }

    public void setBorderWidth(int borderWidth)
    {
        if (borderWidth == this.borderWidth)
        {
            return;
        }

        // Width changes both bounds and radius, so the full setup reruns.
        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        // Compared by reference; the filter goes on bitmapPaint because onDraw draws through that
        // paint.
        if (cf == colorFilter)
        {
            return;
        }

        colorFilter = cf;
        bitmapPaint.setColorFilter(colorFilter);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);
        // The superclass keeps the image too, but onDraw shows this bitmap through the shader.
        this.bitmap = bitmap;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        this.bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(@DrawableRes int resId)
    {
        super.setImageResource(resId);
        // Read back from getDrawable after the superclass has resolved the resource; setImageURI
        // does the same for the URI.
        this.bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri)
    {
        super.setImageURI(uri);
        this.bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType)
    {
        // Any other type throws; CENTER_CROP is accepted without being reapplied, since init
        // already set it.
        if (scaleType != DEFAULT_SCALE_TYPE)
        {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
