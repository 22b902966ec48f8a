/*
 * Shows a list of AdminSelectInfo entries as rows from row_admin_select, each with the nickname,
 * the login id prefixed with "@", and a 100x100 image loaded through Glide. onCreateViewHolder
 * always builds an AdminItemViewHolder. onBindViewHolder casts the holder to that type and hands
 * it to bindItem, which fills the row and attaches its click handler. A tap reaches the caller
 * only once setOnItemClickListener has supplied a listener; before that, clicks do nothing.
 */
package app.feed;

import android.app.Activity;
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
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.AdminSelectInfo;

import java.util.List;

public class AdminSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    List<AdminSelectInfo> items;
    /**
     * Null until setOnItemClickListener is called; it is read at click time, so a listener set
     * after binding still gets clicks from rows that are already bound.
     */
    OnItemClickListener onItemClickListener;

    public AdminSelectAdapter(Activity activity, List<AdminSelectInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * A null entry returns before any view is touched, so a recycled holder keeps whatever the
     * previous entry put on it.
     */
    private void bindItem(AdminItemViewHolder holder, final int position) {

        AdminSelectInfo info = items.get(position);

        if (info == null)
            return;

        // Only the last row also gets a 15dp bottom padding; with 4 items, position 3 gets top and
        // bottom padding and positions 0 to 2 get top padding only.
        if (position == items.size() - 1) {
            holder.root.setPadding(0, CommonUtils.dpToPx(activity, 15), 0, CommonUtils.dpToPx(activity, 15));
        } else {
            holder.root.setPadding(0, CommonUtils.dpToPx(activity, 15), 0, 0);
        }

        holder.name.setText(info.getNickname());
        holder.tag.setText("@" + info.getLoginId());
        // A null or empty image name falls back to the default image under the same base path;
        // both branches resize to 100x100.
        if (!TextUtils.isEmpty(info.getUserImage())) {
            Glide.with(activity).load("https://cdn.media-host.example/up/" + info.getUserImage()).apply(new RequestOptions().override(100, 100)).into(holder.image);
        } else {
            Glide.with(activity).load("https://cdn.media-host.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(holder.image);
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Reports the position and entry captured when this row was bound, not a
                    // position looked up at click time.
                    onItemClickListener.onItemClick(position, info);
                }
            }
        });
    }

    /**
     * Looks up the four row views once per inflated row, so each bind only sets their contents.
     */
    class AdminBaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout root;
        ImageView image;
        TextView tag;
        TextView name;

        public AdminBaseViewHolder(View itemView, int viewType) {
            super(itemView);

            root = (LinearLayout) itemView.findViewById(R.id.layout_root);
            image = (ImageView) itemView.findViewById(R.id.iv_img);
            tag = (TextView) itemView.findViewById(R.id.tv_tag);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void onClick(View v) {

        }
    }

    class AdminItemViewHolder extends AdminBaseViewHolder {
        public AdminItemViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AdminItemViewHolder.
        bindItem((AdminItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_admin_select, viewGroup, false);
        return new AdminItemViewHolder(v, viewType);
    }

    /******************************************************************/
    // 아이템 클릭
    /******************************************************************/
    public interface OnItemClickListener {
        /**
         * index is the adapter position the row had when it was bound, and item is the entry at
         * that position.
         */
        void onItemClick(int index, AdminSelectInfo item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
