/*
 * Runs on the main thread after a successful copy and replaces the whole audio track with one clip
 * of the copied file, starting at the chosen point and lasting as long as the video track.
 */
package com.britevia.amazer.ui;

class AudioTrackUpdateRunnable implements Runnable {
    private final AudioCopyThread copyThread;
    private final String path;

    AudioTrackUpdateRunnable(AudioCopyThread copyThread, String path) {
        this.copyThread = copyThread;
        this.path = path;
    }

    public void run() {
        long duration = copyThread.listener.activity.videoTrack.getDuration();
        copyThread.listener.activity.audioTrack.removeAllClips();
        copyThread.listener.activity.modifyAudioPath = path;
        // Milliseconds become the SDK's microseconds: a 13000 ms start with a 15 s video trims the
        // music from 13,000,000 to 28,000,000.
        copyThread.listener.activity.modifyAudioStartTime = copyThread.position * 1000L;
        copyThread.listener.activity.audioTrack.appendClip(path, copyThread.position * 1000L, copyThread.position * 1000L + duration);
    }
}
