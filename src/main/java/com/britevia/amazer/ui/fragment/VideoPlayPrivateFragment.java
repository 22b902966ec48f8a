/*
 * Shows one locally stored video from the item passed in the fragment arguments: it sizes and
 * prepares the player, loads the still cut, avatar, flag and badge, and turns hashtags and
 * mentions in the description into links. A share sheet offers four actions: post, edit, save to
 * the public movie folder and delete. Saving is a chain. WatermarkTask renders a PNG overlay,
 * compileVideo re-encodes the video through an Nvs timeline and stores the output path, and
 * SaveVideoTask copies that file. playerReady and playRequested link the player callbacks to
 * resumePlayback and stopPlayback. plainVideoPath links the encoder to the save click, and the
 * camera-open receiver is registered in onCreateView and unregistered in onDestroyView.
 */
package com.britevia.amazer.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog;
import com.britevia.amazer.data.AdminSelectInfo;
import com.britevia.amazer.data.AmazerDbManager;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ShootVideoInfo;
import com.britevia.amazer.data.ShootVideoSectionInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.SearchTagActivity;
import com.britevia.amazer.ui.TypeKitBaseActivity;
import com.britevia.amazer.ui.VideoPlayActivity2;
import com.britevia.amazer.ui.VideoUploadActivity2;
import com.greenfrvr.hashtagview.HashtagView;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.sithagi.countrycodepicker.CountryFinder;
import com.alvevik.cardstack.ExoSimplePlayerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import org.json.JSONObject;

/**
 * The fragment is its own click listener, and onClick dispatches on view id. Its arguments bundle
 * must hold "battleitem_info" before the view is created, since populateViews reads that item
 * right away.
 */
public class VideoPlayPrivateFragment extends Fragment implements View.OnClickListener {
    /**
     * Returns the host activity through getActivity, which yields null while the fragment is
     * detached. Late callers such as async tasks and compile callbacks therefore depend on the
     * fragment still being attached.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

    private View rootView;

    private ImageView stillImage;
    private ImageView videoBackImage;

    private ExoSimplePlayerView playerView;

    /**
     * playerReady is set once, by the first ready report from the player. playRequested is set by
     * resumePlayback and cleared by stopPlayback. Together they let a play request that arrives
     * before the player is prepared take effect as soon as it becomes ready.
     */
    private boolean playerReady;
    private boolean playRequested;

    /**
     * Read from the arguments in onCreateView. Almost every method reads it, so it must be set
     * before populateViews runs.
     */
    private BattleItemInfo battleItem;
    private String trackingTag;
    private boolean isMyPage;
    private boolean isProfilePopup;

    /**
     * Passed to preparePlayer, and also decides whether the still image is hidden when the player
     * first reports ready.
     */
    private boolean autoPlay;

    /**
     * Output paths written by compileVideo when it finishes: hasWatermarkParam true stores into
     * watermarkVideoPath, false into plainVideoPath. The save click checks plainVideoPath to
     * choose between encoding first and copying straight away.
     */
    private String watermarkVideoPath;
    private String plainVideoPath;

    /**
     * Set true in WatermarkTask.onPreExecute and cleared by the compile finished or failed
     * callbacks.
     */
    private boolean encoding;
    /**
     * Loading dialog shown by the edit row. Within this class only cameraOpenReceiver dismisses
     * it.
     */
    private AlertDialog progressDialog;

    /**
     * Closes the edit row's loading dialog when the camera-open local broadcast arrives. The
     * dismiss is guarded because the dialog exists only after the edit row has been clicked.
     */
    private BroadcastReceiver cameraOpenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.britevia.amazer.ACTION_CAMERA_OPEN".equals(intent.getAction())) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Engine state for one compile. compileVideo creates the timeline and track, and both compile
     * callbacks remove the timeline and drop the context reference.
     */
    private NvsStreamingContext streamingContext;
    private NvsTimeline timeline = null;
    private NvsVideoTrack videoTrack = null;

    public VideoPlayPrivateFragment() {
        new Handler();
    }

