/*
 * Colours hashtags and mentions in one TextView and makes them clickable when a click listener is
 * given. attachTo installs a text watcher, and each time the text changes the watcher removes
 * every character-style span and scans the text again. A tag starts at '#' or '@' and runs over
 * letters, digits and any extra characters given. An optional prefix at the start of the text gets
 * a fixed colour instead. Clicks on tag spans come back through onHashTagClicked and go on to the
 * caller's listener.
 */
package com.britevia.amazer.common;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class HashTagHelper implements ClickableColorSpan.OnSpanClickListener {

    private OnHashTagClickListener clickListener;
    private int defaultColor, clickColor;
    private final List<Character> extraChars;
    private String prefix;
    private TextView textView;

    @Override
    public void onHashTagClicked(String hashTag) {
        // Reached only from ClickableColorSpan instances, which are created only when
        // clickListener is non-null.
        clickListener.onHashTagClicked(hashTag);
    }

    public static final class Builder {
        public static HashTagHelper create(int clickColor, OnHashTagClickListener clickListener,
                                           final char... extraChars) {
            return new HashTagHelper(clickColor, clickListener, extraChars);
        }
    }

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }


    /**
     * Each helper serves one TextView; a second call throws. The text is reset as SPANNABLE so
     * that later casts of getText() to Spannable succeed. The movement method is what lets
     * clickable spans receive taps.
     */
    public void attachTo(TextView textView) {
        if (this.textView != null) {
            throw new RuntimeException("TextView is not null. You need to create a unique HashTagHelper for every TextView");
        }

        this.textView = textView;
        this.textView.addTextChangedListener(watcher);
        this.textView.setText(this.textView.getText(), TextView.BufferType.SPANNABLE);
        if (clickListener != null) {
            this.textView.setMovementMethod(LinkMovementMethod.getInstance());
            this.textView.setHighlightColor(Color.TRANSPARENT);
        }

        this.highlightTags(this.textView.getText());
    }

    private final TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Empty text is skipped, so its spans are not cleared or rescanned.
            if (sequence.length() > 0) {
                clearSpans(sequence);
            }
        }


        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private void clearSpans(CharSequence sequence) {
        final Spannable spannable = (Spannable) this.textView.getText();
        // Removes every CharacterStyle span, including ones not added by this helper, before
        // highlighting again.
        final CharacterStyle spans[] = spannable.getSpans(0, sequence.length(), CharacterStyle.class);
        for (CharacterStyle span : spans) {
            spannable.removeSpan(span);
        }
        this.highlightTags(sequence);
    }

    /**
     * The default colour is fixed and is used only for the prefix; clickColor is used for every
     * tag. A null extraChars array leaves the list empty.
     */
    private HashTagHelper(int clickColor, OnHashTagClickListener clickListener, final char... extraChars) {
        this.defaultColor = Color.parseColor("#4DABAA");
        this.clickColor = clickColor;
        this.clickListener = clickListener;
        this.extraChars = new ArrayList<>();
        if (extraChars != null) {
            for (final char c : extraChars) {
                this.extraChars.add(c);
            }
        }
    }

    public void setPrefix(String prefix){
        this.prefix = prefix;
    }

    /**
     * The loop stops before the last character, so a sign at the very end is not made a tag. With
     * '_' as an extra character, "hi #cat_1 x" gives a span from 3 to 9, covering "#cat_1".
     */
    private void highlightTags(CharSequence sequence) {
        int start = 0;
        int end;
        boolean inWord = false;

        // a matching prefix is coloured and disables tag highlighting
        if(prefix != null && sequence.toString().startsWith(prefix)){
            inWord = true;
            applyDefaultSpan(0, prefix.length());
            start = prefix.length();
        }

        int i = start;
        while (i < sequence.length() - 1) {

            final char currentChar = sequence.charAt(i);
            if ((currentChar == '@' || currentChar == '#') && !inWord) {
                end = findTagEnd(sequence, i);
                applyClickableSpan(i, end);
                i = end;
            } else {
                i++;
            }

        }

    }

    /**
     * Returns the index of the first character that cannot be part of the tag, or the text length
     * when the tag runs to the end.
     */
    private int findTagEnd(final CharSequence sequence, int start) {
        for (int i = start + 1; i < sequence.length(); i++) {
            final char c = sequence.charAt(i);
            if (Character.isLetterOrDigit(c) || this.extraChars.contains(c)) {
                continue;
            }
            return i;
        }
        return sequence.length();
    }

    private void applyClickableSpan(final int start, final int end) {
        final Spannable spannable = (Spannable) this.textView.getText();
        final Object span;
        if (this.clickListener != null) {
            span = new ClickableColorSpan(this.clickColor, this);
        } else {
            span = new ForegroundColorSpan(this.clickColor);
        }

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span.
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void applyDefaultSpan(final int start, final int end) {
        final Spannable spannable = (Spannable) this.textView.getText();
        spannable.setSpan(new ForegroundColorSpan(defaultColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
