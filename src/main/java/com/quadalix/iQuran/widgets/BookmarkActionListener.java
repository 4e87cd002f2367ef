package com.quadalix.iQuran.widgets;

import com.quadalix.iQuran.screens.bookmarks.adapters.BookmarkVerseViewHolder;

/**
 * Receives taps on the parts of a bookmark row; each call gets that row's holder.
 */
public interface BookmarkActionListener {
    void onArabicClick(BookmarkVerseViewHolder holder);
    void onTranslationClick(BookmarkVerseViewHolder holder);
    void onAyahClick(BookmarkVerseViewHolder holder);
    void onEditNoteClick(BookmarkVerseViewHolder holder);
    void onEditTagClick(BookmarkVerseViewHolder holder);
}
