/*
 * Rebuilds the same 240-row table on every getTable call by parsing each quarter's start key into
 * two integers.
 */
package com.quadalix.iQuran.index;

import com.quadalix.iQuran.util.QuranUtils;

/**
 * The 240 quarter-hizb starts as {sura, ayah} rows: row i is quarter i+1, and row (juz-1)*8 is
 * the start of that juz. Built from QuranUtils' "SSS:A" start table.
 */
public class AyahDataSource implements AyahTableSource {
    @Override
    public int[][] getTable() {
        int[][] table = new int[240][];
        for (int quarter = 1; quarter <= 240; quarter++) {
            // A key without a colon or with non-digits throws here, so one bad entry fails the
            // whole table.
            String[] key = QuranUtils.getPageStartKey(quarter).split(":");
            table[quarter - 1] = new int[]{Integer.parseInt(key[0]), Integer.parseInt(key[1])};
        }
        return table;
    }
}
