/*
 * Drives a surah row's pressed look and opens the surah on release. ACTION_DOWN highlights the row
 * and sets the shared adapter.pressed flag. ACTION_UP restores the colours and, if pressed and
 * screen.firstLoad are both set, flags audioDownloadPending and posts an OpenRunnable.
 * ACTION_CANCEL only restores the look. Both end states clear pressed and set firstLoad.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

class IndexScreen$SurahListAdapter$RowTouchListener implements OnTouchListener {
	final IndexScreen$SurahListAdapter adapter;
	IndexScreen$SurahListAdapter$RowTouchListener(IndexScreen$SurahListAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean onTouch(View view, MotionEvent motionEvent) {

    	View rowLayout = view;
    	LinearLayout mainLayout = (LinearLayout) rowLayout.findViewById(R.id.aX);
    	TextView surahNumber = (TextView) mainLayout.findViewById(R.id.bP);
    	TextView namePressed = (TextView) mainLayout.findViewById(R.id.bO);
    	ImageView playIcon = (ImageView) rowLayout.findViewById(R.id.ab);
        TextView versesView = (TextView) mainLayout.findViewById(R.id.bN);

    	int surah = new Integer(surahNumber.getTag().toString());
    	
    	if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
    		if (adapter.screen.showArabicLabels)
    			namePressed.setBackgroundResource(ChapterHelper.getSurahSelectedBackground(new Integer(surahNumber.getTag().toString())));
    		playIcon.setVisibility(View.VISIBLE);
    		surahNumber.setTextColor(Color.WHITE);
    		namePressed.setTextColor(Color.WHITE);
    		versesView.setTextColor(Color.WHITE);
    		// Recorded so that only a release following a down on this adapter opens a surah; a
    		// cancel clears it.
    		adapter.pressed = true;
    		adapter.screen.firstLoad = true;
    	}
    	else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
    		playIcon.setVisibility(View.INVISIBLE);
    		if (adapter.screen.showArabicLabels)
    			namePressed.setBackgroundResource(ChapterHelper.getSurahBackground(new Integer(surahNumber.getTag().toString())));
        	surahNumber.setTextColor(Color.rgb(132, 105, 57));
    		versesView.setTextColor(Color.rgb(132, 105, 57));
        	namePressed.setTextColor(Color.BLACK);
        	// Re-read from the name view's tag, which getView sets to the same one-based number as
        	// the number view, e.g. 3 for position 2.
        	surah = new Integer(namePressed.getTag().toString());
        	
        	if (adapter.pressed && adapter.screen.firstLoad) {
        		// Tells RowClickListener, whose click follows this release, to skip its own open
        		// so the surah is not launched twice.
        		adapter.screen.audioDownloadPending = true;
		    	Log.d("iQuran", "[6] STARTING SURAH: " + surah);
		    	final Context context=view.getContext();
				final int pSurah = surah;

				IndexScreen.handler.post(new IndexScreen$SurahListAdapter$RowTouchListener$OpenRunnable(this, context, pSurah));

        	}
        	adapter.pressed = false;
        	// Set again on both release and cancel, so the next press starts with firstLoad true.
        	adapter.screen.firstLoad = true;
    	}
    	else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
    		playIcon.setVisibility(View.INVISIBLE);
    		if (adapter.screen.showArabicLabels)
    			namePressed.setBackgroundResource(ChapterHelper.getSurahBackground(new Integer(surahNumber.getTag().toString())));

    		surahNumber.setTextColor(Color.rgb(132, 105, 57));
    		namePressed.setTextColor(Color.BLACK);
    		versesView.setTextColor(Color.rgb(132, 105, 57));
        	adapter.screen.firstLoad = true;
        	adapter.pressed = false;
    	}
		// Returning false leaves the event unconsumed, so the view still performs its own handling
		// and can deliver the click and focus changes.
		return false;
	}
}
