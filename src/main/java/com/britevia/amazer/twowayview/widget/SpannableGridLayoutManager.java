/*
 * Lays out a vertically scrolling RecyclerView as a grid of square cells, placing items in order
 * with a first-fit search over a growing table of taken cells. place records each item's cell
 * rectangle in cells and marks the table. fill reuses recorded rectangles, places new items only
 * until the visible rows are full, and lays out just the items that cross the viewport. scrollY is
 * the only scroll state: onLayoutChildren and scrollVerticallyBy change it, clamp it to the placed
 * content height and then call fill again.
 */
package com.britevia.amazer.twowayview.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical grid of square cells, numColumns across. Each item covers colSpan x rowSpan cells, as
 * its LayoutParams say once it is bound, and goes to the first place, top row first and then left
 * to right, where that many cells are free.
 */
public class SpannableGridLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    /**
     * Spans are read only when an item is first placed after a layout pass starts; values below 1
     * act as 1, and colSpan is capped at the column count.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public int rowSpan = 1;
        public int colSpan = 1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private final int numColumns;
    /**
     * Item i's rectangle is at index i, in cell units, and stays until the next onLayoutChildren.
     */
    private final List<Rect> cells = new ArrayList<>();
    /**
     * Each row has one flag per column, true where a cell is taken; the number of rows sets the
     * content height.
     */
    private final List<boolean[]> taken = new ArrayList<>();
    private int scrollY;

    public SpannableGridLayoutManager(int numColumns) {
        this.numColumns = numColumns;
    }

    /**
     * Cell rectangle (column, row, column + colSpan, row + rowSpan) of the next item.
     */
    Rect place(int rowSpan, int colSpan) {
        // With 3 columns, a first 2x2 item goes to (0,0,2,2), 1x1 items then take column 2 of rows
        // 0 and 1, and the next 1x1 starts row 2 at column 0; a colSpan of 5 becomes 3.
        colSpan = Math.max(1, Math.min(colSpan, numColumns));
        rowSpan = Math.max(1, rowSpan);
        // The row loop has no end condition because rowAt keeps adding empty rows, and a clamped
        // span fits in an empty row, so a free spot is always found.
        for (int row = 0; ; row++) {
            for (int col = 0; col + colSpan <= numColumns; col++) {
                if (isFree(row, col, rowSpan, colSpan)) {
                    for (int r = row; r < row + rowSpan; r++) {
                        for (int c = col; c < col + colSpan; c++) {
                            rowAt(r)[c] = true;
                        }
                    }
                    Rect cell = new Rect(col, row, col + colSpan, row + rowSpan);
                    cells.add(cell);
                    return cell;
                }
            }
        }
    }

    private boolean isFree(int row, int col, int rowSpan, int colSpan) {
        for (int r = row; r < row + rowSpan; r++) {
            for (int c = col; c < col + colSpan; c++) {
                if (rowAt(r)[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean visibleRowsFull(int bottom, int size) {
        // Scans from the first row under scrollY to the last row starting above bottom; rowAt adds
        // empty rows for ones not yet reached, and such a row counts as not full.
        for (int row = Math.max(0, scrollY / size); row * size < bottom; row++) {
            for (boolean cellTaken : rowAt(row)) {
                if (!cellTaken) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean[] rowAt(int row) {
        while (taken.size() <= row) {
            taken.add(new boolean[numColumns]);
        }
        return taken.get(row);
    }

    private int cellSize() {
        // Side of one square cell: 1080 pixels of content width over 3 columns gives 360, and
        // before the view has a width the result is 0.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / numColumns;
    }

    private int contentHeight() {
        return taken.size() * cellSize();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return new LayoutParams(context, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clearing the placement makes every item be placed again from its current spans.
        cells.clear();
        taken.clear();
        fill(recycler, state);
        // If the content is now shorter than the old scroll position allows, scrollY is pulled
        // back and the grid filled again from there; 3 rows of 360 in a 1000-pixel view give a
        // maximum of 80.
        int max = Math.max(0, contentHeight() - getHeight());
        if (scrollY > max) {
            scrollY = max;
            fill(recycler, state);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int before = scrollY;
        scrollY += dy;
        // Filling at the unclamped position first places the rows this scroll reaches, so the
        // clamp below sees their height.
        fill(recycler, state);
        scrollY = Math.max(0, Math.min(scrollY, Math.max(0, contentHeight() - getHeight())));
        fill(recycler, state);
        // The returned distance can be less than dy at either end: from scrollY 0 with dy 200,
        // 1080 pixels of content and a 1000-pixel view, scrollY stops at 80 and 80 is returned.
        return scrollY - before;
    }

    /**
     * Places items until one starts below the visible part and the visible rows are full, then
     * lays out the visible ones.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All children go to scrap first; those not added again are recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int size = cellSize();
        // With no width yet there is no cell size, and nothing is laid out.
        if (size == 0) {
            return;
        }
        int bottom = scrollY + getHeight();
        int count = state.getItemCount();
        for (int i = 0; i < count; i++) {
            Rect cell;
            View view = null;
            if (i < cells.size()) {
                cell = cells.get(i);
            } else {
                // An unplaced item's view has to be fetched to read its spans, so a view exists at
                // this point only for newly placed items.
                view = recycler.getViewForPosition(i);
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                cell = place(lp.rowSpan, lp.colSpan);
            }
            int top = cell.top * size;
            // Placing stops only when a newly placed item starts at or below the viewport and no
            // visible cell is left empty, so a later small item cannot be the one that would fill
            // a visible gap.
            if (view != null && top >= bottom && visibleRowsFull(bottom, size)) {
                recycler.recycleView(view);
                break;
            }
            // Skips items wholly above or below the viewport: with 360-pixel cells, scrollY 400
            // and a 1000-pixel view, a row 0 item ending at 360 is skipped, while a row 1 item
            // spanning 360 to 720 is laid out.
            if (top + cell.height() * size <= scrollY || top >= bottom) {
                if (view != null) {
                    recycler.recycleView(view);
                }
                continue;
            }
            if (view == null) {
                view = recycler.getViewForPosition(i);
            }
            addView(view);
            Rect insets = new Rect();
            calculateItemDecorationsForChild(view, insets);
            // Each view is measured to the exact size of its cells minus the decoration insets, so
            // decorations stay inside the cell rectangle.
            view.measure(View.MeasureSpec.makeMeasureSpec(cell.width() * size - insets.left - insets.right, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(cell.height() * size - insets.top - insets.bottom, View.MeasureSpec.EXACTLY));
            layoutDecorated(view, getPaddingLeft() + cell.left * size, top - scrollY,
                    getPaddingLeft() + cell.right * size, top - scrollY + cell.height() * size);
        }
        // The list is copied because recycling a scrapped view removes it from the scrap list
        // being walked.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollY;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        // Never smaller than the view height, so a short grid reports nothing to scroll.
        return Math.max(contentHeight(), getHeight());
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // An item not placed yet lies below all placed ones, so the scroller heads down; for a
        // placed item the direction depends on whether its top is above the scroll position.
        if (targetPosition >= cells.size()) {
            return new PointF(0, 1);
        }
        return new PointF(0, cells.get(targetPosition).top * cellSize() < scrollY ? -1 : 1);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The scroller asks computeScrollVectorForPosition for a direction until the target view
        // is laid out.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
