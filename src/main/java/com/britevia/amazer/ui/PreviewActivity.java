/*
 * Plays back a recorded video and, on the next button, forwards it with its audio, contest,
 * keyword, library flag and parcelled ShootVideoInfo to the upload screen. The player is prepared
 * only after the player view has been laid out. Its onReady callback sets the progress bar's
 * maximum to the duration and starts PlaybackProgressHandler, which polls the position every 100
 * ms while playback is wanted. Play and pause follow the activity lifecycle, and onDestroy stops,
 * releases and clears the player so the polling loop ends. A successful result from the upload
 * screen closes this screen with RESULT_OK.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.britevia.amazer.R;
import com.britevia.amazer.data.ShootVideoInfo;
import com.alvevik.cardstack.ExoSimplePlayerView;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView startButton;
    private ProgressBar progressBar;
    private ExoSimplePlayerView playerView;

    /**
     * Created only in onReady, so it stays null until the player is ready; onClick checks for that
     * before restarting the tick.
     */
    private PlaybackProgressHandler progressHandler;
    private String videoPath;
    private String audioIdx;

    private String contestIdx;
    private String contestName;
    private String keyword;
    private boolean isLibrary;
    private ShootVideoInfo shootVideoInfo;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 42 is the request code used when opening VideoUploadActivity2; on RESULT_OK the result
        // is passed back to whoever opened this screen, and any other result leaves the preview
        // open.
        if (requestCode == 42) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids other than back, next and start fall through both branches and do nothing.
        if (id != R.id.iv_back) {
            if (id == R.id.iv_next) {
                Intent intent = new Intent(this, VideoUploadActivity2.class);
                // The path is sent under "file_path" although this screen receives it as
                // "video_path".
                intent.putExtra("file_path", videoPath);
                intent.putExtra("audio_idx", audioIdx);
                intent.putExtra("is_library", isLibrary);
                intent.putExtra("contest_idx", contestIdx);
                intent.putExtra("contest_name", contestName);
                intent.putExtra("keyword", keyword);
                // ShootVideoInfo travels inside a nested Bundle under "shoot_video_data", the same
                // shape onCreate unpacks, and it is null if no such bundle arrived.
                Bundle b = new Bundle();
                b.putParcelable("shoot_video_info", shootVideoInfo);
                intent.putExtra("shoot_video_data", b);
                startActivityForResult(intent, 42);
            } else if (id == R.id.iv_start) {
                // getPlayWhenReady serves as the play/pause state, so the same button toggles
                // between the two.
                if (playerView.getPlayWhenReady()) {
                    playerView.pause();
                } else {
                    playerView.play();
                    if (progressHandler != null) {
                        // Clearing queued ticks first keeps a single polling loop, since a tick
                        // from before a quick pause may still be pending.
                        progressHandler.removeMessages(0);
                        progressHandler.sendEmptyMessageDelayed(0, 100);
                    }
                }
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_preview);

        // Hardware volume keys then change media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        videoPath = getIntent().getStringExtra("video_path");
        audioIdx = getIntent().getStringExtra("audio_idx");
        getIntent().getStringExtra("thumbnail_path");
        this.contestIdx = getIntent().getStringExtra("contest_idx");
        this.contestName = getIntent().getStringExtra("contest_name");
        this.keyword = getIntent().getStringExtra("keyword");
        this.isLibrary = getIntent().getBooleanExtra("is_library", false);
        Bundle b = getIntent().getBundleExtra("shoot_video_data");
        if (b != null) {
            this.shootVideoInfo = (ShootVideoInfo) b.getParcelable("shoot_video_info");
        }
        // With no path there is nothing to play, so the screen closes before any view is looked up
        // and playerView stays null for the lifecycle methods.
        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        playerView = findViewById(R.id.player_view);
        playerView.setIsVideoPlay(true);
        // The listener stays registered and fires on every layout pass, so firstLayout limits
        // preparePlayer to the first pass, when the view has its size.
        playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean firstLayout = true;
            @Override
            public void onGlobalLayout() {
                if(firstLayout) {
                    firstLayout = false;
                    playerView.preparePlayer(videoPath, new ExoSimplePlayerView.PlaybackListener() {
                        @Override
                        public void onUnknownState() {
                        }

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onBuffering() {
                        }

                        @Override
                        public void onReady() {
                            // Duration and position share the same unit, so a 15000 ms clip gives
                            // a maximum of 15000 and position 7500 fills half the bar.
                            progressBar.setMax((int) playerView.getDuration());
                            progressHandler = new PlaybackProgressHandler();
                            progressHandler.sendEmptyMessageDelayed(0, 100);
                        }

                        @Override
                        public void onEnded() {
                        }

                        @Override
                        public void onVideoSize(int width, int height, float ratio) {
                        }
                    }, true, 1.0F);
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_next).setOnClickListener(this);

        startButton = (ImageView) findViewById(R.id.iv_start);
        startButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Nulling the field after release makes any queued tick return without rescheduling and
        // keeps later calls away from the released player.
        if (playerView != null) {
            playerView.stop();
            playerView.release();
            playerView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerView != null) {
            playerView.play();
        }
    }
    
    /**
     * Every tick uses what 0, so removeMessages(0) in onClick clears all pending ticks.
     */
    private class PlaybackProgressHandler extends Handler {

        public PlaybackProgressHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // The tick reschedules itself only while playback is wanted; once paused or released
            // the loop ends and is started again by onReady or the start button.
            if (playerView != null && playerView.getPlayWhenReady()) {
                long currentPos = playerView.getCurrentPosition();

                if (progressBar != null) {
                    // The position is cast to int like the maximum set in onReady, so both stay in
                    // the same scale.
                    progressBar.setProgress((int) currentPos);
                }

                PlaybackProgressHandler.this.sendEmptyMessageDelayed(0, 100);
            }
        }
    }
}
