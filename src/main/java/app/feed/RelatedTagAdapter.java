/*
 * Shows related tag names as rows inside a ParallaxRecyclerAdapter. onCreateViewHolder inflates a
 * tag row, and onBindViewHolder hands the TagInfo at that position to bindTag. bindTag sets the
 * name, attaches a click handler that forwards to the RelatedTagClickListener, and sets edge
 * padding by position. The list given to the constructor is shared with the superclass and read
 * directly, so its current contents decide both the counts and the bound data.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.TagInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class RelatedTagAdapter extends ParallaxRecyclerAdapter {
    private Context context;
    private ArrayList<TagInfo> tags;

    /**
     * Null until setOnTagClickListener is called; the click handler checks it before each use.
     */
    private RelatedTagClickListener listener;


    private final ColorDrawable[] placeholderColors = {
            new ColorDrawable(Color.parseColor("#EABCC1")),
            new ColorDrawable(Color.parseColor("#BCC2C1")),
            new ColorDrawable(Color.parseColor("#E0E8EB")),
            new ColorDrawable(Color.parseColor("#A39995")),
            new ColorDrawable(Color.parseColor("#A9ABA8")),
            new ColorDrawable(Color.parseColor("#DACBB7")),
            new ColorDrawable(Color.parseColor("#D2CBC4")),
            new ColorDrawable(Color.parseColor("#F6F6E3")),
            new ColorDrawable(Color.parseColor("#B7C9D8")),
            new ColorDrawable(Color.parseColor("#D2B8C4")),
            new ColorDrawable(Color.parseColor("#9BA9A6")),
            new ColorDrawable(Color.parseColor("#B5CDC8")),
            new ColorDrawable(Color.parseColor("#BEBFAA"))
    };


    public RelatedTagAdapter(Context context, ArrayList<TagInfo> tags){
        super(tags);
        this.context = context;
        this.tags = tags;
    }

    private void bindTag(final int position, final TagInfo info, RelatedTagViewHolder holder){
        holder.setIsRecyclable(false);

        holder.tagName.setText(info.getName());
        // Taps are taken on the inner tag layout. The position and TagInfo passed to the listener
        // are the ones captured at this bind.
        holder.tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onTagClick(v, position, info);
                }
            }
        });

        // The first tag gets no padding, the last gets 9dp on the left and 20dp on the right, and
        // the others 9dp on the left only. A single tag takes the position 0 branch, so it gets no
        // right padding.
        if(position == 0){
            holder.root.setPadding(0,0,0,0);
        }else if(position == tags.size() - 1){
            holder.root.setPadding(CommonUtils.dpToPx(context, 9),0, CommonUtils.dpToPx(context, 20),0);
        }else{
            holder.root.setPadding(CommonUtils.dpToPx(context, 9),0, 0,0);
        }

    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter parallaxRecyclerAdapter) {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter parallaxRecyclerAdapter, int position) {
        int viewType = getItemViewType(position);
        // The cast holds because onCreateViewHolder only creates RelatedTagViewHolder.
        bindTag(position, tags.get(position), (RelatedTagViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter parallaxRecyclerAdapter, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_search_tag_related, parent, false);
        return new RelatedTagViewHolder(view);
    }


    /**
     * Receives the tapped view, the bind-time position and the TagInfo bound at that position.
     */
    public interface RelatedTagClickListener {
        void onTagClick(View view, int position, TagInfo tagInfo);
    }

    class RelatedTagViewHolder extends RecyclerView.ViewHolder {
        TextView tagName;
        LinearLayout root;

        LinearLayout tagLayout;

        public RelatedTagViewHolder(@NonNull View itemView) {
            super(itemView);
            tagName = itemView.findViewById(R.id.tv_tag);
            root = itemView.findViewById(R.id.layout_root);
            tagLayout = itemView.findViewById(R.id.layout_tag);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows; otherwise the current size of the shared list is
        // returned.
        return (tags != null && tags.size() > 0) ? tags.size() : 0;
    }

    /**
     * Replaces any earlier listener; passing null turns tag clicks off.
     */
    public void setOnTagClickListener(RelatedTagClickListener listener){
        this.listener = listener;
    }
}
