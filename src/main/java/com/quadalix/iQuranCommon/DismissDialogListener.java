/*
 * Dialog button handler whose onClick does nothing. The screen reference it stores is never read
 * by it.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
	private IndexScreen screen;

    DismissDialogListener(IndexScreen sc) {
		this.screen = sc;		
	}

	@Override
	public void onClick(
			DialogInterface dialog, 
			int which
			)
	{
		//NOP		
	}
}
