/*
 * Yes/no handler for a confirmation dialog. The positive button makes the screen remove its "don't
 * always download" warning; the negative button does nothing.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener
{

    private IndexScreen screen;

    ConfirmDialogListener(IndexScreen sc) {
		this.screen = sc;
	}

	@Override
	public void onClick(
			DialogInterface dialog, 
			int which
			) 
	{
        // Button codes other than positive and negative match no case and are ignored.
        switch (which) {
	      case DialogInterface.BUTTON_POSITIVE:
              screen.removeDontAlwaysDownloadWarning();
	          break;

	      case DialogInterface.BUTTON_NEGATIVE:
	          // No button clicked
	          break;
	      }		
	}
}
