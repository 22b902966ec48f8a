/*
 * Lays out a capped list of media entries as square-ish tiles in a virtual layout, so a post's
 * images form a grid pattern set by how many there are. getItemCount shows at most maxVisible
 * entries. onBindViewHolder picks each tile's width and height from the screen width, the total
 * entry count and the tile's position, then writes them as layout params for the layout manager.
 * It also loads the picture, or a video's cover, through Glide behind a random colour placeholder.
 * The last visible tile shows a "+N" count of hidden entries, and clicks report the position to
 * the listener set with setItemClickListener.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.VirtualLayoutAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.data.retrofit.IdolFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImageAdapter extends VirtualLayoutAdapter<ImageAdapter.ImageViewHolder> {
	private Context context;
	/**
	 * Pixel gap written as right and bottom margins, only in the three- and six-tile patterns.
	 */
	private int margin;

	private List<IdolFileInfo> items = new ArrayList<>();

	private ImageMultiLayout.OnItemClickListener itemClickListener;

	/**
	 * Cap on shown tiles; when the list is longer, this cap, not the list size, picks the layout
	 * pattern.
	 */
	private int maxVisible;
	/**
	 * One of these is chosen at random for each bind as the image placeholder.
	 */
	private final ColorDrawable[] placeholderColors = new ColorDrawable[]{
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
			new ColorDrawable(Color.parseColor("#BEBFAA"))
	};


	public ImageAdapter(@NonNull VirtualLayoutManager layoutManager, Context context, int margin, int maxVisible) {
		super(layoutManager);
		this.context = context;
		this.margin = margin;
		this.maxVisible = maxVisible;
	}


	public void setItems(List<IdolFileInfo> pathList, int maxCount) {
		// The caller's list is kept by reference, so later changes to it show up on the next bind.
		items = pathList;

		notifyDataSetChanged();
	}

	public List<IdolFileInfo> getItems() {
		return items;
	}

	public ColorDrawable randomPlaceholder() {
		// A fresh Random on each call; the index always falls in 0 to length-1.
		int index = new Random().nextInt(placeholderColors.length);
		return placeholderColors[index];
	}

	@Override
	public void onBindViewHolder(final ImageViewHolder holder, final int position) {

		VirtualLayoutManager.LayoutParams layoutParams = new VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// size is the full list size, not the capped count: 10 entries with maxVisible 4 fail
		// every size test but match the four-tile branch through size > maxVisible.
		int size = items.size();
		int width = CommonUtils.getScreenWidth(context);
		int height;
		// A single entry fills the screen width as a square.
		if (size == 1) {
			height = width;
		} else if (size == 2 || size > maxVisible && maxVisible == 2) {
			width = width / 2;
			height = width;
		} else if (size == 3 || size > maxVisible && maxVisible == 3) {
			// large first item with two small items stacked beside it
			if (position == 0) {
				// With a 1080 px screen the large tile is 712 px (1080 * 0.66 truncated) and the
				// small ones are 356 px.
				width = (int) (width * 0.66);
				layoutParams.rightMargin = margin;
				layoutParams.bottomMargin = margin;
			} else {
				if (position == 1) {
					// Integer division: a margin of 5 gives 2 here.
					layoutParams.bottomMargin = margin / 2;
				} else if (position == 2) {
					layoutParams.bottomMargin = margin;
				}

				width = (int) (width * 0.33);
			}
			height = width;
		} else if (size == 4 || size > maxVisible && maxVisible == 4) {
			// first item keeps the full width at half height, the rest in thirds
			if (position == 0) {
				// The first tile spans the full width at half its height, for example 1080 by 540.
				height = (int) (width * 0.5);
			} else {
				width = (int) (width * 0.33);
				height = width;
			}
		} else if (size == 5 || size > maxVisible && maxVisible == 5) {
			// Two half-width tiles on top, then the rest in thirds.
			if (position == 0 || position == 1) {
				width = (int) (width * 0.5);
			} else {
				width = (int) (width * 0.33);
			}
			height = width;
		} else if (size == 6 || size > maxVisible && maxVisible == 6) {
			// Same pattern as three tiles; positions past 2 get thirds with no extra margin.
			if (position == 0) {
				width = (int) (width * 0.66);
				layoutParams.rightMargin = margin;
				layoutParams.bottomMargin = margin;
			} else {
				if (position == 1 || position == 2) {
					if (position == 1) {
						layoutParams.bottomMargin = margin / 2;
					} else {
						layoutParams.bottomMargin = margin;
					}
				}

				width = (int) (width * 0.33);
			}
			height = width;
		} else if (size == 7 || size > maxVisible && maxVisible == 7) {
			// first item keeps the full width at half height, the rest in thirds
			if (position == 0) {
				height = (int) (width * 0.5);
			} else {
				width = (int) (width * 0.33);
				height = width;
			}
		} else if ((size == 8 || size > maxVisible && maxVisible == 8) && (position == 0 || position == 1)) {
			width = (int) (width * 0.5);
			height = width;
		} else {
			width = (int) (width * 0.33);
			height = width;
		}

		layoutParams.width = width;
		layoutParams.height = height;
		holder.itemView.setLayoutParams(layoutParams);

		IdolFileInfo fileInfo = items.get(position);
		// Videos load their cover image instead of their path; the host is prefixed in both cases.
		String url = fileInfo.getHost() + (!"video".equals(fileInfo.getType()) ? fileInfo.getPath() : fileInfo.getCover_img());

		// The listener is read at click time, so setting it after binding still works; the
		// position is the one captured at bind.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position);
				}
			}
		});

		RequestOptions options = new RequestOptions()
										 .placeholder(randomPlaceholder());

		Glide.with(context)
				.load(url)
				.apply(options)
				.into(holder.image);


		if ("video".equals(fileInfo.getType())) {
			holder.playIcon.setVisibility(View.VISIBLE);
		} else {
			holder.playIcon.setVisibility(View.GONE);
		}

		// For example, 12 entries with maxVisible 9 put "+3" on position 8.
		if (position == maxVisible - 1 && items.size() > maxVisible) {
			holder.moreText.setVisibility(View.VISIBLE);
			holder.moreText.setText("+" + (items.size() - maxVisible));
		} else {
			holder.moreText.setVisibility(View.GONE);
		}
	}

	@Override
	public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent drops the XML root's layout params; onBindViewHolder
		// supplies them instead.
		return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.image_multi_item, null));
	}

	public void setItemClickListener(ImageMultiLayout.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getItemCount() {
		// Equals min(list size, maxVisible).
		return items.size() <= maxVisible ? items.size() : maxVisible;
	}

	class ImageViewHolder extends RecyclerView.ViewHolder {
		public ImageView image;
		public ImageView playIcon;
		public TextView moreText;

		public ImageViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.item_mulit_image);
			playIcon = (ImageView) itemView.findViewById(R.id.icon_play);
			moreText = (TextView) itemView.findViewById(R.id.text_more);
		}
	}
}
