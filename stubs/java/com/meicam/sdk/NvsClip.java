// Stands in for com.meicam.sdk.NvsClip (Meicam video SDK): a trimmed span of a file, played at a speed.
package com.meicam.sdk;

public class NvsClip {
    private final NvsTrack track;
    private final String filePath;
    long fileDuration, trimIn, trimOut;
    double speed = 1;

    NvsClip(NvsTrack track, String filePath) {
        this.track = track;
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getIndex() {
        return track.clips.indexOf(this);
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public long getInPoint() {
        long in = 0;
        for (NvsClip clip : track.clips) {
            if (clip == this) return in;
            in += clip.length();
        }
        return in;
    }

    public long getOutPoint() {
        return getInPoint() + length();
    }

    public long changeTrimInPoint(long newTrimInPoint, boolean affectSibling) {
        trimIn = Math.max(0, Math.min(newTrimInPoint, trimOut));
        return trimIn;
    }

    public long changeTrimOutPoint(long newTrimOutPoint, boolean affectSibling) {
        trimOut = Math.max(trimIn, Math.min(newTrimOutPoint, fileDuration));
        return trimOut;
    }

    public void changeSpeed(double newSpeed) {
        if (newSpeed > 0) speed = newSpeed;
    }

    /**
     * The gains are ignored in this stub; the SDK sets the clip's left and right audio volume.
     */
    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
    }

    long length() {
        return (long) ((trimOut - trimIn) / speed);
    }
}
