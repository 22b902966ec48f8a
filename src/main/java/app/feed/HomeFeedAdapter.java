/*
 * Builds the home feed list. Position 0 is a header with a search bar and a five-slot ranking
 * strip. Later positions are tag rows, each with a horizontal BattleAdapter2 of contents, or
 * native ad rows when the tag's view type is 1, and the last position is a bottom row that opens
 * videos. Rankings and the native ad are handed in through setters and read only while binding, so
 * they appear at the next bind of the matching row. Every tap goes to the optional
 * HomeActionListener.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.data.retrofit.DiscoverTagInfo;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes; tag rows use the default type that RecyclerView.Adapter returns, which is
     * 0.
     */
    private static final int TOP_ROW = 88;
    private static final int BOTTOM_ROW = 99;
    private static final int AD_ROW = 97;

    /**
     * getItemViewType and onBindViewHolder index this list directly by adapter position.
     */
    private ArrayList<DiscoverTagInfo> tags;
    private ArrayList<RankingInfo> rankings;
    /**
     * Set by invalidateRankings, or when no rankings were available at bind, so that the next
     * header bind rebuilds the strip.
     */
    private boolean rankingsDirty;
    private Context context;

    private HomeActionListener listener;

    /**
     * Profile images for the ranking strip are cached in memory and decoded as ARGB_8888.
     */
    private DisplayImageOptions imageOptions;

    /**
     * One badge for each of the five strip slots, indexed by slot number 0 to 4.
     */
    private final int[] rankBadgeIds = new int[]{
            R.drawable.img_rank_1, R.drawable.img_rank_2, R.drawable.img_rank_3, R.drawable.img_rank_4,
            R.drawable.img_rank_5};

    private UnifiedNativeAd nativeAd;

    public HomeFeedAdapter(Activity context, ArrayList<DiscoverTagInfo> tags) {
        this.context = context;
        this.tags = tags;
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    private void bindTopRow(TopRowHolder viewHolder) {
        viewHolder.searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onSearchClick();
            }
        });

        // The strip is rebuilt only when it is empty or marked dirty; otherwise rebinding the
        // header keeps the existing slot views.
        if (viewHolder.scrollLayout.getChildCount() <= 0 || rankingsDirty) {
            rankingsDirty = false;

            viewHolder.scrollLayout.removeAllViews();
            LayoutInflater li = LayoutInflater.from(context);

            // There are always five slots: slot i shows rankings[i] when it exists, and a
            // placeholder otherwise. For example, with 3 rankings, slots 3 and 4 show the empty
            // background and no name.
            for (int i = 0; i < 5; i++) {
                RankingInfo rankingInfo = null;
                if (rankings != null && rankings.size() != 0 && rankings.size() - 1 >= i)
                    rankingInfo = rankings.get(i);

                View v = li.inflate(R.layout.row_new_home_top_row, null, false);
                ImageView iv_img = (ImageView) v.findViewById(R.id.iv_img);
                ImageView iv_ranking = (ImageView) v.findViewById(R.id.iv_ranking);
                TextView tv_name = (TextView) v.findViewById(R.id.tv_name);

                if (rankingInfo == null) {
                    iv_img.setImageResource(R.drawable.top_amazer_bg_none);
                    tv_name.setText("");
                } else {
                    // The loading image stays until ImageLoader delivers the profile image or the
                    // default one.
                    iv_img.setImageResource(R.drawable.bg_loading_image);
                    if (!TextUtils.isEmpty(rankingInfo.getProfile_img())) {
                        ImageLoader.getInstance().displayImage(rankingInfo.getProfile_img(), iv_img, imageOptions);
                    } else {
                        ImageLoader.getInstance().displayImage("https://cdn.profile-images.example/up/default.png", iv_img, imageOptions);
                    }

                    tv_name.setText(rankingInfo.getFullname());
                }

                // If setting the badge throws, the badge is hidden rather than aborting the strip
                // build.
                try {
                    iv_ranking.setImageResource(rankBadgeIds[i]);
                } catch (Exception ignored) {
                    iv_ranking.setVisibility(View.GONE);
                }

                // Only the first slot has no left gap; every later slot is 10dp from the one
                // before.
                if (i == 0) {
                    v.setPadding(0, 0, 0, 0);
                } else {
                    v.setPadding(CommonUtils.dpToPx(context, 10.0), 0, 0, 0);
                }

                // This is null for placeholder slots, so onRankingClick can receive a null ranking
                // from a slot tap.
                final RankingInfo ranking = rankingInfo;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onRankingClick(view, ranking);
                    }
                });
                viewHolder.scrollLayout.addView(v);
            }
        }

        // A tap on the container itself, outside any slot, also reports a null ranking.
        viewHolder.scrollLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onRankingClick(view, null);
            }
        });
        // When the header is bound before rankings arrive, the strip shows placeholders and is
        // marked dirty, so the next bind after setRankings rebuilds it with real entries.
        if (rankings == null || rankings.size() == 0) {
            rankingsDirty = true;
        }
    }

    private void bindTagRow(int position, final DiscoverTagInfo info, TagRowHolder viewHolder) {

        String strTag = info.getTag();
        // Only one leading '#' is dropped; for example "#travel" is shown as "travel".
        if (!TextUtils.isEmpty(strTag) && strTag.startsWith("#")) {
            strTag = strTag.substring(1);
        }

        viewHolder.titleView.setText(strTag);
        // The event label appears only when the event flag is exactly "Y".
        if ("Y".equals(info.getEvent())) {
            viewHolder.eventView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.eventView.setVisibility(View.GONE);
        }

        // The tag tap passes a null view together with this row's position and item.
        viewHolder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTagClick(null, position, info);
            }
        });

        // Tags without contents hide the child list; otherwise the child adapter gets the items
        // along with this row's position.
        if (info.getContents() != null && info.getContents().size() > 0) {
            viewHolder.childRecycler.setVisibility(View.VISIBLE);

            viewHolder.childAdapter.setItems(info.getContents(), position);
        } else {
            viewHolder.childRecycler.setVisibility(View.GONE);
        }

        //첫번째 row는 padding top 조절
        if (position == 1) {
            // Reused holders need the else branch, which resets the top padding to 0 for every row
            // other than position 1.
            viewHolder.rootLayout.setPadding(0, CommonUtils.dpToPx(context, 5.0), 0, 0);
        } else
            viewHolder.rootLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * Does nothing when the ad or its view is null.
     */
    private void bindAd(UnifiedNativeAd ad, UnifiedNativeAdView adView){
        if (ad != null && adView != null){
            // These defaults set the media aspect ratio whenever the ad's media content or main
            // image is missing and the lookup throws.
            int nativeWidth = 2400;
            int nativeHeight = 1256;
            try{
                MediaContent mediaContent = ad.getMediaContent();
                nativeWidth = mediaContent.getMainImage().getIntrinsicWidth();
                nativeHeight = mediaContent.getMainImage().getIntrinsicHeight();
            }catch (Exception ignored){}

            MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
            LinearLayout.LayoutParams mediaParams = (LinearLayout.LayoutParams)mediaView.getLayoutParams();
            // The media height keeps the image's aspect ratio across the screen width minus 9.6dp.
            // For example, on a 1080px screen where 9.6dp is 29px, a 2400x1256 image gives 1051 *
            // 1256 / 2400 = 550px. Multiplying before dividing keeps the integer result from
            // truncating early.
            mediaParams.height = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 9.6)) * nativeHeight / nativeWidth;
            mediaView.setLayoutParams(mediaParams);

            // Each asset view is registered with the UnifiedNativeAdView before it is filled in
            // and before setNativeAd is called.
            adView.setMediaView(mediaView);
            adView.getMediaView().setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            if (adView.getAdChoicesView() != null){
                adView.getAdChoicesView().setBackgroundColor(Color.WHITE);
            }

            adView.setHeadlineView(adView.findViewById(R.id.tv_title));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

            adView.getMediaView().setMediaContent(ad.getMediaContent());

            // Optional assets are hidden when missing.
            if (ad.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(ad.getBody());
            }

            if (ad.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
            }

            // Unlike the other optional assets, which use INVISIBLE and keep their space, a
            // missing icon uses GONE so its space collapses.
            if (ad.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        ad.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (ad.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(ad.getPrice());
            }

            if (ad.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(ad.getStore());
            }

            if (ad.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(ad.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (ad.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // This runs after every asset view has been registered and filled in.
            adView.setNativeAd(ad);

            // Get the video controller for the ad.
            VideoController vc = ad.getVideoController();

            // Lifecycle callbacks are attached only when the ad carries video.
            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                    }
                });
            }
        }
    }

    /**
     * Takes effect the next time the header row is bound.
     */
    public void invalidateRankings(){
        rankingsDirty = true;
    }

    /**
     * Stored only; ad rows bound while this is null are left empty.
     */
    public void setNativeAd(UnifiedNativeAd ad){
        nativeAd = ad;
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per tag, or just the header when tags is null.
        if (tags != null) {
            return 1 + tags.size();
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order. Position 0 is always the header, and position tags.size(), the
        // last one, is the bottom row. For example, with 4 tags there are 5 positions: 0 is the
        // header, 1 to 3 are tag or ad rows, and 4 is the bottom row.
        if (position == 0) {
            return TOP_ROW;
        } else if (tags != null && position == tags.size()) {
            return BOTTOM_ROW;
        } else if (tags != null && tags.size() > position && tags.get(position).getViewType() == 1){
            return AD_ROW;
        }else if (tags == null && position == 0) {
            return BOTTOM_ROW;
        } else {
            return super.getItemViewType(position);
        }
    }

    public void setListener(HomeActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the list. If the strip has already been built with data, it shows the new list
     * only after invalidateRankings or a later dirty rebuild.
     */
    public void setRankings(ArrayList<RankingInfo> rankings, int count) {
        this.rankings = rankings;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        DiscoverTagInfo tag = null;
        // The bottom position is past the end of tags, and tags may be null; in both cases the
        // lookup throws and tag stays null.
        try{
            tag = tags.get(position);
        }catch (Exception ignored){

        }
        if (tag != null && tag.getViewType() == 1){
            // Ad rows are kept from being recycled, and they are filled only when an ad has been
            // set and the holder really is an AdRowHolder.
            viewHolder.setIsRecyclable(false);
            if (nativeAd != null && viewHolder instanceof AdRowHolder){

                bindAd(nativeAd, ((AdRowHolder)viewHolder).adView);
            }
        }
        else if (viewHolder instanceof TopRowHolder) {
            bindTopRow((TopRowHolder) viewHolder);
        } else if (viewHolder instanceof VideoRowHolder) {
            // the bottom row has nothing to bind
        } else {
            // All remaining rows are tag rows.
            bindTagRow(position, tag, (TagRowHolder) viewHolder);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;

        // Each view type gets its own layout and holder, matching the codes from getItemViewType.
        if (viewType == TOP_ROW) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_new_home_top2, viewGroup, false);

            return new TopRowHolder(itemView);
        } else if (viewType == BOTTOM_ROW) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_new_home_bottom, viewGroup, false);

            return new VideoRowHolder(itemView);
        } else if (viewType == AD_ROW){
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.ad_unified, viewGroup, false);
            return new AdRowHolder(itemView);
        }else {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_new_home2, viewGroup, false);

            return new TagRowHolder(itemView);
        }
    }

    /**
     * Each tag row owns a horizontal child list. Child taps are forwarded with the child adapter's
     * selected position and the tapped child position.
     */
    class TagRowHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        LinearLayout infoLayout;
        TextView titleView;
        TextView eventView;

        RecyclerView childRecycler;
        BattleAdapter2 childAdapter;

        public TagRowHolder(@NonNull View itemView) {
            super(itemView);

            ImageView profileImgView = (ImageView) itemView.findViewById(R.id.iv_img);
            ImageView rankingImgView = (ImageView) itemView.findViewById(R.id.iv_hot);

            childRecycler = itemView.findViewById(R.id.recyclerview_child);
            childRecycler.setHasFixedSize(true);
            childRecycler.setNestedScrollingEnabled(false);
            // Nested scrolling is disabled and the size is fixed, so the horizontal child list
            // does not take part in the outer feed's scrolling.
            childRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            childAdapter = new BattleAdapter2(context);
            childAdapter.setOnItemClickListener(new BattleAdapter2.BattleItemClickListener() {
                @Override
                public void onItemClick(View v, int position, BattleItemInfo info) {
                    if (listener != null){
                        listener.onChildItemClick(v, childAdapter.getSelectedPosition(), position);
                    }
                }
            });
            childRecycler.setAdapter(childAdapter);

            rootLayout = (LinearLayout) itemView.findViewById(R.id.layout_root);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.layout_info);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            eventView = (TextView) itemView.findViewById(R.id.tv_event);

        }
    }

    class TopRowHolder extends RecyclerView.ViewHolder {
        LinearLayout searchLayout;
        LinearLayout scrollLayout;

        public TopRowHolder(@NonNull View itemView) {
            super(itemView);

            searchLayout = (LinearLayout) itemView.findViewById(R.id.layout_search);
            LinearLayout layout_newvideo = (LinearLayout) itemView.findViewById(R.id.layout_newvideo);
            scrollLayout = (LinearLayout) itemView.findViewById(R.id.layout_scrollview);
        }
    }

    /**
     * The ad layout's root view is the UnifiedNativeAdView that bindAd fills in.
     */
    class AdRowHolder extends RecyclerView.ViewHolder{

        UnifiedNativeAdView adView;

        public AdRowHolder(@NonNull View itemView) {
            super(itemView);
            adView = (UnifiedNativeAdView) itemView.findViewById(R.id.layout_root);
        }
    }

    /**
     * Because this row is never bound, its tap listener is wired once, when the row is created.
     */
    class VideoRowHolder extends RecyclerView.ViewHolder {

        LinearLayout videoLayout;

        public VideoRowHolder(View itemView) {
            super(itemView);

            videoLayout = (LinearLayout) itemView.findViewById(R.id.layout_newvideo);
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        listener.onVideoClick();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host screen; every callback is guarded by a null check, so not setting a
     * listener just ignores taps.
     */
    public interface HomeActionListener {
        void onSearchClick();

        void onVideoClick();

        void onRankingClick(View view, RankingInfo info);

        void onTagClick(View view, int position, DiscoverTagInfo info);

        void onChildItemClick(View view, int position, int contentsPosition);
    }
}
