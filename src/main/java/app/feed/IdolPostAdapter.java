/*
 * Lists IdolFileInfo posts as cards with a cover image, a play button for videos and a delete
 * button. The constructor derives a default cover height and a usable card width from the screen
 * width. Each holder starts at the default height, and binding replaces it with a height fitted to
 * the item's own width and height when both are known. Glide loads the video cover or the item
 * path, and falls back to a fixed default image when that value is empty. Item and delete taps go
 * to an OnPostClickListener, and the last row gets extra bottom padding.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.data.retrofit.IdolFileInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class IdolPostAdapter extends ParallaxRecyclerAdapter {
    private Context context;
    private ArrayList<IdolFileInfo> items;

    /**
     * Screen width scaled by 192/336, multiplied before dividing to keep integer precision: 1080 *
     * 192 / 336 = 617.
     */
    private int coverHeight = 0;
    /**
     * Screen width minus 25dp. It is the width that bound covers are scaled to.
     */
    private int itemWidth = 0;

    private OnPostClickListener listener;

    public IdolPostAdapter(Context c_, ArrayList<IdolFileInfo> items_) {
        super(items_);
        context = c_;
        items = items_;

        coverHeight = CommonUtils.getScreenWidth(context) * 192 / 336;
        itemWidth = CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 25.0);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_idol_post, parent, false);
        return new PostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position) {
        IdolFileInfo item = items.get(position);
        bindItem(position, item, (PostViewHolder) holder);
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        // Not null-guarded, so a null items list fails here.
        return items.size();
    }

    private void bindItem(int position, IdolFileInfo item, PostViewHolder holder) {
        holder.setIsRecyclable(false);

        // A value of -1 in either dimension means the size is unknown, and the cover then keeps
        // the height it already has.
        int width = item.getWidth();
        int height = item.getHeight();

        int newHeight = -1;

        if (width != -1 && height != -1) {
            // Landscape or square images keep their aspect ratio across itemWidth using integer
            // math. With itemWidth 1005, a 1920x1080 image gives 1005 * 1080 / 1920 = 565.
            if (width >= height) {
                int h = itemWidth * height / width;

                newHeight = h;
            } else {
                // Portrait images are capped at 4:3 height to width. A 1080x1920 image has a ratio
                // of about 1.78, which is cut to 1.33, so 1005 * 1.333 gives 1340 after the cast
                // truncates.
                float ratio = 4 / 3f;

                int h = 0;
                float imgRatio = (float) height / (float) width;
                if (imgRatio > ratio) {
                    imgRatio = ratio;
                }
                h = (int) (itemWidth * imgRatio);

                newHeight = h;
            }
        }

        if (newHeight != -1) {
            // The cast requires the cover image to be a direct child of a ConstraintLayout.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.coverImage.getLayoutParams();
            layoutParams.height = newHeight;
            holder.coverImage.setLayoutParams(layoutParams);
        }

        // The constant is compared first, so a null type falls into the non-video branch.
        if ("video".equals(item.getType())) {
            if (!TextUtils.isEmpty(item.getCover_img())) {
                Glide.with(context).load(item.getCover_img()).into(holder.coverImage);
            } else {
                Glide.with(context).load("https://cdn.photoapp.example/up/default.png").into(holder.coverImage);
            }
            holder.playButton.setVisibility(View.VISIBLE);
            // The play button reports onItemClick, the same callback as tapping the card itself.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null) {
                        listener.onItemClick(view, position, item);
                    }

                }
            });
        } else {
            if (!TextUtils.isEmpty(item.getPath())) {
                Glide.with(context).load(item.getPath()).into(holder.coverImage);
            } else {
                Glide.with(context).load("https://cdn.photoapp.example/up/default.png").into(holder.coverImage);
            }
            // Non-video cards hide the play button, so it takes no space.
            holder.playButton.setVisibility(View.GONE);
        }

        // The adapter does not remove anything itself. Removing the item and refreshing the list
        // are left to the listener.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteClick(view, position, item);
                }
            }
        });

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position, item);
                }
            }
        });

        // Gives the last row 10dp of bottom padding and resets every other row to zero. The check
        // uses the list size at bind time, so after items are appended, the former last row keeps
        // its padding until it is bound again.
        if (position == items.size() - 1) {
            holder.rootLayout.setPadding(0, 0, 0, CommonUtils.dpToPx(context, 10.0));
        } else {
            holder.rootLayout.setPadding(0, 0, 0, 0);
        }

    }

    /**
     * clicks
     */
    public void setOnPostClickListener (OnPostClickListener mListener) {
        listener = mListener;
    }


    /**
     * Two callbacks: onItemClick for card and play taps, and onDeleteClick for the delete button.
     */
    public interface OnPostClickListener {
        public void onItemClick(View view, int position, IdolFileInfo data);
        public void onDeleteClick(View view, int position, IdolFileInfo data);
    }


    /**
     * class
     */
    class PostViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout rootLayout;
        RoundedImageView coverImage;
        AppCompatImageButton playButton;
        AppCompatImageButton deleteButton;

        public PostViewHolder(View v) {
            super(v);

            deleteButton = v.findViewById(R.id.button_delete);
            playButton = v.findViewById(R.id.button_play);

            coverImage = v.findViewById(R.id.cover_img);
            // Every new holder's cover starts at coverHeight. bindItem overrides this only when
            // the item's dimensions are known.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
            layoutParams.height = coverHeight;
            coverImage.setLayoutParams(layoutParams);

            rootLayout = v.findViewById(R.id.layout_root);

        }
    }

}
