// Stands in for com.greenfrvr.hashtagview.HashtagView (hashtag-view)
package com.greenfrvr.hashtagview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The code never gives it tags, so it stays an empty row and its tag listeners are never called.
 */
public class HashtagView extends LinearLayout {
    public interface TagsClickListener {
        void onItemClicked(Object item);
    }

    public HashtagView(Context context) {
        super(context);
    }

    public HashtagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypeface(Typeface typeface) {
    }

    public void addOnTagClickListener(TagsClickListener listener) {
    }
}
