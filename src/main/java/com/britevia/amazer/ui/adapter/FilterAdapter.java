/*
 * Binds a list of StickerInfo items to rows inflated from row_filters, each showing a remotely
 * loaded thumbnail, a title, a checked cover overlay and a download marker. onCreateViewHolder
 * builds a FilterViewHolder for each row. onBindViewHolder passes it to onBindViewHolders, which
 * fills the row from the item at that position and sets padding that depends on whether the row is
 * first, last or in between. Taps on a row go to the listener registered through setCallback, with
 * the row's position and item. The list passed to the constructor is stored by reference, so later
 * changes to it show up in getItemCount and binding.
 */
package com.britevia.amazer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CircleProgressBar;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.data.StickerInfo;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    OnFilterSelectListener mCallback;

    private Context mContext;
    /**
     * Same list object the caller passed in; a null list is allowed and reports zero rows.
     */
    private ArrayList<StickerInfo> mItems;

    public FilterAdapter(Context context, ArrayList<StickerInfo> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder only ever returns FilterViewHolder, whatever
        // the view type.
        onBindViewHolders((FilterViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filters, parent, false);
        return new FilterViewHolder(v, viewType);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout layoutRoot;
        public CircleProgressBar progressBar;

        public ImageView downloadIcon;
        public RoundedImageView thumbnail;
        public ImageView coverImage;
        public TextView nameText;
        public TextView sortOrderText;

        public FilterViewHolder(View view, int viewType) {
            super(view);

            layoutRoot = (LinearLayout) view.findViewById(R.id.layout_root);

            progressBar = view.findViewById(R.id.solid_progress);
            downloadIcon = view.findViewById(R.id.iv_download);
            thumbnail = view.findViewById(R.id.iv_img);
            coverImage = view.findViewById(R.id.iv_cover);
            nameText = view.findViewById(R.id.tv_name);
            sortOrderText = view.findViewById(R.id.tv_sort_order);
        }

        @Override
        public void onClick(View v) {
        }
    }

    private void onBindViewHolders(FilterViewHolder holder, final int position) {
        final StickerInfo data = mItems.get(position);

        // The thumbnail address is the fixed host prefix followed directly by the item's thumb
        // path, so the path must begin with its own separator.
        Glide.with(mContext).load("https://assets.studio.example" + data.getThumb_path()).into(holder.thumbnail);
        holder.nameText.setText(data.getTitle());

        // Both branches set visibility explicitly because holders are recycled and would otherwise
        // keep the state of a previously bound item.
        if (data.isCheck()) {
            holder.coverImage.setVisibility(View.VISIBLE);
        } else {
            holder.coverImage.setVisibility(View.GONE);
        }

        if (data.isNeedDownload()) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadIcon.setVisibility(View.GONE);
        }

        // The sort-order label is never shown by this adapter.
        holder.sortOrderText.setVisibility(View.GONE);

        int dp3 = CommonUtils.dpToPx(mContext, 3);

        // The last-row test comes first, so in a one-item list position 0 gets 3dp left and 11dp
        // right padding rather than the first-row 11dp left. With three items: position 0 gets
        // 11dp left, position 1 gets 3dp left, position 2 gets 3dp left and 11dp right.
        if (position == (mItems.size() - 1)) {
            holder.layoutRoot.setPadding(dp3, 0, CommonUtils.dpToPx(mContext, 11), 0);
        } else if (position == 0) {
            holder.layoutRoot.setPadding(CommonUtils.dpToPx(mContext, 11), 0, 0, 0);
        } else {
            holder.layoutRoot.setPadding(dp3, 0, 0, 0);
        }

        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when the row was bound, so the list must be
                // rebound after items move for the reported index to match. A click before
                // setCallback is called does nothing.
                if (position >= 0 && mCallback != null) {

                    mCallback.onFilterSelected(position, data);
                }
            }
        });
    }

    public void setCallback(OnFilterSelectListener listener) {
        this.mCallback = listener;
    }

    /**
     * 리스너
     */
    public interface OnFilterSelectListener {
        public void onFilterSelected(int pos, StickerInfo data);
    }
}
