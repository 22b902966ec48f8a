/*
 * Shows a list of guide items in a sliding-up panel and opens a player screen when an item is
 * tapped. onCreate builds battleItems with a leading null, which the grid draws as a full-width
 * header, and copies the contest extras from the intent. It then expands the panel after a delay
 * and sizes the drag view from the screen height. A tap stores the whole list in ObjectCache under
 * "battle_list" and starts GuidePlayActivity with request code 29; a RESULT_OK reply closes this
 * screen as well. Collapsing the panel, tapping outside it, and pressing back all finish with no
 * window transition.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.data.BattleItemInfo;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.feed.BattleGuideAdapter;

import java.util.ArrayList;

public class GuideContentsActivity extends TypeKitBaseActivity implements View.OnClickListener {
    private LinearLayout mainLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;

    private BattleGuideAdapter adapter;
    private SlidingUpPanelLayout slidingLayout;

    private ArrayList<BattleItemInfo> battleItems;
    private boolean zoomOnExit;
    private float pivotX;
    private float pivotY;

    private String contestIdx;
    private String contestName;
    private String keyword;
    private boolean isCamera;

    private Handler handler = new Handler();

    /**
     * With zoomOnExit false, which is what onCreate sets, the activity finishes at once. Otherwise
     * the content shrinks toward pivotX/pivotY while fading out over 300 ms, and finish() waits
     * for the animation's end.
     */
    public void exitWithAnimation() {
        if(!zoomOnExit) {
            finish();
            overridePendingTransition(0,0);
        }
        else{
            AnimationSet animSet = new AnimationSet(true);
            animSet.setInterpolator(new AccelerateInterpolator());
            animSet.setDuration(300);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,0.0f, 1.0f, 0.0f,
                    pivotX,
                    pivotY);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
            animSet.addAnimation(scaleAnimation);
            animSet.addAnimation(alphaAnimation);

            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                    overridePendingTransition(0,0);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The animation runs on the content view, so the screen stays visible while it plays;
            // finish is called from onAnimationEnd rather than here.
            getWindow().getDecorView().findViewById(android.R.id.content).startAnimation(animSet);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 29 is the request code used when opening GuidePlayActivity. That screen returns
        // RESULT_OK only after its own camera request succeeds, and this list then closes too
        // instead of staying behind it.
        if (requestCode == 29 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_guide_contents);

        battleItems = new ArrayList();
        // Because of this header, each real item sits one position later in the adapter than in
        // the bundle. GuidePlayActivity undoes that shift when it maps the tapped position.
        battleItems.add(null); // null entry is shown as a full-width header row

        // If the bundle or its "contents" list is missing, only the header row is shown.
        Bundle b = getIntent().getBundleExtra("guide_contents");
        if(b != null) {
            ArrayList<BattleItemInfo> contents = b.getParcelableArrayList("contents");
            if(contents != null) {
                battleItems.addAll(contents);
            }
        }
        contestIdx = getIntent().getStringExtra("contest_idx");
        contestName = getIntent().getStringExtra("contest_name");
        keyword = getIntent().getStringExtra("keyword");
        isCamera= getIntent().getBooleanExtra("is_camera", false);;

        mainLayout = (LinearLayout)findViewById(R.id.layout_main);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.setCoveredFadeColor(Color.TRANSPARENT);
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // COLLAPSED is reached by a user drag or by the two click listeners below, and in
                // every case the activity closes.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    finish();
                    overridePendingTransition(0,0);
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, so the main layout
                // fades in as the panel rises and fades out as it drops.
                mainLayout.setAlpha(slideOffset);
            }
        });

        slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                finish();
                overridePendingTransition(0,0);
            }
        });

        findViewById(R.id.layout_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                finish();
                overridePendingTransition(0,0);
            }
        });

        // The panel is expanded 500 ms after creation, and onPanelSlide fades the main layout in
        // during that slide.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }, 500);

        int screenHeight = CommonUtils.getScreenHeight(this);
        // The drag view takes 388/639 of the screen height, about 61%. For example, a 1920 px
        // screen gives 388*1920/639 = 1165 after integer division. Multiplying before dividing
        // keeps that precision.
        int height = 388 * screenHeight / 639;
        LinearLayout dragLayout = (LinearLayout) findViewById(R.id.dragView);

        ViewGroup.LayoutParams layoutParams = dragLayout.getLayoutParams();
        layoutParams.height = height;
        dragLayout.setLayoutParams(layoutParams);

        zoomOnExit = false;

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The null header spans all 3 columns and each item takes one. This reads the
                // adapter field, which is assigned below before the layout first asks for span
                // sizes.
                return adapter.isItemNull(position) ? 3:1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new BattleGuideAdapter(this, battleItems, keyword);
        adapter.setClickListener(new BattleGuideAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, BattleItemInfo battleItemInfo) {
                // The list is handed over through the shared cache, header null included. position
                // is the adapter position, which counts that header.
                ObjectCache.getInstance().put("battle_list", battleItems);
                Intent intent = new Intent(GuideContentsActivity.this, GuidePlayActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("contest_idx", contestIdx);
                intent.putExtra("contest_name", contestName);
                intent.putExtra("keyword",keyword);
                intent.putExtra("is_camera",isCamera);

                startActivityForResult(intent, 29);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
