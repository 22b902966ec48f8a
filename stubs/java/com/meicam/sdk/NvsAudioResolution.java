// Stands in for com.meicam.sdk.NvsAudioResolution (Meicam video SDK).
package com.meicam.sdk;

public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
