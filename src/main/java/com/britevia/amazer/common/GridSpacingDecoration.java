/*
 * Computes per-item offsets for a grid RecyclerView so that every column ends up the same width
 * while neighbouring cells are separated by the given spacing. getItemOffsets finds each item's
 * column from its adapter position. Outer columns get a one-sided padding, and inner columns get a
 * mix of that padding and half the spacing. The startOfRow flag carries over from one call to the
 * next, so the choice for the second column depends on items being measured left to right within a
 * row.
 */
package com.britevia.amazer.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;
    private boolean startOfRow = false;
    private boolean includeEdge = false;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: width 1080, spacing 30 and spanCount 3 leave 1020 px for content, 340 per
        // column, and a padding of 360 - 340 = 20. The three cells then take 0+20, 10+10 and 20+0,
        // so each loses 20 px and each gap totals 30.
        float totalSpacing = (float) parent.getWidth() - (float) spacing * (spanCount - 1);
        int quotient = (int) (totalSpacing / spanCount);
        int sprialPadding = parent.getWidth() / spanCount - quotient;
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

        // With includeEdge the adapter's first item is treated as a header and becomes position
        // -1, and the first grid row then gets top spacing like every other row.
        if (includeEdge) {
            position--; // Disregard header
        }

        if (position < spanCount && !includeEdge) {
            outRect.top = 0;
        } else {
            outRect.top = spacing;
        }

        // Left/right margins
        if (position % spanCount == 0) { // Leftmost column
            outRect.left = 0;

            // Right
            outRect.right = sprialPadding;
            startOfRow = true;
        } else if ((position + 1) % spanCount == 0) { // Rightmost column
            startOfRow = false;

            // Right
            outRect.right = 0;
            outRect.left = sprialPadding;
        } else if (startOfRow) { // Start of row?
            startOfRow = false; // Turn off in-case this is the last view in this row

            // Left
            outRect.left = spacing - sprialPadding;

            if ((position + 2) % spanCount == 0) { // Second from the end
                outRect.right = spacing - sprialPadding;
            } else {
                outRect.right = spacing / 2;
            }
        } else if ((position + 2) % spanCount == 0) { // Second from the end
            startOfRow = false; // Turn off for end of row

            // Left
            outRect.left = spacing / 2;

            // Right
            outRect.right = spacing - sprialPadding;
        } else { // Interior cell
            startOfRow = false;

            // Left
            outRect.left = spacing / 2;

            // Right
            outRect.right = spacing / 2;
        }

        outRect.bottom = 0;

        // A negative position, such as the shifted header, gets no offsets at all.
        if (position < 0) {
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
