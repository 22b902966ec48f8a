/*
 * Renders sticker categories as text chips through the ParallaxRecyclerAdapter callbacks. Each
 * category's isCheck flag decides between the selected background drawable with one text color and
 * a transparent background with another. Taps pass the view, position and category to
 * OnCategoryClickListener without changing isCheck. Left and right padding vary by position to
 * give 14 dp at both ends of the list and 4 dp between chips.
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
import com.britevia.amazer.data.retrofit.StickerCategoryInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class StickerCategoryAdapter extends ParallaxRecyclerAdapter {

    private Context                                 context;
    private OnCategoryClickListener listener;
    /**
     * Handed to the parallax base class as well; bindCategory uses its size to find the last
     * position.
     */
    private ArrayList<StickerCategoryInfo>          categories;

    /**
     * Constructor
     *
     * @param context context
     * @param categories   categories
     */
    public StickerCategoryAdapter(Context context, ArrayList<StickerCategoryInfo> categories) {
        super(categories);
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
        this.categories = categories;
    }

    private void bindCategory(final int position, final StickerCategoryInfo category, CategoryViewHolder viewHolder) {
        // Keeps this holder out of the recycled pool, so a chip that scrolls off is dropped rather
        // than reused for another position.
        viewHolder.setIsRecyclable(false);

        // Both branches set the background and the text color, so neither state carries over from
        // an earlier bind.
        if (category.isCheck) {
            viewHolder.nameText.setBackgroundResource(R.drawable.guide_select_category_bg);
            viewHolder.nameText.setTextColor(Color.parseColor("#030e29"));
        } else {
            viewHolder.nameText.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
        }
        viewHolder.nameText.setText(category.getName());

        viewHolder.categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position, category);
                }
            }
        });

        // With 5 categories: position 0 gets 14 dp on the left, positions 1 to 3 get 4 dp on the
        // left, and position 4 gets 4 dp on the left and 14 dp on the right. With a single
        // category, only the first branch runs, so there is no right margin.
        if (position == 0) {
            viewHolder.rootLayout.setPadding(CommonUtils.dpToPx(context, 14.0), 0, 0, 0);
        } else if (position == categories.size() - 1) {
            viewHolder.rootLayout.setPadding(CommonUtils.dpToPx(context, 4.0), 0, CommonUtils.dpToPx(context, 14.0), 0);
        } else {
            viewHolder.rootLayout.setPadding(CommonUtils.dpToPx(context, 4.0), 0, 0, 0);
        }
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        // No null guard here, so a null list throws.
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, ParallaxRecyclerAdapter adapter, int position) {
        if (getItemViewType(position) == 0) {
            bindCategory(position, categories.get(position), (CategoryViewHolder) vh);
        } else {
            bindCategory(position, categories.get(position), (CategoryViewHolder) vh);
        }
    }

    @Override
    public int getItemCount() {
        // The no-argument count treats null and empty alike and returns 0, while the parallax
        // variant above calls size directly.
        return categories != null && categories.size() > 0 ? categories.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int position) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker_category, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(v);
        return holder;
    }

    // item holder
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        LinearLayout rootLayout;
        LinearLayout categoryLayout;

        public CategoryViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_category);
            rootLayout = (LinearLayout) view.findViewById(R.id.layout_root);
            categoryLayout = (LinearLayout) view.findViewById(R.id.layout_category);
        }
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped chip view, the position captured at bind time and the category bound
     * there.
     */
    public interface OnCategoryClickListener {
        void onItemClick(View view, int position, StickerCategoryInfo category);
    }
}
