/*
 * Shows a ranking list in a RecyclerView for one of five periods chosen by the "type" argument,
 * plus a bar for the user's own rank. onCreateView reads the arguments, builds the adapter around
 * the shared rankings list and calls loadPeriod. loadPeriod maps type to a period string. For
 * types 3 and 5 it first fetches schedules, puts a sentinel with idx -1 in front, and then calls
 * loadRanking. loadRanking rebuilds the list as a header row plus the server rows, and the
 * adapter's prev/next callbacks move scheduleIndex through schedules and reload. Scroll offsets
 * are pushed to a child fragment's header, and MainActivity's bottom behaviour slides the own-rank
 * bar in and out.
 */
package com.britevia.amazer.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.behavior.QuickHideBehavior;
import com.britevia.amazer.data.BattleInfo;
import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.data.ScheduleInfo;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.RankingRequest;
import com.britevia.amazer.network.request.RankingScheduleRequest;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.ProfileCameraActivity;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.feed.RankingAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Passed as "this" into the RankingAdapter constructor as well as serving its own onClick.
 */
public class RankingFragment extends Fragment  implements View.OnClickListener{
    /**
     * Wraps getActivity, so it returns null while the fragment is not attached to an activity.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }
    /**
     * Set from the "type" argument, with 1 as the default. loadPeriod maps 1 to today, 2 to
     * yesterday, 3 to week, 4 to total and 5 to month, and loadRanking picks the header row from
     * the same value.
     */
    private int type = 1;
    private LinearLayoutManager layoutManager;
    private Handler handler = new Handler();
    /**
     * The same list object is handed to the adapter in setupAdapter, and loadRanking clears and
     * refills it in place, so the adapter only sees new rows after notifyDataSetChanged.
     */
    private ArrayList<RankingInfo> rankings;
    private RecyclerView recyclerView;
    private View view;
    /**
     * Holds at most one running slide of the own-rank bar; show and hide cancel the previous one
     * before starting theirs.
     */
    private ObjectAnimator myRankingAnimator;
    private Comparator<RankingInfo> ranking_rank_comparator_desc = new Comparator<RankingInfo>() {
        @Override
        public int compare(RankingInfo o1, RankingInfo o2) {
            return (o1.getRank() > o2.getRank()) ? 1 : (o1.getRank() == o2.getRank() ? 0 : -1);
        }
    };

    private RankingAdapter adapter;
    /**
     * Receives the header offset from the scroll listener; only RankingFragment3 and
     * CountryRankingFragment are handled.
     */
    private Fragment childFragment;
    /**
     * A value of -1 means setMaxScroll has not been called yet, and while it stays -1 the scroll
     * listener does nothing.
     */
    private int maxScroll = -1;
    /**
     * Header translation in pixels, kept between -maxScroll and 0.
     */
    private int scrollOffset = 0;

    /**
     * For types 3 and 5, position 0 holds a sentinel with idx -1 and the server entries follow;
     * scheduleIndex is a position in this list.
     */
    private ArrayList<ScheduleInfo> schedules = new ArrayList<>();
    private String period;
    private String projectIdx;
    /**
     * Starts at 0, so the first load for types 3 and 5 uses the sentinel. Inside loadRanking a
     * local String of the same name shadows this field, so that code refers to
     * RankingFragment.this.scheduleIndex.
     */
    private int scheduleIndex = 0;
    /**
     * Created lazily on first use and shared by the schedule request and the ranking request.
     */
    private LoadingDialog2 loadingDialog = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Stops MainActivity from calling showMyRanking or hideMyRanking once this view is torn
        // down; setBehaviorListener registers it again on the next onCreateView.
        if(getLifecycleActivity() instanceof MainActivity) ((MainActivity) getLifecycleActivity()).setBottomBehaviorListener(null);
        if(adapter != null) adapter.setPaused(true);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept across onCreateView calls and inflated only once. Everything below runs
        // again on each call, except adding the scroll listener.
        boolean newView = view == null;
        if(newView) view = inflater.inflate(R.layout.fragment_m_ranking, container, false);
        // Requires an arguments Bundle; getArguments() returning null would throw here.
        type = getArguments().getInt("type",1);
        projectIdx = getArguments().getString("project_idx");
        getArguments().getString("project_name");
        // Kept hidden until a ranking response reports a positive my_rank.
        view.findViewById(R.id.layout_my_ranking_root).setVisibility(View.GONE);

