/*
 * Shows a ranking of battle items in list order: each row shows the item's still image or a random
 * placeholder colour, its nickname and a rank number derived from the position. Rank 1 gets its
 * own badge background, and the first and last rows get different edge padding. Taps on the row
 * and taps on the name go to two separate methods of an optional RankClickListener.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;
import java.util.Random;

public class TourneyRankAdapter extends ParallaxRecyclerAdapter {

    private Context context;
    private ArrayList<BattleItemInfo> items;
    private RankClickListener clickListener;
    /**
     * Thirteen colours used as the avatar when an item has no still image.
     */
    private final ColorDrawable[] placeholderColors =
            {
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

    public TourneyRankAdapter(Context context, ArrayList<BattleItemInfo> items) {
        super(items);
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tourney_end, parent, false);
        return new RankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int pos) {
        final BattleItemInfo item = items.get(pos);
        bindRankItem(pos, item, (RankViewHolder) holder);
    }

    private void bindRankItem(final int pos, final BattleItemInfo item, RankViewHolder holder) {
        // A non-recyclable holder keeps the image, padding and both listeners tied to the position
        // bound here.
        holder.setIsRecyclable(false);

        // With an empty stillcut no load is started; the placeholder colour is set as the image
        // directly, so it stays until the row is bound again.
        if (!TextUtils.isEmpty(item.getStillcut())) {
            Glide.with(context).load(item.getStillcut()).into(holder.avatarImage);
        } else {
            holder.avatarImage.setImageDrawable(randomPlaceholderColor());
        }

        holder.nameText.setText(item.getNickname());
        // Rank is the 1-based position, so list order decides rank: position 0 shows 1 and
        // position 4 shows 5.
        holder.rankText.setText((pos + 1) + "");

        if(pos == 0) {
            holder.rankText.setBackgroundResource(R.drawable.tourney_end_ranking_bg1);
        } else {
            holder.rankText.setBackgroundResource(R.drawable.tourney_end_ranking_bg);
        }

        // Every row gets 13 dp of top padding. Left padding is 21.4 dp for the first row and 17 dp
        // otherwise, and only the last row adds 21.4 dp on the right. A single-item list matches
        // the first branch and so gets no right padding.
        if(pos == 0) {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 21.4), CommonUtils.dpToPx(context, 13.0), 0, 0);
        } else if(pos == items.size() - 1) {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 17.0), CommonUtils.dpToPx(context, 13.0), CommonUtils.dpToPx(context, 21.4), 0);
        } else {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 17.0), CommonUtils.dpToPx(context, 13.0), 0, 0);
        }

        // The row and the name text get separate listeners, which report to onRankClick and
        // onNameClick with the same position and item.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onRankClick(v, pos, item);
                }
            }
        });

        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onNameClick(v, pos, item);
                }
            }
        });
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return items.size();
    }

    class RankViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        ImageView avatarImage;
        TextView nameText;
        TextView rankText;

        public RankViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.iv_img);
            nameText = itemView.findViewById(R.id.tv_name);
            rankText = itemView.findViewById(R.id.tv_rank);
            rootLayout = itemView.findViewById(R.id.layout_root);
        }
    }

    /**
     * A new Random on each call picks each of the thirteen colours with equal chance. The drawable
     * returned is the shared array element, so the same instance can back several rows.
     */
    public ColorDrawable randomPlaceholderColor() {
        Random random = new Random();
        int index = random.nextInt(placeholderColors.length);
        return placeholderColors[index];
    }

    public void setClickListener(RankClickListener listener) {
        this.clickListener = listener;
    }

    public interface RankClickListener {
        void onRankClick(View view, int pos, BattleItemInfo item);
        void onNameClick(View view, int pos, BattleItemInfo item);
    }
}
