/*
 * Attaches a HashTagHelper to a TextView and clicks every ClickableColorSpan it adds, checking
 * that each hashtag and mention reports its own text.
 */
package com.britevia.amazer.common;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.text.Spanned;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class HashTagHelperTest {

    @Test
    public void tagsAndMentionsBecomeClickableAndReportTheirText() {
        final List<String> clicked = new ArrayList<>();
        TextView textView = new TextView(RuntimeEnvironment.getApplication());
        textView.setText("hi #tag_1 and @user2!");
        // The underscore passed here counts as part of a tag, so "#tag_1" stays whole. The method
        // reference collects each clicked text.
        HashTagHelper.Builder.create(Color.RED, clicked::add, '_').attachTo(textView);

        Spanned text = (Spanned) textView.getText();
        for (ClickableColorSpan span : text.getSpans(0, text.length(), ClickableColorSpan.class)) {
            span.onClick(textView);
        }
        // A TreeSet sorts and removes duplicates, so the order of the spans does not matter. The
        // "!" is left out of "@user2".
        assertEquals("[#tag_1, @user2]", new TreeSet<>(clicked).toString());
    }
}
