/*
 * Lists hizb quarter markers as buttons and opens the reader at the ayah where the tapped marker
 * begins. Bind stores each row's 1-based position as the button's tag. The shared click listener
 * turns that tag back into a zero-based index for the SurahAyahIndex and passes the ayah's surah
 * and verse to the fragment.
 */
package com.quadalix.iQuran.screens.index.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.index.AyahDataSource;
import com.quadalix.iQuran.index.SurahAyahIndex;
import com.quadalix.iQuran.data.model.SurahAyah;
import com.quadalix.iQuran.screens.index.IndexFragment;

public class HizbListAdapter extends RecyclerView.Adapter<HizbListAdapter.HizbViewHolder>
{
	class HizbViewHolder extends RecyclerView.ViewHolder {

		Button hezbButton;

		HizbViewHolder(View row) {
			super(row);
			hezbButton = (Button) row.findViewById(R.id.IndexHezbButton);

			hezbButton.setOnClickListener(hezbClickListener);
		}

		void bind(int position) {

			// After the shift, positions 1, 5, 9 and so on are whole-hizb markers, and the three
			// positions after each one are its quarters.
			position = position + 1; // Shift all by one.

			// Example: index 4 becomes position 5, so hezb is 5/4+1 = 2 and pos is 0, and the
			// button shows "2" with the full-part icon.
			int hezb = (position / 4) + 1;
			int pos = ((position - 1) % 4);
			if (pos == 0) {
				hezbButton.setBackgroundResource(R.drawable.indexhezb_fullparticon);
				hezbButton.setText("" + hezb);
			}
			else {
				// Index 1 becomes position 2 and shows "1/4", index 2 becomes 3 and shows "1/2",
				// index 3 becomes 4 and shows "3/4". Setting the background to 0 clears an icon
				// left over from a recycled whole-hizb row.
				int quarter = position % 4;
				if (quarter == 0) {
					hezbButton.setBackgroundResource(0);
					hezbButton.setText("3/4");
				}
				else if (quarter == 2) {
					hezbButton.setBackgroundResource(0);
					hezbButton.setText("1/4");
				}
				else if (quarter == 3) {
					hezbButton.setBackgroundResource(0);
					hezbButton.setText("1/2");
				}
			}

			// The 1-based position, read back by hezbClickListener.
			hezbButton.setTag(position);

			Context context = hezbButton.getContext();

			if (pos == 0) {
				hezbButton.setTextColor(context.getResources().getColor(R.color.index_hezb_4th_color));
				hezbButton.setTextColor(context.getResources().getColor(R.color.index_hezb_4th_highlight_color));
			}
			else {
				hezbButton.setTextColor(context.getResources().getColor(R.color.index_hezb_34th_color));
				hezbButton.setTextColor(context.getResources().getColor(R.color.index_hezb_34th_highlight_color));
			}
		}
	};

	private final IndexFragment fragment;
	private final SurahAyahIndex ayahs;

	private View.OnClickListener hezbClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int hezb = (Integer) view.getTag();
			// The tag is 1-based, so one is subtracted for the index lookup.
			SurahAyah ayah = ayahs.getAyahAt(hezb-1);
			fragment.openSurah(ayah.getSura(), ayah.getAyah(), false);
		}
	};

	public HizbListAdapter(IndexFragment fragment) {
		this.fragment = fragment;
		ayahs = new SurahAyahIndex(new AyahDataSource());
	}

	@Override
	public void onBindViewHolder(HizbViewHolder holder, int position) {
		holder.bind(position);
	}

	@Override
	public HizbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_hezblist_row, parent, false);

		return new HizbViewHolder(row);
	}

	@Override
	public int getItemCount() {
		// There are four rows per hizb, so the whole-hizb labels run from 1 to 60.
		return 240;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
