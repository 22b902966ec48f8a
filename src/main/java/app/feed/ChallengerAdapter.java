/*
 * Lays out BattleItemInfo entries in a span grid where position 0 is a full-width header holding a
 * horizontal strip of users and each later position is an image tile whose size follows a
 * repeating cycle of eight. getItemViewType marks position 0 with type 88, and onCreateViewHolder
 * uses that to build a ChallengerTopHolder, whose constructor creates a UserRowAdapter over this
 * class's users list and stores it in childAdapter. setUsers refills that same list in place, then
 * notifies the child adapter and re-binds the remembered header so the strip and its visibility
 * follow the new data. Tile taps, overlay taps, long presses and user taps all go to one optional
 * ChallengerListener.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.twowayview.widget.SpannableGridLayoutManager;
import com.britevia.amazer.ui.MainActivity;

import java.util.ArrayList;
import java.util.Random;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ChallengerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private ArrayList<BattleItemInfo> battleItems;
	/**
	 * Owned here and given by reference to UserRowAdapter, so it is changed in place with clear
	 * and addAll rather than reassigned; a new list object would leave the strip showing the old
	 * one.
	 */
	private ArrayList<UserInfo> users = new ArrayList<>();
	/**
	 * Null until the first header holder is built; setUsers checks for that before notifying.
	 */
	private UserRowAdapter childAdapter;
	private ChallengerListener listener;
	/**
	 * The most recently created header holder, kept so setUsers can re-bind it directly.
	 */
	private ChallengerTopHolder headerHolder;
	private View headerView;

	public ChallengerAdapter(Activity context, ArrayList<BattleItemInfo> items) {
		this.context = context;
		battleItems = items;
		// display options
		new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	}

	@Override
	public int getItemCount() {
		// Counts every battle item, including the one at index 0 that sits under the header; an
		// empty list therefore shows no header at all.
		return battleItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		// 88 is this adapter's own tag for the header; other positions take the RecyclerView
		// default type, 0.
		if (position == 0) {
			return 88;
		}
		return super.getItemViewType(position);
	}

	public void setListener(ChallengerListener listener) {
		this.listener = listener;
	}

	public void setUsers(final ArrayList<UserInfo> items) {
		// Copying first keeps the data if the caller passes this same users list, which the clear
		// below would otherwise empty; null input just leaves the list empty.
		final ArrayList<UserInfo> source = items != null ? new ArrayList<>(items) : null;
		this.users.clear();
		if(source != null) {
			users.addAll(source);
		}
		// The child adapter reads the same list, so a data-set-changed notice is enough for it to
		// redraw.
		if(childAdapter != null) {
			childAdapter.notifyDataSetChanged();
		}
		// Re-binding the header updates its visibility from the new user count.
		if(headerHolder != null) {
			bindHeader(headerHolder);
		}
	}

	/**
	 * Returns the live list; callers that change it must refresh the views themselves.
	 */
	public ArrayList<UserInfo> getUsers() {
		return this.users;
	}

	public ColorDrawable randomColor() {
		// Picks one palette entry at random, with a new Random made on each call.
		Random ran = new Random();
		int index = ran.nextInt(colors.length);
		return colors[index];
	}

	private void bindHeader(final ChallengerTopHolder holder) {
		holder.setIsRecyclable(false);
		// The cast requires the RecyclerView to use SpannableGridLayoutManager; any other layout
		// manager makes it throw ClassCastException.
		SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
		// The header covers 15 rows by 30 columns; params are set again only when they differ,
		// which avoids a needless layout pass.
		if (lp.rowSpan != 15 || lp.colSpan != 30) {
			lp.rowSpan = 15;
			lp.colSpan = 30;
			holder.itemView.setLayoutParams(lp);
		}
		// The whole header is hidden when there are no users, so an empty strip is never shown.
		if (users == null || users.size() == 0) {
			holder.rootLayout.setVisibility(View.GONE);
		} else {
			holder.rootLayout.setVisibility(View.VISIBLE);
		}
	}

	private void bindChallenger(final int position, final BattleItemInfo item,  final ChallengerHolder holder) {

		holder.setIsRecyclable(false);

		// Defaults used when the checks below set nothing else.
		int rowSpan = 16;
		int colSpan = 10;
		SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
		// Tiles follow a cycle of eight counted from position 1: offsets 0 and 1 get 11 rows by 15
		// columns, offset 5 gets a large 16 by 20, and offsets 2, 3, 4, 6 and 7 get 8 by 10. For
		// example position 6 gives (6-1)%8 = 5, the large tile, and position 9 gives 0, an 11 by
		// 15 tile.
		if (position != 0) {
			switch ((position - 1) % 8) {
				case 0:
				case 1:
					rowSpan = 11;
					colSpan = 15;
					break;
				case 5:
					rowSpan = 16;
					colSpan = 20;
					break;
				case 2:
				case 3:
				case 4:
				case 6:
				case 7:
					rowSpan = 8;
					colSpan = 10;
					break;
				default:
					colSpan = 30;
					break;
			}
		} else {
			colSpan = 30;
		}

		// As with the header, params are written back only when a span changes.
		if (lp.rowSpan != rowSpan || lp.colSpan != colSpan) {
			lp.rowSpan = rowSpan;
			lp.colSpan = colSpan;
			holder.itemView.setLayoutParams(lp);
		}

		// A null or empty nickname clears the text, so no old value stays on the tile.
		if(!TextUtils.isEmpty(item.getNickname())) {
			holder.nickname.setText(item.getNickname());
		} else {
			holder.nickname.setText("");
		}

		// The placeholder colour is drawn at random on each bind, so a tile can show a different
		// colour when bound again.
		Glide.with(context).load(item.getStillcut())
				.apply(new RequestOptions().placeholder(randomColor()))
				.into(holder.image);

		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onItemClick(view, position, item);
				}
			}
		});

		// The overlay shows only for items flagged isEmpty; its tap listener is attached either
		// way and reports through onOverlapClick.
		if(item.isEmpty) {
			holder.overlap.setVisibility(View.VISIBLE);
		} else {
			holder.overlap.setVisibility(View.GONE);
		}
		holder.overlap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onOverlapClick(view, position, item);
				}
			}
		});

		// Long-press is wired only when MainActivity.userInfo has role 1; returning true consumes
		// the press so it is not also taken as a click.
		if(MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1) {
			holder.image.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (listener != null) {
						listener.onItemLongClick(view, position, item);
					}
					return true;
				}
			});
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The item is fetched for the header too, although bindHeader does not use it.
		BattleItemInfo challenger = battleItems.get(position);
		// Dispatch goes by holder class, which matches the type-88 split made in
		// onCreateViewHolder.
		if (holder instanceof ChallengerTopHolder) {
			bindHeader((ChallengerTopHolder) holder);
		} else {
			bindChallenger(position, challenger, (ChallengerHolder) holder);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A new header view and holder are created for every type-88 request. The fields keep
		// the most recently created one.
		if (viewType == 88) {
			headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_newchallenger_top, parent, false);
			headerHolder = new ChallengerTopHolder(headerView);
			return headerHolder;
		} else {
			// Every non-header type gets a tile; its span size is set later, at bind.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_newchallenger, parent, false);
			return new ChallengerHolder(view);
		}
	}

	// Provide a direct reference to each of the views within a data item
	// Used to cache the views within the item layout for fast access
	class ChallengerHolder extends RecyclerView.ViewHolder {

		ImageView image;
		ImageView overlap;
		TextView nickname;

		public ChallengerHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.iv_img);
			overlap = (ImageView) view.findViewById(R.id.iv_overlap);
			nickname = (TextView) view.findViewById(R.id.tv_nickname);
		}
	}

	class ChallengerTopHolder extends RecyclerView.ViewHolder {

		RecyclerView childList;
		/**
		 * The view that bindHeader hides when there are no users.
		 */
		LinearLayout rootLayout;

		public ChallengerTopHolder(View view) {
			super(view);

			rootLayout = (LinearLayout) view.findViewById(R.id.layout_root);

			LinearLayout layout_scrollview;
			layout_scrollview = (LinearLayout) view.findViewById(R.id.layout_scrollview);

			childList = (RecyclerView) view.findViewById(R.id.list_child);

			// set up the horizontal user list
			if (childList.getAdapter() == null) {
				childList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
				childList.setHasFixedSize(true);
				childAdapter = new UserRowAdapter(context, users);
				childList.setAdapter(childAdapter);
				// User taps are passed to the outer listener without the strip position.
				childAdapter.setListener(new UserRowAdapter.UserClickListener() {
					@Override
					public void onUserClick(View view, int position, UserInfo user) {
						if (listener != null) {
							listener.onUserClick(view, user);
						}
					}
				});
			}
		}
	}

	/**
	 * 아이템 클릭 리스너
	 */
	public interface ChallengerListener {
		/**
		 * onOverlapClick fires for taps on the overlay image, onItemClick for taps on the tile
		 * image.
		 */
		public void onOverlapClick(View view, int position, BattleItemInfo item);
		public void onItemClick(View view, int position, BattleItemInfo item);
		public void onItemLongClick(View view, int position, BattleItemInfo item);
		public void onUserClick(View view, UserInfo user);
	}

	/**
	 * Instance field initialisers run before the constructor body, so this palette is ready before
	 * randomColor can be called even though it is declared last.
	 */
	private final ColorDrawable[] colors = new ColorDrawable[] {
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
}
