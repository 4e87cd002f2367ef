/*
 * Dialog click handler with an empty body. The screen it is given is stored but never read.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener
{
	private IndexScreen screen;

    EmptyDialogListener(IndexScreen sc) {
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
