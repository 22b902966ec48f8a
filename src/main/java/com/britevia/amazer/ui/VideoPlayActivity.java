/*
 * Plays one video item passed in the "battle_info" extra, with its author's profile, a follow
 * toggle, a sound toggle and a two-page pager of comments and gift ranking below it. onCreate
 * reads the extras and finishes at once if there is no item. Otherwise it attaches the pager and
 * then calls setupViews, which sizes the player, loads the still image and starts playback on the
 * first layout pass. Comments are pushed to Firebase Realtime Database first and, once the write
 * succeeds, reported to the server as a comment or a re-comment. Follow toggles are sent to the
 * server, broadcast locally and recorded in followChanged. Close, back, profile taps and
 * finishWithResult then hand a "follow" boolean back to the caller.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.PagerSlidingTabStrip;
import com.britevia.amazer.data.AdminSelectInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ReplyInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.request.AddCommentRequest;
import com.britevia.amazer.network.request.AddReCommentRequest;
import com.britevia.amazer.network.request.FollowRequest;
import com.britevia.amazer.network.request.UnfollowRequest;
import com.britevia.amazer.ui.fragment.CommentFragment;
import com.britevia.amazer.ui.fragment.GiftRankingFragment;
import com.google.firebase.database.FirebaseDatabase;
import com.alvevik.cardstack.ExoSimplePlayerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * One switch in onClick serves close, amazing, sound, both input toggles and send; the ids wired
 * to this listener are set in onCreate and setupViews.
 */
