/*
 * Runs an artist channel screen: onCreate reads the channel info from the launching intent,
 * records an analytics event and hands the content to a fragment, while the activity keeps a feed
 * list, a chat preview and a bottom bar. A local broadcast receiver patches items in place when
 * follow, like, comment, delete, collection or edit actions arrive, and notifies the adapter only
 * when a changed item is on screen, except for deletes. loadPosts fetches pages from the REST API,
 * using the last post index as a cursor and lastRequestPosition plus loadingMore to stop repeat or
 * past-the-end requests. playVisibleVideos measures how much of each visible item lies inside the
 * list, and in autoplay-all mode posts one start task at a time to a background handler thread.
 * Lifecycle callbacks pause, resume and release the visible holders' videos, and activity results
 * from the post and chat screens trigger a reload.
 */
package com.britevia.amazer.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ChatInfo;
import com.britevia.amazer.data.FeedBattleInfo;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.britevia.amazer.data.retrofit.IdolFileInfo;
import com.britevia.amazer.data.retrofit.IdolPostInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.feed.FeedAdapter;
import app.idol.IdolDetailFragment2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IdolDetailActivity extends ApiBaseActivity implements View.OnClickListener {

    /**
     * Parcelable read from the "idol_channel_info" extra in onCreate; its artist index keys the
     * posts API, the chat path, the analytics event and the activity result.
     */
    private IdolChannelInfo channelInfo;
    /**
     * Highest adapter position that has already triggered a page request; -1 means none. When a
     * page comes back short, loadPosts sets it to items.size(), which the last visible position
     * can never exceed, so no further pages are asked for.
     */
    private int lastRequestPosition = -1;

    private RecyclerView recyclerView;
    private FeedAdapter adapter;
    private ArrayList<BaseData> items;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Created lazily by playVisibleVideos and quit in onDestroy; autoplay start tasks run on its
     * looper through autoplayHandler.
     */
    private HandlerThread autoplayThread;
    private Handler autoplayHandler;
    /**
     * Both refreshed in onResume; the autoplay task starts a video only when playMode is 0, or
     * when it is 1 and Wi-Fi was connected.
     */
    private boolean wifiConnected;
    private int playMode;
    /**
     * Set before a next-page request and cleared in both response callbacks, so only one page
     * request is in flight at a time.
     */
    private boolean loadingMore;

    private View chatView;
    private ConstraintLayout chatLayout;
    private AppCompatImageButton scrollTopButton;

    /**
     * Running sum of vertical scroll deltas, compared with the chat layout's bottom to decide
     * whether the scroll-to-top button shows.
     */
    private int scrollOffset = 0;
    private ConstraintLayout bottomBarLayout;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * True from the start of a show or hide animation until it ends or is cancelled; the show and
     * hide methods check it before cancelling the other set.
     */
    private boolean barAnimating;
    private boolean bottomBarVisible = true;

    private Button newTabButton;
    private Button popularTabButton;

    /**
     * Requested page size; a response with fewer posts than this marks the end of the list.
     */
    private int pageSize = 20;
    /**
     * 0 for the new tab and 1 for the popular tab; selectTab ignores a request for the tab already
     * selected.
     */
    private int tabIndex = 0;

    // Options
    private boolean autoPlayAll = true;
    /**
     * When true, only holders whose video URL ends in ".mp4" are started or paused.
     */
    private boolean videoOnly = false;
    /**
     * Percentage of an item's content view area that must lie inside the list's visible rectangle
     * before its video plays.
     */
    private float playRatioThreshold = 80.0f;   // 80%

    /**
     * Autoplay tasks already posted to autoplayHandler; all of them are removed before a new one
     * is posted, so at most one start task waits in the queue.
     */
    private List<Runnable> pendingRunnables = new ArrayList<>();

    /**
     * Every branch needs a non-empty post or user index and rewrites matching items in the shared
     * items list; adapter positions are item indexes shifted by one when the adapter has a header.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no layout manager both stay -1, and the range test -1 <= pos && -1 >= pos fails
            // for any real position, so no refresh is asked for.
            int firstVisibleIndex = -1;
            int lastVisibleIndex = -1;
            if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
                String followyn = intent.getStringExtra("followyn");
                String userIdx = intent.getStringExtra("userIdx");
                boolean refresh = false;

                if (!TextUtils.isEmpty(followyn) && !TextUtils.isEmpty(userIdx)) {
                    if (layoutManager != null) {
                        firstVisibleIndex = getFirstVisiblePosition();
                    }
                    if (layoutManager != null) {
                        lastVisibleIndex = getLastVisiblePosition();
                    }
                    // A header occupies adapter position 0, so item i sits at position i + 1; for
                    // example item 3 with a header is refreshed only when 4 lies between the first
                    // and last visible positions.
                    int headerCount = adapter != null ? adapter.hasHeader() ? 1 : 0 : 0;
                    for (int i = 0; i < items.size(); i++) {
                        BaseData item = items.get(i);
                        if (item instanceof BattleItemInfo) {
                            BattleItemInfo battleItemInfo = ((BattleItemInfo) item);
                            if (userIdx.equals(battleItemInfo.getUser_idx())) {
                                battleItemInfo.setFollowed_yn(followyn);
                                if (firstVisibleIndex <= (i + headerCount) && lastVisibleIndex >= (i + headerCount)) {
                                    refresh = true;
                                }
                            }
                        } else if (item instanceof FeedBattleInfo) {
                            // Battle items nested inside a feed battle are updated but never set
                            // refresh, so their new follow state appears only when the row is next
                            // bound.
                            for (BattleItemInfo battleItem : ((FeedBattleInfo) item).getContents()) {
                                if (userIdx.equals(battleItem.getUser_idx())) {
                                    battleItem.setFollowed_yn(followyn);
                                }
                            }
                        } else if (item instanceof IdolPostInfo) {
                            IdolPostInfo post = ((IdolPostInfo) item);
                            if (userIdx.equals(post.getUser_idx())) {
                                // Posts store the follow state as a boolean, so any extra value
                                // other than "Y" counts as not followed.
                                post.setFollow("Y".equals(followyn));
                                if (firstVisibleIndex <= (i + headerCount) && lastVisibleIndex >= (i + headerCount)) {
                                    refresh = true;
                                }
                            }
                        }
                    }
                    if (refresh && adapter != null) {
                        adapter.notifyDataSetChanged();
                        // After the rebind, the list is nudged down and back by one pixel 200 ms
                        // later, so scroll callbacks run again for the new layout without moving
                        // the content.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.smoothScrollBy(0, 1);
                                recyclerView.smoothScrollBy(0, -1);
                            }
                        }, 200);
                    }
                }
            } else if ("com.britevia.amazer.ACTION_POST_LIKE_CHANGED".equals(intent.getAction())) {
                boolean isLiked = intent.getBooleanExtra("like", false);
                String postIdx = intent.getStringExtra("post_idx");
                // -1 is the default when the extra is absent, in which case only the like flag
                // changes and the stored total is kept.
                int likeCount = intent.getIntExtra("like_count", -1);

                if (!TextUtils.isEmpty(postIdx)) {
                    if (layoutManager != null) {
                        firstVisibleIndex = getFirstVisiblePosition();
                    }
                    if (layoutManager != null) {
                        lastVisibleIndex = getLastVisiblePosition();
                    }
                    int headerCount = adapter != null ? adapter.hasHeader() ? 1 : 0 : 0;
                    boolean refresh = false;
                    // This loop has no break, so every post sharing the index gets the new like
                    // state.
                    for (int i = 0; i < items.size(); i++) {
                        BaseData item = items.get(i);
                        if (item instanceof IdolPostInfo) {
                            IdolPostInfo post = ((IdolPostInfo) item);
                            if (postIdx.equals(post.getPost_idx())) {
                                post.setLike(isLiked);
                                if (likeCount != -1) {
                                    post.setTotal_likes(likeCount);
                                }
                                if (firstVisibleIndex <= (i + headerCount) && lastVisibleIndex >= (i + headerCount)) {
                                    refresh = true;
                                }
                            }
                        }
                    }
                    if (refresh && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.britevia.amazer.ACTION_POST_REPLY_CHANGE".equals(intent.getAction())) {
                int count = intent.getIntExtra("count", -1);
                String postIdx = intent.getStringExtra("post_idx");

                // A missing count extra reads as -1 and makes the whole broadcast a no-op, since 0
                // is a valid comment count.
                if (count != -1 && !TextUtils.isEmpty(postIdx)) {
                    if (layoutManager != null) {
                        firstVisibleIndex = getFirstVisiblePosition();
                    }
                    if (layoutManager != null) {
                        lastVisibleIndex = getLastVisiblePosition();
                    }
                    int headerCount = adapter != null ? adapter.hasHeader() ? 1 : 0 : 0;
                    boolean refresh = false;
                    for (int i = 0; i < items.size(); i++) {
                        BaseData item = items.get(i);
                        if (item instanceof IdolPostInfo) {
                            IdolPostInfo post = ((IdolPostInfo) item);
                            if (postIdx.equals(post.getPost_idx())) {
                                post.setTotal_comments(count);
                                if (firstVisibleIndex <= (i + headerCount) && lastVisibleIndex >= (i + headerCount)) {
                                    refresh = true;
                                }
                            }
                        }
                    }
                    if (refresh && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.britevia.amazer.ACTION_DELETE_POST".equals(intent.getAction())) {
                String postIdx = intent.getStringExtra("post_idx");
                if (!TextUtils.isEmpty(postIdx)) {
                    if (layoutManager != null) {
                        firstVisibleIndex = getFirstVisiblePosition();
                    }
                    if (layoutManager != null) {
                        lastVisibleIndex = getLastVisiblePosition();
                    }
                    for (int i = 0; i < items.size(); i++) {
                        BaseData item = items.get(i);
                        if (item instanceof IdolPostInfo) {
                            IdolPostInfo post = ((IdolPostInfo) item);
                            if (postIdx.equals(post.getPost_idx())) {
                                // Removed by object, and the loop stops at once because indexes
                                // after the removed item have shifted.
                                items.remove(post);
                                break;
                            }
                        }
                    }
                    // Show empty layout and information description
                    if (items.size() == 0) {
                        // A single null item stands for "no posts", which the adapter renders as
                        // the empty layout.
                        items.add(null);
                    }
                    // Unlike the other branches, a delete always notifies, because every position
                    // after the removed item changes.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.britevia.amazer.ACTION_COLLECTION_CHANGED".equals(intent.getAction())) {
                boolean isChecked = intent.getBooleanExtra("is_check", false);
                String postIdx = intent.getStringExtra("post_idx");

                if (!TextUtils.isEmpty(postIdx)) {
                    if (layoutManager != null) {
                        firstVisibleIndex = getFirstVisiblePosition();
                    }
                    if (layoutManager != null) {
                        lastVisibleIndex = getLastVisiblePosition();
                    }
                    int headerCount = adapter != null ? adapter.hasHeader() ? 1 : 0 : 0;
                    boolean refresh = false;
                    for (int i = 0; i < items.size(); i++) {
                        BaseData item = items.get(i);
                        if (item instanceof IdolPostInfo) {
                            IdolPostInfo post = ((IdolPostInfo) item);
                            if (postIdx.equals(post.getPost_idx())) {
                                // Collection and edit branches stop at the first matching post,
                                // while the like and comment branches update all matches.
                                post.setCollection(isChecked);
                                if (firstVisibleIndex <= (i + headerCount) && lastVisibleIndex >= (i + headerCount)) {
                                    refresh = true;
                                }
                                break;
                            }
                        }
                    }
                    if (adapter != null && refresh) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.britevia.amazer.ACTION_IDOL_POST_EDIT".equals(intent.getAction())) {
                String postIdx = intent.getStringExtra("post_idx");
                String description = intent.getStringExtra("text");

                // An edit whose text is empty is ignored, so a post's description is never cleared
                // this way.
                if (!TextUtils.isEmpty(postIdx) && !TextUtils.isEmpty(description)) {
                    if (layoutManager != null) {
                        firstVisibleIndex = getFirstVisiblePosition();
                    }
                    if (layoutManager != null) {
                        lastVisibleIndex = getLastVisiblePosition();
                    }
                    int headerCount = adapter != null ? adapter.hasHeader() ? 1 : 0 : 0;
                    boolean refresh = false;
                    for (int i = 0; i < items.size(); i++) {
                        BaseData item = items.get(i);
                        if (item instanceof IdolPostInfo) {
                            IdolPostInfo post = ((IdolPostInfo) item);
                            if (postIdx.equals(post.getPost_idx())) {
                                post.setDescription(description);
                                if (firstVisibleIndex <= (i + headerCount) && lastVisibleIndex >= (i + headerCount)) {
                                    refresh = true;
                                }
                                break;
                            }
                        }
                    }
                    if (adapter != null && refresh) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * The no-argument constructor binds to the looper of the constructing thread, which for an
     * activity is the main thread, so delayed tasks posted here may touch views.
     */
    private Handler uiHandler = new Handler();

    /**
     * Message 0 is scheduled 5 seconds after scrolling goes idle and removed as soon as scrolling
     * starts again or the activity is destroyed.
     */
    private VisibilityHandler scrollCheckHandler = new VisibilityHandler();

    /**
     * For each visible post holder whose root layout ends above the list's visible bottom, reveals
     * the holder's input layout; rows that are not post holders fail the cast and are skipped by
     * the catch.
     */
    private class VisibilityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Show the input layout of posts whose bottom lies inside the list
            if (layoutManager instanceof LinearLayoutManager) {
                Rect recyclerViewRect = new Rect();
                recyclerView.getGlobalVisibleRect(recyclerViewRect);

                int firstVisible = getFirstVisiblePosition();
                int lastVisible = getLastVisiblePosition();
                for (int i = firstVisible; i <= lastVisible; i++) {
                    RecyclerView.ViewHolder viewholder = recyclerView.findViewHolderForAdapterPosition(i);

                    try {
                        final FeedAdapter.PostViewHolder holder = ((FeedAdapter.PostViewHolder) viewholder);

                        if (i < 0 || holder == null) {
                            continue;
                        }

                        int[] viewrect = new int[2];
                        holder.getRootLayout().getLocationOnScreen(viewrect);

                        Rect bottomViewRect = new Rect(viewrect[0], viewrect[1], viewrect[0] + holder.getRootLayout().getWidth(), viewrect[1] + holder.getRootLayout().getHeight());
                        // Only fully shown rows qualify; a row whose bottom edge reaches or passes
                        // the list's bottom edge keeps its input layout hidden.
                        if (bottomViewRect.bottom < recyclerViewRect.bottom) {
                            holder.showInputLayout();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * The constructor builds the scroll listener that hides the bottom bar while the list moves,
     * shows it and schedules the visibility check when scrolling stops, tracks the scroll-to-top
     * button and requests the next page near the end.
     */
    public IdolDetailActivity() {
        new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // An empty list skips all bar handling, so the bar never animates on an empty
                // screen.
                if (items != null && items.size() != 0) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The bar is made visible first so the show animation has something on
                        // screen to move and fade.
                        if (!bottomBarLayout.isShown()) {
                            bottomBarLayout.setVisibility(View.VISIBLE);
                        }
                        scrollCheckHandler.removeMessages(0);
                        scrollCheckHandler.sendEmptyMessageDelayed(0, 5000);
                        if (!bottomBarVisible) {
                            showBottomBar();
                        }
                    } else {
                        scrollCheckHandler.removeMessages(0);
                        if (bottomBarVisible) {
                            hideBottomBar();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down adds positive dy, so for example after 900 px down with a chat
                // layout bottom of 600 px the scroll-to-top button becomes visible.
                scrollOffset += dy;

                // chatLayout stays null until the chat preview is rendered; the resulting
                // exception is swallowed and the button keeps its current visibility.
                try {
                    if (scrollOffset > chatLayout.getBottom()) {
                        scrollTopButton.setVisibility(View.VISIBLE);
                    } else {
                        scrollTopButton.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                }

                // Passing the idle state makes autoplay evaluate the on-screen rows on every
                // scroll step, not only when scrolling stops.
                playVisibleVideos(RecyclerView.SCROLL_STATE_IDLE);

                // A page is requested once the last visible position reaches the adapter's final
                // position; requiring it to be above 0 keeps a single-row list from loading.
                if (getLastVisiblePosition() > 0 && getLastVisiblePosition() >= IdolDetailActivity.this.recyclerView.getAdapter().getItemCount() - 1) {
                    if (!loadingMore && (getLastVisiblePosition() > lastRequestPosition)) {
                        lastRequestPosition = getLastVisiblePosition();
                        loadingMore = true;
                        // The last item's post index is the cursor for the next page; when the
                        // last item is not a post, such as the null empty-state item, no request
                        // is sent.
                        BaseData data = items.get(items.size() - 1);
                        if (data instanceof IdolPostInfo) {
                            loadPosts(((IdolPostInfo) data).getPost_idx());
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns -1 when the layout manager is missing or of another kind; loops over the visible
     * range then start at -1.
     */
    private int getFirstVisiblePosition() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return -1;
    }

    private int getLastVisiblePosition() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return -1;
    }

    /**
     * Reads the chat node for this artist once, ordered by "time" and limited to the last two
     * children, so the preview holds at most the two latest messages in ascending time order.
     */
    private void loadChatPreview() {
        final FirebaseDatabase dbRef = FirebaseDatabase.getInstance();
        dbRef.getReference("idol-chat").child(channelInfo.getArtist_idx()).orderByChild("time").limitToLast(2).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    ArrayList<ChatInfo> chatList = new ArrayList<>();
                    Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            DataSnapshot msgData = iterator.next();
                            chatList.add(msgData.getValue(ChatInfo.class));
                        }
                    }
                    renderChatPreview(chatView, chatList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure only the spinner is hidden, leaving whatever preview content was
                // there before.
                chatView.findViewById(R.id.progress_chat).setVisibility(View.GONE);
            }
        });
    }

    /**
     * A null cursor means a fresh load: the marker resets, the list clears and the progress dialog
     * shows; a non-null cursor appends the page that follows that post.
     */
    private void loadPosts(String lastIdx) {
        if (lastIdx == null) {
            lastRequestPosition = -1;
            // Remove all posts and refresh posts
            items.clear();
            adapter.notifyDataSetChanged();
            adapter.setStartTime(System.currentTimeMillis());
            showProgressDialog();
        }

        requestAPI(mRestrulApiService.getApi().getArtistPosts(channelInfo.getArtist_idx(), lastIdx, pageSize), new ApiResponseListener() {
            @Override
            public void onResponseSuccess(JsonObject response) {
                // getJsonData pulls the payload out of the response; anything other than a JSON
                // object skips the list update but still clears loadingMore and the dialog.
                JsonElement json = getJsonData(response);
                if (json != null && json.isJsonObject()) {
                    JsonObject mainObject = json.getAsJsonObject();
                    if (mainObject.has("total") && !mainObject.get("total").isJsonNull()) {
                        int total = mainObject.get("total").getAsInt();
                        // The total is passed as text and formatted with separators before it is
                        // shown in the header.
                        setNewPostsCount("" + total);
                    }
                    if (mainObject.has("posts") && mainObject.get("posts").isJsonArray()) {
                        JsonArray posts = mainObject.get("posts").getAsJsonArray();
                        Iterator<JsonElement> iterator = posts.iterator();
                        Gson gson = new Gson();
                        while (iterator.hasNext()) {
                            IdolPostInfo post = gson.fromJson(iterator.next(), IdolPostInfo.class);
                            if (post != null) {
                                if (!TextUtils.isEmpty(post.getProfile_img())) {
                                    // Profile image paths come back relative, so a non-empty path
                                    // is prefixed with a fixed base address; empty paths are left
                                    // untouched.
                                    post.setProfile_img("https://cdn.app.example/up" + post.getProfile_img());
                                }
                                if (post.getFileList() != null) {
                                    for (IdolFileInfo file : post.getFileList()) {
                                        if (file.getMeta() != null) {
                                            // Each file's width and height are copied up from its
                                            // meta block, so code reading the file object does not
                                            // have to look inside meta.
                                            file.setWidth(file.getMeta().getWidth());
                                            file.setHeight(file.getMeta().getHeight());
                                        }
                                    }
                                }
                                items.add(post);
                            }
                        }
                        // For example, 15 posts on a page size of 20 set the marker to the new
                        // list size, so the scroll listener stops asking for more.
                        if (posts.size() < pageSize) {
                            lastRequestPosition = items.size();
                        }
                    }
                    // Show empty layout and information description
                    if (items.size() == 0) {
                        items.add(null);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Cleared on every response path, so the next page can be requested even after a
                // response with no usable data.
                loadingMore = false;
                dismissProgressDialog();
            }

            @Override
            public void onResponseFail(int code, String errorBody, String msg) {
                loadingMore = false;
                dismissProgressDialog();
            }
        });
    }

    /**
     * Slides the bar 100 dp along x and fades it to 30 % opacity over 500 ms, after dealing with
     * any animation already in progress.
     */
    private void hideBottomBar() {
        bottomBarVisible = false;

        // A show set that has started and is running is cancelled and the hide goes ahead; one
        // that has started but is not yet running is cancelled and the method returns without a
        // hide animation.
        if (barAnimating) {
            if (showAnimator != null && showAnimator.isStarted()) {
                if (showAnimator.isRunning()) {
                    showAnimator.cancel();
                } else {
                    showAnimator.cancel();
                    return;
                }
            }
            if (hideAnimator != null && hideAnimator.isStarted()) {
                hideAnimator.cancel();
            }
        }

        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(bottomBarLayout, "translationX", 0, CommonUtils.dpToPx(this, 100.0));
        transAnimator.setDuration(500);
        transAnimator.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bottomBarLayout, "alpha", 1f, 0.3f);
        alphaAnimator.setDuration(500);

        // Set before start; both the end and cancel callbacks clear it, so a cancelled set never
        // leaves the flag stuck on.
        barAnimating = true;
        hideAnimator = new AnimatorSet();
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                barAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                barAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        hideAnimator.play(transAnimator).with(alphaAnimator);
        hideAnimator.start();
    }

    /**
     * Binds the click handler, hides the spinner and keeps a reference to the chat layout, whose
     * bottom edge the scroll listener uses as the threshold for the scroll-to-top button.
     */
    private void renderChatPreview(View rootView, ArrayList<ChatInfo> chatList) {
        rootView.findViewById(R.id.layout_chat).setOnClickListener(this);

        rootView.findViewById(R.id.progress_chat).setVisibility(View.GONE);
        chatLayout = rootView.findViewById(R.id.layout_chat);
        ImageView newIcon = rootView.findViewById(R.id.icon_chat_new);
        // A null or empty list shows the empty description and hides the content block.
        if (chatList == null || chatList.size() == 0) {
            rootView.findViewById(R.id.text_chat_empty).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.text_chat_empty)).setText(R.string.idol_chat_empty_desc);
            rootView.findViewById(R.id.layout_chat_content).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.text_chat_empty).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_chat_content).setVisibility(View.VISIBLE);
            ChatInfo chatInfo1 = chatList.get(0);
            CircleImageView profileImgView1 = rootView.findViewById(R.id.chat_profile_img1);
            TextView usernameView1 = rootView.findViewById(R.id.text_chat_username1);
            TextView chatText1 = rootView.findViewById(R.id.text_chat1);
            Glide.with(this).load(chatInfo1.getProfileImgUrl()).into(profileImgView1);
            usernameView1.setText(chatInfo1.getUserName());
            chatText1.setText(chatInfo1.getMsg());
            // The second row appears only when two messages came back; with one message it is
            // hidden so a stale second message does not stay on screen.
            if (chatList.size() > 1) {
                rootView.findViewById(R.id.layout_chat2).setVisibility(View.VISIBLE);
                CircleImageView profileImgView2 = rootView.findViewById(R.id.chat_profile_img2);
                TextView usernameView2 = rootView.findViewById(R.id.text_chat_username2);
                TextView chatText2 = rootView.findViewById(R.id.text_chat2);
                ChatInfo chatInfo2 = chatList.get(1);
                Glide.with(this).load(chatInfo2.getProfileImgUrl()).into(profileImgView2);
                usernameView2.setText(chatInfo2.getUserName());
                chatText2.setText(chatInfo2.getMsg());
            } else {
                rootView.findViewById(R.id.layout_chat2).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until the header view exists; otherwise writes the value through the comma
     * formatter.
     */
    private void setFansCount(String value) {
        if (chatView == null) {
            return;
        }
        ((TextView) chatView.findViewById(R.id.tv_fans)).setText(CommonUtils.formatWithCommas(value));
    }

    /**
     * A favorited channel hides the add button and puts the favorite icon with 6 dp padding at the
     * start of the title; otherwise the add button gets this activity as its click listener.
     */
    private void updateFavoriteState() {
        if (channelInfo.isFavorite()) {
            chatView.findViewById(R.id.btn_favorite_add).setVisibility(View.GONE);
            TextView textView = findViewById(R.id.tv_title);
            textView.setCompoundDrawablePadding(CommonUtils.dpToPx(this, 6.0));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.idol_detail_favorite_icon, 0, 0, 0);
        } else {
            chatView.findViewById(R.id.btn_favorite_add).setOnClickListener(this);
        }
    }

    private void setNewPostsCount(String value) {
        if (chatView == null) {
            return;
        }
        ((TextView) chatView.findViewById(R.id.tv_new_posts)).setText(CommonUtils.formatWithCommas(value));
    }

    /**
     * Restyles the two tab buttons as on and off, stores the index and reloads the list from the
     * start with a null cursor.
     */
    private void selectTab(int index) {
        if (this.tabIndex == index) {
            return;
        }
        if (index == 0) {
            newTabButton.setBackgroundResource(R.drawable.idol_detail_tab_on);
            newTabButton.setTextColor(Color.parseColor("#141414"));
            popularTabButton.setBackgroundResource(R.drawable.idol_detail_tab_off);
            popularTabButton.setTextColor(Color.parseColor("#a7a7b3"));
        } else {
            popularTabButton.setBackgroundResource(R.drawable.idol_detail_tab_on);
            popularTabButton.setTextColor(Color.parseColor("#141414"));
            newTabButton.setBackgroundResource(R.drawable.idol_detail_tab_off);
            newTabButton.setTextColor(Color.parseColor("#a7a7b3"));
        }
        this.tabIndex = index;
        loadPosts(null);
    }

    /**
     * Cancels a show set that has already started, then fades the bar back to full opacity over
     * 500 ms while the slide back to 0 waits 650 ms and overshoots, so the bar brightens before it
     * moves.
     */
    private void showBottomBar() {
        bottomBarVisible = true;

        if (barAnimating) {
            if (showAnimator != null && showAnimator.isStarted()) {
                showAnimator.cancel();
            }
        }

        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(bottomBarLayout, "translationX", CommonUtils.dpToPx(this, 100.0), 0);
        transAnimator.setDuration(500);
        transAnimator.setStartDelay(650);
        transAnimator.setInterpolator(new OvershootInterpolator());

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bottomBarLayout, "alpha", 0.3f, 1f);
        alphaAnimator.setDuration(500);

        barAnimating = true;
        showAnimator = new AnimatorSet();
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                barAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                barAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        showAnimator.play(transAnimator).with(alphaAnimator);
        showAnimator.start();
    }

    /**
     * Does nothing unless the list uses a linear layout manager; it lazily creates the autoplay
     * thread and, for the idle state, starts or pauses each visible holder's video according to
     * how much of its content view lies inside the list.
     */
    public void playVisibleVideos(int scrollState) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }

        if (autoplayThread == null) {
            autoplayThread = new HandlerThread("DONT_GIVE_UP", 9);
            autoplayThread.start();
            autoplayHandler = new Handler(autoplayThread.getLooper());
        }

        // Ready to start videos
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            int firstVisiblePosition = getFirstVisiblePosition();
            int lastVisiblePosition = getLastVisiblePosition();
            if (firstVisiblePosition >= 0) {
                Rect recyclerViewRect = new Rect();
                recyclerView.getGlobalVisibleRect(recyclerViewRect);
                // In this mode only the first holder that passes the threshold plays; index counts
                // started holders, so every later holder is paused even if fully visible.
                if (autoPlayAll) {
                    int index = 0;
                    for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                        RecyclerView.ViewHolder viewholder = recyclerView.findViewHolderForAdapterPosition(i);
                        final FeedAdapter.PostViewHolder holder;
                        try {
                            holder = ((FeedAdapter.PostViewHolder) viewholder);
                            // Skips rows with no holder, no video URL, the literal text "null" as
                            // URL, or a non-.mp4 URL when videoOnly is set; skipped rows are
                            // neither started nor paused.
                            if (i < 0 || holder == null || holder.getVideoUrl() == null || holder.getVideoUrl().equalsIgnoreCase("null") || (!holder.getVideoUrl().endsWith(".mp4") && videoOnly)) {
                                continue;
                            }

                            int[] viewrect = new int[2];
                            holder.getContentView().getLocationOnScreen(viewrect);

                            Rect itemRect = new Rect(viewrect[0], viewrect[1], viewrect[0] + holder.getContentView().getWidth(), viewrect[1] + holder.getContentView().getHeight());
                            float viewArea = (itemRect.right - itemRect.left) * (itemRect.bottom - itemRect.top);
                            // Overlap of the content rectangle and the list rectangle, with each
                            // side clamped at 0 so disjoint rectangles give 0 rather than a
                            // negative area.
                            float interArea = Math.max(0, Math.min(itemRect.right, recyclerViewRect.right) - Math.max(itemRect.left, recyclerViewRect.left)) * Math.max(0, Math.min(itemRect.bottom, recyclerViewRect.bottom) - Math.max(itemRect.top, recyclerViewRect.top));
                            // For example a 1000 × 600 content view with 480 px of its height
                            // inside the list gives 480000 / 600000 × 100 = 80, which meets the
                            // default threshold and plays.
                            float intersectRatio = interArea / viewArea * 100;
                            if (index == 0 && intersectRatio >= playRatioThreshold) {
                                Log.e("app.autoplay", "position = " + i);
                                Log.e("app.autoplay", "play start");
                            } else {
                                holder.pauseVideo();
                                continue;
                            }
                            index++;
                        } catch (Exception e) {
                            continue;
                        }

                        try {
                            // Earlier autoplay runnables are handed to removeCallbacks,
                            // and the list is cleared before the new one is posted.
                            if (pendingRunnables.size() > 0) {
                                for (Runnable runnable : pendingRunnables) {
                                    autoplayHandler.removeCallbacks(runnable);
                                }
                                pendingRunnables.clear();
                            }

                            Runnable autoplayRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The play-mode and Wi-Fi check happens when the task runs,
                                    // and a holder still preparing is resumed rather than started
                                    // again.
                                    if (playMode == 0 || (playMode == 1 && wifiConnected)) {
                                        if (holder.isPreparing()) {
                                            holder.resumeVideo();
                                        } else {
                                            holder.startVideo();
                                        }
                                    }
                                }
                            };
                            autoplayHandler.post(autoplayRunnable);
                            pendingRunnables.add(autoplayRunnable);
                        } catch (Exception e) {

                        }
                    }
                } else {
                    // Without autoplay-all, every visible video holder over the threshold is
                    // started or resumed directly on the calling thread, and every other one is
                    // paused.
                    for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                        RecyclerView.ViewHolder viewholder = recyclerView.findViewHolderForAdapterPosition(i);
                        try {
                            final FeedAdapter.PostViewHolder holder = ((FeedAdapter.PostViewHolder) viewholder);
                            if (i < 0 || holder == null) {
                                continue;
                            }

                            if (!holder.getVideoUrl().endsWith(".mp4") && videoOnly) {
                                continue;
                            }

                            int[] viewrect = new int[2];
                            holder.getContentView().getLocationOnScreen(viewrect);

                            Rect itemRect = new Rect(viewrect[0], viewrect[1], viewrect[0] + holder.getContentView().getWidth(), viewrect[1] + holder.getContentView().getHeight());

                            float viewArea = (itemRect.right - itemRect.left) * (itemRect.bottom - itemRect.top);
                            float interArea = Math.max(0, Math.min(itemRect.right, recyclerViewRect.right) - Math.max(itemRect.left, recyclerViewRect.left)) * Math.max(0, Math.min(itemRect.bottom, recyclerViewRect.bottom) - Math.max(itemRect.top, recyclerViewRect.top));
                            if (interArea / viewArea * 100 >= playRatioThreshold) {
                                if (holder.isPreparing()) {
                                    holder.resumeVideo();
                                } else {
                                    holder.startVideo();
                                }
                            } else {
                                holder.pauseVideo();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the action bar, reads the channel info, logs the room-entry event with the artist
     * index and places the detail fragment, which gets the same channel info, an is_activity flag
     * and a reference back to this activity.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_ranking);

        channelInfo = (IdolChannelInfo) getIntent().getParcelableExtra("idol_channel_info");

        // Set tracking data
        Bundle bundle = new Bundle();
        bundle.putString("artist_idx", channelInfo.getArtist_idx());
        AnalyticsHelper.getInstance(this).trackEvent("amz_idol_room", bundle);

        IdolDetailFragment2 fragment = new IdolDetailFragment2();
        fragment.setActivity(this);
        Bundle b = new Bundle();
        b.putParcelable("idol_channel_info", channelInfo);
        b.putBoolean("is_activity", true);
        fragment.setArguments(b);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_frag, fragment);
        transaction.commit();
    }

    /**
     * Removes the pending visibility message and releases the video of each visible holder before
     * quitting the autoplay thread and calling through to the superclass.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);

        scrollCheckHandler.removeMessages(0);
        if (layoutManager instanceof LinearLayoutManager) {
            int firstVisiblePosition = getFirstVisiblePosition();
            int lastVisiblePosition = getLastVisiblePosition();
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                RecyclerView.ViewHolder viewholder = recyclerView.findViewHolderForAdapterPosition(i);
                try {
                    final FeedAdapter.PostViewHolder holder = ((FeedAdapter.PostViewHolder) viewholder);
                    holder.releaseVideo();
                } catch (Exception e) {
                }
            }
        }

        if (autoplayThread != null) {
            autoplayThread.quit();
        }

        super.onDestroy();
    }

    /**
     * Each visible holder is flagged to pause after it starts before its video is paused; onResume
     * clears the flag again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (layoutManager != null && recyclerView != null) {
            if (layoutManager instanceof LinearLayoutManager) {
                int firstVisiblePosition = getFirstVisiblePosition();
                int lastVisiblePosition = getLastVisiblePosition();
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    RecyclerView.ViewHolder viewholder = recyclerView.findViewHolderForAdapterPosition(i);
                    try {
                        final FeedAdapter.PostViewHolder holder = ((FeedAdapter.PostViewHolder) viewholder);
                        holder.setPauseAfterStart(true);
                        holder.pauseVideo();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Clears the pause-after-start flag, reloads the Wi-Fi state and autoplay preference read by
     * autoplay tasks, and after 300 ms nudges the list by one pixel and back so autoplay is
     * evaluated again.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (layoutManager instanceof LinearLayoutManager) {
                int firstVisiblePosition = getFirstVisiblePosition();
                int lastVisiblePosition = getLastVisiblePosition();
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    RecyclerView.ViewHolder viewholder = recyclerView.findViewHolderForAdapterPosition(i);
                    try {
                        final FeedAdapter.PostViewHolder holder = ((FeedAdapter.PostViewHolder) viewholder);
                        holder.setPauseAfterStart(false);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {

        }

        wifiConnected = CommonUtils.isWifiConnected(this);
        playMode = AppGlobals.AppPrefs.getAutoPlay(this);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    // Nudge the list by one pixel and back
                    recyclerView.smoothScrollBy(0, 1);
                    recyclerView.smoothScrollBy(0, -1);
                }
            }
        }, 300);
    }

    /**
     * Reuses the launching intent as the result, adding the artist index and marking it OK.
     */
    public void returnArtistResult() {
        Intent data = getIntent();
        data.putExtra("artist_idx", channelInfo.getArtist_idx());
        setResult(RESULT_OK, data);
    }

    /**
     * Code 31 comes back from the post screen and reloads the posts; code 32 comes back from the
     * chat screen and refreshes the chat preview; other codes and non-OK results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 31) {
            if (resultCode == RESULT_OK) {
                loadPosts(null);
            }
        } else if (requestCode == 32) {
            if (resultCode == RESULT_OK) {
                loadChatPreview();
            }
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_favorite_add:
                // Guest users get a popup and nothing else; an already favorited channel sends no
                // request.
                if (CommonUtils.showGuestPopup(this)) {
                    return;
                }
                if (channelInfo.isFavorite()) {
                    return;
                }
                showProgressDialog();
                Map<String, Object> params = new HashMap<>();
                ArrayList<Integer> artistIndexes = new ArrayList<>();
                // A non-numeric artist index leaves the list empty and the request is still sent
                // with that empty list.
                try {
                    int currentIdx = Integer.parseInt(channelInfo.getArtist_idx());
                    artistIndexes.add(currentIdx);
                } catch (Exception e) {
                }
                params.put("artist_idxs", artistIndexes);
                requestAPI(mRestrulApiService.getApi().addFavoriteArtist(params), new ApiResponseListener() {
                    @Override
                    public void onResponseSuccess(JsonObject response) {
                        dismissProgressDialog();
                        // On success the favorite count is bumped locally instead of being read
                        // back from the server, the header is updated and the button fades out,
                        // and the launching intent is returned as an OK result carrying the artist
                        // index.
                        channelInfo.setFavorite(true);
                        channelInfo.setFavorites(channelInfo.getFavorites() + 1);
                        updateFavoriteState();
                        setFansCount("" + channelInfo.getFavorites());
                        CommonUtils.fadeOutViewWithListener(view, -1, View.GONE, 500, 200, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                view.setVisibility(View.GONE);
                                updateFavoriteState();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        Intent data = getIntent();
                        data.putExtra("artist_idx", channelInfo.getArtist_idx());
                        setResult(RESULT_OK, data);
                    }

                    @Override
                    public void onResponseFail(int code, String errorBody, String msg) {
                        dismissProgressDialog();
                    }
                }, true);
                break;
            case R.id.btn_tab_new:
                selectTab(0);
                break;
            case R.id.btn_tab_popular:
                selectTab(1);
                break;
            // The floating button and the preview block both open the chat screen for this artist
            // with type 1 and request code 32, after the guest check and a null check on the
            // channel info.
            case R.id.button_chat_floating:
            case R.id.layout_chat:
                if (CommonUtils.showGuestPopup(this)) {
                    return;
                }
                if (channelInfo == null) {
                    break;
                }
                Intent chatIntent = new Intent(this, ChatActivity.class);
                chatIntent.putExtra("type", 1);
                chatIntent.putExtra("room_id", channelInfo.getArtist_idx());
                chatIntent.putExtra("profile_name", channelInfo.getName());
                chatIntent.putExtra("cover_url", channelInfo.getWall_cover_img());
                startActivityForResult(chatIntent, 32);
                break;
            // Opens the post composer with the channel info under request code 31, so a successful
            // post reloads the list in onActivityResult.
            case R.id.button_post:
                if (CommonUtils.showGuestPopup(this)) {
                    return;
                }
                Intent intent = new Intent(this, IdolPostActivity.class);
                intent.putExtra("idol_channel_info", channelInfo);
                startActivityForResult(intent, 31);
                break;
        }
    }
}
