/*
 * Shows audio entries in a RecyclerView, each row with a cover image, title and artist name from
 * one layout. Only position 0 gets the title section, and its look depends on mType: "event_tag"
 * shows the title with the tag icon, "content" or "search" shows the title alone, and any other
 * value adds top padding instead. Title and type are given to the constructor and can be replaced
 * through setTitle and setType. Each cover loads with a random palette placeholder, and clicks
 * pass just the position to the listener given to setOnItemClickListener.
 */
package com.britevia.amazer.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;

import java.util.List;
import java.util.Random;

public class GuideSelectDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity mContext;
    List<BattleItemInfo> mItems;
    ItemClickListener mCallback;
    private String mTitle;
    private String mType;

    public GuideSelectDetailAdapter(Activity context, List<BattleItemInfo> items, String title, String type) {
        this.mContext = context;
        this.mItems = items;
        this.mTitle = title;
        this.mType = type;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (null == mItems ? 0 : mItems.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_select_guide_detail, parent, false);
        // The same row layout and holder are used for every view type.
        return new DetailViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every position uses the same holder class, so the holder is cast to DetailViewHolder
        // without checking its type.
        int viewType = getItemViewType(position);
        DetailViewHolder detailHolder = (DetailViewHolder) holder;
        onBindUserViewHolders(detailHolder, position);
    }

    private void onBindUserViewHolders(DetailViewHolder holder, final int position) {
        final BattleItemInfo item = mItems.get(position);
        // A null entry returns before any view is touched, so the row keeps whatever an earlier
        // binding put into it.
        if (null == item) return;

        // Holders are reused, so the title section and padding are reset on every bind; otherwise
        // a holder that once showed row 0 would still show the title at another position.
        holder.layoutTitle.setVisibility(View.GONE);
        holder.layoutContent.setPadding(0, 0, 0, 0);

        // only the first row carries the title section
        if(position == 0) {
            // The tag icon starts hidden for row 0 and only the "event_tag" branch shows it again.
            holder.tagIcon.setVisibility(View.GONE);
            // Putting the literal first makes a null mType fail each comparison and reach the
            // final branch rather than throw.
            if("event_tag".equals(mType)) {
                holder.layoutTitle.setVisibility(View.VISIBLE);
                holder.tagIcon.setVisibility(View.VISIBLE);
                holder.titleText.setText(mTitle);
            } else if("content".equals(mType) || "search".equals(mType)) {
                holder.layoutTitle.setVisibility(View.VISIBLE);
                holder.titleText.setText(mTitle);
            } else {
                // With no title section for this type, row 0 gets a 10 dp top padding instead.
                holder.layoutContent.setPadding(0, CommonUtils.dpToPx(mContext, 10.0), 0, 0);
            }
        }

        // The placeholder color is picked again on each bind, so a row can show a different color
        // each time it is bound.
        Glide.with(mContext).load(item.getAudio_cover_img()).apply(new RequestOptions().placeholder(getRandomDrawbleColor())).into(holder.image);
        holder.title1Text.setText(item.getAudio_title());
        holder.artistText.setText(item.getArtist_name());

        // The listener captures this bind's position, so a click reports the position the row had
        // when it was bound.
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mCallback) {
                    mCallback.onItemClick(position);
                }
            }
        });
    }

    public void setOnItemClickListener(ItemClickListener callback) {
        this.mCallback = callback;
    }

    /**
     * Only assigns the field; the new title appears once row 0 is bound again.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Only assigns the field; row 0 uses the new type the next time it is bound.
     */
    public void setType(String type) {
        this.mType = type;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutRoot;
        LinearLayout layoutContent;
        LinearLayout layoutTitle;
        ImageView tagIcon;
        ImageView image;
        TextView titleText;
        TextView title1Text;
        TextView artistText;

        /**
         * Looks up the row views once per holder, so binding does not search the view tree again;
         * viewType is not used.
         */
        public DetailViewHolder(View v, int viewType) {
            super(v);
            layoutRoot = (LinearLayout) v.findViewById(R.id.layout_root);
            layoutTitle = (LinearLayout) v.findViewById(R.id.layout_title);
            layoutContent = (LinearLayout) v.findViewById(R.id.layout_content1);
            tagIcon = (ImageView) v.findViewById(R.id.iv_tag);
            image = (ImageView) v.findViewById(R.id.iv_img1);
            titleText = (TextView) v.findViewById(R.id.tv_title);
            title1Text = (TextView) v.findViewById(R.id.tv_title1);
            artistText = (TextView) v.findViewById(R.id.tv_artist1);
        }
    }

    /**
     * These 13 ColorDrawable instances are created once per adapter and shared as placeholders by
     * every row.
     */
    private final ColorDrawable[] BG_COLOR_LIST = new ColorDrawable[] {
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
     * A new Random is made on every call; nextInt with the array length returns 0 to 12, so any
     * palette entry can be picked.
     */
    public ColorDrawable getRandomDrawbleColor() {
        Random random = new Random();
        int rannum = random.nextInt(BG_COLOR_LIST.length);
        return (BG_COLOR_LIST[rannum]);
    }
}
