/*
 * Builds a screen that explains six Tajweed recitation rules. Each rule gets an HTML description,
 * an Arabic verse drawn by an ArabicVerseCanvas, and a button that plays an audio example from the
 * app's assets. populateTexts runs once the view exists: it loads the shared Surah, fills the
 * texts, wires the buttons and lays out the verses. onResume scrolls to a section chosen by the
 * hosting activity's intent. The single mediaPlayer field, together with selectedExample and the
 * buttons' selected state, decides whether a click starts audio or stops it, and stopPlayback
 * resets all three.
 */
package com.quadalix.iQuran.screens.tajweed;

import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.data.model.Surah;
import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.widgets.ArabicVerseCanvas;

/**
 * Acts as its own click listener for all six example buttons and its own completion listener for
 * every MediaPlayer it creates, so playback state is kept only in this instance's fields.
 */
public class TajweedFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener {

	/**
	 * Inflated in onCreateView and used by every other method for findViewById, so none of them
	 * may run before onCreateView has returned.
	 */
	private View rootView;
	/**
	 * One Surah shared by all six verse canvases; it is created and loaded in populateTexts, and
	 * layoutArabicVerses needs it to be set first.
	 */
	Surah currentSurah = null;
	/**
	 * Holds at most one player at a time; it is null while nothing is prepared, and stopPlayback
	 * releases it and sets it back to null.
	 */
	MediaPlayer mediaPlayer = null;
	/**
	 * Index of the example whose audio was last started, or -1 for none. Ghunna is 0, Ikhfa 1,
	 * Idgham 2, Iqlab 3, Qalqala 4 and Idgham without Ghunna 5, so the indices do not follow the
	 * order of the buttons in onClick.
	 */
	private int selectedExample = -1;
	private boolean standalone;

	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}

	/**
	 * Called from onViewCreated, so rootView is already inflated. It sets every section's HTML
	 * text in the device language, registers this fragment on the six buttons, and ends by handing
	 * the loaded surah to the verse canvases.
	 */
	private void populateTexts() {
		Logger.debug("iQuran", "Tajweed View Created");

		int iScreenWidth = getResources().getDisplayMetrics().widthPixels;
		int controlSpaces = QuranUtils.dpToPx(getContext(), 6);
		// The surah must be loaded and its font initialised before layoutArabicVerses passes it to
		// the canvases; that call is made at the end of this method, after these steps.
		currentSurah = new Surah(iQuran.getInstance(), 1000, 1, 0, false);
		currentSurah.loadSurah();
		currentSurah.initFont(1, true);

		// Ghunna
		TextView GhunnaText = (TextView) rootView.findViewById(R.id.GhunnaText);
		// QuranUtils.isArabicLanguage is called again for each section, and its result picks
		// either an Arabic paragraph marked dir='rtl' or an English one. Both branches of a
		// section use the same font colour for the highlighted letters (here #E55200), so the two
		// texts match each other's colours.
		if (QuranUtils.isArabicLanguage()) {
			GhunnaText
					.setText(Html
							.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#E55200' size='3' face='Helvetica-Bold'><b>\u0646\u0651</b></font> \u0623\u0648 <font color='#E55200' size='3' face='Helvetica-Bold'><b>\u0645\u0651</b></font> \u062a\u064f\u0646\u0637\u0642 \u0628\u063a\u0646\u0651\u0629 \u0628\u0625\u0635\u062f\u0627\u0631 \u0627\u0644\u0635\u0648\u062a \u0645\u0646 \u0623\u0639\u0644\u0649 \u0627\u0644\u0623\u0646\u0641 \u0628\u0645\u0642\u062f\u0627\u0631 \u062d\u0631\u0643\u062a\u064a\u0646</p>"));
		} else {
			GhunnaText
					.setText(Html
							.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#E55200' size='3' face='Helvetica-Bold'><b>\u0646\u0651</b></font> or <font color='#E55200' size='3' face='Helvetica-Bold'><b>\u0645\u0651</b></font> will have a sound that emanates from the nose.</p>"));
		}

		// Ikhfa
		TextView IkhfaText = (TextView) rootView.findViewById(R.id.IkhfaText);
		// The Ikhfa text highlights its letters in #B60000. Both language versions include a
		// second case, separated by a bold line between two line breaks.
		if (QuranUtils.isArabicLanguage()) {
			IkhfaText
					.setText(Html
							.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> \u0623\u0648 <font color='#B60000' size='4' face='Helvetica-Bold'><b>\u064b  \u00a0\u064d \u00a0\u064c</b></font> \u0645\u062a\u0628\u0648\u0639\u0629 \u0628\u0623\u064a \u0645\u0646 \u0647\u0630\u0647 \u0627\u0644\u0623\u062d\u0631\u0641 <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u062a \u062b \u062c \u062f \u0630 \u0632 \u0633 \u0634 \u0635 \u0636 \u0637 \u0638 \u0641 \u0642 \u0643</b></font> \u062a\u064f\u0646\u0637\u0642 \u0628\u0625\u062e\u0641\u0627\u0626\u0647\u0627 \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629<br><br><b>\u0643\u0630\u0644\u0643</b><br><br>\u0625\u0646 \u0623\u062a\u062a <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0628</b></font> \u0628\u0639\u062f <font color='#B60000' size='4' face='Helvetica-Bold'><b>\u0645\u0652</b></font> \u062a\u064f\u0646\u0637\u0642 \u0627\u0644\u0645\u064a\u0645 \u0628\u0625\u062e\u0641\u0627\u0626\u0647\u0627 \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629</p>"));
		} else {
			IkhfaText
					.setText(Html
							.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> or <font color='#B60000' size='4' face='Helvetica-Bold'><b>\u064b  \u064d  \u064c</b></font> followed by any of these letters <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0643 \u0642 \u0641 \u0638 \u0637 \u0636 \u0635 \u0634 \u0633 \u0632 \u0630 \u062f \u062c \u062b \u062a</b></font> will be pronounced with a slight nasal sound.<br><br><b>OR</b><br><br>When the letter <font color='#B60000' size='3' face='Helvetica-Bold'><b>\u0628</b></font> appears after a <font color='#B60000' size='4' face='Helvetica-Bold'><b>\u0645\u0652</b></font> it will be pronounced with a light nasal sound in the nose.</p>"));
		}

		// Idgham
		TextView IdghamText = (TextView) rootView.findViewById(R.id.IdghamText);
		// The Idgham text uses #B955C8, and like Ikhfa it holds two cases split by a bold
		// separator line.
		if (QuranUtils.isArabicLanguage()) {
			IdghamText
					.setText(Html
							.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> \u0623\u0648 <font color='#B955C8' size='4' face='Helvetica-Bold'><b>\u064b  \u00a0\u064d \u00a0\u064c</b></font> \u0645\u062a\u0628\u0648\u0639\u0629 \u0628\u0623\u064a \u0645\u0646 \u0647\u0630\u0647 \u0627\u0644\u0623\u062d\u0631\u0641 <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u064a \u0646 \u0645 \u0648</b></font> \u062a\u064f\u0646\u0637\u0642 \u0628\u0625\u062f\u062e\u0627\u0644\u0647\u0627 \u0641\u064a \u0627\u0644\u062d\u0631\u0641 \u0627\u0644\u062b\u0627\u0646\u064a \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629<br><br><b>\u0643\u0630\u0644\u0643</b><br><br>\u0625\u0646 \u0623\u062a\u0649 \u062d\u0631\u0641  <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0645\u0652</b></font> \u0645\u062a\u0628\u0648\u0639\u0627\u064b \u0628\u0640 <font color='#B955C8' size='4' face='Helvetica-Bold'><b>\u0645</b></font> \u0623\u062e\u0631\u0649 \u062a\u064f\u062f\u062e\u0644 \u0627\u0644\u0623\u0648\u0644\u0649 \u0641\u064a \u0627\u0644\u062b\u0627\u0646\u064a\u0629 \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629</p>"));
		} else {
			IdghamText
					.setText(Html
							.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> or <font color='#B955C8' size='4' face='Helvetica-Bold'><b>\u064b  \u064d  \u064c</b></font> followed by any of these letters <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0648 \u0645 \u0646 \u064a</b></font> will become assimilated into the following letter and will be read with Ghunna.<br><br><b>OR</b><br><br>When a <font color='#B955C8' size='3' face='Helvetica-Bold'><b>\u0645\u0652</b></font> is followed by <font color='#B955C8' size='4' face='Helvetica-Bold'><b>\u0645\u0651</b></font>, the former will become incorporated into the latter and will be read with Ghunna.</p>"));
		}

		// Idgham without Ghunna
		TextView IdghamWGText = (TextView) rootView
				.findViewById(R.id.IdghamWGText);
		// The grey #7D7D7D marks the variant without Ghunna; its English text lists two letters
		// instead of a letter group.
		if (QuranUtils.isArabicLanguage()) {
			IdghamWGText
					.setText(Html
							.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> \u0623\u0648 <font color='#7D7D7D' size='4' face='Helvetica-Bold'><b>\u064b   \u064d  \u064c</b></font> \u0645\u062a\u0628\u0648\u0639\u0629 \u0628\u062d\u0631\u0641 <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0631</b></font> \u0623\u0648 <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0644</b></font> \u062a\u0646\u0637\u0642 \u0628\u0625\u062f\u062e\u0627\u0644\u0647\u0627 \u0641\u064a \u0627\u0644\u062d\u0631\u0641 \u0627\u0644\u062b\u0627\u0646\u064a \u0628\u062f\u0648\u0646 \u063a\u0646\u0651\u0629</p>"));
		} else {
			IdghamWGText
					.setText(Html
							.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> or <font color='#7D7D7D' size='4' face='Helvetica-Bold'><b>\u064b  \u064d  \u064c</b></font> followed by the letter <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0644</b></font> or <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>\u0631</b></font> will become assimilated into the following letter but the ghunna will not be pronounced.</p>"));
		}

		// Iqlab
		TextView IqlabText = (TextView) rootView.findViewById(R.id.IqlabText);
		// Iqlab uses #3164C5 for both the trigger letters and the letter they change into.
		if (QuranUtils.isArabicLanguage()) {
			IqlabText
					.setText(Html
							.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0623\u064a <font color='#3164C5' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> \u0623\u0648 <font color='#3164C5' size='4' face='Helvetica-Bold'><b>\u064b  \u00a0\u064d \u00a0\u064c</b></font> \u062a\u062a\u0628\u0639\u0647\u0627 <font color='#3164C5' size='3' face='Helvetica-Bold'><b>\u0628</b></font> \u062a\u064f\u0642\u0644\u0628 \u0625\u0644\u0649 <font color='#3164C5' size='4' face='Helvetica-Bold'><b>\u0645</b></font> \u0645\u0639 \u0627\u0644\u063a\u0646\u0651\u0629</p>"));
		} else {
			IqlabText
					.setText(Html
							.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#3164C5' size='3' face='Helvetica-Bold'><b>\u0646\u0652</b></font> or <font color='#3164C5' size='4' face='Helvetica-Bold'><b>\u064b  \u064d  \u064c</b></font> followed by <font color='#3164C5' size='3' face='Helvetica-Bold'><b>\u0628</b></font> will change into a <font color='#3164C5' size='4' face='Helvetica-Bold'><b>\u0645</b></font>.</p>"));
		}

		// Qalqala
		TextView QalqalaText = (TextView) rootView.findViewById(R.id.QalqalaText);
		// Qalqala uses #2F9900. Its text uses &nbsp; because HTML collapses plain repeated spaces
		// after the highlighted sukun.
		if (QuranUtils.isArabicLanguage()) {
			QalqalaText
					.setText(Html
							.fromHtml("<p style='font-family:Helvetica;font-size:14px' dir='rtl'>\u0625\u0646 \u0623\u062a\u062a \u0623\u064a \u0645\u0646 \u0647\u0630\u0647 \u0627\u0644\u0623\u062d\u0631\u0641 <font color='#2F9900' size='3' face='Helvetica-Bold'><b>\u0642 \u0637 \u0628 \u062c \u062f</b></font> \u0633\u0627\u0643\u0646\u0629 <font color='#2F9900' size='3' face='Helvetica-Bold'><b>\u0652</b></font> &nbsp;\u0623\u0648 \u0641\u064a \u0646\u0647\u0627\u064a\u0629 \u0627\u0644\u0622\u064a\u0629 \u0623\u0648 \u0645\u062d\u0644 \u0627\u0644\u0648\u0642\u0641 \u062a\u064f\u0646\u0637\u0642 \u0628\u0627\u0636\u0637\u0631\u0627\u0628 \u0645\u062e\u0631\u062c \u0627\u0644\u062d\u0631\u0641</p>"));
		} else {
			QalqalaText
					.setText(Html
							.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any of these five letters <font color='#2F9900' size='3' face='Helvetica-Bold'><b>\u062f \u062c \u0628 \u0637 \u0642</b></font> when encountered with a Sukun <font color='#2F9900' size='3' face='Helvetica-Bold'><b>\u0652</b></font> &nbsp;or as the last letter of the verse need to be recited with a slight echoing or jerking sound.</p>"));
		}

		((Button) rootView.findViewById(R.id.GhunnaExample))
				.setOnClickListener(this);
		((Button) rootView.findViewById(R.id.IkhfaExample))
				.setOnClickListener(this);
		((Button) rootView.findViewById(R.id.IdghamExample))
				.setOnClickListener(this);
		((Button) rootView.findViewById(R.id.IdghamWGExample))
				.setOnClickListener(this);
		((Button) rootView.findViewById(R.id.IqlabExample))
				.setOnClickListener(this);
		((Button) rootView.findViewById(R.id.QalqalaExample))
				.setOnClickListener(this);

		// Runs last, because the canvases need currentSurah, which is loaded at the start of this
		// method.
		layoutArabicVerses();
	}

	/**
	 * Gives each of the six canvases the shared surah and a verse number from it. Ghunna gets 1,
	 * Ikhfa 2, Idgham 3, Iqlab 4, Qalqala 5 and Idgham without Ghunna 6. This method is called
	 * both at creation and on every configuration change, so the width is read afresh each time.
	 */
	private void layoutArabicVerses() {
		// The available width is the current screen width minus 6 dp. For example, a 1080 px wide
		// screen where dpToPx(6) returns 18 gives 1062 px to every canvas.
		int iScreenWidth = getResources().getDisplayMetrics().widthPixels - QuranUtils.dpToPx(getContext(), 6);

		ArabicVerseCanvas avc = (ArabicVerseCanvas) rootView
				.findViewById(R.id.GhunnaArabic);
		// setSurahObj comes before setVerse on each canvas, so the verse is looked up in the surah
		// object just assigned.
		avc.setSurahObj(currentSurah);
		avc.setVerse(iQuran.getInstance(), 1, iScreenWidth, false, 25);

		avc = (ArabicVerseCanvas) rootView.findViewById(R.id.IkhfaArabic);
		avc.setSurahObj(currentSurah);
		avc.setVerse(iQuran.getInstance(), 2, iScreenWidth, false, 25);

		avc = (ArabicVerseCanvas) rootView.findViewById(R.id.IdghamArabic);
		avc.setSurahObj(currentSurah);
		avc.setVerse(iQuran.getInstance(), 3, iScreenWidth, false, 25);

		avc = (ArabicVerseCanvas) rootView.findViewById(R.id.IdghamWGArabic);
		avc.setSurahObj(currentSurah);
		avc.setVerse(iQuran.getInstance(), 6, iScreenWidth, false, 25);

		avc = (ArabicVerseCanvas) rootView.findViewById(R.id.IqlabArabic);
		avc.setSurahObj(currentSurah);
		avc.setVerse(iQuran.getInstance(), 4, iScreenWidth, false, 25);

		avc = (ArabicVerseCanvas) rootView.findViewById(R.id.QalqalaArabic);
		avc.setSurahObj(currentSurah);
		avc.setVerse(iQuran.getInstance(), 5, iScreenWidth, false, 25);

	}

	/**
	 * Clears the selected state of all six buttons whatever the player state is. It returns true
	 * only when a player existed and was still playing. A player that had finished or was never
	 * started is released as well, but the method returns false, which onClick relies on to tell a
	 * toggle-off from a fresh start.
	 */
	private boolean stopPlayback() {
		((Button) rootView.findViewById(R.id.GhunnaExample)).setSelected(false);
		((Button) rootView.findViewById(R.id.IkhfaExample)).setSelected(false);
		((Button) rootView.findViewById(R.id.IdghamExample)).setSelected(false);
		((Button) rootView.findViewById(R.id.IdghamWGExample)).setSelected(false);
		((Button) rootView.findViewById(R.id.IqlabExample)).setSelected(false);
		((Button) rootView.findViewById(R.id.QalqalaExample)).setSelected(false);

		// stop is called only on a playing player; an idle one is released directly. Setting the
		// field to null afterwards is what lets onClick and later calls treat the slot as empty.
		if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			return true;
		} else if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stopping here ends and releases any example audio and deselects its button whenever the
	 * fragment leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		this.stopPlayback();

		Logger.debug("iQuran", "Tajweed View Paused");
	}

	/**
	 * Reads the optional "section" intent extra, which is 0 when absent, and scrolls the
	 * ScrollView down past the sections before the requested one. Values 1 to 4 scroll to a
	 * computed offset. Zero, negative values and values above 4 stay at the top.
	 */
	@Override
	public void onResume() {
		super.onResume();

		int sectionID = 0;
		// hasExtra is checked first, so getExtras is only read when the key is present.
		if (getActivity().getIntent() != null
				&& getActivity().getIntent().hasExtra("section"))
			sectionID = getActivity().getIntent().getExtras().getInt("section");

		final int scrollTo;
		final ScrollView scrollView;
		// Each branch measures at the screen width before reading getMeasuredHeight, so the
		// container heights come from this pass (a layout constant is no measure spec: the verses
		// would be measured at width 0).
		final int screenWidthSpec = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
		if (sectionID == 0) {
			scrollView = (ScrollView) rootView.findViewById(R.id.TajweedScroll);
			scrollView.measure(screenWidthSpec,
					View.MeasureSpec.UNSPECIFIED);
			scrollTo = 0;
		} else if (sectionID == 1) {
			scrollView = (ScrollView) rootView.findViewById(R.id.TajweedScroll);
			scrollView.measure(screenWidthSpec,
					View.MeasureSpec.UNSPECIFIED);
			// Section 1 skips only the Ghunna container plus one 17 dp gap. For example, a 400 px
			// container with dpToPx(17) = 34 gives scrollTo = 434.
			int height = ((LinearLayout) rootView
					.findViewById(R.id.GhunnaContainer)).getMeasuredHeight()
					+ QuranUtils.dpToPx(getContext(), 17);
			scrollTo = height;
		} else if (sectionID == 2) {
			scrollView = (ScrollView) rootView.findViewById(R.id.TajweedScroll);
			scrollView.measure(screenWidthSpec,
					View.MeasureSpec.UNSPECIFIED);
			// Section 2 adds the Ghunna and Ikhfa heights plus three 17 dp gaps, not two. With
			// containers of 400 px and 500 px and a 34 px gap, that gives 400 + 500 + 102 = 1002.
			int height = ((LinearLayout) rootView
					.findViewById(R.id.GhunnaContainer)).getMeasuredHeight()
					+ ((LinearLayout) rootView
					.findViewById(R.id.IkhfaContainer))
					.getMeasuredHeight() + QuranUtils.dpToPx(getContext(), 17) + QuranUtils.dpToPx(getContext(), 17)
					+ QuranUtils.dpToPx(getContext(), 17);
			scrollTo = height;
		} else if (sectionID == 3) {
			scrollView = (ScrollView) rootView.findViewById(R.id.TajweedScroll);
			scrollView.measure(screenWidthSpec,
					View.MeasureSpec.UNSPECIFIED);
			// Section 3 sums four containers (Ghunna, Ikhfa, Idgham and Idgham without Ghunna) and
			// four 17 dp gaps.
			int height = ((LinearLayout) rootView
					.findViewById(R.id.GhunnaContainer)).getMeasuredHeight()
					+ ((LinearLayout) rootView
					.findViewById(R.id.IkhfaContainer))
					.getMeasuredHeight()
					+ ((LinearLayout) rootView
					.findViewById(R.id.IdghamContainer))
					.getMeasuredHeight()
					+ ((LinearLayout) rootView
					.findViewById(R.id.IdghamWGContainer))
					.getMeasuredHeight() + QuranUtils.dpToPx(getContext(), 17) + QuranUtils.dpToPx(getContext(), 17) + QuranUtils.dpToPx(getContext(), 17)
					+ QuranUtils.dpToPx(getContext(), 17);
			scrollTo = height;
		} else if (sectionID == 4) {
			scrollView = (ScrollView) rootView.findViewById(R.id.TajweedScroll);
			scrollView.measure(screenWidthSpec,
					View.MeasureSpec.UNSPECIFIED);
			// Section 4 sums the same four containers plus the Iqlab container, and five 17 dp
			// gaps.
			int height = ((LinearLayout) rootView
					.findViewById(R.id.GhunnaContainer)).getMeasuredHeight()
					+ ((LinearLayout) rootView
					.findViewById(R.id.IkhfaContainer))
					.getMeasuredHeight()
					+ ((LinearLayout) rootView
					.findViewById(R.id.IdghamContainer))
					.getMeasuredHeight()
					+ ((LinearLayout) rootView
					.findViewById(R.id.IdghamWGContainer))
					.getMeasuredHeight()
					+ ((LinearLayout) rootView
					.findViewById(R.id.IqlabContainer))
					.getMeasuredHeight() + QuranUtils.dpToPx(getContext(), 17) + QuranUtils.dpToPx(getContext(), 17) + QuranUtils.dpToPx(getContext(), 17) + QuranUtils.dpToPx(getContext(), 17)
					+ QuranUtils.dpToPx(getContext(), 17);
			scrollTo = height;
		} else {
			// Every other section value falls here. It still measures, as the other branches do,
			// and keeps the view at the top.
			scrollView = (ScrollView) rootView.findViewById(R.id.TajweedScroll);
			scrollView.measure(screenWidthSpec,
					View.MeasureSpec.UNSPECIFIED);
			scrollTo = 0;
		}

		// The scroll is posted to the ScrollView's message queue with a 50 ms delay instead of
		// being applied inside onResume. scrollView and scrollTo are final so that the anonymous
		// Runnable can capture them.
		scrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, scrollTo);
			}
		}, 50);

	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.debug("iQuran", "Tajweed View Stopped");

	}

	/**
	 * Inflates without attaching to the container, as Fragment requires, and keeps the view in
	 * rootView for all later lookups.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tajweed, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.debug("METHOD", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Every button follows the same pattern. First stopPlayback runs. If it reports that audio was
	 * playing and this same example was the selected one, the click only stops playback and clears
	 * the selection. Otherwise the click selects this example, highlights its button, opens its
	 * mp3 from assets and builds a new player. For example, tapping Ikhfa while Ikhfa plays stops
	 * it, but tapping Ghunna while Ikhfa plays stops Ikhfa and starts Ghunna.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.GhunnaExample) {
			// The && order matters: stopPlayback always runs first, so any earlier player is
			// released before a new one is assigned to the single field.
			if (stopPlayback() && selectedExample == 0) {
				selectedExample = -1;
				return;
			}

			selectedExample = 0;
			((Button) rootView.findViewById(R.id.GhunnaExample)).setSelected(true);

			AssetFileDescriptor afd;
			try {
				afd = iQuran.getInstance().getAssets()
						.openFd("mp3/ghunna.mp3");

				// The player is created only after openFd succeeds. If the asset cannot be opened,
				// mediaPlayer stays null, which stopPlayback has just ensured, and the final block
				// below does nothing.
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(this);
				// The start offset and length are passed because an asset descriptor can point
				// into a shared file, so the whole descriptor cannot be read as the track.
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} catch (Exception e) {
			}
		} else if (v.getId() == R.id.IkhfaExample) {
			if (stopPlayback() && selectedExample == 1) {
				selectedExample = -1;
				return;
			}

			selectedExample = 1;
			((Button) rootView.findViewById(R.id.IkhfaExample)).setSelected(true);

			AssetFileDescriptor afd;
			try {
				afd = iQuran.getInstance().getAssets()
						.openFd("mp3/ikhfa.mp3");

				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} catch (Exception e) {
			}
		} else if (v.getId() == R.id.IdghamExample) {
			if (stopPlayback() && selectedExample == 2) {
				selectedExample = -1;
				return;
			}

			selectedExample = 2;
			((Button) rootView.findViewById(R.id.IdghamExample)).setSelected(true);

			AssetFileDescriptor afd;
			try {
				afd = iQuran.getInstance().getAssets()
						.openFd("mp3/idgham.mp3");

				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} catch (Exception e) {
			}
		} else if (v.getId() == R.id.IdghamWGExample) {
			// Idgham without Ghunna uses index 5, not 3, even though its button comes fourth here.
			if (stopPlayback() && selectedExample == 5) {
				selectedExample = -1;
				return;
			}

			selectedExample = 5;
			((Button) rootView.findViewById(R.id.IdghamWGExample))
					.setSelected(true);

			AssetFileDescriptor afd;
			try {
				afd = iQuran.getInstance().getAssets()
						.openFd("mp3/idghamwg.mp3");

				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} catch (Exception e) {
			}
		} else if (v.getId() == R.id.IqlabExample) {
			if (stopPlayback() && selectedExample == 3) {
				selectedExample = -1;
				return;
			}

			selectedExample = 3;
			((Button) rootView.findViewById(R.id.IqlabExample)).setSelected(true);

			AssetFileDescriptor afd;
			try {
				afd = iQuran.getInstance().getAssets()
						.openFd("mp3/iqlab.mp3");

				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} catch (Exception e) {
			}
		} else if (v.getId() == R.id.QalqalaExample) {
			if (stopPlayback() && selectedExample == 4) {
				selectedExample = -1;
				return;
			}

			selectedExample = 4;
			((Button) rootView.findViewById(R.id.QalqalaExample)).setSelected(true);

			AssetFileDescriptor afd;
			try {
				afd = iQuran.getInstance().getAssets()
						.openFd("mp3/qalqala.mp3");

				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());

			} catch (Exception e) {
			}
		}
		// This block runs after whichever branch matched. prepare is synchronous, so playback
		// starts on the calling thread once the data source is ready.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.prepare();
			} catch (Exception e) {
			}
			mediaPlayer.start();
		}

	}

	/**
	 * Releasing the player and resetting selectedExample to -1 when the audio ends means the next
	 * tap on the same button plays it again instead of being treated as a stop.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlayback();
		selectedExample = -1;
	}

	/**
	 * Only the verse canvases are redone on a configuration change, because they depend on the
	 * screen width while the HTML texts do not.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		layoutArabicVerses();
	}

	/**
	 * populateTexts runs here rather than in onCreateView, so rootView has already been assigned
	 * and returned before any lookups.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Logger.debug("iQuran", "Bookmark View Created");

		this.populateTexts();
	}
}
