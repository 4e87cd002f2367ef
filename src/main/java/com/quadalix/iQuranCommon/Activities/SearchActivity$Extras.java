/*
 * String keys for search intent extras and for the search app-data bundle that SearchActivity
 * reads the surah from.
 */
package com.quadalix.iQuranCommon.Activities;

public final class SearchActivity$Extras {
    public static final String SURAH = "surah";
    public static final String VERSE = "verse";
    public static final String PLAYING = "playing";
    public static final String FORCE_FOCUS = "forcefocus";
}
