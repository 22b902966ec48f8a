/*
 * Shows artwork entries as rows with a circular cover image and a name. A null entry in the list
 * is drawn as a placeholder with a fixed background image and a string-resource label. Cover
 * images load through Glide at 100 by 100 pixels, falling back to a default image URL when the
 * entry has none. Each row forwards taps and long taps, with its position and entry, to the
 * OnHeaderClickListener if one is set, and the last row gets extra right padding.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import app.model.Artwork;

import java.util.ArrayList;

public class IdolHeaderAdapter extends ParallaxRecyclerAdapter {
    private ArrayList<Artwork> items;
    private Context context;
    private OnHeaderClickListener listener;

    public IdolHeaderAdapter(Context context, ArrayList<Artwork> items) {
        super(items);
        this.context = context;
        this.items = items;
    }
    private void bindItem(final int position, final Artwork item, HeaderViewHolder holder) {
        holder.setIsRecyclable(false);

        // A null item is a valid entry: it gets the placeholder art and label, and is still passed
        // as null to the click callbacks below.
        if(item == null) {
            holder.profileImage.setImageResource(R.drawable.top_amazer_bg_none2);
            holder.name.setText(context.getString(R.string.search_tag_tab_new));

        } else {
            if(!TextUtils.isEmpty(item.getCover_img())) {
                // override(100, 100) has Glide decode the image at 100 by 100 pixels rather than
                // at full size.
                Glide.with(context).load(item.getCover_img())
                        .apply(new RequestOptions().override(100, 100)).into(holder.profileImage);
            } else {
                Glide.with(context).load("https://cdn.media.example/up/default.png")
                        .apply(new RequestOptions().override(100, 100)).into(holder.profileImage);
            }
            holder.name.setText(item.getName());
        }

        // Only the last position gets 13 dp of right padding; every other row is set back to zero.
        // For example, with five items only position 4 is padded.
        if (position == items.size() - 1) {
            holder.root.setPadding(0, 0, CommonUtils.dpToPx(context, 13.0), 0);
        } else {
            holder.root.setPadding(0, 0, 0, 0);
        }

        // Position and item are captured when the row is bound; the listener field is read only
        // when the tap happens.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(v, position, item);
                }
            }
        });
        // Returning true consumes the long press even when no listener is set, so no plain click
        // fires after it.
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null) {
                    listener.onItemLongClick(v, position, item);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position) {
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
        // The entry can be null here; bindItem draws the placeholder in that case.
        Artwork item = items.get(position);

        bindItem(position, item, viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_idol_header_child, parent, false);
        HeaderViewHolder holder = new HeaderViewHolder(view);
        return holder;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profileImage;
        TextView name;
        ConstraintLayout root;

        public HeaderViewHolder(View view) {
            super(view);
            profileImage = view.findViewById(R.id.profile_img);
            name = view.findViewById(R.id.text_name);
            root = view.findViewById(R.id.layout_root);
        }
    }

    public interface OnHeaderClickListener {
        void onItemClick(View view, int position, Artwork item);
        void onItemLongClick(View view, int position, Artwork item);
    }

    public void setListener(OnHeaderClickListener listener) {
        this.listener = listener;
    }
}
