/*
 * Under Robolectric, copies the bundled metadata database with VerseHelper.copyMetaData, then
 * reads one surah's translation through loadTranslation and checks the row count and the row
 * order.
 */
package com.quadalix.iQuran.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.quadalix.iQuran.iQuran;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerseHelperTest {

    /**
     * VerseHelper's database is closed after each test, so no open handle carries over into the
     * next one.
     */
    @After
    public void closeDatabase() {
        VerseHelper.closeDatabase();
    }

    /**
     * The index screen copies the bundled database first (MetaCopyTask); the surah screen then
     * reads a surah's translation, one row per verse in verse order.
     */
    @Test
    public void loadsASurahsTranslationFromTheCopiedDatabase() {
        // Set before the copy, so that VerseHelper sees external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = iQuran.getInstance();
        VerseHelper.copyMetaData(context, false);
        assertTrue(VerseHelper.isMetaDataCopied(context));

        String[] lines = VerseHelper.loadTranslation(55, 3, context);

        // Surah 55 has 78 rows. Verse 10 at index 9 shows the rows come in verse order, not string
        // order, in which "10" would sort before "2".
        assertEquals(78, lines.length);
        assertEquals("Placeholder translation 3 of sura55, verse 1. mercy", lines[0]);
        assertEquals("Placeholder translation 3 of sura55, verse 10. mercy", lines[9]);
        assertEquals("Placeholder translation 3 of sura55, verse 78. mercy", lines[77]);
    }
}
