/*
 * Task posted after a row gains or loses focus. It counts the list's visible rows and passes that
 * count first to resetPaddingInfo, then to adjustVersePadding. Any exception is swallowed.
 */
package com.quadalix.iQuranCommon;

class SurahScreen$SurahListAdapter$1$1 implements Runnable {
	private SurahScreen$SurahListAdapter$1 focusOwner; 
	SurahScreen$SurahListAdapter$1$1(SurahScreen$SurahListAdapter$1 focusOwner) {
		this.focusOwner = focusOwner;
	}
	
	@Override
	public void run() {
		try {
			// The visible count is last minus first plus one; for example, positions 4 through 9
			// give 6.
			this.focusOwner.adapter.screen
					.resetPaddingInfo(((this.focusOwner.adapter.screen.verseList
							.getLastVisiblePosition() + 1 - this.focusOwner.adapter.screen.verseList
							.getFirstVisiblePosition())));
			this.focusOwner.adapter.screen
					.adjustVersePadding(((this.focusOwner.adapter.screen.verseList
							.getLastVisiblePosition() + 1 - this.focusOwner.adapter.screen.verseList
							.getFirstVisiblePosition())));
		} catch (Exception e) {
		}
	}
}
