/*
 * Handles clicks on a row's play button by reading the surah number from the button's tag and
 * posting the open to the index screen's handler.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

class IndexScreen$SurahListAdapter$PlayClickListener implements OnClickListener {
	final IndexScreen$SurahListAdapter adapter;
	IndexScreen$SurahListAdapter$PlayClickListener(IndexScreen$SurahListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {

		// The tag is the one-based surah number, e.g. 1 for row position 0.
		int pos = new Integer(v.getTag().toString());
		final Context context=v.getContext();
		final int surah = pos;

		IndexScreen.handler.post(new IndexScreen$SurahListAdapter$PlayClickListener$OpenRunnable(this, context, surah));

	}
}
