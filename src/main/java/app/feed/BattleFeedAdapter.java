/*
 * Shows a flat list of battle entries two at a time, so each row binds the consecutive entries at
 * 2p and 2p+1 side by side. The parallax base adapter calls getItemCount, onCreateViewHolder and
 * onBindViewHolder, and binding is handed to bindPair. Taps on the start icon or on either image
 * go to the BattleClickListener given through setListener, along with the row index. Taps on
 * either profile picture open ProfilePopupActivity for that side's user unless the guest popup
 * takes the tap. Each row's padding depends on its index, so the first and last rows get wider
 * outer edges.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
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
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.TopRoundedImageView;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;
import com.sithagi.countrycodepicker.CountryFinder;

import java.util.ArrayList;

public class BattleFeedAdapter extends ParallaxRecyclerAdapter {
    /**
     * Flat entry list, also handed to the parent adapter. Row p reads indices 2p and 2p+1, so
     * entries must be stored in adjacent pairs.
     */
    private ArrayList<BattleItemInfo> items;
    private Context context;
    /**
     * Stays null until setListener is called, and pair clicks are dropped while it is null.
     */
    private BattleClickListener listener;

    public BattleFeedAdapter(Context context, ArrayList<BattleItemInfo> items) {
        super(items);
        this.context = context;
        this.items = items;
    }

    private void bindPair(final int position, BattleViewHolder holder) {
        // The holder is marked non-recyclable, so RecyclerView does not reuse it for another row,
        // and the listeners set below stay tied to this row's entries.
        holder.setIsRecyclable(false);
        // Row 2 shows entries 4 and 5, for example. getItemCount returns size / 2, so 2p + 1 is
        // always a valid index.
        final BattleItemInfo info1 = items.get(position * 2);
        final BattleItemInfo info2 = items.get(position * 2 + 1);

        holder.nameLeft.setText("@" + info1.getId());
        holder.nameRight.setText("@" + info2.getId());

        Glide.with(context)
                .load(info1.getStillcut())
                .into(holder.imageLeft);
        Glide.with(context)
                .load(info2.getStillcut())
                .into(holder.imageRight);
        Glide.with(context)
                .load(info1.getProfile_img())
                .into(holder.profileLeft);
        Glide.with(context)
                .load(info2.getProfile_img())
                .into(holder.profileRight);
        // Flags come from each entry's country value through CountryFinder, not from a network
        // load.
        holder.flagLeft.setImageDrawable(CountryFinder.getFlagDrawable(context, info1.getCountry()));
        holder.flagRight.setImageDrawable(CountryFinder.getFlagDrawable(context, info2.getCountry()));

        // The position sent to the listener is the row index, not a list index, so this row's
        // entries sit at 2 * position and 2 * position + 1.
        holder.startIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPairClick(v, position);
                }
            }
        });

        holder.imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPairClick(v, position);
                }
            }
        });

        holder.imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPairClick(v, position);
                }
            }
        });

        holder.profileLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When showGuestPopup returns true, the tap ends here and no profile is opened.
                if (CommonUtils.showGuestPopup(context)) {
                    return;
                }

                Intent intent = new Intent(context, ProfilePopupActivity.class);
                // The left entry's user_idx is passed under the "user_id" extra, and profileRight
                // does the same with the right entry.
                intent.putExtra("user_id", info1.getUser_idx());
                context.startActivity(intent);
            }
        });

        holder.profileRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.showGuestPopup(context)) {
                    return;
                }

                Intent intent = new Intent(context, ProfilePopupActivity.class);
                intent.putExtra("user_id", info2.getUser_idx());
                context.startActivity(intent);
            }
        });

        // Row 0 gets 12.4dp on the left, the last row (size / 2 - 1) gets 8dp left and 12.4dp
        // right, and other rows get 8dp left. With 6 entries there are 3 rows and row 2 is last.
        // With only 2 entries, row 0 takes the first branch and gets no right padding.
        if (position == 0) {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 12.4), 0, 0, 0);

        } else if (position == items.size() / 2 - 1) {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 8.0), 0, CommonUtils.dpToPx(context, 12.4), 0);

        } else {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 8.0), 0, 0, 0);
        }
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        // Integer division drops an unpaired last entry, so 5 entries give 2 rows and the fifth is
        // never shown. A null or empty list gives 0.
        return (items == null || items.size() == 0) ? 0 : items.size() / 2;
    }

    /**
     * Receives the tapped view and the row (pair) index.
     */
    public interface BattleClickListener {
        void onPairClick(View view, int position);
    }

    public void setListener(BattleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, ParallaxRecyclerAdapter adapter, final int viewType) {

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_feed_battle_child, parent, false);

        return new BattleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter adapter, final int position) {
        // The cast matches the only holder type that onCreateViewHolder returns.
        final BattleViewHolder holder = (BattleViewHolder) viewHolder;

        bindPair(position, holder);
    }

    /**
     * Looks up each child view once from row_feed_battle_child. The left and right fields mirror
     * each other for the two entries of a pair.
     */
    class BattleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView nameLeft, nameRight;
        TopRoundedImageView imageLeft, imageRight;
        CircleImageView profileLeft, flagLeft, profileRight, flagRight;
        ImageView startIcon;

        public BattleViewHolder(@NonNull View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.layout_root);
            nameLeft = itemView.findViewById(R.id.tv_name1);
            nameRight = itemView.findViewById(R.id.tv_name2);
            imageLeft = itemView.findViewById(R.id.iv_img1);
            imageRight = itemView.findViewById(R.id.iv_img2);
            profileLeft = itemView.findViewById(R.id.iv_profile_img1);
            flagLeft = itemView.findViewById(R.id.iv_country_img1);
            profileRight = itemView.findViewById(R.id.iv_profile_img2);
            flagRight = itemView.findViewById(R.id.iv_country_img2);
            startIcon = itemView.findViewById(R.id.iv_start);
        }

    }
}
