// Stands in for com.meicam.sdk.NvsAudioTrack (Meicam video SDK).
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack {
    NvsAudioTrack() {
    }

    public NvsAudioClip appendClip(String filePath) {
        return appendClip(filePath, 0, -1);
    }

    public NvsAudioClip appendClip(String filePath, long trimIn, long trimOut) {
        return (NvsAudioClip) add(clips.size(), filePath, trimIn, trimOut);
    }
}
