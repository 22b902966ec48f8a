/*
 * Lists chat conversations: each row shows the other participant's name and avatar, the last
 * message, a relative timestamp and a marker when the conversation changed after it was last read.
 * The logged-in user's id and a reference time are read once in the constructor and used on every
 * bind, while the per-chat last-read time is read from app preferences on each bind. Taps on a row
 * go to an optional ChatClickListener with the row's position and chat.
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
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.retrofit.ChatListInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class ChatListAdapter extends ParallaxRecyclerAdapter {

    private Context context;
    private ArrayList<ChatListInfo> chats;
    private ChatClickListener clickListener;
    /**
     * Captured once at construction, so every timestamp is made relative to when the adapter was
     * created, not to when the row is shown.
     */
    private long currentTime;
    private String myUserIdx = "";

    public ChatListAdapter(Context context, ArrayList<ChatListInfo> chats) {
        super(chats);
        this.context = context;
        this.chats = chats;
        currentTime = System.currentTimeMillis();

        // Read once; if the login changes later, this adapter keeps the old id until it is
        // rebuilt.
        myUserIdx = AppGlobals.AppPrefs.getLoginIdx(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_list, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int pos) {
        final ChatListInfo chat = chats.get(pos);
        bindChatItem(pos, chat, (ChatViewHolder) holder);
    }

    private void bindChatItem(final int pos, final ChatListInfo chat, ChatViewHolder holder) {
        holder.setIsRecyclable(false);

        String fullname = "";
        String profile_img = "";
        // Show the other participant of the conversation
        if(!myUserIdx.equals(chat.getSender().getIdx())) {
            // The sender's id differs from the stored login id, so the sender is shown; when they
            // match, the receiver is used instead.
            fullname = chat.getSender().getFullname();
            profile_img = chat.getSender().getProfile_img();
        } else {
            fullname = chat.getReceiver().getFullname();
            profile_img = chat.getReceiver().getProfile_img();
        }

        // Rows without a profile image load a fixed default image instead, so the avatar view
        // always receives an image request.
        if(!TextUtils.isEmpty(profile_img)) {
            Glide.with(context).load(profile_img).into(holder.avatarImage);
        } else {
            Glide.with(context).load("https://cdn.example/up/default.png").into(holder.avatarImage);
        }
        holder.nicknameText.setText(fullname);
        holder.timeText.setText(CommonUtils.getRelativeTimeOrDate(context, currentTime, chat.getUpdatedLong()));
        holder.messageText.setText(chat.getMsg());
        long lastReadTime = AppGlobals.AppPrefs.getLastChatReadTime(context, chat.getChat_id());
        // A chat is new when its update time is later than the last-read time stored for its
        // chat_id, and equal times count as read. Example: updated 5000 and last read 4000 shows
        // the icon.
        if(chat.getUpdatedLong() > lastReadTime) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onChatClick(v, pos, chat);
                }
            }
        });
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        // Null and empty lists both give zero rows.
        if(chats != null && chats.size() > 0) return chats.size();
        else return 0;
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        ImageView newIcon;
        LinearLayout rootLayout;
        TextView nicknameText;
        TextView messageText;
        TextView timeText;

        public ChatViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.iv_img);
            newIcon = itemView.findViewById(R.id.iv_new);
            rootLayout = itemView.findViewById(R.id.layout_root);
            messageText = itemView.findViewById(R.id.tv_msg);
            timeText = itemView.findViewById(R.id.tv_time);
            nicknameText = itemView.findViewById(R.id.tv_nickname);
        }
    }

    public void setClickListener(ChatClickListener listener) {
        this.clickListener = listener;
    }

    public interface ChatClickListener {
        void onChatClick(View view, int pos, ChatListInfo chat);
    }
}
