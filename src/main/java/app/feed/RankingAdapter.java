/*
 * Renders a ranking screen in a RecyclerView, where each RankingInfo's type picks its row: a
 * header (view types 121 to 124), a first-place row (101), a second-and-third-place row (102), or
 * a regular rank row. Binding a header copies its arrow and countdown views into adapter fields,
 * and setPage, the arrow setters and the countdown handlers then act on whichever header was bound
 * last. setDayCountdown or setHourCountdown loads remainingMillis and starts a one-second Handler
 * tick that decrements it and redraws the timer. Taps on profile images and header arrows go to
 * OnRankingClickListener.
 */
package app.feed;

import android.app.Activity;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.RankingInfo;
import com.sithagi.countrycodepicker.CountryFinder;

import java.util.List;
import java.util.regex.Pattern;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // data object
    List<RankingInfo> items;

    // etc
    Activity activity;
    /**
     * Styles hashtags, meaning a '#' followed by one to fifteen word characters, in a cyan colour
     * with no underline and no tap highlight.
     */
    private com.klinker.android.link_builder.Link hashtagStyler;
    OnRankingClickListener listener;

    // next or prev Arrow
    private ImageView prevArrow, nextArrow;

    // countdown timer
    private  TextView dayText, hourText, minuteText, secondText;
    /**
     * timerLayout and the day, hour, minute and second views above point at the last bound today
     * or week header; they stay null until one is bound.
     */
    private LinearLayout timerLayout;
    /**
     * Milliseconds left on the active countdown. Both handlers and both update methods share this
     * value, and each tick lowers it by 1000.
     */
    private long remainingMillis;
    /**
     * Top padding in pixels for header rows and the first list row. The constructor replaces the
     * 91 with 91 dp converted to pixels, and setHeaderPadding overrides it later.
     */
    private int headerPadding=91;
    /**
     * Used by setPage to decide arrow visibility; pageCount is only set by setDayCountdown and
     * stays 0 otherwise.
     */
    private int page=0, pageCount=0;

    /**
     * At most one handler exists, chosen by the constructor's type; the other stays null, and the
     * start and redraw calls check for that.
     */
    private HourCountdownHandler hourTimer;
    private DayCountdownHandler dayTimer;
    /**
     * When true, a tick still decrements and redraws once but schedules no further tick.
     */
    private boolean paused;

    public RankingAdapter(Activity activity, List<RankingInfo> items, Fragment fragment,
                                             LinearLayoutManager layoutManager, RecyclerView recyclerView,
                                             int type) {
        // The type argument decides the countdown: 1 creates only the hour handler, 3 only the day
        // handler, and any other value creates neither and sets paused.
        this.activity = activity;
        this.items = items;
        // Converted once here using the activity's display density; rows bound before
        // setHeaderPadding is called use this value.
        headerPadding = CommonUtils.dpToPx(activity, (double)91);

        new DisplayImageOptions.Builder().cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.bg_loading_image)
                .build();

        hashtagStyler = new com.klinker.android.link_builder.Link(Pattern.compile("#\\w{1,15}"));
        hashtagStyler.setTextColor(Color.parseColor("#00BCD4"));
        hashtagStyler.setUnderlined(false);
        hashtagStyler.setHighlightAlpha(0);

        // the header type decides which countdown runs
        if( type == 1){
            // Today
            this.hourTimer = new HourCountdownHandler();
        }else if( type == 3){
            // Week Now
            this.dayTimer = new DayCountdownHandler();
        }else
            // paused
            paused=true;
    }

    /***************************************  bind views  ***************************************/
    // monthly
    private void bindMonthHeader(MonthHeaderHolder holder, int position) {
        // Padding is reapplied on every bind, so a changed headerPadding shows once the header is
        // rebound.
        holder.rootLayout.setPadding(0, this.headerPadding, 0,0);

        RankingInfo info = items.get(position);
        holder.monthText.setText(info.getName());

        // Stored so that setPage and the arrow setters, which can be called from outside, can
        // change the arrows' visibility later.
        this.prevArrow = holder.leftArrow;
        this.nextArrow = holder.rightArrow;
        // Arrow taps only notify the listener; page is not changed here.
        holder.leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( listener != null)
                    listener.onPrevClicked();
            }
        });
        holder.rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( listener != null)
                    listener.onNextClicked();
            }
        });

        /*복원*/
        setPage(page);
    }

    // Today header
    private void bindTodayHeader(TodayHeaderHolder holder, int position) {
       holder.rootLayout.setPadding(0, this.headerPadding, 0,0);
       // These views become the targets of updateHourCountdown, so rebinding a new header
       // redirects the running timer to it.
       this.hourText = holder.hourText;
       this.minuteText = holder.minuteText;
       this.secondText = holder.secondText;
       this.timerLayout =holder.timerLayout;

       // Draws the current value immediately on rebind rather than waiting up to a second for the
       // next tick; this is skipped once time is used up or when no hour handler exists.
       if( this.remainingMillis>0 && this.hourTimer!=null)
           updateHourCountdown();
    }

    // Week Now header
    private void bindWeekHeader(WeekHeaderHolder holder, int position) {
        holder.rootLayout.setPadding(0, this.headerPadding, 0,0);
        // These views become the targets of updateDayCountdown.
        this.dayText = holder.dayText;
        this.hourText = holder.hourText;
        this.minuteText = holder.minuteText;
        this.secondText = holder.secondText;
        this.timerLayout =holder.timerLayout;

        // Only the left arrow gets a listener in this header, and it is not stored in prevArrow,
        // so setPage does not change its visibility.
        holder.leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( listener != null)
                    listener.onPrevClicked();
            }
        });

        // Redraws immediately on rebind, under the same conditions as the today header.
        if( this.remainingMillis>0 && this.dayTimer!=null)
            updateDayCountdown();
    }

    // Yesterday header
    private void bindYesterdayHeader(YesterdayHeaderHolder holder, int position) {
        holder.rootLayout.setPadding(0, this.headerPadding, 0,0);
        // The yesterday header shows the entry's name as its title.
        RankingInfo info= this.items.get(position);
        holder.titleText.setText(info.getName());
    }
    /************************************************************************************************/


    // normal user rank
    private void bindOtherRow(OtherRankHolder holder, int position) {
        // Regular rows and first-place rows share bindRankRow and differ only in the inflated
        // layout.
        bindRankRow(holder, position);
    }

    // 1st rank
    private void bindTop1Row(Top1Holder holder, int position) {
        bindRankRow(holder, position);
    }

    // 2nd, 3rd rank
    private void bindTop2Row(Top2Holder holder, int position) {
        // A null entry or missing second-place data returns before any view is touched.
        RankingInfo info= this.items.get(position);
        if( info == null )
            return;

        if( info.getTop2Data() == null )
            return;

        // top 2
        bindTopUser(2, holder, position, info.getTop2Data());

        // top 3
        if( info.getTop3Data() == null )
            holder.top3Layout.setVisibility(View.INVISIBLE);
        else {
            // Made visible again on each bind with third-place data, because a recycled row may
            // have been hidden by the INVISIBLE branch, which hides the block but keeps its space.
            holder.top3Layout.setVisibility(View.VISIBLE);
            bindTopUser(3, holder, position, info.getTop3Data());
        }
    }


    // shared binding for top1 and other rows
    private void bindRankRow(RankHolder holder, int position) {
        // Fills a row's padding, name, picture, flag, points, count and rank from the entry,
        // clearing each field whose value is missing so recycled rows show nothing stale.
        RankingInfo info= this.items.get(position);
        if( info == null)
            return;

        // The first list row gets headerPadding. After that, types 101 and 102 get 0 dp, and every
        // other row gets 15 dp converted through dpToPx.
        if (position == 0) {
            holder.rootLayout.setPadding(0, this.headerPadding, 0,0);
        } else {
            if( info.getType() == 101 || info.getType() == 102)
                holder.rootLayout.setPadding(0, CommonUtils.dpToPx(activity, 0), 0,0);
            else
                holder.rootLayout.setPadding(0, CommonUtils.dpToPx(activity, 15), 0,0);
        }

        ///////////////////////////// set data
        if( !TextUtils.isEmpty(info.getName()))
            holder.nameText.setText(info.getName());
        else
            holder.nameText.setText("");

        // profile image
        if( !TextUtils.isEmpty(info.getProfileImgUrl())) {
            // Glide loads and resizes the picture to 100 by 100 pixels. An empty URL loads a fixed
            // default picture instead, so the row never keeps a previous user's image.
            String imgUrl = info.getProfileImgUrl();
            Glide.with(activity).load(imgUrl).apply(new RequestOptions().override(100, 100)).into(holder.profileImage);
        }else {
            String imgUrl = "https://cdn.example/up/default.png";
            Glide.with(activity).load(imgUrl).apply(new RequestOptions().override(100, 100)).into(holder.profileImage);
        }

        // country
        if( !TextUtils.isEmpty(info.getCountryImgUrl())) {
            // The country value is passed to CountryFinder to obtain a flag drawable; an empty
            // value clears the image.
            String countryImgUrl= info.getCountryImgUrl();
            holder.countryImage.setImageDrawable(CountryFinder.getFlagDrawable(activity, countryImgUrl));
        }else {
            // 없는 경우 null
            holder.countryImage.setImageBitmap(null);
        }

        // points
        if (info.getRank_point() > -1)
            holder.pointText.setText(CommonUtils.formatWithCommas(info.getRank_point() + ""));
        else {
            // A point value of -1 or lower shows blank; otherwise its decimal string, for example
            // 1234 becoming "1234", goes through CommonUtils.formatWithCommas. The follow count
            // below is shown the same way in the video count view.
            holder.pointText.setText("");
        }

        // video count
        if (info.getFollow_count() > -1)
            holder.videoCountText.setText(CommonUtils.formatWithCommas(info.getFollow_count() + ""));
        else
            holder.videoCountText.setText("");

        // rank position
        try {
            // A negative rank shows blank. If the layout has no tv_rank view, rankText is null,
            // and the NullPointerException from setText is swallowed by the empty catch.
            if (info.getRank() > -1)
                holder.rankText.setText(info.getRank() + "");
            else
                holder.rankText.setText("");
        } catch(Exception ignored) {
        }

        // click
        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( listener!=null) {
                    // Passes -1 as topIndex, which marks a tap from a regular or first-place row.
                    listener.onItemClicked(position, info, -1);
                }
            }
        });
    }

    // top user
    private void bindTopUser(int index, Top2Holder holder, final int position, final RankingInfo info) {
        // Fills either the second-place views (index 2) or the third-place views (index 3) of the
        // podium row from the given entry; any other index changes nothing.
        if( info == null)
            return;

         // top2 user
        if( index == 2) {
            if( !TextUtils.isEmpty(info.getName()))
                holder.top2Name.setText(info.getName());
            else
                holder.top2Name.setText("");

            if( !TextUtils.isEmpty(info.getProfileImgUrl())) {
                // Unlike regular rows, a missing picture clears the image instead of loading a
                // default.
                Glide.with(activity).load(info.getProfileImgUrl()).apply(new RequestOptions().override(100, 100)).into(holder.top2Image);
            }else {
                holder.top2Image.setImageBitmap(null);
            }

            if( !TextUtils.isEmpty(info.getCountryImgUrl())) {
                String countryImgUrl= info.getCountryImgUrl();
                holder.top2Country.setImageDrawable(CountryFinder.getFlagDrawable(activity, countryImgUrl));
            }else {
                // 없는 경우 null
                holder.top2Country.setImageBitmap(null);
            }

            // points
            if (info.getRank_point() > -1) {
                // Same rule as regular rows: -1 or lower shows blank, and other values are
                // formatted with commas.
                holder.top2Point.setText(CommonUtils.formatWithCommas(info.getRank_point() + ""));
            } else {
                holder.top2Point.setText("");
            }

            // video count
            if (info.getFollow_count() > -1)
                holder.top2VideoCount.setText(CommonUtils.formatWithCommas(info.getFollow_count() + ""));
            else
                holder.top2VideoCount.setText("");

            // click
            holder.top2Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( listener!=null) {
                        // Passes the second-place entry, not the row's own RankingInfo, together
                        // with the row position captured at bind time.
                        listener.onItemClicked(position, info, 2);
                    }
                }
            });

            // top3 user
        }else if( index == 3) {
            if( !TextUtils.isEmpty(info.getName()))
                holder.top3Name.setText(info.getName());
            else
                holder.top3Name.setText("");

            if( !TextUtils.isEmpty(info.getProfileImgUrl())) {
                Glide.with(activity).load(info.getProfileImgUrl()).apply(new RequestOptions().override(100, 100)).into(holder.top3Image);
            }else {
                holder.top3Image.setImageBitmap(null);
            }

            // country
            if( !TextUtils.isEmpty(info.getCountryImgUrl())) {
                String countryImgUrl= info.getCountryImgUrl();
                holder.top3Country.setImageDrawable(CountryFinder.getFlagDrawable(activity, countryImgUrl));
            }else {
                // 없는 경우 null
                holder.top3Country.setImageBitmap(null);
            }

            // points
            if (info.getRank_point() > -1)
                holder.top3Point.setText(CommonUtils.formatWithCommas(info.getRank_point() + ""));
            else
                holder.top3Point.setText("");

            // video count
            if (info.getFollow_count() > -1)
                holder.top3VideoCount.setText(CommonUtils.formatWithCommas(info.getFollow_count() + ""));
            else
                holder.top3VideoCount.setText("");

            // click
            holder.top3Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Passes the third-place entry and topIndex 3.
                        listener.onItemClicked(position, info, 3);
                    }
                }
            });
        }
    }


    /******************************* update timer 1 second per update *******************************/
    // update day & hour & minute & second timer
    private void updateDayCountdown() {
        // Takes out whole days, then hours, minutes and seconds, subtracting each larger unit
        // first. For example, 93,784,000 ms gives 1 day, 2 h, 3 min and 4 s; any leftover under a
        // second is dropped.
        long days = this.remainingMillis / 86400000L;
        long hours = (this.remainingMillis-(days* 86400000L)) / 3600000L;
        long minutes = (this.remainingMillis-(days* 86400000L)-(hours* 3600000L)) / 60000L;
        long seconds = (this.remainingMillis-(days* 86400000L)-(hours*3600000L)-(minutes*60000L)) / 1000L;

        // %02d pads hours, minutes and seconds to at least two digits, while days print unpadded.
        String strHour = String.format("%02d", hours);
        String strMinute = String.format("%02d", minutes);
        String strSecond = String.format("%02d", seconds);

        // Nothing is drawn until a week header has stored all four views; the timer block is then
        // made visible.
        if (this.dayText!=null && this.hourText!=null && this.minuteText!=null && this.secondText!=null) {
            timerLayout.setVisibility(View.VISIBLE);
            this.dayText.setText(days + "");
            this.hourText.setText(strHour);
            this.minuteText.setText(strMinute);
            this.secondText.setText(strSecond);
        }
    }

    // update hour & minute & second timer
    private void updateHourCountdown() {
        // With no day unit, all full hours go into hours: 93,784,000 ms shows 26:03:04, and 100 or
        // more hours print three digits because %02d only sets a minimum width.
        long hours = this.remainingMillis / 3600000L;
        long minutes = (this.remainingMillis-(hours*3600000L)) / 60000L;
        long seconds = (this.remainingMillis-(hours*3600000L)-(minutes*60000L)) / 1000L;

        String strHour = String.format("%02d", hours);
        String strMinute = String.format("%02d", minutes);
        String strSecond = String.format("%02d", seconds);

        // Only the hour, minute and second views are needed, so a today header or a week header
        // can both be drawn here.
        if (hourText!=null && minuteText!=null && secondText!=null) {
            timerLayout.setVisibility(View.VISIBLE);
            this.hourText.setText(strHour);
            this.minuteText.setText(strMinute);
            this.secondText.setText(strSecond);
        }
    }
    /************************************************************************************************/

    /*************   Holder   ************/
    // monthly header
    class MonthHeaderHolder extends RecyclerView.ViewHolder {
        /**
         * Views of the monthly header; the arrows are handed to the adapter when the header is
         * bound.
         */
        LinearLayout rootLayout;
        ImageView leftArrow, rightArrow;
        TextView monthText;

        public MonthHeaderHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout)itemView.findViewById(R.id.layout_root);
            leftArrow = (ImageView)itemView.findViewById(R.id.iv_left_arrow);
            rightArrow = (ImageView)itemView.findViewById(R.id.iv_right_arrow);
            monthText = (TextView)itemView.findViewById(R.id.tv_month);

        }
    }

    // yesterday header
    class YesterdayHeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView titleText;

        public YesterdayHeaderHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout)itemView.findViewById(R.id.layout_root);
            titleText = (TextView)itemView.findViewById(R.id.tv_top_title);
        }
    }

    // week header
    class WeekHeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout, timerLayout;
        TextView dayText, hourText, minuteText, secondText;
        ImageView leftArrow;

        public WeekHeaderHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout)itemView.findViewById(R.id.layout_root);
            timerLayout = (LinearLayout)itemView.findViewById(R.id.layout_timer);
            dayText = (TextView)itemView.findViewById(R.id.tv_day);
            hourText = (TextView)itemView.findViewById(R.id.tv_hour);
            minuteText = (TextView)itemView.findViewById(R.id.tv_minute);
            secondText = (TextView)itemView.findViewById(R.id.tv_second);
            leftArrow = (ImageView)itemView.findViewById(R.id.iv_left_arrow);
        }
    }

    // today header
    class TodayHeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout, timerLayout;
        TextView hourText, minuteText, secondText;

        public TodayHeaderHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout)itemView.findViewById(R.id.layout_root);
            timerLayout = (LinearLayout)itemView.findViewById(R.id.layout_timer);
            hourText = (TextView)itemView.findViewById(R.id.tv_hour);
            minuteText = (TextView)itemView.findViewById(R.id.tv_minute);
            secondText = (TextView)itemView.findViewById(R.id.tv_second);
        }
    }

    // top1 user
    class Top1Holder extends RankHolder {
        public Top1Holder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    // top2 & 3 user
    class Top2Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // layout top2
        ImageView top2Image, top2Country;
        /**
         * The second-place views, filled by bindTopUser with index 2.
         */
        TextView  top2Name, top2Point, top2VideoCount;

        // layout top3
        LinearLayout top3Layout;
        /**
         * The third-place views, shown or hidden as a block through top3Layout.
         */
        ImageView top3Image, top3Country;
        TextView top3Name, top3Point, top3VideoCount;

        public Top2Holder(View itemView, int viewType) {
            super(itemView);

            // top 2
            LinearLayout layoutTop2 = (LinearLayout)itemView.findViewById(R.id.lay_top2);
            this.top2Image = (ImageView)itemView.findViewById(R.id.iv_img_top2);
            this.top2Country = (ImageView)itemView.findViewById(R.id.iv_country_top2);
            this.top2Name = (TextView)itemView.findViewById(R.id.tv_name_top2);
            this.top2Point = (TextView)itemView.findViewById(R.id.tv_point_top2);
            this.top2VideoCount = (TextView)itemView.findViewById(R.id.tv_video_count_top2);

            // top 3
            this.top3Layout = (LinearLayout)itemView.findViewById(R.id.lay_top3);
            this.top3Image = (ImageView)itemView.findViewById(R.id.iv_img_top3);
            this.top3Country = (ImageView)itemView.findViewById(R.id.iv_country_top3);
            this.top3Name = (TextView)itemView.findViewById(R.id.tv_name_top3);
            this.top3Point = (TextView)itemView.findViewById(R.id.tv_point_top3);
            this.top3VideoCount = (TextView)itemView.findViewById(R.id.tv_video_count_top3);
        }

        @Override
        public void onClick(View view) {
        }
    }

    // normal user
    class OtherRankHolder extends RankHolder {
        public OtherRankHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    // normal holder
    class RankHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * bindRankRow uses every view here except rankText without a null check, so each of those
         * ids has to exist in both the first-place and regular row layouts.
         */
        ImageView profileImage, countryImage;
        TextView nameText, pointText, videoCountText, rankText;
        LinearLayout rootLayout;

        public RankHolder(View itemView, int viewType) {
            super(itemView);
            rootLayout = (LinearLayout)itemView.findViewById(R.id.layout_root);
            profileImage = (ImageView)itemView.findViewById(R.id.iv_img);
            countryImage = (ImageView)itemView.findViewById(R.id.iv_country);
            nameText = (TextView)itemView.findViewById(R.id.tv_name);
            pointText = (TextView)itemView.findViewById(R.id.tv_point);
            videoCountText = (TextView)itemView.findViewById(R.id.tv_video_count);
            // rankText stays null when the layout lacks tv_rank; bindRankRow wraps its use in a
            // try block.
            try {
                rankText = (TextView)itemView.findViewById(R.id.tv_rank);
            } catch(Exception ignored) {
            }

        }

        @Override
        public void onClick(View view) {
        }
    }

    /************************* callback ******************************/
    public interface OnRankingClickListener {
        /**
         * topIndex is -1 for regular and first-place rows, or 2 or 3 for the podium row. For a
         * podium tap, info is that place's entry.
         */
        void onItemClicked(int position, RankingInfo info, int topIndex);

        /**
         * Sent by the left arrow of the monthly and week headers.
         */
        void onPrevClicked();

        /**
         * Sent only by the monthly header's right arrow.
         */
        void onNextClicked();
    }

    /****************************************  overrides method  ****************************************/
    @Override
    public int getItemCount() {
        // A null list yields zero rows, so getItemViewType and binding never read it.
        if (this.items == null) {
            return 0;
        } else {
            return this.items.size();
        }
    }

    /**
     * Every branch returns the entry's own type, so the view type always equals
     * RankingInfo.getType(); onCreateViewHolder maps it to a layout.
     */
    @Override
    public int getItemViewType(int position) {
        // top1
        if(this.items.get(position).getType() == 101)
            return 101;
            // top2
        else if(this.items.get(position).getType() == 102)
            return 102;
            // other
        else if(this.items.get(position).getType() == 120)
            return 120;
        else
            return this.items.get(position).getType();
    }

    // set page and arrow visibility
    public void setPage(int page){
        // nextArrow shows whenever page is not 0, and prevArrow shows while page is below
        // pageCount - 1. With pageCount 4, page 0 shows only prevArrow, page 3 only nextArrow, and
        // pages 1 and 2 both. With pageCount still 0, prevArrow is hidden for every page from 0
        // up.
        this.page = page;

        if( this.page!=0)
            setNextArrowVisible(true);
        else
            setNextArrowVisible(false);

        if( this.page<(this.pageCount-1))
            setPrevArrowVisible(true);
        else
            setPrevArrowVisible(false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class rather than view type; each holder class matches exactly one
        // branch.
        if( holder instanceof TodayHeaderHolder)
            bindTodayHeader((TodayHeaderHolder)holder, position);
        else if( holder instanceof YesterdayHeaderHolder)
            bindYesterdayHeader((YesterdayHeaderHolder)holder, position);
        else if( holder instanceof MonthHeaderHolder)
            bindMonthHeader((MonthHeaderHolder)holder,position);
        else if( holder instanceof WeekHeaderHolder)
            bindWeekHeader((WeekHeaderHolder)holder, position);
        else if( holder instanceof Top1Holder)
            bindTop1Row((Top1Holder)holder, position);
        else if( holder instanceof OtherRankHolder)
            bindOtherRow((OtherRankHolder)holder, position);
        else if( holder instanceof Top2Holder)
            bindTop2Row((Top2Holder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // today
        if( viewType == 121) {
            // 121 to 124 select the four header layouts, and 101 and 102 the first-place and
            // podium rows. Any other value, including 120, falls through to the regular row
            // layout.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_m_ranking_header_today, parent, false);
            return new TodayHeaderHolder(view);

            // yesterday
        }else if(viewType == 122) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_m_ranking_header_yesterday, parent, false);
            return new YesterdayHeaderHolder(view);

            // monthly
        }else if(viewType == 123) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_m_ranking_header_monthly, parent, false);
            return new MonthHeaderHolder(view);

            // week now
        }else if( viewType == 124) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_m_ranking_header_week_now, parent, false);
            return new WeekHeaderHolder(view);

            // top1
        }else if( viewType == 101 ) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_m_ranking_top1, parent, false);
            return new Top1Holder(view, viewType);

            // top2
        }else if( viewType == 102 ) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_m_ranking_top2, parent, false);
            return new Top2Holder(view, viewType);

        }else {
            // other
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_m_ranking_top_other, parent, false);
            return new OtherRankHolder(view, viewType);
        }
    }

    /********************************************************************************************/
    // set listener
    public void setListener(OnRankingClickListener listener){
        this.listener = listener;
    }

    /**
     * A pending tick still runs once after pausing and then stops rescheduling. A later start call
     * posts a fresh tick regardless of this flag.
     */
    public void setPaused(boolean val){
        this.paused = val;
    }


    // prev arrow
    public void setPrevArrowVisible(boolean visible){
        // Does nothing until a monthly header has stored its arrows; INVISIBLE keeps the arrow's
        // space in the layout.
        if( this.prevArrow==null) return;
        if( visible ) this.prevArrow.setVisibility(View.VISIBLE);
        else this.prevArrow.setVisibility(View.INVISIBLE);
    }

    // set header padding
    public void setHeaderPadding(int height){
        // Sets the given height plus 42 dp in pixels. Rows already on screen keep their old
        // padding until they are rebound.
        this.headerPadding = height + CommonUtils.dpToPx(activity, (double)42);
    }


    // next arrow
    public void setNextArrowVisible(boolean visible){
        if( this.nextArrow==null) return;
        if( visible ) this.nextArrow.setVisibility(View.VISIBLE);
        else this.nextArrow.setVisibility(View.INVISIBLE);
    }

    /*********************************** timer *******************************************/
    // week now
    public void setDayCountdown(int page, int pageCount, long remainingMillis) {
        // Stores the paging state but does not call setPage; the arrows change when the monthly
        // header next binds or setPage is called.
        this.page= page;
        this.pageCount = pageCount;
        this.remainingMillis = remainingMillis;
        // A zero or negative time starts nothing. Without a day handler the values are stored and
        // no tick starts.
        if( remainingMillis>0 && this.dayTimer!=null)
            this.dayTimer.startDayTimer();
    }

    // today
    public void setHourCountdown(long remainingMillis) {
        // Shares remainingMillis with the day countdown; only the hour handler starts, and only if
        // it was created.
        this.remainingMillis = remainingMillis;
        if( remainingMillis>0 && this.hourTimer!=null)
            this.hourTimer.startHourTimer();
    }


    /*****************************************************************************************/
    class DayCountdownHandler extends Handler {
        /**
         * Built with the no-argument Handler constructor, so ticks run on the Looper of the thread
         * that created the adapter.
         */
        public DayCountdownHandler() {
        }

        /* day */
        public void startDayTimer() {
            // show the current value
            updateDayCountdown();

            // restart the one second tick
            removeMessages(0);
            // Because removeMessages(0) runs first, repeated starts leave only one pending tick
            // instead of several stacked ticks.
            sendEmptyMessageDelayed(0, 1000L);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the value drops below zero, the tick returns without redrawing or rescheduling.
            // Starting from 1,500 ms, the start shows 00:00:01, the first tick shows 00:00:00, and
            // the second tick stops.
            remainingMillis -= 1000L;

            if( remainingMillis < 0)
                return;

            updateDayCountdown();
            // When paused, no further tick is scheduled; only a new start call resumes the
            // countdown.
            if(!paused)
                sendEmptyMessageDelayed(0, 1000L);
        }
    }

    /**
     * Same tick as DayCountdownHandler, but it redraws through updateHourCountdown.
     */
    class HourCountdownHandler extends Handler {
        public HourCountdownHandler() {
        }

        /* hour */
        public void startHourTimer() {
            // show the current value
            updateHourCountdown();

            // restart the one second tick
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000L);
        }

        @Override
        public void handleMessage(Message msg) {
            // Lowers the shared remainingMillis that setHourCountdown set.
            remainingMillis -= 1000L;

            if( remainingMillis < 0)
                return;

            updateHourCountdown();
            // A paused adapter stops ticking here until startHourTimer is called again.
            if(!paused)
                sendEmptyMessageDelayed(0, 1000L);
        }
    }
}
