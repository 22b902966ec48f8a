// Stands in for com.meicam.sdk.NvsVideoClip (Meicam video SDK).
package com.meicam.sdk;

public class NvsVideoClip extends NvsClip {
    private boolean playInReverse;

    NvsVideoClip(NvsTrack track, String filePath) {
        super(track, filePath);
    }

    public NvsVideoFx appendBuiltinFx(String fxName) {
        // The effect is not attached here; the SDK appends it to the clip.
        return new NvsVideoFx();
    }

    public void setPanAndScan(float pan, float scan) {
    }

    public boolean getPlayInReverse() {
        return playInReverse;
    }

    public void setPlayInReverse(boolean playInReverse) {
        this.playInReverse = playInReverse;
    }
}
