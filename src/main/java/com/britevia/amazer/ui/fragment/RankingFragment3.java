/*
 * Shows a four-tab ranking screen whose list is a child RankingFragment, rebuilt on each tab
 * change. onViewCreated opens the first tab, and each tab click calls selectTab and logs an
 * analytics event. The child gets projectIdx and projectName from this fragment's arguments, a
 * type per tab and the title height as its max scroll, which a layout listener keeps current. It
 * also receives this fragment through setChildFragment.
 */
package com.britevia.amazer.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.data.BattleInfo;
import com.britevia.amazer.ui.MainActivity;

public class RankingFragment3 extends Fragment implements View.OnClickListener {
    /**
     * Returns getActivity(), so it is null while the fragment is not attached.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

    private View rootView;
	private BattleInfo battleInfo;

	private TextView titleView;
    private LinearLayout headerLayout;

    private RankingFragment rankingListFragment;
    private String projectIdx, projectName;

    /**
     * Height in pixels of the title view, -1 until the first layout pass measures it.
     */
    private int titleHeight = -1;

    public RankingFragment3() {
        new Handler();
    }

    /**
     * Maps the tab index to the child's "type" argument: 0 gives 3, 1 gives 1, 2 gives 2 and any
     * other value gives 5. It also highlights the matching tab in white with its underline shown.
     * Example: selectTab(2) shows view_line3 and sends type 2.
     */
    private void selectTab(int seltype) {
        TextView tv_tab1 = (TextView)rootView.findViewById(R.id.tv_tab1);
        TextView tv_tab2 = (TextView)rootView.findViewById(R.id.tv_tab2);
        TextView tv_tab3 = (TextView)rootView.findViewById(R.id.tv_tab3);
        TextView tv_tab4 = (TextView)rootView.findViewById(R.id.tv_tab4);
        View view_line1 = rootView.findViewById(R.id.view_line1);
        View view_line2 = rootView.findViewById(R.id.view_line2);
        View view_line3 = rootView.findViewById(R.id.view_line3);
        View view_line4 = rootView.findViewById(R.id.view_line4);

        Bundle args = new Bundle();
        if(seltype == 0) {
            tv_tab1.setTextColor(Color.WHITE);
            tv_tab2.setTextColor(Color.parseColor("#ffb2c7"));
            tv_tab3.setTextColor(Color.parseColor("#ffb2c7"));
            tv_tab4.setTextColor(Color.parseColor("#ffb2c7"));
            view_line1.setVisibility(View.VISIBLE);
            view_line2.setVisibility(View.INVISIBLE);
            view_line3.setVisibility(View.INVISIBLE);
            view_line4.setVisibility(View.INVISIBLE);
            args.putInt("type", 3);
        } else if(seltype == 1) {
            tv_tab1.setTextColor(Color.parseColor("#ffb2c7"));
            tv_tab2.setTextColor(Color.WHITE);
            tv_tab3.setTextColor(Color.parseColor("#ffb2c7"));
            tv_tab4.setTextColor(Color.parseColor("#ffb2c7"));
            view_line1.setVisibility(View.INVISIBLE);
            view_line2.setVisibility(View.VISIBLE);
            view_line3.setVisibility(View.INVISIBLE);
            view_line4.setVisibility(View.INVISIBLE);
            args.putInt("type", 1);
        } else if(seltype == 2) {
            tv_tab1.setTextColor(Color.parseColor("#ffb2c7"));
            tv_tab2.setTextColor(Color.parseColor("#ffb2c7"));
            tv_tab3.setTextColor(Color.WHITE);
            tv_tab4.setTextColor(Color.parseColor("#ffb2c7"));
            view_line1.setVisibility(View.INVISIBLE);
            view_line2.setVisibility(View.INVISIBLE);
            view_line3.setVisibility(View.VISIBLE);
            view_line4.setVisibility(View.INVISIBLE);
            args.putInt("type", 2);
        } else {
            tv_tab1.setTextColor(Color.parseColor("#ffb2c7"));
            tv_tab2.setTextColor(Color.parseColor("#ffb2c7"));
            tv_tab3.setTextColor(Color.parseColor("#ffb2c7"));
            tv_tab4.setTextColor(Color.WHITE);
            view_line1.setVisibility(View.INVISIBLE);
            view_line2.setVisibility(View.INVISIBLE);
            view_line3.setVisibility(View.INVISIBLE);
            view_line4.setVisibility(View.VISIBLE);
            args.putInt("type", 5);
        }
		// Each call makes a new RankingFragment and replaces the previous one in
		// layout_container_ranking, so no list state carries over between tabs.
		rankingListFragment = new RankingFragment();
        args.putString("project_idx", projectIdx);
        args.putString("project_name", projectName);
        rankingListFragment.setArguments(args);

        // Before the title is measured the max scroll is left unset; the layout listener supplies
        // it once titleHeight is known.
        if(titleHeight != -1) {
            rankingListFragment.setMaxScroll(titleHeight);
        }
        rankingListFragment.setChildFragment(RankingFragment3.this);

		rankingListFragment.handleBattleInfo(battleInfo);
		// commitAllowingStateLoss lets this run after state is saved, for example from a late
		// click, at the cost of the change being lost if that state is restored.
		getChildFragmentManager().beginTransaction().replace(R.id.layout_container_ranking, rankingListFragment).commitAllowingStateLoss();
	}

