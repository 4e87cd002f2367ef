/*
 * Stand-in for ViewPagerIndicator's TitlePageIndicator (com.viewpagerindicator, served only as an
 * apklib, which Maven can't use): a strip that draws the titles of a ViewPager's pages, the current
 * one in the middle and its neighbours at the sides, follows the pager as it scrolls and passes the
 * pager's page events on to its own listener. Only the members BookmarksActivity calls.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws titles and forwards pager events only. The library's indicator also handles touch,
 * dragging the pager and turning the page on a tap at either side.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /** How the current title is marked above the footer line; None marks nothing. */
    public enum IndicatorStyle {
        /**
         * The library's enum also has Triangle and Underline, which its indicator draws under the
         * current title.
         */
        None
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint footerPaint = new Paint();
    private final float footerLineHeight;
    private int topPadding;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float pageOffset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * density);
        textPaint.setColor(Color.WHITE);
        footerLineHeight = 2 * density;
    }

    public void setFooterIndicatorStyle(IndicatorStyle style) {
        // None, the only style, marks nothing.
    }

    public void setFooterColor(int color) {
        footerPaint.setColor(color);
        invalidate();
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
        requestLayout();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        requestLayout();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        requestLayout();
    }

    /** The pager must already hold its adapter. */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        pageOffset = 0;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null)
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
        if (listener != null)
            listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (listener != null)
            listener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int height = (int) Math.ceil(getPaddingTop() + topPadding + metrics.descent - metrics.ascent
                + footerLineHeight + getPaddingBottom());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        if (adapter == null)
            return;

        int width = getWidth();
        float baseline = getPaddingTop() + topPadding - textPaint.getFontMetrics().ascent;
        int color = textPaint.getColor();
        // One title per third of the width: the current page in the middle, its neighbours at the
        // sides; they slide along while the pager scrolls.
        for (int page = 0; page < adapter.getCount(); page++) {
            float distance = page - currentPage - pageOffset;
            if (Math.abs(distance) > 1.5f)
                continue;
            CharSequence title = adapter.getPageTitle(page);
            if (title == null)
                title = "";
            textPaint.setAlpha((int) (Color.alpha(color) * (1 - 0.5f * Math.min(1f, Math.abs(distance)))));
            canvas.drawText(title, 0, title.length(), width / 2f + distance * width / 3f, baseline, textPaint);
        }
        textPaint.setColor(color);

        canvas.drawRect(0, getHeight() - footerLineHeight, width, getHeight(), footerPaint);
    }
}
