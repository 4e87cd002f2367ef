/*
 * Shows a screen of tajweed recitation rules, where each rule has a text block, an example verse
 * drawn by an ArabicVerseCanvas, and a button that plays a bundled mp3 clip from the app assets.
 * Each text block is set from inline HTML in Arabic or English, depending on
 * ChapterHelper.isArabicLocale. onCreateView inflates and keeps rootView; onViewCreated builds the
 * shared Surah, fills the texts, wires the six buttons and lays out the canvases. onResume then
 * scrolls to the section named by the host activity's intent. Clip state lives in player and
 * selectedRule, which onClick, onCompletion, onPause and stopPlayback all read and reset, so at
 * most one player is held at a time.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.IO.Surah;
import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.Views.ArabicVerseCanvas;

/**
 * Acts as its own MediaPlayer completion listener and as the click listener for all six rule
 * buttons, so playback state and button highlighting are handled in one place.
 */
public class TajweedFragment extends BaseQuranFragment implements MediaPlayer.OnCompletionListener, View.OnClickListener {

	/**
	 * Shared by all six verse canvases; it is created and loaded in onViewCreated before
	 * drawVerseCanvases hands it to them, so it must be set before any redraw such as the one in
	 * onConfigurationChanged.
	 */
	private Surah 						surah 											= 	null;
	/**
	 * Layout inflated in onCreateView; every view lookup in this class goes through it, so no
	 * method that uses it may run before onCreateView has returned.
	 */
	private View 						 rootView;
	/**
	 * Clip player for the current rule, or null. A new instance is made on each play request, and
	 * stopPlayback releases and nulls it, so an old player is never reused.
	 */
	private MediaPlayer						player											=	null;
	/**
	 * Code of the rule whose clip was last started, or -1 when none. Button K maps to 0, X to 1, P
	 * to 2, am to 3, aD to 4 and T to 5; onClick compares this code to tell a second press on the
	 * playing button from a new request.
	 */
	private int								selectedRule								=	-1;
	
