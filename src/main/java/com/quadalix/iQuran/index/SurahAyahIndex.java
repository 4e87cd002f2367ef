/*
 * Keeps the table fetched once at construction and builds a SurahAyah from columns 0 and 1 of a
 * row; getSurahStart reads row (n-1)*8, so surah 3 reads row 16.
 */
package com.quadalix.iQuran.index;

import com.quadalix.iQuran.data.model.SurahAyah;

public final class SurahAyahIndex {
    private final AyahTableSource source;
    private final int[][] table;

    public SurahAyahIndex(AyahTableSource dataSource) {
        this.source = dataSource;
        this.table = source.getTable();
    }

    public final SurahAyah getSurahStart(int surahNumber) {
        int[] row = this.table[(surahNumber - 1) * 8];
        return new SurahAyah(row[0], row[1]);
    }

    public final SurahAyah getAyahAt(int index) {
        int[] row = this.table[index];
        return new SurahAyah(row[0], row[1]);
    }
}
