/*
 * Click listener shared by all verse rows. It reads the verse number stored in the clicked view's
 * tag and makes that verse the selected one. A quick repeat tap on the selected verse while
 * nothing plays also calls continuousOnAt. A padding update is then queued on the list.
 */
package com.quadalix.iQuranCommon;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

class SurahScreen$SurahListAdapter$2 implements View.OnClickListener {
	final SurahScreen$SurahListAdapter adapter;

	SurahScreen$SurahListAdapter$2(SurahScreen$SurahListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int verse = 0;
    	
		// Clicks are ignored unless the view carries a tag and the screen and its list exist.
		if ((v != null) && (v.getTag() != null) && (this.adapter.screen != null) && (this.adapter.screen.verseList != null))
		{
			// The frame itself is not tagged by getView, so its verse_container child's tag is
			// read instead. The tag is the verse number getView stored, or 0 for the bismillah
			// row.
			if (v instanceof FrameLayout) {
				View verseContainer = ((FrameLayout)v).findViewById(R.id.verse_container);
				verse = Integer.valueOf(verseContainer.getTag().toString()).intValue();
			} else
				verse = Integer.valueOf(v.getTag().toString()).intValue();
			
			if (verse >= 0) {
	    		// Counts as a double tap when the same verse is tapped again within 160 ms of the
	    		// last selection and nothing is playing. For example, a selection at 1000 ms and a
	    		// retap at 1150 ms triggers it, while a retap at 1200 ms does not. surahPlaying is
	    		// false here, so true is passed.
	    		if ((this.adapter.screen.selectedVerse == verse) && (!adapter.screen.surahPlaying) && (System.currentTimeMillis() <= this.adapter.screen.lastUpdateTime + 160)) {
	    			adapter.screen.continuousOnAt(!adapter.screen.surahPlaying);
	    		}
	    		
	    		Log.d("iQuran", "Setting currSelectedVerse after verseClicked: " + adapter.screen.selectedVerse);
	    		this.adapter.screen.selectedVerse = verse;
	    		// Records when this selection happened, for the next click's double-tap test.
	    		this.adapter.screen.lastUpdateTime = System.currentTimeMillis();
	    		this.adapter.screen.verseList.postDelayed(new SurahScreen$SurahListAdapter$2$1(this), 0);
	    	}
	    }
	}
}
