/*
 * Shows a fan ranking list built from three layouts: position 0 uses a single-ranker top layout,
 * position 1 is one row holding two ranker slots, and every later position uses a plain
 * single-ranker row. getItemViewType maps the position to a type code, and onCreateViewHolder
 * inflates the matching layout and holder. onBindViewHolder routes by holder class: single-ranker
 * holders go through onDateSet, and the shared row runs onDateSetTop2A3 once per slot. Avatar taps
 * reach the callback from setCallback, together with a slot number telling plain rows from the two
 * shared slots.
 */
package com.britevia.amazer.ui.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.MyFanRankingInfo;

import java.util.List;
import java.util.regex.Pattern;

public class MyFanRankingMAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private DisplayImageOptions mDisplayImageOptions;
    com.klinker.android.link_builder.Link mentions;

    Activity mContext;
    Fragment fragment;
    List<MyFanRankingInfo> mItems;
    /**
     * May be null; the click listeners check it each time they are tapped.
     */
    RankingClickListener mCallback;

    LinearLayoutManager layoutManager;
    private RecyclerView mListView;

    public interface RankingClickListener {
        void onRankingClick(int p, MyFanRankingInfo info, int rankType);
    }

    /**
     * Leaves the item list null, so getItemCount returns 0. The image options also stay null.
     */
    public MyFanRankingMAdapter(Activity context){
        mContext = context;
    }

    public MyFanRankingMAdapter(Activity context, List<MyFanRankingInfo> items, Fragment fragment, LinearLayoutManager layoutManager, RecyclerView listView) {
        mContext = context;
        this.fragment = fragment;
        mListView = listView;
        mItems = items;
        this.layoutManager = layoutManager;

        // Universal Image Loader settings for every avatar: cached in memory, 32-bit ARGB_8888
        // bitmaps, and a loading placeholder shown until the image arrives.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.showImageOnLoading(R.drawable.bg_loading_image);
        mDisplayImageOptions = builder.build();
        mentions = new com.klinker.android.link_builder.Link(Pattern.compile("#\\w{1,15}"));  // #tag (최대 15자)
        mentions.setTextColor(Color.parseColor("#00BCD4"));
        mentions.setUnderlined(false);
        mentions.setHighlightAlpha(0.0f);
    }

    /**
     * Same as the full constructor, with the fragment left null.
     */
    public MyFanRankingMAdapter(Activity context, List<MyFanRankingInfo> items, LinearLayoutManager layoutManager, RecyclerView listView) {
        this (context, items, null, layoutManager, listView);
    }

    private void onBindViewHolders(TopOneHolder holder, int position) {
        onDateSet(holder, position);
    }

    /**
     * The item at this position carries both the second and the third ranker. With no second
     * ranker both slots of the row are hidden.
     */
    private void onBindViewHolders(TopTwoHolder holder, int position) {
        MyFanRankingInfo info = mItems.get(position);
        if (info == null) return;

        if (info.getTop2Data() == null) {
            holder.layoutTop2.setVisibility(View.INVISIBLE);
            holder.layoutTop3.setVisibility(View.INVISIBLE);
            return;
        }

        // The second slot is filled whether or not a third ranker exists, so a row can show the
        // second slot alone.
        holder.layoutTop2.setVisibility(View.VISIBLE);
        onDateSetTop2A3(2, holder, position, info.getTop2Data());

        if (info.getTop3Data() == null) {
            // INVISIBLE, unlike GONE, keeps the empty slot's space in the row's layout.
            holder.layoutTop3.setVisibility(View.INVISIBLE);
        } else {
            holder.layoutTop3.setVisibility(View.VISIBLE);
            onDateSetTop2A3(3, holder, position, info.getTop3Data());
        }
    }

    private void onBindViewHolders(OtherRankHolder holder, int pos) {
        onDateSet(holder, pos);
    }

    /**
     * Each field is either filled or explicitly cleared, so a recycled row never shows the
     * previous ranker's name, avatar or flag.
     */
    private void onDateSet(final RankingBaseHolder holder, final int position) {
        final MyFanRankingInfo info = mItems.get(position);
        if (info == null) return;

        // 이름 설정
        if(!TextUtils.isEmpty(info.getName())) {
            holder.name.setText(info.getName());
        }
        else {
            holder.name.setText("");
        }

        // 포인트 설정
        holder.point.setText(CommonUtils.formatWithCommas(info.getCoin() + ""));

        // 프로필 이미지 설정
        if(!TextUtils.isEmpty(info.getProfileImgUrl())) {
            // An empty address clears the bitmap instead of loading, so a stale avatar cannot stay
            // on a recycled row.
            ImageLoader.getInstance().displayImage(info.getProfileImgUrl(), holder.image, mDisplayImageOptions);
        }
        else {
            holder.image.setImageBitmap(null);
        }

        // 국가 플래그 설정
        if(!TextUtils.isEmpty(info.getCountryImgUrl())) {
            // This value is not loaded as an image. It is passed with the context to
            // CountryFinder.getFlagDrawable, which returns the flag drawable.
            holder.countryImage.setImageDrawable(com.sithagi.countrycodepicker.CountryFinder.getFlagDrawable(mContext, info.getCountryImgUrl()));
        }
        else {
            holder.countryImage.setImageBitmap(null);
        }

        // 순위 설정
        try {
            holder.rank.setText(info.getRank() + "");
        } catch (Exception e) {

        }

        // Plain rows report slot -1 to the callback.
        holder.image.setOnClickListener(new RankAvatarClickListener(this, position, info));
    }

    /**
     * type 2 fills the second-slot views and type 3 the third-slot views; any other type binds
     * nothing. Both slots share the same position, so the slot number carried by their click
     * listeners is the only thing that tells them apart in the callback.
     */
    private void onDateSetTop2A3(int type, final TopTwoHolder holder, final int position, final MyFanRankingInfo info) {

        if (info == null) return;

        if (type == 2) {
            // 이름 설정
            if(!TextUtils.isEmpty(info.getName())) {
                holder.nameTop2.setText(info.getName());
            }
            else {
                holder.nameTop2.setText("");
            }

            // 포인트 설정
            holder.pointTop2.setText(CommonUtils.formatWithCommas(info.getCoin() + ""));

            // 프로필 이미지 설정
            if(!TextUtils.isEmpty(info.getProfileImgUrl())) {
                ImageLoader.getInstance().displayImage(info.getProfileImgUrl(), holder.imageTop2, mDisplayImageOptions);
            }
            else {
                holder.imageTop2.setImageBitmap(null);
            }

            // 국가 플래그 설정
            if(!TextUtils.isEmpty(info.getCountryImgUrl())) {
                holder.countryTop2.setImageDrawable(com.sithagi.countrycodepicker.CountryFinder.getFlagDrawable(mContext, info.getCountryImgUrl()));
            }
            else {
                holder.countryTop2.setImageBitmap(null);
            }

            // Taps on the second slot report slot 2.
            holder.imageTop2.setOnClickListener(new Top2ClickListener(this, position, info));
        } else if (type == 3) {
            // 이름 설정
            if(!TextUtils.isEmpty(info.getName())) {
                holder.nameTop3.setText(info.getName());
            }
            else {
                holder.nameTop3.setText("");
            }

            // 포인트 설정
            holder.pointTop3.setText(CommonUtils.formatWithCommas(info.getCoin() + ""));

            // 프로필 이미지 설정
            if(!TextUtils.isEmpty(info.getProfileImgUrl())) {
                ImageLoader.getInstance().displayImage(info.getProfileImgUrl(), holder.imageTop3, mDisplayImageOptions);
            }
            else {
                holder.imageTop3.setImageBitmap(null);
            }

            // 국가 플래그 설정
            if(!TextUtils.isEmpty(info.getCountryImgUrl())) {
                holder.countryTop3.setImageDrawable(com.sithagi.countrycodepicker.CountryFinder.getFlagDrawable(mContext, info.getCountryImgUrl()));
            }
            else {
                holder.countryTop3.setImageBitmap(null);
            }

            // Taps on the third slot report slot 3.
            holder.imageTop3.setOnClickListener(new Top3ClickListener(this, position, info));
        }
    }

    @Override
    public int getItemCount() {
        return (null == mItems ? 0 : mItems.size());
    }

    @Override
    public int getItemViewType(int position) {
        // These codes only need to differ from each other and match the checks in
        // onCreateViewHolder. Example: five items get the types 101, 102, 120, 120, 120.
        if (position == 0) return 101;
        else if (position == 1) return 102;
        else return 120;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // TopTwoHolder does not extend RankingBaseHolder, so the order of these checks does not
        // change which overload runs.
        if (holder instanceof TopOneHolder) {
            onBindViewHolders((TopOneHolder) holder, position);
        } else if (holder instanceof OtherRankHolder) {
            onBindViewHolders((OtherRankHolder) holder, position);
        } else if (holder instanceof TopTwoHolder) {
            onBindViewHolders((TopTwoHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any code other than 101 or 102 gets the plain row layout.
        if (viewType == 101) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_m_myfan_ranking_top1, parent, false);
            return new TopOneHolder(view, viewType);
        } else if (viewType == 102) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_m_myfan_ranking_top2, parent, false);
            return new TopTwoHolder(view, viewType);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_m_myfan_ranking_top_other, parent, false);
            return new OtherRankHolder(view, viewType);
        }
    }

    /**
     * Single-ranker holder shared by the top and plain rows. Its own onClick does nothing; avatar
     * taps go through the listener set in onDateSet.
     */
    class RankingBaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RankingBaseHolder(View itemView, int viewType) {
            super(itemView);

            image = itemView.findViewById(R.id.iv_img);
            countryImage = itemView.findViewById(R.id.iv_country);
            name = itemView.findViewById(R.id.tv_name);
            point = itemView.findViewById(R.id.tv_point);
            try {
                rank = itemView.findViewById(R.id.tv_rank);
            } catch (Exception e) {}
        }

        ImageView image, countryImage;
        /**
         * rank is null when the inflated layout has no tv_rank view.
         */
        TextView name, point, rank;

        @Override
        public void onClick(View v) {
        }
    }

    class OtherRankHolder extends RankingBaseHolder {

        public OtherRankHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class TopOneHolder extends RankingBaseHolder {

        public TopOneHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * A separate holder because one row carries two complete sets of ranker views, each with its
     * own container for hiding.
     */
    class TopTwoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TopTwoHolder(View itemView, int viewType) {
            super(itemView);

            layoutTop2 = itemView.findViewById(R.id.lay_top2);
            imageTop2 = itemView.findViewById(R.id.iv_img_top2);
            countryTop2 = itemView.findViewById(R.id.iv_country_top2);
            nameTop2 = itemView.findViewById(R.id.tv_name_top2);
            pointTop2 = itemView.findViewById(R.id.tv_point_top2);

            layoutTop3 = itemView.findViewById(R.id.lay_top3);
            imageTop3 = itemView.findViewById(R.id.iv_img_top3);
            countryTop3 = itemView.findViewById(R.id.iv_country_top3);
            nameTop3 = itemView.findViewById(R.id.tv_name_top3);
            pointTop3 = itemView.findViewById(R.id.tv_point_top3);
        }

        LinearLayout layoutTop2;
        ImageView imageTop2, countryTop2;
        TextView nameTop2, pointTop2;

        LinearLayout layoutTop3;
        ImageView imageTop3, countryTop3;
        TextView nameTop3, pointTop3;

        @Override
        public void onClick(View v) {
        }
    }


    /** Avatar taps go to the callback with the rank slot: -1 for a plain row, 2 or 3 for the shared row. */
    static class RankAvatarClickListener implements View.OnClickListener {
        private final MyFanRankingMAdapter adapter;
        private final int position;
        private final MyFanRankingInfo info;
        private final int rankType;

        /**
         * A listener made without a slot number reports -1.
         */
        RankAvatarClickListener(MyFanRankingMAdapter adapter, int position, MyFanRankingInfo info) {
            this(adapter, position, info, -1);
        }

        RankAvatarClickListener(MyFanRankingMAdapter adapter, int position, MyFanRankingInfo info, int rankType) {
            this.adapter = adapter;
            this.position = position;
            this.info = info;
            this.rankType = rankType;
        }

        @Override
        public void onClick(View v) {
            // Reads the adapter's callback at tap time, so a callback set after binding still
            // receives taps, and taps before any is set are dropped.
            if (adapter.mCallback != null) {
                adapter.mCallback.onRankingClick(position, info, rankType);
            }
        }
    }

    static class Top2ClickListener extends RankAvatarClickListener {
        Top2ClickListener(MyFanRankingMAdapter adapter, int position, MyFanRankingInfo info) {
            super(adapter, position, info, 2);
        }
    }

    static class Top3ClickListener extends RankAvatarClickListener {
        Top3ClickListener(MyFanRankingMAdapter adapter, int position, MyFanRankingInfo info) {
            super(adapter, position, info, 3);
        }
    }

    /**
     * Can be called before or after the rows are bound, because listeners look the callback up
     * only when tapped.
     */
    public void setCallback(RankingClickListener callback) {
        mCallback = callback;
    }

}
