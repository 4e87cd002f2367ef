/*
 * Subclass of the bookmark verse view with no behaviour of its own; it draws and measures exactly
 * as its parent does.
 */
package com.quadalix.iQuran.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class SearchVerseCanvas extends BookmarkVerseCanvas {
    public SearchVerseCanvas(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SearchVerseCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
