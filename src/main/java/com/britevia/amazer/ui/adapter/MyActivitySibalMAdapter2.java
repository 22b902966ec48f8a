/*
 * Turns a list of activity notifications into rows, each with a message, a sender avatar, a
 * thumbnail, an optional follow button and an optional action button. onCreateViewHolder inflates
 * one row layout as an ActivityRowHolder whatever the view type. onBindViewHolder picks an
 * onBindViewHolders overload by holder class; that overload sets follow-button and thumbnail
 * visibility, then calls onDateSet for the rest. onDateSet reads the follow button's visibility,
 * so the overload must run first. Binding also reads adapter-wide state set from outside
 * (callback, new-row count, extra top padding), and all relative times use one timestamp taken at
 * construction.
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
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.data.retrofit.ActivityInfo;
import com.britevia.amazer.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MyActivitySibalMAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When true, the description color marks rows below mNewRowCount as new (black) and the rest
     * as older (grey). When false, this adapter never sets the text color.
     */
    private boolean mIsAlone;
    private DisplayImageOptions mDisplayImageOptions;
    com.klinker.android.link_builder.Link mentions, mentions2;
    /**
     * Taken once in the full constructor, and every row's relative time is measured from it. Shown
     * times do not move forward while this adapter instance is in use.
     */
    private long mNowTime;
    /**
     * The leading positions treated as new. It is 0 until setNewRowCount is called, so with
     * mIsAlone set every row starts grey.
     */
    private int mNewRowCount;
    private String mMyNickName;
    /**
     * Pixels added to the first row's top padding. It stays 0 until setReturnHeight receives a
     * value other than -1.
     */
    private int mReturnHeight = 0;


    Activity mContext;
    Fragment fragment;
    List<ActivityInfo> mItems;
    /**
     * May be null until setCallback is called.
     */
    ActivityClickListener mCallback;

    LinearLayoutManager layoutManager;
    private RecyclerView mListView;

    public interface ActivityClickListener {
        void onActivityClick(int p, ActivityInfo info);

        void onBattleItemClick(int p, BattleItemInfo info);

        void onItemClick(int p);

        void onBattleItemAction(int code, BattleItemInfo info);
    }

    /**
     * Leaves the item list null, so getItemCount returns 0. Image options, link styles and the
     * nickname also stay unset.
     */
    public MyActivitySibalMAdapter2(Activity context){
        mContext = context;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list show after
     * the usual notify calls. It also builds the image-loader options and reads the current user's
     * nickname once.
     */
    public MyActivitySibalMAdapter2(Activity context, List<ActivityInfo> items, Fragment fragment, LinearLayoutManager layoutManager, RecyclerView listView, boolean isAlone) {
        mContext = context;
        this.fragment = fragment;
        mListView = listView;
        mItems = items;
        this.layoutManager = layoutManager;

        mIsAlone = isAlone;

        // Universal Image Loader settings for the stillcut and emoji thumbnails: cached in memory
        // and decoded as 32-bit ARGB_8888 bitmaps.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);

        mDisplayImageOptions = builder.build();

        mentions = new com.klinker.android.link_builder.Link(Pattern.compile("@\\w{1,15}"));  // @nickname (최대 15자)
        mentions.setTextColor(Color.parseColor("#2bb4b1"));
        mentions.setUnderlined(false);
        mentions.setHighlightAlpha(0.0f);

        mentions2 = new com.klinker.android.link_builder.Link(Pattern.compile("\\w{1,15}m"));
        mentions2.setTextColor(Color.parseColor("#aaaaaa"));
        mentions2.setUnderlined(false);
        mentions2.setHighlightAlpha(0.0f);

        mNowTime = System.currentTimeMillis();

        UserInfo tempData = MainActivity.userInfo;
        if (tempData != null) {
            mMyNickName = tempData.getNickname();
        }
    }

    /**
     * Always hides the follow button and shows the thumbnail. Because the button is then GONE,
     * onDateSet skips its follow-state block for these rows.
     */
    private void onBindViewHolders(EmptyRowHolder holder, int position) {
        ActivityInfo info = mItems.get(position);
        if (info == null) return;

        holder.followButton.setVisibility(View.GONE);
        holder.groupImage.setVisibility(View.VISIBLE);

        onDateSet(holder, position);
    }

    /**
     * Only FollowUser items show the follow button, and then the thumbnail is hidden; every other
     * type gets the reverse. This visibility must be set before onDateSet, which uses it to decide
     * whether to pick a follow icon.
     */
    private void onBindViewHolders(ActivityRowHolder holder, int position) {
        ActivityInfo info = mItems.get(position);
        if (info == null) return;

        if (info.getType() == ActivityInfo.activity_type.FollowUser) {
            holder.followButton.setVisibility(View.VISIBLE);
            holder.groupImage.setVisibility(View.GONE);
        } else {
            holder.followButton.setVisibility(View.GONE);
            holder.groupImage.setVisibility(View.VISIBLE);
        }

        onDateSet(holder, position);
    }

    /**
     * Binds the rest of the row in a fixed order: text and link styling, avatar, thumbnail with
     * its click, follow icon, type-specific action area, text color, padding, background. Later
     * steps override earlier ones, for example the type branches replace the thumbnail loaded from
     * the stillcut. The code reads info.getMessage() without a null check, so every item must
     * carry a message object.
     */
    private void onDateSet(final ActivityBaseHolder holder, final int position) {
        final ActivityInfo info = mItems.get(position);
        if (info == null) return;

        // Activity 문구 (Content Message + Reaction Message + Time)
        if(!TextUtils.isEmpty(info.getMessage().getText())) {
            // Example: a ReAction item with text "reacted", sender nickname "neo", and getTimeAgo
            // returning "3m" produces "reacted\n\"neo\" 3m".
            StringBuffer activityMessage = new StringBuffer(info.getMessage().getText());
            StringBuffer reactionMessage;
            String time = CommonUtils.getTimeAgo(mContext, mNowTime, info.getCreatedLong());

            // Only ReAction items whose sender has a non-empty nickname get the quoted second
            // line; otherwise reactionMessage stays null.
            if(info.getType() == ActivityInfo.activity_type.ReAction && info.getSender() != null && !TextUtils.isEmpty(info.getSender().getNickname())) {
                reactionMessage = new StringBuffer("\n\"" + info.getSender().getNickname());
                reactionMessage.append("\"");
            }
            else {
                reactionMessage = null;
            }

            // TextUtils.isEmpty accepts any CharSequence and is true for null, so this also skips
            // items with no reaction line.
            if (!TextUtils.isEmpty(reactionMessage)) {
                activityMessage.append(reactionMessage);
            }

            activityMessage.append(" ");
            activityMessage.append(time);

            // The plain text is set first. LinkBuilder then restyles the matching substrings of
            // this same TextView using the links collected below.
            holder.description.setText(activityMessage.toString());

            List<com.klinker.android.link_builder.Link> lists = new ArrayList<>();

            if(activityMessage != null) {
                // The sender mention is colored only if the built message literally contains "@"
                // plus the sender's nickname.
                if(info.getSender() != null && activityMessage.toString().contains("@" + info.getSender().getNickname())) {
                    //@sender
                    com.klinker.android.link_builder.Link mentionFollow = new com.klinker.android.link_builder.Link("@" + info.getSender().getNickname());
                    mentionFollow.setTextColor(Color.parseColor("#2bb4b1"));
                    mentionFollow.setUnderlined(false);
                    mentionFollow.setHighlightAlpha(0.0f);
                    lists.add(mentionFollow);
                }
                if(activityMessage.toString().contains("@" + mMyNickName)) {
                    // For ContentReComment items the user's own mention is not colored, so only
                    // the sender mention is highlighted there.
                    if(info.getType() != ActivityInfo.activity_type.ContentReComment) {
                        //@myNickname
                        com.klinker.android.link_builder.Link mentionFollow = new com.klinker.android.link_builder.Link("@" + mMyNickName);
                        mentionFollow.setTextColor(Color.parseColor("#2bb4b1"));
                        mentionFollow.setUnderlined(false);
                        mentionFollow.setHighlightAlpha(0.0f);
                        lists.add(mentionFollow);
                    }
                }
                //time
                com.klinker.android.link_builder.Link mentionTime = new com.klinker.android.link_builder.Link(time);
                mentionTime.setTextColor(Color.parseColor("#aaaaaa"));
                mentionTime.setUnderlined(false);
                mentionTime.setHighlightAlpha(0.0f);
                lists.add(mentionTime);
            }

            // The quoted sender line, including its leading newline and quotes, is matched as one
            // literal and drawn bold black.
            if(!TextUtils.isEmpty(reactionMessage)) {
                com.klinker.android.link_builder.Link space= new com.klinker.android.link_builder.Link(reactionMessage.toString());
                space.setTextColor(Color.BLACK);
                space.setBold(true);
                space.setUnderlined(false);
                space.setHighlightAlpha(0.0f);
                lists.add(space);
            }

            com.klinker.android.link_builder.LinkBuilder list = com.klinker.android.link_builder.LinkBuilder.on(holder.description);
            list.addLinks(lists);
            list.build();
        }
        else {
            // An empty message clears the text so a recycled row does not keep the previous item's
            // message; no links are built in this case.
            holder.description.setText("");
        }

        // 사용자 프로필 이미지 설정
        Glide.with(mContext).clear(holder.image);
        // Tournament result items always show the app icon, whatever their sender.
        if (info.getType() == ActivityInfo.activity_type.TournamentResultRanker
                || info.getType() == ActivityInfo.activity_type.TournamentResultOther) {
            holder.image.setImageResource(R.drawable.ic_launcher);
        } else {
            // A sender with an image is loaded at 100x100. A sender without one gets a fixed
            // default image at the same size. No sender means the app icon.
            if (info.getSender() != null && !TextUtils.isEmpty(info.getSender().getProfile_img())) {
                Glide.with(mContext)
                        .load(info.getSender().getProfile_img())
                        .apply(new RequestOptions().override(100, 100))
                        .into(holder.image);
            }
            else {
                if(info.getSender() != null) {
                    Glide.with(mContext)
                            .load("https://cdn.sample.example/up/default.png")
                            .apply(new RequestOptions().override(100, 100))
                            .into(holder.image);
                }
                else {
                    holder.image.setImageResource(R.drawable.ic_launcher);
                }
            }
        }

        // A new listener is made on each bind, capturing this adapter, the position at bind time
        // and the item.
        holder.image.setOnClickListener(new AvatarClickListener(this, position, info));

        // With a stillcut, the image loads for every type except CoinItemReceived (whose branch
        // below loads the item icon instead), but the click listener is attached for all types.
        // Without a stillcut, both the image and the click are cleared for the recycled view.
        if (info.getContent() != null && !TextUtils.isEmpty(info.getContent().getStillcut())) {
            if(info.getType() != ActivityInfo.activity_type.CoinItemReceived) {
                ImageLoader.getInstance().displayImage(info.getContent().getStillcut(), holder.groupImage, mDisplayImageOptions);
            }

            holder.groupImage.setOnClickListener(new ImageClickListener(this, info, position));
        }
        else {
            holder.groupImage.setImageBitmap(null);
            holder.groupImage.setOnClickListener(null);
        }

        // follow 버튼 설정
        if (holder.followButton.getVisibility() == View.VISIBLE && info.getSender() != null) {
            if (info.getSender().isFollowed()) {
                holder.followButton.setVisibility(View.INVISIBLE);
                holder.followButton.setImageResource(R.drawable.icon_activity_follow_on);


            } else {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.followButton.setImageResource(R.drawable.icon_activity_follow_off_copy_6);
            }
        }
        holder.followButton.setOnClickListener(new FollowClickListener(this, info, holder));

        // reaction 버튼 설정
        holder.layoutReaction.setVisibility(View.GONE);
        holder.reactionCheck.setVisibility(View.GONE);

        // Width goes back to 49.5dp on every bind because the ReAction branch narrows it to
        // 42.8dp. Without this reset a recycled ReAction row would keep the narrow thumbnail. The
        // cast requires the thumbnail's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.groupImage.getLayoutParams();
        params.width = CommonUtils.dpToPx(mContext, 49.5);
        holder.groupImage.setLayoutParams(params);

        // At most one branch runs per item. Types not listed keep the stillcut or cleared
        // thumbnail set above, with no action button.
        if (info.getType() == ActivityInfo.activity_type.ContentAmazing) {
            holder.layoutReaction.setVisibility(View.VISIBLE);
            holder.reactionText.setText(R.string.noti_btn_reaction);
            holder.reactionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_reaction_notifi, 0, 0, 0);
            holder.reactionText.setOnClickListener(new ContentAmazingClickListener(this, position));

            // The check mark only appears for ContentAmazing items the user has already reacted
            // to.
            if (info.isReaction()) {
                holder.reactionCheck.setVisibility(View.VISIBLE);
            } else {
                holder.reactionCheck.setVisibility(View.GONE);
            }
        }
        else if(info.getType() == ActivityInfo.activity_type.ReAction) {
            params.width = CommonUtils.dpToPx(mContext, 42.8);
            holder.groupImage.setLayoutParams(params);

            // The emoji from the message replaces, in the same view, any stillcut loaded above.
            ImageLoader.getInstance().displayImage(info.getMessage().getEmoji(), holder.groupImage, mDisplayImageOptions);
        }
        else if(info.getType() == ActivityInfo.activity_type.LastWeekRank) {
            holder.groupImage.setImageResource(R.drawable.thumbnail_image_weeklytop);
        }
        else if(info.getType() == ActivityInfo.activity_type.YesterdayProjectRank) {
            holder.groupImage.setImageResource(R.drawable.image_1st);
        }
        else if(info.getType() == ActivityInfo.activity_type.LastMonthRank) {
            holder.groupImage.setImageResource(R.drawable.aos_thumbnail_rank);
        }
        else if(info.getType() == ActivityInfo.activity_type.TournamentPick) {
            holder.layoutReaction.setVisibility(View.VISIBLE);
            holder.reactionText.setText(R.string.noti_btn_reaction);
            holder.reactionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_reaction_notifi, 0, 0, 0);
            holder.reactionText.setOnClickListener(new ReactionClickListener(this, position));

            holder.reactionCheck.setVisibility(View.GONE);
        }
        else if(info.getType() == ActivityInfo.activity_type.ContentComment|| info.getType() == ActivityInfo.activity_type.ContentReComment) {     // 댓글과 답글 알람
            holder.layoutReaction.setVisibility(View.VISIBLE);
            holder.reactionText.setText(R.string.noti_btn_reply);
            holder.reactionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_reply_noti, 0, 0, 0);
            holder.reactionText.setOnClickListener(new ReplyClickListener(this, info, position));
        } else if (info.getType() == ActivityInfo.activity_type.TournamentResultRanker
                || info.getType() == ActivityInfo.activity_type.TournamentResultOther) {
            holder.groupImage.setImageResource(R.drawable.thumbnail_diamond);
        }
        else if(info.getType() == ActivityInfo.activity_type.CoinItemReceived) {
            // For this type getItem() is read without a null check, so such items must carry an
            // item with an icon.
            Glide.with(mContext)
                    .load(info.getItem().getIcon())
                    .into(holder.groupImage);

            holder.layoutReaction.setVisibility(View.VISIBLE);
            holder.reactionText.setText(R.string.noti_btn_reaction);
            holder.reactionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_reaction_notifi, 0, 0, 0);
            holder.reactionText.setOnClickListener(new CoinReactionClickListener(this, position));

            holder.reactionCheck.setVisibility(View.GONE);
        }

        if (mIsAlone) {
            // Example: with mNewRowCount 3, positions 0 to 2 are black and position 3 onward is
            // grey.
            if (position < mNewRowCount) {
                holder.description.setTextColor(Color.BLACK);
            } else {
                holder.description.setTextColor(Color.parseColor("#8d8d8d"));
            }
        }

        // Applied on every bind, so a view recycled away from position 0 loses the extra
        // mReturnHeight.
        if (position == 0) {
            holder.layoutRoot.setPadding(0, CommonUtils.dpToPx(mContext, 12.4) + mReturnHeight, 0, 0);
        } else {
            holder.layoutRoot.setPadding(0, CommonUtils.dpToPx(mContext, 12.4), 0, 0);
        }

        // Tournament-related types get a tinted background; all others are set back to transparent
        // so recycled rows do not keep the tint.
        if (info.getType() == ActivityInfo.activity_type.TournamentResultOther
                || info.getType() == ActivityInfo.activity_type.TournamentResultRanker
                || info.getType() == ActivityInfo.activity_type.TournamentPick
                || info.getType() == ActivityInfo.activity_type.TournamentJoin) {
            holder.layoutRoot.setBackgroundColor(Color.parseColor("#F7F5FE"));
        } else {
            holder.layoutRoot.setBackgroundColor(Color.TRANSPARENT);

        }

    }

    @Override
    public int getItemCount() {
        return (null == mItems ? 0 : mItems.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other class are left unbound.
        if (holder instanceof EmptyRowHolder) {
            onBindViewHolders((EmptyRowHolder) holder, position);
        } else if (holder instanceof ActivityRowHolder) {
            onBindViewHolders((ActivityRowHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_m_my_activity2, parent, false);
        return new ActivityRowHolder(view, viewType);
    }

    /**
     * Looks up all row views once per holder. The holder's own onClick does nothing, and every tap
     * is handled by listeners attached in onDateSet.
     */
    class ActivityBaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ActivityBaseHolder(View itemView, int viewType) {
            super(itemView);
            layoutRoot = itemView.findViewById(R.id.layout_root);
            layoutReaction = itemView.findViewById(R.id.layout_reaction);

            image = itemView.findViewById(R.id.iv_img);
            groupImage = itemView.findViewById(R.id.btn_group_img);
            description = itemView.findViewById(R.id.tv_desc);
            followButton = itemView.findViewById(R.id.btn_fallow);
            reactionText = itemView.findViewById(R.id.tv_reaction);
            reactionCheck = itemView.findViewById(R.id.tv_reaction_check);
        }

        LinearLayout layoutRoot;
        LinearLayout layoutReaction;
        ImageView image, groupImage;
        TextView description, reactionText, reactionCheck;
        ImageView followButton;

        @Override
        public void onClick(View v) {
        }
    }

    class EmptyRowHolder extends ActivityBaseHolder {

        protected EmptyRowHolder() {
            super(null, 0);
        }
    }

    class ActivityRowHolder extends ActivityBaseHolder {

        public ActivityRowHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }


    /**
     * Tap listeners made from this adapter can only reach the callback once this has been called.
     */
    public void setCallback(ActivityClickListener callback) {
        mCallback = callback;
    }

    /**
     * Read at bind time, so rows already on screen keep their color until they are bound again.
     */
    public void setNewRowCount(int newRowCount) {
        mNewRowCount = newRowCount;
    }


    /**
     * -1 leaves the current value unchanged; any other value, including 0, replaces it. It takes
     * effect the next time position 0 is bound.
     */
    public void setReturnHeight(int height) {
        if (height != -1) {
            mReturnHeight = height;
        }
    }

}
