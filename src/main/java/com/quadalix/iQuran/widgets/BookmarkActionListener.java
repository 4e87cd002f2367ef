/*
 * Callbacks for the actions on a bookmarked verse row: click, long press, open, and requests for
 * its note or tags. Each one receives the row's view holder.
 */
package com.quadalix.iQuran.widgets;

import com.quadalix.iQuran.screens.bookmarks.adapters.BookmarkVerseViewHolder;

public interface BookmarkActionListener {
    void onBookmarkClicked(BookmarkVerseViewHolder holder);
    void onBookmarkLongPressed(BookmarkVerseViewHolder holder);
    void onBookmarkOpened(BookmarkVerseViewHolder holder);
    void onNoteRequested(BookmarkVerseViewHolder holder);
    void onTagsRequested(BookmarkVerseViewHolder holder);
}
