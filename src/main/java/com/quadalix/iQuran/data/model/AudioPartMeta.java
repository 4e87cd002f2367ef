/*
 * Holds where one recorded audio part begins: its surah, verse, part number and start position
 * BeginsAt.
 */
package com.quadalix.iQuran.data.model;

public class AudioPartMeta {
    public int Surah;
    public int Verse;
    public int PartNumber;
    public double BeginsAt;

    public AudioPartMeta(int iSurah, int iVerse, int iPartNumber, double dBeginsAt) {
        PartNumber = iPartNumber;
        BeginsAt = dBeginsAt;
        Verse = iVerse;
        Surah = iSurah;
    }
}
