// Stands in for com.google.android.gms.ads.MediaContent (play-services-ads).
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    Drawable getMainImage();
}
