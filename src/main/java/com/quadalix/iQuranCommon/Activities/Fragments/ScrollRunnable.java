/*
 * Scrolls a given ScrollView to a fixed vertical offset when run, so the scroll can be posted for
 * after layout.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.widget.ScrollView;

class ScrollRunnable implements Runnable {
	private ScrollView scrollView;
	private int scrollY;
	private TajweedFragment owner;
	
	ScrollRunnable(ScrollView sView, int sY) {
		this.scrollView = sView;
		this.scrollY = sY;
	}
	
	@Override
	public void run() {
		scrollView.scrollTo(0, scrollY);
	}
};
