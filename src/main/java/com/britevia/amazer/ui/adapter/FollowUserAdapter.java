/*
 * Shows a mixed list of BaseData items in which FollowInfo entries become user rows and all other
 * entries become tag rows. getItemViewType picks the type from the item's class: 1 for users and 2
 * for the rest. onCreateViewHolder inflates the matching layout, and onBindViewHolder sends each
 * holder to the binder for its type. User rows show name, handle, avatar and country flag. Tag
 * rows show the tag and its formatted count. Both kinds of row report taps through one
 * OnFollowUserSelectListener callback, which receives the position and the raw BaseData item.
 */
package com.britevia.amazer.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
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
import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.FollowInfo;
import com.britevia.amazer.data.SearchTagInfo;

import java.util.List;

public class FollowUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    OnFollowUserSelectListener mCallback;

    Activity mContext;
    List<BaseData> mItems;

    public FollowUserAdapter(Activity context, List<BaseData> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for FollowInfo, 2 for anything else, including a null element, since instanceof
        // is false for null.
        if (mItems.get(position) instanceof FollowInfo) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // The type is worked out again from the same item, so the cast matches the holder that
        // onCreateViewHolder built for that type.
        if (getItemViewType(position) == 1) {
            onBindUserViewHolders((UserViewHolder) viewHolder, position);
        } else {
            onBindTagViewHolders((TagViewHolder) viewHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_follow_user, parent, false);
            return new UserViewHolder(v, viewType);
        } else {

            // Any view type other than 1 gets the tag layout.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_child_tag, parent, false);
            return new TagViewHolder(v, viewType);
        }
    }

    class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout layoutRoot;

        TextView titleText;
        TextView countText;

        public TagViewHolder(View view, int viewType) {
            super(view);

            layoutRoot = (LinearLayout) view.findViewById(R.id.layout_root);

            titleText = view.findViewById(R.id.tv_title);
            countText = view.findViewById(R.id.tv_count);
            layoutRoot.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onClick(View v) {
        }
    }

    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout layoutRoot;

        ImageView countryFlag;
        ImageView avatarImage;
        TextView tagText;
        TextView nameText;

        public UserViewHolder(View view, int viewType) {
            super(view);

            layoutRoot = (LinearLayout) view.findViewById(R.id.layout_root);

            avatarImage = (ImageView) view.findViewById(R.id.iv_img);
            countryFlag = (ImageView) view.findViewById(R.id.iv_country);
            tagText = (TextView) view.findViewById(R.id.tv_tag);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            // The background is set once when the holder is created, not on each bind.
            layoutRoot.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * 사용자 뷰타입 셋팅
     *
     * @param holder
     * @param position
     */
    private void onBindUserViewHolders(UserViewHolder holder, final int position) {
        // Only reached for items that passed the instanceof test in getItemViewType, so the cast
        // cannot fail here.
        final FollowInfo data = (FollowInfo) mItems.get(position);
        if (data == null) return;

        // Every user row gets 11dp top padding. Only the last one also gets 11dp bottom padding,
        // which closes the list.
        if (position == (mItems.size() - 1)) {
            holder.layoutRoot.setPadding(0, CommonUtils.dpToPx(mContext, 11), 0, CommonUtils.dpToPx(mContext, 11));
        } else {
            holder.layoutRoot.setPadding(0, CommonUtils.dpToPx(mContext, 11), 0, 0);
        }

        holder.nameText.setText(data.getName());
        holder.tagText.setText("@" + data.getId());

        // Glide is used for both a real profile URL and the fixed default image, and both are
        // decoded at 100x100 pixels.
        if (!TextUtils.isEmpty(data.getProfileImgUrl())) {
            Glide.with(mContext).load(data.getProfileImgUrl()).apply(new RequestOptions().override(100, 100)).into(holder.avatarImage);
        } else {
            Glide.with(mContext).load("https://cdn.studio.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(holder.avatarImage);
        }

        // The flag drawable is looked up from the item's country value through the country-code
        // picker library.
        holder.countryFlag.setImageDrawable(com.sithagi.countrycodepicker.CountryFinder.getFlagDrawable(mContext, data.getCountry()));

        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position >= 0 && mCallback != null) {

                    mCallback.onFollowUserSelected(position, data);
                }
            }
        });

    }

    /**
     * 태그 뷰타입 셋팅
     *
     * @param holder
     * @param position
     */
    private void onBindTagViewHolders(TagViewHolder holder, final int position) {

        final SearchTagInfo data = (SearchTagInfo) mItems.get(position);
        // A null list element is typed 2 in getItemViewType, so nulls reach this binder and return
        // here, leaving the row unbound.
        if (data == null) return;

        holder.titleText.setText("#" + data.getTag());
        // The count is turned into a string, passed through CommonUtils.formatWithCommas, and then
        // placed into the search_tab_tag_count format string.
        holder.countText.setText(String.format(mContext.getString(R.string.search_tab_tag_count), CommonUtils.formatWithCommas(data.getCount() + "")));

        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position >= 0 && mCallback != null) {

                    // Tag rows use the same callback as user rows, so the listener has to check
                    // the BaseData subtype to tell a tag from a user.
                    mCallback.onFollowUserSelected(position, data);
                }
            }
        });
    }

    public void setCallback(OnFollowUserSelectListener listener) {
        this.mCallback = listener;
    }

    /**
     * 리스너
     */
    public interface OnFollowUserSelectListener {
        /**
         * data is a FollowInfo for user rows and a SearchTagInfo for tag rows.
         */
        public abstract void onFollowUserSelected(int pos, BaseData data);
    }
}
