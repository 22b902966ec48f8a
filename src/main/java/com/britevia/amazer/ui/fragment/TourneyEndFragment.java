/*
 * Shows the end-of-tournament screen for the winning entry passed in the arguments, with a header
 * for its nickname, follow state and still image, and a horizontal rank list loaded by schedule
 * index. onCreateView reads the arguments first, because setupHeader needs battleInfo and sets
 * followIcon, which the follow receiver later updates. The rank list, the winner and the chosen
 * reaction are shared by the click handlers, the broadcast receiver and the vote request. The vote
 * is sent by the next button or, failing that, when the view is destroyed, and the receiver is
 * registered and unregistered with each view.
 */
package com.britevia.amazer.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.BattleRankRequest;
import com.britevia.amazer.network.request.FollowRequest;
import com.britevia.amazer.network.request.TournamentWinRequest;
import com.britevia.amazer.ui.ActivityInputActivity;
import com.britevia.amazer.ui.GiftActivity;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.VideoPlayActivity2;

import app.feed.TourneyRankAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class TourneyEndFragment extends Fragment implements View.OnClickListener {
    /**
     * Every context, intent and request in the fragment goes through this method, so each use
     * relies on getActivity(), which returns null once the fragment is detached.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }
    /**
     * Identifies the schedule for both the rank request and the vote request.
     */
    private String scheduleIdx;
    private String tournamentIdx;
    private boolean isVoted;
    private boolean hasVoted;

    /**
     * Both stay null until the reaction input returns RESULT_OK, and are sent as they are, null
     * included, with the vote.
     */
    private String selectedEmoji;
    private String selectedMsg;

    private View rootView;
    /**
     * setupHeader dereferences this with no null check, so the "battle_info" argument must be
     * present; only the receiver guards against null.
     */
    private BattleItemInfo battleInfo;
    /**
     * The adapter is given this same list instance, so addAll followed by notifyDataSetChanged is
     * what updates the display.
     */
    private ArrayList<BattleItemInfo> battleList;
    private TourneyRankAdapter adapter;
    private RecyclerView recyclerView;

    private ImageView followIcon;
    private ImageView leftImage;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A kept rootView is reused when the view is recreated, but the code below still runs each
        // time, creating a new list and adapter and setting the listeners again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tourney_end, container, false);
        }

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        battleInfo = getArguments().getParcelable("battle_info");

        scheduleIdx = getArguments().getString("tourney_schedule_idx");
        tournamentIdx = getArguments().getString("tourney_tournament_idx");
        isVoted = getArguments().getBoolean("is_voted", false);

        rootView.findViewById(R.id.layout_content_root).setOnClickListener(this);
        rootView.findViewById(R.id.iv_follow).setOnClickListener(this);
        rootView.findViewById(R.id.iv_reaction).setOnClickListener(this);
        rootView.findViewById(R.id.iv_amazing).setOnClickListener(this);
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        battleList = new ArrayList<>();
        adapter = new TourneyRankAdapter(getLifecycleActivity(), battleList);
        adapter.setClickListener(new TourneyRankAdapter.RankClickListener() {
            @Override
            public void onRankClick(View view, int position, BattleItemInfo item) {
                AnalyticsHelper.getInstance(getContext()).logEventWithValue("videopop", "tourney_win");

                // The list is cached before the player starts, and the position extra is the row's
                // index in that same list.
                ObjectCache.getInstance().put("battle_list", battleList);

                Intent i = new Intent(getLifecycleActivity(), VideoPlayActivity2.class);
                i.putExtra("traking", "videopop_tourney_end_rank");
                i.putExtra("position", position);
                i.putExtra("from_screen", "tourney_win");
                startActivity(i);
            }

            @Override
            public void onNameClick(View view, int position, BattleItemInfo item) {
                Intent i = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                i.putExtra("user_id", item.getUser_idx());
                startActivity(i);
            }
        });
        recyclerView.setAdapter(adapter);

        ImageView reactionImage = (ImageView) rootView.findViewById(R.id.iv_reaction);
        String lang = Locale.getDefault().getLanguage();
        // Only a Korean default language gets the kr reaction drawable; every other language gets
        // the message drawable.
        if ("ko".equals(lang)) {
            reactionImage.setImageResource(R.drawable.btn_reaction_tourney_kr);
        } else {
            reactionImage.setImageResource(R.drawable.btn_message_tourney);
        }

        // The bottom menu is reset only when the host is MainActivity; other hosts skip this.
        if (getLifecycleActivity() instanceof MainActivity) {
            ((MainActivity) getLifecycleActivity()).resetBottomMenu();
        }

        setupHeader();
        loadBattleList();

        AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("stourney_finish", tournamentIdx);

        // Registered after setupHeader, so followIcon is already assigned when a broadcast
        // arrives; the matching unregister is in onDestroyView.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(followReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Leaving the screen sends the vote without restarting the video. If a vote was already
        // sent, nothing is sent again. If isVoted is true, nothing is sent and nothing is popped.
        submitVote(false);
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(followReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Keeps the follow state of the winner and the rank list in sync with follow changes made elsewhere
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
                if (battleInfo == null) {
                    return;
                }

                String followyn = intent.getStringExtra("followyn");
                String userIdx = intent.getStringExtra("userIdx");
                // The broadcast sent by this fragment's own follow click sets skip, so it returns
                // here and does not repeat the update onClick already made.
                boolean skip = intent.getBooleanExtra("skip", false);
                if (skip) {
                    return;
                }

                // Example: followyn "N" for the winner's userIdx shows the follow-off image and
                // makes the icon visible; "Y" hides it.
                if (!TextUtils.isEmpty(followyn) && !TextUtils.isEmpty(userIdx)) {
                    boolean needUpdate = false;
                    if (userIdx.equals(battleInfo.getUser_idx())) {
                        battleInfo.setFollowed_yn(followyn);
                        // An exception while updating the icon is ignored, and the rank rows are
                        // still updated below.
                        try {
                            if ("Y".equals(battleInfo.getFollowed_yn())) {
                                followIcon.setVisibility(View.GONE);
                            } else {
                                followIcon.setImageResource(R.drawable.icon_today_follow_off);
                                followIcon.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Every row with the matching user is updated, not just the first, so a user
                    // listed more than once changes in each row.
                    for (BattleItemInfo item : battleList) {
                        if (userIdx.equals(item.getUser_idx())) {
                            item.setFollowed_yn(followyn);
                            needUpdate = true;
                        }
                    }

                    if (needUpdate && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Appends the ranked entries for scheduleIdx to battleList; on error nothing changes and the
     * list stays empty.
     */
    private void loadBattleList() {
        BattleRankRequest request = new BattleRankRequest(getLifecycleActivity(), scheduleIdx);
        request.setSuccessListener(new ApiResponse.SuccessListener<ArrayList<BattleItemInfo>>() {
            @Override
            public void onSuccess(ApiRequest<?> request, ArrayList<BattleItemInfo> items) {
                // A null or empty result leaves the list as it is, but the adapter is still
                // refreshed.
                if (items != null && items.size() > 0) {
                    battleList.addAll(items);
                }
                adapter.notifyDataSetChanged();
            }
        }).setErrorListener(new ApiResponse.ErrorListener() {
            @Override
            public void onError(ApiRequest<?> request, HttpError e) {

            }
        }).execute(getLifecycleActivity());
    }

    private void setupHeader() {
        TextView name = (TextView) rootView.findViewById(R.id.tv_name);
        name.setOnClickListener(this);
        followIcon = (ImageView) rootView.findViewById(R.id.iv_follow);

        // When not followed, only the image is set; the icon keeps the visibility it has in the
        // layout.
        name.setText(battleInfo.getNickname());
        if ("Y".equals(battleInfo.getFollowed_yn())) {
            followIcon.setVisibility(View.GONE);
        } else {
            followIcon.setImageResource(R.drawable.icon_today_follow_off);
        }

        leftImage = (ImageView) rootView.findViewById(R.id.iv_img_left);
        leftImage.setOnClickListener(this);
        // Glide loads the still cut into the left image using the host activity.
        Glide.with(getLifecycleActivity()).load(battleInfo.getStillcut()).into(leftImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_amazing:
                Intent iGift = new Intent(getLifecycleActivity(), GiftActivity.class);
                iGift.putExtra("battle_info", battleInfo);
                startActivity(iGift);
                // Passing 0 for both animations opens the gift screen with no transition.
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
            case R.id.iv_follow:
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("stourney_result_follow");

                // Follow is sent only when not yet followed, and the state is set to "Y" at once
                // without waiting for the response, since no listeners are attached to this
                // request.
                if (!"Y".equals(battleInfo.getFollowed_yn())) {
                    FollowRequest followRequest = new FollowRequest(getLifecycleActivity(), battleInfo.getUser_idx() + "");
                    followRequest.execute(getLifecycleActivity());

                    battleInfo.setFollowed_yn("Y");
                    CommonUtils.fadeOutView(followIcon, R.drawable.icon_today_follow_ing, View.GONE);

                    // Tells other screens about the new follow; skip makes this fragment's own
                    // receiver ignore it.
                    Intent i = new Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED");
                    i.putExtra("followyn", "Y");
                    i.putExtra("userIdx", battleInfo.getUser_idx());
                    i.putExtra("skip", true);
                    LocalBroadcastManager.getInstance(getLifecycleActivity()).sendBroadcast(i);
                }
                break;
            case R.id.tv_name:
                Intent iName = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                iName.putExtra("user_id", battleInfo.getUser_idx() + "");
                startActivity(iName);
                break;
            case R.id.tv_next:
                // With startMatch true, a successful vote resumes the video tab, and when isVoted
                // is set the fragment is popped instead.
                submitVote(true);
                break;
            case R.id.iv_img_left:
                Intent iPlayer = new Intent(getLifecycleActivity(), VideoPlayActivity2.class);
                iPlayer.putExtra("battle_info", battleInfo);
                iPlayer.putExtra("traking", "videopop_tourney_end");
                iPlayer.putExtra("from_screen", "tourney_win");
                startActivity(iPlayer);
                break;
            case R.id.iv_reaction:
                Intent iInput = new Intent(getLifecycleActivity(), ActivityInputActivity.class);
                iInput.putExtra("is_tourney_end", true);
                iInput.putExtra("selected_emoji", selectedEmoji);
                iInput.putExtra("selected_msg", selectedMsg);
                // Request code 41 must match the check in onActivityResult; the current choices
                // are passed in so the input starts from them.
                startActivityForResult(iInput, 41);
                break;
        }
    }

    // Sends the winner with the chosen reaction once; if already voted, hands control back to MainActivity
    private void submitVote(boolean startMatch) {
        // hasVoted is set when a request is sent and cleared on failure, so a failed request lets
        // a later call try again.
        if (hasVoted) {
            return;
        }

        // isVoted comes from the arguments. When it is set, no request is sent and the fragment is
        // simply popped when the next button is tapped.
        if (isVoted) {
            if (startMatch && getLifecycleActivity() instanceof MainActivity) {
                ((MainActivity) getLifecycleActivity()).popFragment();
            }
            return;
        }

        // Set before the request is sent, so the call from onDestroyView returns early while a
        // vote from the next button is still in flight.
        hasVoted = true;

        // Example: tapping next sets hasVoted and sends the vote; destroying the view then returns
        // at the guard. If the vote failed first, the error handler cleared hasVoted and
        // destroying the view sends it again with startMatch false.
        TournamentWinRequest request = new TournamentWinRequest(getLifecycleActivity(), scheduleIdx, battleInfo.getUser_content_idx(), selectedEmoji, selectedMsg);
        request.setSuccessListener(new ApiResponse.SuccessListener<BattleItemInfo>() {
            @Override
            public void onSuccess(ApiRequest<?> request, BattleItemInfo battleItemInfo) {
                hasVoted = true;

                // startMatch is captured from the call that sent this request, so only the next
                // button resumes the video tab.
                if (startMatch && getLifecycleActivity() instanceof MainActivity) {
                    ((MainActivity) getLifecycleActivity()).resumeVideoTab();
                }
            }
        }).setErrorListener(new ApiResponse.ErrorListener() {
            @Override
            public void onError(ApiRequest<?> request, HttpError e) {
                hasVoted = false;
            }
        }).execute(getLifecycleActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled input or any other request code keeps the earlier choices.
        if (requestCode == 41 && resultCode == Activity.RESULT_OK) {
            selectedEmoji = data.getStringExtra("result_emoji");
            selectedMsg = data.getStringExtra("result_msg");
        }
    }
}
