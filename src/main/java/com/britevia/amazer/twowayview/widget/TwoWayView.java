package com.britevia.amazer.twowayview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;

/**
 * RecyclerView whose layout manager comes from its XML: app:twowayview_numColumns="N" gives a
 * SpannableGridLayoutManager of N columns.
 */
public class TwoWayView extends RecyclerView {

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoWayView);
        int numColumns = a.getInt(R.styleable.TwoWayView_twowayview_numColumns, 0);
        a.recycle();
        if (numColumns > 0) {
            setLayoutManager(new SpannableGridLayoutManager(numColumns));
        }
    }

    /**
     * Adapter position of the last child shown, or -1 when none is.
     */
    public int getLastVisiblePosition() {
        int last = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            last = Math.max(last, getChildAdapterPosition(getChildAt(i)));
        }
        return last;
    }
}
