/*
 * Deferred action, posted by the sound icon click, that opens the given surah at ayah 1 with the
 * third argument set to true.
 */
package com.quadalix.iQuran.screens.index.adapters;

class SurahScrollRunnable implements Runnable {
	final SurahListAdapter adapter;
	final int surah;

	SurahScrollRunnable(SurahListAdapter adapter, int surah) {
		this.adapter = adapter;
		this.surah = surah;
	}

	@Override
	public void run() {
		adapter.fragment.openSurah(surah, 1, true);
	}
}
