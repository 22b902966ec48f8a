// Stands in for com.google.android.gms.ads.formats.NativeAd (play-services-ads).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    /**
     * Lacks the library's getUri and getScale.
     */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
