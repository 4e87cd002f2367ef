/*
 * Adapter for one section of the repeat options list that turns an array of labels into rows
 * holding a label and a radio button. Each row's ViewHolder, kept as the row tag, records the
 * section mode and position. The owning screen's click handler reads that holder. A row's radio is
 * checked when its position equals the screen's currentSurahBubble for mode 1 or currentVerseRange
 * for mode 2.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

class SurahRepeatBubbleScreen$SectionedItemsArrayAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] items = null;
    private int mode;
    private SurahRepeatBubbleScreen screen;

    public SurahRepeatBubbleScreen$SectionedItemsArrayAdapter(Context screen,
	    int mode, String[] items) {
	this.items = items;
	this.mode = mode;
	// The context must be a SurahRepeatBubbleScreen; any other Context makes this cast throw
	// ClassCastException.
	this.screen = (SurahRepeatBubbleScreen) screen;
    }

    @Override
    public int getCount() {
	return items.length;
    }

    @Override
    public Object getItem(int position) {
	// Returns the position itself, boxed as an Integer, rather than the label.
	return position;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	// The inflater is created on the first getView call and reused afterwards.
	if (inflater == null) {
	    inflater = LayoutInflater.from(screen);
	}

	SurahRepeatBubbleScreen$ViewHolder holder;
	Log.d("iQuran Audio", "Position: " + position);
	// A fresh row is inflated and its holder cached in the tag; a recycled row reuses the holder
	// found in its tag.
	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.p, null);

	    holder = new SurahRepeatBubbleScreen$ViewHolder();
	    holder.label = (TextView) convertView
		    .findViewById(R.id.bA);
	    holder.radio = (RadioButton) convertView
		    .findViewById(R.id.ax);
	    convertView.setTag(holder);
	} else {
	    holder = (SurahRepeatBubbleScreen$ViewHolder) convertView.getTag();
	}

	holder.section = mode;
	holder.position = position;

	holder.label.setText(items[position]);
	holder.label.setTag(holder);

	// A recycled row may still carry the check of another position, so its radio is cleared before
	// the current selection is applied.
	if (holder.radio.isChecked()) {
	    holder.radio.setChecked(false);
	}

	// Any mode other than 1 or 2 leaves every radio unchecked.
	if (mode == 1) {
	    if (position == screen.currentSurahBubble) {
		Log.d("iQuran Audio", "     Found position: " + position
			+ " for Surah Repeat, checked: "
			+ holder.radio.isChecked());
		holder.radio.setChecked(true);
		Log.d("iQuran Audio", "          and now: "
			+ holder.radio.isChecked());
	    }
	} else if (mode == 2) {
	    if (position == screen.currentVerseRange) {
		Log.d("iQuran Audio", "     Found position: " + position
			+ " for Verse Range, checked: "
			+ holder.radio.isChecked());
		holder.radio.setChecked(true);
		Log.d("iQuran Audio", "          and now: "
			+ holder.radio.isChecked());
	    }
	}

	return convertView;
    }

}
