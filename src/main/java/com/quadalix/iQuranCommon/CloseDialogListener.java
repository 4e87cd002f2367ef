/*
 * Dialog button handler with an empty body, so a click does nothing beyond the dialog's own
 * default handling.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener
{
	private IndexScreen screen;

    CloseDialogListener(IndexScreen sc) {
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
