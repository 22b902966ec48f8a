/*
 * Feeds a search-results grid where each non-null entry of the item list becomes an image cell and
 * a null entry becomes a header row, as long as a header list has been set. The header row holds a
 * nested three-column grid run by SearchTagChildAdapter over at most nine header items. Clicks
 * from that nested grid and from normal cells both reach the single SearchTagItemListener.
 * setHeaderDataList must run before the header holder is created, because the TopRowHolder
 * constructor hands the current header list to the child adapter only once.
 */
package com.britevia.amazer.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.GridSpacingDecoration;
import com.britevia.amazer.data.BattleItemInfo;

import java.util.ArrayList;
import java.util.Random;

public class SearchTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	Context mContext;
	/**
	 * Entries may be null; a null entry marks where the header row goes, as decided by isHeader.
	 */
	private ArrayList<BattleItemInfo> mItems;
	/**
	 * Height in pixels shared by every image cell, so that three cells span the screen width; e.g.
	 * with a width of 1080 and dpToPx returning 6 for 2.2dp, (1080 - 6) / 3 = 358.
	 */
	private int mRowHeight;
	/**
	 * Top padding in pixels for positions 0 to 2; it stays 0 until setReturnHeight is called.
	 */
	private int mReturnHeight;
	SearchTagItemListener clickListener;
	private final int ITEM_TYPE_HEADER = 0;
	private final int ITEM_TYPE_NORMAL = 1;
	/**
	 * Holds at most nine items, filled by setHeaderDataList. A later call swaps in a new list, so
	 * a child adapter that was already built keeps the list it was given.
	 */
	ArrayList<BattleItemInfo> mHeaderDataList;

	/**
	 * Placeholder colours shown while an image loads; getRandomDrawbleColor picks one of these 13
	 * entries.
	 */
	private final ColorDrawable[] BG_COLOR_LIST =
			{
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
					new ColorDrawable(Color.parseColor("#BEBFAA")),
					};

	public SearchTagAdapter(Context context, ArrayList<BattleItemInfo> stickerInfos) {
		this.mContext = context;
		this.mItems = stickerInfos;
		mRowHeight = (CommonUtils.getScreenWidth(mContext) - CommonUtils.dpToPx(mContext, 2.2)) / 3;
	}
	
	/**
	 * Header row holder; its nested grid and child adapter are built once in the constructor, so
	 * the header items are fixed when the row is inflated.
	 */
	class TopRowHolder extends RecyclerView.ViewHolder {

		private RecyclerView childRecycler;
		LinearLayout layoutRoot;

		public TopRowHolder(View root) {
			super(root);
			layoutRoot = root.findViewById(R.id.layout_root);
			childRecycler =  root.findViewById(R.id.recyclerview_child);
			// Nested scrolling is turned off so the inner grid moves with the outer list instead
			// of scrolling on its own.
			childRecycler.setNestedScrollingEnabled(false);
			childRecycler.setLayoutManager(new GridLayoutManager(mContext, 3));
			childRecycler.addItemDecoration(new GridSpacingDecoration(CommonUtils.dpToPx(mContext, 1.1), 3));
			SearchTagChildAdapter childAdapter = new SearchTagChildAdapter(mContext, mHeaderDataList);
			childRecycler.setAdapter(childAdapter);

			childAdapter.setOnItemClickListener(new SearchTagChildAdapter. ChildItemListener() {
				@Override
				public void onItemClick(View view, int position, BattleItemInfo item) {
					// Child clicks are relayed with the position inside the nested grid, not the
					// position in the outer list.
					if (clickListener != null) clickListener.onItemClick(view, position, item);
				}
			});
		}
	}
	
	class SearchTagViewHolder extends RecyclerView.ViewHolder {

		LinearLayout layoutRoot;
		ImageView image;
		FrameLayout imageLayout;
		TextView officialLabel;

		public SearchTagViewHolder(View root) {
			super(root);
			image = root.findViewById(R.id.iv_img);
			officialLabel = root.findViewById(R.id.tv_official);
			layoutRoot = root.findViewById(R.id.layout_root);
			imageLayout = root.findViewById(R.id.layout_img);
			// Fixes the image frame's height to mRowHeight; the cast requires the frame's parent
			// to be a LinearLayout.
			LinearLayout.LayoutParams rowLayoutParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
			rowLayoutParams.height = mRowHeight;
			imageLayout.setLayoutParams(rowLayoutParams);
		}
	}
	
	public int getItemCount() {
		// A null list and an empty list both give zero rows.
		if (mItems != null && mItems.size() > 0)
			return mItems.size();
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		if(isHeader(position))
			return ITEM_TYPE_HEADER;
		return ITEM_TYPE_NORMAL;
	}

	public ColorDrawable getRandomDrawbleColor() {
		int index = new Random().nextInt(BG_COLOR_LIST.length);
		return BG_COLOR_LIST[index];
	}

	public boolean isHeader(int position){
		// A null entry counts as a header only when mHeaderDataList is non-null; otherwise that
		// position is reported as a normal row.
		return mItems != null && mItems.size() > 0 && mItems.get(position) == null && mHeaderDataList != null;
	}

	private void goBindHeaderView(int position, BattleItemInfo item, TopRowHolder topHolder) {
		// Stops RecyclerView from returning this holder to its pool for reuse at another position.
		topHolder.setIsRecyclable(false);

		// A header at one of positions 0 to 2 gets the mReturnHeight top gap, and anywhere else
		// the gap is cleared.
		if (position < 3) {
			topHolder.layoutRoot.setPadding(0, mReturnHeight, 0, 0);
		} else {
			topHolder.layoutRoot.setPadding(0, 0, 0, 0);
		}
	}

	private void goBindView(final int position, BattleItemInfo item, final SearchTagViewHolder tagHolder) {
		
		tagHolder.setIsRecyclable(false);
		
		// Loads the still-cut image with a randomly chosen colour as the placeholder until the
		// image arrives.
		com.bumptech.glide.Glide.with(mContext)
				.load(item.getStillcut())
				.apply(new com.bumptech.glide.request.RequestOptions().placeholder(getRandomDrawbleColor()))
				.into(tagHolder.image);

		// The official label shows only for the exact string "Y"; null or any other value hides
		// it.
		if ("Y".equals(item.getOfficial_yn())) {
			tagHolder.officialLabel.setVisibility(View.VISIBLE);
		} else {
			tagHolder.officialLabel.setVisibility(View.GONE);
		}

		// The listener captures this bind's position and item, so a click reports them as they
		// were at bind time.
		tagHolder.image.setOnClickListener(new SearchTagClickListener(this, position, item));

		// The top gap for positions 0 to 2 is set on normal cells only when no header list exists.
		// Otherwise their padding is left untouched and the header row carries the gap.
		if (mHeaderDataList == null || mHeaderDataList.size() == 0) {
			if (position < 3) {
				tagHolder.layoutRoot.setPadding(0, mReturnHeight, 0, 0);
			} else {
				tagHolder.layoutRoot.setPadding(0, 0, 0, 0);
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == ITEM_TYPE_HEADER) {
			TopRowHolder topHolder = (TopRowHolder) holder;
			// No item is passed for the header; its content comes entirely from the nested
			// adapter.
			goBindHeaderView(position, null, topHolder);
		} else {
			final SearchTagViewHolder tagHolder = (SearchTagViewHolder) holder;
			BattleItemInfo item = mItems.get(position);
			goBindView(position, item, tagHolder);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == ITEM_TYPE_HEADER) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_tag_top, parent, false);
			return new TopRowHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_tag, parent, false);
			return new SearchTagViewHolder(view);
		}
	}

	public void setHeaderDataList(ArrayList<BattleItemInfo> list) {
		// Null or empty input returns early and keeps any header list already set.
		if (list == null || list.size() <= 0) {
			return;
		}
		mHeaderDataList = new ArrayList<>();
		// Copies at most the first nine items; a shorter list ends the loop when get throws. E.g.
		// five items copy indexes 0 to 4 and stop at 5.
		for (int i = 0; i < 9; i++) {
			try {
				BattleItemInfo data = list.get(i);
				mHeaderDataList.add(data);
			} catch (Exception e) {
				break;
			}
		}
	}

	public interface SearchTagItemListener {
		public void onItemClick(View view, int position, BattleItemInfo item);
	}

	public void setOnItemClickListener(SearchTagItemListener listener) {
		this.clickListener = listener;
	}

	public void setReturnHeight(int mReturnHeight) {
		this.mReturnHeight = mReturnHeight;
	}

	static class SearchTagClickListener implements View.OnClickListener {
		private final SearchTagAdapter adapter;
		private final int position;
		private final BattleItemInfo item;

		SearchTagClickListener(SearchTagAdapter adapter, int position, BattleItemInfo item) {
			this.adapter = adapter;
			this.position = position;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// The listener is read at click time, so a listener set after binding still receives
			// clicks.
			if (adapter.clickListener != null) adapter.clickListener.onItemClick(v, position, item);
		}
	}
}
