/*
 * Shows a feed of posts for `key` in a RecyclerView through FeedAdapter. It loads 40 posts per
 * request, passing the last loaded post_idx as a cursor whenever the user scrolls to the end of
 * the list. It keeps the loaded posts in sync with follow, like, reply, delete, collection and
 * edit changes that arrive as local broadcasts. It also auto-plays the first visible video that
 * shows at least 80 percent of its area, posting the start call to a background HandlerThread. The
 * `posts` list is shared by the adapter, the loader, the receiver and the adapter callbacks, and
 * adapter positions run one ahead of list indexes when the adapter has a header. onCreateView must
 * run before the other methods, because it creates the layout manager, adapter, scroll listener
 * and receivers they use.
 */
package com.britevia.amazer.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.britevia.amazer.data.retrofit.IdolFileInfo;
import com.britevia.amazer.data.retrofit.IdolPostInfo;
import com.britevia.amazer.ui.IdolPostReplyActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import app.feed.FeedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Paged post feed with video auto-play; the scroll listener drives both loading the next page and
 * choosing which video plays.
 */
public class IdolPostListFragment extends RecyclerListFragment {

    /**
     * Kept across onCreateView calls, so the same inflated view is reused rather than inflated
     * again.
     */
    private View rootView;
    /**
     * Backing list handed to FeedAdapter; it is only changed in place and never reassigned, so the
     * adapter sees every change after a notify call.
     */
    private ArrayList<BaseData> posts = new ArrayList<>();
    private FeedAdapter postAdapter;
    /**
     * Stays null until onCreateView, which is why several callers check it before reading visible
     * positions.
     */
    private LinearLayoutManager layoutManager2;
    /**
     * True while a next-page request is in flight; onScrolled sets it, and both response callbacks
     * clear it so later pages can load.
     */
    private boolean loading;

    /**
     * A null lastPostIdx means a fresh first page and resets the list; otherwise the id is the
     * cursor, and the server's page is appended after it.
     */
    private void loadPosts(String lastPostIdx) {
        // Clearing the list, then notifying, keeps the adapter from binding positions that no
        // longer exist before the new page arrives.
        if(lastPostIdx == null) {
            posts.clear();
            lastLoadPosition = -1;
            postAdapter.notifyDataSetChanged();
            postAdapter.setStartTime(System.currentTimeMillis());
            showProgressDialog();
        }

        // Page size; it is also compared with the returned count to detect the last page.
        int loadCount = 40;

        // The request is asynchronous, so the list stays as it is until onResponseSuccess appends
        // to it.
        requestAPI(mRestrulApiService.getApi().getUserArtistPosts(key, lastPostIdx, loadCount), new BaseApiFragment.ResponseCallback() {
            @Override
            public void onResponseSuccess(com.google.gson.JsonObject response) {
                JsonElement jsonObj = getJsonData(response);
                if(jsonObj != null && jsonObj.isJsonArray()) {
                    // This local `posts` is the page's JSON array and shadows the field, so the
                    // fragment's list is reached through IdolPostListFragment.this.posts.
                    JsonArray posts = jsonObj.getAsJsonArray();
                    Iterator iterator = posts.iterator();
                    Gson gson = new Gson();
                    while (iterator.hasNext()) {
                        JsonElement element = (JsonElement) iterator.next();
                        IdolPostInfo data = gson.fromJson(element, IdolPostInfo.class);

                        if(data != null) {
                            // A non-empty profile image path gets the media base prefixed to form
                            // a full address; empty or null paths are left as they are.
                            if(!TextUtils.isEmpty(data.getProfile_img())) {
                                data.setProfile_img("https://cdn.media.example/up" + data.getProfile_img());
                            }
                            List<IdolFileInfo> fileList = data.getFileList();
                            if (fileList != null) {
                                for (IdolFileInfo fileInfo : fileList) {
                                    if (fileInfo.getMeta() != null) {
                                        // Width and height are copied from each file's meta object
                                        // onto the file itself, and files with no meta keep their
                                        // own values.
                                        fileInfo.setWidth(fileInfo.getMeta().getWidth());
                                        fileInfo.setHeight(fileInfo.getMeta().getHeight());
                                    }
                                }
                            }

                            // Elements that Gson turns into null are skipped, so the list holds
                            // only parsed posts.
                            IdolPostListFragment.this.posts.add(data);
                        }
                    }

                    // a short page means there is nothing more to load
                    if(posts.size() < loadCount) {
                        // Example: a first page of 40 and then a page of 25 leave 65 posts, so
                        // lastLoadPosition becomes 65; no adapter position in the list can exceed
                        // 65, so onScrolled stops asking for more.
                        lastLoadPosition = IdolPostListFragment.this.posts.size();
                    }
                    postAdapter.notifyDataSetChanged();
                }

                // This runs even if the body was not an array, so a malformed reply still allows
                // the next load.
                loading = false;
                // The empty view is decided from the whole list, not from this page, so an empty
                // later page keeps the existing posts showing.
                if(IdolPostListFragment.this.posts.size() == 0) {
                    updateEmptyState(true);
                } else {
                    updateEmptyState(false);
                }

                dismissProgressDialog();
            }

            @Override
            public void onResponseFail(int responseCode, String name, String message) {
                // On failure the list and the empty state are left as they were, and only the
                // loading flag and the dialog are reset.
                loading = false;
                dismissProgressDialog();
            }
        });
    }

