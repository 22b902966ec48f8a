/*
 * Shows an end-of-battle screen: it reads project details from the fragment arguments, fills the
 * image, name, title and button texts, and asks the server how long until the next battle. On
 * success the remaining milliseconds are stored, and a Handler loop counts them down once per
 * second, redrawing the clock through updateClock on each tick. The isDetached flag is set in
 * onDestroyView and cleared in onCreateView, which stops the loop while no view exists.
 * onCreateView also clears queued ticks, so a recreated view does not inherit an old loop. Clicks
 * go through onClick to analytics, tab switching, popping the fragment or opening the ranking
 * screen.
 */
package com.britevia.amazer.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.NextBattleTimeRequest;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.RankingActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BattleEndingFragment extends Fragment implements View.OnClickListener {
    /**
     * Every activity lookup in this class goes through this accessor, so it yields whatever
     * getActivity returns, which is null while the fragment is not attached.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }
    /**
     * Inflated once and reused if onCreateView runs again, so earlier text and listeners stay on
     * the reused view.
     */
    private View rootView;

    private String projectIdx;
    private String projectName;

    /**
     * Taken from the "project_battle" argument; it decides whether the ranking button works, which
     * title is set and which analytics event is logged.
     */
    private boolean isBattleProject;

    private Handler timerHandler;
    /**
     * Shared by the success listener, which sets it from the server, and the handler, which lowers
     * it by 1000 on each tick.
     */
    private long remainingMillis;

    /**
     * Guards the handler from touching rootView after the view is destroyed.
     */
    private boolean isDetached;

    public BattleEndingFragment() {
        this.isDetached = false;

        // Ticks the countdown once per second until it reaches zero or the view is destroyed
        this.timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Once the view is destroyed the message is not re-posted, which ends the tick
                // chain until the view is created again.
                if (isDetached) {
                    return;
                }

                // Clamped at zero so a last partial second ends cleanly: with 500 ms left, max(0,
                // -500) gives 0, the clock shows 00h 00m 00s and no further tick is posted.
                remainingMillis = Math.max(0, remainingMillis - 1000);

                updateClock(remainingMillis);

                // Each tick re-posts itself until zero, so the one message sent on success drives
                // the whole countdown.
                if (remainingMillis > 0) {
                    sendEmptyMessageDelayed(0, 1000);
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Set before the view goes away so a tick that is already queued returns without updating
        // the clock.
        this.isDetached = true;
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Logs the "goto_post" event, then switches to the DISCOVER tab, but only when the
            // host is MainActivity.
            case R.id.tv_upload: {
                Bundle params = new Bundle();
                params.putString("battle_ending", "goto_post");
                FirebaseAnalytics.getInstance(getLifecycleActivity()).logEvent("home", params);
                if (getLifecycleActivity() instanceof MainActivity) {
                    ((MainActivity) getLifecycleActivity()).goToTabForced(MainActivity.HomeTab.DISCOVER, false);
                }
            }
            break;

            case R.id.iv_close: {
                if (getLifecycleActivity() instanceof MainActivity) {
                    ((MainActivity) getLifecycleActivity()).popFragment();
                }
            }
            break;

            // Logs a different event from tv_upload, then closes the screen the same way iv_close
            // does.
            case R.id.tv_turn_notification: {
                Bundle params = new Bundle();
                params.putString("battle_ending", "goto_myamazing");
                FirebaseAnalytics.getInstance(getLifecycleActivity()).logEvent("home", params);

                if (getLifecycleActivity() instanceof MainActivity) {
                    ((MainActivity) getLifecycleActivity()).popFragment();
                }
            }
            break;

            case R.id.iv_ranking: {
                // Checked again here, although the listener is only attached for battle projects.
                if (isBattleProject) {
                    Intent i = new Intent(getLifecycleActivity(), RankingActivity.class);
                    i.putExtra("project_idx", projectIdx);
                    i.putExtra("project_name", projectName);
                    startActivity(i);
                }
            }
            break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_battle_ending, container, false);
        }

        getLifecycleActivity();

        this.isDetached = false;
        // Removes any tick still queued from an earlier view, so the success callback below starts
        // a single countdown.
        timerHandler.removeMessages(0);

        String stilcutUrl = null;

        // Without arguments the defaults stay in place: not a battle project, and a null name,
        // index and image URL.
        if (getArguments() != null) {
            isBattleProject = getArguments().getBoolean("project_battle", false);
            projectName = getArguments().getString("project_name");
            projectIdx = getArguments().getString("project_idx");
            stilcutUrl = getArguments().getString("stillcut_url");
        }


        // A fresh request is sent each time the view is created. Errors are ignored, so on failure
        // the clock keeps the text from the layout.
        new NextBattleTimeRequest(getLifecycleActivity())
                .setSuccessListener(new ApiResponse.SuccessListener<Long>() {
                    @Override
                    public void onSuccess(ApiRequest<?> request, Long response) {
                        remainingMillis = response;

                        updateClock(remainingMillis);

                        // Starts the loop; the first decrement happens one second after the server
                        // value is first shown.
                        timerHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                })
                .setErrorListener(new ApiResponse.ErrorListener() {
                    @Override
                    public void onError(ApiRequest<?> request, HttpError error) {

                    }
                })
                .execute(getLifecycleActivity());

        rootView.findViewById(R.id.tv_turn_notification).setOnClickListener(this);
        rootView.findViewById(R.id.tv_upload).setOnClickListener(this);

        ImageView iv_img = (ImageView) rootView.findViewById(R.id.iv_img);
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        ImageLoader.getInstance().displayImage(stilcutUrl, iv_img, options);


        TextView tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        // An empty or missing name leaves the layout's text unchanged.
        if (!TextUtils.isEmpty(projectName)) {
            tv_name.setText(projectName);
        }

        TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        TextView tv_desc = (TextView) rootView.findViewById(R.id.tv_desc);
        TextView tv_turn_notification = (TextView) rootView.findViewById(R.id.tv_turn_notification);

        rootView.findViewById(R.id.iv_close).setOnClickListener(this);

        if (isBattleProject) {
            rootView.findViewById(R.id.iv_ranking).setOnClickListener(this);

            tv_turn_notification.setText(R.string.battle_ending_goto_home);

            tv_title.setText("BATTLE COMPLETED!");

            AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("project_battle_ending", projectIdx);
        } else {
            rootView.findViewById(R.id.iv_ranking).setVisibility(View.GONE);
            tv_turn_notification.setText(R.string.battle_ending_goto_home);
            AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("today_battle_ending");
        }

        TextView tv_upload = (TextView) rootView.findViewById(R.id.tv_upload);

        // The desc4 string is inserted into desc3, and that same substring is then styled bold and
        // cyan by the Link below.
        tv_upload.setText(String.format(getString(R.string.battle_ending_bottom_desc3), getString(R.string.battle_ending_bottom_desc4)));

        Link l1 = new Link(getString(R.string.battle_ending_bottom_desc4));
        l1.setBold(true);
        l1.setTextColor(Color.parseColor("#4df8f6"));
        l1.setUnderlined(false);
        LinkBuilder
                .on(tv_upload)
                .addLink(l1)
                .build();

        return rootView;
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds and drops the remainder. For
     * example, 3,725,000 ms gives hour 1, leaving 125,000; that gives min 2, leaving 5,000; that
     * gives sec 5, so the text is "01h 02m 05s". Hours are not wrapped at 24, so more than 99
     * hours prints three digits.
     */
    private void updateClock(long millis) {
        long hour = millis / 3600000;
        millis -= 3600000 * hour;

        long min = millis / 60000;
        millis -= 60000 * min;

        long sec = millis / 1000;


        String clock_txt = String.format("%02d", hour) + "h " + String.format("%02d", min) + "m " + String.format("%02d", sec) + "s";
        TextView tv_clock = ((TextView) rootView.findViewById(R.id.tv_clock));
        tv_clock.setText(clock_txt);

        // setText replaces the old text and its styling, so the unit letters are recolored on
        // every tick.
        LinkBuilder.on(tv_clock).addLinks(buildClockLabels("h", "m", "s")).build();
    }

    /**
     * Returns three non-underlined grey links whose text is the given unit letters, which
     * LinkBuilder uses to color those letters in the clock text.
     */
    private List<Link> buildClockLabels(String hour, String min, String sec) {
        List<Link> list = new ArrayList<>();
        Link l1 = new Link(hour);
        l1.setUnderlined(false);
        l1.setTextColor(Color.parseColor("#d6d6d6"));

        Link l2 = new Link(min);
        l2.setUnderlined(false);
        l2.setTextColor(Color.parseColor("#d6d6d6"));

        Link l3 = new Link(sec);
        l3.setUnderlined(false);
        l3.setTextColor(Color.parseColor("#d6d6d6"));

        list.add(l1);
        list.add(l2);
        list.add(l3);
        return list;
    }
}
