/*
 * Builds a swipeable stack of card views and turns touches on one of them into stack movement and
 * listener callbacks. setupCards adds each child view to this layout and wraps the views in a
 * CardStack. It attaches a GestureHelper-backed touch listener to the last child, which routes
 * drag, scroll, fling and swipe gestures into onDrag, onScroll and onFling. Those methods move or
 * reset the stack's top card and report direction and distance to the CardListener. The handlers
 * call cardListener with no null check, so setupCallback must run before the first gesture
 * arrives.
 */
package com.alvevik.cardstack;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.britevia.amazer.common.CommonUtils;

import java.util.ArrayList;

import cardstack.CardStack;
import cardstack.GestureGeometry;

public class Card extends RelativeLayout {
    /**
     * Null until setupCards runs; every gesture handler that moves a card goes through it.
     */
    private CardStack cardStack;
    private View.OnTouchListener touchListener;
    private CardListener cardListener;

    /**
     * Passed as the position to onFlingCard; nothing in this class changes it, so it stays 0.
     */
    private int startIndex = 0;
    /**
     * Spacing handed to CardStack in setupCards.
     */
    private int stackOffset = 20;
    /**
     * When false, the touch listener still consumes each event but no longer passes it to the
     * gesture helper, so the cards stop reacting.
     */
    private boolean touchMoveEnabled = true;

    /**
     * Gates only the CardStack movement calls; listener notifications in onScroll and onDrag
     * happen either way.
     */
    private boolean animationEnabled = true;
    /**
     * Fully transparent ARGB value passed to CardStack as its background color.
     */
    private int backgroundColor = Color.parseColor("#00000000");
    private Context context;

    public Card(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * isNotify picks between dragTopCard and dragTopCardSilently and decides whether the listener
     * hears about it. The last two listener arguments are the absolute raw-coordinate deltas, e.g.
     * a gesture from (100,200) to (160,180) reports 60 and 20.
     */
    public void onScroll(boolean isNotify, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float x1 = e1.getRawX();
        float y1 = e1.getRawY();
        float x2 = e2.getRawX();
        float y2 = e2.getRawY();

        int direction = GestureGeometry.getDirection(x1, y1, x2, y2);
        if (animationEnabled) {
            if (isNotify)
                cardStack.dragTopCard(e1, e2, distanceX, distanceY);
            else cardStack.dragTopCardSilently(e1, e2, distanceX, distanceY);
        }
        if (isNotify)
            cardListener.onScrollCard(e1, e2, distanceX, distanceY, direction, Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * The fling goes to the listener only when useScroll is true and canFling agrees, and canFling
     * is not called at all when useScroll is false. Every other case snaps the top card back
     * through resetTopCard.
     */
    public void onFling(boolean useScroll, MotionEvent e1, MotionEvent e2) {
        float x1 = e1.getRawX();
        float y1 = e1.getRawY();
        float x2 = e2.getRawX();
        float y2 = e2.getRawY();

        float distance = GestureGeometry.getDistance(x1, y1, x2, y2);
        int direction = GestureGeometry.getDirection(x1, y1, x2, y2);
        if (useScroll && cardListener.canFling(e1, e2, direction, distance)) {
            if (animationEnabled)
                cardListener.onFlingCard(startIndex, direction, e1, e2);
        } else {
            if (animationEnabled)
                cardStack.resetTopCard(e1, e2);
        }
    }

    /**
     * Moves the card first, then reports onScrollEnd with the straight-line distance from
     * GestureGeometry rather than separate x and y deltas.
     */
    public void onDrag(boolean isNotify, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (animationEnabled) {
            if (isNotify)
                cardStack.dragTopCard(e1, e2, distanceX, distanceY);
            else cardStack.dragTopCardSilently(e1, e2, distanceX, distanceY);
        }

        float x1 = e1.getRawX();
        float y1 = e1.getRawY();
        float x2 = e2.getRawX();
        float y2 = e2.getRawY();
        int direction = GestureGeometry.getDirection(x1, y1, x2, y2);
        float distance = GestureGeometry.getDistance(x1, y1, x2, y2);
        if (isNotify)
            cardListener.onScrollEnd(e1, e2, distanceX, distanceY, direction, distance);
    }

    public void setupCards(ArrayList<View> childList, int alignment, int stackOffset, int viewPagerHeight) {
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Each card gets half of what is left after removing CommonUtils.dpToPx's value for 96 dp
        // from the pager height; if that value is 192 px, a 1000 px pager gives (1000 - 192) / 2 =
        // 404 px cards.
        int cardHeight = (viewPagerHeight - CommonUtils.dpToPx(getContext(), 96.0)) / 2;

        for (View childView : childList) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cardHeight);
            // 0 aligns the cards to the top, 1 to the bottom
            if (alignment == 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = CommonUtils.dpToPx(getContext(), 48.0);
            } else if (alignment == 1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = CommonUtils.dpToPx(getContext(), 48.0);
            }
            this.addView(childView, params);
        }

        // childList must not be empty: the loop would add nothing and get(-1) would throw
        // IndexOutOfBoundsException. Only this last view receives touches.
        View pagerTitle = childList.get(childList.size() - 1);
        // The stack takes the fields' color and offset, not the stackOffset argument.
        this.cardStack = new CardStack(childList, this.backgroundColor, this.stackOffset);
        this.cardStack.initLayout();

        // Every gesture is forwarded with isNotify set to true, so the stack animates and the
        // listener is notified.
        GestureHelper gestureHelper = new GestureHelper(getContext(), new GestureHelper.GestureListener() {
            @Override
            public boolean onDrag(MotionEvent e1, MotionEvent e2, float x, float y) {
                Card.this.onDrag(true, e1, e2, x, y);
                return true;
            }

            @Override
            public boolean onSwipe() {
                cardListener.onCardSwiped();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Card.this.onScroll(true, e1, e2, distanceX, distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2) {
                Card.this.onFling(true, e1, e2);
                return true;
            }

        });
        this.touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true here still consumes the event, so views beneath do not receive it
                // while movement is disabled.
                if (!touchMoveEnabled)
                    return true;

                gestureHelper.onTouch(view, motionEvent);
                return true;
            }
        };
        pagerTitle.setOnTouchListener(touchListener);
    }

    public void setTouchMoveEnable(boolean enabled) {
        this.touchMoveEnabled = enabled;
    }

    public void setupCallback(CardListener cardListener) {
        this.cardListener = cardListener;
    }

    /**
     * Card ignores the booleans returned by onScrollCard and onScrollEnd; it uses only the result
     * of canFling, which decides between onFlingCard and resetting the top card.
     */
    public interface CardListener {
        boolean canFling(MotionEvent e1, MotionEvent e2, int direction, float distance);

        boolean onScrollCard(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, int direction, float distanceXAbs, float distanceYAbs);

        boolean onScrollEnd(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, int direction, float distance);

        void onFlingCard(int position, int direction, MotionEvent e1, MotionEvent e2);

        void onCardSwiped();
    }
}
