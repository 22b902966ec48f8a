// Stands in for com.meicam.sdk.NvsVideoTrack (Meicam video SDK).
package com.meicam.sdk;

public class NvsVideoTrack extends NvsTrack {
    NvsVideoTrack() {
    }

    public NvsVideoClip appendClip(String filePath) {
        return appendClip(filePath, 0, -1);
    }

    public NvsVideoClip appendClip(String filePath, long trimIn, long trimOut) {
        return (NvsVideoClip) add(clips.size(), filePath, trimIn, trimOut);
    }

    public NvsVideoClip insertClip(String filePath, long trimIn, long trimOut, int clipIndex) {
        return (NvsVideoClip) add(clipIndex, filePath, trimIn, trimOut);
    }

    public NvsVideoClip getClipByIndex(int clipIndex) {
        return (NvsVideoClip) at(clipIndex);
    }

    public NvsVideoClip getClipByTimelinePosition(long timelinePosition) {
        return (NvsVideoClip) atPosition(timelinePosition);
    }

    /**
     * Empty in this stub; the SDK sets the transition after that clip.
     */
    public void setBuiltinTransition(int srcClipIndex, String transitionName) {
    }
}
