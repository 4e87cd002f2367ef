/*
 * Loads all 114 chapters through Surah and compares each verse count and each verse's height with
 * QuranUtils.
 */
package com.quadalix.iQuran.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.util.QuranUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurahTest {

    /**
     * Every shipped chapter file has one line per verse of QuranUtils' count, within the buffer
     * Surah reads: each verse gets a byte range, so each measures taller than 0, and one past the
     * last does not.
     */
    @Test
    public void everySurahLoadsOneLinePerVerse() {
        for (int s = 1; s <= 114; s++) {
            // A new Surah is built for each chapter from the application instance, so nothing
            // carries over between iterations.
            Surah surah = new Surah(iQuran.getInstance(), s, 1, 0, false);
            surah.initFont(0, false);
            surah.loadSurah();

            assertEquals(QuranUtils.getVerseCount(s), surah.iVerseCount);
            for (int v = 1; v <= surah.iVerseCount; v++)
                assertTrue("surah " + s + " verse " + v, surah.getHeightOfVerse(v, 300) > 0);
            // Asking for the verse after the last one, for example 287 in surah 2, must give 0, so
            // nothing is read past the final line.
            assertEquals(0, surah.getHeightOfVerse(surah.iVerseCount + 1, 300));
        }
    }
}
