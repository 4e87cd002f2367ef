/*
 * Pairs a surah number with the list of bookmarks in it; the constructor stores the list reference
 * as given.
 */
package com.quadalix.iQuran.data.model;

import java.util.ArrayList;

public class BookmarksSection { 
    public int BookmarkedSurah;
    public ArrayList<Bookmark> Verses;

    public BookmarksSection(int bookmarkedSurah, ArrayList<Bookmark> verses) {
        BookmarkedSurah = bookmarkedSurah;
        Verses = verses; 
    }
}
