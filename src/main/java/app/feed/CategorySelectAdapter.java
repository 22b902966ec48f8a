/*
 * Shows a list of CategoryInfo rows, each with a title and an on/off check image, on top of
 * ParallaxRecyclerAdapter. The constructor keeps the list it also hands to the superclass. Each
 * row is inflated from row_category_select into a CategoryViewHolder. Binding copies the title and
 * check state into the holder and routes a row tap to the registered OnCategoryClickListener. Only
 * the first row receives the padding stored by setTopPadding, and that value is read at bind time.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.data.CategoryInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class CategorySelectAdapter extends ParallaxRecyclerAdapter {

    private Context context;
    /**
     * Binding and both item counts read this list directly, so changes made to it show up the next
     * time rows are bound.
     */
    private ArrayList<CategoryInfo> categories;

    /**
     * Top padding in pixels for row 0 only. It stays 0 until setTopPadding is called.
     */
    private int topPadding = 0;

    /**
     * May be null, in which case row taps are ignored.
     */
    private OnCategoryClickListener listener;

    public CategorySelectAdapter(Context c_, ArrayList<CategoryInfo> items_) {
        super(items_);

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

        context = c_;
        categories = items_;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category_select, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position) {
        int viewType = getItemViewType(position);

        // The position indexes the list directly with no header offset, so it must be below
        // categories.size().
        CategoryInfo info = categories.get(position);
        bindCategory(position, info, (CategoryViewHolder) holder);
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        // Unlike the no-argument overload further down, this count does not check for a null list.
        return categories.size();
    }

    private void bindCategory(int position, CategoryInfo info, CategoryViewHolder holder) {
        // The holder is marked non-recyclable, so RecyclerView will not hand it to another
        // position, and the position and info captured by the click listener below stay correct
        // for this view.
        holder.setIsRecyclable(false);

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reports the position and item captured when the row was bound.
                    listener.onCategoryClick(view, position, info);
                }
            }
        });

        String title = info.getTitle();
        // Strips only one leading '#': "#travel" becomes "travel" and "##a" becomes "#a". A null
        // title is passed to setText unchanged.
        if (title != null && title.startsWith("#")) {
            title = title.substring(1);
        }

        holder.titleText.setText(title);

        if (info.isCheck) {
            holder.checkIcon.setImageResource(R.drawable.btn_choose_on);
        } else {
            holder.checkIcon.setImageResource(R.drawable.btn_choose_off);
        }

        // Other rows get zero padding explicitly, so only row 0 shows the offset.
        if (position == 0) {
            holder.rootLayout.setPadding(0, topPadding, 0, 0);
        } else {
            holder.rootLayout.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for both a null list and an empty one, and the list size otherwise.
        return (categories != null && categories.size() > 0) ? categories.size() : 0;
    }

    /**
     * clicks
     */
    public void setOnCategoryClickListener (OnCategoryClickListener mListener) {
        listener = mListener;
    }


    /**
     * Callback for row taps, giving the tapped view, its position and its item.
     */
    public interface OnCategoryClickListener {
        public void onCategoryClick(View view, int position, CategoryInfo info);
    }

    /**
     * class
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIcon;
        TextView titleText;
        LinearLayout rootLayout;

        public CategoryViewHolder(View v) {
            super(v);

            ImageView imgIcon = v.findViewById(R.id.iv_img);

            checkIcon = v.findViewById(R.id.iv_choose);
            titleText = v.findViewById(R.id.tv_title);

            // The root layout is both the tap target and the view that receives row 0's top
            // padding.
            rootLayout = v.findViewById(R.id.layout_root);

        }
    }

    /**
     * The value is only stored and no refresh is triggered. Rows that are already bound keep their
     * old padding until they are bound again.
     */
    public void setTopPadding(int value) {
        topPadding = value;
    }

}
