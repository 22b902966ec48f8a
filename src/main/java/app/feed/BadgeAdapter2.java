/*
 * Shows a list of badges as images inside a ParallaxRecyclerAdapter: each row inflates
 * row_badgelist, loads the badge's image URL with Glide and forwards taps to an optional
 * BadgeClickListener. The list passed to the constructor goes to the parent and is also read here
 * for binding and the item count, so both see any change made to it.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.data.BadgeInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class BadgeAdapter2 extends ParallaxRecyclerAdapter {

    private Context context;
    private ArrayList<BadgeInfo> badges;
    private BadgeClickListener clickListener;

    public BadgeAdapter2(Context context, ArrayList<BadgeInfo> badges) {
        super(badges);
        this.context = context;
        this.badges = badges;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_badgelist, parent, false);
        return new BadgeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int pos) {
        final BadgeInfo badge = badges.get(pos);
        bindBadgeItem(pos, badge, (BadgeViewHolder) holder);
    }

    private void bindBadgeItem(final int pos, final BadgeInfo badge, BadgeViewHolder holder) {
        // Marking the holder non-recyclable keeps RecyclerView from reusing it for another
        // position, so the listener and image set here stay tied to this badge.
        holder.setIsRecyclable(false);

        Glide.with(context).load(badge.getBadge_url()).into(holder.badgeImage);

        // pos and badge are captured at bind time, so a tap reports them as they were when this
        // row was bound. With no listener set, taps are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onBadgeClick(v, pos, badge);
                }
            }
        });
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return badges.size();
    }

    class BadgeViewHolder extends RecyclerView.ViewHolder {
        ImageView badgeImage;

        public BadgeViewHolder(View itemView) {
            super(itemView);
            badgeImage = itemView.findViewById(R.id.iv_badge_img);
        }
    }

    public void setClickListener(BadgeClickListener listener) {
        this.clickListener = listener;
    }

    public interface BadgeClickListener {
        void onBadgeClick(View view, int pos, BadgeInfo badge);
    }
}
