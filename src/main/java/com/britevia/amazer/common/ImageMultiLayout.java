/*
 * Sets up a RecyclerView with a VirtualLayoutManager and one ImageAdapter made in the constructor;
 * the adapter is given that layout manager, a 2 dp spacing and the MAX_VISIBLE cap. setImages and
 * setItemDelegate only forward to that adapter, so the adapter decides how tiles are laid out and
 * clicked.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.britevia.amazer.data.retrofit.IdolFileInfo;

import java.util.ArrayList;

/** The images of a post as a tiled grid of at most MAX_VISIBLE tiles, through ImageAdapter. */
public class ImageMultiLayout extends RecyclerView {

    private static final int MAX_VISIBLE = 5;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ImageAdapter adapter;

    public ImageMultiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(context);
        setLayoutManager(layoutManager);
        adapter = new ImageAdapter(layoutManager, context, CommonUtils.dpToPx(context, 2.0), MAX_VISIBLE);
        setAdapter(adapter);
    }

    public void setImages(ArrayList<IdolFileInfo> images) {
        // A null list is handed on with a count of 0 instead of failing on size().
        adapter.setItems(images, images == null ? 0 : images.size());
    }

    public void setItemDelegate(OnItemClickListener listener) {
        adapter.setItemClickListener(listener);
    }
}
