/*
 * Shows one video page. onCreateView reads a BattleItemInfo and flags from the arguments, and
 * initViews binds the profile, description, like, follow, reply, gift and admin controls; the
 * player is prepared after the first layout pass. Likes and follows change battleItem at once, go
 * to the server and are announced by local broadcasts, and a hosting VideoPlayActivity2 also hears
 * of follows and admin picks. Sharing is lazy: a share tap first downloads the video, burns in a
 * watermark through WatermarkTask and compileWatermarkVideo, stores the output path, then clicks
 * the same view again. onDestroyView logs play time and frees the player, receiver and cover
 * animation.
 */
package com.britevia.amazer.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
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
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.FileDownloadTask;
import com.britevia.amazer.common.ImageZoomHelper;
import com.britevia.amazer.common.LanguageTranslator;
import com.britevia.amazer.common.LoadingDialog;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.data.AdminSelectInfo;
import com.britevia.amazer.data.AudioInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.data.retrofit.AudioParentInfo;
import com.britevia.amazer.data.retrofit.GiftListParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.request.FollowRequest;
import com.britevia.amazer.network.request.LikeRequest;
import com.britevia.amazer.ui.AdminSelectActivity;
import com.britevia.amazer.ui.AudioDetailActivity;
import com.britevia.amazer.ui.CommentsActivity_new;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.SearchTagActivity;
import com.britevia.amazer.ui.TypeKitBaseActivity;
import com.britevia.amazer.ui.VideoPlayActivity2;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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
import app.model.Challenge;
import dialogs.ReportDialog;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoPlayFragment extends BaseAvailableFragment implements View.OnClickListener
{

    /**
     * Set in initViews and set to null by releasePlayer, so the callbacks and public methods below
     * check it for null before using it.
     */
    private ExoSimplePlayerView playerView;

    /**
     * The item this page shows, read from the "battleitem_info" argument. Like and follow taps
     * change its fields directly, so the redraws and the broadcasts that follow read the updated
     * values.
     */
    private BattleItemInfo battleItem;
    /**
     * Analytics value sent with the follow, like, reply and profile events, and passed on to the
     * comments screen.
     */
    private String trackingName;
    /**
     * Screen name passed to logPlayView when releasePlayer logs the session.
     */
    private String fromScreen;

    /**
     * True when opened from my page or from a profile popup. A profile tap then closes this screen
     * instead of opening another profile.
     */
    private boolean isMypage;
    private boolean isProfilePopup;

    /**
     * Read from "is_autoplay". It is passed to preparePlayer, and on first readiness it decides
     * whether the still image is hidden and a view is reported.
     */
    private boolean autoPlay;
    /**
     * Set by onVideoPaused and cleared by onVideoResumed. When the player first becomes ready
     * while this is true, onReady calls play.
     */
    private boolean pausedByUser;
    /**
     * Page index from the "position" argument, -1 when absent. applyFollowState ignores updates
     * whose source position equals it, and the follow tap sends it to the activity's applyFollow.
     */
    private int position;

    /**
     * Still frame shown over the player until playback begins; videoBackImage gets a 300×300
     * center-cropped copy of the same still.
     */
    private ImageView stillImage;
    private ImageView videoBackImage;

    private AppCompatImageButton translateButton;
    private TextView descText;

    private TextView likeCountText;
    private ImageView likeImage;
    /**
     * True while the heart animation runs. Like taps are ignored meanwhile, so the count and the
     * request cannot change twice before the animation redraws the UI.
     */
    private boolean heartAnimating;
    /**
     * Set after any follow tap. A profile tap on my page or in a profile popup hands the follow
     * state back to the caller only when this is set.
     */
    private boolean followChanged;
    /**
     * Guards onReady so its start logic runs once per prepare. It also lets onVideoPaused call
     * play only after the player has been ready.
     */
    private boolean videoStarted;

    /**
     * Wall-clock start of playback, set on first readiness. -1 means playback never started, and
     * releasePlayer then skips the play log.
     */
    private long startTime = -1;
    /**
     * Incremented each time playback reaches its end, and logged as the replay count.
     */
    private long replayCount = 0;

    private View rootView;
    /**
     * Endless rotation of the audio cover. It is kept so showAudioCover can cancel an earlier one
     * and onDestroyView can stop it.
     */
    private ObjectAnimator coverRotation;

    /**
     * Account chosen in the admin picker; the admin like and follow buttons send their requests
     * with its user index.
     */
    private AdminSelectInfo adminInfo;

    private ImageZoomHelper zoomHelper;

    public VideoPlayFragment() {
        new Handler();
        // pinch gesture listener; created but never attached to a view
        new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                int action = ev.getAction() & MotionEvent.ACTION_MASK;
                boolean pinchPrepared = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_POINTER_DOWN;
                boolean consumed = v == playerView && pinchPrepared;
                if (zoomHelper.onTouchEvent(ev) && getLifecycleActivity() instanceof VideoPlayActivity2) {
                    ((VideoPlayActivity2) getLifecycleActivity()).setPagerInterceptTouch(true);
                }
                return consumed;
            }
        };
        new ArrayList<>();
        new ArrayList<>();
    }


    /**
     * Audio metadata from loadAudioInfo with the CDN prefixes already applied. It stays null until
     * a response arrives that carries an audio index.
     */
    private AudioInfo audioInfo;

    /**
     * Local paths of the watermarked copies, filled by compileWatermarkVideo. The plain one serves
     * the message, email, save, facebook and other shares, and the cropped one serves instagram.
     * An empty path is what makes a share tap build the file first.
     */
    private String shareVideoPath;
    private String instagramVideoPath;

    /**
     * Refreshes the coin balance on ACTION_COIN_REFRESH, but only after a balance has been loaded
     * once (myCoin other than -1). It is registered in onCreateView and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver coinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.britevia.amazer.ACTION_COIN_REFRESH".equals(intent.getAction())) {
                if (myCoin != -1) {
                    getMyCoin();
                }
            }
        }
    };

    /**
     * -1 means no balance has been fetched yet; showGiftLayout then fetches it with a loading
     * dialog.
     */
    private int myCoin = -1;

    /**
     * Silent refresh that shows no loading dialog.
     */
    private void getMyCoin() {
        loadCoinBalance(false);
    }

    /**
     * Opens the report dialog for this item's author and content as a child fragment.
     */
    private void onReportClicked(View view) {
        new ReportDialog(mAvailableContext, battleItem.getUser_idx(), "video", battleItem.getContent_idx())
                .show(getChildFragmentManager(), "dialog_singo");
    }

    /**
     * Fetches audio metadata for this content. Failures, and responses without an audio index,
     * leave audioInfo untouched, so no cover appears.
     */
    private void loadAudioInfo() {
        ApiClient.getInstance(getLifecycleActivity()).getApi().getContentMeta(battleItem.getUser_content_idx()).enqueue(new Callback<AudioParentInfo>() {
            @Override
            public void onResponse(Call<AudioParentInfo> call, Response<AudioParentInfo> response) {
                if (response.isSuccessful() && response.code() == 200 && response.body().getData() != null) {
                    AudioInfo data = response.body().getData();
                    if (!TextUtils.isEmpty(data.getAudio_idx())) {
                        audioInfo = data;
                        // The server sends relative paths, and each is joined to its CDN base; an
                        // empty path becomes null. Example: a cover path "/a/b.jpg" becomes the
                        // image CDN base followed by "/a/b.jpg".
                        audioInfo.setAudio_cover_path(!TextUtils.isEmpty(audioInfo.getAudio_cover_path())
                                ? "https://cdn.clips.example/up" + audioInfo.getAudio_cover_path() : null);
                        audioInfo.setSubtitle(!TextUtils.isEmpty(audioInfo.getSubtitle())
                                ? "https://video.clips.example/videos" + audioInfo.getSubtitle() : null);
                        audioInfo.setVideo(!TextUtils.isEmpty(audioInfo.getVideo())
                                ? "https://video.clips.example/videos" + audioInfo.getVideo() : null);
                        showAudioCover();
                    }
                }
            }

            @Override
            public void onFailure(Call<AudioParentInfo> call, Throwable t) {
            }
        });
    }

    /**
     * Shows the spinning audio cover when audioInfo has a cover path. Any exception, such as a
     * missing view, is swallowed, so the rest of the page keeps working.
     */
    private void showAudioCover() {
        AudioInfo info = audioInfo;
        if (info == null) {
            return;
        }
        try {
            String coverPath = info.getAudio_cover_path();
            if (!TextUtils.isEmpty(coverPath)) {
                rootView.findViewById(R.id.layout_cover).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layout_cover).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("video_play_cover_click");
                        String playingAudioIdx;
                        // When the hosting player activity was opened for this same audio index,
                        // finishing returns the user there instead of stacking another
                        // AudioDetailActivity on top.
                        if (getLifecycleActivity() instanceof VideoPlayActivity2) {
                            playingAudioIdx = ((VideoPlayActivity2) getLifecycleActivity()).getAudioIdx();
                        } else {
                            playingAudioIdx = null;
                        }
                        if (!TextUtils.isEmpty(playingAudioIdx) && audioInfo != null && playingAudioIdx.equals(audioInfo.getAudio_idx())) {
                            getLifecycleActivity().finish();
                            return;
                        }
                        Intent intent = new Intent(getLifecycleActivity(), AudioDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("audio_info", audioInfo);
                        intent.putExtra("data", bundle);
                        startActivity(intent);
                    }
                });
                CircleImageView coverImage = (CircleImageView) rootView.findViewById(R.id.iv_cover_img);
                Glide.with(getLifecycleActivity()).load(coverPath).into(coverImage);
                // One full turn every 12 seconds, repeating without end, at
                // a constant speed.
                if (coverRotation != null) {
                    // Cancelling first keeps a single animator driving the cover when this method
                    // runs again.
                    coverRotation.cancel();
                }
                ObjectAnimator rotation = ObjectAnimator.ofFloat(coverImage, "rotation", 0f, 360f);
                rotation.setDuration(12000);
                rotation.setRepeatCount(ObjectAnimator.INFINITE);
                rotation.setInterpolator(new LinearInterpolator());
                rotation.start();
                coverRotation = rotation;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds every control of the page from battleItem. It runs from onCreateView after rootView is
     * inflated, and before setupShareButtons and updateAdminUi.
     */
    private void initViews() {
        playerView = rootView.findViewById(R.id.player_view);

        int contentWidth = 0;
        int contentHeight = 0;

        try {
            contentWidth = Integer.parseInt(battleItem.getWidth());
            contentHeight = Integer.parseInt(battleItem.getHeight());

            // Only landscape or square sizes resize the player, with height = screen width ×
            // content height / content width. Example: 1920×1080 on a 1080-pixel-wide screen gives
            // 1080×1080/1920 = 607. Portrait sizes, zero and unparsable numbers keep the layout
            // height.
            if(contentWidth > 0 && contentHeight > 0 && contentWidth >= contentHeight) {
                int height = (CommonUtils.getScreenWidth(getLifecycleActivity()) * contentHeight) / contentWidth;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
                params.height = height;
                playerView.setLayoutParams(params);
            }
        } catch (Exception e) {

        }

        try {
            rootView.findViewById(R.id.button_singo).setOnClickListener(vv -> {
                onReportClicked(vv);
            });
        } catch (Exception e) {
        }

        stillImage = (ImageView) rootView.findViewById(R.id.iv_still_img);
        videoBackImage = (ImageView) rootView.findViewById(R.id.iv_video_back);

        // FIT_CENTER shows the whole still without cropping. The listener returns false for both
        // outcomes, so Glide still sets the image or its error as usual.
        stillImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Glide.with(this).asBitmap().load(battleItem.getStillcut())
                .apply(new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }
                }).into(stillImage);

        Glide.with(this).load(battleItem.getStillcut())
                .apply(new RequestOptions().override(300, 300).centerCrop())
                .into(videoBackImage);

        HashtagView hashtagsHeader = (HashtagView) rootView.findViewById(R.id.hashtags);
        hashtagsHeader.setTypeface(ResourcesCompat.getFont(getContext(), R.font.font_roboto_bold));

        List<String> titleAndTags = new ArrayList<>();
        String contestName = battleItem.getContest_name();
        // The text "null" counts as absent here, as it does in the other "null" checks below.
        if (!TextUtils.isEmpty(contestName) && !"null".equals(contestName)) {
            // # 붙어있으면 없애자
            if (contestName.startsWith("#")) {
                contestName = contestName.substring(1);
            }
            titleAndTags.add(contestName);
        }
        String suggestTags = battleItem.getSuggest_tags();
        if (!TextUtils.isEmpty(suggestTags) && !"null".equals(suggestTags)) {
            // Suggested tags are joined by the §t§ separator; each piece loses one leading "#"
            // before it is listed.
            String[] array = suggestTags.split("\\\u00a7t\\\u00a7");
            if (array != null) {
                for (int i = 0; i < array.length; i++) {
                    String tag = array[i];
                    if (tag.startsWith("#")) {
                        tag = tag.substring(1);
                    }
                    titleAndTags.add(tag);
                }
            }
        }

        // A tag found in the contest name opens a contest search, preferring the origin contest
        // index when present. A tag found in the project name opens a project search the same way.
        // Anything else is searched as a keyword.
        hashtagsHeader.addOnTagClickListener(new HashtagView.TagsClickListener() {
            @Override
            public void onItemClicked(Object posession) {
                String tag = (String) posession;

                String projectName = battleItem.getProject_name();
                String contestName = battleItem.getContest_name();
                String hashTags = battleItem.getSuggest_tags();

                Intent tagIntent = new Intent(getLifecycleActivity(), SearchTagActivity.class);
                if (!TextUtils.isEmpty(contestName) && contestName.contains(tag)) {
                    tagIntent.putExtra("contest_idx", !TextUtils.isEmpty(battleItem.getOrigin_contest_idx()) && !"null".equals(battleItem.getOrigin_contest_idx()) ? battleItem.getOrigin_contest_idx() : battleItem.getContest_idx());
                    tagIntent.putExtra("title", tag);
                } else if (!TextUtils.isEmpty(projectName) && projectName.contains(tag)) {
                    tagIntent.putExtra("project_idx", !TextUtils.isEmpty(battleItem.getOrigin_project_idx()) && !"null".equals(battleItem.getOrigin_project_idx()) ? battleItem.getOrigin_project_idx() : battleItem.getProject_idx());
                    tagIntent.putExtra("title", tag);
                } else {
                    tagIntent.putExtra("keyword", tag);
                    tagIntent.putExtra("title", tag);
                }
                startActivity(tagIntent);
            }
        });
        hashtagsHeader.setVisibility(View.GONE);

        descText = (TextView) rootView.findViewById(R.id.tv_desc);
        String thankmsg = battleItem.getThankmsg();
        // The literal text "null" becomes empty; a real null is passed to setText unchanged.
        if (thankmsg != null && thankmsg.equals("null")) {
            thankmsg = "";
        }
        descText.setText(thankmsg);
        // Turns #words and @words in the description into tappable links.
        linkifyTags(descText);

        ImageView ivProfileImg = (ImageView) rootView.findViewById(R.id.iv_profile_img);

        TextView tvProfileNickname = (TextView) rootView.findViewById(R.id.tv_profile_nickname);

        // The default avatar is used when the URL is empty, ends in "null", or is only the CDN
        // prefix with no file path.
        if (!TextUtils.isEmpty(battleItem.getProfile_img()) && !battleItem.getProfile_img().endsWith("null") && !battleItem.getProfile_img().equals("https://cdn.clips.example/up")) {
            Glide.with(this).load(battleItem.getProfile_img()).apply(new RequestOptions().override(100, 100)).into(ivProfileImg);
        } else {
            Glide.with(this).load("https://cdn.clips.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(ivProfileImg);
        }

        ImageView ivCountry = (ImageView) rootView.findViewById(R.id.iv_country);
        Drawable drawable = CountryFinder.getFlagDrawable(getLifecycleActivity(), battleItem.getCountry());
        ivCountry.setImageDrawable(drawable);

        tvProfileNickname.setText(battleItem.getNickname());
        tvProfileNickname.setOnClickListener(this);
        ivProfileImg.setOnClickListener(this);

        if (!TextUtils.isEmpty(battleItem.getLatest_badge()) && !"null".equals(battleItem.getLatest_badge())) {
            ImageView ivBadge = (ImageView)rootView.findViewById(R.id.iv_badge);
            ivBadge.setVisibility(View.VISIBLE);
            Glide.with(this).load(battleItem.getLatest_badge()).into(ivBadge);
        }

        if ("Y".equals(battleItem.getBest_yn())) {
            TextView tvBest = (TextView)rootView.findViewById(R.id.tv_best);
            tvBest.setText(AppGlobals.AppPrefs.getVideoBestTitle(getLifecycleActivity()));
            tvBest.setVisibility(View.VISIBLE);
        }

        ImageView ivFollow = (ImageView) rootView.findViewById(R.id.iv_follow);

        // On the viewer's own video the follow button is hidden.
        if (battleItem.getUser_idx().equals(AppGlobals.AppPrefs.getLoginIdx(getLifecycleActivity()))) {
            ivFollow.setVisibility(View.INVISIBLE);
        }

        // Applies the server's follow flag to the icon through applyFollowState, with -1 as the
        // source position.
        updateFollowState(battleItem.getUser_idx(), "Y".equals(battleItem.getFollowed_yn()));

        ivFollow.setOnClickListener(new View.OnClickListener() {
            // Time of the last accepted click; -1 lets the first click through.
            long clickTime = -1;

            @Override
            public void onClick(View v) {
                if (CommonUtils.showGuestPopup(getLifecycleActivity()))
                    return;

                // Clicks within one second of the last accepted one are dropped. Example: a click
                // at 5,000 ms followed by one at 5,600 ms is dropped, because 5,000 >= 5,600 −
                // 1,000 = 4,600.
                if (clickTime >= System.currentTimeMillis() - (1 * 1000)) {
                    return;
                }
                clickTime = System.currentTimeMillis();

                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("videopop_action_follow", trackingName);
                // Only an author who is not yet followed gets the request, the icon fade, the
                // mission check and the activity update. An author who is already followed still
                // reaches the broadcast below.
                if (!"Y".equals(battleItem.getFollowed_yn())) {

                    new FollowRequest(getLifecycleActivity(), battleItem.getUser_idx() + "").execute(getLifecycleActivity());
                    battleItem.setFollowed_yn("Y");
                    CommonUtils.fadeOutView((ImageView) v, R.drawable.icon_battle_follow_ing, View.INVISIBLE);
                    MissionManager.getInstance(mAvailableContext).checkReward(6, new MissionManager.MissionRewardCallback() {
                        @Override
                        public void onSuccess(boolean missionCompleted, Challenge challenge) {
                            if (missionCompleted) {
                                CommonUtils.startMissionCompleteIfActivity(mAvailableContext, challenge.getTitle(), challenge.getSuccess_message());
                            }
                        }

                        @Override
                        public void onFail() {

                        }
                    });

                    // Lets the player activity update other pages by the same author; this page's
                    // position goes with it so the change is not applied here twice.
                    if (getLifecycleActivity() instanceof VideoPlayActivity2) {
                        ((VideoPlayActivity2) getLifecycleActivity()).applyFollow(battleItem.getUser_idx() + "", true, position);
                    }

                }

                // 팔로우 설정했다고 정보공유하자
                followChanged = true;
                // Announces the follow state to other screens; is_videopopup marks where the
                // change came from.
                Intent intent = new Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED");
                intent.putExtra("followyn", battleItem.getFollowed_yn());
                intent.putExtra("userIdx", battleItem.getUser_idx());
                intent.putExtra("is_videopopup", true);
                LocalBroadcastManager.getInstance(getLifecycleActivity()).sendBroadcast(intent);

            }
        });
        loadReplyCount();

        rootView.findViewById(R.id.iv_reply).setOnClickListener(this);
        rootView.findViewById(R.id.iv_share).setOnClickListener(this);
        likeCountText = rootView.findViewById(R.id.tv_like_count);
        likeImage = rootView.findViewById(R.id.iv_like);
        updateLikeUi();
        likeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_gift).setOnClickListener(this);
        translateButton = rootView.findViewById(R.id.btn_translate);
        translateButton.setOnClickListener(this);

        onEmptyRefresh();

        playerView.setIsVideoPlay(true);
        if (getLifecycleActivity() instanceof VideoPlayActivity2) {
            playerView.setInterceptTouchEventView(((VideoPlayActivity2) getLifecycleActivity()).getViewPager());
        }
        // Preparing waits for the first global layout so the player view has its final size. The
        // first flag and the removal of the listener together make preparePlayer run once.
        playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean first = true;
            @Override
            public void onGlobalLayout() {
                if(playerView == null) {
                    return;
                }
                if(first) {
                    first = false;
                    String videoUrl = battleItem.getVideo();
                    playerView.preparePlayer(videoUrl, new ExoSimplePlayerView.PlaybackListener() {
                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onBuffering() {

                        }

                        @Override
                        public void onReady() {
                            // Runs once per prepare. It records the start time for the play log,
                            // starts playback if the page was marked pausedByUser before it was
                            // ready, and sets full volume.
                            if (!videoStarted) {
                                startTime = System.currentTimeMillis();
                                if (playerView != null) {
                                    if (pausedByUser) {
                                        playerView.play();
                                    }
                                    playerView.setVolume(1f);
                                }
                                videoStarted = true;
                                // With autoplay, the still is hidden and one view is reported to
                                // the server at first readiness.
                                if (autoPlay) {
                                    stillImage.setVisibility(View.GONE);
                                    CommonUtils.reportContent(getLifecycleActivity(), battleItem.getUser_content_idx(), 1);
                                }
                            }
                        }

                        @Override
                        public void onEnded() {
                            // Counted each time playback reaches the end.
                            replayCount++;
                        }

                        @Override
                        public void onUnknownState() {
                        }

                        @Override
                        public void onVideoSize(int width, int height, float pixelWidthHeightRatio) {

                        }
                    }, autoPlay, 1f);
                    playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // admin
        UserInfo myUserInfo = MainActivity.userInfo;
        // Users with role 1 see the admin tools: the content index with the video path, the
        // account picker and the feed action.
        if (myUserInfo != null && myUserInfo.getRole() == 1) {
            TextView contentInfoText = rootView.findViewById(R.id.tv_admin_content_idx);
            String video = battleItem.getVideo();
            if(video != null) {
                try {
                    // 34 is the length of the CDN prefix checked here, so only the path that
                    // follows it is shown.
                    if(video.startsWith("https://video.clips.example/videos")) {
                        video = video.substring(34);
                    }
                } catch(Exception e) {

                }
            }
            contentInfoText.setText("content_idx = " + battleItem.getUser_content_idx() + "\n" + video);
            contentInfoText.setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.iv_admin).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_admin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getLifecycleActivity(), AdminSelectActivity.class);
                    // Request code 24 is handled in onActivityResult, which stores the picked
                    // account and redraws the admin rows.
                    startActivityForResult(intent, 24);
                }
            });

            try {
                rootView.findViewById(R.id.tv_admin_content_idx).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                        builder.setTitle("[Admin]");
                        builder.setMessage("Go to Feed??");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                LoadingDialog2 loadingDialog = new LoadingDialog2(getLifecycleActivity());
                                loadingDialog.show();

                                // After confirmation the content is posted to the feed endpoint
                                // behind a loading dialog, which both outcomes close before a
                                // toast.
                                ApiClient.getInstance(getLifecycleActivity()).getApi().addContentToFeed5(battleItem.getUser_content_idx()).enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        loadingDialog.dismiss();
                                        if (response.isSuccessful() && response.code() == 200) {
                                            Toast.makeText(getLifecycleActivity(), "go Direct feed Success!!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getLifecycleActivity(), "go Direct feed Fail T.T", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        loadingDialog.dismiss();
                                        Toast.makeText(getLifecycleActivity(), "go Direct feed Fail T.T", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                });
            } catch (Exception e) {

            }
        }

        // Replaces the like state that came in the arguments with the server's current state.
        loadLikeStatus();
    }

    /**
     * Draws battleItem's like count and heart. Exceptions are swallowed, so callbacks may call it
     * even when the views are not available.
     */
    private void updateLikeUi() {
        try {
            likeCountText.setText(battleItem.getLike_count() + "");
            if("Y".equals(battleItem.getLike_yn())) {
                likeImage.setImageResource(R.drawable.btn_heart_on);
            } else {
                likeImage.setImageResource(R.drawable.btn_heart_off);
            }
        } catch(Exception e) {
        }
    }

    private void loadLikeStatus() {
        // Sends a request with no like value. The JSON reply supplies like_yn and like_count,
        // which overwrite battleItem before the redraw; missing keys give "" and 0 through
        // optString and optInt.
        LikeRequest request = new LikeRequest(getLifecycleActivity(), battleItem.getUser_content_idx(), null);
        request.setSuccessListener(new ApiResponse.SuccessListener<String>() {
            @Override
            public void onSuccess(ApiRequest<?> request, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String likeYn = json.optString("like_yn");
                    int likeCount = json.optInt("like_count");
                    battleItem.setLike_yn(likeYn);
                    battleItem.setLike_count(likeCount);
                    updateLikeUi();
                } catch (Exception e) {
                }
            }
        });
        request.execute(getLifecycleActivity());
    }

    /**
     * Loads the wallet to read the user's coin balance into myCoin and into tv_my_coin with
     * thousands separators. showDialog decides whether the loading dialog is shown, and both
     * outcomes dismiss it.
     */
    private void loadCoinBalance(boolean showDialog) {
        final LoadingDialog2 loadingDialog = new LoadingDialog2(getLifecycleActivity());
        if(showDialog) {
            loadingDialog.show();
        }
        String url = "https://api.clips.example/users/wallets";
        ApiClient.getInstance(getLifecycleActivity()).getApi().getGiftList(url, 1, null).enqueue(new Callback<GiftListParentInfo>() {
            @Override
            public void onResponse(Call<GiftListParentInfo> call, Response<GiftListParentInfo> response) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if(response.isSuccessful() && response.code() == 200) {
                    // A body without data or user leaves myCoin at its old value.
                    if(response.body().getData() == null || response.body().getData().getUser() == null) {
                        return;
                    }
                    try {
                        TextView coinText = (TextView)rootView.findViewById(R.id.tv_my_coin);
                        myCoin = response.body().getData().getUser().getCoin();
                        coinText.setText(CommonUtils.formatWithCommas("" + response.body().getData().getUser().getCoin()));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<GiftListParentInfo> call, Throwable t) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Entry point that uses -1 as the source position, so the change is treated as coming from no
     * particular page.
     */
    public void updateFollowState(String userIdx, boolean follow) {
        applyFollowState(userIdx, follow, -1);
    }

    /**
     * Applies a follow change to this page only when userIdx is this item's author. Example: a
     * follow tapped on page 3 reaches both page 3 and page 5 of the same author. Page 3 returns
     * early because it already applied the change, while page 5 updates its flag and icon.
     */
    public void applyFollowState(String userIdx, boolean follow, int fromPosition) {
        if (!userIdx.equals(battleItem.getUser_idx())) {
            return;
        }

        if (fromPosition == position) {
            // ViewPager에서 이미 처리한 건데 중첩하지는 않는다.
            return;
        }

        if(follow) {
            battleItem.setFollowed_yn("Y");
        } else {
            battleItem.setFollowed_yn("N");
        }
        ImageView ivFollow = (ImageView) rootView.findViewById(R.id.iv_follow);
        if ("Y".equals(battleItem.getFollowed_yn())) {
            // A followed author's button is hidden, as it is after a follow tap.
            ivFollow.setVisibility(View.INVISIBLE);
            ivFollow.setImageResource(R.drawable.icon_battle_follow_on);
        } else {
            ivFollow.setImageResource(R.drawable.icon_battle_follow_off);
        }
    }


    /**
     * Shows or hides the admin rows for the chosen account. Its like and follow buttons send
     * requests with that account's user index and show a toast on success.
     */
    private void updateAdminUi() {
        if(adminInfo != null) {
            TextView tvAdminUser = rootView.findViewById(R.id.tv_admin_user);
            tvAdminUser.setVisibility(View.VISIBLE);
            tvAdminUser.setText(adminInfo.getUserIdx() + " " + adminInfo.getNickname() + " " + adminInfo.getLoginId());
            rootView.findViewById(R.id.iv_admin_like).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_admin_like).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    (new LikeRequest(getLifecycleActivity(), battleItem.getUser_content_idx(), "Y", adminInfo.getUserIdx())).setSuccessListener(new ApiResponse.SuccessListener<String>() {
                        @Override
                        public void onSuccess(ApiRequest<?> request, String response) {
                            try {
                                Toast.makeText(getLifecycleActivity(), adminInfo.getUserIdx() + " -> " + battleItem.getUser_content_idx() + "  like success!", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                        }
                    }).execute(getLifecycleActivity());
                }
            });
            rootView.findViewById(R.id.iv_admin_follow).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_admin_follow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FollowRequest request = new FollowRequest(getLifecycleActivity(), battleItem.getUser_idx() + "", adminInfo.getUserIdx());
                    request.setSuccessListener(new ApiResponse.SuccessListener<String>() {
                        @Override
                        public void onSuccess(ApiRequest<?> request, String response) {
                            Toast.makeText(getLifecycleActivity(), adminInfo.getUserIdx() + " -> " + battleItem.getUser_idx() + "  follow success!", Toast.LENGTH_LONG).show();
                        }
                    });
                    request.execute(getLifecycleActivity());
                }
            });
        } else {
            rootView.findViewById(R.id.tv_admin_user).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_admin_like).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_admin_follow).setVisibility(View.GONE);
        }
    }

    /**
     * Lets other code set the admin account and redraw the admin rows right away.
     */
    public void setAdminInfo(AdminSelectInfo info) {
        adminInfo = info;
        updateAdminUi();
    }

    private void linkifyTags(TextView textView) {

        Link hashTag = new Link(Pattern.compile("#\\w+"));

        hashTag.setTextColor(Color.WHITE);
        hashTag.setUnderlined(false);
        hashTag.setHighlightAlpha(0);
        hashTag.setBold(true);
        hashTag.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String text) {
                Intent searchIntent = new Intent(getLifecycleActivity(), SearchTagActivity.class);
                searchIntent.putExtra("keyword", text);
                searchIntent.putExtra("title", text);
                startActivity(searchIntent);
            }
        });

        Link atTag = new Link(Pattern.compile("@\\w+"));

        atTag.setTextColor(Color.WHITE);
        atTag.setUnderlined(false);
        atTag.setHighlightAlpha(0);
        atTag.setBold(true);
        atTag.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String text) {
                try {
                    // The tag data maps the mention text to a user id. A missing key gives "" and
                    // nothing opens, and malformed JSON is swallowed.
                    JSONObject jsonObject = new JSONObject(battleItem.getUser_tag_data());
                    String userId = jsonObject.optString(text);

                    if (!TextUtils.isEmpty(userId)) {
                        Intent popupIntent = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                        popupIntent.putExtra("user_id", userId);
                        try {
                            // On Lollipop and later, the profile image and the flag become shared
                            // elements of the transition; any failure falls back to a plain start.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ActivityOptions options =
                                        ActivityOptions.makeSceneTransitionAnimation((AppCompatActivity) getLifecycleActivity(),
                                                Pair.create(rootView.findViewById(R.id.iv_profile_img),
                                                        rootView.findViewById(R.id.iv_profile_img).getTransitionName()),
                                                Pair.create(rootView.findViewById(R.id.iv_country),
                                                        rootView.findViewById(R.id.iv_country).getTransitionName()));

                                startActivity(popupIntent, options.toBundle());
                            } else {
                                startActivity(popupIntent);
                            }
                        } catch (Exception e) {
                            startActivity(popupIntent);
                        }
                        if(getLifecycleActivity() != null) {
                            getLifecycleActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        LinkBuilder.on(textView).addLink(atTag).addLink(hashTag).build();
    }

    /**
     * Reads this content's reply node once, ordered by time, and shows its child count. Example:
     * three replies give a map of size 3, so "3" is shown and ACTION_REPLY_CHANGE carries count 3.
     * A missing node or a cancelled read shows "0".
     */
    private void loadReplyCount() {
        final TextView replyCountText = (TextView) rootView.findViewById(R.id.tv_reply_count);
        FirebaseDatabase.getInstance().getReference("reply")
                .child(battleItem.getUser_content_idx())
                .orderByChild("time")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
                            if (map != null) {
                                try {
                                    replyCountText.setText(map.size() + "");
                                    Intent intent = new Intent("com.britevia.amazer.ACTION_REPLY_CHANGE");
                                    intent.putExtra("content_idx", battleItem.getUser_content_idx());
                                    intent.putExtra("count", map.size());
                                    LocalBroadcastManager.getInstance(getLifecycleActivity()).sendBroadcast(intent);
                                } catch (Exception e) {
                                }
                                return;
                            }
                        }
                        replyCountText.setText("0");
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        replyCountText.setText("0");
                    }
                });
    }

    /**
     * Loads the balance, with a dialog, only while it is still unknown, then shows the gift panel.
     */
    private void showGiftLayout() {
        if(myCoin == -1) {
            loadCoinBalance(true);
        }
        rootView.findViewById(R.id.layout_gift).setVisibility(View.VISIBLE);
    }

    public void hideGiftLayout() {
        rootView.findViewById(R.id.layout_gift).setVisibility(View.GONE);
    }

    public boolean isGiftLayoutVisible() {
        return rootView.findViewById(R.id.layout_gift).getVisibility() == View.VISIBLE;
    }

    /**
     * Tapping the share panel's background closes it.
     */
    private void showShareLayout() {
        rootView.findViewById(R.id.layout_share).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShareLayout();
            }
        });
    }

    /**
     * Moves the heart from its laid-out spot by the tap's offset from the screen center, shrinking
     * it from 3x to 1x over 400 ms. Vertical center excludes the status bar. Example: on a
     * 1080×1920 screen with a 60-pixel bar, a tap at (900, 1500) gives toX = 900 − 540 = 360 and
     * toY = 1500 − 930 = 570.
     */
    private void animateHeartLike(float startX, float startY, boolean like) {
        final ImageView heartImage = (ImageView)rootView.findViewById(R.id.iv_heart_ani);
        if(like) {
            heartImage.setImageResource(R.drawable.btn_heart_on);
        } else {
            heartImage.setImageResource(R.drawable.btn_heart_off);
        }
        heartAnimating = true;
        // Resets any transform left over from an earlier run.
        heartImage.setTranslationX(0);
        heartImage.setTranslationY(0);
        heartImage.setScaleX(1);
        heartImage.setScaleY(1);
        float toX = startX - (CommonUtils.getScreenWidth(getLifecycleActivity()) / 2);
        float toY = startY - (CommonUtils.getScreenHeight(getLifecycleActivity()) - CommonUtils.getStatusBarHeight(getLifecycleActivity())) / 2;
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(heartImage, "translationX", 0, toX);
        animatorX.setDuration(400);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(heartImage, "translationY", 0, toY);
        animatorY.setDuration(400);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(heartImage, "scaleX", 3, 1);
        animatorScaleX.setDuration(400);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(heartImage, "scaleY", 3, 1);
        animatorScaleY.setDuration(400);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                heartImage.setVisibility(View.VISIBLE);
            }

            // End and cancel both hide the heart, redraw the like UI and clear the flag, so like
            // taps work again.
            @Override
            public void onAnimationEnd(Animator animation) {
                heartImage.setVisibility(View.GONE);
                updateLikeUi();
                heartAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                heartImage.setVisibility(View.GONE);
                updateLikeUi();
                heartAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.play(animatorX).with(animatorY).with(animatorScaleX).with(animatorScaleY);
        animatorSet.start();
    }

    /**
     * With forward true, the tutorial overlay is made visible and flashes over 600 ms. With
     * forward false, it fades over 1,200 ms after a 1,000 ms delay and is hidden at the end.
     */
    public void playTutorialAnimation(boolean forward) {
        try {
            if(forward) {
                YoYo.with(Techniques.Flash).duration(600).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        rootView.findViewById(R.id.layout_tutorial).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(rootView.findViewById(R.id.layout_tutorial));
            } else {
                YoYo.with(Techniques.FadeOut).duration(1200).delay(1000).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        try {
                            rootView.findViewById(R.id.layout_tutorial).setVisibility(View.GONE);
                        } catch(Exception e) {

                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(rootView.findViewById(R.id.layout_tutorial));
            }
        } catch(Exception e) {

        }
    }

    public void hideShareLayout() {
        rootView.findViewById(R.id.layout_share).setVisibility(View.GONE);
    }

    public boolean isShareLayoutVisible() {
        return rootView.findViewById(R.id.layout_share).getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing once releasePlayer has run.
     */
    public void pausePlayer() {
        if(playerView != null) {
            playerView.pause();
        }
    }

    /**
     * Logs the play session, then stops and frees the player. Example: a start at 10,000 ms and an
     * end at 25,500 ms log "15.50" seconds played, and a 30,000 ms duration logs "30.00".
     * Locale.US keeps the decimal mark a dot.
     */
    public void releasePlayer() {
        try {
            long endTime = System.currentTimeMillis();
            // -1 means the player never became ready, so there is no session to log.
            if(startTime > -1) {
                double playSecond = (endTime - (double)startTime)/(double)1000;
                long duration = playerView.getDuration();
                double durationSecond = (double)duration / (double)1000;
                AnalyticsHelper.getInstance(getContext()).logPlayView("FULL", battleItem.getContent_idx(), String.format(Locale.US, "%.02f", durationSecond), String.format(Locale.US, "%.02f", playSecond), "" + replayCount, fromScreen);
            }
        } catch (Exception e) {

        }
        if (playerView != null) {
            playerView.stop();
            playerView.release();
            // Setting it to null lets the later pause, play and layout callbacks see that the
            // player is gone.
            playerView = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 63 refreshes only on success, 64 (comments) reloads the reply count, 65 refreshes,
        // 23 does both, and 24 takes the admin pick.
        if (requestCode == 63) {
            if (resultCode == Activity.RESULT_OK) {
                onEmptyRefresh();
            }
        } else if (requestCode == 64) {
            // reply
            loadReplyCount();
        } else if (requestCode == 65) {
            onEmptyRefresh();
        } else if (requestCode == 23) {
            loadReplyCount();
            onEmptyRefresh();
        } else if (requestCode == 24) {
            // 어드민 사용자 선택
            if(resultCode == Activity.RESULT_OK) {
                // The pick is kept here, drawn, and passed to the player activity.
                adminInfo = data.getParcelableExtra("admininfo");
                updateAdminUi();
                if (getLifecycleActivity() instanceof VideoPlayActivity2) {
                    ((VideoPlayActivity2) getLifecycleActivity()).setAdminInfo(adminInfo);
                }
            }
        }
    }

    /**
     * Handles every control wired to this fragment. A share target needs a watermarked file. While
     * its path is empty, the tap builds the file and then calls performClick on the same view,
     * which comes back here with the path set. A failed build does nothing more.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.layout_share3: {
                // message
                if (TextUtils.isEmpty(shareVideoPath)) {
                    ensureVideoFile(new ActionCallback() {
                        @Override
                        public void onDone() {
                            v.performClick();
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                    return;
                }
                try {
                    // 메시지로 공유하기
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    PackageManager pm = getLifecycleActivity().getPackageManager();
                    // The first resolved activity whose class name contains "mms" becomes the
                    // explicit target; without one, the intent stays implicit.
                    List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
                    for (ResolveInfo app : activityList) {
                        if ((app.activityInfo.name).contains("mms")) {
                            ActivityInfo activityInfo = app.activityInfo;
                            shareIntent.setClassName(activityInfo.packageName, activityInfo.name);
                            break;
                        }
                    }

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    File file = new File(shareVideoPath);
                    // On Android 7 and later, a FileProvider content URI with a read grant is
                    // used, since file URIs cannot be passed to other apps there. Older versions
                    // get a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri videoUri = FileProvider.getUriForFile(getLifecycleActivity(), "com.britevia.amazer.fileprovider", file);
                        shareIntent.setDataAndType(videoUri, "video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    startActivity(shareIntent);
                    AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("video_play_share_message");
                } catch (Exception e) {
                }
                break;
            }
            case R.id.layout_share6: {
                // Saving to public storage needs the write permission; while it is not granted,
                // this tap ends here.
                if (!requestStoragePermission()) {
                    return;
                }

                if (TextUtils.isEmpty(shareVideoPath)) {
                    ensureVideoFile(new ActionCallback() {
                        @Override
                        public void onDone() {
                            v.performClick();
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                    return;
                }

                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("video_play_share_download");
                // Copies the watermarked file into the public Movies folder; only success shows a
                // toast.
                new SaveVideoTask(new ActionCallback() {
                    @Override
                    public void onDone() {
                        Toast.makeText(getLifecycleActivity(), R.string.posted_finish_save_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed() {
                    }
                }).execute();
                break;
            }
            case R.id.layout_share2: {
                if (TextUtils.isEmpty(shareVideoPath)) {
                    ensureVideoFile(new ActionCallback() {
                        @Override
                        public void onDone() {
                            v.performClick();
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                    return;
                }

                // 페이스북 공유하기
                shareToFacebook(getLifecycleActivity(), shareVideoPath);
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("video_play_share_facebook");
                break;
            }
            case R.id.layout_share1: {
                // Instagram uses the cropped watermark variant, which is stored in its own path.
                if (TextUtils.isEmpty(instagramVideoPath)) {
                    downloadVideoThenRun(new ActionCallback() {
                        @Override
                        public void onDone() {
                            v.performClick();
                        }

                        @Override
                        public void onFailed() {
                        }
                    }, true);
                    return;
                }

                // 인스타그램 공유하기
                shareToInstagram(getLifecycleActivity(), instagramVideoPath);
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("video_play_share_instagram");
                break;
            }
            case R.id.layout_share4: {
                // 이메일로 공유하기
                if (TextUtils.isEmpty(shareVideoPath)) {
                    ensureVideoFile(new ActionCallback() {
                        @Override
                        public void onDone() {
                            v.performClick();
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                    return;
                }
                try {
                    // ACTION_SENDTO with mailto: data is meant for mail apps; failures to start
                    // are swallowed.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    File file = new File(shareVideoPath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri videoUri = FileProvider.getUriForFile(getLifecycleActivity(), "com.britevia.amazer.fileprovider", file);
                        intent.setDataAndType(videoUri, "video/*");
                        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    intent.setData(Uri.parse("mailto:"));
                    startActivity(intent);
                    AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("video_play_share_email");
                } catch (Exception e) {

                }
            }
            break;
            case R.id.layout_share7: {
                if (TextUtils.isEmpty(shareVideoPath)) {
                    ensureVideoFile(new ActionCallback() {
                        @Override
                        public void onDone() {
                            v.performClick();
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                    return;
                }
                // 기타
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                File file = new File(shareVideoPath);
                // Same content URI handling as the message share.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri videoUri = FileProvider.getUriForFile(getLifecycleActivity(), "com.britevia.amazer.fileprovider", file);
                    intent.setDataAndType(videoUri, "video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
                // Offers every app that accepts video through the system chooser.
                startActivity(Intent.createChooser(intent, "Share to"));
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("video_play_share_more");
            }
            break;
            case R.id.tv_share_cancel: {
                // 닫기
                hideShareLayout();
            }
            break;
            case R.id.btn_translate: {
                if (battleItem == null || mAvailableContext == null) return;

                // A translated text goes back to the original message and icon. Otherwise the
                // message goes to language detection and translation behind a loading dialog, and
                // the result replaces the text and is linked again.
                if (battleItem.isTranslate()) {
                    // translate 원복
                    battleItem.setTranslate(false);
                    battleItem.setTranslatedText("");
                    translateButton.setImageResource(R.drawable.icn_translator_default);
                    descText.setText(battleItem.getThankmsg());
                    linkifyTags(descText);
                } else {
                    // 번역 시작함
                    // 홀드 처리
                    AnalyticsHelper.getInstance(mAvailableContext).logEventWithValue("translate_click", "video_pop");
                    final LoadingDialog2 loadingDialog = new LoadingDialog2(mAvailableContext);
                    loadingDialog.show();

                    LanguageTranslator.getInstance(mAvailableContext).detectAndTranslate(battleItem.getThankmsg(), new LanguageTranslator.TranslationCallback() {
                        @Override
                        public void onSuccess(String translated) {
                            battleItem.setTranslate(true);
                            battleItem.setTranslatedText(translated);
                            translateButton.setImageResource(R.drawable.icn_translator_default_on);
                            descText.setText(translated);
                            linkifyTags(descText);

                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onError(int code, String text) {
                            loadingDialog.dismiss();
                            translateButton.setImageResource(R.drawable.icn_translator_default_not_working);

                            // Each known error code gets its own message; every other code shares
                            // a generic one.
                            if (code == 0) {
                                Toast.makeText(mAvailableContext, R.string.translate_error1, Toast.LENGTH_SHORT).show();
                            } else if (code == 3) {
                                Toast.makeText(mAvailableContext, R.string.translate_error2, Toast.LENGTH_SHORT).show();
                            } else if (code == 4) {
                                Toast.makeText(mAvailableContext, R.string.translate_error5, Toast.LENGTH_SHORT).show();
                            } else if (code == 5) {
                                Toast.makeText(mAvailableContext, R.string.translate_error6, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mAvailableContext, R.string.translate_error4, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
            break;
            case R.id.iv_profile_img: {
                if (CommonUtils.showGuestPopup(getLifecycleActivity()))
                    return;

                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("videopop_action_profile", trackingName);
                // On my page or in a profile popup this screen closes instead of opening another
                // profile. The follow state is put into the original intent only after a follow
                // tap here.
                if(isMypage || isProfilePopup) {
                    if(followChanged) {
                        // 변경사항이 있을 경우에만 이거 실행한다.
                        Intent intent = getLifecycleActivity().getIntent();
                        intent.putExtra("follow", "Y".equals(battleItem.getFollowed_yn()));
                        getLifecycleActivity().setResult(Activity.RESULT_OK, intent);
                    }
                    getLifecycleActivity().finish();
                    return;
                }
                Intent i = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                i.putExtra("user_id", battleItem.getUser_idx());
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options =
                                ActivityOptions.makeSceneTransitionAnimation((AppCompatActivity) getLifecycleActivity(),
                                        Pair.create(rootView.findViewById(R.id.iv_profile_img),
                                                rootView.findViewById(R.id.iv_profile_img).getTransitionName()),
                                        Pair.create(rootView.findViewById(R.id.iv_country),
                                                rootView.findViewById(R.id.iv_country).getTransitionName()));

                        startActivity(i, options.toBundle());
                    } else {
                        startActivity(i);
                    }
                } catch (Exception e) {
                    startActivity(i);
                }

                if(getLifecycleActivity() != null) {
                    getLifecycleActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            }

            case R.id.iv_like: {
                if (CommonUtils.showGuestPopup(getLifecycleActivity()))
                    return;

                // Ignored while the heart animation runs.
                if (heartAnimating)
                    return;
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("videopop_action_like", trackingName);

                // The tap point is the horizontal center of the heart's top edge in screen
                // coordinates; only a like uses it for the animation.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                float x = location[0] + v.getWidth() / 2;
                float y = location[1];

                // Optimistic toggle: battleItem changes before the request is sent. Unliking
                // lowers the count, never below 0, and redraws at once. Liking raises the count,
                // checks the like mission and animates, and the redraw happens when the animation
                // ends.
                if("Y".equals(battleItem.getLike_yn())) {
                    battleItem.setLike_yn("N");
                    battleItem.setLike_count(battleItem.getLike_count()==0?0:battleItem.getLike_count() - 1);
                    (new LikeRequest(getLifecycleActivity(), battleItem.getUser_content_idx(), "N")).execute(getLifecycleActivity());
                    updateLikeUi();
                } else {
                    battleItem.setLike_yn("Y");
                    battleItem.setLike_count(battleItem.getLike_count() + 1);
                    (new LikeRequest(getLifecycleActivity(), battleItem.getUser_content_idx(), "Y")).execute(getLifecycleActivity());
                    if(mAvailableContext != null) {
                        MissionManager.getInstance(mAvailableContext).checkReward(16, new MissionManager.MissionRewardCallback() {
                            @Override
                            public void onSuccess(boolean missionCompleted, Challenge challenge) {
                                if(missionCompleted) {
                                    CommonUtils.startMissionCompleteIfActivity(mAvailableContext, challenge.getTitle(), challenge.getSuccess_message());
                                }
                            }

                            @Override
                            public void onFail() {

                            }
                        });
                    }
                    animateHeartLike(x, y, true);
                }

                // Broadcasts the new like state and count to other screens, marked as coming from
                // the video popup.
                Intent intent = new Intent("com.britevia.amazer.ACTION_LIKE_CHANGED");
                intent.putExtra("like_yn", battleItem.getLike_yn());
                intent.putExtra("content_idx", battleItem.getUser_content_idx());
                intent.putExtra("like_count", battleItem.getLike_count());
                intent.putExtra("is_videopopup", true);
                LocalBroadcastManager.getInstance(getLifecycleActivity()).sendBroadcast(intent);
            }
            break;

            case R.id.iv_reply: {
                if (CommonUtils.showGuestPopup(getLifecycleActivity()))
                    return;

                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("videopop_action_reply_view", trackingName);
                if (getLifecycleActivity() instanceof VideoPlayActivity2) {
                    ((VideoPlayActivity2) getLifecycleActivity()).markSuppressPause();
                }

                // The point is passed as startX and startY to the comments screen. Request code 64
                // reloads the reply count on return, and the window animation is turned off.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                float x = location[0] + v.getWidth() / 2;
                float y = location[1];
                Intent intent = new Intent(getLifecycleActivity(), CommentsActivity_new.class);
                intent.putExtra("battle_info", battleItem);
                intent.putExtra("is_mypage", isMypage);
                intent.putExtra("is_profilepopup", isProfilePopup);
                intent.putExtra("tracking", trackingName);
                intent.putExtra("startX", x);
                intent.putExtra("startY", y);
                if(adminInfo != null) {
                    intent.putExtra("admin_info", adminInfo);
                }
                startActivityForResult(intent, 64);
                getLifecycleActivity().overridePendingTransition(0, 0);
            }
            break;
            case R.id.iv_share: {
                showShareLayout();
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("video_play_share_click");
            }
            break;

            case R.id.iv_gift: {
                showGiftLayout();
            }
            break;

            // Same flow as the profile image.
            case R.id.tv_profile_nickname: {
                if (CommonUtils.showGuestPopup(getLifecycleActivity()))
                    return;

                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("videopop_action_profile", trackingName);
                if(isMypage || isProfilePopup) {
                    if(followChanged) {
                        // 변경사항이 있을 경우에만 이거 실행한다.
                        Intent intent = getLifecycleActivity().getIntent();
                        intent.putExtra("follow", "Y".equals(battleItem.getFollowed_yn()));
                        getLifecycleActivity().setResult(Activity.RESULT_OK, intent);
                    }
                    getLifecycleActivity().finish();
                    return;
                }
                Intent i = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                i.putExtra("user_id", battleItem.getUser_idx());
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options =
                                ActivityOptions.makeSceneTransitionAnimation((AppCompatActivity) getLifecycleActivity(),
                                        Pair.create(rootView.findViewById(R.id.iv_profile_img),
                                                rootView.findViewById(R.id.iv_profile_img).getTransitionName()),
                                        Pair.create(rootView.findViewById(R.id.iv_country),
                                                rootView.findViewById(R.id.iv_country).getTransitionName()));

                        startActivity(i, options.toBundle());
                    } else {
                        startActivity(i);
                    }
                } catch (Exception e) {
                    startActivity(i);
                }

                if(getLifecycleActivity() != null) {
                    getLifecycleActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void onEmptyRefresh() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused if the view is created again, but the arguments are
        // read and the views bound again every time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_play, container, false);
        }

        getArguments();
        battleItem = (BattleItemInfo) getArguments().getParcelable("battleitem_info");
        trackingName = getArguments().getString("tracking");
        isMypage = getArguments().getBoolean("is_mypage", false);
        isProfilePopup = getArguments().getBoolean("is_profilepopup", false);
        autoPlay = getArguments().getBoolean("is_autoplay", false);
        adminInfo = getArguments().getParcelable("admin_info");
        position = getArguments().getInt("position", -1);
        getArguments().getBoolean("send_coin", false);
        fromScreen = getArguments().getString("from_screen", null);

        // Order matters. initViews sets fields such as playerView, stillImage and descText that
        // later steps and callbacks use, and loadAudioInfo comes last because its response draws
        // into rootView.
        initViews();
        setupShareButtons();
        updateAdminUi();

        // The matching unregister is in onDestroyView.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(coinReceiver, new IntentFilter("com.britevia.amazer.ACTION_COIN_REFRESH"));

        loadAudioInfo();
        return rootView;
    }

    /**
     * The save option is offered only on the viewer's own videos, and other videos show an empty
     * placeholder in its place. Every share target is routed to onClick.
     */
    private void setupShareButtons() {
        String myIdx = AppGlobals.AppPrefs.getLoginIdx(getLifecycleActivity());
        if (!myIdx.equals(battleItem.getUser_idx())) {
            // 내 비디오에만 만들 수 있게 해주자...
            rootView.findViewById(R.id.layout_share6).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_share_empty).setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.layout_share1).setOnClickListener(this);
        rootView.findViewById(R.id.layout_share2).setOnClickListener(this);
        rootView.findViewById(R.id.layout_share3).setOnClickListener(this);
        rootView.findViewById(R.id.layout_share4).setOnClickListener(this);
        rootView.findViewById(R.id.layout_share5).setOnClickListener(this);
        rootView.findViewById(R.id.layout_share6).setOnClickListener(this);
        rootView.findViewById(R.id.layout_share7).setOnClickListener(this);
        rootView.findViewById(R.id.tv_share_cancel).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the coin receiver, logs and frees the player, and stops the cover animation
        // before the view is torn down.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(coinReceiver);
        releasePlayer();
        if (coverRotation != null) {
            coverRotation.cancel();
            coverRotation = null;
        }
        super.onDestroyView();
    }

    /**
     * Marks pausedByUser, hides the still, calls play if the player has already been ready, and
     * reports a view. If the player is not ready yet, onReady calls play instead.
     */
    public void onVideoPaused() {
        pausedByUser = true;
        stillImage.setVisibility(View.GONE);
        if (videoStarted) {
            if (playerView != null) {
                playerView.play();
            }
        }
        CommonUtils.reportContent(getLifecycleActivity(), battleItem.getUser_content_idx(), 1);
    }

    /**
     * Clears pausedByUser, shows the still again and pauses the player.
     */
    public void onVideoResumed() {
        pausedByUser = false;
        stillImage.setVisibility(View.VISIBLE);
        if (playerView != null) {
            playerView.pause();
        }
    }

    /**
     * Name used in watermarks and saved file names: the user id, else the nickname, else
     * "unknown". The text "null" counts as missing.
     */
    private String getUserIdOrNickname() {
        String watermarkText = null;
        if (!TextUtils.isEmpty(battleItem.getId()) && !"null".equals(battleItem.getId())) {
            watermarkText = battleItem.getId();
        } else if (!TextUtils.isEmpty(battleItem.getNickname()) && !"null".equals(battleItem.getNickname())) {
            watermarkText = battleItem.getNickname();
        }

        if (watermarkText == null) {
            watermarkText = "unknown";
        }

        return watermarkText;
    }

    /**
     * Outcome of a share-file step: onDone when the file is ready, onFailed otherwise.
     */
    public interface ActionCallback {
        void onDone();
        void onFailed();
    }

    /**
     * Copies shareVideoPath off the main thread into the public Movies/Amazer folder as
     * <name>_<millis>.mp4, then asks the media scanner to index it. A progress dialog spans the
     * work, and the saved flag picks the callback.
     */
    public class SaveVideoTask extends AsyncTask<String, Void, Void> {
        private LoadingDialog progressDialog;
        private ActionCallback callback;
        private boolean saved;

        public SaveVideoTask(ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... strings) {
            File rootLink = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + "/Amazer");
            rootLink.mkdirs();
            String watermarkText = getUserIdOrNickname();
            File shareVideo = new File(shareVideoPath);
            File outputFile = new File(rootLink, "" + watermarkText + "_" + System.currentTimeMillis() + ".mp4");
            try {
                CommonUtils.copyFile(shareVideo, outputFile);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The scan broadcast is sent after the copy attempt.
            getLifecycleActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outputFile.getAbsolutePath())));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (callback != null) {
                if (saved) {
                    callback.onDone();
                } else {
                    callback.onFailed();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(getLifecycleActivity(), getString(R.string.upload_video_save));
            progressDialog.show();
        }
    }

    /**
     * Editing engine state for one compile. compileWatermarkVideo sets these, and its callbacks
     * remove the timeline and clear the context.
     */
    private NvsStreamingContext streamingContext;
    private NvsTimeline timeline = null;
    private NvsVideoTrack videoTrack;

    /**
     * Takes the source path and the watermark text as arguments and measures the source video off
     * the main thread. It then draws a watermark image of that size with "@" and the name, and
     * saves it as a PNG in app storage. Back on the main thread it hands both to
     * compileWatermarkVideo. cropped selects the instagram layout and output path.
     */
    public class WatermarkTask extends AsyncTask<String, Void, Void> {
        private LoadingDialog progressDialog;
        private String sourcePath;
        private String watermarkPath;
        private String watermarkText;
        private boolean cropped;
        private ActionCallback callback;

        public WatermarkTask(ActionCallback callback, boolean cropped) {
            this.callback = callback;
            this.cropped = cropped;
        }

        @Override
        protected Void doInBackground(String... strings) {
            sourcePath = strings[0];
            watermarkText = strings[1];

            // Defaults, used only when neither the file metadata nor the player gives a size.
            int videowidth = 480;
            int videoheight = 640;

            MediaMetadataRetriever mmr = null;
            try {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(getLifecycleActivity(), Uri.fromFile(new File(sourcePath)));
                String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                videowidth = Integer.parseInt(width);
                videoheight = Integer.parseInt(height);

                try {
                    String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    int r = Integer.parseInt(rotation);
                    // A 90 or 270 degree rotation swaps width and height so the image matches the
                    // displayed frame. Example: 1920×1080 stored with rotation 90 becomes
                    // 1080×1920.
                    if(r == 90 || r == 270) {
                        int temp = videoheight;
                        videoheight = videowidth;
                        videowidth = temp;
                    }
                } catch(Exception e) {

                }

                mmr.release();
            } catch(Exception e) {
                try {
                    if(mmr != null)
                        mmr.release();
                } catch(Exception e2) {
                }
                // Fallback: the size and rotation of the current player view.
                if(playerView != null) {
                    videowidth = playerView.getVideoWidth();
                    videoheight = playerView.getVideoHeight();
                    try {
                        float rotation = playerView.getRotation();
                        if(rotation == 90 || rotation == 270) {
                            int temp = videoheight;
                            videoheight = videowidth;
                            videowidth = temp;
                        }
                    } catch(Exception err) {

                    }
                }
            }

            try {
                Bitmap watermark;
                if (cropped) {
                    watermark = CommonUtils.createShareImageCropped(getLifecycleActivity(), videowidth, videoheight, "@" + watermarkText, true);
                } else {
                    watermark = CommonUtils.createShareImage(getLifecycleActivity(), videowidth, videoheight, "@" + watermarkText);
                }
                File watermarkFile = new File(getLifecycleActivity().getExternalFilesDir(null), watermarkText + "_" + System.currentTimeMillis() + ".png");
                final boolean finished = CommonUtils.savePng(watermark, watermarkFile.getAbsolutePath());
                if (finished) {
                    watermarkPath = watermarkFile.getAbsolutePath();
                }
                // Frees the bitmap's pixel memory once the PNG is written.
                watermark.recycle();
            } catch(Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Without a PNG, a toast is shown, the dialog is closed and the work stops here; the
            // callback is not called.
            if(TextUtils.isEmpty(watermarkPath)) {
                Toast.makeText(getLifecycleActivity(), "make watermark fail!", Toast.LENGTH_SHORT).show();
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                return;
            }

            File outputFile = new File(getLifecycleActivity().getExternalFilesDir(null), watermarkText + "_" + System.currentTimeMillis() + ".mp4");

            compileWatermarkVideo(getLifecycleActivity(), sourcePath, watermarkPath, outputFile.getPath(), cropped, progressDialog, callback);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stays true from here until a compile callback clears it.
            compiling = true;
            progressDialog = new LoadingDialog(getLifecycleActivity(), getString(R.string.post_encoding));
            progressDialog.show();
        }
    }

    /**
     * True while a watermark build runs.
     */
    private boolean compiling;

    /**
     * Renders originalPath with the PNG overlaid into outputPath using the editing SDK, with the
     * long side capped at 720 and the ratio kept. The callbacks store outputPath in
     * instagramVideoPath or shareVideoPath depending on cropped, close the dialog, call the
     * callback, then drop the timeline and the context.
     */
    private void compileWatermarkVideo(final Context context,
                                       final String originalPath,
                                       final String watermarkPath,
                                       final String outputPath,
                                       final boolean cropped,
                                       final LoadingDialog loadingDialog,
                                       final ActionCallback callback) {
        // Reuses the SDK's existing context and initializes one with the bundled license asset
        // only when none exists.
        streamingContext = NvsStreamingContext.getInstance();
        if(streamingContext == null) {
            String licensePath = "assets:/MEICAM_LICENSE_FILE.lic";
            streamingContext = NvsStreamingContext.init(context, licensePath, 0);
        }
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        NvsAVFileInfo avFileInfo = streamingContext.getAVFileInfo(originalPath);
        NvsSize vdSize = avFileInfo.getVideoStreamDimension(0);
        int videoRotation = avFileInfo.getVideoStreamRotation(0);

        int width = vdSize.width;
        int height = vdSize.height;

        // Example: 1920×1080 becomes 720 × (1080×720/1920) = 720×405, 1080×1920 becomes 405×720,
        // and 640×480 is left as it is.
        if (width > 720 || height > 720) {
            if (width >= height) {
                width = 720;
                height = Double.valueOf(Double.valueOf(vdSize.height) * Double.valueOf(720) / Double.valueOf(vdSize.width)).intValue();
            } else {
                height = 720;
                width = Double.valueOf(Double.valueOf(vdSize.width) * Double.valueOf(720) / Double.valueOf(vdSize.height)).intValue();
            }
        }

        int realWidth = width;
        int realHeight = height;
        // For rotation values 1 and 3, the output frame swaps width and height.
        if(videoRotation == 1 || videoRotation == 3) {
            // 회전
            int temp = realWidth;
            realWidth = realHeight;
            realHeight = temp;
        }

        videoEditRes.imageWidth = realWidth;
        videoEditRes.imageHeight = realHeight;
        // Width is rounded up to a multiple of 4 and height to an even number: 405×720 becomes
        // 408×720, and 720×405 becomes 720×406.
        while((videoEditRes.imageWidth % 4) != 0) {
            videoEditRes.imageWidth = videoEditRes.imageWidth + 1;
        }

        while((videoEditRes.imageHeight % 2) != 0) {
            videoEditRes.imageHeight = videoEditRes.imageHeight + 1;
        }

        final int watermarkWidth = videoEditRes.imageWidth;
        final int watermarkHeight = videoEditRes.imageHeight;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        // 25 fps video with 44.1 kHz stereo audio.
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 2;

        timeline = streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
        videoTrack = timeline.appendVideoTrack();
        videoTrack.appendClip(originalPath);

        // The watermark image is given the full frame size. The last two arguments are 10 and 5
        // for a landscape frame, 5 and 10 for a portrait one, and 5 and 5 for a square one.
        timeline.addWatermark(watermarkPath, watermarkWidth, watermarkHeight, 1f, 3, watermarkWidth > watermarkHeight ? 10 : 5, watermarkWidth < watermarkHeight ? 10 : 5);

        // callback
        streamingContext.setCompileCallback(new NvsStreamingContext.CompileCallback() {
            @Override
            public void onCompileFinished(NvsTimeline nvsTimeline) {
                if(cropped) {
                    instagramVideoPath = outputPath;
                } else {
                    shareVideoPath = outputPath;
                }
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if(callback != null) {
                    callback.onDone();
                }

                compiling = false;
                // 프로젝트 정리하자
                streamingContext.removeTimeline(timeline);
                streamingContext = null;
            }

            @Override
            public void onCompileFailed(NvsTimeline nvsTimeline) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if(callback != null) {
                    callback.onFailed();
                }
                compiling = false;
                streamingContext.removeTimeline(timeline);
                streamingContext = null;
            }

            @Override
            public void onCompileProgress(NvsTimeline nvsTimeline, int progress) {
                if (loadingDialog != null) {
                    loadingDialog.setPercent(progress);
                }
            }
        });

        // Compiles the whole timeline; progress reaches the dialog through onCompileProgress.
        streamingContext.compileTimeline(timeline, 0, timeline.getDuration(), outputPath, 2, 2, 0);
    }


    /**
     * Makes sure the original video is in app storage, named after the last URL segment, then runs
     * WatermarkTask with the callback and cropped. A file already there is reused. Otherwise
     * FileDownloadTask downloads it on the thread pool behind a dialog, and a failed download only
     * closes that dialog.
     */
    private void downloadVideoThenRun(final ActionCallback callback, final boolean cropped) {
        String videoUrl = battleItem.getVideo();
        String watermarkText = System.currentTimeMillis() + ".mp4";
        // Example: ".../videos/a/clip.mp4" gives "clip.mp4" as the local name.
        String[] splited = videoUrl.split("/");
        if (splited != null && splited.length > 0) {
            watermarkText = splited[splited.length - 1];
        }
        final File mp4File = new File(getLifecycleActivity().getExternalFilesDir(null), watermarkText);
        if (mp4File.exists()) {
            // download 있으면 그대로 간다
            String txt = getUserIdOrNickname();
            WatermarkTask task = new WatermarkTask(callback, cropped);
            task.execute(new String[]{ mp4File.getAbsolutePath(), txt });
        } else {
            final LoadingDialog2 loadingDialog = new LoadingDialog2(getLifecycleActivity());
            loadingDialog.show();
            final String localFilePath = mp4File.getAbsolutePath();
            FileDownloadTask task = new FileDownloadTask(getLifecycleActivity(), new FileDownloadTask.DownloadCallback() {
                @Override
                public void onSuccess() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    String txt = getUserIdOrNickname();
                    WatermarkTask task = new WatermarkTask(callback, cropped);
                    task.execute(new String[]{ localFilePath, txt });
                }

                @Override
                public void onFail() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoUrl, localFilePath);
        }
    }

    /**
     * Builds the plain, uncropped watermark variant.
     */
    private void ensureVideoFile(final ActionCallback callback) {
        downloadVideoThenRun(callback, false);
    }

    /**
     * Sends the file to the first resolved activity whose class name contains "facebook", as an
     * explicit component in a new document. It shows a toast when none matches, and being static
     * it needs only a context.
     */
    public static void shareToFacebook(Context context, String fileName) {
        boolean facebookAppFound = false;
        Intent videoFileIntent = new Intent(android.content.Intent.ACTION_SEND);
        videoFileIntent.setType("video/*");

        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(videoFileIntent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.name.contains("facebook")) {
                ActivityInfo activityInfo = info.activityInfo;
                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                videoFileIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                videoFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                videoFileIntent.setComponent(name);
                facebookAppFound = true;

                File file = new File(fileName);
                // Same content URI handling as the message share.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    videoFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri videoUri = FileProvider.getUriForFile(context, "com.britevia.amazer.fileprovider", file);
                    videoFileIntent.setDataAndType(videoUri, "video/*");
                    videoFileIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                } else {
                    videoFileIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
                context.startActivity(videoFileIntent);
                break;
            }
        } //end of matching

        if (!facebookAppFound) {
            Toast.makeText(context, R.string.posted_finish_share_notinstall_facebook, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when checkAmazerPermission reports the storage write permission, and false
     * otherwise. The listener handles rationale, permanent denial and grant. The host must be
     * VideoPlayActivity2 because of the cast.
     */
    private boolean requestStoragePermission() {
        if(!((VideoPlayActivity2)getLifecycleActivity()).checkAmazerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, false, new TypeKitBaseActivity.PermissionListener() {
            @Override
            public void onPermissionRationale() {
                Toast.makeText(getLifecycleActivity(), R.string.pick_video_need_permission, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionDeniedPermanently() {
                // A permanent denial offers the app's details page in system settings.
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setMessage(R.string.pick_video_need_permission_never);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getLifecycleActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivityForResult(intent, 32);
                    }
                });
                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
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
                requestStoragePermission();
            }
        })) {
            return false;
        }
        return true;
    }

    /**
     * Checks with getPackageInfo that the instagram package is installed and shows a toast if not.
     * Otherwise it sends the video with ACTION_SEND limited to that package, using the same URI
     * handling as the other shares.
     */
    private void shareToInstagram(Context context, String fileName) {
        PackageManager manager = getLifecycleActivity().getPackageManager();
        boolean instaInstalled;

        try {
            manager.getPackageInfo("com.instagram.android", 0);
            instaInstalled = true;
        }catch(PackageManager.NameNotFoundException e){
            instaInstalled = false;
        }
        if (!instaInstalled) {
            Toast.makeText(context, R.string.posted_finish_share_notinstall_insta, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent instaIntent = new Intent(android.content.Intent.ACTION_SEND);
        instaIntent.setPackage("com.instagram.android");
        instaIntent.setType("video/*");
        File file = new File(fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            instaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri videoUri = FileProvider.getUriForFile(context, "com.britevia.amazer.fileprovider", file);
            instaIntent.setDataAndType(videoUri, "video/*");
            instaIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        } else {
            instaIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }

        startActivity(instaIntent);
    }

}
