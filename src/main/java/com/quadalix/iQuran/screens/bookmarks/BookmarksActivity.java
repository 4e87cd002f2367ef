/*
 * Hosts the bookmark pages in a ViewPager with a styled title indicator. bindViews runs after the
 * layout is set and builds the pager and adapter before styling the indicator, because
 * setViewPager attaches to the pager's adapter. Page changes reach this activity through the
 * indicator, and leaving a page calls run on that page's item. Back is held until the adapter has
 * committed its pending changes.
 */
package com.quadalix.iQuran.screens.bookmarks;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.logging.AppFonts;
import com.quadalix.iQuran.logging.AppInfo;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.screens.bookmarks.adapters.BookmarksPagerAdapter;
import com.quadalix.iQuran.widgets.SimpleCallback;
import com.viewpagerindicator.TitlePageIndicator;

public class BookmarksActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener
{
    BookmarksPagerAdapter pagerAdapter;
    /**
     * Index of the page last selected. onPageSelected reads it as the page being left before
     * storing the new position.
     */
    private int currentPage = 0;
    private ViewPager pager;
    private TitlePageIndicator indicator;
    private View leftFade;
    private View rightFade;

    private void setupPager()
    {
        pagerAdapter = new BookmarksPagerAdapter(this, getSupportFragmentManager());

        // The listener is set on the indicator rather than on the pager: setViewPager makes the
        // indicator the pager's page-change listener, and the indicator forwards the events here.
        indicator.setOnPageChangeListener(this);
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pagerAdapter);

        pager.setCurrentItem(0);
    }

    private void configureTitlesIndicator()
    {
        Logger.debug("DEBUG", "configureTitlesIndicator");
        leftFade = findViewById(R.id.ipray_main_titles_leftfade);
        rightFade = findViewById(R.id.ipray_main_titles_rightfade);

        indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.None);
        // Footer colour 0 is fully transparent, which matches the None footer style.
        indicator.setFooterColor(0);
        indicator.setTopPadding(AppInfo.dpToPx(this, 3.0f));
        indicator.setTextColor(Color.rgb(255, 239, 242));
        indicator.setTextSize(AppInfo.dpToPx(this, 14.0f));
        indicator.setTypeface(AppFonts.typeface);
        indicator.setViewPager(pager);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            leftFade.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            rightFade.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void bindViews() {
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TitlePageIndicator) findViewById(R.id.indicator);

        setupPager();
        configureTitlesIndicator();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Logger.debug("BOOKMARK", "Page State Changed: "+state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Logger.debug("BOOKMARK", "Page Selected: "+position);
        ((SimpleCallback) pagerAdapter.getItem(currentPage)).run();
        currentPage = position;
    }

    @Override
    public void onBackPressed() {
        // Back leaves only when commitPendingChanges returns true. On false the screen stays open.
        if (pagerAdapter.commitPendingChanges())
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_bookmarks);
        bindViews();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.debug("METHOD", "onNewInit");
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent, and BookmarksFragment reads its
        // surah extra from it in onResume.
        setIntent(intent);
    }
}
