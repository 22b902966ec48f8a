/*
 * Binds PostReplyInfo comments to rows. One class serves both top-level replies and nested child
 * replies, and mIsChild selects the layout, the profile indent, the nested list and the bottom
 * padding. A top-level reply that has loaded children, or a comment count above three, gets its
 * own child-mode PostReplyAdapter. That child adapter reuses the parent's reference time, so
 * relative times agree across levels, and it is given a ReplyChildItemClickListener that carries
 * the parent row's position. parseComment reads comment bodies as JSON arrays of typed segments
 * and turns them into text plus clickable spans, then setLink adds a hashtag span and applies them
 * all with LinkBuilder. Each row handler is a small object built with this adapter and the row's
 * position, item or holder.
 */
package com.britevia.amazer.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.retrofit.PostReplyInfo;
import com.britevia.amazer.ui.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

public class PostReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Palette that getRandomDrawbleColor picks from uniformly.
     */
    private final ColorDrawable[] BG_COLOR_LIST = {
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

    Context mContext;
    private ArrayList<PostReplyInfo> mItems;

    /**
     * False when the two-argument constructor is used. When true, rows use the child layout and an
     * indented profile image, and they get no nested list and no bottom padding.
     */
    boolean mIsChild;
    /**
     * Reference instant for relative times. It is fixed once per adapter so every row is measured
     * against the same moment, and it is passed on to child adapters.
     */
    private long mNowTimemillis;

    /**
     * Package-private so the handler objects built with this adapter can reach it.
     */
    ReplyItemClickListener clickListener;

    /**
     * Top-level constructor. The reference time is taken now and mIsChild stays false.
     */
    public PostReplyAdapter(Context context, ArrayList<PostReplyInfo> items) {
        mContext = context;
        mItems = items;
        mNowTimemillis = System.currentTimeMillis();
    }

    /**
     * Used for nested lists so the child inherits the parent's reference time.
     */
    public PostReplyAdapter(Context context, ArrayList<PostReplyInfo> items, long nowMillis, boolean isChild) {
        mContext = context;
        mItems = items;
        mNowTimemillis = nowMillis;
        mIsChild = isChild;
    }

    public interface ReplyItemClickListener {
        void onMoreClick(View v, int itemIndex, PostReplyInfo info);
        void onReplyActionClick(View v, int itemIndex, PostReplyInfo info);
        void onItemSelected(int itemIndex, PostReplyInfo info);
        void onChildActionClick(View v, int groupIndex, int itemIndex, PostReplyInfo info);
        void onLikeToggled(View v, int itemIndex, PostReplyInfo info, boolean isChecked);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        if (mIsChild) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_idol_post_reply_child, parent, false);

        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_idol_post_reply, parent, false);

        }
        return new ReplyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Needs mItems to be non-null. getItemCount returns 0 while it is null, so nothing is
        // bound then.
        goBindView(position, mItems.get(position), (ReplyViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    private void goBindView(int position, PostReplyInfo item, ReplyViewHolder holder){
        // Holders are kept out of the recycled pool, so nested adapters and listeners are never
        // carried over to another reply.
        holder.setIsRecyclable(false);

        // The fallback image is used when the profile value is empty, ends with "null", or equals
        // the bare base path. Both branches request a 100x100 load.
        if (!TextUtils.isEmpty(item.getProfile_img()) && !item.getProfile_img().endsWith("null") &&
                !item.getProfile_img().equals("https://cdn.example/up")) {
            Glide.with(mContext).load(item.getProfile_img())
                    .apply(new RequestOptions().override(100, 100)).into(holder.profileImage);

        } else {
            Glide.with(mContext).load("https://cdn.example/up/default.png")
                    .apply(new RequestOptions().override(100, 100)).into(holder.profileImage);
        }

        holder.nickname.setText(item.getFullname());

        new ArrayList<>();

        String content = item.getComment();
        // Translated text is set as plain text. parseComment and setLink are skipped, so no reply,
        // link or hashtag spans are added in that case.
        if(item.isTranslate()) {
            holder.content.setText(item.getTranslatedText());
        } else {
            parseComment(holder.content, content);
        }

        try {
            // A result of -1 is treated as an unparsable date. That case and any exception both
            // show the raw created string.
            long utc_millis = CommonUtils.parseIsoDate(item.getCreated());
            if (utc_millis != -1) {
                holder.time.setText(CommonUtils.getTimeAgo(mContext, mNowTimemillis, utc_millis));
            } else {
                holder.time.setText(item.getCreated());
            }
        } catch (Exception e) {
            holder.time.setText(item.getCreated());
        }
        // The on and off labels are both the like count, so toggling does not change the label
        // text.
        holder.likeToggle.setTextOn(item.getLikes() + "");
        holder.likeToggle.setTextOff(item.getLikes() + "");
        holder.likeToggle.setChecked(item.isLike());

        // The listener is attached after setChecked, so setting the initial state does not trigger
        // the newly created listener.
        holder.likeToggle.setOnCheckedChangeListener(new LikeCheckChangeListener(this, item, holder, position));
        holder.replyButton.setOnClickListener(new ReplyClickListener(this,position, item));
        holder.profileLayout.setOnClickListener(new ProfileClickListener(this, position, item));
        // Long-press is enabled only when the signed-in user's idx equals the reply's author.
        // Otherwise the listener is cleared.
        if (MainActivity.userInfo != null && MainActivity.userInfo.getIdx().equals(item.getUser_idx())) {
            holder.replyLayout.setOnLongClickListener(new ReplyLongClickListener(this,position, item));
        } else {
            holder.replyLayout.setOnLongClickListener(null);
        }

        // Example: no loaded children and a comment count of 5 shows an empty nested list with a
        // more button reading "[5]". Two loaded children with a count of 5 shows "[3]".
        if (!mIsChild && ((item.getChildList() != null && item.getChildList().size() > 0) || item.getComments() > 3)) {
            holder.childList.setVisibility(View.VISIBLE);
            // A fresh child adapter is built on every bind. It is in child mode, so it never nests
            // further.
            PostReplyAdapter childAdapter = new PostReplyAdapter(mContext, item.getChildList(), mNowTimemillis, true);
            childAdapter.setOnItemClickListener(new ReplyChildItemClickListener(this, position));
            holder.childList.setAdapter(childAdapter);

            // A null child list counts as 0 loaded.
            int loadedCount = item.getChildList() == null ? 0 : item.getChildList().size();
            if (item.getComments() > loadedCount) {
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setText(mContext.getString(R.string.idol_post_reply_view_more) + " [" + (item.getComments() - loadedCount) + "]");
                holder.moreButton.setOnClickListener(new ViewMoreClickListener(this, position, item));
            } else {
                holder.moreButton.setVisibility(View.GONE);
            }

        } else {
            // In the child layout these views can be missing. findViewById returns null for ids
            // the inflated layout lacks, so both are checked for null.
            if (holder.childList != null) {
                holder.childList.setVisibility(View.GONE);
            }
            if (holder.moreButton != null) {
                holder.moreButton.setVisibility(View.GONE);
            }
        }

        // 번역버튼
        if(holder.translateButton != null) {
            // The icon reflects the item's current translation state.
            if(item.isTranslate()) {
                holder.translateButton.setImageResource(R.drawable.icn_translator_default_on);
            } else {
                holder.translateButton.setImageResource(R.drawable.icn_translator_default);
            }
            holder.translateButton.setOnClickListener(new TranslateClickListener(this, item, holder));
        }

        // Only top-level rows are padded. The last one gets 50dp at the bottom, and the others are
        // reset to 0 in case the same holder is bound again.
        if (!mIsChild) {
            if (position == mItems.size() - 1) {
                holder.rootLayout.setPadding(0, 0, 0, CommonUtils.dpToPx(mContext, 50.0));
            } else {
                holder.rootLayout.setPadding(0, 0, 0, 0);
            }
        }
    }

    class ReplyViewHolder extends RecyclerView.ViewHolder{

        CircleImageView profileImage;
        TextView nickname;
        TextView content;
        TextView time;
        ToggleButton likeToggle;
        AppCompatImageButton translateButton;
        AppCompatImageButton replyButton;
        Button moreButton;

        RecyclerView childList;

        ConstraintLayout replyLayout;
        ConstraintLayout rootLayout;
        ConstraintLayout profileLayout;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            // Present only in layouts that contain the id. It gets a vertical LinearLayoutManager
            // here, once per holder.
            childList = itemView.findViewById(R.id.childList);
            if (childList != null) {
                childList.setLayoutManager(new LinearLayoutManager(mContext));
                childList.setHasFixedSize(true);
            }

            profileImage = itemView.findViewById(R.id.profile_img);
            // Child rows push the profile image 32dp to the left. This assumes the image exists
            // and sits in a ConstraintLayout.
            if (mIsChild) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) profileImage.getLayoutParams();
                params.leftMargin = CommonUtils.dpToPx(mContext, 32.0);

                profileImage.setLayoutParams(params);
            }

            nickname = itemView.findViewById(R.id.tv_nickname);
            content = itemView.findViewById(R.id.tv_content);
            time = itemView.findViewById(R.id.tv_time);
            likeToggle = itemView.findViewById(R.id.toggle_like);
            translateButton = itemView.findViewById(R.id.btn_translate);
            replyButton = itemView.findViewById(R.id.btn_reply);
            moreButton = itemView.findViewById(R.id.btn_more);

            replyLayout = itemView.findViewById(R.id.layout_reply_root);
            rootLayout = itemView.findViewById(R.id.layout_root);
            profileLayout = itemView.findViewById(R.id.layout_profile_img);

        }
    }

    public void setOnItemClickListener(ReplyItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * A new Random is created on each call.
     */
    public ColorDrawable getRandomDrawbleColor() {
        int idx = new Random().nextInt(BG_COLOR_LIST.length);
        return BG_COLOR_LIST[idx];
    }

    // 답글 텍스트 파싱하여 클릭이벤트 표시 & 텍스트 보여주기
    final void parseComment(TextView view, String contents) {
        // 답글 텍스트 파싱.
        String replaced = "";
        // Reply and link spans collected from the segments. They are handed to setLink together
        // with the hashtag span.
        List<Link> spanList = new ArrayList<>();
        try {
            JsonParser parser = new JsonParser();
            // If the result is not a JSON array, replaced stays empty and the raw contents are
            // shown below.
            JsonElement jsonElement = parser.parse(contents);
            if (jsonElement != null && jsonElement.isJsonArray()) {
                JsonArray array = jsonElement.getAsJsonArray();
                if (array != null) {
                    for (JsonElement element : array) {
                        if (element != null && element.isJsonObject()) {
                            JsonObject ob = element.getAsJsonObject();
                            JsonObject sub = null;
                            // content 가 object일 때 string. object가 공존..
                            if (ob.has("content") && ob.get("content").isJsonObject()) {
                                sub = ob.get("content").getAsJsonObject();
                            }
                            // Segments whose content is missing or not an object are skipped.
                            if (sub != null) {
                                // A "text" segment adds only its text. "link" and "reply" segments
                                // add their text and register a span carrying the segment's data.
                                // Any other type adds nothing. Example: a text segment "hi "
                                // followed by a reply segment "@user" gives "hi @user", with a
                                // span on "@user".
                                String type = ob.get("type").getAsString();
                                String value = sub.get("text").getAsString();
                                if ("text".equals(type)) {
                                    replaced += value;
                                } else if ("link".equals(type)) {
                                    replaced += value;
                                    String data = sub.get("data").getAsString();
                                    // The span is built from the segment's text, not from a
                                    // character offset in the final string.
                                    Link span = new Link(value);
                                    span.setTextColor(Color.GRAY);
                                    span.setUnderlined(false);
                                    span.setHighlightAlpha(0.0F);
                                    span.setBold(true);
                                    span.setOnClickListener(new LinkClickListener(this, data));
                                    spanList.add(span);
                                } else if ("reply".equals(type)) {
                                    replaced += value;
                                    String data = sub.get("data").getAsString();
                                    Link span = new Link(value);
                                    span.setTextColor(Color.parseColor("#4DABAA"));
                                    span.setUnderlined(false);
                                    span.setHighlightAlpha(0.0F);
                                    span.setTypeface(ResourcesCompat.getFont(mContext, R.font.font_roboto_medium));
                                    span.setOnClickListener(new ReplyLinkClickListener(this, data));
                                    spanList.add(span);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a segment missing type, text or data, replaces the whole body
            // with this message. Spans already collected are still passed to setLink.
            replaced = "reply data parsing error!";
        }
        // An empty result, for example when every segment has an unknown type, falls back to the
        // raw contents.
        if (!TextUtils.isEmpty(replaced)) {
            view.setText(replaced);
        } else {
            view.setText(contents);
        }
        setLink(view, spanList);
    }

    private void setLink(TextView title, List<Link> spanList) {
        List<Link> spans = spanList;
        // A null list is replaced so the hashtag span can still be added.
        if (spans == null) {
            spans = new ArrayList<>();
        }

        // Matches '#' followed by word characters. The span is added to the list it is given, so
        // the caller's list is changed.
        Link tags = new Link(Pattern.compile("#\\w+"));
        tags.setTextColor(Color.parseColor("#15b4b1"));
        tags.setUnderlined(false);
        tags.setHighlightAlpha(0.0F);
        tags.setOnClickListener(new HashtagClickListener(this));
        spans.add(tags);

        //auto link Constructor
        LinkBuilder autoLink = LinkBuilder.on(title);
        // build applies the spans to the TextView's current text, which is why setLink runs after
        // setText.
        autoLink.addLinks(spans);
        autoLink.build();
    }
}
