// Stands in for com.meicam.sdk.NvsThumbnailSequenceView (Meicam video SDK): a plain grey strip where thumbnails would be.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class NvsThumbnailSequenceView extends View {
    public NvsThumbnailSequenceView(Context context) {
        this(context, null);
    }

    public NvsThumbnailSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(96, 96, 96));
    }

    public void setMediaFilePath(String mediaFilePath) {
    }

    public void setStartTime(long startTime) {
    }

    public void setDuration(long duration) {
    }
}
