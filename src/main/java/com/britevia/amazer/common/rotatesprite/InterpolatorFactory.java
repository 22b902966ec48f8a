package com.britevia.amazer.common.rotatesprite;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public class InterpolatorFactory {

    /** A cubic Bezier easing through (0,0), (f[0],f[1]), (f[2],f[3]) and (1,1). */
    public static Interpolator create(float... f) {
        return PathInterpolatorCompat.create(f[0], f[1], f[2], f[3]);
    }
}
