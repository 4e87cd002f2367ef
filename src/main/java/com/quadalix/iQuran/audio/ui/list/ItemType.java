/*
 * Tells reciter rows from surah rows in the audio list.
 */
package com.quadalix.iQuran.audio.ui.list;

public enum ItemType {
    Reciter,
    Surah
}
