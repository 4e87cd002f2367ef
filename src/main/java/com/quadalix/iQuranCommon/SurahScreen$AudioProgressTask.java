/*
 * Watches the shared MediaPlayer on a background thread and, on the UI thread, decides what plays
 * once the current verse ends. pollPlaybackPosition loops every 10 ms while
 * SurahScreen.surahPlaying is true and the task is not cancelled, publishing the playback position
 * in seconds. onProgressUpdate compares that position with nextVerseTime, then repeats the verse,
 * advances, replays a verse group, restarts the surah or stops. All the counters it changes
 * (ayahRepeatCounter, playedVerseRange, currPlayingVerse, selectedVerse) live on SurahScreen, so
 * loadAndPlayVerse and refreshPlaybackState see the updated values.
 */
package com.quadalix.iQuranCommon;

import android.os.AsyncTask;
import android.util.Log;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

class SurahScreen$AudioProgressTask extends AsyncTask {
	private boolean cancelled = false;
	private SurahScreen surahScreen;

	SurahScreen$AudioProgressTask(SurahScreen surahScreen) {
       this.surahScreen = surahScreen;
	}
	
	private Void pollPlaybackPosition() {
		
		// The loop ends when the screen clears surahPlaying or onCancelled sets the flag; the
		// position is read only while a player exists and is playing, so a paused player publishes
		// nothing.
		while ((surahScreen.surahPlaying) && !cancelled) {
			
			try {
				if ((surahScreen.mediaPlayer != null) && (surahScreen.mediaPlayer.isPlaying())) {
					int currentPosition;
					try {
						currentPosition = surahScreen.mediaPlayer.getCurrentPosition();
					} catch (Exception e) {
						// A player that cannot report its position ends polling for good.
						return null;
					}
					try {
						// Milliseconds become seconds, e.g. 12345 ms is published as 12.345, the
						// value compared against nextVerseTime.
						publishProgress(new Double[] { new Double(currentPosition / 1000.0) });
					} catch (Exception e) {
					}					
				}				
			} catch (Exception ex) {
			}
			try {
				Thread.sleep(10);
			} catch (Exception ex) {
				// An interrupted sleep also ends polling.
				return null;
			}
		}			
		
		return null;
	}
	
