/*
 * Lets the user pick a surah repeat option and a verse range option from one sectioned list and
 * stores both choices as integer indices in the preferences file named by ChapterHelper. onCreate
 * loads the stored indices into currentSurahBubble and currentVerseRange, which the two section
 * adapters read in getView to check their rows. The click handler flips the radios of the visible
 * rows directly and saves the new index. It also keeps the two settings consistent, redrawing the
 * list when it changes the other one.
 */
package com.quadalix.iQuranCommon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Views.SectionedAdapter;

public class SurahRepeatBubbleScreen extends Activity {
    /** The adapter for the sectioned list */
    private SectionedAdapter adapter = new SectionedAdapter() {
	@Override
	protected final View createItemView(String item, View convertView) {
	    TextView result = (TextView) convertView;

	    if (convertView == null) {
		result = (TextView) getLayoutInflater().inflate(
			R.layout.n, null);
	    }

	    result.setText(item);
	    return result;
	}
    };

    /** List view for the row choices. */
    ListView listView;
    /**
     * Selected index in each section; both the adapters and the click handler read them, so they
     * must match what was last stored.
     */
    int currentSurahBubble = 0;
    int currentVerseRange = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.m);
	setTitle(getResources().getString(R.string.cT));

	SharedPreferences sharedPrefs = getSharedPreferences(ChapterHelper
		.getPreferencesName(), Context.MODE_PRIVATE);
	// Both indices fall back to 0 when nothing has been stored yet.
	currentSurahBubble = sharedPrefs.getInt("currSurahBubble", 0);
	currentVerseRange = sharedPrefs.getInt("currVerseRange", 0);

	Log.d("iQuran", "Curr Surah Repeat: " + currentSurahBubble
		+ "   Verse Range: " + currentVerseRange);

	// Positions 0 to 2 of this array are the values stored as currSurahBubble.
	String[] repeatChoices = { getResources().getString(R.string.do_),
		getResources().getString(R.string.cU),
		getResources().getString(R.string.db) };

	SurahRepeatBubbleScreen$SectionedItemsArrayAdapter surahRepeatArrayAdapter = new SurahRepeatBubbleScreen$SectionedItemsArrayAdapter(
		this, 1, repeatChoices);
	adapter.addSection(getResources().getString(R.string.ds),
		surahRepeatArrayAdapter);

	// Positions 0 to 9 of this array are the values stored as currVerseRange.
	String[] verseRangeChoices = {
		getResources().getString(R.string.cW),
		getResources().getString(R.string.cL),
		getResources().getString(R.string.cO),
		getResources().getString(R.string.cQ),
		getResources().getString(R.string.cS),
		getResources().getString(R.string.cJ),
		getResources().getString(R.string.cK),
		getResources().getString(R.string.cN),
		getResources().getString(R.string.cP),
		getResources().getString(R.string.cR) };

	SurahRepeatBubbleScreen$SectionedItemsArrayAdapter verseRangeArrayAdapter = new SurahRepeatBubbleScreen$SectionedItemsArrayAdapter(
		this, 2, verseRangeChoices);
	adapter.addSection(getResources().getString(R.string.ce),
		verseRangeArrayAdapter);

	listView = (ListView) findViewById(R.id.aq);
	listView.setAdapter(adapter);

	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView parent, View view, int position,
		    long id) {

		SurahRepeatBubbleScreen$ViewHolder viewHolder = (SurahRepeatBubbleScreen$ViewHolder) view.getTag();

		try {
		    // Only the visible rows exist as child views, so only they are unchecked here;
		    // off-screen rows take their state from the fields when getView runs again.
		    int first = listView.getFirstVisiblePosition();
		    int last = listView.getLastVisiblePosition();
		    int count = last + 1 - first;
		    // Uncheck the other visible rows of the same section
		    for (int i = 0; i < count; i++) {
			View v = listView.getChildAt(i);
			if (v != null) {
			    SurahRepeatBubbleScreen$ViewHolder vh = (SurahRepeatBubbleScreen$ViewHolder) v.getTag();
			    if (vh != null && vh.radio != null
				    && (vh.section == viewHolder.section)) {
				if (vh.radio.isChecked()) {
				    Log.d("iQuran", "   toggling position: "
					    + vh.position);
				    vh.radio.setChecked(false);
				    vh.label.setTextColor(Color.WHITE);
				}
			    }
			}
		    }

		    if (viewHolder != null && viewHolder.radio != null) {
			viewHolder.radio.setChecked(true);
			viewHolder.label.setTextColor(Color.WHITE);
		    }

		    SharedPreferences sharedPrefs = getSharedPreferences(
			    ChapterHelper.getPreferencesName(), Context.MODE_PRIVATE);

		    // Example: picking surah option 1 stores it, forces the verse range back to 0 and
		    // redraws, so the section 2 check moves to row 0.
		    if (viewHolder != null && viewHolder.section == 1) {
			currentSurahBubble = viewHolder.position;
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("currSurahBubble", currentSurahBubble);
			boolean invalidate = false;
			if (currentSurahBubble == 1) {
			    currentVerseRange = 0;
			    editor.putInt("currVerseRange", currentVerseRange);
			    invalidate = true;
			}

			editor.commit();
			// invalidateViews re-runs getView on the visible rows, and those calls read the
			// updated fields.
			if (invalidate)
			    listView.invalidateViews();

		    } else if (viewHolder != null && viewHolder.section == 2) {
			currentVerseRange = viewHolder.position;
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("currVerseRange", currentVerseRange);
			boolean invalidate = false;
			// While surah choice 1 is active, only verse range 0 keeps it; any other range resets
			// the surah choice to 0.
			if (currentVerseRange != 0 && currentSurahBubble == 1) {
			    currentSurahBubble = 0;
			    editor
				    .putInt("currSurahBubble",
					    currentSurahBubble);
			    invalidate = true;
			}

			editor.commit();
			// Example: with surah option 1 active, picking verse range 3 stores 3, resets the
			// surah option to 0 and redraws both sections.
			if (invalidate)
			    listView.invalidateViews();

		    }
		} catch (Exception e) {
		}

	    }
	});

    }

}
