/*
 * Backs the nested three-column grid inside the search header row. Each item becomes an image cell
 * of fixed height with a random placeholder colour and an official label. A tap is relayed through
 * ChildItemListener. Every row uses one layout and one holder type, and the item list is whatever
 * reference the caller passes in.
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

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;

import java.util.ArrayList;
import java.util.Random;

public class SearchTagChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private Context mContext;
	/**
	 * Stored as the reference received by the constructor, so it is the same list object the
	 * caller holds.
	 */
	private ArrayList<BattleItemInfo> mItems;
	/**
	 * Same formula as in SearchTagAdapter, so nested cells match the height of the outer cells;
	 * e.g. 1080 minus 6 pixels for 2.2dp, divided by 3, gives 358.
	 */
	private int mRowHeight;
	private int mReturnHeight;
	ChildItemListener clickListener;

	/**
	 * Placeholder colours for image loading; getRandomDrawbleColor returns one of these 13.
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
	
	public SearchTagChildAdapter(Context context, ArrayList<BattleItemInfo> stickerInfos) {
		this.mContext = context;
		this.mItems = stickerInfos;
		mRowHeight = (CommonUtils.getScreenWidth(mContext) - CommonUtils.dpToPx(mContext, 2.2)) / 3;
	}
	
	class ChildTagViewHolder extends RecyclerView.ViewHolder {

		LinearLayout layoutRoot;
		ImageView image;
		FrameLayout imageLayout;
		TextView officialLabel;

		public ChildTagViewHolder(View root) {
			super(root);
			image = root.findViewById(R.id.iv_img);
			officialLabel = root.findViewById(R.id.tv_official);
			layoutRoot = root.findViewById(R.id.layout_root);
			imageLayout = root.findViewById(R.id.layout_img);
			LinearLayout.LayoutParams rowLayoutParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
			// Forces the image frame to mRowHeight; the cast requires a LinearLayout parent.
			rowLayoutParams.height = mRowHeight;
			imageLayout.setLayoutParams(rowLayoutParams);
		}
	}
	
	public int getItemCount() {
		// A null list and an empty list both report zero cells.
		if (mItems != null && mItems.size() > 0)
			return mItems.size();
		return 0;
	}

	public ColorDrawable getRandomDrawbleColor() {
		// A new Random is made on each call, and the index falls in 0 to 12.
		int index = new Random().nextInt(BG_COLOR_LIST.length);
		return BG_COLOR_LIST[index];
	}

	private void goBindView(final int position, BattleItemInfo item, final ChildTagViewHolder tagHolder) {
		// Keeps this holder out of RecyclerView's reuse pool so it is never rebound to another
		// position.
		tagHolder.setIsRecyclable(false);
		
		com.bumptech.glide.Glide.with(mContext)
				.load(item.getStillcut())
				.apply(new com.bumptech.glide.request.RequestOptions().placeholder(getRandomDrawbleColor()))
				.into(tagHolder.image);

		// The label is visible only when the flag equals "Y" exactly.
		if ("Y".equals(item.getOfficial_yn())) {
			tagHolder.officialLabel.setVisibility(View.VISIBLE);
		} else {
			tagHolder.officialLabel.setVisibility(View.GONE);
		}

		// Captures the position within this nested list; the outer adapter relays that position
		// unchanged.
		tagHolder.image.setOnClickListener(new ChildItemClickListener2(this, position, item));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ChildTagViewHolder tagHolder = (ChildTagViewHolder) holder;
		BattleItemInfo item = mItems.get(position);
		goBindView(position, item, tagHolder);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates the same row layout as the outer adapter's normal cells, whatever the viewType.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_tag, parent, false);
		return new ChildTagViewHolder(view);
	}

	public interface ChildItemListener {
		public void onItemClick(View view, int position, BattleItemInfo item);
	}

	public void setOnItemClickListener(ChildItemListener listener) {
		this.clickListener = listener;
	}

	public void setReturnHeight(int mReturnHeight) {
		this.mReturnHeight = mReturnHeight;
	}

	static class ChildItemClickListener2 implements View.OnClickListener {
		private final SearchTagChildAdapter adapter;
		private final int position;
		private final BattleItemInfo item;

		ChildItemClickListener2(SearchTagChildAdapter adapter, int position, BattleItemInfo item) {
			this.adapter = adapter;
			this.position = position;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// The listener is looked up at click time, so setting it after binding still takes
			// effect.
			if (adapter.clickListener != null) adapter.clickListener.onItemClick(v, position, item);
		}
	}
}
