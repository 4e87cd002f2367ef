/*
 * A deferred task posted by a plain row click; it opens the surah at verse 1 without playback.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;

class IndexScreen$SurahListAdapter$RowClickListener$OpenRunnable implements Runnable {
	private IndexScreen$SurahListAdapter$RowClickListener owner;
	private final Context context;
	private final int surah;
	
	IndexScreen$SurahListAdapter$RowClickListener$OpenRunnable(IndexScreen$SurahListAdapter$RowClickListener owner, final Context context, final int surah) {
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
		// Because playing is false, openSurah bypasses the audio check, so SurahScreen always
		// starts.
		IndexScreen$SurahListAdapter.openSurah(owner.adapter, context, surah, 1, false);
	}

}
