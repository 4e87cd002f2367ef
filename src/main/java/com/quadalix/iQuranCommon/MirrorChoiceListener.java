/*
 * List-dialog handler: item 0 clears downloadAll and item 1 sets it.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

class MirrorChoiceListener implements DialogInterface.OnClickListener
{
	private IndexScreen screen;

    MirrorChoiceListener(IndexScreen sc) {
		this.screen = sc;
	}

	@Override
	public void onClick(
			DialogInterface dialog, 
			int which
			)
	{
		if (which == 0)
			screen.downloadAll = false;
		else if (which == 1)
			screen.downloadAll = true;
		
		// Dialog 11 is shown for every item, and other indexes leave downloadAll unchanged.
		screen.showDialog(11); 		
	}

}
