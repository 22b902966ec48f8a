/*
 * Shows BattleItemInfo search results as thumbnail cells through a plain RecyclerView.Adapter. The
 * constructor derives one image height from the screen width, and each view holder applies that
 * height to its image container as it is built. bindItem loads the still image with a randomly
 * chosen solid-color placeholder, shows or hides the official badge, and forwards thumbnail taps
 * to the SearchItemClickListener. The list passed in is held and read directly for both the count
 * and binding.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;

import java.util.ArrayList;
import java.util.Random;

public class SearchTagAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<BattleItemInfo> items;

    /**
     * Set only in the constructor and read by each view holder when it is built.
     */
    private int itemHeight = 0;

    private SearchItemClickListener clickListener;

    public SearchTagAdapter2(Context context, ArrayList<BattleItemInfo> array){
        this.context = context;
        this.items = array;

        // The height is a third of the screen width minus 2.2dp, using integer division. Example:
        // a 1080px screen where 2.2dp comes to 6px gives (1080 - 6) / 3 = 358px, with the
        // remainder dropped.
        int screenWidth = CommonUtils.getScreenWidth(context);
        int padding = CommonUtils.dpToPx(context, 2.2);
        int width = (screenWidth - padding) / 3;
        this.itemHeight = width;
    }

    private void bindItem(final int position, final BattleItemInfo info,  SearchTagViewHolder holder){
        holder.setIsRecyclable(false);

        // A new placeholder color is picked on every bind, so a rebound cell may show a different
        // color while it loads.
        Glide.with(context).load(info.getStillcut())
                   .apply(new RequestOptions().placeholder(randomPlaceholder()))
                .into(holder.thumbnail);

        // Only the exact string Y shows the badge; null or any other value hides it.
        if("Y".equals(info.getOfficial_yn())){
            holder.officialBadge.setVisibility(View.VISIBLE);
        }else{
            holder.officialBadge.setVisibility(View.GONE);
        }

        // Only the thumbnail is clickable, and the position and info handed to the listener are
        // the ones captured at this bind.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onItemClick(v, position, info);
                }
            }
        });

    }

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
    /**
     * Creates a new Random on each call and returns one of the shared drawables. The index is
     * uniform over 0 to length - 1, so every color can be picked.
     */
    public ColorDrawable randomPlaceholder() {
        Random random = new Random();
        int index = random.nextInt(placeholderColors.length); // ✅ max 범위를 배열 길이로 설정
        return placeholderColors[index];

    }

    public void setOnItemClickListener(SearchItemClickListener listener){
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds SearchTagViewHolder.
        bindItem(position, items.get(position), (SearchTagViewHolder) holder);
    }

    @NonNull 
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_search_tag, parent, false);
        return new SearchTagAdapter2.SearchTagViewHolder(view);
    }

    public interface SearchItemClickListener {
        public void onItemClick(View view, int position, BattleItemInfo info);
    }

    class SearchTagViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView officialBadge;
        FrameLayout imageContainer;

        public SearchTagViewHolder(@NonNull View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.iv_img);
            this.officialBadge = itemView.findViewById(R.id.tv_official);
            LinearLayout rootLayout = itemView.findViewById(R.id.layout_root);
            imageContainer = itemView.findViewById(R.id.layout_img);
            // The cast requires the image container to sit directly inside a LinearLayout in
            // row_search_tag; any other parent throws ClassCastException here, when the holder is
            // built.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
            params.height = itemHeight;
            imageContainer.setLayoutParams(params);
        }
    }

}
