// Stands in for com.meicam.sdk.NvsAudioClip (Meicam video SDK).
package com.meicam.sdk;

public class NvsAudioClip extends NvsClip {
    NvsAudioClip(NvsTrack track, String filePath) {
        super(track, filePath);
    }
}
