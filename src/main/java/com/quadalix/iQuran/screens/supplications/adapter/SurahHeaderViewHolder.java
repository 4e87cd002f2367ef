/*
 * Caches the views of a surah group header and fills in the surah's name, its number and an arrow
 * that shows whether the group is expanded. The holder stores itself as the view's tag so the
 * adapter can reuse it for recycled headers.
 */
package com.quadalix.iQuran.screens.supplications.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.util.QuranUtils;

public class SurahHeaderViewHolder {

	private TextView nameView;
	private TextView numberView;
	private ImageView indicator;

	public SurahHeaderViewHolder(View view) {
		nameView = (TextView)view.findViewById(R.id.BKGroupName);
		numberView = (TextView)view.findViewById(R.id.BKGroupNumber);
		indicator = (ImageView)view.findViewById(R.id.BKGroupIndicator);
        ImageView arabicIcon = (ImageView)view.findViewById(R.id.BKGroupArabicName);
		view.setTag(this);
	}

	/**
	 * Despite the parameter name, the adapter passes a surah number here; it is used for both the
	 * name lookup and the number text.
	 */
	public void bind(int groupPosition, Boolean hidden, boolean isExpanded) {
		setExpanded(isExpanded);
		nameView.setText(QuranUtils.getSurahName(groupPosition));
		numberView.setText("" + groupPosition);
	}


	/**
	 * Shows a down arrow for an expanded group and a right arrow for a collapsed one.
	 */
	public void setExpanded(boolean isExpanded){
		if (isExpanded){
			this.indicator.setImageResource(R.drawable.expand_arrow_down);
		} else {
			this.indicator.setImageResource(R.drawable.expand_arrow_right);
		}

	}
}
