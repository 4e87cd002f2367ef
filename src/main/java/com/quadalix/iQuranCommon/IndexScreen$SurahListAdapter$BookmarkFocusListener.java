/*
 * Colours a bookmark button's text white while it has focus and black when it loses focus; black
 * is also the colour getView binds.
 */
package com.quadalix.iQuranCommon;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;

class IndexScreen$SurahListAdapter$BookmarkFocusListener implements OnFocusChangeListener {
	private IndexScreen$SurahListAdapter adapter;
	IndexScreen$SurahListAdapter$BookmarkFocusListener(IndexScreen$SurahListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onFocusChange(View view, boolean hasFocus) {

    	if (hasFocus) {
    		((Button) view).setTextColor(Color.WHITE);
    	}
    	else {
    		((Button) view).setTextColor(Color.BLACK);
    	}

	}
}
