/*
 * Shows accounts as rows with a nickname, a round avatar and the latest badge image, loading both
 * images with Glide. onCreateViewHolder inflates the row and caches its views, and
 * onBindViewHolder passes the item at that position to bindFollow. When an item has no profile
 * image, a fixed default image URL is loaded instead. When it has no badge, the badge view is
 * cleared.
 */
package app.feed;

import android.content.Context;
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
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.data.SignupFollowInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class FollowAdapter extends ParallaxRecyclerAdapter {
    private ArrayList<SignupFollowInfo> follows;
    private Context context;
    public FollowAdapter(Context context, ArrayList<SignupFollowInfo> follows) {
        super(follows);
        this.context = context;
        this.follows = follows;
    }
    private void bindFollow(final int position, SignupFollowInfo item, FollowViewHolder holder) {
        // Non-recyclable holders are never returned to the reuse pool for another position.
        holder.setIsRecyclable(false);

        holder.nickname.setText(item.getNickname());

        // TextUtils.isEmpty treats null and an empty string alike, so either case loads the
        // default avatar.
        if(!TextUtils.isEmpty(item.getProfile_img())) {
            Glide.with(context).load(item.getProfile_img()).into(holder.avatar);
        } else {
            Glide.with(context).load("https://cdn.media.example/up/default.png")
                    .into(holder.avatar);
        }

        // Clearing the drawable stops a badge from an earlier bind of this holder staying visible
        // when this item has none.
        if(!TextUtils.isEmpty(item.getLastest_user_badge())) {
            Glide.with(context).load(item.getLastest_user_badge()).into(holder.badge);
        } else {
            holder.badge.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return follows.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position) {
        FollowViewHolder viewHolder = (FollowViewHolder) holder;
        SignupFollowInfo item = follows.get(position);

        bindFollow(position, item, viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_signup_follow, parent, false);
        FollowViewHolder holder = new FollowViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero, so this count never touches a null list.
        if(follows != null && follows.size() > 0) {
            return follows.size();
        } else {
            return 0;
        }
    }

    /**
     * Caches the avatar, badge and nickname views found once when the row is created.
     */
    class FollowViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        ImageView badge;
        TextView nickname;

        public FollowViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_img);
            badge = view.findViewById(R.id.iv_badge);
            LinearLayout root = view.findViewById(R.id.layout_root);
            nickname = view.findViewById(R.id.tv_name);
        }
    }

    public void setListener(FollowListener listener) {

    }
    public interface FollowListener {

    }
}
