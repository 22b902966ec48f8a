/*
 * Shows reply rows for one owner from a single row layout, each with a background that cycles
 * through five drawables by position. A reply flagged isEmpty shows a randomly chosen message
 * formatted with ownerName and a fixed image, and takes no clicks. Any other reply shows the user
 * name in bold followed by the message, rendered through Html, and its avatar is loaded with
 * Glide. Taps on the row and on the avatar go to the OnReplyClickListener's two separate
 * callbacks.
 */
package app.feed;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.data.ReplyInfo;

import java.util.List;
import java.util.Random;

public class ReplyAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Picked by position modulo this array's length, so the five backgrounds repeat down the list.
     */
    private final int[] backgroundResIds = {
            R.drawable.battle_win_reply_bg1,
            R.drawable.battle_win_reply_bg2,
            R.drawable.battle_win_reply_bg3,
            R.drawable.battle_win_reply_bg4,
            R.drawable.battle_win_reply_bg5
    };

    /**
     * Each of these strings is formatted with ownerName as its single argument.
     */
    private final int[] emptyMessageIds = {
            R.string.battle_thanks_reply_empty1,
            R.string.battle_thanks_reply_empty2,
            R.string.battle_thanks_reply_empty3,
            R.string.battle_thanks_reply_empty4
    };

    /**
     * The activity supplies the strings for the empty messages and is the Glide context for avatar
     * loads.
     */
    Activity activity;
    List<ReplyInfo> replies;
    private String ownerName;
    OnReplyClickListener listener;

    public ReplyAdapter2(Activity activity, List<ReplyInfo> replies, String ownerName) {
        this.activity = activity;
        this.replies = replies;
        this.ownerName = ownerName;
    }

    class ReplyBaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout mainLayout;
        ImageView avatar;
        TextView messageText;

        public ReplyBaseViewHolder(View itemView, int type) {
            super(itemView);
            LinearLayout rootLayout = itemView.findViewById(R.id.layout_root);
            mainLayout = itemView.findViewById(R.id.layout_main);
            avatar = itemView.findViewById(R.id.iv_img);
            messageText = itemView.findViewById(R.id.tv_text);
        }

        @Override
        public void onClick(View v) {

        }
    }

    class ReplyViewHolder extends ReplyBaseViewHolder {

        public ReplyViewHolder(View itemView, int type) {
            super(itemView, type);
        }
    }

    private void bindReply(ReplyViewHolder holder, final int position) {
        // Reads the reply straight from the list, so the position must be within its size.
        final ReplyInfo item = replies.get(position);

        // A null entry leaves the row as it was, unbound.
        if(item == null) {
            return;
        }

        // Position 0 would also map to index 0 under the modulo. For example, positions 0, 5 and
        // 10 get the first background and position 7 gets the third.
        if (position == 0) {
            holder.mainLayout.setBackgroundResource(backgroundResIds[0]);
        } else {
            int bgIdx = position % backgroundResIds.length;
            holder.mainLayout.setBackgroundResource(backgroundResIds[bgIdx]);
        }

        if(item.isEmpty) {
            // A fresh random pick is made on every bind, so an empty row can show a different
            // message each time it is bound again.
            Random randomUtil = new Random();
            int resId = emptyMessageIds[randomUtil.nextInt(emptyMessageIds.length)];

            String contents = String.format(activity.getString(resId), ownerName);
            holder.messageText.setText(contents);

            holder.avatar.setImageResource(R.drawable.battle_win_amazer_img);
            // Clicks are cleared so an empty row keeps no handlers from an earlier bind of this
            // holder.
            holder.mainLayout.setOnClickListener(null);
            holder.avatar.setOnClickListener(null);

        } else {
            // user text is escaped so it cannot add its own markup
            String contents = "<b>" + TextUtils.htmlEncode(String.valueOf(item.getUserName())) + "</b>" + "  "
                    + TextUtils.htmlEncode(String.valueOf(item.getMessage()));
            // Html.fromHtml turns the b tags into bold, so the row reads as the bold name, two
            // spaces, then the message. String.valueOf turns a null name or message into the text
            // null rather than throwing.
            holder.messageText.setText(Html.fromHtml(contents));

            String profile = item.getProfileImgUrl();
            if(!TextUtils.isEmpty(profile)) {
                Glide.with(activity).load(profile).apply(new RequestOptions().override(100, 100)).into(holder.avatar);
            } else {
                Glide.with(activity).load("https://cdn.media.example/up/default.png")
                        .apply(new RequestOptions().override(100, 100)).into(holder.avatar);
            }

            // Position and item are captured at bind time; the listener field is read only when
            // the tap happens.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyClick(position, item);
                    }
                }
            });
            // Avatar taps go to onProfileClick, separate from the row tap, which goes to
            // onReplyClick.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onProfileClick(position, item);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        view = inflater.inflate(R.layout.row_battle_win_reply, parent, false);
        // Every holder is a ReplyViewHolder whatever the viewType, which the cast in
        // onBindViewHolder depends on.
        holder = new ReplyViewHolder(view, viewType);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindReply((ReplyViewHolder) holder, position);
    }

    public void setListener(OnReplyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return replies == null ? 0 : replies.size();
    }

    public interface OnReplyClickListener {
        void onReplyClick(int position, ReplyInfo item);
        void onProfileClick(int position, ReplyInfo item);
    }
}
