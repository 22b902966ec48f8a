/*
 * Runs a camera screen that records a video in sections. The streaming engine shows the live
 * camera with beauty, AR, filter and effect layers, while a guide video (ExoPlayer on a
 * TextureView) or a trimmed music track (MediaPlayer) plays beside it. Holding the record button,
 * or letting a countdown finish, starts an engine recording and a 100 ms progress loop. The
 * engine's recording-finished callback turns each clip into a section that is saved to the local
 * database and marked on the progress bar. The shared fields progress, speed, audioStartOffset and
 * sections keep the players, the lyric view and the bar in step. Once at least 5 seconds are
 * recorded, CompileTask hands the sections to the editor, or first to the duet compile screen for
 * capture types 1 and 2.
 */
package com.britevia.amazer.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.ui.lrcview.LrcView;
import com.britevia.amazer.common.AnalyticsHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.FileDownloadTask;
import com.britevia.amazer.common.LoadingDialog;
import com.britevia.amazer.common.SoundRangeBar;
import com.britevia.amazer.data.AmazerDbManager;
import com.britevia.amazer.data.AudioInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ShootVideoInfo;
import com.britevia.amazer.data.ShootVideoSectionInfo;
import com.britevia.amazer.data.StickerInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.data.retrofit.FilterGroupInfo;
import com.britevia.amazer.data.retrofit.FilterParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.meicam.sdk.NvsAREffect;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsCaptureVideoFx;
import com.meicam.sdk.NvsFx;
import com.meicam.sdk.NvsFxDescription;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

import app.feed.StickerAdapter;
import app.feed.StickerAdapter2;

