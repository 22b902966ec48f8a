/*
 * Shows a list of video items as vertically swiped pages, with one fragment per page, and adds
 * more items as the user reaches the end. onCreate fills battleItems either from the launching
 * intent or from a list held in ObjectCache. The page-change listener stops the old page, plays
 * the new one and, on the last page, starts one of four paging paths chosen by the type extra.
 * Every path appends to the same battleItems list that VideoPageAdapter reads, then calls
 * notifyDataSetChanged. Local broadcasts add items, pause or resume the current page, or close a
 * dialog, and lifecycle callbacks pause and replay the selected page.
 */
package com.britevia.amazer.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.common.VerticalViewPager2;
import com.britevia.amazer.data.AdminSelectInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.retrofit.GuideParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.RecentContentRequest;
import com.britevia.amazer.ui.fragment.VideoPlayFragment;
import com.britevia.amazer.ui.fragment.VideoPlayPrivateFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoPlayActivity2 extends TypeKitBaseActivity implements View.OnClickListener {

    private VerticalViewPager2 viewPager;
    private VideoPageAdapter pagerAdapter;
    /**
     * Shared by every loader, the broadcast receiver and the adapter. Items are only appended, so
     * page positions already shown stay valid while more pages are added.
     */
    private ArrayList<BattleItemInfo> battleItems;
    /**
     * Page size sent with every paging request. It is replaced by the page_limit extra in
     * onCreate, which also defaults to 20.
     */
    private int pageLimit = 20;
    private String projectIdx;
    private String contestIdx;
    private int currentIndex;

    /**
     * Picks the paging path in onPageSelected: 1 calls loadAfter, 2 calls loadMoreBattles, 3 calls
     * fetchAudioPage and 4 broadcasts a request for the next feed list. Any other value never
     * loads more pages.
     */
    private int type = 0;
    private AlertDialog alertDialog;
    /**
     * Read only by loadMoreBattles, where 1 selects the tag-based offset request. The root_type
     * extra defaults to 1.
     */
    private int rootType;
    private String pagingKey;
    private boolean isMypage;
    private boolean isProfilePopup;
    private boolean followChanged;
    private String tracking;
    /**
     * Position of the page that is currently playing, or -1 before the first selection. onPause,
     * onResume and the comment broadcasts act on this page.
     */
    private int selectedIndex = -1;
    /**
     * Start position handed to the first fragment created there as is_autoplay. getItem resets it
     * to -1 so that no later fragment gets the flag.
     */
    private int autoPlayIndex = -1;
    private String audioIdx;
    private int audioType; // 1 sorts by score

    /**
     * Set by onPause and cleared by onResume. The scroll-hint runnables also check it, so leaving
     * the screen cancels the hint.
     */
    private boolean paused = false;
    /**
     * When true, the next onPause leaves the current page playing. onResume and the comment-pause
     * broadcast clear it.
     */
    private boolean suppressPause;
    private boolean isPrivate;
    private boolean sendCoin;
    private AdminSelectInfo adminInfo;
    private String fromScreen;

    /**
     * Created on the thread that builds the activity, so the delayed hint and replay runnables run
     * on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Loads the next page of audio-linked items, with offset set to the number of items already
     * held. For example, with 20 items and a limit of 20 it asks for items 20 to 39. audioType 1
     * requests sorting by score; any other value sends no sort.
     */
    private void fetchAudioPage(int offset) {
        ApiClient.getInstance(this).getApi().getGuideAudios(audioIdx, audioType == 1 ? "score" : null, offset, pageLimit)
                .enqueue(new Callback<GuideParentInfo>() {
                    @Override
                    public void onResponse(Call<GuideParentInfo> call, Response<GuideParentInfo> response) {
                        // An empty page is ignored. The other failure callback does nothing, so
                        // nothing is added until a later last-page selection with a new key.
                        if (response.isSuccessful() && response.code() == 200
                                && response.body().getData().size() > 0) {
                            // The items are added before the loop changes them. Because they are
                            // the same objects, the prefixed paths below still end up in
                            // battleItems.
                            battleItems.addAll(response.body().getData());
                            for (BattleItemInfo info : response.body().getData()) {
                                // Each media path in the response is relative and gets a fixed
                                // base address in front of it; profile images get a different
                                // base.
                                info.setVideo("https://video.example/videos" + info.getVideo());
                                info.setStillcut("https://video.example/videos" + info.getStillcut());
                                info.setThumbnail("https://video.example/videos" + info.getThumbnail());
                                info.setHls("https://video.example/videos" + info.getHls());
                                info.setMp3("https://video.example/videos" + info.getMp3());
                                info.setWebp("https://video.example/videos" + info.getWebp());
                                info.setProfile_img("https://cdn.example/up" + info.getProfile_img());
                                // Copies content_idx into user_content_idx, which the paging key
                                // in onPageSelected and the comment broadcasts compare against.
                                info.setUser_content_idx(info.getContent_idx());
                            }
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<GuideParentInfo> call, Throwable t) {
                    }
                });
    }

    /**
     * Requests the page of recent content that comes after afterKey, which is the user_content_idx
     * of the last item held. A null response adds nothing.
     */
    private void loadAfter(String afterKey) {
        new RecentContentRequest(this, afterKey, pageLimit, true)
                .setSuccessListener(new ApiResponse.SuccessListener<ArrayList<BattleItemInfo>>() {
                    @Override
                    public void onSuccess(ApiRequest<?> request, ArrayList<BattleItemInfo> response) {
                        if (response != null) {
                            battleItems.addAll(response);
                            if (pagerAdapter != null)
                                pagerAdapter.notifyDataSetChanged();
                        }
                    }
                }).setErrorListener(new ApiResponse.ErrorListener() {
            @Override
            public void onError(ApiRequest<?> request, HttpError error) {

            }
        })
                .execute(this);
    }

    /**
     * With rootType 1 it pages by offset, using the current item count and pagingKey, for
     * project_idx. Any other rootType pages after afterKey, filtered by project and contest.
     */
    private void loadMoreBattles(String afterKey, String project_idx, String contest_idx) {
        if (rootType == 1) {
            // The offset is the item count at the time of the call. For example, 40 items held
            // with a limit of 20 asks for items 40 to 59.
            int curr_cnt = battleItems.size();
            ApiClient.getInstance(this).getApi().getRecentContentsByTag(project_idx, curr_cnt, pageLimit, pagingKey)
                    .enqueue(new Callback<GuideParentInfo>() {
                        @Override
                        public void onResponse(Call<GuideParentInfo> call, Response<GuideParentInfo> response) {
                            if (response.isSuccessful() && response.code() == 200
                                    && response.body().getData() != null && response.body().getData().size() > 0) {
                                battleItems.addAll(response.body().getData());
                                pagerAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<GuideParentInfo> call, Throwable t) {

                        }
                    });
        } else {
            new RecentContentRequest(this, afterKey, pageLimit, true, project_idx, contest_idx)
                    .setSuccessListener(new ApiResponse.SuccessListener<ArrayList<BattleItemInfo>>() {
                        @Override
                        public void onSuccess(ApiRequest<?> request, ArrayList<BattleItemInfo> response) {
                            // Unlike loadAfter, this success path adds the response without
                            // checking it for null.
                            battleItems.addAll(response);
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }).setErrorListener(new ApiResponse.ErrorListener() {
                @Override
                public void onError(ApiRequest<?> request, HttpError error) {
                }
            }).execute(this);
        }

    }

    /**
     * Registered for all five actions in onCreate and removed with a single unregister call in
     * onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.britevia.amazer.ACTION_LIKE_CHANGED".equals(intent.getAction())) {
                String like_yn = intent.getStringExtra("like_yn");
                String contetn_idx = intent.getStringExtra("content_idx");
                if (!TextUtils.isEmpty(like_yn) && !TextUtils.isEmpty(contetn_idx)) {
                    for (BattleItemInfo item : battleItems) {
                    }
                }
            } else if ("com.britevia.amazer.ACTION_FEED_NEXT_LIST_RESPONSE".equals(intent.getAction())) {
                // Reply to the type-4 next-list request. The feed screen places the new items in
                // ObjectCache under battle_list, and they are appended here.
                ArrayList<BattleItemInfo> feedItems = (ArrayList<BattleItemInfo>) ObjectCache.getInstance().get("battle_list");
                if (feedItems != null) {
                    battleItems.addAll(feedItems);
                    // Clears the whole cache, not only this key, so the same list is not appended
                    // twice.
                    ObjectCache.getInstance().clear();
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.britevia.amazer.ACTION_CAMERA_OPEN".equals(intent.getAction())) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            } else if ("com.britevia.amazer.ACTION_COMMENT_PAUSE".equals(intent.getAction())) {
                String contetn_idx = intent.getStringExtra("content_idx");
                try {
                    // Acts only when the broadcast names the selected item. If selectedIndex is
                    // still -1, get throws and the catch ignores the broadcast.
                    if (!TextUtils.isEmpty(contetn_idx) && contetn_idx.equals(battleItems.get(selectedIndex).getUser_content_idx())) {
                        // Cleared first so that onPause really pauses the page even if a fragment
                        // had asked to keep it playing.
                        suppressPause = false;
                        onPause();
                    }
                } catch (Exception e) {
                }
            } else if ("com.britevia.amazer.ACTION_COMMENT_RESUME".equals(intent.getAction())) {
                String contetn_idx = intent.getStringExtra("content_idx");
                try {
                    if (!TextUtils.isEmpty(contetn_idx) && contetn_idx.equals(battleItems.get(selectedIndex).getUser_content_idx())) {
                        // Calls onResume directly. It replays the selected page after 100 ms only
                        // if the matching pause set paused.
                        onResume();
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Set once the user starts dragging, or by the hint itself when no later page exists. After
     * that the scroll hint steps do nothing.
     */
    private boolean userScrolled;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The framework call is made only below Android N. From N on, no instance state is written
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_video_play2);

        requestAudioFocus();

        tracking = getIntent().getStringExtra("traking");
        isMypage = getIntent().getBooleanExtra("is_mypage", false);
        isProfilePopup = getIntent().getBooleanExtra("is_profilepopup", false);
        int position = getIntent().getIntExtra("position", 0);
        pageLimit = getIntent().getIntExtra("page_limit", 20);
        type = getIntent().getIntExtra("type", 0);
        // A missing root_type extra gives 1, which selects the tag-based offset request in
        // loadMoreBattles.
        rootType = getIntent().getIntExtra("root_type", 1);
        projectIdx = getIntent().getStringExtra("project_idx");
        contestIdx = getIntent().getStringExtra("contest_idx");
        pagingKey = getIntent().getStringExtra("paging_key");
        audioIdx = getIntent().getStringExtra("audio_idx");
        audioType = getIntent().getIntExtra("audio_type", 1);
        isPrivate = getIntent().getBooleanExtra("is_private", false);
        sendCoin = getIntent().getBooleanExtra("send_coin", false);
        fromScreen = getIntent().getStringExtra("from_screen");
        battleItems = new ArrayList<>();
        // When an item is passed directly, the cached list is not read and only one or two pages
        // exist to start with.
        BattleItemInfo item = getIntent().getParcelableExtra("battle_info");
        if (item != null) {
            battleItems.add(item);
            BattleItemInfo item2 = getIntent().getParcelableExtra("battle_info2");
            if (item2 != null) {
                battleItems.add(item2);
            }
        } else {
            // Entries without a user_content_idx are skipped because paging and the comment
            // broadcasts rely on that key.
            ArrayList<BattleItemInfo> feedItems = (ArrayList<BattleItemInfo>) ObjectCache.getInstance().get("battle_list");
            if (feedItems != null) {
                for (BattleItemInfo info : feedItems) {
                    if (info != null && !TextUtils.isEmpty(info.getUser_content_idx())) {
                        battleItems.add(info);
                    } else if (battleItems.size() < position) {
                        // Each entry dropped before the start lowers the start position by one;
                        // entries dropped after it leave it as it is. For example, position 3 with
                        // one entry dropped before it becomes 2, which is still the same item.
                        position--;
                    }
                }

                ObjectCache.getInstance().clear();
            }
        }

        // With nothing to show, the activity closes before any views, listeners or receivers are
        // set up.
        if (battleItems == null || battleItems.size() == 0) {
            finish();
            return;
        }
        autoPlayIndex = position;
        findViewById(R.id.iv_close).setOnClickListener(this);
        viewPager = (VerticalViewPager2) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Stops the page that was playing before starting the new one. Pages with no
                // tracked fragment are skipped inside the adapter.
                if (selectedIndex != -1) {
                    pagerAdapter.stopPage(selectedIndex);
                }
                if (pagerAdapter != null) {
                    pagerAdapter.playPage(position);
                }
                selectedIndex = position;

                if (type == 1) {
                    // The next page is fetched only when the last loaded item is selected.
                    if (position == battleItems.size() - 1) {
                        String afterKey = battleItems.get(battleItems.size() - 1).getUser_content_idx();
                        // lastRequestedKey stops a second request for the same tail when the user
                        // leaves the last page and comes back to it. A new key exists only after
                        // items were added.
                        if (!afterKey.equals(lastRequestedKey)) {
                            loadAfter(afterKey);
                            lastRequestedKey = afterKey;
                        }
                    }
                } else if (type == 2) {
                    if (position == battleItems.size() - 1) {
                        String afterKey = battleItems.get(battleItems.size() - 1).getUser_content_idx();
                        if (!afterKey.equals(lastRequestedKey)) {
                            loadMoreBattles(afterKey, projectIdx, contestIdx);
                            lastRequestedKey = afterKey;
                        }
                    }
                } else if (type == 3) {
                    if (position == battleItems.size() - 1) {
                        String afterKey = battleItems.get(battleItems.size() - 1).getUser_content_idx();
                        if (!afterKey.equals(lastRequestedKey)) {
                            // The offset is the current item count. lastRequestedKey is still set
                            // from the last item's key so that the same offset is not requested
                            // twice.
                            fetchAudioPage(battleItems.size());
                            lastRequestedKey = afterKey;
                        }
                    }
                } else if (type == 4) {
                    if (position == battleItems.size() - 1) {
                        // No key check here. Every arrival at the last page broadcasts again, and
                        // the items come back through ACTION_FEED_NEXT_LIST_RESPONSE.
                        Intent nextListIntent = new Intent("com.britevia.amazer.ACTION_FEED_NEXT_LIST");
                        LocalBroadcastManager.getInstance(VideoPlayActivity2.this).sendBroadcast(nextListIntent);
                    }
                }
            }
        });

        pagerAdapter = new VideoPageAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Moving a new pager to item 0 does not change its current item, so onPageSelected does
        // not fire. selectedIndex is set here so that pause and resume still find the page.
        if (autoPlayIndex == 0) {
            selectedIndex = 0;
        }
        // On a first layout, playPage in onPageSelected may find no fragment yet. The first page
        // then starts through the is_autoplay argument instead.
        viewPager.setCurrentItem(autoPlayIndex);

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.britevia.amazer.ACTION_LIKE_CHANGED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.britevia.amazer.ACTION_FEED_NEXT_LIST_RESPONSE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.britevia.amazer.ACTION_CAMERA_OPEN"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.britevia.amazer.ACTION_COMMENT_PAUSE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.britevia.amazer.ACTION_COMMENT_RESUME"));

        // Scroll hint: nudge the pager down and back unless the user already scrolled or left
        if(AppGlobals.AppPrefs.isVideoScrollTutorialShown(this)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // At 2 s, the hint starts on the current page unless it is already the last
                    // one. In that case userScrolled is set so the later steps do nothing.
                    if (!userScrolled && !paused) {
                        currentIndex = viewPager.getCurrentItem();
                        if (currentIndex >= battleItems.size() - 1) {
                            userScrolled = true;
                            return;
                        }

                        pagerAdapter.showScrollHint(currentIndex, true);
                    }
                }
            }, 2000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!userScrolled && !paused) {
                        // At 2.5 s the pager content is moved down by 300 px to show that a next
                        // page exists.
                        viewPager.scrollTo(0, 300);
                    }
                }
            }, 2500);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // At 3.1 s the hint is always hidden, using the index saved at 2 s (0 if that
                    // step did not run). The pager is moved back and the preference changed only
                    // if the hint was not interrupted.
                    pagerAdapter.showScrollHint(currentIndex, false);
                    if (!userScrolled && !paused) {
                        viewPager.scrollTo(0, 0);
                        AppGlobals.AppPrefs.setVideoScrollTutorialShown(VideoPlayActivity2.this, false);
                    }
                }
            }, 3100);
        }
    }

    /**
     * Last user_content_idx a paging request was made for. It starts as null, so the first
     * last-page selection always loads.
     */
    private String lastRequestedKey;

    /**
     * Called by a page before an action that pauses the activity but should leave the video
     * playing. It affects one onPause only, because onResume clears it again.
     */
    public void markSuppressPause() {
        suppressPause = true;
    }

    /**
     * Forwards the flag to requestDisallowInterceptTouchEvent, so true asks the pager's parents
     * not to take over touch events.
     */
    public void setPagerInterceptTouch(boolean interceptTouch) {
        viewPager.requestDisallowInterceptTouchEvent(interceptTouch);
    }

    /**
     * Stores the info so fragments created later receive it in getItem, and pushes it to the live
     * VideoPlayFragment pages.
     */
    public void setAdminInfo(AdminSelectInfo adminInfo){
        this.adminInfo = adminInfo;
        if(pagerAdapter != null){
            pagerAdapter.setAdminInfo(adminInfo);
        }
    }

    /**
     * Returns the launching intent with a follow flag only after applyFollow was called. The flag
     * reads the first item's followed_yn. Otherwise no result is set before finishing.
     */
    public void finishWithResult() {
        if (followChanged) {
            Intent intent = getIntent();
            intent.putExtra("follow", "Y".equals(battleItems.get(0).getFollowed_yn()));
            setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }


    /**
     * Back first hides an open share layout, then a gift layout, and only then closes with
     * finishWithResult. Any exception while checking a page counts as not handled, so back still
     * reaches the next step.
     */
    @Override
    public void onBackPressed() {
        try {
            int index = viewPager.getCurrentItem();
            if (pagerAdapter.handleDismiss(index)) {
                return;
            }
        } catch (Exception e) {
        }

        try {
            int index = viewPager.getCurrentItem();
            if (pagerAdapter.handleBack(index)) {
                return;
            }
        } catch (Exception e) {
        }


        finishWithResult();
    }

    /**
     * The close button finishes directly, so no follow result is returned on this path.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            finish();
        }
    }

    /**
     * Marks every loaded item by this user as followed or not, so other pages by the same user
     * agree. user_idx must not be null because equals is called on it.
     */
    public void applyFollow(String user_idx, boolean followed, int position) {
        followChanged = true;

        for (BattleItemInfo item : battleItems) {
            if (item != null && user_idx.equals(item.getUser_idx())) {
                item.setFollowed_yn(followed ? "Y" : "N");
            }
        }

        if (pagerAdapter != null) {
            pagerAdapter.updateFollow(user_idx, followed, position);
        }
    }

    @Override
    protected void onDestroy() {

        // One call removes all five action registrations made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        try {
            CommonUtils.releaseViewResources(getWindow().getDecorView());
            System.gc();
        } catch (Exception ee) {
        }

        super.onDestroy();
    }

    /**
     * Pauses the selected page unless markSuppressPause was called. paused is set in both cases so
     * that onResume will replay the page.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (pagerAdapter != null && !suppressPause) {
            pagerAdapter.pausePage(selectedIndex);
        }
        paused = true;
    }

    /**
     * Replays the selected page 100 ms after coming back from a pause. On the first resume after
     * onCreate, paused is false and nothing is replayed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (paused) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pagerAdapter != null) {
                        pagerAdapter.playPage(selectedIndex);
                    }
                }
            }, 100);
            paused = false;
        }
        suppressPause = false;
    }

    /**
     * Creates a page fragment for each item and keeps the live ones in a position-keyed map, so
     * the activity can send play, stop, pause, hint and back commands to a page.
     */
    public class VideoPageAdapter extends FragmentPagerAdapter {

        /**
         * Filled in instantiateItem and emptied in destroyItem, so it holds only pages the pager
         * currently keeps. A command for a position missing from it does nothing.
         */
        private final SparseArray<Fragment> fragments = new SparseArray();

        public VideoPageAdapter() {
            super(getSupportFragmentManager());
        }

        /**
         * FragmentPagerAdapter calls this only when the fragment manager has no fragment for the
         * position. The arguments are therefore fixed once, when the fragment is created.
         */
        @Override
        public Fragment getItem(int position) {

            Fragment fragment;
            // is_private chooses the fragment class for every page. All later commands branch on
            // which class the tracked fragment is.
            if(isPrivate) {
                fragment = new VideoPlayPrivateFragment();
            } else {
                fragment = new VideoPlayFragment();
            }

            Bundle args = new Bundle();
            args.putParcelable("battleitem_info", battleItems.get(position));
            args.putInt("position", position);
            args.putString("tracking", tracking);
            args.putBoolean("is_mypage", isMypage);
            args.putBoolean("is_profilepopup", isProfilePopup);
            if (adminInfo != null) {
                args.putParcelable("admin_info", adminInfo);
            }

            if (autoPlayIndex != -1 && autoPlayIndex == position) {
                args.putBoolean("is_autoplay", true);
                // The send_coin flag goes only to the autoplay page and is cleared, so one launch
                // passes it to one fragment at most.
                if (sendCoin) {
                    args.putBoolean("send_coin", true);
                    sendCoin = false;
                }

                autoPlayIndex = -1;
            }
            args.putString("from_screen", fromScreen);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Follows battleItems, so notifyDataSetChanged after an append adds pages at the end.
         */
        @Override
        public int getCount() {
            return battleItems.size();
        }

        public void pausePage(int position) {
            Fragment fragment = fragments.get(position);
            if(fragment instanceof VideoPlayFragment) {
                ((VideoPlayFragment)fragment).pausePlayer();
            } else if(fragment instanceof VideoPlayPrivateFragment) {
                ((VideoPlayPrivateFragment)fragment).pausePlayer();
            }
        }

        public void playPage(int position) {
            Fragment fragment = fragments.get(position);
            if(fragment instanceof VideoPlayFragment) {
                ((VideoPlayFragment)fragment).onVideoPaused();
            } else if(fragment instanceof VideoPlayPrivateFragment) {
                ((VideoPlayPrivateFragment)fragment).resumePlayback();
            }
        }

        public void stopPage(int position) {
            Fragment fragment = fragments.get(position);
            if(fragment instanceof VideoPlayFragment) {
                ((VideoPlayFragment)fragment).onVideoResumed();
            } else if(fragment instanceof VideoPlayPrivateFragment) {
                ((VideoPlayPrivateFragment)fragment).stopPlayback();
            }
        }

        /**
         * Hides the page's share layout if it is visible and reports true, so onBackPressed stops
         * there.
         */
        public boolean handleDismiss(int position) {
            Fragment fragment = fragments.get(position);

            if(fragment instanceof VideoPlayFragment) {
                VideoPlayFragment ff = (VideoPlayFragment)fragment;
                if (ff.isShareLayoutVisible()) {
                    ff.hideShareLayout();
                    return true;
                }
            } else if(fragment instanceof VideoPlayPrivateFragment) {
                VideoPlayPrivateFragment ff = (VideoPlayPrivateFragment)fragment;
                if(ff.isShareLayoutVisible()) {
                    ff.hideShareLayout();
                    return true;
                }
            }

            return false;
        }

        /**
         * Only the regular page type has a gift layout; for private pages this always returns
         * false.
         */
        public boolean handleBack(int position) {
            Fragment fragment = fragments.get(position);
            if (fragment instanceof VideoPlayFragment) {
                VideoPlayFragment ff = (VideoPlayFragment) fragment;
                if (ff != null && ff.isGiftLayoutVisible()) {
                    ff.hideGiftLayout();
                    return true;
                }
            }

            return false;
        }

        /**
         * Starts or ends the scroll tutorial on a page, using each fragment type's own tutorial
         * method.
         */
        public void showScrollHint(int position, boolean show) {
            Fragment fragment = fragments.get(position);
            if(fragment instanceof VideoPlayFragment) {
                ((VideoPlayFragment)fragment).playTutorialAnimation(show);
            } else if(fragment instanceof VideoPlayPrivateFragment) {
                ((VideoPlayPrivateFragment)fragment).showTutorial(show);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("video.viewpager", "instantiateItem  position = " + position);
            // The parent may return a fragment the manager already holds instead of calling
            // getItem. Either way it is stored so commands can reach it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            fragments.put(position, fragment);

            return fragment;
        }

        /**
         * Only VideoPlayFragment pages receive the update; private pages keep the admin info they
         * were created with.
         */
        public void setAdminInfo(AdminSelectInfo adminInfo){
            for(int i=0; i<fragments.size(); i++) {
                Fragment fragment = fragments.get(fragments.keyAt(i));

                if (fragment instanceof VideoPlayFragment) {
                    ((VideoPlayFragment) fragment).setAdminInfo(adminInfo);
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.e("video.viewpager", "destroyItem  position = " + position);
            fragments.remove(position);

            super.destroyItem(container, position, object);
        }

        /**
         * Sends the new follow state to every live VideoPlayFragment page, along with the position
         * where it changed.
         */
        public void updateFollow(String user_idx, boolean followed, int position) {
            for(int i=0; i<fragments.size(); i++){
                Fragment fragment = fragments.get(fragments.keyAt(i));
                if(fragment instanceof VideoPlayFragment){
                    ((VideoPlayFragment)fragment).applyFollowState(user_idx, followed, position);
                }
            }
        }
    }

    /**
     * Accessors used by the page fragments to read the audio id and to reach the pager.
     */
    public String getAudioIdx() {
        return audioIdx;
    }

    public VerticalViewPager2 getViewPager() {
        return viewPager;
    }
}
