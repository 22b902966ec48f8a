/*
 * Binds a row of tag chips for video editing. Each tag shows as "#name" and is styled as selected
 * or not from its isCheck flag. The first and last chips get different side padding. A tap is
 * passed to a TagSelectListener with the view, position and tag.
 */
package com.britevia.amazer.ui.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.data.TagInfo;

import java.util.ArrayList;
import java.util.Comparator;

public class VideoEditTagRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private Context mContext;
	private ArrayList<TagInfo> mItems;
	private DisplayImageOptions mDisplayImageOptions;
	TagSelectListener clickListener;

	public VideoEditTagRecyclerAdapter(Context context, ArrayList<TagInfo> tags) {
		this.mContext = context;
		this.mItems = tags;
	}
	
	class TagViewHolder extends RecyclerView.ViewHolder {

		LinearLayout rootLayout;
		LinearLayout rowLayout;
		TextView tagText;

		public TagViewHolder(View root) {
			super(root);
			rootLayout = root.findViewById(R.id.layout_root);
			rowLayout = root.findViewById(R.id.layout_row);
			tagText = root.findViewById(R.id.tv_tag);
		}
	}
	
	/**
	 * Orders RankingInfo by ascending rank; equal ranks compare as 0.
	 */
	private Comparator<RankingInfo> mComparator = new Comparator<RankingInfo>() {
		@Override

		public int compare(RankingInfo first, RankingInfo second) {
			if (first.getRank() < second.getRank()) {
				return -1;
			} else if (first.getRank() == second.getRank()) {
				return 0;
			} else {
				return 1;
			}
		}
	};

	public int getItemCount() {
		if (mItems != null)
			return mItems.size();
		else
			return 0;
	}

	private void goBindView(int position, TagInfo item, final TagViewHolder tagHolder) {

		// Marks the holder non-recyclable, so padding and colours bound for one position are not
		// carried to another.
		tagHolder.setIsRecyclable(false);

		// First chip gets 18dp left padding, the last gets 10dp left and 18dp right, and all
		// others get 10dp left. With a single tag, position 0 wins, so it gets 18dp left and no
		// right padding.
		if (position == 0) {
			tagHolder.rootLayout.setPadding(CommonUtils.dpToPx(mContext,18.0), 0, 0, 0);
		} else if (position == mItems.size() - 1) {
			tagHolder.rootLayout.setPadding(CommonUtils.dpToPx(mContext,10.0), 0, CommonUtils.dpToPx(mContext,18.0), 0);
		} else{
			tagHolder.rootLayout.setPadding(CommonUtils.dpToPx(mContext,10.0), 0, 0, 0);
		}

		tagHolder.tagText.setText("#" + item.getName());

		// Checked tags use white text on the selected background; unchecked tags use the other
		// text colour and the plain background.
		if (item.isCheck) {
			tagHolder.tagText.setTextColor(Color.parseColor("#ffffff"));
			tagHolder.tagText.setBackgroundResource(R.drawable.video_edit_tag_bg_selected);
		} else {
			tagHolder.tagText.setTextColor(Color.parseColor("#23bf9f"));
			tagHolder.tagText.setBackgroundResource(R.drawable.video_edit_tag_bg);
		}

		// The listener sits on the row layout and captures this bind's position and tag.
		tagHolder.rowLayout.setOnClickListener(new TagClickListener2(this, position, item));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TagViewHolder tagHolder = (TagViewHolder) holder;
		TagInfo item = mItems.get(position);
		goBindView(position, item, tagHolder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_edit_tag, parent, false);
		return new TagViewHolder(view);
	}

	public interface TagSelectListener {
		public void onItemClick(View view, int position, TagInfo item);
	}

	public void setOnItemClickListener(VideoEditTagRecyclerAdapter.TagSelectListener listener) {
		this.clickListener = listener;
	}

	static class TagClickListener2 implements View.OnClickListener {
		private final VideoEditTagRecyclerAdapter adapter;
		private final int position;
		private final TagInfo item;

		TagClickListener2(VideoEditTagRecyclerAdapter adapter, int position, TagInfo item) {
			this.adapter = adapter;
			this.position = position;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// The listener is read at click time, so one set after binding still receives taps.
			if (adapter.clickListener != null) adapter.clickListener.onItemClick(v, position, item);
		}
	}
}
