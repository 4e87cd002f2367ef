/*
 * Mutable record pairing a sura and ayah position with a note.
 */
package com.quadalix.iQuranCommon.Helpers;

public class BookmarkObj {
    public int sura;
    public int ayah;
    public String note;

    @Override
    public String toString() {
        // A null note prints as "null".
        return sura + ":" + ayah + ", Note: " + note;
    }
}
