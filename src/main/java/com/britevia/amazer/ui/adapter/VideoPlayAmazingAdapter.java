/*
 * Shows a list of gift transactions, one row per GiftTransactionInfo with the giver's name,
 * avatar, coin amount and coin icon. When setTopItems has supplied at least one top user, position
 * 0 is drawn as a header instead. The header holds the formatted total coin count and a horizontal
 * list run by AmazingTopAdapter over the shared mTopItems list. getItemViewType decides which of
 * the two holders a position gets, and onBindViewHolder routes it to goBindTopView or goBindView.
 * Taps on a gift avatar or a top user go to the single ItemClickListener set through
 * setOnItemClickListener.
 */
package com.britevia.amazer.ui.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.AmazingTopAdapter;

import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.retrofit.GiftTransactionInfo;
import com.britevia.amazer.data.retrofit.RefererUserInfo;

import java.util.ArrayList;
import java.util.Random;

public class VideoPlayAmazingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ItemClickListener clickListener;
    private Context mContext;
    private ArrayList<GiftTransactionInfo> mItems;
    private DisplayImageOptions mDisplayImageOptions;
    private long mNowTimemillis;
    /**
     * Filled in place by setTopItems and handed to each header's AmazingTopAdapter, so this list
     * object must never be replaced.
     */
    private ArrayList<RefererUserInfo> mTopItems = new ArrayList<>();
    private AmazingTopAdapter mTopAdapter;
    private int mTotalCoins;

    /**
     * Thirteen fixed background drawables; getRandomDrawbleColor hands out these same instances on
     * every call rather than new ones.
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
     * Keeps a reference to the caller's list, not a copy, so the caller's later changes show up
     * once it notifies this adapter. Also builds image options with memory caching and 32-bit ARGB
     * bitmaps, and records the current time.
     */
    public VideoPlayAmazingAdapter(Activity context, ArrayList<GiftTransactionInfo> items) {
        mContext = context;
        mItems = items;

        DisplayImageOptions.Builder cb = new DisplayImageOptions.Builder();
        cb.cacheInMemory(true);
        cb.bitmapConfig(Bitmap.Config.ARGB_8888);
        mDisplayImageOptions = cb.build();

        mNowTimemillis = System.currentTimeMillis();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 88 marks the header; every other position gets the superclass default type, which
        // is 0. With two top users, position 0 returns 88 and position 1 returns 0; with none,
        // position 0 also returns 0.
        if (mTopItems.size() > 0 && position == 0) {
            return 88;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 88) {
            // Each request for type 88 gets a new header view and holder: RecyclerView may ask for
            // one while the earlier header is still attached, e.g. animating out after a reload.
            return new TopViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_video_amazing_top, viewGroup, false));
        }

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_video_amazing, viewGroup, false);
        return new GiftViewHolder(v);
    }

    /**
     * Draws a uniform index from 0 to 12 using a new Random on each call, so repeated calls can
     * return the same drawable.
     */
    public ColorDrawable getRandomDrawbleColor() {
        int idx = new Random().nextInt(BG_COLOR_LIST.length);
        return BG_COLOR_LIST[idx];
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The item is read even for the header, and getItemCount adds no row for it. So while the
        // header shows, the entry at index 0 of mItems is never drawn as a gift row.
        final GiftTransactionInfo info = mItems.get(position);
        if (viewHolder instanceof TopViewHolder) {
            goBindTopView((TopViewHolder) viewHolder);
        } else {
            goBindView(position, info, (GiftViewHolder) viewHolder);
        }
    }

    private void goBindTopView(TopViewHolder top) {
        try {
            // The total is turned into a string before formatting; an exception from the formatter
            // leaves the previously shown text in place.
            top.totalText.setText(CommonUtils.formatWithCommas("" + mTotalCoins));
        } catch (Exception e) {

        }

        // A header holder is reused, so its inner list is set up on its first bind only; later
        // changes arrive through setTopItems, which notifies the inner list of the header bound
        // last. An earlier header shown again is brought up to date here.
        if (top.topList.getAdapter() == null) {
            top.topList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            top.topList.setHasFixedSize(true);
            mTopAdapter = new AmazingTopAdapter(mContext, mTopItems);
            top.topList.setAdapter(mTopAdapter);
            mTopAdapter.setClickListener(new TopUserClickListener());
        } else if (top.topList.getAdapter() != mTopAdapter) {
            // Makes the adapter of the header being bound the one that setTopItems notifies. The
            // cast holds because only the branch above ever sets an adapter on a header's list.
            mTopAdapter = (AmazingTopAdapter) top.topList.getAdapter();
            mTopAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards top-list taps as onTopUserClick and drops the position; nothing happens while no
     * listener is set.
     */
    private class TopUserClickListener implements AmazingTopAdapter.OnRankItemClickListener {
        @Override
        public void onItemClick(View v, int position, RefererUserInfo info) {
            if (clickListener != null) {
                clickListener.onTopUserClick(v, info);
            }
        }
    }

    private void goBindView(int pos, final GiftTransactionInfo info, GiftViewHolder viewHolder) {
        // Only the first gift row shows the top bar: position 0 with a light grey background when
        // there is no header, or position 1 in white when the header takes position 0. Every other
        // row hides it, which also resets a holder reused from one of those two positions.
        if (pos == 0 && mTopItems.size() == 0) {
            viewHolder.topBar.setVisibility(View.VISIBLE);
            viewHolder.topBar.setBackgroundColor(Color.parseColor("#e9ecf2"));
        } else if (pos == 1 && mTopItems.size() > 0) {
            viewHolder.topBar.setVisibility(View.VISIBLE);
            viewHolder.topBar.setBackgroundColor(Color.WHITE);
        } else {
            viewHolder.topBar.setVisibility(View.GONE);
        }

        viewHolder.nameText.setText(info.getReferer_user().getUsername());
        viewHolder.amazingText.setText(CommonUtils.formatWithCommas("" + info.getReferer_item().getCoin()));

        // An empty URL or one ending in "null" falls back to the default avatar. Avatars load at a
        // 100 by 100 override size, while the coin icon below loads at its own size.
        if (!TextUtils.isEmpty(info.getReferer_user().getProfile_img())) {
            if (info.getReferer_user().getProfile_img().endsWith("null")) {
                com.bumptech.glide.Glide.with(mContext)
                        .load("https://images.example/up/default.png")
                        .apply(new RequestOptions().override(100, 100)).into(viewHolder.image);
            } else {
                com.bumptech.glide.Glide.with(mContext).load(info.getReferer_user().getProfile_img())
                        .apply(new RequestOptions().override(100, 100)).into(viewHolder.image);
            }
        } else {
            com.bumptech.glide.Glide.with(mContext)
                    .load("https://images.example/up/default.png")
                    .apply(new RequestOptions().override(100, 100)).into(viewHolder.image);
        }
        com.bumptech.glide.Glide.with(mContext).load(info.getReferer_item().getIcon()).into(viewHolder.coinImage);

        // The listener captures the position at bind time, so after inserts or removals without a
        // rebind it reports the old index.
        viewHolder.image.setOnClickListener(new GiftClickListener(pos, info));
    }

    /**
     * Keeps the bind-time position and item and passes them to onItemClick; taps are ignored while
     * no listener is set.
     */
    private class GiftClickListener implements View.OnClickListener {
        private int pos;
        private GiftTransactionInfo info;

        public GiftClickListener(int pos, GiftTransactionInfo info) {
            this.pos = pos;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, pos, info);
            }
        }
    };

    @Override
    public int getItemCount() {
        // Counts gift items only; the header does not add a row.
        return mItems.size();
    }

    class TopViewHolder extends RecyclerView.ViewHolder {
        RecyclerView topList;
        TextView totalText;
        public TopViewHolder(View v) {
            super(v);
            topList = (RecyclerView)v.findViewById(R.id.list_child);
            totalText = (TextView)v.findViewById(R.id.tv_total_amazing);
        }
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {
        LinearLayout topBar;
        LinearLayout mainLayout;
        ImageView image;
        ImageView coinImage;
        TextView nameText;
        TextView amazingText;

        public GiftViewHolder(View v) {
            super(v);
            topBar = (LinearLayout)v.findViewById(R.id.layout_topbar);
            mainLayout = (LinearLayout)v.findViewById(R.id.layout_main);
            image = (ImageView)v.findViewById(R.id.iv_img);
            coinImage = (ImageView)v.findViewById(R.id.iv_coin_img);
            nameText = (TextView)v.findViewById(R.id.tv_name);
            amazingText = (TextView)v.findViewById(R.id.tv_amazing);
        }
    }

    /**
     * The listener is read when a tap happens, so it can be set or replaced after rows are bound;
     * null silences both callbacks.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Copies into the existing list so AmazingTopAdapter sees the change; a null list just clears
     * it. Only the inner adapter is notified, so this adapter has to be refreshed for position 0
     * to switch between header and gift row.
     */
    public void setTopItems(ArrayList<RefererUserInfo> list, int total) {
        // The total is only stored here; the header shows it on its next bind, and text already on
        // screen is left unchanged.
        mTotalCoins = total;
        mTopItems.clear();
        if (list != null) {
            mTopItems.addAll(list);
        }

        if (mTopAdapter != null) {
            mTopAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Callbacks for the two tap targets: onItemClick carries the gift row's bind-time position,
     * while onTopUserClick carries only the tapped top user.
     */
    public interface ItemClickListener {
        public void onItemClick(View v, int position, GiftTransactionInfo info);
        public void onTopUserClick(View v, RefererUserInfo info);
    }
}
