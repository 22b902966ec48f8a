/*
 * setViewPager builds one equal-width TextView tab per adapter page, and dispatchDraw paints
 * dividers, the indicator and the optional dot over those tabs. A page-change listener copies the
 * pager's position and offset into fields and invalidates, so the indicator moves on every frame
 * of a swipe. setViewPager must be called once the pager has its adapter, because the tabs are
 * built from it only then. Paint setters only repaint; setTextColor also restyles existing tabs
 * and is remembered for tabs built later.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One tab per page of a ViewPager, titled by the adapter's page titles. An indicator line under
 * the tabs follows the swipe, thin dividers separate the tabs, and a dot can mark the last tab.
 * A tab tap opens its page and, when a tracking value is set, logs videopop_action_tab1, _tab2...
 * with it.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ViewPager pager;
    private int textColor = Color.BLACK;
    private int indicatorHeight;
    private int position;
    private float positionOffset;
    private boolean dotVisible;
    private String tracking;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        indicatorPaint.setColor(Color.BLACK);
        dividerPaint.setColor(0x1A000000);
        dotPaint.setColor(Color.RED);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                PagerSlidingTabStrip.this.position = position;
                PagerSlidingTabStrip.this.positionOffset = positionOffset;
                invalidate();
            }
        });
        // Starts the indicator on the pager's current page before any scroll callback has arrived.
        position = pager.getCurrentItem();
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter the loop makes no tabs, and dispatchDraw then stops at its child-count
        // check.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(textColor);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
            // The loop index is copied into a final local so each click listener keeps its own
            // tab's page.
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(page);
                    if (tracking != null) {
                        // Logging happens only when setTracking gave a non-null value; the page
                        // switch happens either way.
                        AnalyticsHelper.getInstance(getContext()).logEventWithValue("videopop_action_tab" + (page + 1), tracking);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip's width.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setDotVisible(boolean visible) {
        dotVisible = visible;
        invalidate();
    }

    public void setTracking(String tracking) {
        this.tracking = tracking;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // A divider goes at the left edge of every tab except the first, one density unit wide and
        // covering the middle half of the height.
        for (int i = 1; i < count; i++) {
            float x = getChildAt(i).getLeft();
            canvas.drawRect(x, getHeight() * 0.25f, x + density, getHeight() * 0.75f, dividerPaint);
        }
        // The indicator spans the current tab and, during a swipe, slides toward the next: with
        // tabs at 0–100 and 100–200 and offset 0.5, it runs from 50 to 150.
        View tab = getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        // The last page has no next tab, so there the indicator stays on its own tab.
        if (positionOffset > 0 && position + 1 < count) {
            View next = getChildAt(position + 1);
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        if (dotVisible) {
            View last = getChildAt(count - 1);
            // The dot sits 12 dp in from the last tab's top-right corner and has a 3 dp radius.
            canvas.drawCircle(last.getRight() - 12 * density, last.getTop() + 12 * density, 3 * density, dotPaint);
        }
    }
}