	protected void onProgressUpdate(Object... progress) {
		// publishProgress was given a Double[], so the varargs array is that same Double[] and the
		// cast holds.
		Double[] tProgress = (Double[]) progress;
		try {
			double addedPadding = 0.0;
			int selectedValue = 5;
			
			// This condition is the exact opposite of the advance test below, so the 0.05 s early
			// finish applies only when the verse will be played again; currAyahBubble 5 means
			// endless repeats.
			if ((this.surahScreen.currAyahBubble == 5) || (this.surahScreen.ayahRepeatCounter + 1 <= this.surahScreen.currAyahBubble)) {
				// finish slightly early when the same verse will be replayed
				addedPadding = 0.05;
			}
			// Fires once the position reaches the next verse's start time; a nextVerseTime of 0 or
			// less never triggers.
			if ((tProgress[0] >= this.surahScreen.nextVerseTime - addedPadding) && (this.surahScreen.nextVerseTime > 0)) {

				Log.d("iQuran Audio", "FINISHED PLAYING VERSE Current Time: " + tProgress[0] + ", nextVerse: " + this.surahScreen.nextVerseTime + ", duration: " + this.surahScreen.mediaPlayer.getDuration());

				Log.d("iQuran Audio", "[2] currAyahBubble: " + this.surahScreen.currAyahBubble + "  ayahRepeatCounter: " + this.surahScreen.ayahRepeatCounter + "  currPlayingVerse: " + this.surahScreen.currPlayingVerse + " currSurahBubble: " + this.surahScreen.currSurahBubble + " playedVerseRange: " + this.surahScreen.playedVerseRange + " currVerseRange: " + this.surahScreen.currVerseRange);
	
				// Advance once the verse has been played currAyahBubble + 1 times. Example:
				// currAyahBubble 2 with the counter at 0: the first two finishes replay (counter
				// becomes 1, then 2), and the third finish sees 2 + 1 > 2 and advances.
				if ( (this.surahScreen.currAyahBubble != 5) && (this.surahScreen.ayahRepeatCounter + 1 > this.surahScreen.currAyahBubble) ) {
					Log.d("iQuran Audio", "   [2 - 2]");
					this.surahScreen.ayahRepeatCounter = 0;
					// Verse-range limits apply only when a range option is chosen and the surah
					// mode is not 1.
					if ( (this.surahScreen.currVerseRange > 0) && (this.surahScreen.currSurahBubble != 1) ) {
						// map the selected range option to a number of verses
						say: {
							// Options 1 to 3 map to themselves, 4 keeps the initial 5, and 5 to 9
							// map to 10, 15, 20, 30 and 50; anything else gives 0, so the range
							// test below passes at once whenever the count was not negative.
							switch (this.surahScreen.currVerseRange) {
							case 1:
				                selectedValue = 1;
				                break say;
						     case 2:
				                selectedValue = 2;
				                break say;
				     case 3:
				        selectedValue = 3;
				        break say;
				     case 4:
				    	 break say;
				     case 5:
				    	selectedValue = 10;
				    	break say;
				     case 6:
				    	selectedValue = 15;
				    	break say;
				     case 7:
				    	selectedValue = 20;
				    	break say;
				     case 8:
				    	selectedValue = 30;
				    	break say;
				     case 9:
				    	selectedValue = 50;
				    	break say;
				     default:
				    	selectedValue = 0;
				    	break say;
							}
						}
						this.surahScreen.playedVerseRange = this.surahScreen.playedVerseRange + 1;
						// The range is finished when the count passes selectedValue (e.g. option
						// 2: counts 1 and 2 continue, 3 ends it) or when the next verse would lie
						// beyond the surah's last verse.
						if ( (this.surahScreen.playedVerseRange > selectedValue) || (this.surahScreen.currPlayingVerse + 1 > ChapterHelper.getVerseCount(this.surahScreen.currentSurah))) {
							// Stop here or start looping
							if (this.surahScreen.currSurahBubble == 0) { // Stop Here
								Log.d("iQuran Audio", "Played range of verses, ending");
								this.surahScreen.stopPlayback();
							} else if (this.surahScreen.currSurahBubble	== 2) { // Loop
								// Loop mode rewinds to repeatGroupStart and plays it;
								// repeatingGroup is true only for the duration of that
								// loadAndPlayVerse call. Any other mode value only refreshes
								// state.
								Log.d("iQuran Audio", "   [2.1 - 2] repeat group with: " + this.surahScreen.repeatGroupStart);
								this.surahScreen.playedVerseRange = 0;
								this.surahScreen.currPlayingVerse = this.surahScreen.repeatGroupStart;
								this.surahScreen.ayahRepeatCounter = 0;
								this.surahScreen.refreshVerseMarkers();
								this.surahScreen.updateVerseStatus();
								this.surahScreen.selectedVerse = this.surahScreen.currPlayingVerse;
								this.surahScreen.repeatingGroup = true;		
								this.surahScreen.loadAndPlayVerse(false);
								this.surahScreen.repeatingGroup = false;								
							}
							this.surahScreen.refreshPlaybackState();			
							Log.d("iQuran Audio", "   [3 - 3]");
							// Returning skips the general next-verse handling below.
							return;
						}
					}	
					this.surahScreen.currPlayingVerse = this.surahScreen.currPlayingVerse + 1;
				} else {
					Log.d("iQuran Audio", "   [1 - 2]");
					this.surahScreen.refreshVerseMarkers();
					if (this.surahScreen.currAyahBubble != 5 /* infinity */) {
						this.surahScreen.ayahRepeatCounter = this.surahScreen.ayahRepeatCounter + 1;
					} else {
						this.surahScreen.ayahRepeatCounter =0;
					}
					if (this.surahScreen.ayahRepeatCounter > this.surahScreen.currAyahBubble) {
						Log.d("iQuran Audio", "   [1 - 3] next verse");
						this.surahScreen.currPlayingVerse = this.surahScreen.currPlayingVerse + 1;
						this.surahScreen.ayahRepeatCounter =0;
					}
				}
				
				Log.d("iQuran Audio", "   [3 - 3 - 2] wants to play verse: " + this.surahScreen.currPlayingVerse);
				
				// Past the last verse: mode 1 stops and reports the surah finished, mode 2
				// restarts from verse 0 with verse 1 selected via loadAndPlayVerse(true), and any
				// other mode stops.
				if (this.surahScreen.currPlayingVerse > ChapterHelper.getVerseCount(this.surahScreen.currentSurah)) {
					Log.d("iQuran Audio", "   [3 - 4]");
					if (this.surahScreen.currSurahBubble == 1) { // play complete
						Log.d("iQuran Audio", "   [3 - 5]");
						this.surahScreen.stopPlayback();
						this.surahScreen.onSurahFinished(true);
					} else if (this.surahScreen.currSurahBubble == 2) { // continuous
						Log.d("iQuran Audio", "   [3 - 6]");
						this.surahScreen.selectedVerse = 1; 
						this.surahScreen.currPlayingVerse = 0;
						this.surahScreen.refreshVerseMarkers();
						this.surahScreen.loadAndPlayVerse(true);
					} else {// stop here
						Log.d("iQuran Audio", "   [3 - 7]");
						this.surahScreen.stopPlayback();
					}
				} else {
					// play next verse automatically
					Log.d("iQuran Audio", "   [4 - 4]");
					// Plays whatever currPlayingVerse now holds: the same verse for a repeat, or
					// the next one.
					this.surahScreen.loadAndPlayVerse(false);
				}
				
				this.surahScreen.refreshPlaybackState();			

			} 			
		} catch (Exception ex) {
		}
	}
	
	@Override
	protected void onCancelled() {
		// Read by the polling loop, which stops at its next check.
		this.cancelled = true;
	}

	@Override
	protected void onPostExecute(Object result) {
		Log.d("iQuran Audio", "iQuran: [onPostExecute]..");		
	}


	@Override
	protected Object doInBackground(Object... params) {
		return pollPlaybackPosition();
	}

}
