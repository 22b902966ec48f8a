/*
 * Holds a caller-supplied list of card views and works on it in place. initLayout resets every
 * card's colour, offset and rotation. dragTopCard moves the last card by the raw distance between
 * the press event and the current event. resetTopCard animates that card back to rest. The list
 * must not be empty when dragTopCard or resetTopCard is called.
 */
package cardstack;

import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Lays the cards over each other, each lower card stackOffset px further down, and moves the top
 * card (the last one) with the finger.
 */
public class CardStack {

    private static final float MAX_ROTATION = 15f;

    private final List<View> cards;
    private final int backgroundColor;
    private final int stackOffset;

    public CardStack(List<View> cards, int backgroundColor, int stackOffset) {
        this.cards = cards;
        this.backgroundColor = backgroundColor;
        this.stackOffset = stackOffset;
    }

    public void initLayout() {
        int top = cards.size() - 1;
        for (int i = 0; i <= top; i++) {
            View card = cards.get(i);
            card.setBackgroundColor(backgroundColor);
            card.setTranslationX(0);
            // For example, with 3 cards and an offset of 20, index 0 sits at 40, index 1 at 20 and
            // the top card at 0.
            card.setTranslationY((top - i) * stackOffset);
            card.setRotation(0);
        }
    }

    public void dragTopCard(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        View card = cards.get(cards.size() - 1);
        float dx = e2.getRawX() - e1.getRawX();
        card.setTranslationX(dx);
        card.setTranslationY(e2.getRawY() - e1.getRawY());
        // The width is at least 1 to avoid dividing by zero before layout. With a width of 400, dx
        // 200 gives a ratio of 0.5 and 7.5 degrees; beyond ±400 the tilt clamps at ±15.
        float width = Math.max(1, card.getWidth());
        card.setRotation(MAX_ROTATION * Math.max(-1f, Math.min(1f, dx / width)));
    }

    public void dragTopCardSilently(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        dragTopCard(e1, e2, distanceX, distanceY);
    }

    public void resetTopCard(MotionEvent e1, MotionEvent e2) {
        // Both events are ignored; the top card always animates back to no offset and no rotation.
        cards.get(cards.size() - 1).animate().translationX(0).translationY(0).rotation(0).setDuration(250).start();
    }
}
