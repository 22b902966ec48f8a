// Stands in for the Meicam (Meishe) video SDK engine, com.meicam.sdk.NvsStreamingContext
package com.meicam.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * No native engine here. It keeps the timeline model, and runs capture, playback and compile on the main looper's
 * clock with the callbacks the callers wait for. A recording writes a placeholder file; a compile copies the
 * timeline's first clip to the output path.
 */
public class NvsStreamingContext {
    public static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_CAPTUREPREVIEW = 1;
    public static final int STREAMING_ENGINE_STATE_CAPTURERECORDING = 2;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    public static final int STREAMING_ENGINE_STATE_COMPILE = 5;
    static final long UNKNOWN_FILE_DURATION = 10_000_000L;
    private static final long TICK_MS = 40;

    private static NvsStreamingContext instance;
    private static final Map<String, Long> durations = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<NvsCaptureVideoFx> captureFx = new ArrayList<>();
    private String captureSceneId = "";
    private final NvsAssetPackageManager assetPackageManager = new NvsAssetPackageManager();
    private CaptureDeviceCallback captureDeviceCallback;
    private CaptureRecordingStartedCallback recordingStartedCallback;
    private CaptureRecordingDurationCallback recordingDurationCallback;
    private CompileCallback compileCallback;
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private StreamingEngineCallback engineCallback;
    private int state;
    private int captureDevice;
    private String recordingPath;
    private NvsTimeline active;
    private long startedAt, fromPosition, toPosition;
    private String compilePath;
    private Runnable tick;

    public interface CaptureDeviceCallback {
        void onCaptureDeviceCapsReady(int captureDeviceIndex);
        void onCaptureDevicePreviewResolutionReady(int captureDeviceIndex);
        void onCaptureDevicePreviewStarted(int captureDeviceIndex);
        void onCaptureDeviceError(int captureDeviceIndex, int errorCode);
        void onCaptureDeviceStopped(int captureDeviceIndex);
        void onCaptureDeviceAutoFocusComplete(int captureDeviceIndex, boolean succeeded);
        void onCaptureRecordingFinished(int captureDeviceIndex);
        void onCaptureRecordingError(int captureDeviceIndex);
    }

    public interface CaptureRecordingStartedCallback {
        void onCaptureRecordingStarted(int captureDeviceIndex);
    }

