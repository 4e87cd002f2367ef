/*
 * Checks external storage for downloaded recitation files. Each path is iQuran/audio/ followed by
 * the reciter code and the chapter, then a file name built from the chapter and a file index
 * through ChapterHelper.getThreeDigitNumberFromInt.
 */
package com.quadalix.iQuran;

import android.os.Environment;

import java.io.File;

public class AudioHelper
{
public static boolean isChapterAudioInstalled(int reciterCode, int chapter)
{
	File sdcard = Environment.getExternalStorageDirectory();
	// Tests for the file built with index 0 in that chapter's folder.
	File imageFile = new File(
			sdcard.getPath()
					+ "/iQuran/audio/"+reciterCode+"/"
					+ chapter
					+ "/"
					+ ChapterHelper.getThreeDigitNumberFromInt(chapter)
					+ ChapterHelper.getThreeDigitNumberFromInt(0) + ".dat");
	if (imageFile.exists())
		return true;
	return false;
}

public static boolean[] getInstalledChapterAudiosStatus(int reciterCode)
{
	File mp3File;
	boolean[] chapsStatuses = new boolean[114];

	File sdcard = Environment.getExternalStorageDirectory();

	// Fills one flag per chapter from 1 to 114, based on the file built with index 1. Chapter 2,
	// for example, goes in slot 1.
	for (int loopChapNum = 1; loopChapNum<=114; loopChapNum++)
	{
		mp3File = new File(
				sdcard.getPath()
						+ "/iQuran/audio/"+reciterCode+"/"
						+ loopChapNum
						+ "/"
						+ ChapterHelper.getThreeDigitNumberFromInt(loopChapNum)
						+ ChapterHelper.getThreeDigitNumberFromInt(1) + ".dat");
		if (mp3File.exists()) chapsStatuses[loopChapNum-1] = true;
		else chapsStatuses[loopChapNum-1] = false;
	}
	return chapsStatuses;
}
}
