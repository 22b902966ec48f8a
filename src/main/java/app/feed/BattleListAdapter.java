/*
 * Feeds a list of BattleItemInfo into a ParallaxRecyclerAdapter as image tiles. The constructor
 * fixes one tile height from the screen width, and onCreateViewHolder inflates a row and applies
 * that height to its image container. onBindViewHolder loads a thumbnail or still image with
 * Glide, wires the tap callback and sets the top padding. The adapter keeps the caller's list
 * reference and reads it on every count and bind.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;
import java.util.Random;

public class BattleListAdapter extends ParallaxRecyclerAdapter {
	private ArrayList<BattleItemInfo> recordingItems;
	private Context context;
	private OnBattleItemClickListener itemClickListener;
private int imageHeight;
	/**
	 * Extra top padding in pixels for the first three positions; it stays 0 until setTopPadding is
	 * called and only reaches rows bound after that call.
	 */
	private int topPadding;
	/**
	 * Thirteen shared placeholder drawables. randomPlaceholderColor picks one per load, so the
	 * same instance can back several rows at once.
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


	public BattleListAdapter(Context context, ArrayList<BattleItemInfo> items) {
		super(items);

		this.context = context;
		this.recordingItems = items;
		// Takes a third of the screen width minus a 2.2dp gap, then scales it by 1632/1194, with
		// integer math at each step. For example, width 1080 and a 6px gap give 1074/3 = 358, then
		// 358*1632/1194 = 489.
		imageHeight = ((CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(this.context, 2.2)) / 3) * 1632 / 1194;
	}


	public interface OnBattleItemClickListener {
		public void onItemClick(View v, int position, BattleItemInfo item);
	}

	@Override
	public int getItemCount(ParallaxRecyclerAdapter adapter) {
		return recordingItems.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter adapter, int position) {
		int type = getItemViewType(position);
		BattleItemInfo item = recordingItems.get(position);

		// The cast holds because onCreateViewHolder only creates BattleViewHolder instances.
		bindBattleItem(position, item, (BattleViewHolder) viewHolder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, ParallaxRecyclerAdapter adapter, int type) {
		View v = LayoutInflater.from(viewGroup.getContext()).
				inflate(R.layout.row_private_videolist, viewGroup, false);
		return new BattleViewHolder(v);
	}


	class BattleViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		FrameLayout imageContainer;
		LinearLayout rootLayout;

		public BattleViewHolder(View itemView) {
			super(itemView);

			imageView = (ImageView) itemView.findViewById(R.id.iv_img);
			ImageView privateImg = (ImageView) itemView.findViewById(R.id.iv_private);
			rootLayout = itemView.findViewById(R.id.layout_root);
			imageContainer = itemView.findViewById(R.id.layout_img);
			LinearLayout.LayoutParams pm = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
			// Every row's image container gets the height computed once in the constructor, so all
			// tiles are the same height whatever image loads into them.
			pm.height = imageHeight;
			imageContainer.setLayoutParams(pm);
		}
	}

	@Override
	public int getItemCount() {
		// Returns 0 when the list is null or empty; otherwise returns its size.
		if (recordingItems != null && recordingItems.size() > 0)
			return recordingItems.size();
		else return 0;
	}

	private void bindBattleItem(final int position, final BattleItemInfo item, BattleViewHolder holder) {
		// Marks this holder as not recyclable, so RecyclerView does not return it to the shared
		// pool for reuse at another position.
		holder.setIsRecyclable(false);
		String thumbImg = item.getThumbnail();
		// There are three cases. A URL ending in gif loads with a random placeholder. Any other
		// non-empty URL not ending in the text null loads with no placeholder. An empty or
		// null-ending thumbnail falls back to the item's still image with a placeholder. For
		// example, .../clip.gif takes the first branch and .../null the third.
		if (!TextUtils.isEmpty(thumbImg) && thumbImg.endsWith("gif")) {
			Glide.with(context).load(thumbImg)
					.apply(new RequestOptions().placeholder(randomPlaceholderColor()))
					.into(holder.imageView);
		} else if (!TextUtils.isEmpty(thumbImg) && !thumbImg.endsWith("null")) {

			Glide.with(context).load(thumbImg)
				.into(holder.imageView);
		} else {
			Glide.with(context).load(item.getStillcut())
					.apply(new RequestOptions().placeholder(randomPlaceholderColor()))
					.into(holder.imageView);
		}

		// Position and item are fixed at bind time, so the callback reports the position this row
		// was bound with.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, position, item);
				}
			}
		});


			// Positions 0, 1 and 2 get topPadding above them. All others are set to zero
			// explicitly, so a row never keeps padding from an earlier bind.
			if (position < 3) {
				holder.rootLayout.setPadding(0, topPadding, 0, 0);
			} else {
				holder.rootLayout.setPadding(0, 0, 0, 0);
			}


	}

	public ColorDrawable randomPlaceholderColor() {
		// Creates a new Random on each call. nextInt with the array length of 13 yields 0 to 12,
		// always a valid index.
		int index = new Random().nextInt(placeholderColors.length);
		return placeholderColors[index];
	}

	public void setOnItemClickListener(OnBattleItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setTopPadding(int p) {
		this.topPadding = p;
	}
}
