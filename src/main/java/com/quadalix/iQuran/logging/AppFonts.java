/*
 * Holds one process-wide typeface; it stays null until other code assigns it.
 */
package com.quadalix.iQuran.logging;

import android.graphics.Typeface;

public class AppFonts {
    public static Typeface typeface = null;
}
