package com.britevia.amazer.common;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/** A coloured span, without underline, that hands the text it covers to its listener on a click. */
public class ClickableColorSpan extends ClickableSpan {

    public interface OnSpanClickListener {
        void onHashTagClicked(String hashTag);
    }

    private final int color;
    private final OnSpanClickListener listener;

    public ClickableColorSpan(int color, OnSpanClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        CharSequence text = ((TextView) widget).getText();
        Spanned spanned = (Spanned) text;
        listener.onHashTagClicked(text.subSequence(spanned.getSpanStart(this), spanned.getSpanEnd(this)).toString());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
