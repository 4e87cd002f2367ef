/*
 * Button listener for dialog 2, the notice shown when noConnection is set; onClick does nothing,
 * so the button only closes the dialog.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

class IndexScreen$10 implements DialogInterface.OnClickListener {
	private final IndexScreen screen;

	IndexScreen$10(IndexScreen indexScreen) {
		screen = indexScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
