/*
 * Lists the 30 juzz as a grid of numbers. getView reuses a recycled row through its ViewHolder and
 * writes the one-based juzz number both as the text and as the text view's tag.
 */
package com.quadalix.iQuranCommon.data.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.iQuranCommon.R;

public class IndexJuzzListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Holds the number text view so a recycled row needs no lookup.
	 */
	static class ViewHolder {
		TextView textView;
	}

	public IndexJuzzListAdapter(SherlockFragment indexFragment) {
		inflater = LayoutInflater.from(indexFragment.getSherlockActivity());
	}

	@Override
	public int getCount() {
		return 30;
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
			convertView = inflater.inflate(R.layout.index_juzz_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.juzz_number_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Position 0 shows and tags 1, and position 29 shows and tags 30.
		holder.textView.setTag(position + 1);
		holder.textView.setText("" + (position + 1));

		return convertView;
	}
}
