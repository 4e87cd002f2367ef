/*
 * Stores the chosen list position in pendingCount as the mirror preference and starts downloading
 * the current surah.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

class MirrorSelectListener implements DialogInterface.OnClickListener
{
	private IndexScreen screen;

    MirrorSelectListener(IndexScreen sc) {
		this.screen = sc;			
	}

	@Override
	public void onClick(
			DialogInterface dialog, 
			int which
			)
	{
			// DownloadSurahTask reads this once and resets it to 6. Position 6 means random, 1 to
			// 5 pick specific paths, and any other value takes the default path.
			screen.pendingCount = which;
			screen.downloadSurah(screen.currentSurah);
	}
}
