/*
 * Callbacks through which a loading chapter reports progress, cancellation and completion.
 */
package com.quadalix.iQuran.IO;

public interface ISurahLoadingObserver {
	public void loadingCancelled(Surah aSurah);
	
	public void loadingProgress(int progressAmount);
	
	public void loadingFinished(Surah aSurah, int ErrCode, String ErrText);
	
}
