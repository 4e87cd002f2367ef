/*
 * Opens the bookmarked verse when a row's bookmark button is clicked. It parses the button's tag
 * and posts an OpenRunnable to the index screen's handler.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.StringTokenizer;

class IndexScreen$SurahListAdapter$BookmarkClickListener implements OnClickListener {
	final IndexScreen$SurahListAdapter adapter;
	IndexScreen$SurahListAdapter$BookmarkClickListener(IndexScreen$SurahListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {

		// The tag has the form surah:verse, set in getView. For example, "2:255" gives surah 2,
		// verse 255. When a surah has several bookmarks, the tag holds the first one.
		String surahInfo = v.getTag().toString();
		StringTokenizer tz = new StringTokenizer(surahInfo, ":");
		int surah = new Integer(tz.nextToken().toString());
		int verse = new Integer(tz.nextToken().toString());
		final Context context=v.getContext();
		final int mSurah = surah;
		final int mVerse = verse;

		IndexScreen.handler.post(new IndexScreen$SurahListAdapter$BookmarkClickListener$OpenRunnable(this, context, mSurah, mVerse));

	}
}
