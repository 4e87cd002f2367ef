/*
 * Robolectric test that opens TajweedActivity at section 2 with native graphics. It checks three
 * things: the Idgham text and its verse lie fully inside the scroll view's visible window, the
 * verse paints at least one non-transparent pixel, and tapping the example plays the idgham clip.
 * The clip is registered with ShadowMediaPlayer before the activity starts, keyed by a DataSource
 * built from the asset's file descriptor, so the fragment's player can be compared with it
 * afterwards. assertShown does the layout check and drawsSomething the pixel check.
 */
package com.quadalix.iQuran.screens.tajweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadalix.iQuran.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The tajweed guide as the surah screen's legend opens it: at a section, with each rule's sound.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TajweedActivityTest {

    @Test
    public void section2ShowsIdghamWithItsVerseAndPlaysItsClip() throws Exception {
        // A clip is told apart by where it starts inside the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Opens the same asset the fragment is expected to play, so its start offset yields the
        // same "asset@" key the player will report for it.
        AssetFileDescriptor clip = RuntimeEnvironment.getApplication().getAssets().openFd("mp3/idgham.mp3");
        DataSource idgham = DataSource.toDataSource(clip.getFileDescriptor(), clip.getStartOffset(), clip.getLength());
        // Gives that key a 1000 ms duration and no preparation delay, so the shadow player can
        // prepare and start it.
        ShadowMediaPlayer.addMediaInfo(idgham, new ShadowMediaPlayer.MediaInfo(1000, 0));

        // The test expects section 2 to bring the Idgham part of the guide into view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TajweedActivity.class).putExtra("section", 2);
        // visible() attaches the window so views are measured and laid out, and the 100 ms idle
        // lets posted main-looper work run before positions are read.
        TajweedActivity activity = Robolectric.buildActivity(TajweedActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ScrollView scroll = (ScrollView) activity.findViewById(R.id.TajweedScroll);
        TextView text = (TextView) activity.findViewById(R.id.IdghamText);
        View verse = activity.findViewById(R.id.IdghamArabic);
        assertTrue(text.getText().toString().contains("read with Ghunna"));
        assertShown(scroll, text);
        assertShown(scroll, verse);
        // createBitmap rejects a zero width or height, which assertShown has already ruled out for
        // the verse.
        Bitmap drawn = Bitmap.createBitmap(verse.getWidth(), verse.getHeight(), Bitmap.Config.ARGB_8888);
        verse.draw(new Canvas(drawn));
        assertTrue("the verse draws nothing", drawsSomething(drawn));

        activity.findViewById(R.id.IdghamExample).performClick();
        // The player is read straight from the fragment's mediaPlayer field, found through its
        // container id.
        TajweedFragment fragment = (TajweedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tajweedFragment);
        ShadowMediaPlayer player = shadowOf(fragment.mediaPlayer);
        // Equality with the registered DataSource shows that this particular clip was loaded, not
        // just any file.
        assertEquals(idgham, player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(activity.findViewById(R.id.IdghamExample).isSelected());
    }

    /** The view lies, in full height, inside what the scroll view shows. */
    private static void assertShown(ScrollView scroll, View view) {
        // Sums getTop() up the parent chain to get the view's top in the scroll content's
        // coordinates. For example, a text at 40 inside a layout at 1200 lies at 1240. The view
        // must be a descendant of scroll.
        int top = 0;
        for (View v = view; v != scroll; v = (View) v.getParent())
            top += v.getTop();
        // A view that was never laid out has height 0 and would otherwise pass the bounds checks
        // trivially.
        assertTrue(view.getHeight() > 0);
        // The visible window is scrollY to scrollY + height. With scrollY 1000 and height 800, a
        // view at 1240 that is 300 tall ends at 1540 and fits.
        assertTrue("top " + top + " above " + scroll.getScrollY(), top >= scroll.getScrollY());
        assertTrue("bottom " + (top + view.getHeight()) + " below " + (scroll.getScrollY() + scroll.getHeight()),
                top + view.getHeight() <= scroll.getScrollY() + scroll.getHeight());
    }

    /**
     * A new ARGB_8888 bitmap starts fully transparent, so any pixel with nonzero alpha means the
     * view drew something. The scan returns at the first such pixel.
     */
    private static boolean drawsSomething(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (Color.alpha(bitmap.getPixel(x, y)) != 0)
                    return true;
        // Reached only when every pixel kept alpha 0.
        return false;
    }
}
