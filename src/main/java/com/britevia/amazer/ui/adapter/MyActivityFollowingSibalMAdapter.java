/*
 * Fills a RecyclerView either with activity-feed rows or with user rows that carry follow and
 * close buttons, chosen by one adapter-wide view type. getItemViewType returns the same mType for
 * every position, so onCreateViewHolder inflates one of two layouts and onBindViewHolder routes by
 * holder class. User rows read SignupFollowInfo items, and activity rows read ActivityInfo items
 * through onBindViewHolders and then onDateSet. The constructor's list is read in place, so its
 * element class must match the type set with setType. Clicks go to listener objects built with
 * this adapter, the position and the item. Every bind resets visibility, sizes and images because
 * holders are recycled.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.AppConfig;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.SignupFollowInfo;
import com.britevia.amazer.data.retrofit.ActivityInfo;
import com.britevia.amazer.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MyActivityFollowingSibalMAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the caller, not copied; each element is cast to SignupFollowInfo or ActivityInfo
     * at bind time according to mType, so a mismatched element throws ClassCastException.
     */
    List<BaseData> mItems;

    ItemActionListener mCallback;

    Activity mContext;
    Fragment fragment;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_EMPTY = 1;

    /**
     * Applies to every row at once, because getItemViewType ignores the position; changing it
     * needs a full refresh so that holders are recreated with the other layout.
     */
    private int mType = TYPE_NORMAL;

    /**
     * Extra top padding in pixels added only to the row at position 0, on top of that row's normal
     * dp padding.
     */
    private int mReturnHeight;

    private DisplayImageOptions mDisplayImageOptions;

    LinearLayoutManager layoutManager;

    com.klinker.android.link_builder.Link mentions;
    com.klinker.android.link_builder.Link mentions2;

    /**
     * Captured once in the constructor, so every row's relative time is measured from the same
     * instant and does not advance while this adapter instance lives.
     */
    private long mNowTime;
    private String mMyNickName;

    /**
     * Drawable for the reaction button, picked once in the constructor from the device language.
     */
    private int mReactionImageRes;

    private RecyclerView mListView;

    /**
     * A value of -1 is ignored, so the previous height (initially 0) stays in use.
     */
    public void setReturnHeight(int returnHeight) {
        if(returnHeight != -1)
            mReturnHeight = returnHeight;
    }


    public void setType(int type) {
        mType = type;
    }

    /**
     * Leaves mItems null, so getItemCount reports 0 until another list source exists.
     */
    public MyActivityFollowingSibalMAdapter (Activity context) {
        mType = TYPE_NORMAL;
        mContext = context;
    }

    /**
     * The item list, layout manager and RecyclerView are stored as given; the image options, link
     * styles, current time, own nickname and reaction image are all fixed here.
     */
    public MyActivityFollowingSibalMAdapter (Activity context, List<BaseData> items, Fragment fragment, LinearLayoutManager layoutManage, RecyclerView listView) {
        super();
        mContext = context;
        this.fragment = fragment;

        mListView = listView;

        this.mItems = items;

        layoutManager = layoutManage;
        // Create default options which will be used for every display item image-request.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Memory caching lets recycled rows redisplay the same stillcut or emoji URL without
        // another fetch.
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);

        mDisplayImageOptions = builder.build();


        mentions = new com.klinker.android.link_builder.Link(Pattern.compile("@\\w{1,15}"));
        mentions.setTextColor(Color.parseColor("#2bb4b1"));
        mentions.setUnderlined(false);
        mentions.setHighlightAlpha(0.0F);

        mentions2 = new com.klinker.android.link_builder.Link(Pattern.compile("\\w{1,15}m"));
        mentions2.setTextColor(Color.parseColor("#aaaaaa"));
        mentions2.setUnderlined(false);
        mentions2.setHighlightAlpha(0.0F);

        // Own nickname is read only if MainActivity.userInfo is already set when the adapter is
        // built; otherwise it stays null.
        mNowTime = System.currentTimeMillis();
        if(MainActivity.userInfo != null)
            mMyNickName = MainActivity.userInfo.getNickname();


        // imgLang keeps the device language only if AppConfig.SUPPORTED_LANGUAGES lists it, and
        // falls back to "en" otherwise; e.g. device language "ko" selects the Korean reaction
        // image, while any other language, supported or not, selects the default one.
        String language = Locale.getDefault().getLanguage();
        String imgLang = null;
        for (int i = 0; i < AppConfig.SUPPORTED_LANGUAGES.length; i++)
            if (AppConfig.SUPPORTED_LANGUAGES[i].equals(language))
                imgLang = language;
        if (imgLang == null)
            imgLang = "en";
        if ("ko".equals(imgLang))
            mReactionImageRes = R.drawable.btn_reaction_kr;
        else
            mReactionImageRes = R.drawable.btn_reaction;


    }

    /**
     * Create ViewHolder which extends RecyclerView.ViewHolder
     * <p/>
     * <p>
     * A ViewHolder describes an item view and metadata about its place within the
     * RecyclerView.
     * </p>
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the row layout using the parent's context
        if(viewType == TYPE_EMPTY) {
            // TYPE_EMPTY rows use the follow-row layout and get a FollowViewHolder; the item at
            // that position must then be a SignupFollowInfo.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_m_follow, parent, false);

            // Return a new ViewHolder
            return new MyActivityFollowingSibalMAdapter.FollowViewHolder(view, viewType);
        }else{
            // Every other type, including TYPE_NORMAL, uses the activity layout with an
            // ActivityViewHolder whose item must be an ActivityInfo.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_m_my_activity, parent, false);

            // Return a new ViewHolder
            return new MyActivityFollowingSibalMAdapter.ActivityViewHolder(view, viewType);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the holder's class instead of the view type, which matches because
        // onCreateViewHolder builds exactly one holder class per type.
        if(holder instanceof FollowViewHolder)
            onBindFollowViewHolders((FollowViewHolder)holder, position);
        else if(holder instanceof ActivityViewHolder)
            onBindViewHolders((ActivityViewHolder)holder, position);
    }

    /**
     * Shared binder for activity rows: builds the description text and its styled spans, loads the
     * avatar and right-hand thumbnail, shows or hides the follow and reaction controls by activity
     * type, and sets padding and background. Callers must set btnFollow's visibility first,
     * because the follow-icon update below only runs when it is visible.
     */
    private void onDateSet(ItemViewHolder viewHolder, final int position) {
        final ActivityInfo info = (ActivityInfo) mItems.get(position);
        if(info == null){
            return;
        }

        // An empty message clears the text so a recycled row does not keep the previous item's
        // description.
        if (!TextUtils.isEmpty(info.getMessage().getText())) {
            String str = info.getMessage().getText();
            String dateStr = CommonUtils.getTimeAgo(mContext, mNowTime, info.getCreatedLong());

            String addedStr = null;
            // Only ReAction items append the sender's nickname on a new line in quotes; e.g. text
            // T from sender N becomes T, newline, "N", then a space and the relative time.
            if(info.getType() == ActivityInfo.activity_type.ReAction) {
                if(!TextUtils.isEmpty(info.getSender().getNickname()))
                    addedStr = "\n\"" + info.getSender().getNickname() + "\"";
            }

            if(!TextUtils.isEmpty(addedStr))
                str += addedStr;
            str += " " + dateStr;

            viewHolder.tvDesc.setText(str);

            List<com.klinker.android.link_builder.Link> mentionList = new ArrayList<>();

            // The sender's @mention is styled only if that exact text occurs in the built string.
            if(str != null && info.getSender() != null && str.contains("@" + info.getSender().getNickname())){
                com.klinker.android.link_builder.Link tmpMentions = new com.klinker.android.link_builder.Link("@" + info.getSender().getNickname());
                tmpMentions.setTextColor(Color.parseColor("#2bb4b1"));
                tmpMentions.setUnderlined(false);
                tmpMentions.setHighlightAlpha(0.0F);

                mentionList.add(tmpMentions);
            }

            // Own @mention is styled except on ContentReComment items.
            if(str != null && str.contains("@" + mMyNickName) && info.getType() != ActivityInfo.activity_type.ContentReComment) {
                com.klinker.android.link_builder.Link tmpMentions = new com.klinker.android.link_builder.Link("@" + mMyNickName);
                tmpMentions.setTextColor(Color.parseColor("#2bb4b1"));
                tmpMentions.setUnderlined(false);
                tmpMentions.setHighlightAlpha(0.0F);

                mentionList.add(tmpMentions);
            }

            // Each Link matches its literal text inside the description, so the time-ago string is
            // greyed, and the quoted nickname below is made bold black.
            com.klinker.android.link_builder.Link tmpMentions2 = new com.klinker.android.link_builder.Link(dateStr);
            tmpMentions2.setTextColor(Color.parseColor("#aaaaaa"));
            tmpMentions2.setUnderlined(false);
            tmpMentions2.setHighlightAlpha(0.0F);

            mentionList.add(tmpMentions2);

            if(!TextUtils.isEmpty(addedStr)){
                com.klinker.android.link_builder.Link tmpMentions3 = new com.klinker.android.link_builder.Link(addedStr);
                tmpMentions3.setTextColor(Color.BLACK);
                tmpMentions3.setBold(true);
                tmpMentions3.setUnderlined(false);
                tmpMentions3.setHighlightAlpha(0.0F);

                mentionList.add(tmpMentions3);
            }


            // Spans are applied after setText, since LinkBuilder works on the text the view
            // already holds.
            com.klinker.android.link_builder.LinkBuilder leaf = com.klinker.android.link_builder.LinkBuilder.on(viewHolder.tvDesc);
            leaf.addLinks(mentionList);
            leaf.build();
        }else {
            viewHolder.tvDesc.setText("");
        }

        // Clearing any pending Glide load first stops an earlier request for this recycled view
        // from finishing into it after the new image is set.
        Glide.with(mContext).clear(viewHolder.ivImg);
        // Tournament result items show the app icon instead of a sender avatar; other items use
        // the sender's image resized to 100x100, or a fixed default image when there is none.
        if(info.getType() == ActivityInfo.activity_type.TournamentResultRanker || info.getType() == ActivityInfo.activity_type.TournamentResultOther){
            viewHolder.ivImg.setImageResource(R.drawable.ic_launcher);
        }else if(info.getSender() != null && !TextUtils.isEmpty(info.getSender().getProfile_img())){
            Glide.with(mContext)
                    .load(info.getSender().getProfile_img())
                    .apply(new RequestOptions()
                            .override(100, 100))
                    .into(viewHolder.ivImg);
        }else{
            Glide.with(mContext)
                    .load("https://cdn.images.example/up/default.png")
                    .apply(new RequestOptions()
                            .override(100, 100))
                    .into(viewHolder.ivImg);
        }


        // The listener keeps the position captured at bind time.
        viewHolder.ivImg.setOnClickListener(new ActivityProfileClickListener(this, position, info));

        // A stillcut both shows the image and makes it clickable; without one, the bitmap and the
        // click handler are both cleared so the recycled view loses the previous item's image and
        // action.
        if(!TextUtils.isEmpty(info.getContent().getStillcut())) {
            ImageLoader.getInstance().displayImage(info.getContent().getStillcut(), viewHolder.btnGroupImg, mDisplayImageOptions);

            viewHolder.btnGroupImg.setOnClickListener(new ActivityStillcutClickListener(this, info, position));
        }else {
            viewHolder.btnGroupImg.setImageBitmap(null);
            viewHolder.btnGroupImg.setOnClickListener(null);
        }



        // Only rows whose binder made btnFollow visible (FollowUser rows) pick an icon; a followed
        // sender hides the button with INVISIBLE, which keeps its space in the layout.
        if(viewHolder.btnFollow.getVisibility() == View.VISIBLE){
            if(info.getSender().isFollowed()){
                viewHolder.btnFollow.setVisibility(View.INVISIBLE);
                viewHolder.btnFollow.setImageResource(R.drawable.icon_activity_follow_on);
            }else{
                viewHolder.btnFollow.setVisibility(View.VISIBLE);
                viewHolder.btnFollow.setImageResource(R.drawable.icon_activity_follow_off);
            }
        }
        viewHolder.btnFollow.setOnClickListener(new ActivityFollowClickListener(this, info, viewHolder));

        ((MyActivityFollowingSibalMAdapter.ItemViewHolder)viewHolder).layoutReaction.setVisibility(View.GONE);

        ((MyActivityFollowingSibalMAdapter.ItemViewHolder)viewHolder).tvReactionCheck.setVisibility(View.GONE);

        // The thumbnail width is reset to 49.5dp on every bind because ReAction rows narrow it to
        // 42.8dp, and a recycled holder would otherwise keep the narrow width.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewHolder.btnGroupImg.getLayoutParams();
        param.width = CommonUtils.dpToPx(mContext, 49.5);
        viewHolder.btnGroupImg.setLayoutParams(param);

        // ContentAmazing rows replace any stillcut with a fixed thumbnail, show the reaction
        // button, and show the check label only when the item is already reacted.
        if(info.getType() == ActivityInfo.activity_type.ContentAmazing){
            viewHolder.btnGroupImg.setImageResource(R.drawable.thumbnail_image_amazing);
            ((MyActivityFollowingSibalMAdapter.ItemViewHolder)viewHolder).layoutReaction.setVisibility(View.VISIBLE);

            ((MyActivityFollowingSibalMAdapter.ItemViewHolder)viewHolder).ivReaction.setImageResource(mReactionImageRes);
            ((MyActivityFollowingSibalMAdapter.ItemViewHolder)viewHolder).ivReaction.setOnClickListener(new AmazingReactionClickListener(this, position));


            if(info.isReaction()) {
                viewHolder.tvReactionCheck.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvReactionCheck.setVisibility(View.GONE);
            }


        }else{
            // ReAction rows load the message's emoji URL into the narrowed thumbnail; rank and
            // tournament types use fixed drawables, and TournamentPick also shows the reaction
            // button with its check label hidden.
            if(info.getType() == ActivityInfo.activity_type.ReAction) {

                param.width = CommonUtils.dpToPx(mContext, 42.8);
                viewHolder.btnGroupImg.setLayoutParams(param);

                ImageLoader.getInstance().displayImage(info.getMessage().getEmoji(), viewHolder.btnGroupImg, mDisplayImageOptions);

            }else if(info.getType() == ActivityInfo.activity_type.LastWeekRank)
                viewHolder.btnGroupImg.setImageResource(R.drawable.thumbnail_image_weeklytop);
            else if(info.getType() == ActivityInfo.activity_type.YesterdayProjectRank)
                viewHolder.btnGroupImg.setImageResource(R.drawable.image_1st);
            else if(info.getType() == ActivityInfo.activity_type.LastMonthRank)
                viewHolder.btnGroupImg.setImageResource(R.drawable.aos_thumbnail_rank);
            else if(info.getType() == ActivityInfo.activity_type.TournamentPick){
                viewHolder.btnGroupImg.setImageResource(R.drawable.thumbnail_tourney);

                ((MyActivityFollowingSibalMAdapter.ItemViewHolder)viewHolder).layoutReaction.setVisibility(View.VISIBLE);

                ((MyActivityFollowingSibalMAdapter.ItemViewHolder)viewHolder).ivReaction.setImageResource(mReactionImageRes);
                ((MyActivityFollowingSibalMAdapter.ItemViewHolder)viewHolder).ivReaction.setOnClickListener(new TournamentReactionClickListener(this, position));


                viewHolder.tvReactionCheck.setVisibility(View.GONE);

            }else if(info.getType() == ActivityInfo.activity_type.TournamentResultRanker || info.getType() == ActivityInfo.activity_type.TournamentResultOther)
                viewHolder.btnGroupImg.setImageResource(R.drawable.thumbnail_diamond);
        }

        // Only the first row adds mReturnHeight; e.g. with mReturnHeight 120, row 0 gets 120
        // pixels plus the pixel value of 12.4dp on top, while every other row gets only the 12.4dp
        // value.
        if(position == 0){
            viewHolder.layoutRoot.setPadding(0, mReturnHeight + CommonUtils.dpToPx(mContext, 12.4), 0, 0);
        }else {
            viewHolder.layoutRoot.setPadding(0, CommonUtils.dpToPx(mContext, 12.4), 0, 0);

        }

        // The four tournament types get a tinted background; all others are set to 0, a fully
        // transparent colour, so recycled rows lose the tint.
        if(info.getType() == ActivityInfo.activity_type.TournamentResultOther || info.getType() == ActivityInfo.activity_type.TournamentResultRanker
                || info.getType() == ActivityInfo.activity_type.TournamentPick || info.getType() == ActivityInfo.activity_type.TournamentJoin){
            viewHolder.layoutRoot.setBackgroundColor(Color.parseColor("#F7F5FE"));

        }else{
            viewHolder.layoutRoot.setBackgroundColor(0);
        }
    }

    /**
     * Activity-row binder: FollowUser items show the follow button in place of the thumbnail, all
     * other types show the thumbnail, and onDateSet fills in the rest.
     */
    private void onBindViewHolders(ActivityViewHolder viewHolder, final int position) {
        ActivityInfo info = (ActivityInfo) mItems.get(position);
        if(info == null){
            return;
        }

        if(info.getType() == ActivityInfo.activity_type.FollowUser){
            viewHolder.btnFollow.setVisibility(View.VISIBLE);
            viewHolder.btnGroupImg.setVisibility(View.GONE);
        }else{
            viewHolder.btnFollow.setVisibility(View.GONE);
            viewHolder.btnGroupImg.setVisibility(View.VISIBLE);
        }

        onDateSet(viewHolder, position);
    }

    /**
     * Variant for EmptyViewHolder that always shows the thumbnail and hides the follow button
     * before delegating to onDateSet.
     */
    private void onBindViewHolders(EmptyViewHolder viewHolder, final int position) {
        ActivityInfo info = (ActivityInfo) mItems.get(position);
        if(info == null){
            return;
        }

        viewHolder.btnFollow.setVisibility(View.GONE);
        viewHolder.btnGroupImg.setVisibility(View.VISIBLE);

        onDateSet(viewHolder, position);
    }

    /**
     * Returns the size of the dataset for the list
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty, which is the state left by the one-argument constructor.
        return (mItems == null) ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Same value for every position, so a list never mixes follow rows and activity rows.
        return mType;
    }

    public void setCallback(ItemActionListener callback) {
        mCallback = callback;
    }

    private void onBindFollowViewHolders(FollowViewHolder viewHolder, final int position) {
        final SignupFollowInfo info = (SignupFollowInfo) mItems.get(position);
        if(info == null){
            return;
        }


        // The last-row check runs first, so a single-item list gets 15dp above and below but no
        // mReturnHeight, even though that item is also position 0. A first row that is not last
        // gets mReturnHeight plus 15dp on top; middle rows get 15dp on top only.
        if(position == mItems.size()-1){
            viewHolder.layoutRoot.setPadding(0, CommonUtils.dpToPx(mContext, 15), 0, CommonUtils.dpToPx(mContext, 15));
        }else {
            if(position == 0)
                viewHolder.layoutRoot.setPadding(0, mReturnHeight + CommonUtils.dpToPx(mContext, 15), 0, 0);
            else
                viewHolder.layoutRoot.setPadding(0, CommonUtils.dpToPx(mContext, 15), 0, 0);
        }


        viewHolder.tvName.setText(info.getNickname());
        viewHolder.tvTag.setText("@" + info.getId());

        if(!TextUtils.isEmpty(info.getProfile_img())){
            Glide.with(mContext)
                    .load(info.getProfile_img())
                    .apply(new RequestOptions()
                            .override(100, 100))
                    .into(viewHolder.ivImg);
        }else{
            Glide.with(mContext)
                    .load("https://cdn.images.example/up/default.png")
                    .apply(new RequestOptions()
                            .override(100, 100))
                    .into(viewHolder.ivImg);
        }

        // The flag drawable is looked up from the item's country value through the
        // country-code-picker library.
        viewHolder.ivCountry.setImageDrawable(com.sithagi.countrycodepicker.CountryFinder.getFlagDrawable(mContext, info.getCountry()));

        // The follow icon is visible only for users not yet followed; INVISIBLE keeps its space so
        // the row layout does not shift.
        if(!info.isFollow)
            viewHolder.ivFollow.setVisibility(View.VISIBLE);
        else
            viewHolder.ivFollow.setVisibility(View.INVISIBLE);
        // The text button is reset to its "follow" styling on every bind, whatever the item's
        // follow state.
        viewHolder.btnFollow.setTextColor(Color.parseColor("#24aeab"));
        viewHolder.btnFollow.setText(R.string.follow);
        viewHolder.btnFollow.setBackgroundResource(R.drawable.fallow_off_bg);
        viewHolder.ivFollow.setImageResource(R.drawable.icon_activity_follow_off_copy_6);

        // Each listener gets this adapter and the bound item; the follow listener also gets the
        // holder so it can update this row's views.
        viewHolder.ivImg.setOnClickListener(new FollowProfileClickListener(this, position, info));

        viewHolder.ivFollow.setOnClickListener(new FollowButtonClickListener(this, info, viewHolder));

        viewHolder.ivClose.setOnClickListener(new FollowCloseClickListener(this, info));
    }

    /**
     * Holds the user-row views, looked up once when the holder is created.
     */
    class FollowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout layoutRoot;

        ImageView ivImg, ivCountry, ivFollow, ivClose;
        TextView btnFollow, tvTag, tvName;

        public FollowViewHolder(View itemView, int viewType) {
            super(itemView);

            layoutRoot = (LinearLayout) itemView.findViewById(R.id.layout_root);
            ivImg = (ImageView) itemView.findViewById(R.id.iv_img);
            ivCountry = (ImageView) itemView.findViewById(R.id.iv_country);
            ivFollow = (ImageView) itemView.findViewById(R.id.iv_follow);
            ivClose = (ImageView) itemView.findViewById(R.id.iv_close);
            // The close button is made visible once here and is never hidden again by the binder.
            ivClose.setVisibility(View.VISIBLE);
            btnFollow = (TextView) itemView.findViewById(R.id.btn_fallow);
            tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Holds the activity-row views that onDateSet reads; btn_fallow is an ImageView in this layout
     * but a TextView in the follow-row layout.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout layoutRoot, layoutReaction;

        ImageView ivImg, btnGroupImg;
        TextView tvDesc;
        ImageView btnFollow, ivReaction;
        TextView tvReactionCheck;

        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            layoutRoot = (LinearLayout) itemView.findViewById(R.id.layout_root);
            layoutReaction = (LinearLayout) itemView.findViewById(R.id.layout_reaction);

            ivImg = (ImageView) itemView.findViewById(R.id.iv_img);
            btnGroupImg = (ImageView) itemView.findViewById(R.id.btn_group_img);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            btnFollow = (ImageView) itemView.findViewById(R.id.btn_fallow);
            ivReaction = (ImageView) itemView.findViewById(R.id.iv_reaction);
            tvReactionCheck = (TextView) itemView.findViewById(R.id.tv_reaction_check);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Passes no item view to the superclass.
     */
    class EmptyViewHolder extends ItemViewHolder {
        protected EmptyViewHolder() {
            super(null, 0);
        }
    }

    /**
     * The holder class that onCreateViewHolder creates for activity rows and that onBindViewHolder
     * recognises.
     */
    class ActivityViewHolder extends ItemViewHolder {
        public ActivityViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * Callback contract stored through setCallback, with item, battle-item and position-only click
     * events.
     */
    public interface ItemActionListener {
        void onItemDataClick(int position, BaseData data);
        void onBattleItemClick(int position, BattleItemInfo item);

        void onItemClick(int position);
    }
}
