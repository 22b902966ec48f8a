/*
 * Shows one page-by-page ranking list from the server, with a header row chosen by ranking type, a
 * pinned "my ranking" bar and a header that slides with scrolling. onCreateView reads the
 * arguments, builds the RecyclerView and its scroll listener, calls setupList to create the
 * adapter, and then calls reload, which picks a period and asks loadRanking for the first page.
 * Scrolling to the end asks for further pages through the same method. The rankings list is shared
 * with the adapter and changed in place. The loading flag and lastRequestedPosition stop duplicate
 * page requests. Scroll translation stays off until setHeaderOffset supplies a real offset.
 */
package com.britevia.amazer.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.behavior.QuickHideBehavior;
import com.britevia.amazer.data.BattleInfo;
import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.data.ScheduleInfo;
import com.britevia.amazer.data.retrofit.RankingParent2Info;
import com.britevia.amazer.data.retrofit.RankingParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.ProfileCameraActivity;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.feed.RankingAdapter2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Also acts as the click listener that is passed into the adapter, so onClick handles views inside
 * the list rows.
 */
public class RankingFragment2 extends Fragment implements View.OnClickListener {
    /**
     * Returns getActivity(), which is null when the fragment is not attached; the callbacks below
     * call it without checking.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }
    private View rootView;
    /**
     * Read from the "type" argument; 1 to 5 choose the period string in reload and the header row
     * built for the first page.
     */
    private int rankingType = 1;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private String selectCountry;
    /**
     * True while a page request is in flight; the scroll listener sends no new request until a
     * callback clears it.
     */
    private boolean loading;
    private ArrayList<RankingInfo> rankings;
    private RankingAdapter2 adapter;
    private String periodType;
    /**
     * Last visible position that triggered a page request; it is reset to -1 before the list is
     * reloaded from offset 0, and raised to the last index when a short page shows there is no
     * more data.
     */
    private int lastRequestedPosition;
    private ScheduleInfo schedule;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ObjectAnimator slideAnimator;
    private String projectIdx;

    /**
     * -1 means the header height is not known yet; the scroll listener returns early until
     * setHeaderOffset sets it.
     */
    private int headerOffset = -1;
    /**
     * Kept between -headerOffset and 0 and applied as the header's translationY.
     */
    private int scrollOffset = 0;
    private Fragment headerFragment;
    /**
     * Marks every loaded entry for the broadcast user as followed or not, and sets
     * AppGlobals.isLoading so the next request sends 1 as its final argument. It redraws the list
     * only when the change did not come from a ranking row, which presumably already redrew
     * itself.
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
                String yn = intent.getStringExtra("followyn");
                String userId = intent.getStringExtra("userIdx");
                boolean fromRanking = intent.getBooleanExtra("is_ranking", false);
                if (!TextUtils.isEmpty(userId)) {
                    for (RankingInfo info : rankings) {
                        if (info != null && userId.equals(info.getUser_idx())) {
                            info.setFollowed("Y".equals(yn));
                        }
                    }
                    AppGlobals.isLoading = true;
                    if (!fromRanking && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Created lazily and shown only for first-page loads, when lastPosition is 0.
     */
    private LoadingDialog2 loadingDialog = null;
    /**
     * Date of the last request, reused by scroll paging; reload passes null for it.
     */
    private String currentDate;
    private int pageSize = 16;

