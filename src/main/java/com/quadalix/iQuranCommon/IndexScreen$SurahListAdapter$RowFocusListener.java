/*
 * Highlights a surah row when it gains focus and restores its default look when it loses focus. On
 * focus, the play icon is shown and the number, name and verse-count texts turn white. With Arabic
 * labels, the name's background image switches to the selected variant that ChapterHelper picks.
 */
package com.quadalix.iQuranCommon;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

class IndexScreen$SurahListAdapter$RowFocusListener implements OnFocusChangeListener {
	private IndexScreen$SurahListAdapter adapter;

	IndexScreen$SurahListAdapter$RowFocusListener(IndexScreen$SurahListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onFocusChange(View view, boolean hasFocus) {

    	View rowLayout = view;
    	// The listener sits on the row's frame layout, so the child lookups start from the view
    	// passed in.
    	LinearLayout mainLayout = (LinearLayout) rowLayout.findViewById(R.id.aX);
    	TextView numberView = (TextView) mainLayout.findViewById(R.id.bP);
    	
        TextView nameView = (TextView) mainLayout.findViewById(R.id.bO);
        TextView versesView = (TextView) mainLayout.findViewById(R.id.bN);
    	ImageView playIcon = (ImageView) rowLayout.findViewById(R.id.ab);

        int pos = new Integer(numberView.getTag().toString());

    	if (hasFocus) {
    		playIcon.setVisibility(View.VISIBLE);
    		
    		numberView.setTextColor(Color.WHITE);
    		nameView.setTextColor(Color.WHITE);
    		versesView.setTextColor(Color.WHITE);
    		// The background resource is chosen by the one-based surah number in the number view's
    		// tag. This step is skipped when English names are shown as text instead.
    		if (adapter.screen.showArabicLabels)
    			nameView.setBackgroundResource(ChapterHelper.getSurahSelectedBackground(new Integer(numberView.getTag().toString())));

    	}
    	else {
    		playIcon.setVisibility(View.INVISIBLE);
    		
    		// The brown used here is the same one getView binds, so a row that loses focus looks
    		// freshly bound, with a black name and a hidden play icon.
    		numberView.setTextColor(Color.rgb(132, 105, 57));
    		versesView.setTextColor(Color.rgb(132, 105, 57));
    		nameView.setTextColor(Color.BLACK);
    		if (adapter.screen.showArabicLabels)
    			nameView.setBackgroundResource(ChapterHelper.getSurahBackground(new Integer(numberView.getTag().toString())));
    	}
	}
}
