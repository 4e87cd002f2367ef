package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

/**
 * Deliberately takes no action; the dialog closes on its own terms.
 */
class NoActionDialogListener implements DialogInterface.OnClickListener
{
	private IndexScreen screen;

    NoActionDialogListener(IndexScreen sc) {
		this.screen = sc;
	}

	@Override
	public void onClick(
			DialogInterface dialog, 
			int which
			) 
	{
		
	}
}