    /**
     * Copies battleItem into the views, wires click handlers and link handlers, and defers player
     * preparation until the first layout pass, when the player view has its size.
     */
    private void populateViews() {

        playerView = rootView.findViewById(R.id.player_view);
        try {
            // Width and height arrive as strings. A null or non-numeric value throws, and the
            // empty catch leaves the layout height unchanged.
            int width = Integer.parseInt(battleItem.getWidth());
            int height = Integer.parseInt(battleItem.getHeight());

            if (width > 0 && height > 0) {
                // Only landscape or square videos get a computed height, namely screen width times
                // height divided by width. For example, a 1080-pixel-wide screen and a 1920x1080
                // video give 1080*1080/1920 = 607 with integer division. Portrait videos keep the
                // layout's own height.
                if (width >= height) {
                    int realHeight = CommonUtils.getScreenWidth(getLifecycleActivity()) * height / width;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerView.getLayoutParams();
                    layoutParams.height = realHeight;
                    playerView.setLayoutParams(layoutParams);
                }
            }
        } catch (Exception e) {
        }

        stillImage = rootView.findViewById(R.id.iv_still_img);
        videoBackImage = rootView.findViewById(R.id.iv_video_back);

        // The still cut is decoded as a bitmap with DATA disk caching. Both listener methods
        // return false, so Glide still applies its normal handling and sets the image or error
        // into the target.
        Glide.with(this)
                .asBitmap()
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .load(battleItem.getStillcut())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(stillImage);

        // The same still cut, limited to 300x300 and center-cropped, fills the background image
        // behind the player.
        Glide.with(this).load(battleItem.getStillcut())
                .apply(new RequestOptions().override(300, 300).centerCrop())
                .into(videoBackImage);

        HashtagView hashtagView = (HashtagView) rootView.findViewById(R.id.hashtags);
        hashtagView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.font_roboto_bold));
        List<String> tagList = new ArrayList<>();
        String contestName = battleItem.getContest_name();
        // Server fields can hold the literal text "null", so it is rejected alongside empty
        // values. The contest name becomes the first tag, with one leading "#" removed.
        if (!TextUtils.isEmpty(contestName) && !"null".equals(contestName)) {
            tagList.add(contestName.startsWith("#") ? contestName.substring(1) : contestName);
        }

        String hashTag = battleItem.getSuggest_tags();
        if (!TextUtils.isEmpty(hashTag) && !"null".equals(hashTag)) {
            // Suggested tags are joined by the "§t§" marker, and each piece loses one leading "#".
            // For example, "#dance§t§fun" yields "dance" and "fun".
            String[] hashs = hashTag.split("\\§t\\§");
            if (hashs != null) {
                for (int i = 0; i < hashs.length; i++) {
                    String hashtag = hashs[i];
                    if (hashtag.startsWith("#")) {
                        hashtag = hashtag.substring(1);
                    }
                    tagList.add(hashtag);
                }
            }
        }
        // Routes a tag click by substring containment. The contest name is checked first, then the
        // project name. A matching branch sends the origin index when it is non-empty and not
        // "null", otherwise the item's own index. Any other tag becomes a keyword search. Every
        // branch passes the tag as the title.
        hashtagView.addOnTagClickListener((item) -> {
            String hashTag1 = (String) item;

            String hashTagProjectName = battleItem.getProject_name();
            String hashTagContestName = battleItem.getContest_name();
            String hashTagSuggestTags = battleItem.getSuggest_tags();

            Intent intent = new Intent(getLifecycleActivity(), SearchTagActivity.class);
            if (!TextUtils.isEmpty(hashTagContestName) && hashTagContestName.contains(hashTag1)) {
                intent.putExtra("contest_idx", !TextUtils.isEmpty(battleItem.getOrigin_contest_idx()) && !"null".equals(battleItem.getOrigin_contest_idx()) ? battleItem.getOrigin_contest_idx() : battleItem.getContest_idx());
                intent.putExtra("title", hashTag1);
            } else if (!TextUtils.isEmpty(hashTagProjectName) && hashTagProjectName.contains(hashTag1)) {
                intent.putExtra("project_idx", !TextUtils.isEmpty(battleItem.getOrigin_project_idx()) && !"null".equals(battleItem.getOrigin_project_idx()) ? battleItem.getOrigin_project_idx() : battleItem.getProject_idx());
                intent.putExtra("title", hashTag1);
            } else {
                intent.putExtra("keyword", hashTag1);
                intent.putExtra("title", hashTag1);
            }
            startActivity(intent);
        });
        hashtagView.setVisibility(View.GONE);

        TextView contentDesc = rootView.findViewById(R.id.tv_desc);
        String content = battleItem.getThankmsg();
        // Only the literal text "null" is blanked. A real null is passed to setText as it is.
        contentDesc.setText((content != null && content.equals("null")) ? "" : content);

        // Styles hashtag matches in the description: -1 is opaque white as an ARGB int, and a
        // highlight alpha of 0 removes the press highlight. Clicking a hashtag opens a keyword
        // search with the matched text.
        Link hashTagLink = new Link(Pattern.compile("#\\w+"));
        hashTagLink.setTextColor(-1);
        hashTagLink.setUnderlined(false);
        hashTagLink.setHighlightAlpha(0f);
        hashTagLink.setBold(true);
        hashTagLink.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String hashTag) {
                Intent intent = new Intent(getLifecycleActivity(), SearchTagActivity.class);
                intent.putExtra("keyword", hashTag);
                intent.putExtra("title", hashTag);
                startActivity(intent);
            }
        });

        Link mentionLink = new Link(Pattern.compile("@\\w+"));
        mentionLink.setTextColor(-1);
        mentionLink.setUnderlined(false);
        mentionLink.setHighlightAlpha(0f);
        mentionLink.setBold(true);
        mentionLink.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String userTag) {
                try {
                    String userTagData = battleItem.getUser_tag_data();
                    String userId = new JSONObject(userTagData).optString(userTag);
                    if (!TextUtils.isEmpty(userId)) {
                        Intent intent = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                        intent.putExtra("user_id", userId);
                        VideoPlayPrivateFragment.this.startActivity(intent);
                    }
                } catch (Exception e) {

                }
            }
        });

        // The links are applied to the text already set on contentDesc, so setText has to happen
        // before build.
        LinkBuilder linkifyBuilder = LinkBuilder.on(contentDesc)
                .addLink(hashTagLink)
                .addLink(mentionLink);
        linkifyBuilder.build();

        ImageView profileImage = rootView.findViewById(R.id.iv_profile_img);
        TextView profileNickname = rootView.findViewById(R.id.tv_profile_nickname);
        // Falls back to the default avatar when the image address is empty, ends in "null", or
        // equals the bare upload base address with no file name. Both branches load at 100x100.
        if (!TextUtils.isEmpty(battleItem.getProfile_img()) && !battleItem.getProfile_img().endsWith("null") && !battleItem.getProfile_img().equals("https://cdn.videoapp.example/up")) {
            Glide.with(this).load(battleItem.getProfile_img()).apply(new RequestOptions().override(100, 100)).into(profileImage);
        } else {
            Glide.with(this).load("https://cdn.videoapp.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(profileImage);
        }
        ImageView countryView = rootView.findViewById(R.id.iv_country);
        // The flag drawable comes from the item's country value.
        countryView.setImageDrawable(CountryFinder.getFlagDrawable(getLifecycleActivity(), battleItem.getCountry()));

        profileNickname.setText(battleItem.getNickname());
        // Nickname and avatar clicks go to the profile case in onClick.
        profileNickname.setOnClickListener(this);
        profileImage.setOnClickListener(this);

        if (!TextUtils.isEmpty(battleItem.getLatest_badge()) && !"null".equals(battleItem.getLatest_badge())) {
            ImageView badgeImage = rootView.findViewById(R.id.iv_badge);
            badgeImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(battleItem.getLatest_badge()).into(badgeImage);
        }

        // The best label appears only when best_yn is exactly "Y". Its text comes from the stored
        // preferences.
        if ("Y".equals(battleItem.getBest_yn())) {
            TextView bestText = rootView.findViewById(R.id.tv_best);
            bestText.setText(AppGlobals.AppPrefs.getVideoBestTitle(getLifecycleActivity()));
            bestText.setVisibility(View.VISIBLE);
        }
        ImageView followButton = rootView.findViewById(R.id.iv_follow);
        // INVISIBLE keeps the follow button's layout space while hiding it, unlike GONE.
        followButton.setVisibility(View.INVISIBLE);

        rootView.findViewById(R.id.iv_share).setOnClickListener(this);

        playerView.setIsVideoPlay(true);
        // preparePlayer is called only after the player view has been laid out. The first flag and
        // the listener removal together make the preparation run a single time.
        playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            boolean first = true;

            @Override
            public void onGlobalLayout() {
                if (first) {
                    first = false;
                    playerView.preparePlayer(battleItem.getVideo(), new ExoSimplePlayerView.PlaybackListener() {
                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onBuffering() {

                        }

                        @Override
                        public void onReady() {
                            // Only the first ready report acts. Later ready reports skip the play
                            // and volume setup.
                            if (!playerReady) {
                                if (playerView != null) {
                                    // Starts playback only if resumePlayback already asked for it.
                                    // Otherwise resumePlayback plays later, because playerReady is
                                    // now true.
                                    if (playRequested) {
                                        playerView.play();
                                    }
                                    playerView.setVolume(1.0f);
                                }
                                playerReady = true;
                                if (autoPlay) {
                                    stillImage.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onVideoSize(int width, int height, float unAppliedRotationDegrees) {
                        }

                        @Override
                        public void onEnded() {
                        }

                        @Override
                        public void onUnknownState() {

                        }
                    }, autoPlay, 1.0f);

                    playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Shows the share sheet and makes a tap on the container itself hide it again. The row clicks
     * are bound separately in bindShareClicks.
     */
    private void showShareLayout() {
        rootView.findViewById(R.id.layout_share).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideShareLayout();
            }
        });
    }

    public void hideShareLayout() {
        rootView.findViewById(R.id.layout_share).setVisibility(View.GONE);
    }

    /**
     * Starts an asynchronous re-encode of srcVideoPath into outputFileVideoPath through an Nvs
     * timeline and returns at once. The result comes through the compile callback, which updates
     * the dialog, stores the path and reports to callback.
     */
    private void compileVideo(Context context,
                              String srcVideoPath,
                              String watermarkImagePath,
                              String outputFileVideoPath,
                              boolean hasWatermarkParam,
                              LoadingDialog dialog,
                              ActionCallback callback) {

        // Whether a watermark is added depends on the current user's watermark_yn, not on
        // hasWatermarkParam. It is added unless a user is present and the flag is "N", and the
        // same choice sets the size cap below.
        boolean hasWatermark = true;
        UserInfo userInfo = MainActivity.userInfo;
        if (userInfo != null) {
            String watermark = userInfo.getWatermark_yn();
            if ("N".equals(watermark)) {
                hasWatermark = false;
            }
        }

        // Reuses an existing streaming context. If there is none, it initialises one from a
        // license file in assets.
        streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null) {
            streamingContext = NvsStreamingContext.init(context, "assets:/YOUR_LICENSE_FILE.lic", 0);
        }

        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        NvsAVFileInfo avFileInfo = streamingContext.getAVFileInfo(srcVideoPath);
        NvsSize videoRes = avFileInfo.getVideoStreamDimension(0);
        int videoRotation = avFileInfo.getVideoStreamRotation(0);
        // Caps the longer side at 720 with a watermark or 1280 without, keeping the aspect ratio.
        // For example, 1920x1080 with a watermark becomes 720x405, and 1080x1920 without one
        // becomes 720x1280.
        int maxSize = hasWatermark ? 720 : 1280;
        int outVideoWidth = videoRes.width;
        int outVideoHeight = videoRes.height;
        if (outVideoWidth > maxSize || outVideoHeight > maxSize) {
            if (outVideoWidth >= outVideoHeight) {
                // intValue truncates, so 720*1080/1920 = 405.0 gives 405.
                outVideoHeight = Double.valueOf((maxSize * outVideoHeight) / (double) outVideoWidth).intValue();
                outVideoWidth = maxSize;
            } else {
                outVideoWidth = Double.valueOf((maxSize * outVideoWidth) / (double) outVideoHeight).intValue();
                outVideoHeight = maxSize;
            }
        }

        // Rotation codes 1 and 3 swap width and height. For example, a capped 720x1280 with code 1
        // yields a 1280x720 timeline.
        int realWidth = (videoRotation == 1 || videoRotation == 3) ? outVideoHeight : outVideoWidth;
        int realHeight = (videoRotation == 1 || videoRotation == 3) ? outVideoWidth : outVideoHeight;

        // width rounded up to a multiple of 4, height to an even number
        while (realWidth % 4 != 0) {
            realWidth++;
        }

        while (realHeight % 2 != 0) {
            realHeight++;
        }

        videoEditRes.imageWidth = realWidth;
        videoEditRes.imageHeight = realHeight;
        // Square pixels at 25 frames per second, with audio at 44100 Hz in two channels.
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 2;
        timeline = streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
        // One video track holds the source as its only clip, so the timeline duration used by
        // compileTimeline is that clip's length.
        videoTrack = timeline.appendVideoTrack();
        videoTrack.appendClip(srcVideoPath);

        if (hasWatermark == true) {
            int watermarkPosition = 3;
            // The watermark image is placed over the full output size. Its last two arguments are
            // 10 and 5, in an order that depends on which side is longer, and a square frame gets
            // 5 and 5.
            timeline.addWatermark(watermarkImagePath, realWidth, realHeight, 1, watermarkPosition, realWidth > realHeight ? 10 : 5, realWidth < realHeight ? 10 : 5);
        }

        // Progress goes to the dialog when one was given. Both the finished and failed callbacks
        // dismiss the dialog, report to callback, clear encoding, remove the timeline and drop the
        // context reference, so the next compile fetches the instance again.
        streamingContext.setCompileCallback(new NvsStreamingContext.CompileCallback() {
            @Override
            public void onCompileProgress(NvsTimeline nvsTimeline, int progress) {
                if (dialog != null) {
                    dialog.setPercent(progress);
                }
            }

            @Override
            public void onCompileFinished(NvsTimeline nvsTimeline) {
                // The caller's flag decides which field receives the file. saveVideo passes false,
                // so its output lands in plainVideoPath.
                if (hasWatermarkParam) {
                    watermarkVideoPath = outputFileVideoPath;
                } else {
                    plainVideoPath = outputFileVideoPath;
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                encoding = false;

                streamingContext.removeTimeline(timeline);
                streamingContext = null;
            }

            @Override
            public void onCompileFailed(NvsTimeline nvsTimeline) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.onFailure();
                }
                encoding = false;

                streamingContext.removeTimeline(timeline);
                streamingContext = null;
            }
        });
        // Compiles the whole timeline, from 0 to its duration, into the output path.
        streamingContext.compileTimeline(timeline, 0, timeline.getDuration(), outputFileVideoPath, 2, 2, 0);
    }

    /**
     * Returns false whenever the host's checkAmazerPermission reports false. The listener shows a
     * toast for the rationale case, offers the app settings page for permanent denial, and re-runs
     * this check on grant. The user then has to tap the save row again, because only the check
     * itself re-runs.
     */
    private boolean checkStoragePermission() {
        if (!((VideoPlayActivity2) getLifecycleActivity()).checkAmazerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, false, new TypeKitBaseActivity.PermissionListener() {
            @Override
            public void onPermissionRationale() {
                Toast.makeText(getLifecycleActivity(), R.string.pick_video_need_permission, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionDeniedPermanently() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setMessage(R.string.pick_video_need_permission_never);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getLifecycleActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        // Opens the app details settings with request code 32. onActivityResult
                        // only forwards results to super.
                        startActivityForResult(intent, 32);
                    }
                });
                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                builder.show();
            }

            @Override
            public void onPermissionGranted() {
                checkStoragePermission();
            }
        }
        )) {
            return false;
        }
        return true;
    }

    /**
     * Encodes with the intro flag false, so the finished file is stored in plainVideoPath.
     */
    private void saveVideo(ActionCallback callback) {
        generateWatermark(callback, false);
    }

    /**
     * Does nothing at all when the item's video path is not an existing local file: no dialog
     * appears and callback is never called. Otherwise it starts WatermarkTask with the absolute
     * path and the display id.
     */
    private void generateWatermark(ActionCallback callback, boolean withIntro) {

        String videoPath = battleItem.getVideo();
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            String userTag = getUserDisplayId();

            new WatermarkTask(callback, withIntro).execute(videoFile.getAbsolutePath(), userTag);
        }
    }

    /**
     * Prefers the item id, then the nickname, then "unknown", and rejects empty values and the
     * text "null" at each step. For example, id "null" with nickname "abc" gives "abc". The result
     * prefixes the generated file names.
     */
    private String getUserDisplayId() {
        String userTag = null;
        if (!TextUtils.isEmpty(battleItem.getId()) && !"null".equals(battleItem.getId())) {
            userTag = battleItem.getId();
        } else if (!TextUtils.isEmpty(battleItem.getNickname()) && !"null".equals(battleItem.getNickname())) {
            userTag = battleItem.getNickname();
        }
        if (userTag == null) {
            userTag = "unknown";
        }
        return userTag;
    }

    /**
     * All five share sheet controls dispatch through onClick.
     */
    private void bindShareClicks() {
        rootView.findViewById(R.id.layout_share1).setOnClickListener(this);
        rootView.findViewById(R.id.layout_share2).setOnClickListener(this);
        rootView.findViewById(R.id.layout_share3).setOnClickListener(this);
        rootView.findViewById(R.id.layout_share4).setOnClickListener(this);
        rootView.findViewById(R.id.tv_share_cancel).setOnClickListener(this);
    }

    /**
     * Lets the host find out whether the share sheet is currently shown.
     */
    public boolean isShareLayoutVisible() {
        return rootView.findViewById(R.id.layout_share).getVisibility() == View.VISIBLE;
    }

    public void pausePlayer() {
        // The null check matters because releasePlayer sets playerView to null.
        if (playerView != null) {
            playerView.pause();
            Log.e("videoapp.player", "pause Player();");
        }
    }

    /**
     * Stops and then releases the player, then drops the reference so later pausePlayer calls do
     * nothing.
     */
    public void releasePlayer() {
        if (playerView != null) {
            playerView.stop();
            playerView.release();
            playerView = null;
        }
    }

    /**
     * true flashes the tutorial layout for 600 ms and makes it visible when the animation starts.
     * false fades it out over 1200 ms after a 1000 ms delay and sets it GONE at the end.
     * Exceptions from the view lookups are swallowed.
     */
    public void showTutorial(final boolean fisrt) {
        try {
            if (fisrt) {
                YoYo.with(Techniques.Flash)
                        .duration(600)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                rootView.findViewById(R.id.layout_tutorial).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .playOn(rootView.findViewById(R.id.layout_tutorial));
            } else {
                YoYo.with(Techniques.FadeOut)
                        .duration(1200)
                        .delay(1000)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {
                                    rootView.findViewById(R.id.layout_tutorial).setVisibility(View.GONE);
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .playOn(rootView.findViewById(R.id.layout_tutorial));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Records the request and hides the still image. Playback starts here if the player is already
     * ready, otherwise in the player's first ready report.
     */
    public void resumePlayback() {
        playRequested = true;
        stillImage.setVisibility(View.GONE);
        if (playerReady) {
            playerView.play();
        }
    }

    /**
     * Clears the request so a later first ready report will not start playback, shows the still
     * image again and pauses.
     */
    public void stopPlayback() {
        playRequested = false;
        stillImage.setVisibility(View.VISIBLE);
        playerView.pause();
    }

    /**
     * Only forwards to super. Request codes 32 and 42 get no handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_share:
                showShareLayout();
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("private_video_play_more_click");
                break;
            case R.id.tv_share_cancel:
                hideShareLayout();
                break;
            case R.id.layout_share1: {
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("private_video_play_post");
                // Opens the upload screen for the first stored video row matching the item's
                // user_content_idx. It passes the path, audio, contest and the whole row as a
                // parcelable, uses request code 42, and does nothing when there are no rows.
                AmazerDbManager dbManager = AmazerDbManager.createInstnace(getLifecycleActivity());
                ArrayList<ShootVideoInfo> videoInfoArrayList = dbManager.getVideoInfo(battleItem.getUser_content_idx());
                if (videoInfoArrayList != null && videoInfoArrayList.size() > 0) {
                    ShootVideoInfo videoInfo = videoInfoArrayList.get(0);
                    Intent intent = new Intent(getLifecycleActivity(), VideoUploadActivity2.class);
                    intent.putExtra("file_path", videoInfo.getPath());
                    intent.putExtra("audio_idx", videoInfo.getAudio_idx());
                    intent.putExtra("is_library", false);
                    intent.putExtra("contest_idx", videoInfo.getCategory_idx());
                    intent.putExtra("contest_name", videoInfo.getCategory_name());
                    Bundle data = new Bundle();
                    data.putParcelable("shoot_video_info", videoInfo);
                    intent.putExtra("shoot_video_data", data);
                    startActivityForResult(intent, 42);
                }
            }
            break;
            case R.id.layout_share2: {
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("private_video_play_edit");
                AmazerDbManager dbManager = AmazerDbManager.createInstnace(getLifecycleActivity());
                ArrayList<ShootVideoSectionInfo> sectionInfoArrayList = dbManager.getSectionInfos(battleItem.getUser_content_idx());
                if (sectionInfoArrayList != null && sectionInfoArrayList.size() > 0) {
                    boolean hasAllFiles = true;
                    // Every section needs a non-empty path pointing to an existing file. A single
                    // broken section stops the edit with a toast. When there are no section rows
                    // at all, this check is skipped.
                    for (ShootVideoSectionInfo sectionInfo : sectionInfoArrayList) {
                        if (TextUtils.isEmpty(sectionInfo.getPath())) {
                            hasAllFiles = false;
                        } else if (new File(sectionInfo.getPath()).exists() == false) {
                            hasAllFiles = false;
                        }
                    }
                    if (hasAllFiles == false) {
                        Toast.makeText(getLifecycleActivity(), "Section files broken. this video can't edit.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                AmazerDbManager dbManager2 = AmazerDbManager.createInstnace(getLifecycleActivity());
                ArrayList<ShootVideoInfo> videoInfoArrayList = dbManager2.getVideoInfo(battleItem.getUser_content_idx());
                if (videoInfoArrayList != null && videoInfoArrayList.size() > 0) {
                    ShootVideoInfo videoInfo = videoInfoArrayList.get(0);
                    if (videoInfo != null) {
                        // The loading dialog is kept in the field so that cameraOpenReceiver can
                        // dismiss it when the camera-open broadcast arrives. It is shown only when
                        // a video row exists.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                        builder.setMessage(R.string.progress_loading);
                        progressDialog = builder.show();
                    }
                }
            }
            break;
            case R.id.layout_share3:
                // When permission is missing, the click ends here and the user must tap again.
                if (!checkStoragePermission()) {
                    return;
                }

                if (TextUtils.isEmpty(plainVideoPath)) {
                    // encode first, then click again to save the encoded file
                    saveVideo(
                            new ActionCallback() {
                                @Override
                                public void onSuccess() {
                                    // Runs only after compileVideo has stored plainVideoPath. The
                                    // re-entered onClick therefore skips the encoding branch and
                                    // goes on to copy. If encoding fails, nothing further happens.
                                    view.performClick();
                                }

                                @Override
                                public void onFailure() {
                                }
                            }
                    );
                    return;
                }
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("private_video_play_save");
                // Copies the encoded file into the public movie folder. Success shows a toast, and
                // failure is silent.
                new SaveVideoTask(new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(getLifecycleActivity(), R.string.posted_finish_save_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure() {

                    }
                }).execute();
                break;
            case R.id.layout_share4: {

                // On confirmation, deletes the first stored row, clears its directory while
                // ignoring errors, sends the upload action as a local broadcast and finishes the
                // host. With no row, the dialog just closes.
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setMessage(R.string.private_video_popup_delete_desc);
                builder.setPositiveButton(R.string.mypage_post_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("private_video_play_delete");
                        AmazerDbManager dbManager = AmazerDbManager.createInstnace(getLifecycleActivity());
                        ArrayList<ShootVideoInfo> videoInfoArrayList = dbManager.getVideoInfo(battleItem.getUser_content_idx());
                        if (videoInfoArrayList != null && videoInfoArrayList.size() > 0) {
                            ShootVideoInfo videoInfo = videoInfoArrayList.get(0);
                            dbManager = AmazerDbManager.createInstnace(getLifecycleActivity());
                            dbManager.deleteVideo(videoInfo.getIdx());
                            try {
                                CommonUtils.clearDirectory(new File(videoInfo.getDir_path()), true);
                            } catch (Exception e) {
                            }
                            LocalBroadcastManager.getInstance(getLifecycleActivity()).sendBroadcast(new Intent("com.britevia.amazer.ACTION_VIDEO_UPLOAD"));
                            getLifecycleActivity().finish();
                        }
                    }
                });
                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
            break;
            case R.id.iv_profile_img:
            case R.id.tv_profile_nickname:
                // Stops when the guest popup is shown. Otherwise it logs the event with the
                // tracking tag. From my page or a profile popup it finishes the host instead of
                // opening another ProfilePopupActivity.
                if (CommonUtils.showGuestPopup(getLifecycleActivity())) {
                    return;
                }
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("videopop_action_profile", trackingTag);
                if (isMyPage || isProfilePopup) {
                    getLifecycleActivity().finish();
                } else {
                    Intent intent = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                    intent.putExtra("user_id", battleItem.getUser_idx());
                    startActivity(intent);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused if the view is created again. The arguments are
        // still re-read and populateViews re-runs every time, which rebinds all the listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_play_private, container, false);
        }
        Bundle bundle = getArguments();
        // getArguments must not be null here. The item parcel, tracking tag and the three flags
        // all come from fixed keys.
        battleItem = getArguments().getParcelable("battleitem_info");
        trackingTag = getArguments().getString("tracking");
        isMyPage = getArguments().getBoolean("is_mypage", false);
        isProfilePopup = getArguments().getBoolean("is_profilepopup", false);
        autoPlay = getArguments().getBoolean("is_autoplay", false);
        AdminSelectInfo adminSelectInfo = getArguments().getParcelable("admin_info");
        int position = getArguments().getInt("position", -1);

        populateViews();

        bindShareClicks();

        // Paired with the unregister in onDestroyView, so each view lifetime registers the
        // receiver exactly once.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(cameraOpenReceiver, new IntentFilter("com.britevia.amazer.ACTION_CAMERA_OPEN"));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the player first, so pausePlayer and later callers find playerView null, then
        // unregisters the receiver before super tears down the view.
        releasePlayer();

        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(cameraOpenReceiver);

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Completion hooks for encoding and saving. For SaveVideoTask they run from onPostExecute, on
     * the main thread.
     */
    public interface ActionCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Runs in two phases. The background phase measures the video and renders the overlay PNG, and
     * onPostExecute then starts compileVideo. The execute arguments are the video path followed by
     * the user tag.
     */
    public class WatermarkTask extends AsyncTask<String, Void, Void> {
        private String sourcePath;
        private String userTag;
        private String watermarkPath;
        private LoadingDialog progressDialog;
        private ActionCallback callback;
        private boolean hasIntroParam;

        public WatermarkTask(ActionCallback callback, boolean hasIntroParam) {
            this.callback = callback;
            this.hasIntroParam = hasIntroParam;
        }

        @Override
        protected Void doInBackground(String... params) {
            sourcePath = params[0];
            userTag = params[1];

            // These defaults remain only when the metadata read fails and no player view is left
            // to ask, or when parsing fails before both values are set.
            int width = 480;
            int height = 640;
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(getLifecycleActivity(), Uri.fromFile(new File(sourcePath)));
                String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                width = Integer.parseInt(widthStr);
                height = Integer.parseInt(heightStr);
                try {
                    String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    int rotation = Integer.parseInt(rotationStr);
                    // A 90 or 270 degree rotation swaps the sides. For example, a 1920x1080 stream
                    // tagged with rotation 90 is treated as 1080x1920.
                    if (rotation == 90 || rotation == 270) {
                        int temp = width;
                        width = height;
                        height = temp;
                    }
                } catch (Exception e) {
                }
                retriever.release();
            } catch (Exception e) {
                try {
                    if (retriever != null)
                        retriever.release();
                } catch (Exception e2) {
                }
                // Falls back to the player's video size, swapped when the player view itself is
                // rotated by 90 or 270.
                if (playerView != null) {
                    width = playerView.getVideoWidth();
                    height = playerView.getVideoHeight();
                    try {
                        float rotation = playerView.getRotation();
                        if (rotation == 90 || rotation == 270) {
                            int temp = width;
                            width = height;
                            height = temp;
                        }
                    } catch (Exception e1) {
                    }
                }
            }
            try {
                Bitmap bitmap;
                // The intro flag selects the cropped share image. Both variants draw "@" followed
                // by the tag.
                if (hasIntroParam) {
                    bitmap = CommonUtils.createShareImageCropped(getLifecycleActivity(), width, height, "@" + userTag, true);
                } else {
                    bitmap = CommonUtils.createShareImage(getLifecycleActivity(), width, height, "@" + userTag);
                }

                // The PNG goes to the app's external files folder as tag_millis.png. watermarkPath
                // is set only when savePng succeeds, so a failure leads onPostExecute to the toast
                // branch.
                File pngFile = new File(getLifecycleActivity().getExternalFilesDir(null), userTag + "_" + System.currentTimeMillis() + ".png");
                if (CommonUtils.savePng(bitmap, pngFile.getAbsolutePath())) {
                    watermarkPath = pngFile.getAbsolutePath();
                }
                // The bitmap is recycled after saving. An exception before that point leaves
                // watermarkPath empty.
                bitmap.recycle();
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The MP4 uses the same folder and naming scheme. The dialog and callback are handed
            // to compileVideo, which then owns dismissing the dialog and reporting. On the failure
            // branch the callback is not called.
            if (!TextUtils.isEmpty(watermarkPath)) {
                File mp4File = new File(getLifecycleActivity().getExternalFilesDir(null), userTag + "_" + System.currentTimeMillis() + ".mp4");
                compileVideo(getLifecycleActivity(), sourcePath, watermarkPath, mp4File.getPath(), hasIntroParam, progressDialog, callback);
            } else {
                Toast.makeText(getLifecycleActivity(), "make watermark fail!", Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Sets the encoding flag and shows the loading dialog on the main thread before the
            // background work starts.
            encoding = true;
            progressDialog = new LoadingDialog(getLifecycleActivity(), getString(R.string.post_encoding));
            progressDialog.show();
        }
    }

    /**
     * Copies the file at plainVideoPath into the public Movies/Amazer folder, requests a media
     * scan and reports the result through the callback.
     */
    public class SaveVideoTask extends AsyncTask<String, Void, Void> {
        private LoadingDialog progressDialog;
        private ActionCallback callback;
        private boolean saved;

        public SaveVideoTask(ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            // mkdirs is called without checking its result. A folder that already exists causes no
            // problem.
            File dstFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES
                    + "/Amazer");
            dstFile.mkdirs();
            String userTag = getUserDisplayId();
            // plainVideoPath must already be set. The save click only starts this task after
            // checking that it is not empty.
            File encodedFile = new File(plainVideoPath);
            File targetFile = new File(dstFile, userTag + "_" + System.currentTimeMillis() + ".mp4");
            try {
                // A failed copy is logged and reported as a failure afterwards.
                CommonUtils.copyFile(encodedFile, targetFile);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The scan request is sent whether or not the copy succeeded.
            getLifecycleActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                    + targetFile.getAbsolutePath())));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (callback != null) {
                // saved is true only when copyFile returned without an IOException.
                if (saved) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is shown before the copy starts and dismissed in onPostExecute.
            progressDialog = new LoadingDialog(getLifecycleActivity(), getString(R.string.upload_video_save));
            progressDialog.show();
        }
    }
}
