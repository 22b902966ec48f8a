/*
 * Builds a duet video with the Meishe streaming SDK and returns its output path to the caller.
 * onCreate gets or initializes the shared streaming context, registers a compile callback, reads
 * the section list, audio path, output path and volumes from the intent, and starts compileDuet.
 * compileDuet puts the recorded sections on one video track and the source video on a second
 * track, shrinks and moves that second clip into a corner through applyVideoTransform, and
 * compiles the shorter track's length. The callback drives the progress dialog and, on success,
 * releases the timeline and finishes with RESULT_OK; onDestroy releases whatever is still held.
 */
package com.britevia.amazer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog;
import com.britevia.amazer.data.ShootVideoSectionInfo;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsFx;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;

public class DuetCompileActivity extends TypeKitBaseActivity {
    /**
     * The recorded pieces, appended in list order to the first track.
     */
    private ArrayList<ShootVideoSectionInfo> sections;
    private String audioPath;
    private String outputPath;
    /**
     * Gain for the recorded sections, default 2.0 from "mic_volume"; movieVolume defaults to 0.01
     * from "movie_volume".
     */
    private float micVolume;
    private float movieVolume;

    /**
     * Shared SDK instance; set to null after a successful compile so onDestroy skips releasing it
     * again.
     */
    private NvsStreamingContext streamingContext;
    private NvsTimeline timeline;
    private LoadingDialog progressDialog;

    /**
     * Shows the progress dialog, creates the timeline, lays out both tracks and starts the
     * compile; the outcome arrives later through the callback set in onCreate.
     */
    private void compileDuet(){
        if(progressDialog == null) {
            progressDialog = new LoadingDialog(this, getString(R.string.post_encoding));
        }
        progressDialog.show();

        NvsVideoResolution resolution;

        resolution = new NvsVideoResolution();
        // Output frame is 720x1280 with square pixels, at 25 fps and 44.1 kHz stereo audio.
        resolution.imageWidth = 720;
        resolution.imageHeight = 1280;
        resolution.imagePAR = new NvsRational(1,1);

        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioResolution = new NvsAudioResolution();
        audioResolution.sampleRate = 44100;
        audioResolution.channelCount = 2;

        // An existing timeline is reused instead of being created again.
        if(timeline == null) {
            timeline = streamingContext.createTimeline(resolution, videoFps, audioResolution);
        }

        if (timeline == null){
            Log.e("duks.cam", "mTimeline is null!");
            return;
        }

        NvsVideoTrack videoTrack = timeline.appendVideoTrack();
        // Both tracks are video tracks; the second holds the source video and its sound, which is
        // why it is named audioTrack.
        NvsVideoTrack audioTrack = timeline.appendVideoTrack();

        for (ShootVideoSectionInfo sectionInfo: sections) {
            NvsClip videoClip = videoTrack.appendClip(sectionInfo.getPath());
            // The same gain goes on left and right for each recorded section.
            videoClip.setVolumeGain(micVolume, micVolume);
        }

        NvsVideoClip audioClip = audioTrack.appendClip(audioPath);
        audioClip.setVolumeGain(movieVolume, movieVolume);
        applyVideoTransform(audioClip, audioPath);

        // Remove transitions between the recorded sections
        for (int i = 0; i < videoTrack.getClipCount() - 1; i++){
            videoTrack.setBuiltinTransition(i, null);
        }

        // Compiling ends at the shorter of the two tracks, so neither track runs on alone past the
        // other.
        long duration = videoTrack.getDuration();
        if(duration > audioTrack.getDuration()){
            duration = audioTrack.getDuration();
        }

        // Output goes to outputPath, covering time 0 up to the shorter track's duration.
        streamingContext.compileTimeline(timeline, 0, duration, outputPath, 2, 2, 0);
    }