	/**
	 * Public no-argument constructor delegating to the base fragment; the framework recreates
	 * fragments through such a constructor, so no state is passed in here.
	 */
	public 	TajweedFragment() {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Only logs the callback and otherwise leaves everything to the base class; all view work
		// happens in onViewCreated.
		Log.debug("METHOD", "onActivityCreated");
	
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself; passing true would attach it early and return container instead of the inflated
		// layout.
		rootView = inflater.inflate(R.layout.y, container, false);
		// setHomeUpHidden(false) keeps the home-up control shown; onViewCreated makes the same
		// call again once the view exists.
		setHomeUpHidden(false);		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.debug("iQuran", "Bookmark View Created");
				
		// Runs before any ChapterHelper density flag or dpToPx call in this method, so those are
		// read only after initialization.
		ChapterHelper.initialize(QuranContext.getApplication());

		Log.debug("iQuran", "Tajweed View Created");
		
		setHomeUpHidden(false);
		
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int extraPadding = (int)ChapterHelper.dpToPx(6);

		// A fresh Surah is made on each view creation, and startLoading is called on it before a
		// font is chosen; this same instance is later passed to every canvas.
		surah = new Surah(QuranContext.getApplication(), 1000, 0);
		
		surah.startLoading();
		
		// Exactly one loadFont call runs. The combined mdpi-and-small-screen test comes first,
		// then hdpi, xhdpi and xxhdpi in that order, and anything else falls to loadFont(1, true).
		// For example, a device where isMdpiDensity is false and isHdpi is true gets loadFont(2,
		// true).
		if (ChapterHelper.isMdpiDensity && ChapterHelper.isSmallScreen)
			surah.loadFont(0, true);
		else
			if (ChapterHelper.isHdpi)
				surah.loadFont(2, true);
			else if (ChapterHelper.isXhdpi)
				surah.loadFont(3, true);
			else if (ChapterHelper.isXxhdpi)
				surah.loadFont(4, true);
			else				
			surah.loadFont(1, true);					
	
		// Each rule block follows the same pattern: find the TextView, then set one of two HTML
		// strings that Html.fromHtml turns into styled text. The Arabic variant adds dir='rtl' to
		// the paragraph. Within a rule, both variants color the highlighted letters with the same
		// hex color.
		TextView ghunna = (TextView) rootView.findViewById(R.id.L);
		
		// isArabicLocale is read only here during view creation; onConfigurationChanged redraws
		// the canvases but does not reset these texts.
		if (ChapterHelper.isArabicLocale) 
			ghunna.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#E55200' size='3' face='Helvetica-Bold'><b>\u0646\u0651</b></font> \u0623\u0648 <font color='#E55200' size='3' face='Helvetica-Bold'><b>\u0645\u0651</b></font> \u062a\u064f\u0646\u0637\u0642 \u0628\u063a\u0646\u0651\u0629 \u0628\u0625\u0635\u062f\u0627\u0631 \u0627\u0644\u0635\u0648\u062a \u0645\u0646 \u0623\u0639\u0644\u0649 \u0627\u0644\u0623\u0646\u0641 \u0628\u0645\u0642\u062f\u0627\u0631 \u062d\u0631\u0643\u062a\u064a\u0646</p>"));
		else 
			ghunna.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#E55200' size='3' face='Helvetica-Bold'><b>\u0646\u0651</b></font> or <font color='#E55200' size='3' face='Helvetica-Bold'><b>\u0645\u0651</b></font> will have a sound that emanates from the nose.</p>"));
		
		// Same find-and-set pattern; both language variants use #B60000 for the highlighted
		// letters.
		TextView ikhfa = (TextView) rootView.findViewById(R.id.Y);		
		if (ChapterHelper.isArabicLocale) 
			ikhfa.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> \u0623\u0648 <font color='#B60000' size='4' face='Helvetica-Bold'><b>\u064b  \u00a0\u064d \u00a0\u064c</b></font> \u0645\u062a\u0628\u0648\u0639\u0629 \u0628\u0623\u064a \u0645\u0646 \u0647\u0630\u0647 \u0627\u0644\u0623\u062d\u0631\u0641 <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u062a \u062b \u062c \u062f \u0630 \u0632 \u0633 \u0634 \u0635 \u0636 \u0637 \u0638 \u0641 \u0642 \u0643</b></font> \u062a\u064f\u0646\u0637\u0642 \u0628\u0625\u062e\u0641\u0627\u0626\u0647\u0627 \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629<br><br><b>\u0643\u0630\u0644\u0643</b><br><br>\u0625\u0646 \u0623\u062a\u062a <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0628</b></font> \u0628\u0639\u062f <font color='#B60000' size='4' face='Helvetica-Bold'><b>\u0645\u0652</b></font> \u062a\u064f\u0646\u0637\u0642 \u0627\u0644\u0645\u064a\u0645 \u0628\u0625\u062e\u0641\u0627\u0626\u0647\u0627 \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629</p>"));
		else
			ikhfa.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> or <font color='#B60000' size='4' face='Helvetica-Bold'><b>\u064b  \u064d  \u064c</b></font> followed by any of these letters <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0643 \u0642 \u0641 \u0638 \u0637 \u0636 \u0635 \u0634 \u0633 \u0632 \u0630 \u062f \u062c \u062b \u062a</b></font> will be pronounced with a slight nasal sound.<br><br><b>OR</b><br><br>When the letter <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0628</b></font> appears after a <font color='#B60000' size='4' face='Helvetica-Bold'><b>\u0645\u0652</b></font> it will be pronounced with a light nasal sound in the nose.</p>"));
		
		// Same pattern with #B955C8 in both variants.
		TextView idgham = (TextView) rootView.findViewById(R.id.Q);				
		if (ChapterHelper.isArabicLocale) 
			idgham.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> \u0623\u0648 <font color='#B955C8' size='4' face='Helvetica-Bold'><b>\u064b  \u00a0\u064d \u00a0\u064c</b></font> \u0645\u062a\u0628\u0648\u0639\u0629 \u0628\u0623\u064a \u0645\u0646 \u0647\u0630\u0647 \u0627\u0644\u0623\u062d\u0631\u0641 <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u064a \u0646 \u0645 \u0648</b></font> \u062a\u064f\u0646\u0637\u0642 \u0628\u0625\u062f\u062e\u0627\u0644\u0647\u0627 \u0641\u064a \u0627\u0644\u062d\u0631\u0641 \u0627\u0644\u062b\u0627\u0646\u064a \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629<br><br><b>\u0643\u0630\u0644\u0643</b><br><br>\u0625\u0646 \u0623\u062a\u0649 \u062d\u0631\u0641  <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0645\u0652</b></font> \u0645\u062a\u0628\u0648\u0639\u0627\u064b \u0628\u0640 <font color='#B955C8' size='4' face='Helvetica-Bold'><b>\u0645</b></font> \u0623\u062e\u0631\u0649 \u062a\u064f\u062f\u062e\u0644 \u0627\u0644\u0623\u0648\u0644\u0649 \u0641\u064a \u0627\u0644\u062b\u0627\u0646\u064a\u0629 \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629</p>"));
		else
			idgham.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> or <font color='#B955C8' size='4' face='Helvetica-Bold'><b>\u064b  \u064d  \u064c</b></font> followed by any of these letters <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0648 \u0645 \u0646 \u064a</b></font> will become assimilated into the following letter and will be read with Ghunna.<br><br><b>OR</b><br><br>When a <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0645\u0652</b></font> is followed by <font color='#B955C8' size='4' face='Helvetica-Bold'><b>\u0645\u0651</b></font>, the former will become incorporated into the latter and will be read with Ghunna.</p>"));

		// Same pattern with #7D7D7D in both variants.
		TextView idghamWg = (TextView) rootView.findViewById(R.id.U);				
		if (ChapterHelper.isArabicLocale) 
			idghamWg.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> \u0623\u0648 <font color='#7D7D7D' size='4' face='Helvetica-Bold'><b>\u064b   \u064d  \u064c</b></font> \u0645\u062a\u0628\u0648\u0639\u0629 \u0628\u062d\u0631\u0641 <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0631</b></font> \u0623\u0648 <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0644</b></font> \u062a\u0646\u0637\u0642 \u0628\u0625\u062f\u062e\u0627\u0644\u0647\u0627 \u0641\u064a \u0627\u0644\u062d\u0631\u0641 \u0627\u0644\u062b\u0627\u0646\u064a \u0628\u062f\u0648\u0646 \u063a\u0646\u0651\u0629</p>"));
		else
			idghamWg.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> or <font color='#7D7D7D' size='4' face='Helvetica-Bold'><b>\u064b  \u064d  \u064c</b></font> followed by the letter <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0644</b></font> or <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0631</b></font> will become assimilated into the following letter but the ghunna will not be pronounced.</p>"));

		// Same pattern with #3164C5 in both variants.
		TextView iqlab = (TextView) rootView.findViewById(R.id.an);				
		if (ChapterHelper.isArabicLocale) 
			iqlab.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#3164C5' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> \u0623\u0648 <font color='#3164C5' size='4' face='Helvetica-Bold'><b>\u064b  \u00a0\u064d \u00a0\u064c</b></font> \u062a\u062a\u0628\u0639\u0647\u0627 <font color='#3164C5' size='3' face='Helvetica-Bold'><b>\u0628</b></font> \u062a\u064f\u0642\u0644\u0628 \u0625\u0644\u0649 <font color='#3164C5' size='4' face='Helvetica-Bold'><b>\u0645</b></font> \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629</p>"));
		else
			iqlab.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#3164C5' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> or <font color='#3164C5' size='4' face='Helvetica-Bold'><b>\u064b  \u064d  \u064c</b></font> followed by <font color='#3164C5' size='3' face='Helvetica-Bold'><b>\u0628</b></font> will change into a <font color='#3164C5' size='4' face='Helvetica-Bold'><b>\u0645</b></font>.</p>"));

		// Last text block, colored #2F9900. After it the six Buttons are all wired to this
		// fragment's onClick, which tells them apart by view id.
		TextView qalqala = (TextView) rootView.findViewById(R.id.aE);
		if (ChapterHelper.isArabicLocale) 
			qalqala.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0625\u0646 \u0623\u062a\u062a \u0623\u064a \u0645\u0646 \u0647\u0630\u0647 \u0627\u0644\u0623\u062d\u0631\u0641 <font color='#2F9900' size='3' face='Helvetica-Bold'><b>\u0642 \u0637 \u0628 \u062c \u062f</b></font> \u0633\u0627\u0643\u0646\u0629 <font color='#2F9900' size='3' face='Helvetica-Bold'><b>\u0652</b></font> &nbsp;\u0623\u0648 \u0641\u064a \u0646\u0647\u0627\u064a\u0629 \u0627\u0644\u0622\u064a\u0629 \u0623\u0648 \u0645\u062d\u0644 \u0627\u0644\u0648\u0642\u0641 \u062a\u064f\u0646\u0637\u0642 \u0628\u0627\u0636\u0637\u0631\u0627\u0628 \u0645\u062e\u0631\u062c \u0627\u0644\u062d\u0631\u0641</p>"));
		else
			qalqala.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any of these five letters <font color='#2F9900' size='3' face='Helvetica-Bold'><b>\u062f \u062c \u0628 \u0637 \u0642</b></font> when encountered with a Sukun <font color='#2F9900' size='3' face='Helvetica-Bold'><b>\u0652</b></font> &nbsp;or as the last letter of the verse need to be recited with a slight echoing or jerking sound.</p>"));

		((Button) rootView.findViewById(R.id.K)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.X)).setOnClickListener(this);					
		((Button) rootView.findViewById(R.id.P)).setOnClickListener(this);					
		((Button) rootView.findViewById(R.id.T)).setOnClickListener(this);					
		((Button) rootView.findViewById(R.id.am)).setOnClickListener(this);					
		((Button) rootView.findViewById(R.id.aD)).setOnClickListener(this);					
		
