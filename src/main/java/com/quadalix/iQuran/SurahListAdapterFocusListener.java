/*
 * Mirrors the tap listener for focus changes: gaining focus on a nonzero tagged verse selects it
 * and scrolls to its row, which is one less in surahs 1 and 9.
 */
package com.quadalix.iQuran;

import android.view.View;

class SurahListAdapterFocusListener implements View.OnFocusChangeListener 
{
	final SurahScreen.SurahListAdapter adapter;
	
	SurahListAdapterFocusListener(SurahScreen.SurahListAdapter a) {
		adapter = a;
	}

	public void onFocusChange(View v, boolean hasFocus) 
	{
		int thisVerse = new Integer(v.getTag().toString());
        if (hasFocus && (thisVerse != 0))
        {
        	adapter.thisContext.currSelectedVerse = thisVerse;
        	int position = thisVerse;
        	if ((adapter.thisContext.currSurah == 1) || (adapter.thisContext.currSurah == 9))
        		position -= 1;
        	adapter.thisContext.lstView.setSelection(position);
        }					
        // This runs on focus loss too, so the rows are redrawn when focus leaves as well as when
        // it arrives.
        adapter.thisContext.lstView.invalidateViews();	
	}		
}
