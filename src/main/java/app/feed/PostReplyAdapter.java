/*
 * Binds a list of post replies to rows, and a top-level row can hold a nested list of child
 * replies run by a second instance of this adapter in child mode. For each reply it loads the
 * avatar and builds the comment from a JSON array of "text", "link" and "reply" segments into
 * clickable spans plus hashtag links. It formats the time against a shared base timestamp and
 * wires the like, reply, profile, long-press, view-more and translate actions. Actions update the
 * PostReplyInfo object itself (like count, translation state) and then go to the ReplyListener
 * given to setListener. Child adapters report through a wrapper listener that swaps in the parent
 * row's position.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LanguageTranslator;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.data.retrofit.PostReplyInfo;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.SearchTagActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

public class PostReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<PostReplyInfo> replies;
    private ReplyListener listener;
    /**
     * Reference time for the relative time labels. The two-argument constructor takes the current
     * time, and child adapters get the parent's value, so a parent and its children measure from
     * the same instant.
     */
    private long baseTime;
    /**
     * When true, this adapter draws child replies: it uses the child row layout, indents the
     * avatar and never shows the nested list or the view-more button.
     */
    private boolean isChild;

    ColorDrawable ORANGE = new ColorDrawable(Color.parseColor("#EABCC1"));
    ColorDrawable LIGHT_ORANGE = new ColorDrawable(Color.parseColor("#BCC2C1"));
    ColorDrawable NAVY = new ColorDrawable(Color.parseColor("#E0E8EB"));
    ColorDrawable WINE_RED = new ColorDrawable(Color.parseColor("#A39995"));
    ColorDrawable MAGENTA = new ColorDrawable(Color.parseColor("#A9ABA8"));
    ColorDrawable BROWN = new ColorDrawable(Color.parseColor("#DACBB7"));
    ColorDrawable KHAKI = new ColorDrawable(Color.parseColor("#D2CBC4"));
    ColorDrawable LIGHT_YELLOW = new ColorDrawable(Color.parseColor("#F6F6E3"));
    ColorDrawable BABY_BLUE = new ColorDrawable(Color.parseColor("#B7C9D8"));
    ColorDrawable LIGHT_PINK = new ColorDrawable(Color.parseColor("#D2B8C4"));
    ColorDrawable OLIVE_GREEN = new ColorDrawable(Color.parseColor("#9BA9A6"));
    ColorDrawable MINT = new ColorDrawable(Color.parseColor("#B5CDC8"));
    ColorDrawable PASTEL_GREEN = new ColorDrawable(Color.parseColor("#BEBFAA"));

    /**
     * Top-level constructor: isChild stays false and baseTime is the moment the adapter is built.
     */
    public PostReplyAdapter(Context context, ArrayList<PostReplyInfo> list) {
        this.context = context;
        this.replies = list;
        this.baseTime = System.currentTimeMillis();
    }

    /**
     * Child-mode constructor, called from bindReply with the parent's list entry's child list and
     * the parent's baseTime. The list may be null, in which case getItemCount reports 0.
     */
    public PostReplyAdapter(Context context, ArrayList<PostReplyInfo> list, long baseTime, boolean isChild) {
        this.context = context;
        this.replies = list;
        this.baseTime = baseTime;
        this.isChild = isChild;
    }

    class ReplyViewHolder extends RecyclerView.ViewHolder {
        RecyclerView childList;
        CircleImageView profileImage;
        TextView nicknameView;
        TextView contentView;
        TextView timeView;
        ToggleButton likeToggle;
        AppCompatImageButton translateButton;
        AppCompatImageButton replyButton;
        Button moreButton;
        ConstraintLayout replyRoot;
        ConstraintLayout rootLayout;
        ConstraintLayout profileLayout;

        /**
         * The child RecyclerView exists only in some row layouts, so it is configured only when
         * found. Views that can be absent are null-checked again in bindReply.
         */
        public ReplyViewHolder(View itemView) {
            super(itemView);
            childList = (RecyclerView) itemView.findViewById(R.id.childList);
            if (childList != null) {
                childList.setLayoutManager(new LinearLayoutManager(context));
                childList.setHasFixedSize(true);
            }
            profileImage = (CircleImageView) itemView.findViewById(R.id.profile_img);
            // Child rows push the avatar 32dp to the right by changing its ConstraintLayout left
            // margin in place, which gives the nested look.
            if (isChild) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) profileImage.getLayoutParams();
                layoutParams.leftMargin = CommonUtils.dpToPx(context, 32.0);
                profileImage.setLayoutParams(layoutParams);
            }
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            likeToggle = (ToggleButton) itemView.findViewById(R.id.toggle_like);
            translateButton = (AppCompatImageButton) itemView.findViewById(R.id.btn_translate);
            replyButton = (AppCompatImageButton) itemView.findViewById(R.id.btn_reply);
            moreButton = (Button) itemView.findViewById(R.id.btn_more);
            replyRoot = (ConstraintLayout) itemView.findViewById(R.id.layout_reply_root);
            rootLayout = (ConstraintLayout) itemView.findViewById(R.id.layout_root);
            profileLayout = (ConstraintLayout) itemView.findViewById(R.id.layout_profile_img);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so a child adapter built on a reply with no loaded children
        // shows zero rows instead of failing.
        return replies == null ? 0 : replies.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PostReplyInfo reply = replies.get(position);
        bindReply(position, reply, (ReplyViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The viewType is ignored. The layout depends only on whether this adapter is in child
        // mode.
        if (isChild) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_idol_post_reply_child, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_idol_post_reply, parent, false);
        }
        return new ReplyViewHolder(view);
    }

    /**
     * Fills one row from a reply and attaches all of its listeners. Each listener keeps the
     * bind-time position and the reply object, so any later change to the list needs a rebind to
     * keep the reported positions correct.
     */
    private void bindReply(final int position, PostReplyInfo reply, final ReplyViewHolder holder) {
        // Makes the holder non-recyclable, so RecyclerView will not hand it to another position
        // along with the listeners and nested adapter attached below.
        holder.setIsRecyclable(false);
        // Loads the reply's own avatar when the path is non-empty and does not end in "null".
        // Otherwise it loads the default image. Every branch resizes the request to 100x100.
        if (!TextUtils.isEmpty(reply.getProfile_img()) && !reply.getProfile_img().endsWith("null")) {
            // A path equal to the bare base address has no file name, so the default image is
            // loaded instead.
            if (reply.getProfile_img().equals("https://cdn.app.example/up")) {
                Glide.with(context).load("https://cdn.app.example/up/default.png")
                        .apply(new RequestOptions().override(100, 100))
                        .into(holder.profileImage);
            } else {
                Glide.with(context).load(reply.getProfile_img())
                        .apply(new RequestOptions().override(100, 100))
                        .into(holder.profileImage);
            }
        } else {
            Glide.with(context).load("https://cdn.app.example/up/default.png")
                    .apply(new RequestOptions().override(100, 100))
                    .into(holder.profileImage);
        }
        holder.nicknameView.setText(reply.getFullname());
        ArrayList<Link> terms = new ArrayList<>();
        String comment = reply.getComment();
        // When a translation was stored on the reply earlier, the rebind shows it as plain text
        // with no links. Otherwise the JSON comment is rendered with links.
        if (reply.isTranslate()) {
            holder.contentView.setText(reply.getTranslatedText());
        } else {
            applyRichText(holder.contentView, comment);
        }
        // When parsing the created string gives -1, or throws, the raw string is shown as it is,
        // so a bad date never leaves the time label empty.
        try {
            long created = CommonUtils.parseIsoDate(reply.getCreated());
            if (created != -1) {
                holder.timeView.setText(CommonUtils.getRelativeTimeOrDate(context, baseTime, created));
            } else {
                holder.timeView.setText(reply.getCreated());
            }
        } catch (Exception ex) {
            holder.timeView.setText(reply.getCreated());
        }
        // Both labels get the same count, so the number reads the same whether the toggle is on or
        // off.
        holder.likeToggle.setTextOn("" + reply.getLikes());
        holder.likeToggle.setTextOff("" + reply.getLikes());
        // The checked state is set before this bind attaches its listener, so that listener does
        // not count the initial state as a user toggle.
        holder.likeToggle.setChecked(reply.isLike());
        holder.likeToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The count and flag are changed on the reply object before the listener is told.
                // For example, 7 likes checked becomes 8 and both labels read "8"; unchecking then
                // returns it to 7.
                if (isChecked) {
                    reply.setLike(true);
                    reply.setLikes(reply.getLikes() + 1);
                    holder.likeToggle.setTextOn(reply.getLikes() + "");
                    holder.likeToggle.setTextOff(reply.getLikes() + "");
                } else {
                    reply.setLike(false);
                    reply.setLikes(reply.getLikes() - 1);
                    holder.likeToggle.setTextOn(reply.getLikes() + "");
                    holder.likeToggle.setTextOff(reply.getLikes() + "");
                }
                if (listener != null) {
                    listener.onReplyLike(buttonView, position, reply, isChecked);
                }
            }
        });
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyButtonClick(v, position, reply);
                }
            }
        });
        holder.profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProfileClick(v, position, reply);
                }
            }
        });
        // Only the signed-in user's own replies answer a long press. For any other reply, the
        // long-press listener is cleared so a listener from an earlier bind cannot stay attached.
        UserInfo currentUser = MainActivity.userInfo;
        if (currentUser != null && currentUser.getIdx().equals(reply.getUser_idx())) {
            holder.replyRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        // A child row passes its own index as the child position, and a top-level
                        // row passes -1. The parent's wrapper listener then fills in the parent
                        // row's position.
                        listener.onReplyLongClick(v, position, isChild ? position : -1, reply);
                    }
                    return true;
                }
            });
        } else {
            holder.replyRoot.setOnLongClickListener(null);
        }
        // A top-level row shows the nested list when it has loaded children or when its comment
        // count is above 3. For example, a null child list with 5 comments still shows an empty
        // nested list plus a "[5]" view-more button.
        if (!isChild && (reply.getChildList() != null && reply.getChildList().size() > 0 || reply.getComments() > 3)) {
            holder.childList.setVisibility(View.VISIBLE);
            // The nested adapter reuses baseTime so child times are relative to the same instant
            // as the parent's.
            PostReplyAdapter adapter = new PostReplyAdapter(context, reply.getChildList(), baseTime, true);
            adapter.setListener(new ReplyListener() {
                @Override
                public void onProfileClick(View view, int position, PostReplyInfo reply) {
                    if (listener != null) {
                        listener.onProfileClick(view, position, reply);
                    }
                }

                @Override
                public void onReplyLike(View view, int position, PostReplyInfo reply, boolean isLike) {
                    if (listener != null) {
                        listener.onReplyLike(view, position, reply, isLike);
                    }
                }

                @Override
                public void onReplyLongClick(View view, int itemPosition, int childPosition, PostReplyInfo reply) {
                    if (listener != null) {
                        // For a child event, the reported item position becomes the parent row's
                        // position captured at bind. For example, child 2 under row 5 reaches the
                        // outer listener as (5, 2). Otherwise the position passes through
                        // unchanged.
                        listener.onReplyLongClick(view, childPosition != -1 ? position : itemPosition, childPosition, reply);
                    }
                }

                @Override
                public void onReplyButtonClick(View view, int position, PostReplyInfo reply) {
                    if (listener != null) {
                        listener.onReplyButtonClick(view, position, reply);
                    }
                }

                // Child adapters never show a view-more button, so this callback is never called
                // from the nested list.
                @Override
                public void onViewMore(int parentPosition, PostReplyInfo reply) {

                }
            });
            holder.childList.setAdapter(adapter);
            // The difference between the reply's total comment count and the number of children
            // already loaded decides whether view-more appears and what it shows. For example, 8
            // comments with 3 loaded gives the label suffix "[5]".
            int loadedCount = reply.getChildList() == null ? 0 : reply.getChildList().size();
            if (reply.getComments() > loadedCount) {
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setText(context.getString(R.string.idol_post_reply_view_more) + " [" + (reply.getComments() - loadedCount) + "]");
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewMore(position, reply);
                        }
                    }
                });
            } else {
                holder.moreButton.setVisibility(View.GONE);
            }
        } else {
            if (holder.childList != null) {
                holder.childList.setVisibility(View.GONE);
            }
            if (holder.moreButton != null) {
                holder.moreButton.setVisibility(View.GONE);
            }
        }
        // The translate button may be absent from the row layout. When present, its icon shows
        // whether the reply currently holds a translation.
        if (holder.translateButton != null) {
            if (reply.isTranslate()) {
                holder.translateButton.setImageResource(R.drawable.icn_translator_default_on);
            } else {
                holder.translateButton.setImageResource(R.drawable.icn_translator_default);
            }
            holder.translateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap clears the stored translation and draws the original JSON
                    // comment again with its links.
                    if (reply.isTranslate()) {
                        reply.setTranslate(false);
                        reply.setTranslatedText("");

                        holder.translateButton.setImageResource(R.drawable.icn_translator_default);
                        applyRichText(holder.contentView, reply.getComment());
                    } else {
                        AnalyticsHelper.getInstance(context).logEventWithValue("translate_click", "idol_reply");
                        final LoadingDialog2 dialog = new LoadingDialog2(context);
                        dialog.show();
                        // The text sent for translation is what the view shows now, which after
                        // applyRichText is the flattened segment text, not the raw JSON. The
                        // loading dialog stays up until one of the two callbacks dismisses it.
                        LanguageTranslator.getInstance(context).detectAndTranslate(holder.contentView.getText().toString(), new LanguageTranslator.TranslationCallback() {
                            @Override
                            public void onError(int errorCode, String message) {
                                dialog.dismiss();
                                holder.translateButton.setImageResource(R.drawable.icn_translator_default_not_working);
                                // Error codes 0, 3, 4 and 5 each map to their own message string,
                                // and any other code gets the generic one. The icon changes to its
                                // not-working state in every error case.
                                if (errorCode == 0) {
                                    Toast.makeText(context, R.string.translate_error1, Toast.LENGTH_SHORT).show();
                                } else if (errorCode == 3) {
                                    Toast.makeText(context, R.string.translate_error2, Toast.LENGTH_SHORT).show();
                                } else if (errorCode == 4) {
                                    Toast.makeText(context, R.string.translate_error5, Toast.LENGTH_SHORT).show();
                                } else if (errorCode == 5) {
                                    Toast.makeText(context, R.string.translate_error6, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, R.string.translate_error4, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onSuccess(String translated) {
                                // The translation is stored on the reply so a later rebind shows
                                // it again (see the isTranslate branch above) without calling the
                                // translator.
                                reply.setTranslate(true);
                                reply.setTranslatedText(translated);
                                holder.translateButton.setImageResource(R.drawable.icn_translator_default_on);
                                holder.contentView.setText(translated);
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
        }
        // The last top-level row gets 50dp of bottom padding, and every other row has its padding
        // reset because rows can move to a new position.
        if (!isChild) {
            if (position == replies.size() - 1) {
                holder.rootLayout.setPadding(0, 0, 0, CommonUtils.dpToPx(context, 50.0));
            } else {
                holder.rootLayout.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Turns a reply's JSON comment into display text and link spans. Each array element needs a
     * "type" and a "content" object with "text". "link" and "reply" elements also carry a user id
     * in "data", and tapping the span opens the profile popup for that id.
     */
    private void applyRichText(TextView textView, String content) {
        String plainText = "";
        ArrayList<Link> terms = new ArrayList<>();
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(content);

            // Input that parses but is not an array adds no text, so the final setText falls back
            // to the raw content.
            if (element != null && element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                if (array != null) {
                    for (JsonElement e : array) {
                        if (e != null && e.isJsonObject()) {
                            JsonObject o = e.getAsJsonObject();
                            JsonObject sub = null;
                            if (o.has("content") && o.get("content").isJsonObject()) {
                                sub = o.get("content").getAsJsonObject();
                            }
                            if (sub == null) continue;
                            // A missing "type" or "text" field throws, and the catch below
                            // replaces the whole comment with the parsing error message, not just
                            // that one element.
                            String type = o.get("type").getAsString();
                            String text = sub.get("text").getAsString();
                            if ("text".equals(type)) {
                                plainText = plainText + text;
                            } else if ("link".equals(type)) {
                                plainText = plainText + text;
                                // For example, [{"type":"text","content":{"text":"hi
                                // "}},{"type":"link","content":{"text":"@user","data":"u1"}}]
                                // shows "hi @user", with "@user" bold gray and opening the profile
                                // for u1.
                                final String userId = sub.get("data").getAsString();
                                Link link = new Link(text);
                                link.setTextColor(Color.GRAY);
                                link.setUnderlined(false);
                                link.setHighlightAlpha(0);
                                link.setBold(true);
                                link.setOnClickListener(new Link.OnClickListener() {
                                    @Override
                                    public void onClick(String s) {
                                        try {
                                            if (!TextUtils.isEmpty(userId)) {
                                                Intent intent = new Intent(context, ProfilePopupActivity.class);
                                                intent.putExtra("user_id", userId);
                                                context.startActivity(intent);
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                                terms.add(link);
                            } else if ("reply".equals(type)) {
                                plainText = plainText + text;
                                final String userId = sub.get("data").getAsString();
                                Link link = new Link(text);
                                link.setTextColor(Color.parseColor("#4DABAA"));
                                link.setUnderlined(false);
                                link.setHighlightAlpha(0);
                                link.setTypeface(ResourcesCompat.getFont(context, R.font.font_roboto_medium));
                                link.setOnClickListener(new Link.OnClickListener() {
                                    @Override
                                    public void onClick(String s) {
                                        try {
                                            if (!TextUtils.isEmpty(userId)) {
                                                Intent intent = new Intent(context, ProfilePopupActivity.class);
                                                intent.putExtra("user_id", userId);
                                                context.startActivity(intent);
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                                terms.add(link);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception while parsing replaces the whole output with this message. The spans
            // collected before the failure are still passed on below.
            plainText = "reply data parsing error!";
        }
        // An empty result, for example from an empty array or a non-array value, shows the raw
        // content instead.
        textView.setText(TextUtils.isEmpty(plainText) ? content : plainText);
        linkifyHashtags(textView, terms == null ? new ArrayList<Link>() : terms);
    }

    /**
     * Appends a hashtag pattern link to the given segment links and applies all of them to the
     * view in one LinkBuilder pass. The list passed in is changed, not copied.
     */
    private void linkifyHashtags(TextView textView, List<Link> termLinks) {
        if (termLinks == null) {
            termLinks = new ArrayList<>();
        }
        // hashtag
        Link link = new Link(Pattern.compile("#\\w+"));
        link.setTextColor(Color.parseColor("#15b4b1"));
        link.setUnderlined(false);
        link.setHighlightAlpha(0);
        link.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String keyword) {
                // The matched hashtag text is passed as both the search keyword and the screen
                // title.
                Intent intent = new Intent(context, SearchTagActivity.class);
                intent.putExtra("keyword", keyword);
                intent.putExtra("title", keyword);
                context.startActivity(intent);
            }
        });
        termLinks.add(link);
        LinkBuilder.on(textView)
                .addLinks(termLinks)
                .build();
    }

    /**
     * Callbacks for row actions. Positions are the ones captured when the row was bound, and the
     * reply is the same object the adapter changes.
     */
    public interface ReplyListener {
        void onProfileClick(View view, int position, PostReplyInfo reply);

        void onReplyLike(View view, int position, PostReplyInfo reply, boolean isLike);

        void onReplyButtonClick(View view, int position, PostReplyInfo reply);

        /**
         * parentPosition is the top-level row, and position is the child index, or -1 for a
         * top-level reply.
         */
        void onReplyLongClick(View view, int parentPosition, int position, PostReplyInfo reply);

        void onViewMore(int parentPosition, PostReplyInfo reply);
    }

    public void setListener(ReplyListener listener) {
        this.listener = listener;
    }
}
