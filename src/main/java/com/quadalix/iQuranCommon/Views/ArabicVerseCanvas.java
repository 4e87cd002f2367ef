/*
 * Draws one verse, or a bismillah image, in a custom view whose size is worked out to fit it. The
 * width is the screen width, or the width passed in, minus a side column. The height comes from
 * Surah.measureVerse, a fixed 90dp, or the bismillah bitmap's height. showVerseWithGap stores the
 * verse and sizes, sets the layout height and requests layout. onMeasure then recomputes the
 * height and reports it, and onDraw paints the verse or the centred bitmap. setSurahObj must come
 * before showVerseWithGap, because a non-bismillah verse calls measureVerse on surah with no null
 * check.
 */
package com.quadalix.iQuranCommon.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.IO.Surah;
import com.quadalix.iQuranCommon.R;

public class ArabicVerseCanvas extends View {

    private Surah surah = null;
    /**
     * -1 means no verse has been set yet; 0 or below marks a bismillah row for most surahs.
     */
    private int verseNumber = -1;
    private int canvasWidth = 320;
    private int rightOffset = -6;
    private float columnWidth = 50;
    private int textWidth = 320;
    private int drawWidth = 320;

    private int canvasHeight = 0;
    private boolean showBismillah = false;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ArabicVerseCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        columnWidth = (int) context.getResources().getDimension(R.dimen.surah_verse_column_width_plus_5);
        // For example, a 1080 px screen with a 60 px column gives canvasWidth 1020, and textWidth
        // is then 1020 minus 2dp.
        canvasWidth = (int) (ChapterHelper.screenWidth - columnWidth);
        textWidth = canvasWidth - (int) ChapterHelper.dpToPixels(2);
        rightOffset = (int) ChapterHelper.dpToPixels(1);
        drawWidth = (int) canvasWidth;
    }

    public ArabicVerseCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSurahObj(Surah o) {
        surah = o;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            boolean isBismillah = false;

            //  Bismillah.
            if ((verseNumber <= 0) && (surah != null) && (surah.surahNumber != 1)&& (surah.surahNumber != 9))
                isBismillah = true;

            if ((surah != null) && (!isBismillah)) {
                // The text is right-aligned, so the start x is the canvas's right edge pulled in
                // by rightOffset.
                surah.drawVerse(canvas, paint, (int) canvasWidth - rightOffset, verseNumber, (int) textWidth);
            } else if ((surah != null) && (isBismillah) && (verseNumber >= 0)) {
                Bitmap b = null;
                try {
                    // Surahs 95 and 97 use a second bismillah drawable.
                    if (surah.surahNumber == 95 || surah.surahNumber == 97)
                        b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bismillah2);
                    else
                        b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bismillah);
                } catch (Exception ignored) {
                }

                if (b != null) {
                    int w = b.getWidth();

                    // The bitmap is centred horizontally, 2 px from the top, and recycled straight
                    // after because it is decoded again on every draw.
                    canvas.drawBitmap(b, (float) (canvasWidth - w) / 2, 2, paint);

                    b.recycle();
                }

            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int oldH = canvasHeight;

        boolean isBismillah = false;
        //  Bismillah.
        if ((verseNumber <= 0) && (surah != null) && (surah.surahNumber != 1) && (surah.surahNumber != 9))
            isBismillah = true;

        // The showBismillah flag wins over every other case with a fixed 90dp height.
        if (showBismillah)
            canvasHeight = (int) ChapterHelper.dpToPixels(90);
        else if ((surah != null) && (!isBismillah) && (verseNumber >= 0)) {
            canvasHeight = surah.measureVerse(verseNumber, textWidth, false);
        } else if ((surah != null) && (isBismillah)) {
            Bitmap b = null;
            b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bismillah);

            if (b != null) {
                canvasHeight = b.getHeight();
                b.recycle();
            }
        }

        super.onMeasure(canvasWidth, canvasHeight);
        // The view always takes canvasWidth by canvasHeight, whatever the parent's measure specs
        // say.
        setMeasuredDimension(canvasWidth, canvasHeight);
    }

    public void showVerse(Context c, int verseNum, int width, boolean bismillah) {
        showVerseWithGap(c, verseNum, width, bismillah, 0);
    }

    public void showVerseWithGap(Context c, int verseNum, int width, boolean bismillah, int gapInDp) {
        // Sizes and height are recomputed only when the verse or width changes; a new bismillah
        // flag or gap with the same verse and width is not applied.
        if ((verseNumber != verseNum) || (drawWidth != width)) {

            if (drawWidth != width) {
                columnWidth = (int) c.getResources().getDimension(R.dimen.surah_verse_column_width_plus_5);
                canvasWidth = (int) (width - columnWidth);
                textWidth = canvasWidth - (int) ChapterHelper.dpToPixels(2);
            }

            // A nonzero gap replaces the column width with gapInDp converted to pixels.
            if (gapInDp != 0) {
                columnWidth = ChapterHelper.dpToPixels(gapInDp);
                canvasWidth = (int) (width - columnWidth);
                textWidth = canvasWidth - (int) ChapterHelper.dpToPixels(2);
            }
            drawWidth = width;

            verseNumber = verseNum;
            showBismillah = bismillah;

            boolean isBismillah = false;

            //  Bismillah.
            if ((verseNumber <= 0) && (surah != null) && (surah.surahNumber != 1) && (surah.surahNumber != 9) && (surah.surahNumber != 1000))
                isBismillah = true;


            if (showBismillah)
                canvasHeight = (int) ChapterHelper.dpToPixels(90);
            else if (!isBismillah) {
                canvasHeight = surah.measureVerse(verseNumber, textWidth, false);
            } else {
                Bitmap b = null;
                b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bismillah);

                if (b != null) {
                    canvasHeight = b.getHeight();
                    b.recycle();
                }
            }

            // Marked or annotated verses get a height of at least 115dp when the surah's loadMode
            // is nonzero.
            if (!showBismillah && !isBismillah && canvasHeight <= (int) ChapterHelper.dpToPixels(115) && surah.loadMode != 0) {
                if (ChapterHelper.isMarkedVerse(surah.surahNumber, verseNumber) || ChapterHelper.isAnnotatedVerse(surah.surahNumber, verseNumber))
                    canvasHeight = (int) ChapterHelper.dpToPixels(115);
            }

            // The view must already have layout params from a parent, or this throws.
            ViewGroup.LayoutParams lp = this.getLayoutParams();
            lp.height = canvasHeight;

            requestLayout();
        }
    }
}
