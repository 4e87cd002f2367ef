/*
 * Custom view that paints one verse of a surah or, at verse index 0 or below, a header image for
 * surahs other than numbers 1 and 9. Callers set the surah with setSurahObj, and the index and
 * compact flag with setVerse. A change requests layout, so onMeasure works out the height and
 * onDraw then paints, both using the same test to choose verse or image. The height comes from the
 * surah for a verse or from a decoded bitmap for the image. In compact mode it is a fixed 90 dp.
 */
package com.quadalix.iQuran.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.data.model.Surah;
import com.quadalix.iQuran.logging.AppInfo;

public class ArabicVerseCanvas extends View {
    private Surah surah = null;
    /**
     * Starts at -1 until setVerse sets it; while it is negative, the image branch in onDraw draws
     * nothing.
     */
    private int verseIndex = -1;
    /**
     * Kept between measures: when no branch in onMeasure assigns it, as with a null surah, the
     * previous height is reused.
     */
    private int height = 0;
    private int padding = 0;
    private boolean compact = false;

    private final Paint paint;
    private final float density;


    public ArabicVerseCanvas(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ArabicVerseCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        density = this.getResources().getDisplayMetrics().density;
        // 8 dp in pixels, rounded to the nearest: at density 2.0 this is (int)(16 + 0.5) = 16, and
        // at 1.5 it is (int)12.5 = 12.
        padding = (int)((8.0f * density) + 0.5f);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips drawing until the view has a non-zero measured size in both directions.
        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) return;

        boolean showBismillah = (verseIndex <= 0 && surah != null && surah.iSurah != 1 && surah.iSurah != 9);

        try {
            if (surah != null && !showBismillah) {
                    // Gives the surah the measured width less one padding and less two paddings,
                    // e.g. 1080 px with padding 16 gives 1064 and 1048.
                    surah.DrawImageForVerse(canvas,paint, getMeasuredWidth() - padding, verseIndex, getMeasuredWidth() - padding - padding);
            }
            else if (surah != null && showBismillah && verseIndex >= 0) {
                Bitmap bmp = null;
                try {
                    // Surahs 95 and 97 decode a second header drawable; every other surah uses the
                    // first one.
                    if (surah.iSurah == 95 || surah.iSurah == 97)
                        bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bismillah2);
                    else
                        bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bismillah);
                }
                catch (Exception e) {
                }
                // A failed or thrown decode leaves bmp null, and then nothing is drawn.
                if (bmp == null) return;

                // The leftover width is halved to centre the image: a 1080 px view and a 600 px
                // image give l = 480 and x = 240, drawn 2 px from the top.
                int l = getMeasuredWidth() - bmp.getWidth();

                try {
                    canvas.drawBitmap(bmp, (float) (l / 2.0), 2,paint);
                    // The bitmap is decoded on each draw and recycled right after, so no bitmap is
                    // held between frames.
                    bmp.recycle();
                }
                catch (Exception e) {
                }
            }
        }
        catch (Exception e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);

        boolean showBismillah = (verseIndex <= 0 && surah != null && surah.iSurah != 1 && surah.iSurah != 9);


        if (compact) {
            // Compact mode fixes the height at 90 dp whatever the surah or verse.
            height = AppInfo.dpToPx(getContext(), 90.0f);
        }
        else {
            if (surah != null && !showBismillah && verseIndex >= 0) {
                // The height is asked for at the width inside both paddings, the same width passed
                // last when drawing.
                height = surah.getHeightOfVerse(verseIndex, size-padding-padding);
            }
            else if (surah != null && showBismillah) {
                Bitmap bmp = null;
                bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bismillah);
                if (bmp != null) {
                    height = bmp.getHeight();
                    bmp.recycle();
                }
            }
        }

        // The width is always the full size from the width spec, whatever its mode.
        setMeasuredDimension(size, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * A new surah requests layout, since a recycled view may keep its verse index.
     */
    public void setSurahObj(Surah surah) {
        if (this.surah != surah) requestLayout();
        this.surah = surah;
    }

    public void setVerse(Context context, int index, int surah, boolean compact) {
        setVerse(context,index,surah,compact,0);
    }

    public void setVerse(Context context, int index, int surah, boolean compact, int extraRightPadding) {
        // Only a new index or compact flag requests layout; otherwise the view stays as it is.
        boolean refresh = (verseIndex != index || this.compact != compact);

        if (refresh) {
            verseIndex = index;
            this.compact = compact;

            this.requestLayout();
        }
    }
}
