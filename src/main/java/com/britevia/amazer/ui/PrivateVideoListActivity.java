/*
 * Shows the user's locally stored videos in a three-column grid and opens a tapped one in
 * VideoPlayActivity2. onCreate builds the views, and a layout listener measures the overlaying
 * header, pads the adapter and empty view by its height, then runs the first loadVideoList.
 * loadVideoList rebuilds battleItems from database records whose file still exists, reads each
 * video's dimensions through NvsStreamingContext, refreshes the adapter and closes the screen when
 * nothing is left. The whole list is handed to the player screen through ObjectCache, and
 * returning from it reloads the list. The scroll listener slides the header up with the content
 * and back down.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.GridSpacingDecoration;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.data.AmazerDbManager;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ShootVideoInfo;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;

import app.feed.BattleListAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of locally stored videos from VideoDbManager, each shown with fields copied from
 * MainActivity.userInfo.
 */
public class PrivateVideoListActivity extends TypeKitBaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private GridSpacingDecoration gridSpacingDecoration;
    private ArrayList<BattleItemInfo> battleItems;
    private BattleListAdapter battleListAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private View layoutReturn;

    /**
     * Makes the layout listener run the first load once, not on every later change in header
     * height.
     */
    private boolean initialLoadDone;

    /**
     * Used only to read video dimensions in loadVideoList; obtained or initialised at the end of
     * onCreate.
     */
    private NvsStreamingContext nvsContext;

    /**
     * -1 means the header has not been measured yet, and the scroll listener does nothing until it
     * has.
     */
    private int headerHeight = -1;
    /**
     * Accumulated header translation, never above 0; the header itself is never moved beyond
     * -headerHeight.
     */
    private int scrollOffset=0;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if(layoutReturn != null && headerHeight != -1) {
                if(scrollOffset == RecyclerView.NO_POSITION) {
                    scrollOffset = 0;
                }

                // With headerHeight 120, two scrolls of dy 50 give -50 then -100; a third gives
                // -150, so translation clamps at -120 while the offset keeps -150, and scrolling
                // back moves the header only after 30 px.
                scrollOffset = scrollOffset - dy;
                if(scrollOffset < -headerHeight) {
                    layoutReturn.setTranslationY(-headerHeight);
                } else {
                    // Scrolling back past the top would make the offset positive, so it is held at
                    // 0 and the header never drops below its resting place.
                    if(scrollOffset > 0) {
                        scrollOffset = 0;
                    }
                    layoutReturn.setTranslationY(scrollOffset);
                }
            }
        }
    };

    private void loadVideoList(int index) {
        // Clearing first makes every call replace the list rather than append to it.
        battleItems.clear();

        for (ShootVideoInfo shootVideoInfo: AmazerDbManager.createInstnace(this).getVideoInfo()) {
            // Records with an empty path or a missing file are skipped, so videos deleted from
            // storage drop out of the grid.
            boolean isExist = !TextUtils.isEmpty(shootVideoInfo.getPath()) && new File(shootVideoInfo.getPath()).exists();
            if (!isExist) {
                continue;
            }

            BattleItemInfo itemInfo = new BattleItemInfo();
            itemInfo.setProfile_img(MainActivity.userInfo.getProfile_img());
            itemInfo.setNickname(MainActivity.userInfo.getNickname());
            itemInfo.setId(MainActivity.userInfo.getId());
            itemInfo.setContest_name(shootVideoInfo.getCategory_name());
            itemInfo.setStillcut(shootVideoInfo.getThumbnail_path());
            itemInfo.setThankmsg(shootVideoInfo.getMsg());
            itemInfo.setCountry(MainActivity.userInfo.getCountry());
            itemInfo.setVideo(shootVideoInfo.getPath());
            itemInfo.setUser_content_idx(shootVideoInfo.getIdx() + "");
            itemInfo.setUser_tag_data(shootVideoInfo.getUser_tag_data());
            try {
                // Any failure reading dimensions is swallowed and the item is still added, with
                // width and height left unset; zero sizes are likewise left unset.
                NvsAVFileInfo fileInfo = nvsContext.getAVFileInfo(shootVideoInfo.getPath());
                NvsSize size = fileInfo.getVideoStreamDimension(0);
                fileInfo.getVideoStreamRotation(0);
                int width = size.width;
                int height = size.height;

                if (width > 0 && height > 0) {
                    itemInfo.setWidth(width + "");
                    itemInfo.setHeight(height + "");
                }
            } catch (Exception e) {
            }

            battleItems.add(itemInfo);
        }

        // An empty result closes the screen, for example when the last video was removed on the
        // player screen and the list reloads on return.
        battleListAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        if (battleItems == null || battleItems.size() == 0) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 29 is the request code used when opening a video, so the list is reloaded whatever the
        // result code, picking up changes made there.
        if (requestCode == 29) {
            loadVideoList(0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_private_videolist);

        // loadVideoList reads from MainActivity.userInfo, so the screen closes before any views are built
        // if it is null.
        if (MainActivity.userInfo == null) {
            finish();
            return;
        }

        TextView tv_profile_id = (TextView) findViewById(R.id.tv_profile_id);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying before the reload empties the grid at once; loadVideoList
                // then stops the refresh spinner.
                battleItems.clear();
                if(battleListAdapter != null) {
                    battleListAdapter.notifyDataSetChanged();
                }
                loadVideoList(0);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridSpacingDecoration = new GridSpacingDecoration(CommonUtils.dpToPx(this, 1.1), 3);
        recyclerView.addItemDecoration(gridSpacingDecoration);
        recyclerView.addOnScrollListener(scrollListener);

        battleItems = new ArrayList<>();
        battleListAdapter = new BattleListAdapter(PrivateVideoListActivity.this, battleItems);
        battleListAdapter.setOnItemClickListener(new BattleListAdapter.OnBattleItemClickListener() {
            @Override
            public void onItemClick(View v, int position, BattleItemInfo info) {
                // The full list goes through ObjectCache under "battle_list" instead of the
                // intent, and the player screen finds the tapped item by position in it.
                ObjectCache.getInstance().put("battle_list", battleItems);
                Intent i = new Intent(PrivateVideoListActivity.this, VideoPlayActivity2.class);
                i.putExtra("position", position);
                i.putExtra("is_mypage", true);
                i.putExtra("is_private", true);
                i.putExtra("traking", "videopop_mypage_private");
                startActivityForResult(i, 29);
                AnalyticsHelper.getInstance(PrivateVideoListActivity.this).logEventWithValue("videopop", "mypage_private");
            }
        });

        recyclerView.setAdapter(battleListAdapter);

        findViewById(R.id.iv_back).setOnClickListener(this);

        layoutReturn = findViewById(R.id.layout_return);
        // This fires on every layout but acts only when the header height changes, padding the
        // grid and empty view so content starts below the overlaying header.
        layoutReturn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = layoutReturn.getHeight();

                if (headerHeight != height) {
                    headerHeight = height;

                    if (battleListAdapter != null) {
                        battleListAdapter.setTopPadding(headerHeight);
                    }
                    findViewById(R.id.layout_empty).setPadding(0, headerHeight, 0, 0);

                    // The first load waits until the header is measured, so the padding is set
                    // before items appear.
                    if (!initialLoadDone) {
                        loadVideoList(0);
                        initialLoadDone = true;
                    }
                }
            }
        });

        // The shared streaming context is reused when one exists and initialised from a bundled
        // license asset only otherwise.
        nvsContext = NvsStreamingContext.getInstance();
        if (nvsContext == null) {
            nvsContext = NvsStreamingContext.init(this, "assets:/1698-95-390731dd5604e2d252ff18173dbc8c30.lic", 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