import sdk.SdkInitializer;
import shoot.ShootDataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CameraDemoActivity_new extends TypeKitBaseActivity {
  public final static String TAG = "CameraDemoActivity";

  /**
   * Request codes passed to startActivityForResult and matched again in onActivityResult to route
   * each returning screen's result.
   */
  private static final int REQUEST_SELECT_VIDEO = 77;
  private static final int REQUEST_SOURCE_SELECT = 78;

  private static final int REQUEST_EDIT_VIDEO = 79;
  private static final int REQUEST_GUIDE_CONTENTS = 80;
  private static final int REQUEST_FINISH = 81;
  private static final int REQUEST_DUET_COMPILE = 82;

  /**
   * Initial maximum of the progress bar, in milliseconds. The 5-second minimum marker sits at 5000
   * / PROGRESS_MAX of the screen width, e.g. 1080 × 5000 / 30000 = 180 px, until a guide video's
   * real duration replaces the maximum.
   */
  final static int PROGRESS_MAX = 30 * 1000;

  /**
   * A single bandwidth meter shared by every guide player and data source factory built here.
   */
  private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

  /**
   * Taken from the engine singleton, or initialized, in onCreate; set to null in onDestroy just
   * before the engine is closed.
   */
  NvsStreamingContext streamingContext;
  private ImageView nextButton;

  RecyclerView stickerList;
  RecyclerView filterList;
  RecyclerView fxFilterList;
  /**
   * Item lists shared with their adapters: the network callbacks clear and refill these same lists
   * and then notify the adapters.
   */
  ArrayList<StickerInfo> filterItems;
  ArrayList<StickerInfo> fxFilterItems;
  StickerAdapter2 filterAdapter;
  StickerAdapter2 fxFilterAdapter;
  ArrayList<StickerInfo> stickerItems = new ArrayList<>();
  StickerAdapter stickerAdapter;

  /**
   * Read by the overridden layout managers every time they ask whether they may scroll, so
   * changing a flag freezes or frees that list without rebuilding it.
   */
  boolean stickerScrollable = true;
  boolean filterScrollable = true;
  boolean fxFilterScrollable = true;

  private SimpleExoPlayer player;
  private NvsLiveWindow liveWindow;
  private ImageView recordButton;

  private String contestIdx;
  private String keyword;
  private String language;
  private String contestName;
  private long sectionStartTime;
  private long sectionEndTime;
  /**
   * Set on the guide player's first READY state. It gates the one-time duration and video-size
   * setup in PlayerListener and releases SectionRestoreHandler.
   */
  private boolean durationKnown;
  private String videoUrl;
  private String audioPath;
  private AudioInfo audioInfo;
  private long audioDuration;
  /**
   * Value of progress when the current recording started; the difference from progress gives the
   * clip length for the too-short test.
   */
  private long recordStartProgress;
  /**
   * Recorded length in source-time milliseconds: each section adds its duration times its speed,
   * so the value matches positions in the guide or music. It drives the bar, the 5-second next
   * threshold and the player seeks.
   */
  private long progress;
  /**
   * Recording limit in ms: 30000 by default, the guide's duration once it is known, or the end
   * minus the start of the chosen music range.
   */
  private long maxDuration = 30000L;
  private ImageView recordEffectView;
  private LinearLayout sectionContainer;
  private ProgressBar progressBar;
  private int videoWidth;
  private int videoHeight;
  private float touchDownX;
  private float touchDownY;
  private SeekBar faceShrinkSeekBar;
  private SeekBar eyeEnlargeSeekBar;
  private NvsCaptureVideoFx arFx;
  private NvsCaptureVideoFx beautyFx;
  private double whiteningLevel;
  private boolean destroyed;
  private SeekBar whiteningSeekBar;
  private SeekBar dermabrasionSeekBar;
  private double dermabrasionLevel;
  private String coverPath;
  private String recordingPath;
  /**
   * Recorded sections in recording order. They are restored from the database, added in
   * onRecordingFinished and removed from the end by the delete button.
   */
  private ArrayList<ShootVideoSectionInfo> sections = new ArrayList<>();
  Handler uiHandler = new Handler();
  /**
   * Capture device index handed to startCapturePreview; chosen in onCreate and toggled by the
   * switch button.
   */
  private int cameraId;
  private boolean frontCamera;
  private ArrayList<BattleItemInfo> guideContents;
  /**
   * Read from the intent: type 1 and type 2 play the guide in the side-by-side texture and are
   * compiled through DuetCompileActivity; type 2 also loads the reaction layout and a quiet guide.
   */
  private int captureType = 0;
  /**
   * duetPath names the file DuetCompileActivity is asked to write. lastDuetPath records it once
   * that compile succeeds, so a type 1 shoot can go straight to the editor until a section is
   * deleted.
   */
  private String duetPath;
  private String lastDuetPath;

  private String downloadedVideoPath;
  private String downloadedLrcPath;
  private LrcView lrcView;
  /**
   * Playback and progress multiplier. The slow button sets 2.0, normal 1.0 and fast 0.5.
   */
  private float speed = 1.0f;
  AnimationDrawable recordEffectAnimation;

  private int minLeftMargin;
  private int minTopMargin;
  private RelativeLayout.LayoutParams videoLayoutParams;

  private DataSource.Factory dataSourceFactory;

  /**
   * True while a recording started by the countdown runs. The record button's touch listener then
   * declines touches, so a plain tap reaches RecordClickListener and stops it.
   */
  private boolean autoRecordMode;

  private ShootVideoInfo videoInfo = new ShootVideoInfo();
  /**
   * Countdown length chosen in the timer panel: 3, 5 or 10 seconds.
   */
  private int countdownSeconds = 3;
  private Handler mainHandler = new Handler();

  // audio start timestamp
  private long audioStartOffset;
  /**
   * Taken from the intent extra "type" or from a restored shoot. 0 lets the user pick music; 1 or
   * more downloads the guide video from videoUrl.
   */
  private int mode = 1;
  private String audioIdx;
  private boolean isPrivate;

  private boolean flashOn;

  /**
   * The current filter and effect capture layers; each is removed by its engine index before a
   * replacement is appended.
   */
  NvsCaptureVideoFx filterFx = null;
  NvsCaptureVideoFx effectFx = null;
  // package ids of the applied filter (filterFx) and effect (effectFx)
  String appliedFilterName;
  String appliedEffectName;
  // set while the guide contents screen is shown on top of the camera
  private boolean guideShowing = false;

  Thread waitThread;
  FileDownloadTask pendingTask;
  private FileDownloadTask lrcTask;
  private FileDownloadTask videoTask;
  /**
   * One loading dialog shared by downloads, speed reloads and compiles; whoever shows it first
   * creates it, and later users only change its message.
   */
  LoadingDialog progressDialog;

  /**
   * Player for the music track; it is reused by the trimming preview and by music mode, and
   * released in onDestroy.
   */
  MediaPlayer audioPlayer;
  MusicSeekHandler musicSeekHandler;

  private boolean beautyEnabled = true;
  private CountdownHandler countdownHandler;

  /**
   * Written by stopRecording and read by onRecordingFinished, which the engine's finished callback
   * calls after the stop. stopRequested also tells startRecording that a stop arrived while the
   * engine was starting.
   */
  private boolean stopRequested;
  private boolean finishAfterRecord;
  private boolean tooShort;

  TextureView textureView;
  /**
   * Guide playback volume, applied in preparePlayer and restored after reloadSpeedPreview's muted
   * run; capture type 2 lowers it to 0.1.
   */
  float volume = 1.0f;

  private PlayerListener playerListener;

  // advances the recording progress every 100 ms while recording
  private Handler progressHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (getEngineState() != NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTURERECORDING) {
        return;
      }
      // Each 100 ms tick adds speed × 100 ms of progress. At speed 2.0 the 30000 ms limit is
      // reached after 15 s of real time; at 0.5 it takes 60 s. The loop runs only while the engine
      // reports the recording state, which the next button also treats as recording. Once the state changes,
      // nothing re-posts the message.
      progress += speed * 100.0f;
      if (progress >= maxDuration) {
        // Reaching the limit stops with finishAfter true, so onRecordingFinished compiles the
        // sections, and with tooShort false, so this clip is kept.
        stopRecording(true, false);
      } else {
        progressBar.setProgress((int) progress);
        if (lrcView != null) {
          lrcView.updateTime(progress);
        }
        sendEmptyMessageDelayed(0, 100);
      }
    }
  };

  /**
   * Registered in onCreate with the local broadcast manager for the camera shutdown action, and
   * unregistered in onDestroy. Clearing guideShowing first lets onPause stop the engine as usual
   * while the screen finishes.
   */
  private BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      guideShowing = false;
      finish();
    }
  };

  /**
   * Visibility checks for the overlay panels, used by onBackPressed to close the open one.
   */
  private boolean isArFilterVisible() {
    return findViewById(R.id.layout_ar_filter).getVisibility() == View.VISIBLE;
  }

  private boolean isCountdownVisible() {
    return findViewById(R.id.layout_countdown).getVisibility() == View.VISIBLE;
  }

  private boolean isFilterVisible() {
    return findViewById(R.id.layout_filter).getVisibility() == View.VISIBLE;
  }

  private boolean isFxFilterVisible() {
    return findViewById(R.id.layout_fx_filter).getVisibility() == View.VISIBLE;
  }

  private boolean isStickerFilterVisible() {
    return findViewById(R.id.layout_sticker_filter).getVisibility() == View.VISIBLE;
  }

  /**
   * Authority checks that getPathFromUri uses to tell storage, download and media documents apart.
   */
  public static boolean isDownloadsDocument(Uri uri) {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  public static boolean isExternalStorageDocument(Uri uri) {
    return "com.android.externalstorage.documents".equals(uri.getAuthority());
  }

  public static boolean isMediaDocument(Uri uri) {
    return "com.android.providers.media.documents".equals(uri.getAuthority());
  }

  /**
   * Shows one bottom panel by index: 0 filters, 1 beauty and face shaping, 2 AR stickers, and any
   * other value the fx list. It also hides the main menus; hideFilterTab with the same index
   * reverses this. Listeners are set again on each call and replace the earlier ones, so a tap on
   * the panel background closes the same index.
   */
  private void showFilterTab(final int i) {
    if (i == 0) {
      findViewById(R.id.layout_filter).setVisibility(View.VISIBLE);
      findViewById(R.id.layout_ar_filter).setVisibility(View.GONE);
      findViewById(R.id.layout_sticker_filter).setVisibility(View.GONE);
      findViewById(R.id.layout_fx_filter).setVisibility(View.GONE);

      findViewById(R.id.layout_filter).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          hideFilterTab(i);
        }
      });
    } else if (i == 1) {
      findViewById(R.id.layout_filter).setVisibility(View.GONE);
      findViewById(R.id.layout_ar_filter).setVisibility(View.VISIBLE);
      findViewById(R.id.layout_sticker_filter).setVisibility(View.GONE);
      findViewById(R.id.layout_fx_filter).setVisibility(View.GONE);

      findViewById(R.id.layout_ar_filter).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          hideFilterTab(i);
        }
      });
      // Resets whichever AR sub-tab is showing. Setting the progress fires the seekbar listeners,
      // so the values also reach the capture effects. 20 and 50 match beautyLevelInit's start, and
      // 22 and 100 match setupArEffects.
      findViewById(R.id.iv_ar_default).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          View v = findViewById(R.id.layout_ar_tab1);
          if (v.getVisibility() == View.VISIBLE) {
            whiteningSeekBar.setProgress(20);
            dermabrasionSeekBar.setProgress(50);
          } else {
            eyeEnlargeSeekBar.setProgress(22);
            faceShrinkSeekBar.setProgress(100);
          }
        }
      });
      findViewById(R.id.iv_ar_filter_ok).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          hideFilterTab(i);
        }
      });
    } else if (i == 2) {
      findViewById(R.id.layout_filter).setVisibility(View.GONE);
      findViewById(R.id.layout_ar_filter).setVisibility(View.GONE);
      findViewById(R.id.layout_sticker_filter).setVisibility(View.VISIBLE);
      findViewById(R.id.layout_fx_filter).setVisibility(View.GONE);

      findViewById(R.id.layout_sticker_filter).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          hideFilterTab(i);
        }
      });
    } else {
      findViewById(R.id.layout_filter).setVisibility(View.GONE);
      findViewById(R.id.layout_ar_filter).setVisibility(View.GONE);
      findViewById(R.id.layout_sticker_filter).setVisibility(View.GONE);
      findViewById(R.id.layout_fx_filter).setVisibility(View.VISIBLE);

      findViewById(R.id.layout_fx_filter).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          hideFilterTab(i);
        }
      });
    }
    // The sticker button becomes INVISIBLE rather than GONE, so it keeps its place in the layout
    // while hidden.
    findViewById(R.id.layout_bottom).setVisibility(View.GONE);
    findViewById(R.id.layout_menu_top).setVisibility(View.GONE);
    findViewById(R.id.layout_menu_right).setVisibility(View.GONE);
    findViewById(R.id.layout_sticker).setVisibility(View.INVISIBLE);
  }

  /**
   * Closes the panel for an index and brings back the main menus hidden by showFilterTab or
   * setupCountdown.
   */
  private void hideFilterTab(int i) {
    if (i == 0) {
      findViewById(R.id.layout_filter).setVisibility(View.GONE);
    } else if (i == 1) {
      findViewById(R.id.layout_ar_filter).setVisibility(View.GONE);
    } else if (i == 2) {
      findViewById(R.id.layout_sticker_filter).setVisibility(View.GONE);
    } else {
      findViewById(R.id.layout_fx_filter).setVisibility(View.GONE);
    }
    findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
    findViewById(R.id.layout_menu_top).setVisibility(View.VISIBLE);
    findViewById(R.id.layout_menu_right).setVisibility(View.VISIBLE);
    findViewById(R.id.layout_sticker).setVisibility(View.VISIBLE);
  }

  /**
   * Opens the timer panel with the current choice highlighted: 3 marks the first button, 5 the
   * second and any other value the third. The three buttons only store countdownSeconds; the
   * shooting button starts the countdown.
   */
  private void setupCountdown() {
    findViewById(R.id.layout_countdown).setVisibility(View.VISIBLE);
    findViewById(R.id.layout_bottom).setVisibility(View.GONE);
    findViewById(R.id.layout_menu_top).setVisibility(View.GONE);
    findViewById(R.id.layout_menu_right).setVisibility(View.GONE);
    findViewById(R.id.layout_sticker).setVisibility(View.INVISIBLE);

    final TextView tv1 = (TextView) findViewById(R.id.tv_countdown_1);
    final TextView tv2 = (TextView) findViewById(R.id.tv_countdown_2);
    final TextView tv3 = (TextView) findViewById(R.id.tv_countdown_3);

    tv1.setBackgroundColor(Color.TRANSPARENT);
    tv2.setBackgroundColor(Color.TRANSPARENT);
    tv3.setBackgroundColor(Color.TRANSPARENT);

    if (countdownSeconds == 3) {
      tv1.setBackgroundResource(R.drawable.camera_countdown_bg);
    } else if (countdownSeconds == 5) {
      tv2.setBackgroundResource(R.drawable.camera_countdown_bg);
    } else {
      tv3.setBackgroundResource(R.drawable.camera_countdown_bg);
    }

    findViewById(R.id.iv_countdown_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        hideCountdown();
      }
    });
    tv1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        tv1.setBackgroundResource(R.drawable.camera_countdown_bg);
        tv2.setBackgroundColor(Color.TRANSPARENT);
        tv3.setBackgroundColor(Color.TRANSPARENT);

        countdownSeconds = 3;
      }
    });
    tv2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        tv2.setBackgroundResource(R.drawable.camera_countdown_bg);
        tv1.setBackgroundColor(Color.TRANSPARENT);
        tv3.setBackgroundColor(Color.TRANSPARENT);
        countdownSeconds = 5;
      }
    });
    tv3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        tv3.setBackgroundResource(R.drawable.camera_countdown_bg);
        tv1.setBackgroundColor(Color.TRANSPARENT);
        tv2.setBackgroundColor(Color.TRANSPARENT);
        countdownSeconds = 10;
      }
    });

    // Starts the countdown. The speed menu is hidden but keeps its space when speed can change,
    // and only the bottom bar and the countdown overlay stay visible.
    findViewById(R.id.layout_shooting).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        findViewById(R.id.layout_countdown).setVisibility(View.GONE);
        if (canChangeSpeed()) {
          findViewById(R.id.layout_menu_speed).setVisibility(View.INVISIBLE);
        } else {
          findViewById(R.id.layout_menu_speed).setVisibility(View.GONE);
        }
        findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_countdown_main).setVisibility(View.VISIBLE);
        // An empty click listener makes the overlay consume taps, so they do not reach the
        // controls beneath it while the countdown runs.
        findViewById(R.id.layout_countdown_main).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

          }
        });
        // The handler starts one above the chosen seconds because it decrements before displaying:
        // with 3 it starts at 4 and shows 3, 2, 1 one second apart, then records. It is reused and
        // its pending messages are cleared, so a second start cannot run two countdowns.
        if (countdownHandler == null) {
          countdownHandler = new CountdownHandler(findViewById(R.id.tv_countdown), countdownSeconds + 1);
        } else {
          countdownHandler.setRemaining(countdownSeconds + 1);
        }
        countdownHandler.removeMessages(0);
        countdownHandler.sendEmptyMessage(0);
      }
    });

    findViewById(R.id.layout_countdown).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        hideCountdown();
      }
    });
  }

  /**
   * Loads the AR sticker catalogue and wires the face-shaping sliders. The server list arrives
   * asynchronously. The adapter is created below the enqueue call but is still ready in time,
   * because Retrofit delivers the callback on the main thread after this method has returned.
   */
  private void setupArEffects() {
    // The AR module is given its face models from the assets before any AR effect is used;
    // onDestroy calls NvsAREffect.finish to close it.
    NvsAREffect.Init("assets:/model/facedetectmodel.xml", "assets:/model/clnf.mod");
    stickerList = (RecyclerView) findViewById(R.id.sticker_list);
    stickerList.setHasFixedSize(true);
    GridLayoutManager layoutManager = new GridLayoutManager(this, 5) {
      @Override
      public boolean canScrollVertically() {
        return stickerScrollable;
      }
    };

    stickerList.setLayoutManager(layoutManager);
    stickerItems = new ArrayList<>();

    // mkdir creates only this one level, directly under the app's external files folder.
    final File effectDir = new File(getExternalFilesDir(null), "fx");
    if (!effectDir.exists()) {
      effectDir.mkdir();
    }

    Call<FilterParentInfo> call = ApiClient.getInstance(this).getApi().getCameraItems("ar_effect");
    call.enqueue(new Callback<FilterParentInfo>() {
      @Override
      public void onResponse(Call<FilterParentInfo> call2, Response<FilterParentInfo> response) {
        if (response.isSuccessful() && response.code() == 200) {
          // Only the first group of a successful response is used. An empty body, a missing group
          // or an empty item list leaves the current list untouched, and a network failure is
          // ignored.
          if (response.body() == null || response.body().getData() == null || response.body().getData().size() <= 0) {
            return;
          }
          FilterGroupInfo sub = response.body().getData().get(0);
          if (sub == null || sub.getItems() == null || sub.getItems().size() == 0) {
            return;
          }

          // A 'None' entry with empty fields, needing no download, always leads the list ahead of
          // the server items.
          stickerItems.clear();
          StickerInfo item = new StickerInfo("", "", true);
          item.setName("None");
          item.setNeedDownload(false);
          stickerItems.add(item);

          for (int i = 0; i < sub.getItems().size(); i++) {
            StickerInfo ii = sub.getItems().get(i);
            ii.setNeedDownload(true);
            // An item counts as installed only when both its package, named after the last segment
            // of its path, and a license named uid + '.lic' are in the fx folder. It is then
            // registered with the engine, its name becomes the returned package id and
            // needDownload is cleared. E.g. path 'a/b/item' with uid 7 needs 'item' and '7.lic'.
            if (!TextUtils.isEmpty(ii.getPath())) {
              final String[] pathsplit = ii.getPath().split("/");
              if (pathsplit != null && pathsplit.length > 0) {
                String filename = pathsplit[pathsplit.length - 1];
                final File ff = new File(effectDir, filename);
                File ll = new File(effectDir, ii.getUid() + ".lic");

                if (ff.exists() && ll.exists()) {
                  ii.setName(installArPackage(ff.getAbsolutePath(), ll.getAbsolutePath()));
                  ii.setLocalPath(ff.getAbsolutePath());
                  ii.setNeedDownload(false);
                }
              }
            }
            stickerItems.add(ii);
          }
          stickerAdapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onFailure(Call<FilterParentInfo> call2, Throwable t) {
      }
    });

    // The adapter holds the same stickerItems list, so the callback's clear and add calls reach it
    // through notifyDataSetChanged.
    stickerAdapter = new StickerAdapter(this, stickerItems);
    stickerAdapter.setOnStickerClickListener(new CameraDemoActivity_new$ArEffectSelectListener(this, effectDir));
    stickerList.setAdapter(stickerAdapter);

    final TextView tv1 = (TextView) findViewById(R.id.tv_ar_tab1);
    final TextView tv2 = (TextView) findViewById(R.id.tv_ar_tab2);
    final View lv1 = findViewById(R.id.line_ar_tab1);
    final View lv2 = findViewById(R.id.line_ar_tab2);
    final LinearLayout v1 = (LinearLayout) findViewById(R.id.layout_ar_tab1);
    final LinearLayout v2 = (LinearLayout) findViewById(R.id.layout_ar_tab2);
    tv1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.GONE);
        tv1.setTextColor(Color.WHITE);
        tv2.setTextColor(Color.parseColor("#7c7c7c"));
        lv1.setVisibility(View.VISIBLE);
        lv2.setVisibility(View.GONE);
      }
    });
    tv2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        v1.setVisibility(View.GONE);
        v2.setVisibility(View.VISIBLE);
        tv1.setTextColor(Color.parseColor("#7c7c7c"));
        tv2.setTextColor(Color.WHITE);
        lv1.setVisibility(View.GONE);
        lv2.setVisibility(View.VISIBLE);
      }
    });
    // Face shrink runs from 0 to 200 with 100 as neutral: the label shows progress − 100 and the
    // effect gets progress / 100. So 100 gives label 0 and ratio 1.0, and 150 gives label 50 and
    // ratio 1.5. The progress of 100 is set before setMax(200), under the default maximum of 100.
    // The listeners are attached afterwards, so these starting values are not sent to arFx.
    faceShrinkSeekBar = (SeekBar) findViewById(R.id.shoulian_seekbar);
    final TextView faceShrinkText = (TextView) findViewById(R.id.shoulian_txt);
    eyeEnlargeSeekBar = (SeekBar) findViewById(R.id.dayan_seekbar);
    final TextView eyeEnlargeText = (TextView) findViewById(R.id.dayan_txt);
    eyeEnlargeSeekBar.setProgress(22);
    faceShrinkSeekBar.setProgress(100);
    faceShrinkSeekBar.setMax(200);
    eyeEnlargeText.setText("22");
    faceShrinkText.setText("0");

    faceShrinkSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        faceShrinkText.setText("" + (progress - 100));
        // arFx is appended in onCreate only after this setup and stays null when no camera was
        // found, so slider moves before then only update the label.
        if (arFx == null) {
          return;
        }
        arFx.setBooleanVal("Has Shrink Face", true);
        arFx.setFloatVal("Shrink Face Ratio", progress / 100.0f);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    // Eye enlarge uses the raw progress: 22 gives label 22 and ratio 0.22.
    eyeEnlargeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        eyeEnlargeText.setText("" + progress);
        if (arFx == null) {
          return;
        }
        arFx.setBooleanVal("Has Eye Enlarge", true);
        arFx.setFloatVal("Eye Enlarge Ratio", progress / 100.0f);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    findViewById(R.id.layout_fx).setVisibility(View.GONE);
  }

  /**
   * Builds the horizontal filter list from the "filter" catalogue in the same way as the AR list,
   * but without a 'None' entry. It also builds the fx list, which shares the same local folder,
   * and wires the two tabs that switch between the lists.
   */
  private void setupFilters() {
    filterItems = new ArrayList<>();
    filterList = (RecyclerView) findViewById(R.id.hlistview);
    filterList.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
      @Override
      public boolean canScrollHorizontally() {
        return filterScrollable;
      }
    };
    filterList.setLayoutManager(layoutManager);

    // Filters and fx effects download into and install from this same "filter" folder;
    // setupFxFilters points at it again.
    final File effectDir = new File(getExternalFilesDir(null), "filter");
    if (!effectDir.exists()) {
      effectDir.mkdir();
    }
    Call<FilterParentInfo> call = ApiClient.getInstance(this).getApi().getCameraItems("filter");
    call.enqueue(new Callback<FilterParentInfo>() {
      @Override
      public void onResponse(Call<FilterParentInfo> call2, Response<FilterParentInfo> response) {
        if (response.isSuccessful() && response.code() == 200) {
          if (response.body() == null || response.body().getData() == null || response.body().getData().size() <= 0) {
            return;
          }
          FilterGroupInfo sub = response.body().getData().get(0);

          if (sub == null || sub.getItems() == null || sub.getItems().size() == 0) {
            return;
          }

          filterItems.clear();
          for (int i = 0; i < sub.getItems().size(); i++) {
            StickerInfo ii = sub.getItems().get(i);
            ii.setNeedDownload(true);
            if (!TextUtils.isEmpty(ii.getPath())) {
              final String[] pathsplit = ii.getPath().split("/");
              if (pathsplit != null && pathsplit.length > 0) {
                String filename = pathsplit[pathsplit.length - 1];
                final File ff = new File(effectDir, filename);
                File ll = new File(effectDir, ii.getUid() + ".lic");

                if (ff.exists() && ll.exists()) {
                  ii.setName(installFxPackage(ff.getAbsolutePath(), ll.getAbsolutePath()));
                  ii.setLocalPath(ff.getAbsolutePath());
                  ii.setNeedDownload(false);
                }
              }
            }
            filterItems.add(ii);
          }
          filterAdapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onFailure(Call<FilterParentInfo> call2, Throwable t) {

      }
    });

    filterAdapter = new StickerAdapter2(this, filterItems);
    filterAdapter.setListener(new CameraDemoActivity_new$FilterSelectListener(this, effectDir));
    filterList.setAdapter(filterAdapter);

    setupFxFilters();

    final TextView tv1 = (TextView) findViewById(R.id.tv_filter_tab1);
    final TextView tv2 = (TextView) findViewById(R.id.tv_filter_tab2);
    final View lv1 = findViewById(R.id.line_filter_tab1);
    final View lv2 = findViewById(R.id.line_filter_tab2);

    // The two tabs show one list at a time and mark the chosen tab with white text and its
    // underline.
    tv1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        filterList.setVisibility(View.VISIBLE);
        fxFilterList.setVisibility(View.GONE);
        tv1.setTextColor(Color.WHITE);
        tv2.setTextColor(Color.parseColor("#7c7c7c"));
        lv1.setVisibility(View.VISIBLE);
        lv2.setVisibility(View.GONE);
      }
    });
    tv2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        filterList.setVisibility(View.GONE);
        fxFilterList.setVisibility(View.VISIBLE);
        tv1.setTextColor(Color.parseColor("#7c7c7c"));
        tv2.setTextColor(Color.WHITE);
        lv1.setVisibility(View.GONE);
        lv2.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * Builds the fx effect list from the "fx_filter" catalogue with the same install check as the
   * filters. The items are shown without titles.
   */
  private void setupFxFilters() {
    fxFilterItems = new ArrayList<>();
    fxFilterList = (RecyclerView) findViewById(R.id.hlistview2);
    fxFilterList.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
      @Override
      public boolean canScrollHorizontally() {
        return fxFilterScrollable;
      }
    };
    fxFilterList.setLayoutManager(layoutManager);

    final File effectDir = new File(getExternalFilesDir(null), "filter");
    if (!effectDir.exists()) {
      effectDir.mkdir();
    }

    Call<FilterParentInfo> call = ApiClient.getInstance(this).getApi().getCameraItems("fx_filter");
    call.enqueue(new Callback<FilterParentInfo>() {
      @Override
      public void onResponse(Call<FilterParentInfo> call2, Response<FilterParentInfo> response) {
        if (response.isSuccessful() && response.code() == 200) {
          if (response.body() == null || response.body().getData() == null || response.body().getData().size() <= 0) {
            return;
          }
          FilterGroupInfo sub = response.body().getData().get(0);

          if (sub == null || sub.getItems() == null || sub.getItems().size() == 0) {
            return;
          }

          fxFilterItems.clear();

          for (int i = 0; i < sub.getItems().size(); i++) {
            StickerInfo ii = sub.getItems().get(i);
            ii.setNeedDownload(true);
            if (!TextUtils.isEmpty(ii.getPath())) {
              final String[] pathsplit = ii.getPath().split("/");
              if (pathsplit != null && pathsplit.length > 0) {
                String filename = pathsplit[pathsplit.length - 1];
                final File ff = new File(effectDir, filename);
                File ll = new File(effectDir, ii.getUid() + ".lic");

                if (ff.exists() && ll.exists()) {
                  ii.setName(installFxPackage(ff.getAbsolutePath(), ll.getAbsolutePath()));
                  ii.setLocalPath(ff.getAbsolutePath());
                  ii.setNeedDownload(false);
                }
              }
            }
            // Titles are blanked only in this list; the filter list keeps the server titles.
            ii.setTitle("");
            fxFilterItems.add(ii);
          }
          fxFilterAdapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onFailure(Call<FilterParentInfo> call2, Throwable t) {

      }
    });

    fxFilterAdapter = new StickerAdapter2(this, fxFilterItems);
    fxFilterAdapter.setListener(new CameraDemoActivity_new$EffectSelectListener(this, effectDir));
    fxFilterList.setAdapter(fxFilterAdapter);
  }

  /**
   * Keeps a single effect layer: any previous effectFx is removed by its engine index before the
   * new package id is appended, and an item without a name just clears the layer. Without the
   * engine it does nothing.
   */
  class FxEffectSelectListener implements StickerAdapter2.StickerListener {
    Context context;
    File effectsDir;

    public FxEffectSelectListener(Context c, File f) {
      context = c;
      effectsDir = f;
    }

    @Override
    public void onStickerSelected(int index, StickerInfo item) {
      if (streamingContext == null) {
        return;
      }
      if (effectFx != null) {
        streamingContext.removeCaptureVideoFx(effectFx.getIndex());
        effectFx = null;
      }
      if (item == null || TextUtils.isEmpty(item.getName())) {
        return;
      }
      effectFx = streamingContext.appendPackagedCaptureVideoFx(item.getName());
    }
  }

  /**
   * Shows the trimming panel for a picked track and plays it from the start. The range bar works
   * in whole seconds over the track (audioDuration / 1000) with a fixed 30-second window. Each
   * range change seeks playback and restarts MusicSeekHandler, which loops that window; the OK
   * button hands the window's start to EncodeButtonListener.
   */
  private void showCutMusic(final String srcPahth) {
    findViewById(R.id.layout_cut_music).setVisibility(View.VISIBLE);
    findViewById(R.id.layout_bottom).setVisibility(View.GONE);
    findViewById(R.id.layout_menu_top).setVisibility(View.GONE);
    findViewById(R.id.layout_menu_right).setVisibility(View.GONE);
    findViewById(R.id.layout_sticker).setVisibility(View.INVISIBLE);

    if (audioPlayer == null) {
      audioPlayer = new android.media.MediaPlayer();
    }

    // stop and reset return a reused player to the idle state, which setDataSource requires.
    audioPlayer.stop();
    audioPlayer.reset();
    audioPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(android.media.MediaPlayer mp) {
        audioPlayer.start();
      }
    });

    // prepare runs synchronously; playback itself starts in the prepared listener. On an I/O error
    // the panel still opens but nothing plays.
    try {
      audioPlayer.setDataSource(srcPahth);
      audioPlayer.prepare();
    } catch (IOException e) {
      e.printStackTrace();
    }

    final TextView currentTimeText = (TextView) findViewById(R.id.tv_sound_current);
    final TextView totalTimeText = (TextView) findViewById(R.id.tv_sound_total);

    SoundRangeBar rangeBar = (SoundRangeBar) findViewById(R.id.soundrangebar);
    rangeBar.setMax(audioDuration / 1000);
    rangeBar.setRange(30.0f);
    rangeBar.setOnRangeListener(new SoundRangeBar.OnRangeListener() {
      @Override
      public void onRangeChanged(float start, long end) {

        // The cast covers start + 0.5, so the start second is rounded before it is scaled: 12.7
        // becomes 13 and the seek goes to 13000 ms. The same value becomes the loop start.
        audioPlayer.seekTo((int) (start + 0.5) * 1000);

        currentTimeText.setText(formatTime(start));
        totalTimeText.setText(formatTime(end));

        if (musicSeekHandler == null) {
          musicSeekHandler = new MusicSeekHandler();
        }
        musicSeekHandler.removeMessages(0);
        musicSeekHandler.setStartTime((int) (start + 0.5) * 1000);
        musicSeekHandler.sendEmptyMessageDelayed(0, 1000);
      }
    });

    findViewById(R.id.iv_cut_music_ok).setOnClickListener(new EncodeButtonListener(this, srcPahth));
  }

  /**
   * Formats seconds as mm:ss by rounding half up and letting a UTC date do the division: 65.6 → 66
   * s → "01:06". UTC avoids a local time-zone offset, and minutes wrap past 59, so 3600 s prints
   * "00:00".
   */
  private String formatTime(float time) {
    time = (float) (time + 0.5);

    java.util.Date date = new Date();
    date.setTime(((long) time) * 1000);

    java.text.SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    return sdf.format(date);
  }

  /**
   * Holds the start of the chosen 30-second window in ms; EncodeButtonListener reads it back when
   * the range is confirmed.
   */
  class MusicSeekHandler extends Handler {
    private int startTime;

    public MusicSeekHandler() {
    }

    public int getStartTime() {
      return startTime;
    }

    public void setStartTime(int startTime) {
      this.startTime = startTime;
    }

    // loops the 30 second preview of the selected range
    @Override
    public void handleMessage(Message msg) {
      if (destroyed) {
        return;
      }
      if (audioPlayer != null) {
        if (audioPlayer.isPlaying()) {
          // E.g. with a window starting at 13000 ms, playback that reaches 43000 jumps back to
          // 13000. Once playback stops the loop ends, until the next range change posts again.
          if (startTime + 30000L <= audioPlayer.getCurrentPosition()) {
            audioPlayer.seekTo(startTime);
          }
          sendEmptyMessageDelayed(0, 1000);
        }
      }
    }
  }

  /**
   * Ends the preview and commits the window. If the range was never moved, musicSeekHandler is
   * null, so the start is 0 and the range 0 to 30000 ms. The player is stopped and reset first
   * because loadMedia calls setDataSource on the same instance.
   */
  class EncodeButtonListener implements View.OnClickListener {

    private String path;

    public EncodeButtonListener(Context ctx, String srcFilePath) {
      this.path = srcFilePath;
    }

    @Override
    public void onClick(View view) {
      int startTime = musicSeekHandler != null ? musicSeekHandler.getStartTime() : 0;
      if (audioPlayer != null) {
        audioPlayer.stop();
        audioPlayer.reset();
      }
      hideCutMusic();
      // loadMedia turns the pair into audioStartOffset = start and maxDuration = 30000 ms.
      loadMedia(path, null, false, startTime, startTime + 30000L);
    }
  }

  final void hideCutMusic() {
    findViewById(R.id.layout_cut_music).setVisibility(View.GONE);
    findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
    findViewById(R.id.layout_menu_top).setVisibility(View.VISIBLE);
    findViewById(R.id.layout_menu_right).setVisibility(View.VISIBLE);
    findViewById(R.id.layout_sticker).setVisibility(View.VISIBLE);
  }

  private void hideCountdown() {
    findViewById(R.id.layout_countdown).setVisibility(View.GONE);
    findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
    findViewById(R.id.layout_menu_top).setVisibility(View.VISIBLE);
    findViewById(R.id.layout_menu_right).setVisibility(View.VISIBLE);
    findViewById(R.id.layout_sticker).setVisibility(View.VISIBLE);
  }

  // returns the package id, or null if installing failed (2 = already installed)
  final String installArPackage(String apkFileName, String licenseFileName) {
    StringBuilder uuid = new StringBuilder();
    // The third argument here is 5, where installFxPackage passes 0; the other arguments are the
    // same. When the package is already installed, it is upgraded in place and the id written into
    // uuid is returned; the upgrade's own result code is not checked.
    int ret = streamingContext.getAssetPackageManager().installAssetPackage(apkFileName, licenseFileName, 5, true, uuid);
    // The id written into uuid becomes the item's name. The AR sticker list later passes it to
    // applyCaptureScene.
    if (ret == 0 || ret == 2) {
      if (ret == 2) {
        streamingContext.getAssetPackageManager().upgradeAssetPackage(apkFileName, licenseFileName, 5, true, uuid);
      }
      return uuid.toString();
    }
    return null;
  }

  final String installFxPackage(String apkFileName, String licenseFileName) {
    // Returns null when the engine is gone. The item is then left without a name, and selecting it
    // applies nothing.
    if (streamingContext == null) {
      return null;
    }

    StringBuilder uuid = new StringBuilder();
    // Same flow as installArPackage, with 0 as the third argument: 0 installs and 2 upgrades, and
    // both return the id in uuid; any other code returns null.
    int ret = streamingContext.getAssetPackageManager().installAssetPackage(apkFileName, licenseFileName, 0, true, uuid);
    if (ret == 0 || ret == 2) {
      if (ret == 2) {
        streamingContext.getAssetPackageManager().upgradeAssetPackage(apkFileName, licenseFileName, 0, true, uuid);
      }
      return uuid.toString();
    }
    return null;
  }

  /**
   * -1 for both offsets tells loadMedia to keep the current music range and limit.
   */
  private void loadAudio(final String srcPath, final String lrcPath, final boolean downloaded) {
    loadMedia(srcPath, lrcPath, downloaded, -1, -1);
  }

  /**
   * Loads a track without lyrics, as a plain audio file unless downloaded is set.
   */
  private void loadAudioTrack(final String srcPath, final boolean downloaded) {
    loadAudio(srcPath, null, downloaded);
  }

  /**
   * Loads the shoot's source. With downloaded set and a non-empty path it is a guide video: the
   * path is stored in videoInfo and played in ExoPlayer once its texture surface exists. Otherwise
   * it is music: the path and cover are stored, a MediaPlayer is prepared, and the offsets, unless
   * either is -1, set the usable range and maxDuration. An exception is printed and leaves
   * audioPath unchanged.
   */
  final void loadMedia(final String srcPath, final String lrcPath, final boolean downloaded, final long audioStartOffset, final long audioStopOffset) {

    // With a lyric file, its path is saved in videoInfo, its text is loaded into the lyric view
    // and the lyrics toggle is shown; otherwise the toggle is hidden. Taps on the lyric view are
    // declined by returning false.
    if (!TextUtils.isEmpty(lrcPath)) {
      videoInfo.setLrc_path(lrcPath);
      lrcView = (LrcView) findViewById(R.id.lrc_view);
      lrcView.setVisibility(View.VISIBLE);
      lrcView.loadLrc(this.readFileAsString(lrcPath));
      lrcView.setOnPlayClickListener(new LrcView.OnPlayClickListener() {
        @Override
        public boolean onPlayClick(long progress) {
          return false;
        }
      });
      findViewById(R.id.layout_right_lyrics).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.layout_right_lyrics).setVisibility(View.GONE);
    }

    try {
      if (downloaded && !TextUtils.isEmpty(srcPath)) {
        videoInfo.setGuide_path(srcPath);

        // Types 1 and 2 show the guide in the side-by-side texture and hide the small draggable
        // box, and type 2 lowers the guide volume to 0.1 before preparePlayer applies it. Type 0
        // uses the draggable picture-in-picture texture.
        if (captureType == 1 || captureType == 2) {
          textureView = (TextureView) findViewById(R.id.textureview_duet);
          findViewById(R.id.layout_videoview).setVisibility(View.GONE);
          if (captureType == 2) {
            volume = 0.1f;
          }
        } else {
          textureView = (TextureView) findViewById(R.id.textureview);
          setupPreviewDrag(this, textureView);
        }

        textureView.setVisibility(View.VISIBLE);

        // The player is built only once the surface is available, because setPlayer attaches it to
        // this texture view.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
          @Override
          public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            preparePlayer(srcPath);
          }

          @Override
          public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

          }

          @Override
          public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
          }

          @Override
          public void onSurfaceTextureUpdated(SurfaceTexture surface) {

          }
        });
      } else {
        videoInfo.setAudio_path(srcPath);
        videoInfo.setAudio_cover_path(coverPath);
        // E.g. the range 45000 to 75000 gives maxDuration 30000 and audioStartOffset 45000.
        // sectionStartTime starts at the offset because section in and out times are stored as
        // track positions.
        if (audioStartOffset != -1 && audioStopOffset != -1) {
          videoInfo.setAudio_starttime(audioStartOffset);
          videoInfo.setAudio_endtime(audioStopOffset);
          sectionStartTime = audioStartOffset;
          this.audioStartOffset = audioStartOffset;
          maxDuration = audioStopOffset - audioStartOffset;
        }

        if (!TextUtils.isEmpty(srcPath)) {
          if (audioPlayer == null) {
            audioPlayer = new android.media.MediaPlayer();
          }
          // setDataSource needs an idle player; EncodeButtonListener resets the shared player
          // before it calls here.
          audioPlayer.setDataSource(srcPath);
          audioPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
              // On prepare, the track jumps to the offset plus the recorded progress, e.g. 45000 +
              // 8000 = 53000 ms, so a restored shoot resumes where its sections end. No seek
              // happens while sectionStartTime is 0.
              if (CameraDemoActivity_new.this.sectionStartTime != 0) {
                audioPlayer.seekTo((int) (CameraDemoActivity_new.this.progress + CameraDemoActivity_new.this.audioStartOffset));
              }
            }
          });
          audioPlayer.prepare();

          // Music mode swaps the option buttons for the cover, which turns once every 12 s without
          // end. The picked cover image is used when its file exists, and a music icon otherwise.
          findViewById(R.id.layout_options).setVisibility(View.GONE);
          findViewById(R.id.layout_cover).setVisibility(View.VISIBLE);
          CircleImageView ivCover = findViewById(R.id.iv_cover_img);

          if (!TextUtils.isEmpty(coverPath)) {
            File coverFile = new File(coverPath);
            if (coverFile.exists()) {
              Glide.with(this).load(coverPath).into(ivCover);
            } else {
              ivCover.setImageResource(R.drawable.icn_music);
            }
          } else {
            ivCover.setImageResource(R.drawable.icn_music);
          }

          ObjectAnimator rotate = ObjectAnimator.ofFloat(ivCover, "rotation", 0f, 360f);

          rotate.setDuration(12000);
          rotate.setRepeatCount(ValueAnimator.INFINITE);
          rotate.setInterpolator(new LinearInterpolator());
          rotate.start();
        }
      }

      // Reached only when nothing above threw. canChangeSpeed and the compile extras read this
      // path.
      audioPath = srcPath;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the whole file in one read sized by available() and decodes it with the platform default
   * charset; returns null on an I/O error.
   */
  private String readFileAsString(String filePath) {
    String text = null;
    try {
      InputStream in = new FileInputStream(filePath);
      int length = in.available();
      byte buffer[] = new byte[length];
      in.read(buffer);
      in.close();
      text = new String(buffer);
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    return text;
  }

  /**
   * Receives the guide player's events through setPlayer. Only the state and video-size callbacks
   * act, and both act only before durationKnown becomes true.
   */
  private final class PlayerListener implements Player.EventListener, TextOutput, VideoListener, View.OnLayoutChangeListener {
    @Override
    public void onLayoutChange(
        View view,
        int left,
        int top,
        int right,
        int bottom,
        int oldLeft,
        int oldTop,
        int oldRight,
        int oldBottom) {

    }

    @Override
    public void onCues(List<Cue> cues) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      new StringBuilder().append("playWhenReady=").append(playWhenReady).append(", playbackState=").append(playbackState);
      // On the first READY the guide is rewound, and its duration becomes both the recording limit
      // and the bar maximum. The 5-second marker moves to match, e.g. 1080 px × 5000 / 20000 = 270
      // px for a 20 s guide. Setting durationKnown also releases SectionRestoreHandler.
      if (playbackState == Player.STATE_READY) {
        if (!durationKnown) {
          player.seekTo(0);
          maxDuration = player.getDuration();
          progressBar.setMax((int) maxDuration);

          View minView = findViewById(R.id.view_min_progress);
          FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) minView.getLayoutParams();
          layoutParams.leftMargin = CommonUtils.getScreenWidth(CameraDemoActivity_new.this) * 5000 / (int) maxDuration;
          minView.setLayoutParams(layoutParams);
          durationKnown = true;
        }
      }
    }

    @Override
    public void onVideoSizeChanged(int width, int height,
                                   int unappliedRotationDegrees, float pixelWidthHeightRatio) {

      // Sizing happens only until the first READY sets durationKnown; later size reports are
      // ignored.
      if (!durationKnown) {
        // TextureView stretches the frame to the view, so scaling by scale / scaleX and scale /
        // scaleY restores the video's ratio. Portrait video takes the larger factor and fills the
        // view with cropping; landscape or square video takes the smaller one and fits inside.
        // E.g. 720×1280 in a 540×540 view: scaleX 0.75, scaleY 0.42, scale 0.75, giving a matrix
        // of 1 × 1.78 about the centre that crops the top and bottom.
        if (captureType == 1 || captureType == 2) {
          float viewWidth = textureView.getMeasuredWidth();
          float viewHeight = textureView.getMeasuredHeight();

          float scaleX;
          float scaleY;
          float scale;

          scaleX = viewWidth / width;
          scaleY = viewHeight / height;
          scale = Math.max(scaleX, scaleY);
          if (width >= height) {
            scale = Math.min(scaleX, scaleY);
          }

          scaleX = scale / scaleX;
          scaleY = scale / scaleY;
          Matrix matrix = new Matrix();
          matrix.setScale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
          textureView.setTransform(matrix);
        } else {
          // Type 0 sizes the picture-in-picture box so its longer side is 120 dp and the other
          // side keeps the ratio, e.g. 1280×720 at 360 px gives 360 × 202 px. The box is pinned to
          // the 4.5 dp / 13.5 dp corner that also bounds dragging, and its outline is shown.
          videoWidth = width;
          videoHeight = height;
          RelativeLayout view = (RelativeLayout) findViewById(R.id.layout_videoview);
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

          int prefSize = CommonUtils.dpToPx(CameraDemoActivity_new.this, 120.0);
          if (width > height) {
            layoutParams.width = prefSize;
            layoutParams.height = height * prefSize / width;
          } else {
            layoutParams.width = width * prefSize / height;
            layoutParams.height = prefSize;
          }

          findViewById(R.id.layout_guide_size).getWidth();
          findViewById(R.id.layout_bottom_menus).getHeight();
          CommonUtils.dpToPx(CameraDemoActivity_new.this, 29.0);

          layoutParams.leftMargin = CommonUtils.dpToPx(CameraDemoActivity_new.this, 4.5);
          layoutParams.topMargin = CommonUtils.dpToPx(CameraDemoActivity_new.this, 13.5);
          view.setLayoutParams(layoutParams);
          findViewById(R.id.iv_textureview_outline).setVisibility(View.VISIBLE);
        }
      }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
    }

    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }
  }

  /**
   * Creates the beauty effect and its sliders, and makes the beauty button open panel 1.
   */
  private void setupBeautyPanel() {
    beautyLevelInit();
    findViewById(R.id.layout_right_beauty)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showFilterTab(1);
            AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_beauty_click");
          }
        });
  }

  /**
   * Rebuilds a saved shoot. An empty guide path selects music mode 0; if the music path is empty
   * too, nothing is loaded. Otherwise loadMedia gets the guide as a downloaded video, or the music
   * with its saved range. In music mode the sections are laid out at once; in guide mode
   * SectionRestoreHandler waits for the player's duration, because restoreSections seeks the
   * player and scales the markers by the bar maximum that READY sets.
   */
  private void restoreVideo(ShootVideoInfo videoInfo) {
    this.videoInfo = videoInfo;
    audioIdx = videoInfo.getAudio_idx();
    contestIdx = videoInfo.getCategory_idx();
    contestName = videoInfo.getCategory_name();

    // The sections are read from the database by the video's idx and replace the current list.
    sections = AmazerDbManager.createInstnace(this).getSectionInfos(this.videoInfo.getIdx());

    boolean canceled = false;
    if (TextUtils.isEmpty(this.videoInfo.getGuide_path())) {
      mode = 0;

      if (TextUtils.isEmpty(this.videoInfo.getAudio_path())) {
        canceled = true;
      }

      coverPath = this.videoInfo.getAudio_cover_path();
    } else {
      mode = 1;
    }

    // With restore true no downloads start; in mode 0 only the music choice views are wired.
    setupMusicSelection(true);
    if (!canceled) {
      loadMedia(
          !TextUtils.isEmpty(this.videoInfo.getGuide_path()) ? this.videoInfo.getGuide_path() : this.videoInfo.getAudio_path(),
          this.videoInfo.getLrc_path(),
          !TextUtils.isEmpty(this.videoInfo.getGuide_path()) ? true : false,
          !TextUtils.isEmpty(this.videoInfo.getGuide_path()) ? -1 : this.videoInfo.getAudio_starttime(),
          TextUtils.isEmpty(this.videoInfo.getGuide_path()) ? this.videoInfo.getAudio_endtime() : -1);
    }

    if (canChangeSpeed()) {
      findViewById(R.id.layout_menu_speed).setVisibility(View.VISIBLE);
    }

    if (mode == 0) {
      restoreSections();
    } else {
      new SectionRestoreHandler().sendEmptyMessageDelayed(0, 100);
    }
  }

  /**
   * Rebuilds the bar from sections: one 2.2 dp marker per section, and progress as the sum of
   * duration × speed. Each marker's margin covers only its own section: screen width × duration /
   * bar maximum after integer division, then × speed. E.g. 1080 px, 6000 ms, max 30000 and speed 1
   * give 216 px, minus 1.1 dp for the first marker and 2.2 dp for later ones.
   */
  private void restoreSections() {
    long d = 0;
    for (ShootVideoSectionInfo s : sections) {
      View view = new View(CameraDemoActivity_new.this);
      double markerWidth = 2.2;
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dpToPx(CameraDemoActivity_new.this, 2.2), LinearLayout.LayoutParams.MATCH_PARENT);
      int position = (int) (CommonUtils.getScreenWidth(this) * (int) s.getDuration() / progressBar.getMax() * s.getSpeed());
      if (sectionContainer.getChildCount() == 0) {
        markerWidth = 1.1;
      }
      layoutParams.leftMargin = position - CommonUtils.dpToPx(CameraDemoActivity_new.this, markerWidth);
      view.setLayoutParams(layoutParams);
      view.setBackgroundColor(Color.parseColor("#162347"));
      sectionContainer.addView(view);

      d += (long) (s.getDuration() * s.getSpeed());
    }
    progress = d;
    progressBar.setProgress((int) d);

    // Players and lyrics then move to offset + progress, with the lyric time one millisecond past
    // it.
    updateNextButton();
    if (audioPlayer != null) {
      audioPlayer.seekTo((int) ((audioStartOffset + d)));
      if (lrcView != null) {
        lrcView.updateTime((audioStartOffset + d + 1));
      }
    }

    if (player != null) {
      player.seekTo(audioStartOffset + d);
      if (lrcView != null) {
        lrcView.updateTime(d + audioStartOffset + 1);
      }
    }

    // Once sections exist the music picker is hidden and the delete-last-section button appears.
    findViewById(R.id.layout_music).setVisibility(View.GONE);
    findViewById(R.id.iv_delete_section).setVisibility(View.VISIBLE);
  }

  /**
   * Creates the beauty effect and binds the two sliders. The ranges first come from the engine's
   * Beauty description, but both are then reset to 0 to 100, so each listener sets the level to
   * progress × 0.01. The effect starts at the engine's default strength and 0.2 whitening. The
   * dermabrasion bar is set to 50 after its listener exists, which sends 0.5 to the effect
   * whenever that call changes the bar.
   */
  private void beautyLevelInit() {
    dermabrasionLevel = 0;
    whiteningLevel = 0;

    whiteningSeekBar = (SeekBar) findViewById(R.id.skin_whitening_seek_bar);
    dermabrasionSeekBar = (SeekBar) findViewById(R.id.skin_dermabrasion_seek_bar);

    final TextView whiteningText = (TextView) findViewById(R.id.skin_whitening_cur_value);
    final TextView dermabrasionText = (TextView) findViewById(R.id.skin_dermabrasion_cur_value);

    NvsFxDescription fxDesc = streamingContext.getVideoFxDescription("Beauty");
    List<NvsFxDescription.ParamInfoObject> infoObjects = fxDesc.getAllParamsInfo();
    for (NvsFxDescription.ParamInfoObject object : infoObjects) {
      String paramName = object.getString("paramName");
      if (paramName.equals("Strength")) {
        double maxV = object.getFloat("floatMaxVal");
        dermabrasionLevel = object.getFloat("floatDefVal");
        dermabrasionSeekBar.setMax((int) (maxV * 100));
        dermabrasionSeekBar.setProgress((int) (dermabrasionLevel * 100));
        dermabrasionText.setText(String.format(Locale.getDefault(), "%.2f", dermabrasionLevel));
      } else if (paramName.equals("Whitening")) {
        double maxV = object.getFloat("floatMaxVal");
        whiteningLevel = 0.2f;
        whiteningSeekBar.setMax((int) (maxV * 100));
        whiteningSeekBar.setProgress((int) (whiteningLevel * 100));
        whiteningText.setText(String.format(Locale.getDefault(), "%.2f", whiteningLevel));
      }
    }

    // The sliders look the effect up by index 0 rather than through beautyFx, so it has to stay
    // first. Inserting at 0 here also puts it ahead of the AR effect that onCreate appended
    // earlier.
    beautyFx = streamingContext.insertBeautyCaptureVideoFx(0);
    beautyFx.setFloatVal("Strength", dermabrasionLevel);
    beautyFx.setFloatVal("Whitening", whiteningLevel);

    whiteningSeekBar.setMax(100);
    whiteningSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The level is stored and shown even when beauty is disabled; it is only applied to the
        // effect while beautyEnabled is true.
        whiteningLevel = 0.01 * progress;
        whiteningText.setText(String.format(Locale.getDefault(), "%.2f", whiteningLevel));
        if (!beautyEnabled) {
          return;
        }
        NvsFx fx = streamingContext.getCaptureVideoFxByIndex(0);
        if (fx == null) {
          return;
        }
        fx.setFloatVal("Whitening", whiteningLevel);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    whiteningSeekBar.setProgress((int) (whiteningLevel * 100));
    dermabrasionSeekBar.setMax(100);
    dermabrasionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dermabrasionLevel = 0.01 * progress;
        dermabrasionText.setText(String.format(Locale.getDefault(), "%.2f", dermabrasionLevel));
        if (!beautyEnabled) {
          return;
        }
        NvsFx fx = streamingContext.getCaptureVideoFxByIndex(0);
        if (fx == null) {
          return;
        }
        fx.setFloatVal("Strength", dermabrasionLevel);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    dermabrasionSeekBar.setProgress(50);
  }

  /**
   * Makes the type 0 guide box movable and resizable. A tap cycles its transparency, a pinch
   * scales it, a one-finger drag moves it within the screen, and the corner handle grows it along
   * the video's ratio. It starts 150 dp from the right edge and 200 dp above the bottom, measured
   * below the status bar.
   */
  private void setupPreviewDrag(final Context context, final TextureView previewTexture) {
    minLeftMargin = CommonUtils.dpToPx(this, 4.5);
    minTopMargin = CommonUtils.dpToPx(this, 13.5);

    // tapping the guide video cycles its transparency
    final GestureDetector gd = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
      @Override
      public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        // Marking the texture non-opaque lets the camera show through. The alpha cycles 1 → 0.7 →
        // 0.4 → 1, and any other value returns to 1.
        previewTexture.setOpaque(false);
        float alpha = previewTexture.getAlpha();
        if (alpha == 1f) {
          previewTexture.setAlpha(0.7f);
        } else if (alpha == 0.7f) {
          previewTexture.setAlpha(0.4f);
        } else {
          previewTexture.setAlpha(1f);
        }
        return super.onSingleTapUp(e);
      }
    });

    // Pinch bounds: the width must be at least 60 dp and at most the screen width; the height at
    // most the screen minus the status bar and, when it can be read, the navigation bar.
    final int minWidth = CommonUtils.dpToPx(context, 60.0);
    final int maxWidth = CommonUtils.getScreenWidth(context);
    int maxHeight = CommonUtils.getScreenHeight(context) - CommonUtils.getStatusBarHeight(context);
    try {
      maxHeight -= CommonUtils.getNavigationBarHeight((Activity) context);
    } catch (Exception e) {
    }

    final int realMaxH = maxHeight;

    final ScaleGestureDetector sgd = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
      }

      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        float ppp = detector.getScaleFactor();
        RelativeLayout view = (RelativeLayout) findViewById(R.id.layout_videoview);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // A scale step that would break a bound is dropped whole, so the box keeps its ratio
        // instead of being clamped on one side. E.g. 400×225 px at factor 1.1 becomes 440×248
        // (ceil, then floor).
        double nextWidth = Math.ceil(lp.width * ppp);
        double nextHeight = Math.ceil(lp.height * ppp);
        if (nextWidth < minWidth) {
          return true;
        }

        if (nextWidth > maxWidth || nextHeight > realMaxH) {
          return true;
        }

        lp.width = (int) Math.floor(nextWidth);
        lp.height = (int) Math.floor(nextHeight);
        view.setLayoutParams(lp);
        return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {

      }
    });

    final RelativeLayout previewLayout = (RelativeLayout) findViewById(R.id.layout_videoview);
    // The same LayoutParams object is kept in videoLayoutParams; the drag listener edits it and
    // applies it again on each move.
    videoLayoutParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
    videoLayoutParams.leftMargin = CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 150.0);
    videoLayoutParams.topMargin = CommonUtils.getScreenHeight(context) - CommonUtils.getStatusBarHeight(context) - CommonUtils.dpToPx(context, 200.0);
    previewLayout.setLayoutParams(videoLayoutParams);

    // Movements of 2 dp or less are ignored, so a tap does not nudge the box.
    final int dragThreshold = CommonUtils.dpToPx(context, 2.0);

    previewLayout.setOnTouchListener(new View.OnTouchListener() {
      private int maxTopMargin = -1;
      private int screenHeight = -1;
      private int maxLeftMargin = -1;
      private int screenWidth = -1;

      // The screen size is cached on first use. The maximum margins are recomputed on every
      // touch-down because the box size changes through pinches and the corner handle.
      private void cacheBounds() {
        if (screenWidth == -1) {
          screenWidth = CommonUtils.getScreenWidth(context);
        }
        if (screenHeight == -1) {
          screenHeight = CommonUtils.getScreenHeight(context);
        }
        maxLeftMargin = screenWidth - previewTexture.getWidth();
        maxTopMargin = screenHeight - CommonUtils.getStatusBarHeight(context) - previewTexture.getHeight();
      }

      // The maximums are applied before the minimums, so a box larger than the space still sits at
      // the minimum margin.
      private void clampMargins() {
        if (videoLayoutParams.leftMargin > maxLeftMargin) {
          videoLayoutParams.leftMargin = maxLeftMargin;
        }

        if (videoLayoutParams.topMargin > maxTopMargin) {
          videoLayoutParams.topMargin = maxTopMargin;
        }

        if (videoLayoutParams.leftMargin < minLeftMargin) {
          videoLayoutParams.leftMargin = minLeftMargin;
        }

        if (videoLayoutParams.topMargin < minTopMargin) {
          videoLayoutParams.topMargin = minTopMargin;
        }
      }

      private float downRawX;
      private float downRawY;
      private int startLeftMargin;
      private int startTopMargin;

      private int dragState = -1;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // A gesture the tap detector consumes ends the handling here; otherwise the pinch detector
        // sees every event before the drag logic runs.
        if (gd.onTouchEvent(event)) {
          return true;
        }
        sgd.onTouchEvent(event);

        // The cases are MotionEvent action codes: 0 down, 1 up, 2 move, 3 cancel, 6 a non-primary
        // pointer lifting. Up, cancel and pointer-up all end the drag.
        switch (event.getAction() & 255) {
          case 1:
          case 3:
          case 6:
            dragState = -1;
            break;
          // Touch-down records the raw screen point and the current margins, so each move sets the
          // margins from this start rather than adding up increments.
          case 0: {
            cacheBounds();

            downRawX = event.getRawX();
            downRawY = event.getRawY();

            startLeftMargin = videoLayoutParams.leftMargin;
            startTopMargin = videoLayoutParams.topMargin;

            dragState = 1;
            break;
          }
          case 2: {
            if (dragState == 1) {
              int deltaX = (int) (event.getRawX() - downRawX);
              int deltaY = (int) (event.getRawY() - downRawY);

              float dx = 0;
              if (downRawX < event.getRawX()) {
                dx = event.getRawX() - downRawX;
              } else {
                dx = downRawX - event.getRawX();
              }
              float dy = 0;
              if (downRawY < event.getRawY()) {
                dy = event.getRawY() - downRawY;
              } else {
                dy = downRawY - event.getRawY();
              }

              float dd = Math.abs(dx);
              // Movement applies only after either axis passes the threshold; the margins then
              // become start + delta and are clamped. E.g. start left 600, a move of −250 px, and
              // a 300 px box on a 1080 px screen give 350, within 4.5 dp to 780.
              if (dd > dragThreshold || Math.abs(dy) > dragThreshold) {
                videoLayoutParams.leftMargin = (startLeftMargin + deltaX);
                videoLayoutParams.topMargin = (startTopMargin + deltaY);
              }

              clampMargins();

              previewLayout.setLayoutParams(videoLayoutParams);
            }
            break;
          }
        }

        return true;
      }
    });

    findViewById(R.id.iv_guide_move).setVisibility(View.VISIBLE);

    final int screenWidth = CommonUtils.getScreenWidth(this);
    final int screenHeight = CommonUtils.getScreenHeight(this) - CommonUtils.getStatusBarHeight(this);

    // resizes the guide video keeping its aspect ratio
    findViewById(R.id.iv_guide_move).setOnTouchListener(new View.OnTouchListener() {
      RelativeLayout.LayoutParams layoutParams;

      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction() & 255) {
          case 0: {
            float touchX = motionEvent.getX();
            float touchY = motionEvent.getY();

            touchDownX = touchX;
            touchDownY = touchY;

            layoutParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
            break;
          }
          case 2: {
            float touchX = motionEvent.getX();
            float touchY = motionEvent.getY();

            float dx = touchX - touchDownX;
            float dy = touchY - touchDownY;

            // Keeps the video's ratio: if h·dx/w exceeds w·dy/h, dy becomes h·dx/w, otherwise dx
            // becomes w·dy/h. E.g. for 720×1280 with dx 30 and dy 10, 1280·30/720 ≈ 53 beats
            // 720·10/1280 ≈ 5.6, so the box grows by 30 × 53.
            if (videoHeight * dx / videoWidth > videoWidth * dy / videoHeight) {
              dy = videoHeight * dx / videoWidth;
            } else {
              dx = videoWidth * dy / videoHeight;
            }

            // Growth stops once the width would reach the screen width minus the left minimum, or
            // the height the usable height minus the top minimum.
            if (layoutParams.width + (int) dx >= screenWidth - minLeftMargin) {
              break;
            }
            if (layoutParams.height + (int) dy >= screenHeight - minTopMargin) {
              break;
            }
            layoutParams.width += (int) dx;
            layoutParams.height += (int) dy;

            previewLayout.setLayoutParams(layoutParams);
          }
        }
        return true;
      }
    });
  }

  /**
   * In guide mode it starts the downloads, unless this is a restore. In music mode it hides the
   * lyrics toggle and speed menu, shows the music choice and wires the source and cover buttons.
   */
  private void setupMusicSelection(boolean restore) {
    if (mode >= 1) {
      if (!restore) {
        downloadResources();
      }
    } else {
      findViewById(R.id.layout_right_lyrics).setVisibility(View.GONE);
      findViewById(R.id.layout_menu_speed).setVisibility(View.GONE);
      findViewById(R.id.layout_music).setVisibility(View.VISIBLE);

      setupSourceButtons();

      findViewById(R.id.layout_cover).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Changing the music after recording discards the shoot: sections, bar, markers and the
          // saved database row are cleared and idx is reset to -1 before the picker opens. With no
          // progress the picker opens at once.
          if (progress > 0) {
            androidx.appcompat.app.AlertDialog.Builder ad = new androidx.appcompat.app.AlertDialog.Builder(CameraDemoActivity_new.this);
            ad.setMessage(R.string.camera_change_music_desc);
            ad.setPositiveButton(R.string.camera_change_music_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                sections.clear();
                progressBar.setProgress(0);
                progress = 0;
                updateNextButton();
                sectionContainer.removeAllViews();

                if (videoInfo != null) {
                  if (videoInfo.getIdx() != -1) {
                    AmazerDbManager.createInstnace(CameraDemoActivity_new.this).deleteVideo("" + videoInfo.getIdx());
                    videoInfo.setIdx(-1);
                  }
                }

                Intent i = new Intent(CameraDemoActivity_new.this, AudioPickActivity.class);
                startActivityForResult(i, REQUEST_SOURCE_SELECT);

                AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_music_click");
              }
            });
            ad.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            });
            ad.show();
          } else {
            Intent i = new Intent(CameraDemoActivity_new.this, AudioPickActivity.class);
            startActivityForResult(i, REQUEST_SOURCE_SELECT);

            AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_music_click");
          }

        }
      });
    }
  }

  /**
   * Fetches the guide video and its lyrics into the shoot folder, reusing files already there.
   * Each result goes into downloadedVideoPath or downloadedLrcPath, with the string "fail" for an
   * error or a missing subtitle, and DownloadWaitHandler polls until both are set.
   */
  private void downloadResources() {
    File shootDir = getShootDir();
    if (!shootDir.exists()) {
      shootDir.mkdir();
    }

    boolean showLoading = true;
    boolean lrcDownloading;
    // The lyric file takes its name from the last URL segment, so the same subtitle URL finds the
    // same cached file later.
    if (audioInfo != null && !TextUtils.isEmpty(audioInfo.getSubtitle())) {
      String subtitleUrl = audioInfo.getSubtitle();
      String lrcName = System.currentTimeMillis() + ".lrc";
      if (subtitleUrl != null) {
        String[] pathsplit = subtitleUrl.split("/");
        if (pathsplit != null && pathsplit.length > 0) {
          lrcName = pathsplit[pathsplit.length - 1];
        }
      }
      File lrcFile = new File(shootDir, lrcName);
      if (!lrcFile.exists()) {
        final String lrcPath = lrcFile.getAbsolutePath();
        lrcTask = new FileDownloadTask(this, new FileDownloadTask.DownloadCallback() {
          @Override
          public void onSuccess() {
            downloadedLrcPath = lrcPath;
          }

          @Override
          public void onFail() {
            downloadedLrcPath = "fail";
          }
        });
        lrcTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subtitleUrl, lrcPath);
        lrcDownloading = true;
      } else {
        downloadedLrcPath = lrcFile.getAbsolutePath();
        lrcDownloading = false;
      }
    } else {
      downloadedLrcPath = "fail";
      lrcDownloading = false;
    }

    // Without a video URL the name falls back to the current time in ms; otherwise the last
    // segment of the URL is used.
    final String url = videoUrl;
    String videoName = System.currentTimeMillis() + ".mp4";
    if (url != null) {
      String[] pathsplit = url.split("/");
      if (pathsplit != null && pathsplit.length > 0) {
        videoName = pathsplit[pathsplit.length - 1];
      }
    }
    File videoFile = new File(getShootDir(), videoName);
    if (videoFile.exists()) {
      downloadedVideoPath = videoFile.getAbsolutePath();
      // The loading dialog is skipped only when the video is already present and no lyric download
      // is running.
      showLoading = lrcDownloading;
    } else {
      final String targetPath = videoFile.getAbsolutePath();
      videoTask = new FileDownloadTask(this, new FileDownloadTask.DownloadProgressListener() {
        @Override
        public void onSuccess() {
          downloadedVideoPath = targetPath;
        }

        @Override
        public void onProgress(String text) {
          if (progressDialog != null) {
            progressDialog.setPercentText(text);
          }
        }

        @Override
        public void onFail() {
          downloadedVideoPath = "fail";
        }
      });
      videoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, targetPath);
    }

    // The dialog shows the video task's percentage text through onProgress.
    if (showLoading) {
      if (progressDialog == null) {
        progressDialog = new LoadingDialog(this, getString(R.string.posted_share_download));
      }
      progressDialog.setMessage(getString(R.string.progress_loading));
      progressDialog.show();
    }
    new DownloadWaitHandler().sendEmptyMessage(0);
  }

  /**
   * Polls every 100 ms until the guide player has reported its duration, then lays out the
   * restored sections.
   */
  private class SectionRestoreHandler extends Handler {
    public SectionRestoreHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (!durationKnown) {
        sendEmptyMessageDelayed(0, 100);
        return;
      }
      restoreSections();
    }
  }

  // waits until both the guide video and the lyrics are resolved
  private class DownloadWaitHandler extends Handler {
    public DownloadWaitHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
      if (destroyed) {
        return;
      }
      // A "fail" video becomes a null path and a "fail" lyric becomes no lyrics; both are loaded
      // as downloaded. Errors from loading or from dismissing the dialog are swallowed, and
      // destroyed stops the polling after onDestroy.
      if (downloadedVideoPath != null && downloadedLrcPath != null) {
        try {
          loadAudio(downloadedVideoPath.equals("fail") ? null : downloadedVideoPath,
              !downloadedLrcPath.equals("fail") ? downloadedLrcPath : null,
              true);
        } catch (Exception e) {
        }
        try {
          if (progressDialog != null) {
            progressDialog.dismiss();
          }
        } catch (Exception e) {
        }
        return;
      }
      sendEmptyMessageDelayed(0, 500);
    }
  }

  /**
   * Counts down on the main thread, showing each number in the given text view.
   */
  private class CountdownHandler extends Handler {
    private TextView countdownText;
    private int remaining;

    public CountdownHandler(View view, int remaining) {
      countdownText = (TextView) view;
      this.remaining = remaining;
    }

    public void setRemaining(int remaining) {
      this.remaining = remaining;
    }

    @Override
    public void handleMessage(Message msg) {
      // Leaving the preview state, which startPreview treats as already previewing, cancels the countdown
      // and restores the menus.
      if (getEngineState() != NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTUREPREVIEW) {
        hideCountdown();
        if (canChangeSpeed()) {
          findViewById(R.id.layout_menu_speed).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.layout_countdown_main).setVisibility(View.GONE);
        return;
      }
      // remaining is decremented before display, so a start at N + 1 shows N down to 1. At 0 the
      // overlay hides and startRecording runs with autoRecordMode on. Each number fades out over
      // 500 ms of its one-second slot.
      if (--remaining <= 0) {
        findViewById(R.id.layout_countdown_main).setVisibility(View.GONE);
        autoRecordMode = true;
        startRecording();
        return;
      }
      countdownText.setText("" + remaining);
      countdownText.setAlpha(1.0f);
      ObjectAnimator fade = ObjectAnimator.ofFloat(countdownText, "alpha", 1.0f, 0.0f);
      fade.setDuration(500);
      fade.start();
      sendEmptyMessageDelayed(0, 1000);
    }
  }

  /**
   * The background step makes sure the shoot folder exists and lists the section paths; the
   * routing happens in onPostExecute. Capture types other than 1 and 2 go to EditVideoActivity
   * with the sections placed in ShootDataManager. A type 1 shoot with a compiled duet file goes to
   * the editor with that file. Every other type 1 or type 2 shoot goes to DuetCompileActivity with
   * a new duet file name and the section list.
   */
  public class CompileTask extends AsyncTask<String, Void, Void> {
    private ArrayList<ShootVideoSectionInfo> sectionList;

    public CompileTask(ArrayList<ShootVideoSectionInfo> sectionList, String path) {
      this.sectionList = sectionList;
    }

    @Override
    protected Void doInBackground(String... params) {
      ArrayList<String> paths = new ArrayList<>();
      File dir = getShootDir();
      if (!dir.exists()) {
        dir.mkdir();
      }
      for (ShootVideoSectionInfo s : sectionList) {
        paths.add(s.getPath());
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      // Output and thumbnail names are timestamps inside the shoot folder and are passed as
      // extras; the editor's result comes back under REQUEST_FINISH.
      if (captureType != 1 && captureType != 2) {
        Intent i = new Intent(CameraDemoActivity_new.this, EditVideoActivity.class);
        ShootDataManager.getInstance().clear();
        ShootDataManager.getInstance().setSections(sections);
        File outputFile = new File(getShootDir(), "compile_" + System.currentTimeMillis() + ".mp4");
        File thumbS = new File(getShootDir(), "compile_" + System.currentTimeMillis() + ".jpg");
        i.putExtra("result_path", outputFile.getAbsolutePath());
        i.putExtra("thumbnail_path", thumbS.getAbsolutePath());
        i.putExtra("audio_path", audioPath);
        i.putExtra("audio_idx", audioInfo != null ? audioInfo.getAudio_idx() : audioIdx);
        i.putExtra("thumbnail_path", thumbS);
        i.putExtra("contest_idx", contestIdx);
        i.putExtra("contest_name", contestName);
        i.putExtra("keyword", keyword);
        ShootDataManager.getInstance().setVideoInfo(videoInfo);
        startActivityForResult(i, REQUEST_FINISH);
        return;
      }
      // lastDuetPath is set only after a successful duet compile and is cleared when a section is
      // deleted, so this branch runs only while the sections are unchanged.
      if (captureType == 1 && !TextUtils.isEmpty(lastDuetPath)) {
        Intent i = new Intent(CameraDemoActivity_new.this, EditVideoActivity.class);
        File outputFile = new File(getShootDir(), "compile_" + System.currentTimeMillis() + ".mp4");
        File thumbS = new File(getShootDir(), "compile_" + System.currentTimeMillis() + ".jpg");
        i.putExtra("capture_type", captureType);
        i.putExtra("duet_path", duetPath);
        i.putExtra("result_path", outputFile.getAbsolutePath());
        i.putExtra("thumbnail_path", thumbS.getAbsolutePath());
        i.putExtra("audio_path", audioPath);
        i.putExtra("audio_idx", audioInfo != null ? audioInfo.getAudio_idx() : audioIdx);
        i.putExtra("thumbnail_path", thumbS);
        i.putExtra("contest_idx", contestIdx);
        i.putExtra("contest_name", contestName);
        i.putExtra("keyword", keyword);
        ShootDataManager.getInstance().clear();
        ShootDataManager.getInstance().setVideoInfo(videoInfo);
        startActivityForResult(i, REQUEST_FINISH);
        return;
      }
      // A fresh duet file name is chosen each time. Its result arrives under REQUEST_DUET_COMPILE,
      // which records it in lastDuetPath.
      File duetFile = new File(getShootDir(), "duet_" + System.currentTimeMillis() + ".mp4");
      duetPath = duetFile.getAbsolutePath();
      Intent i = new Intent(CameraDemoActivity_new.this, DuetCompileActivity.class);
      i.putExtra("capture_type", captureType);
      i.putExtra("duet_path", duetPath);
      i.putExtra("audio_path", audioPath);
      Bundle bundle = new Bundle();
      bundle.putParcelableArrayList("filelist", sections);
      i.putExtra("file", bundle);
      // For type 2 and a user whose role is 1, the mic and movie volumes typed into the two fields
      // are sent. If either fails to parse, neither is sent.
      if (captureType == 2) {
        UserInfo user = MainActivity.userInfo;
        if (user != null && user.getRole() == 1) {
          EditText etMic = (EditText) findViewById(R.id.et_mic_volume);
          EditText etMovie = (EditText) findViewById(R.id.et_movie_volume);
          try {
            float micVolume = Float.parseFloat(etMic.getText().toString());
            float movieVolume = Float.parseFloat(etMovie.getText().toString());
            i.putExtra("mic_volume", micVolume);
            i.putExtra("movie_volume", movieVolume);
          } catch (Exception e) {
          }
        }
      }
      startActivityForResult(i, REQUEST_DUET_COMPILE);
    }
  }

  /**
   * A tap reaches this listener only while the touch listener declines touches, that is during a
   * recording started by the countdown. It stops with the same too-short test as a release.
   */
  class RecordClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      stopRecordingByTouch(false);
    }
  }

  /**
   * Wires the music-mode source buttons: the guide and music picker returns under
   * REQUEST_SOURCE_SELECT, and the library picker opens with suggestions turned off.
   */
  private void setupSourceButtons() {
    findViewById(R.id.layout_select_music).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(CameraDemoActivity_new.this, GuideSelectActivity2.class);
        i.putExtra("is_camera", true);
        startActivityForResult(i, REQUEST_SOURCE_SELECT);

        AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_select_music_click");
      }
    });

    findViewById(R.id.layout_from_library).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(CameraDemoActivity_new.this, VideoPickActivity.class);
        i.putExtra("suggestion_yn", "N");
        startActivityForResult(i, 84);
        AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_from_library_click");
      }
    });
  }

  /**
   * Moves the listener and texture view from the old player to the new one. The old player is
   * detached from playerListener and the texture, then a fresh PlayerListener is attached along
   * with the texture. Passing the current player does nothing, and passing null only detaches;
   * releasing is left to releasePlayers.
   */
  public void setPlayer(SimpleExoPlayer player) {
    if (this.player == player) {
      return;
    }
    if (this.player != null) {
      this.player.removeListener(playerListener);
      ExoPlayer.VideoComponent videoComponent = this.player.getVideoComponent();
      if (videoComponent != null) {
        videoComponent.removeVideoListener(playerListener);
        videoComponent.clearVideoTextureView(textureView);
      }
      ExoPlayer.TextComponent textComponent = this.player.getTextComponent();
      if (textComponent != null) {
        textComponent.removeTextOutput(playerListener);
      }
    }
    this.player = player;

    playerListener = new PlayerListener();
    if (player != null) {
      ExoPlayer.VideoComponent videoComponent = player.getVideoComponent();
      if (videoComponent != null) {
        videoComponent.setVideoTextureView(textureView);
        videoComponent.addVideoListener(playerListener);
      }
      ExoPlayer.TextComponent textComponent = player.getTextComponent();
      if (textComponent != null) {
        textComponent.addTextOutput(playerListener);
      }
      player.addListener(playerListener);
    }
  }

  /**
   * The default data source factory wraps an HTTP factory, so both local files and network URLs
   * can be read.
   */
  DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
    return new DefaultDataSourceFactory(this, bandwidthMeter,
        createHttpDataSourceFactory(bandwidthMeter));
  }

  HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
    String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
    return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
  }

  /**
   * Builds a new guide player with adaptive track selection and the shared bandwidth meter,
   * attaches it through setPlayer and prepares the file paused; startPlayback later sets
   * playWhenReady. The player's READY and size events then run PlayerListener's one-time setup.
   */
  public void preparePlayer(final String srcPath) {
    DefaultBandwidthMeter bandwidthMeter = CameraDemoActivity_new.bandwidthMeter;
    AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
    SimpleExoPlayer player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(this, videoTrackSelectionFactory)).setLoadControl(new DefaultLoadControl()).setBandwidthMeter(bandwidthMeter).build();
    setPlayer(player);
    player.setPlayWhenReady(false);

    Uri[] uris = new Uri[1];

    File f = new File(srcPath);
    String extension = "";
    uris[0] = Uri.fromFile(f);

    // The extension keeps its leading dot: "/x/guide.mp4" gives ".mp4"; a path with no dot leaves
    // it empty.
    if (srcPath.contains(".")) {
      extension = srcPath.substring(srcPath.lastIndexOf("."));
    }
    dataSourceFactory = createDataSourceFactory(bandwidthMeter);

    MediaSource[] mediaSources = new MediaSource[uris.length];
    for (int i = 0; i < uris.length; i++) {
      mediaSources[i] = buildMediaSource(uris[i], extension);
    }
    MediaSource mediaSource = mediaSources[0];
    player.prepare(mediaSource, true, true);
    player.setVolume(volume);
  }

  /**
   * Picks DASH, SmoothStreaming or progressive loading from the content type ExoPlayer infers from
   * the extension, or from the URI's last path segment when there is none. Any other type, HLS
   * included, throws.
   */
  private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
    int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
        : uri.getLastPathSegment());
    switch (type) {
      case C.TYPE_DASH:
        return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory),
            createDataSourceFactory(bandwidthMeter)).createMediaSource(MediaItem.fromUri(uri));
      case C.TYPE_SS:
        return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory),
            createDataSourceFactory(bandwidthMeter)).createMediaSource(MediaItem.fromUri(uri));
      case C.TYPE_OTHER:
        return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
            .createMediaSource(MediaItem.fromUri(uri));
      default: {
        throw new IllegalStateException("Unsupported type: " + type);
      }
    }
  }

  /**
   * After a speed change, plays the guide muted for 700 ms under a cover view while the loading
   * dialog shows; startPlayback applies the new speed. It then pauses, restores the volume and
   * seeks to the summed duration × speed of the sections. Does nothing without a guide player.
   */
  private void reloadSpeedPreview() {
    if (player != null) {
      if (progressDialog == null) {
        progressDialog = new LoadingDialog(CameraDemoActivity_new.this, getString(R.string.post_encoding));
      }

      progressDialog.setMessage("");
      progressDialog.show();

      player.setVolume(0);

      startPlayback();

      findViewById(R.id.view_textureview_cover).setVisibility(View.VISIBLE);

      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          pausePlayback();
          findViewById(R.id.view_textureview_cover).setVisibility(View.GONE);

          player.setVolume(volume);
          progressDialog.dismiss();

          // The delayed task checks player again because the activity may have released it within
          // the 700 ms.
          long d = 0;
          for (ShootVideoSectionInfo s : sections) {
            d += (long) ((float) s.getDuration() * s.getSpeed());
          }
          if (player != null) {
            player.seekTo(d);
            if (lrcView != null) {
              lrcView.updateTime(d + 1);
            }
          }
        }
      }, 700);
    }
  }

  /**
   * force is used by the camera switch, where cameraId has changed and the running preview must
   * restart on the other device.
   */
  private boolean startPreview(boolean force) {
    int engineState = getEngineState();

    if (force || engineState != NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTUREPREVIEW) {
      // Restarts only when forced or when the engine is not already in the preview state, so a resume does
      // not restart a running preview. Returns false if the engine refuses to start.
      if (!streamingContext.startCapturePreview(cameraId, 1, 556, null)) {
        return false;
      }
    }
    return true;
  }

  private int getEngineState() {
    return streamingContext.getStreamingEngineState();
  }

  /**
   * The guide player's position takes precedence over the music player's; the result is -1 when
   * neither exists. onRecordingFinished uses it as a section end when the file's duration is
   * unknown.
   */
  private long currentPlaybackPosition() {
    long position = audioPlayer != null ? audioPlayer.getCurrentPosition() : -1L;
    return player != null ? player.getCurrentPosition() : position;
  }

  /**
   * Starts one section: it switches the UI to recording mode, names the file "rec_" plus the time
   * in the shoot folder, posts playback to start right after this handler returns, and starts the
   * engine recording. On success, the section start is stored as a track position and the 100 ms
   * progress loop begins.
   */
  private void startRecording() {
    // With less than half a second left it compiles instead of recording, e.g. at 29600 of 30000
    // ms.
    if (progress + 500 >= maxDuration) {
      compileSections(false);
      return;
    }

    recordEffectView.setVisibility(View.VISIBLE);
    findViewById(R.id.layout_music).setVisibility(View.GONE);
    findViewById(R.id.iv_delete_section).setVisibility(View.GONE);
    recordEffectAnimation.start();
    findViewById(R.id.layout_menu_top).setVisibility(View.INVISIBLE);
    findViewById(R.id.layout_menu_right).setVisibility(View.INVISIBLE);
    findViewById(R.id.layout_sticker).setVisibility(View.INVISIBLE);

    if (canChangeSpeed()) {
      findViewById(R.id.layout_menu_speed).setVisibility(View.INVISIBLE);
    } else {
      findViewById(R.id.layout_menu_speed).setVisibility(View.GONE);
    }

    File storageDir = getShootDir();
    if (!storageDir.exists()) {
      storageDir.mkdir();
    }
    File videoFile = new File(storageDir, "rec_" + System.currentTimeMillis() + ".mp4");
    recordingPath = videoFile.getAbsolutePath();
    // Cleared before starting, so a stopRecording call that arrives while the engine starts can be
    // detected below.
    stopRequested = false;

    // Posting with no delay starts the players on the next pass of the main loop, after the engine
    // has been asked to record.
    uiHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        startPlayback();
      }
    }, 0);

    streamingContext.getCompileVideoBitrateMultiplier();
    // The recording uses a bitrate multiplier of 1.5 and the option gopsize 5.
    streamingContext.setRecordVideoBitrateMultiplier(1.5f);

    Hashtable<String, Object> recordOptions = new Hashtable<>();
    recordOptions.put("gopsize", 5);
    if (!streamingContext.startRecording(recordingPath, 0, recordOptions)) {
      return;
    }

    // A stop that arrived before the engine reported recording found nothing to stop. It is
    // replayed 100 ms later as a too-short stop, so the clip is discarded.
    if (stopRequested) {
      pausePlayback();
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          stopRecording(false, true);
        }
      }, 100);
      return;
    }

    // E.g. progress 8000 and offset 45000 give recordStartProgress 8000 and sectionStartTime
    // 53000.
    sectionStartTime = recordStartProgress = progress;
    sectionStartTime += audioStartOffset;
    progressHandler.removeMessages(0);
    progressHandler.sendEmptyMessageDelayed(0, 100);
  }

  /**
   * Applies the current speed to both players and starts them. The speed is set only on API 23 (M)
   * and later, which also gates the speed menu. At 2.0 the source plays twice as fast while
   * recording.
   */
  private void startPlayback() {
    if (audioPlayer != null) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        android.media.PlaybackParams params = new android.media.PlaybackParams();
        params.setSpeed(speed);
        audioPlayer.setPlaybackParams(params);
      }
      audioPlayer.start();
    }

    if (player != null) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        player.setPlaybackParameters(new PlaybackParameters(speed));
      }
      player.setPlayWhenReady(true);
    }
  }

  /**
   * Pauses both players without moving them, so the next start continues from the same position.
   */
  private void pausePlayback() {
    if (audioPlayer != null) {
      audioPlayer.pause();
    }
    if (player != null) {
      player.setPlayWhenReady(false);
    }
  }

  /**
   * Stops and releases both players and clears the references; called from onDestroy.
   */
  private void releasePlayers() {
    if (audioPlayer != null) {
      audioPlayer.stop();
      audioPlayer.release();
      audioPlayer = null;
    }
    if (player != null) {
      player.stop();
      player.release();
      player = null;
    }
  }

  /**
   * Measures the clip in real time by dividing the progress it added by speed; under 500 ms counts
   * as too short. E.g. at speed 2.0, 800 ms of progress is 400 ms real and is discarded; at 0.5,
   * 300 ms is 600 ms real and is kept.
   */
  private void stopRecordingByTouch(boolean finishAfter) {
    boolean shortRecording = (long) ((progress - recordStartProgress) / speed) < 500;

    stopRecording(finishAfter, shortRecording);
  }

  /**
   * Dims the next button below 5000 ms, the same threshold the next button enforces and the
   * minimum marker shows.
   */
  private void updateNextButton() {
    if (progress < 5000) {
      nextButton.setImageResource(R.drawable.btn_next_camera_dimmed);
    } else {
      nextButton.setImageResource(R.drawable.btn_next_camera);
    }
  }

  /**
   * Called from the engine's recording-finished callback after stopRecording. A kept clip becomes
   * a section: its duration comes from the file divided by 1000 and is used as ms, and its out
   * time is in time + duration × speed, e.g. 53000 + 4000 × 2.0 = 61000. The section is stored in
   * the database. Progress is then rebuilt from all sections, or the sections are compiled if the
   * limit was reached.
   */
  private void onRecordingFinished() {
    if (!tooShort) {
      long recordingDuration = -1;
      NvsAVFileInfo fileInfo = streamingContext.getAVFileInfo(recordingPath);
      if (fileInfo != null) {
        recordingDuration = fileInfo.getDuration() / 1000;
      }

      ShootVideoSectionInfo section = new ShootVideoSectionInfo();
      section.setOrder(sections.size());
      section.setPath(recordingPath);
      section.setSpeed(speed);
      // Fallback chain: with no file info the player position is used; only if that is -1 is the
      // file's metadata read, and if that also fails, the real-time estimate from progress is
      // used.
      sectionEndTime = recordingDuration == -1 ? currentPlaybackPosition() : sectionStartTime + (long) (recordingDuration * speed);
      if (sectionEndTime == -1) {
        try {
          MediaMetadataRetriever retriever = new MediaMetadataRetriever();
          retriever.setDataSource(this, Uri.fromFile(new File(recordingPath)));
          String _duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
          sectionEndTime = sectionStartTime + Long.parseLong(_duration);
          retriever.release();
        } catch (Exception e) {
          Log.e(TAG, "Exception " + e.toString());
          sectionEndTime = sectionStartTime + (long) ((progress - recordStartProgress) / speed);
        }
      }

      section.setDuration(recordingDuration);
      section.setInTime(sectionStartTime);
      section.setOutTime(sectionEndTime);
      sections.add(section);
      // The first section also creates the video row, then reloads the newest row to learn its
      // idx, which every section stores.
      if (sections.size() == 1) {
        videoInfo.setCapture_type(captureType);
        AmazerDbManager.createInstnace(this).addVideo(videoInfo);
        videoInfo = AmazerDbManager.createInstnace(this).getLastVideoInfo();
      }
      section.setVideo_idx(videoInfo.getIdx());

      // The database idx is kept on the section so the delete button can remove its row.
      int idx = AmazerDbManager.createInstnace(this).addSectionInfo(section);
      section.setIdx(idx);

      sectionStartTime = sectionEndTime;

      final long divisor = recordingDuration;
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          View view = new View(CameraDemoActivity_new.this);
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dpToPx(CameraDemoActivity_new.this, 2.2), LinearLayout.LayoutParams.MATCH_PARENT);
          // The marker uses the same per-section margin as restoreSections, computed from the file
          // duration and the current speed.
          layoutParams.leftMargin = (int) (CommonUtils.getScreenWidth(CameraDemoActivity_new.this) * (int) divisor / progressBar.getMax() * speed)
              - (sectionContainer.getChildCount() == 0 ? CommonUtils.dpToPx(CameraDemoActivity_new.this, 1.1) : CommonUtils.dpToPx(CameraDemoActivity_new.this, 2.2));
          view.setLayoutParams(layoutParams);
          view.setBackgroundColor(Color.parseColor("#162347"));
          sectionContainer.addView(view);
        }
      });
    } else {
      // A discarded clip adds no section, and rebuilding progress below drops the ticks it had
      // counted.
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(CameraDemoActivity_new.this, "You need to record at least 1 second.", Toast.LENGTH_SHORT).show();
        }
      }, 10);
    }

    // When the limit stopped the recording, compiling follows 100 ms later; otherwise progress,
    // the bar, the next button and both players move to the end of the kept sections.
    if (finishAfterRecord) {
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          compileSections(false);
        }
      }, 100);
    } else {
      long d = 0;
      for (ShootVideoSectionInfo s : sections) {
        d += (long) ((float) s.getDuration() * s.getSpeed());
      }
      progress = d;
      progressBar.setProgress((int) d);

      updateNextButton();

      if (audioPlayer != null) {
        audioPlayer.seekTo((int) (audioStartOffset + d));
        if (lrcView != null) {
          lrcView.updateTime(audioStartOffset + d + 1);
        }
      }

      if (player != null) {
        player.seekTo(audioStartOffset + d);
        if (lrcView != null) {
          lrcView.updateTime(d + audioStartOffset + 1);
        }
      }
    }
  }

  /**
   * Sets stopRequested first, even when the engine is not recording yet, so a racing
   * startRecording sees it. During a recording it stores finishAfter and tooShort for
   * onRecordingFinished, restores the menus, pauses playback and stops the engine. The progress
   * loop ends by itself once the state changes.
   */
  private void stopRecording(boolean finishAfter, boolean tooShort) {
    stopRequested = true;
    if (getEngineState() != NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTURERECORDING) {
      return;
    }

    finishAfterRecord = finishAfter;
    this.tooShort = tooShort;

    recordEffectAnimation.stop();
    recordEffectView.setVisibility(View.INVISIBLE);

    findViewById(R.id.layout_menu_top).setVisibility(View.VISIBLE);
    findViewById(R.id.layout_menu_right).setVisibility(View.VISIBLE);
    findViewById(R.id.layout_sticker).setVisibility(View.VISIBLE);

    if (canChangeSpeed()) {
      findViewById(R.id.layout_menu_speed).setVisibility(View.VISIBLE);
    }

    findViewById(R.id.iv_delete_section).setVisibility(View.VISIBLE);

    autoRecordMode = false;
    pausePlayback();
    streamingContext.stopRecording();
  }

  /**
   * With canceled true it does nothing. Otherwise it shows the encoding dialog and runs
   * CompileTask, whose onPostExecute dismisses the dialog.
   */
  private void compileSections(boolean canceled) {
    if (!canceled) {
      if (progressDialog == null) {
        progressDialog = new LoadingDialog(this, getString(R.string.post_encoding));
      }
      progressDialog.setMessage(getString(R.string.post_encoding));
      progressDialog.show();
      new CompileTask(sections, audioPath).execute();
    }
  }

  /**
   * Reads the _data column of the first matching row. The cursor is closed in finally even when
   * getColumnIndexOrThrow throws, and null is returned when no row matches.
   */
  public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
    String[] projection = {"_data"};
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Turns a content or file Uri into a file path. Storage documents resolve only on the primary
   * volume, e.g. "primary:DCIM/a.mp4" gives external storage + "/DCIM/a.mp4". Media documents
   * split "video:42" into a table and an id. Plain content Uris go through _data and file Uris
   * return their path; anything else gives null.
   */
  @TargetApi(19)
  public static String getPathFromUri(Context context, Uri uri) {
    boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
      if (isExternalStorageDocument(uri)) {
        String[] split = DocumentsContract.getDocumentId(uri).split(":");
        if ("primary".equalsIgnoreCase(split[0])) {
          return Environment.getExternalStorageDirectory() + "/" + split[1];
        }
      } else if (isDownloadsDocument(uri)) {
        String id = DocumentsContract.getDocumentId(uri);
        // The document id is parsed as a number with Long.valueOf, which throws for a non-numeric
        // id.
        return getDataColumn(context,
            ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null);
      } else if (isMediaDocument(uri)) {
        String[] split = DocumentsContract.getDocumentId(uri).split(":");
        String type = split[0];
        Uri contentUri = null;
        // A media type other than image, video or audio leaves contentUri null for the query.
        if ("image".equals(type)) {
          contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(type)) {
          contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audio".equals(type)) {
          contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
      }
    } else if ("content".equalsIgnoreCase(uri.getScheme())) {
      return getDataColumn(context, uri, null, null);
    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
      return uri.getPath();
    }
    return null;
  }

  /**
   * Returns the shoot's folder. On first use it is created as shoot/<current ms> under the app's
   * external files, and its path is stored in videoInfo, so later calls, saved rows and restores
   * reuse it. The parent folder is created first because mkdir makes only one level.
   */
  final File getShootDir() {
    if (!TextUtils.isEmpty(videoInfo.getDir_path())) {
      return new File(videoInfo.getDir_path());
    }
    File shootRoot = new File(getExternalFilesDir(null), "shoot");
    if (!shootRoot.exists()) {
      shootRoot.mkdir();
    }
    File dir = new File(shootRoot, "" + System.currentTimeMillis());
    if (!dir.exists()) {
      dir.mkdir();
    }
    videoInfo.setDir_path(dir.getAbsolutePath());
    return dir;
  }

  /**
   * Routes picker and editor results. An OK from REQUEST_FINISH closes the camera, and so do a
   * cancelled gallery pick and an OK from the guide contents screen.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_SELECT_VIDEO) {
      if (resultCode == Activity.RESULT_OK) {
        // The picked video's Uri is turned into a file path; when that gives no path, nothing
        // opens.
        String path = getPathFromUri(this, data.getData());
        if (!TextUtils.isEmpty(path)) {
          new File(path);
          Intent i = new Intent(this, VideoEditActivity.class);
          i.putExtra("file_path", path);
          i.putExtra("contest_idx", contestIdx);
          i.putExtra("contest_name", contestName);
          i.putExtra("keyword", keyword);
          startActivityForResult(i, REQUEST_FINISH);
        }
      } else {
        finish();
      }
    } else if (requestCode == REQUEST_SOURCE_SELECT) {
      if (resultCode == RESULT_OK) {
        // The track's duration in ms sizes the trimming bar. The loading views are reset so only
        // the confirm button shows, and then showCutMusic starts the preview.
        audioDuration = data.getLongExtra("duration", 0);
        final String audioPath = data.getStringExtra("file_path");
        coverPath = data.getStringExtra("cover_path");
        if (!TextUtils.isEmpty(audioPath)) {

          final ProgressBar pb = findViewById(R.id.cut_music_progress_loading);
          pb.getIndeterminateDrawable().setColorFilter(
              Color.parseColor("#aadddddd"), android.graphics.PorterDuff.Mode.SRC_ATOP);
          pb.setVisibility(View.GONE);
          findViewById(R.id.tv_cut_music_percent).setVisibility(View.GONE);
          findViewById(R.id.layout_cut_music_ing).setVisibility(View.GONE);
          findViewById(R.id.iv_cut_music_ok).setVisibility(View.VISIBLE);

          showCutMusic(audioPath);
        }
      }
    } else if (requestCode == REQUEST_EDIT_VIDEO) {
      if (resultCode == RESULT_OK) {
        // The edited result is loaded as a plain music track with no lyrics and no range.
        String resultPath = data.getStringExtra("result_path");
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        loadAudioTrack(resultPath, false);
      }
    } else if (requestCode == REQUEST_GUIDE_CONTENTS) {
      if (resultCode == RESULT_OK) {
        finish();
      } else {
        // Returning without OK brings back the menus hidden while the guide screen was on top.
        findViewById(R.id.layout_menu_top).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_menu_right).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_sticker).setVisibility(View.VISIBLE);

        if (canChangeSpeed()) {
          findViewById(R.id.layout_menu_speed).setVisibility(View.VISIBLE);
        }
      }
    } else if (requestCode == REQUEST_FINISH) {
      if (resultCode == RESULT_OK) {
        finish();
      }
    } else if (requestCode == REQUEST_DUET_COMPILE) {
      if (resultCode == RESULT_OK) {
        // A successful duet compile is recorded in lastDuetPath, so a later compile of the same
        // type 1 shoot goes straight to the editor; the editor then opens with the duet file.
        lastDuetPath = duetPath;

        Intent i = new Intent(this, EditVideoActivity.class);

        File outputFile = new File(getShootDir(), "compile_" + System.currentTimeMillis() + ".mp4");
        File thumbS = new File(getShootDir(), "compile_" + System.currentTimeMillis() + ".jpg");

        i.putExtra("capture_type", captureType);
        i.putExtra("duet_path", duetPath);
        i.putExtra("result_path", outputFile.getAbsolutePath());
        i.putExtra("thumbnail_path", thumbS.getAbsolutePath());
        i.putExtra("audio_path", audioPath);
        i.putExtra("video_path", outputFile);
        i.putExtra("audio_idx", audioInfo != null ? audioInfo.getAudio_idx() : audioIdx);
        i.putExtra("thumbnail_path", thumbS);
        i.putExtra("contest_idx", contestIdx);
        i.putExtra("contest_name", contestName);
        i.putExtra("keyword", keyword);

        ShootDataManager.getInstance().clear();
        ShootDataManager.getInstance().setVideoInfo(this.videoInfo);

        startActivityForResult(i, REQUEST_FINISH);
      }
    }
  }

  /**
   * An exception marks the result as cancelled with the "fail" title. The dialog cannot be
   * dismissed except through OK, which finishes the activity.
   */
  final void showResultDialog(final Exception exception, final CharSequence msg) {
    String title;
    if (exception != null) {
      setResult(RESULT_CANCELED, new Intent());
      title = "fail";
    } else {
      title = "success";
    }
    new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            finish();
          }
        }).setCancelable(false).show();
  }

  /**
   * Back closes the innermost overlay first: the sticker notice, then whichever effect panel is
   * open (checked as filter, beauty, sticker, fx), then the timer panel. With nothing open it goes
   * to confirmExit.
   */
  @Override
  public void onBackPressed() {
    if (findViewById(R.id.layout_camera_notice).getVisibility() == View.VISIBLE) {
      findViewById(R.id.layout_camera_notice).setVisibility(View.GONE);
      return;
    }

    if (isFilterVisible()) {
      hideFilterTab(0);
    } else if (isArFilterVisible()) {
      hideFilterTab(1);
    } else if (isStickerFilterVisible()) {
      hideFilterTab(2);
    } else if (isFxFilterVisible()) {
      hideFilterTab(3);
    } else if (isCountdownVisible()) {
      hideCountdown();
    } else {
      confirmExit();
    }
  }

  /**
   * Sets up the engine, the layout and every control, then decides how the shoot begins: a shoot
   * restored from the extras, an unfinished saved shoot, or a new one. The layout depends on the
   * capture type. setupArEffects runs before arFx is appended, and the beauty effect inserted at
   * index 0 later stays ahead of it.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getSupportActionBar().hide();

    // The receiver lets other screens close the camera with the shutdown action.
    LocalBroadcastManager.getInstance(this).registerReceiver(shutdownReceiver, new IntentFilter("com.britevia.amazer.ACTION_CAMERA_SHUTDOWN"));

    streamingContext = NvsStreamingContext.getInstance();
    if (streamingContext == null) {
      // Set the streaming engine's license file path and initialize the streaming engine.
      streamingContext = NvsStreamingContext.init(this, "assets:/SDK_LICENSE_PLACEHOLDER.lic");
    }

    try {
      // Any previous capture or playback on the shared engine is stopped, and errors are ignored.
      streamingContext.stop();
    } catch (Exception e) {
    }

    // The capture type picks the layout, so it is read before setContentView and before any
    // findViewById.
    captureType = getIntent().getIntExtra("capture_type", 0);
    if (captureType == 2) {
      setContentView(R.layout.activity_camera_demo_new_reaction);
    } else {
      setContentView(R.layout.activity_camera_demo_new);
    }
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    sections.clear();

    // A custom sticker button image from the preferences, when one is set, is loaded into the
    // sticker icon.
    String customStickerButtonUrl = AppGlobals.AppPrefs.getStickerButtonUrl(this);
    if (!TextUtils.isEmpty(customStickerButtonUrl)) {
      ImageView iv = (ImageView) findViewById(R.id.iv_sticker);
      Glide.with(this).load(customStickerButtonUrl).into(iv);
    }

    // Intent extras describing the shoot: mode, contest data, guide video URL, music info, privacy
    // and any guide contents.
    mode = getIntent().getIntExtra("type", 0);
    contestIdx = getIntent().getStringExtra("contest_idx");
    contestName = getIntent().getStringExtra("contest_name");
    keyword = getIntent().getStringExtra("keyword");
    videoUrl = getIntent().getStringExtra("video_url");
    audioInfo = getIntent().getParcelableExtra("audio_info");
    isPrivate = getIntent().getBooleanExtra("is_private", false);

    Bundle bundle = getIntent().getBundleExtra("guide_contents");
    if (bundle != null) {
      guideContents = bundle.getParcelableArrayList("contents");
    }

    SdkInitializer.init(getApplicationContext());

    setupArEffects();

    recordEffectView = findViewById(R.id.iv_record_effect);
    recordEffectAnimation = (AnimationDrawable) recordEffectView.getBackground();

    recordButton = (ImageView) findViewById(R.id.iv_record);
    recordButton.setOnClickListener(new RecordClickListener());
    // Hold to record: down starts and up stops with the too-short test. Returning true consumes
    // the touch, so the click listener does not also run. While autoRecordMode is on it returns
    // false, and the view's own handling turns a tap into a click that stops the countdown
    // recording.
    recordButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        if (autoRecordMode) {
          return false;
        }
        Log.e(TAG, "onTouch " + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          startRecording();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          stopRecordingByTouch(false);
        }
        return true;
      }
    });

    // Uses the device language when it is one of AppGlobals.languageCodes, and "en" otherwise.
    String deviceLanguage = Locale.getDefault().getLanguage();
    language = null;
    for (int i = 0; i < AppGlobals.languageCodes.length; i++) {
      if (AppGlobals.languageCodes[i].equals(deviceLanguage)) {
        language = deviceLanguage;
      }
    }
    if (language == null) {
      language = "en";
    }

    nextButton = (ImageView) findViewById(R.id.iv_next);
    // Type 1 gets a square camera area (height = screen width) and no next button; the other types
    // show the 5-second marker at screen width × 5000 / 30000.
    if (captureType == 1) {
      LinearLayout liveWindowLayout = (LinearLayout) findViewById(R.id.layout_livewindow);
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) liveWindowLayout.getLayoutParams();
      params.height = CommonUtils.getScreenWidth(this);
      liveWindowLayout.setLayoutParams(params);
      nextButton.setVisibility(View.GONE);
    } else {
      View progressMin = findViewById(R.id.view_min_progress);
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressMin.getLayoutParams();
      layoutParams.leftMargin = CommonUtils.getScreenWidth(this) * 5000 / PROGRESS_MAX;
      progressMin.setLayoutParams(layoutParams);
      progressMin.setVisibility(View.VISIBLE);
    }

    liveWindow = (NvsLiveWindow) findViewById(R.id.liveWindow);
    // Type 2 shows the camera in a quarter-width 9:16 window whose bottom lines up with the bottom
    // of a 3:4 area centred in the usable height. E.g. width 1080 and usable height 2130: oh =
    // 1080 / 3 × 4 = 1440, w 270, h 480, mm = (2130 − 1440) / 2 = 345, and top margin 1440 + 345 −
    // 480 = 1305.
    if (this.captureType == 2) {
      float oh = CommonUtils.getScreenWidth(this) / 3 * 4;

      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) liveWindow.getLayoutParams();

      int w = CommonUtils.getScreenWidth(this) / 4;
      int h = w * 16 / 9;

      int mm = ((CommonUtils.getScreenHeight(this) - CommonUtils.getStatusBarHeight(this) - CommonUtils.getNavigationBarHeight(this)) - (int) oh) / 2;

      int margin = (int) oh + mm - h;

      layoutParams.width = w;
      layoutParams.height = h;
      layoutParams.topMargin = margin;
      liveWindow.setLayoutParams(layoutParams);
    }

    // The bar starts at 30000 ms until a guide player reports its duration.
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    progressBar.setMax(PROGRESS_MAX);
    sectionContainer = (LinearLayout) findViewById(R.id.layout_progress);

    SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
    seekBar.setVisibility(View.GONE);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    // The on-screen back button asks before leaving in the same way as the system back key.
    findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirmExit();
      }
    });
    streamingContext.setCaptureRecordingDurationCallback(new NvsStreamingContext.CaptureRecordingDurationCallback() {
      @Override
      public void onCaptureRecordingDuration(int deviceIndex, long recordingDuration) {
      }
    });

    streamingContext.setCaptureRecordingStartedCallback(new NvsStreamingContext.CaptureRecordingStartedCallback() {
      @Override
      public void onCaptureRecordingStarted(int deviceIndex) {
      }
    });

    // Half a second after the preview starts, the sticker notice appears until its OK stores the
    // shown flag; tapping the background only hides it for now.
    streamingContext.setCaptureDeviceCallback(new NvsStreamingContext.CaptureDeviceCallback() {
      @Override
      public void onCaptureDevicePreviewStarted(int deviceIndex) {
        uiHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (!AppGlobals.AppPrefs.isCameraStickerNoticeShown(CameraDemoActivity_new.this)) {
              findViewById(R.id.layout_camera_notice).setVisibility(View.VISIBLE);
              findViewById(R.id.layout_camera_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  findViewById(R.id.layout_camera_notice).setVisibility(View.GONE);
                }
              });
              findViewById(R.id.tv_camera_notice_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  findViewById(R.id.layout_camera_notice).setVisibility(View.GONE);
                  AppGlobals.AppPrefs.setCameraStickerNoticeShown(CameraDemoActivity_new.this, true);
                }
              });
            }
          }
        }, 500);
      }

      @Override
      public void onCaptureDeviceCapsReady(int deviceIndex) {

      }

      @Override
      public void onCaptureDevicePreviewResolutionReady(int deviceIndex) {

      }

      @Override
      public void onCaptureDeviceStopped(int deviceIndex) {
      }

      @Override
      public void onCaptureDeviceError(int deviceIndex, int errorCode) {
      }

      @Override
      public void onCaptureRecordingError(int deviceIndex) {
      }

      // The engine reports the end of each recording here; onRecordingFinished then reads the
      // flags stopRecording left.
      @Override
      public void onCaptureRecordingFinished(int deviceIndex) {
        onRecordingFinished();
      }

      @Override
      public void onCaptureDeviceAutoFocusComplete(int deviceIndex, boolean devServSuccess) {

      }
    });

    // When an engine compile finishes, the result is handled like a successful duet compile:
    // lastDuetPath is set and the editor opens. Progress updates the dialog's percentage; a
    // failure dismisses the dialog and shows a toast.
    streamingContext.setCompileCallback(new NvsStreamingContext.CompileCallback() {
      @Override
      public void onCompileFinished(NvsTimeline timeline) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }

        lastDuetPath = duetPath;

        Intent i = new Intent(CameraDemoActivity_new.this, EditVideoActivity.class);
        File outputFile = new File(getShootDir(), "compile_" + System.currentTimeMillis() + ".mp4");
        File thumbS = new File(getShootDir(), "compile_" + System.currentTimeMillis() + ".jpg");

        i.putExtra("duet_path", duetPath);
        i.putExtra("result_path", outputFile.getAbsolutePath());
        i.putExtra("thumbnail_path", thumbS.getAbsolutePath());
        i.putExtra("audio_path", audioPath);
        i.putExtra("audio_idx", audioInfo != null ? audioInfo.getAudio_idx() : audioIdx);
        i.putExtra("thumbnail_path", thumbS);
        i.putExtra("contest_idx", contestIdx);
        i.putExtra("contest_name", contestName);
        i.putExtra("keyword", keyword);

        ShootDataManager.getInstance().clear();
        ShootDataManager.getInstance().setVideoInfo(videoInfo);
        startActivityForResult(i, REQUEST_FINISH);
      }

      @Override
      public void onCompileProgress(NvsTimeline timeline, int percent) {
        if (progressDialog != null) {
          progressDialog.setPercent(percent);
        }
      }

      @Override
      public void onCompileFailed(NvsTimeline timeline) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }

        Toast.makeText(CameraDemoActivity_new.this, "compileFailed !!", Toast.LENGTH_SHORT).show();
      }
    });

    // Check whether any capture device is available.
    if (streamingContext.getCaptureDeviceCount() == 0) {
      return;
    }

    // With no camera, or if the live window cannot be connected, the setup below this point is
    // skipped.
    if (!streamingContext.connectCapturePreviewWithLiveWindow(liveWindow)) {
      return;
    }

    // The default device is 1. With a single back-facing camera, device 0 is used and the switch
    // button is disabled; the switch is enabled only with more than one device.
    cameraId = 1;
    if (streamingContext.getCaptureDeviceCount() > 1) {
      findViewById(R.id.iv_switch).setEnabled(true);
    } else if (streamingContext.getCaptureDeviceCount() == 1) {
      findViewById(R.id.iv_switch).setEnabled(false);
      if (streamingContext.isCaptureDeviceBackFacing(0)) {
        cameraId = 0;
      }
    }

    // The AR effect is appended here; the sliders and sticker choices apply their settings to it.
    arFx = streamingContext.appendBuiltinCaptureVideoFx("AR Effect");

    findViewById(R.id.iv_switch).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // If device 0 faces back and frontCamera is false, device 0 is chosen and frontCamera is
        // set; otherwise device 1 is chosen and the flag cleared. startPreview(true) restarts
        // capture on the new device.
        if (streamingContext.isCaptureDeviceBackFacing(0) && !frontCamera) {
          cameraId = 0;
          frontCamera = true;
        } else {
          cameraId = 1;
          frontCamera = false;
        }
        startPreview(true);
        AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_change_click");
      }
    });

    final ImageView ivFlash = (ImageView) findViewById(R.id.iv_flash);
    ivFlash.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The flash can only be toggled while device 0 is back-facing; otherwise a toast explains
        // why.
        if (!streamingContext.isCaptureDeviceBackFacing(0)) {
          Toast.makeText(CameraDemoActivity_new.this, R.string.is_now_back_camera, Toast.LENGTH_SHORT).show();
          return;
        }
        if (flashOn) {
          flashOn = false;
          streamingContext.toggleFlash(false);

          ivFlash.setImageResource(R.drawable.icn_flash_camera);
        } else {
          flashOn = true;
          streamingContext.toggleFlash(true);

          ivFlash.setImageResource(R.drawable.icn_flash_camera_on);
        }
        AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_flash_click");
      }
    });

    setupFilters();

    // Next is refused while recording or below 5000 ms of progress; otherwise compiling is posted
    // 100 ms later.
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int state = getEngineState();
        if (state == NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTURERECORDING) {
          Toast.makeText(CameraDemoActivity_new.this, R.string.now_recording, Toast.LENGTH_SHORT).show();
          return;
        }

        if (progress < 5000) {
          Toast.makeText(CameraDemoActivity_new.this, R.string.camera_more_5sec, Toast.LENGTH_SHORT).show();
          return;
        }
        AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_next_click");

        uiHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            compileSections(false);
          }
        }, 100);
      }
    });

    // The gallery button is hidden; its listener is wired anyway and picks a video for
    // REQUEST_SELECT_VIDEO.
    findViewById(R.id.iv_gallery).setVisibility(View.GONE);
    findViewById(R.id.iv_gallery).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_SELECT_VIDEO);
      }
    });

    findViewById(R.id.layout_right_filter)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showFilterTab(0);
            AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_filter_click");

          }
        });

    findViewById(R.id.layout_sticker)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showFilterTab(2);
            AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_faceeffect_click");
          }
        });
    setupBeautyPanel();

    findViewById(R.id.layout_right_timer)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            setupCountdown();
            AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_timer_click");
          }
        });

    final TextView tvLyrics = (TextView) findViewById(R.id.tv_right_lyrics);
    findViewById(R.id.layout_right_lyrics).
        setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Toggles the lyric view and the button text; without loaded lyrics it does nothing.
            if (lrcView == null) {
              return;
            }

            AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_cc_click");

            if (lrcView.getVisibility() == View.VISIBLE) {
              lrcView.setVisibility(View.GONE);
              tvLyrics.setText(R.string.camera_right_menu4_off);
            } else {
              lrcView.setVisibility(View.VISIBLE);
              tvLyrics.setText(R.string.camera_right_menu4);
            }
          }
        });

    findViewById(R.id.iv_delete_section)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Deletes the last section after a confirmation; with no sections the button does
            // nothing.
            if (sections == null || sections.size() == 0) {
              return;
            }

            AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_sector_delete_click");

            final androidx.appcompat.app.AlertDialog.Builder ad = new androidx.appcompat.app.AlertDialog.Builder(CameraDemoActivity_new.this);
            ad.setMessage(R.string.camera_section_delete_desc);
            ad.setPositiveButton(R.string.mypage_post_delete, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Clearing lastDuetPath makes the next compile of a duet shoot go through
                // DuetCompileActivity again with the changed sections.
                lastDuetPath = null;

                int count = sectionContainer.getChildCount();
                if (count > 0) {
                  sectionContainer.removeViewAt(count - 1);

                  ShootVideoSectionInfo section = sections.get(sections.size() - 1);
                  // Both players step back by the removed section's duration × speed from where
                  // they are now, e.g. 61000 − 4000 × 2.0 = 53000, and the lyrics follow.
                  if (audioPlayer != null) {
                    long prgPlayer = (long) audioPlayer.getCurrentPosition();
                    int prgAudio = (int) (prgPlayer - (long) (section.getDuration() * section.getSpeed()));

                    audioPlayer.seekTo(prgAudio);

                    if (lrcView != null) {
                      lrcView.updateTime(prgAudio);
                    }
                  }
                  if (player != null) {
                    long prgPlayer = player.getCurrentPosition();
                    long prgVideo = prgPlayer - (long) (section.getDuration() * section.getSpeed());

                    player.seekTo(prgVideo);
                    if (lrcView != null) {
                      lrcView.updateTime(prgVideo);
                    }
                  }

                  // The section leaves the list and the database before progress is rebuilt from
                  // the sections that remain.
                  sections.remove(section);
                  AmazerDbManager.createInstnace(CameraDemoActivity_new.this).deleteSection(section.getIdx());

                  long d = 0;
                  for (ShootVideoSectionInfo s : sections) {
                    d += (long) ((float) s.getDuration() * s.getSpeed());
                  }
                  progress = d;
                  progressBar.setProgress((int) d);

                  updateNextButton();
                }
              }
            });
            ad.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            });
            ad.show();
          }
        });

    final TextView tvSlow = findViewById(R.id.tv_speed_slow);
    final TextView tvNorm = findViewById(R.id.tv_speed_norm);
    final TextView tvFast = findViewById(R.id.tv_speed_fast);

    // Slow sets speed 2.0, normal 1.0 and fast 0.5. The speed scales the playback rate, the
    // progress ticks and each section's share of progress. A change reloads the preview through
    // reloadSpeedPreview.
    tvSlow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tvSlow.setBackgroundResource(R.drawable.camera_slow_on_bg);
        tvSlow.setTextColor(Color.BLACK);
        tvNorm.setBackgroundResource(R.drawable.camera_norm_off_bg);
        tvNorm.setTextColor(Color.WHITE);
        tvFast.setBackgroundResource(R.drawable.camera_fast_off_bg);
        tvFast.setTextColor(Color.WHITE);

        if (speed != 2.0f) {
          speed = 2.0f;
          reloadSpeedPreview();
        }

        AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_speed_slow_click");
      }
    });

    tvNorm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tvSlow.setBackgroundResource(R.drawable.camera_slow_off_bg);
        tvSlow.setTextColor(Color.WHITE);
        tvNorm.setBackgroundResource(R.drawable.camera_norm_on_bg);
        tvNorm.setTextColor(Color.BLACK);
        tvFast.setBackgroundResource(R.drawable.camera_fast_off_bg);
        tvFast.setTextColor(Color.WHITE);

        if (speed != 1.0f) {
          speed = 1.0f;
          reloadSpeedPreview();
        }

        reloadSpeedPreview();

        AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_speed_norm_click");
      }
    });

    tvFast.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tvSlow.setBackgroundResource(R.drawable.camera_slow_off_bg);
        tvSlow.setTextColor(Color.WHITE);
        tvNorm.setBackgroundResource(R.drawable.camera_norm_off_bg);
        tvNorm.setTextColor(Color.WHITE);
        tvFast.setBackgroundResource(R.drawable.camera_fast_on_bg);
        tvFast.setTextColor(Color.BLACK);

        if (speed != 0.5f) {
          speed = 0.5f;
          reloadSpeedPreview();
        }

        reloadSpeedPreview();

        AnalyticsHelper.getInstance(CameraDemoActivity_new.this).logEvent("camera_speed_fast_click");
      }
    });

    // The speed menu is hidden below API 23 and for types 1 and 2, matching the conditions in
    // canChangeSpeed.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || captureType == 1 || captureType == 2) {
      findViewById(R.id.layout_menu_speed).setVisibility(View.GONE);
    }

    // After 700 ms it announces that the camera is open and, if guide contents were passed, opens
    // them without animation. guideShowing keeps the engine running through the pause this causes.
    uiHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          LocalBroadcastManager.getInstance(CameraDemoActivity_new.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_CAMERA_OPEN"));

          if (guideContents != null) {
            guideShowing = true;

            Intent i = new Intent(CameraDemoActivity_new.this, GuideContentsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("contents", guideContents);
            i.putExtra("guide_contents", bundle);
            i.putExtra("contest_idx", contestIdx);
            i.putExtra("contest_name", contestName);
            i.putExtra("keyword", keyword);
            i.putExtra("is_camera", true);
            startActivity(i);
            overridePendingTransition(0, 0);
          }
        } catch (Exception e) {
        }
      }
    }, 700);

    // A shoot passed in the extras is restored first; the return skips the startPreview call
    // below, and onResume starts the preview anyway.
    Bundle shootVideoData = getIntent().getBundleExtra("shoot_video_data");
    if (shootVideoData != null) {
      ShootVideoInfo savedInfo = shootVideoData.getParcelable("shoot_video_info");
      if (savedInfo != null) {
        restoreVideo(savedInfo);
        return;
      }
    }

    // With the shoot_taking flag, the newest unfinished shoot can be continued.
    boolean shootReady = getIntent().getBooleanExtra("shoot_taking", false);

    final ShootVideoInfo lastVideoInfo = AmazerDbManager.createInstnace(this).getLastVideoInfo(0);
    if (lastVideoInfo != null && !lastVideoInfo.isComplete() && shootReady) {
      boolean canceled = false;
      ArrayList<ShootVideoSectionInfo> savedSections = AmazerDbManager.createInstnace(this).getSectionInfos(lastVideoInfo.getIdx());
      // A section with an empty path or a missing file makes the saved shoot unrestorable, and a
      // new shoot starts without asking.
      if (savedSections != null && savedSections.size() > 0) {
        for (ShootVideoSectionInfo s : savedSections) {
          if (!TextUtils.isEmpty(s.getPath())) {
            File f = new File(s.getPath());
            if (!f.exists()) {
              canceled = true;
            }
          } else {
            canceled = true;
          }
        }
      }

      if (!canceled) {
        androidx.appcompat.app.AlertDialog.Builder ad = new androidx.appcompat.app.AlertDialog.Builder(this);
        ad.setTitle(R.string.camera_already_taking_video_title);
        ad.setMessage(R.string.camera_already_taking_video);
        ad.setPositiveButton(R.string.camera_already_taking_video_continue, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            restoreVideo(lastVideoInfo);
          }
        });
        // Deleting drops every saved video, then starts a new shoot.
        ad.setNegativeButton(R.string.mypage_post_delete, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            AmazerDbManager.createInstnace(CameraDemoActivity_new.this).deleteVideoAll();

            setupMusicSelection(false);
          }
        });
        ad.show();
        return;
      }
    }

    // startPreview(false) does nothing when the engine is already previewing, so onResume calling
    // it again is harmless.
    setupMusicSelection(false);
    startPreview(false);
  }

  /**
   * Unregisters the receiver, closes the AR module and the engine, releases both players and sets
   * destroyed, which ends the MusicSeekHandler and DownloadWaitHandler loops. Pending downloads
   * are cancelled, and any error is ignored.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(shutdownReceiver);
    NvsAREffect.finish();
    streamingContext = null;
    NvsStreamingContext.close();
    releasePlayers();
    destroyed = true;
    if (waitThread != null && waitThread.isAlive()) {
      try {
        waitThread.join();
      } catch (InterruptedException e) {
      }
    }
    try {
      if (lrcTask != null) {
        lrcTask.cancel(true);
      }
    } catch (Exception e) {
    }
    try {
      if (videoTask != null) {
        videoTask.cancel(true);
      }
    } catch (Exception e) {
    }
    try {
      if (pendingTask != null) {
        pendingTask.cancel(true);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Stops the engine when leaving, except while the guide contents screen is on top.
   */
  @Override
  public void onPause() {
    super.onPause();
    if (guideShowing) {
      return;
    }
    streamingContext.stop();
  }

  /**
   * Restarts the preview, except on the return from the guide screen, which only clears the flag.
   * The guide player then moves to progress, with the lyrics 1 ms past it.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (guideShowing) {
      guideShowing = false;
      return;
    }
    startPreview(false);
    if (player != null) {
      player.seekTo(progress);
      if (lrcView != null) {
        lrcView.updateTime(progress + 1);
      }
    }
  }

  /**
   * Asks for confirmation only when sections exist, with a different message for a private shoot;
   * otherwise it finishes at once.
   */
  private void confirmExit() {
    if (sections != null) {
      if (sections.size() > 0) {
        androidx.appcompat.app.AlertDialog.Builder ad = new androidx.appcompat.app.AlertDialog.Builder(this);
        if (isPrivate) {
          ad.setMessage(R.string.camera_finish_realy_desc_private);
        } else {
          ad.setMessage(R.string.camera_finish_realy_desc);
        }
        ad.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        });
        ad.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });
        ad.show();
        return;
      }
    }
    finish();
  }

  /**
   * Speed changes need API 23, capture type 0, and either guide mode or a loaded music path; e.g.
   * mode 0 before any music is picked gives false.
   */
  final boolean canChangeSpeed() {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (mode != 0 || audioPath != null) && captureType == 0;
  }
}
