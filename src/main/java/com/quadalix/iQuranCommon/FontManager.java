/*
 * Holds five Roboto typefaces in static fields so that any view can reuse them, as
 * BookmarksActivity does for its indicator. Every field stays null until init loads the fonts from
 * the app's assets, and each init call reloads all five.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager
{
    public static Typeface thinTypeface    = null;
    public static Typeface regularTypeface = null;
    public static Typeface lightTypeface   = null;
    public static Typeface blackTypeface   = null;
    public static Typeface boldTypeface    = null;

    /**
     * Only the context's assets are read, so any context works. This must run before any screen
     * styles its text with these fields.
     */
    public static void init(Context context)
    {
        thinTypeface = Typeface.createFromAsset(context.getAssets(),
                "Roboto-Thin.ttf");

        regularTypeface = Typeface.createFromAsset(context.getAssets(),
                "Roboto-Regular.ttf");

        lightTypeface = Typeface.createFromAsset(context.getAssets(),
                "Roboto-Light.ttf");

        blackTypeface = Typeface.createFromAsset(context.getAssets(),
                "Roboto-Black.ttf");

        boldTypeface = Typeface.createFromAsset(context.getAssets(),
                "Roboto-Bold.ttf");
    }
}
