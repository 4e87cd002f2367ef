/*
 * Enumerates two item kinds, Reciter and Surah, for this audio adapters package.
 */
package com.quadalix.iQuranCommon.data.adapters.audio;

public enum ItemType {
    Reciter,
    Surah
}
