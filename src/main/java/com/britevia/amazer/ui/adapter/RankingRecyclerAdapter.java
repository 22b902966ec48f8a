/*
 * Binds each RankingInfo to a row with its rank, name, win count, win percentage and a 100x100
 * avatar, and opens the player's profile when the name is tapped. When an item has no name, the
 * row shows blank text and sends an HttpApiGetUser request for that id. The nickname that comes
 * back is stored on the item, so later binds skip the request. A tag on the name view ensures a
 * late response only writes into a row that still shows the same item.
 */
package com.britevia.amazer.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.Request;
import com.britevia.amazer.network.Response;
import com.britevia.amazer.network.request.HttpApiGetUser;

import java.util.ArrayList;

public class RankingRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Context mContext;
	private ArrayList<RankingInfo> mItems = null;
	private OnItemClickListener clickListener;

	public RankingRecyclerAdapter(Activity context, ArrayList<RankingInfo> items) {
		mContext = context;
		mItems = items;
	}
	
	private void goBindView(int position, final RankingInfo item, RankingViewHolder holder) {
		holder.rankText.setText(item.getRank() + "");

		// Tags the name view with this item so the response callback below can tell whether the
		// row still belongs to it.
		holder.nameText.setTag(item);
		if (TextUtils.isEmpty(item.getName())) {
			// Clears the text first, so a reused row does not show the previous item's name while
			// the request is in flight.
			holder.nameText.setText("");
			new HttpApiGetUser(mContext, item.getId())
					.setOnHttpResponseListener(new Response.OnHttpResponseListener<UserInfo>() {
						@Override
						public void onHttpResponse(Request<?> request, UserInfo result) {
							if (result != null) {
								// Writes the nickname back into the item, so the next bind of this
								// item takes the else branch and sends no request.
								item.setName(result.getNickname());
								// This is an identity check: if the holder was rebound to another
								// item before the response arrived, the tag differs and the text
								// is left alone.
								if (holder.nameText.getTag() == item) {
									holder.nameText.setText(item.getName());
								}
							}
						}
					})
					.send(mContext);
		} else {
			holder.nameText.setText(item.getName());
		}
		
		// A new listener is set on every bind, replacing the one from the holder's earlier item.
		holder.nameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.goProfile(mContext, item.getId());
			}
		});
		holder.winText.setText(CommonUtils.formatWithCommas(item.getWin() + ""));
		// For example, a percentage of 42 shows as "42%".
		holder.percentageText.setText(item.getPercentage() + "%");
		
		// An empty URL, or one ending in "null", falls back to the default avatar; both paths
		// request a 100x100 image.
		if (!TextUtils.isEmpty(item.getImgUrl()) && !item.getImgUrl().endsWith("null")) {
			Glide.with(mContext)
					.load(item.getImgUrl())
					.apply(new RequestOptions().override(100, 100))
					.into(holder.imageView);
		} else {
			Glide.with(mContext)
					.load("https://cdn.app.example/up/default.png")
					.apply(new RequestOptions().override(100, 100))
					.into(holder.imageView);
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so no rows are requested.
		return (null == mItems) ? 0 : mItems.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final RankingInfo feedListItem = mItems.get(position);
		// This cast holds because onCreateViewHolder only ever creates RankingViewHolder.
		RankingViewHolder rankingHolder = (RankingViewHolder) holder;
		goBindView(position, feedListItem, rankingHolder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Passing the parent with attachToRoot false gives the row the parent's layout params,
		// while RecyclerView adds the view itself.
		View rankingView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_ranking, viewGroup, false);
		return new RankingViewHolder(rankingView);
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.clickListener = itemClickListener;
	}

	public interface OnItemClickListener {

	}

	/**
	 * 랭킹
	 */
	class RankingViewHolder extends RecyclerView.ViewHolder {
		TextView rankText;
		TextView nameText;
		TextView winText;
		TextView winDescText;
		TextView percentageText;
		TextView percentageDescText;
		ImageView imageView;
		
		/**
		 * Looks up each child view once per holder, so binding does not repeat findViewById.
		 */
		public RankingViewHolder(View itemView) {
			super(itemView);
			rankText = (TextView) itemView.findViewById(R.id.tv_ranking);
			nameText = (TextView) itemView.findViewById(R.id.tv_name);
			winText = (TextView) itemView.findViewById(R.id.tv_win);
			winDescText = (TextView) itemView.findViewById(R.id.tv_win_desc);
			percentageText = (TextView) itemView.findViewById(R.id.tv_percentage);
			percentageDescText = (TextView) itemView.findViewById(R.id.tv_percentage_desc);
			imageView = (ImageView) itemView.findViewById(R.id.iv_image);
		}
	}

}
