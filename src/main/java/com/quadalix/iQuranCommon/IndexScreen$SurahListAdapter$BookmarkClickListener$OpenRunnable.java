/*
 * A deferred task, posted to the index screen's handler, that opens a bookmarked surah at its
 * verse with playback off through the surah adapter's openSurah.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;

class IndexScreen$SurahListAdapter$BookmarkClickListener$OpenRunnable implements Runnable {
	private IndexScreen$SurahListAdapter$BookmarkClickListener owner;
	private final Context context;
	private final int surah;
	private final int verse;
	
	IndexScreen$SurahListAdapter$BookmarkClickListener$OpenRunnable(IndexScreen$SurahListAdapter$BookmarkClickListener owner, final Context context, final int surah, final int verse) {
		this.owner = owner;
		this.context = context;
		this.surah = surah;
		this.verse = verse;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Because playing is false, openSurah skips the download check and starts SurahScreen
		// directly.
		IndexScreen$SurahListAdapter.openSurah(owner.adapter, context, surah, verse, false);
	}

}
