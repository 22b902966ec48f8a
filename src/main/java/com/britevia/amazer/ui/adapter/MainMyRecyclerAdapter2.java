/*
 * Drives a profile page shown in a RecyclerView. Position 0 is always one header view with the
 * user's cover, avatar, country, follow counts, badges, supporter stats and three tabs, and every
 * later position is a thumbnail row or an empty-state row. mListType picks where rows come from:
 * battle mode reads mHeaderDataList, offset by one for the header, while the other modes read
 * mItems, whose index 0 lines up with the header slot. The header view is captured when its holder
 * is created, and the setters below write into it directly, with several of them caching values or
 * flags that arrive before it exists. Two methods start asynchronous Retrofit calls whose
 * callbacks fill the coin balance and the supporter panels later, and setExit stops
 * setBattleHeader and setBattleHeaderData from doing further work.
 */
package com.britevia.amazer.ui.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BadgeInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.data.retrofit.CoinStatisticsInfo;
import com.britevia.amazer.data.retrofit.CoinStatisticsParentInfo;
import com.britevia.amazer.data.retrofit.GiftContentInfo;
import com.britevia.amazer.data.retrofit.GiftListParentInfo;
import com.britevia.amazer.data.retrofit.RefererUserInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.tooltip.Tooltip;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainMyRecyclerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values are the modes stored in mListType, and LIST_TYPE_VIDEO doubles as the view type
     * returned for the header at position 0; the row view types 1 to 4 are plain numbers in
     * getItemViewType.
     */
    public static final int LIST_TYPE_VIDEO = 0;
    public static final int LIST_TYPE_BATTLE = 1;
    public static final int LIST_TYPE_IDOL_POST = 2;
    Context mContext;
    AdapterCallback mCallback;
    private DisplayImageOptions mDisplayImageOptions;
    private int mRowHeight;
    /**
     * Rows for the video and idol post modes. Index 0 is never drawn as a row because position 0
     * is the header, so the row at position n reads index n.
     */
    private ArrayList<BattleItemInfo> mItems;
    /**
     * Rows for battle mode, replaced as a whole by setBattleHeaderData. The row at position n
     * reads index n - 1, and a first element flagged isEmpty switches every row to the battle
     * empty layout.
     */
    ArrayList<BattleItemInfo> mHeaderDataList;
    private int mTopLayoutHeight = 0;
    private Handler mHandler = new Handler();
    int mListType = LIST_TYPE_VIDEO;
    private  boolean mExit;
    String mUserIdx;
    ArrayList<BadgeInfo> mBadgeList;
    /**
     * Set by setEmpty when the header does not exist yet, then applied and cleared at the end of
     * setHeaderView.
     */
    private boolean mIsEmpty;
    private Tooltip.TooltipView mTooltipView;

    public interface AdapterCallback {
        void onPositionSelected(int position);
        void onItemSelected(String btnType, boolean longPress, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, boolean longPress);
    }
    OnItemClickListener clickListener;

    /**
     * Placeholder colors for remote thumbnails; the same ColorDrawable instances are handed out on
     * every bind.
     */
    private final ColorDrawable[] BG_COLOR_LIST = {
            new ColorDrawable(Color.parseColor("#EABCC1")),
            new ColorDrawable(Color.parseColor("#BCC2C1")),
            new ColorDrawable(Color.parseColor("#E0E8EB")),
            new ColorDrawable(Color.parseColor("#A39995")),
            new ColorDrawable(Color.parseColor("#A9ABA8")),
            new ColorDrawable(Color.parseColor("#DACBB7")),
            new ColorDrawable(Color.parseColor("#D2CBC4")),
            new ColorDrawable(Color.parseColor("#F6F6E3")),
            new ColorDrawable(Color.parseColor("#B7C9D8")),
            new ColorDrawable(Color.parseColor("#D2B8C4")),
            new ColorDrawable(Color.parseColor("#9BA9A6")),
            new ColorDrawable(Color.parseColor("#B5CDC8")),
            new ColorDrawable(Color.parseColor("#BEBFAA"))
    };

    /**
     * Builds a new Random on each call and picks one of the 13 colors uniformly, so the
     * placeholder a cell shows can differ each time it is bound.
     */
    public ColorDrawable getRandomDrawbleColor() {
        int idx = new Random().nextInt(BG_COLOR_LIST.length);
        return BG_COLOR_LIST[idx];
    }

    /**
     * Cached header counts kept as strings and starting at "0". The count setters keep the old
     * value when given null or the text "null", so setBattleHeader can redraw from the cache by
     * passing null.
     */
    private String mPosts = "0";
    private String mAmazing = "0";
    private String mLikeVideoCount = "0";
    private View.OnClickListener mOnClickListener;
    private View mHeaderView;
    private RecyclerView mBadgeRecyclerView;

    /**
     * Profile drawn in the header; setHeaderView returns at once until it is set.
     */
    UserInfo mUserInfo;
    HashMap<String, Integer> mCrownMap;
    boolean mIsLoadingCompleteBattle;

    /**
     * Set only through setUserInfo(UserInfo, boolean). When true, the header shows follow and gift
     * controls instead of the coin balance, and empty rows created afterwards hide their hints.
     */
    boolean mIsOther;
    /**
     * Parsed from the profile's follower text only when viewing another user; text that fails to
     * parse leaves the previous count.
     */
    int mFollowerCount;
    boolean mIsFollow;

    public MainMyRecyclerAdapter2(Activity context, ArrayList<BattleItemInfo> items, View.OnClickListener clickListener) {
        mContext = context;
        mItems = items;

        // Each grid cell is a third of the screen width after subtracting 2.2 dp. For example,
        // with a 1080 px screen and a 6 px dp term, width is 358 and mRowHeight is 358 * 1632 /
        // 1194 = 489 in integer math. Multiplying before dividing keeps the fraction from being
        // lost early.
        int width = (CommonUtils.getScreenWidth(mContext)
                - CommonUtils.dpToPx(mContext, 2.2d)) / 3;
        mRowHeight = width * 1632 / 1194;

        // Universal Image Loader options: memory caching, the loading drawable shown while
        // fetching, and 32-bit ARGB bitmaps.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.cacheInMemory(true);
        options.showImageOnLoading(R.drawable.bg_loading_image);
        options.bitmapConfig(Bitmap.Config.ARGB_8888);
        mDisplayImageOptions = options.build();

        mOnClickListener = clickListener;
    }

    /**
     * Holder shared by both thumbnail row kinds, view types 1 and 3.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView featuredIcon;
        TextView officialLabel;
        LinearLayout rootLayout;
        LinearLayout privateLayout;
        FrameLayout imageLayout;

        public VideoViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.iv_img);
            featuredIcon = (ImageView) view.findViewById(R.id.iv_featured);
            officialLabel = (TextView) view.findViewById(R.id.tv_official);
            officialLabel.setVisibility(View.GONE);
            rootLayout = (LinearLayout) view.findViewById(R.id.layout_root);
            privateLayout = (LinearLayout) view.findViewById(R.id.layout_private);

            imageLayout = (FrameLayout) view.findViewById(R.id.layout_img);
            // The cast requires layout_img to sit inside a LinearLayout. Forcing its height to
            // mRowHeight gives every cell the same height, as computed in the constructor.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
            layoutParams.height = mRowHeight;
            imageLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Creating this holder is what sets mHeaderView. The header is then filled at once with
     * notification off, because notifyDataSetChanged must not run while RecyclerView is creating
     * views.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
            mHeaderView = view;
            setHeaderView(false);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 뷰 홀더를 위한 뷰 객체를 생성한다.

        if (viewType == 0) {
            // Type 0 is the header, type 2 is the empty row of the video modes, and type 4 is the
            // empty row of battle mode. Every other type, 1 or 3, uses the thumbnail row layout.
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_mypage_header, parent, false);
            return new HeaderViewHolder(headerView);
        } else if (viewType == 2) {
            View emptyview = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mainmy_empty, parent, false);
            // On another user's profile the empty-state hint is made INVISIBLE, so it still takes
            // its space in the layout.
            if (mIsOther) {
                emptyview.findViewById(R.id.tv_empty_desc).setVisibility(View.INVISIBLE);
            }

            return new EmptyViewHolder(emptyview);
        } else if (viewType == 4) {
            View emptyview = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mainmy_battle_empty, parent, false);
            // The battle empty state hides both its hint and its icon for another user's profile.
            if (mIsOther) {
                emptyview.findViewById(R.id.tv_empty_desc).setVisibility(View.INVISIBLE);
                emptyview.findViewById(R.id.iv_empty_icon).setVisibility(View.INVISIBLE);
            }

            return new EmptyViewHolder(emptyview);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_tag, parent, false);
            return new VideoViewHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The lookup runs for every view type. In battle mode the position can be past the end of
        // mItems, so a failed lookup leaves info null; only the video row path reads it.
        BattleItemInfo info = null;
        try {
            info = mItems.get(position);
        } catch (Exception e) {

        }
        // Routing goes through getItemViewType rather than the holder class, so getItemViewType,
        // this method and onCreateViewHolder must agree on the type numbers.
        if (getItemViewType(position) == 0) {
            goBindHeaderView(position, info, (HeaderViewHolder) holder);
        } else if (getItemViewType(position) == 2 || getItemViewType(position) == 4) {
            goBindEmptyView(position, info, (EmptyViewHolder) holder);
        } else if (getItemViewType(position) ==3){
            goBindLikeView(position,null,(VideoViewHolder) holder);
        } else {
            goBindView(position, info, (VideoViewHolder) holder);
        }
    }

    private void goBindEmptyView(int position, BattleItemInfo item, EmptyViewHolder holder) {
    }
    private void goBindHeaderView(int position, BattleItemInfo item, HeaderViewHolder holder) {
    }

    /**
     * Binds a battle-mode row from mHeaderDataList and ignores the item argument.
     */
    private void goBindLikeView(final int position, BattleItemInfo item, VideoViewHolder holder){
        // Marking the holder non-recyclable keeps it out of the view pool, so the listeners and
        // Glide target set here stay with this row.
        holder.setIsRecyclable(false);

        // position 0 is the header, so the data list is offset by one
        BattleItemInfo info = mHeaderDataList.get(position - 1);

        // Only the exact string "Y" shows the featured icon; null or any other value hides it.
        if ("Y".equals(info.getBest_yn())) {
            holder.featuredIcon.setVisibility(View.VISIBLE);
        } else {
            holder.featuredIcon.setVisibility(View.GONE);
        }

        // An item with no id is treated as local: its stillcut is opened as a file path and the
        // private overlay is shown. An item with an id loads its stillcut as a remote address,
        // with a random color placeholder.
        if (TextUtils.isEmpty(info.getId())) {
            holder.privateLayout.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(new File(info.getStillcut()))
                    .into(holder.thumbnail);
        } else {
            holder.privateLayout.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(info.getStillcut())
                    .apply(new RequestOptions()
                            .placeholder(this.getRandomDrawbleColor())
                    )
                    .into(holder.thumbnail);
        }

        // The click listener receives the adapter position, not the data index, which is position
        // - 1.
        holder.thumbnail.setOnClickListener(new LikeClickListener(this, position));
        // Long press is attached only on the user's own profile and only in the battle list type.
        if(!this.mIsOther&&mListType==LIST_TYPE_BATTLE){

            holder.thumbnail.setOnLongClickListener(new LikeLongClickListener(this, position));
        }

    }

    /**
     * Binds a row for the video and idol post modes using the info looked up at the same position
     * in mItems; info must be non-null here.
     */
    private void goBindView(int position, BattleItemInfo info, VideoViewHolder holder) {
        holder.setIsRecyclable(false);


        if ("Y".equals(info.getBest_yn())) {
            holder.featuredIcon.setVisibility(View.VISIBLE);
        } else {
            holder.featuredIcon.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(info.getId())) {
            holder.privateLayout.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(new File(info.getStillcut()))
                    .into(holder.thumbnail);
        } else {
            holder.privateLayout.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(info.getStillcut())
                    .apply(new RequestOptions()
                            .placeholder(this.getRandomDrawbleColor())
                    )
                    .into(holder.thumbnail);
        }


        // The click listener gets the item as well as the position. Long press is attached only in
        // video mode, so idol post rows respond to taps alone.
        holder.thumbnail.setOnClickListener(new VideoClickListener(this, info, position));
        if(mListType==LIST_TYPE_VIDEO){

            holder.thumbnail.setOnLongClickListener(new VideoLongClickListener(this, position));
        }
    }

    @Override
    public int getItemCount() {
        // Outside battle mode the count is mItems.size(), because index 0 already stands for the
        // header. In battle mode it is the data size plus one header, so 3 battle items give 4
        // positions and a null list gives the header alone.
        if (mListType != LIST_TYPE_BATTLE) {
            return mItems.size() ;
        } else {
            if (mHeaderDataList == null) {
                return 1;
            }
            return mHeaderDataList.size() + 1 ;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 always returns 0, which onCreateViewHolder treats as the header.
        if (position == 0) {
            return LIST_TYPE_VIDEO;
        } else {
            if (mListType == LIST_TYPE_BATTLE) {

                // One flag on the first battle item decides the type of every battle row: when it
                // is set, positions 1 onward are all type 4; otherwise they are all type 3.
                if(mHeaderDataList != null&& mHeaderDataList.size()>0&&mHeaderDataList.get(0).isEmpty){
                    return 4;
                }

                return 3;

            } else {
                // In these modes each row checks its own item. The size test covers positions past
                // the end of mItems, which fall back to type 1.
                if (position < mItems.size()&&mItems.get(position).isEmpty){
                    return 2;
                }
                return 1;
            }
        }

    }

    public void setUserInfo(UserInfo info) {
        mUserInfo = info;
    }

    /**
     * Unlike the single-argument overload, this also records whether the profile belongs to
     * someone else. Neither overload redraws the header.
     */
    public void setUserInfo(UserInfo info, boolean isOther) {
        mUserInfo = info;
        mIsOther = isOther;
    }


    public void setUserIdx(String userIdx) {
        mUserIdx = userIdx;
    }

    /**
     * Redraws the header and lets setBattleHeader notify the list.
     */
    public void setHeaderView() {
        setHeaderView(true);
    }

    /**
     * Requires a profile from setUserInfo and a header view, which exists once the header holder
     * is created. Steps run in this order: badges, supporter request, admin line, images and text,
     * follow or coin controls, then the tab header. The pending empty flag comes last, so it
     * overrides the visibility that setBattleHeader gives layout_my_videos.
     */
    public void setHeaderView(boolean isNotify) {
        if (mUserInfo == null) {
            return;
        }

        setBadgeList();
        setSupporters();
        setShowAmazerGradeForAdmin();

        // Cover and avatar fall back to a fixed default image when the profile field is empty.
        // Both show the loading drawable, center-cropped, as a thumbnail while the image loads.
        ImageView cover = (ImageView) mHeaderView.findViewById(R.id.iv_profile_img);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (TextUtils.isEmpty(mUserInfo.getCover_img())) {
            Glide.with(mContext)
                    .load("https://cdn.imagehost.example/up/default.png")
                    .thumbnail(Glide.with(mContext).load(R.drawable.bg_loading_image).apply(new RequestOptions().centerCrop()))
                    .into(cover);
        } else {
            Glide.with(mContext)
                    .load(mUserInfo.getCover_img())
                    .thumbnail(Glide.with(mContext).load(R.drawable.bg_loading_image).apply(new RequestOptions().centerCrop()))
                    .into(cover);
        }

        CircleImageView profile = (CircleImageView) mHeaderView.findViewById(R.id.iv_profile_img2);
        if (TextUtils.isEmpty(mUserInfo.getProfile_img())) {
            Glide.with(mContext)
                    .load("https://cdn.imagehost.example/up/default.png")
                    .thumbnail(Glide.with(mContext).load(R.drawable.bg_loading_image).apply(new RequestOptions().centerCrop()))
                    .into(profile);
        } else {
            Glide.with(mContext)
                    .load(mUserInfo.getProfile_img())
                    .thumbnail(Glide.with(mContext).load(R.drawable.bg_loading_image).apply(new RequestOptions().centerCrop()))
                    .into(profile);
        }

        TextView userName = (TextView) mHeaderView.findViewById(R.id.tv_profile_name);
        userName.setText("@" + mUserInfo.getId());
        userName.setOnClickListener(mOnClickListener);

        TextView tv_profile_country = (TextView) mHeaderView.findViewById(R.id.tv_profile_country);
        // Country name and flag are both looked up from the profile's country code.
        tv_profile_country.setText(com.sithagi.countrycodepicker.CountryFinder.findCodeToName(mContext, mUserInfo.getCountry()));

        ImageView iv_profile_country = (ImageView) mHeaderView.findViewById(R.id.iv_profile_country);
        iv_profile_country.setImageDrawable(com.sithagi.countrycodepicker.CountryFinder.getFlagDrawable(mContext, mUserInfo.getCountry()));

        TextView userDesc = (TextView) mHeaderView.findViewById(R.id.tv_profile_desc);
        userDesc.setText(mUserInfo.getDescription());
        userDesc.setOnClickListener(mOnClickListener);
        mHeaderView.findViewById(R.id.iv_facebook).setVisibility(View.GONE);

        // The Instagram icon is hidden when the field is empty or holds the literal text "null".
        // The Facebook icon is hidden for every profile, but it still receives the listener below.
        if (TextUtils.isEmpty(mUserInfo.getInstagram())||mUserInfo.getInstagram().equals("null")) {
            mHeaderView.findViewById(R.id.iv_instagram).setVisibility(View.GONE);
        } else {
            mHeaderView.findViewById(R.id.iv_instagram).setVisibility(View.VISIBLE);
        }


        mHeaderView.findViewById(R.id.iv_facebook).setOnClickListener(mOnClickListener);
        mHeaderView.findViewById(R.id.iv_instagram).setOnClickListener(mOnClickListener);

        mHeaderView.findViewById(R.id.layout_follower).setOnClickListener(new FollowerClickListener(this));
        mHeaderView.findViewById(R.id.layout_following).setOnClickListener(new FollowingClickListener(this));

        TextView follower = (TextView) mHeaderView.findViewById(R.id.tv_follower);

        // On another user's profile the follow icon and mIsFollow start from followed_yn, where
        // only "Y" counts as followed.
        if (mIsOther) {
            mHeaderView.findViewById(R.id.layout_dia).setVisibility(View.GONE);
            mHeaderView.findViewById(R.id.iv_gift).setVisibility(View.VISIBLE);
            mHeaderView.findViewById(R.id.iv_gift).setOnClickListener(new GiftClickListener(this));

            mHeaderView.findViewById(R.id.iv_follow).setVisibility(View.VISIBLE);
            ImageView follow = (ImageView) mHeaderView.findViewById(R.id.iv_follow);
            try {
                mFollowerCount = Integer.parseInt(mUserInfo.getFollower());
            } catch (Exception e) {
            }
            if ("Y".equals(mUserInfo.getFollowed_yn())) {
                follow.setImageResource(R.drawable.mypage_follow_on);
                mIsFollow = true;
            } else {
                follow.setImageResource(R.drawable.mypage_follow_off);
                mIsFollow = false;
            }
            // The follow listener receives the follower count view, the icon and the profile.
            follow.setOnClickListener(new FollowClickListener(this, follower, follow, mUserInfo));

        } else {
            mHeaderView.findViewById(R.id.layout_dia).setVisibility(View.VISIBLE);
            mHeaderView.findViewById(R.id.iv_follow).setVisibility(View.GONE);
            mHeaderView.findViewById(R.id.layout_dia);
            // tv_dia must be captured before getMyCoin runs, because getMyCoin does nothing while
            // it is null.
            tv_dia = (TextView) mHeaderView.findViewById(R.id.tv_dia);
            mHeaderView.findViewById(R.id.layout_dia).setOnClickListener(new DiaClickListener(this));

            getMyCoin();
        }
        TextView following = (TextView) mHeaderView.findViewById(R.id.tv_following);
        // The counts are written after both branches, so the follower text comes from the profile
        // in either case.
        follower.setText(CommonUtils.formatCompactCount(mUserInfo.getFollower()));
        following.setText(CommonUtils.formatCompactCount(mUserInfo.getFollowing()));

        setBattleHeader(isNotify);
        if (mIsEmpty) {
            setEmpty();
            mIsEmpty = false;
        }
    }

    /**
     * Sets followed_yn on every battle item whose user_idx equals the given index, then redraws
     * the tab header with notification. Any exception, such as an item with a null user_idx, ends
     * the loop and skips the redraw without a trace.
     */
    public void changeFollowBattleHeaderData(String userIdx, String isFollow) {
        try {
            if (mHeaderDataList != null) {
                for (BattleItemInfo info : mHeaderDataList) {
                    if (info.getUser_idx().equals(userIdx)) {
                        info.setFollowed_yn(isFollow);
                    }
                }
            }
            this.setBattleHeader();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the list and draws it if the header exists; otherwise the list is drawn by the next
     * setHeaderView.
     */
    public void setBadgeList(ArrayList<BadgeInfo> badgeList) {
        mBadgeList = badgeList;

        setBadgeList();
    }

    /**
     * The first badge always goes into the single badge image, and the list view is shown only for
     * two or more badges. Its adapter is built once, on the first call that gets this far, so a
     * later call does not rebuild the adapter with the new list.
     */
    private void setBadgeList() {
        if (mHeaderView == null) {
            return;
        }

        if (mBadgeList == null || mBadgeList.size() == 0) {
            return;
        }

        try {
            ImageView moreBadge = (ImageView) mHeaderView.findViewById(R.id.iv_badge2);
            moreBadge.setVisibility(View.VISIBLE);
            moreBadge.setOnClickListener(new BadgeClickListener(this));

            Glide.with(mContext).load(mBadgeList.get(0).getBadge_url()).into(moreBadge);

            if (mBadgeList.size() == 1) {
                return;
            }
            mBadgeRecyclerView = (RecyclerView) mHeaderView.findViewById(R.id.list_badge);
            mBadgeRecyclerView.setVisibility(View.VISIBLE);

            if (mBadgeRecyclerView.getAdapter() == null) {
                mBadgeRecyclerView.addOnItemTouchListener(new BadgeTouchListener(this));
                mBadgeRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                mBadgeRecyclerView.setHasFixedSize(true);
                BadgeAdapter adapter = new BadgeAdapter(mContext, mBadgeList);
                mBadgeRecyclerView.setAdapter(adapter);
                adapter.setCallback(new BadgeSelectListener(this));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Coin balance label; it is set only when the header is drawn for the user's own profile.
     */
    private TextView tv_dia;

    /**
     * Requests the wallet asynchronously. The callback writes the user's coin count through
     * formatWithCommas; failures and non-200 responses leave the label unchanged.
     */
    public void getMyCoin() {

        if (tv_dia == null) {
            return;
        }

        ApiClient.getInstance(mContext).getApi().getGiftList("https://api.service.example/users/wallets", 1, null)
                .enqueue(new Callback<GiftListParentInfo>() {
                    @Override
                    public void onResponse(Call<GiftListParentInfo> call, Response<GiftListParentInfo> response) {
                        if (response.isSuccessful() && response.code() == 200) {
                            if (response.body().getData() != null && response.body().getData().getUser() != null) {
                                try {
                                    if (tv_dia != null) {
                                        tv_dia.setText(CommonUtils.formatWithCommas("" + response.body().getData().getUser().getCoin()));
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GiftListParentInfo> call, Throwable t) {
                    }
                });
    }

    /**
     * Hides the supporter section, then requests coin statistics for the profile's user hash. The
     * callback shows the section only if at least one of the recent, top and total supporters
     * exists, and fills or hides each of those three panels separately.
     */
    public void setSupporters() {
        mHeaderView.findViewById(R.id.layout_supporters).setVisibility(View.GONE);

        ApiClient.getInstance(mContext).getApi().getCoinStatistics("https://api.service.example/users/coins/statistics", mUserInfo.getUser_hash())
                .enqueue(new Callback<CoinStatisticsParentInfo>() {
                    @Override
                    public void onResponse(Call<CoinStatisticsParentInfo> call, Response<CoinStatisticsParentInfo> response) {
                        try {
                            if (response.isSuccessful() && response.code() == 200) {
                                CoinStatisticsInfo statistics = response.body().getData();
                                if (statistics != null) {
                                    RefererUserInfo recent = statistics.getRecent();
                                    RefererUserInfo top = statistics.getTop();
                                    RefererUserInfo total = statistics.getSum();

                                    if (recent == null && top == null && total == null) {
                                        mHeaderView.findViewById(R.id.layout_supporters).setVisibility(View.GONE);
                                        return;
                                    }

                                    mHeaderView.findViewById(R.id.layout_supporters).setVisibility(View.VISIBLE);

                                    GiftContentInfo userInfo = statistics.getUser();
                                    // The supporter count is written only when it is above zero;
                                    // otherwise the label keeps the text and visibility it already
                                    // had.
                                    if (userInfo != null && userInfo.getSupporters() > 0) {
                                        TextView supporters = (TextView) mHeaderView.findViewById(R.id.tv_supporters);
                                        supporters.setText("" + userInfo.getSupporters());
                                        supporters.setVisibility(View.VISIBLE);
                                    }

                                    if (recent != null) {
                                        mHeaderView.findViewById(R.id.layout_support_recent).setVisibility(View.VISIBLE);
                                        mHeaderView.findViewById(R.id.layout_support_recent).setOnClickListener(new RecentSupporterClickListener(MainMyRecyclerAdapter2.this));
                                        CircleImageView iv_support_recent = (CircleImageView) mHeaderView.findViewById(R.id.iv_support_recent);
                                        TextView tv_support_recent_name = (TextView) mHeaderView.findViewById(R.id.tv_support_recent_name);
                                        TextView tv_support_recent_coin = (TextView) mHeaderView.findViewById(R.id.tv_support_recent_coin);

                                        Glide.with(mContext).load(recent.getProfile_img()).into(iv_support_recent);
                                        tv_support_recent_name.setText(recent.getFullname());
                                        tv_support_recent_coin.setText(CommonUtils.formatWithCommas("" + recent.getCoins()));
                                    } else {
                                        mHeaderView.findViewById(R.id.layout_support_recent).setVisibility(View.GONE);
                                    }

                                    if (top != null) {
                                        mHeaderView.findViewById(R.id.layout_support_top).setVisibility(View.VISIBLE);
                                        mHeaderView.findViewById(R.id.layout_support_top).setOnClickListener(new TopSupporterClickListener(MainMyRecyclerAdapter2.this));
                                        CircleImageView iv_support_top = (CircleImageView) mHeaderView.findViewById(R.id.iv_support_top);
                                        TextView tv_support_top_name = (TextView) mHeaderView.findViewById(R.id.tv_support_top_name);
                                        TextView tv_support_top_coin = (TextView) mHeaderView.findViewById(R.id.tv_support_top_coin);

                                        Glide.with(mContext).load(top.getProfile_img()).into(iv_support_top);
                                        tv_support_top_name.setText(top.getFullname());
                                        tv_support_top_coin.setText(CommonUtils.formatWithCommas("" + top.getCoins()));
                                    } else {
                                        mHeaderView.findViewById(R.id.layout_support_top).setVisibility(View.GONE);
                                    }

                                    if (total != null) {
                                        mHeaderView.findViewById(R.id.layout_support_total).setVisibility(View.VISIBLE);
                                        mHeaderView.findViewById(R.id.layout_support_total).setOnClickListener(new TotalSupporterClickListener(MainMyRecyclerAdapter2.this));
                                        CircleImageView iv_support_total = (CircleImageView) mHeaderView.findViewById(R.id.iv_support_total);
                                        TextView tv_support_total_name = (TextView) mHeaderView.findViewById(R.id.tv_support_total_name);
                                        TextView tv_support_total_coin = (TextView) mHeaderView.findViewById(R.id.tv_support_total_coin);

                                        Glide.with(mContext).load(total.getProfile_img()).into(iv_support_total);
                                        tv_support_total_name.setText(total.getFullname());
                                        tv_support_total_coin.setText(CommonUtils.formatWithCommas("" + total.getCoins()));
                                    } else {
                                        mHeaderView.findViewById(R.id.layout_support_total).setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<CoinStatisticsParentInfo> call, Throwable t) {
                    }
                });
    }

    /**
     * Only when the signed-in user held by MainActivity has role 1 does the header show the viewed
     * user's index and grade, with a long-press listener. Exceptions are swallowed, so the rest of
     * the header still draws.
     */
    private void setShowAmazerGradeForAdmin() {
        try {
            if (MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1) {
                TextView tv_user_idx = (TextView) mHeaderView.findViewById(R.id.tv_admin_user_idx);
                tv_user_idx.setText("" + mUserIdx + "\ngrade : " + mUserInfo.getAmazer_grade());
                tv_user_idx.setVisibility(View.VISIBLE);
                tv_user_idx.setOnLongClickListener(new AdminGradeLongClickListener(this, tv_user_idx));
            }
        } catch (Exception e) {

        }
    }

    public void setBattleHeader() {
        setBattleHeader(true);
    }

    /**
     * Does nothing after setExit(true) or before the header exists. It recolors the three tabs,
     * anchors the underline to the selected tab, rebinds the tab listeners and redraws the count
     * from the cached strings. Any mode other than video or idol post is treated as battle.
     */
    public void setBattleHeader(boolean isNotify) {
        if (mExit) {
            return;
        }

        if (mHeaderView == null) {
            return;
        }

        Button tab1 = (Button) mHeaderView.findViewById(R.id.btn_tab1);
        Button tab2 = (Button) mHeaderView.findViewById(R.id.btn_tab2);
        Button tab3 = (Button) mHeaderView.findViewById(R.id.btn_tab3);
        View tabBottomLine = (View) mHeaderView.findViewById(R.id.view_line_tab_tobbom);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tabBottomLine.getLayoutParams();
        int selectedId = 0;

        if (mListType == LIST_TYPE_VIDEO) {
            tab1.setTextColor(Color.parseColor("#041947"));
            tab2.setTextColor(Color.parseColor("#a7a7b3"));
            tab3.setTextColor(Color.parseColor("#a7a7b3"));
            selectedId = R.id.btn_tab1;
        } else if (mListType == LIST_TYPE_IDOL_POST) {
            tab1.setTextColor(Color.parseColor("#a7a7b3"));
            tab2.setTextColor(Color.parseColor("#041947"));
            tab3.setTextColor(Color.parseColor("#a7a7b3"));
            selectedId = R.id.btn_tab2;
        } else {
            tab1.setTextColor(Color.parseColor("#a7a7b3"));
            tab2.setTextColor(Color.parseColor("#a7a7b3"));
            tab3.setTextColor(Color.parseColor("#041947"));
            selectedId = R.id.btn_tab3;
        }

        // move the tab underline under the selected tab
        if(selectedId!=0) {
            // Constraining both start and end to the selected tab aligns the underline with it.
            // Clearing the left margin removes any earlier offset.
            params.startToStart = selectedId;
            params.endToEnd = selectedId;

            params.leftMargin = 0;

            tabBottomLine.setLayoutParams(params);
        }

        tab1.setOnClickListener(new Tab1ClickListener(this));

        tab2.setOnClickListener(new Tab2ClickListener(this));

        tab3.setOnClickListener(new Tab3ClickListener(this));

        // Both branches keep layout_my_videos visible and layout_my_amazing gone; they differ only
        // in which cached count they redraw into it.
        if (mListType == LIST_TYPE_VIDEO || mListType == LIST_TYPE_IDOL_POST) {
            mHeaderView.findViewById(R.id.layout_my_videos).setVisibility(View.VISIBLE);
            mHeaderView.findViewById(R.id.layout_my_amazing).setVisibility(View.GONE);
            setMyVideoCount(null, null);
        } else {
            mHeaderView.findViewById(R.id.layout_my_videos).setVisibility(View.VISIBLE);
            mHeaderView.findViewById(R.id.layout_my_amazing).setVisibility(View.GONE);
            setLikeVideoCount(null);
        }

        // The list is refreshed only when battle data exists and the caller allowed notification;
        // HeaderViewHolder passes false.
        if (mHeaderDataList != null && mHeaderDataList.size() != 0) {
            if (isNotify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * When the header is not created yet, the request is stored in mIsEmpty and replayed by
     * setHeaderView.
     */
    public void setEmpty() {

        if (mHeaderView == null) {
            mIsEmpty = true;
            return;
        }
        try {
            View layoutMyVideos = (View) mHeaderView.findViewById(R.id.layout_my_videos);
            layoutMyVideos.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Example: setMyVideoCount("1234", null) stores "1234" in mPosts, keeps mAmazing, and in video
     * mode writes both values to the header. In idol post mode, or with no header, the values are
     * only cached.
     */
    public void setMyVideoCount(String posts, String amazing) {

        if (posts != null && !"null".equals(posts)) {
            mPosts = posts;
        }
        if (amazing != null && !"null".equals(amazing)) {
            mAmazing = amazing;
        }

        if (mHeaderView == null) {
            return;
        }

        if (mListType == LIST_TYPE_VIDEO) {
            TextView myPosts = (TextView) mHeaderView.findViewById(R.id.tv_posts);
            TextView myAmazing = (TextView) mHeaderView.findViewById(R.id.tv_my_amazing);
            if (myPosts != null && myAmazing != null) {
                try {
                    myPosts.setText(CommonUtils.formatWithCommas(mPosts));
                    myAmazing.setText(CommonUtils.formatWithCommas(mAmazing));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shares the tv_posts label with setMyVideoCount, so the active mode decides which cached
     * count the label shows.
     */
    public void setLikeVideoCount(String likeVideoCount) {
        if (likeVideoCount != null && !"null".equals(likeVideoCount)) {
            mLikeVideoCount = likeVideoCount;
        }

        if (mHeaderView == null) {
            return;
        }

        if (mListType == LIST_TYPE_BATTLE) {
            TextView myBattle = (TextView) mHeaderView.findViewById(R.id.tv_posts);
            if (myBattle != null) {
                try {
                    myBattle.setText(CommonUtils.formatWithCommas(mLikeVideoCount));
                } catch (Exception e) {

                }
            }
        }
    }

    public ArrayList<BattleItemInfo> getHeaderData() {
        return mHeaderDataList;
    }


    /**
     * Ignored after setExit(true). It only stores the list and crown map, and nothing redraws
     * until setBattleHeader or a notify call follows.
     */
    public void setBattleHeaderData(ArrayList<BattleItemInfo> headerDataList, HashMap<String, Integer> crownMap) {
        if (mExit) {
            return;
        }

        mHeaderDataList = headerDataList;
        mCrownMap = crownMap;
        mIsLoadingCompleteBattle = true;
    }

    /**
     * Does not redraw. Tabs, counts, item count and view types reflect the new mode only after
     * setBattleHeader or a notify call.
     */
    public void setListType(int listType) {
        mListType = listType;
    }

    public int getListType() {
        return mListType;
    }

    /**
     * Once true, setBattleHeader and setBattleHeaderData return at once until another call clears
     * it.
     */
    public void setExit(boolean exit) {
        mExit = exit;
    }

    public void setCallback(AdapterCallback callback){
        mCallback = callback;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    public void setTopLayoutHeight(int height) {
        mTopLayoutHeight = height;
    }

    /**
     * In battle mode the first data item carries the empty flag. In the other modes index 1
     * carries it, because index 0 is the header slot, so a list of one item or fewer never counts
     * as empty.
     */
    public boolean isEmpty() {
        if (mListType == LIST_TYPE_BATTLE) {
            if(mHeaderDataList != null&& mHeaderDataList.size()>0&& mHeaderDataList.get(0).isEmpty){
                return true;
            }
        }else {
            if(mItems!= null && mItems.size()>1 && mItems.get(1).isEmpty){
                return true;
            }
        }
        return false;
    }
}
