/*
 * Shows the finished battle's entries from the "battle_list" argument as a two-column grid, with a
 * replay action and a jump to the videos tab. onCreateView clears each entry's amazing value and
 * copies the list into a BattleAdapter. A thumbnail tap puts that list in ObjectCache under
 * "battle_list" and starts VideoPlayActivity2 with only the tapped position in the Intent.
 * onResume stamps a start time that onDestroyView turns into a duration event in whole seconds.
 * When the argument list is missing, the grid is skipped and restartAppForLogout is called.
 */
package com.britevia.amazer.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.common.SpaceItemDecoration;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.VideoPlayActivity2;

import app.feed.BattleAdapter;

import java.util.ArrayList;

public class BattleEndingFragment2 extends Fragment implements View.OnClickListener {
    /**
     * Returns getActivity, which is null while the fragment is detached, so the callers below rely
     * on being attached.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

	private View rootView;
	private RecyclerView recyclerView;
	private BattleAdapter adapter;
	private ArrayList<BattleItemInfo> battleList;
	/**
	 * Read from the arguments. It tags the analytics events and keys the prefs that replay resets.
	 */
	private String projectIdx;
	/**
	 * -1 means onResume has not run yet, so onDestroyView logs no duration.
	 */
	private long startTime = -1;
	@Override
	public void onClick(View v) {

		switch(v.getId()) {
			case R.id.layout_more:
				if (getLifecycleActivity() instanceof MainActivity) {
					((MainActivity) getLifecycleActivity()).goToTab(MainActivity.HomeTab.VIDEOS);
				}
				break;
			case R.id.layout_restart:
				// Replay logs the event, resets this project's last auto battle to -1, and clears
				// its amazing content ids before popping the video fragment.
				AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("home_battle_ending_action_replay", projectIdx);
				AppGlobals.AppPrefs.setLastAutoBattle(getLifecycleActivity(), projectIdx, -1);
				AppGlobals.AppPrefs.setAmazingContentIds(getLifecycleActivity(), projectIdx, "");
				MainActivity.popVideoFragment();
				break;
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// rootView survives view recreation, so inflation happens once per instance while the
		// setup below reruns every time.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.activity_today_amazing, container, false);
		}
		getLifecycleActivity();
		recyclerView = (RecyclerView)rootView.findViewById(R.id.list);
		recyclerView.setHasFixedSize(true);


		GridLayoutManager manager = new GridLayoutManager(getLifecycleActivity(), 2);
		recyclerView.setLayoutManager(manager);
		SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(CommonUtils.dpToPx(getLifecycleActivity(), 1.0));
		// The cached rootView keeps its RecyclerView, so without this check each recreation would
		// stack another spacing decoration and widen the gaps.
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(spaceItemDecoration);
		}

		battleList = new ArrayList<>();
		// getArguments must be non-null here. A null list takes the restart branch instead.
		ArrayList<BattleItemInfo> list = getArguments().getParcelableArrayList("battle_list");
		if(list != null) {
			for(BattleItemInfo info : list) {
				info.setAmazing("");
			}
			battleList.addAll(list);
			projectIdx = getArguments().getString("project_idx");
			adapter = new BattleAdapter(getLifecycleActivity(), battleList);
			adapter.setListener(new BattleAdapter.BattleItemListener() {
				@Override
				public void onItemClick(View view, int position, BattleItemInfo item) {
					// The whole list travels through ObjectCache under the "battle_list" key, and
					// the Intent carries only the position.
					ObjectCache.getInstance().put("battle_list", battleList);
					Intent intent = new Intent(getContext(), VideoPlayActivity2.class);
					intent.putExtra("position", position);
					intent.putExtra("traking", "videopop_home_battle_ending");
					getLifecycleActivity().startActivity(intent);
					AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("videopop", "home_battle_ending");
					AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("home_battle_ending_action_thumbclick", projectIdx);
				}

			});
			recyclerView.setAdapter(adapter);

			rootView.findViewById(R.id.layout_restart).setOnClickListener(this);
			rootView.findViewById(R.id.layout_more).setOnClickListener(this);

			int[] contentIds = new int[list.size()];
			for(int i = 0; i < list.size(); i++) {
				// Integer.parseInt throws NumberFormatException on a non-numeric id, which aborts
				// view creation.
				contentIds[i] = Integer.parseInt(list.get(i).getUser_content_idx());
			}
			AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("home_battle_ending", projectIdx);

		} else {
			CommonUtils.restartAppForLogout(getLifecycleActivity());
		}
		return rootView;
	}


	@Override
	public void onDestroyView() {
		// Any exception in the logging is swallowed so super.onDestroyView still runs.
		try {
			// Logs how many seconds the screen was shown since the last resume
			if(startTime != -1) {
				// Integer division truncates: resumed at 10,000 ms and destroyed at 73,500 ms
				// gives 63,500 / 1000 = 63 seconds.
				long duration = (System.currentTimeMillis() - startTime) / 1000;
				AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("home_battle_ending_duration", "" + duration);
			}
		} catch (Exception ignored) {

		}
			super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis();
	}
}
