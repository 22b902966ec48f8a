// Stands in for com.meicam.sdk.NvsTimelineAnimatedSticker (Meicam video SDK): placement has nothing to render here.
package com.meicam.sdk;

import android.graphics.PointF;

public class NvsTimelineAnimatedSticker extends NvsFx {
    NvsTimelineAnimatedSticker() {
    }

    public void setScale(float scale) {
    }

    public void setRotationZ(float angle) {
    }

    public void setTranslation(PointF translation) {
    }

    public void setHorizontalFlip(boolean flip) {
    }

    public void setZValue(float value) {
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
    }
}
