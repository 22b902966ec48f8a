/*
 * Feeds the horizontal list inside one home tag row with BattleItemInfo entries. setData swaps in
 * the list and remembers the row index; onBindViewHolder binds each entry. Binding loads the still
 * image with a random colour placeholder or a default image, and the profile image at 100x100 with
 * the same fallback. It also shows a "see more" label on the last entry and sets edge padding.
 * Clicks go to a single ChildItemClickListener with the child position and item.
 */
package com.britevia.amazer.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.data.BattleItemInfo;

import java.util.ArrayList;
import java.util.Random;

public class NewHomeChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Row index passed by the parent through setData; -1 until then. Only read through
     * getRowIndex.
     */
    private int mRowIndex = -1;

    private ArrayList<BattleItemInfo> mItems;

    ChildItemClickListener clickListener;
    public interface ChildItemClickListener {
        void onChildItemClick(View view, int position, BattleItemInfo battleItemInfo);
    }
    /**
     * Thirteen fixed colours used as random placeholders while still images load.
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


    public NewHomeChildAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_newhome_child, parent, false);
        return new ChildViewHolder(v);
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView roundImageView;
        CircleImageView profileImageView;
        TextView seeMoreView;
        LinearLayout rootLayout;

        public ChildViewHolder(View itemView) {
            super(itemView);

            roundImageView = (RoundedImageView)itemView.findViewById(R.id.iv_child_img);
            profileImageView = (CircleImageView) itemView.findViewById(R.id.iv_profile_img);
            seeMoreView = (TextView)itemView.findViewById(R.id.tv_seemore);

            rootLayout = (LinearLayout)itemView.findViewById(R.id.layout_child_root);
        }
    }

    private void goBindView(int position, BattleItemInfo battleItemInfo, ChildViewHolder viewHolder) {
        // Marks the holder as not recyclable, so RecyclerView does not put it back in its pool
        // after it scrolls off and creates new holders instead.
        viewHolder.setIsRecyclable(false);

        // IMAGE
        if(!TextUtils.isEmpty(battleItemInfo.getStillcut())) {
            Glide.with(mContext)
                    .load(battleItemInfo.getStillcut())
                    .apply(new RequestOptions().placeholder(getRandomDrawbleColor())).into(viewHolder.roundImageView);
        } else {
            Glide
                    .with(mContext)
                    .load("https://cdn.videoapp.example/up/default.png")
                    .into(viewHolder.roundImageView);
        }

        // A profile address is used only if it is non-empty, does not end in "null" and is not
        // exactly the fixed prefix string compared here; otherwise the default image loads. Both
        // paths resize to 100x100.
        if(!TextUtils.isEmpty(battleItemInfo.getProfile_img())&&!battleItemInfo.getProfile_img().endsWith("null")&&!battleItemInfo.getProfile_img().equals("https://cdn.videoapp.example/up")) {
            Glide.with(mContext)
                    .load(battleItemInfo.getProfile_img())
                    .apply(new RequestOptions().override(100, 100)).into(viewHolder.profileImageView);
        } else {
            Glide
                    .with(mContext)
                    .load("https://cdn.videoapp.example/up/default.png")
                    .apply(new RequestOptions().override(100, 100)).into(viewHolder.profileImageView);
        }

        // The label shows only on the last entry of a list with at least two entries; a single
        // entry never shows it.
        if(mItems.size()>1&&position==mItems.size()-1){
            viewHolder.seeMoreView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.seeMoreView.setVisibility(View.GONE);
        }

        // Edge padding for a list of 3: position 0 gets 4.8dp on the left, position 1 gets 1dp on
        // the left, and position 2 gets 1dp on the left and 4.8dp on the right. A single entry
        // takes only the first branch.
        if(position==0) {
            viewHolder.rootLayout.setPadding(CommonUtils.dpToPx(mContext, 4.8), 0, 0, 0);
        } else if(position==mItems.size()-1) {
            viewHolder.rootLayout.setPadding(CommonUtils.dpToPx(mContext, 1.0), 0, CommonUtils.dpToPx(mContext, 4.8), 0);
        } else {
            viewHolder.rootLayout.setPadding(CommonUtils.dpToPx(mContext, 1.0), 0, 0, 0);
        }

        // The listener captures the bind-time position and item.
        viewHolder.rootLayout.setOnClickListener(new ChildClickListener(position, battleItemInfo));
    }

    class ChildClickListener implements View.OnClickListener {
        BattleItemInfo battleItemInfo;
        int position;

        public ChildClickListener(int position, BattleItemInfo battleItemInfo) {
            this.position = position;
            this.battleItemInfo = battleItemInfo;
        }

        @Override
        public void onClick(View v) {
            if(clickListener!=null) {
                clickListener.onChildItemClick(v, position, battleItemInfo);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemCount returns 0 for a null list, so this is reached only with a list present.
        BattleItemInfo battleItemInfo = mItems.get(position);
        goBindView(position, battleItemInfo, (ChildViewHolder)holder);
    }

    @Override
    public int getItemCount() {
        if(mItems==null) {
            return 0;
        }
        return mItems.size();
    }

    /**
     * A new Random is made per call; the same shared ColorDrawable instance may be used as the
     * placeholder by several images.
     */
    public ColorDrawable getRandomDrawbleColor() {
        Random rand = new Random();
        int value = rand.nextInt(BG_COLOR_LIST.length);
        return BG_COLOR_LIST[value];
    }

    /**
     * Compares the list by reference: a new list triggers a full refresh, but changes made inside
     * the same list object do not. The row index is updated either way.
     */
    public void setData(ArrayList<BattleItemInfo> items, int rowIndex) {
        if(mItems!=items) {
            mItems = items;
            this.notifyDataSetChanged();
        }
        mRowIndex = rowIndex;
    }

    public void setOnItemClickListener(ChildItemClickListener listener) {
        this.clickListener = listener;
    }

    public int getRowIndex() {
        return mRowIndex;
    }
}
