/*
 * Shows EmojiInfo items as tiles whose image Glide loads from the item's file path, with a checked
 * marker when isCheck is set. The tile height is worked out once in the constructor from the
 * screen width, and every EmojiViewHolder applies it when it is created. Tapping a tile passes its
 * position and item to the registered OnEmojiClickListener.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.EmojiInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class EmojiAdapter extends ParallaxRecyclerAdapter {

    private Context mContext;
    private ArrayList<EmojiInfo> emojis;

    /**
     * Pixel height given to every tile's root layout. It is 0 until the constructor computes it.
     */
    private int itemSize = 0;

    private OnEmojiClickListener listener;


    public EmojiAdapter(Context mContext, ArrayList<EmojiInfo> emojis) {
        super(emojis);
        this.mContext = mContext;
        this.emojis = emojis;

        // Removes 86dp from the screen width and splits the rest across six columns. If dpToPx
        // returns 258 for 86dp, a 1080px screen gives (1080 - 258) / 6 = 137, because integer
        // division truncates 822 / 6.
        itemSize = (CommonUtils.getScreenWidth(mContext) - CommonUtils.dpToPx(this.mContext, 86.0)) / 6;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_emoji, parent, false);
        return new EmojiViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position) {
        // Indexes the list directly, so the position must be within emojis.size().
        EmojiInfo info = emojis.get(position);
        bindEmoji(position, info, (EmojiViewHolder) holder);
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return emojis.size();
    }

    private void bindEmoji(final int position, final EmojiInfo info, EmojiViewHolder holder) {
        // The holder is made non-recyclable so the captured position and info stay tied to this
        // view.
        holder.setIsRecyclable(false);

        // Glide.with ties the load to the lifecycle of the context given to the constructor.
        Glide.with(mContext).load(info.getFilepath()).into(holder.image);

        // GONE rather than INVISIBLE, so an unchecked tile takes up no space for the marker.
        if (info.isCheck) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkedIcon.setVisibility(View.GONE);
        }

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEmojiClick(view, position, info);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Null-safe count, unlike getItemCount(adapter) above, which reads emojis.size() directly.
        return emojis == null ? 0 : emojis.size();
    }

    public void setOnEmojiClickListener(OnEmojiClickListener mListener) {
        listener = mListener;
    }

    public interface OnEmojiClickListener {
        public void onEmojiClick(View view, int position, EmojiInfo info);
    }


    /**
     * class
     */
    class EmojiViewHolder extends RecyclerView.ViewHolder {

        FrameLayout rootLayout;
        ImageView image;
        ImageView checkedIcon;

        public EmojiViewHolder(View v) {
            super(v);

            rootLayout = v.findViewById(R.id.layout_main);
            image = (ImageView) v.findViewById(R.id.iv_img);
            checkedIcon = (ImageView) v.findViewById(R.id.iv_checked);

            // The cast requires layout_main's layout params to be LinearLayout.LayoutParams; any
            // other type throws ClassCastException. Only the height is changed, and the width
            // comes from the layout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.height = itemSize;
            rootLayout.setLayoutParams(layoutParams);

        }
    }



}
