/*
 * Draws one search-result verse in white on a single right-aligned line with a 44dp side gap. bind
 * stores the font and loads the verse bytes, recomputing widths only when the width changes.
 * onMeasure sizes the view to at least one font line or 40dp. bind must be called before drawing
 * because font starts null.
 */
package com.quadalix.iQuranCommon.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quadalix.iQuranCommon.ArabicEngine.ArabicFont;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;

public class SearchVerseCanvas extends View {

    private int rightEdge = 320;
    private int textWidth = 320;
    private int viewWidth = 320;
    private int rightPadding = 18;
    private float sideGap = 50;

    private int surah = 1;
    private int verse = 1;
    private byte[] verseBytes;

    ArabicFont font;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SearchVerseCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        sideGap = ChapterHelper.dpToPixels(44);
        rightEdge = (int) (ChapterHelper.screenWidth - sideGap);
        textWidth = rightEdge - (int) ChapterHelper.dpToPixels(6);
        rightPadding = (int) ChapterHelper.dpToPixels(18);
        viewWidth = (int) rightEdge;
    }

    public SearchVerseCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bind(ArabicFont font, int w, int surah, int verse) {
        this.font = font;
        this.surah = surah;
        this.verse = verse;

        if (viewWidth != w) {
            sideGap = ChapterHelper.dpToPixels(44);
            rightEdge = (int) (w - sideGap);
            textWidth = rightEdge - (int) ChapterHelper.dpToPixels(6);
        }
        viewWidth = (int) w;
        verseBytes = SurahVerseHelper.getVerseBytes(this.surah, this.verse, getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the larger of the font's line height and 40dp: with a 90 px line and 40dp
        // equal to 120 px, it is 120.
        int textHeight = ArabicFont.lineHeight;

        if (textHeight < (int) ChapterHelper.dpToPixels(40))
            textHeight = (int) ChapterHelper.dpToPixels(40);

        super.onMeasure(rightEdge, textHeight);
        setMeasuredDimension(rightEdge, textHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((verseBytes != null) && (verseBytes.length >= 1)) {
            // The text starts rightPadding in from rightEdge and is limited to textWidth; the last
            // byte index marks the end.
            font.drawText(canvas, paint, Color.WHITE, false, verseBytes, 0, verseBytes.length - 1, rightEdge - rightPadding, textWidth);
        }
    }
}
