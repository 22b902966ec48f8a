/*
 * A ViewPager that asks each child implementing ScrollableView whether it can scroll horizontally
 * by -dx, and uses that answer in place of the default check. When a child answers true, the pager
 * leaves that drag to the child instead of paging.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ViewTouchViewPager extends ViewPager {

    public ViewTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if(v instanceof ScrollableView) {
            return ((ScrollableView) v).canScrollHorizontal(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
