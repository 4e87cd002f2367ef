/*
 * Fills a grid of 240 buttons, one per quarter of a hezb, reusing recycled rows through a cached
 * ViewHolder. getView turns the zero-based position into a one-based quarter number. The first
 * quarter of each hezb shows the hezb number on a highlighted background, and the other quarters
 * show a plain "1/4", "1/2" or "3/4" label. The quarter number is also stored as the button's tag.
 */
package com.quadalix.iQuranCommon.data.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.iQuranCommon.R;

public class IndexHezbListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

	/**
	 * Keeps the row's button in the row's tag, so a recycled row needs no findViewById.
	 */
	static class ViewHolder {
		Button button;
	}

	public IndexHezbListAdapter(SherlockFragment indexFragment) {
        inflater = LayoutInflater.from(indexFragment.getSherlockActivity());
    }	
	
	@Override
	public int getCount() {
		//Number of hezb quarters in the Quran
		return 240;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.index_hezb_item, null);
			holder = new ViewHolder();
			holder.button = (Button) convertView.findViewById(R.id.hezb_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// One-based quarter number, from 1 to 240.
		int thePosition = position + 1;
		
		// Integer division gives the hezb that quarter 4i+1 opens: quarter 1 gives 0+1 = 1,
		// quarter 5 gives 1+1 = 2 and quarter 9 gives 2+1 = 3; it is only shown on those start
		// rows.
		int intHezb = ((int)(thePosition / 4)) + 1;

		if ((thePosition - 1) % 4 == 0) // start of a hezb: show its number
		{
			holder.button.setBackgroundResource(R.drawable.hezb_start_background);
			holder.button.setText("" + intHezb);
		} 
		else {
	        // Quarter 2 gives remainder 2, quarter 3 gives 3 and quarter 4 gives 0; remainder 1 is
	        // caught by the start check above and never reaches this switch.
	        switch (thePosition % 4) {
	            case 1:
	                // 4i + 1 is the start of a hezb, handled above
	                break;
	                
	            case 2:
	                // --> 4i + 2 --> quarter mark
	                holder.button.setBackgroundResource(0);
	                holder.button.setText("1/4");
	                break;
	                
	            case 3:
	                // --> 4i + 3 --> half mark
	                holder.button.setBackgroundResource(0);
	                holder.button.setText("1/2");
	                break;
	                
	            case 0:
	                // --> 4i --> three-quarter mark
	                holder.button.setBackgroundResource(0);
	                holder.button.setText("3/4");
	                break;
	        }
		}
		
		// The button's tag holds the one-based quarter number, not the zero-based position.
		holder.button.setTag(thePosition);
				
		// The text colour is set on every call for the same recycling reason as the background.
		if ((thePosition - 1) % 4 == 0) {
			holder.button.setTextColor(convertView.getContext().getResources().getColor(R.color.hezb_start_text_primary));						
			holder.button.setTextColor(convertView.getContext().getResources().getColor(R.color.hezb_start_text_secondary));
		}
		else {
			holder.button.setTextColor(convertView.getContext().getResources().getColor(R.color.hezb_quarter_text_primary));						
			holder.button.setTextColor(convertView.getContext().getResources().getColor(R.color.hezb_quarter_text_secondary));			
		}

		return convertView;
	}
}
