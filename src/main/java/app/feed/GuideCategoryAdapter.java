/*
 * Renders GuideCategoryInfo entries as tappable titles in a ParallaxRecyclerAdapter. Each title is
 * styled as selected or not from the item's isCheck flag, and taps are forwarded to the
 * OnCategoryClickListener. The adapter never changes isCheck itself, so a new selection shows only
 * after the items' flags change and the rows are bound again.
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
import com.britevia.amazer.data.retrofit.GuideCategoryInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class GuideCategoryAdapter extends ParallaxRecyclerAdapter {
	private ArrayList<GuideCategoryInfo> categories;
	private Context context;


	/**
	 * Optional listener; taps are dropped while it is null.
	 */
	private OnCategoryClickListener categoryClickListener;


	public GuideCategoryAdapter(Context context, ArrayList<GuideCategoryInfo> items) {
		super(items);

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
		this.categories = items;
	}


	public interface OnCategoryClickListener {
		public void onCategoryClick(View v, int position, GuideCategoryInfo item);
	}

	@Override
	public int getItemCount(ParallaxRecyclerAdapter adapter) {
		// Returns the size of the list passed to the constructor.
		return categories.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter adapter, int position) {
		int type = getItemViewType(position);
		GuideCategoryInfo item = categories.get(position);

		// The cast holds since onCreateViewHolder only makes CategoryViewHolder instances.
		bindCategory(position, item, (CategoryViewHolder) viewHolder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, ParallaxRecyclerAdapter adapter, int type) {
		View v = LayoutInflater.from(viewGroup.getContext()).
				inflate(R.layout.row_ranking_country, viewGroup, false);
		// Uses the row_ranking_country layout; its tv_country text view holds the category title.
		return new GuideCategoryAdapter.CategoryViewHolder(v);
	}


	class CategoryViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		LinearLayout rowLayout;

		public CategoryViewHolder(View itemView) {
			super(itemView);

			titleView = (TextView) itemView.findViewById(R.id.tv_country);
			rowLayout = (LinearLayout) itemView.findViewById(R.id.layout_root);
		}
	}

	@Override
	public int getItemCount() {
		// Returns 0 for a null or empty list.
		if (categories != null && categories.size() > 0)
			return categories.size();
		else return 0;
	}

	private void bindCategory(final int position, final GuideCategoryInfo item, GuideCategoryAdapter.CategoryViewHolder holder) {
		// Keeps this holder out of RecyclerView's recycle pool, so it is not reused at another
		// position.
		holder.setIsRecyclable(false);
		// Selected titles get the highlighted background and text color; others get a transparent
		// background. Both properties are set in each branch, so every bind fully resets the
		// style.
		if (item.isCheck) {
			holder.titleView.setBackgroundResource(R.drawable.ranking_country_bg);
			holder.titleView.setTextColor(Color.parseColor("#ffffff"));
		} else {
			holder.titleView.setBackgroundColor(Color.TRANSPARENT);
			holder.titleView.setTextColor(Color.parseColor("#ffb2c8"));
		}


		holder.titleView.setText(item.getTitle());
		// Position and item are captured at bind time and passed unchanged to the listener.
		holder.titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (categoryClickListener != null) {
					categoryClickListener.onCategoryClick(v, position, item);
				}
			}
		});



		// The first row gets 14dp of leading padding and the last row 14dp of trailing padding.
		// With a single item, position 0 wins, so it gets only the left padding.
		if (position == 0) {
			holder.rowLayout.setPadding(CommonUtils.dpToPx(context, 14.0), 0, 0, 0);
		} else if (position == categories.size() - 1) {
			holder.rowLayout.setPadding(0, 0, CommonUtils.dpToPx(context, 14.0), 0);
		} else {
			holder.rowLayout.setPadding(0, 0, 0, 0);
		}


	}

	public void setOnCategoryClickListener(OnCategoryClickListener listener) {
		this.categoryClickListener = listener;
	}

}
