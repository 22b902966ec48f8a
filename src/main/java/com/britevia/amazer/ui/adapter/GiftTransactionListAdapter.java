/*
 * Shows gift transactions in a RecyclerView, one row per GiftTransactionInfo, with the referring
 * user's name and profile image and the referred item's coin value and icon. The list comes from
 * the two-argument constructor and is read directly on each bind. onCreateViewHolder inflates the
 * same row layout for every view type, and onBindViewHolder casts the holder and delegates to
 * onBindViewHolders. That method fills the row and attaches a click handler that forwards to the
 * callback given to setCallback. The callback field is read when the click happens, so it can be
 * set or replaced after rows are bound.
 */
package com.britevia.amazer.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.data.retrofit.GiftTransactionInfo;

import java.util.List;

public class GiftTransactionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity mContext;
    List<GiftTransactionInfo> mItems;
    GiftTransactionCallback mCallback;

    /**
     * Leaves mItems null, which getItemCount reports as zero rows.
     */
    public GiftTransactionListAdapter(Activity context) {
        this.mContext = context;
    }

    public GiftTransactionListAdapter(Activity context, List<GiftTransactionInfo> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getItemCount() {
        return (null == mItems ? 0 : mItems.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gift_list, parent, false);
        // viewType is passed along, but the holder constructor does not use it.
        return new RowViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RowViewHolder rowHolder = (RowViewHolder) holder;
        onBindViewHolders(rowHolder, position);
    }

    private void onBindViewHolders(RowViewHolder holder, final int position) {
        // A null entry returns before any view is touched, so the row keeps whatever an earlier
        // binding put into its views.
        final GiftTransactionInfo data = mItems.get(position);
        if (null == data) return;

        holder.nameText.setText(data.getReferer_user().getUsername());
        // String concatenation turns the coin value into text before it reaches setText.
        holder.coinText.setText(data.getReferer_item().getCoin()+"");
        Glide.with(mContext).load(data.getReferer_user().getProfile_img()).into(holder.thumbnailImage);
        Glide.with(mContext).load(data.getReferer_item().getIcon()).into(holder.giftIcon);

        // A new listener is attached on every bind; it captures this bind's position and data, so
        // a click reports them as they were when the row was bound.
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mCallback) {
                    mCallback.onItemClick(position, data);
                }
            }
        });
    }

    public void setCallback(GiftTransactionCallback callback) {
        this.mCallback = callback;
    }

    public interface GiftTransactionCallback {
        void onItemClick(int position, GiftTransactionInfo data);
    }

    /**
     * Looks up the five row views once per holder, so binding does not search the view tree again.
     */
    public class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout layoutRoot;
        public ImageView thumbnailImage;
        public ImageView giftIcon;
        public TextView nameText;
        public TextView coinText;


        public GiftViewHolder(View v, int viewType) {
            super(v);
            layoutRoot = (LinearLayout) v.findViewById(R.id.layout_root);
            thumbnailImage = (ImageView) v.findViewById(R.id.iv_img);
            giftIcon = (ImageView) v.findViewById(R.id.iv_gift);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            coinText = (TextView) v.findViewById(R.id.tv_coin);
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Adds nothing to GiftViewHolder; it is the type that onCreateViewHolder builds and that
     * onBindViewHolder casts to.
     */
    class RowViewHolder extends GiftViewHolder {
        public RowViewHolder(View view, int viewType) {
            super(view, viewType);
        }
    }
}
