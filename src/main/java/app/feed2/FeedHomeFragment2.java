/*
 * Hosts the feed home screen and runs battle flows in a child fragment container. A feed battle
 * walks a flat list two items at a time. A tourney plays bracket rounds: winners are gathered
 * through addWinner, and each finished round's winners become the next round's list until one item
 * is left. Both flows share roundIndex and battleList. Each pair reads positions 2*roundIndex and
 * 2*roundIndex+1, and moveToNext picks which flow to advance from awaitingNext. Every child swap
 * goes on the back stack, and popFragment uses the stack's size to decide when the home screen is
 * back.
 */
package app.feed2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.behavior.QuickHideBehavior;
import com.britevia.amazer.data.BattleInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.FeedBattleInfo;
import com.britevia.amazer.data.TourneyInfo;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.TourneyRequest;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.TourneyIntroActivity;
import com.britevia.amazer.ui.fragment.BaseAvailableFragment;
import com.britevia.amazer.ui.fragment.BattleFragment;
import com.britevia.amazer.ui.fragment.TourneyEndFragment;

import java.util.ArrayList;
import java.util.Random;

public class FeedHomeFragment2 extends BaseAvailableFragment implements View.OnClickListener {

    private View rootView;
    private FragmentManager childFragmentManager;
    private BattleFragment battleFragment;

    /**
     * Winners of the current tourney round. It is null until a tourney has loaded, so addWinner
     * may only be called after that.
     */
    private ArrayList<BattleItemInfo> nextRoundItems = null;
    private String curationIdx = null;
    /**
     * Items read in pairs: pair n uses positions 2n and 2n+1. In a tourney it is the TourneyInfo's
     * own list, rewritten in place between rounds.
     */
    private ArrayList<BattleItemInfo> battleList = null;
    private TourneyInfo tourneyInfo = null;
    /**
     * Added to roundIndex*2 to form the auto_battle_index argument, with -1 counted as 0.
     */
    private int autoBattleBase = 0;
    /**
     * Zero-based pair index within the current list. It starts at -1 because both start methods
     * increment it before reading.
     */
    private int roundIndex = -1;
    /**
     * Stage title resource. It is chosen on the first pair of each bracket round and kept for that
     * round's later pairs.
     */
    private int roundTitleRes = -1;
    private String projectIdx;
    private String tournamentIdx;
    private String subTitle;
    private String description;
    private LoadingDialog2 loadingDialog;

    /**
     * True while a tourney runs, so moveToNext advances the bracket; startNextBattle clears it.
     */
    private boolean awaitingNext;
    private Fragment currentFragment;
    private FrameLayout topBarLayout;
    private LinearLayout topLayout1;
    private LinearLayout topLayout2;
    private TextView titleText;
    private TextView roundText;

    /**
     * BaseFeedListFragment.isOnCurrentPage matches this value against page indexes. popFragment
     * lets the home fragment take the back press first only when the mode is 1.
     */
    private int viewMode = 0;


    public void openMainTab() {
        if (mAvailableContext != null && mAvailableContext instanceof MainActivity) {
            ((MainActivity) mAvailableContext).openCamera();
        }
    }

    public void addBehaviorListener(QuickHideBehavior.RestartAnimationListener listener) {
        if (mAvailableContext != null && mAvailableContext instanceof MainActivity) {
            ((MainActivity) mAvailableContext).addBottomBehaviorListener(listener);
        }
    }

    public void addWinner(BattleItemInfo info) {
        nextRoundItems.add(info);
    }

