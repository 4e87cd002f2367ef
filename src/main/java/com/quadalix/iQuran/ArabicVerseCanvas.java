/*
 * Draws one Arabic verse, or a bismillah header, inside a list row. Callers pass a Surah to
 * setSurahObj and then call setVerse, which computes the row height and writes it into the layout
 * params. onMeasure reports that height, and onDraw either asks the Surah to paint the verse image
 * or draws a bismillah bitmap. A verse index of zero or below counts as the bismillah row in every
 * surah except 1 and 9. Bookmark rows use a fixed height of 90.
 */
package com.quadalix.iQuran;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quadalix.iQuran.IO.Surah;

public class ArabicVerseCanvas extends View {

    private Surah surahObj = null;
    /**
     * The value -1 means no verse has been set, so the first setVerse call with a real verse
     * always computes a height.
     */
    private int thisVerse = -1;
    private int thisWidth = 320;
    /**
     * This is the width handed to the Surah for laying out and measuring the verse image.
     */
    private int printingWidth = 320;
    private int thisHeight = 0;
    private boolean isForBookmark = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    /**
     * Picks the drawing width from screen density: 250 by default, 190 on low density and 380 on
     * high density. The printing width is always 5 less, so the default gives 245.
     */
    public ArabicVerseCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        thisWidth = 250;
        printingWidth = thisWidth - 5;
        if (ChapterHelper.IsLowDensity) {
            thisWidth = 190;
            printingWidth = thisWidth - 5;
        } else if (ChapterHelper.IsHighDensity) {
            thisWidth = 380;
            printingWidth = thisWidth - 5;
        }
    }

    /**
     * This constructor leaves the field defaults in place, so both widths stay 320.
     */
    public ArabicVerseCanvas(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSurahObj(Surah obj) {
        // A recycled row may get another surah with the same verse, which setVerse would skip.
        if (surahObj != obj) requestLayout();
        surahObj = obj;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // isBism is true for a verse of 0 or less in any surah other than 1 and 9. It is false
        // when no surah is set.
        boolean isBism = (thisVerse <= 0 && (surahObj!=null && surahObj.iSurah != 1) && (surahObj!=null && surahObj.iSurah != 9));
        if (surahObj != null && !isBism)
            // Draw the Surah Image
            surahObj.DrawImageForVerse(canvas, mPaint, thisWidth - 6, thisVerse,
                    printingWidth);
        else if (surahObj != null && isBism && thisVerse >= 0) {
            Bitmap bismImg;
            // Surahs 95 and 97 draw a separate bismillah bitmap, while every other surah uses the
            // standard one. The bitmap is drawn only when the verse is exactly 0.
            if (surahObj.iSurah==95 || surahObj.iSurah==97) {
                bismImg = BitmapFactory.decodeResource(
                        getContext().getResources(), R.drawable.bismillah2);
            } else {
                bismImg = BitmapFactory.decodeResource(
                        getContext().getResources(), R.drawable.bismillah);
            }
            if (bismImg != null) {

                // Centres the bitmap horizontally. For example, with a view width of 250 and a
                // 200-pixel bitmap, x is 25.
                canvas.drawBitmap(
                        bismImg,
                        (float) ((thisWidth - bismImg.getWidth()) / 2.0),
                        0,
                        mPaint);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height comes from the fixed bookmark value, from the Surah's verse image or from the
        // standard bismillah bitmap. If none of these cases applies, the previously computed
        // height is kept.
        boolean isBism = (thisVerse <= 0 && (surahObj!=null && surahObj.iSurah != 1) && (surahObj!=null && surahObj.iSurah != 9));
        if (isForBookmark) {
            thisHeight = 90;
        } else if (surahObj != null && !isBism && thisVerse >= 0) {
            thisHeight = surahObj.GetHeightOfVerseImage(thisVerse, printingWidth,false);
        } else if (surahObj != null && isBism) {
            Bitmap bismImg = BitmapFactory.decodeResource(
                    getContext().getResources(), R.drawable.bismillah);
            if (bismImg != null) {
                thisHeight = bismImg.getHeight();
            }
        }
        super.onMeasure(thisWidth, thisHeight);
        setMeasuredDimension(thisWidth, thisHeight);
    }

    public void setVerse(int verse, int width, boolean forBookmark) {
        // Work happens only when the verse changes, so a repeated call with the same verse keeps
        // the old height and bookmark flag.
        if (thisVerse != verse) {
            thisVerse = verse;
            isForBookmark = forBookmark;
            boolean isBism = (thisVerse <= 0 && (surahObj!=null && surahObj.iSurah != 1) && (surahObj!=null && surahObj.iSurah != 9));
            if (forBookmark) {
                thisHeight = 90;
            } else if (!isBism) {
                thisHeight = surahObj.GetHeightOfVerseImage(thisVerse, printingWidth, false);
            } else {
                Bitmap bismImg = BitmapFactory.decodeResource(
                        getContext().getResources(), R.drawable.bismillah);
                if (bismImg != null) {
                    thisHeight = bismImg.getHeight();
                }
            }
            // Leave room for the Juz / Hizb marker on short translated verses
            if (!isForBookmark && !isBism) {
                // For example, a translated verse whose image is 80 pixels tall and that starts a
                // Juz or Hizb is raised to 115. Taller verses keep their own height.
                if (thisHeight <= 115) {
                    if (surahObj.iTranslation != 0) {
                        if (ChapterHelper.isHizb(surahObj.iSurah, thisVerse) || ChapterHelper.isJuz(surahObj.iSurah, thisVerse))
                            thisHeight = 115;
                    }
                }

            }
            // Writes into the existing layout params, so the view must already have params from
            // its parent or inflated layout.
            getLayoutParams().height = thisHeight;
            requestLayout();
        }
    }
}
