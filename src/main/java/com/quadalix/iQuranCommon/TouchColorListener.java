/*
 * Touch handler for hezb buttons that sets the text to black on press, release and cancel, and
 * leaves other touch actions alone.
 */
package com.quadalix.iQuranCommon;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class TouchColorListener implements View.OnTouchListener
{
	private HezbListAdapter adapter;

    TouchColorListener(HezbListAdapter ad) {
		this.adapter = ad;
	}

	@Override
	public boolean onTouch(
			View 			v, 
			MotionEvent 	event
			) 
	{
		Button btnView = (Button) v;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			btnView.setTextColor(Color.BLACK);
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			btnView.setTextColor(Color.BLACK);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			btnView.setTextColor(Color.BLACK);
		}
		
		// Returning false leaves the event unconsumed, so the button still handles it and its
		// click listener fires on release.
		return false;
	}
}
