/*
 * Runnable posted by HezbClickListener. When run, it starts SurahScreen for the given surah and
 * verse, passing them as the "surah" and "verse" extras, with "playing" set to false.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.content.Intent;

class OpenHezbSurahRunnable implements Runnable 
{
	private final Context context;
	private final int surah;
    private final int verse;
	private HezbClickListener listener;

    OpenHezbSurahRunnable(
			HezbClickListener 	listener,
			Context 			context,
			int 				surah,
			int 				verse
			) 
	{
		this.listener = listener;
		this.context = context;
		this.surah = surah;
		this.verse = verse;
	}

	@Override
	public void run()	
	{
		// The values are fixed at construction, so the screen opens the location captured at click
		// time, even if the list changes before the handler runs this.
		Context context = this.context;
		final int surah = this.surah;
		final int verse = this.verse;
		Intent surahintent = new Intent(context,SurahScreen.class);
		surahintent.putExtra("surah",surah);					 
		surahintent.putExtra("verse",verse);
		surahintent.putExtra("playing", false);
		context.startActivity(surahintent);	
	};      
	
};
