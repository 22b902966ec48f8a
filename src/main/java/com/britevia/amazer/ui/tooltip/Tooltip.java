/*
 * Shows a dark text bubble in a PopupWindow dropped below an anchor view. TooltipBuilder only
 * collects settings. create hands them to TooltipView, whose constructor builds the content (an
 * optional triangle arrow above the text) and a touch interceptor driven by the builder's Fade.
 * show posts the display after showDelayMs; once the bubble is shown, it records shownAt, can dim
 * behind, can start the bobbing animation and schedules hide after closeAfterMs. hide clears every
 * pending message on the view's handler, so it also cancels a show that has not run yet.
 */
package com.britevia.amazer.ui.tooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * Text bubble below a view, its arrow pointing up at it. Built with a TooltipBuilder and shown with
 * TooltipView.show().
 */
public final class Tooltip {

    /**
     * Only the nested types and the create factory are used; the class is never instantiated.
     */
    private Tooltip() {
    }

    public enum Position { BOTTOM }

    /**
     * Floating animation: the bubble bobs up and down while shown.
     */
    public enum Gravity { DEFAULT }

    /**
     * Builds the views at once; nothing appears until show is called on the result.
     */
    public static TooltipView create(Context context, TooltipBuilder builder) {
        return new TooltipView(context, builder);
    }

    /**
     * Which touches close the bubble: inside it and outside it.
     */
    public static class Fade {
        /**
         * The close flags decide whether a touch hides the bubble; the consume flags are returned
         * by the popup's touch interceptor, telling the popup whether the touch was handled.
         */
        private boolean closeInside;
        private boolean consumeInside;
        private boolean closeOutside;
        private boolean consumeOutside;

        public Fade insidePolicy(boolean close, boolean consume) {
            closeInside = close;
            consumeInside = consume;
            return this;
        }

        /**
         * closeOutside also sets whether the popup receives touches outside itself at all.
         */
        public Fade outsidePolicy(boolean close, boolean consume) {
            closeOutside = close;
            consumeOutside = consume;
            return this;
        }
    }

    /**
     * Mutable settings holder: every setter and build return the same object. TooltipView reads
     * the delays, anchor, overlay, floating and Fade at show or touch time, so later changes to
     * these still apply, while text, style, width, arrow and outside touchability are read once in
     * its constructor.
     */
    public static class TooltipBuilder {
        private View anchor;
        private Fade fade = new Fade();
        /**
         * Zero or less leaves the bubble up until hide is called or a touch closes it.
         */
        private long closeAfterMs;
        /**
         * Time after display during which touches cannot close the bubble; they are still consumed
         * as the Fade says.
         */
        private long activateDelayMs;
        private long showDelayMs;
        private CharSequence text;
        private int maxWidth;
        private boolean arrow;
        private boolean overlay;
        private int styleId;
        /**
         * Non-null turns on the bobbing animation; DEFAULT is its only value.
         */
        private Gravity floating;

        /**
         * id names the tooltip for the caller; nothing here looks it up.
         */
        public TooltipBuilder(int id) {
        }

        public TooltipBuilder anchor(View view, Position position) {
            this.anchor = view;
            return this;
        }

        public TooltipBuilder closePolicy(Fade fade, long closeAfterMs) {
            this.fade = fade;
            this.closeAfterMs = closeAfterMs;
            return this;
        }

        public TooltipBuilder activateDelay(long ms) {
            this.activateDelayMs = ms;
            return this;
        }

        public TooltipBuilder showDelay(long ms) {
            this.showDelayMs = ms;
            return this;
        }

        public TooltipBuilder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public TooltipBuilder maxWidth(int px) {
            this.maxWidth = px;
            return this;
        }

        public TooltipBuilder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        public TooltipBuilder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public TooltipBuilder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public TooltipBuilder floatingAnimation(Gravity gravity) {
            this.floating = gravity;
            return this;
        }

        public TooltipBuilder build() {
            return this;
        }
    }

    /**
     * Shows after the show delay and hides after the close time (0: stays). Touches close it as its
     * Fade says, but only once the activate delay has passed; the overlay dims the screen behind.
     */
    public static class TooltipView {
        private final TooltipBuilder builder;
        private final PopupWindow popup;
        private final LinearLayout content;
        /**
         * A main-looper handler carries both the delayed show and the auto-close, which lets hide
         * drop both with one call.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Wall-clock time of the last display, compared with activateDelayMs in the touch
         * interceptor; 0 before the first show.
         */
        private long shownAt;
        private ObjectAnimator bob;

