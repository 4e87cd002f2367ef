/*
 * Turns a search phrase into a regex string and gives the first match in a spannable text a white
 * background, trimming the front of the text when the match would start beyond the allowed width.
 */
package com.quadalix.iQuran.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextHighlighter {

    public static String toSearchPattern(String phrase) {
        if (phrase == null)
            return null;

        // A quoted phrase is kept whole, with the quotes dropped and each space replaced by \s+,
        // so the quoted phrase a b becomes a\s+b. Otherwise only the first word is used, so the
        // unquoted a b becomes a.
        if (phrase.startsWith("\"") && phrase.endsWith("\""))
            return phrase.replace("\"", "").replace(" ", "\\s+");

        return phrase.replace("\"", "").split(" ")[0];
    }

    public static void highlightMatch(SpannableStringBuilder spannable, String phrase, Pattern pattern, Paint textPaint, int maxWidth) {
        if (phrase == null || pattern == null)
            return;

        Matcher matcher = pattern.matcher(spannable.toString());

        if (matcher.find()) {
            int spanStart = matcher.start();
            int spanEnd = matcher.end();

            if (spanStart >= 0 && spanEnd <= spannable.length()) {
                float width = textPaint.measureText(spannable, 0, spanStart);


                // Trace for a match at 25..30 that starts past the width: 15 chars are cut so 10
                // remain before it, the ellipsis makes that 11, and the span is set at 11..16. A
                // match starting before index 10 loses no text and only shifts by one.
                if (width >= maxWidth) {
                    int offset = spanStart - 10;

                    int spanStartWithOffset = spanStart;
                    int spanEndWithOffset = spanEnd;
                    int spanStartToStripUntil = 0;
                    if (offset < 0) {
                        spanStartWithOffset = spanStart + 1;
                        spanEndWithOffset = spanEnd + 1;
                    } else {
                        // Strip some letters off the beginning;
                        offset = 10;
                        spanStartWithOffset = 11;
                        spanEndWithOffset = spanEnd - spanStart + 11;
                        spanStartToStripUntil = spanStart - offset;
                    }
                    // The text before the match does not fit in the allocated width
                    spannable.delete(0, spanStartToStripUntil);
                    spannable.insert(0, "…");
                    spannable.setSpan(new BackgroundColorSpan(Color.WHITE), spanStartWithOffset, spanEndWithOffset, 0);
                } else {
                    spannable.setSpan(new BackgroundColorSpan(Color.WHITE), spanStart, spanEnd, 0);
                }
            }
        }
    }
}
