/*
 * Focus listener shared by all verse rows; every focus change, gained or lost, queues the padding
 * update.
 */
package com.quadalix.iQuranCommon;

import android.view.View;

class SurahScreen$SurahListAdapter$1 implements View.OnFocusChangeListener {
	final SurahScreen$SurahListAdapter adapter;
	SurahScreen$SurahListAdapter$1(SurahScreen$SurahListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A delay of 0 still queues the task, so it runs after the current UI event has been
		// handled.
		this.adapter.screen.verseList.postDelayed(new SurahScreen$SurahListAdapter$1$1(this), 0);
	}
}
