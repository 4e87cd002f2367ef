/*
 * Click handler that opens the AdvertClass activity from the IndexScreen it was built with, using
 * an explicit intent.
 */
package com.quadalix.iQuranCommon;

import android.content.Intent;
import android.view.View;

class AdvertClickListener implements View.OnClickListener
{
	private IndexScreen screen;

    AdvertClickListener(IndexScreen sc) {
		this.screen = sc;		
	}

	@Override
	public void onClick(View v) {
		Intent myIntent = new Intent(screen, AdvertClass.class);
		screen.startActivity(myIntent);		
	}
}
