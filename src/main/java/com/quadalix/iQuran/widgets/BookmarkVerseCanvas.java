/*
 * View that draws a verse, held as raw bytes, in white through a supplied font renderer, across
 * its measured width. setMetaData stores the renderer and loads the bytes for the given surah and
 * verse. onDraw then hands the whole byte range to the renderer.
 */
package com.quadalix.iQuran.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quadalix.iQuran.util.QuranUtils;

public class BookmarkVerseCanvas extends View {
    private final Paint paint;
    private byte[] metaData;
    com.quadalix.iQuran.icons.ArabicFontHelper renderer;

    public BookmarkVerseCanvas(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BookmarkVerseCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until at least one byte has loaded; because the bytes and the renderer
        // are set together, this also keeps onDraw away from an unset renderer.
        if (metaData == null || metaData.length < 1) return;

        // The range ends at the last index, metaData.length - 1, and the measured width is passed
        // twice.
        renderer.drawText(canvas,paint,Color.WHITE,false,metaData,0,metaData.length-1,getMeasuredWidth(),getMeasuredWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setExtraRightGap(int padding) {
    }

    public void setMetaData(com.quadalix.iQuran.icons.ArabicFontHelper renderer, int audioQari, int iSurah, int iVerse) {
        this.renderer = renderer;
        metaData = QuranUtils.loadChapterData(iSurah, iVerse, this.getContext());
    }
}
