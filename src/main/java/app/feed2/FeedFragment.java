/*
 * Shows a paged feed list with a header that holds an auto-advancing banner pager and a row of
 * tags, followed by rows merged from several server lists. loadFeed starts a chain of asynchronous
 * requests: battle groups, then tourneys, then guide items for types 0 and 1; battles, then guide
 * items for the others; and for type 2, recommended users after that. The chain ends in
 * onFeedLoaded whether its requests succeed or fail, and onFeedLoaded merges the staging lists
 * into feedItems and notifies feedAdapter. The staging lists, paging cursors and the loadingMore
 * flag are shared by those callbacks, so callers set loadingMore before starting a page and
 * onFeedLoaded clears it. A local broadcast receiver patches follow, like and comment state into
 * rows already loaded and can ask for the next page, while scroll events drive paging and autoplay
 * of the most visible video.
 */
package app.feed2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.data.AudioInfo;
import com.britevia.amazer.data.BannerInfo;
import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.FeedBattleInfo;
import com.britevia.amazer.data.FeedFollowRecommendInfo;
import com.britevia.amazer.data.SignupFollowInfo;
import com.britevia.amazer.data.SignupFollowRootInfo;
import com.britevia.amazer.data.TagInfo;
import com.britevia.amazer.data.TourneySelectInfo;
import com.britevia.amazer.data.retrofit.AudioParentInfo;
import com.britevia.amazer.data.retrofit.FeedBattleParentInfo;
import com.britevia.amazer.data.retrofit.FeedTourneyParentInfo;
import com.britevia.amazer.data.retrofit.GuideParentInfo;
import com.britevia.amazer.data.retrofit.OfficialTagParentInfo;
import com.britevia.amazer.data.retrofit.SignupFollowParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.ui.AudioDetailActivity;
import com.britevia.amazer.ui.EventActivity;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.NoticePopupActivity;
import com.britevia.amazer.ui.SearchTagActivity;
import com.britevia.amazer.ui.VideoPlayActivity2;
import com.britevia.amazer.ui.VoteActivity;
import com.britevia.amazer.ui.fragment.BaseAvailableFragment;

import app.feed.FeedAdapter;
import app.feed.TagAdapter2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for one feed page. The list, swipe layout, root view and the parentFeed, pageIndex,
 * lastPosition and scrollOffset values come from the base class; every field set up in onAvailable
 * stays null until a context is supplied, which is why many methods check layoutManager or
 * mAvailableContext first.
 */
public class FeedFragment extends BaseFeedListFragment {
    /**
     * Created in onAvailable; until then it is null, and the receiver, isBackBlocked and onPause
     * treat null as having no visible rows.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Chooses the request chain in loadFeed: 0 and 1 go through battle groups and tourneys, 2
     * loads battles and then the recommended users card, any other value loads battles and guides
     * and interleaves them.
     */
    private int feedType = 0; // 2: follow feed

    /**
     * Guard against overlapping page loads. The scroll listener, the next-list broadcast and
     * pull-to-refresh set it before calling loadMore, and onFeedLoaded clears it when the merged
     * page is in place.
     */
    private boolean loadingMore = false;
    /**
     * Last visible position that triggered a page load; the scroll listener only loads again once
     * the last visible position moves past it, so repeated scroll events at the same bottom row
     * start one request. Reset to -1 on refresh.
     */
    private int lastLoadPosition = -1;
    /**
     * Index of the battle group or tourney row the user opened, or -1 when none. onPageHidden
     * removes that row from feedItems and resets this to -1.
     */
    private int selectedPosition = -1;

    /**
     * Set when a guide page comes back shorter than the requested pageSize * 5; the next
     * non-clearing guide load then drops the cursor and picks a fresh random seed instead of
     * paging on.
     */
    private boolean guideExhausted;
    /**
     * Autoplay preference read from AppPrefs. In the viewport autoplay path, 0 starts videos on
     * any network, 1 starts them only when autoplayEnabled reports Wi-Fi, and any other value
     * starts nothing.
     */
    private int autoplayMode = 0;

    /**
     * Receives the four local actions registered in registerFeedReceiver and edits the loaded
     * items in place, so rows that scroll into view later bind the new state without a reload; a
     * refresh is forced only when a changed row is on screen.
     */
    private BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Follow change: both the follow flag and the user index must be present, otherwise
            // the broadcast is ignored.
            if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
                String followYn = intent.getStringExtra("followyn");
                String userIdx = intent.getStringExtra("userIdx");
                if (TextUtils.isEmpty(followYn) || TextUtils.isEmpty(userIdx)) {
                    return;
                }

                // Visible range is read once before the loop. With no layout manager both ends
                // stay -1, and since first <= i and last >= i can then never both hold for i >= 0,
                // single battle rows are updated without a refresh.
                int first = -1;
                int last = -1;
                if(layoutManager != null) {
                    first = layoutManager.findFirstVisibleItemPosition();
                }

                if(layoutManager != null) {
                    last = layoutManager.findLastVisibleItemPosition();
                }

                // update feed items
                boolean shouldRefresh = false;
                for (int i = 0; i < feedItems.size(); i++) {
                    BaseData baseData = feedItems.get(i);
                    // A single battle row updates its author's follow flag and asks for a refresh
                    // only if its index lies inside the visible range.
                    if (baseData instanceof BattleItemInfo) {
                        BattleItemInfo item = (BattleItemInfo) baseData;

                        if (userIdx.equals(item.getUser_idx())) {
                            item.setFollowed_yn(followYn);
                            if(first <= i && last >= i)
                                shouldRefresh = true;
                        }
                    } else if (baseData instanceof FeedBattleInfo) {
                        FeedBattleInfo info = (FeedBattleInfo) baseData;
                        for (BattleItemInfo item : info.getContents()) {
                            if (userIdx.equals(item.getUser_idx())) {
                                item.setFollowed_yn(followYn);
                            }
                        }
                    } else if (baseData instanceof FeedFollowRecommendInfo) {
                        // Recommended-user cards update each matching user; an unfollow ("N")
                        // forces a refresh whether or not the card is visible, a follow does not.
                        FeedFollowRecommendInfo info = (FeedFollowRecommendInfo) baseData;
                        ArrayList<SignupFollowInfo> users = info.getUsers();
                        for (SignupFollowInfo user : users) {
                            if (userIdx.equals(user.getUser_idx())) {
                                user.setFollowed_yn(followYn);

                                if ("N".equals(followYn)) {
                                    shouldRefresh = true;
                                }
                            }
                        }
                    }
                }

