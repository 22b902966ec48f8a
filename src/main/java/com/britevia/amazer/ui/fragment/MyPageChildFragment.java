/*
 * Shows a three-column grid of video items under an inflated header, filled from the server in one
 * of two modes picked by spanCount: 0 loads the viewed user's own videos through loadMyVideos, and
 * any other value loads liked videos through loadBattleList. onCreateView prepares the list, calls
 * refresh to build a new adapter and fetch the first page, and registers updateReceiver. A scroll
 * listener then asks for further pages of 40 when the last item shows. Both loaders clear or
 * append to the single battleItems list, prefix media paths with fixed base addresses, update
 * header counts and the empty layout, and notify the adapter. loadingMore, lastLoadPosition and
 * pagingKey are shared by the scroll listener and the loaders to throttle and key paging.
 */
package com.britevia.amazer.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.GridSpacingDecoration;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.data.AmazerDbManager;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ShootVideoInfo;
import com.britevia.amazer.data.retrofit.MyVideoParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.DeleteContentRequest2;
import com.britevia.amazer.ui.PrivateVideoListActivity;
import com.britevia.amazer.ui.VideoPlayActivity2;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.feed.SearchTagAdapter3;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on spanCount, hasMore, key, scrollView, layoutManager and mAvailableContext from
 * RecyclerListFragment. spanCount picks both the loader and the tap behaviour: the tap handler
 * acts only on 0 (own videos) and 2 (liked videos).
 */
public class MyPageChildFragment extends RecyclerListFragment implements View.OnClickListener {
    /**
     * Inflated once and reused by later onCreateView calls, so the same view tree is returned
     * after the view is recreated.
     */
    private View rootView;

    /**
     * Replaced by each addHeader call and null until the first refresh; updateEmptyState and both
     * count setters skip header work while it is null.
     */
    private View headerView;
    /**
     * This one list instance is handed to each new adapter and stored in ObjectCache. Loads only
     * clear it and append to it and never reassign it, so those holders keep seeing the current
     * items.
     */
    private ArrayList<BattleItemInfo> battleItems = new ArrayList<BattleItemInfo>();
    /**
     * Set by the scroll listener when it starts a page load and cleared at the top of both
     * callbacks of each loader, so scroll-triggered loads run one at a time.
     */
    private boolean loadingMore = false;
    /**
     * Position that last started a page load; every refresh resets it to 0 so the next scroll to
     * the end can load again.
     */
    private int lastLoadPosition = 0;
    private GridSpacingDecoration itemDecoration;
    private SearchTagAdapter3 adapter;
    private int pageCount = 0;
    /**
     * Sent with every page request. It is set from the first item of a refresh response that has
     * contents and is left unchanged by later pages, so it stays null until such a response
     * arrives.
     */
    private String pagingKey;

    /**
     * Running total of vertical scroll kept by the scroll listener, floored at 0.
     */
    private int scrollOffset;

    /**
     * Builds a fresh adapter, header and layout manager before loading, so the first page is
     * rendered through the new adapter.
     */
    private void refresh() {
        setupAdapter();
        loadData(true);
    }

