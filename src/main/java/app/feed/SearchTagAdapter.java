/*
 * Shows search tags as rows, each with the tag behind a hash sign and its use count placed into a
 * string resource. onCreateViewHolder builds a SearchTagChildViewHolder for every row, and
 * onBindViewHolder passes it to bindTag. Taps on a row go to the listener set with setListener,
 * together with the position and the tag.
 */
package app.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.SearchTagInfo;

import java.util.List;

public class SearchTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<SearchTagInfo> tags;
    OnTagClickListener listener;
    Activity activity;

    public SearchTagAdapter(Activity activity, List<SearchTagInfo> tags) {
        this.activity = activity;
        this.tags = tags;
    }

    /**
     * Looks up the root, tag and count views once per inflated row; its own onClick does nothing,
     * since row taps are wired on layoutRoot in bindTag.
     */
    class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout layoutRoot;
        TextView tagText;
        TextView countText;

        public TagViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            this.layoutRoot = itemView.findViewById(R.id.layout_root);
            this.tagText = itemView.findViewById(R.id.tv_title);
            this.countText = itemView.findViewById(R.id.tv_count);
        }

        @Override
        public void onClick(View v) {

        }
    }

    class SearchTagChildViewHolder extends TagViewHolder {

        public SearchTagChildViewHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    private void bindTag(SearchTagChildViewHolder holder, final int position) {
        final SearchTagInfo tag = tags.get(position);
        if (tag == null) return;

        holder.tagText.setText("#" + tag.getTag());
        // The count is turned into text, passed through CommonUtils.formatWithCommas and inserted
        // into the search_tab_tag_count format string.
        holder.countText.setText(String.format(activity.getString(R.string.search_tab_tag_count),
                CommonUtils.formatWithCommas(tag.getCount() + "")));

        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the bind-time position and the tag object are captured, so the listener
                // gets the entry that was shown even if the list has changed since.
                if (listener != null) listener.onTagClick(position, tag);
            }
        });
    }

    public void setListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public interface OnTagClickListener {
        void onTagClick(int position, SearchTagInfo tag);
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns SearchTagChildViewHolder
        // instances.
        bindTag((SearchTagChildViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_child_tag, parent, false);
        return new SearchTagChildViewHolder(view, viewType);
    }
}
