/*
 * Lists juzz numbers 1 to 30 and opens the reader at the start of the tapped juzz. Bind stores the
 * 1-based number as a tag. The click listener reads it from the clicked view's tag, asks the
 * SurahAyahIndex for the starting surah and ayah, and hands them to the fragment.
 */
package com.quadalix.iQuran.screens.index.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.index.AyahDataSource;
import com.quadalix.iQuran.index.SurahAyahIndex;
import com.quadalix.iQuran.data.model.SurahAyah;
import com.quadalix.iQuran.screens.index.IndexFragment;

public class JuzzListAdapter extends RecyclerView.Adapter<JuzzListAdapter.JuzzViewHolder> {

	private final IndexFragment fragment;
	private final SurahAyahIndex ayahs;

	public JuzzListAdapter(IndexFragment fragment) {
		this.fragment = fragment;
		ayahs = new SurahAyahIndex(new AyahDataSource());
	}

	class JuzzViewHolder extends RecyclerView.ViewHolder {

		private TextView juzzLabel;

		JuzzViewHolder(View row) {
			super(row);
			this.juzzLabel = (TextView) row.findViewById(R.id.juzzLabel);
			// All rows share one listener, so the juzz to act on comes from the tag, not from the
			// holder.
			row.setOnClickListener(juzzClickListener);
		}

		void bind(int position) {
			// The tag and the label are both 1-based, so position 0 becomes juzz 1.
			juzzLabel.setTag(position + 1);
			juzzLabel.setText(String.valueOf(position + 1));
		}
	}

	private View.OnClickListener juzzClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int juzz = (Integer) view.getTag();
			// The 1-based juzz number goes to getSurahStart unshifted.
			SurahAyah ayah = ayahs.getSurahStart(juzz);
			fragment.openSurah(ayah.getSura(), ayah.getAyah(), false);
		}
	};

	@Override
	public JuzzViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new JuzzViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_juzzlist_row, parent, false));
	}

	@Override
	public void onBindViewHolder(JuzzViewHolder holder, int position) {
		holder.bind(position);
	}

	@Override
	public int getItemCount() {
		return 30;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
