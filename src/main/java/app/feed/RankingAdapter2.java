/*
 * Feeds a RecyclerView with ranking rows and header rows, choosing each row's layout from the type
 * value carried by its RankingInfo entry. onCreateViewHolder maps that type to one of seven holder
 * classes, and onBindViewHolder dispatches by holder class to a bind method. Each bind method
 * fills text, images, padding and click listeners, and hands taps to the RankingActionListener
 * given to setActionListener. Header binds store their timer and arrow views in adapter fields, so
 * later countdown ticks and arrow updates act on the most recently bound header. A per-second
 * Handler, chosen by the constructor's ranking type, counts down remainingMillis; setRemainingTime
 * or setSchedule must supply a positive value to start it, and setStopped halts further ticks.
 */
package app.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Challenge;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.data.ScheduleInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.request.FollowRequest;
import com.britevia.amazer.ui.MainActivity;
import com.sithagi.countrycodepicker.CountryFinder;
import com.klinker.android.link_builder.Link;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Keeps the RankingInfo list reference it is given rather than a copy, and getItemCount reads that
 * list's size on each call.
 */
public class RankingAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created only for ranking type 1; ticks an hours, minutes and seconds timer on the today
     * header.
     */
    private CountdownHandler countdownHandler; // 카운트다운 핸들러
    /**
     * Created only for ranking type 3; ticks a days-plus-clock timer on the week-now header. At
     * most one of the two handlers exists per adapter.
     */
    private DayCountdownHandler dayHandler; // 일자 카운트다운 핸들러

    // View refs
    private TextView hourText, minuteText, secondText;
    /**
     * These timer views point at whichever today or week-now header was bound last, as do the
     * hour, minute and second fields above. They stay null until such a header is bound, and the
     * update methods return before touching them while they are null.
     */
    private TextView dayCountdownText;
    private LinearLayout timerLayout;

    /**
     * Arrows from the most recently bound month header; the visibility setters ignore calls while
     * these are null.
     */
    private ImageView leftArrow, rightArrow;
    /**
     * Supplies the previous and next dates that decide arrow visibility; it is null until
     * setSchedule, and updateArrows does nothing while it is null.
     */
    private ScheduleInfo schedule;

    /**
     * Milliseconds left on the countdown, shared by both handlers and both update methods; each
     * tick subtracts 1000.
     */
    private long remainingMillis;

    /**
     * When true, the current tick still redraws but posts no next tick. It is set at construction
     * for ranking types other than 1 and 3.
     */
    private boolean stopped;

    /**
     * Top padding in pixels for headers and the row at position 0; the constructor replaces this
     * initial value with 91dp converted to pixels.
     */
    private int topPadding = 91;

    List<RankingInfo> rankings;
    Activity activity;
    Link hashtagStyler;
    /**
     * Set by markFooter; gives the last row extra bottom padding.
     */
    private boolean hasFooter;
    /**
     * The third argument of onRankingClick tells which slot was tapped: -1 for an ordinary row,
     * and 2 or 3 for the two entries of the top-two row.
     */
    public interface RankingActionListener {
        void onRankingClick(int position, RankingInfo rankingInfo, int type);
        void onLeftArrowClick();
        void onRightArrowClick();
    }
    /**
     * May be null; every click handler checks it before calling.
     */
    RankingActionListener actionListener;

    /**
     * Picks the countdown handler from ranking_type: 1 gets the clock-only handler, 3 gets the day
     * handler, and any other value gets neither and starts stopped. The handlers use Handler's
     * no-argument constructor, so they run on the Looper of the thread that creates the adapter.
     */
    public RankingAdapter2(Activity activity, List<RankingInfo> rankings, Fragment detailFragment, LinearLayoutManager laymanager, final RecyclerView feed_list, int ranking_type) {
        this.activity = activity;
        this.rankings = rankings;
        topPadding = CommonUtils.dpToPx(activity, 91d);

        new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.bg_loading_image)
                .build();

        // Matches a '#' followed by 1 to 15 word characters, so in a tag of 17 letters only the
        // '#' and the first 15 letters are styled.
        hashtagStyler = new Link(Pattern.compile("#\\w{1,15}"));
        hashtagStyler.setTextColor(Color.parseColor("#00BCD4"));
        hashtagStyler.setUnderlined(false);
        hashtagStyler.setHighlightAlpha(0);

        if (ranking_type == 1) { // 일자별 핸들러
            countdownHandler = new CountdownHandler();
        } else if (ranking_type == 3) {
            dayHandler = new DayCountdownHandler();
        } else {
            stopped = true;
        }
    }

    /**
     * Binds the month title and wires both arrows to the listener. It then keeps the arrow views
     * in fields so updateArrows and the visibility setters can reach them after binding.
     */
    private void bindMonthHeader(MonthHeaderHolder vh, int position) {
        vh.root.setPadding(0, topPadding, 0, 0);
        vh.monthText.setText(rankings.get(position).getName());

        leftArrow = vh.leftArrow;
        rightArrow = vh.rightArrow;
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null) {
                    actionListener.onLeftArrowClick();
                }
            }
        });

        vh.rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null) {
                    actionListener.onRightArrowClick();
                }
            }
        });

        // Applies the current schedule at once; otherwise a newly bound header would show its
        // layout's default arrow visibility until the next updateArrows call.
        updateArrows();
    }

    /**
     * A date that is Java null or the literal text "null" counts as missing. A missing previous
     * date hides the left arrow and a missing next date hides the right one, using INVISIBLE so
     * the title keeps its position.
     */
    public void updateArrows() {
        if(schedule == null) return;

        if(schedule.getPrevious_date() != null && !schedule.getPrevious_date().equals("null")) {
            setLeftArrowVisible(true);
        } else {
            setLeftArrowVisible(false);
        }

        if(schedule.getNext_date() != null && !schedule.getNext_date().equals("null")) {
            setRightArrowVisible(true);
        } else {
            setRightArrowVisible(false);
        }
    }

    /**
     * Stores this header's timer views for the clock handler to update. It redraws right away only
     * when time remains and this adapter owns the clock handler, so a rebind after scrolling shows
     * the latest value instead of the layout's text.
     */
    private void bindTodayHeader(TodayHeaderHolder vh, int position) {
        vh.root.setPadding(0, topPadding, 0, 0);

        hourText = vh.hourText;
        minuteText = vh.minuteText;
        secondText = vh.secondText;
        timerLayout = vh.timerLayout;

        if (remainingMillis > 0 && countdownHandler != null) {
            updateCountdown();
        }

    }

    /**
     * Works like bindTodayHeader but also keeps the day field and uses the day handler. Its left
     * arrow is wired to onLeftArrowClick but is not stored in leftArrow, so updateArrows and
     * setLeftArrowVisible never change it.
     */
    private void bindWeekNowHeader(WeekNowHeaderHolder vh, int position) {
        vh.root.setPadding(0, topPadding, 0, 0);
        dayCountdownText = vh.dayText;
        hourText = vh.hourText;
        minuteText = vh.minuteText;
        secondText = vh.secondText;

        timerLayout = vh.timerLayout;

        vh.leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null) {
                    actionListener.onLeftArrowClick();
                }
            }
        });

        if (remainingMillis > 0 && dayHandler != null) {
            updateDayCountdown();
        }
    }

    /**
     * Sets only the padding and the title from the entry's name.
     */
    private void bindYesterdayHeader(YesterdayHeaderHolder vh, int position) {
        vh.root.setPadding(0, topPadding, 0, 0);
        vh.titleText.setText(rankings.get(position).getName());
    }

    /**
     * Ordinary rows and the first-place row share one bind path; they differ only in the inflated
     * layout.
     */
    private void bindOtherRank(OtherRankHolder vh, int position) {
        bindRankRow(vh, position);
    }

    private void bindTop1Rank(Top1RankHolder vh, int position) {
        bindRankRow(vh, position);
    }


    /**
     * One row shows two entries nested inside a single RankingInfo. Without a second-place entry
     * the row is left as it is. A missing third-place entry hides its block with INVISIBLE, which
     * keeps its space so the second-place block does not shift.
     */
    private void bindTop2Rank(Top2RankHolder vh, int position) {
        RankingInfo info = rankings.get(position);
        if(info == null) {
            return;
        }

        if(info.getTop2Data() == null) {
            return;
        }
        bindTopEntry(2, vh, position, info.getTop2Data());

        if(info.getTop3Data() == null) {
            vh.top3Layout.setVisibility(View.INVISIBLE);
        } else {
            vh.top3Layout.setVisibility(View.VISIBLE);
            bindTopEntry(3, vh, position, info.getTop3Data());
        }
    }

    /**
     * Every visual property is set in both branches because holders are recycled; leaving one out
     * would carry a previous row's crown, colours, score or follow button into this one.
     */
    private void bindRankRow(RankHolder vh, int position) {
        final RankingInfo info = rankings.get(position);
        if(info == null) {
            return;
        }

        // Padding rules, in order: position 0 clears the header area with topPadding, types 101
        // and 102 get none, and position 1 gets 15dp. The last row gets 15dp top and 40dp bottom
        // when a footer was marked, and all other rows get 3dp. For example, with a footer and
        // four ordinary rows, rows 1, 2 and 3 get 15dp, 3dp, and 15dp plus 40dp.
        if(position == 0) {
            vh.root.setPadding(0, topPadding, 0, 0);

        } else {
            if (info.getType() == 101
                    || info.getType() == 102) {
                vh.root.setPadding(0, CommonUtils.dpToPx(activity, 0d), 0, 0);

            } else {
                if (position == 1) {
                    vh.root.setPadding(0, CommonUtils.dpToPx(activity, 15d), 0, 0);
                } else if (hasFooter && position == (rankings.size() - 1)) {
                    vh.root.setPadding(0, CommonUtils.dpToPx(activity, 15d), 0, CommonUtils.dpToPx(activity, 40d));
                } else {
                    vh.root.setPadding(0, CommonUtils.dpToPx(activity, 3d), 0, 0);
                }
            }
        }

        // First place gets a white number on the first-place background at a fixed 21.5dp by
        // 21.5dp. Other ranks revert to black text, a transparent background and wrap-content
        // size.
        if (info.getRank() == 1) {
            vh.firstBorder.setVisibility(View.VISIBLE);
            vh.crown.setVisibility(View.VISIBLE);
            vh.rankText.setTextColor(0xffffffff);
            vh.rankText.setBackgroundResource(R.drawable.ranking_1st_bg);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vh.rankText.getLayoutParams();
            params.width = CommonUtils.dpToPx(activity, 21.5d);
            params.height = CommonUtils.dpToPx(activity, 21.5d);
            vh.rankText.setLayoutParams(params);
        } else {
            vh.firstBorder.setVisibility(View.GONE);
            vh.crown.setVisibility(View.GONE);
            vh.rankText.setTextColor(0xff000000);
            vh.rankText.setBackgroundColor(Color.TRANSPARENT);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vh.rankText.getLayoutParams();
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            vh.rankText.setLayoutParams(params);
        }

        // The score shows only when the signed-in user held by MainActivity has role 1; with no
        // user it is hidden.
        UserInfo me = MainActivity.userInfo;

        if( me!=null && me.getRole() == 1) {
            vh.scoreText.setText(info.getScore());
            vh.scoreText.setVisibility(View.VISIBLE);
        }else{

            vh.scoreText.setVisibility(View.GONE);
        }

        // Followed users get no button, and the click listener is attached only while the button
        // shows.
        if(info.isFollowed()) {
            vh.followButton.setVisibility(View.GONE);
        } else {
            vh.followButton.setVisibility(View.VISIBLE);
            vh.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guests get the popup and nothing else happens.
                    if(CommonUtils.showGuestPopup(activity)) return;
                    FollowRequest request = new FollowRequest(activity, info.getUser_idx() + "");
                    request.execute(activity);
                    // Marks the entry followed as soon as the request is sent, so any later bind
                    // of this entry hides the button.
                    info.setFollowed(true);

                    // Checks reward 6 with MissionManager and opens the completion screen only
                    // when a reward was received; onFail does nothing.
                    MissionManager.getInstance(activity).checkReward(6, new MissionManager.MissionRewardCallback() {
                        @Override
                        public void onSuccess(boolean received, Challenge challenge) {
                            if(received) {
                                CommonUtils.startMissionComplete(activity,
                                        challenge.getTitle(), challenge.getSuccess_message());
                            }
                        }
                        @Override
                        public void onFail() {
                        }
                    });

                    // Fades the button to the in-progress icon and leaves it INVISIBLE, keeping
                    // its space in the row.
                    CommonUtils.fadeOutView(vh.followButton, R.drawable.icon_follow_ranking_ing, View.INVISIBLE);
                    // Announces the change inside the app through a local broadcast. followyn
                    // carries "Y" or "N" from the flag, userIdx names the followed user, and
                    // is_ranking marks this screen as the source.
                    Intent intent = new Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED");
                    intent.putExtra("followyn", info.isFollowed() ? "Y" : "N");
                    intent.putExtra("userIdx", info.getUser_idx());
                    intent.putExtra("is_ranking", true);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            });
        }

        // An empty name is set to "" explicitly so a recycled row does not keep the previous name.
        if(!TextUtils.isEmpty(info.getFullname())) {
            vh.nameText.setText(info.getFullname());
        } else {
            vh.nameText.setText("");
        }
        vh.idText.setText("@" + info.getUsername());
        // Both branches load at 100x100 pixels. An empty profile image falls back to a fixed
        // default picture, which also replaces any image left from a recycled row.
        if (!TextUtils.isEmpty(info.getProfile_img())) {
            Glide.with(activity).load(info.getProfile_img())
                    .apply(new RequestOptions().override(100, 100)).into(vh.avatar);

        }else {

            Glide.with(activity).load("https://cdn.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(vh.avatar);

        }

        // The country value is passed to CountryFinder to get a flag; without a value the flag is
        // cleared.
        if(!TextUtils.isEmpty(info.getCountry())) {
            vh.country.setImageDrawable(CountryFinder.getFlagDrawable(activity, info.getCountry()));
        } else {
            vh.country.setImageBitmap(null);
        }

        try {
            // Ranks of 0 or more are printed as numbers, so 0 shows "0"; -1 or lower leaves the
            // badge empty.
            if(info.getRank() > -1) {
                vh.rankText.setText(info.getRank() + "");
            } else {
                vh.rankText.setText("");
            }
        } catch (Exception ignored) { }

        // Passes the position captured at bind time, with -1 as the slot type.
        vh.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null) {
                    actionListener.onRankingClick(position, info, -1);
                }
            }
        });
    }

    /**
     * Fills one of the two slots of a top-two row: rank 2 writes to the plain-named views and rank
     * 3 to the views ending in 3, while any other rank does nothing. Both slots follow the same
     * rules, and an avatar tap reports the rank as the slot type.
     */
    private void bindTopEntry(int rank, Top2RankHolder vh, int position, RankingInfo data) {
        RankingInfo info = data;
        if(info == null) {
            return;
        }

        if(rank == 2) {
            if(!TextUtils.isEmpty(info.getName())) {
                vh.nameText.setText(info.getName());
            } else {
                vh.nameText.setText("");
            }
            if(!TextUtils.isEmpty(info.getProfileImgUrl())) {
                Glide.with(activity).load(info.getProfileImgUrl())
                        .apply(new RequestOptions().override(100, 100)).into(vh.avatar);
            } else {
                // Clearing the Glide target cancels any load still pending for a recycled view, so
                // an earlier image cannot appear after the avatar is blanked.
                Glide.with(activity).clear(vh.avatar);
                vh.avatar.setImageBitmap(null);
            }

            if(!TextUtils.isEmpty(info.getCountryImgUrl())) {
                vh.country.setImageDrawable(CountryFinder.getFlagDrawable(activity, info.getCountryImgUrl()));
            } else {
                vh.country.setImageBitmap(null);
            }
            // Point and follow counts of -1 or lower show as empty text; other values pass through
            // formatWithCommas as strings. The follow count goes into the view named for the video
            // count.
            if(info.getRank_point() > -1) {
                vh.pointText.setText(CommonUtils.formatWithCommas(info.getRank_point() + ""));
            } else {
                vh.pointText.setText("");
            }

            if(info.getFollow_count() > -1) {
                vh.videoCountText.setText(CommonUtils.formatWithCommas(info.getFollow_count() + ""));
            } else {
                vh.videoCountText.setText("");
            }

            vh.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener != null) {
                        actionListener.onRankingClick(position, info, 2);
                    }
                }
            });
        } else if(rank == 3) {
            if(!TextUtils.isEmpty(info.getName())) {
                vh.nameText3.setText(info.getName());
            } else {
                vh.nameText3.setText("");
            }
            if(!TextUtils.isEmpty(info.getProfileImgUrl())) {
                Glide.with(activity).load(info.getProfileImgUrl())
                        .apply(new RequestOptions().override(100, 100)).into(vh.avatar3);
            } else {
                Glide.with(activity).clear(vh.avatar3);
                vh.avatar3.setImageBitmap(null);
            }

            if(!TextUtils.isEmpty(info.getCountryImgUrl())) {
                vh.country3.setImageDrawable(CountryFinder.getFlagDrawable(activity, info.getCountryImgUrl()));
            } else {
                vh.country3.setImageBitmap(null);
            }
            if(info.getRank_point() > -1) {
                vh.pointText3.setText(CommonUtils.formatWithCommas(info.getRank_point() + ""));
            } else {
                vh.pointText3.setText("");
            }

            if(info.getFollow_count() > -1) {
                vh.videoCountText3.setText(CommonUtils.formatWithCommas(info.getFollow_count() + ""));
            } else {
                vh.videoCountText3.setText("");
            }

            vh.avatar3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener != null) {
                        actionListener.onRankingClick(position, info, 3);
                    }
                }
            });
        }
    }

    /**
     * Each tick subtracts one second, redraws, and posts the next tick unless stopped. When the
     * subtraction goes below zero, the tick returns without drawing or posting, which ends the
     * chain. Starting from 2000ms, the ticks show 00:00:01 and then 00:00:00, and the third tick
     * reaches -1000 and stops.
     */
    class CountdownHandler extends Handler {
        /**
         * Draws immediately, then drops any tick already queued under what 0, so repeated start
         * calls keep a single one-second chain.
         */
        public void start() {
            updateCountdown();
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000);
        }

        @Override
        public void handleMessage(Message msg) {
            remainingMillis -= 1000;
            if (remainingMillis < 0) return;
            updateCountdown();

            if (!stopped) {
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * Runs the same tick loop as CountdownHandler but redraws with the day-aware formatter; it
     * shares remainingMillis with the adapter.
     */
    class DayCountdownHandler extends Handler {
        public void start() {
            updateDayCountdown();
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000);
        }

        @Override
        public void handleMessage(Message msg) {
            remainingMillis -= 1000;
            if (remainingMillis < 0) return;
            updateDayCountdown();

            if (!stopped) {
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * Splits remainingMillis into whole days, hours, minutes and seconds by dividing and
     * subtracting each unit in turn, with the running remainder kept in milliseconds. For
     * 90061000: 1 day leaves 3661000, 1 hour leaves 61000, 1 minute leaves 1000, and 1 second
     * remains, shown as 1 and 01:01:01.
     */
    private void updateDayCountdown() {
        long totalSeconds = remainingMillis;

        long days = totalSeconds / (24 * 3600000L);
        totalSeconds -= days * 24 * 3600000L;

        long hours = totalSeconds / 3600000L;
        totalSeconds -= hours * 3600000L;

        long minutes = totalSeconds / 60000L;
        totalSeconds -= minutes * 60000L;

        long seconds = totalSeconds / 1000L;

        String hoursStr = String.format("%02d", hours);
        String minutesStr = String.format("%02d", minutes);
        String secondsStr = String.format("%02d", seconds);

        // Nothing is drawn until a week-now header has supplied its views.
        if (dayCountdownText == null || hourText == null || minuteText == null || secondText == null) {
            return;
        }

        timerLayout.setVisibility(View.VISIBLE);
        // Days are printed without padding, so 3 days shows "3" and 12 shows "12".
        dayCountdownText.setText(days+"");
        hourText.setText(hoursStr);
        minuteText.setText(minutesStr);
        secondText.setText(secondsStr);
    }

    /**
     * Uses the same split without days, so hours are not capped at 24: 90061000ms becomes 25 hours
     * and shows 25:01:01. %02d pads to two digits but never truncates longer values.
     */
    private void updateCountdown() {
        long totalSeconds = remainingMillis;

        long hours = totalSeconds / 3600000L;
        totalSeconds -= hours * 3600000L;

        long minutes = totalSeconds / 60000L;
        totalSeconds -= minutes * 60000L;

        long seconds = totalSeconds / 1000L;

        String hoursStr = String.format("%02d", hours);
        String minutesStr = String.format("%02d", minutes);
        String secondsStr = String.format("%02d", seconds);

        if (hourText == null || minuteText == null || secondText == null) {
            return;
        }

        timerLayout.setVisibility(View.VISIBLE);
        hourText.setText(hoursStr);
        minuteText.setText(minutesStr);
        secondText.setText(secondsStr);
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getItemCount() {
        return rankings == null ? 0 : rankings.size();
    }

    /**
     * Returns the entry's own type value unchanged in every case, including 101, 102 and 120, so
     * the data's type numbers are the view types that onCreateViewHolder switches on.
     */
    @Override
    public int getItemViewType(int position) {
        if(rankings.get(position).getType() == 101) {
            return 101;
        } else if(rankings.get(position).getType() == 102) {
            return 102;
        } else if(rankings.get(position).getType() == 120) {
            return 120;
        }
        return rankings.get(position).getType();
    }

    /**
     * Dispatches by holder class. Top1RankHolder and OtherRankHolder both extend RankHolder but
     * are separate classes, so each instanceof test matches only one kind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof TodayHeaderHolder) {
            bindTodayHeader((TodayHeaderHolder) holder, position);
        } else if(holder instanceof YesterdayHeaderHolder) {
            bindYesterdayHeader((YesterdayHeaderHolder) holder, position);
        } else if(holder instanceof MonthHeaderHolder) {
            bindMonthHeader((MonthHeaderHolder) holder, position);
        } else if(holder instanceof WeekNowHeaderHolder) {
            bindWeekNowHeader((WeekNowHeaderHolder) holder, position);
        } else if(holder instanceof Top1RankHolder) {
            bindTop1Rank((Top1RankHolder) holder, position);
        } else if(holder instanceof OtherRankHolder) {
            bindOtherRank((OtherRankHolder) holder, position);
        } else if(holder instanceof Top2RankHolder) {
            bindTop2Rank((Top2RankHolder) holder, position);
        }
    }

    /**
     * Types 121 to 124 build the today, yesterday, month and week-now headers, 101 builds the
     * first-place row and 102 the top-two row. Any other value, including 120, inflates the
     * ordinary ranking row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 121){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_ranking_header_today, parent, false);
            return new TodayHeaderHolder(view);
        } else if(viewType == 122) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_ranking_header_yesterday, parent, false);
            return new YesterdayHeaderHolder(view);
        } else if(viewType == 123) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_ranking_header_monthly, parent, false);
            return new MonthHeaderHolder(view);
        } else if(viewType == 124) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_ranking_header_week_now, parent, false);
            return new WeekNowHeaderHolder(view);
        } else if(viewType == 101) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_ranking_top1, parent, false);
            return new Top1RankHolder(view, viewType);
        } else if(viewType == 102) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_ranking_top2, parent, false);
            return new Top2RankHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_ranking_top_other, parent, false);
            return new OtherRankHolder(view, viewType);
        }
    }

    /**
     * Looks up the views shared by first-place and ordinary rows; both layouts need all these ids,
     * since bindRankRow uses every field.
     */
    class RankHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout root;
        ImageView avatar, country, followButton, firstBorder, crown;
        TextView nameText, idText, scoreText, rankText;

        public RankHolder(View v, int type) {
            super(v);
            root = (LinearLayout) v.findViewById(R.id.layout_root);
            avatar = (ImageView) v.findViewById(R.id.iv_img);
            country = (ImageView) v.findViewById(R.id.iv_country);
            followButton = (ImageView) v.findViewById(R.id.iv_follow);
            firstBorder = (ImageView) v.findViewById(R.id.iv_1st_border);
            crown = (ImageView) v.findViewById(R.id.iv_1st_crown);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            idText = (TextView) v.findViewById(R.id.tv_id);
            scoreText = (TextView) v.findViewById(R.id.tv_score);
            try {
                rankText = (TextView) v.findViewById(R.id.tv_rank);
            } catch (Exception ignored) {}
        }

        @Override
        public void onClick(View v) {

        }
    }

    class Top1RankHolder extends RankHolder {
        public Top1RankHolder(View v, int type) {
            super(v, type);
        }
    }

    class OtherRankHolder extends RankHolder {
        public OtherRankHolder(View v, int type) {
            super(v, type);
        }
    }

    /**
     * Holds two entry blocks in one row: the plain fields belong to second place, and the fields
     * ending in 3 belong to third place inside top3Layout.
     */
    class Top2RankHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatar, country;
        TextView nameText, pointText, videoCountText;
        LinearLayout top3Layout;
        ImageView avatar3, country3;
        TextView nameText3, pointText3, videoCountText3;

        public Top2RankHolder(View v, int type) {
            super(v);
            LinearLayout top2Layout = (LinearLayout) v.findViewById(R.id.lay_top2);
            avatar = (ImageView) v.findViewById(R.id.iv_img_top2);
            country = (ImageView) v.findViewById(R.id.iv_country_top2);
            nameText = (TextView) v.findViewById(R.id.tv_name_top2);
            pointText = (TextView) v.findViewById(R.id.tv_point_top2);
            videoCountText = (TextView) v.findViewById(R.id.tv_video_count_top2);

            top3Layout = (LinearLayout) v.findViewById(R.id.lay_top3);
            avatar3 = (ImageView) v.findViewById(R.id.iv_img_top3);
            country3 = (ImageView) v.findViewById(R.id.iv_country_top3);
            nameText3 = (TextView) v.findViewById(R.id.tv_name_top3);
            pointText3 = (TextView) v.findViewById(R.id.tv_point_top3);
            videoCountText3 = (TextView) v.findViewById(R.id.tv_video_count_top3);
        }

        @Override
        public void onClick(View v) {}
    }

    class YesterdayHeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        TextView titleText;

        public YesterdayHeaderHolder(View v) {
            super(v);
            root = (LinearLayout) v.findViewById(R.id.layout_root);
            titleText = (TextView) v.findViewById(R.id.tv_top_title);
        }
    }

    /**
     * The arrow views found here are copied into the adapter's fields on each bind.
     */
    class MonthHeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        ImageView leftArrow, rightArrow;
        TextView monthText;

        public MonthHeaderHolder(View v) {
            super(v);
            root = (LinearLayout) v.findViewById(R.id.layout_root);
            leftArrow = (ImageView) v.findViewById(R.id.iv_left_arrow);
            rightArrow = (ImageView) v.findViewById(R.id.iv_right_arrow);
            monthText = (TextView) v.findViewById(R.id.tv_month);
        }
    }

    class TodayHeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        LinearLayout timerLayout;
        TextView hourText, minuteText, secondText;

        public TodayHeaderHolder(View v) {
            super(v);
            root = (LinearLayout) v.findViewById(R.id.layout_root);
            timerLayout = (LinearLayout) v.findViewById(R.id.layout_timer);

            hourText = (TextView) v.findViewById(R.id.tv_hour);
            minuteText = (TextView) v.findViewById(R.id.tv_minute);
            secondText = (TextView) v.findViewById(R.id.tv_second);
        }
    }

    /**
     * Reuses the today header's timer view ids and adds a day field and a left arrow.
     */
    class WeekNowHeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        LinearLayout timerLayout;
        ImageView leftArrow;
        TextView dayText, hourText, minuteText, secondText;

        public WeekNowHeaderHolder(View v) {
            super(v);
            root = (LinearLayout) v.findViewById(R.id.layout_root);
            timerLayout = (LinearLayout) v.findViewById(R.id.layout_timer);
            dayText = (TextView) v.findViewById(R.id.tv_day);
            hourText = (TextView) v.findViewById(R.id.tv_hour);
            minuteText = (TextView) v.findViewById(R.id.tv_minute);
            secondText = (TextView) v.findViewById(R.id.tv_second);
            leftArrow = (ImageView) v.findViewById(R.id.iv_left_arrow);
        }
    }
    /**
     * Can be called before or after binding, because click handlers read the field when tapped,
     * not when bound.
     */
    public void setActionListener(RankingActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Takes effect at the next tick, which still redraws but posts no successor. Setting false
     * again does not restart an ended chain; only setRemainingTime or setSchedule can, through
     * start.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Read during bindRankRow, so rows already on screen keep their padding until they are
     * rebound.
     */
    public void markFooter() {
        hasFooter = true;
    }

    /**
     * Does nothing before a month header has been bound.
     */
    public void setLeftArrowVisible(boolean visible) {
        if(leftArrow == null) return;
        if(visible) {
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the given pixel value plus 42dp in pixels; it applies to headers and the first row
     * from their next bind.
     */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding + CommonUtils.dpToPx(activity, 42d);
    }

    public void setRightArrowVisible(boolean visible) {
        if(rightArrow == null) return;
        if(visible) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the schedule and the shared remaining time, and starts the day handler only when this
     * adapter has one and time remains. Arrows are not refreshed here; they follow the schedule at
     * the next month-header bind or updateArrows call.
     */
    public void setSchedule(ScheduleInfo schedule, long remainingMillis) {
        this.schedule = schedule;
        this.remainingMillis = remainingMillis;

        if (remainingMillis > 0 && dayHandler != null) {
            dayHandler.start();
        }
    }

    /**
     * Starts the clock handler only for type 1 adapters with time left; a zero or negative value
     * is stored without starting ticks or redrawing.
     */
    public void setRemainingTime(long millis) {
        remainingMillis = millis;
        if (remainingMillis > 0 && countdownHandler != null) {
            countdownHandler.start();
        }
    }
}
