/*
 * Checks how ParallaxRecyclerAdapter puts a header view ahead of its items. An anonymous subclass
 * creates, binds and counts rows from a list of three strings, and a header is set on it. The list
 * is then measured and laid out under Robolectric so that every row has a view holder. The test
 * reads rows by adapter position: the header sits at row 0 inside a FrameLayout, and the items
 * follow one row later.
 */
package com.britevia.amazer.ui.parallaxrecyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParallaxRecyclerAdapterTest {

    @Test
    public void headerTakesRowZeroAndItemsKeepTheirOwnPositions() {
        final List<String> items = Arrays.asList("a", "b", "c");
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        ParallaxRecyclerAdapter<String> adapter = new ParallaxRecyclerAdapter<String>(items) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter<String> adapter, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            // The position given here is the item index, not the adapter position: adapter row 1
            // binds items.get(0), "a", and row 3 binds items.get(2), "c", as the assertions below
            // expect.
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter<String> adapter, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount(ParallaxRecyclerAdapter<String> adapter) {
                return items.size();
            }
        };
        list.setAdapter(adapter);
        View header = new View(list.getContext());
        adapter.setHeaderView(header, list);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 1000);

        // Three items plus one header row give 4.
        assertEquals(4, adapter.getItemCount());
        assertSame(header, ((FrameLayout) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0));
        assertEquals("a", ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString());
        assertEquals("c", ((TextView) list.findViewHolderForAdapterPosition(3).itemView).getText().toString());
    }
}
