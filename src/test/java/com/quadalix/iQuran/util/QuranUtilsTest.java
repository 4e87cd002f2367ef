/*
 * Walks all 240 quarters and all 30 juz. It takes each one's start verse from a SurahAyahIndex
 * built over a fresh AyahDataSource, then asks QuranUtils whether that verse starts a division and
 * which number it gets.
 */
package com.quadalix.iQuran.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadalix.iQuran.data.model.SurahAyah;
import com.quadalix.iQuran.index.AyahDataSource;
import com.quadalix.iQuran.index.SurahAyahIndex;

import org.junit.Test;

public class QuranUtilsTest {

    /**
     * The quarter list the index screen opens (AyahDataSource) and the markers the verse list
     * draws (isHezbStart / getHezbNumber, isJuzStart / getJuzNumber) come from separate tables:
     * they must name the same verses.
     */
    @Test
    public void quarterTableAgreesWithVerseMarkers() {
        SurahAyahIndex index = new SurahAyahIndex(new AyahDataSource());
        for (int quarter = 1; quarter <= 240; quarter++) {
            // getAyahAt is zero-based, so quarter 1 reads entry 0 and quarter 240 reads entry 239;
            // getHezbNumber must return the quarter count itself, not a whole hizb number.
            SurahAyah start = index.getAyahAt(quarter - 1);
            assertTrue("quarter " + quarter, QuranUtils.isHezbStart(start.getSura(), start.getAyah()));
            assertEquals(quarter, QuranUtils.getHezbNumber(start.getSura(), start.getAyah()));
        }
        for (int juz = 1; juz <= 30; juz++) {
            // getSurahStart takes the juz number itself, 1 to 30, and must give that juz's first
            // verse.
            SurahAyah start = index.getSurahStart(juz);
            assertTrue("juz " + juz, QuranUtils.isJuzStart(start.getSura(), start.getAyah()));
            assertEquals(juz, QuranUtils.getJuzNumber(start.getSura(), start.getAyah()));
        }
    }
}
