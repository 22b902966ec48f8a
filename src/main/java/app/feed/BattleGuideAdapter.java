/*
 * Shows a list of BattleItemInfo entries in a RecyclerView, where a null entry becomes a header
 * row showing the adapter's title and any other entry becomes an image row. getItemViewType maps
 * each position to type 0 (null entry) or 1 (non-null entry). onCreateViewHolder uses that type to
 * pick the layout and holder class, and onBindViewHolder uses it to pick the bind method and cast.
 * The image height is computed once in the constructor and applied in every content holder. Image
 * taps go to the optional ItemClickListener.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.data.BattleItemInfo;

import java.util.ArrayList;
import java.util.Random;

public class BattleGuideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<BattleItemInfo> items;
    private int imageHeight;
    private String title;

    public interface ItemClickListener {
        void onItemClick(View view, int pos, BattleItemInfo info);
    }

    private ItemClickListener clickListener;
    public void setClickListener(ItemClickListener listener) { clickListener = listener; }

    public BattleGuideAdapter(Context context, ArrayList<BattleItemInfo> data, String title) {
        this.context = context;
        this.items = data;
        // Takes the screen width less 56dp, divides it into thirds, then scales it by 1632/1014.
        // For example, with a 1080 px screen where 56dp is 168 px: 912 / 3 = 304, then 304 * 1632
        // = 496128, and 496128 / 1014 = 489 px, with integer truncation at each division.
        imageHeight = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 56.0)) / 3 * 1632 / 1014;
        this.title = title;
    }

    class TopRowViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public TopRowViewHolder(View view) {
            super(view);
            LinearLayout layoutRoot = (LinearLayout)view.findViewById(R.id.layout_root);
            titleView = (TextView)view.findViewById(R.id.tv_tag);
        }
    }

    private void bindTopRow(final int position, final BattleItemInfo item, TopRowViewHolder holder)
    {
        // The holder is not recyclable, so RecyclerView will not reuse it for another position.
        holder.setIsRecyclable(false);
        holder.titleView.setText(title);
    }

    class ContentRowViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView imageView;

        public ContentRowViewHolder(View view) {
            super(view);
            imageView = (RoundedImageView)view.findViewById(R.id.iv_img);
            LinearLayout layoutRoot = (LinearLayout)view.findViewById(R.id.layout_root);

            // The cast needs the image view's parent in row_guide_contents to be a LinearLayout;
            // any other parent throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            params.height = imageHeight;
            imageView.setLayoutParams(params);
        }
    }

    private void bindContentRow(final int position, final BattleItemInfo item, ContentRowViewHolder holder)
    {
        // The holder is not recyclable, so the click listener set below, with the position and
        // item it captured, stays tied to this row's view.
        holder.setIsRecyclable(false);

        // Glide shows a randomly chosen placeholder color until the stillcut image finishes
        // loading.
        Glide.with(context)
            .load(item.getStillcut())
                .apply(new RequestOptions().placeholder(randomPlaceholder()))
            .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The listener is read at tap time, not at bind time, so it can be set after rows
                // are bound.
                if(clickListener != null)
                    clickListener.onItemClick(view, position, item);
            }
        });
    }

    /**
     * Holds thirteen drawable instances, shared by every row that picks them.
     */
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

    /**
     * Creates a new Random on each call and returns one of the shared drawables, chosen uniformly
     * from the array.
     */
    public ColorDrawable randomPlaceholder() {
        Random rand = new Random();
        int n = rand.nextInt(placeholderColors.length);
        return placeholderColors[n];
    }

    public boolean isItemNull(int position) {
        // Returns true only for a null entry in a non-empty list; a position outside the list
        // makes ArrayList.get throw.
        if(items != null && items.size() > 0) {
            if(items.get(position) == null)
                return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows, so isItemNull is never asked about a row.
        if (items != null && items.size() > 0)
            return items.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if(isItemNull(position))
            return 0;
        return 1;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            bindTopRow(position, null, (TopRowViewHolder) holder);
        } else {
            // This cast holds because onCreateViewHolder built a ContentRowViewHolder for the same
            // view type 1.
            bindContentRow(position, items.get(position), (ContentRowViewHolder) holder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Type 0 inflates the header layout and any other type inflates the image row layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_guide_contents_top, parent, false);
            holder = new TopRowViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_guide_contents, parent, false);
            holder = new ContentRowViewHolder(view);
        }

        return holder;
    }

}
