/*
 * Binds FollowInfo entries into rows showing name, id, profile picture and country flag, with an
 * optional follow control. Every view type inflates the same row layout. bindFollowItem styles
 * each row from the item's follow flag, hides the controls on the logged-in user's own row, and
 * routes row taps and follow-icon taps to the FollowActionListener set through setActionListener.
 * Tapping the icon for an unfollowed user also starts a follow request, updates the item in place,
 * broadcasts the change locally and asks MissionManager about a reward.
 */
package app.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import app.model.Challenge;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.data.FollowInfo;
import com.britevia.amazer.network.request.FollowRequest;
import com.britevia.amazer.ui.MainActivity;
import com.sithagi.countrycodepicker.CountryFinder;

import java.util.List;

public class FollowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Activity activity;
	List<FollowInfo> followList;
	private boolean showRawId;

	/**
	 * Read at bind time and when each holder is built. When true, rows lose the follow icon and
	 * only report row taps.
	 */
	private boolean hideFollowButton;
	/**
	 * Drawables for the follow icon in its followed and unfollowed states; resetFollowIcons
	 * restores these defaults.
	 */
	private int followIconOn = R.drawable.icon_activity_follow_on;
	private int followIconOff = R.drawable.icon_activity_follow_off;



	FollowActionListener listener;

	public interface FollowActionListener {
		public void onItemClicked(int position, FollowInfo info);
		public void onFollowClicked(int position, FollowInfo info);
	}

	public FollowListAdapter(Activity activity, List<FollowInfo> followList, Fragment fragment, LinearLayoutManager linearLayoutManager, RecyclerView recyclerView) {
		this.activity = activity;
		this.followList = followList;

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.bg_loading_image);
		builder.build();
	}

    public void setActionListener(FollowActionListener listener) {
		this.listener = listener;
    }

	@Override
	public int getItemViewType(int position) {
		FollowInfo info = followList.get(position);
		// A null entry falls back to the base view type instead of being dereferenced. Otherwise
		// the item's own type is used, though onCreateViewHolder inflates the same layout for
		// every type.
		if (info == null) return super.getItemViewType(position);
		return info.getType();
	}

	@Override
	public int getItemCount() {
		if (followList == null) return 0;
		return followList.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;

		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_follow, parent, false);
		// The view type is handed to the holder constructor along with the inflated row.
		viewHolder = new FollowViewHolder(row, viewType);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindFollowItem((FollowViewHolder) holder, position);
	}

	private void bindFollowItem(FollowViewHolder holder, final int position) {
		final FollowInfo item = followList.get(position);
		// Null entries get nothing bound.
		if (item == null) {
			return;
		}

		// Every row gets 15dp of top padding; only the last row also gets 15dp underneath.
		if (position == followList.size()-1) {
			holder.rootLayout.setPadding(0, CommonUtils.dpToPx(activity, 15.0), 0,
					CommonUtils.dpToPx(activity, 15.0));
		} else {
			holder.rootLayout.setPadding(0, CommonUtils.dpToPx(activity, 15.0), 0, 0);
		}

		holder.nameText.setText(item.getName());

		if (showRawId) {
			holder.idText.setText(item.getId());
		} else {
			holder.idText.setText("@" + item.getId());
		}
		// Both branches load at an override size of 100x100. An empty URL loads a fixed default
		// picture instead.
		if (!TextUtils.isEmpty(item.getProfileImgUrl())) {
			Glide.with(activity).load(item.getProfileImgUrl())
					.apply(new RequestOptions().override(100, 100))
					.into(holder.profileImage);
		} else {
			Glide.with(activity).load("https://cdn.example/up/default.png")
					.apply(new RequestOptions().override(100, 100))
					.into(holder.profileImage);
		}

		Drawable flagDrawable = CountryFinder.getFlagDrawable(activity, item.getCountry());

		holder.flagImage.setImageDrawable(flagDrawable);

		// In hidden mode the icon goes away and only row taps reach the listener.
		if (hideFollowButton) {
			holder.followIcon.setVisibility(View.GONE);
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClicked(position, item);
					}
				}
			});
		} else {
			holder.followIcon.setVisibility(View.VISIBLE);
			holder.followLabel.setVisibility(View.VISIBLE);

			// A flag of 1 means followed: the label shows the following text and style, and the
			// icon is kept invisible. Any other value shows the follow style with the off icon
			// visible.
			if (item.getIsFallow() == 1) {
				holder.followLabel.setTextColor(Color.parseColor("#ffffff"));
				holder.followLabel.setText(R.string.following);
				holder.followLabel.setBackgroundResource(R.drawable.fallow_on_bg);
				holder.followIcon.setVisibility(View.INVISIBLE);
				holder.followIcon.setImageResource(followIconOn);
			} else {
				holder.followLabel.setTextColor(Color.parseColor("#24aeab"));
				holder.followLabel.setText(R.string.follow);
				holder.followLabel.setBackgroundResource(R.drawable.fallow_off_bg);
				holder.followIcon.setImageResource(followIconOff);
			}

			// The logged-in user's own row shows no follow controls
			if(MainActivity.userInfo != null && item.getId() != null) {
                // Matches by id string. The label and icon are hidden after being made visible
                // above, so this check must come after the follow styling.
                if(item.getId().equals(MainActivity.userInfo.getId())) {
                    holder.followLabel.setVisibility(View.GONE);
                    holder.followIcon.setVisibility(View.GONE);
                }
            }

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClicked(position, item);
					}
				}
			});

			holder.followIcon.setOnClickListener(new View.OnClickListener() {
				// Debounce state kept per listener instance. Starting at -1 lets the first tap
				// through. For example, after a tap at 5000 ms, one at 5600 ms is dropped since
				// 5000 >= 4600, while one at 6100 ms passes.
				long lastClickTime = -1;

				@Override
				public void onClick(View v) {

					if (lastClickTime >= (System.currentTimeMillis() - 1000)) return;
					lastClickTime = System.currentTimeMillis();
					// The timestamp is recorded before the guest check, so a blocked guest tap
					// still opens a fresh 1000 ms window.
					if (CommonUtils.showGuestPopup(activity)) return;

					// Only an unfollowed user triggers the request; when already following, only
					// the listener below is told.
					if (item.getIsFallow() != 1) {
						new FollowRequest(activity, "" + item.getUser_idx()).execute(activity);
						// The item is marked followed right after the request is started, without
						// waiting for its result. The icon is then handed to
						// CommonUtils.fadeOutView with the in-progress drawable and INVISIBLE as
						// its end state.
						item.setIsFallow(1);
						CommonUtils.fadeOutView(holder.followIcon, R.drawable.icon_activity_follow_ing, View.INVISIBLE);

						// Other local receivers learn of the follow through this action, with
						// followyn set to Y and the user index passed as text.
						Intent intent = new Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED");
						intent.putExtra("followyn", "Y");
						intent.putExtra("userIdx", "" + item.getUser_idx());
						LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);


						// Asks MissionManager to check reward 6. The completion screen is shown
						// only when the callback reports completion, and failure does nothing.
						MissionManager.getInstance(activity).checkReward(6, new MissionManager.MissionRewardCallback() {
							@Override
							public void onSuccess(boolean isComplete, Challenge challenge) {

								if (isComplete) {
									CommonUtils.startMissionComplete(activity, challenge.getTitle(), challenge.getSuccess_message());
								}
							}

							@Override
							public void onFail() {

							}
						});
					}

					// Called for every accepted tap, followed or not, after any follow work above.
					if (listener != null) {
						listener.onFollowClicked(position, item);
					}
				}
			});
		}
	}

	/**
	 * Restores both icon fields to their starting drawables; rows pick them up on their next bind.
	 */
	public void resetFollowIcons(boolean isBgBlack) {
			followIconOn = R.drawable.icon_activity_follow_on;
			followIconOff = R.drawable.icon_activity_follow_off;
	}


	class FollowViewHolder extends FollowBaseViewHolder {
		public FollowViewHolder(View v, int cellType) {
			super(v, cellType);
		}
	}

	class FollowBaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView profileImage;
		ImageView flagImage;
		ImageView followIcon;
		TextView nameText;
		TextView idText;
		TextView followLabel;
		LinearLayout rootLayout;

		public FollowBaseViewHolder(View v, int cellType) {
			super(v);

			this.rootLayout = (LinearLayout) v.findViewById(R.id.layout_root);

			this.profileImage = (ImageView) v.findViewById(R.id.iv_img);
			this.flagImage = (ImageView) v.findViewById(R.id.iv_country);
			this.followIcon = (ImageView) v.findViewById(R.id.iv_follow);
			this.followLabel = (TextView) v.findViewById(R.id.btn_fallow);
			this.idText = (TextView) v.findViewById(R.id.tv_tag);
			this.nameText = (TextView) v.findViewById(R.id.tv_name);

			// hideFollowButton is sampled once here, so a holder built before the flag changes
			// keeps its old background.
			if (hideFollowButton) {
				rootLayout.setBackgroundColor(Color.WHITE);
			}
		}

		@Override
		public void onClick(View v) {

		}
	}
}
