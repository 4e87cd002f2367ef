/*
 * Dialog button handler whose onClick does nothing. The stored screen reference is not read.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

class IgnoreDialogListener implements DialogInterface.OnClickListener
{
	private IndexScreen screen;

    IgnoreDialogListener(IndexScreen sc) {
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
