/*
 * Shows an event as a vertical feed of content items read once from the Firebase Realtime Database
 * node "event/<event_key>", and auto-plays the video row that is most in view. Every scroll
 * callback runs playVisibleItems, which measures how much of each visible video holder's layout
 * overlaps the list's on-screen rectangle, starts a qualifying one and pauses the rest. With
 * auto-play on, starts are posted to a lazily created HandlerThread, and pendingRunnables lets a
 * newer start cancel older queued ones. onPause cancels queued starts and pauses holders, onResume
 * re-reads settings and nudges the list to re-run the check, and onDestroy releases players and
 * quits the thread.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.EventContentInfo;
import com.britevia.amazer.data.ShowImageInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.feed.EventFeedAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventActivity extends ApiBaseActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EventFeedAdapter adapter;

    /**
     * Same list instance the adapter renders; loadEvent appends to it and then notifies the
     * adapter, so a second load would add to the existing items rather than replace them.
     */
    private ArrayList<EventContentInfo> eventContents = new ArrayList<>();

    // networkSettings
    private boolean networkAutoPlay;
    /**
     * Auto-play preference, read in onCreate and again in onResume; the queued start plays only
     * when it is 0, or when it is 1 and networkAutoPlay (Wi-Fi connected) is true.
     */
    private int autoPlayMode;

    /**
     * Created by the first playVisibleItems call, not in onCreate, so both stay null until the
     * first scroll; onPause and onDestroy check for that.
     */
    private HandlerThread autoPlayThread;
    private Handler autoPlayHandler;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Passes SCROLL_STATE_IDLE on every scroll delta, so visibility is re-evaluated
            // continuously while scrolling rather than only when the list settles.
            playVisibleItems(RecyclerView.SCROLL_STATE_IDLE);
        }
    };

    /**
     * autoPlayEnabled chooses the queued single-start branch over the direct branch; videoOnly
     * skips URLs not ending in ".mp4"; visibleThreshold is a percentage on a 0 to 100 scale.
     */
    private boolean autoPlayEnabled = true;
    private boolean videoOnly = false;
    private float visibleThreshold = 80.f;

    /**
     * Start runnables posted to autoPlayHandler and not yet cancelled; touched only from
     * playVisibleItems on the calling thread.
     */
    private List<Runnable> pendingRunnables = new ArrayList<>();
    /**
     * Walks the visible adapter positions, computes each video's visible percentage, and starts or
     * pauses its player; it has no return value and reports nothing on failure.
     */
    public void playVisibleItems(int scrollState){
        if(autoPlayThread == null){
            // make the worker thread
            autoPlayThread = new HandlerThread("DONT_GIVE_UP", 9);
            autoPlayThread.start();
            autoPlayHandler = new Handler(autoPlayThread.getLooper());
        }
        // Any non-idle state returns after the thread setup only; the scroll listener always
        // passes idle, so its calls always go on.
        if(scrollState != RecyclerView.SCROLL_STATE_IDLE) return;

        int firstVisibleItem, lastVisibleItem;

        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // A negative first position means no row is laid out, for example before loadEvent has
        // filled the list.
        if (firstVisibleItem < 0) return;

        Rect recyclerViewRect = new Rect();
        recyclerView.getGlobalVisibleRect(recyclerViewRect);

        // Caps the queued branch at one start per pass: only the first row that reaches the
        // threshold is started.
        boolean playStarted = false;
        if(autoPlayEnabled) {
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                try {
                    // A holder of another type throws ClassCastException here, which the outer
                    // catch swallows, so that row is skipped; a null holder casts fine and is
                    // filtered by the null check.
                    final EventFeedAdapter.VideoViewHolder videoHolder = (EventFeedAdapter.VideoViewHolder) holder;
                    if (i >= 0 && videoHolder != null) {
                        // A missing URL or the literal text "null" marks a row with nothing to
                        // play, so it is neither started nor paused.
                        if (videoHolder.getVideoUrl() == null || videoHolder.getVideoUrl().equalsIgnoreCase("null")) continue;
                        if (!videoHolder.getVideoUrl().endsWith(".mp4") && videoOnly) continue;

                        // Calculate how much percentage of this video is visible
                        int[] locationXY = new int[2];
                        videoHolder.getVideoLayout().getLocationOnScreen(locationXY);
                        Rect videoRect = new Rect(locationXY[0], locationXY[1], locationXY[0] + videoHolder.getVideoLayout().getWidth(), locationXY[1] + videoHolder.getVideoLayout().getHeight());

                        float videoArea = (float) ((videoRect.right - videoRect.left) * (videoRect.bottom - videoRect.top));
                        // Overlap width times overlap height, each clamped at zero. Example: a
                        // 1080x600 video whose top is at 1500 inside a list whose rect ends at
                        // 1920 overlaps 1080x420, giving 70%, below the 80 threshold, so it is
                        // paused.
                        float visibleVideoArea = (float) (Math.max(0, Math.min(videoRect.right, recyclerViewRect.right) - Math.max(videoRect.left, recyclerViewRect.left))) * (Math.max(0, Math.min(videoRect.bottom, recyclerViewRect.bottom) - Math.max(videoRect.top, recyclerViewRect.top)));

                        // A zero-sized layout gives 0/0, which is NaN; NaN never passes the >=
                        // test, so such a row falls to pausePlayer.
                        float visiblePercentage = (visibleVideoArea / videoArea) * 100;
                        // Later rows that also pass the threshold land in the else branch and are
                        // paused, so only one video plays at a time.
                        if (!playStarted && visiblePercentage >= visibleThreshold) {
                            Log.e("duks.autoplay", "position = " + i);
                            Log.e("duks.autoplay", "play start");
                            try {
                                // Removing every earlier queued start before posting the new one
                                // keeps a burst of scroll events from starting several holders in
                                // turn on the worker thread.
                                if (pendingRunnables.size() > 0) {
                                    for (Runnable runnable : pendingRunnables) {
                                        autoPlayHandler.removeCallbacks(runnable);
                                    }
                                    pendingRunnables.clear();
                                }
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The mode and Wi-Fi flag are read when the runnable runs,
                                        // not when it is posted, so values refreshed in onResume
                                        // apply to starts already queued.
                                        if (autoPlayMode == 0 || (autoPlayMode == 1 && networkAutoPlay)) {
                                            // A holder still loading is resumed instead of started
                                            // again.
                                            if(videoHolder.isLoading()) videoHolder.resumePlayer();
                                            else videoHolder.startPlayer();
                                        }
                                    }
                                };
                                autoPlayHandler.post(runnable);
                                pendingRunnables.add(runnable);
                            } catch (Exception e) {
                            }

                            playStarted = true;
                        } else {
                            videoHolder.pausePlayer();
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // Without auto-play every row at or above the threshold is started directly on the
            // calling thread, with no single-start cap, no queue and no autoPlayMode check.
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                try {
                    final EventFeedAdapter.VideoViewHolder videoHolder = (EventFeedAdapter.VideoViewHolder) holder;
                    if (i >= 0 && videoHolder != null) {
                        if (!videoHolder.getVideoUrl().endsWith(".mp4") && videoOnly) continue;

                        // Calculate how much percentage of this video is visible
                        int[] locationXY = new int[2];
                        videoHolder.getVideoLayout().getLocationOnScreen(locationXY);
                        Rect videoRect = new Rect(locationXY[0], locationXY[1], locationXY[0] + videoHolder.getVideoLayout().getWidth(), locationXY[1] + videoHolder.getVideoLayout().getHeight());

                        float videoArea = (float) ((videoRect.right - videoRect.left) * (videoRect.bottom - videoRect.top));
                        float visibleVideoArea = (float) (Math.max(0, Math.min(videoRect.right, recyclerViewRect.right) - Math.max(videoRect.left, recyclerViewRect.left))) * (Math.max(0, Math.min(videoRect.bottom, recyclerViewRect.bottom) - Math.max(videoRect.top, recyclerViewRect.top)));

                        float visiblePercentage = (visibleVideoArea / videoArea) * 100;
                        if (visiblePercentage >= visibleThreshold) {
                            if(videoHolder.isLoading()) videoHolder.resumePlayer();
                            else videoHolder.startPlayer();
                        } else {
                            videoHolder.pausePlayer();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads the event node once, appends each child as an EventContentInfo to eventContents and
     * refreshes the adapter; the progress dialog is dismissed on every exit path.
     */
    private void loadEvent(String eventNo) {

        showProgressDialog();

        FirebaseDatabase.getInstance().getReference("event").child(eventNo).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // An absent node leaves the feed empty and shows no message.
                if (dataSnapshot.getValue() == null) {
                    dismissProgressDialog();
                    return;
                }

                Iterable<DataSnapshot> contents = dataSnapshot.getChildren();
                if (contents != null) {
                    Iterator<DataSnapshot> iterator = contents.iterator();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            // Children are deserialized in the snapshot's child order, which is
                            // the order the feed shows.
                            EventContentInfo item = iterator.next().getValue(EventContentInfo.class);
                            eventContents.add(item);
                        }

                    }

                    adapter.notifyDataSetChanged();
                }

                dismissProgressDialog();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

                // A cancelled or denied read shows a generic error toast and leaves the list as it
                // was.
                dismissProgressDialog();
                Toast.makeText(EventActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_event);

        // networkSettings
        networkAutoPlay = CommonUtils.isWifiConnected(this);
        // Settings are captured before the list exists, so the first scroll pass already has them.
        autoPlayMode = AppGlobals.AppPrefs.getAutoPlay(EventActivity.this);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        // The adapter gets eventContents itself, which is why loadEvent only needs
        // notifyDataSetChanged after appending.
        adapter = new EventFeedAdapter(this, eventContents, recyclerView);
        adapter.setListener(new EventFeedAdapter.OnEventClickListener() {
            @Override
            public void onItemClick(int position, EventContentInfo item) {

                // "EXTERNAL_WEB", in any letter case, opens the action value as a URI in an
                // outside viewer and keeps this screen; any other action, including an empty one,
                // is handed to MainActivity.
                String action = item.getActionType();
                String value = item.getActionValue();
                if (!TextUtils.isEmpty(action)) {
                    if ("EXTERNAL_WEB".equals(action.toUpperCase())) {
                        // 외부 URL 호출.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                        startActivity(intent);
                        return;
                    }
                }

                // intent
                Intent intent = new Intent(EventActivity.this, MainActivity.class);
                // CLEAR_TOP reuses an existing MainActivity and removes the activities above it,
                // and finish() then closes this screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("landing", action);
                intent.putExtra("sub_data", value);
                startActivity(intent);
                finish();
            }

            @Override
            public void onMediaClick(EventContentInfo item) {
                // Wraps the item as a one-element "video" list and passes it inside a Bundle under
                // "bundle_data", with an empty "post_idx".
                ShowImageInfo info = new ShowImageInfo();
                info.setType("video");
                info.setCover_img(item.getContentThumb());
                info.setPath(item.getContentUrl());
                ArrayList<ShowImageInfo> items = new ArrayList<>();
                items.add(info);
                Intent intent = new Intent(EventActivity.this, ShowImageActivity.class);
                intent.putExtra("post_idx", "");
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list_data", items);
                intent.putExtra("bundle_data", bundle);

                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);


        Intent intent = getIntent();
        // The "event_key" extra picks which child of "event" is loaded.
        loadEvent(intent.getStringExtra("event_key"));
    }

    @Override
    protected void onDestroy() {
        // Only holders of rows currently on screen have their players released here; a cast
        // failure on a non-video holder is swallowed.
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        for(int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            try {
                ((EventFeedAdapter.VideoViewHolder)holder).releasePlayer();
            } catch (Exception e) {
            }
        }
        if (autoPlayThread != null) {
            // Clearing the queue before quitting stops a pending start from reaching a holder
            // whose player was just released.
            autoPlayHandler.removeCallbacksAndMessages(null);
            autoPlayThread.quit();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops queued starts so none fires while the screen is in the background; the handler is
        // null if no scroll happened yet.
        if (autoPlayHandler != null) autoPlayHandler.removeCallbacksAndMessages(null);
        if(layoutManager == null || recyclerView == null) return;
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        for(int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            try {
                EventFeedAdapter.VideoViewHolder videoHolder = (EventFeedAdapter.VideoViewHolder) holder;
                // Visible holders get setAutoPlay(true) here, and onResume sets it back to false.
                videoHolder.setAutoPlay(true);

                videoHolder.pausePlayer();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            for(int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                try {
                    EventFeedAdapter.VideoViewHolder videoHolder = (EventFeedAdapter.VideoViewHolder) holder;
                    videoHolder.setAutoPlay(false);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        // networkSettings
        networkAutoPlay = CommonUtils.isWifiConnected(EventActivity.this);
        // Re-read because the Wi-Fi state or the preference may have changed while the screen was
        // away.
        autoPlayMode = AppGlobals.AppPrefs.getAutoPlay(EventActivity.this);

        
        // After 300 ms the list scrolls down one pixel and back, a net move of zero that fires
        // onScrolled, so playVisibleItems runs again with the new settings.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollBy(0, 1);
                recyclerView.smoothScrollBy(0, -1);

            }
        }, 300);
    }
    /**
     * Created at construction on the main thread, so the delayed runnable touches the RecyclerView
     * on the UI thread.
     */
    private Handler handler = new Handler();
}
