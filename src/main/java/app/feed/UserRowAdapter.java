/*
 * Shows users as a horizontal strip of avatar and nickname rows, built on ParallaxRecyclerAdapter.
 * ChallengerAdapter creates it with its own users list by reference, so counts and binds read that
 * shared list and ChallengerAdapter.setUsers drives the refreshes. onCreateViewHolder builds a
 * UserRowHolder, onBindViewHolder fetches the user at the position and hands it to bindUser, and
 * taps go to an optional UserClickListener.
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
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UserRowAdapter extends ParallaxRecyclerAdapter {

	private Context context;
	/**
	 * Held by reference, not copied; the owner changes it in place and then notifies this adapter.
	 */
	private ArrayList<UserInfo> users;
	private UserClickListener listener;

	public UserRowAdapter(Context context, ArrayList<UserInfo> items) {
		super(items);
		this.context = context;
		users = items;
		int itemWidth = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(this.context, 18.0)) * 7 / 10;

		// display options
		new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.bg_loading_image)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	/**
	 * The row count is the size of the shared list; the adapter argument is not used.
	 */
	@Override
	public int getItemCount(ParallaxRecyclerAdapter adapter) {
		return users.size();
	}

	private void bindUser(final int position, final UserInfo item, final UserRowHolder holder) {
		// Marks the holder non-recyclable, so its row view is not reused for another position.
		holder.setIsRecyclable(false);
		// A null or empty avatar URL falls back to the fixed default image; any other URL, even
		// one ending in "null", is loaded as given. Both are resized to 100x100.
		if(!TextUtils.isEmpty(item.getProfile_img())) {
			Glide.with(context).load(item.getProfile_img()).apply(new RequestOptions().override(100, 100)).into(holder.avatar);
		} else {
			Glide.with(context).load("https://cdn.imagehost.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(holder.avatar);
		}
		holder.nickname.setText(item.getNickname());

		// The first row gets a 21dp left inset and the last a 21dp right inset after a 15dp left
		// one; middle rows get 15dp left. Every row has 10dp top and no bottom. With one user the
		// position 0 branch wins.
		if(position == 0) {
			holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 21.0), CommonUtils.dpToPx(context, 10.0), 0, 0);
		} else if(position == users.size()-1) {
			holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 15.0), CommonUtils.dpToPx(context, 10.0), CommonUtils.dpToPx(context, 21.0), 0);
		} else {
			holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 15.0), CommonUtils.dpToPx(context, 10.0), 0, 0);
		}

		// The listener field is read at tap time; position and item are those captured at bind.
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null) {
					listener.onUserClick(view, position, item);
				}
			}
		});
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter adapter, int position) {
		UserInfo value = users.get(position);
		// The cast holds because onCreateViewHolder only creates UserRowHolder.
		UserRowHolder holder = (UserRowHolder)viewHolder;
		bindUser(position, value, holder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_newchallenger_top_row, parent, false);
		// Return a new holder instance
		UserRowHolder viewHolder = new UserRowHolder(itemView);
		return viewHolder;
	}

	public void setListener(UserClickListener listener) {
		this.listener = listener;
	}

	// Provide a direct reference to each of the views within a data item
	// Used to cache the views within the item layout for fast access
	class UserRowHolder extends RecyclerView.ViewHolder {

		/**
		 * Target of both the padding and the click listener.
		 */
		LinearLayout rootLayout;
		ImageView avatar;
		TextView nickname;

		public UserRowHolder(View view) {
			super(view);
			avatar = (ImageView) view.findViewById(R.id.iv_img);
			nickname = (TextView) view.findViewById(R.id.tv_nickname);
			rootLayout = (LinearLayout) view.findViewById(R.id.layout_root);
		}
	}

	/**
	 * 아이템 클릭 리스너
	 */
	public interface UserClickListener {
		/**
		 * position is the index in this strip; ChallengerAdapter drops it when forwarding.
		 */
		public void onUserClick(View view, int position, UserInfo user);
	}
}
