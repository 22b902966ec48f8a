// Stands in for com.meicam.sdk.NvsTimeline (Meicam video SDK): tracks, stickers and timeline effects, all in microseconds.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTimeline {
    private final List<NvsVideoTrack> videoTracks = new ArrayList<>();
    private final List<NvsAudioTrack> audioTracks = new ArrayList<>();
    private final List<NvsTimelineAnimatedSticker> stickers = new ArrayList<>();
    private final List<NvsTimelineVideoFx> videoFx = new ArrayList<>();
    long position;

    NvsTimeline() {
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack();
        videoTracks.add(track);
        return track;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack();
        audioTracks.add(track);
        return track;
    }

    public long getDuration() {
        long duration = 0;
        for (NvsVideoTrack track : videoTracks) duration = Math.max(duration, track.getDuration());
        return duration;
    }

    public boolean addWatermark(String watermarkFilePath, int displayWidth, int displayHeight, float opacity, int position, int marginX, int marginY) {
        // Only a null path is checked and nothing is drawn, unlike the SDK, which overlays the
        // watermark image.
        return watermarkFilePath != null;
    }

    /**
     * In point, duration and package id are ignored here; the SDK places the named sticker over
     * that time span.
     */
    public NvsTimelineAnimatedSticker addAnimatedSticker(long inPoint, long duration, String animatedStickerPackageId) {
        NvsTimelineAnimatedSticker sticker = new NvsTimelineAnimatedSticker();
        stickers.add(sticker);
        return sticker;
    }

    public NvsTimelineAnimatedSticker getFirstAnimatedSticker() {
        return stickers.isEmpty() ? null : stickers.get(0);
    }

    public NvsTimelineAnimatedSticker removeAnimatedSticker(NvsTimelineAnimatedSticker sticker) {
        return removeAndNext(stickers, sticker);
    }

    public NvsTimelineVideoFx addBuiltinTimelineVideoFx(long inPoint, long duration, String videoFxName) {
        return addFx(inPoint, duration);
    }

    public NvsTimelineVideoFx addPackagedTimelineVideoFx(long inPoint, long duration, String videoFxPackageId) {
        return addFx(inPoint, duration);
    }

    public NvsTimelineVideoFx getFirstTimelineVideoFx() {
        return videoFx.isEmpty() ? null : videoFx.get(0);
    }

    public NvsTimelineVideoFx removeTimelineVideoFx(NvsTimelineVideoFx fx) {
        return removeAndNext(videoFx, fx);
    }

    String firstClipPath() {
        for (NvsVideoTrack track : videoTracks) {
            NvsVideoClip clip = track.getClipByIndex(0);
            if (clip != null) return clip.getFilePath();
        }
        return null;
    }

    private NvsTimelineVideoFx addFx(long inPoint, long duration) {
        NvsTimelineVideoFx fx = new NvsTimelineVideoFx(inPoint, inPoint + duration);
        videoFx.add(fx);
        return fx;
    }

    private static <T> T removeAndNext(List<T> list, T item) {
        int index = list.indexOf(item);
        if (index < 0) return null;
        list.remove(index);
        return index < list.size() ? list.get(index) : null;
    }
}