		// Canvases are laid out last, once surah exists and its font has been loaded above.
		drawVerseCanvases();		
	}

	/**
	 * Repeats onViewCreated's setup step for step: it reinitializes ChapterHelper, replaces surah
	 * with a newly loaded one, resets all six rule texts, rewires the buttons and redraws the
	 * canvases.
	 */
	private void showActionBar() {		
		ChapterHelper.initialize(QuranContext.getApplication());
		
		Log.debug("iQuran", "Tajweed View Created");
		
		setHomeUpHidden(false);
		
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int extraPadding = (int)ChapterHelper.dpToPx(6);

		// Any previous Surah is dropped here; the canvases receive the new one only when
		// drawVerseCanvases below calls setSurah on each.
		surah = new Surah(QuranContext.getApplication(), 1000, 0);
		
		surah.startLoading();
		
		// Same font choice as in onViewCreated: one loadFont call, chosen by the first density
		// test that matches.
		if (ChapterHelper.isMdpiDensity && ChapterHelper.isSmallScreen)
			surah.loadFont(0, true);
		else
			if (ChapterHelper.isHdpi)
				surah.loadFont(2, true);
			else if (ChapterHelper.isXhdpi)
				surah.loadFont(3, true);
			else if (ChapterHelper.isXxhdpi)
				surah.loadFont(4, true);
			else				
			surah.loadFont(1, true);					
	
		// Same six text blocks as in onViewCreated, set again from the same HTML strings.
		TextView ghunna = (TextView) rootView.findViewById(R.id.L);
		
		if (ChapterHelper.isArabicLocale) 
			ghunna.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#E55200' size='3' face='Helvetica-Bold'><b>\u0646\u0651</b></font> \u0623\u0648 <font color='#E55200' size='3' face='Helvetica-Bold'><b>\u0645\u0651</b></font> \u062a\u064f\u0646\u0637\u0642 \u0628\u063a\u0646\u0651\u0629 \u0628\u0625\u0635\u062f\u0627\u0631 \u0627\u0644\u0635\u0648\u062a \u0645\u0646 \u0623\u0639\u0644\u0649 \u0627\u0644\u0623\u0646\u0641 \u0628\u0645\u0642\u062f\u0627\u0631 \u062d\u0631\u0643\u062a\u064a\u0646</p>"));
		else 
			ghunna.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#E55200' size='3' face='Helvetica-Bold'><b>\u0646\u0651</b></font> or <font color='#E55200' size='3' face='Helvetica-Bold'><b>\u0645\u0651</b></font> will have a sound that emanates from the nose.</p>"));
		
		TextView ikhfa = (TextView) rootView.findViewById(R.id.Y);		
		if (ChapterHelper.isArabicLocale) 
			ikhfa.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> \u0623\u0648 <font color='#B60000' size='4' face='Helvetica-Bold'><b>\u064b  \u00a0\u064d \u00a0\u064c</b></font> \u0645\u062a\u0628\u0648\u0639\u0629 \u0628\u0623\u064a \u0645\u0646 \u0647\u0630\u0647 \u0627\u0644\u0623\u062d\u0631\u0641 <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u062a \u062b \u062c \u062f \u0630 \u0632 \u0633 \u0634 \u0635 \u0636 \u0637 \u0638 \u0641 \u0642 \u0643</b></font> \u062a\u064f\u0646\u0637\u0642 \u0628\u0625\u062e\u0641\u0627\u0626\u0647\u0627 \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629<br><br><b>\u0643\u0630\u0644\u0643</b><br><br>\u0625\u0646 \u0623\u062a\u062a <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0628</b></font> \u0628\u0639\u062f <font color='#B60000' size='4' face='Helvetica-Bold'><b>\u0645\u0652</b></font> \u062a\u064f\u0646\u0637\u0642 \u0627\u0644\u0645\u064a\u0645 \u0628\u0625\u062e\u0641\u0627\u0626\u0647\u0627 \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629</p>"));
		else
			ikhfa.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> or <font color='#B60000' size='4' face='Helvetica-Bold'><b>\u064b  \u064d  \u064c</b></font> followed by any of these letters <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0643 \u0642 \u0641 \u0638 \u0637 \u0636 \u0635 \u0634 \u0633 \u0632 \u0630 \u062f \u062c \u062b \u062a</b></font> will be pronounced with a slight nasal sound.<br><br><b>OR</b><br><br>When the letter <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0628</b></font> appears after a <font color='#B60000' size='4' face='Helvetica-Bold'><b>\u0645\u0652</b></font> it will be pronounced with a light nasal sound in the nose.</p>"));
		
		TextView idgham = (TextView) rootView.findViewById(R.id.Q);				
		if (ChapterHelper.isArabicLocale) 
			idgham.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> \u0623\u0648 <font color='#B955C8' size='4' face='Helvetica-Bold'><b>\u064b  \u00a0\u064d \u00a0\u064c</b></font> \u0645\u062a\u0628\u0648\u0639\u0629 \u0628\u0623\u064a \u0645\u0646 \u0647\u0630\u0647 \u0627\u0644\u0623\u062d\u0631\u0641 <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u064a \u0646 \u0645 \u0648</b></font> \u062a\u064f\u0646\u0637\u0642 \u0628\u0625\u062f\u062e\u0627\u0644\u0647\u0627 \u0641\u064a \u0627\u0644\u062d\u0631\u0641 \u0627\u0644\u062b\u0627\u0646\u064a \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629<br><br><b>\u0643\u0630\u0644\u0643</b><br><br>\u0625\u0646 \u0623\u062a\u0649 \u062d\u0631\u0641  <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0645\u0652</b></font> \u0645\u062a\u0628\u0648\u0639\u0627\u064b \u0628\u0640 <font color='#B955C8' size='4' face='Helvetica-Bold'><b>\u0645</b></font> \u0623\u062e\u0631\u0649 \u062a\u064f\u062f\u062e\u0644 \u0627\u0644\u0623\u0648\u0644\u0649 \u0641\u064a \u0627\u0644\u062b\u0627\u0646\u064a\u0629 \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629</p>"));
		else
			idgham.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> or <font color='#B955C8' size='4' face='Helvetica-Bold'><b>\u064b  \u064d  \u064c</b></font> followed by any of these letters <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0648 \u0645 \u0646 \u064a</b></font> will become assimilated into the following letter and will be read with Ghunna.<br><br><b>OR</b><br><br>When a <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0645\u0652</b></font> is followed by <font color='#B955C8' size='4' face='Helvetica-Bold'><b>\u0645\u0651</b></font>, the former will become incorporated into the latter and will be read with Ghunna.</p>"));

		TextView idghamWg = (TextView) rootView.findViewById(R.id.U);				
		if (ChapterHelper.isArabicLocale) 
			idghamWg.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> \u0623\u0648 <font color='#7D7D7D' size='4' face='Helvetica-Bold'><b>\u064b   \u064d  \u064c</b></font> \u0645\u062a\u0628\u0648\u0639\u0629 \u0628\u062d\u0631\u0641 <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0631</b></font> \u0623\u0648 <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0644</b></font> \u062a\u0646\u0637\u0642 \u0628\u0625\u062f\u062e\u0627\u0644\u0647\u0627 \u0641\u064a \u0627\u0644\u062d\u0631\u0641 \u0627\u0644\u062b\u0627\u0646\u064a \u0628\u062f\u0648\u0646 \u063a\u0646\u0651\u0629</p>"));
		else
			idghamWg.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> or <font color='#7D7D7D' size='4' face='Helvetica-Bold'><b>\u064b  \u064d  \u064c</b></font> followed by the letter <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0644</b></font> or <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0631</b></font> will become assimilated into the following letter but the ghunna will not be pronounced.</p>"));

		TextView iqlab = (TextView) rootView.findViewById(R.id.an);				
		if (ChapterHelper.isArabicLocale) 
			iqlab.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#3164C5' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> \u0623\u0648 <font color='#3164C5' size='4' face='Helvetica-Bold'><b>\u064b  \u00a0\u064d \u00a0\u064c</b></font> \u062a\u062a\u0628\u0639\u0647\u0627 <font color='#3164C5' size='3' face='Helvetica-Bold'><b>\u0628</b></font> \u062a\u064f\u0642\u0644\u0628 \u0625\u0644\u0649 <font color='#3164C5' size='4' face='Helvetica-Bold'><b>\u0645</b></font> \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629</p>"));
		else
			iqlab.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#3164C5' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> or <font color='#3164C5' size='4' face='Helvetica-Bold'><b>\u064b  \u064d  \u064c</b></font> followed by <font color='#3164C5' size='3' face='Helvetica-Bold'><b>\u0628</b></font> will change into a <font color='#3164C5' size='4' face='Helvetica-Bold'><b>\u0645</b></font>.</p>"));

		TextView qalqala = (TextView) rootView.findViewById(R.id.aE);
		if (ChapterHelper.isArabicLocale) 
			qalqala.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0625\u0646 \u0623\u062a\u062a \u0623\u064a \u0645\u0646 \u0647\u0630\u0647 \u0627\u0644\u0623\u062d\u0631\u0641 <font color='#2F9900' size='3' face='Helvetica-Bold'><b>\u0642 \u0637 \u0628 \u062c \u062f</b></font> \u0633\u0627\u0643\u0646\u0629 <font color='#2F9900' size='3' face='Helvetica-Bold'><b>\u0652</b></font> &nbsp;\u0623\u0648 \u0641\u064a \u0646\u0647\u0627\u064a\u0629 \u0627\u0644\u0622\u064a\u0629 \u0623\u0648 \u0645\u062d\u0644 \u0627\u0644\u0648\u0642\u0641 \u062a\u064f\u0646\u0637\u0642 \u0628\u0627\u0636\u0637\u0631\u0627\u0628 \u0645\u062e\u0631\u062c \u0627\u0644\u062d\u0631\u0641</p>"));
		else
			qalqala.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any of these five letters <font color='#2F9900' size='3' face='Helvetica-Bold'><b>\u062f \u062c \u0628 \u0637 \u0642</b></font> when encountered with a Sukun <font color='#2F9900' size='3' face='Helvetica-Bold'><b>\u0652</b></font> &nbsp;or as the last letter of the verse need to be recited with a slight echoing or jerking sound.</p>"));

		((Button) rootView.findViewById(R.id.K)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.X)).setOnClickListener(this);					
		((Button) rootView.findViewById(R.id.P)).setOnClickListener(this);					
		((Button) rootView.findViewById(R.id.T)).setOnClickListener(this);					
		((Button) rootView.findViewById(R.id.am)).setOnClickListener(this);					
		((Button) rootView.findViewById(R.id.aD)).setOnClickListener(this);					
		
		// Redraw comes last so the canvases get the surah created above.
		drawVerseCanvases();		
	}
	
	/**
	 * Gives every ArabicVerseCanvas in the layout the shared surah and lays it out for the current
	 * screen width. Each view is looked up twice, with setSurah called before updateLayout.
	 * updateLayout gets the application, an index (1, 2, 3, 6, 4, 5 in the order the views appear
	 * here), the width and 25.
	 */
	private void drawVerseCanvases() {
		// Read on every call rather than cached, so a redraw after rotation uses the new width.
		// The width passed on is the screen width less 6 dp: if dpToPx(6) returned 18, a 1080 px
		// wide screen would give 1062.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int extraPadding = (int)ChapterHelper.dpToPx(6);

		((ArabicVerseCanvas)rootView.findViewById(R.id.I)).setSurah(surah);
		((ArabicVerseCanvas)rootView.findViewById(R.id.I))
		.updateLayout(QuranContext.getApplication(), 1, screenWidth - extraPadding, 25);
		
		((ArabicVerseCanvas)rootView.findViewById(R.id.V)).setSurah(surah);
		((ArabicVerseCanvas)rootView.findViewById(R.id.V))
		.updateLayout(QuranContext.getApplication(), 2, screenWidth - extraPadding, 25);

		((ArabicVerseCanvas)rootView.findViewById(R.id.N)).setSurah(surah);
		((ArabicVerseCanvas)rootView.findViewById(R.id.N))
		.updateLayout(QuranContext.getApplication(), 3, screenWidth - extraPadding, 25);

		((ArabicVerseCanvas)rootView.findViewById(R.id.R)).setSurah(surah);
		((ArabicVerseCanvas)rootView.findViewById(R.id.R))
		.updateLayout(QuranContext.getApplication(), 6, screenWidth - extraPadding, 25);

		((ArabicVerseCanvas)rootView.findViewById(R.id.ak)).setSurah(surah);
		((ArabicVerseCanvas)rootView.findViewById(R.id.ak))
		.updateLayout(QuranContext.getApplication(), 4, screenWidth - extraPadding, 25);

		((ArabicVerseCanvas)rootView.findViewById(R.id.aC)).setSurah(surah);
		((ArabicVerseCanvas)rootView.findViewById(R.id.aC))
		.updateLayout(QuranContext.getApplication(), 5, screenWidth - extraPadding, 25);
	}
	
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		// ChapterHelper is reinitialized before the redraw, so whatever it derives from the
		// application is current when drawVerseCanvases calls dpToPx with the new width. Only the
		// canvases are redone; the rule texts and surah stay as they were.
		ChapterHelper.initialize(QuranContext.getApplication());
		
		super.onConfigurationChanged(configuration);
		drawVerseCanvases();
	}
	
	@Override
	public void onResume() {
		// Scrolls to a requested rule section each time the fragment resumes.
		super.onResume();
		
		// 0 means no section was requested, which leaves the offset at 0 and scrolls to the top.
		int section = 0;
		
		// Both the intent and its "section" extra are checked before reading, so a missing extra
		// leaves section at 0; the value is read as an int.
		if ((getSherlockActivity().getIntent() != null) &&
		    (getSherlockActivity().getIntent().hasExtra("section")))
			section = getSherlockActivity().getIntent().getExtras().getInt("section");
		
		// The scroll view is found under R.id.bH, and the blocks under J, W, O, S and al supply
		// the measured heights used below.
		ScrollView sv = (ScrollView) rootView.findViewById(R.id.bH);
		// Measures by hand, with an exact screen-wide width and an unspecified height, so the
		// child blocks report measured heights now. onResume can run before the first layout pass
		// has measured them.
		sv.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// Offset of the requested section: heights of the blocks above it plus their spacing
		int sectionY = 0;
		
		// Each case sums the measured heights of the blocks above the target plus 17 dp per gap.
		// Worked example for section 2: if J measured 400 px, W 300 px and dpToPx(17) gave 34,
		// then sectionY = 400 + 300 + 3 × 34 = 802. Any section value outside 1 to 4 keeps
		// sectionY at 0.
		if (section != 0) {
			if (section == 1) {
				// Section 1 skips one block and one 17 dp gap.
				sectionY = ((LinearLayout)rootView.findViewById(R.id.J)).getMeasuredHeight() + (int)(ChapterHelper.dpToPx(17));
			} else if (section == 2) {
				// Section 2 adds W to J and counts three 17 dp gaps.
				sectionY = 
						((LinearLayout)rootView.findViewById(R.id.J)).getMeasuredHeight() + 
						((LinearLayout)rootView.findViewById(R.id.W)).getMeasuredHeight() +
						(int)(ChapterHelper.dpToPx(17)) + 
						(int)(ChapterHelper.dpToPx(17)) + 
						(int)(ChapterHelper.dpToPx(17));
			} else if (section == 3) {
				// Section 3 skips four blocks, J, W, O and S, plus four gaps.
				sectionY = 
						((LinearLayout)rootView.findViewById(R.id.J)).getMeasuredHeight() + 
						((LinearLayout)rootView.findViewById(R.id.W)).getMeasuredHeight() + 
						((LinearLayout)rootView.findViewById(R.id.O)).getMeasuredHeight() +
						((LinearLayout)rootView.findViewById(R.id.S)).getMeasuredHeight() +
						(int)(ChapterHelper.dpToPx(17)) + 
						(int)(ChapterHelper.dpToPx(17)) + 
						(int)(ChapterHelper.dpToPx(17)) + 
						(int)(ChapterHelper.dpToPx(17));
			} else if (section == 4) {
				// Section 4 adds block al to section 3's sum, plus a fifth gap.
				sectionY = 
						((LinearLayout)rootView.findViewById(R.id.J)).getMeasuredHeight() + 
						((LinearLayout)rootView.findViewById(R.id.W)).getMeasuredHeight() + 
						((LinearLayout)rootView.findViewById(R.id.O)).getMeasuredHeight() +
						((LinearLayout)rootView.findViewById(R.id.S)).getMeasuredHeight() +
						((LinearLayout)rootView.findViewById(R.id.al)).getMeasuredHeight() +
						(int)(ChapterHelper.dpToPx(17)) + 
						(int)(ChapterHelper.dpToPx(17)) + 
						(int)(ChapterHelper.dpToPx(17)) + 
						(int)(ChapterHelper.dpToPx(17)) +
						(int)(ChapterHelper.dpToPx(17));
			}
		}
		
		// The scroll is posted with a 50 ms delay instead of being applied at once, so it runs
		// after the pending layout pass. ScrollView.scrollTo clamps to the child's laid-out size,
		// which may not be final yet at this point.
		sv.postDelayed(new ScrollRunnable(sv, sectionY), 50);
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		// Releases any clip and clears the button highlights, so audio does not keep playing once
		// the fragment is paused; selectedRule is left unchanged.
		stopPlayback();
		Log.debug("iQuran", "Tajweed View Paused");		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Only logs; playback was already stopped in onPause.
		Log.debug("iQuran", "Tajweed View Stopped");
	}
	
	@Override
	public void onDestroy() {
		// Only delegates; onPause has already released the player through stopPlayback.
		super.onDestroy();		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Called by MediaPlayer when a clip ends. It releases the finished player and clears the
		// highlight, and resetting selectedRule to -1 records that no rule is active.
		this.stopPlayback();
		selectedRule = -1;
	}

	@Override
	public void onClick(View btn) {
		if (btn.getId() == R.id.K) {
			// stopPlayback is the left operand, so it runs on every press and clears all
			// highlights. selectedRule is compared only when a clip was actually playing.
			if (stopPlayback() && (selectedRule == 0)) {
				selectedRule = -1;
				return;
			} else
				selectedRule = 0;
			
			((Button) rootView.findViewById(R.id.K)).setSelected(true);
			
			// The descriptor is opened from the application's assets under the rule's mp3 path.
			try {				
				 AssetFileDescriptor fd = QuranContext.getApplication().getAssets().openFd("mp3/ghunna.mp3");				 
				 // A new player is made per press; the previous one was already released by
				 // stopPlayback above, so two players never overlap.
				 player = new MediaPlayer();
				 // Registering this fragment means onCompletion releases the player and clears the
				 // highlight when the clip ends.
				 player.setOnCompletionListener(this);
				 // An asset descriptor can cover a slice of a larger file, so its start offset and
				 // length are passed along with the raw descriptor.
				 player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),fd.getLength());									
			} catch (Exception ex) {				
			}			
		} else if (btn.getId() == R.id.X) {
			// Same toggle test as for K, with rule code 1.
			if (stopPlayback() && (selectedRule == 1)) {
				selectedRule = -1;
				return;
			} else
				selectedRule = 1;
			
			((Button) rootView.findViewById(R.id.X)).setSelected(true);
			try {				
				 AssetFileDescriptor fd = QuranContext.getApplication().getAssets().openFd("mp3/ikhfa.mp3");
				 player = new MediaPlayer();
				 player.setOnCompletionListener(this);
				 player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),fd.getLength());									
			} catch (Exception ex) {				
			}
		} else if (btn.getId() == R.id.P) {
			// Same toggle test, with rule code 2.
			if (stopPlayback() && (selectedRule == 2)) {
				selectedRule = -1;
				return;
			} else
				selectedRule = 2;
			
			((Button) rootView.findViewById(R.id.P)).setSelected(true);
			try {				
				AssetFileDescriptor fd = QuranContext.getApplication().getAssets().openFd("mp3/idgham.mp3");
				player = new MediaPlayer();
				player.setOnCompletionListener(this);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),fd.getLength());									
			} catch (Exception ex) {				
			}				
		} else if (btn.getId() == R.id.T) {
			// Button T uses rule code 5, so the codes do not follow the order in which the buttons
			// are checked.
			if (stopPlayback() && (selectedRule == 5)) {
				selectedRule = -1;
				return;
			} else
				selectedRule = 5;
			
			((Button) rootView.findViewById(R.id.T)).setSelected(true);
			try {				
				AssetFileDescriptor fd = QuranContext.getApplication().getAssets().openFd("mp3/idghamwg.mp3");
				player = new MediaPlayer();
				player.setOnCompletionListener(this);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),fd.getLength());										
			} catch (Exception ex) {				
			}	
		} else if (btn.getId() == R.id.am) {
			// Button am uses rule code 3.
			if (stopPlayback() && (selectedRule == 3)) {
				selectedRule = -1;
				return;
			} else
				selectedRule = 3;
			
			((Button) rootView.findViewById(R.id.am)).setSelected(true);
			try {				
				AssetFileDescriptor fd = QuranContext.getApplication().getAssets().openFd("mp3/iqlab.mp3");
				player = new MediaPlayer();
				player.setOnCompletionListener(this);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),fd.getLength());									
			} catch (Exception ex) {				
			}			
		} else if (btn.getId() == R.id.aD) {
			// Button aD uses rule code 4.
			if (stopPlayback() && (selectedRule == 4)) {
				selectedRule = -1;
				return;
			} else
				selectedRule = 4;
			
			((Button) rootView.findViewById(R.id.aD)).setSelected(true);
			try {				
				AssetFileDescriptor fd = QuranContext.getApplication().getAssets().openFd("mp3/qalqala.mp3");				
				player = new MediaPlayer();
				player.setOnCompletionListener(this);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),fd.getLength());									
			} catch (Exception ex) {				
			}			
		}
		
		// Reached by every branch that did not return. player is non-null only if a new one was
		// assigned above, since stopPlayback left it null; if opening the asset failed before the
		// assignment, nothing is started.
		if (player != null) {
			try {
				// prepare is synchronous, so it has returned before start is called.
				player.prepare();
			} catch (Exception ex) {				
			}			
			player.start();
		}		
	}

	// Deselects all rule buttons and stops playback; returns whether a clip was playing
	private boolean stopPlayback() {
		((Button) rootView.findViewById(R.id.K)).setSelected(false);
		((Button) rootView.findViewById(R.id.X)).setSelected(false);
		((Button) rootView.findViewById(R.id.P)).setSelected(false);
		((Button) rootView.findViewById(R.id.T)).setSelected(false);
		((Button) rootView.findViewById(R.id.am)).setSelected(false);
		((Button) rootView.findViewById(R.id.aD)).setSelected(false);		
		
		// Every button has been deselected by this point, whatever the playback state, so callers
		// can highlight just the one they want.
		boolean wasPlaying = false;
		
		// A playing clip is stopped before release and reported with true; this flag lets onClick
		// tell a second press on the same button from a new request.
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
			wasPlaying = true;
		}
		
		// A player that exists but is not playing, such as a just-prepared or finished one, is
		// released without being reported.
		if (player != null)
			player.release();
		// Always leaves player null, so the next play request has to build a new one.
		player = null;
		// false also covers the case where no player existed at all.
		return wasPlaying;
	}	
	
}
