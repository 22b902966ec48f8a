/*
 * Binds FollowInfo items to rows inflated from row_m_follow, each showing name, handle, avatar and
 * country flag, plus follow controls outside search mode. Every view type gets the same
 * FollowerViewHolder, and onBindViewHolders does all the filling. Two flags change the rows.
 * mIsSearchUser, set through setIsSearchUser, is read when holders are created and during binding;
 * it gives a white background and removes the follow icon. mIsFollowRecommend shows the id without
 * the "@" prefix. Row taps go to onUserClick and follow-icon taps go to onFollowClick on the
 * listener set through setCallback. Whether a user is followed is read from the item and is never
 * changed by the adapter.
 */
package com.britevia.amazer.ui.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.FollowInfo;
import com.britevia.amazer.ui.MainActivity;

import java.util.List;

public class FollowerListMAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    OnFollowerActionListener mCallback;

    /**
     * Drawable ids for the follow icon in its followed and not-followed states.
     */
    private int FOLLOW_BTN_ON = R.drawable.icon_activity_follow_on;
    private int FOLLOW_BTN_OFF = R.drawable.icon_activity_follow_off;

    List<FollowInfo> mItems;
    LinearLayoutManager layoutManager;
    Activity mContext;
    Fragment fragment;
    private RecyclerView mListView;
    /**
     * Image-loader display options built by the full constructor: memory caching, ARGB_8888
     * bitmaps and a loading placeholder. The one-argument constructor leaves these and the item
     * list null.
     */
    private DisplayImageOptions mDisplayImageOptions;
    private boolean mIsSearchUser;
    private boolean mIsFollowRecommend;
    /**
     * Must be called before the list creates its rows. Holders read the flag in their constructor
     * to set the white background, so holders created earlier keep their old background.
     */
    public void setIsSearchUser() {
        mIsSearchUser = true;
    }

    public FollowerListMAdapter(Activity context) {
        this.mContext = context;
    }

    public FollowerListMAdapter(Activity context, List<FollowInfo> posts, Fragment fragment, LinearLayoutManager layoutManager, RecyclerView listView) {
        this.mContext = context;
        this.fragment = fragment;
        this.mListView = listView;
        this.mItems = posts;
        this.layoutManager = layoutManager;

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.showImageOnLoading(R.drawable.bg_loading_image);
        mDisplayImageOptions = builder.build();

    }

    public FollowerListMAdapter(Activity context, List<FollowInfo> posts, LinearLayoutManager layoutManager, RecyclerView listView) {
        // Same as the full constructor, with no fragment.
        this(context, posts, null, layoutManager, listView);
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Each item's own type value becomes the view type. All types use the same layout, but
        // RecyclerView keeps a separate recycling pool for each distinct value.
        return mItems.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        onBindViewHolders((FollowerViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_follow, parent, false);
        return new FollowerViewHolder(v, viewType);
    }

    class BaseFollowerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout layoutRoot;
        ImageView avatarImage;
        ImageView countryFlag;
        ImageView followIcon;
        TextView followButton;
        TextView tagText;
        TextView nameText;

        public BaseFollowerViewHolder(View view, int viewType) {
            super(view);

            layoutRoot = (LinearLayout) view.findViewById(R.id.layout_root);
            avatarImage = (ImageView) view.findViewById(R.id.iv_img);
            countryFlag = (ImageView) view.findViewById(R.id.iv_country);
            followIcon = (ImageView) view.findViewById(R.id.iv_follow);
            followButton = (TextView) view.findViewById(R.id.btn_fallow);
            tagText = (TextView) view.findViewById(R.id.tv_tag);
            nameText = (TextView) view.findViewById(R.id.tv_name);

            // Checked only once, when the holder is created.
            if (mIsSearchUser) {//유저 검색 페이지에서만 사용됨.
                layoutRoot.setBackgroundColor(Color.WHITE);
            }
        }

        @Override
        public void onClick(View v) {
        }
    }

    class FollowerViewHolder extends BaseFollowerViewHolder {

        public FollowerViewHolder(View view, int viewType) {
            super(view, viewType);
        }
    }

    private void onBindViewHolders(FollowerViewHolder holder, final int position) {
        final FollowInfo data = mItems.get(position);
        if (data == null) return;

        // 15dp top padding on every row, plus 15dp bottom padding on the last row.
        if (position == (mItems.size() - 1)) {
            holder.layoutRoot.setPadding(0, CommonUtils.dpToPx(mContext, 15), 0, CommonUtils.dpToPx(mContext, 15));
        } else {
            holder.layoutRoot.setPadding(0, CommonUtils.dpToPx(mContext, 15), 0, 0);
        }

        holder.nameText.setText(data.getName());
        // Follow-recommend mode shows the bare id; otherwise the id is shown as a handle with a
        // leading "@".
        if (mIsFollowRecommend) {
            holder.tagText.setText(data.getId());
        } else {
            holder.tagText.setText("@" + data.getId());
        }

        if (!TextUtils.isEmpty(data.getProfileImgUrl())) {
            Glide.with(mContext).load(data.getProfileImgUrl()).apply(new RequestOptions().override(100, 100)).into(holder.avatarImage);
        } else {
            Glide.with(mContext).load("https://cdn.studio.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(holder.avatarImage);
        }

        holder.countryFlag.setImageDrawable(com.sithagi.countrycodepicker.CountryFinder.getFlagDrawable(mContext, data.getCountry()));

        // In search mode only a row click is wired, and follow state is not drawn.
        if (mIsSearchUser) {// 유저 검색 탭에서는 팔로우 아이콘 없음
            holder.followIcon.setVisibility(View.GONE);
            holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position >= 0 && mCallback != null) {

                        mCallback.onUserClick(position, data);
                    }
                }
            });

        } else {
            holder.followIcon.setVisibility(View.VISIBLE);
            holder.followButton.setVisibility(View.VISIBLE);
            // A value of 1 means followed. The button gets white text, the following label and the
            // "on" background, and the icon is hidden with INVISIBLE, which keeps its layout
            // space. Any other value shows the teal follow label, the "off" background and the
            // "off" icon.
            if (data.getIsFallow() == 1) {
                holder.followButton.setTextColor(Color.parseColor("#ffffff"));
                holder.followButton.setText(R.string.following);
                holder.followButton.setBackgroundResource(R.drawable.fallow_on_bg);
                holder.followIcon.setVisibility(View.INVISIBLE);
                holder.followIcon.setImageResource(FOLLOW_BTN_ON);
            } else {
                holder.followButton.setTextColor(Color.parseColor("#24aeab"));
                holder.followButton.setText(R.string.follow);
                holder.followButton.setBackgroundResource(R.drawable.fallow_off_bg);
                holder.followIcon.setImageResource(FOLLOW_BTN_OFF);
            }

            //본인은 버튼 안보이게
            if (MainActivity.userInfo != null && data.getId() != null
                    && data.getId().equals(MainActivity.userInfo.getId())) {

                // This check runs after the follow-state branch, so it overrides the visibility
                // set there. It applies only when the signed-in user is known and the row's id is
                // non-null and equal to that user's id.
                holder.followButton.setVisibility(View.GONE);
                holder.followIcon.setVisibility(View.GONE);
            }

            holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position >= 0 && mCallback != null) {

                        mCallback.onUserClick(position, data);
                    }
                }
            });

            // Unlike the row click, this one has no position check. The adapter does not change
            // the item's follow value, so the icon only changes after the item is updated and the
            // row is rebound.
            holder.followIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onFollowClick(position, data);

                    }
                }
            });

        }

    }

    public void setFollowButton(boolean isFilterListUI) {
        // Resets both icon ids to the same drawables they start with.
        FOLLOW_BTN_ON = R.drawable.icon_activity_follow_on;
        FOLLOW_BTN_OFF = R.drawable.icon_activity_follow_off;
    }

    public void setCallback(OnFollowerActionListener listener) {
        this.mCallback = listener;
    }

    /**
     * Applies to rows bound after the call.
     */
    public void setIsFollowRecommend(boolean isFollowRecommend) {
        mIsFollowRecommend = isFollowRecommend;
    }

    /**
     * 리스너
     */
    public interface OnFollowerActionListener {
        public abstract void onFollowClick(int pos, FollowInfo data);

        public abstract void onUserClick(int pos, FollowInfo data);
    }
}
