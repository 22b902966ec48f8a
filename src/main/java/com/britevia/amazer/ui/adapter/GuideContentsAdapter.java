/*
 * Shows battle item still-cut images below a header row in a RecyclerView. A null entry in the
 * list is a header and shows the tag title; every other entry shows its image at a row height
 * fixed once in the constructor from the screen width. getItemViewType uses isHeader to pick
 * between the two types. onCreateViewHolder then inflates the matching layout and onBindViewHolder
 * sends the row to goBindHeaderView or goBindView. Each image load uses a randomly chosen palette
 * color as its placeholder, and image clicks go to the listener set through
 * setOnItemClickListener.
 */
package com.britevia.amazer.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.data.BattleItemInfo;

import java.util.ArrayList;
import java.util.Random;

public class GuideContentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private int mRowHeight;
    private String mTagTitle;
    private ArrayList<BattleItemInfo> mItems;
    ItemClickListener clickListener;

    public interface ItemClickListener {
        void onItemClick(View view, int itemPosition, BattleItemInfo battleItemInfo);
    }

    private final int ITEM_TYPE_HEADER = 0;
    private final int ITEM_TYPE_NORMAL = 1;

    /**
     * Worked example: a 1080 px screen with the 56 dp margin at 168 px gives disWidth 912 and
     * oneThirdWidth 304, then 304 * 1632 / 1014 = 489 after integer truncation. Multiplying before
     * dividing matters, since 1632 / 1014 alone truncates to 1 and would yield a height equal to
     * the width.
     */
    public GuideContentsAdapter(Context context, ArrayList<BattleItemInfo> items, String tagTitle) {
        this.mContext = context;
        this.mItems = items;

        // three columns, each with a 1014:1632 aspect ratio
        int disWidth  = CommonUtils.getScreenWidth(mContext) - CommonUtils.dpToPx(mContext, 56.0);
        int oneThirdWidth = disWidth / 3;
        int oneThirdHeight = oneThirdWidth * 1632 / 1014;
        mRowHeight = oneThirdHeight;
        mTagTitle = tagTitle;
    }

    private void goBindView(final int position, final BattleItemInfo item, ContentViewHolder holder) {
        // Marks the holder as not recyclable, so RecyclerView does not reuse it for another
        // position while this flag stays false; the header bind does the same.
        holder.setIsRecyclable(false);

        // The placeholder color is picked again on each bind, so a row can show a different color
        // each time it is bound.
        Glide.with(mContext).load(item.getStillcut()).apply(new RequestOptions().placeholder(getRandomDrawbleColor())).into(holder.image);

        // The listener captures this bind's position and item, so a click reports them as they
        // were when the row was bound.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, position, item);
                }
            }
        });
    }

    private void goBindHeaderView(int position, BattleItemInfo item, HeaderViewHolder holder) {
        holder.setIsRecyclable(false);
        // Every header row shows the same mTagTitle; the position and item arguments are not used.
        holder.tagText.setText(mTagTitle);
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so isHeader and get are never called on an empty
        // list.
        return (null == mItems || mItems.size() <= 0 ? 0 : mItems.size());
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_TYPE_HEADER : ITEM_TYPE_NORMAL;
    }

    // a null entry in the list marks the header row
    public boolean isHeader(int position) {
        // Returns false for a null or empty list; otherwise a row is a header exactly when its
        // list entry is null.
        return mItems == null || mItems.size() <= 0 ? false : (mItems.get(position) == null ? true : false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows use the top layout; every other view type falls through to the content
        // layout.
        if(viewType == ITEM_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_guide_contents_top, parent, false);
            return new HeaderViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_guide_contents, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A header has no item, so null is passed on; content rows pass the entry at this
        // position.
        if(getItemViewType(position) == ITEM_TYPE_HEADER)
            goBindHeaderView(position, null, (HeaderViewHolder) holder);
        else
            goBindView(position, mItems.get(position), (ContentViewHolder) holder);
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        LinearLayout layoutRoot;

        /**
         * The image's layout params are cast to LinearLayout.LayoutParams, which holds only while
         * the image sits directly inside a LinearLayout in the row layout. Its height is set to
         * mRowHeight once, when the holder is created.
         */
        public ContentViewHolder(View v) {
            super(v);
            image = (RoundedImageView) v.findViewById(R.id.iv_img);
            layoutRoot = (LinearLayout) v.findViewById(R.id.layout_root);
            LinearLayout.LayoutParams cP = (LinearLayout.LayoutParams) image.getLayoutParams();
            cP.height = mRowHeight;
            image.setLayoutParams(cP);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tagText;
        LinearLayout layoutRoot;
        public HeaderViewHolder(View v) {
            super(v);
            layoutRoot = (LinearLayout) v.findViewById(R.id.layout_root);
            tagText = (TextView) v.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Background palette of 13 colors, used as the image loads' placeholder.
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
     * A new Random is made on every call; nextInt with the array length returns 0 to 12, so any of
     * the 13 palette entries can be picked. The same ColorDrawable instances serve as placeholders
     * in every row.
     */
    public ColorDrawable getRandomDrawbleColor() {
        Random random = new Random();
        int rannum = random.nextInt(BG_COLOR_LIST.length);
        return (BG_COLOR_LIST[rannum]);
    }
}
