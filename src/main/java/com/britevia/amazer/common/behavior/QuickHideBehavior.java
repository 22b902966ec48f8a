/*
 * Slides a CoordinatorLayout child out of view while nested content scrolls down and brings it
 * back while the content scrolls up. onNestedPreScroll resets the running total when the direction
 * flips, and onNestedScroll adds to it and acts once the total passes the threshold. A fling the
 * target consumed acts at once. Every move goes through animateTranslation, which informs the
 * listeners and replaces any running animation. visibilityState stops the same move from being
 * restarted on each scroll event.
 */
package com.britevia.amazer.common.behavior;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.britevia.amazer.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class QuickHideBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Called with the child and the target translation before each animation starts, so other
     * views can move along with it.
     */
    public interface RestartAnimationListener {
        void onRestartAnimation(View view, float translationY);
    }

    private int scrollThreshold;
    private int scrollDirection;
    private int accumulatedScroll;
    private ObjectAnimator animator;
    private RestartAnimationListener listener;
    private ArrayList<RestartAnimationListener> listeners = new ArrayList<>();

    public QuickHideBehavior() {}

    public QuickHideBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(new int[] { R.attr.actionBarSize });
        // Half the theme's action bar height: 56 dp at density 3.0 is 168 px, which gives a
        // threshold of 84 px. The no-argument constructor leaves the threshold at 0, so any
        // consumed scroll toggles the child.
        scrollThreshold = styledAttrs.getDimensionPixelSize(0, 0) / 2;
        styledAttrs.recycle();
    }

    /**
     * Returns the absolute translation that takes the child off screen. An app bar moves up by its
     * height, a floating action button moves down by the gap from its top to the parent's bottom,
     * and anything else moves down by its own height.
     */
    private float getHiddenOffset(ViewGroup parent, View child) {
        if (child instanceof AppBarLayout) {
            return -child.getHeight();
        } else if (child instanceof com.google.android.material.floatingactionbutton.FloatingActionButton) {
            return parent.getHeight() - child.getTop();
        } else {
            return child.getHeight();
        }
    }

    /**
     * 1 after a hide, -1 after a show, and 0 before either.
     */
    private int visibilityState;
    private void animateTranslation(View child, float translationY) {

        // Let the listeners follow the same translation.
        if (listener != null) {
            listener.onRestartAnimation(child, translationY);
        }

        for (RestartAnimationListener listener : listeners) {
            listener.onRestartAnimation(child, translationY);
        }

        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        animator =
                ObjectAnimator.ofFloat(child, View.TRANSLATION_Y, translationY).setDuration(250);

        animator.start();
    }

    public void addListener(RestartAnimationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RestartAnimationListener listener) {
        listeners.remove(listener);
    }

    public void setListener(RestartAnimationListener listener) {
        this.listener = listener;
    }

    public void show() {
        show(null, 0);
    }
    /**
     * With a null child, only the state is recorded, as the no-argument show does. A later upward
     * scroll then does not animate, because the state already reads shown.
     */
    public void show(View child,  float translationY) {
        visibilityState = -1;
        if (child != null) {
            animateTranslation(child, translationY);
        }
    }

    public void hide(View child,  float translationY) {
        visibilityState = 1;
        if(child != null) {
            animateTranslation(child, translationY);
        }
    }



    @Override public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                                 View directTargetChild, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }



    @Override public boolean onNestedFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX,
                                           float velocityY, boolean consumed) {
        // A positive velocity hides the child and a negative one shows it. Returning false leaves
        // the fling to the target.
        if (consumed) {
            if (velocityY > 0 && visibilityState != 1) {
                visibilityState = 1;
                animateTranslation(child, getHiddenOffset((ViewGroup) coordinatorLayout, child));
            } else if (velocityY < 0 && visibilityState != -1) {
                visibilityState = -1;
                animateTranslation(child, 0);
            }
        }
        return false;
    }

    @Override public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx,
                                            int dy, int[] consumed) {
        if (dy > 0 && scrollDirection != 1) {
            scrollDirection = 1;
            accumulatedScroll = 0;
        } else if (dy < 0 && scrollDirection != -1) {
            scrollDirection = -1;
            accumulatedScroll = 0;
        }
    }

    @Override public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed,
                                         int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Only the distance the target actually scrolled counts, so dragging past the end of a
        // list adds nothing. With an 84 px threshold, downward steps of 50 and 40 reach 90 and
        // hide the child. The first upward event then resets the total to 0, and the total must
        // fall below -84 before the child shows again.
        accumulatedScroll += dyConsumed;
        if (accumulatedScroll > scrollThreshold && visibilityState != 1) {
            visibilityState = 1;
            animateTranslation(child, getHiddenOffset((ViewGroup) coordinatorLayout, child));
        } else if (accumulatedScroll < -scrollThreshold && visibilityState != -1) {
            visibilityState = -1;
            animateTranslation(child, 0);
        }
    }
}
