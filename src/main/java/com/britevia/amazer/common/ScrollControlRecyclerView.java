/*
 * Turns vertical scrolling into local broadcasts through a handler. Once scrolling in one
 * direction accumulates more than 50 px it broadcasts ACTION_BEHAVIOR_UP for downward scrolling or
 * ACTION_BEHAVIOR_DOWN for upward, and two seconds after scrolling goes idle it broadcasts
 * ACTION_BEHAVIOR_DOWN. Both message kinds are removed before each send, so at most one is queued
 * at a time.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollControlRecyclerView extends RecyclerView {
    /**
     * Direction of the last onScrolled call; a dy of zero counts as not down.
     */
    private boolean scrollingDown;
    /**
     * Signed pixels scrolled since the last direction change.
     */
    private int scrollDistance;
    private ScrollHandler scrollHandler;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the constructing
     * thread; what 0 broadcasts UP, any other value DOWN.
     */
    private class ScrollHandler extends Handler {
        public ScrollHandler() {
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == 0) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.britevia.amazer.ACTION_BEHAVIOR_UP"));

            }
            else {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.britevia.amazer.ACTION_BEHAVIOR_DOWN"));
            }
        }
    }

    public ScrollControlRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scrollHandler = new ScrollHandler();
        initScrollListener();
    }

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Replaces any pending message with what 1, sent 2000 ms later unless a scroll
                // past the threshold removes it first.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollHandler.removeMessages(0);
                    scrollHandler.removeMessages(1);
                    scrollHandler.sendEmptyMessageDelayed(1,2000);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A change of direction restarts the accumulator at zero before this step is
                // added.
                if(dy > 0) {
                    if(!scrollingDown) {
                        scrollDistance = 0;
                    }

                    scrollingDown = true;
                }
                else {
                    if(scrollingDown) {
                        scrollDistance = 0;
                    }

                    scrollingDown = false;
                }

                scrollDistance += dy;

                // Two downward steps of 30 px give 60 > 50 and send what 0; the accumulator is not
                // reset here, so each further step in the same direction sends again.
                if (Math.abs(scrollDistance) > 50) {
                    scrollHandler.removeMessages(0);
                    scrollHandler.removeMessages(1);
                    scrollHandler.sendEmptyMessage(scrollingDown ? 0 : 1);
                }
            }
        });
    }

    public void setScrollLocked(boolean locked) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }
}
