/*
 * Shows one row per surah with its number, its name or image, the verse count, an audio icon and a
 * bookmark badge. Bind writes the surah number into the tags of the row's views and a
 * "surah:verse" string into the bookmark button's tag. The click listeners read these tags back.
 * Sound and bookmark taps are posted to the fragment's main handler, while a row tap opens the
 * surah directly. Download flags and bookmarks are read from the fragment's fields on each bind.
 */
package com.quadalix.iQuran.screens.index.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.data.model.Bookmark;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.screens.index.IndexFragment;
import com.quadalix.iQuran.util.QuranUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.StringTokenizer;

public class SurahListAdapter extends RecyclerView.Adapter<SurahListAdapter.SurahViewHolder>
{
	/**
	 * Caches a row's views and attaches the adapter's shared listeners once per inflated row, so
	 * bind only has to update content and tags.
	 */
	class SurahViewHolder extends RecyclerView.ViewHolder {

		View rowView;
		ImageView soundIcon;
        Button bookmarkButton;
		TextView numberText;
		TextView nameText;
		ImageView surahImage;
		TextView verseCountText;
        View surahArea;

		SurahViewHolder(View v) {

			super(v);

			rowView = v;

			soundIcon = (ImageView) v.findViewById(R.id.IndexSoundIcon);
			bookmarkButton = (Button) v.findViewById(R.id.IndexBookmarkButton);
			numberText = (TextView) v.findViewById(R.id.surahnumber);
			nameText = (TextView) v.findViewById(R.id.surahname);
			surahImage = (ImageView) v.findViewById(R.id.surahimage);
			verseCountText = (TextView) v.findViewById(R.id.surahVerseCount);

			soundIcon.setOnClickListener(soundClickListener);
            bookmarkButton.setOnClickListener(bookmarkClickListener);

            surahArea = v.findViewById(R.id.surah_area);
            surahArea.setOnClickListener(surahRowClickListener);
		}

	}

	private boolean showImages;

	final IndexFragment fragment;

	public SurahListAdapter(IndexFragment fragment, boolean showImages) {

		super();

		// getItemId returns the surah number, so RecyclerView keeps each row's identity across
		// refreshes.
		setHasStableIds(true);

		this.fragment = fragment;
		this.showImages = showImages;
	}

	private View.OnClickListener soundClickListener = (v) -> {
		// The tag holds the surah number set in onBindViewHolder.
		int surah = Integer.valueOf(v.getTag().toString());
		IndexFragment.mainHandler.post(new SurahScrollRunnable(this, surah));
	};

	private View.OnClickListener bookmarkClickListener = (v) -> {
        // The tag has the form "surah:verse". When a surah has several bookmarks the verse is
        // 1000, for example "2:1000", and VerseScrollRunnable routes that to the bookmark list.
        StringTokenizer tokenizer =  new StringTokenizer(v.getTag().toString(), ":");
        int surah = Integer.valueOf(tokenizer.nextToken());
        int verse = Integer.valueOf(tokenizer.nextToken());

        IndexFragment.mainHandler.post(new VerseScrollRunnable(this, verse, surah));
    };

	/**
	 * Climbs from the clicked view through its parents until one carries a tag. surahArea gets its
	 * own tag at bind time, so a tap on it returns at once.
	 */
	private int findSurahPosition(View v) {
		while (v.getTag() == null) {
			v = (View) v.getParent();
		}
		return (Integer) v.getTag();
	}

	private View.OnClickListener surahRowClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			int surah = findSurahPosition(v);
			Logger.debug("DEBUG", "iQuran: Surah: " + surah);
			fragment.openSurah(surah, 1, false);
		}
	};

    @Override
	public void onBindViewHolder(SurahViewHolder holder, int position) {

		// Positions are 0-based and surahs are 1-based, so position 0 is surah 1.
		int surah = position + 1;

		holder.rowView.setTag(surah);
		holder.surahArea.setTag(surah);
		holder.numberText.setTag(surah);
		holder.nameText.setTag(surah);
		holder.surahImage.setTag(surah);
		holder.verseCountText.setTag(surah);
		holder.soundIcon.setTag(surah);

		holder.numberText.setText(String.valueOf(surah));

		// Image mode blanks the name text and text mode clears the image, so a recycled row never
		// shows both.
		if (showImages) {
			holder.surahImage.setImageResource(QuranUtils.getSurahImageResource(surah));
			holder.nameText.setText("");
		}
		else {
			holder.surahImage.setImageResource(0);
			holder.nameText.setText(QuranUtils.getSurahName(surah));
		}

		holder.verseCountText.setText(String.valueOf(QuranUtils.getVerseCount(surah)));

		// downloadedSurahs is indexed by position, not by surah number.
		if (this.fragment.downloadedSurahs[position]) {
			holder.soundIcon.setBackgroundResource(R.drawable.indexsoundhasicon);
		}
        else {
			holder.soundIcon.setBackgroundResource(R.drawable.indexsoundicon);
		}

        // Hidden by default so a recycled row keeps no badge from an earlier surah. It is shown
        // again only when the surah has one or more bookmarks.
        holder.bookmarkButton.setVisibility(View.INVISIBLE);

        HashMap<Integer, Collection<Bookmark>> bookmarksBySurah = fragment.bookmarksBySurah;
        // A null map counts as no bookmarks.
        Collection<Bookmark> bookmarks = (bookmarksBySurah != null ? bookmarksBySurah.get(surah) : null);
        if (bookmarks != null && bookmarks.size()==1) {
            Bookmark bookmark = (Bookmark) bookmarks.toArray()[0];
            holder.bookmarkButton.setBackgroundResource(R.drawable.indexbookmarkicon);
            holder.bookmarkButton.setText(String.valueOf(bookmark.getVerse()));
            holder.bookmarkButton.setVisibility(View.VISIBLE);
            holder.bookmarkButton.setTag(surah + ":" + bookmark.getVerse());
        }
        else if (bookmarks != null && bookmarks.size()>1) {
            holder.bookmarkButton.setTag(surah + ":1000");
            holder.bookmarkButton.setBackgroundResource(R.drawable.indexbookmarkmoreicon);
            holder.bookmarkButton.setText("");
            holder.bookmarkButton.setVisibility(View.VISIBLE);
        }
	}

	public void setShowImages(boolean showImages) {
		// Only rows bound after this call use the new setting.
		this.showImages = showImages;
	}

	@Override
	public SurahViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_surahlist_row, parent, false);

		return new SurahViewHolder(v);
	}

	@Override
	public int getItemCount() {
		// One row per surah, at positions 0 to 113.
		return 114;
	}

	@Override
	public long getItemId(int position) {
		return (position+1);
	}
}
