/*
 * Shows VideoItem thumbnails in a horizontal strip, each under a cover that marks whether it is
 * selected, built on ParallaxRecyclerAdapter. The constructor computes itemWidth once, and each
 * VideoUploadHolder applies it to its inner frame when created, so all thumbnails share one width.
 * bindItem loads the image URL, picks the cover from the selected flag and sets edge padding. Taps
 * go to an optional VideoSelectListener; the selected flag is not changed here, so a caller that
 * changes selection updates the VideoItem and refreshes the adapter.
 */
package app.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class VideoUploadAdapter extends ParallaxRecyclerAdapter {

	private Context context;
	private ArrayList<VideoItem> items;
	/**
	 * Pixel width shared by all thumbnails.
	 */
	private int itemWidth;
	private VideoSelectListener listener;

	public VideoUploadAdapter(Context context, ArrayList<VideoItem> items) {
		super(items);
		this.context = context;
		this.items = items;
		// Multiplying before dividing keeps precision in integer maths: if dpToPx returns 297, the
		// width is 2970/7 = 424 pixels after truncation.
		itemWidth = CommonUtils.dpToPx(context, 99.0) * 10 / 7;

		// display options
		new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.bg_loading_image)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public int getItemCount(ParallaxRecyclerAdapter adapter) {
		return items.size();
	}

	private void bindItem(final int position, final VideoItem item, final VideoUploadHolder holder) {
		holder.setIsRecyclable(false);
		// The URL is handed to Glide as given, with no placeholder or resize.
		Glide.with(context).load(item.imageUrl).into(holder.image);

		// The cover is visible in both cases: selected items show the select drawable, others a
		// new colour drawable made on each bind.
		if(item.selected) {
			holder.cover.setVisibility(View.VISIBLE);
			holder.cover.setImageResource(R.drawable.video_upload_cover_select);
		} else {
			holder.cover.setVisibility(View.VISIBLE);
			holder.cover.setImageDrawable(new ColorDrawable(Color.parseColor("#aaffffff")));
		}

		// The first row gets an 18dp left inset and the last a 12dp left and 18dp right inset;
		// middle rows get 12dp left, with no vertical padding. A single item takes the position 0
		// branch.
		if(position == 0) {
			holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 18.0), 0, 0, 0);
		} else if(position == items.size()-1) {
			holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 12.0), 0, CommonUtils.dpToPx(context, 18.0), 0);
		} else {
			holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 12.0), 0, 0, 0);
		}

		// The listener field is read at tap time; position and item are those captured at bind.
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(listener != null) {
					listener.onItemClick(view, position, item);
				}
			}
		});
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter adapter, int position) {
		VideoItem value = items.get(position);
		// The cast holds because onCreateViewHolder only creates VideoUploadHolder.
		VideoUploadHolder holder = (VideoUploadHolder)viewHolder;
		bindItem(position, value, holder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_upload_child, parent, false);
		// Return a new holder instance
		VideoUploadHolder viewHolder = new VideoUploadHolder(itemView);
		return viewHolder;
	}

	public void setListener(VideoSelectListener listener) {
		this.listener = listener;
	}

	// Provide a direct reference to each of the views within a data item
	// Used to cache the views within the item layout for fast access
	class VideoUploadHolder extends RecyclerView.ViewHolder {

		LinearLayout rootLayout;
		FrameLayout mainLayout;
		ImageView image;
		ImageView cover;

		public VideoUploadHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.iv_img);
			cover = (ImageView) view.findViewById(R.id.iv_cover);
			rootLayout = (LinearLayout) view.findViewById(R.id.layout_root);
			mainLayout = (FrameLayout) view.findViewById(R.id.layout_main);
			// The cast requires layout_main to sit inside a LinearLayout in the row layout; the
			// width is fixed here, once per holder, rather than at each bind.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
			lp.width = itemWidth;
			mainLayout.setLayoutParams(lp);
		}
	}

	/**
	 * 아이템 클릭 리스너
	 */
	public interface VideoSelectListener {
		/**
		 * item is the VideoItem bound at that position; its selected flag is unchanged when this
		 * is called.
		 */
		public void onItemClick(View view, int position, VideoItem item);
	}

	/**
	 * 비디오 선택 아이템
	 */
	public static class VideoItem {
		public String imageUrl;
		/**
		 * Chooses which cover bindItem draws; the field is public and mutable, so a change shows
		 * only after the row is bound again.
		 */
		public boolean selected;

		public VideoItem(String imageUrl, boolean selected) {
			this.imageUrl = imageUrl;
			this.selected = selected;
		}

	}
}
