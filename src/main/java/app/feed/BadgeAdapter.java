/*
 * Shows badge entries as rows: onCreateViewHolder inflates the badge row and caches its image and
 * two text views, and onBindViewHolder looks up the entry by position and hands it to bindBadge.
 * Locked entries show a lock icon with blank text. Unlocked entries load their image with Glide
 * and show a shortened registration date and the title.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.data.BadgeInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class BadgeAdapter extends ParallaxRecyclerAdapter {
    private ArrayList<BadgeInfo> badges;
    private Context context;

    public BadgeAdapter(Context context, ArrayList<BadgeInfo> badges) {
        super(badges);
        this.context = context;
        this.badges = badges;
    }
    private void bindBadge(final int position, BadgeInfo item, BadgeViewHolder holder) {
        // Marking the holder non-recyclable keeps it out of RecyclerView's reuse pool, so its
        // views are never handed to another position.
        holder.setIsRecyclable(false);

        // Both text views are blanked so a locked badge shows only the lock icon.
        if(item.isLock) {
            holder.thumbnail.setImageResource(R.drawable.icon_lock);
            holder.title.setText("");
            holder.date.setText("");

        } else {
            Glide.with(context).load(item.getBadge_url()).into(holder.thumbnail);

            String date = item.getReg_date();
            // Keeps the first ten characters and swaps dashes for dots, so a value shaped like
            // yyyy-MM-dd hh:mm becomes yyyy.MM.dd. A null or shorter string throws, and the raw
            // value is kept.
            try {
                date = date.substring(0, 10);
                date = date.replace("-", ".");
            } catch(Exception e) {
                // fall back to the unformatted date
            }
            holder.date.setText(date);
            holder.title.setText(item.getTitle());
        }
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return badges.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position) {
        // The cast holds because onCreateViewHolder only ever builds BadgeViewHolder instances.
        BadgeViewHolder badgeHolder = (BadgeViewHolder) holder;
        BadgeInfo badgeInfo = badges.get(position);

        bindBadge(position, badgeInfo, badgeHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_badge_list, parent, false);
        return new BadgeViewHolder(view);
    }

    /**
     * Looks up the row's views once at creation so each bind skips the layout search.
     */
    class BadgeViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView date;
        TextView title;

        public BadgeViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_badge_img);
            date = view.findViewById(R.id.tv_date);
            title = view.findViewById(R.id.tv_title);
        }
    }
}
