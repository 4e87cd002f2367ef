/*
 * Runs TextHighlighter.highlightMatch on small spannable strings under Robolectric. It then reads
 * back the single background span it adds, checking both the text that is kept and the slice that
 * is marked.
 */
package com.quadalix.iQuran.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Pattern;

/**
 * How a search hit is marked in a result's text.
 */
@RunWith(RobolectricTestRunner.class)
public class TextHighlighterTest {

    /**
     * Fails unless exactly one BackgroundColorSpan lies on the text, then returns the characters
     * it covers.
     */
    private static String marked(SpannableStringBuilder text) {
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    @Test
    public void wordAtTheEndIsMarkedAndALongLeadIsCutToTenLetters() {
        Pattern pattern = Pattern.compile(TextHighlighter.toSearchPattern("mercy"), Pattern.CASE_INSENSITIVE);

        // A width of 10000 leaves the text whole, and the case-insensitive pattern still finds
        // "Mercy" for the lowercase query.
        SpannableStringBuilder end = new SpannableStringBuilder("verse 1. Mercy");
        TextHighlighter.highlightMatch(end, "mercy", pattern, new Paint(), 10000);
        assertEquals("verse 1. Mercy", end.toString());
        assertEquals("Mercy", marked(end));

        SpannableStringBuilder cut = new SpannableStringBuilder("a long lead of many words, then mercy.");
        // With a width of 5, the lead before the hit keeps only its last ten characters, "rds,
        // then ", behind an ellipsis; the span must still land on the hit after the cut shifts it.
        TextHighlighter.highlightMatch(cut, "mercy", pattern, new Paint(), 5);
        assertEquals("…rds, then mercy.", cut.toString());
        assertEquals("mercy", marked(cut));
    }
}
