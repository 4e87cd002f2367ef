/*
 * Callbacks a Surah uses to report load progress, completion and failure.
 */
package com.quadalix.iQuranCommon.IO;

public interface ISurahLoadingObserver {
	public void onProgress(int progress);
	public void onLoaded(Surah theSurah);
	public void onError(Surah theSurah,int errorCode,String errorMessage);
}
