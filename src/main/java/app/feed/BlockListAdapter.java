/*
 * Lists blocked users in a parallax RecyclerView, with one row per user showing an avatar, a
 * nickname and an id prefixed with "@". A row falls back to a fixed default avatar when the stored
 * image value is empty or is the text "null". Tapping the avatar opens ProfilePopupActivity for
 * that user. Tapping the unblock icon hands the view, the bound position and the user to an
 * optional UnblockListener; the adapter itself removes nothing from the list.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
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
import com.britevia.amazer.data.retrofit.BlockUserInfo;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class BlockListAdapter extends ParallaxRecyclerAdapter {
    private Context context;
    private ArrayList<BlockUserInfo> blockedUsers;
    private UnblockListener listener;

    public BlockListAdapter(Context context, ArrayList<BlockUserInfo> blockedUsers) {
        super(blockedUsers);
        this.context = context;
        this.blockedUsers = blockedUsers;
        long now = System.currentTimeMillis();
        AppPrefs.getLoginIdx(context);
    }

    private void bindRow(int position, final BlockUserInfo blockUser, final BlockViewHolder holder) {
        // Keeps this holder from being reused for another position, so the listeners captured
        // below stay paired with this user.
        holder.setIsRecyclable(false);
        // A profile_img holding the literal string "null" is treated the same as a missing one.
        if(!TextUtils.isEmpty(blockUser.getProfile_img()) && !"null".equals(blockUser.getProfile_img())) {
            Glide.with(context).load(blockUser.getProfile_img()).into(holder.avatar);
        } else {
            Glide.with(context).load("https://cdn.app.example/up/default.png").into(holder.avatar);
        }
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's index is sent as the "user_id" extra of the popup intent.
                Intent intent = new Intent(context, ProfilePopupActivity.class);
                intent.putExtra("user_id", blockUser.getUser_idx());
                context.startActivity(intent);
            }
        });
        holder.nicknameText.setText(blockUser.getNickname());
        // String concatenation turns a null id into "@null" rather than failing.
        holder.idText.setText("@" + blockUser.getId());

        holder.unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up when the tap happens, so one set after binding still
                // works; it receives the position captured when this row was bound.
                if (listener != null) {
                    listener.onUnblock(v, position, blockUser);
                }
            }
        });
    }

    /**
     * Calls size() directly, so blockedUsers must be non-null here, unlike in the no-argument
     * getItemCount below.
     */
    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return blockedUsers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter,
                               final int position) {
        final BlockUserInfo blockUser = blockedUsers.get(position);

        bindRow(position, blockUser, (BlockViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                    ParallaxRecyclerAdapter adapter, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_blocklist, parent, false);
        return new BlockViewHolder(view);
    }

    /**
     * RecyclerView's own count: 0 for a null or empty list, and the list size otherwise.
     */
    @Override
    public int getItemCount() {
        if (blockedUsers != null && blockedUsers.size() > 0) {
            return blockedUsers.size();
        } else {
            return 0;
        }
    }

    public void setListener(UnblockListener listener) {
        this.listener = listener;
    }

    public interface UnblockListener {
        void onUnblock(View view, int position, BlockUserInfo user);
    }

    /**
     * Each id must exist in row_chat_blocklist, since bindRow uses these views without null
     * checks.
     */
    class BlockViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar, unblockButton;
        private TextView nicknameText, idText;

        public BlockViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_img);
            unblockButton = (ImageView) itemView.findViewById(R.id.iv_unblock);
            LinearLayout rootLayout = (LinearLayout) itemView.findViewById(R.id.layout_root);
            idText = (TextView) itemView.findViewById(R.id.tv_id);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
        }
    }
}
