/*
 * Lists the entries of the quranic_supplications string array, one row per entry, and pairs each
 * name with a fixed count string chosen by position. The array is read once in the constructor, so
 * getCount and getView index the same array. Rows are recycled through a
 * QuranicSupplicationListItemHolder stored in the view tag, and refresh asks the attached list to
 * rebind through notifyDataSetChanged.
 */
package com.quadalix.iQuranCommon.data.adapters.supplications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.quadalix.iQuranCommon.Activities.Fragments.QuranicSupplicationsListFragment;
import com.quadalix.iQuranCommon.R;

public class QuranicSupplicationsListAdapter extends BaseAdapter {

	Context ctx = null;
	LayoutInflater inflater = null;
	String[] supplications;
	
	/**
	 * The fragment argument is not stored; only the activity is kept, as the context for inflation
	 * and resources.
	 */
	public QuranicSupplicationsListAdapter(SherlockFragmentActivity context, QuranicSupplicationsListFragment parent)
	{
		super();
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		// Both the row count and the names come from this array, so adding entries to the resource
		// changes getCount without touching this class.
		supplications = ctx.getResources().getStringArray(R.array.quranic_supplications);
	}
	
	
	@Override
	public int getCount() {
		return supplications.length;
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
		QuranicSupplicationListItemHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.quranicsupplications_list_row, null);
			holder = new QuranicSupplicationListItemHolder();
			
			holder.name  = (TextView)convertView.findViewById(R.id.SupplicationName);
			holder.count = (TextView)convertView.findViewById(R.id.SupplicationCount);
			
			convertView.setTag(holder);			
		}
		else
		{
			holder = (QuranicSupplicationListItemHolder)convertView.getTag();
		}
		
		holder.name.setTag(position);
		// Indexed by position, which the list keeps below getCount and so within the array.
		holder.name.setText(supplications[position]);			
		holder.count.setTag(position);
		// The count text is fixed per position for positions 0 to 9; for example, position 2 shows
		// "19" and position 7 shows "2".
		if (position == 0)
			holder.count.setText("6"); //$NON-NLS-1$
		else if (position == 1)
			holder.count.setText("12"); //$NON-NLS-1$
		else if (position == 2)
			holder.count.setText("19"); //$NON-NLS-1$
		else if (position == 3)
			holder.count.setText("12"); //$NON-NLS-1$
		else if (position == 4)
			holder.count.setText("15"); //$NON-NLS-1$
		else if (position == 5)
			holder.count.setText("9"); //$NON-NLS-1$
		else if (position == 6)
			holder.count.setText("7"); //$NON-NLS-1$
		else if (position == 7)
			holder.count.setText("2"); //$NON-NLS-1$
		else if (position == 8)
			holder.count.setText("5"); //$NON-NLS-1$
		else if (position == 9)
			holder.count.setText("11"); //$NON-NLS-1$
		
		return convertView;
	}
	
	/**
	 * Lets callers force the list to rebind its rows through notifyDataSetChanged.
	 */
	public void refresh()
	{
		this.notifyDataSetChanged();
	}
}
