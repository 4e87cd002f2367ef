/*
 * On a long press of a verse row, selects and scrolls to the tagged verse as the tap listener
 * does, then toggles that verse's bookmark through setOrUnsetBookmarkOnVerse.
 */
package com.quadalix.iQuran;

import android.view.View;

class SurahListAdapterLongClickListener implements View.OnLongClickListener 
{
	final SurahScreen.SurahListAdapter adapter;
	
	SurahListAdapterLongClickListener(SurahScreen.SurahListAdapter a) {
		adapter = a;
	}

	public boolean onLongClick(View v) 
	{
		int thisVerse = new Integer(v.getTag().toString());
        // Returning false for tag 0 leaves the event unconsumed, while returning true below
        // consumes it, so no tap follows the long press.
        if (thisVerse == 0)
        	return false;
        else
        {
        	adapter.thisContext.currSelectedVerse = thisVerse;
        	int position = thisVerse;
        	if ((adapter.thisContext.currSurah == 1) || (adapter.thisContext.currSurah == 9))
        		position -= 1;
        	adapter.thisContext.lstView.setSelection(position);
        	adapter.thisContext.setOrUnsetBookmarkOnVerse(thisVerse);	
            adapter.thisContext.lstView.invalidateViews();
            return true;
        }		
	}		
}
