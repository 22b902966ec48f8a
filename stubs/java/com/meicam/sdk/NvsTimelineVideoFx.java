// Stands in for com.meicam.sdk.NvsTimelineVideoFx (Meicam video SDK).
package com.meicam.sdk;

public class NvsTimelineVideoFx extends NvsFx {
    private long inPoint, outPoint;

    NvsTimelineVideoFx(long inPoint, long outPoint) {
        this.inPoint = inPoint;
        this.outPoint = outPoint;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public long changeInPoint(long newInPoint) {
        if (newInPoint < outPoint) inPoint = newInPoint;
        return inPoint;
    }

    public long changeOutPoint(long newOutPoint) {
        if (newOutPoint > inPoint) outPoint = newOutPoint;
        return outPoint;
    }
}
