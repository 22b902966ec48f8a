/*
 * Renders live-chat messages as RecyclerView rows, each in the left-hand layout with an avatar,
 * the sender's name, the message text and the time. The notice layout is hidden on every bind. A
 * non-empty profile path is appended to a fixed image host, while an empty path or one ending in
 * "null" uses a default image; both loads are sized to 100 by 100 pixels. Messages flagged
 * isContinue lose their top gap, so consecutive messages group together.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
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
import com.britevia.amazer.data.LiveChatInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class LiveChatAdapter extends ParallaxRecyclerAdapter {
    private Context context;
    private ArrayList<LiveChatInfo> chats;
    private int maxMessageWidth;

    public LiveChatAdapter(Context context, ArrayList<LiveChatInfo> chats) {
        super(chats);
        this.context = context;
        this.chats = chats;
        // The same cap as in ChatAdapter: the screen width minus 131 dp minus a seventh of the
        // screen, for example 1080 - 393 - 154 = 533 px at 3x density.
        maxMessageWidth = CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 131) - CommonUtils.getScreenWidth(context) / 7;
    }

    private void bindRow(int position, final LiveChatInfo chat, final LiveChatViewHolder holder) {
        // Holders are never handed to another position, so each row keeps the views set for its
        // own message.
        holder.setIsRecyclable(false);

        // These visibilities are set on every bind, so rows never show the notice area, whatever
        // the layout's default.
        holder.noticeLayout.setVisibility(View.GONE);
        holder.leftLayout.setVisibility(View.VISIBLE);

        // endsWith("null") also catches paths whose last part is the text "null", not only the
        // exact value "null".
        if (!TextUtils.isEmpty(chat.getProfileImgUrl()) && !chat.getProfileImgUrl().endsWith("null")) {
            String profileUrl = "https://cdn.app.example/up" + chat.getProfileImgUrl();
            // override(100, 100) makes Glide decode the image at 100 by 100 pixels rather than at
            // the view's size.
            Glide.with(context).load(profileUrl).apply(new RequestOptions().override(100, 100)).into(holder.avatar);
        } else {
            Glide.with(context).load("https://cdn.app.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(holder.avatar);
        }
        holder.messageText.setText(chat.getChatMessage());
        holder.nicknameText.setText(chat.getFullName());

        // "aa hh:mm" shows the AM/PM marker before the 12-hour time taken from getTimeStamp().
        String chatTime = DateFormat.format("aa hh:mm", chat.getTimeStamp()).toString();
        holder.timeText.setText(chatTime);

        // isContinue rows get no top padding, while other rows start 10 dp lower.
        if (chat.isContinue) {
            holder.rootLayout.setPadding(0, 0, 0, 0);
        } else {
            holder.rootLayout.setPadding(0, CommonUtils.dpToPx(context, 10), 0, 0);
        }
    }

    /**
     * chats must be non-null here, because size() is called directly.
     */
    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return chats.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter,
                               final int position) {
        final LiveChatInfo chat = chats.get(position);

        bindRow(position, chat, (LiveChatViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                    ParallaxRecyclerAdapter adapter, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_live, parent, false);
        return new LiveChatViewHolder(view);
    }

    /**
     * Returns 0 for a null or empty list and the list size otherwise.
     */
    @Override
    public int getItemCount() {
        if (chats != null && chats.size() > 0) {
            return chats.size();
        } else {
            return 0;
        }
    }

    public void setListener(LiveChatListener listener) {

    }

    public interface LiveChatListener {
    }

    /**
     * The message view is capped at maxMessageWidth once per holder, when it is created.
     */
    class LiveChatViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private LinearLayout rootLayout, leftLayout, noticeLayout;
        private TextView messageText, timeText, nicknameText;

        public LiveChatViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_img);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.layout_root);
            noticeLayout = (LinearLayout) itemView.findViewById(R.id.layout_notice);
            leftLayout = (LinearLayout) itemView.findViewById(R.id.layout_left);
            messageText = (TextView) itemView.findViewById(R.id.tv_msg);
            messageText.setMaxWidth(maxMessageWidth);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            TextView noticeText = (TextView) itemView.findViewById(R.id.tv_notice);
        }
    }
}
