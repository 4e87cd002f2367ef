/*
 * Opens a surah when its row is clicked, unless the touch release has already posted the same
 * open.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

class IndexScreen$SurahListAdapter$RowClickListener implements OnClickListener {

	final IndexScreen$SurahListAdapter adapter;
	IndexScreen$SurahListAdapter$RowClickListener(IndexScreen$SurahListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {

    	// RowTouchListener sets this flag on the ACTION_UP that precedes this click when it posts
    	// its own open, so skipping here avoids launching the surah twice.
    	if (adapter.screen.audioDownloadPending)
    		// Do nothing....
    		;
    	else {
    		int pos = new Integer(v.getTag().toString());
    		
			final Context context=v.getContext();
			final int surah = pos;

			IndexScreen.handler.post(new IndexScreen$SurahListAdapter$RowClickListener$OpenRunnable(this, context, surah));
    	}
    	// Cleared after every click so that the next click opens normally.
    	adapter.screen.audioDownloadPending = false;
	}
}
