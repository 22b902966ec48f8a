// Stands in for com.meicam.sdk.NvsAVFileInfo (Meicam video SDK)
package com.meicam.sdk;

/**
 * Files the stand-in engine wrote report their real length; others a fixed one. Video is taken as 720x1280,
 * unrotated.
 */
public class NvsAVFileInfo {
    private final long duration;

    NvsAVFileInfo(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public NvsSize getVideoStreamDimension(int videoStreamIndex) {
        return new NvsSize(720, 1280);
    }

    public int getVideoStreamRotation(int videoStreamIndex) {
        return 0;
    }
}
