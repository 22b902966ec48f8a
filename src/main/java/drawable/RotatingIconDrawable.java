/*
 * Builds a repeating sprite animation and draws one bitmap into the drawable's bounds at its
 * current alpha. onCreateAnimation supplies keyframes for the two animated properties of
 * SpriteTarget. drawSelf paints the bitmap and skips drawing while none is set.
 */
package drawable;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.britevia.amazer.common.rotatesprite.SpriteAnimatorBuilder;
import com.britevia.amazer.common.rotatesprite.SpriteTarget;

/** A loading sign: the icon flips over its x axis, then over its y axis, again and again. */
public class RotatingIconDrawable extends SpriteTarget {

    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateSelf();
    }

    @Override
    protected ValueAnimator onCreateAnimation() {
        // Over 1200 ms, the first property goes from 0 to -180 in the first half and then holds.
        // The second holds at 0, then goes to -180 in the second half.
        float[] fractions = {0f, 0.5f, 1f};
        return new SpriteAnimatorBuilder(this)
                .addFramesForFirstProperty(fractions, 0, -180, -180)
                .addFramesForSecondProperty(fractions, 0, 0, -180)
                .setDuration(1200)
                .setInterpolatorFromFloats(0.25f, 0.1f, 0.25f, 1f)
                .build();
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        if (bitmap == null) return;
        paint.setAlpha(getAlphaValue());
        // A null source rect takes the whole bitmap, scaled to the bounds.
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }
}
