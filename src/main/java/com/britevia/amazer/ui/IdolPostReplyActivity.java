/*
 * Shows one artist post with its paged comment thread, and lets the user like, keep, comment on,
 * reply to and delete comments. onCreate reads the post from the intent, fills the header through
 * bindPost, then loads the first page of top-level comments. Later pages load when the outer
 * scroll view reaches its bottom, using the last loaded comment's idx as the cursor. The replies
 * list is shared with PostReplyAdapter, so each change to it or to a comment's child list is
 * followed by notifyDataSetChanged. replyTarget, set from the adapter, decides whether sendReply
 * writes a top-level comment or a child one, and is cleared only after a successful send.
 */
package com.britevia.amazer.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.ImageMultiLayout;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.britevia.amazer.data.retrofit.IdolFileInfo;
import com.britevia.amazer.data.retrofit.IdolPostInfo;
import com.britevia.amazer.data.retrofit.PostReplyInfo;
import com.britevia.amazer.data.ShowImageInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.feed.PostReplyAdapter;

/**
 * One artist post ("bundle_data": idol_channel_info, idol_post_info, file_list) with its
 * comments and replies. "go_reply" scrolls to the comments, "go_input_reply" opens the input.
 * Like, collection and comment count changes are broadcast to the lists showing the post.
 */
public class IdolPostReplyActivity extends ApiBaseActivity implements View.OnClickListener {

    /**
     * Number of comments asked for per page; a page that returns fewer ends paging through
     * hasMore.
     */
    private static final int PAGE_SIZE = 20;

    private IdolChannelInfo channelInfo;
    private IdolPostInfo postInfo;

    private NestedScrollView scrollView;
    private RecyclerView replyList;
    private EditText replyInput;
    private TextView replyCountText;

    private ArrayList<PostReplyInfo> replies = new ArrayList<>();
    private PostReplyAdapter replyAdapter;

    /** The comment being answered; null writes a top-level comment. */
    private PostReplyInfo replyTarget;

    /**
     * loading blocks a second page request while one is in flight; hasMore turns false once a page
     * comes back shorter than PAGE_SIZE.
     */
    private boolean loading;
    private boolean hasMore = true;

