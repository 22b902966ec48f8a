/*
 * Binds a sticker picker list. Each row shows a thumbnail and optional download and check-cover
 * icons, and a tap forwards the row's position and item to a StickerSelectListener. The mode set
 * by setType decides whether position 0 is drawn as a "none" choice with a prohibition sign
 * instead of a thumbnail. With the one-argument constructor the list stays null and the adapter
 * reports zero rows.
 */
package com.britevia.amazer.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CircleProgressBar;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.StickerInfo;

import java.util.List;

/**
 * 스티커 리스트 어댑터
 *
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Default mode: row 0 is drawn as the "none" entry.
	 */
	public final static int TYPE_HAVE_NONE = 0;
	/**
	 * Mode in which row 0 is drawn as an ordinary sticker.
	 */
	public final static int TYPE_NOTHAVE_NONE = 1;

	Activity mContext;
	StickerSelectListener mCallback;
	List<StickerInfo> mItems;
	private int mType = TYPE_HAVE_NONE;
	
	public StickerAdapter(Activity context) {
		mContext = context;
	}
	
	public StickerAdapter(Activity context, List<StickerInfo> items) {
		mContext = context;
		mItems = items;
	}
	
	class StickerHolder extends StickerViewHolder {
		
		public StickerHolder(View root, int type) {
			super(root, type);
		}
	}
	
	public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		public LinearLayout layoutRoot;
		public ImageView image;
		public ImageView downloadIcon;
		public ImageView coverIcon;
		public CircleProgressBar progressBar;
		public TextView sortOrderText;

		
		public StickerViewHolder(View root, int type) {
			super(root);
			layoutRoot = (LinearLayout) root.findViewById(R.id.layout_root);
			image = (ImageView) root.findViewById(R.id.iv_img);
			downloadIcon = (ImageView) root.findViewById(R.id.iv_download);
			coverIcon = (ImageView) root.findViewById(R.id.iv_cover);
			progressBar = (CircleProgressBar) root.findViewById(R.id.solid_progress);
			sortOrderText = (TextView) root.findViewById(R.id.tv_sort_order);
		}

		@Override
		public void onClick(View view) {
		}
	}
	
	public int getItemCount() {
		return mItems == null ? 0 : mItems.size();
	}
	
	private void onBindViewHolders(StickerHolder holder , int position) {
		
		StickerInfo item = mItems.get(position);
			
		// A null entry returns before any view is touched, so the holder keeps whatever it showed
		// last.
		if (item == null) {
			return;
		}
		
		// Clears Glide's request on the image first, so an earlier load cannot finish later and
		// replace the prohibition sign.
		if (mType == TYPE_HAVE_NONE && position == 0) {
			com.bumptech.glide.Glide.with(mContext).clear(holder.image);
			holder.image.setImageResource(R.drawable.prohibition_sign);
			holder.image.setScaleType(ImageView.ScaleType.CENTER);
			holder.downloadIcon.setVisibility(View.GONE);
			holder.sortOrderText.setVisibility(View.GONE);
		} else {
			com.bumptech.glide.Glide.with(mContext)
					.load("https://assets.studio.example" + item.getThumb_path())
					.into(holder.image);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.sortOrderText.setVisibility(View.GONE);
			if (item.isNeedDownload()) {
				holder.downloadIcon.setVisibility(View.VISIBLE);
			} else {
				holder.downloadIcon.setVisibility(View.GONE);
			}
		}

		// The cover shows only for checked items away from position 0, in either mode; e.g. in
		// TYPE_NOTHAVE_NONE a checked item at position 0 still shows no cover.
		if (item.isCheck() && position != 0) {
			// findViewById called on the cover view returns that same view, since its own id is
			// iv_cover.
			holder.coverIcon.findViewById(R.id.iv_cover).setVisibility(View.VISIBLE);
		} else {
			holder.coverIcon.findViewById(R.id.iv_cover).setVisibility(View.GONE);
		}

		// Positions 0 through 4 get 15dp top padding, and every row gets 7dp bottom padding.
		if (position <= 4) {
			holder.layoutRoot.setPadding(0, CommonUtils.dpToPx(mContext,15.0), 0, CommonUtils.dpToPx(mContext,7.0));
		} else {
			holder.layoutRoot.setPadding(0, 0, 0, CommonUtils.dpToPx(mContext,7.0));
		}

		holder.layoutRoot.setOnClickListener(new StickerClickListener(this, position, item));
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		onBindViewHolders((StickerHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stickers, parent, false);
			// getItemViewType is not overridden, so viewType is always 0 here.
			return new StickerHolder(view, viewType);
	}

	public interface StickerSelectListener {
		public void onItemClick(int position, StickerInfo item);
	}

	public void setCallback(StickerSelectListener callback) {
		this.mCallback = callback;
	}

	public void setType(int type) {
		this.mType = type;
	}

	static class StickerClickListener implements View.OnClickListener {
		private final StickerAdapter adapter;
		private final int position;
		private final StickerInfo item;

		StickerClickListener(StickerAdapter adapter, int position, StickerInfo item) {
			this.adapter = adapter;
			this.position = position;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// The callback is read at click time, so one set after binding still receives taps.
			if (adapter.mCallback != null) adapter.mCallback.onItemClick(position, item);
		}
	}
}
