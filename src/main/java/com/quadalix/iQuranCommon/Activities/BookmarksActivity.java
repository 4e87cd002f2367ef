/*
 * Screen with a swipeable pager of bookmark and tag pages, labelled by a title indicator that uses
 * FontManager's light and bold typefaces. onCreate builds the pager first and then the indicator.
 * Page changes reach the activity through the indicator, and on each change the page being left is
 * told it lost focus. Back presses go through the adapter before the activity may close.
 */
package com.quadalix.iQuranCommon.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quadalix.iQuranCommon.AppTools;
import com.quadalix.iQuranCommon.FontManager;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.Views.IBookmarkAndTagFragment;
import com.quadalix.iQuranCommon.data.adapters.bookmarks.BookmarksAndTagsPagerAdapter;
import com.viewpagerindicator.TitlePageIndicator;

public class BookmarksActivity extends BaseQuranActivity implements
		ViewPager.OnPageChangeListener {

	BookmarksAndTagsPagerAdapter pagerAdapter;
	private TitlePageIndicator indicator;
	private View leftFade;
	private View rightFade;
	private ViewPager pager;
	/**
	 * Index of the page shown now. It starts at 0 to match setCurrentItem(0), and only
	 * onPageSelected changes it.
	 */
	private int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bookmarks_fragment);

		setupActionBar();
	}

	private void setupActionBar() {
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TitlePageIndicator) findViewById(R.id.indicator);

		// setupPager runs first so that, when configureIndicator attaches the indicator to the
		// pager, the pager already has its adapter and the indicator already has its listener.
		setupPager();
		configureIndicator();
	}

	private void configureIndicator() {
		leftFade = findViewById(R.id.ipray_main_titles_leftfade);
		rightFade = findViewById(R.id.ipray_main_titles_rightfade);

		indicator
				.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.None);
		indicator.setFooterColor(Color.TRANSPARENT);
		// Sizes are given in dp and converted to pixels; at density 2.0, 14 dp gives 28.5
		// truncated to 28 px.
		indicator.setTopPadding(AppTools.dpToPx(this, 3));
		indicator.setTextColor(Color.rgb(255, 239, 242));
		indicator.setTextSize(AppTools.dpToPx(this, 14));
		indicator.setTypeface(FontManager.lightTypeface);
		indicator.setTypefaceSelected(FontManager.boldTypeface);
		indicator.setViewPager(pager);

		// setLayerType exists only from Honeycomb, API 11, so older devices skip these calls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			leftFade.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			rightFade.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	private void setupPager() {
		pagerAdapter = new BookmarksAndTagsPagerAdapter(this,
				getSupportFragmentManager());
		// The listener is set on the indicator, not the pager, because setViewPager makes the
		// indicator the pager's own listener and the indicator forwards the events.
		indicator.setOnPageChangeListener(this);
		// Keeps one page on each side of the current one alive.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.write("METHOD", "onNewInit");
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// The activity closes only when refreshFragments returns true; false keeps the user on
		// this screen.
		if (pagerAdapter.refreshFragments())
			super.onBackPressed();
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * For example, swiping from page 0 to page 1 calls onDeselected on the adapter's item 0, and
	 * then currentPage becomes 1. Every adapter item must implement IBookmarkAndTagFragment, or
	 * the cast fails.
	 */
	public void onPageSelected(int position) {
		Log.write("BOOKMARK", "Page Selected: " + position);
		// notify the page being left before switching
		((IBookmarkAndTagFragment) pagerAdapter.getItem(currentPage)).onDeselected();
		currentPage = position;
	}

	public void onPageScrollStateChanged(int state) {
		Log.write("BOOKMARK", "Page State Changed: " + state);
	}
}