        TooltipView(Context context, final TooltipBuilder builder) {
            this.builder = builder;
            float density = context.getResources().getDisplayMetrics().density;
            TextView textView = new TextView(context);
            // Same colour as the arrow, so arrow and text read as one shape.
            textView.setBackgroundColor(0xEE222222);
            textView.setTextColor(0xFFFFFFFF);
            if (builder.styleId != 0) {
                TextViewCompat.setTextAppearance(textView, builder.styleId);
            }
            textView.setText(builder.text);
            // A maxWidth of zero or less leaves the TextView's default width limits.
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            int pad = (int) (10 * density);
            textView.setPadding(pad, pad, pad, pad);
            content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            // The arrow comes first in the vertical layout, centred above the text, so it points
            // up at the anchor.
            if (builder.arrow) {
                int size = (int) (8 * density);
                // Triangle in a size by size box with its base along the bottom and its apex at
                // top centre; at density 2, size 16 gives (0,16), (16,16) and (8,0).
                Path path = new Path();
                path.moveTo(0, size);
                path.lineTo(size, size);
                path.lineTo(size / 2f, 0);
                path.close();
                ShapeDrawable triangle = new ShapeDrawable(new PathShape(path, size, size));
                triangle.getPaint().setColor(0xEE222222);
                View arrowView = new View(context);
                arrowView.setBackground(triangle);
                content.addView(arrowView, new LinearLayout.LayoutParams(size, size));
            }
            content.addView(textView);
            popup = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Outside touches reach the interceptor as ACTION_OUTSIDE only when this is on, so it
            // follows closeOutside.
            popup.setOutsideTouchable(builder.fade.closeOutside);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the first contact of a touch decides; moves and lifts pass through
                    // unconsumed.
                    if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_OUTSIDE) {
                        return false;
                    }
                    boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE;
                    // E.g. activateDelayMs 1000 and a tap 400 ms after display: the touch is
                    // consumed as the Fade says, but the bubble stays.
                    boolean active = System.currentTimeMillis() - shownAt >= builder.activateDelayMs;
                    if (active && (outside ? builder.fade.closeOutside : builder.fade.closeInside)) {
                        hide();
                    }
                    return outside ? builder.fade.consumeOutside : builder.fade.consumeInside;
                }
            });
        }

        public void show() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View anchor = builder.anchor;
                    // Without an anchor attached to a window there is no token to show the popup
                    // against, so the show is dropped.
                    if (anchor == null || anchor.getWindowToken() == null) {
                        return;
                    }
                    // Measured unconstrained so the centring below can use the bubble's natural
                    // width before it is shown.
                    content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    // Centres the bubble under the anchor: an anchor 200 px wide and a bubble 120
                    // px wide give x = 40; a wider bubble gives a negative x and extends left.
                    int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
                    popup.showAsDropDown(anchor, x, 0);
                    shownAt = System.currentTimeMillis();
                    if (builder.overlay) {
                        // The popup's root view carries WindowManager params; they are changed in
                        // place and pushed back with updateViewLayout to dim the screen behind by
                        // 30 %.
                        View root = popup.getContentView().getRootView();
                        if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
                            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                            params.dimAmount = 0.3f;
                            ((WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(root, params);
                        }
                    }
                    if (builder.floating != null) {
                        // Moves the content down 4 dp and back, 600 ms each way, until hide
                        // cancels it.
                        bob = ObjectAnimator.ofFloat(content, "translationY", 0, 4 * anchor.getResources().getDisplayMetrics().density);
                        bob.setDuration(600);
                        bob.setRepeatCount(ValueAnimator.INFINITE);
                        bob.setRepeatMode(ValueAnimator.REVERSE);
                        bob.start();
                    }
                    if (builder.closeAfterMs > 0) {
                        // Posted only once the bubble is on screen, so the countdown starts at
                        // display, not at the show call.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hide();
                            }
                        }, builder.closeAfterMs);
                    }
                }
            }, builder.showDelayMs);
        }

        public void hide() {
            // A null token removes every callback and message on this handler, both a pending show
            // and the auto-close.
            handler.removeCallbacksAndMessages(null);
            if (bob != null) {
                bob.cancel();
                bob = null;
            }
            // Checking isShowing lets hide run before show or twice in a row.
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
    }
}
