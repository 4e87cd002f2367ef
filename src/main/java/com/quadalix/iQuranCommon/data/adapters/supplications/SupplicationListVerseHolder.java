/*
 * Holds and fills the views of one verse row in a supplication list and passes taps on the row to
 * a listener. The constructor caches the child views, stores the holder in the row's tag, reads
 * the current translation setting once and registers itself as the click listener. bind then shows
 * either the Arabic verse canvas or the translation text, depending on that setting. It also
 * records the supplication, so the listener can read it through getSupplication when onItemClick
 * fires.
 */
package com.quadalix.iQuranCommon.data.adapters.supplications;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalix.iQuranCommon.ArabicEngine.ArabicFont;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.Views.BookmarkVerseCanvas;
import com.quadalix.iQuranCommon.Views.ISupplicationRowListener;
import com.quadalix.iQuranCommon.data.model.Supplication;

public class SupplicationListVerseHolder implements View.OnClickListener {

	TextView surahNumberView;
	TextView surahNameView;
	TextView translationView;
	LinearLayout rowLayout;
	BookmarkVerseCanvas arabicCanvas;
	View fader;
	View bottomBorder;
	ImageView checkedIcon;
	Button ayahButton;
	Button playButton;
	boolean showSurah;
	ArabicFont font;
	RelativeLayout bookmarkFrame;
	ISupplicationRowListener listener;
	/**
	 * Replaced in the constructor by the currTranslation preference, which defaults to 3; in bind,
	 * a value of 0 selects the Arabic canvas.
	 */
	int translation = 3;
	private Supplication supplication;
	
	public SupplicationListVerseHolder(View v, ArabicFont font, boolean showSurah, ISupplicationRowListener listener)
	{
		super();
		this.listener = listener;
		this.font = font;
		
		rowLayout = (LinearLayout)v.findViewById(R.id.BKRowLayout);
		
		bookmarkFrame = (RelativeLayout)v.findViewById(R.id.BookmarkVerseFrame);
		ayahButton = (Button)v.findViewById(R.id.BKVerseAyah);
		arabicCanvas = (BookmarkVerseCanvas)v.findViewById(R.id.BKVerseArabic);
		translationView = (TextView)v.findViewById(R.id.BKVerseTranslation);

		surahNumberView = (TextView)v.findViewById(R.id.BKTagVerseSurahNumber);
		surahNameView = (TextView)v.findViewById(R.id.BKTagVerseSurahName);

		fader = (View)v.findViewById(R.id.BKArabicVerseFader);
		bottomBorder = (View)v.findViewById(R.id.BKVerseBottomBorder);
		checkedIcon = (ImageView)v.findViewById(R.id.icon_checked);
		
		this.showSurah = showSurah;
		
		// Setting the tag lets an adapter recover this holder from a recycled row through getTag.
		v.setTag(this);
		
		// The preference is read only here, so a new setting reaches rows only when new holders
		// are created.
		translation = v.getContext().getSharedPreferences(ChapterHelper.getPreferencesName(), 0).getInt("currTranslation", 3); //$NON-NLS-1$
		
		ayahButton.setOnClickListener(this);
		bookmarkFrame.setOnClickListener(this);		
	}

	/**
	 * A null filtered shows the ayah button and any non-null value hides it; lastInGroup hides the
	 * bottom border; text is shown only when the translation setting is not 0.
	 */
	public void bind(Supplication supplication, Boolean filtered, String text, boolean lastInGroup)
	{
		this.supplication = supplication;
		
		ayahButton.setText("" + supplication.getVerse()); //$NON-NLS-1$
		// When showSurah is false, the surah number and name views are left as they are.
		if (showSurah)
		{
			surahNumberView.setText("" + supplication.getSurah()); //$NON-NLS-1$
			surahNameView.setText(ChapterHelper.getChapterName(supplication.getSurah()));
		}
		
		// Arabic
		
		if (translation == 0)
		{
			int screenWidth = ayahButton.getContext().getResources().getDisplayMetrics().widthPixels;
			
			// The canvas width is the screen width in pixels minus 17 dip, converted to pixels
			// through ChapterHelper.dipToPixels.
			int width = (int)(screenWidth  - ChapterHelper.dipToPixels(17));
			
			arabicCanvas.setExtraRightGap(-(int)ChapterHelper.dipToPixels(10));
			translationView.setVisibility(View.GONE);
			fader.setVisibility(View.VISIBLE);
			arabicCanvas.setVisibility(View.VISIBLE);
			arabicCanvas.bind(font, width , supplication.getSurah(), supplication.getVerse());
			// Requests a redraw, because the canvas has just been bound to a different verse.
			arabicCanvas.invalidate();
		}
		else
		{
			translationView.setVisibility(View.VISIBLE);
			translationView.setTextColor(Color.BLACK);
			translationView.setText(text);
			arabicCanvas.setVisibility(View.GONE);
			fader.setVisibility(View.GONE);
		}		
		
		// INVISIBLE rather than GONE keeps the border's space, so the last row stays the same
		// height as the others.
		if (lastInGroup)
			bottomBorder.setVisibility(View.INVISIBLE);
		else
			bottomBorder.setVisibility(View.VISIBLE);
		
		if (filtered == null)
			ayahButton.setVisibility(View.VISIBLE);
		else
			ayahButton.setVisibility(View.INVISIBLE);

	}
	

	@Override
	public void onClick(View v) {
		// The ayah button and the frame both trigger the same callback, and the listener
		// identifies the row through this holder's getSupplication.
		if (v == ayahButton)
		{
			listener.onItemClick(this);
		}
		else if (v == bookmarkFrame)
		{
			listener.onItemClick(this);
		}
		
	}

	public Supplication getSupplication() {
		return supplication;
	}	

}