    /**
     * Moves the header vertically by translationY pixels; needs onCreateView to have set
     * headerLayout.
     */
    public void setHeaderTranslationY(int translationY) {
        headerLayout.setTranslationY(translationY);
    }

    /**
     * Set when a non-empty project_name argument arrives; the close button then finishes the
     * activity instead of popping this fragment from MainActivity.
     */
    private boolean finishOnClose = false;
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.iv_close: {
                if(finishOnClose) {
                    getLifecycleActivity().finish();
                } else if(getLifecycleActivity() instanceof MainActivity){
                    ((MainActivity) getLifecycleActivity()).popFragment();
                }
                break;
            }
            case R.id.tv_tab1: {
                selectTab(0);
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("ranking_weekly");
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("ranking_tab", "weekly");
                break;
            }
            case R.id.tv_tab2: {
                selectTab(1);
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("ranking_daily");
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("ranking_tab", "today");
                break;
            }
            case R.id.tv_tab3: {
                selectTab(2);
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("ranking_yesterday");
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("ranking_tab", "yesterday");
                break;
            }
            case R.id.tv_tab4: {
                selectTab(3);
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("ranking_monthly");
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("ranking_tab", "monthly");
                break;
            }
        }
    }

    @Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so listeners below are set again on
		// the same views each time this runs; only the global layout listener is added once.
		boolean freshView = rootView == null;
		if (freshView) rootView = inflater.inflate(R.layout.fragment_m_ranking_parent, container, false);

        headerLayout = (LinearLayout)rootView.findViewById(R.id.layout_header);

        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        // On each layout pass the measured title height replaces titleHeight and is pushed to the
        // current child.
        if (freshView) titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleHeight = titleView.getHeight();
                if(rankingListFragment != null) {
                    rankingListFragment.setMaxScroll(titleHeight);
                }
            }
        });

        rootView.findViewById(R.id.tv_tab1).setOnClickListener(this);
        rootView.findViewById(R.id.tv_tab2).setOnClickListener(this);
        rootView.findViewById(R.id.tv_tab3).setOnClickListener(this);
        rootView.findViewById(R.id.tv_tab4).setOnClickListener(this);

        if(getArguments() != null) {
            projectIdx = getArguments().getString("project_idx");
            projectName = getArguments().getString("project_name");
        }
        if(!TextUtils.isEmpty(projectName)) {
            titleView.setText(projectName);
            finishOnClose = true;
        }
        rootView.findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);

        AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("ranking_daily");
        // The start event carries the project idx when opened for a project and "total" otherwise.
        AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue(
                "ranking_start", finishOnClose? projectIdx : "total");

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Opens the first tab only once the view exists, since selectTab looks up its views from
        // rootView and commits into its container.
        selectTab(0);
	}
}
