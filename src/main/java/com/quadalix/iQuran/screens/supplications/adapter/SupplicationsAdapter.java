/*
 * Supplies the rows of a flat list of supplication titles read from a string array resource, each
 * shown next to a count string that is fixed per position. The constructor loads the array once.
 * getView inflates a row or reuses a recycled one, keeping its text views in a
 * SupplicationViewHolder stored as the row's tag. refresh only tells observers to redraw and does
 * not read the array again.
 */
package com.quadalix.iQuran.screens.supplications.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.iQuran.R;

public class SupplicationsAdapter extends BaseAdapter {

	Context context = null;
	LayoutInflater inflater = null;
	/**
	 * Read once in the constructor; its length is the row count and its entries are the row
	 * titles.
	 */
	String[] supplications;

	public void refresh() {
        notifyDataSetChanged();
	}

	public SupplicationsAdapter(Activity context, Fragment fragment) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		// The resource is read only here, so a later refresh redraws the same entries.
		this.supplications = this.context.getResources().getStringArray(R.array.quranic_supplications);
	}

	@Override
	public int getCount() {
		return supplications.length;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
        // Returns the boxed position rather than the title string, so callers get an Integer back.
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SupplicationViewHolder supplicationViewHolder;
		
		// A new row creates its holder and stores it as the tag; a recycled row already carries
		// one, which is why the cast in the else branch is sound.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.quranicsupplications_list_row, null);
            supplicationViewHolder = new SupplicationViewHolder();

            supplicationViewHolder.supplicationName = (TextView) convertView.findViewById(R.id.SupplicationName);
            supplicationViewHolder.supplicationCount = (TextView) convertView.findViewById(R.id.SupplicationCount);

            convertView.setTag(supplicationViewHolder);
		} else {			
			supplicationViewHolder = (SupplicationViewHolder) convertView.getTag();
		}

		// Both text views are tagged with the row position so click handling on a child view can
		// recover which row it belongs to.
		supplicationViewHolder.supplicationName.setTag(position);  
		supplicationViewHolder.supplicationName.setText(supplications[position]);


		supplicationViewHolder.supplicationCount.setTag(position);  
		// Positions 0 to 9 each get a fixed count, for example position 2 shows "19" and positions
		// 1 and 3 both show "12"; any other position leaves the count text as it already was.
		if (position == 0)
			supplicationViewHolder.supplicationCount.setText("6");
		else if (position == 1)
			supplicationViewHolder.supplicationCount.setText("12");
		else if (position == 2)
			supplicationViewHolder.supplicationCount.setText("19");
		else if (position == 3)
			supplicationViewHolder.supplicationCount.setText("12");
		else if (position == 4)
			supplicationViewHolder.supplicationCount.setText("15");
		else if (position == 5)
			supplicationViewHolder.supplicationCount.setText("9");
		else if (position == 6)
			supplicationViewHolder.supplicationCount.setText("7");
		else if (position == 7)
			supplicationViewHolder.supplicationCount.setText("2");
		else if (position == 8)
			supplicationViewHolder.supplicationCount.setText("5");
		else if (position == 9)
			supplicationViewHolder.supplicationCount.setText("11");

		return convertView;
	}
}
