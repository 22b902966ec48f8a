/*
 * Lays out nine items of fixed spans with a 30-column SpannableGridLayoutManager inside a 300 by
 * 3000 pixel RecyclerView and checks each item's bounds. The adapter writes each position's row
 * and column span into the item's layout params while binding, so the manager places the item by
 * those spans.
 */
package com.britevia.amazer.twowayview.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpannableGridLayoutManagerTest {

    // {rowSpan, colSpan} of the challengers grid: a full-width header, then its cycle of 8 tiles.
    private static final int[][] SPANS = {{15, 30}, {11, 15}, {11, 15}, {8, 10}, {8, 10}, {8, 10}, {16, 20}, {8, 10}, {8, 10}};

    @Test
    public void placesEachItemInTheFirstFreeCellsTopRowFirst() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // With 30 columns across 300 px, each cell is 10 px wide, and the expected heights show
        // rows are 10 px tall as well.
        list.setLayoutManager(new SpannableGridLayoutManager(30));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                // Uses the manager's own default params so the cast in onBindViewHolder succeeds.
                view.setLayoutParams(list.getLayoutManager().generateDefaultLayoutParams());
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                lp.rowSpan = SPANS[position][0];
                lp.colSpan = SPANS[position][1];
            }

            @Override
            public int getItemCount() {
                return SPANS.length;
            }
        });
        // Measure and layout run the manager at once; without them no view holders would exist to
        // look up.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 3000);

        // 10 px cells: {left, top, width, height} of each item.
        int[][] expected = {{0, 0, 300, 150}, {0, 150, 150, 110}, {150, 150, 150, 110}, {0, 260, 100, 80}, {100, 260, 100, 80},
                {200, 260, 100, 80}, {0, 340, 200, 160}, {200, 340, 100, 80}, {200, 420, 100, 80}};
        for (int i = 0; i < expected.length; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("item " + i, expected[i][0] + "," + expected[i][1] + "," + expected[i][2] + "," + expected[i][3],
                    item.getLeft() + "," + item.getTop() + "," + item.getWidth() + "," + item.getHeight());
        }
    }
}
