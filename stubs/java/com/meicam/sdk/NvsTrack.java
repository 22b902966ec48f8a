// Stands in for com.meicam.sdk.NvsTrack (Meicam video SDK): clips laid end to end on the timeline.
package com.meicam.sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NvsTrack {
    final List<NvsClip> clips = new ArrayList<>();

    NvsTrack() {
    }

    public int getClipCount() {
        return clips.size();
    }

    public long getDuration() {
        long duration = 0;
        for (NvsClip clip : clips) duration += clip.length();
        return duration;
    }

    public boolean removeAllClips() {
        clips.clear();
        return true;
    }

    public boolean splitClip(int clipIndex, long splitPoint) {
        if (clipIndex < 0 || clipIndex >= clips.size()) return false;
        NvsClip clip = clips.get(clipIndex);
        if (splitPoint <= clip.getInPoint() || splitPoint >= clip.getOutPoint()) return false;
        long trimSplit = clip.trimIn + (long) ((splitPoint - clip.getInPoint()) * clip.speed);
        NvsClip tail = add(clipIndex + 1, clip.getFilePath(), trimSplit, clip.trimOut);
        tail.speed = clip.speed;
        clip.trimOut = trimSplit;
        return true;
    }

    NvsClip add(int index, String filePath, long trimIn, long trimOut) {
        if (filePath == null || !new File(filePath).isFile() || index < 0 || index > clips.size()) return null;
        // Clip length comes from durations this stub recorded, not from reading the media file as
        // the SDK does.
        long fileDuration = NvsStreamingContext.fileDuration(filePath);
        NvsClip clip = this instanceof NvsAudioTrack ? new NvsAudioClip(this, filePath) : new NvsVideoClip(this, filePath);
        clip.fileDuration = fileDuration;
        clip.trimIn = Math.max(0, Math.min(trimIn, fileDuration));
        clip.trimOut = trimOut < 0 ? fileDuration : Math.max(clip.trimIn, Math.min(trimOut, fileDuration));
        clips.add(index, clip);
        return clip;
    }

    NvsClip at(int clipIndex) {
        return clipIndex >= 0 && clipIndex < clips.size() ? clips.get(clipIndex) : null;
    }

    NvsClip atPosition(long timelinePosition) {
        for (NvsClip clip : clips) if (timelinePosition >= clip.getInPoint() && timelinePosition < clip.getOutPoint()) return clip;
        return null;
    }
}
