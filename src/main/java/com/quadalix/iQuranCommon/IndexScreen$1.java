/*
 * Scroll listener shared by IndexScreen's surah and juzz lists; it writes scroll events back into
 * fields on the screen.
 */
package com.quadalix.iQuranCommon;

import android.widget.AbsListView;

class IndexScreen$1 implements AbsListView.OnScrollListener {
	private IndexScreen screen;

	IndexScreen$1(IndexScreen indexScreen) {
		screen = indexScreen;
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (listView == screen.surahList) {
			if (screen.hezbList != null) {
				screen.firstLoad = false;
			}
		} else if (listView != screen.hezbList) {
			if (listView == screen.juzzList) {
				screen.juzzScrolled = true;
			}
		}
	}
}
