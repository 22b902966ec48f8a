/*
 * Shows one artist channel as a scrolling feed: a header with cover images, fan and post counts,
 * tabs and a two-message chat preview, followed by posts paged from a REST endpoint into a list
 * shared with FeedAdapter. Most setup runs in the available-activity callback, which builds the
 * adapter, attaches the header, picks list or grid layout from saved preferences, registers one
 * local broadcast receiver for six actions and requests the first page and the chat preview. While
 * the list scrolls, one listener requests the next page near the end, slides the floating buttons
 * out and back, and chooses which visible video plays. Broadcasts from other screens patch follow,
 * like, comment, collection, edit and delete state in the loaded items. The channel info must be
 * supplied through setChannelInfo before the view is created, and onDestroyView tears down the
 * receiver, the playback thread and the visible players.
 */
package app.idol;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import android.animation.AnimatorListenerAdapter;
import app.feed.FeedAdapter;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.GridSpacingDecoration;
import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ChatInfo;
import com.britevia.amazer.data.FeedBattleInfo;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.britevia.amazer.data.retrofit.IdolConnectInfo;
import com.britevia.amazer.data.retrofit.IdolFileInfo;
import com.britevia.amazer.data.retrofit.IdolPostInfo;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.ui.ChatActivity;
import com.britevia.amazer.ui.IdolConnectActivity;
import com.britevia.amazer.ui.IdolDetailActivity;
import com.britevia.amazer.ui.IdolPostActivity;
import com.britevia.amazer.ui.IdolPostReplyActivity;
import com.britevia.amazer.ui.MyCollectionActivity;
import com.britevia.amazer.ui.fragment.BaseApiFragment;
import com.britevia.amazer.ui.fragment.BaseAvailableFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 아이돌 상세 화면 class
 */
public class IdolDetailFragment2 extends BaseApiFragment implements View.OnClickListener {

    /**
     * Inflated only once; onCreateView reuses it when it is already set, so any state held in its
     * child views carries over when the view is created again.
     */
    private View rootView;                                                 // 부모 view

    /**
     * Inflated in setupHeader and handed to the adapter as its header row. setNewPostsText and
     * setFansText return early while it is still null, which can happen because loadPosts may
     * answer before or after the header exists.
     */
    private View headerView;                                               // 리스트 header view
    private SwipeRefreshLayout refreshLayout;                              // 아래로 당겨서 새로고침 레이아웃 컨트롤용

    /**
     * Created lazily by the first autoPlayVisibleItems call and quit in onDestroyView. Its handler
     * runs the queued video start tasks off the calling thread, and onDestroyView nulls both
     * fields so the next call creates a fresh thread.
     */
    private HandlerThread playbackThread;
    private Handler playbackThreadHandler;

    /** feed 표현을 위한 자료 구조 관련 변수들 */
    private RecyclerView recyclerView;                                     // recycler view
    /**
     * The same list instance is given to FeedAdapter, so every change here must be followed by a
     * notify call on the adapter. A single null entry marks an empty result. An index here is one
     * lower than the adapter position whenever the adapter has a header row.
     */
    private ArrayList<BaseData> items;                                     // feed 데이터
    private FeedAdapter adapter;                                           // feed 데이터 관리 adapter
    private RecyclerView.LayoutManager layoutManager;                      // adapter item layout 표현을 위한 layout manager
    /**
     * Highest last-visible adapter position for which a next page was requested; -1 after a
     * reload. The scroll listener only pages when the last visible position is greater than this
     * value, so loadPosts sets it to items.size() on a short page to stop further requests.
     */
    private int lastLoadedPosition = -1;                                   // 마지막 조회 데이터 위치 (페이징 처리를 위함)
    /**
     * Guards the scroll listener against a second page request while one is in flight. It is set
     * by the paging branch and by pull-to-refresh, and it is cleared by both loadPosts callbacks
     * and by the chat read's onCancelled.
     */
    private boolean loading;                                               // 조회중
    /**
     * Running sum of the dy values passed to onScrolled. loadPosts resets it to 0 on a first-page
     * load, so it measures how far the list has moved since the last reload.
     */
    private int scrollOffset = 0;

    /**
     * Set by bindChatPreview. Until then it stays null, and the chat button check in onScrolled
     * throws and leaves the button as it is.
     */
    private ConstraintLayout chatLayout;

    /** auto play(마스터플레이) 관련 변수들 */
    private boolean wifiConnected;                                            // 와이파이 사용 가능 상태
    /**
     * Read from preferences in onAvailable and again in onResume. The queued play task starts a
     * video when it is 0, or when it is 1 and wifiConnected is true; any other value never starts
     * a video in that path.
     */
    private int autoPlayMode;                                              // 자동재생 설정 모드 (계정 설정)

    private IdolChannelInfo channelInfo;                                    // channel 정보 ('아이돌' 정보)

    /**
     * Used for finish and returnArtistResult, but only after an instanceof IdolDetailActivity
     * check, so hosting the fragment in another activity skips those calls.
     */
    private AppCompatActivity activity;                                    // parent activity (for activity result)

    /**
     * Exists only after grid mode has been chosen once. setLayoutMode removes it before every
     * switch, so decorations never stack and list mode shows none.
     */
    private GridSpacingDecoration itemDecoration;

    /** 상하단 버튼 애니메이션 관련 변수들 */
    private ConstraintLayout floatingLayout;
    private AppCompatImageButton chatButton;

    /**
     * floatingVisible is the target state of the floating buttons; floatingAnimating is true from
     * the start of a show or hide set until its end or cancel listener clears it.
     */
    private boolean floatingVisible = true;
    private boolean floatingAnimating;
    private AnimatorSet showFloatingAnimator;
    private AnimatorSet hideFloatingAnimator;

    /**
     * The delayed hide of the collection bar. It is replaced on each showSaveCollectionBar call
     * and cancelled when the bar is tapped; its end and cancel listeners both restore the floating
     * layout.
     */
    private AnimatorSet saveCollectionAnimator;

    /**
     * Sent as the page size of each post request and compared with the returned count to detect
     * the last page. setLayoutMode sets it to 20 for the list and 42 for the grid.
     */
    private int pageSize = 20;

    /**
     * 0 for the new tab and 1 for the popular tab. setTab ignores a repeat of the current value,
     * so only a real change restyles the buttons and reloads.
     */
    private int tabIndex = 0;

    private Button tabNewButton;
    private Button tabPopularButton;

    /**
     * Tracks the daily/official tab pair, which is separate from tabIndex. selectTab skips all
     * work when this already matches, unless it is forced.
     */
    private boolean officialTabSelected;

    /**
     * With autoPlayEnabled true, at most one visible video is started per pass and the start runs
     * on the playback thread. With it false, every visible video that passes the threshold is
     * started directly. videoOnly skips any URL that does not end in .mp4.
     */
    private boolean autoPlayEnabled = true;
    private boolean videoOnly = false;

    /**
     * Percentage of a video's content view that must lie inside the list's visible rectangle
     * before it plays, compared with a >= test.
     */
    private float visibleRatioThreshold = 80f;

    /** 처리 대기중인 다음 영상 재생 task */
    private List<Runnable> pendingPlaybackTasks = new ArrayList<>();

    /* 스크롤이 멈춘 뒤 화면 안에 들어온 항목의 입력 영역 표시 */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Runs for message 0, which the scroll listener posts five seconds after the list
            // becomes idle. For each visible post holder, it shows the input layout when the root
            // layout ends above the list's visible bottom. Example: list bottom 1800, holder top
            // 1200 and height 500 gives bottom 1700, which is shown; height 700 gives 1900, which
            // is not. Holders of other types fail the cast and are skipped by the catch.
            if (layoutManager instanceof LinearLayoutManager) {
                Rect layoutRect = new Rect();
                recyclerView.getGlobalVisibleRect(layoutRect);

                int firstVisiblePosition = getFirstVisiblePosition();
                int lastVisiblePosition = getLastVisiblePosition();

                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);