    /**
     * Orders entries by ascending rank: ranks 3 and 7 compare as -1, and equal ranks compare as 0.
     */
    private Comparator<RankingInfo> comparator = new Comparator<RankingInfo>() {
        @Override
        public int compare(RankingInfo item1, RankingInfo item2) {
            if(item1.getRank() > item2.getRank()) {
                return 1;
            } else if(item1.getRank() == item2.getRank()) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    public RankingFragment2() {
        new Handler();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView survives view recreation, so the scroll listener is added only the first time,
        // avoiding duplicate listeners and duplicate page requests.
        boolean freshView = rootView == null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_m_ranking, container, false);
        }

        // getArguments() must be set before the view is created; there is no null check here.
        rankingType = getArguments().getInt("type", 1);
        projectIdx = getArguments().getString("project_idx");
        String projectName = getArguments().getString("project_name");
        selectCountry = getArguments().getString("select_country");

        rootView.findViewById(R.id.layout_my_ranking_root).setVisibility(View.GONE);

        new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Inside a project, the list loses its bottom margin and the my-ranking bar is pushed
        // 5.1dp below the bottom edge.
        if(!TextUtils.isEmpty(projectIdx)) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            params.bottomMargin = 0;
            recyclerView.setLayoutParams(params);

            LinearLayout layout = rootView.findViewById(R.id.layout_my_ranking_root);
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)layout.getLayoutParams();
            params2.bottomMargin = -CommonUtils.dpToPx(getLifecycleActivity(), 5.1);
            layout.setLayoutParams(params2);
        }
        if (freshView) recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(headerOffset == -1) {
                    return;
                }

                // Resets the sentinel -1 to 0 before applying dy.
                if(scrollOffset == -1) {
                    scrollOffset = 0;
                }
                // With headerOffset 200, dy 50 takes 0 to -50, and dy 300 from there gives -350,
                // clamped to -200. Scrolling back with dy -400 gives 200, clamped to 0.
                scrollOffset -= dy;
                if(scrollOffset < -headerOffset) {
                    scrollOffset = -headerOffset;
                }

                if(scrollOffset > 0) {
                    scrollOffset = 0;
                }

                // Only the two known header fragment types receive the translation; any other
                // fragment is ignored.
                if(headerFragment != null) {
                    if(headerFragment instanceof RankingFragment3) {
                        RankingFragment3 fragment = (RankingFragment3)headerFragment;
                        fragment.setHeaderTranslationY(scrollOffset);
                    } else if(headerFragment instanceof CountryRankingFragment) {
                        CountryRankingFragment fragment = (CountryRankingFragment)headerFragment;
                        fragment.setHeaderTranslationY(scrollOffset);
                    }
                }

                // Load the next page once the last item becomes visible
                if (layoutManager.findLastVisibleItemPosition() > 0
                        && layoutManager.findLastVisibleItemPosition() >= recyclerView.getAdapter().getItemCount() - 1) {
                    // With a header plus 16 users, items 0..16 are loaded. Seeing item 16 passes
                    // both checks once; the guard then holds at 16 until more items arrive.
                    if (!loading
                            && layoutManager.findLastVisibleItemPosition() > lastRequestedPosition) {
                        lastRequestedPosition = layoutManager.findLastVisibleItemPosition();
                        loading = true;
                        // One header row sits at index 0, so size - 1 equals the number of user
                        // rows already loaded and is used as the server offset.
                        loadRanking(periodType, currentDate, rankings.size() - 1, pageSize);
                    }
                }
            }
        });

        // A new list is created on every view creation; setupList then binds a new adapter to it.
        rankings = new ArrayList<RankingInfo>();
        if(getLifecycleActivity() instanceof MainActivity) {
            ((MainActivity)getLifecycleActivity()).resetBottomMenu();
        }

        // setupList must come before reload because loadRanking's callback dereferences adapter.
        setupList();
        reload();
        // Registered on each view creation and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(followReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));
        return rootView;
    }

    /**
     * Fetches one page for a period and date. lastPosition 0 means a fresh load that clears the
     * list and rebuilds the header; a larger value appends users. The request sends pageSize as
     * its page length.
     */
    private void loadRanking(String type, String date, int lastPosition, int limit) {
        // First-page load: shows the blocking dialog and hides the my-ranking bar until the
        // response says whether to show it again.
        if (lastPosition == 0) {
            if(loadingDialog == null) {
                loadingDialog = new LoadingDialog2(getLifecycleActivity());
            }
            if(!loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            rootView.findViewById(R.id.layout_my_ranking_root).setVisibility(View.GONE);
        }
        currentDate = date;

        String url = "https://api.app.example/ranking/" + type;
        // The final argument is 1 while AppGlobals.isLoading is set, for example after a follow
        // change, and 0 otherwise; a 200 response resets the flag.
        Call<RankingParent2Info> call = ApiClient.getInstance(getLifecycleActivity()).getApi().getRankingByCountry(url, selectCountry, date, lastPosition, pageSize, AppGlobals.isLoading ? 1 : 0);

        call.enqueue(new Callback<RankingParent2Info>() {
            @Override
            public void onResponse(Call<RankingParent2Info> call, Response<RankingParent2Info> response) {
                if(response.isSuccessful()) {
                    if( response.code() == 200) {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        loading = false;
                        if(AppGlobals.isLoading) {
                            AppGlobals.isLoading = false;
                        }

                        if(response.body() != null) {
                            RankingParentInfo parent = response.body().getData();
                            if (lastPosition == 0) {
                                rankings.clear();
                                schedule = parent.getSchedule();

                                // Remaining time is end minus server_time in milliseconds, both
                                // parsed as UTC; an end 30 minutes after server_time gives
                                // 1,800,000. It stays 0 if either string fails to parse.
                                long remainDate = 0;
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                try {
                                    Date date0 = dateFormat.parse(schedule.getEnd());
                                    long end = date0.getTime();
                                    Date date1 = dateFormat.parse(schedule.getServer_time());
                                    long serverTime = date1.getTime();
                                    remainDate = end - serverTime;
                                } catch (ParseException e) {

                                }

                                // The header row's type and name depend on rankingType; a value
                                // outside 1 to 5 adds no header at all.
                                RankingInfo header = new RankingInfo();
                                if (rankingType == 1) {
                                    header.setType(121);
                                    rankings.add(header);
                                    adapter.setRemainingTime(remainDate);
                                } else if (rankingType == 2) {
                                    header.setType(122);
                                    header.setName(rootView.getContext().getString(R.string.ranking_yesterday_desc));

                                    rankings.add(header);
                                } else if (rankingType == 3) {
                                    // A missing next_date, either null or the literal string
                                    // "null", selects a different header type than when a next
                                    // period exists.
                                    if (schedule.getNext_date() == null || schedule.getNext_date().equals("null")) {
                                        header.setType(124);
                                    } else {
                                        header.setType(123);
                                    }
                                    // Week headers default to "Week 7, <year>" and switch to the
                                    // year-first form when the device language is Korean.
                                    String lang = Locale.getDefault().getLanguage();
                                    header.setName("Week " + schedule.getWeek() + ", " + schedule.getYear());
                                    if ("ko".equals(lang)) {
                                        header.setName(schedule.getYear() + "년 " + schedule.getWeek() + "주차");
                                    }
                                    rankings.add(header);
                                    adapter.setSchedule(schedule, remainDate);
                                } else if (rankingType == 5) {
                                    header.setType(123);
                                    String lang = Locale.getDefault().getLanguage();
                                    header.setName(schedule.getMonth() + ", " + schedule.getYear());
                                    if ("ko".equals(lang)) {
                                        header.setName(schedule.getYear() + "-" + schedule.getMonth());
                                    }

                                    rankings.add(header);
                                    adapter.setSchedule(schedule, remainDate);
                                } else if (rankingType == 4) {
                                    header.setType(122);
                                    header.setName(rootView.getContext().getString(R.string.ranking_total_desc));

                                    rankings.add(header);
                                }
                            }
                            // Each user's profile_img is prefixed with the CDN path. A page
                            // shorter than pageSize marks the end: 10 users after a header give 11
                            // items, lastRequestedPosition becomes 10, and no visible position can
                            // exceed it.
                            if (parent.getUsers() != null) {
                                for (RankingInfo info : parent.getUsers()) {
                                    info.setProfile_img("https://cdn.app.example/up" + info.getProfile_img());
                                }
                                rankings.addAll(parent.getUsers());

                                if (parent.getUsers().size() < pageSize) {
                                    lastRequestedPosition = rankings.size() - 1;
                                }
                            }
                            // The image is prefixed only when it is present and does not contain
                            // "null". Showing the bar also makes the adapter add its footer.
                            if (parent.getMy_ranking() != null) {
                                if (parent.getMy_ranking().getProfile_img() != null && !parent.getMy_ranking().getProfile_img().contains("null")) {
                                    parent.getMy_ranking().setProfile_img("https://cdn.app.example/up" + parent.getMy_ranking().getProfile_img());
                                }

                                bindMyRanking(parent.getMy_ranking());
                                if(adapter != null) {
                                    adapter.markFooter();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }

                        // Size 1 or less means the list holds only the header or nothing. The
                        // empty message is padded headerOffset plus 42dp from the top, and any
                        // exception here is swallowed.
                        try {
                            if(rankings.size() <= 1) {
                                LinearLayout layout = rootView.findViewById(R.id.layout_empty);
                                layout.setPadding(0, headerOffset + CommonUtils.dpToPx(getLifecycleActivity(), 42.0), 0, 0);
                                layout.setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
                            }
                        } catch(Exception e) {

                        }
                    }
                } else {
                    // A non-2xx response only dismisses the dialog and clears loading, so a later
                    // scroll can ask again.
                    if(loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    loading = false;
                }
            }

            @Override
            public void onFailure(Call<RankingParent2Info> call, Throwable t) {
                // A network failure is handled the same way as a non-2xx response, and the list is
                // left unchanged.
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loading = false;
            }
        });
    }

    /**
     * Builds the adapter over the shared rankings list and wires arrow, row, pull-to-refresh and
     * bottom-bar callbacks.
     */
    private void setupList() {
        adapter = new RankingAdapter2(getLifecycleActivity(), rankings, this, layoutManager, recyclerView, rankingType);
        // headerOffset may still be -1 at this point; setHeaderOffset passes the real value to the
        // adapter later.
        adapter.setTopPadding(headerOffset);
        recyclerView.setAdapter(adapter);
        adapter.setActionListener(new RankingAdapter2.RankingActionListener() {
            @Override
            public void onLeftArrowClick() {
                // Loads the previous period from offset 0, keeping periodType. The -1 reset lets
                // paging restart for the new list; nothing happens when previous_date is missing
                // or the string "null".
                if (schedule.getPrevious_date() != null && !schedule.getPrevious_date().equals("null")) {
                    lastRequestedPosition = -1;
                    loadRanking(periodType, schedule.getPrevious_date(), 0, pageSize);
                    if(adapter != null) {
                        adapter.updateArrows();
                    }
                }
            }

            @Override
            public void onRightArrowClick() {
                if (schedule.getNext_date() != null && !schedule.getNext_date().equals("null")) {
                    lastRequestedPosition = -1;
                    loadRanking(periodType, schedule.getNext_date(), 0, pageSize);
                    if(adapter != null) {
                        adapter.updateArrows();
                    }
                }
            }

            @Override
            public void onRankingClick(int type, RankingInfo data, int index) {
                // The analytics event is logged before the guest check, so taps by guests are
                // counted too.
                Bundle bundle = new Bundle();
                bundle.putString("ranking", data.getRank() + "");
                bundle.putString("profile", data.getUser_idx());
                FirebaseAnalytics.getInstance(getLifecycleActivity()).logEvent("ranking", bundle);

                // When the guest popup is shown, no profile is opened.
                if (CommonUtils.showGuestPopup(getLifecycleActivity())) {
                    return;
                }

                Intent intent = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                intent.putExtra("user_id", data.getUser_idx());
                getLifecycleActivity().startActivity(intent);
            }
        });

        swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears state before reloading: loading is set true so scroll paging cannot fire
                // against the emptied list, and the spinner is stopped right away because
                // loadRanking shows its own dialog.
                lastRequestedPosition = -1;

                loading = true;
                rankings.clear();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                swipeRefreshLayout.setRefreshing(false);

                reload();
            }
        });

        setBehaviorListener();

    }

    /**
     * Makes the bar visible and writes the rank as text; the profile image is not bound here.
     */
    private void bindMyRanking(RankingInfo info) {
        LinearLayout layout = rootView.findViewById(R.id.layout_my_ranking_root);
        layout.setVisibility(View.VISIBLE);

        TextView rank = rootView.findViewById(R.id.tv_ranking_my);
        rank.setText(info.getRank() + "");
    }

    /**
     * Slides the bar down by 42.9dp over 200ms, and only if it is visible. Any running slide is
     * cancelled first so two animators do not fight over translationY.
     */
    private void hideMyRankingBar() {
        LinearLayout layout = rootView.findViewById(R.id.layout_my_ranking_root);
        if(layout.getVisibility() != View.VISIBLE) {
            return;
        }

        if(slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }
        slideAnimator = ObjectAnimator.ofFloat(layout, View.TRANSLATION_Y, CommonUtils.dpToPx(getLifecycleActivity(), 42.9)).setDuration(200);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Whether the slide ends or is cancelled, the inner layout is centered with no
            // padding.
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    LinearLayout layout = rootView.findViewById(R.id.layout_my_ranking);
                    layout.setGravity(Gravity.CENTER);
                    layout.setPadding(0,0,0,0);
                } catch(Exception e) {

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                try {
                    LinearLayout layout = rootView.findViewById(R.id.layout_my_ranking);
                    layout.setGravity(Gravity.CENTER);
                    layout.setPadding(0,0,0,0);
                } catch(Exception e) {

                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideAnimator.start();
    }

    /**
     * Slides the bar back to translationY 0 over 300ms. At the start the content is centered
     * horizontally with 10dp top padding, undoing the hidden-state layout.
     */
    private void showMyRankingBar() {
        LinearLayout layout = rootView.findViewById(R.id.layout_my_ranking_root);
        if(layout.getVisibility() != View.VISIBLE) {
            return;
        }

        if(slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }
        slideAnimator = ObjectAnimator.ofFloat(layout, View.TRANSLATION_Y, 0).setDuration(300);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                try {
                    LinearLayout layout = rootView.findViewById(R.id.layout_my_ranking);
                    layout.setGravity(Gravity.CENTER_HORIZONTAL);
                    layout.setPadding(0, CommonUtils.dpToPx(getLifecycleActivity(), 10.0), 0, 0);
                } catch(Exception e) {

                }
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
        });
        slideAnimator.start();
    }

    /**
     * Under MainActivity, the bottom bar behavior shows the my-ranking bar when Y is 0 and hides
     * it for any other Y.
     */
    private void setBehaviorListener() {
        if(getLifecycleActivity() instanceof MainActivity) {
            ((MainActivity)getLifecycleActivity()).setBottomBehaviorListener(new QuickHideBehavior.RestartAnimationListener() {
                @Override
                public void onRestartAnimation(View v, float Y) {
                    if (Y == 0) {
                        showMyRankingBar();
                    } else {
                        hideMyRankingBar();
                    }
                }
            });
        }
    }

    /**
     * Maps rankingType to the period string: 3 gives WEEK, 5 MONTH, 4 YEAR, and 1, 2 or any other
     * value gives DAY. It then loads the first page with no date.
     */
    public void reload() {
        periodType = "DAY";
        if (rankingType == 1) {
            periodType = "DAY";
        } else if (rankingType == 2) {
            periodType = "DAY";
        } else if (rankingType == 3) {
            periodType = "WEEK";
        } else if (rankingType == 5) {
            periodType = "MONTH";
        } else if (rankingType == 4) {
            periodType = "YEAR";
        }

        loadRanking(periodType, null, 0, pageSize);
    }

    @Override
    public void onClick(View v) {
        // Profile image, Instagram and Facebook views in the rows use this listener; the social
        // links read from MainActivity.userInfo.
        switch(v.getId()) {
            case R.id.iv_profile_img:
                Intent intent = new Intent(getLifecycleActivity(), ProfileCameraActivity.class);
                intent.putExtra("isMyPage", true);
                startActivity(intent);
                break;
            case R.id.iv_instagram:
                CommonUtils.openInstagramProfile(getLifecycleActivity(), MainActivity.userInfo.getInstagram());
                break;
            case R.id.iv_facebook:
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse(CommonUtils.buildFacebookUrl(getLifecycleActivity(), MainActivity.userInfo.getFacebook())));
                startActivity(intent2);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Undoes the work of onCreateView: clears the bottom behavior listener, stops the adapter and
     * unregisters the follow receiver.
     */
    @Override
    public void onDestroyView() {
        if(getLifecycleActivity() instanceof MainActivity) {
            ((MainActivity)getLifecycleActivity()).setBottomBehaviorListener(null);
        }
        if(adapter != null) {
            adapter.setStopped(true);
        }

        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(followReceiver);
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

    public void handleBattleInfo(BattleInfo battle) {

    }

    /**
     * Only a RankingFragment3 or a CountryRankingFragment will receive scroll translation from the
     * listener.
     */
    public void setHeaderFragment(Fragment fragment) {
        headerFragment = fragment;
    }

    /**
     * Supplying a value other than -1 turns on scroll-linked header translation; the adapter also
     * uses it as top padding.
     */
    public void setHeaderOffset(int offset) {
        headerOffset = offset;
        if(adapter != null) {
            adapter.setTopPadding(offset);
        }

    }
}
