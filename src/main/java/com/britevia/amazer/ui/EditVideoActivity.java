/*
 * Edits the recorded or imported sections before posting. It builds a timeline from the sections
 * in ShootDataManager and previews it in a live window. The user can add timed video effects, time
 * effects (reverse, or a repeated or slowed one-second segment), stickers and a replacement music
 * track, and the result is then compiled to resultPath. A timer samples the playhead every 100 ms,
 * and playbackHandler carries those updates and the helper classes' runnables to the main thread.
 * Committed effects live in fxHistory and are re-added to the timeline whenever effects are
 * cleared.
 */
package com.britevia.amazer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog;
import com.britevia.amazer.common.SoundRangeBar;
import com.britevia.amazer.data.AnimateStickerInfo;
import com.britevia.amazer.data.ShootVideoInfo;
import com.britevia.amazer.data.ShootVideoSectionInfo;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsThumbnailSequenceView;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import rangebar.FxRange;
import rangebar.FxRangeBar;
import rangebar.OnDataChangedListener;
import shoot.ShootDataManager;

/**
 * Registers itself as the streaming engine and playback callbacks in configureTimeline, and
 * onDestroy clears them on the shared context again.
 */
public class EditVideoActivity extends TypeKitBaseActivity implements NvsStreamingContext.StreamingEngineCallback,
        NvsStreamingContext.PlaybackCallback, NvsStreamingContext.PlaybackCallback2 {
    /**
     * Shared SDK context; onBackPressed sets it to null so that onDestroy does not remove the
     * timeline a second time.
     */
    private NvsStreamingContext streamingContext;
    private NvsLiveWindow liveWindow;
    /**
     * All times on the timeline are microseconds.
     */
    private NvsTimeline timeline;
    private Button filterFxButton;
    private Button timelineFxButton;
    private ImageView playImage;
    private ImageView replayImage;
    private TextView inTimeText;
    private TextView outTimeText;
    private TextView guideText;
    /**
     * Package-private so that CutMusicOkListener and AudioCopyThread can show and dismiss the same
     * dialog that compiling uses.
     */
    LoadingDialog progressDialog;
    private FxRangeBar timeFxRangeBar;
    private FxRangeBar timeFxRangeBarSecondary;
    private FxRangeBar filterRangeBar;
    /**
     * Music chosen before editing; fillMusicTrack loops it under the video and adds nothing when
     * it is empty.
     */
    private String audioPath;
    private String duetPath;
    private RelativeLayout timeFxLayout;
    private LinearLayout rangeBarLayout;
    private RelativeLayout packageFxLayout;
    private LinearLayout sequenceViewLayout;

    private String analyticsTag = "douyin_editVideo";

    /**
     * True while the time-effect tab is shown and false on the filter-effect tab; onCreate's
     * performClick on the filter button switches it to false.
     */
    private boolean isTimelineFxMode = true;

    /**
     * Playhead as a percentage from 0 to 100, written by the timer task and read by
     * playbackHandler.
     */
    private float progressPercent;
    private float seekPosition;
    /**
     * Cut positions are in timeline microseconds; setupRangeBars starts both at 70% of the
     * duration.
     */
    private float videoCutPosition;
    private float musicCutPosition;
    private float secondVideoCutPosition;
    /**
     * Where the effect now being recorded began; it later becomes the in point passed to
     * updateFxRanges.
     */
    private float fxStartPosition;
    /**
     * Timeline length right after configureTimeline, before any split adds segments; the
     * time-effect bars map their percentages onto it.
     */
    private long totalDuration;
    /**
     * Length of the picked music in milliseconds, taken from the picker's result.
     */
    private long musicDuration;

    private String resultPath;
    private String thumbnailPath;
    private String audioIdx;
    private String contestIdx;
    private String keyword;

    /**
     * Set by applyFx when a long-press starts recording and cleared by finishFx, so a release
     * without a recording is ignored.
     */
    private boolean fxRecording;
    /**
     * False when applyFx found the bar not recordable; finishFx then does nothing.
     */
    private boolean filterApplied = true;
    /**
     * Set in onDestroy so that MusicProgressHandler stops rescheduling itself.
     */
    private boolean destroyed;

    /**
     * Selects the time effect: 1 plays the clips reversed, 2 repeats a one-second segment and 3
     * slows a one-second segment. It also picks which range bar shows progress.
     */
    private int fxMode = 0;
    /**
     * Mode 1 uses the output size, or 720x720 when that is unknown; modes 1 and 2 keep the clips'
     * own sound on the audio track.
     */
    private int canvasMode = 0;

    /**
     * The videofx package at each index is installed with the license at the same index.
     */
    private String[] fxFilePaths = {"assets:/C6273A8F-C899-4765-8BFC-E683EE37AA84.videofx", "assets:/A8A4344D-45DA-460F-A18F-C0E2355FE864.videofx", "assets:/1CEE3777-A813-4378-AD52-7B264BD0CC4D.videofx",
            "assets:/C02204D0-F3C3-495E-B65C-9F2C79E68573.videofx", "assets:/0785C0D9-12E7-4A3D-9496-6199F9FDDD2C.videofx"};
    private String[] fxLicensePaths = {"assets:/C6273A8F-C899-4765-8BFC-E683EE37AA84.lic", "assets:/A8A4344D-45DA-460F-A18F-C0E2355FE864.lic", "assets:/1CEE3777-A813-4378-AD52-7B264BD0CC4D.lic",
            "assets:/C02204D0-F3C3-495E-B65C-9F2C79E68573.lic", "assets:/0785C0D9-12E7-4A3D-9496-6199F9FDDD2C.lic"};


    /**
     * Six builders for five packages: installAssetPackages fills the first five with the installed
     * package ids, and index 5 goes unused because that effect is the built-in Video Echo.
     */
    private StringBuilder[] fxTextBuilders = new StringBuilder[]{
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder()};

    /**
     * Package-private so that AudioTrackUpdateRunnable can read the video length and replace the
     * audio clips.
     */
    NvsVideoTrack videoTrack;
    NvsAudioTrack audioTrack;

    /**
     * clipPaths, clipSpeeds, inPoints and outPoints are parallel lists with one entry per recorded
     * section, filled together in readIntentExtras.
     */
    private ArrayList<String> clipPaths;
    private ArrayList<Float> clipSpeeds;
    private ArrayList<AnimateStickerInfo> animateStickers;
    /**
     * Committed effect ranges in microseconds; updateFxRanges and undoFx put them back onto the
     * timeline.
     */
    private ArrayList<FxRange> fxHistory;
    /**
     * Section in and out points in milliseconds; fillMusicTrack multiplies them by 1000.
     */
    private ArrayList<Long> inPoints;
    private ArrayList<Long> outPoints;
    private ShootVideoInfo shootVideoInfo;

    private boolean isLibrary;
    private boolean isIdolPost;
    private String contestName;

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so stopProgressTimer drops both
     * and startProgressTimer recreates them.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * The latest timeline effect started for each effect index, so that finishFx can set its out
     * point.
     */
    private Map<Integer, NvsTimelineVideoFx> fxEffects = new HashMap<Integer, NvsTimelineVideoFx>();

    /**
     * 이펙트 전용 색상들
     **/
    private static final int fxColorPink = Color.parseColor("#7f3db5fe");
    private static final int fxColorPurple = Color.parseColor("#7f436cb2");
    private static final int fxColorRose = Color.parseColor("#7fbf54ed");
    private static final int fxColorBlack = Color.parseColor("#7fd1527e");
    private static final int fxColorGold = Color.parseColor("#7f000000");
    private static final int fxColorViolet = Color.parseColor("#7fFF0000");
    private static final int fxColorBlue = Color.parseColor("#7fEEB422");
    private static final int fxColorEellow = Color.parseColor("#7fEE00EE");
    private static final int fxColorGreen = Color.parseColor("#7f0000FF");
    private static final int fxColorGyeyan = Color.parseColor("#7fB3EE3A");
    private static final int fxColorlightBlue = Color.parseColor("#7f913d88");

    /**
     * -1 means unknown; only library imports read a size from the intent.
     */
    private int outputWidth = -1;
    private int outputHeight = -1;

    /**
     * Creates the timeline, connects it to the live window and to this activity's callbacks, and
     * fills one video track and one audio track from the sections. A failed timeline, a null track
     * or an empty section list returns early, which leaves totalDuration at 0.
     */
    private void configureTimeline() {
        if (streamingContext == null)
            return;

        NvsVideoResolution videoEditRes = new NvsVideoResolution();

        if(canvasMode == 1 && outputWidth != -1 && outputHeight != -1) {
            videoEditRes.imageWidth = outputWidth;
            videoEditRes.imageHeight = outputHeight;
        } else if(canvasMode == 1 && (outputWidth == -1 || outputHeight == -1)) {
            videoEditRes.imageWidth = 720;
            videoEditRes.imageHeight = 720;
        } else {
            videoEditRes.imageWidth = 720;
            videoEditRes.imageHeight = 1280;
        }
        
        videoEditRes.imagePAR = new NvsRational(1, 1);

        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 2;

        timeline = streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
        if (timeline == null) {
            return;
        }

        liveWindow.setFillMode(1);
        streamingContext.connectTimelineWithLiveWindow(timeline, liveWindow);
        streamingContext.setStreamingEngineCallback(this);
        streamingContext.setPlaybackCallback(this);
        streamingContext.setPlaybackCallback2(this);

        videoTrack = timeline.appendVideoTrack();
        if (videoTrack == null)
            return;
        audioTrack = timeline.appendAudioTrack();
        if (audioTrack == null)
            return;

        if (clipPaths.size() <= 0)
            return;


        for(int i = 0; i < clipPaths.size(); i++) {
            currentClip = videoTrack.appendClip(clipPaths.get(i));

            // without a separate music file the clips' own sound goes to the audio track
            if (canvasMode == 1 || canvasMode == 2 || TextUtils.isEmpty(audioPath))
            {
                audioTrack.appendClip(clipPaths.get(i));
            }

            // changeSpeed takes a rate, so a recorded speed of 2 becomes 0.5 and the clip plays
            // twice as long. Volume gain 0 mutes the clip's own sound.
            double speed = (double) clipSpeeds.get(i);
            currentClip.setPanAndScan(0, 1f);
            currentClip.changeSpeed(1.0 / speed);
            currentClip.setVolumeGain(0, 0);
        }

        // Sets no built-in transition between neighbouring clips, so the sections follow each
        // other directly.
        final int trackCount = videoTrack.getClipCount();
        if (trackCount > 1) {
            for (int i = 0; i < trackCount - 1; i++) {
                videoTrack.setBuiltinTransition(i, null);
            }
        }

        // Music is filled after the video clips because its length target is the video track's
        // duration.
        fillMusicTrack();

        totalDuration = timeline.getDuration();
        streamingContext.seekTimeline(timeline, 0, 1, 4);

    }

    /**
     * Looks up the views the other setup steps use and builds the effect list; it must run before
     * configureTimeline, which needs liveWindow.
     */
    private void bindViews() {
        liveWindow = findViewById(R.id.live_window);
        filterFxButton = findViewById(R.id.filter_fx);
        timelineFxButton = findViewById(R.id.timeline_fx);
        timeFxLayout = findViewById(R.id.time_fx);
        inTimeText = findViewById(R.id.in_time);
        outTimeText = findViewById(R.id.out_time);
        guideText = findViewById(R.id.tv_guide);
        rangeBarLayout = findViewById(R.id.range_bar);
        replayImage = findViewById(R.id.replay_image);
        packageFxLayout = findViewById(R.id.package_fx);
        playImage = findViewById(R.id.play_image);
        playImage.setVisibility(View.VISIBLE);
        sequenceViewLayout = findViewById(R.id.sequence_view_linear_layout);
        setupFxRecycler();
    }

    // Install the asset packages
    private int installAssetPackages() {
        int errorCode = 0;
        for (int i = 0; i < fxFilePaths.length; i++) {
            // Only the last package's error code survives the loop and is returned; onCreate
            // ignores it.
            errorCode = streamingContext.getAssetPackageManager().installAssetPackage(fxFilePaths[i], fxLicensePaths[i], 0, true, fxTextBuilders[i]);
        }
        return errorCode;
    }

    /**
     * Repeat effect: splits the track at videoCutPosition and again one second later, then inserts
     * two more copies of that one-second clip right after it, so the segment plays three times.
     * Example: a cut at 7,000,000 µs in a 10 s timeline gives the segment 7–8 s followed by two
     * copies. The play button calls rebuildClips before this, so each run starts from the unsplit
     * sections.
     */
    private void splitAtVideoCut() {
        int pos1 = (int) videoCutPosition + 1000000;

        // Index of the original section under the cut, read before splitting shifts the indexes;
        // it picks the speed from clipSpeeds.
        int clipIndex = videoTrack.getClipByTimelinePosition((int) videoCutPosition).getIndex();
        if (!videoTrack.splitClip(videoTrack.getClipByTimelinePosition((int) videoCutPosition).getIndex(), (long) videoCutPosition))
            return;

        // A cut within the last second is clamped to 100 µs before the end, so the second split
        // stays inside the timeline.
        if (pos1 > timeline.getDuration())
            pos1 = (int) timeline.getDuration() - 100;

        if (!videoTrack.splitClip(videoTrack.getClipByTimelinePosition(pos1).getIndex(), pos1))
            return;
        streamingContext.seekTimeline(timeline, streamingContext.getTimelineCurrentPosition(timeline), 1, 4);

        // After the second split, the clip starting at pos1 follows the one-second segment, which
        // therefore sits at splitClipIndex - 1.
        final int splitClipIndex = videoTrack.getClipByTimelinePosition(pos1).getIndex();
        NvsVideoClip clip2 = videoTrack.getClipByIndex(splitClipIndex - 1);

        for (int i = 0; i < 2; i++) {
            // Both copies are inserted at the same index, in front of the clip that starts at
            // pos1. They share trim points, so their order does not matter.
            NvsVideoClip clip3 = videoTrack.insertClip(clip2.getFilePath(), clip2.getTrimIn(), clip2.getTrimOut(), splitClipIndex);
            double speed = (double) clipSpeeds.get(clipIndex);
            clip3.changeSpeed(1.0 / speed);
            clip3.setVolumeGain(0, 0);
        }

        final int trackCount = videoTrack.getClipCount();
        for (int j = 0; j < trackCount; j++) {
            videoTrack.setBuiltinTransition(j, null);

            videoTrack.getClipByIndex(j).setPanAndScan(0, 1f);
        }

        streamingContext.seekTimeline(timeline, streamingContext.getTimelineCurrentPosition(timeline), 1, 4);
    }

    /**
     * Stops progress updates if playback is running and moves the playhead to the start.
     */
    private void resetPlayhead() {
        int engineState = getEngineState();
        if (engineState == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK)
            stopProgressTimer();

        streamingContext.seekTimeline(timeline, 0, 1, 6);
    }

    /**
     * Makes the timeline's animated stickers match animateStickers. It removes every sticker, then
     * adds each saved one with its z order, flip, scale, rotation, translation and volume. Any
     * sticker the timeline rejects is skipped.
     */
    private void applyStickers() {
        if (timeline == null || animateStickers == null)
            return;

        // removeAnimatedSticker returns the next sticker, so this empty loop walks the list and
        // clears it.
        for (NvsTimelineAnimatedSticker sticker = timeline.getFirstAnimatedSticker(); sticker != null; sticker = timeline.removeAnimatedSticker(sticker))
            ;

        for (Iterator<AnimateStickerInfo> iter = animateStickers.iterator(); iter.hasNext(); ) {
            AnimateStickerInfo animateStickerInfo = iter.next();
            NvsTimelineAnimatedSticker animatedSticker = timeline.addAnimatedSticker(animateStickerInfo.getInPoint(), animateStickerInfo.getDuration(), animateStickerInfo.getId());
            if (animatedSticker == null)
                continue;

            animatedSticker.setZValue(animateStickerInfo.getAnimateStickerZVal());
            animatedSticker.setHorizontalFlip(animateStickerInfo.isHorizFlip());

            PointF translation = animateStickerInfo.getTranslation();
            float scale = animateStickerInfo.getScaleFactor();
            float rotation = animateStickerInfo.getRotation();

            animatedSticker.setScale(scale);
            animatedSticker.setRotationZ(rotation);
            animatedSticker.setTranslation(translation);

            float volumeGain = animateStickerInfo.getVolumeGain();
            animatedSticker.setVolumeGain(volumeGain, volumeGain);
        }
    }

    /**
     * Zeroes the volume of every clip on the video track, including the pieces made by splitting.
     */
    private void muteClips() {

        for (int i = 0; i < videoTrack.getClipCount(); i++) {
            videoTrack.getClipByIndex(i).setVolumeGain(0f, 0f);
        }
    }

    /**
     * Opens the cut panel for a picked music file. It plays the file, lets the range bar choose a
     * start point and loops a preview from there through MusicProgressHandler. The OK button's
     * CutMusicOkListener takes the file from here.
     */
    private void showCutMusic(final String path) {
        findViewById(R.id.layout_cut_music).setVisibility(View.VISIBLE);

        if (musicPlayer == null) {
            musicPlayer = new MediaPlayer();
        }

        musicPlayer.stop();
        musicPlayer.reset();
        musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                musicPlayer.start();
            }
        });
        // A data source that cannot be set or prepared is only logged, and the panel still opens.
        try {
            musicPlayer.setDataSource(path);
            musicPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final TextView currentText = findViewById(R.id.tv_sound_current);
        final TextView totalText = findViewById(R.id.tv_sound_total);
        // The bar's whole length is the music in seconds and its window is the video length in
        // seconds, converted from milliseconds and microseconds respectively.
        SoundRangeBar rangeBar = findViewById(R.id.soundrangebar);
        rangeBar.setMax(musicDuration / 1000); //총 사이즈 seconds
        rangeBar.setRange(videoTrack.getDuration() / 1000 / 1000); //선택된 사이즈 seconds
        rangeBar.setOnRangeListener(new SoundRangeBar.OnRangeListener() {
            @Override
            public void onRangeChanged(float cursorPos, long duration) {
                // cursorPos is in seconds; rounding gives whole seconds expressed in milliseconds,
                // so 12.6 becomes 13000.
                int pos = ((int) (cursorPos + 0.5)) * 1000;
                musicPlayer.seekTo(pos);
                currentText.setText(formatSeconds(cursorPos));
                totalText.setText(formatSeconds(duration));
                if (musicHandler == null) {
                    musicHandler = new MusicProgressHandler();
                }
                // Restarting the one-second delay on each move resets the preview loop to the new
                // start.
                musicHandler.removeMessages(0);
                musicHandler.setPosition(pos);
                musicHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });
        findViewById(R.id.iv_cut_music_ok).setOnClickListener(new CutMusicOkListener(EditVideoActivity.this, path));
    }

    /**
     * Loops the music preview. Once a second, while the player is playing, it seeks back to the
     * chosen start if playback has gone 30 s past it. Example: with a start of 13000 ms, any tick
     * at 43000 ms or later jumps back to 13000. It stops rescheduling when the player is not
     * playing or the activity is destroyed.
     */
    class MusicProgressHandler extends Handler {
        /**
         * Start of the preview in milliseconds; CutMusicOkListener reads it as the chosen start.
         */
        private int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void handleMessage(Message msg) {
            if(destroyed)
                return;

            if (musicPlayer != null && musicPlayer.isPlaying()) {

                if((position+30000) <= musicPlayer.getCurrentPosition()) {
                    musicPlayer.seekTo(position);
                }
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    }


    /**
     * Package-private so that CutMusicOkListener can stop the preview.
     */
    MediaPlayer musicPlayer;
    MusicProgressHandler musicHandler;

    /**
     * Formats seconds as mm:ss after adding half a second and truncating, using a UTC calendar so
     * the time zone adds no offset. Example: 75.4 becomes 75.9, which truncates to 75 s and gives
     * 01:15. Minutes wrap past 59.
     */
    private String formatSeconds(float cursorPos) {

        double pos = (double) cursorPos;
        pos += 0.5;
        Date date = new Date();
        date.setTime((long) (pos) * 1000);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(date);
    }

    /**
     * Set by CutMusicOkListener; onDestroy waits for it to finish.
     */
    Thread audioCopyThread;

    /**
     * The copied music file and the start point inside it in microseconds, which stays -1 until a
     * cut is confirmed; both are passed to the sticker screen.
     */
    String modifyAudioPath;
    long modifyAudioStartTime=-1;

    /**
     * Slow-motion effect: splits the track at musicCutPosition and again one second later, then
     * sets the one-second clip's rate to the section's rate minus 0.5. Example: for a section
     * recorded at speed 1 the rate becomes 0.5, so that second plays for two. As with
     * splitAtVideoCut, the play button rebuilds the track first.
     */
    private void splitAtMusicCut() {
        int pos1 = (int) musicCutPosition + 1000000;

        int clipIndex = videoTrack.getClipByTimelinePosition((int) musicCutPosition).getIndex();
        if (!videoTrack.splitClip(videoTrack.getClipByTimelinePosition((int) musicCutPosition).getIndex(), (long) musicCutPosition))
            return;

        // A cut in the final second is clamped to 100 µs before the end.
        if (pos1 > timeline.getDuration())
            pos1 = (int) timeline.getDuration() - 100;

        if (!videoTrack.splitClip(videoTrack.getClipByTimelinePosition(pos1).getIndex(), pos1))
            return;

        final int splitClipIndex = videoTrack.getClipByTimelinePosition(pos1).getIndex();
        NvsVideoClip clip2 = videoTrack.getClipByIndex(splitClipIndex - 1);
        long trimIn = clip2.getTrimIn();
        long trimOut = clip2.getTrimOut();

        double speed = (double) clipSpeeds.get(clipIndex);
        clip2.changeSpeed(1.0 / speed - 0.5);
        for (int j = 0; j < videoTrack.getClipCount(); j++) {
            videoTrack.getClipByIndex(j).setPanAndScan(0, 1f);
        }
    }

    /**
     * Starts recording a timeline effect while an effect item is held. It sets the filter bar to
     * record in the effect's colour, removes every effect from the timeline, adds the chosen
     * effect from the playhead to the end and plays from there. On release, finishFx sets the out
     * point, and updateFxRanges brings the removed history effects back.
     */
    private void applyFx(StringBuilder fxname, int fxColor, int fxIndex) {
        filterApplied = true;

        // When the bar cannot record, filterApplied stays false, so the matching finishFx on
        // release does nothing.
        if (!filterRangeBar.isRecordable()) {
            filterApplied = false;
            return;
        }

        filterRangeBar.setActionMode(0);
        filterRangeBar.setLeftValue(filterRangeBar.getFirstValue());
        filterRangeBar.setPreviousColor(fxColor);
        filterRangeBar.setSoulAndShakeColor(fxColor);
        filterRangeBar.setcolorMode(1);
        filterRangeBar.setAutoAdjust(true);

        playImage.setVisibility(View.GONE);

        NvsTimelineVideoFx tvfx = null;
        // removeTimelineVideoFx returns the next effect, so this clears all effects, including the
        // committed ones kept in fxHistory.
        tvfx = timeline.removeTimelineVideoFx(timeline.getFirstTimelineVideoFx());
        for (; tvfx != null; tvfx = timeline.removeTimelineVideoFx(tvfx))
            ;

        // Index 5 is the built-in Video Echo rather than an installed package.
        if (fxIndex == 5) {
            fxStartPosition = streamingContext.getTimelineCurrentPosition(timeline);
            NvsTimelineVideoFx packagedVideoFx = timeline.addBuiltinTimelineVideoFx((long) fxStartPosition, timeline.getDuration(), "Video Echo");
            fxEffects.put(fxIndex, packagedVideoFx);
        } else {
            NvsTimelineVideoFx packagedVideoFx = timeline.addPackagedTimelineVideoFx(streamingContext.getTimelineCurrentPosition(timeline), timeline.getDuration(), fxname.toString());

            fxStartPosition = streamingContext.getTimelineCurrentPosition(timeline);
            packagedVideoFx.changeInPoint((long) fxStartPosition);
            fxEffects.put(fxIndex, packagedVideoFx);
        }
        startProgressTimer();
        streamingContext.playbackTimeline(timeline, streamingContext.getTimelineCurrentPosition(timeline), -1, 1, true, 0);
        fxRecording = true;
        filterRangeBar.startColorRange(filterRangeBar.getFirstValue(), fxColor);
    }

    /**
     * Replaces any running timer with a new one. Every 100 ms from now, it stores the playhead as
     * a whole percentage and asks playbackHandler to update the bars. Example: 3,500,000 µs of
     * 10,000,000 gives 35. A failed read, such as one with a zero duration, gives 0.
     */
    private void startProgressTimer() {
        stopProgressTimer();

        if (progressTimer == null) {
            progressTimer = new Timer();
        }

        if (progressTask == null) {
            progressTask = new TimerTask() {
                public void run() {
                    if (null == streamingContext) {
                        return;
                    }

                    try {
                        progressPercent = (int) (streamingContext.getTimelineCurrentPosition(timeline) * 100 / timeline.getDuration());
                    } catch (Exception e) {
                        progressPercent = 0;
                    }
                    // The message is sent from a short-lived thread, and playbackHandler delivers
                    // it on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            playbackHandler.sendEmptyMessage(0);
                        }
                    }).start();

                }
            };
        }

        if (null != progressTimer && null != progressTask) {
            progressTimer.schedule(progressTask, 0, 100);
        }
    }

    /**
     * Cancels and drops both the timer and its task, and does nothing when neither exists.
     */
    private void stopProgressTimer() {
        if (null != progressTimer) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (null != progressTask) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Created in a field initializer, so it is bound to the main thread. The helper classes post
     * runnables to it, and the timer sends message 0, which copies progressPercent to the range
     * bar for the current mode, and to the filter bar on the filter tab.
     */
    Handler playbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 0)
                return;

            if (fxMode == 2) {
                timeFxRangeBar.setProgress(progressPercent, true);
            }
            if (fxMode == 3) {
                timeFxRangeBarSecondary.setProgress(progressPercent, true);
            }

            if (fxMode == 0) {
                timeFxRangeBar.setProgress(progressPercent, true);
            }
            if (fxMode == 1) {
                timeFxRangeBar.setProgress(progressPercent, true);
            }
            if (!isTimelineFxMode) {
                filterRangeBar.setProgress(progressPercent, true);
            }
        }
    };

    /**
     * Undoes the last committed effect. It stops playback, drops the newest fxHistory entry,
     * clears the timeline effects and re-adds the rest: Video Echo as the built-in effect, the
     * others as packages, each with a duration of out minus in. With an empty history, only the
     * bar's last range is undone.
     */
    private void undoFx() {
        if (fxHistory.size() == 0) {
            filterRangeBar.undoLastRange();
            return;
        }

        streamingContext.stop();
        fxHistory.remove(fxHistory.size() - 1);

        NvsTimelineVideoFx tvfx = null;
        tvfx = timeline.removeTimelineVideoFx(timeline.getFirstTimelineVideoFx());
        for (; tvfx != null; tvfx = timeline.removeTimelineVideoFx(tvfx))
            ;

        for (int i = 0; i < fxHistory.size(); i++) {
            String fxname = fxHistory.get(i).getName();
            if ("Video Echo".equals(fxHistory.get(i).getName())) {
                timeline.addBuiltinTimelineVideoFx(fxHistory.get(i).getInPoint(), fxHistory.get(i).getOutPoint() - fxHistory.get(i).getInPoint(), fxHistory.get(i).getName());
            } else {
                timeline.addPackagedTimelineVideoFx(fxHistory.get(i).getInPoint(), fxHistory.get(i).getOutPoint() - fxHistory.get(i).getInPoint(), fxHistory.get(i).getName());
            }
        }
        filterRangeBar.undoLastRange();
        // Seeking to the current position redraws the frame with the remaining effects.
        streamingContext.seekTimeline(timeline, streamingContext.getTimelineCurrentPosition(timeline), 1, 6);
    }

    /**
     * The last clip appended by configureTimeline or rebuildClips.
     */
    private NvsVideoClip currentClip;

    /**
     * Rebuilds the video track from the original sections and discards any earlier splits. In mode
     * 1 the sections go in reverse order and each plays reversed, so the whole video runs
     * backwards; otherwise the original order is restored. Speeds, muting and pan-and-scan are
     * applied as in configureTimeline, and the stickers are applied again. The audio track is not
     * touched.
     */
    private void rebuildClips() {
        videoTrack.removeAllClips();
        if (fxMode == 1) {
            for (int i = clipPaths.size() - 1; i >= 0; i--) {
                currentClip = videoTrack.appendClip(clipPaths.get(i));
                currentClip.setPanAndScan(0, 1f);

                double speed = (double) clipSpeeds.get(i);
                currentClip.changeSpeed(1.0 / speed);
                currentClip.setVolumeGain(0, 0);

                if (fxMode == 1) {
                    if (currentClip.getPlayInReverse() == false)
                        currentClip.setPlayInReverse(true);
                }
            }
        } else {
            for (int i = 0; i < clipPaths.size(); i++) {
                currentClip = videoTrack.appendClip(clipPaths.get(i));
                currentClip.setPanAndScan(0, 1f);

                double speed = (double) clipSpeeds.get(i);
                currentClip.changeSpeed(1.0 / speed);
                currentClip.setVolumeGain(0, 0);

                if (fxMode == 1) {
                    if (currentClip.getPlayInReverse() == false)
                        currentClip.setPlayInReverse(true);
                }
            }
        }
        final int trackCount = videoTrack.getClipCount();
        if (trackCount > 1) {
            for (int i = 0; i < trackCount - 1; i++) {
                videoTrack.setBuiltinTransition(i, null);
            }
        }
        applyStickers();
    }

    /**
     * Makes room in fxHistory for a new effect from inPoint to outPoint, then re-adds every
     * remaining history effect to the timeline; the caller adds the new range afterwards. Ranges
     * that the new one cuts are trimmed, and ranges lying wholly inside it are dropped. Example: a
     * history of [2 s, 8 s] and a new [4 s, 6 s] leave [2 s, 4 s] and [6 s, 8 s].
     */
    private void updateFxRanges(long inPoint, long outPoint) {
        final int historyCount = fxHistory.size();
        boolean inPointAdded = false, outPointAdded = false;
        // outPointIdx 9999 means no history range contains outPoint; each search keeps the last
        // matching index.
        int inPointIdx = 0, outPointIdx = 9999;
        if (historyCount != 0) {
            for (int i = 0; i < historyCount; i++) {
                if (fxHistory.get(i).getInPoint() <= inPoint && fxHistory.get(i).getOutPoint() >= inPoint) {
                    inPointIdx = i;
                    inPointAdded = true;
                }
            }
        }

        if (historyCount != 0) {
            for (int i = 0; i < historyCount; i++) {
                if (fxHistory.get(i).getInPoint() <= outPoint && fxHistory.get(i).getOutPoint() >= outPoint) {
                    outPointIdx = i;
                    outPointAdded = true;
                }
            }
        }

        if (historyCount != 0) {
            // Splits one entry in two: the copy placed after it keeps the old end and starts at
            // outPoint.
            if (inPointIdx == outPointIdx) {
                FxRange tempFx = new FxRange(fxHistory.get(outPointIdx).getName(), fxHistory.get(outPointIdx).getInPoint(), fxHistory.get(outPointIdx).getOutPoint());
                fxHistory.get(outPointIdx).setOutPoint(inPoint);

                fxHistory.add(outPointIdx + 1, tempFx);
                fxHistory.get(outPointIdx + 1).setInPoint(outPoint);
                fxHistory.get(outPointIdx + 1).setOutPoint(tempFx.getOutPoint());
            } else if (inPointAdded && outPointAdded) {
                fxHistory.get(inPointIdx).setOutPoint(inPoint);
                fxHistory.get(outPointIdx).setInPoint(outPoint);
            } else if (inPointAdded) {
                // Only the range containing inPoint overlaps the new range, so it ends at inPoint.
                fxHistory.get(inPointIdx).setOutPoint(inPoint);
            }
        }

        if ((inPointIdx + 1) < outPointIdx && outPointIdx != 9999 && inPointAdded) {
            fxHistory.subList(inPointIdx + 1, outPointIdx - 1).clear();
        }

        // Any range lying wholly inside the new one is removed; i-- revisits the slot the next
        // entry moved into.
        for (int i = 0; i < fxHistory.size(); i++) {
            if (inPoint <= fxHistory.get(i).getInPoint() && outPoint >= fxHistory.get(i).getOutPoint()) {
                fxHistory.remove(i);
                i--;
            }
        }

        // The new effect itself is still on the timeline from applyFx, so only history is re-added
        // here.
        for (int i = 0; i < fxHistory.size(); i++) {
            String fxname = fxHistory.get(i).getName();
            if ("Video Echo".equals(fxHistory.get(i).getName())) {
                timeline.addBuiltinTimelineVideoFx(fxHistory.get(i).getInPoint(), fxHistory.get(i).getOutPoint() - fxHistory.get(i).getInPoint(), fxHistory.get(i).getName());
            } else {
                timeline.addPackagedTimelineVideoFx(fxHistory.get(i).getInPoint(), fxHistory.get(i).getOutPoint() - fxHistory.get(i).getInPoint(), fxHistory.get(i).getName());
            }
        }
    }

    /**
     * Covers the video with the chosen music. Each pass appends, for every section, the part of
     * the music between that section's in and out points (milliseconds times 1000), and passes
     * repeat until the audio track is at least as long as the video. Example: sections of 0–3000
     * and 3000–6000 ms add 0–3 s and 3–6 s of music; if slowed clips make the video longer, the
     * pattern repeats.
     */
    private void fillMusicTrack() {
        String musicPath = audioPath;
        if (TextUtils.isEmpty(musicPath)) return;

        while (audioTrack.getDuration() < videoTrack.getDuration()) {
            for (int i = 0; i < clipPaths.size(); i++) {
                audioTrack.appendClip(musicPath, inPoints.get(i) * 1000L, outPoints.get(i) * 1000L);
            }
        }
    }

    /**
     * Wires the screen's buttons; onActivityResult matches the request codes 30, 54 and 51.
     */
    private void bindClickListeners() {
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.layout_my_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EditVideoActivity.this, AudioPickActivity.class);
                i.putExtra("is_edit", true);
                // Request 30 returns the picked file path and its duration.
                startActivityForResult(i, 30);

                AnalyticsHelper.getInstance(EditVideoActivity.this).logEvent("editvideo_mymusic_click");
            }
        });

        findViewById(R.id.layout_stickers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStickerPicker();

                AnalyticsHelper.getInstance(EditVideoActivity.this).logEvent("editvideo_kpopsticker_click");
            }
        });

        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(EditVideoActivity.this, getString(R.string.post_encoding));
                }

                progressDialog.setMessage(getString(R.string.post_encoding));
                progressDialog.show();

                // Compiles the whole timeline to resultPath. The compile callback set in onCreate
                // updates the dialog and, on success, calls openPreviewOrFinish.
                streamingContext.compileTimeline(timeline, 0, timeline.getDuration(), resultPath, 2, 2, 0);
            }
        });

        replayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterRangeBar.setActionMode(1);
                filterRangeBar.setAutoAdjust(false);
                replayImage.setVisibility(View.GONE);
                startProgressTimer();
                // Replay always plays from the start.
                streamingContext.playbackTimeline(timeline, 0, -1, 1, true, 0);
            }
        });


        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replayImage.setVisibility(View.GONE);
                int engineState = getEngineState();

                if (engineState != NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                    filterRangeBar.setActionMode(1);
                    filterRangeBar.setAutoAdjust(false);

                    long playbackPos = streamingContext.getTimelineCurrentPosition(timeline);
                    if (playbackPos == timeline.getDuration())
                        playbackPos = 0;

                    // Modes 2 and 3 rebuild the track from the original sections before splitting,
                    // so the repeated or slowed segment follows the current cut position each time
                    // play is pressed.
                    if (fxMode == 2) {
                        rebuildClips();
                        splitAtVideoCut();
                        muteClips();
                    }

                    if (fxMode == 3) {
                        rebuildClips();
                        splitAtMusicCut();
                        muteClips();
                    }
                    playImage.setVisibility(View.GONE);
                    startProgressTimer();
                    streamingContext.playbackTimeline(timeline, playbackPos, -1, 1, true, 0);
                } else {
                    stopProgressTimer();
                    playImage.setVisibility(View.VISIBLE);
                    streamingContext.stop();
                }
            }
        });

        filterFxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the filter tab is already shown. Switching rebuilds the clips,
                // which undoes any time effect's splits, and seeks to 0.
                if (!isTimelineFxMode)
                    return;

                playImage.setVisibility(View.VISIBLE);
                replayImage.setVisibility(View.GONE);
                packageFxLayout.setVisibility(View.VISIBLE);
                timeFxLayout.setVisibility(View.GONE);
                filterRangeBar.setVisibility(View.VISIBLE);
                timeFxRangeBar.setVisibility(View.GONE);
                timeFxRangeBarSecondary.setVisibility(View.GONE);
                guideText.setText(R.string.video_edit_package_fx);
                stopProgressTimer();
                rebuildClips();
                filterRangeBar.setProgress(0, true);
                streamingContext.seekTimeline(timeline, 0, 1, 4);
                isTimelineFxMode = false;

                filterFxButton.setTextColor(Color.parseColor("#53ffd0"));
                timelineFxButton.setTextColor(Color.parseColor("#7f889c"));
                findViewById(R.id.filter_fx_line).setVisibility(View.VISIBLE);
                findViewById(R.id.timeline_fx_line).setVisibility(View.GONE);
            }
        });

        timelineFxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the time-effect tab is already shown. The bar shown depends on
                // fxMode: the secondary bar for mode 3, and the primary bar otherwise.
                if (isTimelineFxMode)
                    return;

                timeFxRangeBar.setProgress(0, true);
                timeFxRangeBarSecondary.setProgress(0, true);
                playImage.setVisibility(View.VISIBLE);
                replayImage.setVisibility(View.GONE);
                timeFxLayout.setVisibility(View.VISIBLE);
                packageFxLayout.setVisibility(View.GONE);
                guideText.setText(R.string.video_edit_time_fx);
                resetPlayhead();
                filterRangeBar.setVisibility(View.GONE);
                if (fxMode == 2) {
                    timeFxRangeBar.setVisibility(View.VISIBLE);
                } else if (fxMode == 0) {
                    timeFxRangeBar.setVisibility(View.VISIBLE);
                } else if (fxMode == 3) {
                    timeFxRangeBarSecondary.setVisibility(View.VISIBLE);
                } else if (fxMode == 1) {
                    timeFxRangeBar.setVisibility(View.VISIBLE);
                }
                isTimelineFxMode = true;

                filterFxButton.setTextColor(Color.parseColor("#7f889c"));
                timelineFxButton.setTextColor(Color.parseColor("#53ffd0"));
                findViewById(R.id.filter_fx_line).setVisibility(View.GONE);
                findViewById(R.id.timeline_fx_line).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Ends the effect recording when the held item is released. It stops the timer and sets the
     * effect's out point to the playhead, or to the timeline end when the bar is no longer
     * recordable. It then trims fxHistory around the new range and appends the range with the
     * effect's actual in and out points. It does nothing unless applyFx started a recording.
     */
    private void finishFx(final StringBuilder fxname, int fxIndex) {
        if (!filterApplied)
            return;

        if (!fxRecording)
            return;

        filterRangeBar.setActionMode(1);

        if (replayImage.getVisibility() == View.VISIBLE) {
            playImage.setVisibility(View.GONE);
        } else {
            playImage.setVisibility(View.VISIBLE);
        }

        filterRangeBar.setRightValue(filterRangeBar.getFirstValue());

        stopProgressTimer();

        NvsTimelineVideoFx packagedFx = fxEffects.get(fxIndex);
        // No effect was started for this index, for example on a release over an item that was
        // never long-pressed.
        if (packagedFx == null)
            return;

        long outPoint;
        if (!filterRangeBar.isRecordable()) {
            outPoint = timeline.getDuration();
        } else {
            outPoint = streamingContext.getTimelineCurrentPosition(timeline);
        }
        packagedFx.changeOutPoint(outPoint);

        // updateFxRanges must run before the new entry is added; otherwise the new range would
        // contain both of its own points and split itself.
        updateFxRanges((long) fxStartPosition, outPoint);

        FxRange historyFx = new FxRange(fxname.toString(), packagedFx.getInPoint(), packagedFx.getOutPoint());
        fxHistory.add(historyFx);

        streamingContext.seekTimeline(timeline, streamingContext.getTimelineCurrentPosition(timeline), 1, 4);
        fxRecording = false;
        filterRangeBar.endColorRange(filterRangeBar.getFirstValue());
    }

    /**
     * Runs after a successful compile. An idol post returns the video path, thumbnail and output
     * size to the caller at once. Otherwise PreviewActivity opens with the post details and the
     * shoot info, and its OK result (request 51) finishes this screen too.
     */
    private void openPreviewOrFinish() {
        stopProgressTimer();
        playImage.setVisibility(View.VISIBLE);
        streamingContext.stop();
        if(isIdolPost) {
            Intent intent = getIntent();
            intent.putExtra("video_path", resultPath);
            intent.putExtra("thumbnail_path", thumbnailPath);
            intent.putExtra("output_width", outputWidth);
            intent.putExtra("output_height", outputHeight);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("is_library", isLibrary);
            intent.putExtra("video_path", resultPath);
            intent.putExtra("audio_idx", audioIdx);
            intent.putExtra("thumbnail_path", thumbnailPath);
            intent.putExtra("contest_idx", contestIdx);
            intent.putExtra("contest_name", contestName);
            intent.putExtra("keyword", keyword);

            Bundle b = new Bundle();
            b.putParcelable("shoot_video_info", shootVideoInfo);
            intent.putExtra("shoot_video_data", b);
            startActivityForResult(intent, 51);
        }
    }

    /**
     * Formats a time in microseconds as mm:ss, or as hh:mm:ss from one hour up, dropping fractions
     * of a second. Example: 83,400,000 µs gives 83 s, shown as 01:23.
     */
    private String formatTime(int time) {
        time /= 1000000;
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        String strTime = "";
        if (hour > 0)
            strTime = String.format("%02d:%02d:%02d", hour, minute, second);
        else
            strTime = String.format("%02d:%02d", minute, second);
        return strTime;
    }

    /**
     * A music pick (30) stores the duration before calling showCutMusic, which sizes the bar from
     * it. A preview OK (51) passes the result and thumbnail paths back and finishes. A sticker OK
     * (54) reloads the list the sticker screen left in ShootDataManager and redraws the frame.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 30) {
            if (resultCode == RESULT_OK) {
                musicDuration = data.getLongExtra("duration", 0);
                String musicPath = data.getStringExtra("file_path");
                data.getStringExtra("cover_path");
                showCutMusic(musicPath);
            }
        }else if (requestCode == 51) {
            if (resultCode == RESULT_OK) {
                Intent intent = getIntent();
                intent.putExtra("result_path", resultPath);
                intent.putExtra("thumbnail_path", thumbnailPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == 54) {
            if (resultCode == RESULT_OK) {
                animateStickers = ShootDataManager.getInstance().getAnimateStickerList();
                applyStickers();
                if (this.streamingContext != null && this.timeline != null) {
                    streamingContext.seekTimeline(timeline, streamingContext.getTimelineCurrentPosition(timeline), 1, 4);
                }
            }
        }
    }

    private int getEngineState() {
        return streamingContext.getStreamingEngineState();
    }

    /**
     * Stops playback and removes the timeline before leaving; nulling streamingContext lets
     * onDestroy skip its own removal.
     */
    @Override
    public void onBackPressed() {
        stopProgressTimer();
        playImage.setVisibility(View.VISIBLE);
        if (streamingContext != null) {
            streamingContext.stop();

            streamingContext.removeTimeline(timeline);
            streamingContext = null;
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Reuses the SDK's shared context, or initialises it with the license asset, and sets the
     * compile callbacks. It then runs setup in dependency order: views, intent data, effect
     * packages, history, timeline, range bars, thumbnails and listeners. The final performClick
     * switches from the initial time-effect state to the filter tab.
     */
    @android.annotation.SuppressLint({"ClickableViewAccessibility", "CheckResult"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_edit_video);

        streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null)
            streamingContext = NvsStreamingContext.init(EditVideoActivity.this, "assets:/LICENSE_FILE_PLACEHOLDER.lic");


        streamingContext.setCompileCallback(new NvsStreamingContext.CompileCallback() {
            @Override
            public void onCompileFailed(NvsTimeline p0) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(EditVideoActivity.this, "Encoding fail!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompileFinished(NvsTimeline p0) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Opening the next screen is posted to playbackHandler so that it runs on the main
                // thread.
                playbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        openPreviewOrFinish();
                    }
                });
            }

            @Override
            public void onCompileProgress(NvsTimeline p0, int progress) {
                if (progressDialog != null) {
                    progressDialog.setPercent(progress);
                }
            }
        });

        bindViews();
        readIntentExtras();
        installAssetPackages();
        initFxHistory();
        configureTimeline();
        setupRangeBars();
        buildThumbnails(clipPaths);
        bindClickListeners();
        filterFxButton.performClick();
    }

    /**
     * Stops the timer and releases the preview player. It removes this activity from the shared
     * context's callbacks, because getInstance keeps returning that context after this screen is
     * gone. It also removes the timeline unless onBackPressed already did, and waits for a running
     * music copy to finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first, so a pending MusicProgressHandler message does not touch the player.
        destroyed = true;
        stopProgressTimer();

        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }

        NvsStreamingContext sharedContext = NvsStreamingContext.getInstance();
        if (sharedContext != null) {
            sharedContext.setCompileCallback(null);
            sharedContext.setStreamingEngineCallback(null);
            sharedContext.setPlaybackCallback(null);
            sharedContext.setPlaybackCallback2(null);
        }

        try {
            if (streamingContext != null) {
                streamingContext.removeTimeline(timeline);
                streamingContext = null;
            }
        } catch (Exception e) {
        }

        if(audioCopyThread != null && audioCopyThread.isAlive()) {
            try {
                audioCopyThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One row of the effect list: an icon drawable and a label.
     */
    private class FxItem {
        public int iconRes;
        public String label;
    }


    /**
     * Item 0 is undo and items 1–6 are effects; the adapter position minus one is the effect index
     * that applyFx, fxEffects and finishFx use.
     */
    private List<FxItem> buildFxItems() {
        List<FxItem> items = new ArrayList<>();
        FxItem fxItem = new FxItem();
        fxItem.iconRes = R.drawable.icn_undo;
        fxItem.label = getString(R.string.video_edit_package_fx_undo);
        items.add(fxItem);

        fxItem = new FxItem();
        fxItem.iconRes = R.drawable.img_fx_effect1;
        fxItem.label = getString(R.string.video_edit_package_fx_1);
        items.add(fxItem);

        fxItem = new FxItem();
        fxItem.iconRes = R.drawable.img_fx_effect2;
        fxItem.label = getString(R.string.video_edit_package_fx_3);
        items.add(fxItem);

        fxItem = new FxItem();
        fxItem.iconRes = R.drawable.img_fx_effect3;
        fxItem.label = getString(R.string.video_edit_package_fx_4);
        items.add(fxItem);

        fxItem = new FxItem();
        fxItem.iconRes = R.drawable.img_fx_effect4;
        fxItem.label = getString(R.string.video_edit_package_fx_5);
        items.add(fxItem);

        fxItem = new FxItem();
        fxItem.iconRes = R.drawable.img_fx_effect5;
        fxItem.label = getString(R.string.video_edit_package_fx_7);
        items.add(fxItem);

        fxItem = new FxItem();
        fxItem.iconRes = R.drawable.img_fx_effect6;
        fxItem.label = getString(R.string.video_edit_package_fx_11);
        items.add(fxItem);

        return items;
    }

    /**
     * Reads the post details from the intent and the sections from ShootDataManager. Library
     * imports take the output size from the intent, while recordings take the shoot info instead.
     * With no section list, the clip lists stay empty and configureTimeline adds no clips.
     */
    private void readIntentExtras() {
        Intent i = getIntent();

        resultPath = i.getStringExtra("result_path");
        thumbnailPath = i.getStringExtra("thumbnail_path");
        audioPath = i.getStringExtra("audio_path");

        isLibrary = i.getBooleanExtra("is_library", false);
        if(isLibrary) {
            outputWidth = i.getIntExtra("output_width", -1);
            outputHeight = i.getIntExtra("output_height", -1);
        } else {
            shootVideoInfo = ShootDataManager.getInstance().getShootVideoInfo();
        }
        audioIdx = getIntent().getStringExtra("audio_idx");
        contestIdx = getIntent().getStringExtra("contest_idx");
        contestName = getIntent().getStringExtra("contest_name");
        keyword = getIntent().getStringExtra("keyword");
        isIdolPost = getIntent().getBooleanExtra("is_idol_post", false);

        clipPaths = new ArrayList<>();
        clipSpeeds = new ArrayList<>();
        inPoints = new ArrayList<>();
        outPoints = new ArrayList<>();
        ArrayList<ShootVideoSectionInfo> shootVideos = ShootDataManager.getInstance().getSectionInfoList();
        if (shootVideos != null) {
            for(ShootVideoSectionInfo info : shootVideos) {
                clipPaths.add(info.getPath());
                clipSpeeds.add(info.getSpeed());
                inPoints.add(info.getInTime());
                outPoints.add(info.getOutTime());
            }
        }
    }

    /**
     * Passes the current sticker list through ShootDataManager and the media details through the
     * intent. The edited list comes back the same way in onActivityResult (request 54).
     */
    private void openStickerPicker() {
        ShootDataManager.getInstance().setAnimateStickerList(animateStickers);
        Intent i = new Intent(this, AnimateStickerActivity.class);
        i.putExtra("duet_path", duetPath);
        i.putExtra("audio_path", audioPath);
        i.putExtra("is_library", isLibrary);
        i.putExtra("output_width", outputWidth);
        i.putExtra("output_height", outputHeight);
        i.putExtra("modify_audio_file_path", modifyAudioPath);
        i.putExtra("modify_audio_start_time", modifyAudioStartTime);
        startActivityForResult(i, 54);
    }

    private void initFxHistory() {
        fxHistory = new ArrayList<>();
    }

    /**
     * Builds the horizontal effect list. A long-press on an effect starts recording it through
     * applyFx, and the touch listener catches the release or cancel that follows and calls
     * finishFx. Item 0 undoes the last effect.
     */
    private void setupFxRecycler() {
        RecyclerView rv = findViewById(R.id.package_fx_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(rv.getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(layoutManager);

        FxAdapter adapter = new FxAdapter(this, buildFxItems());
        rv.setAdapter(adapter);
        adapter.setOnItemListener(new FxAdapter.FxItemListener() {
            @Override
            public void onItemLongClick(View v, final int pos) {

                if (pos == 0) {
                    undoFx();
                    return;
                }

                // Adapter positions 1–6 map to effect indexes 0–5. Each index has its own bar
                // colour, and index 5 uses the built-in Video Echo by name.
                int postIdx = pos - 1;
                switch (postIdx) {
                    case 0:
                        applyFx(fxTextBuilders[postIdx], fxColorPink, postIdx);
                        break;
                    case 1:
                        applyFx(fxTextBuilders[postIdx], fxColorRose, postIdx);
                        break;
                    case 2:
                        applyFx(fxTextBuilders[postIdx], fxColorBlack, postIdx);
                        break;
                    case 3:
                        applyFx(fxTextBuilders[postIdx], fxColorGold, postIdx);
                        break;
                    case 4:
                        applyFx(fxTextBuilders[postIdx], fxColorBlue, postIdx);
                        break;
                    case 5:
                        applyFx(new StringBuilder("Video Echo"), fxColorlightBlue, postIdx);
                        break;
                }
                AnalyticsHelper.getInstance(EditVideoActivity.this).logEventWithValue("editvideo_videofx_click", postIdx + "");
            }

            @Override
            public void onItemClick(View v, final int pos) {
                switch (pos) {
                    case 0:
                        undoFx();
                        break;
                }
            }
        });
        rv.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null) {
                    // The row's tag is its adapter position, set in onBindViewHolder; minus one
                    // gives the effect index, and -1 is the undo item.
                    int pos = (int) child.getTag() - 1;

                    if (pos == -1)
                        return false;

                    switch (motionEvent.getAction()) {
                        // Up and cancel end the recording the same way, and finishFx ignores both
                        // when nothing is recording.
                        case MotionEvent.ACTION_UP:
                            switch (pos) {
                                case 5:
                                    finishFx(new StringBuilder("Video Echo"), pos);
                                    break;
                                default:
                                    finishFx(fxTextBuilders[pos], pos);
                                    break;
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            switch (pos) {
                                case 5:
                                    finishFx(new StringBuilder("Video Echo"), pos);
                                    break;
                                default:
                                    finishFx(fxTextBuilders[pos], pos);
                                    break;
                            }
                            break;
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });
    }

    /**
     * Sets both cut positions to 70% of the timeline, for example 7,000,000 µs of a 10 s timeline.
     * It then stacks three hidden bars in one layout: the primary time-effect bar, the
     * single-thumb filter bar and the secondary time-effect bar with a red second thumb. The tab
     * buttons choose which bar is visible, and bar values are percentages of a duration.
     */
    private void setupRangeBars() {
        videoCutPosition = (timeline.getDuration() / 100.f) * 70;
        musicCutPosition = (timeline.getDuration() / 100.f) * 70;

        outTimeText.setText(formatTime((int)videoCutPosition));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        timeFxRangeBar = new FxRangeBar(this);
        rangeBarLayout.addView(timeFxRangeBar, params);
        timeFxRangeBar.setVisibility(View.GONE);
        filterRangeBar = new FxRangeBar(this);
        filterRangeBar.setSecondControlEnabled(false);
        rangeBarLayout.addView(filterRangeBar, params);
        filterRangeBar.setVisibility(View.GONE);
        timeFxRangeBarSecondary = new FxRangeBar(this);
        timeFxRangeBarSecondary.setSecondControlColor(Color.RED);
        rangeBarLayout.addView(timeFxRangeBarSecondary, params);
        timeFxRangeBarSecondary.setVisibility(View.GONE);

        inTimeText.setText(formatTime(0));
        outTimeText.setText(formatTime((int) timeline.getDuration()));

        filterRangeBar.setOndataChanged(new OnDataChangedListener() {

            @Override
            public void onSecondValueChanged(float position) {
            }

            @Override
            public void onFirstValueChanged(float position) {
                replayImage.setVisibility(View.GONE);
                if (replayImage.getVisibility() == View.VISIBLE) {
                    playImage.setVisibility(View.GONE);
                } else {
                    playImage.setVisibility(View.VISIBLE);
                }
                // Example: 25% of a 20,000,000 µs timeline seeks to 5,000,000 µs.
                seekPosition = (timeline.getDuration() / 100.f) * position;
                inTimeText.setText(formatTime((int) seekPosition));
                stopProgressTimer();
                streamingContext.seekTimeline(timeline, (long) seekPosition, 1, 4);
            }
        });

        timeFxRangeBar.setOndataChanged(new OnDataChangedListener() {
            @Override
            public void onSecondValueChanged(float position) {
                if (replayImage.getVisibility() == View.VISIBLE) {
                    playImage.setVisibility(View.GONE);
                } else {
                    playImage.setVisibility(View.VISIBLE);
                }
                // Uses totalDuration, the length before any split, so the cut maps onto the
                // original video; the current frame is shown again without moving.
                videoCutPosition = (totalDuration / 100.f) * position;
                stopProgressTimer();
                streamingContext.seekTimeline(timeline, streamingContext.getTimelineCurrentPosition(timeline), 1, 4);
            }

            @Override
            public void onFirstValueChanged(float obValue) {
                replayImage.setVisibility(View.GONE);
                if (replayImage.getVisibility() == View.VISIBLE) {
                    playImage.setVisibility(View.GONE);
                } else {
                    playImage.setVisibility(View.VISIBLE);
                }
                seekPosition = obValue / 100.f * timeline.getDuration();
                inTimeText.setText(formatTime((int) seekPosition));
                stopProgressTimer();
                streamingContext.seekTimeline(timeline, (long) seekPosition, 1, 4);
            }
        });

        timeFxRangeBarSecondary.setOndataChanged(new OnDataChangedListener() {

            @Override
            public void onSecondValueChanged(float position) {
                if (replayImage.getVisibility() == View.VISIBLE) {
                    playImage.setVisibility(View.GONE);
                } else {
                    playImage.setVisibility(View.VISIBLE);
                }
                // Sets the slow-motion cut the same way, from totalDuration.
                musicCutPosition = (totalDuration / 100.f) * position;
                stopProgressTimer();
                streamingContext.seekTimeline(timeline, streamingContext.getTimelineCurrentPosition(timeline), 1, 4);
            }

            @Override
            public void onFirstValueChanged(float position) {
                replayImage.setVisibility(View.GONE);
                if (replayImage.getVisibility() == View.VISIBLE) {
                    playImage.setVisibility(View.GONE);
                } else {
                    playImage.setVisibility(View.VISIBLE);
                }
                secondVideoCutPosition = (timeline.getDuration() / 100.f) * position;
                inTimeText.setText(formatTime((int) secondVideoCutPosition));
                stopProgressTimer();
                streamingContext.seekTimeline(timeline, (long) secondVideoCutPosition, 1, 4);
            }
        });
    }

    @Override
    public void onStreamingEngineStateChanged(int state) {

    }

    /**
     * At the end of playback it shows the replay button, fills the visible bars to 100%, parks the
     * playhead on the last frame and stops the timer.
     */
    @Override
    public void onPlaybackEOF(NvsTimeline p0) {
        playImage.setVisibility(View.GONE);
        replayImage.setVisibility(View.VISIBLE);

        progressPercent = 100f;
        playbackHandler.sendEmptyMessage(0);

        if (!isTimelineFxMode) {
            filterRangeBar.setProgress(100, true);
        } else {
            timeFxRangeBar.setProgress(100, true);
            timeFxRangeBarSecondary.setProgress(100, true);
        }

        streamingContext.seekTimeline(timeline, timeline.getDuration(), 1, 4);
        stopProgressTimer();
    }

    @Override
    public void onPlaybackStopped(NvsTimeline p0) {

    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline p0, long position) {
        // position is the playhead position in microseconds.
        inTimeText.setText(formatTime((int) position));
    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline p0) {

    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline p0) {

    }

    /**
     * Adds one thumbnail strip per section, each an equal share of the screen width; four sections
     * on a 1080 px screen get 270 px each. Strip i uses the trim range of track clip i, which
     * matches section i while the track is unsplit, as it is right after configureTimeline.
     */
    private void buildThumbnails(List<String> clipPaths) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int windowWidth = metrics.widthPixels;
        String path;
        for (int i = 0; i < clipPaths.size(); i++) {
            NvsVideoClip vclip = videoTrack.getClipByIndex(i);
            NvsThumbnailSequenceView thumbnailSequenceView = new NvsThumbnailSequenceView(this);
            path = clipPaths.get(i);
            thumbnailSequenceView.setMediaFilePath(path);
            thumbnailSequenceView.setStartTime(vclip.getTrimIn());
            thumbnailSequenceView.setDuration(vclip.getTrimOut() - vclip.getTrimIn());
            int width = windowWidth / clipPaths.size();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            sequenceViewLayout.addView(thumbnailSequenceView, params);
        }
    }

    /**
     * Adapter for the effect list; each row's tag is its position, and long-presses go to the
     * FxItemListener with that position.
     */
    private static class FxAdapter extends RecyclerView.Adapter<FxAdapter.FxViewHolder>
            implements View.OnLongClickListener, View.OnClickListener {
        private List<FxItem> items;
        private FxItemListener itemListener;
        private Context context;

        public interface FxItemListener {
            void onItemLongClick(View view, int pos);

            void onItemClick(View view, int pos);
        }


        public FxAdapter(Context context, List<FxItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public FxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_fx_list, parent, false);
            FxViewHolder vh = new FxViewHolder(v);
            v.setOnLongClickListener(this);
            return vh;
        }

        @Override
        public void onBindViewHolder(FxViewHolder holder, int position) {
            holder.imageView.setImageResource(items.get(position).iconRes);
            holder.textView.setText(items.get(position).label);
            holder.itemView.setTag(position);
            // Position 0, the undo row, shows its icon as the background and hides the foreground
            // image; the effect rows get a per-effect background style below.
            if (position == 0) {
                holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 6), 0, 0, 0);
                holder.backgroundView.setImageResource(items.get(position).iconRes);
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.rootLayout.setPadding(0, 0, 0, 0);
                holder.imageView.setVisibility(View.VISIBLE);
            }
            int postIdx = position - 1;
            switch (postIdx) {
                case 0:
                    holder.backgroundView.setImageResource(R.drawable.button_style4);
                    break;
                case 1:
                    holder.backgroundView.setImageResource(R.drawable.button_style6);
                    break;
                case 2:
                    holder.backgroundView.setImageResource(R.drawable.button_style7);
                    break;
                case 3:
                    holder.backgroundView.setImageResource(R.drawable.button_style8);
                    break;
                case 4:
                    holder.backgroundView.setImageResource(R.drawable.button_style11);
                    break;
                case 5:
                    holder.backgroundView.setImageResource(R.drawable.button_style9);
                    break;

            }
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onClick(View v) {
            try {
                int pos = (Integer) v.getTag();
                if (itemListener != null) {
                    if (pos == 0) {
                        itemListener.onItemClick(v, pos);
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemListener != null) {
                itemListener.onItemLongClick(v, (Integer) v.getTag());
            }
            return false;
        }

        public void setOnItemListener(FxItemListener itemListener) {
            this.itemListener = itemListener;
        }

        public class FxViewHolder extends RecyclerView.ViewHolder {
            LinearLayout rootLayout;
            ImageView imageView;
            TextView textView;
            View layerView;
            ImageView backgroundView;

            public FxViewHolder(View itemView) {
                super(itemView);
                rootLayout = itemView.findViewById(R.id.layout_root);
                imageView = itemView.findViewById(R.id.image_view);
                textView = itemView.findViewById(R.id.text_view);
                layerView = itemView.findViewById(R.id.layer);
                backgroundView = itemView.findViewById(R.id.background_view);
            }
        }
    }

}
