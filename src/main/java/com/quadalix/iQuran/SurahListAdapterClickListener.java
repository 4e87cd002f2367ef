/*
 * Handles a tap on a verse row: it records the tagged verse as selected, scrolls the list to it
 * and redraws the rows.
 */
package com.quadalix.iQuran;

import android.view.View;

class SurahListAdapterClickListener implements View.OnClickListener 
{
	final SurahScreen.SurahListAdapter adapter;
	
	SurahListAdapterClickListener(SurahScreen.SurahListAdapter a) {
		adapter = a;
	}

	public void onClick(View view) 
	{
		int thisVerse = new Integer(view.getTag().toString());
        if (thisVerse != 0)
        {
        	adapter.thisContext.currSelectedVerse = thisVerse;
        	// The list row equals the verse number, except in surahs 1 and 9 where it is one less,
        	// so verse 5 there maps to row 4.
        	int position = thisVerse;
        	if ((adapter.thisContext.currSurah == 1) || (adapter.thisContext.currSurah == 9))
        		position -= 1;
        	adapter.thisContext.lstView.setSelection(position);
            adapter.thisContext.lstView.invalidateViews();
        }
	}
	
}
