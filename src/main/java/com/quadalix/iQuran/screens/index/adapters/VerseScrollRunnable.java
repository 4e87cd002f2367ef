/*
 * Deferred action for a bookmark tap: depending on the verse, it opens either the surah's bookmark
 * list or the surah at that verse.
 */
package com.quadalix.iQuran.screens.index.adapters;

class VerseScrollRunnable implements Runnable {
	final SurahListAdapter adapter;
	final int verse;
	final int surah;

	VerseScrollRunnable(SurahListAdapter adapter, int verse, int surah) {
		this.adapter = adapter;
		this.verse = verse;
		this.surah = surah;
	}

	@Override
	public void run() {
		// 1000 marks a surah with several bookmarks
		if (verse == 1000)
			adapter.fragment.openBookmarks(surah);
		else
			adapter.fragment.openSurah(surah, verse, false);
	}
}
