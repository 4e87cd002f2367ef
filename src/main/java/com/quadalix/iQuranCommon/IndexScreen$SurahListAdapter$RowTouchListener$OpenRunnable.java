/*
 * A deferred task posted by the surah row's touch listener on release; it opens the surah at verse
 * 1.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;

class IndexScreen$SurahListAdapter$RowTouchListener$OpenRunnable implements Runnable {
	private IndexScreen$SurahListAdapter$RowTouchListener owner;
	private final Context context;
	private final int surah;
	
IndexScreen$SurahListAdapter$RowTouchListener$OpenRunnable(IndexScreen$SurahListAdapter$RowTouchListener owner, final Context context, final int surah) {
	this.owner = owner;
	this.context = context;
	this.surah = surah;
}

/*
 * (non-Javadoc)
 * 
 * @see java.lang.Runnable#run()
 */
public void run() {
	// Because playing is false, openSurah starts SurahScreen without checking for downloaded
	// audio.
	IndexScreen$SurahListAdapter.openSurah(owner.adapter, context, surah, 1, false);
}

}
