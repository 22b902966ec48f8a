/*
 * Shows a mixed list of BaseData items as two kinds of rows. FollowInfo entries become user rows
 * with a name, "@" id, avatar and country flag. Every other entry is cast to SearchTagInfo and
 * shown as a "#" tag with a comma-formatted count. getItemViewType returns 1 or 2 by that type
 * test, onCreateViewHolder inflates the matching layout, and onBindViewHolder uses the same test
 * to choose bindFollow or bindTag. Tapping a row reports its position and item through
 * ItemClickListener.
 */
package app.feed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.FollowInfo;
import com.britevia.amazer.data.SearchTagInfo;
import com.sithagi.countrycodepicker.CountryFinder;

import java.util.List;

public class TagFollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	Activity activity;
	List<BaseData> items;
	ItemClickListener listener;
	public interface ItemClickListener {
		void onItemClick(int position, BaseData data);
	}
	public TagFollowAdapter(Activity activity, List<BaseData> items) {
		super();
		this.activity = activity;
		this.items = items;
	}

	public void setListener(TagFollowAdapter.ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Anything that is not a FollowInfo, null included, gets type 2. A null entry therefore
		// reaches bindTag, where the cast succeeds and the null check returns early.
		return items.get(position) instanceof FollowInfo ? 1 : 2;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(getItemViewType(position) == 1) {
			bindFollow((FollowViewHolder) holder, position);
		}
		else {
			bindTag((TagViewHolder) holder, position);
		}
	}

	private void bindTag(TagViewHolder holder, final int position){
		final SearchTagInfo col = (SearchTagInfo) items.get(position);
		if (col == null) {
			// A null entry leaves the holder showing whatever it was last bound to, with its old
			// click listener.
			return;
		}

		holder.titleView.setText("#" + col.getTag());
		holder.countView.setText(String.format(activity.getString(R.string.search_tab_tag_count), CommonUtils.formatWithCommas("" + col.getCount())));

		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onItemClick(position, col);
				}
			}
		});
	}

	private void bindFollow(FollowViewHolder holder, final int position){
		final FollowInfo col = (FollowInfo) items.get(position);
		if (col == null) {
			return;
		}

		// Only the last row also gets 11 dp of bottom padding; every row gets 11 dp on top.
		if(position == items.size()-1) {
			holder.rootLayout.setPadding(0, CommonUtils.dpToPx(activity, 11.0), 0, CommonUtils.dpToPx(activity, 11.0));
		}
		else {
			holder.rootLayout.setPadding(0, CommonUtils.dpToPx(activity, 11.0), 0, 0);
		}

		holder.nameView.setText(col.getName());
		holder.handleView.setText("@" + col.getId());

		// A null or empty profile URL falls back to a fixed default image. Both loads are resized
		// to 100x100 pixels.
		if (!TextUtils.isEmpty(col.getProfileImgUrl())) {

			Glide.with(activity).load(col.getProfileImgUrl())
					.apply(new RequestOptions().override(100, 100))
					.into(holder.avatarView);
		} else {
			Glide.with(activity).load("https://cdn.app.example/up/default.png")
					.apply(new RequestOptions().override(100, 100))
					.into(holder.avatarView);
		}

		// The flag drawable is looked up from the country value on every bind.
		holder.flagView.setImageDrawable(CountryFinder.getFlagDrawable(activity, col.getCountry()));

		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					// The position passed on is the one captured at bind time.
					listener.onItemClick(position, col);
				}
			}
		});
	}


	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Must stay in step with getItemViewType: 1 inflates the follow layout, and any other
		// value inflates the tag layout.
		if(viewType == 1) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_follow_user, parent, false);
			return new FollowViewHolder(v, viewType);
		}
		else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_child_tag, parent, false);
			return new TagViewHolder(v, viewType);
		}
	}

	class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		LinearLayout rootLayout;
		TextView titleView, countView;

		public TagViewHolder(@NonNull View itemView, int viewType) {
			super(itemView);
			rootLayout = (LinearLayout) itemView.findViewById(R.id.layout_root);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			countView = (TextView) itemView.findViewById(R.id.tv_count);
			// A white background is set once, when the holder is created, not on each bind.
			rootLayout.setBackgroundColor(0xffffffff);
		}

		@Override
		public void onClick(View view) {
		}
	}

	class FollowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		LinearLayout rootLayout;
		ImageView avatarView;
		ImageView flagView;
		TextView handleView;
		TextView nameView;

		public FollowViewHolder(@NonNull View itemView, int viewType) {
			super(itemView);
			rootLayout = (LinearLayout) itemView.findViewById(R.id.layout_root);
			avatarView = (ImageView) itemView.findViewById(R.id.iv_img);
			flagView = (ImageView) itemView.findViewById(R.id.iv_country);
			handleView = (TextView) itemView.findViewById(R.id.tv_tag);
			nameView = (TextView) itemView.findViewById(R.id.tv_name);

			rootLayout.setBackgroundColor(0xffffffff);
		}

		@Override
		public void onClick(View view) {
		}
	}
}
