/*
 * Handles touches on a juzz number label. A press turns the label white and sets adapter.pressed.
 * A release that does not end a scroll opens the juzz's starting surah and verse when the screen
 * reports stopped. Down, cancel and non-scroll releases each refresh the juzz list.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

import java.util.StringTokenizer;

class JuzzLongClickListener implements OnTouchListener {
	private IndexScreen$JuzzListAdapter adapter;

	JuzzLongClickListener (IndexScreen$JuzzListAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean onTouch(View view, MotionEvent motionEvent) {
		TextView buttonView = (TextView) view;
		int pos = new Integer(buttonView.getTag().toString());
		
		String juzzStart = ChapterHelper.getJuzzStart(pos);
		StringTokenizer tok = new StringTokenizer(juzzStart, ":"); 
		int surah = new Integer(tok.nextToken().toString());
		// The juzz start is split on ':' into surah and then verse; for example, a start of
		// "2:142" gives surah 2, verse 142.
		int verse = new Integer(tok.nextToken().toString());
		
		
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			buttonView.setTextColor(Color.WHITE);
			adapter.pressed = true;
	    	IndexScreen.refreshJuzzList(adapter.screen);
		}
		else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			// A release after a scroll only restores the colour and clears juzzScrolled, so
			// dragging across a label never opens it.
			if (adapter.screen.juzzScrolled) {
				buttonView.setTextColor(Color.BLACK);
				adapter.screen.juzzScrolled = false;
			}
			else {
				buttonView.setTextColor(Color.BLACK);
				if (adapter.pressed && adapter.screen.stopped) {
					adapter.screen.audioDownloadPending = true;
					final Context context = view.getContext();
					final int fSurah = surah;
					final int fVerse = verse;

					IndexScreen.handler.post(new OpenJuzzLongRunnable(this, context, fSurah, fVerse));
				}
				adapter.pressed = false;
		    	IndexScreen.refreshJuzzList(adapter.screen);
			}
		}
		else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
			buttonView.setTextColor(Color.BLACK);
	    	IndexScreen.refreshJuzzList(adapter.screen);
	    	adapter.pressed = false;
		}
		
		// Returning false leaves the event unconsumed, so the label's click listener still runs.
		return false;
	}
}
