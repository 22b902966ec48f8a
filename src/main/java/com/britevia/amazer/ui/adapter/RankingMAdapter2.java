/*
 * A RecyclerView adapter that shows a ranking list, where each RankingInfo's type picks the row
 * layout: header rows (121 to 124), a first-place row (101), a combined second and third place row
 * (102), or an ordinary row for any other type. getItemViewType returns the item's type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder sends each holder class to
 * its own bind method. Header binds copy their timer and arrow views into adapter fields, so the
 * countdown handlers and the arrow setters always update the header that was bound last.
 * Constructor type 1 creates a today countdown and type 3 a week countdown; setTodayDelayData or
 * setScheduleData supply the milliseconds left and start a tick that repeats every second. Taps
 * are reported through the RankingCallback given to setCallback.
 */
package com.britevia.amazer.ui.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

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
import com.britevia.amazer.data.ScheduleInfo;
import com.britevia.amazer.ui.MainActivity;

import java.util.List;
import java.util.regex.Pattern;

public class RankingMAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    Activity mContext;
    /**
     * The constructor stores the caller's list reference directly, and every bind reads rows from
     * it by position.
     */
    List<RankingInfo> mItems;
    private DisplayImageOptions mDisplayImageOptions;

    private RecyclerView mListView;

    /**
     * At most one of the two timer handlers exists; the constructor's type decides which one, and
     * the other stays null so its start and bind paths are skipped.
     */
    private TodayTimerHandler mTodayTimeHandler;
    private WeekNowTimerHandler mWeekNowTimeHandler;
    /**
     * While false, each timer tick schedules the next one; the constructor sets it true when
     * neither timer is created.
     */
    private boolean mExit;

    /**
     * Views captured from the most recently bound timer or monthly header; the timer and arrow
     * methods write to these instead of to a holder.
     */
    private TextView mTodayDay;
    private TextView mTodayHour;
    private TextView mTodayMinute;
    private TextView mTodaySecond;
    private LinearLayout mTimerLayout;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;


    RankingCallback mCallback;
    Fragment fragment;

    LinearLayoutManager layoutManager;
    private ScheduleInfo mScheduleInfo;
    /**
     * Milliseconds left on the active countdown; each tick of either handler subtracts 1000.
     */
    private long mRemainTime;
    /**
     * Top padding in pixels for the first row, so content starts below an overlay. The
     * two-argument-plus constructor replaces the raw default with 91 dp converted to pixels, and
     * setReturnHeight replaces it again.
     */
    private int mReturnHeight = 91;
    /**
     * Once set, the last row gets extra bottom padding in onDateSet.
     */
    private boolean mHasMyRanking;



    /**
     * Sets only the context: mItems stays null, so getItemCount reports 0 and no timer handler
     * exists.
     */
    public RankingMAdapter2(Activity context) {
        this.mContext = context;
    }

    public RankingMAdapter2(Activity context, List<RankingInfo> items, Fragment fragment, LinearLayoutManager layoutManager, RecyclerView listView, int type) {
        this.mContext = context;
        this.fragment = fragment;
        mListView = listView;
        this.mItems = items;
        this.layoutManager = layoutManager;

        // Converts the 91 dp default into pixels for this screen's density.
        mReturnHeight = CommonUtils.dpToPx(mContext, 91);

        //Set image presets.
        DisplayImageOptions.Builder cacheOptionBuilder = new DisplayImageOptions.Builder();
        cacheOptionBuilder.cacheInMemory(true);
        cacheOptionBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        cacheOptionBuilder.showImageOnLoading(R.drawable.bg_loading_image);
        mDisplayImageOptions = cacheOptionBuilder.build();

        // Matches '#' followed by 1 to 15 word characters, so "#abc" matches and a lone "#" does
        // not; matches are drawn in a teal colour with no underline and no press highlight.
        mentions = new com.klinker.android.link_builder.Link(Pattern.compile("#\\w{1,15}"));
        mentions.setTextColor(Color.parseColor("#00BCD4"));
        mentions.setUnderlined(false);
        mentions.setHighlightAlpha(0f);

        // Type 1 selects the hours-only today countdown and type 3 the day-and-hours week
        // countdown; any other type sets mExit so no tick reschedules itself.
        if(type == 1) {
            mTodayTimeHandler = new TodayTimerHandler();
        }else if(type == 3) {
            mWeekNowTimeHandler = new WeekNowTimerHandler();
        }else
            mExit = true;

    }






    /**
     * Shared holder for first-place and ordinary rows; the view type argument is not stored, and
     * tap handling is attached by onDateSet rather than by onClick.
     */
    class RankingRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        LinearLayout layoutRoot;
        ImageView ivImg;
        ImageView ivCountry;
        ImageView ivFollow;
        ImageView ivFirstBorder;
        ImageView ivFirstCrown;
        TextView tvName;
        TextView tvId;
        TextView tvScore;
        TextView tvRank;

        public RankingRowHolder(View view, int type) {
            super(view);
            layoutRoot = (LinearLayout) view.findViewById(R.id.layout_root);
            ivImg = (ImageView) view.findViewById(R.id.iv_img);
            ivCountry = (ImageView) view.findViewById(R.id.iv_country);
            ivFollow = (ImageView) view.findViewById(R.id.iv_follow);
            ivFirstBorder = (ImageView) view.findViewById(R.id.iv_1st_border);
            ivFirstCrown = (ImageView) view.findViewById(R.id.iv_1st_crown);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvId = (TextView) view.findViewById(R.id.tv_id);
            tvScore = (TextView) view.findViewById(R.id.tv_score);
            // The rank lookup sits in a try block, so an exception during it leaves tvRank null.
            try {
                tvRank = (TextView) view.findViewById(R.id.tv_rank);
            }catch (Exception ignored) {
            }
        }

        @Override
        public void onClick(View v) {
        }
    }

    class Top1Holder extends RankingRowHolder {
        public Top1Holder(View view, int type) {
            super(view, type);
        }

    }

    /**
     * Holds two entries side by side in one row, the left block for second place and the right
     * block for third place; onDateSetTop2A3 fills each block.
     */
    class Top2Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout layTop2;
        ImageView ivImgTop2;
        ImageView ivCountryTop2;
        TextView tvNameTop2;
        TextView tvPointTop2;
        TextView tvVideoCountTop2;

        LinearLayout layTop3;
        ImageView ivImgTop3;
        ImageView ivCountryTop3;
        TextView tvNameTop3;
        TextView tvPointTop3;
        TextView tvVideoCountTop3;



        public Top2Holder(View view, int type) {
            super(view);
            layTop2 = (LinearLayout) view.findViewById(R.id.lay_top2);
            ivImgTop2 = (ImageView) view.findViewById(R.id.iv_img_top2);
            ivCountryTop2 = (ImageView) view.findViewById(R.id.iv_country_top2);
            tvNameTop2 = (TextView) view.findViewById(R.id.tv_name_top2);
            tvPointTop2 = (TextView) view.findViewById(R.id.tv_point_top2);
            tvVideoCountTop2 = (TextView) view.findViewById(R.id.tv_video_count_top2);

            layTop3 = (LinearLayout) view.findViewById(R.id.lay_top3);
            ivImgTop3 = (ImageView) view.findViewById(R.id.iv_img_top3);
            ivCountryTop3 = (ImageView) view.findViewById(R.id.iv_country_top3);
            tvNameTop3 = (TextView) view.findViewById(R.id.tv_name_top3);
            tvPointTop3 = (TextView) view.findViewById(R.id.tv_point_top3);
            tvVideoCountTop3 = (TextView) view.findViewById(R.id.tv_video_count_top3);

        }

        @Override
        public void onClick(View v) {
        }
    }

    class TopOtherHolder extends RankingRowHolder {

        public TopOtherHolder(View view, int type) {
            super(view, type);
        }


    }

    /**
     * Header with an hours, minutes and seconds countdown; its views are handed to the adapter
     * fields when bound.
     */
    class TodayHeaderHolder extends RecyclerView.ViewHolder  {
        LinearLayout layoutRoot;
        LinearLayout layoutTimer;
        TextView tvHour; //Hour
        TextView tvMinute; //minute
        TextView tvSecond; //second

        public TodayHeaderHolder(View view) {
            super(view);
            layoutRoot = (LinearLayout) view.findViewById(R.id.layout_root);
            layoutTimer = (LinearLayout) view.findViewById(R.id.layout_timer);
            tvHour = (TextView) view.findViewById(R.id.tv_hour);
            tvMinute = (TextView) view.findViewById(R.id.tv_minute);
            tvSecond = (TextView) view.findViewById(R.id.tv_second);
        }

    }

    /**
     * Header that only shows a title taken from the item's name.
     */
    class YesterdayHeaderHolder extends RecyclerView.ViewHolder  {
        LinearLayout layoutRoot;
        TextView tvTopTitle;

        public YesterdayHeaderHolder(View view) {
            super(view);
            layoutRoot = (LinearLayout) view.findViewById(R.id.layout_root);
            tvTopTitle = (TextView) view.findViewById(R.id.tv_top_title);
        }

    }

    /**
     * Header with a month label and previous and next arrows whose visibility setArrow controls.
     */
    class MonthlyHeaderHolder extends RecyclerView.ViewHolder  {
        LinearLayout layoutRoot;
        ImageView ivLeftArrow;
        ImageView ivRightArrow;
        TextView tvMonth;

        public MonthlyHeaderHolder(View view) {
            super(view);
            layoutRoot = (LinearLayout) view.findViewById(R.id.layout_root);
            ivLeftArrow = (ImageView) view.findViewById(R.id.iv_left_arrow);
            ivRightArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);
            tvMonth = (TextView) view.findViewById(R.id.tv_month);
        }

    }

    /**
     * Header with a countdown that includes a day count, plus a single arrow for loading the
     * previous period.
     */
    class WeekNowHeaderHolder extends RecyclerView.ViewHolder  {
        LinearLayout layoutRoot;
        LinearLayout layoutTimer;
        TextView tvDay;
        TextView tvHour;
        TextView tvMinute;
        TextView tvSecond;
        ImageView ivLeftArrow;

        public WeekNowHeaderHolder(View view) {
            super(view);
            layoutRoot = (LinearLayout) view.findViewById(R.id.layout_root);
            layoutTimer = (LinearLayout) view.findViewById(R.id.layout_timer);
            tvDay = (TextView) view.findViewById(R.id.tv_day);
            tvHour = (TextView) view.findViewById(R.id.tv_hour);
            tvMinute = (TextView) view.findViewById(R.id.tv_minute);
            tvSecond = (TextView) view.findViewById(R.id.tv_second);
            ivLeftArrow = (ImageView) view.findViewById(R.id.iv_left_arrow);
        }

    }



    /**
     * Receiver for arrow taps (previous and next period) and for taps on a ranking entry or its
     * follow button.
     */
    public interface RankingCallback {
        public void onLoadPrevious();
        public void onLoadNext();
        public void onRankingItemClick(int type, RankingInfo item, int pos);
    }








    @Override
    public int getItemCount() {
        // A null list, as left by the one-argument constructor, counts as empty.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {


        // The three explicit checks return the same value as the fallback, so every position
        // yields its item's own type. For example, type 120 ends up with an ordinary row because
        // onCreateViewHolder has no case for it.
        if (mItems.get(position).getType() == 101) {
            return 101;
        } else if (mItems.get(position).getType() == 102) {
            return 102;
        } else if (mItems.get(position).getType() == 120) {
            return 120;
        }


        return mItems.get(position).getType();

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, not by view type; a holder matching none of these classes
        // is left unbound.
        if(holder instanceof TodayHeaderHolder) {
            onBindHeaderTodayViewHolders((TodayHeaderHolder) holder, position);
        }else if(holder instanceof YesterdayHeaderHolder) {
        onBindHeaderYesterDayViewHolders((YesterdayHeaderHolder) holder, position);

    }else if(holder instanceof MonthlyHeaderHolder) {
            onBindHeaderMonthlyViewHolders((MonthlyHeaderHolder) holder, position);

            }else if(holder instanceof WeekNowHeaderHolder) {
            onBindHeaderWeekNowViewHolders((WeekNowHeaderHolder) holder, position);

            }else if(holder instanceof Top1Holder) {
            onBindViewHolders((Top1Holder)holder, position);

            }else if(holder instanceof TopOtherHolder) {
            onBindViewHolders((TopOtherHolder)holder, position);
            }else if(holder instanceof  Top2Holder){
                onBindViewHolders((Top2Holder)holder, position);
        }
    }







    private void onBindHeaderMonthlyViewHolders(final MonthlyHeaderHolder holder, int position) {
        // Pushes the header below the overlay by the current return height.
        holder.layoutRoot.setPadding(0, mReturnHeight, 0, 0);
        holder.tvMonth.setText(mItems.get(position).getName());
        // Keeps the arrows so setArrow and the public arrow setters can change them after binding.
        mLeftArrow = holder.ivLeftArrow;
        mRightArrow = holder.ivRightArrow;
        // Arrow taps go straight to mCallback, so setCallback has to be called before the header
        // can be tapped.
        holder.ivLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onLoadPrevious();
            }
        });
        holder.ivRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onLoadNext();
            }
        });
        // Does nothing until setScheduleData has stored a schedule; until then the arrows keep
        // their layout visibility.
        setArrow();
    }

    /**
     * Captures the timer views, then draws at once only if time was already set; otherwise the
     * next setTodayDelayData or tick fills them in.
     */
    private void onBindHeaderTodayViewHolders(TodayHeaderHolder holder, int position) {
        holder.layoutRoot.setPadding(0, mReturnHeight, 0, 0);
        mTodayHour = holder.tvHour;
        mTodayMinute = holder.tvMinute;
        mTodaySecond = holder.tvSecond;
        mTimerLayout = holder.layoutTimer;
        if(mRemainTime > 0 && mTodayTimeHandler != null) {
            setTodayTimerData();
        }
    }

    private void onBindHeaderYesterDayViewHolders(YesterdayHeaderHolder holder, int position) {
        holder.layoutRoot.setPadding(0, mReturnHeight, 0, 0);
        holder.tvTopTitle.setText(mItems.get(position).getName());
    }


    /**
     * Same capture as the today header plus the day view, which setData needs because it returns
     * early while any of the four views is null.
     */
    private void onBindHeaderWeekNowViewHolders(WeekNowHeaderHolder holder, int position) {
        holder.layoutRoot.setPadding(0, mReturnHeight, 0, 0);
        mTodayDay = holder.tvDay;
        mTodayHour = holder.tvHour;
        mTodayMinute = holder.tvMinute;
        mTodaySecond = holder.tvSecond;
        mTimerLayout = holder.layoutTimer;
        // Only a previous-period arrow exists in this header; like the monthly arrows, it calls
        // mCallback without checking it.
        holder.ivLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onLoadPrevious();
            }
        });
        if(mRemainTime > 0 && mWeekNowTimeHandler != null) {
            setData();
        }
    }


   /**
    * Both row kinds share onDateSet; they differ only in the inflated layout.
    */
   private void onBindViewHolders(Top1Holder holder, int position){
       onDateSet(holder, position);

   }

    private void onBindViewHolders(TopOtherHolder holder, int position){

        onDateSet(holder, position);
    }

    /**
     * Fills both halves of the combined row. With no second-place data it returns at once, leaving
     * whatever a recycled holder showed before.
     */
    private void onBindViewHolders(final Top2Holder holder, final int position){
        final RankingInfo info= mItems.get(position);
        if (info == null) {
            return;
        }
        if(info.getTop2Data() == null){
            return;
        }
        onDateSetTop2A3(2, holder, position, info.getTop2Data());

        // INVISIBLE rather than GONE keeps the empty third-place space, so the second-place block
        // keeps its position in the row.
        if(info.getTop3Data() == null){
            holder.layTop3.setVisibility(View.INVISIBLE);

        }else{
            holder.layTop3.setVisibility(View.VISIBLE);
            onDateSetTop2A3(3, holder, position, info.getTop3Data());
        }

    }


    com.klinker.android.link_builder.Link mentions;

    /**
     * Binds one ranking row: padding by position, first-place styling, score, follow button, name,
     * id, avatar, flag, rank text and the row tap.
     */
    private void onDateSet(final RankingRowHolder holder, final int position){

        final RankingInfo info= mItems.get(position);
        if (info == null) {
            return;
        }

        // The first matching case wins. Position 0 gets the return height; a type 101 or 102 item
        // elsewhere gets 0; position 1 gets 15 dp; the last item gets 15 dp top and 40 dp bottom
        // when mHasMyRanking is set; everything else gets 3 dp. For example, a type 101 item at
        // position 1 gets 0, not 15.
        if(position == 0) {
            holder.layoutRoot.setPadding(0, mReturnHeight, 0, 0);
        }else if(info.getType() == 101 || info.getType() == 102) {
            holder.layoutRoot.setPadding(0, CommonUtils.dpToPx(mContext, 0), 0, 0);
        }else if(position == 1) {
            holder.layoutRoot.setPadding(0, CommonUtils.dpToPx(mContext, 15), 0, 0);
        }else if(mHasMyRanking && position == mItems.size() - 1)
            holder.layoutRoot.setPadding(0, CommonUtils.dpToPx(mContext, 15), 0, CommonUtils.dpToPx(mContext, 40));
        else
            holder.layoutRoot.setPadding(0, CommonUtils.dpToPx(mContext, 3), 0, 0);

        // Rank 1 shows the border and crown and a 21.5 dp square badge with white text. The else
        // branch resets colour, background and size to wrap content, because a recycled holder may
        // still carry the first-place styling.
        if(info.getRank() == 1) {
            holder.ivFirstBorder.setVisibility(View.VISIBLE);
            holder.ivFirstCrown.setVisibility(View.VISIBLE);
            holder.tvRank.setTextColor(Color.WHITE);
            holder.tvRank.setBackgroundResource(R.drawable.ranking_1st_bg);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvRank.getLayoutParams();
            params.width = CommonUtils.dpToPx(mContext, 21.5);
            params.height = CommonUtils.dpToPx(mContext, 21.5);
            holder.tvRank.setLayoutParams(params);

        }else {
            holder.ivFirstBorder.setVisibility(View.GONE);
            holder.ivFirstCrown.setVisibility(View.GONE);
            holder.tvRank.setTextColor(Color.BLACK);
            holder.tvRank.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvRank.getLayoutParams();
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.tvRank.setLayoutParams(params);
        }

        //ranking score
        //If user's role is 1. show score
        if(MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1) {
            holder.tvScore.setText(info.getScore());
            holder.tvScore.setVisibility(View.VISIBLE);
        }else {
            holder.tvScore.setVisibility(View.GONE);
        }

        //D) Follow is hidden if the user is already following the user
        if(info.isFollowed()) {
            holder.ivFollow.setVisibility(View.GONE);
        }else {
            holder.ivFollow.setVisibility(View.VISIBLE);
            holder.ivFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCallback != null) mCallback.onRankingItemClick(info.getType(), info, holder.getAdapterPosition());
                }
            });
        }


        //D) Show "full name"
        if(!TextUtils.isEmpty(info.getFullname()))
            holder.tvName.setText(info.getFullname());
        else
            holder.tvName.setText("");

        //C) @ + user id
        holder.tvId.setText("@"+info.getUsername());

        //A/B 프로필 이미지
        if(!TextUtils.isEmpty(info.getProfile_img())) {
            Glide.with(mContext).load(info.getProfile_img()).apply(new RequestOptions().override(100, 100)).into(holder.ivImg);

        }else
            Glide.with(mContext).load("https://cdn.sample-host.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(holder.ivImg);



        // Looks up a flag drawable for the country value; with no country the image is cleared so
        // a recycled row shows no flag.
        if(!TextUtils.isEmpty(info.getCountry())) {
            holder.ivCountry.setImageDrawable(com.sithagi.countrycodepicker.CountryFinder.getFlagDrawable(mContext, info.getCountry()));
        }else {
            holder.ivCountry.setImageBitmap(null);
        }

        //rank number
        try {
            int rank = info.getRank();
            if(info.getRank() > -1) {
                holder.tvRank.setText(""+rank);
            }else
                holder.tvRank.setText("");
        }catch (Exception e) {
        }

        //Item click
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null) mCallback.onRankingItemClick(info.getType(), info, position);
            }
        });


    }

    /**
     * Fills the left block when index is 2 and the right block when index is 3; any other index
     * returns without change. Each field is cleared when its value is missing, so recycled blocks
     * show nothing stale.
     */
    private void onDateSetTop2A3(int index, Top2Holder holder, final int position, final RankingInfo app){

        if(app == null){
            return;
        }
        if(index==2) {
            //Name
            if (!TextUtils.isEmpty(app.getName()))
                holder.tvNameTop2.setText(app.getName());
            else
                holder.tvNameTop2.setText("");

            // Unlike onDateSet, an empty avatar URL clears the image instead of loading a default.
            if (!TextUtils.isEmpty(app.getProfileImgUrl())) {
                Glide.with(mContext).load(app.getProfileImgUrl()).apply(new RequestOptions().override(100, 100)).into(holder.ivImgTop2);
            }else
                holder.ivImgTop2.setImageBitmap(null);

            //국기
            if(!TextUtils.isEmpty(app.getCountryImgUrl())) {
                // The country image field is passed to CountryFinder as a country value for the
                // flag lookup.
                holder.ivCountryTop2.setImageDrawable(com.sithagi.countrycodepicker.CountryFinder.getFlagDrawable(mContext, app.getCountryImgUrl()));
            }else {
                holder.ivCountryTop2.setImageBitmap(null);
            }

            // Values above -1 are formatted with thousands separators by CommonUtils, while -1 or
            // lower shows blank.
            if(app.getRank_point() > -1)
                holder.tvPointTop2.setText(CommonUtils.formatWithCommas(""+app.getRank_point()));
            else
                holder.tvPointTop2.setText("");

            if(app.getFollow_count() > -1)
                holder.tvVideoCountTop2.setText(CommonUtils.formatWithCommas(""+app.getFollow_count()));
            else
                holder.tvVideoCountTop2.setText("");
            // The tap reports the sub-entry's own type and data together with the position of the
            // combined row.
            holder.ivImgTop2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCallback != null) mCallback.onRankingItemClick(app.getType(), app, position);
                }
            });
        }else if (index==3) {
            //Name
            if (!TextUtils.isEmpty(app.getName()))
                holder.tvNameTop3.setText(app.getName());
            else
                holder.tvNameTop3.setText("");

            if (!TextUtils.isEmpty(app.getProfileImgUrl())) {
                Glide.with(mContext).load(app.getProfileImgUrl()).apply(new RequestOptions().override(100, 100)).into(holder.ivImgTop3);
            }else
                holder.ivImgTop3.setImageBitmap(null);

            //국기
            if(!TextUtils.isEmpty(app.getCountryImgUrl())) {
                holder.ivCountryTop3.setImageDrawable(com.sithagi.countrycodepicker.CountryFinder.getFlagDrawable(mContext, app.getCountryImgUrl()));
            }else {
                holder.ivCountryTop3.setImageBitmap(null);
            }

            if(app.getRank_point() > -1)
                holder.tvPointTop3.setText(CommonUtils.formatWithCommas(""+app.getRank_point()));
            else
                holder.tvPointTop3.setText("");

            if(app.getFollow_count() > -1)
                holder.tvVideoCountTop3.setText(CommonUtils.formatWithCommas(""+app.getFollow_count()));
            else
                holder.tvVideoCountTop3.setText("");

            holder.ivImgTop3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCallback != null) mCallback.onRankingItemClick(app.getType(), app, position);
                }
            });
        } else {
            return;
        }

    }

    /**
     * A date counts as present unless it is null or the literal text "null"; missing dates hide
     * the arrow with INVISIBLE so the header layout does not shift.
     */
    public void setArrow() {
        if(mScheduleInfo == null) return;

        if(mScheduleInfo.getPrevious_date() != null && !mScheduleInfo.getPrevious_date().equals("null")) {
            setLeftArrow(true);
        }else
            setLeftArrow(false);

        if(mScheduleInfo.getNext_date() != null && !mScheduleInfo.getNext_date().equals("null")){
            setRightArrow(true);
        }else
            setRightArrow(false);
    }

    /**
     * Starts the today countdown only when time is positive and the adapter was built with type 1;
     * the time is stored either way, so a later header bind can draw it.
     */
    public void setTodayDelayData(long remainTime) {
        mRemainTime = remainTime;
        if(mRemainTime > 0 && mTodayTimeHandler != null)
            mTodayTimeHandler.startTimer();
    }


    /**
     * Built with the no-argument Handler constructor, so its messages run on the Looper of the
     * thread that created the adapter and can touch views there.
     */
    class TodayTimerHandler extends Handler {
        public TodayTimerHandler() {

        }

        /**
         * Draws at once, then removes any pending tick before scheduling a new one, so repeated
         * starts never run two ticks per second.
         */
        public void startTimer() {
            setTodayTimerData();
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000);
        }

        @Override
        public void handleMessage(Message msg) {
            // Subtracts before checking, so the tick that would go below zero stops without
            // drawing. Starting from 2500 ms it draws 1500, then 500 (shown as 00:00:00), then
            // reaches -500 and stops.
            mRemainTime -= 1000;
            if(mRemainTime < 0) {
                return;
            }

            setTodayTimerData();

            if(!mExit)
                sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Stores the schedule that setArrow reads and starts the week countdown only for a type 3
     * adapter with positive time.
     */
    public void setScheduleData(ScheduleInfo info, long remainTime) {
        mScheduleInfo = info;
        mRemainTime = remainTime;
        if(mRemainTime > 0 && mWeekNowTimeHandler != null)
            mWeekNowTimeHandler.startTimer();
    }

    /**
     * Same one-second tick as TodayTimerHandler but redraws through setData, which includes the
     * day count.
     */
    class WeekNowTimerHandler extends Handler {
        public WeekNowTimerHandler() {

        }

        /**
         * Draws first, then clears any pending tick so only one chain of ticks is active.
         */
        public void startTimer() {
            setData();
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000);
        }

        @Override
        public void handleMessage(Message msg) {
            // A negative result ends the chain, and mExit ends it after this tick has drawn.
            mRemainTime -= 1000;
            if(mRemainTime < 0) {
                return;
            }

            setData();

            if(!mExit)
                sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Splits the remaining milliseconds into whole days, hours, minutes and seconds. For example,
     * 93,784,000 ms gives 1 day, 2 h, 3 min and 4 s, shown as "1", "02", "03", "04"; the day count
     * is not padded.
     */
    private void setData() {
        long remainTime = mRemainTime;

        long day = remainTime / (24 * 60 * 60 * 1000);
        long remainDay = day * (24 * 60 * 60 * 1000);
        long hour = (remainTime - remainDay) / (60 * 60 * 1000);
        long remainHour = hour * (60 * 60 * 1000);
        long minute = (remainTime - remainDay - remainHour) / (60 * 1000);
        long remainMin = minute * (60 * 1000);
        long second = (remainTime - remainDay - remainHour - remainMin) / 1000;

        String hourString =String.format("%02d", hour);
        String minuteString = String.format("%02d", minute);
        String secondString = String.format("%02d", second);
        // Returns without drawing until a week header has supplied all four text views.
        if(mTodayDay == null || mTodayHour == null || mTodayMinute == null || mTodaySecond == null) return;
        mTimerLayout.setVisibility(View.VISIBLE);
        mTodayDay.setText("" + day);
        mTodayHour.setText(hourString);
        mTodayMinute.setText(minuteString);
        mTodaySecond.setText(secondString);
    }

    /**
     * Splits the remaining time into hours, minutes and seconds with no day part, so hours can
     * pass 24. For example, 90,061,000 ms shows "25", "01", "01"; "%02d" only pads to at least two
     * digits, so 100 hours shows "100".
     */
    private void setTodayTimerData() {
        long remainTime = mRemainTime;


        long hour = remainTime / (60 * 60 * 1000);
        long remainHour = hour * (60 * 60 * 1000);
        long minute = (remainTime - remainHour) / (60 * 1000);
        long remainMin = minute * (60 * 1000);
        long second = (remainTime - remainHour - remainMin) / 1000;

        String hourString =String.format("%02d", hour);
        String minuteString = String.format("%02d", minute);
        String secondString = String.format("%02d", second);
        // Returns without drawing until a today or week header has supplied its views.
        if(mTodayHour == null || mTodayMinute == null || mTodaySecond == null) return;
        mTimerLayout.setVisibility(View.VISIBLE);
        mTodayHour.setText(hourString);
        mTodayMinute.setText(minuteString);
        mTodaySecond.setText(secondString);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rvh = null;

        // Types 121 to 124 are headers, 101 the first-place row and 102 the combined second and
        // third row; every other type, including 120, inflates the ordinary row.
        if(viewType == 121) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_ranking_header_today, parent, false);
            rvh = new TodayHeaderHolder(v);
        }else if(viewType == 122) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_ranking_header_yesterday, parent, false);
            rvh = new YesterdayHeaderHolder(v);
        }else if(viewType == 123) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_ranking_header_monthly, parent, false);
            rvh = new MonthlyHeaderHolder(v);
        }
        else if(viewType == 124) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_ranking_header_week_now, parent, false);
            rvh = new WeekNowHeaderHolder(v);
        }else if(viewType == 101) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_ranking_top1, parent, false);
            rvh = new Top1Holder(v, viewType);
        }else if(viewType == 102) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_ranking_top2, parent, false);
            rvh = new Top2Holder(v, viewType);
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_ranking_top_other, parent, false);
            rvh = new TopOtherHolder(v, viewType);
        }


        return rvh;
    }

    /**
     * Stored without a null check; row taps skip a null callback, while arrow taps call it
     * directly.
     */
    public void setCallback(RankingCallback callback) {
        mCallback = callback;
    }



    /**
     * Does nothing until a monthly header has been bound; hiding uses INVISIBLE so the header
     * keeps its width.
     */
    public void setLeftArrow(boolean isVisible) {
        if(mLeftArrow == null) return;
        mLeftArrow.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightArrow(boolean isVisible) {
        if(mRightArrow == null) return;
        mRightArrow.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Adds 42 dp, converted to pixels, to the given pixel height; for example, if 42 dp converts
     * to 126 px, a height of 200 gives 326. Rows already bound keep their old padding until bound
     * again.
     */
    public void setReturnHeight(int height) {
        mReturnHeight = height + CommonUtils.dpToPx(mContext, 42);
    }

    /**
     * Works one way only: nothing here resets it to false.
     */
    public void setHasMyRanking() {
        mHasMyRanking = true;
    }

    /**
     * Does not remove a pending tick, so after setting true one more tick still runs and draws,
     * then stops rescheduling.
     */
    public void setExit(boolean exit) {
        mExit = exit;
    }

}
