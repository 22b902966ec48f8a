/*
 * Previews a video, lets the user choose a start and end time with a range seek bar, collects post
 * text and tag choices, and hands the result to a VideoTrimListener. setVideoURI loads the file
 * into the TextureVideoView and the timeline strip. The player's onPrepared callback reads the
 * duration, and initRange then centres a window of maxDuration on it. Range, seek bar and tap
 * callbacks move startTime and endTime and drive playback. While the video plays, TrimHandler
 * repeatedly pushes the position to the progress listeners, and onPlayPosition pauses at endTime.
 * postVideo either forwards the source path directly or compiles the trimmed range through
 * NvsStreamingContext and forwards the compiled file from the compile callback.
 */
package com.britevia.amazer.ui.trimmer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.VideoThumbs;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.TagInfo;
import com.britevia.amazer.ui.trimmer.view.ProgressBarView;
import com.britevia.amazer.ui.trimmer.view.RangeSeekBarView;
import com.britevia.amazer.ui.trimmer.view.TextureVideoView;
import com.britevia.amazer.ui.trimmer.view.TimeLineView;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import app.feed.TagAdapter;
import app.feed.VideoUploadAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import listener.TrimFinishListener;
import listener.ProgressListener;
import listener.RangeChangeListener;
import listener.VideoTrimListener;
import com.britevia.amazer.common.BackgroundTask;

public class K4LVideoTrimmer extends FrameLayout {
  private static final String TAG = K4LVideoTrimmer.class.getSimpleName();
  /**
   * Byte length of the source file, computed only on the first setVideoURI call while it is still
   * zero.
   */
  private long fileSize;
  /**
   * Constructor context, used for the app's external files directory and the loading dialog.
   */
  private Context context;

  /**
   * Posting message 2 starts the progress loop, which reschedules itself as message 2, so
   * removeMessages(2) stops it. The handler holds the trimmer only weakly, so queued messages do
   * not keep this view reachable.
   */
  private final K4LVideoTrimmer.TrimHandler handler = new K4LVideoTrimmer.TrimHandler(this);
  /**
   * Height is set in initView to the screen width minus 20dp; setTrimType(2) shrinks it further.
   */
  private FrameLayout videoContainer;

  private TextureVideoView videoView;
  private ImageView playIcon;

  private RangeSeekBarView rangeSeekBar;
  private View timeTextLayout;

  private TimeLineView timeLineView;
  private SeekBar topSeekBar;

  /**
   * Created with the no-argument constructor, so it binds to the looper of the thread that builds
   * the view; it is used only for the delayed progress bar reset in onPlayPosition.
   */
  private Handler postHandler = new Handler();

  private ProgressBarView progressBarView;
  private TextView sizeText;
  private TextView selectionText;
  private TextView timeText;
  /**
   * Order matters: index 0 forwards to onPlayPosition and index 1 is progressBarView, and
   * updateProgress(false) calls index 1 alone.
   */
  private List<ProgressListener> progressListeners;

  private Uri videoUri;
  /**
   * startTime and endTime are milliseconds into the video, the unit postVideo compares with the
   * retriever duration and with 5000.
   */
  private int startTime = 0;
  private int endTime = 0;
  /**
   * Starts as the full duration in initRange and becomes endTime minus startTime on each range
   * change; postVideo uses it for the five-second minimum.
   */
  private int selectedLength = 0;
  private int duration = 0;
  /**
   * When true, the next play seeks to startTime first; onPlayPosition sets it again once playback
   * reaches endTime.
   */
  private boolean firstPlay = true;

  private VideoTrimListener trimListener;

  private TrimFinishListener k4lListener;

  private String destinationPath;
  /**
   * Zero until setMaxDuration runs, and initRange reads it when the video is prepared, so it must
   * be set before then.
   */
  private int maxDuration;

  //compile
  private NvsTimeline timeline = null;

  private NvsVideoTrack videoTrack;
  private NvsStreamingContext streamingContext;
  /**
   * Value 2 shows the info layout and thumbnail picker and sends the source file without
   * compiling; other values compile the trimmed range.
   */
  private int trimType = 1;
  /**
   * Stays -1 until the player reports a size; compileVideo reads the file's stream info when
   * either value is still -1.
   */
  private int videoWidth = -1;
  private int videoHeight = -1;

  //layout
  private RecyclerView firstTagList;
  private RecyclerView secondTagList;
  /**
   * Assigned only when setTrimType shows the mission title field, so the title checks in postVideo
   * are skipped while it is null.
   */
  private EditText missionTitleEdit;
  private EditText messageEdit;
  private EditText locationEdit;
  private ArrayList<TagInfo> firstTags = new ArrayList<>();
  private TagAdapter firstTagAdapter;
  private ArrayList<TagInfo> secondTags = new ArrayList<>();
  private TagAdapter secondTagAdapter;
  private LinearLayoutManager thumbLayoutManager;
  private VideoUploadAdapter thumbAdapter;
  private ArrayList<VideoUploadAdapter.VideoItem> thumbs = new ArrayList<>();
  /**
   * Set to the first saved thumbnail by getThumbnails and to the tapped item by the thumbnail
   * list; type-2 posting returns silently while it is null.
   */
  private String selectedThumbPath;
  private LoadingDialog2 loadingDialog;
  private boolean showMissionTitle;
  private ImageView coverView;