public class VideoPlayActivity extends TypeKitBaseActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate after the pager is built; used only by the tv_send handler to push
     * comments under the reply node.
     */
    private FirebaseDatabase database;
    private DisplayImageOptions displayOptions;
    private BattleItemInfo battleInfo;
    private ExoSimplePlayerView playerView;
    /**
     * True once the follow state was toggled here or set through updateFollowState; each exit path
     * checks it before putting the follow result on the returned intent.
     */
    private boolean followChanged;
    private EditText replyEdit;
    /**
     * Gift ranking page, assigned only when getItem creates page 1, so each use checks it for
     * null.
     */
    private GiftRankingFragment infoFragment;
    private CommentFragment commentFragment;
    private boolean isMypage;
    private boolean isProfilePopup;
    /**
     * Value of the traking extra; sent with every analytics event and handed to the pager strip
     * and the comment page.
     */
    private String tracking;
    private ImageView thumbnailView;
    private ImageView videoBackView;
    private LinearLayout.LayoutParams videoLayoutParams;
    private FrameLayout videoLayout;
    private ImageView soundView;
    /**
     * While true, the next onReady forces volume to 1.0 and clears the flag, so later ready
     * states, for example after buffering, keep the volume chosen with the sound button.
     */
    private boolean volumeInitialized = true;
    private PagerSlidingTabStrip pagerStrip;
    /**
     * Reply being answered; replaced on every showReplyInput call and read only when a comment
     * write completes.
     */
    private ReplyInfo replyTarget;
    /**
     * Account chosen in AdminSelectActivity; while set it replaces the author fields of new
     * comments and is passed as the acting user to the server requests.
     */
    private AdminSelectInfo adminInfo;
    /**
     * Blocks a second send until the Firebase write callback runs; the callback clears it on
     * success and on error alike.
     */
    private boolean replySending = false;
    private int videoHeight;
    private ViewPager viewPager;

    /**
     * Needs a non-null battleInfo, which onCreate guarantees by finishing first; binds the player
     * area, header and follow controls and schedules playback.
     */
    private void setupViews() {
        findViewById(R.id.layout_video_root).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_input).setOnClickListener(this);
        findViewById(R.id.layout_input).setOnClickListener(this);

        thumbnailView = findViewById(R.id.iv_thumbnail);
        videoBackView = findViewById(R.id.iv_video_back);
        videoLayout = findViewById(R.id.layout_video);
        videoLayoutParams = (LinearLayout.LayoutParams)videoLayout.getLayoutParams();
        // Height is 70% of the screen width less 20dp, in integer math with the multiply first: on
        // a 1080 px screen where 20dp is 60 px, (1080 - 60) * 7 = 7140 and 7140 / 10 = 714 px.
        videoHeight = (CommonUtils.getScreenWidth(this) - CommonUtils.dpToPx(this, 20.0)) * 7/10;
        videoLayoutParams.height = videoHeight;
        videoLayout.setLayoutParams(videoLayoutParams);

        playerView = findViewById(R.id.player_view);
        soundView = findViewById(R.id.iv_sound);
        final ImageView profileView = findViewById(R.id.iv_profile_img);
        final ImageView followButton = findViewById(R.id.iv_follow);
        TextView tvNickname = findViewById(R.id.tv_profile_nickname);

        // The still image is loaded once and used twice: as the thumbnail shown until playback is
        // ready, and blurred (radius argument 10) as the backdrop behind the video. A failed load
        // leaves both views as inflated.
        ImageLoader.getInstance().loadImage(battleInfo.getStillcut(), displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {}

            @Override
            public void onLoadingStarted(String imageUri, View view) {}

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                thumbnailView.setImageBitmap(bitmap);
                videoBackView.setImageBitmap(CommonUtils.blurBitmap(VideoPlayActivity.this, bitmap, 10));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {}
        });

        // An empty profile image URL falls back to a fixed default image; both paths decode at
        // 100x100.
        if (!TextUtils.isEmpty(battleInfo.getProfile_img())) {
            com.bumptech.glide.Glide.with(this).load(battleInfo.getProfile_img()).apply(new com.bumptech.glide.request.RequestOptions().override(100, 100)).into(profileView);
        } else {
            com.bumptech.glide.Glide.with(this).load("https://cdn.videoapp.example/up/default.png").apply(new com.bumptech.glide.request.RequestOptions().override(100, 100)).into(profileView);
        }
        tvNickname.setText(battleInfo.getNickname());
        // When opened from my page or a profile popup, tapping the author closes this screen (with
        // the follow result if it changed) instead of stacking another ProfilePopupActivity; the
        // profile image below behaves the same way.
        tvNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance(VideoPlayActivity.this).logEventWithValue("videopop_action_profile", tracking);
                if (isMypage || isProfilePopup) {
                    if (followChanged) {
                        Intent intent = getIntent();
                        intent.putExtra("follow", "Y".equals(battleInfo.getFollowed_yn()));
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else {
                    Intent intent = new Intent(VideoPlayActivity.this, ProfilePopupActivity.class);
                    intent.putExtra("user_id", battleInfo.getUser_idx());
                    startActivity(intent);
                }
            }
        });
        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance(VideoPlayActivity.this).logEventWithValue("videopop_action_profile", tracking);
                if (isMypage || isProfilePopup) {
                    if (followChanged) {
                        Intent intent = getIntent();
                        intent.putExtra("follow", "Y".equals(battleInfo.getFollowed_yn()));
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else {
                    Intent intent = new Intent(VideoPlayActivity.this, ProfilePopupActivity.class);
                    intent.putExtra("user_id", battleInfo.getUser_idx());
                    startActivity(intent);
                }
            }
        });

        if ("Y".equals(battleInfo.getBest_yn())) {
            TextView tvBest = findViewById(R.id.tv_best);
            tvBest.setText(AppGlobals.AppPrefs.getVideoBestTitle(this));
            tvBest.setVisibility(View.VISIBLE);
        }

        // Own videos hide the follow button but keep its space, since INVISIBLE still takes part
        // in layout.
        if (battleInfo.getUser_idx().equals(AppGlobals.AppPrefs.getLoginIdx(this))) {
            followButton.setVisibility(View.INVISIBLE);
        }

        if ("Y".equals(battleInfo.getFollowed_yn())) {
            followButton.setImageResource(R.drawable.icon_battle_follow_on);
        } else {
            followButton.setImageResource(R.drawable.icon_battle_follow_off);
        }
        // The toggle updates battleInfo and the icon at once, without waiting for the server; the
        // request's result is not checked here.
        followButton.setOnClickListener(new View.OnClickListener() {
            // -1 lets the first tap through.
            long lastClickTime = -1;
            @Override
            public void onClick(View view) {
                // ignore repeated taps within one second
                if (lastClickTime >= System.currentTimeMillis() - 1000) {
                    return;
                }
                // Stamped only for accepted taps: after a tap at t, a tap at t+600 ms fails
                // because t >= t+600-1000, while a tap at t+1200 ms passes.
                lastClickTime = System.currentTimeMillis();

                AnalyticsHelper.getInstance(VideoPlayActivity.this).logEventWithValue("videopop_action_follow", tracking);
                if (!"Y".equals(battleInfo.getFollowed_yn())) {
                    //팔로우하기
                    FollowRequest followRequest = new FollowRequest(getApplicationContext(), battleInfo.getUser_idx() + "");
                    followRequest.execute(getApplicationContext());
                    battleInfo.setFollowed_yn("Y");
                    followButton.setImageResource(R.drawable.icon_battle_follow_on);
                } else {
                    //팔로우 취소하기
                    UnfollowRequest mReq = new UnfollowRequest(getApplicationContext(), battleInfo.getUser_idx() + "");
                    mReq.execute(getApplicationContext());

                    battleInfo.setFollowed_yn("N");
                    followButton.setImageResource(R.drawable.icon_battle_follow_off);
                }
                // Set on either direction, so following and then unfollowing still returns a
                // result, with follow false.
                followChanged = true;

                // Receivers registered with LocalBroadcastManager get the new Y/N state and the
                // user index; is_videopopup marks this screen as the sender.
                Intent intent = new Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED");
                intent.putExtra("followyn", battleInfo.getFollowed_yn());
                intent.putExtra("userIdx", battleInfo.getUser_idx());
                intent.putExtra("is_videopopup", true);

                LocalBroadcastManager.getInstance(VideoPlayActivity.this).sendBroadcast(intent);
            }
        });

        // Playback starts on the first global layout, after the player view has been measured; the
        // listener stays registered, so firstLayout keeps later layout passes from restarting the
        // URL.
        playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean firstLayout = true;
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    firstLayout = false;
                    playerView.playUrl(battleInfo.getVideo(), new ExoSimplePlayerView.PlaybackListener() {
                        @Override
                        public void onVideoSize(int width, int height, float pixelWidthHeightRatio) {

                        }

                        @Override
                        public void onEnded() {

                        }

                        @Override
                        public void onBuffering() {

                        }

                        @Override
                        public void onUnknownState() {

                        }

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onReady() {
                            // The null check covers a callback that arrives after releasePlayer
                            // has cleared the field.
                            if (playerView != null && volumeInitialized) {
                                playerView.setVolume(1.0f);
                                volumeInitialized = false;
                            }
                            // Hidden on every ready state, so the still image never reappears once
                            // playback has been ready.
                            thumbnailView.setVisibility(View.GONE);
                        }

                    });

                }
            }
        });

        soundView.setOnClickListener(this);
    }

    /**
     * Stops, then releases, then clears the field, so a second call does nothing and pausePlayer,
     * resumePlayer and onReady skip the player afterwards.
     */
    public void releasePlayer() {
        if (playerView != null) {
            playerView.stop();
            playerView.release();
            playerView = null;
        }
    }

    /**
     * Both pausePlayer and resumePlayer do nothing once releasePlayer has run.
     */
    public void pausePlayer() {
        if (playerView != null) {
            playerView.pause();
        }
    }

    public void resumePlayer() {
        if (playerView != null) {
            playerView.play();
        }
    }

    /**
     * Calls made before onCreate has bound the strip are ignored.
     */
    public void setTabDotVisible(boolean visible) {
        if (pagerStrip != null) {
            pagerStrip.setDotVisible(visible);
        }
    }

    /**
     * Same exit rule as close and back: the launching intent is reused as the result, carrying
     * follow = whether battleInfo is now followed, and RESULT_OK is set only when followChanged is
     * true.
     */
    public void finishWithResult() {
        if (followChanged) {
            Intent intent = getIntent();
            intent.putExtra("follow", "Y".equals(battleInfo.getFollowed_yn()));
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * followChanged takes the passed flag even when either info is null; only followed_yn is
     * copied from newInfo, and the follow icon is not redrawn here.
     */
    public void updateFollowState(boolean followed, BattleItemInfo newInfo) {
        followChanged = followed;
        if (battleInfo == null || newInfo == null) return;
        battleInfo.setFollowed_yn(newInfo.getFollowed_yn());
    }

    /**
     * A null or empty prefix leaves the current text as it is. replyTarget is always replaced, so
     * opening the input from iv_input (null target) ends any re-comment mode. commentFragment is
     * assigned when the pager instantiates page 0.
     */
    public void showReplyInput(String prefix, ReplyInfo replyInfo) {
        // The comment page reloads each time the input opens.
        commentFragment.reload();
        findViewById(R.id.layout_input).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_input).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(prefix)) {
            replyEdit.setText(prefix);
            replyEdit.setSelection(prefix.length());
        }
        replyTarget = replyInfo;

        // Focus comes first because showSoftInput works on the view that has focus.
        replyEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(replyEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 23 comes from the admin picker started in onCreate, and 63 from
        // BuyingAmazingActivity started by iv_amazing.
        switch (requestCode) {
            case 23:
                if (resultCode == RESULT_OK) {
                    adminInfo = data.getParcelableExtra("admininfo");
                    if (adminInfo != null) {
                        TextView adminTitle = findViewById(R.id.tv_admin_user);
                        // Shows the chosen account's index, nickname and login id side by side.
                        adminTitle.setText(adminInfo.getUserIdx() + " " + adminInfo.getNickname() + " " + adminInfo.getLoginId());

                        findViewById(R.id.iv_admin_follow).setVisibility(View.VISIBLE);
                        // Asks the server to make the chosen admin account follow this video's
                        // author; a toast reports success, and a failure shows nothing.
                        findViewById(R.id.iv_admin_follow).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FollowRequest followRequest = new FollowRequest(getApplicationContext(), battleInfo.getUser_idx()+"", adminInfo.getUserIdx());
                                followRequest.setSuccessListener(new ApiResponse.SuccessListener<String>() {
                                    @Override
                                    public void onSuccess(ApiRequest<?> request, String response) {
                                        Toast.makeText(VideoPlayActivity.this, adminInfo.getUserIdx() + " -> " + battleInfo.getUser_idx() + "  follow success!", Toast.LENGTH_LONG).show();
                                    }
                                });
                                followRequest.execute(getApplicationContext());
                            }
                        });
                    }
                }
                break;
            case 63:
                // A finished purchase reloads the gift ranking when that page exists.
                if (resultCode == RESULT_OK) {
                    if (infoFragment != null) {
                        infoFragment.reload();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open input bar; only the next back leaves, with the follow result.
        if (findViewById(R.id.layout_input).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layout_input).setVisibility(View.GONE);
            findViewById(R.id.iv_input).setVisibility(View.VISIBLE);
            return;
        }

        if (followChanged) {
            Intent intent = getIntent();
            intent.putExtra("follow", "Y".equals(battleInfo.getFollowed_yn()));
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (followChanged) {
                    Intent intent = getIntent();
                    intent.putExtra("follow", "Y".equals(battleInfo.getFollowed_yn()));
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            // Opens the purchase screen for this item with request code 63; admin_idx is added
            // only while an admin identity is chosen.
            case R.id.iv_amazing:
                AnalyticsHelper.getInstance(this).logEventWithValue("videopop_action_amazing", tracking);
                Intent intent = new Intent(this, BuyingAmazingActivity.class);
                intent.putExtra("battle_info", battleInfo);
                if (adminInfo != null) intent.putExtra("admin_idx", adminInfo.getUserIdx());
                intent.putExtra("traking", tracking);
                startActivityForResult(intent, 63);
                break;
            case R.id.iv_sound:
                AnalyticsHelper.getInstance(this).logEventWithValue("videopop_action_sound", tracking);
                // Toggles between muted (0) and full volume (1.0); any nonzero volume counts as
                // unmuted.
                if (playerView.getVolume() == 0) {
                    playerView.setVolume(1.0f);
                    soundView.setImageResource(R.drawable.icon_speaker_top_on);
                } else {
                    playerView.setVolume(0);
                    soundView.setImageResource(R.drawable.icon_speaker_top_off);
                }
                break;
            case R.id.iv_input:
                AnalyticsHelper.getInstance(this).logEventWithValue("videopop_action_input_click", tracking);
                // No prefix keeps any earlier text, and the null target ends re-comment mode.
                showReplyInput(null, null);
                break;
            // Tapping the open input layout closes it and hides the keyboard without clearing the
            // text.
            case R.id.layout_input:
                AnalyticsHelper.getInstance(this).logEventWithValue("videopop_action_input_click", tracking);
                findViewById(R.id.layout_input).setVisibility(View.GONE);
                findViewById(R.id.iv_input).setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
                break;
            case R.id.tv_send:
                if (replySending) return;
                // Captured before the field is cleared, for use in the write callback.
                final String text = replyEdit.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(this, "input reply message!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Comment record for Firebase; the author fields come from MainActivity.userInfo.
                HashMap<String, Object> map = new HashMap<>();
                map.put("country", MainActivity.userInfo.getCountry());
                map.put("profileImgUrl", MainActivity.userInfo.getProfile_img());
                map.put("userIdx", MainActivity.userInfo.getIdx());
                map.put("userName", MainActivity.userInfo.getNickname());
                map.put("message", text);
                // ServerValue.TIMESTAMP is a placeholder the database replaces with its own time
                // when it stores the record.
                map.put("time", com.google.firebase.database.ServerValue.TIMESTAMP);

                // An admin identity overrides image, index and name but keeps the logged-in user's
                // country.
                if (adminInfo != null) {
                    map.put("profileImgUrl", "https://cdn.videoapp.example/up/" + adminInfo.getUserImage());
                    map.put("userIdx", adminInfo.getUserIdx());
                    map.put("userName", adminInfo.getNickname());
                }

                // The input clears and closes before the write finishes; a failed write does not
                // restore the text.
                replySending = true;
                replyEdit.setText("");

                findViewById(R.id.layout_input).setVisibility(View.GONE);
                findViewById(R.id.iv_input).setVisibility(View.VISIBLE);

                InputMethodManager imm1 = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);

                AnalyticsHelper.getInstance(this).logEvent("write_comments");
                AnalyticsHelper.getInstance(this).logEventWithValue("videopop_action_reply_complete", tracking);

                // Each comment gets a new push key under reply/<user_content_idx>, so entries sort
                // in creation order.
                database.getReference("reply").child(battleInfo.getUser_content_idx()).push().setValue(map, new com.google.firebase.database.DatabaseReference.CompletionListener(){
                    @Override
                    public void onComplete(com.google.firebase.database.DatabaseError error, com.google.firebase.database.DatabaseReference ref) {
                        if (error == null) {
                            // a message starting with "@" while a reply target is set goes out as a re-comment
                            boolean isSubReply = false;
                            String replyUserIdx = null;
                            // replyTarget is read when the write completes, not when send was
                            // tapped. With a target set, "@name hi" goes out as an
                            // AddReCommentRequest to that target's user index, while "hi" takes
                            // the plain comment path.
                            if (text.startsWith("@") && replyTarget != null) {
                                isSubReply = true;
                                replyUserIdx = replyTarget.getUserIdx();
                            }

                            if (isSubReply) {
                                ApiRequest<String> req = new AddReCommentRequest(VideoPlayActivity.this, battleInfo.getUser_content_idx(), battleInfo.getUser_idx(), replyUserIdx, text, adminInfo != null ? adminInfo.getUserIdx() : null);
                                req.execute(VideoPlayActivity.this);
                            } else {
                                // A plain comment on one's own video is stored in Firebase but not
                                // reported to the server.
                                if (!AppGlobals.AppPrefs.getLoginIdx(VideoPlayActivity.this).equals(battleInfo.getUser_idx())) {
                                    ApiRequest<String> req = new AddCommentRequest(VideoPlayActivity.this, battleInfo.getUser_content_idx(), battleInfo.getUser_idx(), text, adminInfo != null ? adminInfo.getUserIdx() : null);
                                    req.execute(VideoPlayActivity.this);
                                }
                            }
                        }
                        // Cleared whatever the outcome, so a failed write never blocks later
                        // sends.
                        replySending = false;
                    }
                });

                break;
        }
    }

    /**
     * Two pages: comments at 0 and gift ranking at 1. getItem runs only when the fragment manager
     * has no fragment for that page, so infoFragment is set only on those calls. commentFragment
     * is also set whenever page 0 is instantiated.
     */
    public class PageAdapter extends FragmentPagerAdapter {
        /**
         * Fragments currently attached, keyed by position; entries leave in destroyItem.
         */
        private final SparseArray<Fragment> fragments = new SparseArray<>();

        public PageAdapter() {
            // Uses the activity's support fragment manager, which also restores these fragments
            // after recreation.
            super(getSupportFragmentManager());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    CommentFragment fragment = new CommentFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("battle_info", battleInfo);
                    args.putBoolean("is_mypage", isMypage);
                    args.putBoolean("is_profilepopup", isProfilePopup);
                    args.putString("tracking", tracking);
                    fragment.setArguments(args);
                    commentFragment = fragment;
                    return fragment;
                }
                case 1: {
                    GiftRankingFragment fragment = new GiftRankingFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("battle_info", battleInfo);
                    args.putBoolean("is_mypage", isMypage);
                    args.putBoolean("is_profilepopup", isProfilePopup);
                    fragment.setArguments(args);
                    infoFragment = fragment;
                    return fragment;
                }
            }
            // Not reached while getCount returns 2.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds for this page, or calls
            // getItem; reassigning here keeps commentFragment pointing at a restored fragment too.
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            fragments.put(position, fragment);
            if (position == 0) {
                commentFragment = (CommentFragment)fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.video_comment_tab1);
            } else {
                return getString(R.string.video_comment_tab2);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in order: content view, extras, a null check that finishes early, headers,
        // pager, then setupViews, which dereferences battleInfo.
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_video_play);

        volumeInitialized = true;

        replyEdit = findViewById(R.id.et_reply);
        findViewById(R.id.tv_send).setOnClickListener(this);

        battleInfo = getIntent().getParcelableExtra("battle_info");
        isMypage = getIntent().getBooleanExtra("is_mypage", false);
        isProfilePopup = getIntent().getBooleanExtra("is_profilepopup", false);
        // The extra is read under the key traking, as spelled.
        tracking = getIntent().getStringExtra("traking");

        if (battleInfo == null) {
            finish();
            return;
        }

        // The literal text "null" is treated like an empty name, leaving the layout's default
        // title; the contest title below follows the same rule.
        if (!TextUtils.isEmpty(battleInfo.getProject_name()) && !"null".equals(battleInfo.getProject_name())) {
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText(battleInfo.getProject_name());
         }

         if (!TextUtils.isEmpty(battleInfo.getContest_name()) && !"null".equals(battleInfo.getContest_name())) {
             TextView tvContestTitle = findViewById(R.id.tv_contest_title);
             tvContestTitle.setText(battleInfo.getContest_name());
         }

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_amazing).setOnClickListener(this);

        database = FirebaseDatabase.getInstance();

        final LinearLayout floatingLayout = findViewById(R.id.layout_floating);
        viewPager = findViewById(R.id.viewpager);
        // Keeps both pages alive, so their fragments and the fields pointing at them survive
        // swiping.
        viewPager.setOffscreenPageLimit(2);
        pagerStrip = findViewById(R.id.pagerstrip);
        pagerStrip.setTracking(tracking);
        PageAdapter adapter = new PageAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While page 0 is the left page, the floating layout shifts left by the scroll
                // offset in pixels and so moves with the comment page.
                if (position == 0) {
                    floatingLayout.setTranslationX(-positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the gift ranking page tells it to mark its current state as seen.
                if (position == 1 && infoFragment != null) {
                    infoFragment.markLastSeen();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Bound after the adapter is set, so the strip can read both page titles.
        pagerStrip.setViewPager(viewPager);


        setupViews();

        UserInfo userInfo = MainActivity.userInfo;
        // Admin controls appear only for role 1; the chosen account comes back through
        // onActivityResult with code 23.
        if (userInfo != null && userInfo.getRole() == 1) {
            findViewById(R.id.tv_admin_user).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_admin_user).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_admin_user).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(VideoPlayActivity.this, AdminSelectActivity.class);
                    startActivityForResult(intent, 23);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before super; errors from view cleanup are swallowed so
        // super.onDestroy still runs.
        releasePlayer();

        try {
            CommonUtils.releaseViewResources(getWindow().getDecorView());
            System.gc();
        } catch (Exception ignored) {}

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Playback pauses and resumes with the activity.
        pausePlayer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumePlayer();
        super.onResume();
    }
}
