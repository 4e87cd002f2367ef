/*
 * Supplies the int table that SurahAyahIndex reads rows from.
 */
package com.quadalix.iQuran.index;

public interface AyahTableSource {
    int[][] getTable();
}
