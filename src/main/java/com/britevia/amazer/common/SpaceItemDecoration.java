/*
 * Gives every RecyclerView item the same inset on all four sides, so adjacent items end up two
 * spaces apart.
 */
package com.britevia.amazer.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
	private int space;

	public SpaceItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Overwrites whatever the super call set.
		outRect.set(space, space, space, space);
	}
}
