package com.quadalix.iQuran.screens.supplications.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.data.model.Supplication;
import com.quadalix.iQuran.icons.ArabicFontHelper;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.widgets.BookmarkVerseCanvas;
import com.quadalix.iQuran.widgets.SupplicationSelectionListener;

/**
 * Simple holder class for an ayah list view
 */
public class VerseViewHolder implements View.OnClickListener {

	RelativeLayout frame;

	Button ayahButton;
	BookmarkVerseCanvas arabicView;
	TextView translationView;
	TextView surahNumberView;
	TextView surahNameView;
	private View arabicFader;
	private View bottomBorder;
	boolean showSurahName;

	SupplicationSelectionListener listener;
	ArabicFontHelper bookmarkSource;
	private final Context context;
	private Supplication supplication;

	/**
	 * Read from preferences in the constructor. In bind, 0 selects the Arabic canvas and any other
	 * value the plain translation text; 3 applies when nothing is stored.
	 */
	int translation = 3;

	/**
	 * Constructor for the holder.
	 * 
	 * @param parent Parent view containing all the items
	 * @param bookmarkSource The DataSource instance for retrieving the arabic text character
	 * @param showSurah Show the surah number and name (across surah bookmark listing for e.g)
	 * @param listener OnClick listener that handles clicks to to the buttons
	 */
	public VerseViewHolder(View parent, ArabicFontHelper bookmarkSource, boolean showSurah, SupplicationSelectionListener listener) {
		this.context = parent.getContext();
		this.listener = listener;
		this.bookmarkSource = bookmarkSource;

		LinearLayout layout = (LinearLayout)parent.findViewById(R.id.BKRowLayout);

		frame = (RelativeLayout)parent.findViewById(R.id.BookmarkVerseFrame);
		ayahButton = (Button)parent.findViewById(R.id.BKVerseAyah);
		arabicView = (BookmarkVerseCanvas) parent.findViewById(R.id.BKVerseArabic);
		translationView = (TextView)parent.findViewById(R.id.BKVerseTranslation);
		surahNumberView = (TextView)parent.findViewById(R.id.BKTagVerseSurahNumber);
		surahNameView = (TextView)parent.findViewById(R.id.BKTagVerseSurahName);
		arabicFader = parent.findViewById(R.id.BKArabicVerseFader);
		bottomBorder = parent.findViewById(R.id.BKVerseBottomBorder);

		ImageView selectedIcon = (ImageView) parent.findViewById(R.id.icon_checked);

		showSurahName = showSurah;

		// Tagging the row with this holder lets the adapter reuse it when the row is recycled.
		parent.setTag(this);

		SharedPreferences settings = parent.getContext().getSharedPreferences(QuranUtils.getPreferencesName(), 0);

		// Read once per holder, so a changed preference shows only in rows created afterwards.
		translation = settings.getInt("currTranslation", 3);

		ayahButton.setOnClickListener(this);
		frame.setOnClickListener(this);
	}

	/**
	 * Bind supplication data to this list item.
	 * @param supplication The supplication data
	 * @param highlighted Whether the verse is highlighted or not.  Null if not required (across surah listing in bookmarks for e.g)
	 * @param translationText The translation text shown for a non arabic translation
	 * @param isLast Whether this is the last verse of its group, which hides the bottom border
	 */
	public void bind(Supplication supplication, Boolean highlighted, String translationText, boolean isLast) {

		this.supplication = supplication;
		this.ayahButton.setText(""+supplication.getVerse());

		// If required, set the surah number and names.
		if (showSurahName) {
			this.surahNumberView.setText("" + supplication.getSurah()); 
			this.surahNameView.setText(QuranUtils.getSurahName(supplication.getSurah()));
		}

		// Each branch sets the translation, fader and canvas visibility, so a recycled row never
		// shows both the Arabic and the translation views.
		if (translation == 0) {  // Translation is Arabic, show the canvas view

			// Calculate the max width - this is required for measuring the arabic string.
			int maxWidth = ayahButton.getContext().getResources().getDisplayMetrics().widthPixels;
			// Width left after 17dp of padding. For example, if 17dp is 51px at density 3, a
			// 1080px screen leaves 1029px.
			maxWidth = maxWidth - QuranUtils.dpToPx(this.context, 17.0F);

			arabicView.setExtraRightGap(-QuranUtils.dpToPx(this.context, 10.0F));

			this.translationView.setVisibility(View.GONE);
			arabicFader.setVisibility(View.VISIBLE);
			arabicView.setVisibility(View.VISIBLE);

			// Set the necessary data
			arabicView.setMetaData(this.bookmarkSource, maxWidth, supplication.getSurah(), supplication.getVerse());
			arabicView.invalidate();
		} else {  // Non arabic translation...show the textview

			translationView.setVisibility(View.VISIBLE);
			translationView.setTextColor(Color.BLACK);
			translationView.setText(translationText);

			arabicView.setVisibility(View.GONE);
			arabicFader.setVisibility(View.GONE);
		}

		// INVISIBLE rather than GONE, so the last row keeps the same height as the others.
		if (isLast)
			bottomBorder.setVisibility(View.INVISIBLE);
		else 
			bottomBorder.setVisibility(View.VISIBLE);

		// Any non-null value, true or false, hides the ayah button; only null shows it.
		if (highlighted == null){
			ayahButton.setVisibility(View.VISIBLE);
		} else {
			ayahButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		// The button and the frame report the same selection; the listener receives this holder
		// and reads getSupplication from it.
		if (view == ayahButton) {
			listener.onSupplicationSelected(VerseViewHolder.this);
		} else if (view == frame) {
			listener.onSupplicationSelected(VerseViewHolder.this);
		}
	}

	public Supplication getSupplication() {
        return supplication;
    }
}