    public interface CaptureRecordingDurationCallback {
        void onCaptureRecordingDuration(int captureDeviceIndex, long duration);
    }

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);
        void onCompileFinished(NvsTimeline timeline);
        void onCompileFailed(NvsTimeline timeline);
    }

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);
        void onPlaybackStopped(NvsTimeline timeline);
        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);
        void onFirstVideoFramePresented(NvsTimeline timeline);
    }

    public static NvsStreamingContext init(Context context, String licensePath) {
        return init(context, licensePath, 0);
    }

    public static synchronized NvsStreamingContext init(Context context, String licensePath, int flags) {
        // Context, license path and flags are ignored and no license is checked, whereas the SDK
        // verifies the license and starts its native engine here.
        if (instance == null) instance = new NvsStreamingContext();
        return instance;
    }

    public static synchronized NvsStreamingContext getInstance() {
        return instance;
    }

    public static synchronized void close() {
        if (instance != null) instance.stop();
        instance = null;
    }

    public void setCaptureDeviceCallback(CaptureDeviceCallback callback) { captureDeviceCallback = callback; }
    public void setCaptureRecordingStartedCallback(CaptureRecordingStartedCallback callback) { recordingStartedCallback = callback; }
    public void setCaptureRecordingDurationCallback(CaptureRecordingDurationCallback callback) { recordingDurationCallback = callback; }
    public void setCompileCallback(CompileCallback callback) { compileCallback = callback; }
    public void setPlaybackCallback(PlaybackCallback callback) { playbackCallback = callback; }
    public void setPlaybackCallback2(PlaybackCallback2 callback) { playbackCallback2 = callback; }
    public void setStreamingEngineCallback(StreamingEngineCallback callback) { engineCallback = callback; }

    public int getStreamingEngineState() {
        return state;
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    public NvsFxDescription getVideoFxDescription(String fxName) {
        return new NvsFxDescription(fxName);
    }

    public float getCompileVideoBitrateMultiplier() {
        return 1f;
    }

    /**
     * The multiplier is ignored in this stub; the SDK applies it to the bitrate of later
     * recordings.
     */
    public void setRecordVideoBitrateMultiplier(float multiplier) {
    }

    // capture

    public int getCaptureDeviceCount() {
        // A fixed two cameras in this stub; the SDK reports how many cameras the device actually
        // has.
        return 2;
    }

    public boolean isCaptureDeviceBackFacing(int captureDeviceIndex) {
        // Index 0 is always the back camera here, while the SDK asks the device which way each
        // camera faces.
        return captureDeviceIndex == 0;
    }

    public boolean connectCapturePreviewWithLiveWindow(NvsLiveWindow liveWindow) {
        return liveWindow != null;
    }

    public boolean startCapturePreview(int captureDeviceIndex, int videoResGrade, int flags, NvsRational aspectRatio) {
        stop();
        captureDevice = captureDeviceIndex;
        setState(STREAMING_ENGINE_STATE_CAPTUREPREVIEW);
        main.post(() -> {
            if (captureDeviceCallback == null) return;
            captureDeviceCallback.onCaptureDeviceCapsReady(captureDeviceIndex);
            captureDeviceCallback.onCaptureDevicePreviewResolutionReady(captureDeviceIndex);
            captureDeviceCallback.onCaptureDevicePreviewStarted(captureDeviceIndex);
        });
        return true;
    }

    /**
     * Does nothing in this stub; the SDK turns the capturing camera's flash on or off.
     */
    public void toggleFlash(boolean on) {
    }

    public boolean startRecording(String outputFilePath) {
        return startRecording(outputFilePath, 0, null);
    }

    public boolean startRecording(String outputFilePath, int flags, Hashtable<String, Object> options) {
        if (state != STREAMING_ENGINE_STATE_CAPTUREPREVIEW || outputFilePath == null) return false;
        recordingPath = outputFilePath;
        startedAt = SystemClock.uptimeMillis();
        setState(STREAMING_ENGINE_STATE_CAPTURERECORDING);
        final int device = captureDevice;
        main.post(() -> {
            if (recordingStartedCallback != null) recordingStartedCallback.onCaptureRecordingStarted(device);
        });
        startTicks(() -> {
            if (recordingDurationCallback != null) recordingDurationCallback.onCaptureRecordingDuration(device, elapsedMicros());
        });
        return true;
    }

    public void stopRecording() {
        if (state != STREAMING_ENGINE_STATE_CAPTURERECORDING) return;
        long duration = elapsedMicros();
        stopTicks();
        setState(STREAMING_ENGINE_STATE_CAPTUREPREVIEW);
        final int device = captureDevice;
        final boolean written = write(recordingPath, null, duration);
        main.post(() -> {
            if (captureDeviceCallback == null) return;
            if (written) captureDeviceCallback.onCaptureRecordingFinished(device);
            else captureDeviceCallback.onCaptureRecordingError(device);
        });
    }

    public NvsCaptureVideoFx appendBuiltinCaptureVideoFx(String videoFxName) {
        // The effect name is ignored and the effect gets an empty package id, unlike the SDK,
        // which builds the named built-in effect.
        return insertCaptureFx(captureFx.size(), "");
    }

    public NvsCaptureVideoFx appendPackagedCaptureVideoFx(String videoFxPackageId) {
        return insertCaptureFx(captureFx.size(), videoFxPackageId);
    }

    public NvsCaptureVideoFx insertBeautyCaptureVideoFx(int captureVideoFxIndex) {
        return insertPackagedCaptureVideoFx(null, captureVideoFxIndex);
    }

    public NvsCaptureVideoFx insertPackagedCaptureVideoFx(String videoFxPackageId, int captureVideoFxIndex) {
        return insertCaptureFx(Math.max(0, Math.min(captureVideoFxIndex, captureFx.size())), videoFxPackageId);
    }

    public boolean applyCaptureScene(String captureSceneId) {
        if (captureSceneId == null) return false;
        this.captureSceneId = captureSceneId;
        return true;
    }

    public void removeCurrentCaptureScene() {
        captureSceneId = "";
    }

    public String getCurrentCaptureSceneId() {
        return captureSceneId;
    }

    public boolean removeCaptureVideoFx(int captureVideoFxIndex) {
        if (captureVideoFxIndex < 0 || captureVideoFxIndex >= captureFx.size()) return false;
        captureFx.remove(captureVideoFxIndex);
        return true;
    }

    public NvsCaptureVideoFx getCaptureVideoFxByIndex(int captureVideoFxIndex) {
        return captureVideoFxIndex >= 0 && captureVideoFxIndex < captureFx.size() ? captureFx.get(captureVideoFxIndex) : null;
    }

    private NvsCaptureVideoFx insertCaptureFx(int index, String packageId) {
        NvsCaptureVideoFx fx = new NvsCaptureVideoFx(captureFx, packageId == null ? "" : packageId);
        captureFx.add(index, fx);
        return fx;
    }

    // timelines

    public NvsTimeline createTimeline(NvsVideoResolution videoEditRes, NvsRational videoFps, NvsAudioResolution audioEditRes) {
        // Only the video resolution is checked for null; frame rate and audio resolution are
        // ignored, while the SDK uses them as the timeline's edit settings.
        return videoEditRes == null ? null : new NvsTimeline();
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline != null && timeline == active) stop();
        return timeline != null;
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        return timeline != null && liveWindow != null;
    }

    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
        if (timeline == null) return false;
        if (state == STREAMING_ENGINE_STATE_PLAYBACK && timeline == active) stop();
        timeline.position = Math.max(0, Math.min(timestamp, timeline.getDuration()));
        main.post(() -> {
            if (engineCallback != null) engineCallback.onFirstVideoFramePresented(timeline);
        });
        return true;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        if (state == STREAMING_ENGINE_STATE_PLAYBACK && timeline == active) return Math.min(toPosition, fromPosition + elapsedMicros());
        return timeline == null ? 0 : timeline.position;
    }

    public boolean playbackTimeline(NvsTimeline timeline, long startTime, long endTime, int videoSizeMode, boolean preload, int flags) {
        if (timeline == null) return false;
        stop();
        active = timeline;
        fromPosition = Math.max(0, startTime);
        toPosition = endTime < 0 ? timeline.getDuration() : Math.min(endTime, timeline.getDuration());
        startedAt = SystemClock.uptimeMillis();
        setState(STREAMING_ENGINE_STATE_PLAYBACK);
        main.post(() -> {
            if (playbackCallback != null) playbackCallback.onPlaybackPreloadingCompletion(timeline);
            if (engineCallback != null) engineCallback.onFirstVideoFramePresented(timeline);
        });
        startTicks(() -> {
            long position = getTimelineCurrentPosition(timeline);
            if (playbackCallback2 != null) playbackCallback2.onPlaybackTimelinePosition(timeline, position);
            if (position >= toPosition) {
                timeline.position = position;
                stopTicks();
                setState(STREAMING_ENGINE_STATE_STOPPED);
                if (playbackCallback != null) playbackCallback.onPlaybackEOF(timeline);
            }
        });
        return true;
    }

    public boolean compileTimeline(NvsTimeline timeline, long startTime, long endTime, String outputFilePath, int videoResolutionGrade, int videoBitrateGrade, int flags) {
        if (timeline == null || outputFilePath == null) return false;
        stop();
        active = timeline;
        compilePath = outputFilePath;
        startedAt = SystemClock.uptimeMillis();
        setState(STREAMING_ENGINE_STATE_COMPILE);
        final String source = timeline.firstClipPath();
        final long duration = Math.max(0, endTime - startTime);
        startTicks(() -> {
            // Progress follows the clock at one percent per 10 ms, so a compile of any length ends
            // after about one second, unlike the SDK, whose progress follows the actual encoding.
            int progress = (int) Math.min(100, (SystemClock.uptimeMillis() - startedAt) / 10);
            if (compileCallback != null) compileCallback.onCompileProgress(timeline, progress);
            if (progress < 100) return;
            stopTicks();
            setState(STREAMING_ENGINE_STATE_STOPPED);
            boolean written = write(outputFilePath, source, duration);
            if (compileCallback == null) return;
            if (written) compileCallback.onCompileFinished(timeline);
            else compileCallback.onCompileFailed(timeline);
        });
        return true;
    }

    public void stop() {
        if (state == STREAMING_ENGINE_STATE_CAPTURERECORDING) stopRecording();
        final NvsTimeline timeline = active;
        if (state == STREAMING_ENGINE_STATE_PLAYBACK) {
            timeline.position = getTimelineCurrentPosition(timeline);
            main.post(() -> {
                if (playbackCallback != null) playbackCallback.onPlaybackStopped(timeline);
            });
        } else if (state == STREAMING_ENGINE_STATE_COMPILE) {
            new File(compilePath).delete();
            main.post(() -> {
                if (compileCallback != null) compileCallback.onCompileFailed(timeline);
            });
        }
        stopTicks();
        active = null;
        setState(STREAMING_ENGINE_STATE_STOPPED);
    }

    // files

    public NvsAVFileInfo getAVFileInfo(String avFilePath) {
        return avFilePath != null && new File(avFilePath).isFile() ? new NvsAVFileInfo(fileDuration(avFilePath)) : null;
    }

    public NvsVideoFrameRetriever createVideoFrameRetriever(String videoFilePath) {
        return videoFilePath != null && new File(videoFilePath).isFile() ? new NvsVideoFrameRetriever() : null;
    }

    static synchronized long fileDuration(String path) {
        Long known = durations.get(new File(path).getAbsolutePath());
        // Files this stub has not written get UNKNOWN_FILE_DURATION, 10,000,000 microseconds (10
        // s), whereas the SDK reads the duration from the media file.
        return known != null ? known : UNKNOWN_FILE_DURATION;
    }

    private static synchronized boolean write(String path, String source, long duration) {
        try {
            File out = new File(path);
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            if (source != null && new File(source).isFile()) {
                Files.copy(new File(source).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.write(out.toPath(), "stand-in video".getBytes(StandardCharsets.US_ASCII));
            }
            durations.put(out.getAbsolutePath(), duration);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // engine clock

    private long elapsedMicros() {
        return (SystemClock.uptimeMillis() - startedAt) * 1000L;
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        main.post(() -> {
            if (engineCallback != null) engineCallback.onStreamingEngineStateChanged(newState);
        });
    }

    private void startTicks(Runnable each) {
        stopTicks();
        tick = new Runnable() {
            @Override
            public void run() {
                if (tick != this) return;
                main.postDelayed(this, TICK_MS);
                each.run();
            }
        };
        main.postDelayed(tick, TICK_MS);
    }

    private void stopTicks() {
        if (tick != null) main.removeCallbacks(tick);
        tick = null;
    }
}
