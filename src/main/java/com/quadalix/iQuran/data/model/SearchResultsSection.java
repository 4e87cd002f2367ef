/*
 * Pairs a searched surah number with its matching SurahVerse entries; the no-argument constructor
 * starts with an empty list and SearchedSurah 0.
 */
package com.quadalix.iQuran.data.model;

import java.util.ArrayList;

public class SearchResultsSection {
    public int SearchedSurah;
    public ArrayList<SurahVerse> Verses = new ArrayList<SurahVerse>();

    public SearchResultsSection() {
    }

    public SearchResultsSection(int searchedSurah, ArrayList<SurahVerse> verses) {
        SearchedSurah = searchedSurah;
        Verses = verses;
    }
}
