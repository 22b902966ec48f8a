// Stands in for com.sothree.slidinguppanel.SlidingUpPanelLayout (sothree library)
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The second child is the panel; it shows its top 68dp when collapsed and fills the layout when expanded. State
 * changes reach the listeners at once.
 */
public class SlidingUpPanelLayout extends FrameLayout {
    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private PanelState state = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void setFadeOnClickListener(OnClickListener listener) {
        if (getChildCount() > 0) getChildAt(0).setOnClickListener(listener);
    }

    /**
     * The colour is ignored in this stub, so nothing dims the main child; the library paints this
     * colour over the main child as the panel opens.
     */
    public void setCoveredFadeColor(int color) {
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        // A null or DRAGGING state is dropped silently here, where the library throws
        // IllegalArgumentException.
        if (newState == null || newState == PanelState.DRAGGING || newState == state) return;
        PanelState previous = state;
        state = newState;
        requestLayout();
        View panel = getChildCount() > 1 ? getChildAt(1) : null;
        float offset = newState == PanelState.EXPANDED ? 1f : newState == PanelState.HIDDEN ? -1f : 0f;
        for (PanelSlideListener l : new ArrayList<>(listeners)) {
            l.onPanelSlide(panel, offset);
            l.onPanelStateChanged(panel, previous, newState);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) return;
        View panel = getChildAt(1);
        int collapsed = (int) (68 * getResources().getDisplayMetrics().density);
        int height = bottom - top;
        int shown = state == PanelState.EXPANDED || state == PanelState.ANCHORED ? panel.getMeasuredHeight()
                : state == PanelState.HIDDEN ? 0 : Math.min(collapsed, panel.getMeasuredHeight());
        panel.layout(0, height - shown, right - left, height - shown + panel.getMeasuredHeight());
    }
}
