/*
 * Shows a list of BattleItemInfo entries as rows, loading each row's still-cut image with Glide
 * over a placeholder color picked at random from a fixed palette, or a fixed default image when
 * the still-cut is empty. The owner must call setData before any row is bound. Until then
 * getItemCount returns 0. Taps on a row's root go through ChildItemClickListener, which looks up
 * the registered OnChildItemClickListener at the moment of the tap. setData also stores a row
 * index that the owner can read back with getRowIndex.
 */
package com.britevia.amazer.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;

import java.util.ArrayList;
import java.util.Random;

public class PostChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Thirteen fixed colors for placeholders. getRandomDrawbleColor picks one uniformly, and the
     * same drawable instances are shared by every row that gets that color.
     */
    private final ColorDrawable []BG_COLOR_LIST = {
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

    private Context mContext;
    private ArrayList<BattleItemInfo> mItems;

    /**
     * Stays -1 until setData is called. This class only stores the value and returns it.
     */
    private int mRowIndex = -1;

    /**
     * Package-private so ChildItemClickListener can read it at tap time. While it is null, taps
     * are ignored.
     */
    OnChildItemClickListener clickListener;

    public PostChildAdapter(Context context){
        this.mContext = context;
    }

    public interface OnChildItemClickListener{
        void onItemClick(View v, int position, BattleItemInfo item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_mainhome_child,parent,false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // mItems is non-null here because getItemCount reports 0 items while it is null.
        goBindView(position,mItems.get(position),(ChildViewHolder)holder);
    }

    private void goBindView(int position, BattleItemInfo item, ChildViewHolder holder){
        // The holder is kept out of the recycled pool, so each bound row keeps its own views.
        holder.setIsRecyclable(false);

        RequestBuilder<Drawable> builder;

        // A null or empty still-cut loads the fallback image, which has no placeholder.
        if (!TextUtils.isEmpty(item.getStillcut())){
            builder = Glide.with(mContext).load(item.getStillcut())
                    .apply(new RequestOptions().placeholder(getRandomDrawbleColor()));
        }else{
            builder = Glide.with(mContext)
                    .load("https://cdn.example/up/default.png");
        }
        builder.into(holder.image);

        // With 5 items only position 4 shows "see more". A single-item list shows it on no row.
        if (mItems.size()>1 && position==mItems.size()-1){ // 아이템이 2개 이상일 때 마지막 아이템에 적용
            holder.seeMore.setVisibility(View.VISIBLE);
        }else{
            holder.seeMore.setVisibility(View.GONE);
        }

        // The first row gets 20dp on the left, the last row 3.4dp left and 20dp right, and the
        // rows between get 3.4dp left. With one item, position 0 takes the first branch, so it
        // gets no right padding.
        if (position==0){
            holder.root.setPadding(CommonUtils.dpToPx(mContext, 20.0),0,0,0);
        }else if (position==mItems.size()-1){
            holder.root.setPadding(CommonUtils.dpToPx(mContext, 3.4),0,CommonUtils.dpToPx(mContext, 20.0),0);
        }else{
            holder.root.setPadding(CommonUtils.dpToPx(mContext, 3.4),0,0,0);
        }

        // The listener captures the position and item as they are at bind time.
        holder.root.setOnClickListener(new ChildItemClickListener(this, position, item));

    }


    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder{

        ImageView image;
        LinearLayout root;
        TextView seeMore;

        public ChildViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.iv_child_img);
            seeMore = itemView.findViewById(R.id.tv_seemore);
            root = itemView.findViewById(R.id.layout_child_root);

        }
    }

    /**
     * The list is compared by identity. Passing the same list again after changing its contents
     * does not call notifyDataSetChanged, but the index is updated either way.
     */
    public void setData(ArrayList<BattleItemInfo> list, int index){
        if (mItems != list) {
            mItems = list;
            notifyDataSetChanged();
        }
        mRowIndex = index;
    }

    public void setOnItemClickListener(OnChildItemClickListener listener) {
        clickListener = listener;
    }

    public ColorDrawable getRandomDrawbleColor() {
        // Each call creates a new Random.
        int idx = new Random().nextInt(BG_COLOR_LIST.length);
        return BG_COLOR_LIST[idx];
    }

    public int getRowIndex() {
        return mRowIndex;
    }

    /**
     * Static nested class that holds the adapter so the current listener is read when the tap
     * happens, not when the row is bound.
     */
    static class ChildItemClickListener implements View.OnClickListener {
        private final PostChildAdapter adapter;
        private final int position;
        private final BattleItemInfo item;

        ChildItemClickListener(PostChildAdapter adapter, int position, BattleItemInfo item) {
            this.adapter = adapter;
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (adapter.clickListener != null) adapter.clickListener.onItemClick(v, position, item);
        }
    }
}
