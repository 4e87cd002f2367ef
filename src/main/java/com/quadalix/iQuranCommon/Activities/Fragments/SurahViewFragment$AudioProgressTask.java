/*
 * Tracks playback position on a background thread and, on the UI thread, decides what plays next
 * when the current verse ends. pollPlayback reads the fragment's media player every 10 ms and
 * publishes the position in seconds. onProgressUpdate compares that position with the fragment's
 * nextVerse time, then repeats the verse, advances playingVerse, restarts a verse group, moves to
 * the next surah or stops. All the state it uses lives in the fragment's fields: the polling
 * thread reads them, and the UI side updates them before calling playVerse, stopAudio or
 * updateAudioBubbles.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.os.AsyncTask;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.IO.Log;

class SurahViewFragment$AudioProgressTask extends AsyncTask<Object, Double, Object> {
    private boolean cancelled = false;
    private SurahViewFragment surahFragment;

    private SurahViewFragment$AudioProgressTask(SurahViewFragment surahfragment) {
        super();
        surahFragment = surahfragment;
    }


    // Polls the player until playback stops or the task is cancelled,
    // publishing the current position in seconds through publishProgress().
    private Void pollPlayback() {
        // The loop ends once isAudioPlaying is cleared or the task is cancelled. A failure
        // reading the position or an interrupted sleep also ends it.
        while (surahFragment.isAudioPlaying && !isCancelled()) {
            try {
                // The null and isPlaying checks let the loop idle while paused or between verses
                // instead of ending; any exception from them is swallowed by the outer catch and
                // polling goes on.
                if (surahFragment.mediaPlayer != null && surahFragment.mediaPlayer.isPlaying()) {
                    int mSec = 0;
                    try {
                        mSec = surahFragment.mediaPlayer.getCurrentPosition();
                    } catch (Exception x) {
                        // time to quit
                        return null;
                    }
                    try {
                        // Milliseconds become seconds to match nextVerse, e.g. 12345 ms is
                        // published as 12.345, and AsyncTask delivers it later to onProgressUpdate
                        // on the UI thread.
                        publishProgress(new Double[]{new Double(((double) mSec) / 1000.0)});
                    } catch (Exception x) {
                        // may have stopped playing
                    }
                }
            } catch (Exception e) {
            }
            try {
                // The 10 ms pause bounds how late a verse end is noticed and keeps the loop from
                // spinning.
                Thread.sleep(10);
            } catch (Exception x) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object... progress) {
        // The argument array is ignored and the result is always null.
        return pollPlayback();
    }

    @Override
    protected void onProgressUpdate(Double... progress) {
        Double[] prog = progress;
        // Any exception during handling, e.g. from the player calls in the debug logging, is
        // swallowed and that update is dropped.
        try {
            double adv = 0.0;
            // A 50 ms early margin applies when ayahBubble is 8 or another repeat of the same
            // verse is still due; e.g. with nextVerse 12.30 the end is detected at 12.25 instead
            // of 12.30.
            if ((surahFragment.ayahBubble == 8) || ((surahFragment.ayahRepeatCounter + 1) <= surahFragment.ayahBubble)) {
                adv = 0.05; // 50 ms tolerance
            }

            // A nextVerse of 0 or less never triggers, so no verse end is handled until a positive
            // end time is set.
            if (prog[0] >= surahFragment.nextVerse - adv && surahFragment.nextVerse > 0.0) {
                Log.debug("iQuran Audio", "FINISHED PLAYING VERSE " +
                        "Current Time: " + prog[0] + ", nextVerse: " + surahFragment.nextVerse + ", duration: " + surahFragment.mediaPlayer.getDuration() +
                        "  current position: " + surahFragment.mediaPlayer.getCurrentPosition());
                Log.debug("iQuran Audio", "[2] currAyahBubble: " + surahFragment.ayahBubble + "  ayahRepeatCounter: " + surahFragment.ayahRepeatCounter + "  currPlayingVerse: " + surahFragment.playingVerse + " currSurahBubble: " + surahFragment.surahBubble + " playedVerseRange: " + surahFragment.playedVerseRange + " currVerseRange: " + surahFragment.currVerseRange);
                // Repeats of the current verse are used up here once it has played ayahBubble + 1
                // times; e.g. with ayahBubble 2 and a counter starting at 0, the first two ends
                // take the else branch (counter 1, then 2) and replay the verse, and the third end
                // (2 + 1 > 2) lands here. An ayahBubble of 8 never lands here.
                if ((surahFragment.ayahBubble != 8) && ((surahFragment.ayahRepeatCounter + 1) > surahFragment.ayahBubble)) {
                    Log.debug("iQuran Audio", "   [2 - 2]");
                    surahFragment.resetAyahRepeatCounter();
                    // Verse-range grouping applies only when a range is set and surahBubble is not
                    // 1.
                    if (surahFragment.currVerseRange > 0 && surahFragment.surahBubble != 1) {
                        // Map the verse range setting to the number of verses in the group
                        int maxVerses = 0;
                        // Maps the setting to a group size, e.g. 4 gives 5 verses and 9 gives 50;
                        // an unlisted value leaves maxVerses at 0.
                        switch (surahFragment.currVerseRange) {
                            case 0:
                                maxVerses = 0;
                                break;
                            case 1:
                                maxVerses = 1;
                                break;
                            case 2:
                                maxVerses = 2;
                                break;
                            case 3:
                                maxVerses = 3;
                                break;
                            case 4:
                                maxVerses = 5;
                                break;
                            case 5:
                                maxVerses = 10;
                                break;
                            case 6:
                                maxVerses = 15;
                                break;
                            case 7:
                                maxVerses = 20;
                                break;
                            case 8:
                                maxVerses = 30;
                                break;
                            case 9:
                                maxVerses = 50;
                                break;
                        }

                        surahFragment.playedVerseRange++;

                        // The group ends once more than maxVerses verses are counted or the next
                        // verse would pass the surah's last verse; e.g. with maxVerses 5 the count
                        // going from 5 to 6 ends it. Returning here skips the playingVerse
                        // increment, so for surahBubble values other than 0 and 2 nothing further
                        // is played.
                        if ((surahFragment.playedVerseRange > maxVerses) || (surahFragment.playingVerse + 1 > ChapterHelper.getVerseCount(surahFragment.currentSurah))) {
                            if (surahFragment.surahBubble == 0) {
                                Log.debug("iQuran Audio", "Played range of verses, ending");
                                surahFragment.stopAudio();
                            } else if (surahFragment.surahBubble == 2) {
                                Log.debug("iQuran Audio", "   [2.1 - 2] repeat group with: " + surahFragment.repeatGroupStart);
                                surahFragment.resetPlayedVerseRange();
                                // Rewinds to the group's first verse and clears both counters
                                // before replaying it.
                                surahFragment.playingVerse = surahFragment.repeatGroupStart;
                                surahFragment.resetAyahRepeatCounter();
                                surahFragment.resetNextVerseTime();
                                SurahViewFragment.prepareGroupRepeat();
                                surahFragment.setSelectedVerse(surahFragment.playingVerse);
                                // repeatingGroup is set only for the duration of this one
                                // playVerse call.
                                surahFragment.repeatingGroup = true;
                                surahFragment.playVerse(false);
                                surahFragment.repeatingGroup = false;
                            }
                            surahFragment.updateAudioBubbles();
                            Log.debug("iQuran Audio", "   [3 - 3]");
                            return;
                        }
                    }
                    // Play Next Verse In Loop
                    surahFragment.playingVerse++;
                } else {
                    // Another repeat is due: the end time is reset and the counter advanced, and
                    // playVerse(false) below replays the same verse because playingVerse is
                    // unchanged. With ayahBubble 8 the counter is reset instead, so that verse
                    // keeps replaying.
                    Log.debug("iQuran Audio", "   [1 - 2]");
                    surahFragment.resetNextVerseTime();
                    if (surahFragment.ayahBubble != 8) {
                        surahFragment.ayahRepeatCounter++;
                    } else {
                        surahFragment.resetAyahRepeatCounter();
                    }
                    if (surahFragment.ayahRepeatCounter > surahFragment.ayahBubble) {
                        Log.debug("iQuran Audio", "   [1 - 3] next verse");
                        surahFragment.playingVerse++;
                        surahFragment.resetAyahRepeatCounter();
                    }
                }
                Log.debug("iQuran Audio", "   [3 - 3 - 2] wants to play verse: " + surahFragment.playingVerse);
                // Past the last verse, surahBubble decides: 1 moves on to the next surah, 2 starts
                // over from the beginning, and any other value stops playback.
                if (surahFragment.playingVerse > ChapterHelper.getVerseCount(surahFragment.currentSurah)) {
                    // We reached last verse
                    Log.debug("iQuran Audio", "   [3 - 4]");
                    if (surahFragment.surahBubble == 1) {
                        // Automatically go to the next Surah.
                        Log.debug("iQuran Audio", "   [3 - 5]");
                        surahFragment.stopAudio();
                        surahFragment.gotoNextSurah();
                    } else if (surahFragment.surahBubble == 2) {
                        // back to the first verse.
                        Log.debug("iQuran Audio", "   [3 - 6]");
                        surahFragment.setSelectedVerse(1);
                        // The selection moves to verse 1 while playingVerse is set to 0 before
                        // playVerse(true) is called.
                        surahFragment.playingVerse = 0;
                        surahFragment.resetNextVerseTime();
                        surahFragment.playVerse(true);
                    } else {
                        // just stop the audio
                        Log.debug("iQuran Audio", "   [3 - 7]");
                        surahFragment.stopAudio();
                    }
                } else {
                    Log.debug("iQuran Audio", "   [4 - 4]");
                    surahFragment.playVerse(false);
                }
                // Refreshes the repeat controls after each handled verse end that did not return
                // early; the early return above refreshes them itself.
                surahFragment.updateAudioBubbles();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Only logs; the fragment is not told that polling has ended.
        Log.debug("iQuran Audio", "iQuran: [onPostExecute].." );
    }

    @Override
    protected void onCancelled() {
        // Runs only after the polling loop has returned; the loop itself checks isCancelled().
        cancelled = true;
    }
}
