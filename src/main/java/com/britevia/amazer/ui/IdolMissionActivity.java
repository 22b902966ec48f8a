/*
 * Shows two mission pages in a ViewPager under two tab buttons, with a sliding indicator line and
 * the user's cash balance. onCreate wires the views, sizes the indicator to half the screen width,
 * builds the pager adapter, then requests the wallet and the mission list, and listens for a local
 * broadcast that reloads the cash. The adapter remembers each page fragment by position in
 * fragmentCache, so that a finished mission load can tell every IdolMissionFragment to reload. The
 * wallet field keeps the last fetched balance, which animateCash changes locally without asking
 * the server.
 */
package com.britevia.amazer.ui;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.data.UserWalletInfo;
import com.britevia.amazer.ui.fragment.IdolMissionFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class IdolMissionActivity extends ApiBaseActivity implements View.OnClickListener {

    private TextView cashText;
    private ViewPager viewPager;
    private Button tabButton1, tabButton2;
    private View tabIndicator;
    /**
     * The same LayoutParams object is changed and reapplied on every scroll and page selection, so
     * a constraint set in one callback stays until another callback overwrites it.
     */
    private ConstraintLayout.LayoutParams indicatorParams;
    private MissionPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    private UserWalletInfo wallet;    // 지갑

    /**
     * Keyed by page position (0 or 1) and filled in instantiateItem; getItem and refreshFragments
     * read it.
     */
    private final SparseArray<Fragment> fragmentCache = new SparseArray<>();

    /**
     * -1 means not measured yet; once set in onCreate it holds the width of one tab, half the
     * screen width.
     */
    private int tabWidth = -1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_idol_mission);
        fragmentManager = getSupportFragmentManager();

        findViewById(R.id.iv_close).setOnClickListener(this);

        tabButton1 = findViewById(R.id.btn_tab1);
        tabButton2 = findViewById(R.id.btn_tab2);
        tabIndicator = findViewById(R.id.view_line_tab_tobbom);
        indicatorParams = (ConstraintLayout.LayoutParams) tabIndicator.getLayoutParams();

        findViewById(R.id.btn_tab1).setOnClickListener(this);
        findViewById(R.id.btn_tab2).setOnClickListener(this);

        cashText = findViewById(R.id.tv_mycoin);

        //  뷰페이저 설정
        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scroll callbacks that arrive before the width is known are ignored, because the
                // margin below depends on it.
                if (tabWidth == -1) return;

                int targetTabId = -1;
                if (position == 0) {
                    targetTabId = R.id.btn_tab1;
                } else if (position == 1) {
                    targetTabId = R.id.btn_tab2;
                }

                // An offset of 0 means the page is at rest, so the indicator is pinned to both
                // edges of that tab. While dragging, it is anchored only at the start of the left
                // page's tab and pushed right by a fraction of a tab. Example: a 1080 px screen
                // gives tabWidth 540, and an offset of 0.25 gives a left margin of 135 px.
                if (positionOffset == 0) {
                    indicatorParams.startToStart = targetTabId;
                    indicatorParams.endToEnd = targetTabId;
                    indicatorParams.leftMargin = 0;
                } else {
                    indicatorParams.startToStart = targetTabId;
                    indicatorParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                    // indicatorOffset is set to 0 in onCreate, so the margin is just
                    // positionOffset times tabWidth.
                    indicatorParams.leftMargin = indicatorOffset + (int) (positionOffset * tabWidth);
                }

                tabIndicator.setLayoutParams(indicatorParams);
            }

            @Override
            public void onPageSelected(int position) {
                // 0 means no tab matched; a position other than 0 or 1 leaves the colors and the
                // indicator unchanged.
                int targetTabId = 0;
                if (position == 0) {
                    tabButton1.setTextColor(Color.parseColor("#041947"));
                    tabButton2.setTextColor(Color.parseColor("#a7a7b3"));
                    targetTabId = R.id.btn_tab1;
                } else if (position == 1) {
                    tabButton1.setTextColor(Color.parseColor("#a7a7b3"));
                    tabButton2.setTextColor(Color.parseColor("#041947"));
                    targetTabId = R.id.btn_tab2;
                }
                if (targetTabId != 0) {
                    indicatorParams.startToStart = targetTabId;
                    indicatorParams.endToEnd = targetTabId;
                    indicatorParams.leftMargin = 0;
                    tabIndicator.setLayoutParams(indicatorParams);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        //  인디케이터 넓이 설정
        tabWidth = CommonUtils.getScreenWidth(this) / 2;
        indicatorOffset = 0;

        indicatorParams.width = tabWidth;
        tabIndicator.setLayoutParams(indicatorParams);

        // fragmentManager must already be assigned here, because the adapter constructor passes it
        // to FragmentPagerAdapter.
        setupViewPager();
        refreshCash();
        loadMissionData();

        // Registered once per activity instance and removed in onDestroy, so broadcasts reach only
        // a live screen.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(cashRefreshReceiver, new IntentFilter("com.britevia.amazer.ACTION_CASH_REFRESH"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cashRefreshReceiver);
        super.onDestroy();
    }

    private void setupViewPager() {
        pagerAdapter = new MissionPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The limit is above the page count, so once both pages are created neither is torn down
        // by swiping and both stay in the cache.
        viewPager.setOffscreenPageLimit(4);
    }


    public class MissionPagerAdapter extends FragmentPagerAdapter {
        public MissionPagerAdapter() {
            super(fragmentManager);
        }

        /**
         * Only fragments that have already gone through instantiateItem are in the cache; a page
         * never created gets no reload call.
         */
        public void refreshFragments() {
            for (int i = 0; i < fragmentCache.size(); i++) {
                int key = fragmentCache.keyAt(i);
                Fragment fragment = fragmentCache.get(key);
                if (fragment instanceof IdolMissionFragment) {
                    ((IdolMissionFragment) fragment).reloadMissions();
                }
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public @NonNull
        Fragment getItem(int position) {
            // Returns the cached fragment for this position if there is one. Otherwise it makes a
            // new page whose "type" argument equals the position, so page 0 gets type 0 and page 1
            // gets type 1.
            try {
                if (fragmentCache.get(position) != null) {
                    return fragmentCache.get(position);
                }
            } catch (Exception e) {
            }

            IdolMissionFragment fragment = new IdolMissionFragment();
            Bundle args = new Bundle();
            args.putInt("type", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may hand back a fragment the FragmentManager already holds instead of calling
            // getItem, so caching the result here also covers fragments restored without getItem.
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two tab buttons and the two positions handled in the page
            // listener.
            return 2;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;

            case R.id.btn_tab1:
                // Changing the page this way fires onPageSelected, which updates the tab colors
                // and the indicator.
                viewPager.setCurrentItem(0);
                break;
            case R.id.btn_tab2:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    //  미션 데이터 요청
    public void loadMissionData() {
        // The progress dialog is dismissed in both callbacks, so it closes whether the load
        // succeeds or fails.
        showProgressDialog();
        MissionManager.getInstance(getApplicationContext()).requestMissions(new MissionManager.MissionLoadCallback() {
            @Override
            public void onLoaded() {
                dismissProgressDialog();
                // The check covers a callback that arrives while the adapter is unset.
                if (pagerAdapter != null) {
                    pagerAdapter.refreshFragments();
                }
            }

            @Override
            public void onFail() {
                dismissProgressDialog();
            }
        });
    }


    /**
     * 서버에 접속해서 캐시 정보를 요청한다.
     */
    public void refreshCash() {
        // A successful response updates both the wallet and the label. A failed one is ignored, so
        // the last shown balance stays.
        requestAPI(mRestrulApiService.getApi().getWallet(0, 1), new ApiBaseActivity.ApiResponseListener() {
            @Override
            public void onResponseSuccess(JsonObject json) {
                JsonElement data = getJsonData(json);
                // The wallet is replaced only when the data is an object holding a "wallet"
                // object; any other shape leaves the previous wallet and text as they were.
                if (data != null && data.isJsonObject()) {
                    JsonObject object = data.getAsJsonObject();
                    if (object != null && object.has("wallet") && object.get("wallet").isJsonObject()) {
                        Gson gson = new Gson();
                        wallet = gson.fromJson(object.get("wallet"), UserWalletInfo.class);
                        if (wallet != null && cashText != null) {
                            cashText.setText(CommonUtils.formatWithCommas("" + wallet.getCash()));
                        }
                    }
                }
            }

            @Override
            public void onResponseFail(int errorCode, String errorMsg, String body) {
            }
        });
    }

    /**
     * With no wallet loaded yet, nothing can be added to, so it fetches the balance instead.
     * Otherwise it adds donate to the cached cash, stores the new total, and counts the label up
     * from 0 to that total as a plain number without comma formatting.
     */
    public void animateCash(int donate) {
        if (wallet == null) {
            refreshCash();
        } else {
            final int cash = (int) (wallet.getCash() + donate);
            wallet.setCash(cash);
            if (cashText != null) {
                ValueAnimator valueAnimator = new ValueAnimator();
                valueAnimator.setObjectValues(0, cash);
                valueAnimator.addUpdateListener(animation -> cashText.setText(String.valueOf(valueAnimator.getAnimatedValue())));
                // The duration is 100 ms per unit of cash, capped at 2000 ms. Example: a total of
                // 12 runs for 1200 ms, and a total of 35 would be 3500 ms, so it runs for 2000 ms.
                int duration = cash * 100;
                valueAnimator.setDuration(Math.min(duration, 2000));
                valueAnimator.start();
            }
        }
    }

    /**
     * Added to the indicator margin while dragging; onCreate sets it to 0.
     */
    private int indicatorOffset;

    private BroadcastReceiver cashRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When this action arrives, the balance is fetched again from the server instead of
            // being changed locally.
            if ("com.britevia.amazer.ACTION_CASH_REFRESH".equals(intent.getAction())) {
                refreshCash();
            }
        }
    };
}
