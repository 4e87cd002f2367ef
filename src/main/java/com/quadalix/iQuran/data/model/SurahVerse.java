/*
 * Holds a verse number with its styled translation text.
 */
package com.quadalix.iQuran.data.model;

import android.text.SpannableStringBuilder;

public class SurahVerse
{
    public int Verse;
    public SpannableStringBuilder Translation;
}
