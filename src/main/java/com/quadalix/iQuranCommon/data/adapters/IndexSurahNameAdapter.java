/*
 * Builds the 114 rows of the surah index from state read off the given IndexFragment:
 * showNameImages, surahMarked and bookmarksBySurah. getView binds each recycled row and tags its
 * views with the one-based surah number. The three shared click listeners read those tags back and
 * post the matching fragment call to IndexFragment.handler. The bookmark button's tag packs
 * "surah:verse", using 1000 as the verse when a surah has several bookmarks, so one listener can
 * either open a verse or show the bookmark list.
 */
package com.quadalix.iQuranCommon.data.adapters;

import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.iQuranCommon.Activities.Fragments.IndexFragment;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.model.Bookmark;

import java.util.Collection;
import java.util.StringTokenizer;

public class IndexSurahNameAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	IndexFragment indexFragment;

	static class ViewHolder {
		Button button;

		FrameLayout frame;

		ImageView imageView;

		TextView nameText;

		TextView numberText;

		TextView subtitleText;
	}

	public IndexSurahNameAdapter(SherlockFragment indexFragment) {
		inflater = LayoutInflater.from(indexFragment.getSherlockActivity());
		// The cast requires the fragment passed in to be an IndexFragment; any other fragment
		// throws ClassCastException here.
		this.indexFragment = (IndexFragment) indexFragment;
	}

	@Override
	public int getCount() {
		return 114;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Listeners are attached only when a row is first inflated; they hold no per-row state
		// because each reads the surah from the clicked view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.index_surah_item, parent, false);
			holder = new ViewHolder();

			holder.imageView = (ImageView) convertView.findViewById(R.id.surah_image);
			holder.imageView.setOnClickListener(imageClickListener);
			holder.button = (Button) convertView.findViewById(R.id.bookmark_button);
			holder.button.setOnClickListener(buttonClickListener);
			holder.numberText = (TextView) convertView.findViewById(R.id.surah_number_text);
			holder.nameText = (TextView) convertView.findViewById(R.id.surah_name_text);
			holder.subtitleText = (TextView) convertView.findViewById(R.id.surah_subtitle_text);
			holder.frame = (FrameLayout) convertView.findViewById(R.id.surah_frame);
			holder.frame.setOnClickListener(frameClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every tag holds the one-based surah number, so position 0 is tagged 1.
		holder.frame.setTag(position + 1);
		holder.numberText.setTag(position + 1);
		holder.nameText.setTag(position + 1);
		holder.subtitleText.setTag(position + 1);
		holder.imageView.setTag(position + 1);

		holder.numberText.setText("" + (position + 1));

		// Both branches set the background and the text, so a recycled row never keeps the look of
		// the other mode.
		if (this.indexFragment.showNameImages) {
			holder.nameText.setBackgroundResource(ChapterHelper
					.getNameImageResource(position + 1));
			holder.nameText.setText("");
		} else {
			holder.nameText.setBackgroundColor(Color.argb(0, 0, 0, 0));
			holder.nameText.setText(ChapterHelper.getName(position + 1));
		}

		holder.subtitleText.setText(ChapterHelper.getVerseCount(position + 1) + "");

		// surahMarked is indexed by the zero-based position, unlike the one-based tags.
		if (this.indexFragment.surahMarked[position])
			holder.imageView.setBackgroundResource(R.drawable.surah_image_on);
		else
			holder.imageView.setBackgroundResource(R.drawable.surah_image_off);

		// The button is hidden first, so a recycled row that showed a bookmark stays hidden when
		// this surah has none.
		holder.button.setVisibility(View.INVISIBLE);

		Collection c = null;
		if (this.indexFragment.bookmarksBySurah != null)
			c = (Collection) this.indexFragment.bookmarksBySurah
					.get(new Integer(position + 1));

		// With one bookmark the button shows its verse and is tagged, for example, "2:255" for
		// surah 2, verse 255.
		if ((c != null) && (c.size() == 1)) {
			Bookmark b = (Bookmark) c.toArray()[0];

			holder.button.setBackgroundResource(R.drawable.bookmark_single);
			holder.button.setText(String.valueOf(b.getVerse()) + "");
			holder.button.setVisibility(View.VISIBLE);
			holder.button.setTag((position + 1) + ":" + b.getVerse());
		} else
			if ((c != null) && (c.size() > 1)) {
				// With several bookmarks the tag is, for example, "3:1000", which
				// buttonClickListener turns into showBookmarks(3).
				holder.button.setTag((position + 1) + ":" + 1000);
				holder.button.setBackgroundResource(R.drawable.bookmark_multiple);
				holder.button.setText("");
				holder.button.setVisibility(View.VISIBLE);
			}

		DisplayMetrics dm = this.indexFragment.getResources()
				.getDisplayMetrics();
		// The width is converted to dp below. In portrait a width under 360 dp, such as 320, hides
		// the subtitle, while 360 dp or more, or any landscape width, shows it.
		int width = dm.widthPixels;

		// in portrait on narrow screens there is no room for the subtitle
		if ((this.indexFragment.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
				&& !(ChapterHelper.pixelsToDp(width) >= 360)) {
			holder.subtitleText.setVisibility(View.INVISIBLE);
		} else {
			holder.subtitleText.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private OnClickListener imageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final int surah = new Integer(v.getTag().toString());
			// Posting to the handler runs openSurah later, on the handler's thread, instead of
			// inside the click callback.
			IndexFragment.handler.post(new Runnable() {
				@Override
				public void run() {
					indexFragment.openSurah(surah, 1, true);
				}
			});
		}
	};

	private OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// tag is "surah:verse", verse 1000 means several bookmarks
			StringTokenizer st = new StringTokenizer(v.getTag().toString(), ":");
			// A tag of "2:255" yields surah 2 and mode 255; a mode of 1000 selects the bookmark
			// list instead of a verse.
			final int surah = new Integer(st.nextToken().toString());
			final int mode = new Integer(st.nextToken().toString());
			IndexFragment.handler.post(new Runnable() {
				@Override
				public void run() {
					if (mode == 1000) {
						indexFragment.showBookmarks(surah);
					} else
						indexFragment.openSurah(surah, mode, false);
				}
			});
		}
	};

	private OnClickListener frameClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			IndexFragment f = indexFragment;
			final int surah = new Integer(v.getTag().toString());
			IndexFragment.handler.post(new Runnable() {
				@Override
				public void run() {
					indexFragment.openSurah(surah, 1, false);
				}
			});
			// This is cleared right after posting, so it is already false when the posted
			// openSurah runs.
			indexFragment.selectionPending = false;
		}
	};
}
