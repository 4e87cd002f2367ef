/*
 * Provides static helpers for chapter data: translation text and bookmark lists. Translator 3 is
 * read from the bundled assets, and other translators are read from
 * iQuran/trans/<translator>/<three-digit surah>.dat on external storage, one line per slot.
 * Bookmarks live in iQuran/bookmarks/<surah>.dat as one positive verse number per line. Loaded
 * lists carry a -1 placeholder at the front, which saveBookmarkList also ensures and never writes,
 * and which getTotalBookmarksCount subtracts. I/O failures are caught and logged, leaving empty or
 * partial results.
 */
package com.quadalix.iQuran;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SurahVerseHelper {

	/**
	 * Translator 3 always counts as installed; any other translator needs both
	 * ChapterHelper.canLoadChapterTranslation to pass and the chapter file to exist.
	 */
	public static boolean isTranslationInstalled(int translator, int surah) {

		boolean ret = false;
		// Translator 3 is bundled in the assets
		if (translator == 3)
		{
			ret = true;
		}
		else
		{
			File sdcard = Environment.getExternalStorageDirectory();
			if (ChapterHelper.canLoadChapterTranslation(1, translator))
			{
			File chapterFile =
			new File(sdcard.getPath() + "/iQuran/trans/" + translator + "/" + ChapterHelper.getThreeDigitNumberFromInt(surah) + ".dat");
				if (chapterFile.exists())
					ret = true;
			}
		}
		return ret;
	}

	public static String[] getTranslationForChapterAndTranslator (int surah, int translator, Context context) {
    	
    	// The array is sized to the chapter's verse count, and file line k (counting from 0) goes
    	// to index k; any slot without a line, or the whole array when nothing can be read, stays
    	// null.
    	String[] arrTrans = new String[ChapterHelper.getVersesFromNumber(surah)];
    	if (translator == 3)
    	{
    		try {
        			InputStream inFile = context.getAssets().open("translations/3/" + ChapterHelper.getThreeDigitNumberFromInt(surah) + ".dat");
        			InputStreamReader isr = new InputStreamReader(inFile);
        			BufferedReader buffin = new BufferedReader(isr);
        			String line;
        			int counter = 0;
        			while ((line = buffin.readLine()) != null) {
        				arrTrans[counter] = line;
        				counter++;
        			}
    		} catch (IOException e) {
    			Log.e("DEBUG", "AlQuran: Exception: " + e.toString());
    		}
    	}
    	else
    	{
    		File sdcard = Environment.getExternalStorageDirectory();
    		if (ChapterHelper.canLoadChapterTranslation(surah, translator))
    		{
    		File chapterFile =
    			new File(sdcard.getPath() + "/iQuran/trans/" + translator + "/" + ChapterHelper.getThreeDigitNumberFromInt(surah) + ".dat");
    		if (chapterFile.exists())
    		{
    			try {
    			InputStream inFile = new FileInputStream(chapterFile);
    			InputStreamReader isr = new InputStreamReader(inFile);
    			BufferedReader buffin = new BufferedReader(isr);
    			String line;
    			int counter = 0;
    			while ((line = buffin.readLine()) != null) {
    				arrTrans[counter] = line;
    				counter++;
    			}
    			} catch (IOException e) {
    				Log.e("DEBUG", "AlQuran: Exception: " + e.toString());
    			}
    		}
    	}
    	else
    	{
    		Log.d("DEBUG", "AlQuran: Cannot Load as SDCard is not ready!!");
    	}
    }
		return arrTrans;
    }
	
	
	public static ArrayList<Integer> getBookmarkListForSurah (int surah, boolean sortArray)
    {
		// Unavailable storage or a missing file yields an empty list with no placeholder.
		ArrayList<Integer> arrBookmarks = new ArrayList<Integer>();
    	
    	String state = Environment.getExternalStorageState();
		if ((Environment.MEDIA_REMOVED.equals(state)) ||
			(Environment.MEDIA_BAD_REMOVAL.equals(state)) ||
			(Environment.MEDIA_UNMOUNTABLE.equals(state)) ||
			(Environment.MEDIA_UNMOUNTED.equals(state)))
		{
    		return arrBookmarks;
    	}
		try {
    	File sdcard = Environment.getExternalStorageDirectory();
		File bookmarkFile =
			new File(sdcard.getPath() + "/iQuran/bookmarks/" + surah + ".dat");
		if (bookmarkFile.exists())
		{
			InputStream inFile = new FileInputStream(bookmarkFile);
	    	InputStreamReader isr = new InputStreamReader(inFile);
	    	BufferedReader buffin = new BufferedReader(isr);
	    	String line;
	    	// Index 0 holds a -1 placeholder entry
	    	arrBookmarks.add(0, new Integer(-1));
	    	while ((line = buffin.readLine()) != null)
	    	{
	    		line = line.trim();
	    		if (line.length() > 0)
	    		{
	    			// A non-numeric line throws and is caught below, returning the entries read so
	    			// far; zero and negative values are dropped.
	    			Integer integer = new Integer(line);
	    			if (integer > 0)
	    				arrBookmarks.add(integer);
	    		}
	    	}
	    }
	    
		} catch (Exception ex)
		{
	    	Log.e("DEBUG", "AlQuran: Excetion loading bookmarks: " + ex.toString());
	    } 
		// Sorting keeps the -1 placeholder first because every stored value is positive.
		if (sortArray)
			Collections.sort(arrBookmarks);
    	return arrBookmarks;
    }
	
	public static void saveBookmarkList (int surah, ArrayList<Integer> arrBookmarkList)
    {
    	String state = Environment.getExternalStorageState();
		if ((Environment.MEDIA_REMOVED.equals(state)) ||
			(Environment.MEDIA_BAD_REMOVAL.equals(state)) ||
			(Environment.MEDIA_UNMOUNTABLE.equals(state)) ||
			(Environment.MEDIA_UNMOUNTED.equals(state)))
		{
    		return ;
    	}
		try {
    	File sdcard = Environment.getExternalStorageDirectory();
		File bookmarkDir =
			new File(sdcard.getPath() + "/iQuran/bookmarks");
		if (!bookmarkDir.exists())
		{
			bookmarkDir.mkdirs();
		}
		File bookmarkFile =
			new File(bookmarkDir.getPath() + "/" + surah + ".dat");
		if (!bookmarkFile.exists())
		{
			bookmarkFile.createNewFile();
		}
		FileOutputStream writer = new FileOutputStream(bookmarkFile);

		// This modifies the caller's list: a -1 is inserted at the front if it is not already
		// there, matching the loaded form.
		if (arrBookmarkList.get(0) != -1)
			arrBookmarkList.add(0, new Integer(-1));

		int totalItems = arrBookmarkList.size();
		for (int i=0; i < totalItems; i++)
		{
			// Only positive entries are written, so the placeholder and any zero never reach the
			// file, which is rewritten in full on each save.
			if (arrBookmarkList.get(i) > 0)
				writer.write((arrBookmarkList.get(i).toString() + "\n").getBytes());
		}
		writer.close();
		} catch (Exception ex)
		{
	    	Log.e("DEBUG", "AlQuran: Excetion saving bookmarks: " + ex.toString());
	    }
    }
	
	public static HashMap<Integer, ArrayList<Integer>> getAllBookmarks (boolean sortArray) 
	{
		HashMap<Integer, ArrayList<Integer>> mapAllBookmarks = new HashMap<Integer, ArrayList<Integer>>();
		// Chapters 1 to 114 each get an entry, which is empty when storage or the file is
		// unavailable.
		for (int i=1; i <= 114; i++)
		{
			mapAllBookmarks.put(new Integer(i), getBookmarkListForSurah(i, sortArray));
		}
		return mapAllBookmarks;
	}
	
	public static int getTotalBookmarksCount () 
	{
		int totalCount = 0, count = 0;
		for (int i=1; i <= 114; i++)
		{
			count = getBookmarkListForSurah(i, false).size();
			// A list of size 0 or 1 adds nothing; a list of size 4 (the placeholder plus three
			// verses) adds 3.
			if (count >= 2)
				totalCount += (count - 1);
		}
		return totalCount;
	}
	
	/**
	 * Returns a fixed constant for each translator id, and -1 for any other id, including the
	 * bundled translator 3.
	 */
	public static int getTranslationSizeForTranslator(int translator) {
		return (translator == 1) ? 360472 :
		(translator == 2) ? 315875 :
		(translator == 4) ? 273689 :
		(translator == 5) ? 308252 :
		(translator == 6) ? 396880 :
		(translator == 7) ? 313217 :
		(translator == 8) ? 306565 :
		(translator == 9) ? 258750 :
		(translator == 10) ? 199623 :
		(translator == 11) ? 288583 :
		(translator == 12) ? 366309 :
		(translator == 13) ? 339622 :
		(translator == 14) ? 268251 : -1;
	}

}
