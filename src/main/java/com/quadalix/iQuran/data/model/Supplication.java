/*
 * Serializable value naming one verse by surah and verse number; equality depends on those two
 * numbers alone.
 */
package com.quadalix.iQuran.data.model;

import java.io.Serializable;

public class Supplication implements Serializable {
    private static final transient long serialVersionUID = 1L;

    private int surah;
    private int verse;

    /**
     * Leaves surah and verse at 0 until the setters are called.
     */
    public Supplication() {
    }

    public Supplication(int surah, int verse) {
        this.surah = surah;
        this.verse = verse;
    }

    /**
     * Equal only for the same class with the same surah and the same verse: Supplication(2, 201)
     * equals another Supplication(2, 201) but not Supplication(2, 200).
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (Supplication.class != obj.getClass())
            return false;
        final Supplication other = (Supplication) obj;
        if (surah != other.surah)
            return false;
        if (verse != other.verse)
            return false;
        return true;
    }

    /**
     * @return the surah
     */
    public int getSurah() {
        return surah;
    }

    /**
     * @return the verse
     */
    public int getVerse() {
        return verse;
    }

    /**
     * @param surah the surah to set
     */
    public void setSurah(int surah) {
        this.surah = surah;
    }

    /**
     * @param verse the verse to set
     */
    public void setVerse(int verse) {
        this.verse = verse;
    }
}
