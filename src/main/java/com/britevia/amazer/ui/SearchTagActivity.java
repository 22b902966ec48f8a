/*
 * Shows a three-column grid of video items for either a hashtag or a contest, under two tabs: tab
 * 1 replaces the list with one popular batch, and tab 2 loads recent items in pages of 40 as the
 * user scrolls. onCreate works out from the intent extras whether the screen is in tag mode
 * (rootType 1) or contest mode (rootType 2), then requests the tag or contest details. Those
 * detail callbacks call updateHeader, which measures the overlaid header and starts the first page
 * load. The battleItems list is shared: the grid adapter reads it, the network callbacks and the
 * follow/like broadcast receiver change it in place, and item clicks hand it to the player. The
 * upload button walks through camera, microphone and storage permissions before showing a progress
 * dialog, which a camera-open broadcast later dismisses.
 */
package com.britevia.amazer.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.GridSpacingDecoration;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.TagDetailInfo;
import com.britevia.amazer.data.TagInfo;
import com.britevia.amazer.data.retrofit.GuideParentInfo;
import com.britevia.amazer.data.retrofit.TagDetailParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.PopularContentsRequest;
import com.britevia.amazer.network.request.RecentContentRequest;

import app.feed.BattleItemAdapter;
import app.feed.RelatedTagAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchTagActivity extends TypeKitBaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private GridSpacingDecoration itemDecoration;
    private GridLayoutManager gridLayoutManager;
    private BattleItemAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This is the adapter's backing list, passed to BattleItemAdapter in onCreate. It is always
     * cleared and refilled in place, never reassigned, so the adapter keeps seeing the current
     * contents.
     */
    private ArrayList<BattleItemInfo> battleItems;
    /**
     * Filled only by the tag-mode detail response, with its media paths prefixed the same way as
     * the grid items.
     */
    private ArrayList<BattleItemInfo> eventContents;
    private String keyword;
    /**
     * 1 selects the popular tab and 2 the recent tab. It starts at 1, so selectTab(1) returns
     * early until the user switches tabs.
     */
    private int tabType = 1;
    private String description;
    private View returnView;
    private LoadingDialog2 loadingDialog;
    /**
     * Runs the delayed header measurement in updateHeader. It is created when the activity object
     * is constructed.
     */
    private Handler handler = new Handler();
    /**
     * Set once the first page has been requested from the header-measurement path, so the layout
     * listener and the delayed runnable together trigger that load only once.
     */
    private boolean initialLoaded;
    private LinearLayout floatingLayout;
    /**
     * Holds the dialog shown after every upload permission is granted; the camera-open broadcast
     * dismisses it.
     */
    private AlertDialog progressDialog;

    /**
     * Blocks further scroll-triggered page loads while a recent-tab request is in flight. The
     * recent-tab callbacks reset it to false.
     */
    private boolean loadingMore = false;
    /**
     * The last-visible grid position that last triggered a page load. A new load needs a larger
     * position. It is reset to -1 on tab change and on pull-to-refresh.
     */
    private int lastLoadPosition = -1;
    /**
     * The measured height of the overlaid header view. It stays -1 until updateHeader measures it,
     * and the scroll listener does nothing with the header before then.
     */
    private int headerHeight = -1;
    /**
     * The current header translation. It is kept between -headerHeight (header fully hidden) and 0
     * (fully shown).
     */
    private int headerOffset = 0;
    /**
     * Copied from the floating layout's LayoutParams height when the header is measured; -1 means
     * it has not been read yet.
     */
    private int floatingHeight = -1;
    /**
     * contestTitle may come from the intent or from the contest detail response; contestIdx is set
     * only from the intent.
     */
    private String contestTitle, contestIdx;
    private int rootType = 1; //해시태그 진입인지 컨테스트 진입인지

    /**
     * Moves the header up by the scroll distance, moves the floating layout down in proportion,
     * and on the recent tab requests the next page when the end of the grid is reached.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);

            // Slide the header and the floating layout along with the scroll
            if (returnView != null && headerHeight != -1) {
                if (headerOffset == -1) {
                    headerOffset = 0;
                }
                // For example, with headerHeight 200: scrolling down by 50 gives -50, and a
                // further 300 gives -350, which is clamped to -200. Scrolling back up by 100 then
                // gives -100.
                headerOffset -= dy;
                if (headerOffset < -headerHeight) {
                    headerOffset = -headerHeight;
                }
                if (headerOffset > 0) {
                    headerOffset = 0;
                }
                returnView.setTranslationY(headerOffset);

                if (floatingHeight != -1) {
                    int translate = 0;
                    try {
                        // Keeps the floating layout's movement in proportion to the header's. With
                        // floatingHeight 60, headerOffset -100 and headerHeight 200, translate is
                        // -30, so the floating layout moves down by 30. Integer division by a zero
                        // headerHeight throws, and the catch leaves translate at 0.
                        translate = ((headerOffset * floatingHeight) / headerHeight);
                    } catch (Exception e) {}
                    floatingLayout.setTranslationY(-translate);
                }
            }

            // Only the recent tab pages. The popular tab loads its whole list in one request.
            switch (tabType) {
                case 1: break;
                case 2: {
                    // Load the next page once the last item becomes visible
                    if (gridLayoutManager.findLastVisibleItemPosition() > 0 && gridLayoutManager.findLastVisibleItemPosition() >= recyclerView.getAdapter().getItemCount() - 1) {
                        // The position check stops repeated onScrolled calls at the same end
                        // position from firing more than one request.
                        if (loadingMore == false && gridLayoutManager.findLastVisibleItemPosition() > lastLoadPosition) {
                            lastLoadPosition = gridLayoutManager.findLastVisibleItemPosition();
                            loadingMore = true;
                            // Passes the last item's content index as the cursor. The contest-mode
                            // request pages by this cursor. The tag-mode request uses the cursor
                            // only to choose between appending and replacing, and takes its offset
                            // from the list size.
                            loadItems(battleItems.get(battleItems.size() - 1).getUser_content_idx(), keyword, contestIdx);
                        }
                    }
                    break;
                }
                default: break;
            }
        }
    };
    /**
     * Keeps the shared items in step with follow and like changes made on other screens. It also
     * closes the upload progress dialog when the camera opens.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
                String followYn = intent.getStringExtra("followyn");
                String userIdx = intent.getStringExtra("userIdx");

                // Every item posted by that user gets the new follow flag, because one user can
                // own several items in the grid.
                for (BattleItemInfo battleItem : battleItems) {
                    if (battleItem == null) {
                        continue;
                    }
                    if (userIdx.equals(battleItem.getUser_idx())) {
                        battleItem.setFollowed_yn(followYn);
                    }
                }
            } else if ("com.britevia.amazer.ACTION_LIKE_CHANGED".equals(intent.getAction())) {
                String likeYn = intent.getStringExtra("like_yn");
                String contentIdx = intent.getStringExtra("content_idx");

                // Like updates are ignored unless both extras are present and non-empty.
                if (!TextUtils.isEmpty(likeYn) && !TextUtils.isEmpty(contentIdx)) {
                    for (BattleItemInfo battleItem : battleItems) {
                        if (battleItem == null) {
                            continue;
                        }
                        if (contentIdx.equals(battleItem.getUser_content_idx())) {
                            battleItem.setLike_yn(likeYn);
                            // "Y" adds one to the count. Any other value removes one, floored at
                            // zero: a count of 0 that is unliked becomes -1 and is then set back
                            // to 0.
                            if ("Y".equals(likeYn)) {
                                battleItem.setLike_count(battleItem.getLike_count() + 1);
                            } else {
                                int likeCount = battleItem.getLike_count() - 1;
                                if (likeCount < 0) {
                                    likeCount = 0;
                                }
                                battleItem.setLike_count(likeCount);
                            }
                        }
                    }
                }
            } else if ("com.britevia.amazer.ACTION_CAMERA_OPEN".equals(intent.getAction()) && progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Taken from the first item of the first tag-mode recent page. It is sent with later
     * recent-page requests and passed on to the player.
     */
    private String pagingKey = null;

    /**
     * Routes to the loader for whichever tab is currently selected.
     */
    private void loadItems(final String lastContentIdx, final String keyword, final String contestIdx) {
        loadBattleItems(tabType, lastContentIdx, keyword, contestIdx);
    }

    /**
     * Picks one of four requests by tab and root type: popular by tag, popular by contest, recent
     * by tag (offset paging), or recent by contest (cursor paging). A null lastContentIdx marks a
     * first page.
     */
    private void loadBattleItems(final int type, final String lastContentIdx, final String keyword, final String contestIdx) {
        if (type == 1) {
            if (rootType == 1) {
                // Uses the keyword field rather than the parameter; every shown caller passes the
                // field's value. This request ignores lastContentIdx and always replaces the list.
                ApiClient.getInstance(this).getApi().getPopularContentsByTag(this.keyword, 102).enqueue(new Callback<GuideParentInfo>() {
                    @Override
                    public void onResponse(Call<GuideParentInfo> call, Response<GuideParentInfo> response) {
                        // A response counts as success only with status exactly 200; any other
                        // status just closes the loading dialog and refreshes the empty view.
                        if (response.isSuccessful() && response.code() == 200) {
                            if (response.body().getData() != null && response.body().getData().size() > 0) {
                                for (BattleItemInfo battleInfo : response.body().getData()) {
                                    // The server returns relative paths, so each media field gets
                                    // the video base prefix and the profile image gets the image
                                    // base prefix before the adapter uses them.
                                    battleInfo.setVideo("https://video.app.example/videos" + battleInfo.getVideo());
                                    battleInfo.setStillcut("https://video.app.example/videos" + battleInfo.getStillcut());
                                    battleInfo.setThumbnail("https://video.app.example/videos" + battleInfo.getThumbnail());
                                    battleInfo.setHls("https://video.app.example/videos" + battleInfo.getHls());
                                    battleInfo.setMp3("https://video.app.example/videos" + battleInfo.getMp3());
                                    battleInfo.setWebp("https://video.app.example/videos" + battleInfo.getWebp());

                                    battleInfo.setProfile_img("https://cdn.app.example/up" + battleInfo.getProfile_img());

                                    // The literal text "null" is treated the same as an absent
                                    // value.
                                    String iconName = battleInfo.getContent_text_icons();
                                    if (!TextUtils.isEmpty(iconName) && !"null".equals(iconName)) {

                                        // Only the first comma-separated entry is kept. "a,b"
                                        // gives "a", and "," splits to an empty array, so that
                                        // item is not marked. Each qualifying item overwrites the
                                        // stored preference, so the last one in the response wins.
                                        String iconNames[] = iconName.split(",");
                                        if (iconNames != null && iconNames.length > 0) {
                                            iconName = iconNames[0];
                                            AppGlobals.AppPrefs.setVideoBestTitle(SearchTagActivity.this, iconName);
                                            battleInfo.setBest_yn("Y");
                                        }
                                    }
                                }
                            }
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // On success the previous list is always dropped, even when the new
                            // data is empty.
                            battleItems.clear();
                            if (response.body().getData() != null && response.body().getData().size() > 0) {
                                battleItems.addAll(response.body().getData());
                                adapter.notifyDataSetChanged();
                            }
                            updateEmptyView();
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            updateEmptyView();
                        }
                    }

                    @Override
                    public void onFailure(Call<GuideParentInfo> call, Throwable t) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        updateEmptyView();
                    }
                });
            } else {
                // Contest-mode popular request. Its results are added as delivered, with no URL
                // prefixing here.
                new PopularContentsRequest(this, keyword, contestIdx, 1, 102).setSuccessListener(new ApiResponse.SuccessListener<ArrayList<BattleItemInfo>>() {
                    @Override
                    public void onSuccess(ApiRequest<?> request, ArrayList<BattleItemInfo> result) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        battleItems.clear();
                        battleItems.addAll(result);
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                }).setErrorListener(new ApiResponse.ErrorListener() {
                    @Override
                    public void onError(ApiRequest<?> request, HttpError error) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        updateEmptyView();
                    }
                }).execute(this);
            }
        } else {
            if (rootType == 1) {
                // The offset is the number of loaded items, minus one when slot 0 holds a null
                // placeholder. For example, 40 entries with a null first gives page 39.
                int page = battleItems.size();
                if (battleItems != null && battleItems.size() > 0 && battleItems.get(0) == null) {
                    page--;
                }

                // The page size 40 matches the page_limit extra given to the player, so the player
                // can continue the same paging.
                ApiClient.getInstance(this).getApi().getRecentContentsByTag(this.keyword, page, 40, this.pagingKey).enqueue(new Callback<GuideParentInfo>() {
                    @Override
                    public void onResponse(Call<GuideParentInfo> call, Response<GuideParentInfo> response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Reset before the status check, so a failed or non-200 page does not
                        // leave scroll paging blocked.
                        loadingMore = false;


                        if (response.isSuccessful() && response.code() == 200) {
                            if (response.body().getData() != null && response.body().getData().size() > 0) {
                                for (BattleItemInfo battleInfo : response.body().getData()) {
                                    battleInfo.setVideo("https://video.app.example/videos" + battleInfo.getVideo());
                                    battleInfo.setStillcut("https://video.app.example/videos" + battleInfo.getStillcut());
                                    battleInfo.setThumbnail("https://video.app.example/videos" + battleInfo.getThumbnail());
                                    battleInfo.setHls("https://video.app.example/videos" + battleInfo.getHls());
                                    battleInfo.setMp3("https://video.app.example/videos" + battleInfo.getMp3());
                                    battleInfo.setWebp("https://video.app.example/videos" + battleInfo.getWebp());

                                    battleInfo.setProfile_img("https://cdn.app.example/up" + battleInfo.getProfile_img());

                                    String iconName = battleInfo.getContent_text_icons();
                                    if (!TextUtils.isEmpty(iconName) && !"null".equals(iconName)) {

                                        String iconNames[] = iconName.split(",");
                                        if (iconNames != null && iconNames.length > 0) {
                                            iconName = iconNames[0];
                                            AppGlobals.AppPrefs.setVideoBestTitle(SearchTagActivity.this, iconName);
                                            battleInfo.setBest_yn("Y");
                                        }
                                    }
                                }

                                // A first-page load (empty cursor) replaces the list; a later page
                                // appends to it.
                                if (TextUtils.isEmpty(lastContentIdx)) {
                                    battleItems.clear();
                                }

                                battleItems.addAll(response.body().getData());
                                // Only the first page records pagingKey and redraws everything.
                                // For example, with 40 items already loaded and 40 new ones, later
                                // pages notify an insert of 40 items starting at position 40.
                                if (lastContentIdx == null) {
                                    pagingKey = response.body().getData().get(0).getPaging_key();
                                    adapter.notifyDataSetChanged();
                                    updateEmptyView();
                                } else {
                                    adapter.notifyItemRangeInserted(battleItems.size() - response.body().getData().size(), response.body().getData().size());
                                    adapter.notifyItemRangeChanged(battleItems.size() - response.body().getData().size(), response.body().getData().size());
                                }
                            }
                        }
                        updateEmptyView();
                    }

                    @Override
                    public void onFailure(Call<GuideParentInfo> call, Throwable t) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        loadingMore = false;

                        updateEmptyView();
                    }
                });

            } else {
                // Contest-mode recent request. It pages by the last content index cursor with 40
                // items per page.
                new RecentContentRequest(this, lastContentIdx, 40, true, keyword, contestIdx).setSuccessListener(new ApiResponse.SuccessListener<ArrayList<BattleItemInfo>>() {
                    @Override
                    public void onSuccess(ApiRequest<?> request, ArrayList<BattleItemInfo> result) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (TextUtils.isEmpty(lastContentIdx)) {
                            battleItems.clear();
                        }
                        battleItems.addAll(result);
                        if (lastContentIdx == null) {
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        } else {
                            adapter.notifyItemRangeInserted(battleItems.size() - result.size(), result.size());
                            adapter.notifyItemRangeChanged(battleItems.size() - result.size(), result.size());
                        }

                        // Cleared only after the adapter has been told about the new items, so the
                        // next scroll check sees the updated count.
                        loadingMore = false;
                    }
                }).setErrorListener(new ApiResponse.ErrorListener() {
                    @Override
                    public void onError(ApiRequest<?> request, HttpError error) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        loadingMore = false;
                        updateEmptyView();
                    }
                }).execute(this);
            }
        }
    }

    /**
     * Loads the header description and related tags, then calls updateHeader. In contest mode
     * updateHeader runs after any response or failure. In tag mode it runs after a 200 response or
     * a failure.
     */
    private void loadTagDetail(final String keyword) {
        if (rootType == 2) {
            ApiClient.getInstance(this).getApi().getCategoryMeta(contestIdx).enqueue(new Callback<TagDetailParentInfo>() {
                @Override
                public void onResponse(Call<TagDetailParentInfo> call, Response<TagDetailParentInfo> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        TagDetailParentInfo parentInfo = response.body();
                        TagDetailInfo data = parentInfo.getData();
                        // Contest mode can also replace the title, with a leading '#' removed,
                        // which updateHeader then shows.
                        description = data.getDescription();
                        contestTitle = data.getTitle();
                        if (!TextUtils.isEmpty(contestTitle) && contestTitle.startsWith("#")) {
                            contestTitle = contestTitle.substring(1);
                        }

                        ArrayList<String> subTags = data.getSub_tags();
                        ArrayList<TagInfo> tags = new ArrayList<>();
                        // A null sub-tag list leaves the related-tags section hidden; an empty one
                        // is ignored by showRelatedTags.
                        if (subTags != null) {
                            for (String subTag : subTags) {
                                tags.add(new TagInfo(subTag));
                            }
                            showRelatedTags(tags);
                        }
                        updateHeader();

                    } else {
                        updateHeader();
                    }
                }

                @Override
                public void onFailure(Call<TagDetailParentInfo> call, Throwable t) {
                    updateHeader();
                }
            });
        } else {
            // The keyword can still start with '#' when onCreate took it from contest_title, so it
            // is stripped again before the lookup.
            String tag = keyword;
            if (!TextUtils.isEmpty(tag) && tag.startsWith("#")) {
                tag = tag.substring(1);
            }
            ApiClient.getInstance(this).getApi().getTagInfo(tag).enqueue(new Callback<TagDetailParentInfo>() {
                @Override
                public void onResponse(Call<TagDetailParentInfo> call, Response<TagDetailParentInfo> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        TagDetailParentInfo parentInfo = response.body();
                        TagDetailInfo data = parentInfo.getData();
                        description = data.getDescription();

                        ArrayList<String> subTags = data.getSub_tags();
                        ArrayList<TagInfo> tags = new ArrayList<>();
                        if (subTags != null) {
                            for (String subTag : subTags) {
                                tags.add(new TagInfo(subTag));
                            }
                            showRelatedTags(tags);
                        }
                        // The header is updated before event contents are processed, so the first
                        // page can start loading without waiting for them.
                        updateHeader();

                        if (data.getEvent() != null && data.getEvent().getContents() != null) {
                            eventContents = data.getEvent().getContents();
                            for (BattleItemInfo battleInfo : eventContents) {
                                battleInfo.setVideo("https://video.app.example/videos" + battleInfo.getVideo());
                                battleInfo.setStillcut("https://video.app.example/videos" + battleInfo.getStillcut());
                                battleInfo.setThumbnail("https://video.app.example/videos" + battleInfo.getThumbnail());
                                battleInfo.setHls("https://video.app.example/videos" + battleInfo.getHls());
                                battleInfo.setMp3("https://video.app.example/videos" + battleInfo.getMp3());
                                battleInfo.setWebp("https://video.app.example/videos" + battleInfo.getWebp());

                                battleInfo.setProfile_img("https://cdn.app.example/up" + battleInfo.getProfile_img());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<TagDetailParentInfo> call, Throwable t) {
                    updateHeader();
                }
            });
        }
    }

    /**
     * Checks camera, then microphone, then storage permission, in that order. When a check returns
     * false the method stops, and that check's onPermissionGranted calls this method again, so the
     * chain restarts from the top and moves on to the next permission.
     */
    private void checkPermissionsAndUpload() {
        if (!checkAmazerPermission(Manifest.permission.CAMERA, false, new PermissionListener() {
            @Override
            public void onPermissionRationale() {
                // Rationale case: a long toast explains why camera access is needed.
                Toast.makeText(SearchTagActivity.this, R.string.pick_video_need_permission_camera, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionDeniedPermanently() {
                // When the user has blocked the request for good, the dialog offers to open this
                // app's system settings page so the permission can be granted there.
                AlertDialog.Builder builder = new AlertDialog.Builder(SearchTagActivity.this);
                builder.setMessage(R.string.pick_video_need_permission_never_camera);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        // Opens the app details settings screen for this package with request code
                        // 32.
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

                return;
            }

            @Override
            public void onPermissionGranted() {
                checkPermissionsAndUpload();
            }
        })) {
            return;
        }

        if (!checkAmazerPermission(Manifest.permission.RECORD_AUDIO, false, new PermissionListener() {
            @Override
            public void onPermissionRationale() {
                // Same pattern as the camera step, with microphone-specific messages.
                Toast.makeText(SearchTagActivity.this, R.string.pick_video_need_permission_mic, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionDeniedPermanently() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SearchTagActivity.this);
                builder.setMessage(R.string.pick_video_need_permission_never_mic);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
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

                return;
            }

            @Override
            public void onPermissionGranted() {
                checkPermissionsAndUpload();
            }
        })) {
            return;
        }


        if (!checkAmazerPermission(Manifest.permission.READ_EXTERNAL_STORAGE, false, new PermissionListener() {
            @Override
            public void onPermissionRationale() {
                // Same pattern again, with storage-specific messages.
                Toast.makeText(SearchTagActivity.this, R.string.pick_video_need_permission, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionDeniedPermanently() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SearchTagActivity.this);
                builder.setMessage(R.string.pick_video_need_permission_never);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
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

                return;
            }

            @Override
            public void onPermissionGranted() {
                checkPermissionsAndUpload();
            }
        })) {
            return;
        }

        // Reached only once all three checks pass. The dialog is kept in progressDialog so the
        // camera-open broadcast can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.progress_loading);
        progressDialog = builder.show();
    }

    /**
     * A null cursor marks a first page, so the recent-tab loaders replace the list rather than
     * append to it.
     */
    private void loadFirstPage() {
        loadItems(null, keyword, contestIdx);
    }

    /**
     * Stops the pull-to-refresh spinner and shows the empty layout only when no items are loaded.
     * Any exception is swallowed, so a failed view lookup does not escape the network callbacks
     * that call this.
     */
    private void updateEmptyView() {
        try {
            swipeRefreshLayout.setRefreshing(false);
            if (battleItems == null || battleItems.size() == 0) {
                findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_empty).setVisibility(View.GONE);
            }
        } catch (Exception e){

        }
    }

    /**
     * The local recyclerView and adapter hide the fields of the same names. Only the horizontal
     * related-tags strip is set up here; the main grid is not touched.
     */
    private void showRelatedTags(ArrayList<TagInfo> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        findViewById(R.id.layout_related).setVisibility(View.VISIBLE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_related);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        RelatedTagAdapter adapter = new RelatedTagAdapter(this, items);
        adapter.setOnTagClickListener(new RelatedTagAdapter.RelatedTagClickListener() {
            @Override
            public void onTagClick(View view, int position, TagInfo info) {
                String title = info.getName();
                if (title != null && title.startsWith("#")) {
                    title = title.substring(1);
                }
                // Opens a new instance of this screen with the tag as both title and keyword, so
                // it starts in tag mode.
                Intent intent = new Intent(SearchTagActivity.this, SearchTagActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("keyword", title);
                startActivity(intent);
                AnalyticsHelper.getInstance(SearchTagActivity.this).logEvent("tag_detail_related_click");
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Switches tabs: recolors the tab labels, resets the paging guards and header position, clears
     * the grid and loads the first page for the new tab. Tapping the tab that is already selected
     * does nothing.
     */
    private void selectTab(int type) {
        if (type == tabType) {
            return;
        }
        tabType = type;

        View viewTabLine1 = findViewById(R.id.view_tab_line1);
        TextView viewTabName1 = (TextView) findViewById(R.id.tv_tab_name1);
        View viewTabLine2 = findViewById(R.id.view_tab_line2);
        TextView viewTabName2 = (TextView) findViewById(R.id.tv_tab_name2);
        if (type == 1) {
            // Highlight colors go to the selected tab and dimmed colors to the other.
            viewTabLine1.setBackgroundColor(Color.parseColor("#48f8f6"));
            viewTabName1.setTextColor(Color.parseColor("#4df8f6"));
            viewTabLine2.setBackgroundColor(Color.parseColor("#1e2e55"));
            viewTabName2.setTextColor(Color.parseColor("#7f889c"));
        } else {
            viewTabLine1.setBackgroundColor(Color.parseColor("#1e2e55"));
            viewTabName1.setTextColor(Color.parseColor("#7f889c"));
            viewTabLine2.setBackgroundColor(Color.parseColor("#48f8f6"));
            viewTabName2.setTextColor(Color.parseColor("#4df8f6"));
        }

        lastLoadPosition = -1;
        loadingMore = false;

        // Returning to the top along with headerOffset 0 keeps the header fully visible and in
        // line with the new, empty list.
        gridLayoutManager.scrollToPosition(0);
        headerOffset = 0;
        // returnView is null until updateHeader has run, so a tab tap before that would throw
        // here; the catch lets the switch continue.
        try {
            returnView.setTranslationY(0);
        } catch (Exception e){}

        // Clearing and notifying before the request keeps the old tab's items from showing while
        // the new tab loads.
        battleItems.clear();
        adapter.notifyDataSetChanged();

        // Reuses the dialog created in onCreate; it is built again only when none exists yet.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        loadingDialog.show();
        loadItems(null, keyword, contestIdx);
    }

    /**
     * This is called once a tag or contest detail request completes, whether or not it succeeds.
     * The first page load starts from here, so the list waits for that response.
     */
    private void updateHeader() {
        if (!TextUtils.isEmpty(contestTitle)) {
            TextView viewTitle = (TextView) findViewById(R.id.tv_title);
            viewTitle.setText(contestTitle);
        }

        if (!TextUtils.isEmpty(description)) {
            findViewById(R.id.layout_info).setVisibility(View.VISIBLE);
            TextView viewDesc = (TextView) findViewById(R.id.tv_desc);
            viewDesc.setText(description);
        } else {
            findViewById(R.id.layout_info).setVisibility(View.GONE);
        }
        // The upload button listener is attached here rather than in onCreate.
        findViewById(R.id.layout_upload).setOnClickListener(this);

        floatingLayout = (LinearLayout) findViewById(R.id.layout_floating);
        returnView = findViewById(R.id.layout_return);
        // Acts only when the measured height differs from the stored one. It gives the adapter a
        // top padding equal to the header height so the first grid row sits below the overlaid
        // header, and pads the empty layout the same way.
        returnView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = returnView.getHeight();
                if (headerHeight != height) {
                    headerHeight = height;
                    if (adapter != null) {
                        adapter.setTopPadding(headerHeight);
                    }
                    findViewById(R.id.layout_empty).setPadding(0, headerHeight, 0, 0);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingLayout.getLayoutParams();
                    // floatingHeight is read from the layout params, not from a measurement, so it
                    // is the declared height of the floating layout.
                    floatingHeight = params.height;

                    // The first page is loaded once the header height is known
                    if (!initialLoaded) {
                        loadFirstPage();
                        initialLoaded = true;
                    }
                }
            }
        });
        // Repeats the same measurement 300 ms later. If the layout listener has already stored
        // this height, the comparison makes this a no-op, and initialLoaded keeps the first page
        // from being requested twice.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int height = returnView.getHeight();
                if (headerHeight != height) {
                    headerHeight = height;
                    if (adapter != null) {
                        adapter.setTopPadding(headerHeight);
                    }
                    findViewById(R.id.layout_empty).setPadding(0, headerHeight, 0, 0);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingLayout.getLayoutParams();
                    floatingHeight = params.height;

                    if (!initialLoaded) {
                        loadFirstPage();
                        initialLoaded = true;
                    }
                }
            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes the back, tab and upload clicks. The upload button and the floating submit button
     * share one path and log the same analytics event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back: {
            finish();
            break;
        }
        case R.id.tv_tab_name1: {
            selectTab(1);
            break;
        }
        case R.id.tv_tab_name2: {
            selectTab(2);
            break;
        }
        case R.id.layout_upload:
        case R.id.iv_submit_floating: {
            checkPermissionsAndUpload();
            AnalyticsHelper.getInstance(this).logEvent("tag_detail_submit_floating_click");
            break;
        }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_search_tag);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
        // Pull-to-refresh reloads the current tab from scratch. Setting loadingMore to true stops
        // scroll paging while the reload runs; the recent-tab callbacks set it back to false.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastLoadPosition = -1;
                loadingMore = true;
                battleItems.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadFirstPage();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // Three columns, with 1.1 dp of spacing between items.
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        itemDecoration = new GridSpacingDecoration(CommonUtils.dpToPx(this, 1.1), 3);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addOnScrollListener(scrollListener);
        // The list is created before the adapter so both hold the same instance for the life of
        // the screen.
        battleItems = new ArrayList<>();
        adapter = new BattleItemAdapter(this, battleItems);
        adapter.setOnItemClickListener(new BattleItemAdapter.OnBattleItemClickListener() {
            @Override
            public void onItemClick(View view, int position, BattleItemInfo battleItem) {
                AnalyticsHelper.getInstance(SearchTagActivity.this).logEventWithValue("videopop", "post_pop");

                // The player gets type 0 for the popular tab and 2 for the recent tab.
                int type = tabType == 1 ? 0 : 2;

                // The current list is passed to the player through ObjectCache under "battle_list"
                // rather than through the intent.
                ObjectCache.getInstance().put("battle_list", battleItems);

                Intent intent = new Intent(SearchTagActivity.this, VideoPlayActivity2.class);
                intent.putExtra("traking", "videopop_search_tag");
                intent.putExtra("position", position);
                intent.putExtra("page_limit", 40);
                intent.putExtra("type", type);
                intent.putExtra("root_type", rootType);
                intent.putExtra("project_idx", keyword);
                intent.putExtra("contest_idx", contestIdx);
                intent.putExtra("paging_key", pagingKey);
                intent.putExtra("from_screen", "post_pop");
                startActivity(intent);

            }
        });
        recyclerView.setAdapter(adapter);


        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_tab_name1).setOnClickListener(this);
        findViewById(R.id.tv_tab_name2).setOnClickListener(this);
        findViewById(R.id.iv_submit_floating).setOnClickListener(this);

        // A leading '#' is removed from the title for display.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title) && title.startsWith("#")) {
            title = title.substring(1);
        }
        TextView viewTitle = (TextView) findViewById(R.id.tv_title);
        viewTitle.setText(title);

        keyword = getIntent().getStringExtra("keyword");
        getIntent().getStringExtra("keyword");
        // An empty keyword means contest mode. In that mode project_idx becomes the keyword if
        // present, and contest_idx and contest_title are read.
        if (TextUtils.isEmpty(keyword)) {
            rootType = 2;
            String contest = getIntent().getStringExtra("project_idx");
            if (!TextUtils.isEmpty(contest)) {
                keyword = contest;
            }

            contestIdx = getIntent().getStringExtra("contest_idx");
            contestTitle = getIntent().getStringExtra("contest_title");
            if (!TextUtils.isEmpty(contestTitle)) {
                viewTitle.setText(contestTitle);
            }

            // Without a contest index, a contest title sends the screen back to tag mode with the
            // title as the keyword. If the title is also missing, the screen closes.
            if (TextUtils.isEmpty(contestIdx)) {
                if (TextUtils.isEmpty(contestTitle)) {
                    finish();
                    // Returning here skips the detail request and the receiver registration.
                    return;
                } else {
                    keyword = contestTitle;
                    rootType = 1;
                }
            }
        } else {
            if (keyword.startsWith("#")) {
                keyword = keyword.substring(1);
            }
        }

        // The detail request starts the chain to the first page load: its callback calls
        // updateHeader, which measures the header and then loads.
        loadTagDetail(keyword);

        // One receiver is registered three times, once for each action, and its onReceive tells
        // the actions apart.
        LocalBroadcastManager.getInstance(this).registerReceiver(changeReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(changeReceiver, new IntentFilter("com.britevia.amazer.ACTION_LIKE_CHANGED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(changeReceiver, new IntentFilter("com.britevia.amazer.ACTION_CAMERA_OPEN"));

        // Stays visible until the first list response or failure dismisses it.
        loadingDialog = new LoadingDialog2(this, true);
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        // LocalBroadcastManager removes every filter registered for this receiver in one call, so
        // one unregister covers all three actions.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changeReceiver);
        super.onDestroy();
    }
}
