// Stands in for com.meicam.sdk.NvsVideoFrameRetriever (Meicam video SDK): a plain grey frame of the asked height, 9:16.
package com.meicam.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

public class NvsVideoFrameRetriever {
    NvsVideoFrameRetriever() {
    }

    public Bitmap getFrameAtTimeWithCustomVideoFrameHeight(long timestamp, int videoFrameHeight) {
        Bitmap frame = Bitmap.createBitmap(Math.max(1, videoFrameHeight * 9 / 16), Math.max(1, videoFrameHeight), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(64, 64, 64));
        return frame;
    }
}
