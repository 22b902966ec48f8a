/*
 * Drives a home-screen RecyclerView whose rows are a top ranking strip, a list of tag rows and a
 * closing "new video" row. getItemViewType picks the top type at position 0 and the bottom type at
 * position mItems.size(); every other position binds mItems.get(position) as a tag row. Each tag
 * row hosts its own horizontal NewHomeChildAdapter, whose clicks come back through
 * RowClickListener with the outer row position added. All click paths go to the single
 * OnItemClickListener set through setOnItemClickListener. A banner pager with endless paging, page
 * dots and a timer-driven RollingHandler is also kept here; RollingHandler re-queues itself every
 * ROLLING_DURATION until stopRolling.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BannerInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.PostInfo;
import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.data.retrofit.DiscoverTagInfo;
import com.britevia.amazer.network.Request;
import com.britevia.amazer.network.Response;
import com.britevia.amazer.network.request.HttpApiGetPostList;

import java.util.ArrayList;
import java.util.Random;

public class NewHomeAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only read when inflating the ranking cells, building child adapters and converting dp sizes.
     */
    private Context mContext;
    /**
     * Tag rows share indices with adapter positions. With 3 items, getItemCount is 4: position 0
     * is the top strip, positions 1 and 2 bind items 1 and 2, and position 3 is the bottom row.
     */
    private ArrayList<DiscoverTagInfo> mItems;
    private int mNewVideoIndex = 0;

    OnItemClickListener clickListener;
    /**
     * Host callbacks; every internal click listener checks clickListener for null first, so clicks
     * before setOnItemClickListener do nothing.
     */
    public interface OnItemClickListener{
        void onRowClick(View view, int rowPosition, int cellPosition);
        void onTagClick(View view, int position, DiscoverTagInfo tagInfo);
        void onSearchClick();
        void onNewVideoClick();
        void onRankingClick(View view, RankingInfo rankingInfo);
    }

    /**
     * Ranking entries for the top strip, set through setTopItems; slots past its size render as
     * empty placeholders.
     */
    private ArrayList<RankingInfo> mTopItems;
    /**
     * One rank badge per top-strip slot, indexed by the slot number 0 to 4 in goBindTopView.
     */
    private final int[] RANKING_ICONS = {R.drawable.img_rank_1, R.drawable.img_rank_2, R.drawable.img_rank_3,
            R.drawable.img_rank_4, R.drawable.img_rank_5};
    private final int[] CONTEST_BG = {R.drawable.newhome_contest_bg1, R.drawable.newhome_contest_bg2, R.drawable.newhome_contest_bg3,
            R.drawable.newhome_contest_bg4, R.drawable.newhome_contest_bg5};
    private final int[] RANKING_BG = {R.drawable.newhome_ranking_bg1, R.drawable.newhome_ranking_bg2, R.drawable.newhome_ranking_bg3,
            R.drawable.newhome_ranking_bg4, R.drawable.newhome_ranking_bg5};
    /**
     * Universal Image Loader options for the ranking avatars: memory cache on and full 32-bit
     * bitmaps.
     */
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Half of the screen width after 60dp is taken off: if dpToPx(60) gives 180 on a
     * 1080-pixel-wide screen, this is (1080 - 180) / 2 = 450.
     */
    private int mRowHeight;
    /**
     * Thirteen fixed colours that getRandomDrawbleColor chooses from.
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
     * Forces goBindTopView to rebuild the ranking cells on its next call even if they already
     * exist; goBindTopView also sets it while no ranking data is present.
     */
    private boolean mIsRefresh;
    private LinearLayout mBannerDotLayout;
    private ViewPager mBannerViewPager;
    private ArrayList<BannerInfo> mBannerList = null;
    private BannerPagerAdapter mBannerAdapter;
    /**
     * Dot views in banner order, so index i is the dot for banner i; cleared and refilled in
     * setBannerAdapter.
     */
    private ArrayList<ImageView> mDotImageViews = new ArrayList<ImageView>();
    /**
     * Delay in milliseconds between automatic banner advances.
     */
    private final long ROLLING_DURATION = 4000;
    RollingHandler mRollingHandler;

    public NewHomeAdapter2(Activity context, ArrayList<DiscoverTagInfo> items) {
        this.mContext = context;
        this.mItems = items;

        DisplayImageOptions.Builder imagebuilder = new DisplayImageOptions.Builder();
        imagebuilder.cacheInMemory(true);
        imagebuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        mDisplayImageOptions = imagebuilder.build();

        // Computed once here; later screen-size changes do not update it.
        mRowHeight = (CommonUtils.getScreenWidth(mContext) - CommonUtils.dpToPx(mContext, 60.0)) / 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 88 and 99 are the type codes that getItemViewType returns for the top and bottom rows;
        // any other type inflates a tag row.
        if(viewType==88) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_home_top2, parent, false);
            return new TopViewHolder(v);
        } else if(viewType==99) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_home_bottom, parent, false);
            return new BottomViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_home2, parent, false);
            return new ContentViewHolder(v);
        }
    }

    class TopViewHolder extends RecyclerView.ViewHolder {
        LinearLayout searchLayout;
        LinearLayout scrollLayout;
        LinearLayout newVideoLayout;

        public TopViewHolder(View itemView) {
            super(itemView);

            searchLayout = (LinearLayout) itemView.findViewById(R.id.layout_search);
            newVideoLayout = (LinearLayout) itemView.findViewById(R.id.layout_newvideo);
            scrollLayout = (LinearLayout) itemView.findViewById(R.id.layout_scrollview);
        }
    }

    class BottomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout newVideoLayout;

        public BottomViewHolder(View itemView) {
            super(itemView);

            newVideoLayout = (LinearLayout) itemView.findViewById(R.id.layout_newvideo);
            // The listener is attached once at creation, since onBindViewHolder does nothing for
            // this row type.
            newVideoLayout.setOnClickListener(new NewVideoClickListener(this));
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView hotImageView;
        LinearLayout infoLayout;
        RecyclerView childRecyclerView;
        NewHomeChildAdapter childAdapter;
        LinearLayout rootLayout;
        TextView titleView;
        TextView eventView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.iv_img);

            hotImageView = (ImageView)itemView.findViewById(R.id.iv_hot);

            childRecyclerView = (RecyclerView)itemView.findViewById(R.id.recyclerview_child);
            // The child list is horizontal and laid out inside the parent row, so nested scrolling
            // is turned off to leave vertical scrolling to the outer list.
            childRecyclerView.setHasFixedSize(true);
            childRecyclerView.setNestedScrollingEnabled(false);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            childRecyclerView.setLayoutManager(linearLayoutManager);

            // Each tag row gets its own child adapter at holder creation; binding only swaps its
            // data through setData.
            childAdapter = new NewHomeChildAdapter(mContext);
            childAdapter.setOnItemClickListener(new RowClickListener(this));
            childRecyclerView.setAdapter(childAdapter);

            rootLayout = (LinearLayout)itemView.findViewById(R.id.layout_root);

            infoLayout = (LinearLayout)itemView.findViewById(R.id.layout_info);
            titleView = (TextView)itemView.findViewById(R.id.tv_title);
            eventView = (TextView)itemView.findViewById(R.id.tv_event);
        }

    }

    /**
     * Builds exactly five ranking cells inside scrollLayout. Once the cells exist they are reused
     * on rebinds. A rebuild happens only when the layout is empty or mIsRefresh is set. New data
     * passed to setTopItems after a populated build therefore shows only after setIsRefresh and
     * another bind.
     */
    private void goBindTopView(TopViewHolder viewHolder) {
        // Clearing the flag before the rebuild means only the trailing check below can set it
        // again.
        viewHolder.searchLayout.setOnClickListener(new SearchClickListener());

        if(viewHolder.scrollLayout.getChildCount()<=0||mIsRefresh) {
            mIsRefresh = false;
            viewHolder.scrollLayout.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (int i=0; i<5; i++) {
                RankingInfo rankingInfo = null;
                // Slot i uses mTopItems.get(i) only when the list has at least i+1 entries. For
                // example, with 2 rankings, slots 2 to 4 get the "none" background, an empty name
                // and a click listener holding null.
                if(mTopItems!=null&&mTopItems.size()!=0&&mTopItems.size()-1>=i) {
                    rankingInfo = mTopItems.get(i);
                }
                View view = inflater.inflate(R.layout.row_new_home_top_row, null, false);
                ImageView imageView  = (ImageView)view.findViewById(R.id.iv_img);
                ImageView rankView  = (ImageView)view.findViewById(R.id.iv_ranking);
                TextView nameView = (TextView)view.findViewById(R.id.tv_name);

                String name = "";
                if(rankingInfo==null) {
                    imageView.setImageResource(R.drawable.top_amazer_bg_none);
                } else {
                    // The loading image shows until the loader replaces it.
                    imageView.setImageResource(R.drawable.bg_loading_image);

                    if(!TextUtils.isEmpty(rankingInfo.getProfile_img())) {
                        // 이미지 설정
                        ImageLoader.getInstance().displayImage(rankingInfo.getProfile_img(), imageView, mDisplayImageOptions);
                    } else {
                        // 아이콘 설정
                        ImageLoader.getInstance().displayImage("https://cdn.videoapp.example/up/default.png", imageView, mDisplayImageOptions);
                    }
                    name = rankingInfo.getFullname();
                }
                nameView.setText(name);

                try {
                    // The index stays within RANKING_ICONS because the loop stops at 5; if setting
                    // the badge throws anyway, the badge is hidden instead.
                    rankView.setImageResource(RANKING_ICONS[i]);
                } catch (Exception e) {
                    rankView.setVisibility(View.GONE);
                }
                //SET PADDING
               if(i==0) {
                   // Only the first cell sits flush at the left; the others get a 10dp gap before
                   // them.
                   view.setPadding(0,0,0,0);
               } else {
                   view.setPadding(CommonUtils.dpToPx(mContext, 10.0), 0,0,0);
               }

                // CLICK
                view.setOnClickListener(new RankingClickListener(rankingInfo));

                viewHolder.scrollLayout.addView(view);
            }
        }

        viewHolder.scrollLayout.setOnClickListener(new ScrollClickListener());

        // With no ranking data the placeholders just built stay marked for rebuild, so a later
        // bind after data arrives replaces them without an explicit setIsRefresh.
        if(mTopItems==null||mTopItems.size()==0) {
            mIsRefresh = true;
        }
    }

    /**
     * Binds one tag row: the title without a leading "#", the event label when getEvent() is "Y",
     * the child list or its hiding when there are no contents, and a top padding of 5dp only for
     * position 0.
     */
    private void goBindView(final int position, final DiscoverTagInfo tagInfo, final ContentViewHolder viewHolder) {
        String tag = tagInfo.getTag();
        if(!TextUtils.isEmpty(tag)) {
            if(tag.startsWith("#")) {
                // Only one leading "#" is removed: "##tag" becomes "#tag".
                tag = tag.substring(1);
            }
        }

        viewHolder.titleView.setText(tag);

        if("Y".equals(tagInfo.getEvent())) {
            viewHolder.eventView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.eventView.setVisibility(View.GONE);
        }

        // TAG CLICK DETAIL
        viewHolder.infoLayout.setOnClickListener(new TagClickListener(position, tagInfo));

        // CHILD
        if(tagInfo.getContents()!=null&&tagInfo.getContents().size()>0) {
            viewHolder.childRecyclerView.setVisibility(View.VISIBLE);
            // The row position is passed along as the child adapter's row index; setData skips
            // notifyDataSetChanged when this is the same list instance.
            viewHolder.childAdapter.setData(tagInfo.getContents(), position);
        } else {
            viewHolder.childRecyclerView.setVisibility(View.GONE);
        }

        if(position==0) {
            viewHolder.rootLayout.setPadding(0, CommonUtils.dpToPx(mContext, 5.0),0,0);
        } else {
            viewHolder.rootLayout.setPadding(0, 0, 0, 0);
        }
    }

    class RankingClickListener implements View.OnClickListener {
        RankingInfo rankingInfo;

        public RankingClickListener(RankingInfo rankingInfo) {
            this.rankingInfo = rankingInfo;
        }

        @Override
        public void onClick(View v) {
            if(clickListener!=null) {
                clickListener.onRankingClick(v, rankingInfo);
            }
        }
    }

    class ScrollClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(clickListener!=null) {
                clickListener.onSearchClick();
            }
        }
    }

    class NewVideoClickListener implements View.OnClickListener {
        BottomViewHolder viewHolder;

        public NewVideoClickListener(BottomViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            if(clickListener!=null) {
                clickListener.onNewVideoClick();
            }
        }
    }

    class TagClickListener implements View.OnClickListener {
        int position;
        DiscoverTagInfo tagInfo;

        public TagClickListener(int position, DiscoverTagInfo tagInfo) {
            this.position = position;
            this.tagInfo = tagInfo;
        }

        @Override
        public void onClick(View v) {
            if(clickListener!=null) {
                clickListener.onTagClick(v, position, tagInfo);
            }
        }
    }

    class RowClickListener implements NewHomeChildAdapter.ChildItemClickListener {
        ContentViewHolder viewHolder;

        public RowClickListener(ContentViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onChildItemClick(View view, int position, BattleItemInfo battleItemInfo) {
            if(clickListener!=null) {
                // The outer row position is read at click time through getAdapterPosition, not
                // captured at bind time. The second value is the child's position in its own list.
                clickListener.onRowClick(view, viewHolder.getAdapterPosition(), position);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The lookup fails for the bottom row, because its position equals mItems.size(); the
        // exception is swallowed, the value stays null and the bottom branch does not use it.
        DiscoverTagInfo discoverTagInfo = null;
        try {
            discoverTagInfo = mItems.get(position);
        } catch (Exception e) {

        }

        if(holder instanceof TopViewHolder) {
            goBindTopView((TopViewHolder)holder);
        } else if(holder instanceof BottomViewHolder) {

        } else {
            goBindView(position, discoverTagInfo, (ContentViewHolder)holder);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if(mItems!=null) {
            count = 1+mItems.size();
        } else {
            count = 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if(position==0) {
            return 88;
        } else {
            if(mItems!=null&&position==mItems.size()) {
                return 99;
            }
            if(mItems==null&&position==0) {
                return 99;
            }
            // The default view type from RecyclerView.Adapter is 0, which onCreateViewHolder
            // treats as a tag row.
            return super.getItemViewType(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Makes the next goBindTopView rebuild the ranking cells; callers still need to trigger a
     * rebind of position 0.
     */
    public void setIsRefresh() {
        mIsRefresh = true;
    }

    /**
     * Only stores the values; nothing is notified here, so the strip shows them on the next
     * qualifying bind.
     */
    public void setTopItems(ArrayList<RankingInfo> items, int newVideoIndex) {
        mTopItems = items;
        mNewVideoIndex = newVideoIndex;
    }

    /**
     * A new Random is created per call. The returned ColorDrawable is one of the shared array
     * instances, not a copy.
     */
    public ColorDrawable getRandomDrawbleColor() {
        Random rand = new Random();
        int value = rand.nextInt(BG_COLOR_LIST.length);
        return BG_COLOR_LIST[value];
    }


    /**
     * Set while a banner request is in flight so setBanner does not send a second one; it is
     * cleared in the success handler.
     */
    boolean mBannerApiSend;

    /**
     * Finds the banner views in view and starts with the banner hidden. It then either requests
     * banners once, when none are loaded and none are pending, or builds the pager straight from
     * the loaded list.
     */
    private void setBanner(View view) {
        mBannerRoot = (FrameLayout)view.findViewById(R.id.layout_banner_root);
        mBannerRoot.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mBannerRoot.getLayoutParams();
        // Keeps a 340:145 width-to-height ratio with integer division: a 1080-pixel-wide screen
        // gives 1080 * 145 / 340 = 460.
        params.height = ( CommonUtils.getScreenWidth(mContext) *145)/340;
        mBannerRoot.setLayoutParams(params);

        mBannerViewPager = (ViewPager)view.findViewById(R.id.viewpager_banner);
        // A new page-change listener is added on every call to setBanner.
        mBannerViewPager.addOnPageChangeListener(new PageChangeListener());
        mBannerDotLayout = (LinearLayout)view.findViewById(R.id.layout_dots);

        if(mBannerList==null&&!mBannerApiSend) {
            mBannerApiSend = true;
            HttpApiGetPostList httpApi = new HttpApiGetPostList(mContext);
            httpApi .setOnHttpResponseListener(new Response.OnHttpResponseListener<PostInfo>() {
                @Override
                public void onHttpResponse(Request<?> request, PostInfo response) {
                    if(mBannerList==null) {
                        mBannerList = new ArrayList<>();
                    }
                    // Banners are appended to any already held, and then the pager, dots and
                    // handler are rebuilt from the whole list.
                    mBannerList.addAll(response.getBannerInfos());
                    setBannerAdapter();
                    mBannerApiSend = false;
                }
            }).setOnHttpResponseErrorListener(new ResponseErrorListener(this))
                    .send(mContext);
        } else {
            setBannerAdapter();
        }
    }

    /**
     * Must run after setBanner has found the views, because it uses mBannerRoot, mBannerViewPager
     * and mBannerDotLayout. An empty or null list hides the banner and leaves the pager untouched.
     */
    private void setBannerAdapter() {
        if(mBannerList==null||mBannerList.size()==0) {
            mBannerRoot.setVisibility(View.GONE);
            return;
        }
        mBannerRoot.setVisibility(View.VISIBLE);
        // A new pager adapter is created each time, so the pager starts again from position 0.
        mBannerAdapter = new BannerPagerAdapter(mContext);
        mBannerViewPager.setAdapter(mBannerAdapter);

        mBannerDotLayout.removeAllViews();
        mDotImageViews.clear();

        int dotSize = CommonUtils.dpToPx(mContext, 4.5);
        int dotMargin = CommonUtils.dpToPx(mContext, 3.4);
        for (int i = 0; i < mBannerList.size(); i++) {
            ImageView dotImageView = new ImageView(mContext);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Every dot except the last gets a right margin, so the gaps appear only between dots.
            if(i!=mBannerList.size()-1) {
                dotParams.rightMargin = dotMargin;
            }
            dotImageView.setLayoutParams(dotParams);
            dotImageView.setImageResource(i==0? R.drawable.post_banner_dot_sel: R.drawable.post_banner_dot_nor);
            mBannerDotLayout.addView(dotImageView);

            mDotImageViews.add(dotImageView);
        }

        // The handler is created once and then reused; its constructor queues the first tick.
        if(mRollingHandler==null) {
            mRollingHandler = new RollingHandler();
        }

        // This removes the tick queued by the constructor and any earlier pending tick. Automatic
        // rolling starts again when onPageScrollStateChanged sees SETTLING and queues a new one.
        mRollingHandler.removeMessages(0);
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Maps the endless pager position to a banner index: with 3 banners, page 7 selects
            // dot 7 % 3 = 1.
            int size = mBannerList.size();
            position = position==0?0:position%size;
            setBannerDots(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Dragging cancels the pending tick so an automatic advance does not fight a user
            // swipe. Settling restarts the full ROLLING_DURATION wait from that moment.
            if(state==ViewPager.SCROLL_STATE_DRAGGING) {
                mRollingHandler.removeMessages(0);
            } else if(state==ViewPager.SCROLL_STATE_SETTLING) {
                mRollingHandler.removeMessages(0);
                mRollingHandler.sendEmptyMessageDelayed(0, ROLLING_DURATION);
            } else if(state==ViewPager.SCROLL_STATE_IDLE) {

            }
        }
    }

    /**
     * Marks the dot at nextPagePosition modulo the banner count as selected and all others as
     * unselected; the index is the same for every pass of the loop.
     */
    final void setBannerDots(int nextPagePosition) {
        for (int i = 0; i < mDotImageViews.size(); i++) {
            int pos = nextPagePosition==0? 0: nextPagePosition%mBannerList.size();
            mDotImageViews.get(i).setImageResource(i == pos ? R.drawable.post_banner_dot_sel : R.drawable.post_banner_dot_nor);
        }
    }

    /**
     * Shows mBannerList as a pager of Integer.MAX_VALUE pages, with each page mapped onto a banner
     * by modulo. It reads the outer list live, so it sees later changes to mBannerList.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        Context context;

        public BannerPagerAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page 4 with 3 banners shows banner 1; a banner click listener is bound per created
            // page.
            int index = position==0? 0: position%mBannerList.size();
            BannerInfo bannerInfo = mBannerList.get(index);

            View view = inflater.inflate(R.layout.row_post_header_banner, container, false);
            ImageView imageView = (ImageView)view.findViewById(R.id.iv_banner_img);
            imageView.setOnClickListener(new BannerClickListener(this, bannerInfo));

            Glide
                    .with(context)
                    .load(bannerInfo.getContent_value())
                    .into(imageView);

            // The page view itself is returned as the key object, which is why isViewFromObject
            // compares by identity and destroyItem casts the object back to View.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Returning 0 for an empty list keeps instantiateItem from being asked for a page.
            if(mBannerList.size()==0) {
                return 0;
            }
            // endless paging; positions are mapped onto the banner list by modulo
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }
    }

    private FrameLayout mBannerRoot;

    /**
     * Runs on the Looper of the thread that creates it, since it uses the no-argument Handler
     * constructor. Each tick moves the pager one page forward with smooth scrolling and queues the
     * next tick, which forms a loop.
     */
    class RollingHandler extends Handler {
        /**
         * Once set, every later message returns early without re-queuing, which ends the loop.
         */
        private boolean stopped;

        public RollingHandler() {
            this.sendEmptyMessageDelayed(0, ROLLING_DURATION);
        }

        public void stop() {
            stopped=true;
        }

        @Override
        public void handleMessage(Message msg) {
            if(stopped) {
                return;
            }
            if(mBannerViewPager!=null) {
                int page = (mBannerViewPager.getCurrentItem()+1);
                if (page > Integer.MAX_VALUE) {
                    page = 0;
                }

                mBannerViewPager.setCurrentItem(page, page == 0 ? false : true);
            }
            sendEmptyMessageDelayed(0, ROLLING_DURATION);
        }
    }

    /**
     * Stops the loop for good: setBannerAdapter reuses this same handler, and stopped is never
     * reset.
     */
    public void stopRolling() {
        if(mRollingHandler!=null) {
            mRollingHandler.stop();
            mRollingHandler.removeMessages(0);
        }
    }
}
