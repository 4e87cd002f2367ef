/*
 * Gives a whole juzz row container the same focus colouring as the number label: its first child
 * turns white while the row is focused and black otherwise.
 */
package com.quadalix.iQuranCommon;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

import java.util.StringTokenizer;

class IndexScreen$JuzzListAdapter$RowFocusListener implements OnFocusChangeListener {
	private IndexScreen$JuzzListAdapter adapter;

	IndexScreen$JuzzListAdapter$RowFocusListener (IndexScreen$JuzzListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onFocusChange(View view, boolean hasFocus) {
		LinearLayout mainLayout = (LinearLayout) view;
		
		// The adapter attaches this listener to the label's parent layout, so the label must stay
		// that layout's first child or this cast fails.
		TextView numberView = (TextView) mainLayout.getChildAt(0);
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