                // refresh list
                if (shouldRefresh && feedAdapter != null) {
                    // After a full rebind, waits 200 ms and scrolls down one pixel and back; each
                    // scrollBy fires onScrolled, which reruns autoplay on the newly bound rows
                    // without moving the list.
                    feedAdapter.notifyDataSetChanged();
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollBy(0, 1);
                            recyclerView.scrollBy(0, -1);
                        }
                    }, 200);
                }
            } else if ("com.britevia.amazer.ACTION_LIKE_CHANGED".equals(intent.getAction())) {
                String likeYn = intent.getStringExtra("like_yn");
                String contentIdx = intent.getStringExtra("content_idx");
                int likeCount = intent.getIntExtra("like_count", -1);
                if (TextUtils.isEmpty(likeYn) || TextUtils.isEmpty(contentIdx)) {
                    return;
                }

                int first = -1;
                int last = -1;
                if(layoutManager != null) {
                    first = layoutManager.findFirstVisibleItemPosition();
                }

                if(layoutManager != null) {
                    last = layoutManager.findLastVisibleItemPosition();
                }

                // update feed items
                boolean shouldRefresh = false;
                for (int i = 0; i < feedItems.size(); i++) {
                    BaseData baseData = feedItems.get(i);
                    if (baseData instanceof BattleItemInfo) {
                        BattleItemInfo item = (BattleItemInfo) baseData;

                        if (contentIdx.equals(item.getContent_idx())) {
                            item.setLike_yn(likeYn);

                            // A sent count wins; otherwise a like adds one and an unlike subtracts
                            // one without going below zero, so a row at 0 likes that receives "N"
                            // stays at 0 instead of -1.
                            if (likeCount != -1) {
                                item.setTotal_likes(likeCount);
                            } else {
                                if ("Y".equals(likeYn)) {
                                    item.setTotal_likes(item.getTotal_likes() + 1);
                                } else {
                                    if (item.getTotal_likes() - 1 < 0) {
                                        item.setTotal_likes(0);
                                    } else {
                                        item.setTotal_likes(item.getTotal_likes() - 1);
                                    }
                                }
                            }

                            if(first <= i && last >= i)
                                shouldRefresh = true;
                        }
                    }
                }

                // refresh list
                if (shouldRefresh && feedAdapter != null) {
                    feedAdapter.notifyDataSetChanged();
                }
            } else if ("com.britevia.amazer.ACTION_REPLY_CHANGE".equals(intent.getAction())) {
                int count = intent.getIntExtra("count", -1);
                String contentIdx = intent.getStringExtra("content_idx");
                if (count == -1 || TextUtils.isEmpty(contentIdx)) {
                    return;
                }
                int first = -1;
                int last = -1;
                if(layoutManager != null) {
                    first = layoutManager.findFirstVisibleItemPosition();
                }

                if(layoutManager != null) {
                    last = layoutManager.findLastVisibleItemPosition();
                }

                // update feed items
                boolean shouldRefresh = false;
                for (int i = 0; i < feedItems.size(); i++) {
                    BaseData baseData = feedItems.get(i);
                    if (baseData instanceof BattleItemInfo) {
                        BattleItemInfo item = (BattleItemInfo) baseData;

                        if (contentIdx.equals(item.getContent_idx())) {
                            // Only single battle rows carry comment totals here; the matching
                            // row's count is replaced, not incremented.
                            item.setTotal_comments(count);

                            if(first <= i && last >= i)
                                shouldRefresh = true;
                        }
                    }
                }

                // refresh list
                if (shouldRefresh && feedAdapter != null) {
                    feedAdapter.notifyDataSetChanged();
                }
            } else if ("com.britevia.amazer.ACTION_FEED_NEXT_LIST".equals(intent.getAction())) {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                loadMore(false);
            }
        }
    };

    /**
     * Linear scan of feedItems for a battle row with the same content_idx, used to keep duplicates
     * out when pages overlap. A null argument yields false; an exception while comparing (such as
     * a row with a null index) is swallowed and that row counts as no match. Cost grows with the
     * list, and the interleave calls it for every candidate row.
     */
    private boolean containsContent(BattleItemInfo content){
        if(content == null)
            return false;

        boolean exist = false;
        int i = 0;
        for (BaseData info : feedItems) {
            if(info instanceof BattleItemInfo) {
                BattleItemInfo battleItemInfo = (BattleItemInfo) info;
                try {
                    if (battleItemInfo.getContent_idx().equals((content.getContent_idx()))) {
                        exist = true;
                        // i counts every row, not only battle rows, so the logged position is the
                        // index in feedItems.
                        Log.e("sample.Ok", "exist data  position = " + i);

                        return true;
                    }
                } catch (Exception e) {
                }
            }
            i++;
        }

        return exist;
    }
    //load finish
    private void onFeedLoaded(boolean clear){
        // The dialog may already be gone or detached from its window; dismissal failures are
        // ignored so the merge below still runs.
        try {
            if(loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }catch (Exception e){};
        // Without a context the merge is skipped entirely; loadingMore and the refresh indicator
        // are left as they are.
        if(mAvailableContext == null)
            return;

        // loadStartTime is set only by clearing loads, so only full reloads are timed; it is reset
        // to -1 so later pages do not log. Elapsed time is in whole seconds by integer division,
        // so 2,500 ms logs as 2, under an event name ending with pageIndex.
        if(loadStartTime != -1){
            long elapsed = (System.currentTimeMillis() - loadStartTime) / 1000;
            AnalyticsHelper.getInstance(mAvailableContext).logEventWithValue("feed_loading_duration_" + pageIndex, ""+((int)elapsed));
            loadStartTime = -1;
        }
        loadingMore = false;
        swipeRefresh.setRefreshing(false);

        // added counts rows appended for the partial notify below; battleList collects only this
        // page's single battle rows, which are published to ObjectCache for the next-list
        // listener.
        int added = 0;
        ArrayList<BattleItemInfo> battleList = new ArrayList<>();
        // Type 2: battle rows are appended in server order with no duplicate check, then the
        // recommend card is placed if it has users.
        if(feedType == 2){
            feedItems.addAll(battleItems);
            battleList.addAll(battleItems);
            added = battleItems.size();
            if(recommendInfo != null && recommendInfo.getUsers() != null && recommendInfo.getUsers().size() > 0){
                // With more than two rows the card goes at index 2 unless one is already there, so
                // later pages do not add a second card; for example 5 rows puts it third. Shorter
                // lists get it appended at the end unless the last row is already a card. The card
                // is not counted in added.
                if(feedItems.size() > 2) {
                    try {
                        if(!(feedItems.get(2) instanceof FeedFollowRecommendInfo))
                            feedItems.add(2, recommendInfo);
                    }catch (Exception e){
                        feedItems.add(2, recommendInfo);
                    }
                }
                else {
                    try {
                        if(feedItems.size() == 0){
                            feedItems.add(feedItems.size() == 0 ? 0 : feedItems.size(), recommendInfo);
                        } else if (!(feedItems.get(feedItems.size() - 1) instanceof FeedFollowRecommendInfo)){
                            feedItems.add(feedItems.size() == 0 ? 0 : feedItems.size(), recommendInfo);
                        }
                    }catch (Exception e){
                        feedItems.add(feedItems.size() == 0 ? 0 : feedItems.size(), recommendInfo);
                    }
                }
            }
        } else {
            // interleave guide, battle and tourney items
            int battleIdx = 0;
            int guideIdx = 0;
            int feedIdx = 0;
            for(int i = 0; i < pageSize; i++){
                try {
                    final BattleItemInfo guideItem = guideItems.get(guideIdx);

                    // A guide already in the feed still advances guideIdx, so a duplicate uses up
                    // its slot instead of being retried.
                    if (! containsContent(guideItem)) {
                        feedItems.add(guideItems.get(guideIdx));
                        battleList.add(guideItems.get(guideIdx));

                        guideIdx++;

                        added++;
                    } else {
                        guideIdx++;
                    }
                }catch (Exception e){};
                try{
                    FeedBattleInfo battleInfo = feedBattles.get(feedIdx);
                    // Groups with fewer than two entries are marked finished and skipped.
                    if(battleInfo.getContents() == null || battleInfo.getContents().size() < 2){
                        battleInfo.setFinish(true);
                        feedIdx ++;
                    } else {
                        // A group is never placed straight after another group; in that case
                        // feedIdx does not advance and the same group is tried again in the next
                        // iteration, after the guide slot has put something between them.
                        if(feedItems.size() > 0
                                && feedItems.get(feedItems.size() - 1) instanceof FeedBattleInfo){
                        } else {
                            battleInfo.setFinish(true);
                            feedItems.add(battleInfo);
                            added++;
                            feedIdx++;
                        }
                    }
                }catch (Exception e){};

                try{
                    final BattleItemInfo guideItem = guideItems.get(guideIdx);

                    if (! containsContent(guideItem)) {
                        feedItems.add(guideItems.get(guideIdx));
                        battleList.add(guideItems.get(guideIdx));
                        guideIdx++;
                        added++;
                    } else {
                        guideIdx++;
                    }
                }catch (Exception e){};

                try{
                    final BattleItemInfo battleItem = battleItems.get(battleIdx);

                    if (! containsContent(battleItem)) {
                        feedItems.add(battleItems.get(battleIdx));
                        battleList.add(battleItems.get(battleIdx));
                        battleIdx++;
                        added++;
                    } else {
                        battleIdx++;
                    }
                }catch (Exception e){};

                try{
                    final BattleItemInfo guideItem = guideItems.get(guideIdx);

                    if (! containsContent(guideItem)) {
                        feedItems.add(guideItems.get(guideIdx));
                        battleList.add(guideItems.get(guideIdx));
                        guideIdx++;
                        added++;
                    } else {
                        guideIdx++;
                    }
                }catch (Exception e){};

                try{
                    final BattleItemInfo battleItem = battleItems.get(battleIdx);

                    if (! containsContent(battleItem)) {
                        feedItems.add(battleItems.get(battleIdx));
                        battleList.add(battleItems.get(battleIdx));
                        battleIdx++;
                        added++;
                    } else {
                        battleIdx++;
                    }
                }catch (Exception e){};

                try{
                    final BattleItemInfo guideItem = guideItems.get(guideIdx);

                    if (! containsContent(guideItem)) {
                        feedItems.add(guideItems.get(guideIdx));
                        battleList.add(guideItems.get(guideIdx));
                        guideIdx++;
                        added++;
                    } else {
                        guideIdx++;
                    }
                }catch (Exception e){};

                // tourneyIndex is a field reset only on full reloads, so tourneys are spread over
                // successive pages, one per iteration, until tourneyItems runs out. Tourneys skip
                // the duplicate check and are not added to battleList.
                try{
                    feedItems.add(tourneyItems.get(tourneyIndex));
                    tourneyIndex++ ;
                    added++;
                }catch (Exception e){};

                try{
                    final BattleItemInfo battleItem = battleItems.get(battleIdx);

                    if (! containsContent(battleItem)) {
                        feedItems.add(battleItems.get(battleIdx));
                        battleList.add(battleItems.get(battleIdx));
                        battleIdx++;
                        added++;
                    } else {
                        battleIdx++;
                    }
                }catch (Exception e){};

                try{
                    final BattleItemInfo guideItem = guideItems.get(guideIdx);

                    if (! containsContent(guideItem)) {
                        feedItems.add(guideItems.get(guideIdx));
                        battleList.add(guideItems.get(guideIdx));
                        guideIdx++;
                        added++;
                    } else {
                        guideIdx++;
                    }
                }catch (Exception e){};
            }
        }
        // The cache entry is replaced with this page's battle rows before the response broadcast,
        // so a receiver of that broadcast reads the new page.
        ObjectCache.getInstance().put("battle_list", battleList);
        LocalBroadcastManager.getInstance(mAvailableContext).sendBroadcast(new Intent("com.britevia.amazer.ACTION_FEED_NEXT_LIST_RESPONSE"));

        LocalBroadcastManager.getInstance(mAvailableContext).sendBroadcast(new Intent("com.britevia.amazer.ACTION_FEED_LOADING_FINISH"));
        // A full reload rebinds every row and calls setParentLocked(true) one second later;
        // appended pages notify only the new range.
        if(clear) {
            feedAdapter.notifyDataSetChanged();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setParentLocked(true);
                }
            }, 1000);
        }
        else {
            // With 10 rows after appending 4, the range notified starts at 7 and spans 4 rows.
            feedAdapter.notifyItemRangeInserted(feedItems.size() - added + 1, added);
            feedAdapter.notifyItemRangeChanged(feedItems.size() - added + 1, added);
        }

        // The one-pixel smooth scroll and return fire onScrolled, so autoplay and the paging check
        // run against the new rows.
        recyclerView.smoothScrollBy(0, 1);
        recyclerView.smoothScrollBy(0, -1);
    }

    // open audio detail
    private void openAudioDetail(String audioIdx) {
        if(mAvailableContext == null)
            return;

        final LoadingDialog2 loading = new LoadingDialog2(mAvailableContext);
        loading.show();
        ApiClient.getInstance(mAvailableContext).getApi().getContentMeta(audioIdx).enqueue(new Callback<AudioParentInfo>() {
                    @Override
                    public void onFailure(Call<AudioParentInfo> call, Throwable t) {
                        loading.dismiss();
                    }

                    @Override
                    public void onResponse(Call<AudioParentInfo> call, Response<AudioParentInfo> response) {
                        loading.dismiss();
                        // The body is assumed present whenever the status is 200.
                        if (response.isSuccessful() && response.code() == 200 && response.body().getData() != null) {
                            try {
                                AudioInfo item = response.body().getData();
                                item.setAudio_cover_path(
                                        !TextUtils.isEmpty(item.getAudio_cover_path())
                                                ? "https://cdn.sample.example/up" + item.getAudio_cover_path()
                                                : null);
                                item.setSubtitle(
                                        !TextUtils.isEmpty(item.getSubtitle())
                                                ? "https://video.sample.example/videos" + item
                                                .getSubtitle() : null);
                                item.setVideo(
                                        !TextUtils.isEmpty(item.getVideo())
                                                ? "https://video.sample.example/videos" + item
                                                .getVideo() : null);

                                Intent intent = new Intent(mAvailableContext,
                                        AudioDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("audio_info", item);
                                intent.putExtra("data", bundle);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }

    // load data finish
    private void onGuideLoaded(boolean clear){
        // Guide loading is the last step of every chain except type 2, so its completion is the
        // point where the page is merged.
        onFeedLoaded(clear);
    }

    //load guide feed
    private void loadGuideFeed(final boolean clear){
        if(feedType == 2){
            loadRecommendFeed(clear);
            return;
        }

        String idx = null;
        if(clear == false){
            if(guideExhausted == true){
                Random random = new Random();
                int seed;
                do{
                    seed = random.nextInt(1000);
                } while (seed == lastSeed);
                lastSeed = seed;
            } else {
                // No guides left from the previous page means the last request returned nothing;
                // the page is finished without a request. guideExhausted is not set in that case,
                // so later appended pages keep skipping the guide request until a full reload.
                if(guideItems.size() == 0) {
                    onGuideLoaded(clear);
                    return;
                } else {
                    idx = guideItems.get(guideItems.size() - 1).getFeed5_idx();
                }
            }
        } else {
            Random random = new Random();
            int seed;
            do{
                seed = random.nextInt(1000);
            } while (seed == lastSeed);
            lastSeed = seed;
        }

        // Cleared before the request so onFeedLoaded interleaves only the guides of this page;
        // guideExhausted is cleared too and set again by the response.
        guideItems.clear();
        guideExhausted = false;

        int type = 5;
        // Requests five guides per interleave iteration, matching the five guide slots in
        // onFeedLoaded.
        int size = pageSize * 5;
        ApiClient.getInstance(mAvailableContext).getApi().getContentFeeds(type, idx, size, lastSeed).enqueue(new Callback<GuideParentInfo>() {
            @Override
            public void onFailure(Call<GuideParentInfo> call, Throwable t) {
                // A failed request still completes the page so loadingMore is cleared and the
                // other staged lists are shown.
                onGuideLoaded(clear);
            }

            @Override
            public void onResponse(Call<GuideParentInfo> call,
                                   Response<GuideParentInfo> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if(response.body().getData() != null && response.body().getData().size() > 0){
                        // Each media path is prefixed with the video base URL and the profile
                        // image with the image base URL before the rows are stored.
                        for(BattleItemInfo info : response.body().getData()){
                            info.setVideo("https://video.sample.example/videos" + info.getVideo());
                            info.setStillcut("https://video.sample.example/videos" + info.getStillcut());
                            info.setThumbnail("https://video.sample.example/videos" + info.getThumbnail());
                            info.setHls("https://video.sample.example/videos" + info.getHls());
                            info.setMp3("https://video.sample.example/videos" + info.getMp3());
                            info.setWebp("https://video.sample.example/videos" + info.getWebp());
                            info.setProfile_img("https://cdn.sample.example/up" + info.getProfile_img());

                            // content_text_icons is comma-separated; when present and not the text
                            // "null", its first entry is stored in AppPrefs as the best-title
                            // style and the row is marked best, so "a,b" stores "a".
                            String tempBestTitle = info.getContent_text_icons();
                            if (!TextUtils.isEmpty(tempBestTitle) && !"null".equals(tempBestTitle)) {
                                String[] arrPre = tempBestTitle.split(",");
                                if (arrPre != null && arrPre.length > 0) {
                                    String bestStyle = arrPre[0];

                                    if(mAvailableContext != null){
                                        AppGlobals.AppPrefs.setVideoBestTitle(mAvailableContext, bestStyle);
                                    }

                                    info.setBest_yn("Y");
                                }
                            }
                            // Only guide rows get isDirect set to true; battle rows from
                            // loadBattleFeed keep the default.
                            info.isDirect = true;
                        }
                        guideItems.addAll(response.body().getData());

                        // A short page marks the list exhausted; with pageSize 3 the request asks
                        // for 15 and 12 returned sets guideExhausted.
                        if(response.body().getData().size() < pageSize * 5){
                            guideExhausted = true;
                        }
                    }
                    onGuideLoaded(clear);
                } else {
                    onGuideLoaded(clear);
                }
            }
        });
    }

    //load battle feed
    private void loadBattleFeed(final boolean clear){
        String idx = null;
        if(clear == false){
            if(battleItems.size() == 0) {
                loadGuideFeed(clear);
                return;
            } else {
                idx = battleItems.get(battleItems.size() - 1).getContent_idx();
            }
        }
        // Cleared after the cursor is read, so the staged list holds only the new page.
        battleItems.clear();

        int count = pageSize * 3;
        int type = 6;
        ApiClient.getInstance(mAvailableContext).getApi().getFeedsByContent(type, idx, count).enqueue(new Callback<GuideParentInfo>() {
            @Override
            public void onFailure(Call<GuideParentInfo> call, Throwable t) {
                loadGuideFeed(clear);
            }

            @Override
            public void onResponse(Call<GuideParentInfo> call,
                                   Response<GuideParentInfo> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if(response.body().getData() != null && response.body().getData().size() > 0){
                        for(BattleItemInfo info : response.body().getData()){
                            info.setVideo("https://video.sample.example/videos" + info.getVideo());
                            info.setStillcut("https://video.sample.example/videos" + info.getStillcut());
                            info.setThumbnail("https://video.sample.example/videos" + info.getThumbnail());
                            info.setHls("https://video.sample.example/videos" + info.getHls());
                            info.setMp3("https://video.sample.example/videos" + info.getMp3());
                            info.setWebp("https://video.sample.example/videos" + info.getWebp());
                            info.setProfile_img("https://cdn.sample.example/up" + info.getProfile_img());

                            String tempBestTitle = info.getContent_text_icons();
                            if (!TextUtils.isEmpty(tempBestTitle) && !"null".equals(tempBestTitle)) {
                                String[] arrPre = tempBestTitle.split(",");
                                if (arrPre != null && arrPre.length > 0) {
                                    String bestStyle = arrPre[0];

                                    if(mAvailableContext != null){
                                        AppGlobals.AppPrefs.setVideoBestTitle(mAvailableContext, bestStyle);
                                    }

                                    info.setBest_yn("Y");
                                }
                            }
                        }
                        battleItems.addAll(response.body().getData());
                    }
                    loadGuideFeed(clear);
                } else {
                    loadGuideFeed(clear);
                }

            }
        });
    }

    //load battle groups: pageSize a page, after the last group's curation_idx
    private void loadFeedBattles(final boolean clear){
        // The cursor is read before the clear below, from the previous page's last group; a full
        // reload or an empty previous page asks from the start.
        String idx = clear || feedBattles.size() == 0 ? null : feedBattles.get(feedBattles.size() - 1).getCuration_idx();
        feedBattles.clear();
        ApiClient.getInstance(mAvailableContext).getApi().getFeedBattles(idx, pageSize).enqueue(new Callback<FeedBattleParentInfo>() {
            @Override
            public void onFailure(Call<FeedBattleParentInfo> call, Throwable t) {
                loadFeedTourneys(clear);
            }

            @Override
            public void onResponse(Call<FeedBattleParentInfo> call, Response<FeedBattleParentInfo> response) {
                // Groups with null contents are kept but their entries are not rewritten; the
                // merge later marks such groups finished and skips them.
                if (response.isSuccessful() && response.body().getData() != null) {
                    for (FeedBattleInfo group : response.body().getData()) {
                        if (group.getContents() == null)
                            continue;
                        for (BattleItemInfo info : group.getContents()) {
                            info.setVideo("https://video.sample.example/videos" + info.getVideo());
                            info.setStillcut("https://video.sample.example/videos" + info.getStillcut());
                            info.setProfile_img("https://cdn.sample.example/up" + info.getProfile_img());
                        }
                    }
                    feedBattles.addAll(response.body().getData());
                }
                // Success or failure, the chain continues to tourneys.
                loadFeedTourneys(clear);
            }
        });
    }

    //load tourneys, on a full reload only (tourneyIndex runs on across pages)
    private void loadFeedTourneys(final boolean clear){
        // Appended pages reuse the tourney list from the last full reload and go straight to
        // guides.
        if (clear == false) {
            loadGuideFeed(clear);
            return;
        }
        // Cleared before the request; tourneyIndex was already reset to 0 in loadFeed for this
        // reload.
        tourneyItems.clear();
        ApiClient.getInstance(mAvailableContext).getApi().getFeedTourneys().enqueue(new Callback<FeedTourneyParentInfo>() {
            @Override
            public void onFailure(Call<FeedTourneyParentInfo> call, Throwable t) {
                loadGuideFeed(clear);
            }

            @Override
            public void onResponse(Call<FeedTourneyParentInfo> call, Response<FeedTourneyParentInfo> response) {
                if (response.isSuccessful() && response.body().getData() != null) {
                    for (TourneySelectInfo tourney : response.body().getData()) {
                        // Only the still images inside each tourney are prefixed with the video
                        // base URL.
                        for (BattleItemInfo info : tourney.getContents()) {
                            info.setStillcut("https://video.sample.example/videos" + info.getStillcut());
                        }
                    }
                    tourneyItems.addAll(response.body().getData());
                }
                loadGuideFeed(clear);
            }
        });
    }

    //load recommend feed
    private FeedFollowRecommendInfo recommendInfo;
    private void loadRecommendFeed(final boolean clear){
        // Appended pages reuse the existing card and merge right away.
        if (clear == false) {
            onFeedLoaded(clear);
            return;
        }
        ApiClient.getInstance(getLifecycleActivity()).getApi().getSignupFollowUsers().enqueue(new Callback<SignupFollowParentInfo>() {
                    @Override
                    public void onFailure(Call<SignupFollowParentInfo> call, Throwable t) {
                        onFeedLoaded(clear);
                    }

                    @Override
                    public void onResponse(Call<SignupFollowParentInfo> call,
                                           Response<SignupFollowParentInfo> response) {
                        if (response.isSuccessful() && response.code() == 200) {
                            ArrayList<SignupFollowRootInfo> root = response.body().getData();

                            if (root != null) {
                                // A new card is made for each root entry with users, so only the
                                // last such entry's users remain. Empty or "null" profile images
                                // become null, others get the image base URL, and users already
                                // followed ("Y") are left out.
                                for (SignupFollowRootInfo data : root) {
                                    if(data == null || data.getUsers() == null)
                                        continue;

                                    recommendInfo = new FeedFollowRecommendInfo();
                                    for (SignupFollowInfo info : data.getUsers()) {
                                        if (TextUtils.isEmpty(info.getProfile_img()) || "null".equals(info.getProfile_img())) {
                                            info.setProfile_img(null);
                                        } else {
                                            info.setProfile_img("https://cdn.sample.example/up" + info.getProfile_img());
                                        }

                                        if (!"Y".equals(info.getFollowed_yn())) {
                                            recommendInfo.addUser(info);
                                        }
                                    }
                                }
                            }
                        }
                        onFeedLoaded(clear);
                    }
                });
    }

    /**
     * Always requests a progress dialog, which loadFeed shows only on a full reload.
     */
    private void loadMore(boolean clear) {
        // load more
        loadFeed(clear, true);
    }

    /**
     * Start time of the current full reload in milliseconds, or -1 when no timing is pending.
     */
    private long loadStartTime = -1;
    /**
     * Starts a page load. A full reload optionally shows the modal dialog, starts the timer,
     * rewinds tourneyIndex and, for type 0, requests banners and tags in parallel with the feed
     * chain. The feed chain itself starts at the bottom of this method for every call.
     */
    private void loadFeed(boolean clear, boolean showProgress) {
        if(mAvailableContext == null)
            return;

        if(clear == true) {
            if(showProgress)
            {
                if (loadingDialog == null){
                    loadingDialog = new LoadingDialog2(mAvailableContext, true);
                }

                loadingDialog.show();
            }
            loadStartTime = System.currentTimeMillis();
            tourneyIndex = 0;

            if (feedType == 0) {
                // Users whose role is 1 get the banner request with status "all"; everyone else
                // gets the plain banner request. Both responses are handled the same way.
                if(MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1){
                    final String searchTag = "all";
                    ApiClient.getInstance(mAvailableContext).getApi().getHomeBannersByStatus(searchTag).enqueue(new Callback<OfficialTagParentInfo>() {

                                @Override
                                public void onResponse(Call<OfficialTagParentInfo> call,
                                                       Response<OfficialTagParentInfo> response) {
                                    if (response.isSuccessful() && response.code() == 200) {
                                        // Banners are replaced only on a 200 response; a failed
                                        // request leaves the previous banners shown. Banners of
                                        // type image_path get the banner base URL prepended to
                                        // their data.
                                        banners.clear();
                                        try {
                                            for (BannerInfo item : response.body().getData().getBanners()) {
                                                if ("image_path".equals(item.getType())) {
                                                    item.setData("https://banner.sample.example" + item.getData());
                                                }
                                            }

                                            banners.addAll(response.body().getData().getBanners());
                                        } catch (Exception e) {
                                        }
                                        updateBanners();

                                        // load tags
                                        try {
                                            ArrayList<String> eventTags = response.body().getData().getTags();
                                            // Tags are replaced only when the response has at
                                            // least one; a leading "#" is dropped, so "#dance" is
                                            // stored as "dance".
                                            if (eventTags != null && eventTags.size() > 0) {
                                                tags.clear();

                                                for (String item : eventTags) {
                                                    if (item != null && item.startsWith("#")) {
                                                        item = item.substring(1);
                                                    }

                                                    tags.add(new TagInfo(item));
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        updateTagList();
                                    }
                                }

                                @Override
                                public void onFailure(Call<OfficialTagParentInfo> call, Throwable t) {
                                }
                            });
                } else {
                    ApiClient.getInstance(mAvailableContext).getApi().getHomeBanners().enqueue(new Callback<OfficialTagParentInfo>() {

                                @Override
                                public void onResponse(Call<OfficialTagParentInfo> call,
                                                       Response<OfficialTagParentInfo> response) {
                                    if (response.isSuccessful() && response.code() == 200) {
                                        banners.clear();
                                        try {
                                            for (BannerInfo item : response.body().getData().getBanners()) {
                                                if ("image_path".equals(item.getType())) {
                                                    item.setData("https://banner.sample.example" + item.getData());
                                                }
                                            }

                                            banners.addAll(response.body().getData().getBanners());
                                        } catch (Exception e) {
                                        }
                                        updateBanners();

                                        // load tags
                                        try {
                                            ArrayList<String> eventTags = response.body().getData().getTags();
                                            if (eventTags != null && eventTags.size() > 0) {
                                                tags.clear();

                                                for (String item : eventTags) {
                                                    if (item != null && item.startsWith("#")) {
                                                        item = item.substring(1);
                                                    }

                                                    tags.add(new TagInfo(item));
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        updateTagList();
                                    }
                                }

                                @Override
                                public void onFailure(Call<OfficialTagParentInfo> call, Throwable t) {
                                }
                            });
                }
            }
        }

        // feedType 0 and 1 request battle groups and tourneys, then guides. Any other type
        // requests battles first, which then chains into the guide request.
        if(feedType == 0){
            loadFeedBattles(clear);
        } else if(feedType == 1){
            loadFeedBattles(clear);
        } else {
            // Other feed types use pages of six, which makes the battle request 18 and the guide
            // request 30.
            pageSize = 6;
            loadBattleFeed(clear);
        }
    }

    /**
     * Advances the banner pager one page every 4 seconds on the thread that creates it. The
     * constructor queues the first tick; each tick queues the next. cancel sets a flag that makes
     * a tick already queued do nothing and stop the cycle, and the page listener in setupHeader
     * clears queued ticks while the user drags and restarts the 4-second wait once the pager is
     * idle.
     */
    private class AutoScrollHandler extends Handler {
        public AutoScrollHandler() {
            sendEmptyMessageDelayed(0, 4000);
        }
        private boolean cancelled;
        public void cancel(){
            cancelled = true;
        }
        @Override
        public void handleMessage(Message msg) {
            if(cancelled == true)
                return;
            if(bannerPager!=null) {
                // The adapter reports Integer.MAX_VALUE pages, so positions only grow and are
                // mapped back to a banner by modulo in instantiateItem.
                int currentPosition = bannerPager.getCurrentItem();
                currentPosition += 1;
                if (currentPosition > Integer.MAX_VALUE) {
                    currentPosition = 0;
                }
                bannerPager.setCurrentItem(currentPosition, currentPosition == 0 ? false : true);
            }

            sendEmptyMessageDelayed(0, 4000);
        }
    }

    private FrameLayout bannerLayout;
    private ViewPager bannerPager;
    private LinearLayout bannerDots;
    private RecyclerView tagList;
    private AutoScrollHandler bannerHandler;
    private ArrayList<BannerInfo> banners = new ArrayList<BannerInfo>();
    private ArrayList<ImageView> bannerDotViews = new ArrayList<ImageView>();
    private ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
    private TagAdapter2 tagAdapter;
    /**
     * Rebuilds the banner header from banners: hides it when empty, otherwise installs a new
     * adapter and clears old dots and stops the old ticker. A single banner gets no dots and no
     * ticker; two or more get one dot each and a new AutoScrollHandler.
     */
    private void updateBanners() {
        if (banners == null || banners.size() == 0) {
            bannerLayout.setVisibility(View.GONE);
            return;
        }
        if(mAvailableContext == null)
            return;

        bannerLayout.setVisibility(View.VISIBLE);
        bannerAdapter = new BannerPagerAdapter(mAvailableContext);
        bannerPager.setAdapter(bannerAdapter);
        bannerDots.removeAllViews();
        bannerDotViews.clear();

        if(bannerHandler != null)
            bannerHandler.removeMessages(0);
        bannerHandler = null ;

        if (banners.size() == 1) return;
        // Dots are 4.5 dp square with 3.4 dp between them; the last dot has no right margin so the
        // row stays centred on its content.
        int w = CommonUtils.dpToPx(mAvailableContext, 4.5), m = CommonUtils.dpToPx(mAvailableContext, 3.4);
        for (int i=0; i<banners.size(); i++) {
            ImageView view = new ImageView(mAvailableContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
            if (i!=banners.size()-1) lp.rightMargin=m;
            view.setLayoutParams(lp);
            if (i==0) view.setImageResource(R.drawable.post_banner_dot_sel);
            else view.setImageResource(R.drawable.post_banner_dot_nor);
            bannerDots.addView(view);
            bannerDotViews.add(view);
        }

        bannerHandler = new AutoScrollHandler();
    }
    /**
     * Highlights the dot for a pager position by taking it modulo the banner count; with 3
     * banners, position 7 selects dot 1.
     */
    private void selectBannerDot(int index) {
        for (int i=0; i<bannerDotViews.size(); i++) {
            ImageView view = bannerDotViews.get(i);
            index = index == 0 ? 0 : index % banners.size();
            if (i==index) view.setImageResource(R.drawable.post_banner_dot_sel);
            else view.setImageResource(R.drawable.post_banner_dot_nor);
        }
    }
    private BannerPagerAdapter bannerAdapter;
    /**
     * Pager adapter over banners that appears endless: it reports Integer.MAX_VALUE pages whenever
     * any banner exists and maps each position back to a banner. Each page is a freshly inflated
     * view whose click acts on the banner's action_type and action_data.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        private Context context;
        public BannerPagerAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            int count = Integer.MAX_VALUE;
            // With no banners the count is 0, which keeps instantiateItem from taking a modulo by
            // zero.
            if (banners.size() == 0) count = 0;
            return count;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 4 with 3 banners shows banner 1.
            int pos = position == 0 ? 0 : position % banners.size();
            final BannerInfo banner = banners.get(pos);
            View view = layoutInflater.inflate(R.layout.row_post_header_banner, container, false);
            ImageView iv_banner_img = (ImageView) view.findViewById(R.id.iv_banner_img);
            iv_banner_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Banner actions: an external web link opens the browser, web_view opens
                    // NoticePopupActivity, the category, tag, vote and event types open their
                    // screens with action_data as the key, and audio_content_view fetches the
                    // audio first. Unknown types do nothing but are still logged below.
                    if ("web_external".equals(banner.getAction_type())) {
                        String url = banner.getAction_data();
                        if (!TextUtils.isEmpty(url) && !url.equals("null")) {
                            if (!url.contains("://")) url = "http://" + url;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        }

                    } else if ("web_view".equals(banner.getAction_type())) {
                        String url = banner.getAction_data();
                        if (!TextUtils.isEmpty(url) && !url.equals("null")) {
                            if (!url.contains("://")) url = "http://" + url;
                            if(mAvailableContext == null)
                                return;

                            Intent intent = new Intent(mAvailableContext, NoticePopupActivity.class);
                            intent.putExtra("is_post_banner", true);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    }
                    else if ("category_content_view".equals(banner.getAction_type())) {
                        String hashTag = banner.getAction_data();
                            if (!TextUtils.isEmpty(hashTag)) {
                                if(mAvailableContext == null)
                                return;

                            Intent intent = new Intent(mAvailableContext, SearchTagActivity.class);
                            intent.putExtra("contest_idx", hashTag);
                            startActivity(intent);
                        }
                    }
                    else if ("audio_content_view".equals(banner.getAction_type())) {
                        String audioIdx = banner.getAction_data();
                        if (!TextUtils.isEmpty(audioIdx)) {
                            openAudioDetail(audioIdx);
                        }
                    } else if ("tag_content_view".equals(banner.getAction_type())) {
                        String tag = banner.getAction_data();
                        if (!TextUtils.isEmpty(tag)) {
                            if(mAvailableContext == null)
                                return;

                            Intent intent = new Intent(mAvailableContext,
                                    SearchTagActivity.class);
                            intent.putExtra("keyword", tag);
                            intent.putExtra("title", tag);
                            startActivity(intent);
                        }
                    } else if ("vote_view".equals(banner.getAction_type())) {
                        String hash = banner.getAction_data();
                        if (!TextUtils.isEmpty(hash)) {
                            if(mAvailableContext == null)
                                return;

                            Intent intent = new Intent(mAvailableContext, VoteActivity.class);
                            intent.putExtra("vote_hash", hash);
                            startActivity(intent);
                        }
                    } else if ("event_new".equals(banner.getAction_type())) {
                        String key = banner.getAction_data();
                        // event_new only checks for null, so an empty key still opens
                        // EventActivity.
                        if (key != null) {
                            if(mAvailableContext == null)
                                return;

                            Intent intent = new Intent(mAvailableContext, EventActivity.class);
                            intent.putExtra("event_key", key);
                            startActivity(intent);
                        }
                    }

                    // Each click is logged, with action_data as the value when present; an early
                    // return on a missing context skips the log.
                    if(!TextUtils.isEmpty(banner.getAction_data()))
                        AnalyticsHelper.getInstance(mAvailableContext).logEventWithValue("feed_top_banner_click", banner.getAction_data());
                    else
                        AnalyticsHelper.getInstance(mAvailableContext).logEvent("feed_top_banner_click");
                }
            });
            // image_path banners already carry the full banner URL from loadFeed; other types are
            // loaded from data as received.
            Glide.with(context).load(banner.getData()).into(iv_banner_img);
            container.addView(view);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view returned by instantiateItem is the key object, so it can be removed
            // directly.
            container.removeView((View) object);
        }
    }

    // header view
    private void setupHeader() {
        if(mAvailableContext == null)
            return;

        View view = LayoutInflater.from(mAvailableContext).inflate(R.layout.row_post_header, null);
        bannerLayout = (FrameLayout) view.findViewById(R.id.layout_root);
        // Hidden until updateBanners finds at least one banner.
        bannerLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerLayout.getLayoutParams();
        // Height keeps a 3600:1285 ratio to screen width; a 1080 px wide screen gives 1080 * 1285
        // / 3600 = 385 px after integer division.
        layoutParams.height = CommonUtils.getScreenWidth(mAvailableContext) * 1285 / 3600;
        bannerLayout.setLayoutParams(layoutParams);

        bannerPager = (ViewPager)view.findViewById(R.id.viewpager_banner);
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectBannerDot(position);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging removes the pending tick so the pager does not move under the finger;
                // going idle restarts the full 4-second wait.
                if (state==ViewPager.SCROLL_STATE_DRAGGING) {
                    if (bannerHandler != null) bannerHandler.removeMessages(0);
                }
                else if (state==ViewPager.SCROLL_STATE_IDLE) {
                    if (bannerHandler != null) {
                        bannerHandler.removeMessages(0);
                        bannerHandler.sendEmptyMessageDelayed(0, 4000);
                    }
                }
            }
        });
        bannerDots = (LinearLayout)view.findViewById(R.id.layout_dots);
        tagList = (RecyclerView)view.findViewById(R.id.list_tags);
        tagList.setHasFixedSize(true);
        tagList.setLayoutManager(new LinearLayoutManager(mAvailableContext, LinearLayoutManager.HORIZONTAL, false));
        // The adapter shares the tags list, so later replacements only need a notify in
        // updateTagList.
        tagAdapter = new TagAdapter2(mAvailableContext, tags);
        tagAdapter.setOnTagClickListener(new TagAdapter2.TagClickListener() {
            @Override
            public void onTagClick(View view, int position, TagInfo data) {
                if(mAvailableContext == null)
                    return;

                AnalyticsHelper.getInstance(mAvailableContext).logEventWithValue("feed_top_tag_click", data.getName());
                Intent intent = new Intent(mAvailableContext, SearchTagActivity.class);
                intent.putExtra("keyword", data.getName());
                intent.putExtra("title", data.getName());
                startActivity(intent);
            }
        });
        tagList.setAdapter(tagAdapter);

        // Top padding equals the home top tab height so the header is not covered by the tab bar.
        view.setPadding(0, getResources().getDimensionPixelSize(R.dimen.home_top_tab_height), 0, 0);
        feedAdapter.setShowArtist(false);
        feedAdapter.setHeaderView(view, recyclerView);
    }

    /**
     * Hides the tag row when there are no tags; otherwise shows it and rebinds the shared list.
     */
    private void updateTagList(){
        if (tags == null || tags.size() == 0) {
            tagList.setVisibility(View.GONE);
            return;
        }

        tagList.setVisibility(View.VISIBLE);
        if(tagAdapter != null)
            tagAdapter.notifyDataSetChanged();
    }

    // feed autoplay
    private FeedAdapter feedAdapter;
    /**
     * Same list instance the adapter was built with, so every change here needs a matching adapter
     * notify.
     */
    private ArrayList<BaseData> feedItems;
    /**
     * Whether Wi-Fi is connected, read in onAvailable and again in onResume on the ARTISTS tab;
     * used with autoplayMode 1.
     */
    private boolean autoplayEnabled;
    /**
     * Starts or pauses videos by how much of each visible row lies inside the list's on-screen
     * rectangle. Only params 0 does any work. The background thread is created lazily and freed in
     * onDestroy. Visibility is the overlap area divided by the row's content area: a 1000x500
     * content view with 400 px of its height inside the list gives 400,000 / 500,000 = 80%, which
     * meets the default threshold of 80.
     */
    public void autoplayVisibleVideos(int params) {
        if(autoplayThread == null) {
            autoplayThread = new HandlerThread("DONT_GIVE_UP", 9);
            autoplayThread.start();
            autoplayHandler = new Handler(autoplayThread.getLooper());
        }

        if (params == 0) {
            final int first = layoutManager.findFirstVisibleItemPosition();
            final int last = layoutManager.findLastVisibleItemPosition();

            // A negative first position means no rows are laid out yet.
            if (first < 0) return;
            Rect rv = new Rect();
            recyclerView.getGlobalVisibleRect(rv);
            boolean playStarted = false;
            // Viewport mode plays only the first row, top to bottom, that meets the threshold and
            // pauses every other video row; the start runs on the autoplay thread and respects
            // autoplayMode.
            if (useViewportAutoplay) {
                // only the first sufficiently visible video is played
                for (int i = first; i <= last; i++) {
                    final RecyclerView.ViewHolder bh = recyclerView.findViewHolderForAdapterPosition(i);
                    try {
                        final FeedAdapter.PostViewHolder holder = (FeedAdapter.PostViewHolder) bh;

                        if (i >= 0 && holder != null) {
                            // Rows without a video URL, or with the text "null", are skipped
                            // entirely; with videoOnly set, rows whose URL does not end in .mp4
                            // are skipped as well.
                            if(holder.getVideoUrl() == null || holder.getVideoUrl().equalsIgnoreCase("null")
                                    || (!holder.getVideoUrl().endsWith(".mp4") && videoOnly))
                                continue;
                            final int[] l = new int[2];
                            holder.getContentView().getLocationOnScreen(l);
                            final Rect vr = new Rect(l[0], l[1], l[0] + holder.getContentView().getWidth(),
                                    l[1] + holder.getContentView().getHeight());
                            final float totalArea = (vr.right - vr.left) * (vr.bottom - vr.top);
                            final int w = Math.max(0, Math.min(vr.right, rv.right)
                                    -Math.max(vr.left, rv.left));
                            final int h = Math.max(0, Math.min(vr.bottom, rv.bottom)
                                    -Math.max(vr.top, rv.top));
                            final float areaPercent = (float) w * h / totalArea;

                            if (!playStarted && areaPercent * 100 >= autoplayThreshold) {
                                playStarted = true;
                                Log.e("sample.autoplay", "position = " + i);
                                Log.e("sample.autoplay", "play start");
                            } else {
                                holder.pauseVideo();
                                continue;
                            }
                            try {
                                // Starts queued by an earlier scroll but not yet run are
                                // cancelled, so a quick scroll does not start videos that have
                                // already left the viewport.
                                if(pendingRunnables.size() > 0) {
                                    for (Runnable runnable : pendingRunnables) {
                                        autoplayHandler.removeCallbacks(runnable);
                                    }
                                    pendingRunnables.clear();
                                }
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (autoplayMode == 0 || (autoplayMode == 1 && autoplayEnabled)) {
                                            // A holder still preparing is resumed rather than
                                            // restarted, so its preparation is not thrown away.
                                            if (holder.isPreparing())
                                                holder.resumeVideo();
                                            else
                                                holder.startVideo();
                                        }
                                    }
                                };
                                autoplayHandler.post(runnable);
                                pendingRunnables.add(runnable);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                // Non-viewport mode plays every row that meets the threshold, directly on the
                // calling thread and without checking autoplayMode.
                for (int i = first; i <= last; i++) {
                    RecyclerView.ViewHolder bh = recyclerView.findViewHolderForAdapterPosition(i);

                    try {
                        final FeedAdapter.PostViewHolder holder = (FeedAdapter.PostViewHolder) bh;

                        if (i >= 0 && holder != null) {
                            if(holder.getVideoUrl().endsWith(".mp4") == false && videoOnly)
                                continue;
                            final int[] l = new int[2];
                            holder.getContentView().getLocationOnScreen(l);
                            final Rect vr = new Rect(l[0], l[1], l[0] + holder.getContentView().getWidth(),
                                    l[1] + holder.getContentView().getHeight());
                            final float totalArea = (vr.right - vr.left) * (vr.bottom - vr.top);
                            final int w = Math.max(0, Math.min(vr.right, rv.right)
                                    -Math.max(vr.left, rv.left));
                            final int h = Math.max(0, Math.min(vr.bottom, rv.bottom)
                                    -Math.max(vr.top, rv.top));
                            final float areaPercent = (float) w * h / totalArea;

                            if (areaPercent * 100 >= autoplayThreshold) {
                                if (holder.isPreparing())
                                    holder.resumeVideo();
                                else
                                    holder.startVideo();
                            } else {
                                holder.pauseVideo();
                            }
                        }
                    }catch (Exception e){};
                }
            }
        }
    }

    /**
     * The adapter receives this value only in onAvailable, so a change made later affects the
     * request chain but not the adapter.
     */
    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }
    // base class override
    @Override
    protected boolean isBackBlocked() {
        // Reports true when there is no layout manager yet or the list is scrolled to its first
        // row.
        return layoutManager == null || layoutManager.findFirstVisibleItemPosition() == 0;
    }

    @Override
    protected void onPageHidden() {
        if(selectedPosition == -1)
            return;
        feedItems.remove(selectedPosition);
        feedAdapter.notifyItemRemoved(selectedPosition);
        selectedPosition = -1;
    }

    @Override
    protected void onPageShown() {
        if(layoutManager != null)
            layoutManager.scrollToPosition(0);

    }

    /**
     * Forwards scroll state changes to notifyParentOffset, and on each scroll of the current page
     * updates the parent's offset, reruns autoplay and checks whether the bottom has been reached.
     */
    private RecyclerView.OnScrollListener feedScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (feedItems == null || feedItems.size() == 0) return;

            notifyParentOffset(newState);
        }
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);

            if(isOnCurrentPage() == false)
                return;

            // scrollOffset tracks upward movement, clamped between -lastPosition and 0. With
            // lastPosition 200 and offset -150, scrolling down by 80 gives -230, which is clamped
            // to -200; scrolling up by 300 gives 150, which is clamped to 0.
            if (lastPosition != -1) {
                if (scrollOffset == -1) scrollOffset = 0;
                scrollOffset -= dy;
                if (scrollOffset < -lastPosition) scrollOffset = -lastPosition;
                if (scrollOffset > 0) scrollOffset = 0;
                parentFeed.scrollBattle(scrollOffset, pageIndex);
            }

            autoplayVisibleVideos(0);

            // The next page loads when the last visible row is the adapter's last item, no load is
            // running and that row is beyond the one that triggered the previous load; with 20
            // items, last visible 19 and lastLoadPosition 12, a load starts and lastLoadPosition
            // becomes 19.
            if(layoutManager.findLastVisibleItemPosition() > 0
                    && layoutManager.findLastVisibleItemPosition() >= recyclerView.getAdapter().getItemCount() - 1
                    && !loadingMore && layoutManager.findLastVisibleItemPosition() > lastLoadPosition){
                lastLoadPosition = layoutManager.findLastVisibleItemPosition();
                loadingMore = true;

                // load more
                loadMore(false);
            }
        }
    };

    // current fragment life cycle
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused. Later calls reattach it, register the receivers
        // again, restart the banner and rebind rows.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_feed, container, false);
            initSwipeRefresh();
            // Pull-to-refresh empties the list at once, resets the paging state and hides the
            // swipe spinner itself; the full reload then shows the modal dialog instead.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    lastLoadPosition = -1;
                    scrollOffset = -1;
                    loadingMore = true;
                    feedItems.clear();

                    if (feedAdapter != null) {
                        feedAdapter.notifyDataSetChanged();
                    }
                    swipeRefresh.setRefreshing(false);
                    loadMore(true);
                }
            });

            // Setup runs in this callback once a context is supplied; until then feedItems,
            // feedAdapter and layoutManager are null.
            getAvailableActivity(new BaseAvailableFragment.AvailableActivityListener() {
                @Override
                public void onAvailable(Context context) {
                    // Autoplay inputs are read before the list exists so the first scroll already
                    // uses them.
                    autoplayEnabled = CommonUtils.isWifiConnected(mAvailableContext);
                    autoplayMode = AppGlobals.AppPrefs.getAutoPlay(mAvailableContext);
                    // setup feed list
                    recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
                    recyclerView.setHasFixedSize(true);

                    layoutManager = new LinearLayoutManager(mAvailableContext);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.addOnScrollListener(feedScrollListener);

                    feedItems = new ArrayList<>();
                    feedAdapter = new FeedAdapter(mAvailableContext, feedItems, recyclerView);
                    feedAdapter.setFeedType(feedType);
                    setupHeader();
                    recyclerView.setAdapter(feedAdapter);
                    feedAdapter.setListener(new FeedAdapter.FeedListener() {
                        @Override
                        public void onVolumeChanged(float v) {
                            // Applies the new volume to every visible row; rows that are not post
                            // holders fail the cast or are null, and that failure is caught and
                            // the row skipped.
                            if(layoutManager == null)
                                return;
                            int startIndex = layoutManager.findFirstVisibleItemPosition();
                            int endIndex = layoutManager.findLastVisibleItemPosition();
                            for(int i = startIndex; i <= endIndex; i++){
                                final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                                try {
                                    final FeedAdapter.PostViewHolder holder = (FeedAdapter.PostViewHolder) viewHolder;
                                    holder.setVolume(v);
                                }catch (Exception e){};
                            }
                        }

                        @Override
                        public void onCollectionChanged(int position, boolean isCollected) {
                        }

                        @Override
                        public void onItemClicked(View v, int position, BaseData data, boolean isUserPosition) {
                            // Opens the video player on the clicked battle row. The list passed
                            // through ObjectCache holds only single battle rows, and the position
                            // is the row's index within that list: for feed rows guide A, group,
                            // guide B, battle C, clicking C gives position 2. If no row matches,
                            // position stays 0.
                            if (data instanceof BattleItemInfo) {
                                if(mAvailableContext == null)
                                    return;

                                selectedPosition = -1;
                                int pos = 0;
                                int idx = 0;
                                ArrayList<BattleItemInfo> battleList = new ArrayList<>();
                                for (BaseData feedData : feedItems) {
                                    if(feedData instanceof BattleItemInfo) {
                                        BattleItemInfo info = (BattleItemInfo) feedData;
                                        battleList.add(info);
                                        if(info.getContent_idx().equals(((BattleItemInfo) data).getContent_idx())){
                                            pos = idx;
                                        }
                                        idx++;
                                    }
                                }

                                ObjectCache.getInstance().put("battle_list", battleList);
                                Intent intent = new Intent(mAvailableContext, VideoPlayActivity2.class);
                                intent.putExtra("position", pos);
                                intent.putExtra("type", 4);
                                intent.putExtra("send_coin", isUserPosition);
                                intent.putExtra("traking", "videopop_feed");
                                intent.putExtra("from_screen", "feed");
                                startActivity(intent);
                                AnalyticsHelper.getInstance(mAvailableContext).logEvent("feed_video_click");
                            } else if (data instanceof FeedBattleInfo) {
                                if(mAvailableContext == null)
                                    return;

                                // Clicks are dropped while CommonUtils.isClickBlocked reports
                                // true.
                                if (CommonUtils.isClickBlocked(mAvailableContext)) {
                                    return;
                                }
                                try {
                                    if (parentFeed != null) {
                                        FeedBattleInfo info = (FeedBattleInfo) data;
                                        parentFeed.startFeedBattle(info);
                                    }
                                    // Recorded so onPageHidden can remove the opened group later;
                                    // it is set even when parentFeed is null.
                                    selectedPosition = position;
                                } catch (Exception e) {
                                };
                                AnalyticsHelper.getInstance(mAvailableContext).logEvent("feed_battle_click");
                            } else if(data instanceof TourneySelectInfo){
                                if(mAvailableContext == null)
                                    return;

                                if (CommonUtils.isClickBlocked(mAvailableContext)) {
                                    return;
                                }

                                if(parentFeed != null){
                                    TourneySelectInfo info = (TourneySelectInfo) data;
                                    parentFeed.startTourney(info.getTournament_idx(), info.getTitle(), info.getDescription(), null);
                                    // For tourneys the position is recorded only when the tourney
                                    // was actually started.
                                    selectedPosition = position;
                                }

                                AnalyticsHelper.getInstance(mAvailableContext).logEventWithValue("feed_tourney_click", ((TourneySelectInfo) data).getTournament_idx());
                            }
                        }
                    });

                    registerFeedReceiver();

                    // The loading dialog is shown only when pageIndex equals
                    // parentFeed.getViewMode().
                    loadFeed(true, pageIndex == parentFeed.getViewMode());
                }
            });
        } else {
            // The reused root view must be detached from its old parent, because Android rejects
            // adding a view that already has a parent.
            if (rootView.getParent() != null && rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }

            // onDestroyView unregistered the receiver, so it is registered again for the
            // reattached view.
            registerFeedReceiver();
            // A ticker existed only for two or more banners; the old one was cancelled in
            // onDestroyView, so a new one is started in its place.
            if (bannerHandler != null)
                bannerHandler = new AutoScrollHandler();

            feedAdapter.notifyDataSetChanged();

            // On the current page, the one-pixel nudge reruns autoplay for the rebound rows.
            if(isOnCurrentPage()){
                recyclerView.smoothScrollBy(0, 1);
                recyclerView.smoothScrollBy(0, -1);
            }
        }

        return rootView;
    }

    /**
     * One receiver instance is registered for four separate filters;
     * LocalBroadcastManager.unregisterReceiver removes all of them at once in onDestroyView.
     */
    private void registerFeedReceiver() {
        LocalBroadcastManager.getInstance(mAvailableContext).registerReceiver(feedReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));
        LocalBroadcastManager.getInstance(mAvailableContext).registerReceiver(feedReceiver, new IntentFilter("com.britevia.amazer.ACTION_LIKE_CHANGED"));
        LocalBroadcastManager.getInstance(mAvailableContext).registerReceiver(feedReceiver, new IntentFilter("com.britevia.amazer.ACTION_REPLY_CHANGE"));
        LocalBroadcastManager.getInstance(mAvailableContext).registerReceiver(feedReceiver, new IntentFilter("com.britevia.amazer.ACTION_FEED_NEXT_LIST"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unregister broadcast
        LocalBroadcastManager.getInstance(mAvailableContext).unregisterReceiver(feedReceiver);
        if(bannerHandler != null) {
            bannerHandler.cancel();
            bannerHandler.removeMessages(0);
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            final RecyclerView.ViewHolder bh = recyclerView.findViewHolderForAdapterPosition(i);

            try {
                final FeedAdapter.PostViewHolder holder = (FeedAdapter.PostViewHolder) bh;
                holder.releaseVideo();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (autoplayThread != null) {
            autoplayThread.quit();
            autoplayThread = null;
            autoplayHandler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(layoutManager == null || recyclerView == null)
            return;

        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for(int i = first; i <= last; i++){
            final RecyclerView.ViewHolder bh = recyclerView.findViewHolderForAdapterPosition(i);

            try {
                final FeedAdapter.PostViewHolder holder = (FeedAdapter.PostViewHolder) bh;
                holder.setPauseAfterStart(true);
                holder.pauseVideo();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                final RecyclerView.ViewHolder bh = recyclerView.findViewHolderForAdapterPosition(i);

                try {
                    final FeedAdapter.PostViewHolder holder = (FeedAdapter.PostViewHolder) bh;
                    holder.setPauseAfterStart(false);
                } catch (Exception e) {
                }
            }
        }catch (Exception e){

        }

        // On the ARTISTS tab, autoplay inputs are read again and, after 300 ms, the list is nudged
        // one pixel so onScrolled reruns autoplay under the new settings.
        if(MainActivity.currentTab == MainActivity.HomeTab.ARTISTS) {
            if(mAvailableContext != null) {
                autoplayEnabled = CommonUtils.isWifiConnected(mAvailableContext);
                autoplayMode = AppGlobals.AppPrefs.getAutoPlay(mAvailableContext);
            }
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollBy(0, 1);
                    recyclerView.scrollBy(0, -1);
                }
            }, 300);
        }
    }

    /**
     * When true, autoplay skips rows whose video URL does not end in .mp4.
     */
    private boolean videoOnly;
    /**
     * Created once, on the first full reload with a progress dialog, and reused after that.
     */
    private LoadingDialog2 loadingDialog = null;
    /**
     * Background thread for viewport autoplay starts; created lazily and quit in onDestroy.
     */
    private HandlerThread autoplayThread;
    private Handler autoplayHandler;
    /**
     * Bound to the thread that constructs the fragment, and used for the delayed list nudges and
     * setParentLocked.
     */
    private Handler uiHandler = new Handler();

    /**
     * Staging lists for one page each: cleared before their request, filled by the response and
     * read by onFeedLoaded.
     */
    private ArrayList<BattleItemInfo> battleItems = new ArrayList<BattleItemInfo>();
    private ArrayList<BattleItemInfo> guideItems = new ArrayList<BattleItemInfo>();
    private ArrayList<FeedBattleInfo> feedBattles = new ArrayList<FeedBattleInfo>();
    private ArrayList<TourneySelectInfo> tourneyItems = new ArrayList<TourneySelectInfo>();

    /**
     * Next tourney to place; runs on across appended pages and is reset to 0 by a full reload.
     */
    private int tourneyIndex = 0;
    /**
     * Number of interleave iterations per page and the base of each request size; starts at 3 and
     * becomes 6 for feed types other than 0 and 1.
     */
    private int pageSize = 3;
    /**
     * Previous guide seed, kept so each new seed differs from it; -1 before the first request.
     */
    private int lastSeed = -1;

    /**
     * Chooses the single-video path in autoplayVisibleVideos over the play-all path.
     */
    private boolean useViewportAutoplay = true;
    /**
     * Minimum visible share, in percent, of a row's content for it to play.
     */
    private float autoplayThreshold = 80;
    /**
     * Holds at most the one start queued on the autoplay thread, so the next scroll can cancel it.
     */
    private List<Runnable> pendingRunnables = new ArrayList<Runnable>();
}
