/*
 * Adapts a list of TagInfo entries for the parallax adapter base class, showing each tag's name in
 * a row inflated from row_feed_tag and reporting taps through TagClickListener. The same list is
 * given to the parent constructor and also kept here, and both item-count overloads and bindTag
 * read this local reference. onCreateViewHolder builds TagViewHolder instances. onBindViewHolder
 * looks up the tag at the given position and hands it to bindTag, which sets the text, the click
 * handler and the trailing padding.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.TagInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class TagAdapter2 extends ParallaxRecyclerAdapter {

    private ArrayList<TagInfo> tags;
    private Context context;

    private TagClickListener listener;

    public interface TagClickListener {
        void onTagClick(View v, int position, TagInfo tag);
    }

    public TagAdapter2(Context context, ArrayList<TagInfo> tags) {
        super(tags);
        new ColorDrawable(Color.parseColor("#EABCC1"));
        new ColorDrawable(Color.parseColor("#BCC2C1"));
        new ColorDrawable(Color.parseColor("#E0E8EB"));
        new ColorDrawable(Color.parseColor("#A39995"));
        new ColorDrawable(Color.parseColor("#A9ABA8"));
        new ColorDrawable(Color.parseColor("#DACBB7"));
        new ColorDrawable(Color.parseColor("#D2CBC4"));
        new ColorDrawable(Color.parseColor("#F6F6E3"));
        new ColorDrawable(Color.parseColor("#B7C9D8"));
        new ColorDrawable(Color.parseColor("#D2B8C4"));
        new ColorDrawable(Color.parseColor("#9BA9A6"));
        new ColorDrawable(Color.parseColor("#B5CDC8"));
        new ColorDrawable(Color.parseColor("#BEBFAA"));
        this.context = context;
        this.tags = tags;
    }

    /**
     * Can be set after rows are bound, since the click handler reads this field only when tapped.
     */
    public void setOnTagClickListener(TagClickListener listener) {
        this.listener = listener;
    }

    private void bindTag(final int position, final TagInfo tag, final TagViewHolder holder) {
        // Keeps this holder out of the reuse pool, so a row's view is not handed to another
        // position.
        holder.setIsRecyclable(false);
        holder.tagText.setText(tag.getName());
        holder.tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagClick(v, position, tag);
                }
            }
        });
        // Only the last tag gets 8dp of right padding; every other row is reset to zero, so
        // padding set earlier on the view does not linger. With 3 tags, position 2 is padded and
        // positions 0 and 1 are not.
        if (position == tags.size()-1) {
            holder.rootLayout.setPadding(0,0, CommonUtils.dpToPx(context, 8.0),0);
        }else {
            holder.rootLayout.setPadding(0,0,0,0);
        }
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter parallaxAdapter) {
        // Unlike the no-argument count below, this reads tags.size() directly, so the list must be
        // non-null whenever the parent calls it.
        return tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter parallaxAdapter, int position) {
        getItemViewType(position);
        // Positions map straight onto the list, and the cast holds because onCreateViewHolder only
        // creates TagViewHolder.
        final TagInfo tag = tags.get(position);
        bindTag(position, tag, (TagViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter parallaxAdapter, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_tag, parent, false);
        TagViewHolder holder = new TagViewHolder(itemView);
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report zero rows, so nothing is bound before a list
        // exists.
        return tags != null && tags.size() > 0 ? tags.size() : 0;
    }

    /**
     * Holds the tag label, the outer layout that takes the end padding and the inner layout that
     * takes taps.
     */
    class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tagText;
        LinearLayout rootLayout, tagLayout;

        public TagViewHolder(View v) {
            super(v);
            tagText = (TextView) v.findViewById(R.id.tv_tag);
            rootLayout = (LinearLayout) v.findViewById(R.id.layout_root);
            tagLayout = (LinearLayout) v.findViewById(R.id.layout_tag);

        }
    }
}
