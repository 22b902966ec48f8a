/*
 * Shows a list of pictures and videos as a grid of tiles whose sizes depend on how many items
 * there are. bindData replaces the list and redraws. getItemCount caps the count at mMaxViewCount.
 * onBindViewHolder works out each tile's width and height from the screen width and its position,
 * then loads the image with Glide over a randomly chosen placeholder colour. It shows a play icon
 * for videos and a "+N" label on the last visible tile when items are hidden. Taps go through
 * ItemClickListener to the delegate set with setItemDelegate.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.VirtualLayoutAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.data.retrofit.IdolFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImageMulitVAdapter extends VirtualLayoutAdapter<ImageMulitVAdapter.ImageHolder> {

    private List<IdolFileInfo> pictures = new ArrayList<>(); 
    private Context context;
    private int itemMargin;
    private int mMaxViewCount;
    private int mRecyclerViewHeight;
    
    ImageMultiLayout.OnItemClickListener mItemDelegate;
    
    /**
     * Placeholder colours; getRandomDrawbleColor picks one of these for each load.
     */
    private final ColorDrawable BG_COLOR_LIST [] ={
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

    public ImageMulitVAdapter(@NonNull VirtualLayoutManager layoutManager, Context context, int itemMargin, int maxViewCount) {
        super(layoutManager);
        this.context = context;
        this.itemMargin = itemMargin;
        mMaxViewCount = maxViewCount;
    }

    public void bindData(List<IdolFileInfo> pictures, int recyclerViewHeight) {
        this.pictures = pictures;
        this.mRecyclerViewHeight = recyclerViewHeight;
        notifyDataSetChanged();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.image_multi_item, null));
    }

    @Override
    public int getItemCount() {
        // With 10 pictures and a maximum of 4, this returns 4, and the remaining 6 are counted by
        // the "+N" label.
        return pictures.size() <= mMaxViewCount ? pictures.size() : mMaxViewCount;
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        ViewGroup.MarginLayoutParams layoutParams = new VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int size = pictures.size();
        int windowWidth = CommonUtils.getScreenWidth(context);
        int layoutItemWidth = windowWidth;
        int layoutItemHeight;

        // when there are more pictures than can be shown, the layout for the max count is used
        boolean overflow = size > mMaxViewCount;
        // full width item with half height
        boolean wideItem = false;

        // A count of 1 is checked first, so a single picture always keeps the full screen width.
        if (size == 1) {
            // a single picture takes the whole width
        } else if (size == 2 || (overflow && mMaxViewCount == 2)) {
            layoutItemWidth = windowWidth / 2;
        } else if (size == 3 || (overflow && mMaxViewCount == 3)) {
            if (position == 0) {
                // With a 1080 px screen, tile 0 is (int)(712.8) = 712 px square and tiles 1 and 2
                // are (int)(356.4) = 356 px, so the large tile sits beside two small ones stacked
                // in a column.
                layoutItemWidth = (int) (windowWidth * 0.66);
                layoutParams.rightMargin = itemMargin;
                layoutParams.bottomMargin = itemMargin;
            } else {
                if (position == 1) {
                    layoutParams.bottomMargin = itemMargin / 2;
                } else if (position == 2) {
                    layoutParams.bottomMargin = itemMargin;
                }
                layoutItemWidth = (int) (windowWidth * 0.33);
            }
        } else if (size == 4 || (overflow && mMaxViewCount == 4)) {
            if (position == 0) {
                // The first of four or seven items spans the full width at half height: 1080 × 540
                // on a 1080 px screen, with the rest in 0.33-width squares below it.
                wideItem = true;
            } else {
                layoutItemWidth = (int) (windowWidth * 0.33);
            }
        } else if (size == 5 || (overflow && mMaxViewCount == 5)) {
            if (position == 0 || position == 1) {
                // Five or eight items start with two half-width squares, and the rest fill
                // 0.33-width squares.
                layoutItemWidth = (int) (windowWidth * 0.5);
            } else {
                layoutItemWidth = (int) (windowWidth * 0.33);
            }
        } else if (size == 6 || (overflow && mMaxViewCount == 6)) {
            if (position == 0) {
                layoutItemWidth = (int) (windowWidth * 0.66);
                layoutParams.rightMargin = 10;
                layoutParams.bottomMargin = 10;
            } else {
                if (position == 1) {
                    layoutParams.bottomMargin = itemMargin / 2;
                } else if (position == 2) {
                    layoutParams.bottomMargin = itemMargin;
                }
                layoutItemWidth = (int) (windowWidth * 0.33);
            }
        } else if (size == 7 || (overflow && mMaxViewCount == 7)) {
            if (position == 0) {
                wideItem = true;
            } else {
                layoutItemWidth = (int) (windowWidth * 0.33);
            }
        } else if (size == 8 || (overflow && mMaxViewCount == 8)) {
            if (position == 0 || position == 1) {
                layoutItemWidth = (int) (windowWidth * 0.5);
            } else {
                layoutItemWidth = (int) (windowWidth * 0.33);
            }
        } else {
            // Counts above eight that are not capped by the maximum fall back to a plain
            // three-column grid.
            layoutItemWidth = (int) (windowWidth * 0.33);
        }
        // Every tile is square except the wide first tile, whose height is half the screen width.
        layoutItemHeight = wideItem ? (int) (windowWidth * 0.5) : layoutItemWidth;

        layoutParams.width = layoutItemWidth;
        layoutParams.height = layoutItemHeight;
        holder.itemView.setLayoutParams(layoutParams);

        IdolFileInfo data = pictures.get(position);
        // For videos the cover image is loaded instead of the file path; either value is appended
        // to the host to form the URL.
        String url = !"video".equals(data.getType()) ? data.getPath() : data.getCover_img();
        // A new listener keeps the position this view was bound at, so a tap reports the index in
        // pictures.
        holder.itemView.setOnClickListener(new ItemClickListener(this, position));
        Glide.with(context).load(data.getHost() + url).apply(new com.bumptech.glide.request.RequestOptions().placeholder(getRandomDrawbleColor())).into(holder.image);

        if("video".equals(data.getType())){
            holder.playIcon.setVisibility(View.VISIBLE);
        }else{
            holder.playIcon.setVisibility(View.GONE);
        }

        // Only the last visible tile, and only when pictures exceed the maximum, shows the hidden
        // count, for example "+6".
        if(position == mMaxViewCount - 1 && pictures.size() > mMaxViewCount){
            holder.moreCountText.setVisibility(View.VISIBLE);
            holder.moreCountText.setText("+" + (pictures.size() - mMaxViewCount));
        } else{
            holder.moreCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Reads mItemDelegate when the tap happens, so a delegate set after binding is still used.
     */
    static class ItemClickListener implements View.OnClickListener {
        private final ImageMulitVAdapter adapter;
        private final int position;

        ItemClickListener(ImageMulitVAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (adapter.mItemDelegate != null) {
                adapter.mItemDelegate.onItemClick(position);
            }
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView playIcon;
        public TextView moreCountText;

        public ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_mulit_image);
            playIcon = (ImageView) itemView.findViewById(R.id.icon_play);
            moreCountText = (TextView) itemView.findViewById(R.id.text_more);
        }
    }

    public List<IdolFileInfo> getPictures() {
        return pictures;
    }

    public void setItemDelegate(ImageMultiLayout.OnItemClickListener imageMultiItemDelegate){
        mItemDelegate = imageMultiItemDelegate;
    }
    
    /**
     * A new Random on each call picks an index from 0 up to, but not including,
     * BG_COLOR_LIST.length.
     */
    public ColorDrawable getRandomDrawbleColor() {
        int idx = new Random().nextInt(BG_COLOR_LIST.length);
        return BG_COLOR_LIST[idx];
    }
}
