/*
 * Shows text cut to a set number of lines, ending in an ellipsis and a colored clickable suffix,
 * or, for short text, the full text followed by a "View" link on its own line. setText stores the
 * raw text, clears the measured state and first displays it untrimmed. A one-shot global layout
 * listener then reads the laid-out lines into visibleEnd and redisplays the text through
 * computeDisplayText. The trimmed and viewLinkShown flags persist across passes, so a later
 * layout, made shorter or longer by the inserted suffix, keeps the same presentation.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

public class ReadMoreTextView extends AppCompatTextView {

    private boolean trimEnabled = true;

    private CharSequence collapsedText = "Read More";

    /**
     * Lines kept before trimming; 0 puts the cut at the end of the first line.
     */
    private int trimLines = 2;
    private CharSequence text;
    private BufferType bufferType;
    /**
     * Set once a trimmed text is built; after trimming the layout has at most trimLines lines, so
     * this flag is what keeps computeDisplayText choosing the trimmed form on the next pass.
     */
    private boolean trimmed;
    private ClickableTrimSpan clickSpan;
    /**
     * Character offset just past the last kept line, taken from the layout; -1 means not yet
     * measured, and while it is not positive computeDisplayText returns the raw text.
     */
    private int visibleEnd;
    private int clickableTextColor;
    /**
     * Set when the "View" line is appended, so a two-line layout (the text plus that line) still
     * counts as short.
     */
    private boolean viewLinkShown;

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        clickSpan = new ClickableTrimSpan();

        clickableTextColor = Color.parseColor("#7e7e7e");

        refreshText();
    }

    /**
     * Attaches the shared click span to the last span.length() characters, which is where the
     * caller has just appended the suffix.
     */
    private CharSequence applySpan(SpannableStringBuilder tmp, CharSequence span) {
        tmp.setSpan(clickSpan, tmp.length() - span.length(), tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return tmp;
    }

    private CharSequence computeDisplayText(CharSequence text) {
        if (text != null && visibleEnd > 0) {
            if (trimEnabled) {
                // With trimLines 2, a five-line layout is trimmed and a one-line text gets the
                // "View" link; a two-line text that never had the link falls through both branches
                // and stays as is.
                if (getLayout().getLineCount() > trimLines ||
                        (trimmed && getLayout().getLineCount() <= trimLines)
                        ) {
                    text = buildTrimmedText();
                } else if (getLayout().getLineCount() <= 1 ||
                        viewLinkShown && getLayout().getLineCount() <= 2 ) {
                    text = appendViewLink();
                }
            } else {
                text = getFullText();
            }
        }
        return text;
    }

    /**
     * The listener removes itself on its first callback, so each setText measures one layout only;
     * the pre-Jelly Bean call is the deprecated name of the same removal.
     */
    @SuppressWarnings("deprecation")
    private void observeLayout() {
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = getViewTreeObserver();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
                // visibleEnd must come from the layout of the text just shown before refreshText
                // rebuilds from it.
                updateVisibleEnd();
                refreshText();

            }

        });
    }

    /**
     * With trimLines 2 and four lines the cut is the end of line index 1; with fewer lines it
     * falls back to the first line's end for one line, or for two lines when the "View" line is
     * present, else -1. An exception, such as no layout yet, leaves the previous value.
     */
    private void updateVisibleEnd() {
        try {
            if (trimLines == 0) {
                visibleEnd = getLayout().getLineEnd(0);
            } else if (trimLines > 0 && getLineCount() >= trimLines) {
                visibleEnd = getLayout().getLineEnd(trimLines - 1);
            } else if (getLineCount() == 1) {
                visibleEnd = getLayout().getLineEnd(0);
            } else if (getLineCount() == 2 && viewLinkShown) {
                visibleEnd = getLayout().getLineEnd(0);
            } else {
                visibleEnd = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CharSequence getDisplayableText() {
        return computeDisplayText(text);
    }

    /**
     * super.setText bypasses the override below, which would reset state and register another
     * listener. LinkMovementMethod routes taps to the clickable span; the transparent highlight
     * hides the tint on tap.
     */
    private void refreshText() {
        super.setText(getDisplayableText(), bufferType);
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    private CharSequence buildTrimmedText() {
        // "... " is 4 characters, so with "Read More" translen is 13.
        int translen = 4 + collapsedText.length();
        try {
            boolean containNewLine = false;
            int lastChar = 0;
            // A line break ending the kept lines is counted separately and is the only character
            // dropped if the tail already holds another break.
            if (text.charAt(visibleEnd-1)=='\n' || text.charAt(visibleEnd-1)=='\r') {
                lastChar = 1;
            }

            // Look for a line break in the tail that the suffix would replace.
            for (int i = visibleEnd - 1 - lastChar; i > visibleEnd - translen ; i--) {
                if (i<0) {
                    break;
                }
                char c = text.charAt(i);
                if (c == '\n' || c == '\r') {
                    containNewLine = true;
                }
            }
            // Without a break in the tail, translen characters are removed so the suffix takes
            // their place: visibleEnd 80 gives endIdx 67, plus 13 suffix characters ends at 80
            // again. With a break, the last line is already short, so only lastChar is removed.
            int endIdx = visibleEnd - (containNewLine ? lastChar : translen);
            if (endIdx < 0) {
                endIdx = 0;
            }
            SpannableStringBuilder tmp = new SpannableStringBuilder(text, 0, endIdx);
            tmp = tmp.append("... ").append(collapsedText);
            trimmed = true;
            return applySpan(tmp, collapsedText);
        } catch (Exception e) {
            return text;
        }
    }

    private CharSequence getFullText() {
        return text;
    }

    private CharSequence appendViewLink() {
        viewLinkShown = true;
        String vlink = "View";
        SpannableStringBuilder ssb = new SpannableStringBuilder(text).append("\n").append(vlink);
        return applySpan(ssb, vlink);
    }

    /**
     * The color is read by the span's updateDrawState when the text is next drawn.
     */
    public void setColorClickableText(int color) {
        this.clickableTextColor = color;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        this.bufferType = type;
        visibleEnd = -1;
        trimmed = false;

        observeLayout();
        refreshText();
    }

    /**
     * Unlike setText, this also clears viewLinkShown and keeps the previous bufferType.
     */
    public void setTextWithoutTrim(CharSequence text) {
        this.text = text;
        visibleEnd = -1;
        viewLinkShown = false;
        trimmed = false;

        observeLayout();
        refreshText();
    }

    public void setTrimExpandedText(CharSequence trimExpandedText) {
    }

    public void setTrimCollapsedText(CharSequence trimCollapsedText) {
        this.collapsedText = trimCollapsedText;
    }

    /**
     * Takes effect at the next measurement, which only setText or setTextWithoutTrim starts.
     */
    public void setTrimLines(int trimLines) {
        this.trimLines = trimLines;
    }

    /**
     * Not calling super.updateDrawState draws the suffix in clickableTextColor without the default
     * link underline.
     */
    private class ClickableTrimSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(clickableTextColor);
        }

        @Override
        public void onClick(View widget) {
        }
    }
}