  /**
   * Used when the view is inflated from XML; it passes a zero default style attribute.
   */
  public K4LVideoTrimmer(@NonNull Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public K4LVideoTrimmer(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public void setOnTrimVideoListener(VideoTrimListener onTrimVideoListener) {
    this.trimListener = onTrimVideoListener;
  }

  public void setOnK4LVideoListener(TrimFinishListener trimFinishListener) {
    this.k4lListener = trimFinishListener;
  }

  public void setDestinationPath(String path) {
    this.destinationPath = path;
    (new StringBuilder()).append("Setting custom path ").append(this.destinationPath);
  }

  /**
   * Same as setTrimType with no mission title and the title field hidden.
   */
  public void setType(int type) {
    this.setTrimType(type, null, false);
  }

  public void setContestTitle(String title) {
    ((TextView)this.findViewById(R.id.tv_contest_title)).setText(title);
  }

  /**
   * Takes the path of the URI as a file path for both the size label and the cover thumbnail.
   * Sizes above 1000 KB show whole MB using integer division. For example, 5,242,880 bytes is 5120
   * KB, which shows as 5 MB, and 900,000 bytes shows as 878 KB.
   */
  public void setVideoURI(Uri videoURI) {
    this.videoUri = videoURI;
    if (this.fileSize == 0L) {
      this.fileSize = (new File(this.videoUri.getPath())).length();
      long kb = this.fileSize / 1024L;
      if (kb > 1000L) {
        long mb = kb / 1024L;
        this.sizeText.setText(String.format("%s %s", mb, "MB"));
      } else {
        this.sizeText.setText(String.format("%s %s", kb, "KB"));
      }
    }

    // Preparing the player eventually triggers the onPrepared listener registered in
    // initListeners, which sets up the range.
    this.videoView.setVideoUri(this.getContext(), this.videoUri);
    this.videoView.requestFocus();
    this.timeLineView.setVideo(this.videoUri);
    (new K4LVideoTrimmer.CoverBitmapTask()).execute(new Void[0]);
  }

  /**
   * Converts the argument by multiplying it by 1000 into the unit used by startTime and endTime;
   * for example, 60 becomes 60,000.
   */
  public void setMaxDuration(int maxDuration) {
    this.maxDuration = maxDuration * 1000;
  }

  /**
   * Removes the pending progress message before pausing, so the update loop stops along with
   * playback.
   */
  public void pausePlayback() {
    if (this.playIcon != null) {
      this.playIcon.setVisibility(VISIBLE);
    }

    this.handler.removeMessages(2);
    if (this.videoView != null && this.videoView.isPlaying()) {
      this.videoView.pause();
    }

  }

  public void stopVideo() {
    if (this.videoView != null) {
      this.videoView.stopPlayback();
    }

  }

  public void setVideoInformationVisibility(boolean visible) {
    this.timeTextLayout.setVisibility(visible ? VISIBLE : GONE);
  }

  /**
   * Detaches the timeline and drops the context reference, so the next compileVideo fetches the
   * instance again; exceptions are only printed.
   */
  public void releaseStreaming() {
    try {
      if (this.streamingContext != null) {
        this.streamingContext.removeTimeline(this.timeline);
      }

      this.streamingContext = null;
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Works out an output size and reports it through setOutputSize. Only when isPostVideo is true
   * does it build a one-clip timeline trimmed to startTime..endTime and compile it. Example: a
   * 1920x1080 source with rotation 0 scales to 720x405; the width is already a multiple of 4, and
   * the height rounds up to 406. The same source with rotation 1 gives 405x720, which rounds to
   * 408x720. Rotation is only read when the size comes from file info; sizes reported by the
   * player keep rotation 0.
   */
  private final void compileVideo(Context context, String videoPath, long startTime, long endTime, boolean isPostVideo) {
    // Reuses an existing streaming context and initializes one only when getInstance returns null.
    this.streamingContext = NvsStreamingContext.getInstance();
    if (this.streamingContext == null) {
      this.streamingContext = NvsStreamingContext.init(context, "assets:/" + "LICENSE_FILE_PLACEHOLDER" + ".lic", 0);
    }

    NvsVideoResolution videoEditRes = new NvsVideoResolution();
    int videoWidth = this.videoWidth;
    int videoHeight = this.videoHeight;
    int rotate = 0;
    if (videoWidth == -1 || videoHeight == -1) {
      NvsAVFileInfo avFileInfo = this.streamingContext.getAVFileInfo(videoPath);
      NvsSize videoDimension = avFileInfo.getVideoStreamDimension(0);
      rotate = avFileInfo.getVideoStreamRotation(0);
      videoWidth = videoDimension.width;
      videoHeight = videoDimension.height;
    }

    // start - max 720
    int width = videoWidth;
    int height = videoHeight;
    // Scales so the longer side is 720 while keeping the aspect ratio; the fraction is truncated
    // by intValue. Smaller videos keep their size.
    if (videoWidth > 720 || videoHeight > 720) {
      if (videoWidth >= videoHeight) {
        width = 720;
        double heightNew = (double)videoHeight * (double)width / (double)videoWidth;
        height = Double.valueOf(heightNew).intValue();
      } else {
        height = 720;
        double widthNew = (double)videoWidth * (double)height / (double)videoHeight;
        width = Double.valueOf(widthNew).intValue();
      }
    }

    // check rotate
    if (rotate == 1 || rotate == 3) {
      videoWidth = height;
      videoHeight = width;
    } else {
      videoWidth = width;
      videoHeight = height;
    }

    // 4 multiple
    while (videoWidth % 4 != 0) videoWidth++;

    // 2 multiple
    while (videoHeight % 2 != 0) videoHeight++;

    // Reported even when not posting; the untrimmed path in postVideo calls this method with false
    // only to get this size.
    if (this.trimListener != null) {
      this.trimListener.setOutputSize(videoWidth, videoHeight);
    }

    // Without posting there is nothing to encode, so no timeline is created.
    if (!isPostVideo) {
      return;
    }

    videoEditRes.imageWidth = videoWidth;
    videoEditRes.imageHeight = videoHeight;
    videoEditRes.imagePAR = new NvsRational(1, 1);
    // The output timeline uses fixed settings: square pixels, 25 fps, and 44.1 kHz stereo audio.
    NvsRational videoFps = new NvsRational(25, 1);
    NvsAudioResolution audioEditRes = new NvsAudioResolution();
    audioEditRes.sampleRate = 44100;
    audioEditRes.channelCount = 2;
    this.timeline = this.streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
    this.videoTrack = this.timeline.appendVideoTrack();
    NvsClip clip = this.videoTrack.appendClip(videoPath);
    // startTime and endTime are multiplied by 1000 before becoming the clip's trim points, so a
    // 15,000 value becomes 15,000,000.
    clip.changeTrimInPoint(startTime * 1000L, true);
    clip.changeTrimOutPoint(endTime * 1000L, true);

    // A timestamped file in the app's external files directory receives the compiled video.
    final File outputFile = new File(this.context.getExternalFilesDir(null), "video_" + System.currentTimeMillis() + ".mp4");
    this.streamingContext.setCompileCallback(new NvsStreamingContext.CompileCallback() {
      @Override
      public void onCompileFailed(NvsTimeline nvsTimeline) {
        if (trimListener != null) {
          trimListener.onError("encoding fail!");
        }
      }

      @Override
      public void onCompileFinished(NvsTimeline nvsTimeline) {
        // Saves one frame of the compiled file as the cover; coverPath stays null if saving fails
        // or throws.
        String coverPath = null;
        String thumbNailPath = new File(K4LVideoTrimmer.this.context.getExternalFilesDir(null), "stillcut_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        try {
          boolean result = VideoThumbs.saveVideoFrame(outputFile.getAbsolutePath(), thumbNailPath);

          if (result) {
            coverPath = thumbNailPath;
          }
        } catch (Exception e) {
        }

        // Releases the streaming context before any listener call or validation return, so every
        // finished compile frees it.
        releaseStreaming();

        if (trimListener != null) {
          String thanksMsg = K4LVideoTrimmer.this.messageEdit.getText().toString();
          String location = K4LVideoTrimmer.this.locationEdit.getText().toString();
          String missionTitle = "";
          if (K4LVideoTrimmer.this.trimType == 2) {
            if (!TextUtils.isEmpty(thanksMsg) && !TextUtils.isEmpty(thanksMsg.trim())) {
              if (K4LVideoTrimmer.this.missionTitleEdit != null) {
                missionTitle = K4LVideoTrimmer.this.missionTitleEdit.getText().toString();
                Pattern pattern = Pattern.compile("#\\w+");
                if (TextUtils.isEmpty(missionTitle) || !pattern.matcher(missionTitle).find()) {
                  Toast.makeText(K4LVideoTrimmer.this.getContext(), R.string.post_write_missiontitle_fail, Toast.LENGTH_SHORT).show();
                  return;
                }
              }
            } else {
              Toast.makeText(K4LVideoTrimmer.this.getContext(), R.string.upload_video_input_fail, Toast.LENGTH_SHORT).show();
              return;
            }
          }

          String videoTags = "";
          String regionTags = "";
          trimListener.startEditActivity(outputFile.getAbsolutePath(), coverPath, thanksMsg, location, videoTags, regionTags, missionTitle);
        }
      }

      // Compile progress from the SDK is forwarded unchanged to the listener.
      @Override
      public void onCompileProgress(NvsTimeline nvsTimeline, int progress) {
        if (trimListener != null) {
          trimListener.updateProgress(progress);
        }
      }
    });

    // The timeline holds only the trimmed clip, so compiling from 0 to its duration encodes just
    // the selected range; the results arrive through the callback above.
    this.streamingContext.compileTimeline(this.timeline,
        0L,
        this.timeline.getDuration(),
        outputFile.getAbsolutePath(),
        2,
        2,
        0);
  }

  /**
   * Inflates the layout into this view and looks up all child views. initListeners and
   * alignControls run last because they use the views found above, and alignControls needs the
   * range seek bar's thumbs.
   */
  private final void initView(Context context) {
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);
    coverView = findViewById(R.id.iv_video_back);

    this.topSeekBar = (SeekBar)this.findViewById(R.id.handlerTop);
    this.topSeekBar.setVisibility(View.GONE);
    this.progressBarView = (ProgressBarView)this.findViewById(R.id.timeVideoView);
    this.rangeSeekBar = (RangeSeekBarView)this.findViewById(R.id.timeLineBar);
    this.videoView = (TextureVideoView)this.findViewById(R.id.video_loader);
    this.videoContainer = (FrameLayout) this.findViewById(R.id.layout_video);

    LinearLayout.LayoutParams pIv = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
    // Makes the video area almost as tall as the screen is wide, leaving 20dp.
    pIv.height = CommonUtils.getScreenWidth(getContext()) - CommonUtils.dpToPx(getContext(), 20.0);
    videoContainer.setLayoutParams(pIv);

    this.playIcon = (ImageView)this.findViewById(R.id.icon_video_play);
    this.timeTextLayout = this.findViewById(R.id.timeText);
    this.sizeText = (TextView)this.findViewById(R.id.textSize);
    this.selectionText = (TextView)this.findViewById(R.id.textTimeSelection);
    this.timeText = (TextView)this.findViewById(R.id.textTime);
    this.timeLineView = (TimeLineView)this.findViewById(R.id.timeLineView);
    this.initTagLists();
    this.initListeners();
    this.alignControls();
  }

  /**
   * Lazily defaults to the external storage root with a trailing separator when no path was set.
   */
  private String getDestinationPath() {
    if (this.destinationPath == null) {
      this.destinationPath = Environment.getExternalStorageDirectory().getPath() + File.separator;
      (new StringBuilder()).append("Using default path ").append(this.destinationPath);
    }
    return this.destinationPath;
  }

  /**
   * Shows the loading dialog, then on a BackgroundTask job grabs five frames, one at a random time
   * inside each fifth of the video, and saves them as JPEG files. Example: a 10,000 ms video gives
   * an intervalTime of 2000, so frame 2 falls between 4,000,000 and 5,999,000 microseconds. A
   * video shorter than 5 ms gives an intervalTime of 0, which makes nextInt throw; the catch below
   * handles that.
   */
  private final void getThumbnails() {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog2(context);
    }
    loadingDialog.show();

    BackgroundTask.BackgroundJob backgroundJob = new BackgroundTask.BackgroundJob("", 0L, "") {
      @Override
      public void doInBackground() {
        ArrayList<VideoUploadAdapter.VideoItem> items = new ArrayList<>();
        try {
          MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
          mediaMetadataRetriever.setDataSource(K4LVideoTrimmer.this.getContext(), videoUri);

          // The metadata duration in milliseconds is multiplied by 1000, making videoLength
          // microseconds, the unit getFrameAtTime expects.
          int videoLength = Integer.parseInt(mediaMetadataRetriever
              .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;

          // one random capture time inside each fifth of the video
          Random r = new Random();
          int intervalTime = (videoLength / 1000) / 5;
          int captureTime = 0;
          long[] captureTimeArray = new long[5];
          for (int i = 0; i < 5; i++) {
            captureTime = intervalTime * i;
            captureTimeArray[i] = captureTime * 1000 + r.nextInt(intervalTime) * 1000;
          }

          // Each capture time lies inside its own fifth, so the array is already ascending;
          // sorting keeps the thumbnails in time order.
          Arrays.sort(captureTimeArray);
          for (int i = 0; i < 5; i++) {
            // OPTION_CLOSEST_SYNC returns the nearest sync frame, so the image can come from
            // slightly before or after the chosen time.
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(captureTimeArray[i], MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            File thumbNailFile = new File(K4LVideoTrimmer.this.context.getExternalFilesDir(null), "stillcut_" + System.currentTimeMillis() + "_" + i + ".jpg");
            // Only frames that save successfully become items, and only index 0 is marked
            // selected. If the first frame fails, no item is selected and selectedThumbPath keeps
            // its previous value.
            if (CommonUtils.saveBitmap(CommonUtils.convertBitmap(bitmap, false), thumbNailFile.getAbsolutePath())) {
              items.add(new VideoUploadAdapter.VideoItem(thumbNailFile.getAbsolutePath(), i == 0));
              if (i == 0) {
                selectedThumbPath = thumbNailFile.getAbsolutePath();
              }
            }
          }

          mediaMetadataRetriever.release();
        } catch (Throwable throwable) {
          // Errors are passed to the default uncaught exception handler rather than being ignored.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }

        K4LVideoTrimmer.this.showThumbnails(items);
      }
    };
    BackgroundTask.execute(backgroundJob);
  }

  /**
   * Dismisses the dialog, then replaces the thumbnail list only when items is non-empty, so a
   * refresh that gathered nothing keeps the previous thumbnails.
   */
  private final void showThumbnails(final ArrayList<VideoUploadAdapter.VideoItem> items) {
    BackgroundTask.post("", new Runnable() {
      @Override
      public void run() {
        if (loadingDialog != null) {
          loadingDialog.dismiss();
        }

        if (items != null && items.size() > 0) {
          thumbs.clear();
          thumbs.addAll(items);
          thumbAdapter.notifyDataSetChanged();
          thumbLayoutManager.scrollToPosition(0);
        }
      }
    }, 0L);
  }

  /**
   * Prefills the message and location fields from the last saved values, then builds two
   * horizontal lists of fixed tags. Tapping a tag toggles its isCheck flag.
   */
  private final void initTagLists() {
    messageEdit = (EditText)findViewById(R.id.et_thanksmsg);
    if (!TextUtils.isEmpty(AppPrefs.getLastPostThanksMsg(getContext()))) messageEdit.setText(AppPrefs.getLastPostThanksMsg(getContext()));
    locationEdit = (EditText)findViewById(R.id.et_location);
    if (!TextUtils.isEmpty(AppPrefs.getLastPostLocation(getContext()))) locationEdit.setText(AppPrefs.getLastPostLocation(getContext()));
    this.firstTagList = (RecyclerView)this.findViewById(R.id.list1);
    this.firstTagList.setHasFixedSize(true);
    this.firstTagList.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false));
    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_style1)));
    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.style_new1)));
    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_style2)));
    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.style_new2)));
    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_style4)));
    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.style_new3)));
    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_style5)));

    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.style_new4)));
    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.style_new5)));
    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.style_new6)));

    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_style6)));
    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_style7)));
    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_style8)));
    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_style9)));
    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_style10)));
    this.firstTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_style11)));
    this.firstTagAdapter = new TagAdapter(this.getContext(), this.firstTags);
    this.firstTagAdapter.setClickListener(new TagAdapter.TagClickListener() {
      @Override
      public void onTagClick(View view, int position, TagInfo item) {
        // Uses the adapter position to find the tag, flips its flag, then redraws the whole list.
        TagInfo tag = firstTags.get(position);
        if (tag.isCheck) {
          tag.isCheck = false;
        } else {
          tag.isCheck = true;
        }
        firstTagAdapter.notifyDataSetChanged();
      }
    });
    this.firstTagList.setAdapter(this.firstTagAdapter);
    this.secondTagList = (RecyclerView)this.findViewById(R.id.list2);
    this.secondTagList.setHasFixedSize(true);
    this.secondTagList.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false));
    this.secondTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_job1)));
    this.secondTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_job2)));
    this.secondTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_job3)));
    this.secondTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_job4)));
    this.secondTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_job5)));
    this.secondTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_job6)));
    this.secondTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_job7)));
    this.secondTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_job8)));
    this.secondTags.add(new TagInfo(this.getContext().getString(R.string.upload_video_job9)));
    this.secondTags.add(new TagInfo(this.getContext().getString(R.string.job_new1)));
    this.secondTags.add(new TagInfo(this.getContext().getString(R.string.job_new2)));
    this.secondTagAdapter = new TagAdapter(this.getContext(), this.secondTags);
    this.secondTagAdapter.setClickListener(new TagAdapter.TagClickListener() {
      @Override
      public void onTagClick(View view, int position, TagInfo item) {
        TagInfo tag = secondTags.get(position);
        if (tag.isCheck) {
          tag.isCheck = false;
        } else {
          tag.isCheck = true;
        }

        secondTagAdapter.notifyDataSetChanged();
      }
    });
    this.secondTagList.setAdapter(this.secondTagAdapter);
  }

  /**
   * Builds the horizontal thumbnail picker as a single-choice list and starts frame extraction. It
   * runs on each setTrimType(2) call, replacing the adapter each time.
   */
  private final void initThumbList() {
    RecyclerView horizontalList = (RecyclerView) this.findViewById(R.id.list_child);
    thumbLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    horizontalList.setLayoutManager(thumbLayoutManager);
    horizontalList.setHasFixedSize(true);
    thumbAdapter = new VideoUploadAdapter(context, thumbs);
    horizontalList.setAdapter(thumbAdapter);
    thumbAdapter.setListener(new VideoUploadAdapter.VideoSelectListener() {
      @Override
      public void onItemClick(View view, int position, VideoUploadAdapter.VideoItem item) {
        // Tapping the item that is already selected does nothing, so exactly one item stays
        // selected once the thumbnails are shown.
        if (!item.selected) {
          for (int i = 0; i < thumbs.size(); i++) {
            VideoUploadAdapter.VideoItem videoItem = thumbs.get(i);
            if (i == position) {
              videoItem.selected = true;
              selectedThumbPath = videoItem.imageUrl;
            } else {
              videoItem.selected = false;
            }
          }
          thumbAdapter.notifyDataSetChanged();
        }
      }
    });
    getThumbnails();
  }

  /**
   * Insets the timeline and progress bar by the range thumb width, so they span only the track
   * between the thumbs. The top seek bar is inset by half of its own thumb less than that, so its
   * thumb centre reaches the same edges. For example, a thumb width of 30 and a seek thumb of 20
   * give margins of 20.
   */
  private final void alignControls() {
    // Align the top seek bar, timeline and progress bar with the range thumbs
    int thumbWidth = this.rangeSeekBar.getThumbs().get(0).getThumbWidth();
    int halfSeekThumb = this.topSeekBar.getThumb().getMinimumWidth() / 2;
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.topSeekBar.getLayoutParams();
    lp.setMargins(thumbWidth - halfSeekThumb, 0, thumbWidth - halfSeekThumb, 0);
    this.topSeekBar.setLayoutParams(lp);
    lp = (RelativeLayout.LayoutParams) this.timeLineView.getLayoutParams();
    lp.setMargins(thumbWidth, 0, thumbWidth, 0);
    this.timeLineView.setLayoutParams(lp);
    lp = (RelativeLayout.LayoutParams) this.progressBarView.getLayoutParams();
    lp.setMargins(thumbWidth, 0, thumbWidth, 0);
    this.progressBarView.setLayoutParams(lp);
  }

  /**
   * For videos at least maxDuration long, centres a window of maxDuration and moves the thumbs to
   * match. Example: with a duration of 90,000 and a maxDuration of 60,000, the range is 15,000 to
   * 75,000 and the thumbs go to 16 and 83 percent after integer division. Shorter videos select
   * the whole length and leave the thumbs where they are.
   */
  private final void initRange() {
    if (this.duration >= this.maxDuration) {
      this.startTime = this.duration / 2 - this.maxDuration / 2;
      this.endTime = this.duration / 2 + this.maxDuration / 2;
      this.rangeSeekBar.setThumbValue(0, this.startTime * 100 / this.duration);
      this.rangeSeekBar.setThumbValue(1, this.endTime * 100 / this.duration);
    } else {
      this.startTime = 0;
      this.endTime = this.duration;
    }

    this.setProgressBarPosition(this.startTime);
    this.videoView.seekTo(this.startTime);
    this.selectedLength = this.duration;
    this.rangeSeekBar.updateThumbs();
  }

  /**
   * Wires up the progress listeners, the back, post and refresh buttons, tap-to-play on the video,
   * the range and top seek bars, and the player callbacks.
   */
  private final void initListeners() {
    this.progressListeners = new ArrayList<>();
    this.progressListeners.add(new ProgressListener() {
      @Override
      public void onProgressUpdate(int time, int max, float scale) {
        onPlayPosition(time);
      }
    });
    this.progressListeners.add(this.progressBarView);
    this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (k4lListener != null) {
          k4lListener.finishEditing();
        }
      }
    });

    this.findViewById(R.id.tv_post).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        postVideo();
      }
    });

    this.findViewById(R.id.layout_refresh).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getThumbnails();
      }
    });

    // Only a confirmed single tap toggles playback; returning true from onTouch consumes every
    // touch on the video view.
    final GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        K4LVideoTrimmer.this.togglePlayback();
        return true;
      }
    });

    this.videoView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, @NonNull MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
      }
    });
    // Starting a drag pauses playback; each move converts the thumb's percent value into a time.
    this.rangeSeekBar.addRangeChangeListener(new RangeChangeListener() {
      @Override
      public void onSeek(RangeSeekBarView rangeSeekBarView, int thumb, float value) {
        K4LVideoTrimmer.this.onRangeChanged(thumb, value);
      }

      @Override
      public void onSeekStart(RangeSeekBarView rangeSeekBarView, int thumb, float value) {
        K4LVideoTrimmer.this.onRangeStart();
      }

      @Override
      public void onSeekStop(RangeSeekBarView rangeSeekBarView, int thumb, float value) {
      }

      @Override
      public void onRangeCreated(RangeSeekBarView rangeSeekBarView, int thumb, float value) {
      }
    });
    // progressBarView also receives range events directly, besides its slot in progressListeners.
    this.rangeSeekBar.addRangeChangeListener(this.progressBarView);
    this.topSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        K4LVideoTrimmer.this.onSeekProgress(progress, fromUser);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        K4LVideoTrimmer.this.onSeekStart();
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        K4LVideoTrimmer.this.onSeekStop(seekBar);
      }
    });

    // onPrepared is the point where duration becomes known. The range, labels and the
    // onTrimFinished callback all wait for it.
    this.videoView.setListener(new TextureVideoView.PlayerListener() {
      @Override
      public void onPrepared() {
        playIcon.setVisibility(VISIBLE);
        duration = videoView.getDuration();
        initRange();
        updateTimeRangeText();
        setTimeVideo(0);
        if (k4lListener != null) {
          k4lListener.onTrimFinished();
        }
      }

      @Override
      public void onVideoSizeChanged(int width, int height) {
        // Recorded so compileVideo can size the output without reading file info.
        videoWidth = width;
        videoHeight = height;
      }

      // Seeks back to startTime when playback reaches the end of the file.
      @Override
      public void onVideoEnd() {
        resetToStart();
      }
    });
  }

  /**
   * Runs for each progress tick through listener index 0. At or past endTime, it stops the update
   * loop, pauses, and sets firstPlay so the next play restarts at startTime. The bar reset is
   * delayed 100 ms because the same updateProgress pass calls progressBarView next with the
   * current position, which would overwrite an immediate reset.
   */
  private final void onPlayPosition(int time) {
    if (this.videoView == null) {
      return;
    }

    if (time >= endTime) {
      handler.removeMessages(2);
      videoView.pause();
      playIcon.setVisibility(VISIBLE);
      firstPlay = true;
      postHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          progressBarView.onProgressUpdate(0, 0, 0.0F);
        }
      }, 100L);
    } else {
      if (this.topSeekBar != null) {
        this.setProgressBarPosition(time);
      }
      this.setTimeVideo(time);
    }
  }

  /**
   * Does nothing until duration is known, which also avoids dividing by zero. The percent is
   * computed with integer division before the float cast: 4,500 of 9,000 gives 50.0, and 1 of 3
   * gives 33.0.
   */
  private final void updateProgress(boolean all) {
    if (this.duration != 0) {
      int currentPosition = this.videoView.getCurrentPosition();

      if (all) {
        for (ProgressListener listener : this.progressListeners) {
          listener.onProgressUpdate(currentPosition, this.duration, (float)(currentPosition * 100 / this.duration));
        }
      } else {
        // Updates only progressBarView, so seeking never triggers the endTime pause in
        // onPlayPosition.
        this.progressListeners.get(1).onProgressUpdate(currentPosition, this.duration, (float)(currentPosition * 100 / this.duration));
      }
    }
  }

  /**
   * Converts a thumb's 0–100 percent into a time; for example, a value of 25 with a duration of
   * 90,000 gives 22,500. Only the start thumb seeks the video, and thumbs other than 0 and 1
   * change neither time. The top seek bar is then moved back to startTime.
   */
  private final void onRangeChanged(int thumb, float value) {
    if (thumb != 0) {
      if (thumb == 1) {
        this.endTime = (int)((float)this.duration * value / (float)100);
      }
    } else {
      this.startTime = (int)((float)this.duration * value / (float)100);
      this.videoView.seekTo(this.startTime);
    }

    this.setProgressBarPosition(this.startTime);
    this.updateTimeRangeText();
    this.selectedLength = this.endTime - this.startTime;
  }

  private final void onRangeStart() {
    this.handler.removeMessages(2);
    this.videoView.pause();
    this.playIcon.setVisibility(VISIBLE);
  }

  /**
   * Playback restarts from the selection start rather than from 0.
   */
  private final void resetToStart() {
    this.videoView.seekTo(this.startTime);
  }

  /**
   * The top seek bar runs from 0 to 1000, so a progress of 500 with a duration of 90,000 maps to
   * 45,000. User moves outside the selection are clamped to startTime or endTime. The programmatic
   * setProgress call reports fromUser as false, so it does not clamp again.
   */
  private final void onSeekProgress(int seekProgress, boolean fromUser) {
    int progress = (int)(this.duration * seekProgress / 1000L);
    if (fromUser) {
      if (progress < this.startTime) {
        this.setProgressBarPosition(this.startTime);
        progress = this.startTime;
      } else if (progress > this.endTime) {
        this.setProgressBarPosition(this.endTime);
        progress = this.endTime;
      }

      this.setTimeVideo(progress);
    }
  }

  /**
   * Pauses playback and the update loop while the user drags the top seek bar.
   */
  private final void onSeekStart() {
    this.handler.removeMessages(2);
    this.videoView.pause();
    this.playIcon.setVisibility(VISIBLE);
    this.updateProgress(false);
  }

  /**
   * By the time the drag stops, onSeekProgress has already clamped the bar's progress, so the
   * video seeks to a time inside the selection.
   */
  private final void onSeekStop(@NonNull SeekBar seekBar) {
    this.handler.removeMessages(2);
    this.videoView.pause();
    this.playIcon.setVisibility(VISIBLE);
    int progress = (int)(this.duration * seekBar.getProgress() / 1000L);
    this.videoView.seekTo(progress);
    this.setTimeVideo(progress);
    this.updateProgress(false);
  }

  /**
   * Treats the video as trimmed when the start has moved off 0 or the end lies before the
   * duration. Type 2 validates the text fields and forwards the source path with the chosen
   * thumbnail, in both the trimmed and untrimmed cases. Other types compile the trimmed range, or
   * send an untrimmed source with a freshly extracted frame.
   */
  private final void postVideo() {
    if (this.startTime > 0 || this.endTime < this.duration) {
      playIcon.setVisibility(VISIBLE);
      videoView.pause();

      //시간을 구한다
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      retriever.setDataSource(getContext(), videoUri);
      // The container duration from metadata bounds how far the end can be pushed out below.
      long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
      try {
        retriever.release();
      } catch (Exception e) {
      }
      File sourceFile = new File(videoUri.getPath());
      // stretch a selection shorter than 5 seconds
      if (selectedLength < 5000) {
        if ((duration - endTime) > (5000 - selectedLength)) {
          endTime = endTime + (5000 - selectedLength);
        } else if (startTime > (5000 - selectedLength)) {
          startTime = startTime - (5000 - selectedLength);
        }
      }

      String thanksMsg = K4LVideoTrimmer.this.messageEdit.getText().toString();
      String location = K4LVideoTrimmer.this.locationEdit.getText().toString();
      String missionTitle = "";
      // The type-2 path hands over the untouched source path; startTime and endTime are not
      // applied.
      if (trimType == 2) {
        if (TextUtils.isEmpty(thanksMsg) || TextUtils.isEmpty(thanksMsg.trim())) {
          Toast.makeText(getContext(), R.string.upload_video_input_fail, Toast.LENGTH_SHORT).show();
          return;
        }

        if (missionTitleEdit != null) {
          missionTitle = missionTitleEdit.getText().toString();
          Pattern p = Pattern.compile("#\\w+");
          if (TextUtils.isEmpty(missionTitle)) {
            Toast.makeText(getContext(), R.string.post_write_missiontitle_fail, Toast.LENGTH_SHORT).show();
            return;
          } else if (!p.matcher(missionTitle).find()) {
            Toast.makeText(getContext(), R.string.post_write_missiontitle_fail, Toast.LENGTH_SHORT).show();
            return;
          }
        }

        // Returns without a message while no thumbnail has been extracted and saved yet.
        String thumbNailPath = selectedThumbPath;
        if (thumbNailPath == null) {
          return;
        }

        if (trimListener != null) {
          trimListener.startEditActivity(videoUri.getPath(), thumbNailPath, thanksMsg, location, "", "", missionTitle);
        }
      } else {
        // Other types show a progress dialog and compile; the listener gets the compiled file
        // later in onCompileFinished.
        if (trimListener != null) {
          trimListener.showProgressDialog();
        }

        compileVideo(getContext(), videoUri.getPath(), startTime, endTime, true);
      }
    } else {
      // 동영상을 다듬지 않은경우에는 그대로 올린다.
      if (this.trimListener != null) {
        // The text fields are read only when a listener exists, since nothing is sent otherwise.
        String thanksMsg = K4LVideoTrimmer.this.messageEdit.getText().toString();
        String location = K4LVideoTrimmer.this.locationEdit.getText().toString();
        String missionTitle = "";
        String thumbNailPath;

        if (trimType == 2) {
          if (TextUtils.isEmpty(thanksMsg) || TextUtils.isEmpty(thanksMsg.trim())) {
            Toast.makeText(getContext(), R.string.upload_video_input_fail, Toast.LENGTH_SHORT).show();
            return;
          }
          if (missionTitleEdit != null) {
            missionTitle = missionTitleEdit.getText().toString();
            Pattern p = Pattern.compile("#\\w+");
            if (TextUtils.isEmpty(missionTitle)) {
              Toast.makeText(getContext(), R.string.post_write_missiontitle_fail, Toast.LENGTH_SHORT).show();
              return;
            } else if (!p.matcher(missionTitle).find()) {
              Toast.makeText(getContext(), R.string.post_write_missiontitle_fail, Toast.LENGTH_SHORT).show();
              return;
            }
          }

          thumbNailPath = selectedThumbPath;
          if (thumbNailPath == null) {
            return;
          }
        } else {
          // Extracts a cover frame from the source file; the path becomes null if saving fails or
          // throws.
          File thumbnailFile = new File(getContext().getExternalFilesDir(null), "stillcut_" + System.currentTimeMillis() + ".jpg");
          thumbNailPath = thumbnailFile.getAbsolutePath();
          try {
            boolean result = VideoThumbs.saveVideoFrame(videoUri.getPath(), thumbnailFile.getAbsolutePath());
            if (!result) {
              thumbNailPath = null;
            }
          } catch (Exception e) {
            thumbNailPath = null;
          }
        }

        // Passing false here only computes and reports the output size, without encoding, before
        // the source path is forwarded.
        compileVideo(getContext(), videoUri.getPath(), startTime, endTime, false);
        trimListener.startEditActivity(videoUri.getPath(), thumbNailPath, thanksMsg, location, "", "", missionTitle);
      }
    }
  }

  private final void updateTimeRangeText() {
    this.selectionText.setText(String.format("%s %s - %s %s", CommonUtils.formatTime(this.startTime), "s", CommonUtils.formatTime(this.endTime), "s"));
  }

  /**
   * Maps a time to the top seek bar's 0–1000 scale using long math, so large positions times 1000
   * cannot overflow int. For example, 22,500 of 90,000 gives 250. The call is skipped while
   * duration is 0.
   */
  private final void setProgressBarPosition(int position) {
    if (this.duration > 0) {
      long seekProgress = (long)position * 1000L / (long)this.duration;
      this.topSeekBar.setProgress((int)seekProgress);
    }

  }

  private final void setTimeVideo(int position) {
    this.timeText.setText(String.format("%s %s", CommonUtils.formatTime(position), "s"));
  }

  /**
   * The progress message is posted before start. This works because the handler runs the message
   * later on the same looper, when isPlaying already reflects start. Only the first play after
   * preparation or after reaching endTime seeks to startTime.
   */
  private final void togglePlayback() {
    if (this.videoView.isPlaying()) {
      this.playIcon.setVisibility(VISIBLE);
      this.handler.removeMessages(2);
      this.videoView.pause();
    } else {
      this.playIcon.setVisibility(GONE);
      if (this.firstPlay) {
        this.firstPlay = false;
        this.videoView.seekTo(this.startTime);
      }
      this.handler.sendEmptyMessage(2);
      this.videoView.start();
    }
  }

  /**
   * Type 2 hides the tag layout, shows the info layout, and narrows the video area with 51.8dp
   * side margins and a height of 70 percent of the remaining width. The mission title text is
   * shown either way; the edit field only when showMissionTitle is true. Type 2 also starts
   * thumbnail extraction, which reads videoUri, so setVideoURI should be called first. Other types
   * relabel the post button.
   */
  public void setTrimType(int trimType, String missionTitle, boolean showMissionTitle) {
    this.trimType = trimType;
    this.showMissionTitle = showMissionTitle;
    if (trimType == 2) {
      findViewById(R.id.layout).setVisibility(GONE);
      findViewById(R.id.layout_info).setVisibility(VISIBLE);
      LinearLayout.LayoutParams pIv = (LinearLayout.LayoutParams) this.videoContainer.getLayoutParams();
      pIv.leftMargin = CommonUtils.dpToPx(context, 51.8);
      pIv.rightMargin = CommonUtils.dpToPx(context, 51.8);
      pIv.height = (CommonUtils.getScreenWidth(getContext()) - CommonUtils.dpToPx(getContext(), 103.6)) * 7 / 10;
      this.videoContainer.setLayoutParams(pIv);
      final TextView titleText = (TextView) findViewById(R.id.tv_mission_title);
      final View view = findViewById(R.id.line_mission_title);
      if (this.showMissionTitle) {
        missionTitleEdit = (EditText) findViewById(R.id.et_mission_title);
        missionTitleEdit.setVisibility(VISIBLE);
        titleText.setText(missionTitle);
        view.setVisibility(VISIBLE);
      } else {
        findViewById(R.id.et_mission_title).setVisibility(GONE);
        titleText.setText(missionTitle);
        view.setVisibility(GONE);
      }
      initThumbList();
    } else {
      findViewById(R.id.layout_info).setVisibility(GONE);
      ((TextView) findViewById(R.id.tv_post)).setText(R.string.upload_next);
    }
  }

  /**
   * Loads a cover bitmap for the source path off the UI thread and shows it only when one was
   * returned.
   */
  private class CoverBitmapTask extends AsyncTask<Void, Void, Void> {
    private Bitmap coverBitmap;

    @Override
    protected Void doInBackground(Void... params) {
      this.coverBitmap = VideoThumbs.getVideoThumbnail(context, videoUri.getPath());
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      if (this.coverBitmap != null) {
        coverView.setImageBitmap(this.coverBitmap);
      }
    }
  }

  // Keeps pushing the playback position to the progress listeners while the video plays
  private static class TrimHandler extends Handler {
    @NonNull
    private final WeakReference<K4LVideoTrimmer> trimmerRef;

    TrimHandler(K4LVideoTrimmer view) {
      this.trimmerRef = new WeakReference<>(view);
    }

    /**
     * Each message pushes the current position to all progress listeners, then schedules another
     * message 10 ms later while the video is still playing. The loop ends when playback stops, the
     * trimmer has been collected, or isPlaying throws.
     */
    @Override
    public void handleMessage(Message msg) {
      K4LVideoTrimmer trimmer = this.trimmerRef.get();
      if (trimmer != null && trimmer.videoView != null) {
        trimmer.updateProgress(true);
        try {
          if (trimmer.videoView.isPlaying()) {
            this.sendEmptyMessageDelayed(2, 10L);
          }
        } catch (Exception e) {
        }
      }
    }
  }
}
