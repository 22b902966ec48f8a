/*
 * Shows the result screen after a battle: the chosen entry's profile, thank-you message and a
 * horizontal strip of live replies read from the Firebase Realtime Database under "reply" and the
 * entry's content index, plus follow, share, info, gift and ranking actions. onCreateView reads
 * the battle and both entries from the fragment arguments, wires the views and attaches the reply
 * listener. onActivityCreated then posts either the percent-bar animation or the direct hand-off,
 * and either path can start a four-second countdown that calls goToNext, which pops this fragment
 * and asks MainActivity for what comes next. Touching the replies, tapping the input, following,
 * pausing the fragment or a discover broadcast stop that countdown. A local broadcast receiver
 * brings reply text and like changes into this screen, and onDestroyView removes both the receiver
 * and the database listener.
 */
package com.britevia.amazer.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.ReplyAdapter2;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.CountDownProgress;
import com.britevia.amazer.data.BattleInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ReplyInfo;
import com.britevia.amazer.network.request.AddCommentRequest;
import com.britevia.amazer.network.request.FollowRequest;
import com.britevia.amazer.network.request.UnfollowRequest;
import com.britevia.amazer.ui.GiftActivity;
import com.britevia.amazer.ui.InfoActivity;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.RankingActivity;
import com.britevia.amazer.ui.ShareActivity;
import com.britevia.amazer.ui.VideoPlayActivity2;
import com.britevia.amazer.ui.tooltip.Tooltip;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BattleWinnerFragment extends Fragment implements View.OnClickListener {
    /**
     * Returns the host activity from getActivity, so it is null while the fragment is detached;
     * hidePercentBars and its animation callback check for that before using it.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }
    /**
     * Filled from the arguments in onCreateView; itemInfo is the entry the screen is built around
     * (replies, follow state, likes, pick mark), and otherItemInfo is the opposing entry used for
     * percentages and sharing.
     */
    private BattleInfo battleInfo;
    private BattleItemInfo itemInfo;
    private BattleItemInfo otherItemInfo;
    /**
     * isLastToday sends goToNext to the day's result; isToday, which defaults to true, picks the
     * analytics key "todaysbattle" or "newbattle".
     */
    private boolean isLastToday;
    private boolean isToday;
    /**
     * isProjectBattle swaps in the second action bar and routes goToNext to nextAutoBattle;
     * winTop, default true, decides whether itemInfo is drawn in the top half of the percent bars.
     */
    private boolean isProjectBattle, winTop;
    private View rootView;
    private ImageView followView;
    /**
     * Bound to the looper of the thread that constructs the fragment; the reply placeholder,
     * tooltip, percent-bar and start-up delays are all posted through it.
     */
    private Handler handler = new Handler();
    private View winnerLayout;
    /**
     * When false, onCreateView hides the percent layout and onActivityCreated goes straight to the
     * plus animation and countdown.
     */
    private boolean showPercent = false;
    /**
     * When set, the path without percent bars relabels the next button "EXIT" and starts no
     * countdown.
     */
    private boolean isCurationLast;
    private RecyclerView recyclerView;
    private ArrayList<ReplyInfo> replies;
    private ReplyAdapter2 replyAdapter;
    private FirebaseDatabase database;
    private ChildEventListener replyListener;
    private LinearLayoutManager layoutManager;
    /**
     * Zero by default, so the first reply that arrives scrolls the list to the start and sets this
     * to -1; tapping the input refreshes it from the layout manager, so the next arriving reply
     * scrolls back to the front only if the first item was then the last one visible.
     */
    private int lastVisiblePosition;
    // Newest replies first
    private Comparator<ReplyInfo> replyComparator = new Comparator<ReplyInfo>() {
        @Override
        public int compare(ReplyInfo lhs, ReplyInfo rhs) {
            // Sorts by time descending: comparing a reply at 100 with one at 200 returns 1, so the
            // 200 reply goes first; equal times return 0.
            return lhs.getTime() < rhs.getTime() ? 1 : lhs.getTime() == rhs.getTime() ? 0 : -1;
        }
    };
    /**
     * Set while a push is in flight and cleared in the completion callback whether or not it
     * failed, so a second send before the server answers is dropped.
     */
    private boolean isSending;
    /**
     * One receiver is registered for three actions in onCreateView; the single unregisterReceiver
     * call in onDestroyView drops all of its filters.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.britevia.amazer.ACTION_BATTLE_THANKS_REPLY".equals(intent.getAction())) {
                String reply = intent.getStringExtra("reply_msg");
                // The broadcast reply text is pushed to this entry's reply node in the database.
                sendReply(reply);
            } else if ("com.britevia.amazer.ACTION_LIKE_CHANGED".equals(intent.getAction())) {
                String like_yn = intent.getStringExtra("like_yn");
                String content_idx = intent.getStringExtra("content_idx");
                // Only applies when both extras are present and the content index matches this
                // entry, so like changes for other contents are ignored.
                if (!TextUtils.isEmpty(like_yn) && !TextUtils.isEmpty(content_idx) && content_idx.equals(itemInfo.getUser_content_idx())) {
                    itemInfo.setLike_yn(like_yn);
                    if ("Y".equals(like_yn))
                        itemInfo.setLike_count(itemInfo.getLike_count() + 1);
                    else {
                        // Decrements but clamps at zero: a count of 0 stays 0 instead of becoming
                        // -1.
                        itemInfo.setLike_count(itemInfo.getLike_count() - 1 < 0 ? 0 : itemInfo.getLike_count() - 1);
                    }
                }
            } else if ("com.britevia.amazer.ACTION_CLICK_DISCOVER".equals(intent.getAction())) {
                // A discover tap elsewhere stops the auto-advance countdown.
                if (countdownHandler != null)
                    countdownHandler.setPaused(true);
            }
        }
    };
    /**
     * Set in onResume; -1 means the fragment never resumed, and onDestroyView then logs no viewing
     * time.
     */
    private long resumeTime = -1;
    private CountDownProgress countDownProgress;
    /**
     * Countdown length in milliseconds; each tick subtracts 100, so 4000 gives 40 drawn steps.
     */
    private long countdownDuration = 4000L;
    /**
     * Milliseconds left; reset to countdownDuration by startCountdown and lowered by each tick.
     */
    private long remainingTime;
    private CountdownHandler countdownHandler;

    /**
     * Builds the horizontal reply list over the shared replies list, attaches a database listener
     * that keeps that list sorted newest first, and posts a placeholder if nothing has arrived
     * within 500 ms. It must run after itemInfo is set, since the adapter uses its nickname and
     * the database path its content index.
     */
    private void setupReplies() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the reply strip pauses the countdown; returning false leaves the
                // event to the RecyclerView so scrolling still works.
                if (countdownHandler != null)
                    countdownHandler.setPaused(true);

                return false;
            }
        });
        layoutManager = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        replies = new ArrayList<>();
        replyAdapter = new ReplyAdapter2(getLifecycleActivity(), replies, itemInfo.getNickname());
        replyAdapter.setListener(new ReplyAdapter2.OnReplyClickListener() {
            @Override
            public void onReplyClick(int position, ReplyInfo info) {
                // Analytics fire before the click-block check, so blocked taps are still logged.
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("thanks_action_replylist", battleInfo.getProjectIdx());
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("videopop", "battle_thanks");

                if (CommonUtils.isClickBlocked(getLifecycleActivity())) return;
                // Tapping a reply opens the video of this entry (itemInfo), not anything stored in
                // the reply itself.
                Intent intent = new Intent(getContext(), VideoPlayActivity2.class);
                intent.putExtra("battle_info", itemInfo);
                intent.putExtra("traking", "videopop_battle_thanks");
                intent.putExtra("from_screen", "battle_thanks");
                getContext().startActivity(intent);

            }

            @Override
            public void onProfileClick(int position, ReplyInfo info) {
                if (CommonUtils.isClickBlocked(getLifecycleActivity()))
                    return;
                // Opens the profile popup of the reply's author, taken from the tapped ReplyInfo.
                Intent intent = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                intent.putExtra("user_id", info.getUserIdx());
                getLifecycleActivity().startActivity(intent);
            }
        });
        recyclerView.setAdapter(replyAdapter);

        database = FirebaseDatabase.getInstance();
        // The same path, "time" ordering and limit are used again in onDestroyView to remove
        // this listener; keep the two in step.
        replyListener = database.getReference("reply").child(itemInfo.getUser_content_idx()).orderByChild("time").limitToLast(10).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                // With limitToLast(10) ordered by time, the first attach delivers up to the ten
                // latest replies one call each, then one call per new reply; the whole list is
                // re-sorted each time so display order does not depend on delivery order.
                if (snapshot != null) {
                    ReplyInfo newItem = snapshot.getValue(ReplyInfo.class);
                    if (newItem != null) {
                        // Drop the empty placeholder once a real reply arrives
                        if (replies.size() == 1 && replies.get(0).isEmpty)
                            replies.clear();
                        // Keeps the database key so onChildRemoved can find this reply later.
                        newItem.setKey(snapshot.getKey());
                        boolean scrollToFirst = false;
                        if (lastVisiblePosition == 0)
                            scrollToFirst = true;
                        replies.add(newItem);
                        Collections.sort(replies, replyComparator);
                        replyAdapter.notifyDataSetChanged();
                        // Scrolls to the front once and then disarms by setting -1, so later
                        // replies do not pull the list back while the user browses.
                        if (scrollToFirst && lastVisiblePosition > -1) {
                            layoutManager.scrollToPosition(0);
                            lastVisiblePosition = -1;
                        }
                        // Hides the empty-state layout once any reply is present; a failed lookup
                        // is ignored.
                        try {
                            if (replies.size() > 0) {
                                rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                // Finds the reply by its database key and removes the first match; a key not in
                // the list leaves it unchanged apart from the adapter refresh.
                if (snapshot != null) {
                    ReplyInfo newItem = snapshot.getValue(ReplyInfo.class);
                    newItem.setKey(snapshot.getKey());
                    for (int i = 0; i < replies.size(); i++) {
                        ReplyInfo info = replies.get(i);
                        if (info != null && info.getKey().equals(newItem.getKey())) {
                            replies.remove(info);
                            break;
                        }
                    }
                    replyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Show an empty placeholder when no reply has arrived yet
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs 500 ms after setup, so the placeholder appears only if the
                // initial load produced nothing by then; a later reply clears it in onChildAdded.
                if (replies.size() == 0) {
                    ReplyInfo empty = new ReplyInfo();
                    empty.isEmpty = true;
                    replies.add(empty);
                    replyAdapter.notifyDataSetChanged();
                }
            }
        }, 500);
    }

    /**
     * Pushes a new child with the current user's country, image, index, name and the message under
     * this entry's reply node; the push key makes each reply its own child, which the listener
     * then receives as an added child.
     */
    private void sendReply(String message) {
        if (isSending)
            return;

        HashMap<String, Object> map = new HashMap<>();
        map.put("country", MainActivity.userInfo.getCountry());
        map.put("profileImgUrl", MainActivity.userInfo.getProfile_img());
        map.put("userIdx", MainActivity.userInfo.getIdx());
        map.put("userName", MainActivity.userInfo.getNickname());
        map.put("message", message);
        // The server fills in the time, the same field the listener orders and limits by.
        map.put("time", ServerValue.TIMESTAMP);

        isSending = true;

        AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("write_comments_thanks");
        database.getReference("reply").child(itemInfo.getUser_content_idx()).push().setValue(map, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    // The comment request is sent only when the writer is not the entry's owner,
                    // so a reply on one's own entry is just the database write.
                    if (!AppPrefs.getLoginIdx(getLifecycleActivity()).equals(itemInfo.getUser_idx())) {
                        AddCommentRequest request = new AddCommentRequest(getLifecycleActivity(), itemInfo.getUser_content_idx(), itemInfo.getUser_idx(), message, null);
                        request.execute(getLifecycleActivity());
                    }
                }
                isSending = false;
            }
        });
    }

    /**
     * Shows the countdown ring and starts the 100 ms tick chain on a new CountdownHandler,
     * replacing any earlier one in the field.
     */
    private void startCountdown() {
        // Returns before any handler is created when both the global skippable flag and the
        // auto-next-off preference are set, so nothing advances on its own.
        if (AppGlobals.countdownSkippable && AppPrefs.isAutoNextOff(getLifecycleActivity()))
            return;

        countDownProgress = (CountDownProgress) rootView.findViewById(R.id.countdown_progress);
        countDownProgress.setVisibility(View.VISIBLE);
        // Example: 4000 gives max 4000, progress 0 and label "4"; the first tick after 100 ms
        // shows progress 100 and label "3", since 3900 / 1000 truncates to 3.
        remainingTime = countdownDuration;
        countDownProgress.setMax((int) remainingTime);
        countDownProgress.setProgress(0);
        countDownProgress.setText(String.valueOf((countdownDuration / 1000)));
        countdownHandler = new CountdownHandler();
        countdownHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Shows a tooltip under the gift icon 500 ms later, but only while the battle-win tooltip
     * preference is still set.
     */
    private void showCoinTooltip() {
        final String text = getString(R.string.coin_100_present2);
        final ImageView iconView = (ImageView) rootView.findViewById(R.id.iv_amazing);

        if (!AppPrefs.isBattleWinTooltip(getLifecycleActivity()))
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Tooltip.create(getContext(), new Tooltip.TooltipBuilder(101)
                                    .anchor(iconView, Tooltip.Position.BOTTOM)
                                    .closePolicy(
                                            new Tooltip.Fade()
                                                    .insidePolicy(true, false)
                                                    .outsidePolicy(true, false),
                                            3000L
                                    )
                                    .activateDelay(800L)
                                    .showDelay(300L)
                                    .text(text)
                                    .maxWidth(CommonUtils.dpToPx(getLifecycleActivity(), 255.0))
                                    .withArrow(true)
                                    .withOverlay(true)
                                    .withStyleId(R.style.ToolTipLayoutWinner)
                                    .floatingAnimation(Tooltip.Gravity.DEFAULT)
                                    .build()
                    ).show();

                    // Cleared only after show() returns, so a failure inside the try leaves the
                    // flag set and the tooltip is tried again on a later screen.
                    AppPrefs.setBattleWinTooltip(getLifecycleActivity(), false);
                } catch (Exception e) {

                }
            }
        }, 500);
    }

    /**
     * Slides both percent rows in together from half a screen width to the left, makes them
     * visible as the animation starts, and after it ends waits a preference-set delay before
     * calling hidePercentBars. Exceptions during setup are swallowed.
     */
    private void showPercentBars() {
        try {
            final View top = rootView.findViewById(R.id.layout_percent_top);
            final View bottom = rootView.findViewById(R.id.layout_percent_bottom);

            long duration = AppPrefs.getWinPercentAniDuration(getLifecycleActivity());
            final long delayOut = AppPrefs.getWinPercentAniDuration2(getLifecycleActivity());
            // With a 1080 px wide screen each row starts at -540 px and ends at 0.
            ObjectAnimator downAnim = ObjectAnimator.ofFloat(top, "translationX", new float[]{-CommonUtils.getScreenWidth(getLifecycleActivity()) / 2, 0});
            downAnim.setDuration(duration);
            ObjectAnimator upAnim = ObjectAnimator.ofFloat(bottom, "translationX", new float[]{-CommonUtils.getScreenWidth(getLifecycleActivity()) / 2, 0});
            upAnim.setDuration(duration);
            AnimatorSet animSet = new AnimatorSet();
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    rootView.findViewById(R.id.layout_percent_top).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.layout_percent_bottom).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hidePercentBars();
                        }
                    }, delayOut);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animSet.play(downAnim).with(upAnim);
            animSet.start();
        } catch (Exception e) {

        }
    }

    /**
     * Fades the winner layout up from 0.1 alpha while the percent layout fades down to 0.1, then
     * removes the percent layout and runs the plus animation, coin tooltip and countdown. Unlike
     * the path without percent bars, this one starts the countdown even when isCurationLast is
     * set.
     */
    private void hidePercentBars() {
        // Runs from a delayed post, so it returns if the fragment has been detached, since the
        // preference read needs a context.
        if (getLifecycleActivity() == null)
            return;
        long duration = AppPrefs.getWinPercentAniDuration3(getLifecycleActivity());
        // winnerLayout is assigned in onCreateView only when showPercent is set, which is also the
        // only way this method is reached.
        ObjectAnimator fadeout = ObjectAnimator.ofFloat(winnerLayout, "alpha", new float[]{0.1f, 1f});
        fadeout.setDuration(duration);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(rootView.findViewById(R.id.layout_percent), "alpha",
                new float[]{1f, 0.1f});
        fadeIn.setDuration(duration);

        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation can end after the fragment is detached, so the activity is checked
                // again before touching views.
                if (getLifecycleActivity() == null)
                    return;
                rootView.findViewById(R.id.layout_percent).setVisibility(View.GONE);

                if (getLifecycleActivity() instanceof MainActivity)
                    ((MainActivity) getLifecycleActivity()).startPlusAnimation();

                showCoinTooltip();
                startCountdown();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animSet.play(fadeout).with(fadeIn);
        animSet.start();
    }

    /**
     * Following switches the image and hides the button; not following only swaps the image and
     * leaves visibility alone, so an earlier hide stays.
     */
    private void setFollowIcon(boolean isFollowing) {
        if (isFollowing) {
            followView.setImageResource(R.drawable.icon_amazing_follow_on);
            followView.setVisibility(View.GONE);
        } else {
            followView.setImageResource(R.drawable.icon_today_follow_off);
        }
    }

    /**
     * The root view is inflated once and kept, so a later call reuses and rewires it. The receiver
     * is registered on every call and removed in onDestroyView, keeping the two balanced. If any
     * of the three parcelable arguments is missing, the activity is closed and the bare view
     * returned, with no listeners or replies set up.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_battle_winner, container, false);

        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(receiver,
                new IntentFilter("com.britevia.amazer.ACTION_BATTLE_THANKS_REPLY"));

        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(receiver,
                new IntentFilter("com.britevia.amazer.ACTION_LIKE_CHANGED"));

        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(receiver,
                new IntentFilter("com.britevia.amazer.ACTION_CLICK_DISCOVER"));

        // Assumes arguments were supplied; the boolean reads below fall back to their defaults
        // when a key is absent.
        battleInfo = (BattleInfo) getArguments().getParcelable("battleinfo");
        itemInfo = (BattleItemInfo) getArguments().getParcelable("itemInfo");
        otherItemInfo = (BattleItemInfo) getArguments().getParcelable("itemInfo2");
        isLastToday = getArguments().getBoolean("is_last_today", false);
        isToday = getArguments().getBoolean("is_today", true);
        isProjectBattle = getArguments().getBoolean("mIsProjectBattle", false);
        winTop = getArguments().getBoolean("win_top", true);
        isCurationLast = getArguments().getBoolean("curation_is_last", false);
        if (battleInfo == null || itemInfo == null || otherItemInfo == null) {
            CommonUtils.closeActivity(getLifecycleActivity());
            return rootView;
        }

        ((TextView) rootView.findViewById(R.id.tv_title)).setText(battleInfo.getProjectName());
        try {
            ((TextView) rootView.findViewById(R.id.tv_contest_title)).setText(itemInfo.getContest_name());
        } catch (Exception e) {
        }

        rootView.findViewById(R.id.iv_info).setOnClickListener(this);
        rootView.findViewById(R.id.iv_share).setOnClickListener(this);
        rootView.findViewById(R.id.iv_amazing).setOnClickListener(this);
        rootView.findViewById(R.id.layout_input).setOnClickListener(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        ImageView profile = (ImageView) rootView.findViewById(R.id.iv_profile_img);
        if (!TextUtils.isEmpty(itemInfo.getProfile_img()))
            ImageLoader.getInstance().displayImage(itemInfo.getProfile_img(), profile, options);
        else
            ImageLoader.getInstance().displayImage("https://cdn.app.example/up/default.png", profile, options);
        profile.setOnClickListener(this);
        followView = (ImageView) rootView.findViewById(R.id.iv_follow);
        followView.setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_name)).setText(itemInfo.getNickname());
        ((TextView) rootView.findViewById(R.id.tv_thanks_msg)).setText(itemInfo.getThankmsg());
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);

        if ("Y".equals(itemInfo.getFollowed_yn())) {
            setFollowIcon(true);
        } else {
            setFollowIcon(false);
        }

        // Applied after setFollowIcon, so the button is hidden on the user's own entry whatever
        // the follow state.
        if (AppPrefs.getLoginIdx(getLifecycleActivity()).equals(itemInfo.getUser_idx()))
            followView.setVisibility(View.GONE);

        rootView.findViewById(R.id.iv_info2).setOnClickListener(this);
        rootView.findViewById(R.id.iv_share2).setOnClickListener(this);
        rootView.findViewById(R.id.layout_ranking).setOnClickListener(this);

        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.iv_close2).setOnClickListener(this);

        // Project battles use the second action bar, showing the battle title instead of the
        // contest name.
        if (isProjectBattle) {
            ((TextView) rootView.findViewById(R.id.tv_title2)).setText(battleInfo.getProjectName());
            try {
                ((TextView) rootView.findViewById(R.id.tv_contest_title2)).setText(battleInfo.getTitle());
            } catch (Exception e) {
            }
            rootView.findViewById(R.id.layout_actionbar).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_actionbar2).setVisibility(View.VISIBLE);
            try {
                rootView.findViewById(R.id.layout_ranking).setOnClickListener(this);
                rootView.findViewById(R.id.iv_info2).setOnClickListener(this);
                rootView.findViewById(R.id.iv_share2).setOnClickListener(this);
            } catch (Exception e) {
            }
        }

        // setupReplies needs rootView and itemInfo, both set by this point.
        setupReplies();

        if (showPercent) {
            // The winner layout starts at 0.1 alpha so hidePercentBars can fade it in once the
            // bars have been shown.
            setupPercentBars();
            winnerLayout = rootView.findViewById(R.id.layout_main_winner);
            winnerLayout.setAlpha(0.1f);
        } else {
            rootView.findViewById(R.id.layout_percent).setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Sizes the two image halves and the two percent bars, fills in the percentages and still
     * images, and marks itemInfo's half with the pick icon.
     */
    private void setupPercentBars() {
        rootView.findViewById(R.id.layout_percent).setVisibility(View.VISIBLE);

        FrameLayout topLayout = (FrameLayout) rootView.findViewById(R.id.layout_img_percent_top);
        ImageView topImg = (ImageView) rootView.findViewById(R.id.iv_img_percent_top);
        View topBar = rootView.findViewById(R.id.view_percent_top);
        TextView topPercent = (TextView) rootView.findViewById(R.id.tv_percent_top);
        ImageView topPick = (ImageView) rootView.findViewById(R.id.iv_pick_top);
        FrameLayout bottomLayout = (FrameLayout) rootView.findViewById(R.id.layout_img_percent_bottom);
        ImageView bottomImg = (ImageView) rootView.findViewById(R.id.iv_img_percent_bottom);
        View bottomBar = rootView.findViewById(R.id.view_percent_bottom);
        TextView bottomPercent = (TextView) rootView.findViewById(R.id.tv_percent_bottom);
        ImageView bottomPick = (ImageView) rootView.findViewById(R.id.iv_pick_bottom);

        // Each half gets half of the height left after 110 dp and the status bar: a 2000 px screen
        // with 330 px for 110 dp and a 60 px status bar gives (2000 - 330 - 60) / 2 = 805 px.
        int imgHeight = (CommonUtils.getScreenHeight(getLifecycleActivity()) - CommonUtils
                .dpToPx(getLifecycleActivity(), 110.0) - CommonUtils.getStatusBarHeight(getLifecycleActivity())) / 2;
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
        layout.height = imgHeight;
        topLayout.setLayoutParams(layout);
        layout = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
        layout.height = imgHeight;
        bottomLayout.setLayoutParams(layout);

        // Bars span two thirds of the width minus 20 dp: 1080 px with 60 px for 20 dp gives 1020 *
        // 2 / 3 = 680 px.
        int barWidth = (CommonUtils.getScreenWidth(getLifecycleActivity()) - CommonUtils
                .dpToPx(getLifecycleActivity(), 20.0)) * 2 / 3;
        if (winTop) {
            // Integer percentage of the combined score; the zero check also covers both scores
            // being zero, which would otherwise divide by zero. Scores 30 and 10 give 3000 / 40 =
            // 75 and a rest of 25; scores 2 and 1 give 66 and 34, since the rest takes the
            // remainder.
            long percentage = itemInfo.getScore() == 0 ? 0 : (itemInfo.getScore() * 100) / (itemInfo.getScore() + otherItemInfo.getScore());
            topPercent.setText(percentage + "%");
            long restPercentage = 100 - percentage;
            bottomPercent.setText(restPercentage + "%");
            LinearLayout.LayoutParams barLayout = (LinearLayout.LayoutParams) topBar.getLayoutParams();
            // The cast applies to percentage only, then the int math runs left to right: 75 * 680
            // / 100 = 510 px, and the other bar 680 * 25 / 100 = 170 px.
            barLayout.width = (int) percentage * barWidth / 100;
            topBar.setLayoutParams(barLayout);
            barLayout = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
            barLayout.width = barWidth * (int) restPercentage / 100;
            bottomBar.setLayoutParams(barLayout);
            Glide.with(getLifecycleActivity()).load(itemInfo.getStillcut()).into(topImg);
            Glide.with(getLifecycleActivity()).load(otherItemInfo.getStillcut()).into(bottomImg);
            topPick.setVisibility(View.VISIBLE);
            bottomPick.setVisibility(View.GONE);
        } else {
            // Mirror branch: otherItemInfo's share and image go on top, and itemInfo below keeps
            // the pick mark.
            long percentage = otherItemInfo.getScore() == 0 ? 0 : (otherItemInfo.getScore() * 100) / (itemInfo.getScore() + otherItemInfo.getScore());
            topPercent.setText(percentage + "%");
            long restPercentage = 100 - percentage;
            bottomPercent.setText(restPercentage + "%");
            LinearLayout.LayoutParams barLayout = (LinearLayout.LayoutParams) topBar.getLayoutParams();
            barLayout.width = (int) percentage * barWidth / 100;
            topBar.setLayoutParams(barLayout);
            barLayout = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
            barLayout.width = barWidth * (int) restPercentage / 100;
            bottomBar.setLayoutParams(barLayout);
            Glide.with(getLifecycleActivity()).load(itemInfo.getStillcut()).into(bottomImg);
            Glide.with(getLifecycleActivity()).load(otherItemInfo.getStillcut()).into(topImg);
            topPick.setVisibility(View.GONE);
            bottomPick.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After 300 ms with percent bars or 100 ms without, either starts the bar animation, whose
        // end chain runs the rest, or runs the plus animation directly and then starts the
        // countdown or, for the last curation item, relabels the next button "EXIT".
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showPercent) {
                    showPercentBars();
                } else {
                    if (getLifecycleActivity() instanceof MainActivity)
                        ((MainActivity) getLifecycleActivity()).startPlusAnimation();

                    if (isCurationLast) {
                        ((TextView) rootView.findViewById(R.id.tv_next_txt)).setText("EXIT");
                    } else {
                        startCountdown();
                    }
                }
            }
        }, showPercent ? 300 : 100);
    }

    /**
     * One listener serves every clickable view wired in onCreateView; most branches log analytics
     * before the click-block check, so blocked taps are still counted.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_next:
                goToNext();
                break;
            case R.id.layout_input:
                // Pausing comes before the block check, so even a blocked tap stops the countdown;
                // the last visible position is saved so a reply sent afterwards can scroll the
                // list back to the front.
                if (countdownHandler != null)
                    countdownHandler.setPaused(true);

                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("thanks_action_inputreply", battleInfo.getProjectIdx());
                if (CommonUtils.isClickBlocked(getLifecycleActivity()))
                    return;
                if (layoutManager != null)
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (getLifecycleActivity() instanceof MainActivity)
                    ((MainActivity) getLifecycleActivity()).showReplyInput();
                break;
            case R.id.iv_info2:
            case R.id.iv_info:
            case R.id.view_info: {
                Bundle params = new Bundle();
                params.putString("home", "info");
                FirebaseAnalytics.getInstance(getLifecycleActivity())
                        .logEvent("home", params);

                Intent intent = new Intent(getLifecycleActivity(), InfoActivity.class);
                intent.putExtra("url", battleInfo.getInfo_url());
                intent.putExtra("title", battleInfo.getProjectName());
                startActivity(intent);
            }
            break;
            case R.id.iv_share2:
            case R.id.iv_share: {
                Bundle params = new Bundle();
                params.putString("home", "share");
                FirebaseAnalytics.getInstance(getLifecycleActivity())
                        .logEvent("home", params);

                Intent intent = new Intent(getLifecycleActivity(), ShareActivity.class);
                intent.putExtra("img1", itemInfo.getProfile_img());
                intent.putExtra("name1", itemInfo.getNickname());
                intent.putExtra("img2", otherItemInfo.getProfile_img());
                intent.putExtra("name2", otherItemInfo.getNickname());
                intent.putExtra("info1", itemInfo);
                intent.putExtra("info2", otherItemInfo);
                startActivity(intent);
            }
            break;
            case R.id.iv_follow:
            case R.id.tv_follow: {
                Bundle params = new Bundle();
                params.putString(isToday ? "todaysbattle" : "newbattle", itemInfo.getBattle_idx());
                params.putString("thanks_follow", itemInfo.getUser_content_idx());
                FirebaseAnalytics.getInstance(getLifecycleActivity())
                        .logEvent("home", params);

                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("thanks_action_follow", battleInfo.getProjectIdx());
                if (CommonUtils.isClickBlocked(getLifecycleActivity()))
                    return;
                // Follow state is flipped locally and broadcast right away, without waiting for
                // the request's result; the countdown is paused afterwards in either direction.
                if (!"Y".equals(itemInfo.getFollowed_yn())) {
                    FollowRequest request = new FollowRequest(getContext(), itemInfo.getUser_idx());
                    request.execute(getContext());

                    itemInfo.setFollowed_yn("Y");
                    // On follow the button fades to the in-progress icon and ends hidden.
                    CommonUtils.fadeOutView(followView, R.drawable.icon_today_follow_ing, View.GONE);
                    Intent intent = new Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED");
                    intent.putExtra("followyn", "Y");
                    intent.putExtra("userIdx", itemInfo.getUser_idx());
                    LocalBroadcastManager.getInstance(getLifecycleActivity()).sendBroadcast(intent);
                } else {
                    setFollowIcon(false);
                    UnfollowRequest request = new UnfollowRequest(getContext(), itemInfo.getUser_idx());
                    request.execute(getContext());
                    itemInfo.setFollowed_yn("N");

                    Intent intent = new Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED");
                    intent.putExtra("followyn", "N");
                    intent.putExtra("userIdx", itemInfo.getUser_idx());
                    LocalBroadcastManager.getInstance(getLifecycleActivity()).sendBroadcast(intent);
                }

                if (countdownHandler != null)
                    countdownHandler.setPaused(true);
            }
            break;
            case R.id.iv_profile_img: {
                Bundle params = new Bundle();
                params.putString(isToday ? "todaysbattle" : "newbattle", itemInfo.getBattle_idx());
                params.putString("thanks_profile", itemInfo.getUser_content_idx());
                FirebaseAnalytics.getInstance(getLifecycleActivity())
                        .logEvent("home", params);

                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("thanks_action_profile", battleInfo.getProjectIdx());

                if (CommonUtils.isClickBlocked(getLifecycleActivity()))
                    return;
                Intent intent = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                intent.putExtra("user_id", itemInfo.getUser_idx());
                getLifecycleActivity().startActivity(intent);
            }
            break;
            case R.id.iv_amazing: {
                if (CommonUtils.isClickBlocked(getLifecycleActivity()))
                    return;
                Intent intent = new Intent(getLifecycleActivity(), GiftActivity.class);
                intent.putExtra("battle_info", itemInfo);
                startActivity(intent);
                // A zero transition suppresses the window animation when the gift screen opens.
                getLifecycleActivity().overridePendingTransition(0, 0);
            }
            break;
            case R.id.layout_ranking: {
                // Opens the ranking for this battle's project, independent of either entry.
                Intent intent = new Intent(getLifecycleActivity(), RankingActivity.class);
                intent.putExtra("project_idx", battleInfo.getProjectIdx());
                intent.putExtra("project_name", battleInfo.getProjectName());
                startActivity(intent);
            }
            break;
            case R.id.iv_close:
            case R.id.iv_close2:
                // Closing pops this fragment without moving on to another battle.
                if (getLifecycleActivity() instanceof MainActivity)
                    ((MainActivity) getLifecycleActivity()).popFragment();
                break;
        }
    }

    /**
     * Called by the next button and when the countdown runs out. It pauses the countdown, which
     * hides its ring, logs, then pops this fragment and asks MainActivity for the day's result
     * when this was the last battle of today, the next automatic battle for project battles, or
     * the next today battle otherwise. With a host that is not MainActivity only the logging
     * happens.
     */
    private void goToNext() {
        if (countdownHandler != null)
            countdownHandler.setPaused(true);

        Bundle params = new Bundle();
        params.putString(isToday ? "todaysbattle" : "newbattle", itemInfo.getBattle_idx());
        params.putString("thanks_goto_next", itemInfo.getUser_content_idx());
        FirebaseAnalytics.getInstance(getLifecycleActivity())
                .logEvent("home", params);

        AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("thanks_action_nextbattle", battleInfo.getProjectIdx());

        if (isLastToday) {
            if (getLifecycleActivity() instanceof MainActivity)
                ((MainActivity) getLifecycleActivity()).popFragment();
            if (getLifecycleActivity() instanceof MainActivity)
                ((MainActivity) getLifecycleActivity()).showTodayAmazerResult();
        } else if (isProjectBattle) {
            if (getLifecycleActivity() instanceof MainActivity)
                ((MainActivity) getLifecycleActivity()).popFragment();
            if (getLifecycleActivity() instanceof MainActivity)
                ((MainActivity) getLifecycleActivity()).nextAutoBattle();
        } else {
            if (getLifecycleActivity() instanceof MainActivity)
                ((MainActivity) getLifecycleActivity()).popFragment();
            if (getLifecycleActivity() instanceof MainActivity)
                ((MainActivity) getLifecycleActivity()).nextTodayBattle(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(receiver);

        // database is set only in setupReplies, which runs after the argument check, so itemInfo
        // is non-null whenever this removal runs.
        if (database != null && replyListener != null)
            database.getReference("reply").child(itemInfo.getUser_content_idx()).orderByChild("time").limitToLast(10).removeEventListener(replyListener);

        try {
            if (resumeTime != -1) {
                // Viewing time in whole seconds since the last onResume: resumed 12,500 ms earlier
                // logs "12".
                long duration = (System.currentTimeMillis() - resumeTime) / 1000;
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("thanks_duration", "" + duration);
            }
        } catch (Exception e) {

        }

        try {
            // Failures while releasing view resources are ignored so the rest of teardown is
            // unaffected.
            CommonUtils.releaseViewResources(rootView);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Overwritten on each resume, so the logged duration covers only the latest visible
        // stretch.
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops the countdown for good; onResume does not restart it.
        if (countdownHandler != null)
            countdownHandler.setPaused(true);
    }

    // Ticks every 100 ms and moves on to the next battle when the time runs out
    private class CountdownHandler extends Handler {
        private boolean isPaused;

        /**
         * Any call hides the progress ring, including setPaused(false); a paused handler drops the
         * next tick without reposting, so the message chain ends there.
         */
        public void setPaused(boolean doPause) {
            isPaused = doPause;
            if (countDownProgress != null)
                countDownProgress.setVisibility(View.GONE);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isPaused)
                return;

            remainingTime -= 100;
            // With 4000 ms the 40th tick leaves exactly 0 and still draws; the 41st makes it -100
            // and advances, about 4.1 s after the start.
            if (remainingTime < 0) {
                goToNext();
                return;
            }

            // countDownProgress was set by startCountdown before the first message was sent.
            countDownProgress.setProgress((int) (countdownDuration - remainingTime));
            countDownProgress.setText(String.valueOf((remainingTime / 1000)));
            sendEmptyMessageDelayed(0, 100);
        }
    }
}
