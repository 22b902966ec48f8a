/*
 * Adapter that fills a parallax RecyclerView with BattleItemInfo rows, each an image frame of
 * fixed computed height plus a caption label. Binding loads the image with Glide, sometimes over a
 * randomly picked solid-colour placeholder, then sets the caption by the current mode: in mode 0
 * it marks items with subtitles, otherwise it labels only the item whose content index equals the
 * stored original index as "Original". Mode, original index, top padding and click listener live
 * in fields read at bind time, so set them before the rows are bound or rebind afterwards.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;
import java.util.Random;

public class GuideSelectAdapter extends ParallaxRecyclerAdapter {

    private int mode = 0; // 0 : 자막 여부 표시, 그 외 : 원본 아이템 표시
    private String originalContentIdx = null;

    private Context context;
    private ArrayList<BattleItemInfo> items;
    private OnItemClickListener clickListener;
    private int topPadding;
    private int imageHeight;

    public GuideSelectAdapter(Context context, ArrayList<BattleItemInfo> items) {
        super(items);

        this.context = context;
        this.items = items;

        // Integer math runs left to right and truncates at each step: if the subtraction gives
        // 1074, then 1074 / 3 = 358, 358 * 2104 = 753232, and 753232 / 1192 = 631 pixels.
        imageHeight = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(this.context, 2.2)) / 3 * 2104 / 1192;
    }

    private void bindItem(final int position, final BattleItemInfo item, ItemViewHolder holder) {
        // Marks the holder as not recyclable, so RecyclerView keeps it out of the shared view
        // pool.
        holder.setIsRecyclable(false);

        String imgUrl = item.getThumbnail();
        // GIF thumbnails load over a random colour placeholder.
        if(!TextUtils.isEmpty(imgUrl) && imgUrl.endsWith("gif")) {
            RequestOptions glideOptions = new RequestOptions().placeholder(getRandomPlaceholder());

            Glide.with(context).load(imgUrl).apply(glideOptions)
                    .into(holder.image);

        } else if(TextUtils.isEmpty(imgUrl) || imgUrl.endsWith("null")) {
            // With no thumbnail, or one whose text ends in "null", the stillcut URL is loaded
            // instead.
            RequestOptions glideOptions = new RequestOptions().placeholder(getRandomPlaceholder());

            Glide.with(context).load(item.getStillcut()).apply(glideOptions)
                    .into(holder.image);
        } else {
            // Any other thumbnail loads directly, with no placeholder.
            Glide.with(context).load(imgUrl).into(holder.image);
        }

        // 자막 여부
        if(mode == 0) {
            // Only the exact string "Y" shows the caption; null or any other value hides it.
            if ("Y".equals(item.getSubtitle_yn())) {
                holder.caption.setVisibility(View.VISIBLE);
            } else {
                holder.caption.setVisibility(View.GONE);
            }
        } else {
            // A null or empty original index matches no item, so every caption is hidden in this
            // mode.
            if(!TextUtils.isEmpty(originalContentIdx) && originalContentIdx.equals(item.getContent_idx())) {
                holder.caption.setText("Original");
                holder.caption.setBackgroundResource(R.drawable.guide_select_original_bg);
                holder.caption.setVisibility(View.VISIBLE);
            } else {
                holder.caption.setVisibility(View.GONE);
            }
        }

        // The listener field is read at click time, so a listener set after binding still receives
        // clicks; the position passed is the one captured at bind.
        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onItemClick(v, position, item);
                }
            }
        });

        // 최상단의 3개 아이템은 상단 여백을 추가한다.
        if(position < 3) {
            // Both branches set padding explicitly, so rebinding a view to another position clears
            // or adds the gap as needed.
            holder.root.setPadding(0, topPadding, 0, 0);
        } else {
            holder.root.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter parallaxAdapter) {

        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter parallaxAdapter, int position) {

        getItemViewType(position);
        BattleItemInfo item = items.get(position);
        bindItem(position, item, (ItemViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter parallaxAdapter, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_guide_select, parent, false);

        return new ItemViewHolder(view);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView caption;
        LinearLayout root;
        FrameLayout imageFrame;

        public ItemViewHolder(View itemView) {

            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.iv_img);
            caption = (TextView) itemView.findViewById(R.id.tv_cc);
            root = (LinearLayout) itemView.findViewById(R.id.layout_root);

            imageFrame = (FrameLayout) itemView.findViewById(R.id.layout_img);
            // The cast requires the image frame's parent in row_guide_select to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageFrame.getLayoutParams();
            layoutParams.height = imageHeight;
            imageFrame.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {

        // Returns 0 when the list is null or empty.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    /**
     * Thirteen shared drawables; the same instance can back the placeholder of several rows.
     */
    private final ColorDrawable[] placeholderColors = {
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

    public ColorDrawable getRandomPlaceholder() {
        // A new Random is created on every call; the index falls in 0 to 12.
        Random random = new Random();
        int i = random.nextInt(placeholderColors.length);
        return placeholderColors[i];
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, BattleItemInfo item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setTopPadding(int padding) {
        this.topPadding = padding;
    }

    /**
     * Mode 0 shows subtitle markers; any other mode shows the "Original" label for the item whose
     * content index equals idx.
     */
    public void setOriginalContent(int mode, String idx) {
        this.mode = mode;
        this.originalContentIdx = idx;
    }
}
