/*
 * Task posted after a verse row is clicked. It counts the visible rows and passes that count to
 * resetPaddingInfo, then adjustVersePadding. Any exception is swallowed.
 */
package com.quadalix.iQuranCommon;

class SurahScreen$SurahListAdapter$2$1 implements Runnable {
	private SurahScreen$SurahListAdapter$2 clickOwner; 
	SurahScreen$SurahListAdapter$2$1(SurahScreen$SurahListAdapter$2 clickOwner) {
		this.clickOwner = clickOwner;
	}
	
	@Override
	public void run() {
		try {
			// Visible count is last minus first plus one; for example, first 10 and last 14 give
			// 5.
			this.clickOwner.adapter.screen
					.resetPaddingInfo(((this.clickOwner.adapter.screen.verseList
							.getLastVisiblePosition() + 1 - this.clickOwner.adapter.screen.verseList
							.getFirstVisiblePosition())));
			this.clickOwner.adapter.screen
					.adjustVersePadding(((this.clickOwner.adapter.screen.verseList
							.getLastVisiblePosition() + 1 - this.clickOwner.adapter.screen.verseList
							.getFirstVisiblePosition())));
		} catch (Exception e) {
		}
	}
}
