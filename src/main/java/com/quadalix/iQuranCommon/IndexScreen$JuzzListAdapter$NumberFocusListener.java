/*
 * Recolours a juzz number label as it gains or loses focus: white while focused, black otherwise.
 * Black is also the colour the juzz adapter sets when it binds a row, so a label that loses focus
 * matches a freshly bound one.
 */
package com.quadalix.iQuranCommon;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

import java.util.StringTokenizer;

class IndexScreen$JuzzListAdapter$NumberFocusListener implements OnFocusChangeListener {
	private IndexScreen$JuzzListAdapter adapter;

	IndexScreen$JuzzListAdapter$NumberFocusListener (IndexScreen$JuzzListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onFocusChange(View view, boolean hasFocus) {
		TextView numberView = (TextView) view;
		// The tag holds the one-based juzz number that getView sets, e.g. 1 for the first row.
		int pos = new Integer(numberView.getTag().toString());
		
		String juzzStart = ChapterHelper.getJuzzStart(pos);
		StringTokenizer tok = new StringTokenizer(juzzStart, ":"); 
		int surah = new Integer(tok.nextToken().toString());
		
		if (hasFocus) {
			numberView.setTextColor(Color.WHITE);
		}
		else {
			numberView.setTextColor(Color.BLACK);
		}
		
	}
}
