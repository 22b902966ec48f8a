/*
 * Shows a horizontal row of stickers, each with a thumbnail, a title, a selected-state cover and a
 * download marker taken from its StickerInfo flags. Tapping a row reports its position and sticker
 * to the StickerListener given to setListener. Padding depends on whether the item is first, last
 * or in between, so the strip has wider margins at both ends.
 */
package app.feed;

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

public class StickerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<StickerInfo> stickers;
    private StickerListener listener;

    public StickerAdapter2(Context context, ArrayList<StickerInfo> list) {
        this.context = context;
        this.stickers = list;
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public CircleProgressBar progressBar;
        public ImageView downloadIcon;
        public RoundedImageView thumbnail;
        public ImageView coverImage;
        public TextView nameText;
        public TextView sortOrderText;
        LinearLayout rootLayout;

        /**
         * The viewType is accepted but not used, since every row is built from the same layout.
         */
        public StickerViewHolder(View view, final int viewType) {
            super(view);
            rootLayout = (LinearLayout)view.findViewById(R.id.layout_root);
            progressBar = (CircleProgressBar)view.findViewById(R.id.solid_progress);
            downloadIcon = (ImageView)view.findViewById(R.id.iv_download);
            thumbnail = (RoundedImageView)view.findViewById(R.id.iv_img);
            coverImage = (ImageView)view.findViewById(R.id.iv_cover);
            nameText = (TextView)view.findViewById(R.id.tv_name);
            sortOrderText = (TextView)view.findViewById(R.id.tv_sort_order);
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Fills one row. The thumbnail URL is the fixed asset host followed by the sticker's
     * thumb_path, and the sort-order label is always hidden.
     */
    private void bindSticker(StickerViewHolder holder, final int position) {
        final StickerInfo info = stickers.get(position);
        Glide.with(context).load("https://assets.app.example" + info.getThumb_path())
                .into(holder.thumbnail);
        holder.nameText.setText(info.getTitle());
        if (info.isCheck()) {
            holder.coverImage.setVisibility(View.VISIBLE);
        } else {
            holder.coverImage.setVisibility(View.GONE);
        }
        if (info.isNeedDownload()) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadIcon.setVisibility(View.GONE);
        }
        holder.sortOrderText.setVisibility(View.GONE);
        int margin = CommonUtils.dpToPx(context, 3.0);
        // The last-item check runs first, so a one-item list takes it: 3dp on the left and 11dp on
        // the right, not the 11dp left padding used for the first item. Middle items get only 3dp
        // on the left.
        if (position == stickers.size() - 1) {
            holder.rootLayout.setPadding(margin, 0, CommonUtils.dpToPx(context, 11.0), 0);
        } else if (position == 0) {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 11.0), 0, 0, 0);
        } else {
            holder.rootLayout.setPadding(margin, 0, 0, 0);
        }
        // The listener keeps the bind-time position and sticker, so changes to the list need a
        // rebind for clicks to report correct positions.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStickerSelected(position, info);
                }
            }
        });
    }

    public interface StickerListener {
        void onStickerSelected(int position, StickerInfo info);
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder viewHolder = (StickerViewHolder) holder;
        bindSticker(viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_filters, parent, false);
        return new StickerViewHolder(view, viewType);
    }
}