        new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

        recyclerView = (RecyclerView)view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);


        layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        // When a project is given, the list loses its bottom margin and the own-rank bar gets a
        // negative margin of 5.1 dp, so it sits partly below the bottom edge. Both casts assume a
        // FrameLayout parent.
        if(!TextUtils.isEmpty(projectIdx)){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            params.bottomMargin = 0;
            recyclerView.setLayoutParams(params);

            LinearLayout layoutProfile = view.findViewById(R.id.layout_my_ranking_root);
            params = (FrameLayout.LayoutParams) layoutProfile.getLayoutParams();
            params.bottomMargin = -CommonUtils.dpToPx(getLifecycleActivity(),5.1);
            layoutProfile.setLayoutParams(params);
        }
        // Added only with a newly inflated view, because the view and its RecyclerView are reused
        // and adding again would stack duplicate listeners.
        if(newView) recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(maxScroll == -1) return;

                if(scrollOffset == -1) scrollOffset = 0;

                // Clamp the header offset between -maxScroll and 0
                scrollOffset -= dy;
                // Example with maxScroll 200 and offset -150: dy 80 gives -230, which is clamped
                // to -200; dy -300 from -150 gives 150, which is clamped to 0.
                if(scrollOffset < -maxScroll)
                    scrollOffset = -maxScroll;
                if(scrollOffset > 0)
                    scrollOffset = 0;

                if(childFragment != null){
                    if(childFragment instanceof RankingFragment3){
                        ((RankingFragment3)childFragment).setHeaderTranslationY(scrollOffset);
                    } else if(childFragment instanceof CountryRankingFragment){
                        ((CountryRankingFragment)childFragment).setHeaderTranslationY(scrollOffset);
                    }
                }
            }
        });

        // A fresh list on every call, created before setupAdapter builds a new adapter around it.
        rankings = new ArrayList<>();

        if(getLifecycleActivity() instanceof MainActivity) ((MainActivity) getLifecycleActivity()).resetBottomMenu();

        // The adapter must exist before loadPeriod, because the ranking success handler calls
        // setHourCountdown, setDayCountdown and notifyDataSetChanged on it.
        setupAdapter();
        loadPeriod();
        return view;
    }

    /**
     * Slides the bar back to translationY 0 over 250 ms; does nothing while the bar is not
     * visible.
     */
    private void showMyRanking(){
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_my_ranking_root);

        if(layout.getVisibility() != View.VISIBLE) return;
        if(myRankingAnimator != null){
            myRankingAnimator.cancel();
            myRankingAnimator = null;
        }

        myRankingAnimator = ObjectAnimator.ofFloat(layout, View.TRANSLATION_Y, 0).setDuration(250);
        myRankingAnimator.start();
    }

    /**
     * Slides the bar 48 dp down over 250 ms; does nothing while the bar is not visible.
     */
    private void hideMyRanking(){
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_my_ranking_root);

        if(layout.getVisibility() != View.VISIBLE) return;
        if(myRankingAnimator != null){
            myRankingAnimator.cancel();
            myRankingAnimator = null;
        }

        myRankingAnimator = ObjectAnimator.ofFloat(layout, View.TRANSLATION_Y, CommonUtils.dpToPx(getLifecycleActivity(), 48.0)).setDuration(250);
        myRankingAnimator.start();
    }

    /**
     * MainActivity reports the bottom behaviour's percent: at 0 the bar is shown, at any other
     * value it is hidden.
     */
    private void setBehaviorListener(){
        if(!(getLifecycleActivity() instanceof MainActivity)) return;

        ((MainActivity)getLifecycleActivity()).setBottomBehaviorListener(new QuickHideBehavior.RestartAnimationListener(){

            @Override
            public void onRestartAnimation(View v, float percent) {
                if (percent == 0) {
                    showMyRanking();
                } else {
                    hideMyRanking();
                }
            }
        });
    }

    /**
     * Shows the loading dialog and hides the own-rank bar, then requests rankings for the period,
     * the schedule and projectIdx. The response rebuilds the rankings list.
     */
    private void loadRanking(final String period, final ScheduleInfo scheduleInfo){
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog2(getLifecycleActivity());
        }
        if(!loadingDialog.isShowing()) loadingDialog.show();
        view.findViewById(R.id.layout_my_ranking_root).setVisibility(View.GONE);

        String scheduleIndex = null;
        if(scheduleInfo != null){
            // The sentinel idx -1 is sent as an empty string and other idx values as decimal text.
            // For a null scheduleInfo (types 1, 2 and 4) the value stays null.
            scheduleIndex = scheduleInfo.getIdx() == -1 ? "" : scheduleInfo.getIdx()+"";
        }
        new RankingRequest(getLifecycleActivity(), period, scheduleIndex, projectIdx).setSuccessListener(new ApiResponse.SuccessListener<ArrayList<RankingInfo>>() {
            @Override
            public void onSuccess(ApiRequest<?> request, ArrayList<RankingInfo> response) {
                if(loadingDialog != null) loadingDialog.dismiss();

                // The list is rebuilt as one header row whose type value depends on type, followed
                // by every response row.
                rankings.clear();
                try{
                    RankingInfo rankingInfo = new RankingInfo();
                    if(type == 1){
                        rankingInfo.setType(121);
                        rankings.add(rankingInfo);
                        long delay = 0l;
                        try{
                            // Read from the first response row; an empty or null response throws
                            // here, the throw is caught, and delay stays 0.
                            delay = response.get(0).getDelay();
                        }catch(Exception e){

                        }
                        adapter.setHourCountdown(delay);

                    } else if(type == 2){
                        rankingInfo.setType(122);
                        rankingInfo.setName(getString(R.string.ranking_yesterday_desc));

                        rankings.add(rankingInfo);

                    } else if(type == 3){
                        // Relies on scheduleInfo being non-null, which holds because loadPeriod
                        // passes a schedule for types 3 and 5. The sentinel gets header type 124
                        // and any other schedule gets 123.
                        if(scheduleInfo.getIdx() == -1) rankingInfo.setType(124);
                        else rankingInfo.setType(123);
                        rankingInfo.setName(scheduleInfo.getName());
                        rankings.add(rankingInfo);

                        long delay = 0l;
                        try{
                            delay = response.get(0).getDelay();
                        }catch(Exception e){

                        }
                        // Passes the schedule position and the schedule count, not the shadowing
                        // local string.
                        adapter.setDayCountdown(RankingFragment.this.scheduleIndex, schedules != null ? schedules.size() : 0, delay);
                    } else if(type == 5){
                        rankingInfo.setType(123);
                        // For the sentinel, the header takes its name from the first row's
                        // getNowMonth. If there is no row, the name is left unset.
                        if(scheduleInfo.getIdx() == -1) {
                            try{
                                rankingInfo.setName(response.get(0).getNowMonth());
                            }catch(Exception e){

                            }
                        } else {
                            rankingInfo.setName(scheduleInfo.getName());
                        }
                        rankings.add(rankingInfo);

                        adapter.setDayCountdown(RankingFragment.this.scheduleIndex, schedules != null ? schedules.size() : 0, -1L);
                    } else if(type == 4){
                        rankingInfo.setType(122);
                        rankingInfo.setName(getString(R.string.ranking_total_desc));

                        rankings.add(rankingInfo);
                    }
                    if (response != null) {
                        rankings.addAll(response);

                        // The bar is shown only when the first row carries a my_rank above 0. The
                        // entry is filled from MainActivity.userInfo together with my_rank and
                        // my_score.
                        if (response.size() > 0 && response.get(0).getMy_rank() > 0) {
                            RankingInfo info = new RankingInfo();
                            info.setRank(response.get(0).getMy_rank());
                            info.setRank_point(response.get(0).getMy_score());
                            info.setCountryImgUrl(MainActivity.userInfo.getCountry());
                            info.setProfileImgUrl(MainActivity.userInfo.getProfile_img());
                            info.setId(MainActivity.userInfo.getIdx());
                            info.setName(MainActivity.userInfo.getNickname());

                            showMyRankingLayout(info);
                        }
                    }
                    // Also called from the catch block, so the adapter reflects whatever was added
                    // before a failure.
                    adapter.notifyDataSetChanged();
                }catch(Exception e){
                    Log.e("RankingFragment", "Failed to build ranking list", e);
                    adapter.notifyDataSetChanged();
                }
            }
        }).setErrorListener(new ApiResponse.ErrorListener() {
            @Override
            public void onError(ApiRequest<?> request, HttpError error) {
                // Only closes the dialog. The list keeps its earlier rows and the own-rank bar
                // stays hidden.
                if(loadingDialog != null) loadingDialog.dismiss();

            }
        }).execute(getLifecycleActivity());
    }

    private void setupAdapter() {
        adapter = new RankingAdapter(getLifecycleActivity(), rankings, this, layoutManager, recyclerView, type);
        // maxScroll may still be -1 here; setMaxScroll forwards the real value later.
        adapter.setHeaderPadding(maxScroll);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new RankingAdapter.OnRankingClickListener() {
            @Override
            public void onPrevClicked() {
                // Moves to the next higher position. If that position is out of range, get throws,
                // info stays null and the index is restored. For example, with 3 schedules at
                // index 2, index 3 fails and it goes back to 2.
                scheduleIndex++;
                ScheduleInfo info = null;
                try {
                    info = schedules.get(scheduleIndex);
                } catch(Exception e){}

                if (info != null) {
                    loadRanking(period, info);
                    if (adapter != null) adapter.setPage(scheduleIndex);
                } else {
                    scheduleIndex--;
                }
            }

            @Override
            public void onNextClicked() {
                // Moves to the next lower position. From 0, index -1 throws, so the index is
                // restored to 0 and nothing reloads.
                scheduleIndex--;
                ScheduleInfo info = null;
                try {
                    info = schedules.get(scheduleIndex);
                } catch(Exception e){}

                if (info != null) {
                    loadRanking(period, info);
                    if (adapter != null) adapter.setPage(scheduleIndex);
                } else {
                    scheduleIndex++;
                }
            }

            @Override
            public void onItemClicked(int position, RankingInfo rankingInfo, int viewType) {
                Bundle params = new Bundle();
                params.putString("ranking", rankingInfo.getRank()+"");
                params.putString("profile", rankingInfo.getId());
                // The event is logged before the guest check, so guest taps are counted too.
                FirebaseAnalytics.getInstance(getLifecycleActivity()).logEvent("ranking", params);

                // When showGuestPopup returns true, the profile is not opened.
                if(CommonUtils.showGuestPopup(getLifecycleActivity())) return;

                Intent intent = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                intent.putExtra("user_id", rankingInfo.getId());
                getLifecycleActivity().startActivity(intent);
            }


        });

        setBehaviorListener();
    }
    /**
     * Types 1, 2 and 4 load at once with no schedule. Types 3 and 5 first load their schedule list
     * and then load the ranking from their success callback.
     */
    public void loadPeriod(){
        period = "today";
        if(type==1){
            period = "today";
        }else if(type == 2){
            period = "yesterday";
        }else if(type == 3){
            period = "week";
            if(loadingDialog == null){
                loadingDialog = new LoadingDialog2(getLifecycleActivity());
            }
            loadingDialog.show();

            new RankingScheduleRequest(getLifecycleActivity(), projectIdx, period).setSuccessListener(new ApiResponse.SuccessListener<ArrayList<ScheduleInfo>>() {
                @Override
                public void onSuccess(ApiRequest<?> request, ArrayList<ScheduleInfo> response) {
                    // The sentinel goes first and the ranking load uses scheduleIndex as it
                    // stands. The field is not reset here, so a recreated view reloads the same
                    // position.
                    schedules.clear();
                    ScheduleInfo info = new ScheduleInfo();
                    info.setIdx(-1);
                    schedules.add(info);

                    schedules.addAll(response);
                    if(schedules != null && schedules.size() > 0) {
                        loadRanking(period, schedules.get(scheduleIndex));
                    } else {
                        if(loadingDialog != null) loadingDialog.dismiss();
                    }
                }
            }).setErrorListener(new ApiResponse.ErrorListener() {
                @Override
                public void onError(ApiRequest<?> request, HttpError error) {
                    if(loadingDialog != null) loadingDialog.dismiss();
                    // On failure the loading dialog closes and no ranking request is made.
                    Toast.makeText(getLifecycleActivity(), R.string.system_error, Toast.LENGTH_SHORT).show();
                }
            }).execute(getLifecycleActivity());

            // Returns so the direct loadRanking at the end does not run; the schedule callback
            // starts it instead.
            return;
        }else if(type==4){
            period = "total";
        }else if(type==5){
            period = "month";
            if(loadingDialog == null){
                loadingDialog = new LoadingDialog2(getLifecycleActivity());
            }
            loadingDialog.show();


            new RankingScheduleRequest(getLifecycleActivity(), projectIdx, period).setSuccessListener(new ApiResponse.SuccessListener<ArrayList<ScheduleInfo>>() {
                @Override
                public void onSuccess(ApiRequest<?> request, ArrayList<ScheduleInfo> response) {
                    schedules.clear();
                    ScheduleInfo info = new ScheduleInfo();
                    info.setIdx(-1);
                    schedules.add(info);
                    schedules.addAll(response);

                    if(schedules != null && schedules.size() > 0) {
                        loadRanking(period, schedules.get(scheduleIndex));
                    } else {
                        if(loadingDialog != null) loadingDialog.dismiss();
                    }
                }
            }).setErrorListener(new ApiResponse.ErrorListener() {
                @Override
                public void onError(ApiRequest<?> request, HttpError error) {
                    if(loadingDialog != null) loadingDialog.dismiss();
                    Toast.makeText(getLifecycleActivity(), R.string.system_error, Toast.LENGTH_SHORT).show();
                }
            }).execute(getLifecycleActivity());

            return;
        }
        // Reached for types 1, 2 and 4, and for any other type, with period left as "today".
        loadRanking(period, null);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_facebook:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(CommonUtils.buildFacebookUrl(getLifecycleActivity(), MainActivity.userInfo.getFacebook())));
                startActivity(intent);
                break;
            case R.id.iv_instagram:
                CommonUtils.openInstagramProfile(getLifecycleActivity(), MainActivity.userInfo.getInstagram());
                break;
            case R.id.iv_profile_img:
                intent = new Intent(getLifecycleActivity(), ProfileCameraActivity.class);
                intent.putExtra("isMyPage", true);
                startActivity(intent);
                break;
        }
    }
    /**
     * Only makes the bar visible, which lets showMyRanking and hideMyRanking animate it.
     */
    private void showMyRankingLayout(RankingInfo myRanking){

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_my_ranking_root);

        layout.setVisibility(View.VISIBLE);


    }

    /**
     * Sets the fragment whose header follows this list's scroll offset.
     */
    public void setChildFragment(Fragment fragment) {
        childFragment = fragment;
    }

    /**
     * Turns on scroll tracking once the value is no longer -1, and sends it to an existing adapter
     * as header padding.
     */
    public void setMaxScroll(int maxScroll){
        this.maxScroll = maxScroll;
        if(adapter != null) adapter.setHeaderPadding(maxScroll);
    }

    public void handleBattleInfo(BattleInfo battleInfo) {

    }

}
