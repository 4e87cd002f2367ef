/*
 * Row-level callbacks for a bookmark list; every method receives the BookmarksListVerseViewHolder
 * of the row involved.
 */
package com.quadalix.iQuranCommon.Views;

import com.quadalix.iQuranCommon.data.adapters.bookmarks.BookmarksListVerseViewHolder;

public interface IBookmarkRowListener {
	public void onRowClicked(BookmarksListVerseViewHolder holder);
	public void onRowLongClicked(BookmarksListVerseViewHolder holder);
	/**
	 * Checking and unchecking arrive as separate calls rather than as one toggle.
	 */
	public void onRowChecked(BookmarksListVerseViewHolder holder);
	public void onRowUnchecked(BookmarksListVerseViewHolder holder);
	public void onRowMenu(BookmarksListVerseViewHolder holder);
}
