/*
 * Lets the user choose audio repeat options in two radio sections: how playback continues across
 * surahs (mode 1) and how many verses are grouped (mode 2). onCreate loads "currSurahBubble" and
 * "currVerseRange" from preferences, wraps both option lists in a SectionedAdapter, and sends each
 * tap to applyOption. applyOption unchecks the visible checked row of the same mode, checks the
 * tapped row and saves the choice. It also keeps the two sections consistent: surah-by-surah
 * (surah position 1) resets the verse range to 0, and a nonzero verse range turns surah-by-surah
 * off.
 */
package com.quadalix.iQuran.screens.surah;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.audio.ui.SurahRepeatAdapter;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.widgets.SectionedAdapter;

public class SurahRepeatBubbleScreen extends AppCompatActivity {
	/**
	 * Position of the selected row in the surah section, saved as "currSurahBubble"; 0 is the
	 * first option.
	 */
	private int surahBubble = 0;
	/**
	 * Position of the selected row in the verse section, saved as "currVerseRange"; 0 is the
	 * verse-by-verse option.
	 */
	private int verseRange = 0;
	
	private ListView listView;
	/**
	 * Only the section header view is supplied here; it reuses a recycled TextView or inflates a
	 * new one and sets the caption on it.
	 */
	private SectionedAdapter optionsAdapter = new SectionedAdapter() {

		
		@Override
		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) 
		{
                TextView result;
				if (convertView == null) {
					result = (TextView)getLayoutInflater().inflate(R.layout.sectionlistheader, null);
				} else {
					result = (TextView)convertView;
				}

				result.setText(caption);
				return(result);
			}
	};
	

	public int getSurahBubble() {
		return surahBubble;
	}
	
	public int getVerseRange() {
		return verseRange;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_repeatoptions);

		setTitle(getResources().getString(R.string.play_options));
		
		SharedPreferences settings = getSharedPreferences(QuranUtils.getPreferencesName(), 0);
		surahBubble = settings.getInt("currSurahBubble", 0);
		verseRange = settings.getInt("currVerseRange", 0);

		Logger.debug("iQuran", "Curr Surah Repeat: " + surahBubble + "   Verse Range: " + getVerseRange());
		
		// Array index equals the position saved to preferences, so position 1 must stay the
		// surah-by-surah option that applyOption checks for.
		String items[] = new String[3];
		items[0] = getResources().getString(R.string.stop_at_surah);
		items[1] = getResources().getString(R.string.play_surah_by_surah);
		items[2] = getResources().getString(R.string.repeat_current_surah_group);
		
		// Mode 1 marks the rows of this section as the surah group in applyOption.
		SurahRepeatAdapter surahAdapter = new SurahRepeatAdapter(this, 1, items);
		
		optionsAdapter.addSection(getResources().getString(R.string.surah_options), surahAdapter);
		
		
		// Each of these ten labels is saved by its index, and index 0 is the verse-by-verse option
		// treated as the neutral value in applyOption; mode 2 is passed for this section.
		String items2[] = new String[10];
		
		items2[0] = getResources().getString(R.string.play_verse_by_verse);
		items2[1] = getResources().getString(R.string.play_next_1_aya);
		items2[2] = getResources().getString(R.string.play_next_2_verse);
		items2[3] = getResources().getString(R.string.play_next_3_verse);
		items2[4] = getResources().getString(R.string.play_next_5_verse);
		items2[5] = getResources().getString(R.string.play_next_10_verse);
		items2[6] = getResources().getString(R.string.play_next_15_verse);
		items2[7] = getResources().getString(R.string.play_next_20_verse);
		items2[8] = getResources().getString(R.string.play_next_30_verse);
		items2[9] = getResources().getString(R.string.play_next_50_verse);
		
		SurahRepeatAdapter verseAdapter = new SurahRepeatAdapter(this, 2, items2);

		optionsAdapter.addSection(getResources().getString(R.string.grouped_verses), verseAdapter);

		listView = (ListView)findViewById(R.id.List);
		listView.setAdapter(this.optionsAdapter);
		
		listView.setOnItemClickListener((parent, view, position, id) -> {
            SurahRepeatAdapter.ViewHolder tag = (SurahRepeatAdapter.ViewHolder) view.getTag();

            // Any exception thrown while applying the option is discarded, so a failed tap leaves
            // the list and the preferences as they were at that point.
            try {
                applyOption(tag);
            } catch (Exception ignored) {}
        });
	}

    private void applyOption(SurahRepeatAdapter.ViewHolder option) {

    	// Counts the attached child views, for example first 3 and last 9 give 7; getChildAt then
    	// takes indexes 0 to 6 among those views, not adapter positions.
    	int last = listView.getLastVisiblePosition() + 1;
        int first = listView.getFirstVisiblePosition();
        int count = (last - first);

        for( int i = 0 ; i < count ; i++ )
        {
            View view = listView.getChildAt(i);

            if( view == null )
                continue;

            SurahRepeatAdapter.ViewHolder currHolder = (SurahRepeatAdapter.ViewHolder)view.getTag();

            if (currHolder == null || currHolder.radioButton == null)
                continue;

            // If from the same group, ie surah and surah group, or verses and verse group...then turn the prev off.
            if (currHolder.mode == option.mode && currHolder.radioButton.isChecked()) {
                Logger.debug("iQuran", "   toggling position: " + currHolder.position);
                currHolder.radioButton.setChecked(false);
            currHolder.label.setTextColor(Color.WHITE);
            }
        }

        if (option != null && option.radioButton != null) {
            option.radioButton.setChecked(true);
            option.label.setTextColor(Color.WHITE);
        }

        SharedPreferences settings = getSharedPreferences(QuranUtils.getPreferencesName(), 0);
        SharedPreferences.Editor editor;
        boolean changed = false;
        // Surah section: its position is saved as the new surahBubble.
        if (option != null && option.mode == 1) {
            // CLICKED ON SURAH GROUP
            surahBubble = option.position;

            editor = settings.edit();
            editor.putInt("currSurahBubble", surahBubble);

            // If it is surah by surah, reset the verse range to the first option
            if (surahBubble == 1) {
                changed = true;

                verseRange = 0;
                editor.putInt("currVerseRange", getVerseRange());
            }
            
            editor.apply();
            
            // Redraws the visible rows only when the other section's value was changed as well.
            if (changed)
                listView.invalidateViews();

        } else if (option != null && option.mode == 2){
            // CLICKED ON REPEAT GROUP
            verseRange = option.position;

            editor = settings.edit();
            editor.putInt("currVerseRange", getVerseRange());


            // If currently playing surah by surah, uncheck that option.
            if (getVerseRange() != 0 && surahBubble == 1) {
                changed = true;

                // Uncheck Surah
                surahBubble = 0;
                editor.putInt("currSurahBubble", surahBubble);
            }

            editor.apply();

            if (changed)
                listView.invalidateViews();

        }
    }

}
