/*
 * Measures and draws surah 2 verse 282 with ArabicFontHelper into bitmaps rendered by native
 * graphics, then checks where pixels of an exact colour appear.
 */
package com.quadalix.iQuran.icons;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.util.QuranUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArabicFontHelperTest {

    /** Surah 2 verse 282 as the chapter file holds it: glyph codes ending in 0x0A. */
    private final byte[] verse = QuranUtils.loadChapterData(2, 282, iQuran.getInstance());

    @Test
    public void measuresAndDrawsAVerseRightToLeft() {
        ArabicFontHelper font = new ArabicFontHelper(iQuran.getInstance(), 0, false);
        // end stops before the final 0x0A byte, so only glyph codes are measured and drawn.
        int end = verse.length - 1;

        int oneLine = font.measureVerseHeight(282, false, verse, 0, end, 2000, false);
        assertTrue(oneLine > 0);
        // A narrow column wraps the words onto more lines.
        assertTrue(font.measureVerseHeight(282, false, verse, 0, end, 60, false) > oneLine);

        // The bitmap is only as tall as the one-line measure, so any further wrapped lines fall
        // outside it.
        Bitmap bitmap = Bitmap.createBitmap(400, oneLine, Bitmap.Config.ARGB_8888);
        font.drawVerse(new Canvas(bitmap), new Paint(), 282, false, verse, 0, end, 390, 380);
        // Glyphs are drawn black from the right edge (x 390) leftwards.
        assertTrue(inkBetween(bitmap, 300, 390, Color.BLACK));
        assertTrue(!inkBetween(bitmap, 0, 100, Color.BLACK));
    }

    /** The bookmark and search rows draw one line in the colour they pass. */
    @Test
    public void drawTextUsesTheGivenColour() {
        ArabicFontHelper font = new ArabicFontHelper(iQuran.getInstance(), 1, false);
        Bitmap bitmap = Bitmap.createBitmap(400, 120, Bitmap.Config.ARGB_8888);
        font.drawText(new Canvas(bitmap), new Paint(), Color.WHITE, false, verse, 0, verse.length - 1, 400, 400);

        // Only pixels of exactly this colour count, so antialiased edges do not; the check needs
        // at least one fully covered white pixel and no black one.
        assertTrue(inkBetween(bitmap, 0, 400, Color.WHITE));
        assertTrue(!inkBetween(bitmap, 0, 400, Color.BLACK));
    }

    private static boolean inkBetween(Bitmap bitmap, int fromX, int toX, int color) {
        // Scans column by column and stops at the first exact ARGB match; a new ARGB_8888 bitmap
        // starts fully transparent, so a match can only come from drawing.
        for (int x = fromX; x < toX; x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color)
                    return true;
        return false;
    }
}
