/*
 * Caches the views of one surah group header row and fills them. The constructor looks up the
 * child views and stores the holder in the row's tag, so an adapter can fetch it back from a
 * recycled view. bind then sets the chapter name, the number and the expand arrow.
 */
package com.quadalix.iQuranCommon.data.adapters.supplications;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.R;

public class SupplicationListSurahHolder
{
	private ImageView arabicName;
	private TextView groupName;
	private TextView groupNumber;
	private ImageView indicator;
	
	public SupplicationListSurahHolder(View v)
	{
		super();
		
		groupName = (TextView)v.findViewById(R.id.BKGroupName);
		groupNumber = (TextView)v.findViewById(R.id.BKGroupNumber);
		indicator = (ImageView)v.findViewById(R.id.BKGroupIndicator);
		arabicName = (ImageView)v.findViewById(R.id.BKGroupArabicName);
		
		v.setTag(this);
	}
	
	public void bind(int groupNum, Boolean filtered, boolean isExpanded)
	{
		setExpanded(isExpanded);
		this.groupName.setText(ChapterHelper.getChapterName(groupNum));
		// Concatenating with an empty string turns the int into its decimal text, so 2 becomes
		// "2".
		this.groupNumber.setText("" + groupNum); 
	}
	
	public void setExpanded(boolean isExpanded)
	{
		if (isExpanded)
			indicator.setImageResource(R.drawable.expand_arrow_down);
		else
			indicator.setImageResource(R.drawable.expand_arrow_right);		
	}
}
