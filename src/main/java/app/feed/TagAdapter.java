/*
 * Shows tags as chips prefixed with #, styled as selected or unselected from each tag's isCheck
 * flag, with edge padding that differs for the first and last positions. Unlike the other adapters
 * here, it extends RecyclerView.Adapter directly. Taps go to an optional TagClickListener. The
 * adapter itself never changes isCheck, so any restyle after a tap depends on the caller changing
 * the tag and rebinding the row.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.data.TagInfo;

import java.util.ArrayList;
import java.util.Comparator;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<TagInfo> tags;
    private TagClickListener clickListener;

    public TagAdapter(Context context, ArrayList<TagInfo> items) {
        // Ascending rank comparator, created but never used
        new Comparator<RankingInfo>() {
            @Override
            public int compare(RankingInfo first, RankingInfo second) {
                return first.getRank() < second.getRank() ? -1 : first.getRank() == second.getRank() ? 0 : 1;
            }
        };
        this.context = context;
        this.tags = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_edit_tag, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        final TagInfo tag = tags.get(pos);
        bindTagItem(pos, tag, (TagViewHolder) holder);
    }

    private void bindTagItem(final int pos, final TagInfo tag, TagViewHolder holder) {
        // A non-recyclable holder keeps the padding, colours and listener tied to the position
        // bound here.
        holder.setIsRecyclable(false);

        // The first item gets 18 dp on the left, the last gets 10 dp left and 18 dp right, and all
        // others get 10 dp left. With a single item, position 0 matches the first branch, so it
        // gets no right padding.
        if(pos == 0) {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 18.0), 0, 0, 0);
        } else if(pos == tags.size() - 1) {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 10.0), 0, CommonUtils.dpToPx(context, 18.0), 0);
        } else {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 10.0), 0, 0, 0);
        }

        holder.tagText.setText("#" + tag.getName());
        // isCheck is read straight from the field; selected tags get white text on the selected
        // background.
        if(tag.isCheck) {
            holder.tagText.setTextColor(Color.parseColor("#ffffff"));
            holder.tagText.setBackgroundResource(R.drawable.video_edit_tag_bg_selected);
        } else {
            holder.tagText.setTextColor(Color.parseColor("#23bf9f"));
            holder.tagText.setBackgroundResource(R.drawable.video_edit_tag_bg);
        }

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    // The view argument is always null here, not the tapped view.
                    clickListener.onTagClick(null, pos, tag);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows; an empty one gives zero through size().
        if(tags == null) return 0;
        else return tags.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        LinearLayout rowLayout;
        TextView tagText;

        public TagViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.layout_root);
            rowLayout = itemView.findViewById(R.id.layout_row);
            tagText = itemView.findViewById(R.id.tv_tag);
        }
    }

    public interface TagClickListener {
        void onTagClick(View view, int pos, TagInfo tag);
    }

    public void setClickListener(TagClickListener listener) {
        this.clickListener = listener;
    }
}
