/*
 * Paired callbacks marking the start and the end of a bookmark refresh.
 */
package com.quadalix.iQuranCommon.Views;

public interface IBookmarkRefreshListener {
	void onRefreshStart();
	void onRefreshEnd();
}
