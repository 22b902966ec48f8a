/*
 * Renders PostReplyInfo replies in a ParallaxRecyclerAdapter. Each row has a profile image, a name
 * and a comment body, which may be stored as a JSON array of typed text segments. bindReply fills
 * a row and calls renderComment, which flattens the segments to plain text and builds profile
 * links. applyHashtagLinks then adds a hashtag link, and LinkBuilder applies all the links to the
 * TextView in one pass. Translation state lives on each PostReplyInfo, so a rebound row shows
 * whichever text its reply last held.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.LanguageTranslator;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.data.retrofit.PostReplyInfo;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.SearchTagActivity;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ReplyAdapter extends ParallaxRecyclerAdapter {

    private Context context;
    private ArrayList<PostReplyInfo> replies;
    /**
     * Null until setOnReplyClickListener is called; each handler checks it, so earlier taps and
     * long presses are dropped.
     */
    private ReplyListener listener;


    private final ColorDrawable[] placeholderColors = {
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


    public ReplyAdapter(Context context, ArrayList<PostReplyInfo> replies){
        super(replies);
        this.context = context;
        this.replies = replies;
        long currentTimeMillis = System.currentTimeMillis();
    }


    private void bindReply(final int position, final PostReplyInfo reply, ReplyViewHolder holder){
        holder.setIsRecyclable(false);

        // Four cases count as having no image and load the default avatar instead: a null URL, an
        // empty URL, one ending in the text null, or one equal to the bare base address checked
        // here. Both branches scale the image to 100x100.
        if (!TextUtils.isEmpty(reply.getProfile_img()) && !reply.getProfile_img().endsWith("null") && !(reply.getProfile_img()).equals("https://cdn.media.example/up")){
            Glide.with(context)
                    .load(reply.getProfile_img())
                    .apply(new RequestOptions().override(100, 100))
                    .into(holder.profileImage);
        } else {
            Glide.with(context)
                    .load("https://cdn.media.example/up/default.png")
                    .apply(new RequestOptions().override(100, 100))
                    .into(holder.profileImage);

        }

        holder.nicknameView.setText(reply.getFullname());

        // ClickableTerm ArrayList 초기화
        ArrayList<Link> terms = new ArrayList<>();

        String comment = reply.getComment();
        // A reply that already holds a translation shows the stored text as is, with no segment or
        // hashtag links. Otherwise the original comment is parsed and rendered with its links.
        if(reply.isTranslate()){
            holder.contentView.setText(reply.getTranslatedText());
        }else {
            renderComment(holder.contentView, comment);
        }

        holder.profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onReplyClick(v, position, reply);
                }
            }
        });

        // Long press is armed only when a signed-in MainActivity.userInfo owns the reply.
        // Otherwise the listener is cleared explicitly, so an owner's handler cannot stay on a row
        // now bound to someone else's reply. With no signed-in user, no row gets a long press.
        UserInfo myInfo = MainActivity.userInfo;
        if (myInfo != null && myInfo.getIdx().equals(reply.getUser_idx())) {
            holder.replyRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onReplyLongClick(v, position, reply);
                    }
                    // Returns true so the long press is consumed and no ordinary click follows it.
                    return true;
                }
            });
        }else{
            holder.replyRoot.setOnLongClickListener(null);
        }
        // The row layout may lack the translate button, and all translation wiring is skipped when
        // findViewById returned null.
        if (holder.translateButton != null) {
            if (reply.isTranslate()) {
                holder.translateButton.setImageResource(R.drawable.icn_translator_default_on);
            }else{
                holder.translateButton.setImageResource(R.drawable.icn_translator_default);
            }

            // Acts as a toggle. A translated reply reverts to its rendered original, and any other
            // reply requests a translation.
            holder.translateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(reply.isTranslate()){
                        // Both fields are cleared on the model so that a later rebind also shows
                        // the original text.
                        reply.setTranslate(false);
                        reply.setTranslatedText("");
                        holder.translateButton.setImageResource(R.drawable.icn_translator_default);
                        renderComment(holder.contentView, reply.getComment());
                    }else{
                        AnalyticsHelper.getInstance(context).logEventWithValue("translate_click", "idol_reply");

                        LoadingDialog2 loadingDialog = new LoadingDialog2(context);
                        loadingDialog.show();
                        // Sends the text currently shown, which is the rendered comment as a plain
                        // string with its spans dropped. The loading dialog stays up until one of
                        // the two callbacks dismisses it.
                        LanguageTranslator.getInstance(context).detectAndTranslate(holder.contentView.getText().toString(), new LanguageTranslator.TranslationCallback() {
                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                loadingDialog.dismiss();
                                // 번역 실패 시
                                holder.translateButton.setImageResource(R.drawable.icn_translator_default_not_working);

                                // Codes 0, 3, 4 and 5 each get their own message, and any other
                                // code gets translate_error4. The reply's translate flag is left
                                // unchanged, so the next tap tries again.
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
                            public void onSuccess(String typedText) {
                                // The result is stored on the reply before the view is updated, so
                                // a later rebind also shows the translation.
                                reply.setTranslate(true);
                                reply.setTranslatedText(typedText);
                                holder.translateButton.setImageResource(R.drawable.icn_translator_default_on);
                                holder.contentView.setText(typedText);
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }
            });
        }
    }

    private void renderComment(TextView tv, String comment){
        ArrayList<Link> terms = new ArrayList<>();
        String typedText = "";
        try {
            // Any exception while parsing or reading fields, such as a missing type or text, lands
            // in the catch, which replaces the whole output with a fixed error message.
            JsonElement root = new JsonParser().parse(comment);
            if(root != null && root.isJsonArray()) {

                JsonArray jsonArray = root.getAsJsonArray();

                if(jsonArray != null) {
                    for (JsonElement element : jsonArray) {
                        if(element != null && element.isJsonObject()){
                            JsonObject _obj = element.getAsJsonObject();
                            JsonObject contentObj = null;
                            if(_obj.has("content") && _obj.get("content").isJsonObject()) {
                                contentObj = _obj.get("content").getAsJsonObject();
                            }
                            // Elements without a content object are skipped before type and text
                            // are read, so they cannot throw.
                            if(contentObj == null) continue;
                            String type = _obj.get("type").getAsString();
                            String text = contentObj.get("text").getAsString();



                            if("text".equals(type)){
                                typedText += text;
                            }else if("link".equals(type)){
                                typedText += text;
                                final String data = contentObj.get("data").getAsString();
                                Link clickableTermLink = new Link(text);
                                clickableTermLink.setTextColor(Color.GRAY);
                                clickableTermLink.setUnderlined(false);
                                clickableTermLink.setHighlightAlpha(0f);
                                clickableTermLink.setBold(true);
                                clickableTermLink.setOnClickListener(new Link.OnClickListener() {
                                    @Override
                                    public void onClick(String s) {
                                        try {
                                            // reply 클릭
                                            if(!TextUtils.isEmpty(data)){
                                                Intent pintent = new Intent(context, ProfilePopupActivity.class);
                                                pintent.putExtra("user_id", data);
                                                context.startActivity(pintent);
                                            }
                                        } catch (Exception e) {}
                                    }
                                });
                                terms.add(clickableTermLink);
                            }else if("reply".equals(type)){
                                typedText += text;
                                final String data = contentObj.get("data").getAsString();
                                Link clickableTermLink = new Link(text);
                                clickableTermLink.setTextColor(Color.parseColor("#4DABAA"));
                                clickableTermLink.setUnderlined(false);
                                clickableTermLink.setHighlightAlpha(0f);
                                clickableTermLink.setTypeface(ResourcesCompat.getFont(context, R.font.font_roboto_medium));
                                clickableTermLink.setOnClickListener(new Link.OnClickListener() {
                                    @Override
                                    public void onClick(String s) {
                                        try {
                                            // reply 클릭
                                            if(!TextUtils.isEmpty(data)){
                                                Intent pintent = new Intent(context, ProfilePopupActivity.class);
                                                pintent.putExtra("user_id", data);
                                                context.startActivity(pintent);
                                            }
                                        } catch (Exception e) {}
                                    }
                                });
                                terms.add(clickableTermLink);
                            }
                        }
                    }
                }

            }
        } catch (Exception e){
            typedText = "reply data parsing error!";
        }

        // An empty result falls back to the raw comment string, so a comment that parses but
        // yields no segment text still displays. This covers an empty array, or an array whose
        // segments are all skipped.
        if(TextUtils.isEmpty(typedText)) typedText = comment;

        tv.setText(typedText);
        // Hashtag links are added after the segment links so that one LinkBuilder pass applies all
        // of them to the text just set.
        applyHashtagLinks(tv, terms);
    }

    /**
     * Adds a pattern link for # followed by word characters. For example, in "love #music!" it
     * matches #music. A tap opens SearchTagActivity with the matched text, hash included, as both
     * keyword and title. A null list is replaced by a new one, while a list passed in is extended
     * in place.
     */
    private void applyHashtagLinks(TextView tv, List<Link> terms){
        if(terms == null) terms = new ArrayList<>();

        Link clickableTermLink = new Link(Pattern.compile("#\\w+"));
        clickableTermLink.setTextColor(Color.parseColor("#15b4b1"));
        clickableTermLink.setUnderlined(false);
        clickableTermLink.setHighlightAlpha(0f);
        clickableTermLink.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String keyword) {
                Intent intent = new Intent(context, SearchTagActivity.class);
                intent.putExtra("keyword", keyword);
                intent.putExtra("title", keyword);
                context.startActivity(intent);
            }
        });
        terms.add(clickableTermLink);

        LinkBuilder.on(tv).addLinks(terms).build();
    }


    @Override
    public int getItemCount(ParallaxRecyclerAdapter parallaxRecyclerAdapter) {
        // A null list counts as zero rows.
        return (replies == null) ? 0 : replies.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter parallaxRecyclerAdapter, int position) {
        // The cast holds because onCreateViewHolder only builds ReplyViewHolder.
        bindReply(position, replies.get(position), (ReplyViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter parallaxRecyclerAdapter, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_idol_connect_reply, parent, false);
        return new ReplyViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Looks up and caches the row's views once per holder. translateButton stays null if the
     * layout lacks that id, which bindReply checks before using it.
     */
    class ReplyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profileImage;
        TextView nicknameView;
        TextView contentView;
        AppCompatImageButton translateButton;
        ConstraintLayout replyRoot;
        ConstraintLayout profileLayout;

        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.profileImage = itemView.findViewById(R.id.profile_img);
            this.nicknameView = itemView.findViewById(R.id.tv_nickname);
            this.contentView = itemView.findViewById(R.id.tv_content);
            this.translateButton = itemView.findViewById(R.id.btn_translate);
            this.replyRoot = itemView.findViewById(R.id.layout_reply_root);
            ConstraintLayout rootLayout = itemView.findViewById(R.id.layout_root);
            this.profileLayout = itemView.findViewById(R.id.layout_profile_img);
        }
    }

    /**
     * Replaces any earlier listener; passing null disables both profile-tap and long-press
     * callbacks.
     */
    public void setOnReplyClickListener(ReplyListener listener){
        this.listener = listener;
    }

    /**
     * onReplyClick fires for taps on the profile image area, and onReplyLongClick only for long
     * presses on replies owned by the signed-in user.
     */
    public interface ReplyListener {
        void onReplyClick(View view, int position, PostReplyInfo info);
        void onReplyLongClick(View view, int position, PostReplyInfo info);
    }
}
