/*
 * Pairs a section id with its bookmark list, keeping the passed list itself.
 */
package com.quadalix.iQuranCommon;

import java.util.ArrayList;

public class BookmarksSection {
    public int id;
    public ArrayList bookmarks;

    public BookmarksSection(int id, ArrayList results) {
        this.id = id;
        this.bookmarks = results;
    }
}
