/*
 * Base fragment for tab pages that hold a recycler list, keeping its layout manager, a
 * scroll-lockable view and paging flags. A MyPageFragment set as listener owns the selected tab:
 * this page compares its own currentPosition with that tab and can also report a new one.
 * Subclasses are expected to assign scrollView and layoutManager, since these helpers do nothing
 * while those fields are null.
 */
package com.britevia.amazer.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.common.ScrollControlRecyclerView;

public class RecyclerListFragment extends BaseApiFragment {
    protected ScrollControlRecyclerView scrollView;
    protected RecyclerView.LayoutManager layoutManager;
    protected int spanCount;
    protected MyPageFragment listener;
    protected String key;
    protected boolean hasMore;

    /**
     * Stays -1 until setCurrentPosition is called.
     */
    protected int currentPosition = -1;

    protected int findLastVisiblePosition() {
        if (layoutManager == null) return -1;
        int lastVisiblePosition = -1;
        // GridLayoutManager is a LinearLayoutManager, so both branches call the same method; any
        // other layout manager gives -1.
        if (layoutManager instanceof GridLayoutManager) {
            lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        return lastVisiblePosition;
    }

    protected boolean isAtCurrentPosition() {
        if (listener == null) return false;
        // Returns false when no listener is set, so a page without one never counts as the current
        // tab.
        return listener.getCurrentTab() == currentPosition;
    }

    protected void scrollToTop() {
        if (layoutManager != null) layoutManager.scrollToPosition(0);
    }

    protected void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    protected void setScrollEnabled(boolean enabled) {
        // The flag is passed to setScrollLocked as is.
        if (scrollView != null) scrollView.setScrollLocked(enabled);
    }

    protected void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    protected void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    protected void setListener(MyPageFragment listener) {
        this.listener = listener;
    }

    protected void notifyListenerPosition(int position) {
        // Does nothing until setListener has been called.
        if (listener != null) listener.setCurrentTab(position);
    }

    protected void setKey(String key) {
        this.key = key;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
