package com.britevia.amazer.ui.parallaxrecyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * List adapter with an optional header row at position 0 that moves at half the scroll speed.
 * Subclasses give the item rows through the three-argument onCreateViewHolder, onBindViewHolder
 * and getItemCount; the positions they get do not count the header. The header row's view type is
 * 2 and item rows default to 1.
 */
public abstract class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private static final float PARALLAX_RATE = 0.5f;

    private FrameLayout headerRow;
    private boolean clipHeader = true;

    /**
     * Subclasses keep and read their own list; it is taken here only to type the adapter.
     */
    public ParallaxRecyclerAdapter(List<T> data) {
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter<T> adapter, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter<T> adapter, int position);

    public abstract int getItemCount(ParallaxRecyclerAdapter<T> adapter);

    /**
     * Puts header in the row at position 0. The row clips the shifted header unless
     * setFooterEnabled(false) was called before.
     */
    public void setHeaderView(View header, RecyclerView recyclerView) {
        headerRow = new FrameLayout(header.getContext());
        headerRow.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerRow.setClipChildren(clipHeader);
        if (header.getParent() instanceof ViewGroup) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        headerRow.addView(header);
        final View shifted = header;
        final FrameLayout row = headerRow;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (row.getParent() == rv) {
                    shifted.setTranslationY(-row.getTop() * PARALLAX_RATE);
                }
            }
        });
        notifyDataSetChanged();
    }

    /**
     * false lets the header draw outside its row while it is shifted. Takes effect from the next
     * setHeaderView.
     */
    public void setFooterEnabled(boolean clip) {
        this.clipHeader = clip;
    }

    public boolean hasHeader() {
        return headerRow != null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER && hasHeader()) {
            return new RecyclerView.ViewHolder(headerRow) { };
        }
        return onCreateViewHolder(parent, this, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (hasHeader()) {
            if (position == 0) {
                return;
            }
            position--;
        }
        onBindViewHolder(holder, this, position);
    }

    @Override
    public int getItemCount() {
        return getItemCount(this) + (hasHeader() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader() && position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_NORMAL;
    }
}
