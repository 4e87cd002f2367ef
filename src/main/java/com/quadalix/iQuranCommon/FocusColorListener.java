/*
 * Focus handler for the hezb buttons that sets the button's text to black whenever focus is gained
 * or lost.
 */
package com.quadalix.iQuranCommon;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

import java.util.StringTokenizer;

class FocusColorListener implements View.OnFocusChangeListener
{
	private HezbListAdapter adapter;

    FocusColorListener(HezbListAdapter ad) {
		this.adapter = ad;
	}

	@Override
	public void onFocusChange(
			View v, 
			boolean hasFocus
			)
	{
		// The tag must be the integer position set in HezbListAdapter.getView. A non-numeric tag
		// throws NumberFormatException.
		int text_to_highlight = new Integer(v.getTag().toString());
		String value = ChapterHelper.getHezbLocation(text_to_highlight);

		StringTokenizer tokenizer = new StringTokenizer(value,":");		
		int the_surah = new Integer(tokenizer.nextToken().toString()).intValue();
		
		((Button)v).setTextColor(Color.BLACK);	
	}
}
