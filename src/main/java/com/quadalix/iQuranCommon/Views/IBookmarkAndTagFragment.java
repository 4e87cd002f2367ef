/*
 * Callback contract letting a bookmark-and-tag view be told to stop showing progress.
 */
package com.quadalix.iQuranCommon.Views;

public interface IBookmarkAndTagFragment {
	void hideProgress();
}
