/*
 * Shows one type of idol mission in a pull-to-refresh list with a header that counts down to the
 * missions' end time, and claims rewards through the API. Once the host activity is available,
 * onCreateView builds the list, the adapter and the header, then reloadMissions fills the list
 * from MissionManager and starts CountdownHandler. The handler ticks remainingMillis once a second
 * and refreshes the header; when time runs out, or the user pulls to refresh, the list is emptied
 * and the host IdolMissionActivity is asked to load mission data again.
 */
package com.britevia.amazer.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.ui.IdolMissionActivity;

import app.feed.MissionAdapter;
import app.model.Challenge;

import java.util.ArrayList;

public class IdolMissionFragment extends BaseApiFragment implements View.OnClickListener {
    private View rootView;
    private int missionType;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ArrayList<Challenge> missions;
    private MissionAdapter adapter;
    private View headerView;
    private TextView remainTimeView;
    private CountdownHandler countdownTimer;
    /**
     * Milliseconds left until the first mission's end date; reloadMissions sets it and each
     * handler tick lowers it by 1000.
     */
    private long remainingMillis;
    /**
     * When true, a tick does not schedule the next one; onCreateView sets it back to false.
     */
    private boolean paused;

    @Override
    public void onClick(View v) {

    }

    private void claimReward(final Challenge mission) {
        showProgressDialog();
        // The progress dialog opened above is closed on both failure and success.
        requestAPI(mRestrulApiService.getApi().claimMissionReward(mission.getIdx()), new ResponseCallback() {
            @Override
            public void onResponseFail(int responseCode, String name, String message) {
                dismissProgressDialog();
            }

            @Override
            public void onResponseSuccess(com.google.gson.JsonObject response) {
                dismissProgressDialog();
                if (mAvailableContext != null) {
                    if (mAvailableContext instanceof IdolMissionActivity)
                        ((IdolMissionActivity)mAvailableContext).animateCash(mission.getReward_amount());

                    // The analytics calls are wrapped so that any exception they throw is
                    // swallowed and the mission is still flagged as rewarded below.
                    MissionManager.getInstance(mAvailableContext).markRewarded(mission.getIdx());
                    try {
                        AnalyticsHelper.getInstance(mAvailableContext).trackEvent("amz_mission_complete_" + mission.getIdx(), null);
                        Bundle bundle = new Bundle();
                        bundle.putInt("count", mission.getReward_amount());
                        AnalyticsHelper.getInstance(mAvailableContext).trackEvent("amz_cash_get_mission_" + mission.getIdx(), bundle);
                    } catch (Exception e) {}
                }
                // Runs even when no context is available, so the list shows the mission as
                // rewarded either way.
                mission.setReward(true);
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });
    }

    private void addHeaderView() {
        if (mAvailableContext == null) return;
        headerView = LayoutInflater.from(mAvailableContext).inflate(R.layout.row_idol_mission_header, null);
        remainTimeView = headerView.findViewById(R.id.text_remain_time);

        // Type 1 missions have no time limit, so the countdown is hidden
        if (missionType == 1) {
            headerView.findViewById(R.id.text_left).setVisibility(View.GONE);
            remainTimeView.setVisibility(View.GONE);
        } else {
            // Only timed missions get a handler; reloadMissions checks it for null to decide
            // whether to show the countdown.
            countdownTimer = new CountdownHandler();
        }

        // Needs the adapter created in onCreateView, so this must run after it.
        adapter.setFooterEnabled(false);
        adapter.setHeaderView(headerView, recyclerView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again, so the findViewById
        // calls below find the same widgets.
        if (rootView == null) rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        // Lets countdown ticks reschedule themselves again after onDestroyView stopped them.
        paused = false;
        if (getArguments() != null) {
            missionType = getArguments().getInt("type", 0);
        }

        // All setup waits until an activity is available, so the list fields stay null until this
        // callback runs.
        getAvailableActivity(new AvailableActivityListener() {
            @Override
            public void onAvailable(Context context) {
                refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefreshlayout);
                refreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        missions.clear();
                        if (adapter != null) adapter.notifyDataSetChanged();
                        // The spinner is stopped at once, because the activity does the reload
                        // itself.
                        refreshLayout.setRefreshing(false);
                        if (mAvailableContext != null && mAvailableContext instanceof IdolMissionActivity) {
                            ((IdolMissionActivity)mAvailableContext).loadMissionData();
                        }
                    }
                });

                recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
                missions = new ArrayList<>();
                adapter = new MissionAdapter(getLifecycleActivity(), missions);
                adapter.setListener(new MissionAdapter.OnMissionClickListener() {
                    @Override
                    public void onRewardClick(View v, int index, Challenge mission) {
                        claimReward(mission);
                    }
                });

                // The header has to be attached before setAdapter, and reloadMissions comes last
                // because it needs the list, the adapter and the handler.
                addHeaderView();
                recyclerView.setAdapter(adapter);
                reloadMissions();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No more ticks are rescheduled after this, and any tick already queued is dropped.
        paused = true;
        if (countdownTimer != null) countdownTimer.removeMessages(0);
    }

    public void reloadMissions() {
        if (mAvailableContext == null) return;

        missions.clear();
        // Type 0 reads the "day" missions and any other type reads "total".
        missions.addAll(MissionManager.getInstance(mAvailableContext).getMissionsByType(missionType == 0 ? "day" : "total"));
        if (adapter != null) adapter.notifyDataSetChanged();

        if (countdownTimer != null) {
            long curDate = MissionManager.getInstance(mAvailableContext).getServerTime();
            long endDate = -1;
            try {
                // If the list is empty the exception is caught and endDate stays -1, which hides
                // the countdown.
                endDate = missions.get(0).getEnd_date_long();
            } catch (Exception e) {}

            if (curDate == -1 || endDate == -1) {
                headerView.findViewById(R.id.text_left).setVisibility(View.GONE);
                remainTimeView.setVisibility(View.GONE);
            } else {
                // Example: end 10,000,000 and server time 6,275,000 give 3,725,000 ms, shown as
                // 01:02:05.
                remainingMillis = endDate - curDate;
                headerView.findViewById(R.id.text_left).setVisibility(View.VISIBLE);
                remainTimeView.setVisibility(View.VISIBLE);
                // startCountdown removes any queued tick first, so reloading never starts a second
                // chain of ticks.
                countdownTimer.startCountdown();
            }
        }
    }

    private void updateRemainTime() {
        // Hours are not wrapped at 24; 90,000,000 ms shows as 25:00:00.
        long hours = remainingMillis / (60 * 60 * 1000);
        long remainderMillis = remainingMillis - (hours * 60 * 60 * 1000);
        long minutes = remainderMillis / (60 * 1000);
        remainderMillis = remainderMillis - (minutes * 60 * 1000);
        long seconds = remainderMillis / 1000;
        String time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        if (remainTimeView != null) remainTimeView.setText(time);
    }

    // Ticks the remaining time down once per second; reloads the missions when it runs out
    class CountdownHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Example: 1,500 ms left becomes 500 and shows 00:00:00; the next tick makes it -500,
            // which ends the countdown.
            remainingMillis -= 1000;
            if (remainingMillis < 0) {
                // The countdown stops here because nothing is scheduled again; a new one starts
                // when the missions are reloaded.
                missions.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                if (mAvailableContext != null && mAvailableContext instanceof IdolMissionActivity) {
                    ((IdolMissionActivity)mAvailableContext).loadMissionData();
                }
            } else {
                updateRemainTime();
                if (!paused) sendEmptyMessageDelayed(0, 1000);
            }
        }

        public void startCountdown() {
            updateRemainTime();
            // Message code 0 is the only one used, so this drops any pending tick.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000);
        }
    }
}
