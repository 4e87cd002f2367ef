/*
 * A deferred task posted when a row's play button is clicked; it asks the surah adapter to open
 * the surah from verse 1 with playback requested.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;

class IndexScreen$SurahListAdapter$PlayClickListener$OpenRunnable implements Runnable {
	private IndexScreen$SurahListAdapter$PlayClickListener owner;
	private final Context context;
	private final int surah;
	
	IndexScreen$SurahListAdapter$PlayClickListener$OpenRunnable(IndexScreen$SurahListAdapter$PlayClickListener owner, final Context context, final int surah) {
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
		// With playing true, openSurah launches the surah only if the current reciter's audio for
		// it is downloaded.
		IndexScreen$SurahListAdapter.openSurah(owner.adapter, context, surah, 1, true);
	}

}
