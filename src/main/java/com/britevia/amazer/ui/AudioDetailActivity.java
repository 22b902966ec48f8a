/*
 * Shows the guide videos made with one sound in a three-column grid with two sort tabs, and lets
 * the user start shooting with that sound. The sound comes from the "audio_info" parcelable inside
 * the "data" bundle. Pages of items come from loadBattleItems, which is called with an offset by
 * the first header layout, pull-to-refresh, a tab switch and the scroll listener when it reaches
 * the last item. loadingMore, lastRequestedPosition and tabRequestId together keep repeated scroll
 * events from re-requesting the same page, and make callbacks from an earlier tab return early.
 * The header above the grid slides up with scrolling, clamped by a limit taken from its measured
 * height, and the grid is padded by that same limit.
 */
package com.britevia.amazer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.GridSpacingDecoration;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.data.AudioInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.retrofit.GuideParentInfo;
import com.britevia.amazer.network.ApiClient;

import app.feed.GuideSelectAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AudioDetailActivity extends TypeKitBaseActivity implements View.OnClickListener {

    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private GuideSelectAdapter battleAdapter;
    private ArrayList<BattleItemInfo> battleItems;
    private LoadingDialog2 loadingDialog;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set once the first header layout has requested the first page, so later layout passes only
     * update the padding.
     */
    private boolean initialLoadDone;
    private View returnLayout;
    private GridSpacingDecoration spacingDecoration;
    private int tabType = 1;  //1:인기, 2:최근
    private AudioInfo audioInfo;
    /**
     * Page size sent with every request; it is also passed to the player screen.
     */
    private int pageLimit = 20;
    /**
     * Closes the loading dialog shown by openCamera when this action arrives through
     * LocalBroadcastManager. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver cameraOpenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 액션명 비교
            if ("com.britevia.amazer.ACTION_CAMERA_OPEN".equals(intent.getAction())) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        }
    };
    /**
     * Null until openCamera first runs; each later call replaces it with a new dialog.
     */
    private AlertDialog alertDialog;
    /**
     * True while a page request is running, and also set by refresh and tab switch just before
     * they load, so the scroll listener starts no second request. Both callbacks clear it unless
     * their reply is stale.
     */
    private boolean loadingMore = false;

    /**
     * -1 means no page has been requested yet. It holds the last visible position that started a
     * page load, so reaching the same end again does not repeat the request. A failed load resets
     * it to -1.
     */
    private int lastRequestedPosition = -1;
    /**
     * Changes on every tab switch, so responses for requests started under a previous tab are
     * ignored.
     */
    private int tabRequestId = 0;
    /**
     * How far the header may slide up: its measured height minus 48dp, so the bottom 48dp of it
     * stays in view. It stays -1 until the first layout, and while it is -1 the header does not
     * slide.
     */
    private int headerOffsetLimit = -1;
    /**
     * Running total of scroll distance applied to the header. Values above 0 are reset to 0, but
     * it can go below -headerOffsetLimit while the translation itself stays clamped.
     */
    private int headerScrollOffset = 0;
    /**
     * RecyclerView Scroll 이벤트 리스너
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Scrolling down (positive dy) moves the header up. Example: limit 300 px, offset 0,
            // dy 120 gives offset -120 and translation -120. A further dy of 250 gives offset
            // -370, which is past -300, so the translation stays -300. Scrolling back up must then
            // undo those extra 70 px before the header starts moving down.
            if (null != returnLayout && -1 != headerOffsetLimit) {
                if (headerScrollOffset == -1) {
                    headerScrollOffset = 0;
                }
                headerScrollOffset -= dy;
                if (headerScrollOffset < -headerOffsetLimit) {
                    returnLayout.setTranslationY(-headerOffsetLimit);
                } else {
                    // Scrolling back past the top clamps the offset to 0, so the header never
                    // moves below its resting place.
                    if (headerScrollOffset > 0) {
                        headerScrollOffset = 0;
                    }
                    returnLayout.setTranslationY(headerScrollOffset);
                }
            }

            // Starts the next page only when all of these hold: the last visible position is past
            // 0, it has reached the final adapter item, no load is running, and it lies beyond the
            // position that started the previous load. The offset is the count of items loaded so
            // far, e.g. 40 after two full pages. An empty page leaves lastRequestedPosition at
            // that end, so the same end does not fire again until more items arrive.
            if (layoutManager.findLastVisibleItemPosition() > 0) {
                if (layoutManager.findLastVisibleItemPosition() >= AudioDetailActivity.this.recyclerView.getAdapter().getItemCount() - 1) {
                    if (!loadingMore) {
                        if (layoutManager.findLastVisibleItemPosition() > lastRequestedPosition) {
                            lastRequestedPosition = layoutManager.findLastVisibleItemPosition();
                            loadingMore = true;
                            loadBattleItems(battleItems.size());
                        }
                    }
                }
            }
        }
    };
    private Intent pendingIntent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_audio_detail);

        // Without this parcelable the screen finishes at once, before any view or listener is set
        // up.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (null != bundle) {
            audioInfo = bundle.getParcelable("audio_info");
        }

        if (null == audioInfo) {
            finish();
            return;
        }

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(audioInfo.getNickname());

        RoundedImageView ivProfileImage = findViewById(R.id.iv_profile_img);
        ivProfileImage.setOnClickListener(this);
        // An empty cover path falls back to a fixed default image.
        if (!TextUtils.isEmpty(audioInfo.getAudio_cover_path())) {
            Glide.with(this).load(audioInfo.getAudio_cover_path()).into(ivProfileImage);
        } else {
            Glide.with(this).load("https://cdn.example/up/default.png").into(ivProfileImage);
        }

        TextView tvProfileId = findViewById(R.id.tv_profile_id);
        tvProfileId.setText("@" + audioInfo.getId());
        tvProfileId.setOnClickListener(this);

        //Pull to Refresh
        swipeRefresh = findViewById(R.id.swiperefreshlayout);
        swipeRefresh.setColorSchemeColors(Color.parseColor("#E84074"));
        // Pull-to-refresh resets paging, empties the list and reloads from offset 0 under the
        // current tab.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastRequestedPosition = -1;
                loadingMore = true;
                //전체 다시 불러오기
                battleItems.clear();
                if (null != battleAdapter) {
                    battleAdapter.notifyDataSetChanged();
                }
                loadBattleItems(0);
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        // Spacing of 1.1dp between cells, for the same three columns as the layout manager.
        spacingDecoration = new GridSpacingDecoration(CommonUtils.dpToPx(this, 1.1), 3);
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.addOnScrollListener(scrollListener);

        battleItems = new ArrayList<>();
        battleAdapter = new GuideSelectAdapter(this, battleItems);
        battleAdapter.setOriginalContent(1, audioInfo.getAudio_origin_content_idx());
        battleAdapter.setOnItemClickListener(new GuideSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, BattleItemInfo item) {
                // The player screen gets the loaded list through ObjectCache under "battle_list".
                // The intent carries the tapped position, the sound index, the tab type and the
                // page size. A RESULT_OK from this request 29 also closes this screen (see
                // onActivityResult).
                AnalyticsHelper.getInstance(AudioDetailActivity.this).logEventWithValue("videopop", "album");

                ObjectCache.getInstance().put("battle_list", battleItems);
                Intent intent = new Intent(AudioDetailActivity.this, VideoPlayActivity2.class);
                intent.putExtra("position", position);
                intent.putExtra("audio_idx", audioInfo.getAudio_idx());
                intent.putExtra("audio_type", tabType);
                intent.putExtra("page_limit", pageLimit);
                intent.putExtra("type", 3);
                intent.putExtra("from_screen", "album");
                startActivityForResult(intent, 29);
            }
        });

        recyclerView.setAdapter(battleAdapter);

        findViewById(R.id.iv_back).setOnClickListener(this);

        findViewById(R.id.tv_tab_name1).setOnClickListener(this);
        findViewById(R.id.tv_tab_name2).setOnClickListener(this);

        // Both shoot buttons open the same selection panel. Its three options call openCamera with
        // types 0, 1 and 2, and tapping the panel itself hides it.
        findViewById(R.id.layout_shoot).setOnClickListener(this);
        findViewById(R.id.layout_duet).setOnClickListener(this);
        findViewById(R.id.layout_select_shoot).setOnClickListener(this);
        findViewById(R.id.layout_shoot_reaction).setOnClickListener(this);
        findViewById(R.id.layout_shoot_duet).setOnClickListener(this);
        findViewById(R.id.layout_shoot_usesound).setOnClickListener(this);

        returnLayout = findViewById(R.id.layout_return);
        // The first page waits for this listener because the header height sets the top padding of
        // both the grid and the empty view. The limit is recomputed on every layout where the
        // height differs from the stored limit. Example: a header 600 px tall, with 48dp worth 144
        // px, gives a limit of 456 px.
        returnLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = returnLayout.getHeight();
                if (headerOffsetLimit != height) {
                    headerOffsetLimit = height - CommonUtils.dpToPx(AudioDetailActivity.this, 48.0);
                    if (null != battleAdapter) {
                        battleAdapter.setTopPadding(headerOffsetLimit);
                    }
                    findViewById(R.id.layout_empty).setPadding(0, headerOffsetLimit, 0, 0);
                    if (!initialLoadDone) {
                        loadBattleItems(0);
                        initialLoadDone = true;
                    }
                }
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(cameraOpenReceiver, new IntentFilter("com.britevia.amazer.ACTION_CAMERA_OPEN"));

        // Shown until the first page's response or failure dismisses it.
        loadingDialog = new LoadingDialog2(AudioDetailActivity.this, true);
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cameraOpenReceiver);
        super.onDestroy();
    }

    /**
     * 탭 변경
     *
     * @param tab 탭 정보 (1: 인기, 2:최신)
     */
    private void selectTab(int tab) {
        // Reselecting the current tab does nothing, so the list is not reloaded.
        if (tab == tabType)
            return;

        tabType = tab;

        View tabLine1 = findViewById(R.id.view_tab_line1);
        TextView tvTabName1 = findViewById(R.id.tv_tab_name1);
        View tabLine2 = findViewById(R.id.view_tab_line2);
        TextView tvTabName2 = findViewById(R.id.tv_tab_name2);

        // The selected tab's line and label take the first pair of colors, and the other tab takes
        // the second pair.
        if (tabType == 1) {
            tabLine1.setBackgroundColor(Color.parseColor("#48f8f6"));
            tvTabName1.setTextColor(Color.parseColor("#4df8f6"));
            tabLine2.setBackgroundColor(Color.parseColor("#1e2e55"));
            tvTabName2.setTextColor(Color.parseColor("#7f889c"));
        } else {
            tabLine1.setBackgroundColor(Color.parseColor("#1e2e55"));
            tvTabName1.setTextColor(Color.parseColor("#7f889c"));
            tabLine2.setBackgroundColor(Color.parseColor("#48f8f6"));
            tvTabName2.setTextColor(Color.parseColor("#4df8f6"));
        }

        //remove all items
        lastRequestedPosition = -1;
        tabRequestId++;
        loadingMore = true;
        layoutManager.scrollToPosition(0);
        headerScrollOffset = 0;
        returnLayout.setTranslationY(0);

        battleItems.clear();
        battleAdapter.notifyDataSetChanged();

        // The dialog created in onCreate is reused; a new one is made only if the field is null.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(AudioDetailActivity.this);
        }
        loadingDialog.show();

        loadBattleItems(0);
    }

    private void loadBattleItems(final int offset) {
        final int requestId = tabRequestId;
        // Tab 1 sends "score" as the sort order; tab 2 sends null.
        String orderBy = null;
        if (tabType == 1) {
            orderBy = "score";
        }

        // requestId is captured when the call is made and compared with the current tabRequestId
        // in both callbacks.
        ApiClient.getInstance(this).getApi().getGuideAudios(audioInfo.getAudio_idx(), orderBy, offset, pageLimit).enqueue(new Callback<GuideParentInfo>() {
            @Override
            public void onResponse(Call<GuideParentInfo> call, Response<GuideParentInfo> response) {
                if (requestId != tabRequestId) {
                    return;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // The list changes only on a successful 200 reply with at least one item. In every
                // other reply that is not stale, the loading flags are still cleared below.
                if (response.isSuccessful() && response.code() == 200 && response.body().getData().size() > 0) {
                    for (BattleItemInfo item : response.body().getData()) {
                        // The server sends relative paths. Each media field gets the video host
                        // prefix, the profile image gets the image host prefix, and
                        // user_content_idx is copied from content_idx.
                        item.setVideo("https://video.example/videos" + item.getVideo());
                        item.setStillcut("https://video.example/videos" + item.getStillcut());
                        item.setThumbnail("https://video.example/videos" + item.getThumbnail());
                        item.setHls("https://video.example/videos" + item.getHls());
                        item.setMp3("https://video.example/videos" + item.getMp3());
                        item.setWebp("https://video.example/videos" + item.getWebp());
                        item.setProfile_img("https://cdn.example/up" + item.getProfile_img());
                        item.setUser_content_idx(item.getContent_idx());
                    }
                    battleItems.addAll(response.body().getData());
                    battleAdapter.notifyDataSetChanged();
                }
                // Clearing loadingMore lets the scroll listener ask for the next page. Stopping
                // the refresh spinner ends a pull-to-refresh.
                loadingMore = false;
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<GuideParentInfo> call, Throwable t) {
                if (requestId != tabRequestId) {
                    return;
                }
                // Resetting lastRequestedPosition lets the same scroll end retry the failed page.
                lastRequestedPosition = -1;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingMore = false;
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first hides an open shoot panel, and only leaves the screen when the panel is not
        // visible.
        if (findViewById(R.id.layout_select_shoot).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layout_select_shoot).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 29 is the player; its RESULT_OK closes this screen. Request 51 is the camera:
        // RESULT_OK is passed on to this screen's caller before finishing, and RESULT_FIRST_USER
        // starts the same camera request again from pendingIntent.
        if (requestCode == 29) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 51) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_FIRST_USER) {
                if (pendingIntent != null) {
                    startActivityForResult(pendingIntent, 51);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Both the profile image and the id open the profile popup for the sound's user index.
            case R.id.iv_profile_img:
            case R.id.tv_profile_id:
                Intent popupIntent = new Intent(AudioDetailActivity.this, ProfilePopupActivity.class);
                popupIntent.putExtra("user_id", audioInfo.getUser_idx());
                startActivity(popupIntent);
                break;
            case R.id.tv_tab_name1:
                selectTab(1);
                break;
            case R.id.tv_tab_name2:
                selectTab(2);
                break;
            case R.id.layout_shoot:
            case R.id.layout_duet:
                findViewById(R.id.layout_select_shoot).setVisibility(View.VISIBLE);
                break;
            case R.id.layout_select_shoot:
                findViewById(R.id.layout_select_shoot).setVisibility(View.GONE);
                break;
            case R.id.layout_shoot_usesound:
                openCamera(0);
                break;
            case R.id.layout_shoot_duet:
                openCamera(1);
                break;
            case R.id.layout_shoot_reaction:
                openCamera(2);
                break;
        }
    }

    /**
     * Shoots with this sound's video as the guide: capture type 0 records over its sound, 1 side
     * by side with it (duet), 2 in a small box over it (reaction). The dialog stays until the
     * camera broadcasts that it is open.
     */
    private void openCamera(int captureType) {
        // Kept in a field so onActivityResult can relaunch the same camera request when the camera
        // returns RESULT_FIRST_USER.
        pendingIntent = new Intent(this, CameraDemoActivity_new.class);
        pendingIntent.putExtra("type", 1);
        pendingIntent.putExtra("capture_type", captureType);
        pendingIntent.putExtra("audio_info", audioInfo);
        pendingIntent.putExtra("video_url", audioInfo.getVideo());
        // openCamera never dismisses this dialog itself; only cameraOpenReceiver does.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.progress_loading);
        alertDialog = builder.show();
        startActivityForResult(pendingIntent, 51);
    }
}
