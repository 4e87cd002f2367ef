/*
 * A plain ListView subclass with only the XML-inflation constructor, so it is created from layouts
 * and adds no behaviour of its own.
 */
package com.quadalix.iQuran.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The verse list of the surah screen (fragment_surah, SurahList). Its scroll is observed through
 * the plain ListView listeners the fragment sets.
 */
public class ObservableScrollView extends ListView {

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