    /**
     * Highest adapter position that has already triggered a load, or the list size once the last
     * page has arrived; -1 means no limit yet.
     */
    private int lastLoadPosition = -1;
    /**
     * One listener drives three things: next-page loading, video auto-play on every scroll step,
     * and the delayed AutoPlayHandler message.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Nothing is scheduled for an empty list.
            if(posts == null || posts.size() == 0) return;

            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Removing message 0 before sending it again keeps only one pending message, so it
                // fires 3000 ms after the last time scrolling stopped; any other scroll state
                // cancels it.
                autoPlayHandler.removeMessages(0);
                autoPlayHandler.sendEmptyMessageDelayed(0, 3000);
            } else {
                autoPlayHandler.removeMessages(0);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // 0 is RecyclerView.SCROLL_STATE_IDLE, so every scroll step runs the visibility check
            // in autoPlay.
            autoPlay(0);
            // This fires only when the last item in the adapter is visible; the > 0 test keeps a
            // list whose only visible position is 0 from loading.
            if (layoutManager2.findLastVisibleItemPosition() > 0 && layoutManager2.findLastVisibleItemPosition() >= scrollView.getAdapter().getItemCount()-1) {
                if(loading) return;
                // Stops the same bottom position, or one at or below the final-page marker, from
                // asking for the same page twice.
                if(layoutManager2.findLastVisibleItemPosition() <= lastLoadPosition) return;

                lastLoadPosition = layoutManager2.findLastVisibleItemPosition();

                loading = true;
                // The last loaded post's post_idx is the cursor for the next page; if that item is
                // not an IdolPostInfo, no request is made, but loading stays true.
                BaseData data = posts.get(posts.size() - 1);
                if (data instanceof IdolPostInfo) {
                    loadPosts(((IdolPostInfo) data).getPost_idx());
                }
            }
        }
    };

    /**
     * Toggles the empty placeholder inside rootView, filling in its text and image only when it is
     * shown.
     */
    private void updateEmptyState(boolean empty) {
        if(empty) {
            TextView tvEmptyDesc = rootView.findViewById(R.id.tv_like_empty_desc);
            tvEmptyDesc.setText(R.string.mypage_idol_post_empty);

            ((ImageView)rootView.findViewById(R.id.iv_like_empty_icon)).setImageResource(R.drawable.illust_0011);
            rootView.findViewById(R.id.layout_like_empty).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.layout_like_empty).setVisibility(View.GONE);
        }
    }

    @Override
    protected void scrollToTop() {
        // Safe to call before onCreateView, because nothing happens until the layout manager
        // exists.
        if(layoutManager2!=null) layoutManager2.scrollToPosition(0);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only once; the views are still looked up and wired on every call because the
        // adapter and listeners are rebuilt.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_main_mypage_child, container, false);
        }

        // Network and auto-play settings are read here and again in onResume; the play runnable
        // reads them when it runs.
        wifiConnected = CommonUtils.isWifiConnected(getLifecycleActivity());
        autoPlayMode = AppGlobals.AppPrefs.getAutoPlay(getLifecycleActivity());

        scrollView = rootView.findViewById(R.id.list);
        scrollView.setHasFixedSize(true);
        layoutManager2 = new LinearLayoutManager(getLifecycleActivity());
        scrollView.setLayoutManager(layoutManager2);
        // Removing the listener first keeps a repeated onCreateView on the same view from
        // attaching the scroll listener twice.
        scrollView.removeOnScrollListener(scrollListener);
        scrollView.addOnScrollListener(scrollListener);

        // The adapter gets the shared posts list itself, so later changes to `posts` need only a
        // notify call.
        postAdapter = new FeedAdapter(getLifecycleActivity(), posts, scrollView);
        postAdapter.setArtistIdx(true, "");
        postAdapter.setListener(new FeedAdapter.FeedListener() {
            @Override
            public void onVolumeChanged(float v) {
                // Applies the new volume to each visible row; header or other holders fail the
                // cast, and null holders throw, and both are skipped by the empty catch.
                if(layoutManager2==null) return;
                int start = layoutManager2.findFirstVisibleItemPosition();
                int end = layoutManager2.findLastVisibleItemPosition();
                for(int i=start; i<=end; i++) {
                    RecyclerView.ViewHolder holder = scrollView.findViewHolderForAdapterPosition(i);
                    try {
                        ((FeedAdapter.PostViewHolder)holder).setVolume(v);
                    } catch (Exception ignore) { }
                }
            }

            @Override
            public void onItemClicked(View view, int position, BaseData data, boolean openReply) {
                // Opens the reply screen with a channel built from the post's artist fields, the
                // post itself and its file list packed into one bundle.
                if(data instanceof IdolPostInfo) {
                    IdolPostInfo post = (IdolPostInfo)data;
                    Intent intent = new Intent(mAvailableContext, IdolPostReplyActivity.class);
                    Bundle bundle = new Bundle();
                    IdolChannelInfo channelInfo = new IdolChannelInfo();
                    channelInfo.setArtist_idx(post.getArtist_idx());
                    channelInfo.setName(post.getArtist_name());

                    bundle.putParcelable("idol_channel_info", channelInfo);
                    bundle.putParcelable("idol_post_info", post);
                    bundle.putParcelableArrayList("file_list", post.getFileList());
                    intent.putExtra("bundle_data", bundle);
                    intent.putExtra("go_reply", openReply);
                    // A null view asks the reply screen to go to reply input as well.
                    if(view == null) {
                        intent.putExtra("go_input_reply", true);
                    }
                    startActivity(intent);
                }
            }

            @Override
            public void onCollectionChanged(int position, boolean collection) {
                // The position indexes posts directly; the header offset is added only when
                // notifying the adapter.
                if(posts.get(position) instanceof IdolPostInfo) {
                    IdolPostInfo post = (IdolPostInfo)posts.get(position);
                    String artist_idx = post.getArtist_idx();
                    String post_idx = post.getPost_idx();

                    // A request is sent only when the asked-for state differs from the post's
                    // current flag, so repeated taps with the same value send nothing.
                    if(collection && !post.isCollection()) {
                        showProgressDialog();
                        Map<String, Object> request = new HashMap<>();
                        request.put("artist_idx", artist_idx);
                        request.put("post_idx", post_idx);
                        requestAPI(mRestrulApiService.getApi().addCollectionArtists(request), new ResponseCallback() {
                            @Override
                            public void onResponseSuccess(com.google.gson.JsonObject response) {
                                dismissProgressDialog();
                                // The local flag changes only after the server confirms, so a
                                // failed call leaves the row showing its old state.
                                post.setCollection(true);
                                // Example: with a header, post 3 sits at adapter position 4, so
                                // only that row is rebound.
                                postAdapter.notifyItemChanged(postAdapter.hasHeader() ? position + 1 : position);
                            }

                            @Override
                            public void onResponseFail(int responseCode, String name, String message) {
                                dismissProgressDialog();
                            }
                        });
                    } else if(!collection && post.isCollection()) {
                        showProgressDialog();
                        Map<String, Object> request = new HashMap<>();
                        request.put("artist_idx", artist_idx);
                        request.put("post_idx", post_idx);
                        requestAPI(mRestrulApiService.getApi().removeCollectionArtists(request), new ResponseCallback() {
                            @Override
                            public void onResponseSuccess(com.google.gson.JsonObject response) {
                                // As in the add branch, the flag is cleared only on success and
                                // then only that one row is refreshed.
                                post.setCollection(false);
                                postAdapter.notifyItemChanged(postAdapter.hasHeader() ? position + 1 : position);
                                dismissProgressDialog();
                            }

                            @Override
                            public void onResponseFail(int responseCode, String name, String message) {
                                dismissProgressDialog();
                            }
                        });
                    }
                }
            }
        });

        LayoutInflater mInflater = LayoutInflater.from(getLifecycleActivity());
        // The header row is inflated with its content hidden and still installed, so every post's
        // adapter position is its list index plus one.
        View header = mInflater.inflate(R.layout.row_post_header, null);
        header.findViewById(R.id.layout_root).setVisibility(View.GONE);
        // With the footer off, the last adapter position is the last post, which the bottom check
        // in onScrolled relies on.
        postAdapter.setFooterEnabled(false);
        postAdapter.setHeaderView(header, scrollView);

        scrollView.setAdapter(postAdapter);

        // LocalBroadcastManager's unregister removes every filter this receiver had, so a repeated
        // onCreateView registers each of the six actions once, not twice.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(actionReceiver);
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(actionReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(actionReceiver, new IntentFilter("com.britevia.amazer.ACTION_POST_LIKE_CHANGED"));
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(actionReceiver, new IntentFilter("com.britevia.amazer.ACTION_POST_REPLY_CHANGE"));
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(actionReceiver, new IntentFilter("com.britevia.amazer.ACTION_DELETE_POST"));
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(actionReceiver, new IntentFilter("com.britevia.amazer.ACTION_COLLECTION_CHANGED"));
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(actionReceiver, new IntentFilter("com.britevia.amazer.ACTION_IDOL_POST_EDIT"));

        // Every view creation reloads the first page from scratch, clearing any posts already
        // loaded.
        loadPosts(null);

        return rootView;
    }

    /**
     * Handles six actions; most of them find matching posts by id, update the model in place, and
     * refresh the adapter only if a changed post is on screen.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
                String code = intent.getStringExtra("followyn");
                String userIdx = intent.getStringExtra("userIdx");
                if(!TextUtils.isEmpty(code) && !TextUtils.isEmpty(userIdx)) {
                    int start;
                    int end;
                    boolean changed = false;
                    // Without a layout manager both bounds are -1, so no index falls in range and
                    // no refresh happens.
                    if(layoutManager2!=null) start = layoutManager2.findFirstVisibleItemPosition();
                    else start = -1;
                    if(layoutManager2!=null) end = layoutManager2.findLastVisibleItemPosition();
                    else end = -1;
                    // Every post by that user is updated, not only the first, because one user can
                    // appear in many rows.
                    for(int i=0; i<posts.size(); i++) {
                        BaseData data = posts.get(i);
                        if(data instanceof IdolPostInfo) {
                            IdolPostInfo postInfo = (IdolPostInfo)data;

                            int h = 0;
                            // Converts a list index to an adapter position so it can be compared
                            // with the visible range.
                            if(postAdapter!=null) h = postAdapter.hasHeader() ? 1 : 0;

                            if(userIdx.equals(postInfo.getUser_idx())) {
                                // The follow flag is true only for the code "Y"; any other
                                // non-empty code sets it to false.
                                postInfo.setFollow("Y".equals(code));
                                int index = i + h;
                                if(start <= index && end >= index) {
                                    changed = true;
                                }
                            }
                        }
                    }

                    if(changed && postAdapter!=null) {
                        postAdapter.notifyDataSetChanged();

                        // After the rebind, a one-pixel scroll down and back, 200 ms later, makes
                        // onScrolled run again when the list can move, so autoPlay re-checks the
                        // new views.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollBy(0, 1);
                                scrollView.scrollBy(0, -1);
                            }
                        }, 200);
                    }
                }
            } else if("com.britevia.amazer.ACTION_POST_LIKE_CHANGED".equals(intent.getAction())) {
                boolean like_yn = intent.getBooleanExtra("like", false);
                String post_idx = intent.getStringExtra("post_idx");
                // -1 marks a missing count, in which case only the like flag is updated and the
                // stored total is kept.
                int like_cnt = intent.getIntExtra("like_count", -1);
                if(!TextUtils.isEmpty(post_idx)) {
                    int start;
                    int end;
                    boolean changed = false;
                    if(layoutManager2!=null) start = layoutManager2.findFirstVisibleItemPosition();
                    else start = -1;
                    if(layoutManager2!=null) end = layoutManager2.findLastVisibleItemPosition();
                    else end = -1;
                    for(int i=0; i<posts.size(); i++) {
                        BaseData data = posts.get(i);
                        if(data instanceof IdolPostInfo) {
                            IdolPostInfo postInfo = (IdolPostInfo)data;

                            int h = 0;
                            if(postAdapter!=null) h = postAdapter.hasHeader() ? 1 : 0;

                            if(post_idx.equals(postInfo.getPost_idx())) {
                                postInfo.setLike(like_yn);
                                if(like_cnt != -1) postInfo.setTotal_likes(like_cnt);
                                int index = i + h;
                                if(start <= index && end >= index) {
                                    changed = true;
                                }
                            }
                        }
                    }

                    if(changed && postAdapter!=null) {
                        postAdapter.notifyDataSetChanged();
                    }
                }
            } else if("com.britevia.amazer.ACTION_POST_REPLY_CHANGE".equals(intent.getAction())) {
                // The reply count must be present; without it the broadcast is ignored.
                int count = intent.getIntExtra("count", -1);
                String post_idx = intent.getStringExtra("post_idx");
                if(count != -1 && !TextUtils.isEmpty(post_idx)) {
                    int start;
                    int end;
                    boolean changed = false;
                    if(layoutManager2!=null) start = layoutManager2.findFirstVisibleItemPosition();
                    else start = -1;
                    if(layoutManager2!=null) end = layoutManager2.findLastVisibleItemPosition();
                    else end = -1;
                    for(int i=0; i<posts.size(); i++) {
                        BaseData data = posts.get(i);
                        if(data instanceof IdolPostInfo) {
                            IdolPostInfo postInfo = (IdolPostInfo)data;

                            int h = 0;
                            if(postAdapter!=null) h = postAdapter.hasHeader() ? 1 : 0;

                            if(post_idx.equals(postInfo.getPost_idx())) {
                                postInfo.setTotal_comments(count);
                                int index = i + h;
                                if(start <= index && end >= index) {
                                    changed = true;
                                }
                            }
                        }
                    }

                    if(changed && postAdapter!=null) {
                        postAdapter.notifyDataSetChanged();
                    }
                }
            } else if("com.britevia.amazer.ACTION_DELETE_POST".equals(intent.getAction())) {
                String post_idx = intent.getStringExtra("post_idx");
                if(!TextUtils.isEmpty(post_idx)) {
                    if(layoutManager2!=null) layoutManager2.findFirstVisibleItemPosition();
                    if(layoutManager2!=null) layoutManager2.findLastVisibleItemPosition();
                    for(int i=0; i<posts.size(); i++) {
                        BaseData data = posts.get(i);
                        if(data instanceof IdolPostInfo) {
                            IdolPostInfo postInfo = (IdolPostInfo)data;

                            if(post_idx.equals(postInfo.getPost_idx())) {
                                // Only the first post with that id is removed, and the loop breaks
                                // at once, so iterating after a removal never happens.
                                posts.remove(postInfo);
                                break;
                            }
                        }
                    }

                    // A deletion always refreshes, whether or not the post was on screen, because
                    // positions after it shift.
                    if(postAdapter!=null) {
                        postAdapter.notifyDataSetChanged();
                    }
                }
            } else if("com.britevia.amazer.ACTION_COLLECTION_CHANGED".equals(intent.getAction())) {
                boolean like_yn = intent.getBooleanExtra("is_check", false);
                String post_idx = intent.getStringExtra("post_idx");
                if(!TextUtils.isEmpty(post_idx)) {
                    int start;
                    int end;
                    boolean changed = false;
                    if(layoutManager2!=null) start = layoutManager2.findFirstVisibleItemPosition();
                    else start = -1;
                    if(layoutManager2!=null) end = layoutManager2.findLastVisibleItemPosition();
                    else end = -1;
                    for(int i=0; i<posts.size(); i++) {
                        BaseData data = posts.get(i);
                        if(data instanceof IdolPostInfo) {
                            IdolPostInfo postInfo = (IdolPostInfo)data;

                            int h = 0;
                            if(postAdapter!=null) h = postAdapter.hasHeader() ? 1 : 0;

                            if(post_idx.equals(postInfo.getPost_idx())) {
                                // Here the extra is named like_yn but sets the collection flag;
                                // the loop stops at the first matching post.
                                postInfo.setCollection(like_yn);
                                int index = i + h;
                                if(start <= index && end >= index) {
                                    changed = true;
                                }
                                break;
                            }
                        }
                    }

                    if(postAdapter!=null && changed) {
                        postAdapter.notifyDataSetChanged();
                    }
                }
            } else if("com.britevia.amazer.ACTION_IDOL_POST_EDIT".equals(intent.getAction())) {
                String post_idx = intent.getStringExtra("post_idx");
                String contents = intent.getStringExtra("text");
                // Both the id and the new text must be non-empty; an edit to empty text is
                // ignored.
                if(!TextUtils.isEmpty(post_idx) && !TextUtils.isEmpty(contents)) {
                    int start;
                    int end;
                    boolean changed = false;
                    if(layoutManager2!=null) start = layoutManager2.findFirstVisibleItemPosition();
                    else start = -1;
                    if(layoutManager2!=null) end = layoutManager2.findLastVisibleItemPosition();
                    else end = -1;
                    for(int i=0; i<posts.size(); i++) {
                        BaseData data = posts.get(i);
                        if(data instanceof IdolPostInfo) {
                            IdolPostInfo postInfo = (IdolPostInfo)data;

                            int h = 0;
                            if(postAdapter!=null) h = postAdapter.hasHeader() ? 1 : 0;

                            if(post_idx.equals(postInfo.getPost_idx())) {
                                // Only the description is replaced, and only on the first post
                                // with that id.
                                postInfo.setDescription(contents);
                                int index = i + h;
                                if(start <= index && end >= index) {
                                    changed = true;
                                }
                                break;
                            }
                        }
                    }

                    if(postAdapter!=null && changed) {
                        postAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Stops the broadcasts and any pending AutoPlayHandler message before the views go away.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(actionReceiver);
        autoPlayHandler.removeMessages(0);

        // Each visible post holder releases its video; other holders fail the cast and are
        // skipped.
        int start = layoutManager2.findFirstVisibleItemPosition();
        int end = layoutManager2.findLastVisibleItemPosition();
        for(int i=start; i<=end; i++) {
            RecyclerView.ViewHolder holder = scrollView.findViewHolderForAdapterPosition(i);
            try {
                ((FeedAdapter.PostViewHolder)holder).releaseVideo();
            } catch (Exception ignore) { }
        }
        // The play thread is quit and cleared, so autoPlay would make a new one if called again.
        if (playThread != null) {
            playThread.quit();
            playThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each visible post holder is flagged with setPauseAfterStart(true) and then paused; the
        // null check keeps this safe before onCreateView.
        if(layoutManager2!=null && scrollView!=null) {
            int start = layoutManager2.findFirstVisibleItemPosition();
            int end = layoutManager2.findLastVisibleItemPosition();
            for(int i=start; i<=end; i++) {
                RecyclerView.ViewHolder holder = scrollView.findViewHolderForAdapterPosition(i);
                try {
                    FeedAdapter.PostViewHolder vh = ((FeedAdapter.PostViewHolder) holder);
                    vh.setPauseAfterStart(true);
                    vh.pauseVideo();
                } catch (Exception ignore) {
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The outer try skips the whole loop if the layout manager has not been made yet.
        try {
            int start = layoutManager2.findFirstVisibleItemPosition();
            int end = layoutManager2.findLastVisibleItemPosition();
            for (int i = start; i <= end; i++) {
                RecyclerView.ViewHolder holder = scrollView.findViewHolderForAdapterPosition(i);
                try {
                    ((FeedAdapter.PostViewHolder) holder).setPauseAfterStart(false);
                } catch (Exception ignore) {
                }
            }
        } catch (Exception ignored) { }

        // Settings may have changed while paused, so they are read again before auto-play checks
        // run.
        wifiConnected = CommonUtils.isWifiConnected(getLifecycleActivity());
        autoPlayMode = AppGlobals.AppPrefs.getAutoPlay(getLifecycleActivity());

        // As in the follow case, a one-pixel scroll and back after 300 ms triggers onScrolled, so
        // autoPlay picks a video for the rows now showing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollBy(0, 1);
                scrollView.scrollBy(0, -1);
            }
        }, 300);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; used only for the delayed
     * scroll nudges.
     */
    private Handler handler = new Handler();

    /**
     * Picks between the two branches of autoPlay: the single-video branch when true, the
     * play-every-visible-video branch when false.
     */
    private boolean autoPlayEnabled = true;
    /**
     * Compared with 0 and 1 in the play runnable, 0 allowing play on any network and 1 only on
     * Wi-Fi; other values never start a video.
     */
    private int autoPlayMode;
    /**
     * When true, videos whose URL does not end in ".mp4" are left alone by autoPlay.
     */
    private boolean mp4Only = false;

    /**
     * Percent of a video view's area that must lie inside the list before it may play.
     */
    private float visibleThreshold = 80;
    /**
     * Start tasks posted to playHandler and not yet cancelled; it is cleared before each new post,
     * so it holds at most one entry.
     */
    private List<Runnable> pendingPlayTasks = new ArrayList<>();
    private HandlerThread playThread;
    private Handler playHandler;
    /**
     * Receives message 0 from the scroll listener 3000 ms after scrolling stops.
     */
    private AutoPlayHandler autoPlayHandler = new AutoPlayHandler();
    private boolean wifiConnected;

    /**
     * Only SCROLL_STATE_IDLE (0) does any work; it measures each visible video view against the
     * list's on-screen rectangle and starts or pauses it.
     */
    public void autoPlay(int newState) {
        // The play thread and its handler are created lazily on first use and reused until
        // onDestroy clears them.
        if(playThread == null) {
            playThread = new HandlerThread("DONT_GIVE_UP", 9);
            playThread.start();
            playHandler = new Handler(playThread.getLooper());
        }
        if(newState == RecyclerView.SCROLL_STATE_IDLE) {
            int start = layoutManager2.findFirstVisibleItemPosition();
            int end = layoutManager2.findLastVisibleItemPosition();

            // A negative start means no items are laid out, so there is nothing to measure.
            if (start < 0) return;

            Rect rvRect = new Rect();
            // The list's visible rectangle in window coordinates is the frame each item's
            // on-screen rectangle is measured against.
            scrollView.getGlobalVisibleRect(rvRect);

            if (autoPlayEnabled) {
                // Only the first item in top-to-bottom order that passes the threshold is started;
                // every later holder in the range is paused, even if it is fully visible.
                boolean playStarted = false;
                for (int i = start; i <= end; i++) {
                    RecyclerView.ViewHolder holder = scrollView.findViewHolderForAdapterPosition(i);
                    try {
                        FeedAdapter.PostViewHolder vh = ((FeedAdapter.PostViewHolder) holder);
                        // Rows without a video URL, or with the text "null", are skipped without
                        // being paused.
                        if (i < 0 || vh == null || vh.getVideoUrl() == null || vh.getVideoUrl().equalsIgnoreCase("null")) {
                            continue;
                        }
                        if (!vh.getVideoUrl().endsWith(".mp4") && mp4Only) continue;

                        int[] location_target = new int[2];
                        vh.getContentView().getLocationOnScreen(location_target);
                        // The content view's on-screen rectangle; a header holder fails the cast
                        // above and lands in the catch.
                        Rect rc2 = new Rect(location_target[0], location_target[1], location_target[0] + vh.getContentView().getWidth(), location_target[1] + vh.getContentView().getHeight());

                        // share of the item's area lying inside the list, in percent
                        int s = rc2.right - rc2.left;
                        int h = rc2.bottom - rc2.top;
                        float visibleArea = s * h;
                        int unionSizeX = Math.max(0, Math.min(rc2.right, rvRect.right) - Math.max(rc2.left, rvRect.left));
                        int unionSizeY = Math.max(0, Math.min(rc2.bottom, rvRect.bottom) - Math.max(rc2.top, rvRect.top));

                        // Example: a 1080×600 view whose top is at 1500 in a list ending at 2000
                        // overlaps 1080×500, so 540000 / 648000 × 100 ≈ 83.3 ≥ 80 and it plays; a
                        // zero-size view gives 0 / 0.0 = NaN, which fails the test and is paused.
                        float percent = unionSizeX * unionSizeY / visibleArea * 100;
                        if (!playStarted && percent >= visibleThreshold) {
                            playStarted = true;
                            Log.e("feed.autoplay", "position = " + i);
                            Log.e("feed.autoplay", "play start");
                            try {
                                // Cancels any start that has not yet run, so quick scrolling
                                // leaves only the newest start task queued.
                                if (pendingPlayTasks.size() > 0) {
                                    for (Runnable r : pendingPlayTasks) {
                                        playHandler.removeCallbacks(r);
                                    }
                                    pendingPlayTasks.clear();
                                }
                                // The start call runs on the play thread and reads the mode and
                                // Wi-Fi fields there; && binds tighter than ||, so mode 0 plays
                                // regardless of Wi-Fi.
                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        // mode 0 always plays, mode 1 only while on Wi-Fi
                                        if (autoPlayMode == 0 || autoPlayMode == 1 && wifiConnected) {
                                            if(vh.isPreparing()) vh.resumeVideo();
                                            else vh.startVideo();
                                        }
                                    }
                                };
                                playHandler.post(r);
                                // Kept so the next play decision can cancel this task if it has
                                // not run yet.
                                pendingPlayTasks.add(r);

                            } catch (Exception ignore) {
                            }
                        } else {
                            // Reached both for views below the threshold and for views past the
                            // first started one.
                            vh.pauseVideo();
                        }
                    } catch (Exception ignore) {
                    }
                }
            } else {
                // Every visible holder over the threshold is started or resumed on the calling
                // thread, with no Wi-Fi or mode check, and the rest are paused.
                for (int i = start; i <= end; i++) {
                    RecyclerView.ViewHolder holder = scrollView.findViewHolderForAdapterPosition(i);

                    try {
                        FeedAdapter.PostViewHolder vh = ((FeedAdapter.PostViewHolder) holder);
                        // Unlike the branch above, a null video URL is not tested here; it throws
                        // in endsWith and is swallowed by the catch.
                        if (i < 0 || vh == null) continue;

                        if (!vh.getVideoUrl().endsWith(".mp4") && mp4Only) continue;

                        int[] location_target = new int[2];
                        vh.getContentView().getLocationOnScreen(location_target);
                        Rect rc2 = new Rect(location_target[0], location_target[1], location_target[0] + vh.getContentView().getWidth(), location_target[1] + vh.getContentView().getHeight());

                        int s = rc2.right - rc2.left;
                        int h = rc2.bottom - rc2.top;
                        float visibleArea = s * h;
                        int unionSizeX = Math.max(0, Math.min(rc2.right, rvRect.right) - Math.max(rc2.left, rvRect.left));
                        int unionSizeY = Math.max(0, Math.min(rc2.bottom, rvRect.bottom) - Math.max(rc2.top, rvRect.top));

                        float percent = unionSizeX * unionSizeY / visibleArea * 100;
                        if (percent >= visibleThreshold) {
                            if(vh.isPreparing()) vh.resumeVideo();
                            else vh.startVideo();
                        } else {
                            vh.pauseVideo();
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    /**
     * Runs on the looper of the thread that constructs the fragment and, for each visible post
     * whose root layout ends above the list's bottom edge, calls showInputLayout.
     */
    private class AutoPlayHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            Rect rvRect = new Rect();
            scrollView.getGlobalVisibleRect(rvRect);

            int start = layoutManager2.findFirstVisibleItemPosition();
            int end = layoutManager2.findLastVisibleItemPosition();
            for (int i = start; i <= end; i++) {
                RecyclerView.ViewHolder holder = scrollView.findViewHolderForAdapterPosition(i);
                try {
                    FeedAdapter.PostViewHolder vh = ((FeedAdapter.PostViewHolder) holder);
                    if (i < 0 || vh == null) continue;

                    int[] location_target = new int[2];
                    vh.getRootLayout().getLocationOnScreen(location_target);
                    Rect rc2 = new Rect(location_target[0], location_target[1], location_target[0] + vh.getRootLayout().getWidth(), location_target[1] + vh.getRootLayout().getHeight());
                    // Compares bottoms only, so a row whose lower edge is inside the list
                    // qualifies even if its top is scrolled off.
                    if(rc2.bottom < rvRect.bottom) {
                        vh.showInputLayout();
                    }
                } catch (Exception ignore) { }
            }
        }
    }
}
