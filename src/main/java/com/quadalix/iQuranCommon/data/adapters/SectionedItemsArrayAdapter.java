/*
 * Shows a list of strings, each with a radio button, for a SurahRepeatBubbleScreen, and type picks
 * which choice on that screen is marked. getView reuses rows through a ViewHolder and records the
 * row's position and type in it. It checks the radio button only on the row whose position matches
 * the screen's current value for that type.
 */
package com.quadalix.iQuranCommon.data.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Activities.SurahRepeatBubbleScreen;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;

public class SectionedItemsArrayAdapter extends BaseAdapter {

	private String[] items = null;
	private LayoutInflater inflater;
	private int type;
	private SurahRepeatBubbleScreen activity;
	
	/**
	 * The holder is stored on the row and on its text view, so code holding the text view can
	 * recover the row's position and type.
	 */
	public static class ViewHolder {
	    public TextView textView;
	    public RadioButton radioButton;
	    public int position;
	    public int mode;
	}

	
    public SectionedItemsArrayAdapter(SurahRepeatBubbleScreen context, int type, String[] items) {
    	this.items = items;
    	this.type = type;
    	this.activity = context;
    }
    
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The inflater is created on first use from the activity.
		if (inflater == null)
			inflater = LayoutInflater.from(activity);
		
		Log.debug("iQuran Audio", "Position: " + position);
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sectioned_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.item_text);
			holder.radioButton = (RadioButton) convertView.findViewById(R.id.item_radio);
			convertView.setTag(holder);
		}
		else {
		    holder = (ViewHolder) convertView.getTag();
		}

		holder.mode = this.type;
		holder.position = position;
		
		holder.textView.setText(items[position]);
	    // The text view's tag is the holder itself, not a number.
	    holder.textView.setTag(holder);
		
	    // Unchecking first clears the state left on a recycled row; for any type other than 1 or
	    // 2, every radio button stays unchecked.
	    if (holder.radioButton.isChecked())
			holder.radioButton.setChecked(false);
		
        if (this.type == 1) {
        	// Type 1 marks the row whose position equals activity.showActionBar(); for example, a
        	// return of 2 checks the third row.
        	if (position == activity.showActionBar()) {
        		Log.debug("iQuran Audio", "     Found position: " + position + " for Surah Repeat, checked: " + holder.radioButton.isChecked());
                
				holder.radioButton.setChecked(true);
				Log.debug("iQuran Audio", " and now: " + holder.radioButton.isChecked());
			}
			else {
				holder.radioButton.setChecked(false);
			}
        }
        else if (this.type == 2) {
        	// Type 2 marks the row whose position equals activity.getCurrentVerseRange().
        	if (position == activity.getCurrentVerseRange()) {
        		Log.debug("iQuran Audio", "     Found position: " + position + " for Verse Range, checked: " + holder.radioButton.isChecked());
        		holder.radioButton.setChecked(true);
        		Log.debug("iQuran Audio", "          and now: " + holder.radioButton.isChecked());
			}
			else
				holder.radioButton.setChecked(false);
        }
		
		return convertView;
	}
	
}
