/*
 * Feeds a list view with a fixed set of seven rows, each showing an icon, a title and a
 * description taken from resources by the row's position. getView inflates the row layout only
 * when no recycled view is passed in; otherwise it reuses the StopSignListItemHolder kept in the
 * view's tag, so the child view lookups happen once per row view.
 */
package com.quadalix.iQuran.screens.stopsigns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.iQuran.R;

public class StopSignsAdapter extends BaseAdapter {

	Context ctx = null;
	/**
	 * Created once from the context in the constructor and reused for every row inflation in
	 * getView.
	 */
	LayoutInflater inflater = null;
	
	public StopSignsAdapter(Context context)
	{
		super();
		this.ctx = context;
		inflater = LayoutInflater.from(ctx);		
	}
	
	
	
	@Override
	public int getCount() {
		// Must match the position branches in getView, which cover positions 0 to 6.
		return 7;
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as both item and id, because no separate data object backs a
		// row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StopSignListItemHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.stopsign_list_row, null);
			holder = new StopSignListItemHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.SignIcon);
			holder.title = (TextView)convertView.findViewById(R.id.sign_title);
			holder.description = (TextView)convertView.findViewById(R.id.sign_desc);
			
			// Storing the holder in the tag is what lets the else branch below recover the child
			// views of a recycled row.
			convertView.setTag(holder);			
		}
		else
		{
			holder = (StopSignListItemHolder)convertView.getTag();
		}
		
		// Overwrites the position left on each child view by whatever row this view showed before
		// it was recycled.
		holder.icon.setTag(position);
		holder.title.setTag(position);
		holder.description.setTag(position);
		
		// Each branch sets all three views, so no icon or text from an earlier row stays on a
		// reused view; for example, position 2 shows the sign3 drawable, the sign3 title and the
		// sign3_desc description.
		if (position == 0)
		{
			holder.icon.setBackgroundResource(R.drawable.sign1);
			holder.title.setText(R.string.sign1);
			holder.description.setText(R.string.sign1_desc);
		}
		else if (position == 1)
		{
			holder.icon.setBackgroundResource(R.drawable.sign2);
			holder.title.setText(R.string.sign2);
			holder.description.setText(R.string.sign2_desc);			
		}
		else if (position == 2)
		{
			holder.icon.setBackgroundResource(R.drawable.sign3);
			holder.title.setText(R.string.sign3);
			holder.description.setText(R.string.sign3_desc);			
		}
		else if (position == 3)
		{
			holder.icon.setBackgroundResource(R.drawable.sign4);
			holder.title.setText(R.string.sign4);
			holder.description.setText(R.string.sign4_desc);			
		}
		else if (position == 4)
		{
			holder.icon.setBackgroundResource(R.drawable.sign5);
			holder.title.setText(R.string.sign5);
			holder.description.setText(R.string.sign5_desc);			
		}
		else if (position == 5)
		{
			holder.icon.setBackgroundResource(R.drawable.sign6);
			holder.title.setText(R.string.sign6);
			holder.description.setText(R.string.sign6_desc);			
		}
		else if (position == 6)
		{
			holder.icon.setBackgroundResource(R.drawable.sign7);
			holder.title.setText(R.string.sign7);
			holder.description.setText(R.string.sign7_desc);			
		}
		
		return convertView;
	}

}