    /**
     * Scales the clip to 360 px wide if landscape or 180 px wide if portrait, only shrinking, and
     * shifts it toward a corner; e.g. a 720x1280 portrait clip gets scale 0.25, giving 180x320,
     * Trans X -260, Trans Y -310 and Scale 0.25.
     */
    private void applyVideoTransform(NvsVideoClip clip, String path){
        NvsFx fx = clip.appendBuiltinFx("Transform 2D");

        NvsAVFileInfo fileInfo = streamingContext.getAVFileInfo(path);
        int width = fileInfo.getVideoStreamDimension(0).width;
        int height = fileInfo.getVideoStreamDimension(0).height;
        // Rotated by 90 or 270 degrees: swap dimensions
        if(fileInfo.getVideoStreamRotation(0) == 1 ||
                fileInfo.getVideoStreamRotation(0) == 3){
            width = fileInfo.getVideoStreamDimension(0).height;
            height = fileInfo.getVideoStreamDimension(0).width;
        }

        int new_width = 0, new_height = 0;
        float scale = 1;
        // A 1280x720 landscape clip takes this branch: scale 0.28125, 360x202, Trans X -170, Trans
        // Y -369 and Scale 0.5.
        if(width >= height) {
            if (width > 360) {
                scale = 360.f / width;
            }
        }
        else{
            if (width > 180) {
                scale = 180.f / width;
            }
        }
        new_width = (int) (width * scale);
        new_height = (int) (height * scale);

        // new_width / 2 and new_height / 2 are integer divisions, so odd sizes round down before
        // the offset is worked out.
        float transX = -(360 - new_width / 2) + 10;
        float transY = -(480 - new_height / 2) + 10;
        fx.setFloatVal("Trans X", transX);
        fx.setFloatVal("Trans Y", transY);
        // Scale is the reduced width as a fraction of the 720 px output width, used for both axes
        // so the aspect ratio is kept.
        double scaleFactor = new_width / (float)720;
        fx.setFloatVal("Scale X", scaleFactor);
        fx.setFloatVal("Scale Y", scaleFactor);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_duet_compile);

        // License
        streamingContext = NvsStreamingContext.getInstance();

        // init runs only when no context exists yet; an already initialized one is reused.
        if(streamingContext == null){
            streamingContext = NvsStreamingContext.init(this, "assets:/YOUR_LICENSE_FILE.lic");
        }

        streamingContext.setCompileCallback(new NvsStreamingContext.CompileCallback() {
            @Override
            public void onCompileFailed(NvsTimeline timeline) {
                if(progressDialog != null) {
                    // On failure the dialog closes and a toast shows, but the activity stays open
                    // and the timeline is kept for onDestroy to release.
                    progressDialog.dismiss();
                }
                Toast.makeText(DuetCompileActivity.this, "Encoding fail!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompileFinished(NvsTimeline timeline) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Only a successful compile removes the timeline and drops the context reference.
                // After a failure, onDestroy releases both.
                streamingContext.removeTimeline(DuetCompileActivity.this.timeline);
                // Clears the callback before dropping the reference, so the shared context no
                // longer calls into this activity.
                streamingContext.setCompileCallback(null);
                streamingContext = null;

                // return
                Intent intent = getIntent();
                intent.putExtra("result_path", outputPath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCompileProgress(NvsTimeline timeline, int progress) {
                if(progressDialog != null) {
                    // Progress is passed on to the dialog as a percentage.
                    progressDialog.setPercent(progress);
                }
            }
        });

        outputPath = getIntent().getStringExtra("duet_path");
        audioPath = getIntent().getStringExtra("audio_path");
        // The "file" bundle and its "filelist" are required; a missing bundle makes getBundleExtra
        // return null here.
        sections = getIntent().getBundleExtra("file").getParcelableArrayList("filelist");
        micVolume = getIntent().getFloatExtra("mic_volume", 2.f);
        movieVolume = getIntent().getFloatExtra("movie_volume", 0.01f);

        // Runs after the callback is set so that no progress or finish event is missed.
        compileDuet();
    }

    @Override
    protected void onDestroy() {
        // After a successful compile the context is already null, so this only releases what a
        // failed or unfinished compile left.
        if (streamingContext != null) {
            streamingContext.setCompileCallback(null);
            if (timeline != null) {
                streamingContext.removeTimeline(timeline);
            }
        }
        super.onDestroy();
    }
}
