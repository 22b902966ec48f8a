package com.britevia.amazer.common;

import android.animation.ValueAnimator;
import android.widget.TextView;

/** Shows an amount of coins with thousands separators, counting up or down from the amount shown. */
public class CoinTextFormatter {

    private static final long DURATION = 500;

    public static void animatePrice(final TextView view, final long price) {
        long start = 0;
        try {
            start = Long.parseLong(view.getText().toString().replace(",", ""));
        } catch (NumberFormatException e) {
        }
        final long from = start;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setText(CommonUtils.formatWithCommas(String.valueOf(from + Math.round((price - from) * animation.getAnimatedFraction()))));
            }
        });
        view.setText(CommonUtils.formatWithCommas(String.valueOf(from)));
        animator.start();
    }
}
