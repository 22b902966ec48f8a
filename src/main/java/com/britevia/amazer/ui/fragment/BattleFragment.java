/*
 * Shows one two-entry battle (a top item against a bottom item) inside a swipeable card stack,
 * records which one the user swipes, and then moves on either to a winner screen or to the next
 * tourney or auto battle. onCreateView copies the fragment arguments into fields, wires the
 * buttons, registers a local broadcast receiver and prefetches the current scores. onResume builds
 * a fresh card stack through setupCardStack, and the stack's listener drives onSwipeResult and
 * then showNextScreen. onPause tears the stack down again. topItem and bottomItem are shared and
 * changed by the receiver, by the stack listener and by the scoring code, while scoreList arrives
 * asynchronously and may still be null when the swipe happens.
 */
package com.britevia.amazer.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvevik.cardstack.BattleCardStack;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.BattleScoreInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.ContestScoreRequest;
import com.britevia.amazer.network.request.BattleDrawRequest;
import com.britevia.amazer.network.request.PreBattleScoreRequest;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.ui.InfoActivity;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.RankingActivity;
import com.britevia.amazer.ui.ShareActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Random;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BattleFragment extends Fragment implements View.OnClickListener {
    /**
     * Returns the host from getActivity(). Every host lookup in this class goes through it, so
     * after the fragment is detached it yields null and the instanceof MainActivity checks fail.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

    /**
     * Cached host, set in onCreateView and refreshed in onResume. It is the Context used to create
     * the card stack and to get the AudioManager.
     */
    Activity activity;
    /**
     * isToday chooses which preference keys onSwipeResult writes. isLastToday is only passed on to
     * the winner fragment.
     */
    private boolean isToday;
    private boolean isLastToday;

    private BattleInfo battleInfo;
    private BattleItemInfo topItem;
    private BattleItemInfo bottomItem;
    /**
     * Filled by the PreBattleScoreRequest success callback. It stays null for tourneys and until
     * the response arrives; in that case onSwipeResult falls back to a random score split.
     */
    private ArrayList<BattleScoreInfo> scoreList;

    private AudioManager audioManager;
    /**
     * Message 0 is posted one second after onResume and shows the tutorial. onPause removes it.
     */
    private CardStackHandler handler;

    private View rootView;

    private boolean isMyPage;
    private boolean isStart;
    private boolean isProjectBattle;
    /**
     * A value of -1 means this battle is not part of an auto sequence. Any other value is stored
     * as the last auto battle when the battle ends by skip, draw or vote.
     */
    private int autoBattleIndex;
    private boolean isBattleHome;

    private boolean isTourney;
    /**
     * Each of these defaults to -1 when its argument is absent and is passed unchanged to
     * cardStack.setRound.
     */
    private int tourneyRoundTitle, tourneyRoundTotal, tourneyRound;
    private int roundChangeResId;

    private boolean isCurationLast;
    /**
     * A non-empty curationIdx marks a feed curation battle. It switches the analytics event names
     * and, when combined with isCurationLast, triggers the finish event and the
     * accessCurationBattle call.
     */
    private String curationIdx;

    /**
     * Keeps topItem and bottomItem in step with follow and like changes made on other screens, and
     * ends the battle on a skip. It is registered in onCreateView and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver swipeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
                String followYn = intent.getStringExtra("followyn");
                String userIdx = intent.getStringExtra("userIdx");

                if (!TextUtils.isEmpty(followYn) && !TextUtils.isEmpty(userIdx)) {
                    // Items are matched by user idx with the top item checked first, so if both
                    // items belong to one user, only the top item is updated.
                    if (userIdx.equals(topItem.getUser_idx())) {
                        topItem.setFollowed_yn(followYn);
                    } else if (userIdx.equals(bottomItem.getUser_idx())) {
                        bottomItem.setFollowed_yn(followYn);
                    }
                }
            } else if ("com.britevia.amazer.ACTION_LIKE_CHANGED".equals(intent.getAction())) {
                String likeYn = intent.getStringExtra("like_yn");
                String contentIdx = intent.getStringExtra("content_idx");
                if (!TextUtils.isEmpty(likeYn) && !TextUtils.isEmpty(contentIdx)) {
                    if (contentIdx.equals(topItem.getUser_content_idx())) {
                        topItem.setLike_yn(likeYn);
                        if ("Y".equals(likeYn)) {
                            topItem.setLike_count(topItem.getLike_count() + 1);
                        } else {
                            // The decrement is clamped at zero: a count of 3 becomes 2, while a
                            // count of 0 stays 0.
                            topItem.setLike_count(topItem.getLike_count() - 1 >= 0? topItem.getLike_count() - 1 : 0);
                        }
                    } else if (contentIdx.equals(bottomItem.getUser_content_idx())) {
                        bottomItem.setLike_yn(likeYn);
                        if ("Y".equals(likeYn)) {
                            bottomItem.setLike_count(bottomItem.getLike_count() + 1);
                        } else {
                            bottomItem.setLike_count(bottomItem.getLike_count() - 1 >= 0? bottomItem.getLike_count() - 1: 0);
                        }
                    }
                }
            } else if ("com.britevia.amazer.ACTION_BATTLE_SKIP".equals(intent.getAction())) {
                // A skip only affects the fragment whose isBattleHome equals the extra (which
                // defaults to true), so a home battle and a non-home battle do not both react to
                // one broadcast.
                boolean is_battle_home = intent.getBooleanExtra("is_battlehome", true);
                if (is_battle_home == isBattleHome) {
                    if (autoBattleIndex != -1)
                        AppPrefs.setLastAutoBattle(getLifecycleActivity(), battleInfo.getProjectIdx(), autoBattleIndex);

                    // For the "follow" project, a skip is reported to the server as a draw, using
                    // the top item's battle idx.
                    if (battleInfo != null && "follow".equals(battleInfo.getProjectIdx())) {
                        new BattleDrawRequest(getLifecycleActivity(), topItem.getBattle_idx()).execute(getLifecycleActivity());
                    }

                    // In battle home, this fragment is popped before MainActivity is asked for the
                    // next auto battle. Elsewhere only nextAutoBattle is called.
                    if (getLifecycleActivity() instanceof MainActivity) {
                        if (isBattleHome)
                            ((MainActivity) getLifecycleActivity()).popFragment();

                        ((MainActivity) getLifecycleActivity()).nextAutoBattle();
                    }
                }
            }
        }
    };
    private int lastPlayType = -1;
    private long startTime = -1;

    public BattleFragment() {
        new Handler();
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onTick();
            }
        };
    }

    /**
     * Orders items by ascending getOrd() and returns 0 when the two ords are equal.
     */
    Comparator<BattleItemInfo> comparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo o1, BattleItemInfo o2) {
            return (o1.getOrd() < o2.getOrd() ? -1 :
                    (o1.getOrd() == o2.getOrd() ? 0 : 1));
        }
    };

    /**
     * Builds a new BattleCardStack, configures it from the fields and adds it to parent_view.
     * onResume calls it each time the fragment becomes visible, so it must only run after any
     * earlier stack has been removed. It returns quietly if the layout has no parent_view.
     */
    private void setupCardStack() {
        RelativeLayout parentView = rootView.findViewById(R.id.parent_view);
        if (parentView == null) return;

        cardStack = new BattleCardStack(activity);
        // The mode restored from onPause wins. Otherwise the mode is 0 when music volume is zero,
        // or else a random 1 or 2: nextInt(100)+1 gives 1..100, even values give 1 and odd values
        // give 2 (for example 42 gives 1 and 7 gives 2).
        int playType = 0;
        if (lastPlayType != -1)
            playType = lastPlayType;
        else if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0)
            playType = (((new Random().nextInt(100)) + 1) % 2 == 0) ? 1 : 2;

        cardStack.setPlayType(playType);
        cardStack.setIsStart(isStart);
        cardStack.setProjectIdx(battleInfo.getProjectIdx());
        cardStack.setIsMyPage(isMyPage);

        cardStack.setRound(roundChangeResId, tourneyRoundTitle, tourneyRound, tourneyRoundTotal);

        cardStack.setIsTourney(isTourney);

        cardStack.setItems(activity, topItem, bottomItem, false, !isMyPage, new BattleCardStack.Listener() {
            @Override
            public void onFollowChanged(String isFollow, String userIdx) {
                // Any user idx that does not match the top item is treated as the bottom item's.
                if (userIdx.equals(topItem.getUser_idx()))
                    topItem.setFollowed_yn(isFollow);
                else
                    bottomItem.setFollowed_yn(isFollow);
            }

            @Override
            public void onSwipe(boolean isTouchTop, boolean voted, MotionEvent down, MotionEvent up, int direction) {
                // Any swipe clears the tutorial flag, so a later CardStackHandler message no
                // longer shows the tutorial.
                AppPrefs.setViewTutorial(getLifecycleActivity(),false);

                // Tourneys check the guest popup first, then the general guest check runs. If
                // either shows a popup, the method returns before any vote or preference is
                // written.
                if (isTourney && CommonUtils.showGuestPopup(getLifecycleActivity())) {
                    return;
                }

                if (CommonUtils.showGuestPopupIfGuest(getLifecycleActivity(), true)) {
                    return;
                }

                //curation list data
                if (!TextUtils.isEmpty(curationIdx)) {
                    AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("feed_battle_action_swipe", curationIdx);
                } else {
                    if (!isMyPage)
                        AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("battle_action_swipe", battleInfo.getProjectIdx());
                    else if (isTouchTop)
                        AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("mypage_battle_action_swipe", "top");
                    else
                        AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("mypage_battle_action_swipe", "bottom");
                }

                // Tells MainActivity a swipe happened, so this is set only for votes that passed
                // the guest checks.
                if (getLifecycleActivity() instanceof MainActivity)
                    ((MainActivity) getLifecycleActivity()).setBattleSwiped(true);

                // This bundle later becomes the winner fragment's arguments: battleinfo, the
                // winning item under itemInfo, the loser under itemInfo2, and win_top.
                Bundle bundle = new Bundle();
                bundle.putParcelable("battleinfo", battleInfo);

                // isTouchTop means the top card was the one swiped, so the top item is treated as
                // the winner.
                if (isTouchTop) {
                    if (getLifecycleActivity() instanceof MainActivity) {
                        ((MainActivity) getLifecycleActivity()).saveLastWinStillcut(topItem.getStillcut(), isProjectBattle, battleInfo.getProjectIdx());
                    }

                    try {
                        bundle.putParcelable("itemInfo", topItem);
                        bundle.putParcelable("itemInfo2", bottomItem);
                        bundle.putBoolean("win_top", true);

                        // The raw screen coordinates of the release event become the origin of the
                        // plus animation. Any exception from this block is swallowed, so the
                        // curation step below still runs.
                        onSwipeResult(topItem.getBattle_idx(), topItem.getUser_content_idx(), up.getRawX(), up.getRawY(), isTouchTop, direction, bundle);
                    } catch (Exception e) {
                    }

                } else {
                    if (getLifecycleActivity() instanceof MainActivity) {
                        ((MainActivity) getLifecycleActivity()).saveLastWinStillcut(bottomItem.getStillcut(), isProjectBattle, battleInfo.getProjectIdx());
                    }

                    try {
                        bundle.putParcelable("itemInfo", bottomItem);
                        bundle.putParcelable("itemInfo2", topItem);
                        bundle.putBoolean("win_top", false);

                        onSwipeResult(bottomItem.getBattle_idx(), bottomItem.getUser_content_idx(), up.getRawX(), up.getRawY(), isTouchTop, direction, bundle);
                    } catch (Exception e) {

                    }
                }

                // After the last battle of a curation, this logs the finish and calls
                // accessCurationBattle. The response is not used.
                if (isCurationLast && !TextUtils.isEmpty(curationIdx)) {
                    AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("feed_battle_finish", curationIdx);
                    ApiClient.getInstance(getLifecycleActivity()).getApi().accessCurationBattle(curationIdx)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {

                                }
                            });
                }
            }

            // A draw ends the battle without a vote. It saves auto progress, reports the draw for
            // the "follow" project, logs it, then always pops this fragment and requests the next
            // auto battle.
            @Override
            public void onDraw() {
                if (autoBattleIndex != -1)
                    AppPrefs.setLastAutoBattle(getLifecycleActivity(), battleInfo.getProjectIdx(), autoBattleIndex);

                if (battleInfo != null && "follow".equals(battleInfo.getProjectIdx())) {
                    new BattleDrawRequest(getLifecycleActivity(), topItem.getBattle_idx()).execute(getLifecycleActivity());
                }

                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("battle_draw", battleInfo.getProjectIdx());

                if (getLifecycleActivity() instanceof MainActivity) {
                    ((MainActivity) getLifecycleActivity()).popFragment();
                    ((MainActivity) getLifecycleActivity()).nextAutoBattle();
                }
            }
        });
        cardStack.setIsToday(isToday);
        parentView.addView(cardStack);

        // Only a starting battle asks MainActivity to show the project name and title.
        if (isStart) {
            if (getLifecycleActivity() instanceof MainActivity) {
                ((MainActivity) getLifecycleActivity()).showBattleTitle(isBattleHome, battleInfo.getProjectName(), battleInfo.getTitle());
            }
        }

        // Runs on every stack build, which includes each resume while the fragment is visible. Any
        // exception from either report is ignored.
        try {
            CommonUtils.reportContent(getLifecycleActivity(),topItem.getUser_content_idx(),1);
            CommonUtils.reportContent(getLifecycleActivity(),bottomItem.getUser_content_idx(),1);
        } catch (java.lang.Exception ex) {
        }
    }

    private void onTick() {
    }

    /**
     * Any message shows the tutorial, but only while the tutorial flag is set and a card stack
     * exists. After onPause has set cardStack to null, a late message does nothing.
     */
    private class CardStackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (AppPrefs.isViewTutorial(getLifecycleActivity()) && cardStack != null)
                cardStack.showTutorial();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This assumes arguments were always set. is_mypage picks between the two layouts.
        isMyPage = getArguments().getBoolean("is_mypage", false);

        // rootView is kept across view recreation and inflated only once, so the layout chosen the
        // first time stays in use.
        if (rootView == null) {
            if (isMyPage) {
                rootView = inflater.inflate(R.layout.fragment_battle_new, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_battle, container, false);
            }
        }

        activity = getLifecycleActivity();

        // setupCardStack reads the music volume from this to choose the play type.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        handler = new CardStackHandler();

        isToday = getArguments().getBoolean("is_today", true);
        isLastToday = getArguments().getBoolean("is_last_today", false);
        battleInfo = getArguments().getParcelable("battleinfo");
        topItem = getArguments().getParcelable("topInfo");
        bottomItem = getArguments().getParcelable("bottomInfo");

        isStart = getArguments().getBoolean("is_start", false);
        isProjectBattle = getArguments().getBoolean("project_battle", false);
        autoBattleIndex = getArguments().getInt("auto_battle_index", -1);
        isBattleHome = getArguments().getBoolean("is_battle_home", false);

        isTourney = getArguments().getBoolean("is_tourney", false);
        tourneyRoundTitle = getArguments().getInt("tourney_round_title", -1);
        tourneyRoundTotal = getArguments().getInt("tourney_round_total", -1);
        tourneyRound = getArguments().getInt("tourney_round", -1);
        roundChangeResId = getArguments().getInt("round_change_resourceid", -1);
        String tourneyScheduleIdx = getArguments().getString("tourney_schedule_idx");

        curationIdx = getArguments().getString("curation_idx");
        isCurationLast = getArguments().getBoolean("curation_is_last", false);

        // If any of the three parcelables is missing, the app restarts for logout and the bare
        // view is returned. Everything after this point assumes they are non-null.
        if (battleInfo == null || topItem == null || bottomItem == null) {
            CommonUtils.restartAppForLogout(getLifecycleActivity());
            return rootView;
        }

        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        // Without tv_title the method returns early: no listeners are wired, the receiver is not
        // registered and no scores are prefetched.
        if (tvTitle == null) return rootView;

        tvTitle.setText(battleInfo.getProjectName());

        // Views that only one of the two layouts may contain are wrapped in try blocks, so a null
        // from findViewById only skips that one view.
        try {
            TextView tv_contest_title = rootView.findViewById(R.id.tv_contest_title);
            tv_contest_title.setText(topItem.getContest_name());
        } catch (Exception ex) {

        }

        try {
            rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        } catch (Exception ex) {

        }
        try {
            rootView.findViewById(R.id.iv_close2).setOnClickListener(this);
        } catch (Exception ex) {

        }
        try {
            rootView.findViewById(R.id.iv_info).setOnClickListener(this);
        } catch (Exception ex) {

        }
        try {
            rootView.findViewById(R.id.view_close).setOnClickListener(this);
        } catch (Exception ex) {

        }
        // These three calls are not guarded, so both layouts need iv_share, view_info and
        // view_share.
        rootView.findViewById(R.id.iv_share).setOnClickListener(this);
        rootView.findViewById(R.id.view_info).setOnClickListener(this);
        rootView.findViewById(R.id.view_share).setOnClickListener(this);

        // Project battles hide the first action bar and show the second one, which carries its own
        // title, info, share and ranking controls.
        if (isProjectBattle) {
            TextView tvTitle2 = rootView.findViewById(R.id.tv_title2);
            tvTitle2.setText(battleInfo.getProjectName());

            try {
                TextView tv_contest_title2 = rootView.findViewById(R.id.tv_contest_title2);
                tv_contest_title2.setText(battleInfo.getTitle());
            } catch (Exception ex) {

            }

            rootView.findViewById(R.id.layout_actionbar).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.layout_actionbar2).setVisibility(View.VISIBLE);

            try {
                rootView.findViewById(R.id.layout_ranking).setOnClickListener(this);
                rootView.findViewById(R.id.iv_info2).setOnClickListener(this);
                rootView.findViewById(R.id.iv_share2).setOnClickListener(this);
                rootView.findViewById(R.id.view_ranking).setOnClickListener(this);
            } catch (Exception ex) {

            }
        }

        // One receiver is registered once per action. The single unregisterReceiver call in
        // onDestroyView removes all three registrations.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                swipeReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                swipeReceiver, new IntentFilter("com.britevia.amazer.ACTION_LIKE_CHANGED"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                swipeReceiver, new IntentFilter("com.britevia.amazer.ACTION_BATTLE_SKIP"));

        if (getLifecycleActivity() instanceof MainActivity) {
            ((MainActivity) getLifecycleActivity()).cancelPlusAnimation();
        }

        // Prefetches the score list for the top item's battle idx. If the user swipes before the
        // response arrives, onSwipeResult uses a random split instead.
        if (!isTourney) {
            new PreBattleScoreRequest(getLifecycleActivity(), topItem.getBattle_idx())
                    .setSuccessListener(new ApiResponse.SuccessListener<ArrayList<BattleScoreInfo>>() {
                        @Override
                        public void onSuccess(ApiRequest<?> request, ArrayList<BattleScoreInfo> result) {
                            scoreList = result;
                        }
                    }).execute(getLifecycleActivity());
        }

        return rootView;
    }

    /**
     * This is null from onPause until the next setupCardStack, and code that touches it checks for
     * null or runs inside a try block.
     */
    private BattleCardStack cardStack;
    /**
     * Stores progress in preferences, sets the scores for both items, shows the next screen and,
     * for non-guests, sends the vote to the server.
     */
    private void onSwipeResult(String battleIdx, String contentIdx, float x, float y, boolean isTouchTop, int direction, Bundle bundle){
        String amazingContentIds;
        // Today battles key the amazing content ids by battleInfo.getId(), and other battles by
        // project idx. The last battle idx uses getId() in both cases. The winning content idx is
        // appended after a "|": a stored value "a" and content "b" become "a|b".
        if (isToday) {
            AppPrefs.setLastTodayBattleIdx(getLifecycleActivity(), battleInfo.getId(), topItem.getBattle_idx());
            amazingContentIds = AppPrefs.getAmazingContentIds(getLifecycleActivity(), battleInfo.getId()) + "|" + contentIdx;
            AppPrefs.setAmazingContentIds(getLifecycleActivity(), battleInfo.getId(), amazingContentIds);
        } else {
            AppPrefs.setLastBattleIdx(getLifecycleActivity(), battleInfo.getId(), topItem.getBattle_idx());
            amazingContentIds = AppPrefs.getAmazingContentIds(getLifecycleActivity(), battleInfo.getProjectIdx()) + "|" + contentIdx;
            AppPrefs.setAmazingContentIds(getLifecycleActivity(), battleInfo.getProjectIdx() , amazingContentIds);
        }

        // Guests get their swipe count incremented and a random score split. No onBattleVoted call
        // and no server vote are made for them.
        if(AppPrefs.isGuestMode(getLifecycleActivity())) {
            int guestSwipeCnt = AppPrefs.getGuestModeSwipeCount(getLifecycleActivity()) + 1;

            AppPrefs.setGuestModeSwipeCount(getLifecycleActivity(), guestSwipeCnt);

            // guests get a random split instead of real scores
            int nextScore = new Random().nextInt(101);
            topItem.setScore(nextScore);
            bottomItem.setScore(100 - nextScore);

            showNextScreen(bundle);
        } else {

            if (getLifecycleActivity() instanceof MainActivity)
                ((MainActivity) getLifecycleActivity()).onBattleVoted();

            // In each entry the voted content is incremented first and then copied to its matching
            // item, so that item shows the score including this vote. For example, a stored score
            // of 12 becomes 13 on the item. An entry with swipe_yn "N" also prepares the plus
            // animation at the release point.
            if(scoreList != null) {
                for (BattleScoreInfo info: scoreList) {
                    if(info.getContent_idx().equals(contentIdx)) {
                        info.setScore(info.getScore() + 1);
                        if ("N".equals(info.getSwipe_yn()) && getLifecycleActivity() instanceof MainActivity) {
                            ((MainActivity) getLifecycleActivity()).preparePlusAnimation(x, y, isTouchTop, direction);
                        }
                    }

                    if(info.getContent_idx().equals(topItem.getUser_content_idx())) {
                        topItem.setScore(info.getScore());
                    } else if(info.getContent_idx().equals(bottomItem.getUser_content_idx())) {
                        bottomItem.setScore(info.getScore());
                    }
                }
            } else {
                int nextScore = new Random().nextInt(101);
                topItem.setScore(nextScore);
                bottomItem.setScore(100 - nextScore);
            }

            showNextScreen(bundle);

            // The vote is sent only after the next screen has been shown. Both the success and the
            // error result are ignored.
            new ContestScoreRequest(getLifecycleActivity(), AppPrefs.getLoginIdx(getLifecycleActivity()), battleIdx, contentIdx,0,1)
                    .setSuccessListener(new ApiResponse.SuccessListener<String>() {
                        @Override
                        public void onSuccess(ApiRequest<?> request, String result) {

                        }
                    }).setErrorListener(new ApiResponse.ErrorListener() {
                @Override
                public void onError(ApiRequest<?> request, HttpError error) {

                }
            })
                    .execute(getLifecycleActivity());
        }
    }

    /**
     * Stops playback and detaches the card stack, stores auto progress, then hands off to either
     * the tourney flow or the winner screen. Any exception aborts the rest silently.
     */
    private void showNextScreen(Bundle bundle) {
        //show winner screen
        try {
            cardStack.pausePlayers();
            ((ViewManager) cardStack.getParent()).removeView(cardStack);

            if (autoBattleIndex != -1)
                AppPrefs.setLastAutoBattle(getLifecycleActivity(), battleInfo.getProjectIdx(), autoBattleIndex);

            // A tourney passes the winning item to MainActivity and moves to the next auto battle
            // without showing a winner fragment.
            if (isTourney) {
                if (getLifecycleActivity() instanceof MainActivity) {
                    ((MainActivity) getLifecycleActivity()).onTourneyWinner(bundle.getParcelable("itemInfo"));
                    ((MainActivity) getLifecycleActivity()).nextAutoBattle();
                }

            } else {
                Fragment fragment = new BattleWinnerFragment();
                // These flags are added to the swipe bundle that already holds battleinfo,
                // itemInfo, itemInfo2 and win_top.
                bundle.putBoolean("is_last_today", isLastToday);
                bundle.putBoolean("is_today", isToday);
                bundle.putBoolean("mIsProjectBattle", isProjectBattle);
                bundle.putBoolean("curation_is_last", isCurationLast);
                fragment.setArguments(bundle);

                // This fragment is popped first so the winner fragment takes its place instead of
                // stacking on top of it.
                if (getLifecycleActivity() instanceof MainActivity)
                    ((MainActivity) getLifecycleActivity()).popFragment();

                MainActivity.showFragmentFlagged(fragment, false, true);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The receiver is removed here because it was registered when the view was created.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(swipeReceiver);
        super.onDestroyView();

        try {
            // Releases the view tree's resources, but the rootView field still refers to it.
            // Exceptions are ignored.
            CommonUtils.releaseViewResources(rootView);
            Log.e("duks_leak", "onDestroyView battle recursiveRecycle!!!!");
            System.gc();
        } catch(Exception ex) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if (cardStack != null) {
                // Remembering the play type lets the next setupCardStack restore the same mode
                // after a resume.
                lastPlayType = cardStack.getNowPlayType();
                cardStack.pausePlayers();
                cardStack.releasePlayers();
                ((ViewManager) cardStack.getParent()).removeView(cardStack);
                cardStack = null;
            }
        } catch (Exception ex) {

        }

        // startTime stays -1 until the first visible resume. The duration is in whole seconds, so
        // 95,400 ms is logged as "95".
        if (startTime != -1) {
            long diffTime = (System.currentTimeMillis() - startTime) / 1000;

            if (!isMyPage) {
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("battle_duration", "" + diffTime);
            } else {
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("mypage_battle_duration", "" + diffTime);
            }
        }

        // Cancels a tutorial message that has not been shown yet.
        handler.removeMessages(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getLifecycleActivity() != null) {
            activity = getLifecycleActivity();
        }

        // Any stack left from earlier is torn down first, so parent_view never holds two stacks.
        try {
            if (cardStack != null) {
                lastPlayType = cardStack.getNowPlayType();
                cardStack.pausePlayers();
                cardStack.releasePlayers();
                ((ViewManager) cardStack.getParent()).removeView(cardStack);
                cardStack = null;
            }
        } catch (Exception e) {
        }

        // The stack is only built when MainActivity reports the home layout visible for this
        // isBattleHome value, or on my page. The tutorial timer is not started on my page.
        if (MainActivity.isHomeLayoutVisible(isBattleHome) || isMyPage) {
            setupCardStack();

            startTime = System.currentTimeMillis();

            if (!isMyPage)
                handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
            case R.id.iv_close2:
            case R.id.view_close:
                // On my page the whole host activity is finished; elsewhere only this fragment is
                // popped.
                if (isMyPage) {
                    getLifecycleActivity().finish();
                } else {
                    if (getLifecycleActivity() instanceof MainActivity)
                        ((MainActivity) getLifecycleActivity()).popFragment();
                }
                break;

            case R.id.iv_info:
            case R.id.iv_info2:
            case R.id.view_info: {
                Bundle firebaseData = new Bundle();
                firebaseData.putString("home", "info");
                FirebaseAnalytics.getInstance(getLifecycleActivity()).logEvent("home", firebaseData);
                Intent intent = new Intent(getLifecycleActivity(), InfoActivity.class);
                intent.putExtra("url", battleInfo.getInfo_url());
                intent.putExtra("title", battleInfo.getProjectName());
                startActivity(intent);
                break;
            }

            case R.id.iv_ranking:
            case R.id.layout_ranking:
            case R.id.view_ranking: {
                Intent intent = new Intent(getLifecycleActivity(), RankingActivity.class);
                intent.putExtra("project_idx", battleInfo.getProjectIdx());
                intent.putExtra("project_name", battleInfo.getProjectName());
                // Opens the ranking screen for this project with request code 39.
                startActivityForResult(intent, 39);
                break;
            }

            case R.id.iv_share:
            case R.id.iv_share2:
            case R.id.view_share:
                Bundle firebaseData = new Bundle();
                firebaseData.putString("home", "share");
                FirebaseAnalytics.getInstance(getLifecycleActivity()).logEvent("home", firebaseData);
                Intent intent = new Intent(getLifecycleActivity(), ShareActivity.class);
                // The share screen receives both profile images and nicknames, plus both full item
                // objects.
                intent.putExtra("img1", topItem.getProfile_img());
                intent.putExtra("name1", topItem.getNickname());
                intent.putExtra("img2", bottomItem.getProfile_img());
                intent.putExtra("name2", bottomItem.getNickname());
                intent.putExtra("info1", topItem);
                intent.putExtra("info2", bottomItem);
                startActivity(intent);
                break;
        }
    }
}
