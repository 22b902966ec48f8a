/*
 * Shows StickerInfo thumbnails using a plain RecyclerView.Adapter, with position 0 as a special
 * slot. While selectedPosition is 0, row 0 shows a local drawable instead of a downloaded
 * thumbnail. Other rows load a URL built by prefixing a fixed host to the sticker's thumb_path,
 * and show a download icon when needed and a cover marker when checked. The first five positions
 * get extra top padding. Taps are passed to an OnStickerClickListener with the position and
 * sticker.
 */
package app.feed;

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
import com.britevia.amazer.common.CircleProgressBar;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.StickerInfo;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read on every bind and count. A null list yields zero rows.
     */
    List<StickerInfo> stickers;
    Activity activity;

    /**
     * Defaults to 0 and is only consulted when binding row 0.
     */
    private int selectedPosition = 0;

    public StickerAdapter(Activity ctx_, List<StickerInfo> stickers_) {
        this.activity = ctx_;
        this.stickers = stickers_;
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout layoutRoot;
        public ImageView thumbnail;
        public ImageView downloadIcon;
        public ImageView coverIcon;
        public CircleProgressBar progressBar;
        public TextView sortOrderText;

        public StickerViewHolder(View itemView, int itemType) {
            super(itemView);
            layoutRoot = (LinearLayout) itemView.findViewById(R.id.layout_root);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_img);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);
            coverIcon = (ImageView) itemView.findViewById(R.id.iv_cover);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.solid_progress);
            sortOrderText = (TextView) itemView.findViewById(R.id.tv_sort_order);
        }

        @Override
        public void onClick(View view) {

        }
    }

    class StickerHolder extends StickerViewHolder {
        public StickerHolder(View itemView, int itemType) {
            super(itemView, itemType);
        }
    }

    private void bindSticker(StickerHolder holder, int position) {

        // A null entry returns before any view is touched, so a reused holder keeps the previous
        // row's content and click listener.
        final StickerInfo sticker = stickers.get(position);

        if (sticker == null)
            return;

        // Traced cases: row 0 with selectedPosition 0 takes the else branch; row 0 with
        // selectedPosition 3 loads its thumbnail; every other row always loads its thumbnail.
        if (selectedPosition != 0 || position != 0) {

            // thumb_path is appended to the host string exactly as stored, with no separator
            // added.
            Glide.with(activity).load("https://assets.photoapp.example" + sticker.getThumb_path()).into(holder.thumbnail);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.sortOrderText.setVisibility(View.GONE);

            if (sticker.isNeedDownload()) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                holder.downloadIcon.setVisibility(View.GONE);
            }
        } else {
            // Clearing cancels any pending Glide load into this view, so a reused holder's earlier
            // request cannot overwrite the drawable set next.
            Glide.with(activity).clear(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.prohibition_sign);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.sortOrderText.setVisibility(View.GONE);

        }

        // Row 0 never shows the cover marker, even when its sticker is checked.
        if (sticker.isCheck() && position != 0) {
            // View.findViewById matches the view's own id, so this call returns coverIcon itself.
            holder.coverIcon.findViewById(R.id.iv_cover).setVisibility(View.VISIBLE);
        } else {
            holder.coverIcon.findViewById(R.id.iv_cover).setVisibility(View.GONE);
        }

        // Positions 0 through 4 get 15dp of top padding plus 7dp at the bottom. All other
        // positions get only the 7dp bottom padding.
        if (position <= 4) {
            holder.layoutRoot.setPadding(0, CommonUtils.dpToPx(activity, 15.0), 0, CommonUtils.dpToPx(activity, 7.0));
        } else {
            holder.layoutRoot.setPadding(0, 0, 0, CommonUtils.dpToPx(activity, 7.0));
        }

        // Holders here stay recyclable, so each bind replaces this listener along with every
        // visibility and padding value set above.
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onStickerClick(position, sticker);
                }
            }
        });

    }

    /**
     * clicks
     */
    OnStickerClickListener listener;
    public void setOnStickerClickListener (OnStickerClickListener mListener) {
        this.listener = mListener;
    }
    public interface OnStickerClickListener {
        public void onStickerClick(int position, StickerInfo sticker);
    }

    /**
     * set & get
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }


    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stickers, parent, false);
        // viewType is passed along, but every row uses the same row_stickers layout and holder
        // class.
        return new StickerHolder(v, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSticker((StickerHolder) holder, position);
    }

}