    /** Set while the keep toggle is put back after a failed request. */
    private boolean revertingKeep;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_idol_post_reply);

        // The bundle and both parcelables must be present; if one is missing, the calls below
        // throw a NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("bundle_data");
        channelInfo = bundle.getParcelable("idol_channel_info");
        postInfo = bundle.getParcelable("idol_post_info");
        ArrayList<IdolFileInfo> files = bundle.getParcelableArrayList("file_list");
        // The files arrive as a separate list and are attached to postInfo, so bindPost and the
        // image viewer both read them from there; when the list is absent, the post keeps the list
        // it already had.
        if (files != null) postInfo.setFileList(files);

        ((TextView) findViewById(R.id.tv_title)).setText(channelInfo.getName());
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_reply_send).setOnClickListener(this);

        // bindPost has to run before loadReplies because it assigns replyCountText, which the
        // "go_reply" scroll reads.
        bindPost();

        scrollView = findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) -> {
            // canScrollVertically(1) is false only at the bottom. A cursor is taken from the last
            // loaded comment, so an empty first page also stops any further page loads.
            if (!v.canScrollVertically(1) && hasMore && !loading && replies.size() > 0) {
                loadReplies(replies.get(replies.size() - 1).getIdx());
            }
        });

        replyList = findViewById(R.id.list);
        replyList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the list scrolls with the outer NestedScrollView, which makes
        // that view's bottom the trigger for paging.
        replyList.setNestedScrollingEnabled(false);
        replyAdapter = new PostReplyAdapter(this, replies);
        replyAdapter.setListener(new PostReplyAdapter.ReplyListener() {
            @Override
            public void onProfileClick(View view, int position, PostReplyInfo reply) {
                Intent intent = new Intent(IdolPostReplyActivity.this, ProfilePopupActivity.class);
                intent.putExtra("user_id", reply.getUser_idx());
                startActivity(intent);
            }

            @Override
            public void onReplyLike(View view, int position, PostReplyInfo reply, boolean isLike) {
                if (CommonUtils.showGuestPopup(IdolPostReplyActivity.this)) return;
                // No listener is passed, so the result is not checked here and no state in this
                // activity changes.
                requestAPI(isLike ? mRestrulApiService.getApi().likeComment(reply.getIdx())
                        : mRestrulApiService.getApi().unlikeComment(reply.getIdx()), null);
            }

            @Override
            public void onReplyButtonClick(View view, int position, PostReplyInfo reply) {
                // The target stays set until a send succeeds; the hint shows whose comment is
                // being answered.
                replyTarget = reply;
                replyInput.setHint("@" + reply.getFullname());
                showKeyboard();
            }

            @Override
            public void onReplyLongClick(View view, int parentPosition, int position, PostReplyInfo reply) {
                confirmDelete(parentPosition, position, reply);
            }

            @Override
            public void onViewMore(int parentPosition, PostReplyInfo reply) {
                loadChildReplies(reply);
            }
        });
        replyList.setAdapter(replyAdapter);

        replyInput = findViewById(R.id.et_reply);

        // A null cursor asks for the first page.
        loadReplies(null);

        if (getIntent().getBooleanExtra("go_input_reply", false)) {
            showKeyboard();
        }
    }

    /**
     * Fills the post header, media, like and keep toggles and comment count from postInfo; it runs
     * once from onCreate.
     */
    private void bindPost() {
        Glide.with(this).load(postInfo.getProfile_img()).into((ImageView) findViewById(R.id.iv_profile_img));
        findViewById(R.id.iv_profile_img).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nickname)).setText(postInfo.getNickname());
        ((TextView) findViewById(R.id.tv_content)).setText(postInfo.getDescription());
        // A value of -1 marks a date that could not be parsed; in that case the raw created string
        // is shown instead.
        long created = CommonUtils.parseIsoDate(postInfo.getCreated());
        ((TextView) findViewById(R.id.tv_time)).setText(created != -1
                ? CommonUtils.getRelativeTimeOrDate(this, System.currentTimeMillis(), created) : postInfo.getCreated());

        ImageMultiLayout imageLayout = findViewById(R.id.layout_images);
        // A null or empty file list hides the image layout completely.
        if (postInfo.getFileList() == null || postInfo.getFileList().size() == 0) {
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setImages(postInfo.getFileList());
            imageLayout.setItemDelegate(position -> {
                // The viewer list is built when the user taps, and it takes only files of type
                // "image" and "video". Each URL is host plus path, and a video also carries its
                // cover image as host plus cover_img.
                ArrayList<ShowImageInfo> list = new ArrayList<>();
                for (IdolFileInfo info : postInfo.getFileList()) {
                    if ("image".equals(info.getType())) {
                        list.add(new ShowImageInfo("image", info.getHost() + info.getPath()));
                    } else if ("video".equals(info.getType())) {
                        list.add(new ShowImageInfo("video", info.getHost() + info.getPath(), info.getHost() + info.getCover_img()));
                    }
                }
                Intent intent = new Intent(this, ShowImageActivity.class);
                intent.putExtra("post_idx", postInfo.getPost_idx());
                Bundle data = new Bundle();
                data.putParcelableArrayList("list_data", list);
                intent.putExtra("bundle_data", data);
                intent.putExtra("selected_position", position);
                startActivity(intent);
            });
        }

        ToggleButton likeToggle = findViewById(R.id.toggle_like);
        likeToggle.setChecked(postInfo.isLike());
        setToggleCount(likeToggle, postInfo.getTotal_likes());
        likeToggle.setOnCheckedChangeListener((button, isChecked) -> {
            // A guest gets the popup, and the toggle is put back to its previous state.
            if (CommonUtils.showGuestPopup(this)) {
                button.setChecked(!isChecked);
                return;
            }
            postInfo.setLike(isChecked);
            // The change is applied locally before the request is sent, and the count never goes
            // below zero: 3 likes becomes 4 on like, and 0 stays 0 on unlike.
            postInfo.setTotal_likes(Math.max(0, postInfo.getTotal_likes() + (isChecked ? 1 : -1)));
            setToggleCount(likeToggle, postInfo.getTotal_likes());
            requestAPI(isChecked ? mRestrulApiService.getApi().likeArtistPost(postInfo.getArtist_idx(), postInfo.getPost_idx())
                    : mRestrulApiService.getApi().unlikeArtistPost(postInfo.getArtist_idx(), postInfo.getPost_idx()), null);

            // Broadcast so that other lists showing this post can update their like state and
            // count.
            Intent intent = new Intent("com.britevia.amazer.ACTION_POST_LIKE_CHANGED");
            intent.putExtra("like", isChecked);
            intent.putExtra("post_idx", postInfo.getPost_idx());
            intent.putExtra("like_count", postInfo.getTotal_likes());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        });

        ToggleButton keepToggle = findViewById(R.id.toggle_keep);
        keepToggle.setChecked(postInfo.isCollection());
        keepToggle.setOnCheckedChangeListener((button, isChecked) -> {
            // Set only while the fail handler is resetting the toggle, so that programmatic change
            // does not send a second request.
            if (revertingKeep) return;
            if (CommonUtils.showGuestPopup(this)) {
                button.setChecked(!isChecked);
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("artist_idx", postInfo.getArtist_idx());
            params.put("post_idx", postInfo.getPost_idx());
            // Unlike a like, the keep state is written to postInfo and broadcast only after the
            // server confirms it.
            requestAPI(isChecked ? mRestrulApiService.getApi().addCollectionArtists(params)
                    : mRestrulApiService.getApi().removeCollectionArtists(params), new ApiResponseListener() {
                @Override
                public void onResponseSuccess(JsonObject result) {
                    postInfo.setCollection(isChecked);
                    Intent intent = new Intent("com.britevia.amazer.ACTION_COLLECTION_CHANGED");
                    intent.putExtra("is_check", isChecked);
                    intent.putExtra("post_idx", postInfo.getPost_idx());
                    LocalBroadcastManager.getInstance(IdolPostReplyActivity.this).sendBroadcast(intent);
                }

                @Override
                public void onResponseFail(int code, String errorCode, String message) {
                    // The toggle is reverted only if it still shows the state that failed; if the
                    // user has flipped it again meanwhile, it is left alone.
                    if (button.isChecked() == isChecked) {
                        revertingKeep = true;
                        button.setChecked(!isChecked);
                        revertingKeep = false;
                    }
                }
            });
        });

        replyCountText = findViewById(R.id.tv_reply_count);
        updateReplyCount();
    }

    /**
     * The same text is set for on, off and the current state, because a ToggleButton replaces its
     * text with textOn or textOff whenever its state changes.
     */
    private void setToggleCount(ToggleButton toggle, int count) {
        toggle.setTextOn("" + count);
        toggle.setTextOff("" + count);
        toggle.setText("" + count);
    }

    private void updateReplyCount() {
        replyCountText.setText(CommonUtils.formatWithCommas("" + postInfo.getTotal_comments()));
    }

    /** Sets the post's comment count and tells the lists showing the post. */
    private void changeReplyCount(int delta) {
        // The count is clamped at zero, so 0 with a delta of -1 stays 0; the new value is then
        // shown and broadcast.
        postInfo.setTotal_comments(Math.max(0, postInfo.getTotal_comments() + delta));
        updateReplyCount();

        Intent intent = new Intent("com.britevia.amazer.ACTION_POST_REPLY_CHANGE");
        intent.putExtra("count", postInfo.getTotal_comments());
        intent.putExtra("post_idx", postInfo.getPost_idx());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Gson maps the JSON, and a fixed URL prefix is added to the profile_img of the comment and of
     * its direct children only; deeper levels are not changed.
     */
    private PostReplyInfo parseReply(JsonElement element) {
        PostReplyInfo info = new Gson().fromJson(element, PostReplyInfo.class);
        info.setProfile_img("https://cdn.media.example/up" + info.getProfile_img());
        if (info.getChildList() != null) {
            for (PostReplyInfo child : info.getChildList()) {
                child.setProfile_img("https://cdn.media.example/up" + child.getProfile_img());
            }
        }
        return info;
    }

    /**
     * Fetches one page of top-level comments after lastIdx and appends it to replies; for example,
     * 20 results keep hasMore true and 7 set it false.
     */
    private void loadReplies(final String lastIdx) {
        loading = true;
        requestAPI(mRestrulApiService.getApi().getPostComments(postInfo.getPost_idx(), null, lastIdx, PAGE_SIZE), new ApiResponseListener() {
            @Override
            public void onResponseSuccess(JsonObject result) {
                loading = false;
                JsonElement data = getJsonData(result);
                // loading is cleared before this early return, so a malformed page does not block
                // paging; hasMore keeps its old value.
                if (data == null || !data.isJsonArray()) return;

                for (JsonElement element : data.getAsJsonArray()) {
                    replies.add(parseReply(element));
                }
                hasMore = data.getAsJsonArray().size() >= PAGE_SIZE;
                replyAdapter.notifyDataSetChanged();

                // Only on the first page and only when "go_reply" is set. The scroll is posted so
                // that layout has finished before replyCountText.getTop() is read.
                if (lastIdx == null && getIntent().getBooleanExtra("go_reply", false)) {
                    scrollView.post(() -> scrollView.smoothScrollTo(0, replyCountText.getTop()));
                }
            }

            @Override
            public void onResponseFail(int code, String errorCode, String message) {
                // Clearing loading lets the next scroll to the bottom try again.
                loading = false;
            }
        });
    }

    /**
     * Loads the next page of children for a top-level comment, passing the parent idx and using
     * the last loaded child as the cursor. getChildList() must not be null, because its size is
     * read.
     */
    private void loadChildReplies(final PostReplyInfo parent) {
        List<PostReplyInfo> children = parent.getChildList();
        String lastIdx = children.size() > 0 ? children.get(children.size() - 1).getIdx() : null;
        requestAPI(mRestrulApiService.getApi().getPostComments(postInfo.getPost_idx(), parent.getIdx(), lastIdx, PAGE_SIZE), new ApiResponseListener() {
            @Override
            public void onResponseSuccess(JsonObject result) {
                JsonElement data = getJsonData(result);
                if (data == null || !data.isJsonArray()) return;
                for (JsonElement element : data.getAsJsonArray()) {
                    parent.addChildData(parseReply(element));
                }
                // Child pages do not update hasMore; new children are appended to the parent's own
                // list.
                replyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseFail(int code, String errorCode, String message) {
            }
        });
    }

    /**
     * Sends the input as a new comment, or as a child of replyTarget's top-level comment, and adds
     * it to the list once the server returns it.
     */
    private void sendReply() {
        if (CommonUtils.showGuestPopup(this)) return;

        final String text = replyInput.getText().toString();
        // Whitespace-only input is ignored, but the text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) return;

        // The body is a list of segments. A reply first gets a "reply" segment with "@name " and
        // the target's user idx, followed by the "text" segment.
        List<Map<String, Object>> commentList = new ArrayList<>();
        if (replyTarget != null) {
            commentList.add(commentItem("reply", "@" + replyTarget.getFullname() + " ", replyTarget.getUser_idx()));
        }
        commentList.add(commentItem("text", text, null));

        Map<String, Object> req = new LinkedHashMap<>();
        req.put("comment", commentList);
        // A target with no parent_idx is top-level and becomes the parent itself; a child target
        // is looked up by its parent_idx, so replies stay two levels deep. If that parent is not
        // among the loaded comments, no parent_idx is sent.
        final PostReplyInfo parent = replyTarget == null ? null
                : TextUtils.isEmpty(replyTarget.getParent_idx()) ? replyTarget : findReply(replyTarget.getParent_idx());
        if (parent != null) req.put("parent_idx", parent.getIdx());

        showProgressDialog();
        requestAPI(mRestrulApiService.getApi().postComment(postInfo.getPost_idx(), req), new ApiResponseListener() {
            @Override
            public void onResponseSuccess(JsonObject result) {
                dismissProgressDialog();
                JsonElement data = getJsonData(result);
                if (data == null || !data.isJsonObject()) return;

                PostReplyInfo reply = parseReply(data);
                // parseReply would have prefixed the returned image path, so the signed-in user's
                // own image and nickname replace it when they are available.
                if (MainActivity.userInfo != null) {
                    reply.setProfile_img(MainActivity.userInfo.getProfile_img());
                    reply.setFullname(MainActivity.userInfo.getNickname());
                }
                if (parent != null) {
                    parent.addChildData(reply);
                    parent.setComments(parent.getComments() + 1);
                } else {
                    // A new top-level comment goes to the top of the list.
                    replies.add(0, reply);
                }
                replyAdapter.notifyDataSetChanged();

                replyInput.setText("");
                replyInput.setHint(R.string.idol_feed_reply_hint);
                // Input, hint and target are reset only on success; after a failure the user keeps
                // the text and the target.
                replyTarget = null;
                hideKeyboard();

                // Child comments count toward the post total as well.
                changeReplyCount(1);
            }

            @Override
            public void onResponseFail(int code, String errorCode, String message) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Builds one segment: for example, ("text", "hi", null) gives
     * {"type":"text","content":{"text":"hi"}}. LinkedHashMap keeps this key order when serialized.
     */
    private Map<String, Object> commentItem(String type, String text, String data) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("type", type);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("text", text);
        if (data != null) content.put("data", data);
        item.put("content", content);
        return item;
    }

    /**
     * Searches only the top-level comments and returns null when no idx matches.
     */
    private PostReplyInfo findReply(String idx) {
        for (PostReplyInfo reply : replies) {
            if (idx.equals(reply.getIdx())) return reply;
        }
        return null;
    }

    /** parentPosition is the top-level row; position is the child row, or -1 for the row itself. */
    private void confirmDelete(final int parentPosition, final int position, final PostReplyInfo reply) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.reply_delete_desc)
                .setPositiveButton(R.string.dialog_ok, (DialogInterface dialog, int which) ->
                        requestAPI(mRestrulApiService.getApi().deleteComment(reply.getIdx()), new ApiResponseListener() {
                            @Override
                            public void onResponseSuccess(JsonObject result) {
                                // The comment is removed by object rather than by index. Deleting
                                // a top-level comment lowers the count by one only, whatever
                                // children it had.
                                if (position == -1) {
                                    replies.remove(reply);
                                } else {
                                    replies.get(parentPosition).getChildList().remove(reply);
                                }
                                replyAdapter.notifyDataSetChanged();
                                changeReplyCount(-1);
                            }

                            @Override
                            public void onResponseFail(int code, String errorCode, String message) {
                            }
                        }))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    private void showKeyboard() {
        // The field is focused first because the soft keyboard attaches to the focused view.
        replyInput.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(replyInput, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                hideKeyboard();
                finish();
                break;
            case R.id.btn_reply_send:
                sendReply();
                break;
            case R.id.iv_profile_img:
                Intent intent = new Intent(this, ProfilePopupActivity.class);
                intent.putExtra("user_id", postInfo.getUser_idx());
                startActivity(intent);
                break;
        }
    }
}
