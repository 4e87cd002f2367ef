/*
 * Scroll listener shared by the surah and juzz lists. Scrolling the surah list clears the
 * fragment's surahListActive flag, but only once a hezb list exists. Scrolling the juzz list sets
 * juzzScrolled. Scroll state changes are ignored.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.widget.AbsListView;

class IndexFragment$1 implements AbsListView.OnScrollListener {
    final IndexFragment fragment;

    IndexFragment$1(IndexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The hezb list is never given this listener, so its branch below does nothing.
        if (view == fragment.surahList) {
            if (fragment.hezbList != null) fragment.surahListActive = false;
        } else if (view != fragment.hezbList) {
            if (view == fragment.juzzList) fragment.juzzScrolled = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