    public void removeBehaviorListener(QuickHideBehavior.RestartAnimationListener listener) {
        if (mAvailableContext != null && mAvailableContext instanceof MainActivity) {
            ((MainActivity) mAvailableContext).removeBottomBehaviorListener(listener);
        }
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * Calls onPause directly on the child fragments. resumeChildren only resumes the home
     * fragment's pages, not a feed fragment or the battle.
     */
    public void pauseChildren() {
        if (currentFragment != null) {
            if (currentFragment instanceof FeedHomeFragment) {
                ((FeedHomeFragment) currentFragment).pauseAllPages();
            } else if (currentFragment instanceof FeedFragment) {
                ((FeedFragment) currentFragment).onPause();
            }
        }
        if (battleFragment != null) {
            battleFragment.onPause();
        }
    }

    public void resumeChildren() {
        if (currentFragment != null && currentFragment instanceof FeedHomeFragment) {
            ((FeedHomeFragment) currentFragment).resumeAllPages();
        }
    }

    /**
     * Empties the whole child back stack and hides the tourney bar, then puts the home fragment
     * back. Any exception from the pop is swallowed so the home fragment is still shown.
     */
    public void startAlreadyFragment() {
        if (mAvailableContext == null) return;
        try {
            childFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {

        }
        setTopBarVisible(false);
        replaceFragment(currentFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, but the view lookups below run again
        // each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_feed_home, container, false);
        }
        topBarLayout = rootView.findViewById(R.id.layout_tourney_top_Bar);
        topLayout1 = rootView.findViewById(R.id.layout_tourney_top1);
        topLayout2 = rootView.findViewById(R.id.layout_tourney_top2);
        titleText = rootView.findViewById(R.id.tv_tourney_title);
        roundText = rootView.findViewById(R.id.tv_now_round);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        childFragmentManager = getChildFragmentManager();
        // Turns on FragmentManager debug logging for the whole process on every view creation.
        FragmentManager.enableDebugLogging(true);
        // The home fragment is created once and reused, with this fragment as its behavior host.
        if (currentFragment == null) {
            currentFragment = new FeedHomeFragment();
            ((FeedHomeFragment) currentFragment).setBehaviorHost(this);
        }
        // The home fragment goes into the container only once the host activity is available.
        getAvailableActivity(new AvailableActivityListener() {
            @Override
            public void onAvailable(Context context) {
                startAlreadyFragment();
            }
        });
        AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("visit_feed_home");
        return rootView;
    }

    public void refreshBattle() {
        if (currentFragment != null && currentFragment instanceof FeedHomeFragment) {
            ((FeedHomeFragment) currentFragment).updateTabTitles();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Returns what the current child reports: canScrollBack for the home fragment, isBackBlocked
     * for a feed fragment. It returns true when there is no child or the child is another type.
     */
    public boolean handleBack() {
        if (currentFragment != null) {
            if (currentFragment instanceof FeedHomeFragment) {
                return ((FeedHomeFragment) currentFragment).canScrollBack();
            } else if (currentFragment instanceof FeedFragment) {
                return ((FeedFragment) currentFragment).isBackBlocked();
            }
        }
        return true;
    }

    public void setAwaitingNext() {
        awaitingNext = true;
    }

    /**
     * In a tourney the battle screen is popped and the next bracket pair shown. Otherwise the next
     * feed pair replaces the battle.
     */
    public void moveToNext() {
        if (awaitingNext) {
            popFragment();
            showNextRound();
        } else {
            startNextBattle();
        }
    }

    public void startFeedBattle(FeedBattleInfo info) {
        // Reset to -1 so that startNextBattle's increment reads pair 0 first.
        roundIndex = -1;
        battleList = info.getContents();
        curationIdx = info.getCuration_idx();
        startNextBattle();
    }

    public void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    /**
     * For any fragment other than the home or feed fragment, the tourney top bar is shown with
     * subTitle. Each swap is pushed on the back stack, which popFragment counts.
     * commitAllowingStateLoss lets the swap be committed even after the state has been saved.
     */
    public void replaceFragment(Fragment fragment, boolean updateTopBar) {
        if (fragment instanceof FeedHomeFragment || fragment instanceof FeedFragment) {

        } else {
            updateTopBarContent(true, subTitle);
        }
        FragmentTransaction ft = childFragmentManager.beginTransaction();
        ft.replace(R.id.layout_feed_home, fragment, fragment.getClass().getName());
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void startNextBattle() {
        awaitingNext = false;
        // An empty subTitle makes the top bar show the featured title with the round counter.
        subTitle = "";
        roundIndex += 1;

        BattleItemInfo left = null;
        BattleItemInfo right = null;
        // A position past the end throws and leaves left or right null, which means the list is
        // used up.
        try {
            left = battleList.get(roundIndex * 2);
            right = battleList.get(roundIndex * 2 + 1);
        } catch (Exception e) {

        }
        // List used up: the home pages are refreshed, or a feed page is hidden, and the finish is
        // logged with the curation id, or "0" when it is empty.
        if (left == null || right == null) {
            if(currentFragment!=null){
                if(currentFragment instanceof FeedHomeFragment){
                    ((FeedHomeFragment)currentFragment).notifyPagesRefresh();
                }else if(currentFragment instanceof FeedFragment){
                    ((FeedFragment)currentFragment).onPageHidden();
                }
            }
            //eventlog, 좋아요 배틀끝 표시
            AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("sbattle_finish", TextUtils.isEmpty(curationIdx) ? "0" : curationIdx);
            return;
        } else {
            BattleInfo battle = new BattleInfo();
            battle.setId(left.getContest_idx());
            battle.setProjectIdx(left.getProject_idx());
            battle.setProjectName(left.getProject_name());
            battle.setTitle(left.getContest_name());
            Bundle bundle = new Bundle();
            bundle.putParcelable("battleinfo", battle);
            // Gives a value from 1 to 100, and even values keep left on top. Each item is equally
            // likely to appear on top.
            int rand = new Random().nextInt(100) + 1;
            if (rand % 2 == 0) {
                bundle.putParcelable("topInfo", left);
                bundle.putParcelable("bottomInfo", right);
            } else {
                bundle.putParcelable("topInfo", right);
                bundle.putParcelable("bottomInfo", left);
            }
            bundle.putBoolean("is_today", false);
            bundle.putBoolean("is_start", true);
            bundle.putBoolean("project_battle", true);
            // For example, a base of 0 at roundIndex 2 gives index 4.
            bundle.putInt("auto_battle_index", (autoBattleBase == -1 ? 0 : autoBattleBase) + roundIndex * 2);
            bundle.putBoolean("is_battle_home", true);

            // isLast is set when the next pair's first or second position is past the end. With 6
            // items, roundIndex 1 probes 4 and 5 and finds them, so isLast stays false. At
            // roundIndex 2, position 6 is missing, so isLast becomes true.
            boolean isLast = false;
            try {
                BattleItemInfo info1 = battleList.get((roundIndex + 1) * 2);
                BattleItemInfo info2 = battleList.get((roundIndex + 1) * 2 + 1);
            } catch (Exception e) {
                isLast = true;
            }
            bundle.putString("curation_idx", curationIdx);
            bundle.putBoolean("curation_is_last", isLast);
            battleFragment = new BattleFragment();
            battleFragment.setArguments(bundle);
            // replaceFragment still shows the top bar here, with the empty subTitle, so the
            // featured title and counter appear.
            replaceFragment(battleFragment, false);
            //eventlog, 좋아요 배틀시작 및 라운드 표시
            if (roundIndex == 0) {
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("sbattle_start", TextUtils.isEmpty(curationIdx) ? "0" : curationIdx);
            }
        }
    }

    /**
     * Shows a loading dialog, builds the preference key, resets the tourney state, then requests
     * the tourney. On success it trims the list to a bracket and opens the first round; on error
     * it only closes the dialog.
     */
    public void startTourney(String tournamentIdx, String title, String description, BattleItemInfo likeInfo) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(mAvailableContext);
        }
        loadingDialog.show();
        this.tournamentIdx = tournamentIdx;
        this.subTitle = title;
        this.description = description;
        // A tournament id of 12 gives "stourney_12"; a null or empty id gives "stourney_realtime".
        this.projectIdx = "stourney" + (TextUtils.isEmpty(tournamentIdx) ? "_realtime" : ("_" + tournamentIdx));
        autoBattleBase = AppPrefs.getLastAutoBattle(mAvailableContext, projectIdx);
        roundIndex = autoBattleBase == -1 ? -1 : (autoBattleBase == 0 ? 0 : autoBattleBase / 2);
        // State from any earlier tourney is dropped, and both counters end at -1, so the bracket
        // starts at its first pair.
        battleList = null;
        nextRoundItems = null;
        tourneyInfo = null;
        autoBattleBase = -1;
        roundIndex = -1;

        new TourneyRequest(mAvailableContext, tournamentIdx, tournamentIdx != null).setSuccessListener(new ApiResponse.SuccessListener<TourneyInfo>() {
            @Override
            public void onSuccess(ApiRequest<?> request, TourneyInfo info) {
                if (info != null) {
                    tourneyInfo = info;
                }
                // Fewer than two items gives no pair to play, so no bracket starts.
                if (tourneyInfo == null || tourneyInfo.getBattleItemInfoList().size() < 2) {
                    if (tournamentIdx == null) { // 실시간 토너먼트 종료
                        Bundle bundle = new Bundle();
                        if (info != null) {
                            bundle.putLong("delay", info.getDelay());
                            bundle.putString("schedule_idx", info.getSchedule_idx());
                        }

                    } else { // 픽 토너먼트 종료
                        // For a chosen tournament, the end screen opens with likeInfo and is
                        // marked as voted.
                        Fragment newFragment = new TourneyEndFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("battle_info", likeInfo);
                        bundle.putString("tourney_schedule_idx", tourneyInfo == null ? null : tourneyInfo.getSchedule_idx());
                        bundle.putString("tourney_tournament_idx", FeedHomeFragment2.this.tournamentIdx);
                        bundle.putBoolean("is_voted", true);
                        newFragment.setArguments(bundle);
                        replaceFragment(newFragment);

                    }
                } else {
                    // trim the list to the largest bracket size (2, 4, 8 or 16)
                    int maxItem = 2;
                    // Keeps the largest bracket that fits. For example, 11 items gives a maxItem
                    // of 8, and the loop drops the last 3; 20 items keeps 16; 3 items keeps 2.
                    int size = tourneyInfo.getBattleItemInfoList().size();
                    if (size >= 4) maxItem = size < 8 ? 4 : (size < 16 ? 8 : 16);
                    for (int i = 0; i < size - maxItem; i++) {
                        tourneyInfo.getBattleItemInfoList().remove(tourneyInfo.getBattleItemInfoList().size() - 1);
                    }
                    battleList = tourneyInfo.getBattleItemInfoList();
                    nextRoundItems = new ArrayList<>();
                    // Marks the run as a tourney. showNextRound then increments roundIndex from -1
                    // to 0.
                    awaitingNext = true;
                    showNextRound();
                    AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("stourney_start", tournamentIdx == null ? "realtime" : tournamentIdx);
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }).setErrorListener(new ApiResponse.ErrorListener() {
            @Override
            public void onError(ApiRequest<?> request, HttpError error) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }).execute(mAvailableContext);
    }

    public void setTopBarVisible(boolean visible) {
        updateTopBarContent(visible, null);
    }

    /**
     * With a title, the title is shown and the round counter hidden. Without one, the featured
     * title and "round/total" are shown: roundIndex 1 with 8 items reads "2/4".
     */
    public void updateTopBarContent(boolean visible, String title) {
        if (visible) {
            topBarLayout.setVisibility(View.VISIBLE);
            topLayout1.setVisibility(View.GONE);
            topLayout2.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
                roundText.setVisibility(View.GONE);
            } else {
                titleText.setText(R.string.feed_featured_battle_title);
                // If battleList is null, the exception is swallowed and the counter keeps its
                // previous text and visibility.
                try {
                    roundText.setText((roundIndex + 1) + "/" + battleList.size() / 2);
                    roundText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        } else {
            topBarLayout.setVisibility(View.GONE);
        }
    }

    public void scrollBattle(float percent, int currentPage) {
        if (currentFragment != null && currentFragment instanceof FeedHomeFragment) {
            ((FeedHomeFragment) currentFragment).onPageOffsetChanged(percent, currentPage);
        }
    }

    public void setBattleOffset(int offset) {
        if (currentFragment != null && currentFragment instanceof FeedHomeFragment) {
            ((FeedHomeFragment) currentFragment).onPagerStateChanged(offset);
        }
    }

    /**
     * The lock flag is passed unchanged as the home fragment's quick-hide enabled flag.
     */
    public void setBattleLocked(boolean locked) {
        if (currentFragment != null && currentFragment instanceof FeedHomeFragment) {
            ((FeedHomeFragment) currentFragment).setQuickHideEnabled(locked);
        }
    }

    public void resetBattleScroll() {
        if (currentFragment != null) {
            // Page -1 with offset 0 returns the home fragment's battle scroll to its start before
            // the current page is refreshed or shown.
            scrollBattle(0f, -1);

            if (currentFragment instanceof FeedHomeFragment) {
                ((FeedHomeFragment) currentFragment).refreshCurrentPage();
            } else if (currentFragment instanceof FeedFragment) {
                ((FeedFragment) currentFragment).onPageShown();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            popFragment();
        }
    }

    /**
     * Shows the next pair of the current bracket round. When the round's pairs run out and more
     * than one winner is left, the winners become the new battleList and the method calls itself
     * for pair 0. A single winner ends the tourney. For example, 8 items play 4 pairs, then 2,
     * then 1, and the last winner opens TourneyEndFragment.
     */
    public void showNextRound() {
        // Does nothing once the fragment is detached or no context is available.
        if (isDetached() || mAvailableContext == null) return;
        roundIndex += 1;

        BattleItemInfo left = null;
        BattleItemInfo right = null;
        try {
            left = battleList.get(roundIndex * 2);
            right = battleList.get(roundIndex * 2 + 1);
        } catch (Exception e) {

        }
        if (left == null || right == null) {
            if (nextRoundItems.size() != 1) {
                battleList.clear();
                // battleList is refilled in place, so the TourneyInfo list and the intro list both
                // follow the new round.
                battleList.addAll(nextRoundItems);
                nextRoundItems.clear();
                roundIndex = -1;
                showNextRound();
            } else {
                Fragment newFragment = new TourneyEndFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("battle_info", nextRoundItems.get(0));
                bundle.putString("tourney_schedule_idx", tourneyInfo.getSchedule_idx());
                bundle.putString("tourney_tournament_idx", tournamentIdx);
                newFragment.setArguments(bundle);
                // The end screen goes on the back stack with the top bar showing subTitle, and the
                // home pages are refreshed or hidden behind it.
                replaceFragment(newFragment);
                if (currentFragment != null) {
                    if (currentFragment instanceof FeedHomeFragment) {
                        ((FeedHomeFragment) currentFragment).notifyPagesRefresh();
                    } else if (currentFragment instanceof FeedFragment) {
                        ((FeedFragment) currentFragment).onPageHidden();
                    }
                }
            }
            return;
        } else {
            BattleInfo battle = new BattleInfo();
            battle.setId(left.getContest_idx());
            // Tourney battles carry the preference key built in startTourney as the project id,
            // instead of the item's own project.
            battle.setProjectIdx(projectIdx);
            battle.setProjectName(left.getProject_name());
            battle.setTitle(left.getContest_name());
            Bundle bundle = new Bundle();
            bundle.putParcelable("battleinfo", battle);
            int rand = new Random().nextInt(100) + 1;
            if (rand % 2 == 0) {
                bundle.putParcelable("topInfo", left);
                bundle.putParcelable("bottomInfo", right);
            } else {
                bundle.putParcelable("topInfo", right);
                bundle.putParcelable("bottomInfo", left);
            }
            bundle.putBoolean("is_today", false);
            bundle.putBoolean("is_start", true);
            bundle.putInt("auto_battle_index", (autoBattleBase == -1 ? 0 : autoBattleBase) + roundIndex * 2);
            bundle.putBoolean("is_battle_home", true);
            bundle.putBoolean("is_tourney", true);
            int roundChangeImage = -1;
            String scheduleIdx = null;
            // Only the first pair of a bracket round picks a stage from the list size. Sizes 16
            // and 8 use the preliminary image, 4 the semi-final and 2 the final. The final also
            // passes the schedule id, and other sizes leave the image at -1.
            if (roundIndex == 0) {
                roundTitleRes = -1;
                if (battleList.size() == 16) {
                    roundChangeImage = R.drawable.tourney_prelimiary;
                    roundTitleRes = R.string.tourney_16;
                } else if (battleList.size() == 8) {
                    roundChangeImage = R.drawable.tourney_prelimiary;
                    roundTitleRes = R.string.tourney_8;
                } else if (battleList.size() == 4) {
                    roundChangeImage = R.drawable.tourney_semi_final;
                    roundTitleRes = R.string.tourney_4;
                } else if (battleList.size() == 2) {
                    roundChangeImage = R.drawable.tourney_final;
                    roundTitleRes = R.string.tourney_2;
                    scheduleIdx = tourneyInfo.getSchedule_idx();
                }
            }
            bundle.putInt("round_change_resourceid", roundChangeImage);
            // For example, pair 0 of an 8-item list is sent as round 1 of 4.
            bundle.putInt("tourney_round", roundIndex + 1);
            bundle.putInt("tourney_round_total", battleList.size() / 2);
            bundle.putInt("tourney_round_title", roundTitleRes);
            if (!TextUtils.isEmpty(scheduleIdx)) {
                bundle.putString("tourney_schedule_idx", scheduleIdx);
            }
            battleFragment = new BattleFragment();
            battleFragment.setArguments(bundle);
            replaceFragment(battleFragment);
            // At the start of a stage, the intro activity opens over the battle with the round's
            // full list, stage title and description. SINGLE_TOP keeps an instance already on top
            // from being stacked again.
            if (roundChangeImage != -1) {
                Intent intent = new Intent(mAvailableContext, TourneyIntroActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putParcelableArrayList("list", battleList);
                bundle1.putInt("title", roundTitleRes);
                bundle1.putString("desc", description);
                intent.putExtras(bundle1);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

    public boolean popFragment() {
        // In view mode 1 the home fragment may use up the back press first.
        if (currentFragment != null && currentFragment instanceof FeedHomeFragment && viewMode == 1 && ((FeedHomeFragment) currentFragment).canHandleBackPress()) {
            return true;
        }
        if (childFragmentManager == null) return false;
        int count = childFragmentManager.getBackStackEntryCount();
        // The first entry holds the home fragment and is never popped, so false means nothing was
        // taken off.
        if (count <= 1) return false;

        childFragmentManager.popBackStack();
        // The count is read before the pop runs. A count of 2 means the pop returns to the home
        // fragment, so the tourney bar is hidden and the main bottom menu is reset.
        if (count == 2) {
            setTopBarVisible(false);
            if (getLifecycleActivity() instanceof MainActivity)
                ((MainActivity) getLifecycleActivity()).resetBottomMenu();
        }
        return true;
    }

}