    /**
     * In own-video mode, the empty message depends on hasMore and the icon is set here. In any
     * other mode only the message changes, and the layout's icon stays. The header's video section
     * is hidden whenever isEmpty is true, so an empty list shows only the empty layout.
     */
    private void updateEmptyState(boolean isEmpty) {
        if (spanCount == 0) {
            if (isEmpty) {
                ((TextView) rootView.findViewById(R.id.tv_like_empty_desc)).setText(hasMore
                        ? R.string.my_video_empty
                        : R.string.profile_my_video_empty);
                ((ImageView) rootView.findViewById(R.id.iv_like_empty_icon)).setImageResource(R.drawable.illust_0011);
                rootView.findViewById(R.id.layout_like_empty).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.layout_like_empty).setVisibility(View.GONE);
            }
        } else {
            if (isEmpty) {
                ((TextView) rootView.findViewById(R.id.tv_like_empty_desc)).setText(R.string.mypage_nobattle_history);
                rootView.findViewById(R.id.layout_like_empty).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.layout_like_empty).setVisibility(View.GONE);
            }
        }
        if (headerView != null) {
            headerView.findViewById(R.id.layout_my_videos).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Inflates a new header on each call without a parent view and registers it with the adapter
     * along with the list; the footer is switched off at the same time.
     */
    private void addHeader() {
        headerView = LayoutInflater.from(mAvailableContext).inflate(R.layout.fragment_main_mypage_child_header, null);
        adapter.setFooterEnabled(false);
        adapter.setHeaderView(headerView, scrollView);
    }

    /**
     * Replaces the adapter, layout manager and header on each call. Loader callbacks notify
     * whichever adapter is current, so this must run before the first load posts results.
     */
    private void setupAdapter() {
        adapter = new SearchTagAdapter3(getLifecycleActivity(), battleItems);
        // Long-press deletion is offered only when hasMore is true.
        adapter.setLongClickEnabled(hasMore);
        adapter.setMode(spanCount);
        adapter.setClickListener(new SearchTagAdapter3.SearchTagListener() {
            @Override
            public void onItemClick(View view, final int position, BattleItemInfo item) {
                // In own-video mode, an item with an empty content_idx is treated as the local
                // upload card, and tapping it opens the private video list instead of the player.
                if (spanCount == 0) {
                    if (TextUtils.isEmpty(item.getContent_idx())) {
                        Intent intent = new Intent(getLifecycleActivity(), PrivateVideoListActivity.class);
                        startActivity(intent);
                    } else {
                        // The player reads the whole list from ObjectCache under battle_list and
                        // the tapped index from the intent, so the cache entry is written before
                        // startActivity.
                        ObjectCache.getInstance().put("battle_list", battleItems);
                        Intent intent = new Intent(getLifecycleActivity(), VideoPlayActivity2.class);
                        intent.putExtra("position", position);
                        intent.putExtra("is_mypage", true);
                        intent.putExtra("traking", "videopop_mypage");
                        intent.putExtra("from_screen", "mypage");
                        startActivity(intent);
                        AnalyticsHelper.getInstance(getLifecycleActivity())
                                .logEventWithValue("videopop", "mypage");
                    }
                } else if (spanCount == 2) {
                    // Liked mode sends no is_mypage flag and uses its own tracking values; taps
                    // are ignored for any spanCount other than 0 and 2.
                    ObjectCache.getInstance().put("battle_list", battleItems);
                    Intent intent = new Intent(getLifecycleActivity(), VideoPlayActivity2.class);
                    intent.putExtra("position", position);
                    intent.putExtra("traking", "videopop_mypage_like");
                    intent.putExtra("from_screen", "mypage_like");
                    startActivity(intent);
                    AnalyticsHelper.getInstance(getLifecycleActivity())
                            .logEventWithValue("videopop", "mypage_like");
                }
            }

            @Override
            public void onItemLongClick(View view, final int position, boolean is_main) {
                // The given position indexes battleItems directly. A null entry, or one with no
                // user_content_idx, gets no dialog.
                if (battleItems.get(position) == null) {
                    return;
                }
                final String content_idx = battleItems.get(position).getUser_content_idx();
                if (TextUtils.isEmpty(content_idx)) {
                    return;
                }
                String is_temp = battleItems.get(position).getTomorrow_yn();
                String is_elite = battleItems.get(position).getCurated_yn();
                String is_del = battleItems.get(position).getDeleted_yn();
                // The delete analytics event is sent when the dialog opens, before the user
                // confirms or cancels.
                Bundle params = new Bundle();
                params.putString("main", AppGlobals.AppPrefs.getLoginIdx(getLifecycleActivity()));
                params.putString("action", "delete");
                FirebaseAnalytics.getInstance(getLifecycleActivity()).logEvent("mypage", params);

                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setMessage(R.string.mypage_post_delete_confirm);
                // Cancel only closes the dialog.
                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(R.string.mypage_post_delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On success, the list is reloaded from the first page instead of dropping
                        // one item, so the counts and the upload card are rebuilt too. On error,
                        // only the progress dialog closes and the list stays as it was.
                        showProgressDialog();
                        // The content id captured at long-press is used at confirm time.
                        new DeleteContentRequest2(getLifecycleActivity(), content_idx)
                                .setSuccessListener(new ApiResponse.SuccessListener<String>() {
                                    @Override
                                    public void onSuccess(ApiRequest<?> request, String response) {
                                        loadMyVideos(true);
                                        dismissProgressDialog();
                                    }
                                })
                                .setErrorListener(new ApiResponse.ErrorListener() {
                                    @Override
                                    public void onError(ApiRequest<?> request, HttpError error) {
                                        dismissProgressDialog();
                                    }
                                }).execute(getLifecycleActivity());
                    }
                });
                builder.show();
            }
        });
        // Three columns, matching the column count given to itemDecoration. Position 0 spans all
        // three, so one full-width row leads and every other position fills one cell.
        layoutManager = new GridLayoutManager(getLifecycleActivity(), 3);
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 3 : 1;
            }
        });
        scrollView.setLayoutManager(layoutManager);
        addHeader();
        // refresh is only called from onCreateView after itemDecoration is created, so it is never
        // null here.
        scrollView.addItemDecoration(itemDecoration);
        scrollView.setAdapter(adapter);
    }

    /**
     * Fetches liked videos 40 at a time, using the current list size as the offset. After a
     * refresh clears the list, the first request starts at 0, and a page of 40 makes the next one
     * start at 40.
     */
    private void loadBattleList(boolean is_refresh) {
        if (is_refresh) {
            // The progress dialog is shown only when isAtCurrentPosition holds, but both callbacks
            // dismiss it in any case.
            if (isAtCurrentPosition())
                showProgressDialog();
            battleItems.clear();
            lastLoadPosition = 0;
        }

        ApiClient.getInstance(mAvailableContext).getApi()
                .getLikedMyVideos(key, battleItems.size(), 40, pagingKey)
                .enqueue(new Callback<MyVideoParentInfo>() {

                    @Override
                    public void onResponse(Call<MyVideoParentInfo> call,
                            Response<MyVideoParentInfo> response) {
                        dismissProgressDialog();
                        // Cleared before any response check, so a non-200 or empty response still
                        // lets the scroll listener start another load.
                        loadingMore = false;

                        if (response.isSuccessful()) {
                            // isSuccessful accepts any 2xx code, but only 200 is processed; other
                            // 2xx codes leave the list, counts and empty state untouched.
                            if (response.code() == HttpURLConnection.HTTP_OK) {
                                if (response.body().getData() != null) {
                                    if (response.body().getData().getContents() != null
                                            && response.body().getData().getContents().size() > 0) {
                                        for (BattleItemInfo item : response.body()
                                                .getData().getContents()) {
                                            // Each media field becomes a full address by prefixing
                                            // a fixed base; the profile image uses a different
                                            // base from the video files.
                                            item.setVideo(
                                                    "https://video.myapp.example/videos"
                                                            + item.getVideo());
                                            item.setStillcut("https://video.myapp.example/videos"
                                                    + item.getStillcut());
                                            item.setThumbnail("https://video.myapp.example/videos"
                                                    + item.getThumbnail());
                                            item.setHls("https://video.myapp.example/videos"
                                                    + item.getHls());
                                            item.setMp3(
                                                    "https://video.myapp.example/videos" + item
                                                            .getMp3());
                                            item.setWebp(
                                                    "https://video.myapp.example/videos"
                                                            + item.getWebp());
                                            item.setProfile_img(
                                                    "https://cdn.myapp.example/up" + item
                                                            .getProfile_img());
                                            // 최적 데이터 처리
                                            String texts = item.getContent_text_icons();
                                            // Skips empty text and the literal text null. split
                                            // drops trailing empty strings, so for "," the array
                                            // is empty and the length check leaves the item
                                            // unmarked; for "A,B" the title A is stored. Each
                                            // matching item overwrites the stored title, so the
                                            // last one in the page wins.
                                            if (!TextUtils.isEmpty(texts) && !"null".equals(texts)) {
                                                String[] text = texts.split(",");
                                                if (text != null && text.length > 0) {
                                                    String title = text[0];
                                                    if (mAvailableContext != null) {
                                                        AppPrefs.setVideoBestTitle(
                                                                mAvailableContext, title);
                                                    }
                                                    item.setBest_yn("Y");
                                                }
                                            }
                                        }
                                        // Appended only after the prefixes are applied, so the
                                        // list never holds unprefixed paths.
                                        battleItems.addAll(response.body().getData().getContents());
                                        setLikeCountText(
                                                response.body().getData().getContents_count() + "");
                                        // Only a refresh page sets pagingKey; get(0) cannot fail
                                        // because this branch requires a non-empty contents list.
                                        if (is_refresh) {
                                            pagingKey = response.body().getData().getContents()
                                                    .get(0).getPaging_key();
                                        }
                                    }
                                }
                                // Liked mode reports empty only for a refresh that left the list
                                // empty; any later page, even an empty one, hides the empty
                                // layout.
                                if (is_refresh && battleItems.size() == 0) {
                                    updateEmptyState(true);
                                } else {
                                    updateEmptyState(false);
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MyVideoParentInfo> call, Throwable arg1) {
                        // A failure leaves the list, pagingKey and lastLoadPosition as they were.
                        dismissProgressDialog();
                        loadingMore = false;
                    }
                });
    }

    /**
     * Handles the three local broadcast actions registered in onCreateView. An upload reloads own
     * videos, and like or follow changes are copied onto matching items in place.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.britevia.amazer.ACTION_VIDEO_UPLOAD".equals(intent.getAction())) {
                // Liked mode ignores uploads.
                if (spanCount == 0)
                    loadMyVideos(true);
            } else if ("com.britevia.amazer.ACTION_LIKE_CHANGED".equals(intent.getAction())) {
                String like_yn = intent.getStringExtra("like_yn");
                String user_content_idx = intent.getStringExtra("content_idx");
                // Both extras must be non-empty. Every item with a matching user_content_idx is
                // updated, so duplicates in the list all change.
                if (!TextUtils.isEmpty(like_yn) && !TextUtils.isEmpty(user_content_idx)) {
                    if (battleItems == null)
                        return;
                    for (BattleItemInfo item : battleItems) {
                        if (item == null) {
                            continue;
                        }
                        if (user_content_idx.equals(item.getUser_content_idx())) {
                            item.setLike_yn(like_yn);
                            item.setLike_count(item.getLike_count());
                        }
                    }
                }
            } else if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
                String followyn = intent.getStringExtra("followyn");
                String userIdx = intent.getStringExtra("userIdx");
                if (!TextUtils.isEmpty(followyn) && !TextUtils.isEmpty(userIdx)) {
                    if (battleItems == null)
                        return;
                    for (BattleItemInfo item : battleItems) {
                        if (item == null) {
                            continue;
                        }
                        // user_idx is compared as text, so an item with user_idx 42 matches the
                        // extra "42". Every item by that user gets the new follow state.
                        if (userIdx.equals(item.getUser_idx() + "")) {
                            item.setFollowed_yn(followyn);
                        }
                    }
                }
            }
        }
    };

    // UI
    private String postCountText = "0";
    /**
     * Last accepted counts, each starting as "0", kept as text so the setters can write them to
     * the current header.
     */
    private String amazingCountText = "0";
    private String likeCountText = "0";

    /**
     * Dispatches by spanCount: 0 goes to loadMyVideos and any other value to loadBattleList.
     * Called by refresh with true and by the scroll listener with false.
     */
    private void loadData(boolean is_refresh) {
        if (spanCount == 0) {
            loadMyVideos(is_refresh);
        } else {
            loadBattleList(is_refresh);
        }
    }

    /**
     * Keeps the stored value when count is null or the text null. The header is written only in
     * mode 2, with commas added by formatWithCommas; any exception there leaves the old text
     * shown.
     */
    public void setLikeCountText(String count) {
        if (count != null && !"null".equals(count))
            this.likeCountText = count;
        if (headerView == null)
            return;

        if (spanCount == 2) {
            TextView tv_videos = (TextView) headerView.findViewById(R.id.tv_posts);
            if (tv_videos != null) {
                try {
                    tv_videos.setText(CommonUtils.formatWithCommas(likeCountText));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A null or "null" argument keeps the stored value, so loadMyVideos passes null for
     * amazingCount to update only the post count. Only own-video mode writes to the header, and
     * only when both text views exist.
     */
    public void setCounts(String postCount, String amazingCount) {
        if (postCount != null && !"null".equals(postCount))
            this.postCountText = postCount;
        if (amazingCount != null && !"null".equals(amazingCount))
            this.amazingCountText = amazingCount;
        if (headerView == null)
            return;

        if (spanCount == 0) {
            TextView tv_videos = (TextView) headerView.findViewById(R.id.tv_posts);
            TextView tv_amazing = (TextView) headerView.findViewById(R.id.tv_my_amazing);
            if (tv_videos != null && tv_amazing != null) {
                try {
                    tv_videos.setText(CommonUtils.formatWithCommas(postCountText));
                    tv_amazing.setText(CommonUtils.formatWithCommas(amazingCountText));
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    public MyPageChildFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Reusing an existing root keeps the same list view across view recreation instead of
        // inflating a new one.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_main_mypage_child, container, false);

        // Looked up on every call so scrollView matches the current root.
        scrollView = rootView.findViewById(R.id.list);

        scrollView.setHasFixedSize(true);

        // Removes the decoration from the previous view creation; setupAdapter adds the new one,
        // so the list carries one decoration at a time.
        if (itemDecoration != null)
            scrollView.removeItemDecoration(itemDecoration);
        itemDecoration = new GridSpacingDecoration(
                CommonUtils.dpToPx(getLifecycleActivity(), 1.1), 3);
        itemDecoration.setIncludeEdge(true);
        scrollView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is negative when scrolling up, so the total can overshoot below zero and is
                // clamped.
                scrollOffset += dy;
                if (scrollOffset < 0)
                    scrollOffset = 0;

                // Skips until refresh has attached an adapter.
                if (MyPageChildFragment.this.scrollView.getAdapter() == null)
                    return;

                // With 41 items, the end is position 40. Reaching it while lastLoadPosition is 0
                // starts a load and records 40.
                int itemPosition = findLastVisiblePosition();
                if (itemPosition >= MyPageChildFragment.this.scrollView.getAdapter()
                        .getItemCount() - 1) {
                    // lastLoadPosition only grows until a refresh resets it, so reaching the same end position cannot start
                    // a second request. If a page adds nothing, no further load starts until the
                    // list gets longer. loadingMore is cleared in both the success and the failure
                    // callbacks.
                    if (!loadingMore && itemPosition > lastLoadPosition) {
                        lastLoadPosition = itemPosition;
                        loadingMore = true;
                        pageCount++;
                        loadData(false);
                    }
                }
            }
        });
        refresh();
        // The same receiver is registered once per action. The single unregisterReceiver call in
        // onDestroyView removes all three, since LocalBroadcastManager drops every filter
        // registered for that receiver.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(updateReceiver, new IntentFilter("com.britevia.amazer.ACTION_VIDEO_UPLOAD"));
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(updateReceiver, new IntentFilter("com.britevia.amazer.ACTION_LIKE_CHANGED"));
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(updateReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 내 동영상 목록을 불러온다.
     *
     * @param is_refresh 목록을 비우고 처음부터 다시 불러올지 여부
     */
    public void loadMyVideos(final boolean is_refresh) {
        // Records whether index 0 holds the local upload card for this request: either added just
        // now on refresh, or found from an earlier refresh when paging.
        boolean has_video_info = false;
        if (is_refresh) {
            if (isAtCurrentPosition())
                showProgressDialog();
            battleItems.clear();
            lastLoadPosition = 0;
            // 현재 유저가 자기 자신의 프로필인 경우에만. 업로드 카드 생성
            if (AppPrefs.getLoginIdx(getLifecycleActivity()).equals(key)) {
                ArrayList<ShootVideoInfo> videoInfos = AmazerDbManager
                        .createInstnace(getLifecycleActivity()).getVideoInfo();
                if (videoInfos != null && videoInfos.size() > 0) {
                    boolean has_file = false;
                    // 경로가 있는 첫 항목의 파일만 확인
                    for (ShootVideoInfo videoInfo : videoInfos) {
                        if (!TextUtils.isEmpty(videoInfo.getPath())) {
                            File ff = new File(videoInfo.getPath());
                            if (ff.exists()) {
                                has_file = true;
                            }
                            break;
                        }
                    }
                    // The card is an item with only a stillcut, taken from the first local
                    // record's thumbnail, and it sits at index 0 ahead of the server items.
                    if (has_file) {
                        BattleItemInfo video_info = new BattleItemInfo();
                        video_info.setStillcut(videoInfos.get(0).getThumbnail_path());
                        battleItems.add(video_info);
                        has_video_info = true;
                    }
                }
            }
        } else {
            try {
                // When paging, a null content_idx at index 0 marks the upload card; any exception,
                // such as a null entry, leaves has_video_info false.
                if (battleItems.size() >= 1 && battleItems.get(0).getContent_idx() == null) {
                    has_video_info = true;
                }
            } catch (Exception e) {
            }
        }
        // Copied into a final local so the anonymous callback can read it, since has_video_info is
        // reassigned above.
        final boolean has_upload_card = has_video_info;
        // The server offset leaves out the card: with the card plus 40 videos the list holds 41
        // items, so the next request starts at 40.
        ApiClient.getInstance(mAvailableContext).getApi().getMyVideos(key,
                has_video_info ? battleItems.size() - 1 : battleItems.size(), 40, pagingKey)
                .enqueue(new Callback<MyVideoParentInfo>() {

                    @Override
                    public void onResponse(Call<MyVideoParentInfo> call,
                            Response<MyVideoParentInfo> response) {
                        dismissProgressDialog();
                        // Handled as in loadBattleList, except that counts go to setCounts and the
                        // empty state is judged only on refresh.
                        loadingMore = false;

                        if (response.isSuccessful()) {
                            if (response.code() == HttpURLConnection.HTTP_OK) {
                                if (response.body().getData() != null) {
                                    if (response.body().getData().getContents() != null
                                            && response.body().getData().getContents().size() > 0) {
                                        for (BattleItemInfo item : response.body()
                                                .getData().getContents()) {
                                            item.setVideo(
                                                    "https://video.myapp.example/videos"
                                                            + item.getVideo());
                                            item.setStillcut("https://video.myapp.example/videos"
                                                    + item.getStillcut());
                                            item.setThumbnail("https://video.myapp.example/videos"
                                                    + item.getThumbnail());
                                            item.setHls("https://video.myapp.example/videos"
                                                    + item.getHls());
                                            item.setMp3(
                                                    "https://video.myapp.example/videos" + item
                                                            .getMp3());
                                            item.setWebp(
                                                    "https://video.myapp.example/videos"
                                                            + item.getWebp());
                                            item.setProfile_img(
                                                    "https://cdn.myapp.example/up" + item
                                                            .getProfile_img());
                                            // 최적 데이터 처리
                                            String texts = item.getContent_text_icons();
                                            if (!TextUtils.isEmpty(texts) && !"null".equals(texts)) {
                                                String[] text = texts.split(",");
                                                if (text != null && text.length > 0) {
                                                    String title = text[0];
                                                    if (mAvailableContext != null) {
                                                        AppPrefs.setVideoBestTitle(
                                                                mAvailableContext, title);
                                                    }
                                                    item.setBest_yn("Y");
                                                }
                                            }
                                        }
                                        battleItems.addAll(response.body().getData().getContents());
                                        // Passing null for the second argument keeps the stored
                                        // amazing count.
                                        setCounts(
                                                response.body().getData().getContents_count() + "",
                                                null);
                                        if (is_refresh) {
                                            pagingKey = response.body().getData().getContents()
                                                    .get(0).getPaging_key();
                                        }
                                    }
                                }
                                // A refresh counts as empty only when the server sent no contents
                                // and no upload card was added, so a card alone keeps the grid
                                // visible. Later pages never change the empty state.
                                if (is_refresh) {
                                    if ((response.body().getData() == null
                                            || response.body().getData().getContents() == null
                                            || response.body().getData().getContents().size() == 0)
                                            && !has_upload_card) {
                                        updateEmptyState(true);
                                        // notifyListenerPosition(2) is called only in this
                                        // empty-refresh case.
                                        notifyListenerPosition(2);
                                    } else {
                                        updateEmptyState(false);
                                    }
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MyVideoParentInfo> call, Throwable arg1) {
                        dismissProgressDialog();
                        loadingMore = false;
                    }
                });
    }

}
