/*
 * Shows an admin feed of artist posts in a RecyclerView, pages through them from the server 20 at
 * a time, and keeps the rows in line with changes broadcast by other screens. The item list is
 * shared with FeedAdapter, and every change made here is followed by an adapter notify.
 * `loadPosts` does both full reloads and cursor-based next pages, and a generation counter drops
 * stale page replies. Scrolling drives paging and video autoplay, which picks the first
 * mostly-visible video and starts it on a background handler thread. Lifecycle callbacks pause,
 * resume and release the videos in the visible rows.
 */
package com.britevia.amazer.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.FeedBattleInfo;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.britevia.amazer.data.retrofit.IdolFileInfo;
import com.britevia.amazer.data.retrofit.IdolPostInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import android.animation.AnimatorListenerAdapter;

import app.feed.FeedAdapter;

import dialogs.InputDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Admin feed screen; it also handles clicks for the back, event, notice and live buttons.
 */
public class IdolAdminActivity extends ApiBaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list shared with the adapter, so mutations here must be followed by a notify call. A
     * single null entry marks "no posts" after a reload or delete empties it.
     */
    private ArrayList<BaseData> items;
    private FeedAdapter adapter;

    /**
     * True while a page request is in flight; it blocks the scroll listener from firing a second
     * request for the same page.
     */
    private boolean isLoading;
    /**
     * Highest last-visible position that already triggered a page load, or `items.size()` once a
     * short page signals the end; -1 after a full reload so paging can start again.
     */
    private int endPosition = -1;
    /**
     * Passed to the adapter as bottom padding in `onCreate`; never changed afterwards.
     */
    private int startIndex = -1;
    /**
     * Increased on every full reload, so pages requested before it are dropped when they arrive.
     */
    private int loadGeneration;

    /**
     * Drives both autoplay and endless paging from scroll events.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Re-evaluates which video should play on every scroll step, including the 1-pixel
            // nudge scrolls posted from `onResume` and the follow broadcast.
            updateAutoPlay(0);

            if( layoutManager.findLastVisibleItemPosition() > 0 ) {
                // Requires the last visible row to be the adapter's last row, so loading starts
                // only when the user reaches the bottom.
                if (layoutManager.findLastVisibleItemPosition() >= IdolAdminActivity.this.recyclerView.getAdapter().getItemCount() - 1) {
                    if (!isLoading) {
                        // Guards against re-requesting at the same position. After a short page
                        // sets `endPosition` to `items.size()`, the last row can no longer exceed
                        // it, so paging stops until a reload resets it to -1.
                        if( layoutManager.findLastVisibleItemPosition() > endPosition ) {
                            endPosition = layoutManager.findLastVisibleItemPosition();

                            isLoading = true;

                            // The last post's `post_idx` is the paging cursor. If the list ends in
                            // the null placeholder or a non-post item, no request is sent and
                            // `isLoading` stays true until a reload clears it.
                            BaseData lastItem = items.get(items.size() - 1);
                            if (lastItem instanceof IdolPostInfo) {
                                loadPosts(((IdolPostInfo) lastItem).getPost_idx());
                            }
                        }
                    }
                }
            }
        }
    };

    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Always true here, so `updateAutoPlay` always takes the single-play branch.
     */
    private boolean autoPlayEnabled = true;
    /**
     * Autoplay preference read from app prefs in `onCreate` and `onResume`; checked inside the
     * queued play runnable.
     */
    private int autoPlayMode;
    private boolean isWifiConnected;
    /**
     * When true, autoplay only considers URLs ending in ".mp4"; when false, any non-null URL
     * qualifies.
     */
    private boolean videoOnly = false;
    /**
     * Minimum percentage of a row's content view that must lie inside the list's on-screen rect
     * for it to play.
     */
    private float visibilityThreshold = 80f;
    /**
     * Play tasks posted to `workerHandler` that may not have run yet; they are removed before a
     * new one is posted, so at most one play request waits in the queue.
     */
    private List<Runnable> pendingRunnables = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A successful return for this request code triggers a full reload of the feed.
        if (requestCode == 31 && resultCode == RESULT_OK) {
            loadPosts(null);
        }
    }


    /**
     * Applies changes made on other screens to the cached items in place. Each branch redraws only
     * when a changed item sits in the visible range, because off-screen rows are rebound from the
     * updated data when they scroll in.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
                String followYn = intent.getStringExtra("followyn");
                String userIdx = intent.getStringExtra("userIdx");

                // Both extras are required; a broadcast missing either is ignored.
                if (TextUtils.isEmpty(followYn) || TextUtils.isEmpty(userIdx)) return;

                boolean need = false;
                int firstIndex = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : -1;
                int lastIndex = layoutManager != null ? layoutManager.findLastVisibleItemPosition() : -1;
                // Visible positions are adapter positions, so a header shifts each list index by
                // one. For example, list index 3 with a header is adapter position 4, and it
                // counts as visible only if first <= 4 <= last.
                int indexOffset = adapter != null && adapter.hasHeader() ? 1 : 0;

                for (int i = 0; i < items.size(); i++) {
                    BaseData cached = items.get(i);
                    boolean change = false;
                    if (cached instanceof BattleItemInfo) {
                        BattleItemInfo cachedData = (BattleItemInfo) cached;

                        // Only rows authored by the changed user are updated; the loop continues
                        // so every post by that user gets the new state.
                        if (!userIdx.equals(cachedData.getUser_idx())) continue;
                        cachedData.setFollowed_yn(followYn);
                        change = true;

                        if (firstIndex > (i + indexOffset) || lastIndex < (i + indexOffset)) {
                            change = false;
                        }
                    } else if (cached instanceof FeedBattleInfo) {
                        // Battle groups have their nested items updated, but this branch never
                        // sets `change`, so it alone does not trigger a redraw.
                        FeedBattleInfo feedBattleInfo = (FeedBattleInfo) cached;
                        for (BattleItemInfo cachedData : feedBattleInfo.getContents()) {
                            if (userIdx.equals(cachedData.getUser_idx())) {
                                cachedData.setFollowed_yn(followYn);
                            }
                        }
                    } else if (cached instanceof IdolPostInfo) {
                        IdolPostInfo cachedData = (IdolPostInfo) cached;

                        if (!userIdx.equals(cachedData.getUser_idx())) continue;
                        // Post rows store follow state as a boolean, so only the exact string "Y"
                        // counts as followed.
                        cachedData.setFollow("Y".equals(followYn));
                        change = true;

                        if (firstIndex > (i + indexOffset) || lastIndex < (i + indexOffset)) {
                            change = false;
                        }
                    }

                    if (change) {
                        need = true;
                    }
                }

                // Redraws only if at least one visible row changed.
                if (need && adapter != null) {
                    adapter.notifyDataSetChanged();
                    // After a 200 ms delay, scrolls 1 pixel down and back so `onScrolled` fires
                    // and autoplay is re-evaluated against the rebound rows.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollBy(0, 1);
                            recyclerView.smoothScrollBy(0, -1);
                        }
                    }, 200);
                }
            }

            else if ("com.britevia.amazer.ACTION_POST_LIKE_CHANGED".equals(intent.getAction())) {
                boolean like = intent.getBooleanExtra("like", false);
                String postIdx = intent.getStringExtra("post_idx");
                // -1 means no count was sent; the like flag is still applied but the stored total
                // is kept.
                int likeCount = intent.getIntExtra("like_count", -1);

                if (!TextUtils.isEmpty(postIdx)) {
                    boolean need = false;
                    int firstIndex = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : -1;
                    int lastIndex = layoutManager != null ? layoutManager.findLastVisibleItemPosition() : -1;
                    int indexOffset = adapter != null && adapter.hasHeader() ? 1 : 0;

                    // Every post with a matching `post_idx` is updated, not just the first.
                    for (int i = 0; i < items.size(); i++) {
                        BaseData cached = items.get(i);
                        boolean change = false;
                        if (cached instanceof IdolPostInfo) {
                            IdolPostInfo cachedData = (IdolPostInfo) cached;
                            if (postIdx.equals(cachedData.getPost_idx())) {
                                cachedData.setLike(like);
                                if (likeCount != -1) {
                                    cachedData.setTotal_likes(likeCount);
                                }
                                change = true;

                                if (firstIndex > (i + indexOffset) || lastIndex < (i + indexOffset)) {
                                    change = false;
                                }
                            }
                        }

                        if (change) {
                            need = true;
                        }
                    }

                    if (need && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            else if ("com.britevia.amazer.ACTION_POST_REPLY_CHANGE".equals(intent.getAction())) {
                int comments = intent.getIntExtra("count", -1);
                String postIdx = intent.getStringExtra("post_idx");
                // A count of -1 means the extra was missing, so the broadcast is ignored along
                // with an empty post id.
                if( comments != -1  && !TextUtils.isEmpty(postIdx) ) {
                    boolean need = false;

                    int firstIndex = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : -1;
                    int lastIndex = layoutManager != null ? layoutManager.findLastVisibleItemPosition() : -1;
                    int indexOffset = adapter != null && adapter.hasHeader() ? 1 : 0;

                    for (int i = 0; i < items.size(); i++) {
                        boolean change = false;
                        BaseData cached = items.get(i);

                        if (cached instanceof IdolPostInfo) {
                            IdolPostInfo cachedData = (IdolPostInfo) cached;
                            if (postIdx.equals(cachedData.getPost_idx())) {
                                cachedData.setTotal_comments(comments);
                                change = true;

                                if (firstIndex > (i + indexOffset) || lastIndex < (i + indexOffset)) {
                                    change = false;
                                }
                            }
                        }

                        if (change) {
                            need = true;
                        }
                    }

                    if (need && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            else if ("com.britevia.amazer.ACTION_DELETE_POST".equals(intent.getAction())) {
                String postIdx = intent.getStringExtra("post_idx");
                if (TextUtils.isEmpty(postIdx)) {
                    return;
                }

                int firstIndex = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : -1;
                int lastIndex = layoutManager != null ? layoutManager.findLastVisibleItemPosition() : -1;

                // Removes only the first matching post; the loop breaks right after removal, so
                // iterating over a shrinking list is not an issue.
                for (int i = 0; i < items.size(); i++) {
                    BaseData cached = items.get(i);

                    if (cached instanceof IdolPostInfo) {
                        IdolPostInfo cachedData = (IdolPostInfo) cached;
                        if (postIdx.equals(cachedData.getPost_idx())) {
                            items.remove(cachedData);
                            break;
                        }
                    }
                }

                // Keeps the list non-empty with the same null marker `loadPosts` uses for an empty
                // result.
                if (items.size() == 0) {
                    items.add(null);
                }

                // Always redraws after a delete, whether or not a post was found or visible.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            else if ("com.britevia.amazer.ACTION_COLLECTION_CHANGED".equals(intent.getAction())) {
                boolean isCheck = intent.getBooleanExtra("is_check", false);
                String postIdx = intent.getStringExtra("post_idx");
                if (TextUtils.isEmpty(postIdx)) {
                    return;
                }

                // `need` is set only inside the matching branch, so no match or an off-screen
                // match leaves it false and nothing is redrawn.
                boolean need = false;
                int firstIndex = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : -1;
                int lastIndex = layoutManager != null ? layoutManager.findLastVisibleItemPosition() : -1;
                int indexOffset = adapter != null && adapter.hasHeader() ? 1 : 0;

                for (int i = 0; i < items.size(); i++) {
                    boolean change = false;
                    BaseData cached = items.get(i);

                    if (cached instanceof IdolPostInfo) {
                        IdolPostInfo cachedData = (IdolPostInfo) cached;
                        if (postIdx.equals(cachedData.getPost_idx())) {
                            cachedData.setCollection(isCheck);
                            change = true;

                            if (firstIndex > (i + indexOffset) || lastIndex < (i + indexOffset)) {
                                change = false;
                            }
                            // only the first matching post is updated
                            need = change;
                            break;
                        }
                    }
                }

                if (adapter != null) {
                    if (need) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            else if ("com.britevia.amazer.ACTION_IDOL_POST_EDIT".equals(intent.getAction())) {
                String postIdx = intent.getStringExtra("post_idx");
                String text = intent.getStringExtra("text");
                if (TextUtils.isEmpty(postIdx) || TextUtils.isEmpty(text)) {
                    return;
                }

                // Both the post id and the new text must be non-empty; the matched post's
                // description is replaced with the text.
                boolean need = false;
                int firstIndex = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : -1;
                int lastIndex = layoutManager != null ? layoutManager.findLastVisibleItemPosition() : -1;
                int indexOffset = adapter != null && adapter.hasHeader() ? 1 : 0;

                for (int i = 0; i < items.size(); i++) {
                    boolean change = false;
                    BaseData cached = items.get(i);

                    if (cached instanceof IdolPostInfo) {
                        IdolPostInfo cachedData = (IdolPostInfo) cached;
                        if (postIdx.equals(cachedData.getPost_idx())) {
                            cachedData.setDescription(text);
                            change = true;

                            if (firstIndex > (i + indexOffset) || lastIndex < (i + indexOffset)) {
                                change = false;
                            }
                            // only the first matching post is updated
                            need = change;
                            break;
                        }
                    }
                }

                if (adapter != null) {
                    if (need) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };


    /**
     * Main-thread handler created with the activity, used for the delayed scroll nudges.
     */
    private Handler handler = new Handler();

    /**
     * A null `postIdx` means full reload: the list is emptied and the first page is fetched. A
     * non-null value fetches the 20 posts that follow that post.
     */
    private void loadPosts(String postIdx) {
        if (postIdx == null) {
            // Invalidates any next-page request still in flight, so its reply cannot append to the
            // freshly cleared list.
            loadGeneration++;
            endPosition = -1;
            items.clear();
            adapter.notifyDataSetChanged();
            // Resets the adapter's start time on each reload.
            adapter.setStartTime(System.currentTimeMillis());

            showProgressDialog();
        }

        // Captures the generation at request time so the callbacks can tell whether a reload
        // happened in between.
        final int generation = loadGeneration;
        requestAPI(mRestrulApiService.getApi().getAllArtistPostsAdmin(postIdx, 20), new ApiResponseListener() {
            @Override
            public void onResponseFail(int resultCode, String resultMessage, String rawResults) {
                // Only page requests are checked; a reload reply is always applied. A dropped
                // reply leaves `isLoading` and the progress dialog to the newer request.
                if (postIdx != null && generation != loadGeneration) {
                    return;
                }
                isLoading = false;
                dismissProgressDialog();
            }

            @Override
            public void onResponseSuccess(JsonObject body) {
                if (postIdx != null && generation != loadGeneration) {
                    return;
                }
                // Non-array or missing data leaves the list untouched, but the loading flag and
                // dialog are still cleared below.
                JsonElement object = getJsonData(body);
                if (object != null && object.isJsonArray()) {
                    JsonArray array = object.getAsJsonArray();
                    Iterator it = array.iterator();
                    Gson gson = new Gson();

                    while (it.hasNext()) {
                        JsonElement o = (JsonElement) it.next();

                        IdolPostInfo data = gson.fromJson(o, IdolPostInfo.class);
                        if( data != null ) {
                            // The server returns a relative profile image path, so a fixed CDN
                            // base is prepended to each post.
                            data.setProfile_img("https://cdn.studio.example/up" + data.getProfile_img());
                            // Copies each file's size out of its meta object into the file's own
                            // fields.
                            if (data.getFileList() != null) {
                                for (IdolFileInfo f : data.getFileList()) {
                                    if (f.getMeta() != null) {
                                        f.setWidth(f.getMeta().getWidth());
                                        f.setHeight(f.getMeta().getHeight());
                                    }
                                }
                            }

                            items.add(data);
                        }
                    }

                    // A page shorter than the requested 20 means the server has no more posts. For
                    // example, 20 + 7 posts gives `endPosition` 27, which stops further
                    // scroll-triggered loads.
                    if (array.size() < 20) {
                        endPosition = items.size();
                    }

                    // An empty first page leaves a single null entry as the empty marker.
                    if( items.size() == 0 ) {
                        items.add(null);
                    }

                    adapter.notifyDataSetChanged();
                }

                isLoading = false;
                dismissProgressDialog();
            }
        });
    }

    /**
     * Holds the hide animation started by `animateHideView`, so a tap on the banner can cancel it.
     */
    private AnimatorSet animatorSet;
    /**
     * Slides the banner 100 dp down and fades it to half alpha over 800 ms after a 3800 ms delay,
     * then hides it. Cancelling also hides it at once, because both the cancel and end callbacks
     * set GONE.
     */
    private void animateHideView(View container) {
        ObjectAnimator animHide1 = ObjectAnimator.ofFloat(container, "translationY", 0f, CommonUtils.dpToPx(this, 100.0));
        animHide1.setStartDelay(3800);
        animHide1.setDuration(800);
        ObjectAnimator animHideAplha = ObjectAnimator.ofFloat(container, "alpha", 1f, 0.5f);
        animHideAplha.setStartDelay(3800);
        animHideAplha.setDuration(800);
        // Stored in the field, so each call replaces the reference to any earlier hide animation.
        animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        animatorSet.play(animHide1).with(animHideAplha);
        animatorSet.start();
    }

    /**
     * Slides the save-collection banner up into view over 800 ms and immediately schedules its
     * hide. Because of the hide's start delay, the banner stays up about 3 s after showing, and is
     * gone 4.6 s after the call.
     */
    private void showSaveCollectionBanner() {
        View layout = findViewById(R.id.layout_save_collection);
        layout.findViewById(R.id.button_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the pending hide makes its listener set the banner to GONE before the
                // collection screen opens.
                if( animatorSet != null ) {
                    animatorSet.cancel();
                }
                Intent collectionIntent = new Intent(IdolAdminActivity.this, MyCollectionActivity.class);
                startActivity(collectionIntent);
            }
        });
        ObjectAnimator animShow1 = ObjectAnimator.ofFloat(layout, "translationY", CommonUtils.dpToPx(this, 100.0), 0f);
        animShow1.setDuration(800);
        ObjectAnimator animShowAplha = ObjectAnimator.ofFloat(layout, "alpha", 0.5f, 1f);
        animShowAplha.setDuration(800);
        // Local variable that shadows the field, so the field keeps pointing to the hide animation
        // started below.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The banner becomes visible only when the show animation starts, after being GONE
                // from an earlier hide.
                layout.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.play(animShow1).with(animShowAplha);
        animatorSet.start();
        animateHideView(layout);
    }


    @Override
    public void onClick(View v) {
        // Dispatches the clicks registered with this activity as listener; ids without a case are
        // ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.button_event: {
                // Prefills the dialog with today's date as six digits (yyMMdd) by dropping the
                // first two digits of yyyyMMdd; if formatting throws, the field starts empty.
                String defaultNumber = "";
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    String dateString = formatter.format(new Date());
                    defaultNumber = dateString.substring(2);
                } catch (Exception ignored) {}
                InputDialog dialog = new InputDialog().createWithInitialText(
                        "Input Event Code (ex. 200519)",
                        getString(R.string.dialog_cancel),
                        "Go!", defaultNumber);
                dialog.setHint("");
                dialog.setInputListener(new InputDialog.OnLinkInputListener() {
                    @Override
                    public void onInput(String text) {
                        // An empty entry is ignored; any other text is passed unchanged to the
                        // event screen as `event_key`.
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }
                        Intent eventIntent = new Intent(IdolAdminActivity.this, EventActivity.class);
                        eventIntent.putExtra("event_key", text);
                        startActivity(eventIntent);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show(getSupportFragmentManager(), "dialog_input");
                break;
            }

            // Same date-based prefill and dialog as the event button, but the entered code opens a
            // notice popup instead.
            case R.id.button_notice: {
                String defaultNumber = "";
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    String dateString = formatter.format(new Date());
                    defaultNumber = dateString.substring(2);
                } catch (Exception ignored) {}
                InputDialog dialog = new InputDialog().createWithInitialText(
                        "Input Event Code (ex. 200519)",
                        getString(R.string.dialog_cancel),
                        "Go!", defaultNumber);
                dialog.setHint("");
                dialog.setInputListener(new InputDialog.OnLinkInputListener() {
                    @Override
                    public void onInput(String text) {
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }
                        // The entered code becomes the last path segment of the notice base URL;
                        // the popup gets the page suffix separately as `url_tail`.
                        String url = "https://studio.example/notice/" + text + "/";
                        Intent intent = new Intent(IdolAdminActivity.this, NoticePopupActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("url_tail", "/index.html");
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show(getSupportFragmentManager(), "dialog_input");
                break;
            }

            case R.id.button_live: {
                Intent i = new Intent(this, TestSpineActivity.class);
                startActivity(i);
                break;
            }
        }
    }

    /**
     * Builds the list and adapter, registers the broadcast receiver and then starts the first
     * load. `loadPosts` must come last because it clears `items` and notifies `adapter`.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_idol_admin);

        // The post-creation button is hidden on this admin screen.
        findViewById(R.id.button_post).setVisibility(View.GONE);

        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("Admin List");

        // Network type and autoplay mode are read once here and refreshed in each `onResume`;
        // playback decisions use these cached values.
        isWifiConnected = CommonUtils.isWifiConnected(this);
        autoPlayMode = AppGlobals.AppPrefs.getAutoPlay(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        refreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
        // Pull-to-refresh clears the list and hides the spinner at once, then relies on the
        // progress dialog shown by `loadPosts(null)` for feedback.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                endPosition = -1;
                // Blocks scroll paging until the reload's reply clears the flag.
                isLoading = true;

                items.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    adapter.setStartTime(System.currentTimeMillis());
                }

                refreshLayout.setRefreshing(false);

                loadPosts(null);
            }
        });

        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        items = new ArrayList<>();
        // The adapter renders the same list instance held in `items`, so this activity owns
        // mutations and the adapter only reads.
        adapter = new FeedAdapter(this, items, recyclerView);
        adapter.setShowArtist(true);
        adapter.setArtistIdx(true, "");
        adapter.setBottomPadding(startIndex);
        // Callbacks from rows; positions passed in are indexes into `items`, not adapter
        // positions.
        adapter.setListener(new FeedAdapter.FeedListener() {
            @Override
            public void onVolumeChanged(float volume) {
                if( layoutManager == null ) {
                    return;
                }

                // Applies the new volume to every visible row. Header rows, non-post rows and null
                // holders fail the cast, and that exception is swallowed.
                int firstIndex = layoutManager.findFirstVisibleItemPosition();
                int lastIndex = layoutManager.findLastVisibleItemPosition();

                for( int i = firstIndex; i <= lastIndex; i++ ) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    try {
                        ((FeedAdapter.PostViewHolder) holder).setVolume(volume);
                    } catch (Exception e) {}
                }
            }

            @Override
            public void onItemClicked(View view, int position, BaseData data, boolean isReply) {
                if (data instanceof IdolPostInfo) {
                    IdolPostInfo postInfo = (IdolPostInfo) data;

                    Intent i = new Intent(IdolAdminActivity.this, IdolPostReplyActivity.class);
                    Bundle bundle1 = new Bundle();
                    IdolChannelInfo channelInfo = new IdolChannelInfo();
                    channelInfo.setArtist_idx(postInfo.getArtist_idx());
                    channelInfo.setName(postInfo.getArtist_name());
                    bundle1.putParcelable("idol_channel_info", channelInfo);
                    bundle1.putParcelable("idol_post_info", postInfo);
                    bundle1.putParcelableArrayList("file_list", postInfo.getFileList());
                    i.putExtra("bundle_data", bundle1);
                    i.putExtra("go_reply", isReply);
                    // A null view signals a request to open the reply screen with the reply input
                    // focused.
                    if (view == null) {
                        i.putExtra("go_input_reply", true);
                    }
                    startActivity(i);
                }
            }

            @Override
            public void onCollectionChanged(int position, boolean isChecked) {
                // Ignores toggles on non-post rows, including the null empty marker.
                if (!(items.get(position) instanceof IdolPostInfo)) {
                    return;
                }
                IdolPostInfo postInfo = (IdolPostInfo) items.get(position);
                String artistIdx = postInfo.getArtist_idx();
                String postIdx = postInfo.getPost_idx();

                // A server call is made only when the requested state differs from the cached one,
                // so repeated toggles to the same state do nothing.
                if (isChecked && !postInfo.isCollection()) {
                    // add to collection
                    showProgressDialog();
                    Map<String, Object> apiKey = new HashMap<>();
                    apiKey.put("artist_idx", artistIdx);
                    apiKey.put("post_idx", postIdx);
                    requestAPI(mRestrulApiService.getApi().addCollectionArtists(apiKey), new ApiResponseListener() {
                        @Override
                        public void onResponseFail(int resultCode, String resultMessage, String rawResults) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onResponseSuccess(JsonObject body) {
                            dismissProgressDialog();
                            postInfo.setCollection(true);
                            // The list index is shifted by one when a header exists, to get the
                            // adapter position to redraw.
                            adapter.notifyItemChanged(adapter.hasHeader() ? position + 1 : position);

                            // Only adding to the collection shows the banner; removal just redraws
                            // the row.
                            showSaveCollectionBanner();
                        }
                    });

                } else if (!isChecked && postInfo.isCollection()) {
                    // remove from collection
                    showProgressDialog();
                    Map<String, Object> apiKey = new HashMap<>();
                    apiKey.put("artist_idx", artistIdx);
                    apiKey.put("post_idx", postIdx);
                    requestAPI(mRestrulApiService.getApi().removeCollectionArtists(apiKey), new ApiResponseListener() {
                        @Override
                        public void onResponseFail(int resultCode, String resultMessage, String rawResults) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onResponseSuccess(JsonObject body) {
                            postInfo.setCollection(false);
                            adapter.notifyItemChanged(adapter.hasHeader() ? position + 1 : position);
                            dismissProgressDialog();
                        }
                    });
                }
            }
        });

        // The header view is inflated with its root hidden, so it still takes up adapter position
        // 0.
        View headerView = LayoutInflater.from(this).inflate(R.layout.row_post_header, null);
        headerView.findViewById(R.id.layout_root).setVisibility(View.GONE);

        adapter.setFooterEnabled(false);
        adapter.setHeaderView(headerView, recyclerView);
        recyclerView.setAdapter(adapter);

        // Registers one receiver for six actions; the single unregister in `onDestroy` removes all
        // of them.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.britevia.amazer.ACTION_POST_LIKE_CHANGED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.britevia.amazer.ACTION_POST_REPLY_CHANGE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.britevia.amazer.ACTION_DELETE_POST"));
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.britevia.amazer.ACTION_COLLECTION_CHANGED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.britevia.amazer.ACTION_IDOL_POST_EDIT"));

        loadPosts(null);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no broadcast touches the list while the screen is being torn
        // down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);

        // stop video
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        int lastIndex = layoutManager.findLastVisibleItemPosition();

        // Releases video in each visible post row; non-post holders and nulls are skipped by the
        // swallowed cast exception.
        for (int i = firstIndex; i <= lastIndex; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            try {
                ((FeedAdapter.PostViewHolder) holder).releaseVideo();
            } catch (Exception e) {}

        }
        // The worker thread exists only if `updateAutoPlay` has run at least once.
        if (workerThread != null) {
            workerThread.quit();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks each visible post row to stay paused even if a queued start arrives, then pauses
        // it.
        if (layoutManager != null && recyclerView != null) {
            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            int lastIndex = layoutManager.findLastVisibleItemPosition();

            for (int i = firstIndex; i <= lastIndex; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                try {
                    ((FeedAdapter.PostViewHolder) holder).setPauseAfterStart(true);
                    ((FeedAdapter.PostViewHolder) holder).pauseVideo();
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // reset video status
        try {
            // Clears the pause-after-start flag set in `onPause`, so later start requests take
            // effect again.
            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            int lastIndex = layoutManager.findLastVisibleItemPosition();

            for (int i = firstIndex; i <= lastIndex; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                try {
                    ((FeedAdapter.PostViewHolder) holder).setPauseAfterStart(false);
                } catch (Exception e) {}
            }
        } catch (Exception ignored) {}

        // Refreshes the cached Wi-Fi state and autoplay mode, since either may have changed while
        // paused.
        isWifiConnected = CommonUtils.isWifiConnected(this);
        autoPlayMode = AppGlobals.AppPrefs.getAutoPlay(this);

        // After a 300 ms delay, a 1-pixel scroll down and back fires `onScrolled`, so
        // `updateAutoPlay` picks a video to resume with the fresh settings.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollBy(0, 1);
                recyclerView.smoothScrollBy(0, -1);
            }
        }, 300);
    }

    /**
     * Starts the first visible video whose content is at least `visibilityThreshold` percent on
     * screen, and pauses the others. Only state 0 does anything; the scroll listener always passes
     * 0.
     */
    public void updateAutoPlay(int newState) {
        if (workerThread == null) {
            // Lazily creates the background thread that runs start and resume calls, so the first
            // call also sets up `workerHandler`.
            workerThread = new HandlerThread("DONT_GIVE_UP", 9);
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }

        if (newState == 0) {
            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            int lastIndex = layoutManager.findLastVisibleItemPosition();
            // A negative first position means no rows are laid out yet, so there is nothing to
            // play or pause.
            if( firstIndex < 0 ) {
                return;
            }

            Rect visibleRect = new Rect();
            // The list's on-screen rect is the reference area each row's content is measured
            // against.
            recyclerView.getGlobalVisibleRect(visibleRect);

            if (autoPlayEnabled) {
                // 자동 재생을 한 번만 실행
                boolean played = false;
                for (int i = firstIndex; i <= lastIndex; i++) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    try {
                        FeedAdapter.PostViewHolder holder2 = (FeedAdapter.PostViewHolder) holder;
                        // Rows without a video URL, or with the literal string "null", are neither
                        // played nor paused here.
                        if (i >= 0 && holder2 != null && holder2.getVideoUrl() != null && !holder2.getVideoUrl().equalsIgnoreCase("null")) {
                            if (holder2.getVideoUrl().endsWith(".mp4") || !videoOnly) {
                                Rect bounds = new Rect();
                                int[] location = new int[2];
                                holder2.getContentView().getLocationOnScreen(location);
                                bounds.left = location[0];
                                bounds.top = location[1];
                                bounds.right = bounds.left + holder2.getContentView().getWidth();
                                bounds.bottom = bounds.top + holder2.getContentView().getHeight();

                                // percentage of the content view inside the list
                                float visibleArea = (float) Math.max(0, Math.min(bounds.right, visibleRect.right) - Math.max(bounds.left, visibleRect.left)) *
                                        Math.max(0, Math.min(bounds.bottom, visibleRect.bottom) - Math.max(bounds.top, visibleRect.top)) /
                                        ((bounds.right - bounds.left) * (bounds.bottom - bounds.top)) * 100;
                                // For example, a 1000x500 content view with 1000x250 of it inside
                                // the list rect gives 250000 / 500000 * 100 = 50, which is below
                                // 80, so that row is paused. Once a row plays, every later
                                // qualifying row in the loop is paused too.
                                if (!played && visibleArea >= visibilityThreshold) {
                                    Log.e("app.autoplay", "position = " + i);
                                    Log.e("app.autoplay", "play start");

                                    try {
                                        // Drops any start task still waiting, so a fast scroll
                                        // cannot start an earlier row after a newer one was
                                        // chosen.
                                        if( pendingRunnables.size() > 0 ) {
                                            for( Runnable runnable : pendingRunnables ) {
                                                workerHandler.removeCallbacks(runnable);
                                            }
                                            pendingRunnables.clear();
                                        }

                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                // autoPlayMode 0 always plays. Mode 1 plays only
                                                // when CommonUtils.isWifiConnected reported true
                                                // at onCreate or the last onResume. Any other mode
                                                // never starts playback from here.
                                                if( autoPlayMode == 0 ||
                                                        (autoPlayMode == 1 && isWifiConnected) ) {

                                                    // A player still preparing is resumed, not
                                                    // restarted.
                                                    if( holder2.isPreparing() ) {
                                                        holder2.resumeVideo();
                                                    }
                                                    else {
                                                        holder2.startVideo();
                                                    }
                                                }
                                            }
                                        };
                                        // Posted off the main thread; the autoplay mode and Wi-Fi
                                        // check happen when the task runs, not when it is posted.
                                        workerHandler.post(runnable);
                                        pendingRunnables.add(runnable);

                                    } catch (Exception ignored) {}
                                    // Set even if posting threw, so no other row in this pass is
                                    // started.
                                    played = true;
                                } else {
                                    holder2.pauseVideo();
                                }
                            }
                        }
                    } catch (Exception e) {}
                }
            } else {
                // 안보이는 부분 자동 정지 처리
                for (int i = firstIndex; i <= lastIndex; i++) {
                    // Without the single-play limit, every row above the threshold is started
                    // directly on the calling thread, with no autoplay mode check.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    try {
                        FeedAdapter.PostViewHolder holder2 = (FeedAdapter.PostViewHolder) holder;
                        if (i >= 0 && holder2 != null) {
                            if (holder2.getVideoUrl().endsWith(".mp4") || !videoOnly) {
                                Rect bounds = new Rect();
                                int[] location = new int[2];
                                holder2.getContentView().getLocationOnScreen(location);
                                bounds.left = location[0];
                                bounds.top = location[1];
                                bounds.right = bounds.left + holder2.getContentView().getWidth();
                                bounds.bottom = bounds.top + holder2.getContentView().getHeight();

                                float visibleArea = (float) Math.max(0, Math.min(bounds.right, visibleRect.right) - Math.max(bounds.left, visibleRect.left)) *
                                        Math.max(0, Math.min(bounds.bottom, visibleRect.bottom) - Math.max(bounds.top, visibleRect.top)) /
                                        ((bounds.right - bounds.left) * (bounds.bottom - bounds.top)) * 100;

                                // Same visibility percentage as above; below the threshold the row
                                // is paused.
                                if (visibleArea >= visibilityThreshold) {
                                    if( holder2.isPreparing() ) {
                                        holder2.resumeVideo();
                                    }
                                    else {
                                        holder2.startVideo();
                                    }
                                } else {
                                    holder2.pauseVideo();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
