/*
 * Adapts a list of BattleItemInfo entries into rows inflated from row_newhome_child, loads each
 * entry's still image and profile picture with Glide, and reports row taps through
 * BattleItemClickListener. setItems supplies the list and a selected position. onCreateViewHolder
 * builds BattleViewHolder instances that look up their views once. onBindViewHolder then hands
 * each position to bindItem, which picks the image sources, the "see more" label and the edge
 * padding from that position.
 */
package app.feed;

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

public class BattleAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface BattleItemClickListener {
        void onItemClick(View v, int position, BattleItemInfo item);
    }

    /**
     * Fixed pool of solid colours that randomPlaceholder picks from while a still image loads;
     * every row shares these drawables rather than creating new ones on each bind.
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

    private Context context;
    private ArrayList<BattleItemInfo> items;
    private BattleItemClickListener listener;
    /**
     * -1 means no selection; only setItems writes it and getSelectedPosition reads it back.
     */
    private int selectedPosition = -1;

    /**
     * Picks a uniform index in [0, length) from a new Random on each call. With the pool's 13
     * entries, nextInt returns 0 through 12, and consecutive rows may get the same colour.
     */
    public ColorDrawable randomPlaceholder() {
        Random rand = new Random();
        int random = rand.nextInt(placeholderColors.length);
        return placeholderColors[random];
    }

    public BattleAdapter2(Context context) {
        this.context = context;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The list is compared by reference. Passing a different list object replaces it and redraws
     * every row, while passing the same object again, even after changing its contents, only
     * updates selectedPosition without a redraw.
     */
    public void setItems(ArrayList<BattleItemInfo> items, int selectedPosition) {
        if (this.items != items) {
            this.items = items;
            notifyDataSetChanged();
        }
        this.selectedPosition = selectedPosition;

    }

    public void setOnItemClickListener(BattleItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setItems, reports zero rows, so no bind ever reads it.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, final int position) {
        final BattleItemInfo item = items.get(position);
        // The cast holds because onCreateViewHolder only ever creates BattleViewHolder.
        BattleViewHolder holder = (BattleViewHolder) holder_;
        bindItem(position, item, holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_newhome_child,
                parent, false);
        BattleViewHolder holder = new BattleViewHolder(itemView);
        return holder;
    }


    private void bindItem(final int position, final BattleItemInfo item, final BattleViewHolder holder) {
        // Keeps this holder out of RecyclerView's reuse pool, so a row's view, with its Glide
        // loads and padding, is not handed to another position.
        holder.setIsRecyclable(false);

        // Rows without a still image fall back to the shared default image and get no random
        // placeholder.
        if (!TextUtils.isEmpty(item.getStillcut())) {
            Glide.with(context)
                    .load(item.getStillcut())
                    .apply(new RequestOptions().placeholder(randomPlaceholder()))
                    .into(holder.image);
        } else {
            Glide.with(context)
                    .load("https://cdn.photoapp.example/up/default.png")
                    .into(holder.image);
        }
        // A profile URL counts as missing when it is empty, ends in the text "null", or equals the
        // bare base path with no file name; all three cases load the default picture instead. Both
        // branches decode at 100x100.
        if (!TextUtils.isEmpty(item.getProfile_img()) && !item.getProfile_img()
                .endsWith("null") && !item.getProfile_img().equals("https://cdn.photoapp.example/up")) {
            Glide.with(context)
                    .load(item.getProfile_img())
                    .apply(new RequestOptions().override(100, 100))
                    .into(holder.profileImage);
        } else {
            Glide.with(context)
                    .load("https://cdn.photoapp.example/up/default.png")
                    .apply(new RequestOptions().override(100, 100))
                    .into(holder.profileImage);
        }

        // The "see more" label appears only on the last row, and only when there are at least two
        // rows: with 5 items, position 4 shows it, while a single item at position 0 hides it.
        if (items.size() > 1 && position == items.size() - 1) {
            holder.seeMore.setVisibility(View.VISIBLE);
        } else {
            holder.seeMore.setVisibility(View.GONE);
        }
        // The first row gets 4.8dp on the left, the last row 1dp left and 4.8dp right, and the
        // rest 1dp left. Because position 0 is tested first, a one-item list gets only the left
        // 4.8dp and no right padding.
        if (position == 0) {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 4.8), 0, 0, 0);
        } else if (position == items.size() - 1) {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 1.0), 0, CommonUtils.dpToPx(context, 4.8), 0);
        } else {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 1.0), 0, 0, 0);
        }
        // The listener is read at click time, so one set after binding still receives taps; the
        // position and item passed are those captured when this row was bound.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position, item);
                }
            }
        });
    }

    /**
     * Looks up the row's views once at creation, so bindItem can set them without repeated
     * findViewById calls.
     */
    class BattleViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        CircleImageView profileImage;
        TextView seeMore;
        LinearLayout rootLayout;

        public BattleViewHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView) itemView.findViewById(R.id.iv_child_img);
            profileImage = itemView.findViewById(R.id.iv_profile_img);
            seeMore = itemView.findViewById(R.id.tv_seemore);
            rootLayout = itemView.findViewById(R.id.layout_child_root);
        }
    }
}
