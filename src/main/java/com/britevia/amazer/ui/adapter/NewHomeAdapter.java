/*
 * Supplies the rows of a home-screen RecyclerView. The position equal to mNewVideoIndex gets view
 * type 88 and becomes the top row: a ranking strip, five recent-video profile images,
 * language-specific images and an inline video. Every other position becomes a contest row. Data
 * arrives through the constructor, setTopItems, setRecentVideoList and startVideo, and none of
 * these refresh the list themselves. The video view and its cover are adapter fields captured when
 * a top-row holder is built, so a URL given earlier is played from that constructor. A banner
 * pager fetches its list over HTTP and is advanced every four seconds by RollingHandler until
 * stopRolling.
 */
package com.britevia.amazer.ui.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.britevia.amazer.AppConfig;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.SimpleVideoView;
import com.britevia.amazer.data.BannerInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ContestInfo;
import com.britevia.amazer.data.PostInfo;
import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.Request;
import com.britevia.amazer.network.Response;
import com.britevia.amazer.network.request.HttpApiGetPostList;
import com.britevia.amazer.twowayview.widget.SpannableGridLayoutManager;
import com.britevia.amazer.ui.MainActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class NewHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public table of two-letter language codes; goBindTopView reads AppConfig.LANGUAGES instead
     * of this array.
     */
    public static String[] LANGUAGES = {"zh", "ja", "es", "id", "th", "ko", "en"};
    /**
     * Callback set for the screen hosting the list; it is registered through
     * setOnItemClickListener and kept in clickListener.
     */
    public interface OnItemClickListener {
        void onContestClicked(View view, int position, ContestInfo contestInfo);
        void onTodayClicked(ContestInfo contestInfo);

        void onNewClicked();

        void onRankingClicked(View view, RankingInfo rankingInfo);

        void onSearchClicked();

        void onContestLongClicked(View view, int position, ContestInfo contestInfo);
    }

    private LinearLayout mBannerDotLayout;
    private FrameLayout mBannerRoot;
    /**
     * The URL and pixel size passed to startVideo(url, width, height), kept so a top-row holder
     * created later can still size and play the video.
     */
    private String mVideoUrl;
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Adapter position that getItemViewType reports as type 88, the top row; it starts at 0 and is
     * replaced by setTopItems.
     */
    private int mNewVideoIndex = 0;

    /**
     * Holder for view type 77 with one image and a nickname label.
     */
    class TodayViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nicknameText;

        public TodayViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_img);
            nicknameText = itemView.findViewById(R.id.tv_nickname);
        }
    }

    class TopViewHolder extends RecyclerView.ViewHolder {
        LinearLayout searchLayout;
        LinearLayout scrollLayout;
        FrameLayout newLayout;
        LinearLayout rankingLayout;
        ImageView profileImage1;
        ImageView profileImage2;
        ImageView profileImage3;
        ImageView profileImage4;
        ImageView profileImage5;
        ImageView recentDescImage;
        ImageView watchVideoImage;

        /**
         * Releases any earlier top row's player before the adapter-wide videoview and view_cover
         * fields are pointed at this row's views, so releaseVideo always reaches the newest
         * player.
         */
        public TopViewHolder(View itemView) {
            super(itemView);
            if (videoview != null) videoview.release();

            searchLayout = itemView.findViewById(R.id.layout_search);
            newLayout = itemView.findViewById(R.id.layout_new);
            scrollLayout = itemView.findViewById(R.id.layout_scrollview);
            rankingLayout = itemView.findViewById(R.id.layout_amazer_ranking);
            videoview = itemView.findViewById(R.id.videoview);
            view_cover = itemView.findViewById(R.id.view_cover);
            recentDescImage = itemView.findViewById(R.id.iv_recent_desc);
            watchVideoImage = itemView.findViewById(R.id.iv_watch_video);

            profileImage1 = itemView.findViewById(R.id.iv_new_profile1);
            profileImage2 = itemView.findViewById(R.id.iv_new_profile2);
            profileImage3 = itemView.findViewById(R.id.iv_new_profile3);
            profileImage4 = itemView.findViewById(R.id.iv_new_profile4);
            profileImage5 = itemView.findViewById(R.id.iv_new_profile5);

            // All five profile images share the single listener instance created for the adapter.
            profileImage1.setOnClickListener(mNewProfileClickListener);
            profileImage2.setOnClickListener(mNewProfileClickListener);
            profileImage3.setOnClickListener(mNewProfileClickListener);
            profileImage4.setOnClickListener(mNewProfileClickListener);
            profileImage5.setOnClickListener(mNewProfileClickListener);

            // If startVideo ran while videoview was still null, it only stored the URL, so
            // playback starts here once the view exists.
            if (!TextUtils.isEmpty(mVideoUrl)) {
                startVideo();
            }
        }
    }

    class ContestViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        ImageView rankingImage;
        TextView nameText;

        public ContestViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.layout_root);
            rankingImage = itemView.findViewById(R.id.iv_ranking);
            nameText = itemView.findViewById(R.id.tv_contest_name);
        }
    }
    private Context mContext;
    private ArrayList<ContestInfo> mItems;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Half of the screen width after removing 60dp, e.g. a 1080px screen at density 3 gives (1080
     * - 180) / 2 = 450px.
     */
    private int mRowHeight;
    private ArrayList<RankingInfo> mTopItems;
    /**
     * Its first five entries feed profileImage1 to profileImage5 in the top row.
     */
    private ArrayList<BattleItemInfo> mRecentVideoList = null;
    /**
     * Rank badges for the first five ranking-strip entries; a strip index of 5 or more falls
     * outside this array.
     */
    private final int[] RANKING_ICONS = {R.drawable.img_rank_1, R.drawable.img_rank_2, R.drawable.img_rank_3, R.drawable.img_rank_4, R.drawable.img_rank_5};
    /**
     * Seven entries indexed in parallel with TEXT_NEW by the device language's position in
     * AppConfig.LANGUAGES, with index 6 used when no code matches.
     */
    private final int[] BTN_WATCH_NEW = {R.drawable.btn_watch_new_cn, R.drawable.btn_watch_new_jp, R.drawable.btn_watch_new_sp, R.drawable.btn_watch_new_ind, R.drawable.btn_watch_new_thai, R.drawable.btn_watch_new_kr, R.drawable.btn_watch_new_en};
    private final int[] TEXT_NEW = {R.drawable.text_new_cn, R.drawable.text_new_jp, R.drawable.text_new_sp, R.drawable.text_new_ind, R.drawable.text_new_thai, R.drawable.text_new_kr, R.drawable.text_new_en};
    /**
     * Contest rows cycle through these five backgrounds and the matching RANKING_BG entries by row
     * position.
     */
    private final int[] CONTEST_BG = {R.drawable.newhome_contest_bg1, R.drawable.newhome_contest_bg2, R.drawable.newhome_contest_bg3, R.drawable.newhome_contest_bg4, R.drawable.newhome_contest_bg5};
    private final int[] RANKING_BG = {R.drawable.newhome_ranking_bg1, R.drawable.newhome_ranking_bg2, R.drawable.newhome_ranking_bg3, R.drawable.newhome_ranking_bg4, R.drawable.newhome_ranking_bg5};
    OnItemClickListener clickListener;
    private View.OnClickListener mNewProfileClickListener = new NewHomeProfileClickListener(this);


    private BannerPagerAdapter mBannerAdapter;
    private ViewPager mBannerViewPager;
    private ArrayList<BannerInfo> mBannerList = null;
    private ArrayList<ImageView> mDotImageViews = new ArrayList<>();
    /**
     * True while a banner request is in flight, so setBanner does not send a second one.
     */
    boolean mBannerApiSend;
    /**
     * Created on the first successful setBannerAdapter and shared by every later banner rebuild.
     */
    RollingHandler mRollingHandler;

    private final long ROLLING_DURATION = 4000;

    /**
     * Keeps the caller's list reference, so later changes to that list show once the adapter is
     * refreshed.
     */
    public NewHomeAdapter(Activity context, ArrayList<ContestInfo> items) {
        mContext = context;
        mItems = items;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Profile images are cached in memory and decoded as ARGB_8888 bitmaps.
        builder.cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888);
        mDisplayImageOptions = builder.build();
        mRowHeight = (CommonUtils.getScreenWidth(mContext) - CommonUtils.dpToPx(mContext, 60)) / 2;
    }

    /**
     * Only mNewVideoIndex is singled out; every other position gets the default type from
     * RecyclerView.Adapter, which onCreateViewHolder turns into a contest row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == mNewVideoIndex) return 88;
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 77 inflates the today row, 88 the top row, and any other type a contest row.
        if (viewType == 77) {
            // 투데이
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_home_today, parent, false);
            return new TodayViewHolder(view);
        } else if (viewType == 88) {
            // NEW!
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_home_top, parent, false);
            return new TopViewHolder(view);
        } else {
            // 콘테스트 등
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_home2, parent, false);
            return new ContestViewHolder(view);

        }

    }

    /**
     * Hides the banner until data arrives and sizes it to 145/340 of the screen width, e.g. 1080 *
     * 145 / 340 = 460px in integer arithmetic.
     */
    private void setBanner(View view) {
        mBannerRoot = view.findViewById(R.id.layout_banner_root);
        mBannerRoot.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mBannerRoot.getLayoutParams();
        params.height = CommonUtils.getScreenWidth(mContext) * 145 / 340;
        mBannerRoot.setLayoutParams(params);
        mBannerViewPager = view.findViewById(R.id.viewpager_banner);
        mBannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The handler exists only after setBannerAdapter has built the pager, so page
                // changes before that neither move dots nor start a timer.
                if (mRollingHandler != null) {
                    setBannerDots(position);
                    // Dropping the pending tick restarts the countdown, so the next automatic move
                    // comes a full four seconds after any page change, swiped or automatic.
                    mRollingHandler.removeMessages(0);
                    mRollingHandler.sendEmptyMessageDelayed(0, ROLLING_DURATION);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mBannerDotLayout = view.findViewById(R.id.layout_dots);
        // The request goes out only when no list is cached and none is pending; otherwise the
        // pager is rebuilt from the cached list.
        if (mBannerList == null && !mBannerApiSend) {
            mBannerApiSend = true;
            new HttpApiGetPostList(mContext)
                    .setOnHttpResponseListener(new Response.OnHttpResponseListener<PostInfo>() {
                        @Override
                        public void onHttpResponse(Request<?> request, PostInfo result) {
                            // Results are appended to any existing list, which is created on the
                            // first response.
                            if (mBannerList == null) mBannerList = new ArrayList<>();
                            mBannerList.addAll(result.getBannerInfos());
                            setBannerAdapter();
                            // Cleared only after the adapter is built, so calls to setBanner in
                            // between send no second request.
                            mBannerApiSend = false;
                        }
                    })
                    .setOnHttpResponseErrorListener(new NewHomeBannerErrorListener(this))
                    .send(mContext);

        } else setBannerAdapter();

    }

    /**
     * An empty or missing list hides the banner and leaves the timer alone. Otherwise a fresh
     * pager adapter is attached and the dot row is rebuilt with one dot per banner, the first one
     * selected.
     */
    private void setBannerAdapter() {
        if (mBannerList == null || mBannerList.size() == 0) {
            mBannerRoot.setVisibility(View.GONE);
            return;
        } else {
            mBannerRoot.setVisibility(View.VISIBLE);
        }
        mBannerAdapter = new BannerPagerAdapter(mContext);
        mBannerViewPager.setAdapter(mBannerAdapter);

        mBannerDotLayout.removeAllViews();
        mDotImageViews.clear();
        int dot_size = CommonUtils.dpToPx(mContext, 4.5);
        int dot_margin = CommonUtils.dpToPx(mContext, 3.4);
        for (int i = 0; i < mBannerList.size(); i++) {
            ImageView img = new ImageView(mContext);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dot_size, dot_size);
            // Every dot but the last gets a right margin, e.g. three banners give margins after
            // dots 0 and 1 only.
            if (i != mBannerList.size() - 1) params.rightMargin = dot_margin;
            img.setLayoutParams(params);
            img.setImageResource(i == 0 ? R.drawable.post_banner_dot_sel : R.drawable.post_banner_dot_nor);
            mBannerDotLayout.addView(img);
            mDotImageViews.add(img);
        }
        // The constructor posts its own first tick, but the removeMessages below clears it, so
        // exactly one tick is pending afterwards.
        if (mRollingHandler == null) {
            mRollingHandler = new RollingHandler();
        }
        mRollingHandler.removeMessages(0);
        mRollingHandler.sendEmptyMessageDelayed(0, ROLLING_DURATION);
    }

    /**
     * Each tick moves the pager one page forward and posts the next tick, forming a loop that ends
     * only when stopped is set.
     */
    class RollingHandler extends Handler {

        private boolean stopped;

        public RollingHandler() {
            sendEmptyMessageDelayed(0, ROLLING_DURATION);
        }

        public void stop() {
            stopped = true;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {

            // Returns without reposting, so once stopped the loop ends after this message.
            if (stopped) return;
            if (mBannerViewPager != null) {
                int pre_index = mBannerViewPager.getCurrentItem();
                // The target is the next page; the move is animated unless the target is page 0.
                pre_index = pre_index + 1 > Integer.MAX_VALUE ? 0 : pre_index + 1;
                mBannerViewPager.setCurrentItem(pre_index, pre_index != 0);
            }
            sendEmptyMessageDelayed(0, ROLLING_DURATION);
        }
    }

    /**
     * Maps a pager position to a banner index by modulo, e.g. three banners at position 7 give 7 %
     * 3 = 1, selecting the second dot.
     */
    final void setBannerDots(int currentIndex) {
        for (int i = 0; i < mDotImageViews.size(); i++) {
            mDotImageViews.get(i).setImageResource(i == (currentIndex == 0 ? 0 : currentIndex % mBannerList.size()) ? R.drawable.post_banner_dot_sel : R.drawable.post_banner_dot_nor);
        }
    }

    /**
     * Reports Integer.MAX_VALUE pages whenever there is at least one banner, so the pager can keep
     * moving forward while page positions wrap onto the banner list.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        Context context;
        private LayoutInflater inflater;
        public BannerPagerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (mBannerList.size() == 0) return 0;
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position modulo list size picks the banner, e.g. four banners at position 9 give
            // index 1.
            final BannerInfo bannerInfo = mBannerList.get(position == 0 ? 0 : position % mBannerList.size());

            View view = inflater.inflate(R.layout.row_post_header_banner, container, false);
            ImageView imageView = view.findViewById(R.id.iv_banner_img);
            imageView.setOnClickListener(new NewHomeBannerClickListener(this, bannerInfo));

            // The banner's content value is used as the image source Glide loads.
            Glide.with(context).load(bannerInfo.getContent_value()).into(imageView);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page's object is its own inflated view, so identity is the match test.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Marks the holder as not recyclable and reads the row's data from mItems at the bound
     * position. A null entry leaves the row as it is.
     */
    private void goBindView(int position, final ContestInfo item, ContestViewHolder mvh) {
        mvh.setIsRecyclable(false);

        ContestInfo contestInfo = mItems.get(position);
        if (contestInfo == null) return;
        // Adds a leading "#" unless the title is empty or already has one, e.g. "cats" becomes
        // "#cats" and "#cats" stays unchanged.
        final String title = (TextUtils.isEmpty(contestInfo.getTitle()) || contestInfo.getTitle().startsWith("#")) ? contestInfo.getTitle() : "#" + contestInfo.getTitle();
        mvh.nameText.setText(title);

        int icon_position;
        // Background index counts from position 1, e.g. positions 1 and 6 both use index 0 and
        // position 3 uses index 2.
        icon_position = position - 1 == 0 ? 0 : (position - 1) % CONTEST_BG.length;
        mvh.nameText.setBackgroundResource(CONTEST_BG[icon_position]);
        mvh.rankingImage.setBackgroundResource(RANKING_BG[icon_position]);
        mvh.nameText.setOnClickListener(new NewHomeContestClickListener(this, position, contestInfo));
        mvh.rankingImage.setOnClickListener(new NewHomeContestRankingClickListener(this, contestInfo));

        UserInfo userInfo = MainActivity.userInfo;
        // The long-click listener is attached only when the signed-in user's role equals 1.
        if(userInfo != null && userInfo.getRole() == 1) {
            mvh.nameText.setOnLongClickListener(new NewHomeContestLongClickListener(this, position, contestInfo));
        }

        // Only the last row gets 15dp of bottom padding; other rows get zero padding set on every
        // bind.
        if (position == mItems.size() - 1)
            mvh.rootLayout.setPadding(0, 0, 0, CommonUtils.dpToPx(mContext, 15));
        else
            mvh.rootLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * Forces a 15 by 15 span in the SpannableGridLayoutManager params. It sets the params only
     * when they differ, so a matching bind requests no layout. The cast requires the list to use
     * that layout manager.
     */
    private void goBindTodayView(int position, ContestInfo item, TodayViewHolder mvh) {
        SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) mvh.itemView.getLayoutParams();
        if(lp.rowSpan != 15 || lp.colSpan != 15) {
            lp.rowSpan = 15;
            lp.colSpan = 15;
            mvh.itemView.setLayoutParams(lp);
        }

        mvh.image.setOnClickListener(new NewHomeTodayClickListener(this, position, item));
        mvh.image.setOnLongClickListener(new NewHomeTodayLongClickListener(this, position, item));
    }

    /**
     * Picks a language index for the two localized images, then fills the ranking strip and the
     * recent-video profiles. It also marks the holder as not recyclable.
     */
    private void goBindTopView(TopViewHolder mvh) {
        mvh.setIsRecyclable(false);
        String language = Locale.getDefault().getLanguage();

        int recentIindex = 6; // 0~6
        String[] languages = AppConfig.LANGUAGES;
        // The first code in AppConfig.LANGUAGES equal to the device language sets the index, e.g.
        // a match at position 2 selects the third drawable in both arrays.
        for (int i = 0; i < languages.length; i++) {
            String lang = languages[i];
            if (lang.equals(language)) {
                recentIindex = i;
                break;
            }
        }

        mvh.watchVideoImage.setImageResource(BTN_WATCH_NEW[recentIindex]);
        mvh.recentDescImage.setImageResource(TEXT_NEW[recentIindex]);

        // With no ranking data only the localized images are set; click listeners, strip entries
        // and profile images are left unbound.
        if (mTopItems != null && mTopItems.size() != 0) {
            mvh.searchLayout.setOnClickListener(new NewHomeSearchClickListener(this));
            mvh.newLayout.setOnClickListener(new NewHomeNewClickListener(this));

            // The strip is cleared first so that binding the row again does not add its entries
            // twice.
            mvh.scrollLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (int i = 0; i < mTopItems.size(); i++) {
                RankingInfo rankingInfo = mTopItems.get(i);

                View view = inflater.inflate(R.layout.row_new_home_top_row, null, false);
                ImageView imageView = view.findViewById(R.id.iv_img);
                // A loading placeholder shows until the image loader finishes; a missing profile
                // URL loads a fixed default image instead.
                imageView.setImageResource(R.drawable.bg_loading_image);
                if (!TextUtils.isEmpty(rankingInfo.getProfileImgUrl()))
                    ImageLoader.getInstance().displayImage(rankingInfo.getProfileImgUrl(), imageView, mDisplayImageOptions);
                else ImageLoader.getInstance().displayImage("https://cdn.app.example/up/default.png", imageView, mDisplayImageOptions);
                ImageView rankingImage = view.findViewById(R.id.iv_ranking);
                // For entries past the fifth the array access throws, and the badge is hidden
                // instead.
                try {
                    rankingImage.setImageResource(RANKING_ICONS[i]);
                } catch (Exception e) {
                    rankingImage.setVisibility(View.GONE);
                }
                // Only the first entry has no left gap; every later entry is set 12dp from the one
                // before.
                if (i == 0) view.setPadding(0, 0, 0, 0);
                else view.setPadding(CommonUtils.dpToPx(mContext, 12), 0, 0, 0);

                view.setOnClickListener(new NewHomeRankingClickListener(this, rankingInfo));
                mvh.scrollLayout.addView(view);
            }
            mvh.scrollLayout.setOnClickListener(new NewHomeScrollClickListener(this));
            mvh.rankingLayout.setOnClickListener(new NewHomeRankingLayoutClickListener(this));
            // Loads the first five recent-video profile images in order. With only three entries,
            // images 1 to 3 load and get(3) throws, leaving images 4 and 5 as they were.
            if (mRecentVideoList != null) {
                try {
                    String url = mRecentVideoList.get(0).getProfile_img();
                    if (!TextUtils.isEmpty(url)) ImageLoader.getInstance().displayImage(url, mvh.profileImage1, mDisplayImageOptions);
                    else ImageLoader.getInstance().displayImage("https://cdn.app.example/up/default.png", mvh.profileImage1, mDisplayImageOptions);
                    url = mRecentVideoList.get(1).getProfile_img();
                    if (!TextUtils.isEmpty(url)) ImageLoader.getInstance().displayImage(url, mvh.profileImage2, mDisplayImageOptions);
                    else ImageLoader.getInstance().displayImage("https://cdn.app.example/up/default.png", mvh.profileImage2, mDisplayImageOptions);
                    url = mRecentVideoList.get(2).getProfile_img();
                    if (!TextUtils.isEmpty(url)) ImageLoader.getInstance().displayImage(url, mvh.profileImage3, mDisplayImageOptions);
                    else ImageLoader.getInstance().displayImage("https://cdn.app.example/up/default.png", mvh.profileImage3, mDisplayImageOptions);
                    url = mRecentVideoList.get(3).getProfile_img();
                    if (!TextUtils.isEmpty(url)) ImageLoader.getInstance().displayImage(url, mvh.profileImage4, mDisplayImageOptions);
                    else ImageLoader.getInstance().displayImage("https://cdn.app.example/up/default.png", mvh.profileImage4, mDisplayImageOptions);
                    url = mRecentVideoList.get(4).getProfile_img();
                    if (!TextUtils.isEmpty(url)) ImageLoader.getInstance().displayImage(url, mvh.profileImage5, mDisplayImageOptions);
                    else ImageLoader.getInstance().displayImage("https://cdn.app.example/up/default.png", mvh.profileImage5, mDisplayImageOptions);

                } catch (Exception e) {}
            }
        }
    }

    /**
     * Dispatches on the holder's class, not the view type. item is null when the position lies
     * past the contest list, as for a top row shown alone.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // the top row may be shown alone while there are no contest items
        ContestInfo item = (mItems != null && position < mItems.size()) ? mItems.get(position) : null;

        if (holder instanceof TodayViewHolder) {
            goBindTodayView(position, item, (TodayViewHolder) holder);
        } else if(holder instanceof TopViewHolder) {
            goBindTopView((TopViewHolder) holder);
        } else {
            goBindView(position, item, (ContestViewHolder) holder);
        }

    }

    /**
     * An empty contest list still yields one row when ranking data exists, so the top row can show
     * alone. Otherwise the count is the contest list's size, and the top row takes one of those
     * positions rather than adding one.
     */
    @Override
    public int getItemCount() {
        if (mItems == null || mItems.size() == 0) {
            if (mTopItems != null && mTopItems.size() != 0) return 1;
            else return 0;
        }
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Builds a new Random on each call and returns one of the thirteen shared ColorDrawable
     * instances, so different callers can get the same object.
     */
    public ColorDrawable getRandomDrawbleColor() {
        int idx = new Random().nextInt(BG_COLOR_LIST.length);
        return BG_COLOR_LIST[idx];

    }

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
     * Stores the ranking list reference and the top row's position; the visible list changes only
     * when the adapter is refreshed.
     */
    public void setTopItems(ArrayList<RankingInfo> items, int newVideoIndex) {
        mTopItems = items;
        mNewVideoIndex = newVideoIndex;
    }

    /**
     * Read only when the top row is bound, so a change shows after that row is bound again.
     */
    public void setRecentVideoList(ArrayList<BattleItemInfo> videoList) {
        mRecentVideoList = videoList;
    }

    /**
     * Both views are assigned by the TopViewHolder constructor and stay null until a top row has
     * been created.
     */
    private SimpleVideoView videoview;
    private View view_cover;

    /**
     * Width and height are narrowed to int before the aspect-ratio calculation.
     */
    public void startVideo(String url, long width, long height) {
        mVideoUrl = url;
        mVideoWidth = (int) width;
        mVideoHeight = (int) height;

        startVideo();
    }

    /**
     * Sizes the player and its cover to the same height, (screen width - 10dp) * height / width,
     * so the cover lies exactly over the video. For example, 1080px at density 3 with a 1280x720
     * video gives 1050 * 720 / 1280 = 590px. Any exception is swallowed, so a zero width or
     * missing cover means nothing plays.
     */
    public void startVideo() {
        try {
            if (videoview != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)videoview.getLayoutParams();
                lp.height = ((CommonUtils.getScreenWidth(mContext) - CommonUtils.dpToPx(mContext, 1f * 10)) * mVideoHeight / mVideoWidth);
                videoview.setLayoutParams(lp);

                lp = (FrameLayout.LayoutParams)view_cover.getLayoutParams();
                lp.height = ((CommonUtils.getScreenWidth(mContext) - CommonUtils.dpToPx(mContext, 1f * 10)) * mVideoHeight / mVideoWidth);
                view_cover.setLayoutParams(lp);

                videoview.setUseCenterCrop(false);
                videoview.playVideo(mVideoUrl);
            }
        } catch (Exception e) {}
    }

    /**
     * Only the player of the most recently created top row is released.
     */
    public void releaseVideo() {
        if (videoview != null) videoview.release();
    }

    /**
     * Setting stopped makes a tick already queued return without reposting, and removeMessages
     * drops pending ticks. setBannerAdapter later reuses this same handler, so rolling does not
     * resume on this adapter.
     */
    public void stopRolling() {
        if (mRollingHandler != null) {
            mRollingHandler.stop();
            mRollingHandler.removeMessages(0);
        }
    }
}
