// Stands in for com.google.android.gms.ads.VideoController (play-services-ads).
package com.google.android.gms.ads;

public final class VideoController {
    /**
     * Always false here; the library reports whether the ad has video.
     */
    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
