/*
 * Lists supporters as ranked rows showing rank, full name, @username, coin count and a profile
 * picture. A tap on the picture is reported to a SupporterSelectListener with the row's position
 * and item. The rank comes only from list position, never from any field of the item.
 */
package com.britevia.amazer.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.retrofit.RefererUserInfo;

import java.util.List;

public class SupportersDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	Activity mContext;
	SupporterSelectListener mCallback;
	List<RefererUserInfo> mItems;
	
	public SupportersDetailAdapter(Activity context, List<RefererUserInfo> items) {
		mContext = context;
		mItems = items;
	}
	
	class SupporterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		LinearLayout layoutRoot;
		ImageView image;
		TextView rankText;
		TextView idText;
		TextView nameText;
		TextView coinText;
		
		public SupporterViewHolder(View root, int type) {
			super(root);
			layoutRoot = (LinearLayout) root.findViewById(R.id.layout_root);
			image = (ImageView) root.findViewById(R.id.iv_img);
			rankText = (TextView) root.findViewById(R.id.tv_rank);
			idText = (TextView) root.findViewById(R.id.tv_id);
			nameText = (TextView) root.findViewById(R.id.tv_name);
			coinText = (TextView) root.findViewById(R.id.tv_coin);
		}

		@Override
		public void onClick(View view) {
		}
	}
	
	public int getItemCount() {
		return mItems == null ? 0 : mItems.size();
	}
	
	private void onBindUserViewHolders(SupporterViewHolder holder , int position) {
		RefererUserInfo item = mItems.get(position);
		
		// A null entry returns early, leaving the holder's previous content in place.
		if (item == null) {
			return;
		}

		holder.rankText.setVisibility(View.VISIBLE);
		// Evaluated left to right, so the addition happens before the string conversion: position
		// 0 shows "1", not "01".
		holder.rankText.setText(position + 1 + "");
		holder.nameText.setText(item.getFullname());
		holder.idText.setText("@" + item.getUsername());
		// The coin value is turned into a string before being passed to
		// CommonUtils.formatWithCommas.
		holder.coinText.setText(CommonUtils.formatWithCommas(item.getCoins() + ""));

		// A null or empty profile path falls back to a default image URL; both loads are resized
		// to 100 by 100 pixels.
		if (!TextUtils.isEmpty(item.getProfile_img())) {
			com.bumptech.glide.Glide.with(mContext)
					.load(item.getProfile_img())
					.apply(new com.bumptech.glide.request.RequestOptions().override(100, 100))
					.into(holder.image);
		} else {
			com.bumptech.glide.Glide.with(mContext)
					.load("https://cdn.studio.example/up/default.png")
					.apply(new com.bumptech.glide.request.RequestOptions().override(100, 100))
					.into(holder.image);
		}

		// Only the picture takes taps; the rest of the row has no listener set here.
		holder.image.setOnClickListener(new SupporterClickListener(this, position, item));
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		onBindUserViewHolders((SupporterViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_supporters_detail, parent, false);
			return new SupporterViewHolder(view, viewType);
	}

	public interface SupporterSelectListener {
		public void onItemClick(int position, RefererUserInfo item);
	}

	public void setCallback(SupporterSelectListener callback) {
		this.mCallback = callback;
	}

	static class SupporterClickListener implements View.OnClickListener {
		private final SupportersDetailAdapter adapter;
		private final int position;
		private final RefererUserInfo item;

		SupporterClickListener(SupportersDetailAdapter adapter, int position, RefererUserInfo item) {
			this.adapter = adapter;
			this.position = position;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// The callback is looked up at click time, so it may be set after the rows are bound.
			if (adapter.mCallback != null) adapter.mCallback.onItemClick(position, item);
		}
	}
}
