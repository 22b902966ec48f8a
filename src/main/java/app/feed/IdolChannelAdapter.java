/*
 * Binds idol channel cards through the ParallaxRecyclerAdapter callbacks. Each card shows a cover
 * image at a fixed aspect ratio, a name, counts chosen by a view mode read from AppPrefs, and a
 * favorite toggle. The base class calls getItemCount, onCreateViewHolder and onBindViewHolder with
 * its own adapter argument, and bindItem does all the per-row work. Favorite toggles and card taps
 * are reported by position through OnIdolActionListener. showTopBadge switches between a top-room
 * badge on the first card and a large bottom pad on the last card.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.TopRoundedImageView;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;
import java.util.Random;

public class IdolChannelAdapter extends ParallaxRecyclerAdapter {

    private Context                             context;
    /**
     * Null until setListener is called; toggles and taps are dropped while it is null.
     */
    private OnIdolActionListener                listener;
    /**
     * The same list is handed to the parallax base class; getItemCount and bindItem index it
     * directly, so a null list throws.
     */
    private ArrayList<IdolChannelInfo>          items;
    /**
     * Thirteen flat colors; randomPlaceholder picks one to show while a cover image loads.
     */
    private final ColorDrawable[] palette = {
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

    /**
     * Pixel height of each cover image, computed once in the constructor and applied in every
     * IdolViewHolder.
     */
    private int coverHeight;
    /**
     * False by default. When false, position 0 shows the top-room badge; when true, the last
     * position gets 500 dp of bottom padding instead.
     */
    private boolean showTopBadge;

    // 0 shows fan counts, otherwise stars and yesterday's post counts
    private int viewMode;

    /**
     * Both callbacks receive the position captured when the row was bound, not its position at the
     * time of the event.
     */
    public interface OnIdolActionListener {
        void onItemClick(int position);
        void onFavoriteChanged(int position, boolean isFavorite);
    }

    /**
     * Constructor
     *
     * @param context context
     * @param items   items
     */
    public IdolChannelAdapter(Context context, ArrayList<IdolChannelInfo> items) {
        super(items);
        this.context = context;
        this.items = items;
        // Integer math left to right: half of the screen width less 30 dp, scaled by 1162/1629.
        // With 1080 px and 30 dp = 90 px: 990 / 2 = 495, 495 * 1162 = 575190, and 575190 / 1629 =
        // 353 px.
        coverHeight = (CommonUtils.getScreenWidth(this.context) - CommonUtils.dpToPx(this.context, 30.0)) / 2 * 1162 / 1629;
        // The mode is read only here and in refreshViewMode; a change in AppPrefs has no effect
        // until refreshViewMode is called.
        viewMode = AppPrefs.getIdolRoomType(this.context);
    }

    private void bindItem(final int position, final IdolChannelInfo item, IdolViewHolder viewHolder) {
        // Keeps this holder out of the recycled pool, so a card that scrolls off is dropped rather
        // than reused for another position.
        viewHolder.setIsRecyclable(false);

        viewHolder.contentLayout.setVisibility(View.VISIBLE);
        // The badge shows only at position 0 and only while showTopBadge is false; every other
        // case hides it with GONE.
        if (!showTopBadge && position == 0) {
            viewHolder.topRoomBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topRoomBadge.setVisibility(View.GONE);
        }

        viewHolder.nameText.setText(item.getName());

        // Mode 0 hides the star label and puts the favorites count in the main counter under the
        // fans caption. Any other mode shows favorites after a star and puts yesterday's post
        // count in the main counter. Each number is turned into a string with + "" before comma
        // formatting.
        if (viewMode == 0) {
            viewHolder.favoriteLabel.setVisibility(View.GONE);
            viewHolder.postCountText.setText(CommonUtils.formatWithCommas(item.getFavorites() + ""));
            viewHolder.postText.setText(R.string.idol_detail_fans);
        } else {
            viewHolder.favoriteLabel.setVisibility(View.VISIBLE);
            viewHolder.favoriteLabel.setText("★ " + CommonUtils.formatWithCommas(item.getFavorites() + ""));
            viewHolder.postCountText.setText(CommonUtils.formatWithCommas(item.getYesterday_posts() + ""));
            viewHolder.postText.setText(R.string.feed_new_idol_posts_yesterday);
        }

        RequestOptions options = new RequestOptions().placeholder(randomPlaceholder());
        Glide.with(context)
                .load(item.getCover_img())
                .apply(options)
                .into(viewHolder.image);

        // The checked state is restored before the listener below is attached, so this call does
        // not reach that listener.
        viewHolder.favoriteToggle.setChecked(item.isFavorite());

        viewHolder.favoriteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Only reports the change; item.isFavorite is not updated here, so a later rebind
                // shows the old value unless the list item is updated elsewhere.
                if (listener != null) {
                    listener.onFavoriteChanged(position, checked);
                }
            }
        });

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        // Example with 10 items and showTopBadge true: only position 9 gets 500 dp of bottom
        // padding. Every other case resets the padding to 0.
        if (showTopBadge) {
            if (position == items.size() - 1) {
                viewHolder.rootLayout.setPadding(0, 0, 0, CommonUtils.dpToPx(context, 500.0));
            } else {
                viewHolder.rootLayout.setPadding(0, 0, 0, 0);
            }
        } else {
            viewHolder.rootLayout.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, ParallaxRecyclerAdapter adapter, int position) {
        // There is a single row type, so the cast relies on onCreateViewHolder producing only
        // IdolViewHolder.
        bindItem(position, items.get(position), (IdolViewHolder) vh);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int position) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_idol, parent, false);
        IdolViewHolder holder = new IdolViewHolder(v);
        return holder;
    }

    // item holder
    class IdolViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout rootLayout;
        ConstraintLayout contentLayout;
        TopRoundedImageView image;
        TextView topRoomBadge;
        TextView favoriteLabel;
        TextView nameText;
        TextView postCountText;
        TextView postText;
        ToggleButton favoriteToggle;

        public IdolViewHolder(View view) {
            super(view);
            rootLayout = (ConstraintLayout) view.findViewById(R.id.layout_root);
            contentLayout = (ConstraintLayout) view.findViewById(R.id.layout_content);
            image = (TopRoundedImageView) view.findViewById(R.id.idol_img);
            // The cast assumes the image sits in a ConstraintLayout; only the height is
            // overridden, and the width stays as the layout defines it.
            ViewGroup.MarginLayoutParams imageSize = (ConstraintLayout.LayoutParams) image.getLayoutParams();
            imageSize.height = coverHeight;
            image.setLayoutParams(imageSize);
            image.setType(0);
            topRoomBadge = (TextView) view.findViewById(R.id.txt_toproom);
            favoriteLabel = (TextView) view.findViewById(R.id.text_favorite);
            nameText = (TextView) view.findViewById(R.id.text_idol_name);
            postCountText = (TextView) view.findViewById(R.id.text_post_count);
            postText = (TextView) view.findViewById(R.id.txt_post);
            favoriteToggle = (ToggleButton) view.findViewById(R.id.toggle_favorite);
        }
    }

    /**
     * Creates a new Random on each call, so the same card can get a different placeholder color
     * each time it is bound.
     */
    public ColorDrawable randomPlaceholder() {
        Random random = new Random();
        int randomNumber = random.nextInt(palette.length);
        return palette[randomNumber];
    }

    public boolean isShowTopBadge() {
        return showTopBadge;
    }

    /**
     * Any exception is swallowed and the previous mode is kept. Cards already on screen keep their
     * old counts until they are bound again.
     */
    public void refreshViewMode() {
        try {
            viewMode = AppPrefs.getIdolRoomType(context);
        } catch (Exception e) {
        }
    }

    public void setListener(OnIdolActionListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect only for rows bound after this call.
     */
    public void setShowTopBadge(boolean showTopBadge) {
        this.showTopBadge = showTopBadge;
    }
}
