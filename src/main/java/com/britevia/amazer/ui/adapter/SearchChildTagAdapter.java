/*
 * Shows child search tags as rows with "#tag" and a comma-formatted usage count. A tap on a row
 * goes to the TagClickCallback set through setCallback, with the position and item.
 * onCreateViewHolder inflates each row as a ChildTagViewHolder, and onBindViewHolders fills it
 * from the list.
 */
package com.britevia.amazer.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.SearchTagInfo;

import java.util.List;

public class SearchChildTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Activity mContext;
	List<SearchTagInfo> mItems;
	TagClickCallback mCallback;

	/**
	 * Adds nothing to BaseTagViewHolder; it only forwards the view and type.
	 */
	class ChildTagViewHolder extends BaseTagViewHolder {
		public ChildTagViewHolder(View itemView, int type) {
			super(itemView, type);
		}
	}

	public SearchChildTagAdapter(Activity context, List<SearchTagInfo> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// This cast holds because onCreateViewHolder only creates ChildTagViewHolder.
		ChildTagViewHolder searchTagViewHolder = (ChildTagViewHolder) holder;
		onBindViewHolders(searchTagViewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		View searchTagView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_search_child_tag, viewGroup, false);
		// The view type is passed on, but BaseTagViewHolder's constructor does not use it.
		return new ChildTagViewHolder(searchTagView, type);
	}

	private void onBindViewHolders(ChildTagViewHolder holder, final int position) {
		final SearchTagInfo item = mItems.get(position);
		// A null entry returns before any view is touched.
		if (item == null) {
			return;
		}
		holder.titleText.setText("#" + item.getTag());
		// The comma-formatted count goes into the search_tab_tag_count format string.
		holder.countText.setText(String.format(mContext.getString(R.string.search_tab_tag_count), CommonUtils.formatWithCommas(item.getCount() + "")));

		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until setCallback is called, taps on a row are ignored.
				if (mCallback != null) {
					mCallback.onTagClick(position, item);
				}
			}
		});
	}

	class BaseTagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		LinearLayout rootLayout;
		TextView titleText;
		TextView countText;

		/**
		 * Looks up the three views once per holder, for reuse by every bind.
		 */
		public BaseTagViewHolder(View itemView, int viewType) {
			super(itemView);

			rootLayout = (LinearLayout) itemView.findViewById(R.id.layout_root);
			titleText = (TextView) itemView.findViewById(R.id.tv_title);
			countText = (TextView) itemView.findViewById(R.id.tv_count);
		}

		@Override
		public void onClick(View v) {

		}
	}

	public interface TagClickCallback {
		void onTagClick(int pos, SearchTagInfo searchTagInfo);
	}

	public void setCallback(TagClickCallback callback) {
		mCallback = callback;
	}
}
