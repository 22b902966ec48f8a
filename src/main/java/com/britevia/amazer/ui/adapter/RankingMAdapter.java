/*
 * Renders a ranking list in a RecyclerView and picks a row layout from each RankingInfo's type
 * code: four kinds of header, a single-entry row, a paired row for the second and third entries,
 * and a default row for everything else. Header binders copy their arrow and timer views into
 * adapter fields, so that setArrow, setScheduleData and setTodayDelayData can later update
 * whichever header was bound last. The constructor's layoutType picks at most one Handler
 * countdown. That countdown takes a second off the shared mRemainTime on each tick and redraws.
 * Clicks go to the RankingCallback given to setCallback, which must be set before rows can be
 * clicked.
 */
package com.britevia.amazer.ui.adapter;

import com.klinker.android.link_builder.Link;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.RankingInfo;

import java.util.List;
import java.util.regex.Pattern;

public class RankingMAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes. getItemViewType returns them and onCreateViewHolder matches them; a code
     * that matches no branch there gets the top-other layout.
     */
    private static final int ITEM_TYPE_TOP1 = 101;
    private static final int ITEM_TYPE_TOP2 = 102;
    private static final int ITEM_TYPE_TOP4UP = 120;

    /**
     * Inflates the today header, whose countdown is drawn by setTodayTimerData.
     */
    private static final int ITEM_TYPE_HEADER_DELAY = 121;
    private static final int ITEM_TYPE_HEADER_YESTERDAY = 122;            //일간랭킹 헤더
    private static final int ITEM_TYPE_HEADER_MONTHLY = 123;              //월간헤더
    private static final int ITEM_TYPE_HEADER_WEEKEND_NOW = 124;          //주간랭킹(진행중)

    Activity mContext;
    Fragment fragment;

    RecyclerView listView;

    /**
     * Arrows from the most recently bound monthly header. Both stay null until one is bound, and
     * setLeftArrow and setRightArrow then do nothing.
     */
    private ImageView mLeftArrow;
    private ImageView mRightArrow;

    /**
     * Timer views shared by the today and week-now headers; whichever was bound last owns them.
     * Only the week-now binder sets mTodayDay.
     */
    private TextView mTodayDay;
    private TextView mTodayHour;
    private TextView mTodayMinute;
    private TextView mTodaySecond;
    private LinearLayout mTimerLayout;

    LinearLayoutManager layoutManager;
    Link mentions;

    List<RankingInfo> items;

    private DisplayImageOptions mDisplayImageOptions;

    /**
     * Top padding in pixels for headers and the first row. The constructor turns the initial 91
     * into 91 dp, and setReturnHeight replaces it.
     */
    private int mReturnHeight = 91;

    /**
     * Remaining countdown in milliseconds, shared by both handlers and reduced by 1000 on each
     * tick.
     */
    private long mRemainTime;
    /**
     * When true, a handler stops rescheduling after its current tick. It starts true for layout
     * types other than 1 and 3.
     */
    private boolean mExit;
    /**
     * Current schedule index and schedule count that setArrow uses to pick which arrows to show.
     */
    private int mNowScheduleIndex = 0;
    private int mTotalSchduleSize = 0;

    /**
     * The constructor creates at most one of these, so the null checks in the binders and setters
     * decide which countdown can run.
     */
    private TodayTimerHandler mTodayTimeHandler;
    private WeekNowTimerHandler mWeekNowTimeHandler;

    public RankingMAdapter(Activity context) {
        mContext = context;
    }

    public RankingMAdapter(Activity context, List<RankingInfo> items, Fragment fragment, LinearLayoutManager layoutManager, RecyclerView listView, int layoutType) {
        mContext = context;
        this.fragment = fragment;
        this.listView = listView;

        this.items = items;
        this.layoutManager = layoutManager;
        // Replaces the raw 91 with its pixel size for this screen, so padding stays the same in dp
        // across densities.
        mReturnHeight = CommonUtils.dpToPx(mContext, 91.0);

        // Image options with a memory cache, full ARGB_8888 colour and a loading placeholder
        // drawable.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.showImageOnLoading(R.drawable.bg_loading_image);
        mDisplayImageOptions  = builder.build();

        // Matches '#' followed by 1 to 15 word characters, such as "#dance". It is coloured, not
        // underlined, and shows no press highlight.
        mentions = new Link(Pattern.compile("#\\w{1,15}"));
        mentions.setTextColor(Color.parseColor("#00BCD4"));
        mentions.setUnderlined(false);
        mentions.setHighlightAlpha(0.0f);

        // Type 1 runs the today countdown and type 3 the week-now countdown. Any other value sets
        // mExit, so neither handler exists to tick.
        if (layoutType == 1) {
            mTodayTimeHandler = new TodayTimerHandler();
        } else if (layoutType == 3) {
            mWeekNowTimeHandler = new WeekNowTimerHandler();
        } else {
            mExit = true;
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the binding methods are never reached.
        return (items == null) ? 0 : items.size();
    }

    /**
     * Returns the view type of the item at the given position.
     */
    @Override
    public int getItemViewType(int position) {
        // Any other type passes through unchanged and must be one of the header codes or fall to
        // the default layout.
        if (items.get(position).getType() == ITEM_TYPE_TOP1) {
            return ITEM_TYPE_TOP1;
        } else if (items.get(position).getType() == ITEM_TYPE_TOP2) {
            return ITEM_TYPE_TOP2;
        } else if (items.get(position).getType() == ITEM_TYPE_TOP4UP) {
            return ITEM_TYPE_TOP4UP;
        }
        // For example, type 122 returns 122 and gets the yesterday header, while 130 matches no
        // branch in onCreateViewHolder and gets the top-other row.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder is a distinct class, so at most one branch runs. Top1 and TopOther holders
        // both end in onDateSet through the overloads.
        if (holder instanceof TodayHeaderHolder) {
            onBindHeaderTodayViewHolders((TodayHeaderHolder) holder, position);
        } else if(holder instanceof YesterdayHeaderHolder) {
            onBindHeaderYesterDayViewHolders((YesterdayHeaderHolder) holder, position);
        } else if(holder instanceof MonthlyHeaderHolder) {
            onBindHeaderMonthlyViewHolders((MonthlyHeaderHolder) holder, position);
        } else if(holder instanceof WeekNowHeaderHolder) {
            onBindHeaderWeekNowViewHolders((WeekNowHeaderHolder) holder, position);
        } else if(holder instanceof Top1ViewHolder) {
            onBindViewHolders((Top1ViewHolder) holder, position);
        } else if(holder instanceof TopOtherViewHolder) {
            onBindViewHolders((TopOtherViewHolder) holder, position);
        } else if(holder instanceof Top2ViewHolder) {
            onBindViewHolders((Top2ViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The final else covers ITEM_TYPE_TOP4UP and every unlisted code.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == ITEM_TYPE_HEADER_DELAY) {
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_m_ranking_header_today, viewGroup, false);
            viewHolder = new TodayHeaderHolder(v1);
        } else if(viewType == ITEM_TYPE_HEADER_YESTERDAY) {
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_m_ranking_header_yesterday, viewGroup, false);
            viewHolder = new YesterdayHeaderHolder(v1);
        } else if(viewType == ITEM_TYPE_HEADER_MONTHLY) {
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_m_ranking_header_monthly, viewGroup, false);
            viewHolder = new MonthlyHeaderHolder(v1);
        } else if(viewType == ITEM_TYPE_HEADER_WEEKEND_NOW) {
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_m_ranking_header_week_now, viewGroup, false);
            viewHolder = new WeekNowHeaderHolder(v1);
        } else if(viewType == ITEM_TYPE_TOP1) {
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_m_ranking_top1, viewGroup, false);
            viewHolder = new Top1ViewHolder(v1, viewType);
        } else if(viewType == ITEM_TYPE_TOP2) {
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_m_ranking_top2, viewGroup, false);
            viewHolder = new Top2ViewHolder(v1, viewType);
        } else {
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_m_ranking_top_other, viewGroup, false);
            viewHolder = new TopOtherViewHolder(v1, viewType);
        }

        return viewHolder;
    }

    /**
     * Header with a month label and two arrows for moving between schedules.
     */
    class MonthlyHeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        ImageView leftArrow;
        ImageView rightArrow;
        TextView monthText;

        public MonthlyHeaderHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.layout_root);
            leftArrow = itemView.findViewById(R.id.iv_left_arrow);
            rightArrow = itemView.findViewById(R.id.iv_right_arrow);
            monthText = itemView.findViewById(R.id.tv_month);
        }
    }

    /**
     * Stores this header's arrows in the adapter fields so setArrow can change them later,
     * forwards arrow clicks to the callback, and then reapplies arrow visibility for the current
     * index.
     */
    private void onBindHeaderMonthlyViewHolders(MonthlyHeaderHolder holder, int position) {
        // Shifts the header content down by mReturnHeight pixels.
        holder.rootLayout.setPadding(0, mReturnHeight, 0, 0);
        holder.monthText.setText(items.get(position).getName());

        mLeftArrow = holder.leftArrow;
        mRightArrow = holder.rightArrow;

        holder.leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onPreviousSchedule();
            }
        });

        holder.rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onNextSchedule();
            }
        });

        // A recycled or rebound header would otherwise keep the arrow visibility it was inflated
        // with.
        setArrow(mNowScheduleIndex);
    }

    /**
     * Header with a countdown of hours, minutes and seconds.
     */
    class TodayHeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        LinearLayout timerLayout;
        TextView hourText;
        TextView minuteText;
        TextView secondText;

        public TodayHeaderHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.layout_root);
            timerLayout = itemView.findViewById(R.id.layout_timer);
            hourText = itemView.findViewById(R.id.tv_hour);
            minuteText = itemView.findViewById(R.id.tv_minute);
            secondText = itemView.findViewById(R.id.tv_second);
        }
    }

    /**
     * Captures the timer views for the handler. If a countdown is running it draws the current
     * value at once, so a rebound header does not stay blank until the next tick.
     */
    private void onBindHeaderTodayViewHolders(TodayHeaderHolder holder, int position) {
        holder.rootLayout.setPadding(0, mReturnHeight, 0, 0);

        mTodayHour = holder.hourText;
        mTodayMinute = holder.minuteText;
        mTodaySecond = holder.secondText;
        mTimerLayout = holder.timerLayout;

        if (mRemainTime > 0 && mTodayTimeHandler != null) {
            setTodayTimerData();
        }
    }

    /**
     * 마감 타이머
     */
    private void setTodayTimerData() {
        // Splits milliseconds into hours, minutes and seconds. For example, 3,725,000 ms gives 1
        // h, then 125,000 / 60,000 = 2 min, then 5,000 / 1000 = 5 s, shown as "01", "02", "05".
        // Hours do not wrap at 24, and %02d only sets a minimum width, so 100 hours shows "100".
        long sec = 1000;
        long min = sec * 60;
        long hour = min * 60;

        long remainHour = mRemainTime / hour;
        long remainMin = (mRemainTime - (hour * remainHour)) / min;
        long remainSec = (mRemainTime - (hour * remainHour) - (min * remainMin)) / sec;

        String strHour = String.format("%02d", remainHour);
        String strMin = String.format("%02d", remainMin);
        String strSec = String.format("%02d", remainSec);

        // mTimerLayout is set in the same binder as these views, so it is present whenever they
        // are. The timer layout only becomes visible once a value is drawn.
        if (mTodayHour != null && mTodayMinute != null && mTodaySecond != null) {
            mTimerLayout.setVisibility(View.VISIBLE);
            mTodayHour.setText(strHour);
            mTodayMinute.setText(strMin);
            mTodaySecond.setText(strSec);
        }
    }

    /**
     * 주간랭킹(진행중) 남은 시간 타이머
     */
    class WeekNowTimerHandler extends Handler {
        /**
         * Each tick subtracts one second. It stops without redrawing once the value goes negative;
         * otherwise it redraws and queues the next tick unless mExit is set. With 2500 ms: 1500 is
         * drawn, then 500 (shown as 00s), then -500 stops the chain. The no-argument Handler
         * constructor ties these ticks to the looper of the thread that built the adapter.
         */
        @Override
        public void handleMessage(Message msg) {

            mRemainTime -= 1000;

            if (mRemainTime < 0) {
                return;
            }

            setData();

            if (!mExit) {
                sendEmptyMessageDelayed(0, 1000);
            }
        }

        /**
         * Draws at once, removes any pending tick so two chains never run together, and then
         * queues the next tick. The first tick is queued even when mExit is true, but that tick
         * will not reschedule.
         */
        public void restartWeekNowTimer() {
            setData();
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * 타이머
     */
    private void setData() {
        // Same split as setTodayTimerData with a day field added. For example, 90,061,000 ms gives
        // 1 day (86,400,000), then 1 h, 1 min and 1 s, shown as "1", "01", "01", "01". Days are
        // not zero-padded.
        long sec = 1000;
        long min = sec * 60;
        long hour = min * 60;
        long day = hour * 24;

        long remainDay = mRemainTime / day;
        long remainHour = (mRemainTime - (day * remainDay)) / hour;
        long remainMin = (mRemainTime - (day * remainDay) - (hour * remainHour)) / min;
        long remainSec = (mRemainTime - (day * remainDay) - (hour * remainHour) - (min * remainMin)) / sec;

        String strHour = String.format("%02d", remainHour);
        String strMin = String.format("%02d", remainMin);
        String strSec = String.format("%02d", remainSec);

        // mTodayDay is only set by the week-now binder, so nothing is drawn until a week-now
        // header has been bound.
        if (mTodayDay  != null && mTodayHour != null && mTodayMinute != null && mTodaySecond != null) {
            mTimerLayout.setVisibility(View.VISIBLE);
            mTodayDay.setText(remainDay + "");
            mTodayHour.setText(strHour);
            mTodayMinute.setText(strMin);
            mTodaySecond.setText(strSec);
        }
    }

    /**
     * 오늘딜레이 타이머
     */
    class TodayTimerHandler extends Handler {
        /**
         * Same tick pattern as the week-now handler, drawn through setTodayTimerData without a day
         * field.
         */
        @Override
        public void handleMessage(Message msg) {

            mRemainTime -= 1000;

            if (mRemainTime < 0) {
                return;
            }

            setTodayTimerData();

            if (!mExit) {
                sendEmptyMessageDelayed(0, 1000);
            }
        }

        /**
         * Redraws, clears any pending tick and queues a fresh one, so repeated calls keep a single
         * one-second chain.
         */
        public void restartTodayTimer() {
            setTodayTimerData();
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Week-now header with a day-based countdown and only a left arrow.
     */
    class WeekNowHeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        LinearLayout timerLayout;
        TextView dayText;
        TextView hourText;
        TextView minuteText;
        TextView secondText;
        ImageView leftArrow;

        public WeekNowHeaderHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.layout_root);
            timerLayout = itemView.findViewById(R.id.layout_timer);
            dayText = itemView.findViewById(R.id.tv_day);
            hourText = itemView.findViewById(R.id.tv_hour);
            minuteText = itemView.findViewById(R.id.tv_minute);
            secondText = itemView.findViewById(R.id.tv_second);
            leftArrow = itemView.findViewById(R.id.iv_left_arrow);
        }
    }

    /**
     * Claims the shared timer views, including the day view that setData needs, and draws at once
     * if a week-now countdown is active.
     */
    private void onBindHeaderWeekNowViewHolders(WeekNowHeaderHolder holder, int position) {
        holder.rootLayout.setPadding(0, mReturnHeight, 0, 0);

        mTodayDay = holder.dayText;
        mTodayHour = holder.hourText;
        mTodayMinute = holder.minuteText;
        mTodaySecond = holder.secondText;
        mTimerLayout = holder.timerLayout;

        // This arrow is not stored in mLeftArrow, so setArrow never changes its visibility.
        holder.leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onPreviousSchedule();
            }
        });

        if (mRemainTime > 0 && mWeekNowTimeHandler != null) {
            setData();
        }
    }

    /**
     * Header showing a title taken from the row item's name.
     */
    class YesterdayHeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView titleText;

        public YesterdayHeaderHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.layout_root);
            titleText = itemView.findViewById(R.id.tv_top_title);
        }
    }

    private void onBindHeaderYesterDayViewHolders(YesterdayHeaderHolder holder, int position) {
        holder.rootLayout.setPadding(0, mReturnHeight, 0, 0);
        holder.titleText.setText(items.get(position).getName());
    }

    /*
      1등, 그 외 순위 base class
    */
    class RankingItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout rootLayout;
        ImageView avatarImage;
        ImageView countryImage;
        TextView nameText;
        TextView pointText;
        TextView videoCountText;
        TextView rankText;

        /**
         * rankText stays null when the inflated layout has no tv_rank view, because findViewById
         * returns null for an id it cannot find.
         */
        public RankingItemHolder(View itemView, int viewType) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.layout_root);
            avatarImage = itemView.findViewById(R.id.iv_img);
            countryImage = itemView.findViewById(R.id.iv_country);
            nameText = itemView.findViewById(R.id.tv_name);
            pointText = itemView.findViewById(R.id.tv_point);
            videoCountText = itemView.findViewById(R.id.tv_video_count);

            try {
                rankText = (TextView) itemView.findViewById(R.id.tv_rank);
            } catch (Exception e) {

            }
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Top1 and TopOther holders differ only in the layout that onCreateViewHolder inflates for
     * them.
     */
    class Top1ViewHolder extends RankingItemHolder {

        public Top1ViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * Both single-entry overloads share onDateSet.
     */
    private void onBindViewHolders(Top1ViewHolder holder, int position) {
        onDateSet(holder, position);
    }

    class TopOtherViewHolder extends RankingItemHolder {

        public TopOtherViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    private void onBindViewHolders(TopOtherViewHolder holder, int position) {
        onDateSet(holder, position);
    }

    /**
     * Fills a single-entry row. Each field is written in both branches so that a recycled holder
     * never shows the previous row's values.
     */
    private void onDateSet(RankingItemHolder holder, int position) {
        int padding = 0;

        RankingInfo item = items.get(position);

        // A null item returns early and leaves whatever the holder showed before.
        if (item == null) {
            return;
        }

        // Position 0 gets the header gap. Otherwise the top 1 and top 2 types get no top gap, and
        // all others get 15 dp.
        if (position == 0) {
            holder.rootLayout.setPadding(0, mReturnHeight, 0, 0);
        } else {
            if (item.getType() == ITEM_TYPE_TOP1
                    || item.getType() == ITEM_TYPE_TOP2) {
                padding = CommonUtils.dpToPx(mContext, 0.0);
            } else {
                padding = CommonUtils.dpToPx(mContext, 15.0);
            }
            holder.rootLayout.setPadding(0, padding, 0, 0);
        }

        if (!TextUtils.isEmpty(item.getName())) {
            holder.nameText.setText(item.getName());
        } else {
            holder.nameText.setText("");
        }

        // Loads the avatar at 100 by 100 pixels. An empty URL loads a fixed default image instead
        // of clearing the view.
        if (!TextUtils.isEmpty(item.getProfileImgUrl())) {
            Glide.with(mContext).load(item.getProfileImgUrl()).apply(new RequestOptions().<Drawable>override(100, 100)).into(holder.avatarImage);
        } else {
            Glide.with(mContext).load("https://cdn.photos.example/up/default.png").apply(new RequestOptions().<Drawable>override(100, 100)).into(holder.avatarImage);
        }

        if (!TextUtils.isEmpty(item.getCountryImgUrl())) {
            // The country value is passed to CountryFinder, which supplies the flag drawable.
            holder.countryImage.setImageDrawable(com.sithagi.countrycodepicker.CountryFinder.getFlagDrawable(mContext, item.getCountryImgUrl()));
        } else {
            holder.countryImage.setImageBitmap(null);
        }

        // A value of -1 or below means no value and leaves the text blank. Otherwise the decimal
        // string is passed to formatWithCommas.
        if (item.getRank_point() > -1) {
            holder.pointText.setText(CommonUtils.formatWithCommas(item.getRank_point() + ""));
        } else {
            holder.pointText.setText("");
        }

        // The follow count is written into the video-count view.
        if (item.getFollow_count() > -1) {
            holder.videoCountText.setText(CommonUtils.formatWithCommas(item.getFollow_count() + ""));
        } else {
            holder.videoCountText.setText("");
        }

        //순위 (tv_rank 가 없는 레이아웃도 있다)
        try {
            // When rankText is null, setText throws a NullPointerException that the catch absorbs,
            // so rows without a rank view skip the rank.
            if (item.getRank() > -1) {
                holder.rankText.setText(item.getRank() + "");
            } else {
                holder.rankText.setText("");
            }
        } catch (Exception e) {

        }

        //프로필 이미지 클릭
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when the row was bound, with type 1 for an avatar
                // click.
                mCallback.onItemClick(position, item, 1);

            }
        });
    }

    /**
     * Null until setCallback is called. The click listeners call it without a check.
     */
    RankingCallback mCallback;
    public void setCallback(RankingCallback callback) {
        mCallback = callback;
    }

    /**
     * Receives avatar clicks with their row and entry, and arrow clicks for the previous or next
     * schedule.
     */
    public interface RankingCallback {
        void onItemClick(int position, RankingInfo item, int type);
        void onPreviousSchedule();
        void onNextSchedule();
    }


    /**
     * One row holding two slots, one for the second-place entry and one for the third.
     */
    class Top2ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout top2Layout;
        ImageView top2Image;
        ImageView top2Country;
        TextView top2Name;
        TextView top2Point;
        TextView top2VideoCount;

        LinearLayout top3Layout;
        ImageView top3Image;
        ImageView top3Country;
        TextView top3Name;
        TextView top3Point;
        TextView top3VideoCount;


        public Top2ViewHolder(View itemView, int viewType) {
            super(itemView);
            top2Layout = itemView.findViewById(R.id.lay_top2);
            top2Image = itemView.findViewById(R.id.iv_img_top2);
            top2Country = itemView.findViewById(R.id.iv_country_top2);
            top2Name = itemView.findViewById(R.id.tv_name_top2);
            top2Point = itemView.findViewById(R.id.tv_point_top2);
            top2VideoCount = itemView.findViewById(R.id.tv_video_count_top2);

            top3Layout = itemView.findViewById(R.id.lay_top3);
            top3Image = itemView.findViewById(R.id.iv_img_top3);
            top3Country = itemView.findViewById(R.id.iv_country_top3);
            top3Name = itemView.findViewById(R.id.tv_name_top3);
            top3Point = itemView.findViewById(R.id.tv_point_top3);
            top3VideoCount = itemView.findViewById(R.id.tv_video_count_top3);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * The local items shadows the list field. A null row or missing top2 data returns early and
     * leaves the holder's old content in place.
     */
    private void onBindViewHolders(Top2ViewHolder holder, int position) {
        RankingInfo items = this.items.get(position);

        if (items == null) {
            return;
        }

        if (items.getTop2Data() == null) {
            return;
        }

        onDateSetTop2A3(2, holder, position, items.getTop2Data());

        // INVISIBLE keeps the empty third slot's space, so the second slot does not move.
        if (items.getTop3Data() == null) {
            holder.top3Layout.setVisibility(View.INVISIBLE);
        } else {
            holder.top3Layout.setVisibility(View.VISIBLE);
            onDateSetTop2A3(3, holder, position, items.getTop3Data());
        }
    }

    /**
     * Type 2 fills the second-place slot and type 3 the third. Any other type writes nothing.
     * Unlike onDateSet, an empty profile URL clears the image instead of loading a default.
     */
    private void onDateSetTop2A3(int type, Top2ViewHolder holder, int position, RankingInfo data) {

        if (data == null) {
            return;
        }

        if (type == 2) {
            if (!TextUtils.isEmpty(data.getName())) {
                holder.top2Name.setText(data.getName());
            } else {
                holder.top2Name.setText("");
            }

            if (!TextUtils.isEmpty(data.getProfileImgUrl())) {
                Glide.with(mContext).load(data.getProfileImgUrl()).apply(new RequestOptions().<Drawable>override(100, 100)).into(holder.top2Image);
            } else {
                holder.top2Image.setImageBitmap(null);
            }

            if (!TextUtils.isEmpty(data.getCountryImgUrl())) {
                holder.top2Country.setImageDrawable(com.sithagi.countrycodepicker.CountryFinder.getFlagDrawable(mContext, data.getCountryImgUrl()));
            } else {
                holder.top2Country.setImageBitmap(null);
            }

            if (data.getRank_point() > -1) {
                holder.top2Point.setText(CommonUtils.formatWithCommas(data.getRank_point() + ""));
            } else {
                holder.top2Point.setText("");
            }

            if (data.getFollow_count() > -1) {
                holder.top2VideoCount.setText(CommonUtils.formatWithCommas(data.getFollow_count() + ""));
            } else {
                holder.top2VideoCount.setText("");
            }

            // Passes the nested entry's data together with the position of the row that contains
            // it.
            holder.top2Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onItemClick(position, data, 1);
                }
            });
        } else if (type == 3) {
            if (!TextUtils.isEmpty(data.getName())) {
                holder.top3Name.setText(data.getName());
            } else {
                holder.top3Name.setText("");
            }

            if (!TextUtils.isEmpty(data.getProfileImgUrl())) {
                Glide.with(mContext).load(data.getProfileImgUrl()).apply(new RequestOptions().<Drawable>override(100, 100)).into(holder.top3Image);
            } else {
                holder.top3Image.setImageBitmap(null);
            }

            if (!TextUtils.isEmpty(data.getCountryImgUrl())) {
                holder.top3Country.setImageDrawable(com.sithagi.countrycodepicker.CountryFinder.getFlagDrawable(mContext, data.getCountryImgUrl()));
            } else {
                holder.top3Country.setImageBitmap(null);
            }

            if (data.getRank_point() > -1) {
                holder.top3Point.setText(CommonUtils.formatWithCommas(data.getRank_point() + ""));
            } else {
                holder.top3Point.setText("");
            }

            if (data.getFollow_count() > -1) {
                holder.top3VideoCount.setText(CommonUtils.formatWithCommas(data.getFollow_count() + ""));
            } else {
                holder.top3VideoCount.setText("");
            }

            holder.top3Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same callback as the second slot, passing the third entry's data.
                    mCallback.onItemClick(position, data, 1);
                }
            });
        }

    }

    /**
     * Only stops rescheduling. Setting it back to false does not restart a stopped countdown;
     * setScheduleData or setTodayDelayData restarts it.
     */
    public void setExit(boolean exit) {
        mExit = exit;
    }

    /**
     * The right arrow is hidden at index 0, and the left arrow is shown while index < total - 1.
     * For example, with total 3, index 0 shows only the left arrow and index 2 only the right.
     * With total still 0, the left arrow is hidden.
     */
    public void setArrow(int nowScheduleIndex) {
        mNowScheduleIndex = nowScheduleIndex;

        if (mNowScheduleIndex == 0) {
            setRightArrow(false);
        } else {
            setRightArrow(true);
        }

        if (mNowScheduleIndex < (mTotalSchduleSize - 1)) {
            setLeftArrow(true);
        } else {
            setLeftArrow(false);
        }
    }

    /**
     * Returns early until a monthly header has been bound. INVISIBLE keeps the arrow's space in
     * the layout.
     */
    public void setLeftArrow(boolean enable) {
        if (mLeftArrow == null) {
            return;
        }

        mLeftArrow.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightArrow(boolean enable) {
        if (mRightArrow == null) {
            return;
        }

        mRightArrow.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Stores the schedule state but does not call setArrow. The new remaining time only starts a
     * countdown if it is positive and the week-now handler exists.
     */
    public void setScheduleData(int nowScheduleIndex, int totalSchduleSize, long remainTime) {
        mNowScheduleIndex = nowScheduleIndex;
        mTotalSchduleSize = totalSchduleSize;
        mRemainTime = remainTime;

        if (mRemainTime > 0 && mWeekNowTimeHandler != null) {
            mWeekNowTimeHandler.restartWeekNowTimer();
        }
    }

    /**
     * The countdown restarts only in today mode and only with a positive time. Otherwise the value
     * is just stored.
     */
    public void setTodayDelayData(long remainTime) {
        mRemainTime = remainTime;
        if (mRemainTime > 0 && mTodayTimeHandler != null) {
            mTodayTimeHandler.restartTodayTimer();
        }
    }

    /**
     * Adds 42 dp to the given pixel height. No rows are re-bound here, so only rows bound later
     * get the new padding.
     */
    public void setReturnHeight(int height) {
        mReturnHeight = height + CommonUtils.dpToPx(mContext, 42.0);
    }
}