                    try {
                        FeedAdapter.PostViewHolder holder = (FeedAdapter.PostViewHolder) viewHolder;
                        if (i >= 0 && holder != null) {
                            int[] location = new int[2];
                            holder.getRootLayout().getLocationOnScreen(location);

                            Rect pos = new Rect(
                                    location[0],
                                    location[1],
                                    location[0] + holder.getRootLayout().getWidth(),
                                    location[1] + holder.getRootLayout().getHeight());

                            // The test is strict, so a row whose bottom edge sits exactly on the
                            // list's bottom edge does not get its input layout.
                            if (pos.bottom < layoutRect.bottom) {
                                holder.showInputLayout();
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /** 브로드캐스트 수신기 (다른 액티비티와의 동기화를 위함) */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One receiver serves six actions, each registered with its own filter in onAvailable.
            // Each branch reads its extras, returns on missing keys, patches the matching entries
            // in items, and refreshes the adapter when the change affects what is on screen.
            if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
                String followyn = intent.getStringExtra("followyn");
                String userIdx = intent.getStringExtra("userIdx");

                if (TextUtils.isEmpty(followyn) || TextUtils.isEmpty(userIdx)) {
                    return;
                }

                // The visible range is read once before the loop. With no layout manager, both
                // ends stay -1, so any item position of 0 or more fails the range test and no
                // refresh is triggered.
                int firstVisiblePosition = -1;
                int lastVisiblePosition = -1;

                if (layoutManager != null) {
                    firstVisiblePosition = getFirstVisiblePosition();
                }

                if (layoutManager != null) {
                    lastVisiblePosition = getLastVisiblePosition();
                }

                boolean visibleState = false;
                boolean headerVisible = false;

                if (adapter != null) {
                    headerVisible = adapter.hasHeader();
                }

                // The loop keeps going after a match, so every entry by the same user is updated,
                // not just the first.
                for (int i = 0; i < items.size(); i++) {
                    BaseData baseData = items.get(i);

                    if (baseData instanceof BattleItemInfo) {
                        BattleItemInfo info = (BattleItemInfo) baseData;

                        if (userIdx.equals(info.getUser_idx())) {
                            info.setFollowed_yn(followyn);

                            // Converts the items index to an adapter position. Example: index 3
                            // with a header row is adapter position 4, which is then tested
                            // against the visible range.
                            int position = (headerVisible)? i + 1 : i;

                            if (firstVisiblePosition <= position && lastVisiblePosition >= position) {
                                visibleState = true;
                            }
                        }
                    } else if (baseData instanceof FeedBattleInfo) {
                        FeedBattleInfo info = (FeedBattleInfo) baseData;
                        // Nested battle entries are updated in place, but this branch never sets
                        // visibleState, so a follow change that only touches these entries does
                        // not refresh the list by itself.
                        for (BattleItemInfo battleItemInfo : info.getContents()) {
                            if (userIdx.equals(battleItemInfo.getUser_idx())) {
                                battleItemInfo.setFollowed_yn(followyn);
                            }
                        }
                    } else if (baseData instanceof IdolPostInfo) {
                        IdolPostInfo info = (IdolPostInfo) baseData;

                        if (userIdx.equals(info.getUser_idx())) {
                            info.setFollow("Y".equals(followyn));

                            int position = (headerVisible)? i + 1 : i;

                            if (firstVisiblePosition <= position && lastVisiblePosition >= position) {
                                visibleState = true;
                            }
                        }
                    }
                }

                // The full refresh only happens when a changed entry is on screen. Off-screen rows
                // pick up the new value from items when they are bound later.
                if (visibleState && adapter != null) {
                    adapter.notifyDataSetChanged();

                    // After 200 ms the list moves down one pixel and back. The round trip fires
                    // onScrolled twice, which reruns autoPlayVisibleItems on the rebound holders
                    // and recomputes the chat button state.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollBy(0, 1);
                            recyclerView.scrollBy(0, -1);
                        }
                    }, 200);
                }
            } else if ("com.britevia.amazer.ACTION_POST_LIKE_CHANGED".equals(intent.getAction())) {
                boolean like = intent.getBooleanExtra("like", false);
                String postIdx = intent.getStringExtra("post_idx");
                // -1 is the default when the extra is missing, and it leaves the stored like total
                // unchanged while the like flag is still applied.
                int total_likes = intent.getIntExtra("like_count", -1);

                if (TextUtils.isEmpty(postIdx)) return;

                int firstVisiblePosition = -1;
                int lastVisiblePosition = -1;

                if (layoutManager != null) {
                    firstVisiblePosition = getFirstVisiblePosition();
                }

                if (layoutManager != null) {
                    lastVisiblePosition = getLastVisiblePosition();
                }

                boolean visibleState = false;
                boolean headerVisible = false;

                if (adapter != null) {
                    headerVisible = adapter.hasHeader();
                }

                for (int i = 0; i < items.size(); i++) {
                    BaseData baseData = items.get(i);

                    if (baseData instanceof IdolPostInfo) {
                        IdolPostInfo info = (IdolPostInfo) baseData;

                        if (postIdx.equals(info.getPost_idx())) {
                            info.setLike(like);

                            if (total_likes != -1) {
                                info.setTotal_likes(total_likes);
                            }

                            int position = (headerVisible)? i + 1 : i;

                            if (firstVisiblePosition <= position && lastVisiblePosition >= position) {
                                visibleState = true;
                            }
                        }
                    }
                }

                if (visibleState && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.britevia.amazer.ACTION_POST_REPLY_CHANGE".equals(intent.getAction())) {
                // The count extra is stored as the post's comment total. A missing count (default
                // -1) or a missing post idx ends the branch without any change.
                int like_cnt = intent.getIntExtra("count", -1);
                String postIdx = intent.getStringExtra("post_idx");

                if (like_cnt == -1 || TextUtils.isEmpty(postIdx)) return;

                int firstVisiblePosition = -1;
                int lastVisiblePosition = -1;

                if (layoutManager != null) {
                    firstVisiblePosition = getFirstVisiblePosition();
                }

                if (layoutManager != null) {
                    lastVisiblePosition = getLastVisiblePosition();
                }

                boolean visibleState = false;
                boolean headerVisible = false;

                if (adapter != null) {
                    headerVisible = adapter.hasHeader();
                }

                for (int i = 0; i < items.size(); i++) {
                    BaseData baseData = items.get(i);

                    if (baseData instanceof IdolPostInfo) {
                        IdolPostInfo info = (IdolPostInfo) baseData;

                        if (postIdx.equals(info.getPost_idx())) {
                            info.setTotal_comments(like_cnt);

                            int position = (headerVisible)? i + 1 : i;

                            if (firstVisiblePosition <= position && lastVisiblePosition >= position) {
                                visibleState = true;
                            }
                        }
                    }
                }

                if (visibleState && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.britevia.amazer.ACTION_DELETE_POST".equals(intent.getAction())) {
                String postIdx = intent.getStringExtra("post_idx");

                if (TextUtils.isEmpty(postIdx)) return;

                int firstVisiblePosition = -1;
                int lastVisiblePosition = -1;

                if (layoutManager != null) {
                    firstVisiblePosition = getFirstVisiblePosition();
                }

                if (layoutManager != null) {
                    lastVisiblePosition = getLastVisiblePosition();
                }

                for (int i = 0; i < items.size(); i++) {
                    BaseData baseData = items.get(i);

                    if (baseData instanceof IdolPostInfo) {
                        IdolPostInfo info = (IdolPostInfo) baseData;

                        if (postIdx.equals(info.getPost_idx())) {
                            // The entry is removed by reference and the loop breaks at once, so
                            // only the first post with that idx is removed and the loop never
                            // reads past the changed list.
                            items.remove(info);
                            break;
                        }
                    }
                }

                // An empty list gets one null entry, the same marker loadPosts adds when nothing
                // is loaded.
                if (items.size() == 0) {
                    items.add(null);
                }

                // A delete refreshes the adapter whenever an adapter exists, without a visibility
                // test, because removing an entry shifts the positions of everything after it.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.britevia.amazer.ACTION_COLLECTION_CHANGED".equals(intent.getAction())) {
                boolean isCheck = intent.getBooleanExtra("is_check", false);
                String postIdx = intent.getStringExtra("post_idx");

                if (TextUtils.isEmpty(postIdx)) return;

                int firstVisiblePosition = -1;
                int lastVisiblePosition = -1;

                if (layoutManager != null) {
                    firstVisiblePosition = getFirstVisiblePosition();
                }

                if (layoutManager != null) {
                    lastVisiblePosition = getLastVisiblePosition();
                }

                boolean visibleState = false;
                boolean headerVisible = false;

                if (adapter != null) {
                    headerVisible = adapter.hasHeader();
                }

                for (int i = 0; i < items.size(); i++) {
                    BaseData baseData = items.get(i);

                    if (baseData instanceof IdolPostInfo) {
                        IdolPostInfo info = (IdolPostInfo) baseData;

                        if (postIdx.equals(info.getPost_idx())) {
                            info.setCollection(isCheck);

                            int position = (headerVisible)? i + 1 : i;

                            if (firstVisiblePosition <= position && lastVisiblePosition >= position) {
                                visibleState = true;
                            }
                            // Stops at the first post with that idx, so a duplicate of the same
                            // post further down keeps its old collection flag.
                            break;
                        }
                    }
                }

                if (adapter != null && visibleState) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.britevia.amazer.ACTION_IDOL_POST_EDIT".equals(intent.getAction())) {
                String postIdx = intent.getStringExtra("post_idx");
                String productDesc = intent.getStringExtra("text");

                // An edit with empty text is ignored, so the description can never be cleared
                // through this broadcast.
                if (TextUtils.isEmpty(postIdx) || TextUtils.isEmpty(productDesc)) return;

                int firstVisiblePosition = -1;
                int lastVisiblePosition = -1;

                if (layoutManager != null) {
                    firstVisiblePosition = getFirstVisiblePosition();
                }

                if (layoutManager != null) {
                    lastVisiblePosition = getLastVisiblePosition();
                }

                boolean visibleState = false;
                boolean headerVisible = false;

                if (adapter != null) {
                    headerVisible = adapter.hasHeader();
                }

                for (int i = 0; i < items.size(); i++) {
                    BaseData baseData = items.get(i);

                    if (baseData instanceof IdolPostInfo) {
                        IdolPostInfo info = (IdolPostInfo) baseData;

                        if (postIdx.equals(info.getPost_idx())) {
                            info.setDescription(productDesc);

                            int position = (headerVisible)? i + 1 : i;

                            if (firstVisiblePosition <= position && lastVisiblePosition >= position) {
                                visibleState = true;
                            }
                            break;
                        }
                    }
                }

                if (adapter != null && visibleState) {
                    adapter.notifyDataSetChanged();
                }

            }
        }
    };

    // 새글 갯수 설정
    private void setNewPostsText(String cnt) {
        // Called with the channel's stored post count during setup and with the "total" value from
        // each successful loadPosts response; formatWithCommas receives the count as a string.
        if (headerView == null) return;

        TextView textView = headerView.findViewById(R.id.tv_new_posts);
        textView.setText(CommonUtils.formatWithCommas(cnt));

    }

    /**
     * With force false, a tap on the already selected tab does nothing. setupHeader passes force
     * true so the first call styles the tabs even when officialTabSelected already holds false.
     */
    private void selectTab(boolean official, boolean force, View root) {
        if (!force) {
            if (officialTabSelected == official) return;
        }

        officialTabSelected = official;

        Button dailyButton = root.findViewById(R.id.btn_tab_daily);
        Button officialButton = root.findViewById(R.id.btn_tab_official);

        // The listeners are bound again on every call; each captures root so a later tap restyles
        // the same header.
        dailyButton.setOnClickListener(view -> selectTab(false, false, root));
        officialButton.setOnClickListener(view -> selectTab(true, false, root));

        View underlineView = root.findViewById(R.id.view_tab_underline);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) underlineView.getLayoutParams();

        // The selected tab gets the first color and the other tab the second. The underline is
        // re-anchored by pinning its start and end to the selected button, and setLayoutParams
        // applies the new constraints.
        if (!official) {
            dailyButton.setTextColor(Color.parseColor("#071945"));
            officialButton.setTextColor(Color.parseColor("#969DAE"));
            layoutParams.startToStart = R.id.btn_tab_daily;
            layoutParams.endToEnd = R.id.btn_tab_daily;
        } else {
            dailyButton.setTextColor(Color.parseColor("#969DAE"));
            officialButton.setTextColor(Color.parseColor("#071945"));
            layoutParams.startToStart = R.id.btn_tab_official;
            layoutParams.endToEnd = R.id.btn_tab_official;
        }

        underlineView.setLayoutParams(layoutParams);
    }

    /**
     * Swaps the on/off background and text color between the two tab buttons, stores the index and
     * reloads from the first page. An index other than 0 is styled as the popular tab.
     */
    private void setTab(int index) {
        if (tabIndex == index) return;

        if (index == 0) {
            tabNewButton.setBackgroundResource(R.drawable.idol_detail_tab_on);
            tabNewButton.setTextColor(Color.parseColor("#141414"));

            tabPopularButton.setBackgroundResource(R.drawable.idol_detail_tab_off);
            tabPopularButton.setTextColor(Color.parseColor("#a7a7b3"));
        } else {
            tabPopularButton.setBackgroundResource(R.drawable.idol_detail_tab_on);
            tabPopularButton.setTextColor(Color.parseColor("#141414"));

            tabNewButton.setBackgroundResource(R.drawable.idol_detail_tab_off);
            tabNewButton.setTextColor(Color.parseColor("#a7a7b3"));
        }

        tabIndex = index;
        // A null idx makes loadPosts reset paging, clear the list and show the progress dialog
        // before the request.
        loadPosts(null);
    }

    /**
     * Returns without animating until the fragment has a context, because the slide distance is
     * converted from dp. A show set that is still starting is cancelled first, and its cancel
     * listener clears floatingAnimating before this call sets it again.
     */
    private void showFloatingButton() {
        if (mAvailableContext == null) return;

        floatingVisible = true;

        if (floatingAnimating) {
            if (showFloatingAnimator != null && showFloatingAnimator.isStarted()) {
                showFloatingAnimator.cancel();
            }
        }

        // Slides in from 100 dp to the right after a 650 ms delay with overshoot, while the alpha
        // change from 0.3 to 1 starts at once; the slide ends about 1150 ms after start.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(floatingLayout, "translationX", CommonUtils.dpToPx(mAvailableContext, 100.0), 0);
        animator1.setDuration(500);
        animator1.setStartDelay(650);
        animator1.setInterpolator(new OvershootInterpolator());

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(floatingLayout, "alpha", 0.3f, 1f);
        animator2.setDuration(500);

        floatingAnimating = true;
        showFloatingAnimator = new AnimatorSet();
        // Only the end and cancel callbacks act; both clear floatingAnimating so the next show or
        // hide call starts from a known state.
        showFloatingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                floatingAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                floatingAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showFloatingAnimator.play(animator1).with(animator2);
        showFloatingAnimator.start();
    }

    /**
     * Slides the collection bar up from 100 dp below over 800 ms while fading it from half to full
     * alpha. The floating buttons are hidden when the animation starts, and scheduleSaveBarHide
     * queues the reverse move that brings them back.
     */
    private void showSaveCollectionBar() {
        final View collectionView = rootView.findViewById(R.id.layout_save_collection);
        // A tap cancels the pending hide set. Its cancel listener hides the bar and shows the
        // floating layout again before the collection screen opens.
        collectionView.findViewById(R.id.button_view).setOnClickListener(view -> {
            if (saveCollectionAnimator != null) {
                saveCollectionAnimator.cancel();
            }

            Intent intent = new Intent(mAvailableContext, MyCollectionActivity.class);
            startActivity(intent);
        });

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(collectionView, "translationY", CommonUtils.dpToPx(mAvailableContext, 100.0), 0);
        animator1.setDuration(800);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(collectionView, "alpha", 0.5f, 1f);
        animator2.setDuration(800);

        AnimatorSet animatorSet = new AnimatorSet();
        // Only onAnimationStart changes anything: it makes the bar visible and hides the floating
        // layout at the moment the slide begins.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                collectionView.setVisibility(View.VISIBLE);
                floatingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }
        });
        animatorSet.play(animator1).with(animator2);
        animatorSet.start();

        // Called right after start, so the hide set's 3.8 s delay counts from the moment the bar
        // starts sliding in.
        scheduleSaveBarHide(collectionView);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (items == null || items.size() == 0) {
                return;
            }

            // On idle, the floating layout is made visible again, and the five-second input-layout
            // message is re-armed so only one is pending. While dragging or settling, that message
            // is dropped and the buttons slide out.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (!floatingLayout.isShown()) {
                    floatingLayout.setVisibility(View.VISIBLE);
                }

                // Removing before sending keeps exactly one pending message, so the delay always
                // counts from the most recent stop.
                playbackHandler.removeMessages(0);
                playbackHandler.sendEmptyMessageDelayed(0, 5000);

                if (!floatingVisible) {
                    showFloatingButton();
                }
            } else {
                // Any scroll motion cancels the pending input-layout pass, so it only runs after
                // five seconds of stillness.
                playbackHandler.removeMessages(0);

                if (floatingVisible) {
                    hideFloatingButton();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            scrollOffset += dy;
            try {
                // scrollOffset is the running sum of dy since the last reload. The chat button appears
                // once the list has scrolled past the chat preview's bottom edge. chatLayout is
                // null until the chat preview is bound; the exception is caught and the visibility
                // does not change.
                if (scrollOffset > chatLayout.getBottom()) {
                    chatButton.setVisibility(View.VISIBLE);
                } else {
                    chatButton.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
            }

            // The delay argument 0 makes every scroll event re-evaluate which visible video plays
            // and which pause.
            autoPlayVisibleItems(0);

            // 마지막 데이터 처리 중이면 데이터 로딩 필요하지 않음
            if (getLastVisiblePosition() > 0 && getLastVisiblePosition() >= recyclerView.getAdapter().getItemCount() - 1 && !loading) {
                // 이전에 처리한 최신 번호가 아래 데이터가 쌓인다면 중복 처리 될 수 있으므로 (중복 데이터가 밑에 쌓인/쌓이는) 이미 조회하지 않도록 번호 비교
                if (getLastVisiblePosition() > lastLoadedPosition) {
                    // Paging starts when the last visible adapter position reaches the adapter's
                    // last item. Example: a header plus 20 posts gives 21 items and last position
                    // 20; when position 20 shows and 20 is greater than -1, the value is stored,
                    // loading is set, and the next page is requested after the idx of the last
                    // loaded post.
                    lastLoadedPosition = getLastVisiblePosition();
                    loading = true;

                    // A next page is requested only when the last entry is a post, since the page
                    // cursor is that post's idx.
                    BaseData baseData = items.get(items.size() - 1);
                    if (baseData instanceof IdolPostInfo) {
                        IdolPostInfo info = (IdolPostInfo) baseData;
                        loadPosts(info.getPost_idx());
                    }
                }
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. It delays the one-pixel scroll round trips in the receiver and in
     * onResume.
     */
    private Handler handler = new Handler();

    /**
     * Constructed the same way as handler, so handleMessage runs on that thread and may touch the
     * list views.
     */
    private PlaybackHandler playbackHandler = new PlaybackHandler();

    /**
     * Returns -1 for any other layout manager, or when it is null. The scan loops in this class
     * then run once with i = -1, where the holder lookup finds nothing.
     */
    private int getFirstVisiblePosition() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else {
            return -1;
        }
    }

    private int getLastVisiblePosition() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        return -1;
    }

    /**
     * Reads the artist's chat node once, ordered by "time" and limited to the last two children.
     * The query returns children in ascending time order, so the list passed to bindChatPreview
     * holds the older of the two messages first.
     */
    private void listenChatRoom() {
        FirebaseDatabase.getInstance()
                .getReference("idol-chat")
                .child(channelInfo.getArtist_idx())
                .orderByChild("time")
                .limitToLast(2)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            ChatInfo chatInfo;

                            ArrayList<ChatInfo> list = new ArrayList<>();

                            Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                            if (iterator != null) {
                                for (; iterator.hasNext(); ) {
                                    // Each child is mapped to ChatInfo as it arrives, and the
                                    // order of the query result is kept.
                                    chatInfo = iterator.next().getValue(ChatInfo.class);
                                    list.add(chatInfo);
                                }
                            }

                            // Binding happens for every non-null snapshot, including one with no
                            // children, which shows the empty-chat text.
                            bindChatPreview(headerView, list);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Clears the paging guard even though this read is not a page request.
                        loading = false;
                    }
                });
    }

    // 데이터 받기
    private void loadPosts(String lastPostIdx) {

        // A null idx means a reload: the paging position and scroll offset reset, the shared list
        // is emptied and redrawn, the adapter's start time is renewed and the progress dialog is
        // shown. A non-null idx appends the page that follows that post.
        if (lastPostIdx == null) {
            lastLoadedPosition = -1;
            scrollOffset = 0;
            items.clear();
            adapter.notifyDataSetChanged();
            adapter.setStartTime(System.currentTimeMillis());

            showProgressDialog();
        }

        // Results are appended to items in the callback, so two overlapping requests would both
        // append their pages; the loading flag and lastLoadedPosition are what prevent that during
        // scrolling.
        requestAPI(mRestrulApiService.getApi().getArtistPosts(channelInfo.getArtist_idx(), lastPostIdx, pageSize), new ResponseCallback() {
            @Override
            public void onResponseSuccess(JsonObject object) {
                JsonElement jsonElement = getJsonData(object);
                if (jsonElement != null && jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();

                    // The "total" value, when present and not JSON null, replaces the header's
                    // post count on every page, not only the first.
                    if (jsonObject.has("total") && !jsonObject.get("total").isJsonNull()) {
                        int total = jsonObject.get("total").getAsInt();
                        setNewPostsText(total + "");
                    }

                    if (jsonObject.has("posts") && jsonObject.get("posts").isJsonArray()) {
                        JsonArray jsonArray = jsonObject.get("posts").getAsJsonArray();
                        Iterator<JsonElement> iterator = jsonArray.iterator();
                        Gson gson = new Gson();
                        while (iterator.hasNext()) {
                            IdolPostInfo baseData = gson.fromJson(iterator.next(), IdolPostInfo.class);

                            if (baseData != null) {
                                // Each parsed post's profile path is turned into a full address
                                // here. This runs once per parsed object, so the same object must
                                // not pass through this loop twice.
                                baseData.setProfile_img("https://cdn.example/up" + baseData.getProfile_img());
                                if (baseData.getFileList() != null) {
                                    for (IdolFileInfo info : baseData.getFileList()) {
                                        if (info.getMeta() != null) {
                                            // Copies the width and height from each file's
                                            // metadata onto the file itself; files without
                                            // metadata keep the values they were parsed with.
                                            info.setWidth(info.getMeta().getWidth());
                                            info.setHeight(info.getMeta().getHeight());
                                        }
                                    }
                                }
                                items.add(baseData);
                            }
                        }

                        // A page shorter than pageSize ends paging. Example: pages of 20 and 7
                        // give 27 items; with the header at position 0 the last post sits at
                        // position 27, and 27 is not greater than 27, so no further request is
                        // made.
                        if (jsonArray.size() < pageSize) {
                            lastLoadedPosition = items.size();
                        }
                    }

                    // An empty result leaves a single null entry in the list.
                    if (items.size() == 0) {
                        items.add(null);
                    }

                    adapter.notifyDataSetChanged();
                }

                // Runs even when the data is missing or not an object, so the loading guard and
                // progress dialog are always released after a success callback.
                loading = false;

                dismissProgressDialog();
            }

            @Override
            public void onResponseFail(int responseCode, String name, String message) {
                loading = false;
                dismissProgressDialog();
            }
        });
    }

    // 보여지는 item만 사용
    public void autoPlayVisibleItems(int delayTime) {
        // GridLayoutManager extends LinearLayoutManager, so this check passes in both the list and
        // the grid mode; only a null or other manager returns here.
        if (!(layoutManager instanceof LinearLayoutManager)) return;

        if (playbackThread == null) {
            // The thread and its handler are created once and kept until onDestroyView quits them.
            playbackThread = new HandlerThread("DONT_GIVE_UP", 9);
            playbackThread.start();
            playbackThreadHandler = new Handler(playbackThread.getLooper());
        }

        // Only a delay of 0 is acted on; any other value only ensures the playback thread exists.
        if (delayTime == 0) {
            int firstVisiblePosition = getFirstVisiblePosition();
            int lastVisiblePosition = getLastVisiblePosition();

            // findFirstVisibleItemPosition returns -1 when nothing is laid out, and in that case
            // no holder is touched.
            if (firstVisiblePosition >= 0) {
                Rect rootRect = new Rect();
                recyclerView.getGlobalVisibleRect(rootRect);

                boolean prevPlayed = false;

                // In this branch, the first visible video that meets the threshold is queued to
                // play, and every other qualifying video, above or below it, is paused through the
                // prevPlayed flag. A URL that is null or the literal text "null" counts as no
                // video and is left alone.
                if (autoPlayEnabled) {
                    for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);

                        try {
                            FeedAdapter.PostViewHolder holder = (FeedAdapter.PostViewHolder) viewHolder;

                            if (i >= 0 && holder != null && holder.getVideoUrl() != null &&
                                    !holder.getVideoUrl().equalsIgnoreCase("null")) {
                                // With videoOnly set, any URL that does not end in .mp4 is skipped
                                // entirely, so it is neither played nor paused.
                                if (!holder.getVideoUrl().endsWith(".mp4") && videoOnly) {
                                    continue;
                                }

                                int[] location = new int[2];
                                holder.getContentView().getLocationOnScreen(location);

                                Rect pos = new Rect(
                                        location[0],
                                        location[1],
                                        location[0] + holder.getContentView().getWidth(),
                                        location[1] + holder.getContentView().getHeight());

                                // 화면에 보이는 영역의 비율(%)
                                float ref = (pos.right - pos.left) * (pos.bottom - pos.top);
                                // Visible percentage equals the overlap of the content rectangle
                                // with the list's visible rectangle, divided by the content area.
                                // Example: content 1000 by 800 with 600 px of its height inside
                                // the list gives 600000 / 800000 * 100 = 75, which is below 80, so
                                // it pauses. A zero-sized view gives 0 / 0, which is NaN, and NaN
                                // fails the >= test.
                                float per = (float) Math.max(0, Math.min(pos.right, rootRect.right) - Math.max(pos.left, rootRect.left)) *
                                        Math.max(0, Math.min(pos.bottom, rootRect.bottom) - Math.max(pos.top, rootRect.top)) /
                                        ref * 100f;

                                // Written as a negated >= so that a NaN percentage also falls into
                                // the pause case.
                                if (prevPlayed || !(per >= visibleRatioThreshold)) {
                                    holder.pauseVideo();
                                } else {
                                    Log.e("feed.autoplay", "position = " + i);
                                    Log.e("feed.autoplay", "play start");

                                    try {
                                        // Before queuing a new start, any earlier start still
                                        // waiting on the playback thread is removed, so only the
                                        // latest one can run.
                                        if (pendingPlaybackTasks.size() > 0) {
                                            for (Runnable task : pendingPlaybackTasks) {
                                                playbackThreadHandler.removeCallbacks(task);
                                            }

                                            pendingPlaybackTasks.clear();
                                        }

                                        Runnable task = new Runnable() {
                                            @Override
                                            public void run() {
                                                // The mode and Wi-Fi state are read when the task
                                                // runs, not when it is queued. A holder that is
                                                // still preparing is resumed instead of being
                                                // started again.
                                                if (autoPlayMode == 0 ||
                                                        (autoPlayMode == 1 && wifiConnected)) {
                                                    if (holder.isPreparing()) {
                                                        holder.resumeVideo();
                                                    } else {
                                                        holder.startVideo();
                                                    }
                                                }
                                            }
                                        };

                                        playbackThreadHandler.post(task);
                                        pendingPlaybackTasks.add(task);
                                    } catch (Exception e) {
                                    }

                                    // Set even if queuing the task threw, so later qualifying
                                    // videos in this pass still pause.
                                    prevPlayed = true;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // In this branch, every visible post holder that meets the threshold starts or
                    // resumes directly on the calling thread, without the mode or Wi-Fi check. A
                    // holder with a null URL throws in endsWith, and the catch skips it.
                    for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);

                        try {
                            FeedAdapter.PostViewHolder holder = (FeedAdapter.PostViewHolder) viewHolder;

                            if (i >= 0 && holder != null) {
                                // This check runs before the threshold test, so with videoOnly set
                                // a non-mp4 holder is neither started nor paused.
                                if (!holder.getVideoUrl().endsWith(".mp4") && videoOnly) {
                                    continue;
                                }

                                int[] location = new int[2];
                                holder.getContentView().getLocationOnScreen(location);

                                Rect pos = new Rect(
                                        location[0],
                                        location[1],
                                        location[0] + holder.getContentView().getWidth(),
                                        location[1] + holder.getContentView().getHeight());

                                float ref = (pos.right - pos.left) * (pos.bottom - pos.top);
                                float per = (float) Math.max(0, Math.min(pos.right, rootRect.right) - Math.max(pos.left, rootRect.left)) *
                                        Math.max(0, Math.min(pos.bottom, rootRect.bottom) - Math.max(pos.top, rootRect.top)) /
                                        ref * 100f;

                                // The same threshold as the other branch, but here several videos
                                // can play at once.
                                if (per >= visibleRatioThreshold) {
                                    if (holder.isPreparing()) {
                                        holder.resumeVideo();
                                    } else {
                                        holder.startVideo();
                                    }
                                } else {
                                    holder.pauseVideo();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * The items parameter shadows the feed list field and holds at most the two chat messages from
     * listenChatRoom.
     */
    private void bindChatPreview(View headerView, ArrayList<ChatInfo> items) {
        headerView.findViewById(R.id.layout_chat).setOnClickListener(this);
        headerView.findViewById(R.id.progress_chat).setVisibility(View.GONE);
        // Storing the chat layout here is what enables the chat button toggle in onScrolled.
        chatLayout = headerView.findViewById(R.id.layout_chat);
        ImageView newImage = headerView.findViewById(R.id.icon_chat_new);

        if (items == null || items.size() == 0) {
            headerView.findViewById(R.id.text_chat_empty).setVisibility(View.VISIBLE);
            TextView emptyTextView = headerView.findViewById(R.id.text_chat_empty);
            emptyTextView.setText(R.string.idol_chat_empty_desc);

            headerView.findViewById(R.id.layout_chat_content).setVisibility(View.GONE);

            return;
        }

        // The empty case above is handled without a context, but image loading below needs one, so
        // a detached fragment stops here.
        if (mAvailableContext == null) return;

        headerView.findViewById(R.id.text_chat_empty).setVisibility(View.GONE);
        headerView.findViewById(R.id.layout_chat_content).setVisibility(View.VISIBLE);

        ChatInfo chatInfo = items.get(0);
        CircleImageView profileImageView1 = headerView.findViewById(R.id.chat_profile_img1);
        TextView nameTextView1 = headerView.findViewById(R.id.text_chat_username1);
        TextView msgTextView1 = headerView.findViewById(R.id.text_chat1);

        // An empty URL or the literal text "null" loads the fixed default avatar instead of the
        // user's image.
        if (!TextUtils.isEmpty(chatInfo.getProfileImgUrl()) && !"null".equals(chatInfo.getProfileImgUrl())) {
            Glide.with(this).load(chatInfo.getProfileImgUrl()).into(profileImageView1);
        } else {
            Glide.with(this).load("https://cdn.example/up/default.png").into(profileImageView1);
        }

        nameTextView1.setText(chatInfo.getUserName());
        msgTextView1.setText(chatInfo.getMsg());

        // The second row is shown only when two messages came back; otherwise it is hidden so a
        // row from an earlier bind does not linger.
        if (items.size() > 1) {
            headerView.findViewById(R.id.layout_chat2).setVisibility(View.VISIBLE);

            CircleImageView profileImageView2 = headerView.findViewById(R.id.chat_profile_img2);
            TextView nameTextView2 = headerView.findViewById(R.id.text_chat_username2);
            TextView msgTextView2 = headerView.findViewById(R.id.text_chat2);

            ChatInfo chatInfo2 = items.get(1);

            if (!TextUtils.isEmpty(chatInfo2.getProfileImgUrl()) && !"null".equals(chatInfo2.getProfileImgUrl())) {
                Glide.with(this).load(chatInfo2.getProfileImgUrl()).into(profileImageView2);
            } else {
                Glide.with(this).load("https://cdn.example/up/default.png").into(profileImageView2);
            }

            nameTextView2.setText(chatInfo2.getUserName());
            msgTextView2.setText(chatInfo2.getMsg());
        } else {
            headerView.findViewById(R.id.layout_chat2).setVisibility(View.GONE);
        }
    }

    /**
     * Records the hidden state first, then resolves any running animation before starting the 500
     * ms slide out by 100 dp to the right with a fade from full to 0.3 alpha.
     */
    private void hideFloatingButton() {
        if (mAvailableContext == null) return;

        floatingVisible = false;

        // A show set that has been started but does not report running is cancelled, and the
        // method returns without sliding out, leaving the layout wherever the cancel stopped it. A
        // running show set is cancelled and the hide proceeds; a started hide set is also
        // cancelled so two hides do not overlap.
        if (floatingAnimating) {
            if (showFloatingAnimator != null) {
                if (showFloatingAnimator.isStarted()) {
                    if (!showFloatingAnimator.isRunning()) {
                        showFloatingAnimator.cancel();
                        return;
                    }

                    showFloatingAnimator.cancel();
                }
            }

            if (hideFloatingAnimator != null && hideFloatingAnimator.isStarted()) {
                hideFloatingAnimator.cancel();
            }
        }

        // The hide has no start delay, unlike the show, so the buttons leave as soon as scrolling
        // begins.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(floatingLayout, "translationX", 0, CommonUtils.dpToPx(mAvailableContext, 100.0));
        animator1.setDuration(500);
        animator1.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(floatingLayout, "alpha", 1f, 0.3f);
        animator2.setDuration(500);

        floatingAnimating = true;
        hideFloatingAnimator = new AnimatorSet();
        hideFloatingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                floatingAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                floatingAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        hideFloatingAnimator.play(animator1).with(animator2);
        hideFloatingAnimator.start();
    }

    // 내 컬렉션 바로 가기를 3.8초 후에 다시 숨김
    private void scheduleSaveBarHide(View collectionView) {
        // Both hide animators wait 3800 ms and then run for 800 ms, so the bar is gone about 4.6 s
        // after this call.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(collectionView, "translationY", 0, CommonUtils.dpToPx(mAvailableContext, 100.0));
        animator1.setStartDelay(3800);
        animator1.setDuration(800);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(collectionView, "alpha", 1f, 0.5f);
        animator2.setStartDelay(3800);
        animator2.setDuration(800);

        // The old set's listeners are removed before it is cancelled; otherwise its cancel
        // callback would hide the bar that showSaveCollectionBar has just made visible.
        if (saveCollectionAnimator != null) {
            saveCollectionAnimator.removeAllListeners();
            saveCollectionAnimator.cancel();
        }

        saveCollectionAnimator = new AnimatorSet();
        saveCollectionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Ending or cancelling both hide the bar and bring the floating layout back, so a
                // tap on the bar and the timed hide leave the same state.
                collectionView.setVisibility(View.GONE);
                floatingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

                collectionView.setVisibility(View.GONE);
                floatingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }
        });
        saveCollectionAnimator.play(animator1).with(animator2);
        saveCollectionAnimator.start();
    }

    /** header 설정 {{ */
    // 카드형/썸네일 형식의 select 버튼 설정
    private void setupLayoutToggle(View root) {
        // A saved type other than 0 checks the second button before the listener is attached, so
        // restoring the saved choice does not trigger setLayoutMode a second time.
        int viewType = AppPrefs.getLastIdolViewType(mAvailableContext);
        if (viewType != 0) {
            RadioButton button = root.findViewById(R.id.radioButton2);
            button.setChecked(true);
        }

        RadioGroup radioGroup = root.findViewById(R.id.radioGroup);
        // Later changes switch the layout with changeAdapter true, which sets the adapter again so
        // the new layout manager lays out the rows.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioButton1) {
                    setLayoutMode(0, true);
                } else {
                    setLayoutMode(1, true);
                }
            }
        });
    }

    private void setFansText(String text) {
        if (headerView == null) return;

        TextView textView = headerView.findViewById(R.id.tv_fans);
        textView.setText(CommonUtils.formatWithCommas(text));
    }

    /**
     * For a favorite channel, the add button is hidden and an icon is placed to the left of the
     * title; otherwise the add button is wired to onClick. It is called again after a successful
     * add.
     */
    private void updateFavoriteButton() {
        if (channelInfo.isFavorite()) {
            headerView.findViewById(R.id.btn_favorite_add).setVisibility(View.GONE);

            TextView headerTextView = rootView.findViewById(R.id.tv_title);
            headerTextView.setCompoundDrawablePadding(CommonUtils.dpToPx(mAvailableContext, 6.0));
            headerTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.idol_detail_favorite_icon, 0, 0, 0);
        } else {
            headerView.findViewById(R.id.btn_favorite_add).setOnClickListener(this);
        }
    }

    /**
     * Requires adapter and recyclerView to exist, because the header is handed to the adapter
     * here; onAvailable creates them before calling this.
     */
    private void setupHeader() {
        if (mAvailableContext == null) return;

        headerView = LayoutInflater.from(mAvailableContext).inflate(R.layout.row_feed_idol_detail_header, null);

        ImageView iv_img = headerView.findViewById(R.id.iv_img);
        ConstraintLayout.LayoutParams iv_img_layout_pramas = (ConstraintLayout.LayoutParams) iv_img.getLayoutParams();
        // The cover keeps a 360:120 ratio to the screen width; for example, a 1080 px wide screen
        // gives a 360 px tall cover.
        iv_img_layout_pramas.height = CommonUtils.getScreenWidth(mAvailableContext) * 120 / 360;
        iv_img.setLayoutParams(iv_img_layout_pramas);

        ImageView iv_icon = headerView.findViewById(R.id.iv_icon);

        if (!TextUtils.isEmpty(channelInfo.getWall_cover_img())) {
            Glide.with(this).load(channelInfo.getWall_cover_img()).into(iv_img);
        }

        Glide.with(this).load(channelInfo.getCover_img()).into(iv_icon);

        // Called before the tab buttons are bound; it only touches the favorite button and the
        // title.
        updateFavoriteButton();

        tabNewButton = headerView.findViewById(R.id.btn_tab_new);
        tabNewButton.setOnClickListener(this);

        tabPopularButton = headerView.findViewById(R.id.btn_tab_popular);
        tabPopularButton.setOnClickListener(this);

        adapter.setFooterEnabled(false);
        // The footer is turned off before the header is attached.
        adapter.setHeaderView(headerView, recyclerView);

        setFansText(channelInfo.getFavorites() + "");

        setNewPostsText(channelInfo.getPosts() + "");

        setupLayoutToggle(headerView);

        // Forced so the daily tab is styled and its listeners bound even though
        // officialTabSelected starts as false.
        selectTab(false, true, headerView);
    }
    /** }} header 설정 */

    // 리스트 표현 layout 설정 (일반 리스트, 그리드 리스트 형태)
    private void setLayoutMode(int mode, boolean changeAdapter) {
        // Mode 0 builds a vertical list with no decoration and 20 posts per page. Any other mode
        // builds a three-column grid with spacing and 42 posts per page. The choice is saved to
        // preferences either way, so setupLayoutToggle restores it next time.
        if (mode == 0) {
            adapter.setViewMode(0);
            layoutManager = new LinearLayoutManager(mAvailableContext);

            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }

            recyclerView.setLayoutManager(layoutManager);

            // Switching modes does not reload, so the new page size only applies to requests made
            // after this call.
            pageSize = 20;
        } else {
            adapter.setViewMode(1);
            layoutManager = new GridLayoutManager(mAvailableContext, 3);
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Position 0 spans all three columns so the header row stays full width; every
                    // later cell takes one column.
                    return position == 0 ? 3 : 1;
                }
            });

            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }

            // The spacing is 1.1 dp converted to pixels, with edge spacing included so the outer
            // columns get the same gap as the inner ones.
            itemDecoration = new GridSpacingDecoration(CommonUtils.dpToPx(mAvailableContext, 1.1), 3);
            itemDecoration.setIncludeEdge(true);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(layoutManager);

            // 42 divides evenly into 14 rows of three, so full pages fill whole grid rows.
            pageSize = 42;
        }

        AppPrefs.setLastIdolViewType(mAvailableContext, mode);

        // Passed as false during first setup, because onAvailable sets the adapter right after
        // this call.
        if (changeAdapter) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 31 comes from the post button and reloads the feed after a successful write; code
        // 32 comes from the chat screens and re-reads the chat preview.
        if (requestCode == 31) {
            if (resultCode == Activity.RESULT_OK) {
                loadPosts(null);
            }
        } else if (requestCode == 32) {
            if (resultCode == Activity.RESULT_OK) {
                listenChatRoom();
            }
        }
    }

    /**
     * Optional; without it, the back button and the favorite result report do nothing.
     */
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the fragment's arguments with a bundle holding only the channel info, so
     * "is_activity" then reads false and onCreateView hides the top bar.
     */
    public void setChannelInfo(IdolChannelInfo info) {
        Bundle args = new Bundle();
        args.putParcelable("idol_channel_info", info);
        setArguments(args);
    }

    /** A live idx opens this artist's connect for that live once the room is shown. */
    public void setLiveIdx(String liveIdx) {
        this.liveIdx = liveIdx;
    }

    public void scrollToTop() {
        if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Read once in onAvailable; a value set after that callback has run does not open the connect
     * screen.
     */
    private String liveIdx;

    /**
     * Fetches up to 100 connect entries for the artist and opens the connect screen for the first
     * one whose live idx, as text, equals liveIdx. No match, a failure or a missing context opens
     * nothing.
     */
    private void openLiveConnect() {
        requestAPI(mRestrulApiService.getApi().getArtistConnects(channelInfo.getArtist_idx(), null, 100), new ResponseCallback() {
            @Override
            public void onResponseSuccess(JsonObject object) {
                JsonElement data = getJsonData(object);
                if (data == null || !data.isJsonArray() || mAvailableContext == null) return;
                for (JsonElement e : data.getAsJsonArray()) {
                    IdolConnectInfo connect = new Gson().fromJson(e, IdolConnectInfo.class);
                    // The connect's live idx is converted with String.valueOf, so it matches the
                    // string form of the requested idx exactly.
                    if (liveIdx.equals(String.valueOf(connect.getLive_idx()))) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("idol_channel_info", channelInfo);
                        bundle.putParcelable("idol_connect_info", connect);
                        Intent intent = new Intent(mAvailableContext, IdolConnectActivity.class);
                        intent.putExtra("bundle_data", bundle);
                        startActivity(intent);
                        return;
                    }
                }
            }

            @Override
            public void onResponseFail(int responseCode, String name, String message) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each case runs its own checks and may return early; the back case finishes the host only
        // when it is an IdolDetailActivity.
        switch (view.getId()) {
            case R.id.btn_back:
                if (activity != null && activity instanceof IdolDetailActivity) {
                    activity.finish();
                }
                break;
            case R.id.btn_favorite_add:   // 즐겨찾기 추가 버튼
                if (CommonUtils.showGuestPopup(mAvailableContext)) return;

                // A second tap on an existing favorite does nothing, so the count can never be
                // incremented twice from here.
                if (channelInfo.isFavorite()) return;

                showProgressDialog();

                Map<String, Object> params = new HashMap<>();
                List<Integer> artist_idxs = new ArrayList<>();

                try {
                    // A non-numeric artist idx leaves the list empty, and the request is still
                    // sent with that empty list.
                    artist_idxs.add(Integer.parseInt(channelInfo.getArtist_idx()));
                } catch (Exception e) {
                }

                params.put("artist_idxs", artist_idxs);

                requestAPI(mRestrulApiService.getApi().addFavoriteArtist(params), new ResponseCallback() {
                    @Override
                    public void onResponseSuccess(JsonObject object) {
                        dismissProgressDialog();

                        // The fan count is raised locally by one instead of being read back from
                        // the server.
                        channelInfo.setFavorite(true);
                        channelInfo.setFavorites(channelInfo.getFavorites() + 1);

                        updateFavoriteButton();

                        setFansText(channelInfo.getFavorites() + "");

                        // Fades out the tapped add button, then sets it to GONE and refreshes the
                        // favorite display again when the fade ends.
                        CommonUtils.fadeOutViewWithListener(view, -1, View.GONE, 500L, 200L, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                view.setVisibility(View.GONE);

                                updateFavoriteButton();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                        });

                        // Lets the host activity report the favorite change to its caller.
                        if (activity != null && activity instanceof IdolDetailActivity) {
                            ((IdolDetailActivity) activity).returnArtistResult();
                        }

                        // analytics track
                        Bundle bundle = new Bundle();
                        bundle.putString("user_idx", AppPrefs.getLoginIdx(mAvailableContext));

                        // The event name ends with the artist idx, so each artist gets its own
                        // event.
                        AnalyticsHelper.getInstance(mAvailableContext).trackEvent("amz_idolroom_favorite" + "_" + channelInfo.getArtist_idx(), bundle);
                    }

                    @Override
                    public void onResponseFail(int responseCode, String name, String message) {
                        dismissProgressDialog();
                    }
                }, true);

                break;
            case R.id.button_post: {    // 글작성 버튼
                if (mAvailableContext == null) return;

                if (CommonUtils.showGuestPopup(mAvailableContext)) return;

                Intent intent = new Intent(mAvailableContext, IdolPostActivity.class);
                intent.putExtra("idol_channel_info", channelInfo);
                // Request code 31 is what makes onActivityResult reload the feed.
                startActivityForResult(intent, 31);

                break;
            }
            case R.id.button_chat_floating:
            case R.id.layout_chat: {
                if (mAvailableContext == null) return;

                if (CommonUtils.showGuestPopup(mAvailableContext)) return;

                if (channelInfo != null) {
                    Intent intent = new Intent(mAvailableContext, ChatActivity.class);
                    // Type 1 and the artist idx as the room id open the artist's chat room;
                    // request code 32 re-reads the preview on return.
                    intent.putExtra("type", 1);
                    intent.putExtra("room_id", channelInfo.getArtist_idx());
                    intent.putExtra("profile_name", channelInfo.getName());
                    intent.putExtra("cover_url", channelInfo.getWall_cover_img());

                    startActivityForResult(intent, 32);
                }
                break;
            }
            case R.id.btn_tab_new:
                setTab(0);
                break;
            case R.id.btn_tab_popular:
                setTab(1);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is reused when the view is created again, but the lookups and click bindings
        // below run every time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_idol_detail, container, false);
        }

        // Arguments must be set through setChannelInfo first; without them this reads from a null
        // bundle.
        Bundle bundle = getArguments();
        channelInfo = bundle.getParcelable("idol_channel_info");
        // When true, the back button is wired up; otherwise the whole top bar is hidden.
        boolean isStarted = bundle.getBoolean("is_activity", false);
        if (isStarted) {
            rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.layout_top_bar).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.button_post).setOnClickListener(this);
        rootView.findViewById(R.id.button_chat_floating).setOnClickListener(this);

        floatingLayout = rootView.findViewById(R.id.layout_floating);
        chatButton = rootView.findViewById(R.id.button_chat_floating);
        // The chat button starts invisible and only appears once onScrolled finds the list
        // scrolled past the chat preview.
        chatButton.setVisibility(View.INVISIBLE);
        AppCompatImageButton addPostButton = rootView.findViewById(R.id.button_post);

        TextView headerTextView = rootView.findViewById(R.id.tv_title);
        headerTextView.setText(channelInfo.getName());

        // Everything that needs a context runs inside this callback, and in this order: items and
        // adapter, then the header, then the layout manager, then the scroll listener and adapter,
        // then receivers and the first loads.
        getAvailableActivity(new BaseAvailableFragment.AvailableActivityListener() {
            @Override
            public void onAvailable(Context context) {
                wifiConnected = CommonUtils.isWifiConnected(mAvailableContext);
                autoPlayMode = AppPrefs.getAutoPlay(mAvailableContext);

                refreshLayout = rootView.findViewById(R.id.swiperefreshlayout);
                refreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
                // Pull-to-refresh clears the list, reloads the first page and re-reads the chat
                // preview.
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        lastLoadedPosition = -1;

                        // Set before the reload so the scroll listener cannot request a page while
                        // the list is being emptied.
                        loading = true;

                        items.clear();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            adapter.setStartTime(System.currentTimeMillis());
                        }

                        // The spinner is stopped at once because loadPosts shows its own progress
                        // dialog.
                        refreshLayout.setRefreshing(false);

                        loadPosts(null);

                        listenChatRoom();
                    }
                });

                recyclerView = rootView.findViewById(R.id.list);
                recyclerView.setHasFixedSize(true);

                // A new list and adapter are created on every callback, so a reused view always
                // starts with an empty feed.
                items = new ArrayList<>();
                adapter = new FeedAdapter(mAvailableContext, items, recyclerView);
                adapter.setArtistIdx(true, channelInfo.getArtist_idx());
                adapter.setBottomPadding(CommonUtils.dpToPx(mAvailableContext, 60.0));
                adapter.setListener(new FeedAdapter.FeedListener() {
                    @Override
                    public void onVolumeChanged(float volume) {
                        // Applies the new volume to every visible post holder; other holders fail
                        // the cast and are skipped.
                        if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
                            return;
                        }

                        int firstVisiblePosition = getFirstVisiblePosition();
                        int lastVisiblePosition = getLastVisiblePosition();

                        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                            try {
                                FeedAdapter.PostViewHolder holder = (FeedAdapter.PostViewHolder) viewHolder;
                                holder.setVolume(volume);
                            } catch (Exception e) {
                            }
                        }
                    }

                    /** 댓글 상세 화면으로 이동 */
                    @Override
                    public void onItemClicked(View v, int position, BaseData baseData, boolean goReply) {
                        if (baseData instanceof IdolPostInfo) {
                            IdolPostInfo info = (IdolPostInfo) baseData;

                            Intent intent = new Intent(mAvailableContext, IdolPostReplyActivity.class);

                            Bundle data = new Bundle();
                            data.putParcelable("idol_channel_info", channelInfo);
                            data.putParcelable("idol_post_info", info);
                            data.putParcelableArrayList("file_list", info.getFileList());
                            intent.putExtra("bundle_data", data);

                            intent.putExtra("go_reply", goReply);

                            // A null view is how the adapter asks for the reply input to open
                            // directly.
                            if (v == null) {
                                intent.putExtra("go_input_reply", true);
                            }

                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onCollectionChanged(int position, boolean isCheck) {
                        // The position is an index into items, and it is shifted by one for
                        // notifyItemChanged when a header is present.
                        if (items.get(position) instanceof IdolPostInfo) {
                            IdolPostInfo info = (IdolPostInfo) items.get(position);

                            String artist_idx = channelInfo.getArtist_idx();
                            String post_idx = info.getPost_idx();

                            // A request is sent only when the requested state differs from the
                            // stored one, so repeated taps while the flag is already set send
                            // nothing.
                            if (isCheck && !info.isCollection()) {
                                showProgressDialog();

                                Map<String, Object> params = new HashMap<>();
                                params.put("artist_idx", artist_idx);
                                params.put("post_idx", post_idx);

                                requestAPI(mRestrulApiService.getApi().addCollectionArtists(params), new ResponseCallback() {
                                    @Override
                                    public void onResponseSuccess(JsonObject object) {
                                        dismissProgressDialog();

                                        info.setCollection(true);
                                        // Only an add shows the collection bar; a remove just
                                        // updates the row.
                                        adapter.notifyItemChanged(adapter.hasHeader() ? position + 1 : position);

                                        showSaveCollectionBar();
                                    }

                                    @Override
                                    public void onResponseFail(int responseCode, String name, String message) {
                                        dismissProgressDialog();
                                    }
                                });
                            } else if (!isCheck && info.isCollection()) {
                                showProgressDialog();

                                Map<String, Object> params = new HashMap<>();
                                params.put("artist_idx", artist_idx);
                                params.put("post_idx", post_idx);

                                requestAPI(mRestrulApiService.getApi().removeCollectionArtists(params), new ResponseCallback() {
                                    @Override
                                    public void onResponseSuccess(JsonObject object) {
                                        info.setCollection(false);
                                        adapter.notifyItemChanged(adapter.hasHeader() ? position + 1 : position);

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

                // Must come after the adapter exists, since setupHeader hands the header to it.
                setupHeader();

                int idolViewType = AppPrefs.getLastIdolViewType(mAvailableContext);
                // changeAdapter is false because setAdapter is called a few lines below.
                setLayoutMode(idolViewType, false);

                // Removing before adding keeps a single scroll listener when this callback runs
                // again for a reused view.
                recyclerView.removeOnScrollListener(scrollListener);
                recyclerView.addOnScrollListener(scrollListener);
                recyclerView.setAdapter(adapter);

                // The same receiver is registered once per action. A single unregisterReceiver
                // call in onDestroyView removes all six registrations.
                LocalBroadcastManager.getInstance(mAvailableContext).registerReceiver(followReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));
                LocalBroadcastManager.getInstance(mAvailableContext).registerReceiver(followReceiver, new IntentFilter("com.britevia.amazer.ACTION_POST_LIKE_CHANGED"));
                LocalBroadcastManager.getInstance(mAvailableContext).registerReceiver(followReceiver, new IntentFilter("com.britevia.amazer.ACTION_POST_REPLY_CHANGE"));
                LocalBroadcastManager.getInstance(mAvailableContext).registerReceiver(followReceiver, new IntentFilter("com.britevia.amazer.ACTION_DELETE_POST"));
                LocalBroadcastManager.getInstance(mAvailableContext).registerReceiver(followReceiver, new IntentFilter("com.britevia.amazer.ACTION_COLLECTION_CHANGED"));
                LocalBroadcastManager.getInstance(mAvailableContext).registerReceiver(followReceiver, new IntentFilter("com.britevia.amazer.ACTION_IDOL_POST_EDIT"));

                loadPosts(null);
                listenChatRoom();

                // Checked after the first loads are issued, so setLiveIdx must be called before
                // this callback runs.
                if (!TextUtils.isEmpty(liveIdx)) openLiveConnect();
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters all six action filters at once.
        LocalBroadcastManager.getInstance(mAvailableContext).unregisterReceiver(followReceiver);

        playbackHandler.removeMessages(0);

        if (playbackThread != null) {
            // Quitting the looper drops any start tasks still queued, and the pending list is
            // cleared to match.
            playbackThread.quit();
            playbackThread = null;
            playbackThreadHandler = null;
        }
        pendingPlaybackTasks.clear();

        // Releases the players of the visible post holders; holders of other types fail the cast
        // and are skipped.
        if (layoutManager instanceof LinearLayoutManager) {
            int firstVisiblePosition = getFirstVisiblePosition();
            int lastVisiblePosition = getLastVisiblePosition();
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);

                try {
                    FeedAdapter.PostViewHolder holder = (FeedAdapter.PostViewHolder) viewHolder;
                    holder.releaseVideo();
                } catch (Exception e) {
                }
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // In grid mode the manager is still a LinearLayoutManager, so visible video holders are
        // paused in both layouts.
        if (layoutManager == null || recyclerView == null || !(layoutManager instanceof LinearLayoutManager)) {
            return;
        }

        int firstVisiblePosition = getFirstVisiblePosition();
        int lastVisiblePosition = getLastVisiblePosition();

        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            try {
                FeedAdapter.PostViewHolder holder = (FeedAdapter.PostViewHolder) viewHolder;
                // The flag is set before pausing, and onResume clears it for the same visible
                // holders.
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
            if (layoutManager instanceof LinearLayoutManager) {
                int firstVisiblePosition = getFirstVisiblePosition();
                int lastVisiblePosition = getLastVisiblePosition();

                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    try {
                        FeedAdapter.PostViewHolder holder = (FeedAdapter.PostViewHolder) viewHolder;
                        holder.setPauseAfterStart(false);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }

        // Wi-Fi state and the auto-play setting are read again because they may have changed while
        // the fragment was paused.
        wifiConnected = CommonUtils.isWifiConnected(mAvailableContext);
        autoPlayMode = AppPrefs.getAutoPlay(mAvailableContext);

        // 목록 갱신을 위해 1px 스크롤 후 원위치
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The one-pixel round trip fires onScrolled, which reruns autoPlayVisibleItems so
                // a visible video can start again after resuming.
                recyclerView.scrollBy(0, 1);
                recyclerView.scrollBy(0, -1);
            }
        }, 300);
    }
}
