/*
 * Supplies the verse list rows for the screen's current surah, reading all its state from the
 * SurahScreen it is built with. getView inflates or recycles a row and maps the list position to a
 * verse number. It then styles the translation text and the verse, page and quarter markers.
 * Finally it layers the background from the alternation, selection, bookmark and playback state.
 * Row 0 is a bismillah row except in surahs 1 and 9. Clicks and focus changes on rows go to the
 * two shared listeners.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;
import com.quadalix.iQuranCommon.Views.ArabicVerseCanvas;

class SurahScreen$SurahListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	SurahScreen screen;
	/**
	 * One listener instance of each kind serves every row; each reaches the screen through this
	 * adapter.
	 */
	private View.OnFocusChangeListener focusListener = new SurahScreen$SurahListAdapter$1(this);
	private android.view.View.OnClickListener clickListener = new SurahScreen$SurahListAdapter$2(this);

	public SurahScreen$SurahListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// The Context must itself be the SurahScreen, or this cast throws.
		screen = (SurahScreen)context;
	}

	@Override
	public int getCount() {
		// Surahs 1 and 9 get exactly one row per verse. Every other surah gets one extra row for
		// the leading bismillah. For example, a 7-verse surah other than 1 or 9 yields 8 rows.
		if ((this.screen.currentSurah == 1) || (this.screen.currentSurah == 9))
			return ChapterHelper.getVerseCount(this.screen.currentSurah);
		else
			return ChapterHelper.getVerseCount(this.screen.currentSurah) + 1;
	}

	@Override
	public Object getItem(int position) {
		// Items carry no data beyond their position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SurahScreen$SurahListAdapter$ViewHolder holder;
		
		 if (convertView == null) {
			convertView = inflater.inflate(R.layout.surah_verse_row, null);
			
			holder = new SurahScreen$SurahListAdapter$ViewHolder();
		
			holder.rowContainer = (LinearLayout) convertView.findViewById(R.id.row_container);
			holder.verseContainer = (LinearLayout) convertView.findViewById(R.id.verse_container);
			holder.frame = (FrameLayout) convertView.findViewById(R.id.verse_frame);
			holder.arabicCanvas = (ArabicVerseCanvas) convertView.findViewById(R.id.arabic_canvas);
			holder.translationText = (TextView) convertView.findViewById(R.id.translation_text);
			holder.divider = (View) convertView.findViewById(R.id.divider);
			holder.verseNumberButton = (Button) convertView.findViewById(R.id.verse_number_button);
			holder.pageNumberButton = (Button) convertView.findViewById(R.id.page_number_button);
			holder.quarterButton = (Button) convertView.findViewById(R.id.quarter_button);
			holder.sajdahImage = (ImageView) convertView.findViewById(R.id.sajdah_image);
			holder.bookmarkImage = (ImageView) convertView.findViewById(R.id.bookmark_image);
			
			// Listeners and the canvas binding are set only when a row is inflated; recycled rows
			// keep them.
			holder.frame.setOnFocusChangeListener(focusListener);
			holder.verseContainer.setOnFocusChangeListener(focusListener);
			holder.arabicCanvas.setOnFocusChangeListener(focusListener);
			holder.translationText.setOnFocusChangeListener(focusListener);
			
			holder.frame.setOnClickListener(this.clickListener);
			holder.verseContainer.setOnClickListener(this.clickListener);
			holder.arabicCanvas.setOnClickListener(this.clickListener);
			holder.translationText.setOnClickListener(this.clickListener);
			
			// Each canvas is bound to the static surahData at inflation time.
			holder.arabicCanvas.setSurah(SurahScreen.surahData);
			
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the views
			holder = (SurahScreen$SurahListAdapter$ViewHolder) convertView.getTag();
		}
		
		// Surahs 1 and 9 have no separate bismillah row, so row 0 is verse 1
		if ((screen.currentSurah == 1) || (screen.currentSurah == 9))
			position++;
		
		// From here on, position is the verse number (0 for bismillah); the click listener reads
		// it back from these tags.
		holder.verseContainer.setTag(position);
		holder.rowContainer.setTag(position);
		holder.translationText.setTag(position);
		holder.arabicCanvas.setTag(position);
		
		if (screen.translationId == 0) {
			// no translation
			holder.translationText.setVisibility(View.GONE);
			// Without a translation row, the canvas gets more vertical padding: 20 dp top and 14
			// dp bottom instead of 12 and 5.
			holder.arabicCanvas.setPadding((int)ChapterHelper.dipToPixels(2), (int)ChapterHelper.dipToPixels(20), (int)ChapterHelper.dipToPixels(-2), (int)ChapterHelper.dipToPixels(14));
		} else {
			// Translation ids 15 and 16 are laid out right-aligned in a larger, tinted font; all
			// others are left-aligned, black and 16.
			if ((screen.translationId == 15) || (screen.translationId == 16)) {
				holder.translationText.setTextColor(Color.rgb(55, 69, 103));
				holder.translationText.setGravity(Gravity.RIGHT);
				holder.translationText.setTextSize(18.0f);
			} else {
				holder.translationText.setGravity(Gravity.LEFT);
				holder.translationText.setTextColor(Color.rgb(0, 0, 0));
				holder.translationText.setTextSize(16.0f);
			}
			
			// The translation is left unset for row 0, for missing translations, or, under id 1000
			// only, for an empty entry. Entries are indexed by verse number minus one, so verse 3
			// reads element 2. Row 0 is made visible here but hidden again in the bismillah block
			// below.
			if ((position == 0) || (screen.verseTranslations == null) || ((screen.translationId == 1000) && ((screen.verseTranslations[position - 1] == null) || (screen.verseTranslations[position - 1].length() == 0))))
			{
				if (position == 0) {
					holder.translationText.setVisibility(View.VISIBLE);
					holder.arabicCanvas.setPadding((int)ChapterHelper.dipToPixels(2), (int)ChapterHelper.dipToPixels(12), (int)ChapterHelper.dipToPixels(-2), (int)ChapterHelper.dipToPixels(5));
				} else {
					holder.translationText.setVisibility(View.GONE);
					holder.arabicCanvas.setPadding((int)ChapterHelper.dipToPixels(2), (int)ChapterHelper.dipToPixels(20), (int)ChapterHelper.dipToPixels(-2), (int)ChapterHelper.dipToPixels(14));
				}
			} else {
				holder.translationText.setVisibility(View.VISIBLE);
				holder.arabicCanvas.setPadding((int)ChapterHelper.dipToPixels(2), (int)ChapterHelper.dipToPixels(12), (int)ChapterHelper.dipToPixels(-2), (int)ChapterHelper.dipToPixels(5));
				
				// Id 10 entries are rendered as HTML unless SurahVerseHelper.htmlUnsupported is
				// set.
				if ((screen.translationId == 10) && (!SurahVerseHelper.htmlUnsupported)) {
					if (screen.verseTranslations.length > 0)
						try {
							// If the array is shorter than the verse number, the index error is
							// caught and the text is cleared.
							holder.translationText.setText(Html.fromHtml(screen.verseTranslations[position - 1]));
						} catch (Exception e) {
							holder.translationText.setText("");
						}

				} else {
					if (screen.verseTranslations.length > 0)
						try {
							holder.translationText.setText(screen.verseTranslations[position - 1]);
						} catch (Exception e) {
							holder.translationText.setText("");
						}
				}
			}
		}
		
		// Reset on every bind because a recycled bismillah row may have hidden it.
		holder.verseNumberButton.setVisibility(View.VISIBLE);
		boolean isBismillah = false;
		
		// Only row 0 of a surah other than 1 or 9 is the bismillah; its number, quarter and page
		// markers and its translation are hidden.
		if ((position == 0) && ((screen.currentSurah != 1) && (screen.currentSurah != 9))) {
			isBismillah = true;
			holder.translationText.setVisibility(View.GONE);
			
			if (holder.verseNumberButton.getVisibility() != View.GONE)
				holder.verseNumberButton.setVisibility(View.GONE);
			
			if (holder.quarterButton.getVisibility() != View.GONE)
				holder.quarterButton.setVisibility(View.GONE);
			
			if (holder.pageNumberButton.getVisibility() != View.GONE)
				holder.pageNumberButton.setVisibility(View.GONE);
		}
		
		holder.frame.setBackgroundResource(R.drawable.verse_bg);
	    DisplayMetrics dm = screen.getResources().getDisplayMetrics();
	    // The canvas may draw up to the full display width minus 6 dp.
	    int maxWidth = dm.widthPixels - (int) ChapterHelper.dipToPixels(6);
	    
	    if (!isBismillah) {
	    	holder.rowContainer.setVisibility(View.VISIBLE);
	    	holder.arabicCanvas.setVerse(position, maxWidth);
	    	holder.divider.setVisibility(View.VISIBLE);
	    	
	    	// Both branches shade even verse numbers with the alternate background, because
	    	// position is already the verse number.
	    	if ((screen.currentSurah == 1) || (screen.currentSurah == 9)) {
		    	if ((position % 2) == 0)
		    		holder.frame.setBackgroundResource(R.drawable.verse_bg_alt);
	    	} else if ((position > 0) && ((position % 2) == 0))
	    		holder.frame.setBackgroundResource(R.drawable.verse_bg_alt);
	    	
	    	holder.verseNumberButton.setText("" + position);
	    	holder.verseNumberButton.setTextColor(Color.BLACK);
	    
	    	if (ChapterHelper.isSajdahVerse(screen.currentSurah, position)) {
	    		holder.sajdahImage.setVisibility(View.VISIBLE);
	    	} else {
	    		holder.sajdahImage.setVisibility(View.GONE);
	    	}
	    	
	    	// A page start shows the page number and hides the quarter marker; otherwise a quarter
	    	// marker may show instead.
	    	if (ChapterHelper.isPageStart(screen.currentSurah, position)) {
	    		holder.quarterButton.setVisibility(View.GONE);
	    		holder.pageNumberButton.setVisibility(View.VISIBLE);
	    		holder.pageNumberButton.setText("" + ChapterHelper.getPageNumber(screen.currentSurah, position));
	    		holder.pageNumberButton.setTextColor(Color.BLACK);
	    	} else {
	    		holder.pageNumberButton.setVisibility(View.GONE);
		    	holder.pageNumberButton.setVisibility(View.GONE);
	
		    	if (ChapterHelper.isQuarterStart(screen.currentSurah, position) && (!isBismillah)) {
			    	int quarter = ChapterHelper.getQuarterIndex(screen.currentSurah, position);
			    	// The icon follows quarter % 4. The label is (quarter - 1) / 4 + 1, or 1 when
			    	// quarter - 1 is not positive. For example, quarter 1 gives label 1 with icon
			    	// 1, quarter 5 gives label 2 with icon 1, and quarter 9 gives label 3.
			    	int qIndex = quarter % 4;
			    	
			    	if (qIndex == 0)
			    		holder.quarterButton.setBackgroundResource(R.drawable.quarter_0);
			    	else if (qIndex == 1)
			    		holder.quarterButton.setBackgroundResource(R.drawable.quarter_1);
			    	else if (qIndex == 2)
			    		holder.quarterButton.setBackgroundResource(R.drawable.quarter_2);
			    	else if (qIndex == 3)
			    		holder.quarterButton.setBackgroundResource(R.drawable.quarter_3);
			    	
			    	holder.quarterButton.setVisibility(View.VISIBLE);
			    	holder.quarterButton.setTextColor(Color.BLACK);
			    	
			    	quarter--;
			    	if (quarter > 0) {
			    		quarter = (int) (((double) quarter) / 4) + 1;
			    	} else
			    		quarter = 1;
			    	
			    	holder.quarterButton.setText("" + quarter);
		    	} else {
		    		holder.quarterButton.setVisibility(View.GONE);
		    	}
	    	}
	    	
	    	// Backgrounds layer by overwriting: default or alternate, then selected, then
	    	// bookmarked variants, and the playing verse last.
	    	if (position == screen.selectedVerse) {
	    		holder.frame.setBackgroundResource(R.drawable.verse_bg_selected);
	    	}
	
	    	if (screen.isBookmarked(position)) {
	    		
	    		// The bookmark image is shown only when the bookmark has a note.
	    		if (screen.hasBookmarkNote(position))
	    			holder.bookmarkImage.setVisibility(View.VISIBLE);
	    		else
	    			holder.bookmarkImage.setVisibility(View.GONE);
	    			
	    		// The playing verse skips the bookmarked background, since the playing background
	    		// below takes precedence.
	    		if ((!screen.surahPlaying) || (position != screen.playingVerse)) {
		    		if (position != screen.selectedVerse) {
		    			holder.frame.setBackgroundResource(R.drawable.verse_bg_bookmarked);
		    		} else {
		    			holder.frame.setBackgroundResource(R.drawable.verse_bg_bookmarked_selected);
		    		}
	    		}
	    		
	    		holder.verseNumberButton.setBackgroundResource(R.drawable.verse_number_bookmarked);
	    		
	    		if ((screen.surahPlaying) && (position == screen.playingVerse))
	    			holder.frame.setBackgroundResource(R.drawable.verse_bg_playing);
	    		
	    	} else {
				holder.bookmarkImage.setVisibility(View.GONE);
				
				try {
					holder.verseNumberButton.setBackgroundResource(R.drawable.verse_number_normal);
				} catch (Exception e) {}
				
	    		if ((screen.surahPlaying) && (position == screen.playingVerse))
	    			holder.frame.setBackgroundResource(R.drawable.verse_bg_playing);
	    	}
	    	
	    	// Cleared because a recycled bismillah row leaves 5 px top and bottom padding here.
	    	holder.verseContainer.setPadding(0, 0, 0, 0);
	    } else {
	    	// The bismillah row still draws position 0 on the canvas. Its row container is made
	    	// INVISIBLE, which keeps its space, while the divider is made GONE.
	    	holder.arabicCanvas.setVerse(position, maxWidth);
	    	holder.rowContainer.setVisibility(View.INVISIBLE);
	    	holder.divider.setVisibility(View.GONE);
	    	holder.verseContainer.setPadding(0, 5, 0, 5);
	    }
		
		return convertView;
	}
}
