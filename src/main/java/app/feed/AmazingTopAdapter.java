/*
 * Shows a list of RefererUserInfo records as a horizontal ranked row of profile cards, built on
 * ParallaxRecyclerAdapter, whose adapter-argument versions of getItemCount, onCreateViewHolder and
 * onBindViewHolder this class fills in. onCreateViewHolder inflates a row and caches its views in
 * AmazingTopHolder. onBindViewHolder looks up the record at the position and hands it to bindItem,
 * which loads the avatar, writes name, formatted coin count and 1-based rank, and sets padding for
 * the row's place in the list. The items list is the same object given to the superclass
 * constructor, so both read whatever the caller puts in it. Clicks go to an optional
 * OnRankItemClickListener set through setClickListener.
 */
package app.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.retrofit.RefererUserInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AmazingTopAdapter extends ParallaxRecyclerAdapter {

	private Context context;
	/**
	 * Held by reference; getItemCount and the last-row padding check both read its size, so
	 * changes to the list show at the next bind.
	 */
	private ArrayList<RefererUserInfo> items;
	/**
	 * Optional; while null, taps on a row do nothing.
	 */
	private OnRankItemClickListener clickListener;

	public AmazingTopAdapter(Context context, ArrayList<RefererUserInfo> items) {
		super(items);
		this.context = context;
		this.items = items;
		int itemWidth = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(this.context, 18.0)) * 7 / 10;

		// display options
		new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.bg_loading_image)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	/**
	 * The row count comes straight from items; the adapter argument is not used.
	 */
	@Override
	public int getItemCount(ParallaxRecyclerAdapter adapter) {
		return items.size();
	}

	private void bindItem(final int position, final RefererUserInfo item, final AmazingTopHolder holder) {
		// Marks the holder non-recyclable, so RecyclerView does not hand this row view to another
		// position.
		holder.setIsRecyclable(false);
		// A non-empty URL that does not end with the text "null" is loaded as given; an empty or
		// null URL, or one ending in "null", falls back to the fixed default image. Every case is
		// resized to 100x100.
		if(!TextUtils.isEmpty(item.getProfile_img())) {
			if(!item.getProfile_img().endsWith("null")) {
				Glide.with(context).load(item.getProfile_img()).apply(new RequestOptions().override(100, 100)).into(holder.image);
			} else {
				Glide.with(context).load("https://cdn.imagehost.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(holder.image);
			}
		} else {
			Glide.with(context).load("https://cdn.imagehost.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(holder.image);
		}

		holder.nickname.setText(item.getUsername());
		// The coin count is turned into a string by concatenation before it is formatted.
		holder.amazing.setText(CommonUtils.formatWithCommas(""+item.getCoins()));
		// The rank shown is 1-based, so position 0 reads "1".
		holder.ranking.setText(""+(position+1));

		// Ranks 1 to 3 get their own badge backgrounds; resource id 0 removes the background, so
		// rank 4 and later show plain text.
		if(position+1 == 1) {
			holder.ranking.setBackgroundResource(R.drawable.video_amazing_1st);
		} else if(position+1 == 2) {
			holder.ranking.setBackgroundResource(R.drawable.video_amazing_2nd);
		} else if(position+1 == 3) {
			holder.ranking.setBackgroundResource(R.drawable.video_amazing_3rd);
		} else {
			holder.ranking.setBackgroundResource(0);
		}

		// The first row gets a 21dp left inset and the last row a 21dp right inset after a 15dp
		// left one; middle rows get 15dp left only, and every row has 10dp top and bottom. With a
		// single item the position 0 branch wins, so that row has no right inset.
		if(position == 0) {
			holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 21.0), CommonUtils.dpToPx(context, 10.0), 0, CommonUtils.dpToPx(context, 10.0));
		} else if(position == items.size()-1) {
			holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 15.0), CommonUtils.dpToPx(context, 10.0), CommonUtils.dpToPx(context, 21.0), CommonUtils.dpToPx(context, 10.0));
		} else {
			holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 15.0), CommonUtils.dpToPx(context, 10.0), 0, CommonUtils.dpToPx(context, 10.0));
		}

		// The listener field is read at tap time, so a listener set after binding still gets the
		// tap; position and item are the values captured at bind.
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(clickListener != null) {
					clickListener.onItemClick(view, position, item);
				}
			}
		});

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter adapter, int position) {
		RefererUserInfo value = items.get(position);
		AmazingTopHolder holder = (AmazingTopHolder)viewHolder;
		bindItem(position, value, holder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
		// Passing the parent with attachToRoot false gives the row its layout params without
		// adding it; RecyclerView attaches it itself.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_amazing_top_row, parent, false);
		// Return a new holder instance
		AmazingTopHolder viewHolder = new AmazingTopHolder(itemView);
		return viewHolder;
	}


	/**
	 * Replaces any earlier listener; null stops forwarding.
	 */
	public void setClickListener(OnRankItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	// Provide a direct reference to each of the views within a data item
	// Used to cache the views within the item layout for fast access
	class AmazingTopHolder extends RecyclerView.ViewHolder {

		/**
		 * Target of both the edge padding and the click listener set in bindItem.
		 */
		LinearLayout rootLayout;
		ImageView image;
		TextView amazing;
		TextView nickname;
		TextView ranking;

		public AmazingTopHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.iv_img);
			nickname = (TextView) view.findViewById(R.id.tv_nickname);
			amazing = (TextView) view.findViewById(R.id.tv_amazing);
			ranking = (TextView) view.findViewById(R.id.tv_ranking);
			rootLayout = (LinearLayout) view.findViewById(R.id.layout_root);
		}
	}


	/**
	 * 아이템 클릭 리스너
	 */
	public interface OnRankItemClickListener {
		/**
		 * position is the adapter position at bind time and user is the record that was shown
		 * there.
		 */
		public void onItemClick(View view, int position, RefererUserInfo user);
	}

}
