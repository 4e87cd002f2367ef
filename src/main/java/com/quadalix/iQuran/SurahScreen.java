/*
 * Shows one surah as a scrolling list of verse rows and plays its recitation verse by verse from
 * audio files on external storage, downloading missing audio or translation archives first.
 * setupSurah is the central entry: it loads the surah renderer, reloads the translation and
 * bookmarks, rebuilds the list adapter and can start playback. Playback advances through
 * playbackCompleteListener, which applies the ayah and surah repeat settings and calls
 * moveToAndPlaySelectedVerse again. Downloads run in DownloadSurahTask, which shares the flags
 * stopDownloadingSurah, couldNotConnect and couldNotSave with the activity and always ends in
 * doneDownloadingSurah. The nested SurahListAdapter reads the activity's fields directly to draw
 * each row.
 */
package com.quadalix.iQuran;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.iQuran.IO.Surah;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class SurahScreen extends Activity {
	
	/**
	 * Options menu item ids, offset from Menu.FIRST so they stay distinct; onOptionsItemSelected
	 * switches on them.
	 */
	private static final int BOOKMARKS_ID = Menu.FIRST + 1;
	private static final int SETTINGS_ID = Menu.FIRST + 2;
	private static final int ABOUT_ID = Menu.FIRST + 3;
	private static final int QUIT_ID = Menu.FIRST + 4;
	
	/**
	 * Ids for the managed dialogs passed to showDialog. onCreateDialog builds each one the first
	 * time its id is shown, and onPrepareDialog refreshes the download dialog before every
	 * showing.
	 */
	private static final int ID_DIALOG_TRANS_RECITER_OPTIONS = 1;
	private static final int ID_DIALOG_TRANS_OPTIONS = 2;
	private static final int ID_DIALOG_RECITER_OPTIONS = 3;
	private static final int ID_DIALOG_NO_SD_CARD_CANNOTLOAD = 4;
	private static final int ID_DIALOG_NO_SD_CARD = 5;
	private static final int ID_DIALOG_COULD_NOT_CONNECT = 6;
	private static final int ID_DIALOG_SURAH_AUDIO_DOWNLOAD = 7;
	private static final int ID_DIALOG_TRANS_OPTIONS_PRO = 8;
	private static final int ID_DIALOG_RECITER_OPTIONS_PRO = 9;
	private static final int ID_DIALOG_TRANSLATION_ONLY_IN_PRO = 10;
	private static final int ID_DIALOG_RECITER_ONLY_IN_PRO = 11;
	private static final int ID_DIALOG_MOREBOOKMARKS_IN_PRO = 12;
	private static final int ID_DIALOG_COULD_NOT_SAVE = 13;
	private static final int ID_DIALOG_DOWNLOAD_LIMIT = 14;
	
	/**
	 * Bitmaps recycled and nulled in setupSurah and onDestroy; both loops assume exactly 15 slots,
	 * matching the allocation in onCreate.
	 */
	private Bitmap[] arrArabicCache;
	/**
	 * Verse numbers bookmarked in currSurah. Edits only set bookmarksHaveChanged; the list is
	 * written back through SurahVerseHelper.saveBookmarkList on a surah change, on pause, stop and
	 * destroy, and before a new bookmark is counted against the limit.
	 */
	private ArrayList<Integer> arrBookmarkList;
	private boolean bookmarksHaveChanged;

	/**
	 * Created lazily in moveToAndPlaySelectedVerse and released and nulled in stopPlayback, so a
	 * null player means nothing is loaded.
	 */
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Translation lines for currSurah, indexed by verse number minus one; not reloaded while
	 * currTranslation is 0.
	 */
	private String[] arrTranslation;
	/**
	 * True between startPlayback and stopPlayback. It decides whether the top-bar animations run
	 * and whether tapping a verse moves playback there.
	 */
	private boolean playingSurah;
	/**
	 * The running DownloadSurahTask, kept so the dialog's cancel button and the lifecycle methods
	 * can cancel it.
	 */
	private AsyncTask backgroundThread;
	int currSurah;
	/**
	 * Highlighted verse number; 0 stands for the bismillah row in surahs other than 1 and 9.
	 */
	int currSelectedVerse;
	/**
	 * Surah repeat mode, cycled 0 to 2 and saved to preferences: 0 stops at the end of the surah,
	 * 1 plays the next surah, 2 restarts this one.
	 */
	private int currSurahBubble;
	/**
	 * Ayah repeat mode, cycled 0 to 5: 0 plays each verse once, 1 to 4 replay each verse that many
	 * extra times, 5 repeats the verse without end.
	 */
	private int currAyahBubble;
	/**
	 * Verse chosen by the fast-scroll strip while a finger is down; the list jumps there when the
	 * finger lifts.
	 */
	private int iVerseToJumpTo;
	/**
	 * Verse whose audio is loaded; advanced by playbackCompleteListener and used by the adapter to
	 * tint the playing row.
	 */
	private int currPlayingVerse;
	/**
	 * Screen-dim lock held for the length of a download and released in doneDownloadingSurah and
	 * the lifecycle methods.
	 */
	private WakeLock currentWakeLock;
	private PowerManager powerManager;
	
	// Progress dialog
	private static final int MAX_PROGRESS = 100;
	private ProgressDialog mProgressDialog;	
	/**
	 * Latest download percentage, 0 to 100, written by the background task.
	 */
	private int mProgress;
	
	// Progress dialog SURAH/TRANS.
	private boolean downloadingTranslation = false;
	/**
	 * Holds a surah number for audio downloads but a translator number when downloadingTranslation
	 * is set; the archive name, the download URL and the dialog title all read it that way.
	 */
	private int surahToDownload = 0;
	/**
	 * Written from both the UI thread and the task's background thread: the cancel button sets
	 * stopDownloadingSurah, the task sets couldNotConnect or couldNotSave on failure, and
	 * doneDownloadingSurah reads all three to pick the outcome and then clears them.
	 */
	private boolean stopDownloadingSurah = false;
	private boolean couldNotConnect = false;
	private boolean couldNotSave = false;
	
	/**
	 * Translator number; 0 means Arabic only, so no translation is loaded and rows hide their
	 * translation text. Stays 3 until onCreate reads the saved choice.
	 */
	public int currTranslation = 3;
    private int currReciter = 0;
	
	/**
	 * Also used by SurahListAdapter's listeners to redraw rows after a selection or bookmark
	 * change.
	 */
	ListView lstView;
	
	/**
	 * Static so SurahListAdapter, a static nested class, can hand it to each ArabicVerseCanvas;
	 * replaced on every setupSurah.
	 */
	private static Surah surahImageLoader = null;
	
	/**
	 * Gesture state for the left-edge fast scroll: startedFastScrollDetection is set once a touch
	 * begins inside the strip, cancelledFastScroll once it leaves the strip, and both reset when
	 * the gesture ends.
	 */
	private boolean startedFastScrollDetection = false;
	private boolean cancelledFastScroll = false;
	/**
	 * Plays of the current verse beyond the first; compared with currAyahBubble in
	 * playbackCompleteListener and reset whenever playback starts or a verse is tapped.
	 */
	private int ayahRepeatCounter=0;
	
	private OnClickListener topOptionsBarButtonListener = new OnClickListener() {	
		@Override
		public void onClick(View view) {
			// The view's context is this activity, so it is cast back to reach showDialog; the
			// chosen item then opens either the translator list or the reciter list.
			SurahScreen surahContext = (SurahScreen)view.getContext();
			surahContext.showDialog(ID_DIALOG_TRANS_RECITER_OPTIONS);
		}	
	};
	
	private OnClickListener leftTopButtonListener = new OnClickListener() {	
		@Override
		public void onClick(View view) {
			// The left button moves forward one surah, wrapping from 114 to 1.
			gotoNextSurah(false);
		}	
	};
	
	private OnClickListener rightTopButtonListener = new OnClickListener() {	
		@Override
		public void onClick(View view) {
			// Steps back one surah and wraps from 1 to 114. Trace with currSurah 1: newSurah 0 is
			// raised back to 1, which equals currSurah, so 113 is added to give 114. With
			// currSurah 5 the result is simply 4.
			int newSurah = currSurah - 1;
			if (newSurah < 1) newSurah = newSurah + 1;
			if (newSurah == currSurah) {
				newSurah = newSurah + 113;
				if (newSurah < 1) newSurah = newSurah + 1;
			}
				
			if (newSurah == currSurah || newSurah <=0)
				newSurah = 114;
			
			// Reloads only when the number actually changed.
			if (newSurah != currSurah) {
				setupSurah(newSurah, 1, false);
			}
		}	
	};
	
	private OnClickListener centerTopButtonListener = new OnClickListener() {	
		@Override
		public void onClick(View view) {
			ImageButton imgButton = (ImageButton)view;
		}	
	};
	
	private OnTouchListener touchListner = new OnTouchListener() {		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Width in pixels of the fast-scroll strip along the list's left edge; wider on
			// high-density screens.
			int detectionX = 60;
			
			if (ChapterHelper.IsHighDensity)
				detectionX = 90;

			// Any action other than down or move, such as up or cancel, ends the gesture; the jump
			// happens only if the finger is still inside the strip and never left it during the
			// gesture.
			if ((event.getAction() != MotionEvent.ACTION_DOWN) && (event.getAction() != MotionEvent.ACTION_MOVE)) {
				if ((event.getX() < detectionX) && (startedFastScrollDetection) && (!cancelledFastScroll)) {
					scrollListToVerse(iVerseToJumpTo);
				}
				
				if (startedFastScrollDetection){
					hideFastScrollView();
					cancelledFastScroll = false;
					startedFastScrollDetection = false;
					// Consuming the release keeps the list from treating the fast-scroll gesture
					// as a tap on a row.
					return true;
				}
				
				cancelledFastScroll = false;
				startedFastScrollDetection = false;
			}
			else if (event.getX() < detectionX) {				
				if ((!startedFastScrollDetection) && (!cancelledFastScroll)) {
					startedFastScrollDetection = true;
					showFastScrollView();					
				}

				if (startedFastScrollDetection) {
					// Define our start, and end points
					float _startScreen = 10.0f; // In pixels
					// Maps the finger's y linearly between 10 px and a density-dependent bottom
					// onto the verses. Example at medium density with a 7-verse surah: (300 - 10)
					// / 7 = 41.4 px per verse, so y = 100 gives (100 - 10) / 41.4 = 2.17,
					// truncated to verse 2, then clamped to 1 through the verse count.
					float _endScreen = 300.0f; // In pixels.
					
					if (ChapterHelper.IsLowDensity) {
						_endScreen = 220.0f; // In pixels.						
					}
					else if (ChapterHelper.IsHighDensity) {
						_endScreen = 595.0f; // In pixels.						
					}
										
					int versesInSurah = ChapterHelper.getVersesFromNumber(currSurah);					
					float pixelsPerAyah = ((_endScreen - _startScreen)) / versesInSurah;					
					float currPixelPos = event.getY();					
					iVerseToJumpTo = (new Float((currPixelPos - _startScreen) / pixelsPerAyah)).intValue();
					
					// Make it 1 at least
					if (iVerseToJumpTo <= 0)
						iVerseToJumpTo = 1;
					
					// Out of bounds?
					if (iVerseToJumpTo > versesInSurah)
						iVerseToJumpTo = versesInSurah;

					// Update text
					TextView fastScrollText = (TextView)findViewById(R.id.FastScrollText);
					// Shows the target verse number in the overlay while the finger moves.
					fastScrollText.setText(""+iVerseToJumpTo);
					
					// Marking the event cancelled and consuming it keeps the list from scrolling
					// under the finger.
					event.setAction(MotionEvent.ACTION_CANCEL);
					return true;
				}
			}
			else {
				// Touch moved away from the fast scroll strip
				if (startedFastScrollDetection)
					hideFastScrollView();
				
				// Once the finger leaves the strip, cancelledFastScroll blocks the overlay from
				// reopening until the gesture ends.
				cancelledFastScroll = true;
				startedFastScrollDetection = false;
			}
			return false;
		}	
	};

	private OnClickListener playButtonClicked = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Works as a toggle: a tap while playing stops. If the chapter audio for the current
			// reciter is missing, the tap starts a download instead of playback.
			boolean shouldBePlaying = true;
			if (playingSurah) 
				shouldBePlaying = false;
			
	        String state = Environment.getExternalStorageState();
	        // Unavailable external storage stops here, since both playback and download read or
	        // write files on it.
	        if (Environment.MEDIA_REMOVED.equals(state) || 
	        	Environment.MEDIA_BAD_REMOVAL.equals(state) || 
	        	Environment.MEDIA_UNMOUNTABLE.equals(state) ||
	        	Environment.MEDIA_UNMOUNTED.equals(state)) {
	        	playingSurah = false;
	            showDialog(ID_DIALOG_NO_SD_CARD);
	            return;
	        }
			
			
			boolean isAudioInstalled = AudioHelper.isChapterAudioInstalled(currReciter, currSurah);
			if (isAudioInstalled == false)
				shouldBePlaying = false; 				
							
			Button btnPlay = (Button)findViewById(R.id.SurahPlayButton);					
			
			if (shouldBePlaying == true) {
				btnPlay.setBackgroundResource(R.drawable.indexsoundhasiconplaying);
				startPlayback(false);				
			}
			else {
				if (isAudioInstalled) {
					stopPlayback();
					btnPlay.setBackgroundResource(R.drawable.indexsoundhasicon);
				}
				else {
					btnPlay.setBackgroundResource(R.drawable.indexsoundicon);
					// downloadingTranslation is normally false here, so the task fetches the
					// current surah's audio.
					downloadSurahDataInBG(currSurah);
				}
			}	
		}
		
	};
	
	private OnClickListener surahRepeatBubbleClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Cycles 0, 1, 2, 0 and saves immediately so the choice survives restarts; onCreate
			// reads it back.
			currSurahBubble = currSurahBubble + 1;		
			
			if (currSurahBubble > 2)
				currSurahBubble = 0;
			
			SharedPreferences settings = getSharedPreferences(ChapterHelper.getPrefsName(), 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("currSurahBubble", currSurahBubble);
			editor.commit();
			
			setupBubbles();
		}		
	};
	
	private OnClickListener ayahRepeatBubbleClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Cycles 0 through 5 and back to 0; 5 is the endless-repeat setting.
			currAyahBubble = currAyahBubble + 1;		
			
			if (currAyahBubble > 5)
				currAyahBubble = 0;
			
			SharedPreferences settings = getSharedPreferences(ChapterHelper.getPrefsName(), 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("currAyahBubble", currAyahBubble);
			editor.commit();
			
			setupBubbles();		
		}		
	};
	
	private OnFocusChangeListener topUnderlayFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean isFocused) {			
		}
	};
	
	AnimationListener animListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs when the repeat-bubble slide-out started in stopPlayback finishes: the bubble
			// layout is disabled and removed from layout, and the top bar is brought back in front
			// of it so it receives taps again.
			LinearLayout btnSurahRepeat = (LinearLayout)findViewById(R.id.RepeatBubbleLayout);
			btnSurahRepeat.setEnabled(false);			
			btnSurahRepeat.setVisibility(View.GONE);
			
			Button topBar = (Button)findViewById(R.id.SurahTopOptionsBar);
			topBar.bringToFront();
			
			LinearLayout topBarLayout = (LinearLayout)findViewById(R.id.TopBarLayout);
			topBarLayout.bringToFront();
		}
	};
	
	private OnCompletionListener playbackCompleteListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Stopped before the next file is loaded; moveToAndPlaySelectedVerse resets and
			// prepares this same player.
			mp.stop();		
			
			// Play repeat...
			if (currAyahBubble != 0) {
				// Repeat trace with currAyahBubble 2: after the first play the counter becomes 1,
				// after the second 2, after the third 3, which exceeds 2, so the verse advances
				// and the counter returns to 0. With 5 the counter never grows, so the verse loops
				// until stopped.
				if (currAyahBubble != 5) // Infinitely
					ayahRepeatCounter++;
				
				if (ayahRepeatCounter > currAyahBubble) {
					currPlayingVerse ++;
					ayahRepeatCounter = 0;
				}
			}
			else
				currPlayingVerse ++;
			
			// Past the last verse the surah repeat mode decides: 1 loads the next surah with
			// playback, 2 restarts at verse 0 so the bismillah plays again, any other value stops.
			if (currPlayingVerse > ChapterHelper.getVersesFromNumber(currSurah)) {
				if (currSurahBubble == 1) {
					stopPlayback();
					gotoNextSurah(true);
				}
				else if (currSurahBubble == 2) {
					scrollListToVerse(1);
					currPlayingVerse = 0;
					moveToAndPlaySelectedVerse(true);
				}
				else
					stopPlayback();
				return;
			}
			moveToAndPlaySelectedVerse(false);			
		}		
	};
	
	private void gotoNextSurah(boolean playNext) {
		// Steps forward one surah and wraps from 114 to 1. Trace with currSurah 114: 115 is pulled
		// back to 114, equal to currSurah, so 113 is subtracted to give 1. playNext is passed to
		// setupSurah so playback continues in the new surah when the completion listener asks for
		// it.
		int newSurah = currSurah + 1;
		if (newSurah > 114) newSurah = newSurah - 1;
		if (newSurah == currSurah) {
			newSurah = newSurah - 113;
			if (newSurah > 114) newSurah = newSurah - 1;
		}
			
		if (newSurah == currSurah)
			newSurah = 1;
		
		if (newSurah != currSurah) {
			setupSurah(newSurah, 1, playNext);
		}
	}
	
	// Download Surah
	@Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
		// Reset flag
		if (id == ID_DIALOG_SURAH_AUDIO_DOWNLOAD) {
			// The download dialog is reused between downloads, so flags and progress are reset
			// each time it is shown; the title names the translation when surahToDownload holds a
			// translator number.
			stopDownloadingSurah = false;   						
			couldNotConnect = false;
			couldNotSave = false;
			
	        ((ProgressDialog)dialog).setProgress(0);
        
	        if (downloadingTranslation)
				((ProgressDialog)dialog).setTitle(getResources().getString(R.string.downloading) + " '" + getResources().getString(ChapterHelper.getTranslationNameForNumber(surahToDownload)) + "'");
	        else
	        	((ProgressDialog)dialog).setTitle(getResources().getString(R.string.downloading_audio));
		}
        
        super.onPrepareDialog(id, dialog);        
    }
    
	@Override
	protected Dialog onCreateDialog(int id)
	{		
		Dialog dialog = null;
		// Called by showDialog the first time each id is shown; the returned dialog is kept and
		// reused, so anything that varies between showings belongs in onPrepareDialog.
		if (id == ID_DIALOG_TRANS_RECITER_OPTIONS) {
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.selectaction))
			.setItems(R.array.translators_reciters_options, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) 
						showDialog(ID_DIALOG_TRANS_OPTIONS);						
					else if (which == 1)
						showDialog(ID_DIALOG_RECITER_OPTIONS);
				}
			})
			.create();
		}
		else if (id == ID_DIALOG_COULD_NOT_SAVE) {
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.error))
			.setMessage(getResources().getString(R.string.writefail_nosd))
			.setPositiveButton(getResources().getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int whichButton ) {					
				}})
				.create();
		}		
		else if (id == ID_DIALOG_TRANS_OPTIONS) {
			// The basic list offers only item 0, translator 0 meaning Arabic only, and item 1,
			// translator 3; items 2 to 20 open the ID_DIALOG_TRANSLATION_ONLY_IN_PRO message.
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.select_trans))
			.setItems(R.array.translators_list_basic, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						changeTranslator(0);						
					}
					else if (which == 1) {
						changeTranslator(3);
					}
					else if (which < 21) {
						// Show PRO.
						showDialog(ID_DIALOG_TRANSLATION_ONLY_IN_PRO);
					}
				}
			})
			.create();
		}
		else if (id == ID_DIALOG_TRANS_OPTIONS_PRO) {
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.select_trans))
			.setItems(R.array.translators_list_pro, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// List positions are not translator numbers: positions 0 to 4 map straight
					// through, but position 5 selects 12, 6 selects 10, 7 to 11 select 5 to 9, and
					// from position 15 on the numbers skip 15 and 16.
					switch (which) {
					case 0:
						changeTranslator(0);
						break;
					case 1:
						changeTranslator(1);
						break;
					case 2:
						changeTranslator(2);
						break;
					case 3:
						changeTranslator(3);
						break;
					case 4:
						changeTranslator(4);
						break;
					case 5:
						changeTranslator(12);
						break;
					case 6:
						changeTranslator(10);
						break;
					case 7:
						changeTranslator(5);
						break;
					case 8:
						changeTranslator(6);
						break;
					case 9:
						changeTranslator(7);
						break;
					case 10:
						changeTranslator(8);
						break;
					case 11:
						changeTranslator(9);
						break;
					case 12:
						changeTranslator(11);
						break;
					case 13:
						changeTranslator(13);
						break;
					case 14:
						changeTranslator(14);
						break;
					case 15:
						changeTranslator(17);
						break;
					case 16:
						changeTranslator(18);
						break;
					case 17:
						changeTranslator(19);
						break;
					case 18:
						changeTranslator(20);
						break;
					case 19:
						changeTranslator(21);
						break;
					}					
				}
			})
			.create();
		}
		else if (id == ID_DIALOG_RECITER_OPTIONS) {
			// Only reciter 0 is selectable in the basic list; positions 1 to 5 show the
			// ID_DIALOG_RECITER_ONLY_IN_PRO message.
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.select_reciter))
			.setItems(R.array.reciters_list_basic, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						changeReciter(0);						
					}
					else if (which < 6) {
						// Show PRO.
						showDialog(ID_DIALOG_RECITER_ONLY_IN_PRO);
					}
				}
			})
			.create();
		
		}
		else if (id == ID_DIALOG_RECITER_OPTIONS_PRO) {
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.select_reciter))
			.setItems(R.array.reciters_list_pro, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Positions map one to one onto reciter numbers 0 to 5.
					switch (which) {
					case 0:
						changeReciter(0);
						break;
					case 1:
						changeReciter(1);
						break;
					case 2:
						changeReciter(2);
						break;
					case 3:
						changeReciter(3);
						break;
					case 4:
						changeReciter(4);
						break;
					case 5:
						changeReciter(5);
						break;
					}
				}
			})
			.create();
		}
		else if (id == ID_DIALOG_NO_SD_CARD_CANNOTLOAD) {	
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.error))
			.setMessage(getResources().getString(R.string.audioloadfail_nosd))
			.setPositiveButton(getResources().getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int whichButton ){				
				}})
				.create();
		}
		else if (id == ID_DIALOG_NO_SD_CARD) {
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.error))
			.setMessage(getResources().getString(R.string.audiofailed_nosd))
			.setPositiveButton(getResources().getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int whichButton ) {					
				}})
				.create();
		}
		else if (id == ID_DIALOG_TRANSLATION_ONLY_IN_PRO) {
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.more_iquranpro))
			.setMessage(getResources().getString(R.string.more_trans))
			.setPositiveButton(getResources().getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int whichButton ) {				
				}})
				.create();
		}
		else if (id == ID_DIALOG_MOREBOOKMARKS_IN_PRO) {
			
			// Same value as the limit checked in setOrUnsetBookmarkOnVerse, so the message states
			// the rule that is enforced.
			int bookmarkLimit = 5;
			
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.maxbookmark_reached))
			.setMessage(getResources().getString(R.string.only_max) + " " + bookmarkLimit + " " + getResources().getString(R.string.bookmarks_intotal))
			.setPositiveButton(getResources().getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {			
				}})
				.create();
		} 
		else if (id == ID_DIALOG_DOWNLOAD_LIMIT) {
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.limit_reached))
			.setMessage(getResources().getString(R.string.dailylimit))
			.setPositiveButton(getResources().getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {			
				}})
				.create();
		} 
		else if (id == ID_DIALOG_RECITER_ONLY_IN_PRO) {
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.more_iquranpro))
			.setMessage(getResources().getString(R.string.more_reciters))
			.setPositiveButton(getResources().getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {			
				}})
				.create();
		}
		else if (id == ID_DIALOG_COULD_NOT_CONNECT) {
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.error_connecting))
			.setMessage(getResources().getString(R.string.could_not_connect))
			.setPositiveButton(getResources().getString(R.string.ok),
	        new DialogInterface.OnClickListener() {
	            public void onClick( DialogInterface dialog, int whichButton)
	            {
	            }
	        })
	        .create();
		}
		else if (id == ID_DIALOG_SURAH_AUDIO_DOWNLOAD) {						
			// Horizontal progress from 0 to MAX_PROGRESS that the back key cannot dismiss; it
			// closes only through the cancel button path or doneDownloadingSurah. The field is
			// kept so downloadSurahDataInBG and the task's progress callback can update it.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgress(0);
			
			if (downloadingTranslation) {
				mProgressDialog.setMessage(getResources().getString(R.string.downloading) + " '" + getResources().getString(ChapterHelper.getTranslationNameForNumber(surahToDownload)) + "'");
			}
			else
				mProgressDialog.setMessage(getResources().getString(R.string.downloading_audio));
			
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        mProgressDialog.setMax(MAX_PROGRESS);
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.setButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {					
					// Sets the flag the download loop polls and also cancels the AsyncTask, so its
					// onCancelled deletes the partial archive and runs doneDownloadingSurah.
					stopDownloadingSurah = true;
					((ProgressDialog)dialog).setTitle(getResources().getString(R.string.cancelling));
														
					try {
						// Cancel is skipped if the task already finished or was cancelled, and any
						// error it raises is ignored.
						if ((backgroundThread != null) && (backgroundThread.isCancelled() == false) && (backgroundThread.getStatus() != AsyncTask.Status.FINISHED)) {
							backgroundThread.cancel(true);
						}				
					} catch (Exception e) {
					}	
				}	        	
	        });
	        dialog = mProgressDialog;
		}
		else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
        SharedPreferences settings = getSharedPreferences(ChapterHelper.getPrefsName(), 0);
				
		powerManager = (PowerManager)getSystemService(POWER_SERVICE);
				
		// Fixed at 15 slots; setupSurah and onDestroy loop over exactly this many.
		arrArabicCache = new Bitmap[15];
		
		int iSurah = 1;
		int iVerse = 1;
		boolean playing = false;
		
		// The launching intent may carry surah, verse and playing. A non-positive surah or verse
		// falls back to the last position saved in onStop, and to 1 if that is unset too. Without
		// extras the screen opens at surah 1, verse 1.
		Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	iSurah = extras.getInt("surah");
        	iVerse = extras.getInt("verse");
        	playing = extras.getBoolean("playing");
        	
        	if ((iSurah <= 0) || iVerse <=0) {
        		iSurah = settings.getInt("currSurah", 1);
                iVerse = settings.getInt("currSelectedVerse", 1);
                
                if (iSurah <= 0) iSurah = 1;
                if (iVerse <= 0) iVerse = 1;
        	}
        }
		
        currTranslation = settings.getInt("currTranslation", 3);
        currReciter = settings.getInt("currReciter", 0);
        
        currSurahBubble = settings.getInt("currSurahBubble", 0);
        currAyahBubble = settings.getInt("currAyahBubble", 0);
        
        // Low-density screens go fullscreen; both window changes must come before setContentView.
        if (ChapterHelper.IsLowDensity)
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
		setContentView(R.layout.surahscreen);
		
		TextView transTextView = (TextView)findViewById(R.id.SurahTopTranslator);
		transTextView.setTextColor(0xFFFFFFFF);
		transTextView.setShadowLayer(1, 0, 2, Color.argb(128, 0, 0, 0));
		transTextView.setText(getResources().getString(ChapterHelper.getTranslationNameForNumber(currTranslation)));
		
		TextView reciterTextView = (TextView)findViewById(R.id.SurahTopReciter);
		reciterTextView.setTextColor(0xFFFFFFFF);
		reciterTextView.setShadowLayer(1, 0, 2, Color.argb(128, 0, 0, 0));
		reciterTextView.setText(getResources().getString(ChapterHelper.getReciterShortNameFromNumber(currReciter)));
        
        Button btnTopOptionsBar = (Button)findViewById(R.id.SurahTopOptionsBar);
        btnTopOptionsBar.setOnClickListener(topOptionsBarButtonListener);
         
        Button btnTopRight = (Button)findViewById(R.id.SurahTopRightButton);
        btnTopRight.setOnClickListener(rightTopButtonListener);
        
        Button btnTopLeft = (Button)findViewById(R.id.SurahTopLeftButton);
        btnTopLeft.setOnClickListener(leftTopButtonListener);
        
        ImageButton imgSurahTitle = (ImageButton)findViewById(R.id.SurahTopTitleImg);
        imgSurahTitle.setOnClickListener(centerTopButtonListener);
        
		lstView = (ListView) findViewById(R.id.SurahList);
		lstView.setDividerHeight(0);
		lstView.setItemsCanFocus(true);
		lstView.setOnTouchListener(touchListner);
		
		registerForContextMenu(lstView);
        
		Button btnSurahRepeat = (Button)findViewById(R.id.SurahRepeatBubble);
		Button btnAyahRepeat = (Button)findViewById(R.id.AyahRepeatBubble);		
			
		btnSurahRepeat.setText(getResources().getString(R.string.surah_end));
		btnAyahRepeat.setText(getResources().getString(R.string.ayah_repeat));
		btnAyahRepeat.setTextColor(getResources().getColor(R.color.solid_white));
		btnAyahRepeat.setHighlightColor(getResources().getColor(R.color.solid_white));
		btnAyahRepeat.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		btnAyahRepeat.setPadding(6,0,40,0);
		btnAyahRepeat.setTextSize(11);
		
		btnSurahRepeat.setOnClickListener(surahRepeatBubbleClick);
		btnAyahRepeat.setOnClickListener(ayahRepeatBubbleClick);
		
        // Everything specific to the surah is built by setupSurah; a playing flag from the intent
        // starts audio straight away.
        setupSurah(iSurah, iVerse, playing);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
				
		menu.add(0, BOOKMARKS_ID, 0, getResources().getString(R.string.menu_bookmarks));		
    	menu.add(0, SETTINGS_ID, 1, getResources().getString(R.string.menu_settings));
    	menu.add(0, ABOUT_ID, 2, getResources().getString(R.string.menu_about));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Each menu item opens its screen and consumes the event; other ids go to the superclass.
		switch (item.getItemId()) {
			case BOOKMARKS_ID: {
				Intent i = new Intent(this, BookmarksScreen.class);
				startActivity(i);
				return true;	
			}
			case SETTINGS_ID: {
				Intent i = new Intent(this, SettingsScreen.class);
				startActivity(i);
				return true;	
			}
			case ABOUT_ID: {				
				Intent i = new Intent(this, AboutScreen.class);
				startActivity(i);
				return true;
			}
			case QUIT_ID: {				
				finish();
				return true;
			}
		} 
		result = super.onOptionsItemSelected(item);

		return result;
	}
	
	/**
	 * Makes surah the current one and rebuilds the screen around it. The order matters: bookmarks
	 * are saved before currSurah changes, and playback is stopped after it changes so the play
	 * icon reflects the new surah's audio.
	 */
	private void setupSurah(int surah, int verseNumber, boolean playSoon) {
						
		// Clear arabic cache
		for (int i=0; i<15; i++) {
			// Old bitmaps are recycled before the new surah loads, freeing their memory without
			// waiting for collection.
			if (arrArabicCache[i] != null)
			{
				arrArabicCache[i].recycle();
            	arrArabicCache[i] = null;
			}
		}
		
		// A new renderer per surah; the adapter created below hands this static instance to each
		// row's canvas, so it must be loaded before setAdapter. The font index is 1 on
		// high-density screens and 0 otherwise.
		surahImageLoader = new Surah(this, surah, 1, currTranslation, playSoon);
		surahImageLoader.Load();
		
		if (ChapterHelper.IsHighDensity)
			surahImageLoader.InitFont(1);
		else
			surahImageLoader.InitFont(0);
		
		// Pending bookmark edits are saved while currSurah still names the old surah; moving this
		// below the assignment would write them under the new surah.
		if (bookmarksHaveChanged) {
			SurahVerseHelper.saveBookmarkList(currSurah, arrBookmarkList);
			bookmarksHaveChanged = false;
		}
		
		// surahToDownload points at the new surah so a download started from the play button
		// fetches its audio.
		currSurah = surah;
		surahToDownload = surah;
		currSelectedVerse = verseNumber;	
		
		// Stop any playback
		stopPlayback();
		
		// Translator 0 skips loading; the adapter reads arrTranslation only when currTranslation
		// is not 0.
		if (currTranslation != 0)
			arrTranslation = SurahVerseHelper.getTranslationForChapterAndTranslator(currSurah, currTranslation, this);
				
		Button btnTopUnderlay = (Button)findViewById(R.id.SurahTopUnderlay);
		btnTopUnderlay.setOnFocusChangeListener(topUnderlayFocusListener);
		    		
		ImageButton imgSurahTitle = (ImageButton)findViewById(R.id.SurahTopTitleImg);
		imgSurahTitle.setImageResource(ChapterHelper.getSurahTitleResourceFromChapter(surah));
		
		// A fresh adapter rebuilds every row for the new surah; the adapter reads arrBookmarkList
		// when it draws rows, so the list is replaced here as well.
		lstView.setAdapter(new SurahListAdapter(this));
		arrBookmarkList = SurahVerseHelper.getBookmarkListForSurah(surah, false);
		
		// For verse 1 the list scrolls to position 0, which is the bismillah row outside surahs 1
		// and 9, and currSelectedVerse becomes 0 because scrollListToVerse stores its argument.
		if (currSelectedVerse != 1) {
			scrollListToVerse(currSelectedVerse);
		}
		else {
			scrollListToVerse(0);
		}		
		
		Button btnPlay = (Button)findViewById(R.id.SurahPlayButton);    		
		btnPlay.setOnClickListener(playButtonClicked);
        
   		boolean isAudioInstalled = AudioHelper.isChapterAudioInstalled(currReciter, surah);
   		   		
   		// Only the installed case changes the icon here; stopPlayback above has already set the
   		// icon for the new surah either way.
   		if (isAudioInstalled) {
   			btnPlay.setBackgroundResource(R.drawable.indexsoundhasicon);
   		}    		
   		
		setupBubbles();
		
		// startPlayback begins at currSelectedVerse, which scrollListToVerse just set, with the
		// bismillah forced.
		if (playSoon) {		
			currPlayingVerse = verseNumber;				
			
			startPlayback(true);
		}
	}
	
	/**
	 * Shows each repeat mode as its bubble background; values outside the cycled ranges leave the
	 * previous background.
	 */
	private void setupBubbles() {
		Button btnSurahRepeat = (Button)findViewById(R.id.SurahRepeatBubble);
		Button btnAyahRepeat = (Button)findViewById(R.id.AyahRepeatBubble);
		
		if (currSurahBubble == 0)
			btnSurahRepeat.setBackgroundResource(R.drawable.surahbubble_none);
		else if (currSurahBubble == 1)
			btnSurahRepeat.setBackgroundResource(R.drawable.surahbubble_next);
		else if (currSurahBubble == 2)
			btnSurahRepeat.setBackgroundResource(R.drawable.surahbubble_repeat);
		
		if (currAyahBubble == 0)
			btnAyahRepeat.setBackgroundResource(R.drawable.ayahbubble1);		
		else if (currAyahBubble == 1)
			btnAyahRepeat.setBackgroundResource(R.drawable.ayahbubble2);		
		else if (currAyahBubble == 2)
			btnAyahRepeat.setBackgroundResource(R.drawable.ayahbubble3);		
		else if (currAyahBubble == 3)
			btnAyahRepeat.setBackgroundResource(R.drawable.ayahbubble4);		
		else if (currAyahBubble == 4)
			btnAyahRepeat.setBackgroundResource(R.drawable.ayahbubble5);		
		else if (currAyahBubble == 5)
			btnAyahRepeat.setBackgroundResource(R.drawable.ayahbubbleinf);		
	}
	
	/**
	 * Starts at currSelectedVerse when the chapter audio is installed and does nothing otherwise.
	 * The animations and disabling of navigation run only on the change from stopped to playing,
	 * so a second call while playing just restarts at the selected verse.
	 */
	private void startPlayback(boolean forceBismillah) {
		
		ayahRepeatCounter=0;
		
		boolean isAudioInstalled = AudioHelper.isChapterAudioInstalled(currReciter, currSurah);
		
		if (isAudioInstalled) {
			Button btnPlay = (Button)findViewById(R.id.SurahPlayButton);    				
			btnPlay.setBackgroundResource(R.drawable.indexsoundhasiconplaying);
			
			currPlayingVerse = currSelectedVerse;				
			moveToAndPlaySelectedVerse(forceBismillah);
			
			if (playingSurah == false) {
				TextView tvTranslation = (TextView)findViewById(R.id.SurahTopTranslator);
				TextView tvRecitation = (TextView)findViewById(R.id.SurahTopReciter);
				
				// Start label animation animation
				ImageView imgArrow = (ImageView)findViewById(R.id.SurahTopBarGreenArrow);
				// Translator and reciter labels slide 30 px down and fade out, the arrow spins
				// once while moving 65 px left, and the repeat bubbles slide 65 px down into
				// place; fillAfter keeps each view at its end state until stopPlayback runs the
				// reverse.
				AnimationSet rootSet = new AnimationSet(true);
				rootSet.setFillAfter(true);				
				rootSet.setInterpolator(new AccelerateInterpolator());
                TranslateAnimation trans1 = new TranslateAnimation(
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 30.0f);
                trans1.setStartOffset(0);
                trans1.setDuration(300);
                trans1.setFillAfter(true);
                rootSet.addAnimation(trans1);
                
                AlphaAnimation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
				fadeAnim.setStartOffset(0);
				fadeAnim.setDuration(300);
				fadeAnim.setFillAfter(true);
				rootSet.addAnimation(fadeAnim);
				
				tvTranslation.startAnimation(rootSet);
				tvRecitation.setAnimation(rootSet);
								
				AnimationSet rootSet3 = new AnimationSet(true);
				rootSet3.setFillAfter(true);				
				rootSet3.setInterpolator(new AccelerateInterpolator());
				
				RotateAnimation rotateAnim = new RotateAnimation(0.0f, -360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnim.setStartOffset(0);
                rotateAnim.setDuration(300);
                rotateAnim.setFillAfter(true);
                rootSet3.addAnimation(rotateAnim);
                
                TranslateAnimation trans3 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -65.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				
				trans3.setStartOffset(0);
				trans3.setDuration(300);
				trans3.setFillAfter(true);
				rootSet3.addAnimation(trans3);
								
				imgArrow.startAnimation(rootSet3);
				
                // Slide in the repeat bubbles
				LinearLayout btnSurahRepeat = (LinearLayout)findViewById(R.id.RepeatBubbleLayout);				
				// Enabled and brought in front of the top bar so the bubbles receive taps while
				// playing.
				btnSurahRepeat.setEnabled(true);
				btnSurahRepeat.bringToFront();
				
				AnimationSet rootSet2 = new AnimationSet(true);
				rootSet2.setFillAfter(true);				
				rootSet2.setInterpolator(new AccelerateInterpolator());
				
                TranslateAnimation trans2 = new TranslateAnimation(
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, -65.0f, Animation.ABSOLUTE, 0.0f);
                trans2.setStartOffset(0);
                trans2.setDuration(300);
                trans2.setFillAfter(true);
                rootSet2.addAnimation(trans2);
                
                AlphaAnimation fadeAnim2 = new AlphaAnimation(0.0f, 1.0f);
                fadeAnim2.setStartOffset(0);
                fadeAnim2.setDuration(250);
                fadeAnim2.setFillAfter(true);
				rootSet2.addAnimation(fadeAnim2);
				
				btnSurahRepeat.setVisibility(View.VISIBLE);
				btnSurahRepeat.startAnimation(rootSet2);
								
				Button topBar = (Button)findViewById(R.id.SurahTopOptionsBar);
				// While playing, the options bar and both surah buttons ignore taps; stopPlayback
				// enables them again.
				topBar.setEnabled(false);
				
				Button btnTopRight = (Button)findViewById(R.id.SurahTopRightButton);
				Button btnTopLeft = (Button)findViewById(R.id.SurahTopLeftButton);
				
				btnTopLeft.setEnabled(false);
				btnTopRight.setEnabled(false);	
			}
			
			playingSurah = true;					
		}
	}
	
	/**
	 * Loads and starts the audio file for currPlayingVerse, scrolling to and selecting that verse
	 * so currSelectedVerse stays in step with the audio.
	 */
	private void moveToAndPlaySelectedVerse(boolean forceBismillah) {
		
		// Playing from verse 0 with the bismillah row selected is treated as a request for the
		// bismillah.
		if ((forceBismillah == false) && (currPlayingVerse == 0) && (currSelectedVerse == 0)) {
			forceBismillah = true;
		}
		
		// NOTE: ListView row counts start at 0, TextListView (or any ListView with headers)
		// row counts start at 1.
		int rowToSelect = currPlayingVerse;
		if ((currSurah == 1) || (currSurah == 9)) {
			// Since the list has no bismillah, then the selection should 1 above
			rowToSelect--;
		}
		
		// Non-positive verses are raised to 1 so playback always starts at a real verse.
		if (currPlayingVerse <= 0) {
			currPlayingVerse = 1;
			rowToSelect = currPlayingVerse;
			if ((currSurah == 1) || (currSurah == 9)) {
				// Since the list has no bismillah, then the selection should 1 above
				rowToSelect--;
			}				
		}
		
		currSelectedVerse = currPlayingVerse;
		scrollListToVerse(currPlayingVerse);
		
		// File index: in surahs 1 and 9 it is the verse minus one. Elsewhere a forced bismillah at
		// verse 1 plays index 0 and sets the current verse to 0, so when it completes the listener
		// advances to verse 1. Example: surah 2, verse 1, forced plays 002000.dat, then verse 1
		// follows.
		int actualVerseToPlay = currPlayingVerse;
		if ((currSurah == 1) || (currSurah == 9)) {
			actualVerseToPlay=actualVerseToPlay-1;
		}
		else if (forceBismillah && currPlayingVerse == 1) {	
			actualVerseToPlay = actualVerseToPlay-1;
			currPlayingVerse = 0;
			currSelectedVerse = 0;
			lstView.setSelection(0);
			lstView.invalidateViews();
		}
				
		File sdcard = Environment.getExternalStorageDirectory();			
		
		// Path is audio/<reciter>/<surah>/ under the external storage folder, then the three-digit
		// surah and three-digit index; reciter 0, surah 2, index 5 gives audio/0/2/002005.dat.
		File mp3File = new File(sdcard.getPath()+"/iQuran/audio/" + currReciter + "/" + currSurah + "/" + ChapterHelper.getThreeDigitNumberFromInt(currSurah) + ChapterHelper.getThreeDigitNumberFromInt(actualVerseToPlay) + ".dat");
		String audioPath = mp3File.getPath();		
		
		// The completion listener is attached once, when the player is created; stopPlayback nulls
		// the player, so the next call builds and wires a new one.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnCompletionListener(playbackCompleteListener);
		}
		
		try	{
			if (mMediaPlayer.isPlaying()) {
				try	{
					mMediaPlayer.stop();
				} catch(Exception e) {
					
				}
			}
		} catch(Exception e) {
			
		}
		
		// reset returns the player to idle so a new source can follow an old one, and prepare
		// loads synchronously. A missing or unreadable file is only logged, leaving playback
		// silent.
		try {			
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(audioPath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Stops and releases the player and resets the play icon to match whether audio is installed.
	 * If playback had been running, it also reverses the top-bar animations and re-enables
	 * navigation; with a null player and playingSurah false those parts are skipped, which
	 * setupSurah and onDestroy rely on.
	 */
	private void stopPlayback() {
		Button btnPlay = (Button)findViewById(R.id.SurahPlayButton);   
		boolean isAudioInstalled = AudioHelper.isChapterAudioInstalled(currReciter, currSurah);
		if (isAudioInstalled)
			btnPlay.setBackgroundResource(R.drawable.indexsoundhasicon);
		else
			btnPlay.setBackgroundResource(R.drawable.indexsoundicon);
		
		try	{
			if (mMediaPlayer != null)
			{
				try	{
					mMediaPlayer.stop();
				} catch(Exception e) {
					
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} catch(Exception e) {
			
		}
		
		// Redraws rows so the playing-verse tint is recomputed.
		ListView lstView = (ListView)findViewById(R.id.SurahList);       
        lstView.invalidateViews();
        
        if (playingSurah)
		{
			// Start label animation animation
			TextView tvTranslation = (TextView)findViewById(R.id.SurahTopTranslator);
			TextView tvRecitation = (TextView)findViewById(R.id.SurahTopReciter);
			ImageView imgArrow = (ImageView)findViewById(R.id.SurahTopBarGreenArrow);   	   			
			
			AnimationSet rootSet2 = new AnimationSet(true);
			rootSet2.setFillAfter(true);				
			rootSet2.setInterpolator(new AccelerateInterpolator());
				
            TranslateAnimation trans2 = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -66.0f);
            trans2.setStartOffset(0);
            trans2.setDuration(300);
            trans2.setFillAfter(true);
            rootSet2.addAnimation(trans2);
            
            AlphaAnimation fadeAnim2 = new AlphaAnimation(1.0f, 0.0f);
    		fadeAnim2.setStartOffset(0);
    		fadeAnim2.setDuration(300);
    		fadeAnim2.setFillAfter(true);
    		rootSet2.addAnimation(fadeAnim2);
    		
    		LinearLayout btnSurahRepeat = (LinearLayout)findViewById(R.id.RepeatBubbleLayout);    		
    		
    		btnSurahRepeat.setFocusable(false);
    		// The listener hides and disables the bubble layout when this slide-out ends.
    		rootSet2.setAnimationListener(animListener);    		
			btnSurahRepeat.startAnimation(rootSet2);
			
			
			AnimationSet rootSet = new AnimationSet(true);
			rootSet.setFillAfter(true);				
			rootSet.setInterpolator(new AccelerateInterpolator());
			
            TranslateAnimation trans1 = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 30.0f, Animation.ABSOLUTE, 0.0f);
            trans1.setStartOffset(0);
            trans1.setDuration(300);
            trans1.setFillAfter(true);
            rootSet.addAnimation(trans1);
            
            AlphaAnimation fadeAnim = new AlphaAnimation(0.0f, 1.0f);
    		fadeAnim.setStartOffset(0);
    		fadeAnim.setDuration(300);
    		fadeAnim.setFillAfter(true);
    		rootSet.addAnimation(fadeAnim);			
			
    		tvTranslation.startAnimation(rootSet);
    		tvRecitation.setAnimation(rootSet);
             
			AnimationSet rootSet3 = new AnimationSet(true);
			rootSet3.setFillAfter(true);			
			rootSet3.setInterpolator(new AccelerateInterpolator());
			
			RotateAnimation rotateAnim = new RotateAnimation(-360.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setStartOffset(0);
            rotateAnim.setDuration(300);
            rotateAnim.setFillAfter(true);
            rootSet3.addAnimation(rotateAnim);
            
            TranslateAnimation trans3 = new TranslateAnimation(Animation.ABSOLUTE, -65.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			
			trans3.setStartOffset(0);
			trans3.setDuration(300);
			trans3.setFillAfter(true);
			rootSet3.addAnimation(trans3);
							
			imgArrow.startAnimation(rootSet3);	
			
			Button topBar = (Button)findViewById(R.id.SurahTopOptionsBar);
			topBar.setEnabled(true);
			
			Button btnTopRight = (Button)findViewById(R.id.SurahTopRightButton);
			Button btnTopLeft = (Button)findViewById(R.id.SurahTopLeftButton);
			
			btnTopLeft.setEnabled(true);
			btnTopRight.setEnabled(true);    
			
		}
		playingSurah = false;
	}
	
	/**
	 * Fades the overlay in over 250 ms and pulses the arrows between transparent and opaque every
	 * 500 ms until hideFastScrollView clears them.
	 */
	private void showFastScrollView() {
		// Fade in the fast scroll layout
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setStartOffset(0);
		anim.setDuration(250);
		anim.setFillAfter(true);

		AlphaAnimation animArrows = new AlphaAnimation(0.0f, 1.0f);
		animArrows.setStartOffset(0);
		animArrows.setDuration(500);
		animArrows.setFillAfter(false);
		animArrows.setRepeatCount(Animation.INFINITE);
		animArrows.setRepeatMode(Animation.REVERSE);
		
		FrameLayout fastScrollLayout = (FrameLayout)findViewById(R.id.FastScrollLayout);
		fastScrollLayout.setVisibility(View.VISIBLE);
		fastScrollLayout.startAnimation(anim);
		
		ImageView fastScrollArrows = (ImageView)findViewById(R.id.FastScrollArrows);
		fastScrollArrows.startAnimation(animArrows);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();        
	}
	
	/**
	 * Saves pending bookmarks, releases the download wake lock and cancels a running download, so
	 * leaving the screen abandons the download and onCancelled removes its partial archive.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
	    if (bookmarksHaveChanged) {
			SurahVerseHelper.saveBookmarkList(currSurah, arrBookmarkList);
			bookmarksHaveChanged = false;
		}
	    
	    try	{
    		if (currentWakeLock != null && currentWakeLock.isHeld())
    			currentWakeLock.release();    		
    	} catch (Exception e) {}
	    
	    try {			
    		if ((backgroundThread != null) && (backgroundThread.isCancelled() == false) && (backgroundThread.getStatus() != AsyncTask.Status.FINISHED)) {
    			backgroundThread.cancel(true);
    		}				
    	} catch (Exception e) {}
		
	    // Clears the shared download flags so the next download starts without stale state.
	    stopDownloadingSurah = false;        			
		couldNotConnect = false;		
		couldNotSave = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences settings = getSharedPreferences(ChapterHelper.getPrefsName(), 0);
		SharedPreferences.Editor editor = settings.edit();
		// Stores the position that onCreate falls back to when the intent has no usable surah and
		// verse.
		editor.putInt("currSurah", currSurah);
		editor.putInt("currSelectedVerse", currSelectedVerse);
		
		// Save its defaults
		editor.commit();
		
		if (bookmarksHaveChanged) {
			SurahVerseHelper.saveBookmarkList(currSurah, arrBookmarkList);
			bookmarksHaveChanged = false;
		}
				
		try	{
    		if (currentWakeLock != null && currentWakeLock.isHeld())
    			currentWakeLock.release();    		
    	} catch (Exception e) {}
		
		try {			
    		if ((backgroundThread != null) && (backgroundThread.isCancelled() == false) && (backgroundThread.getStatus() != AsyncTask.Status.FINISHED)) {
    			backgroundThread.cancel(true);
    		}				
    	} catch (Exception e) {}
		
		stopDownloadingSurah = false;        			
		couldNotConnect = false;		
		couldNotSave = false;
	}
	
	/**
	 * Repeats the saving and cancelling of onPause and onStop, then stops playback, which releases
	 * the media player, and recycles the cached bitmaps.
	 */
	@Override
	protected void onDestroy()
    {
        super.onDestroy();
        
        if (bookmarksHaveChanged) {
			SurahVerseHelper.saveBookmarkList(currSurah, arrBookmarkList);
			bookmarksHaveChanged = false;
		}
        
        stopPlayback();
        
        try	{
    		if (currentWakeLock != null && currentWakeLock.isHeld())
    			currentWakeLock.release();    		
    	} catch (Exception e) {}
        
        currentWakeLock =  null;
        powerManager = null;
        arrTranslation = null;
        lstView = null;
        
        for (int i=0; i<15; i++) {
			if (arrArabicCache[i] != null)
			{
				arrArabicCache[i].recycle();
            	arrArabicCache[i] = null;
			}
		}
        
        try	{
    		if (currentWakeLock != null && currentWakeLock.isHeld())
    			currentWakeLock.release();    		
    	} catch (Exception e) {}
        
        try {			
    		if ((backgroundThread != null) && (backgroundThread.isCancelled() == false) && (backgroundThread.getStatus() != AsyncTask.Status.FINISHED)) {
    			backgroundThread.cancel(true);
    		}				
    	} catch (Exception ex) {}
		
		stopDownloadingSurah = false;        			
		couldNotConnect = false;		
		couldNotSave = false;
		
		System.gc();
    }
		
	/**
	 * An uninstalled translation is not applied yet: a download starts with downloadingTranslation
	 * set, and doneDownloadingSurah calls this method again with the same number once installed.
	 * Installed translations and translator 0 apply at once, are saved to preferences, shown in
	 * the top label and redrawn. Choosing the current translator does nothing.
	 */
	private void changeTranslator(int translatorPosition) {
		if (translatorPosition != currTranslation) {			
			if (translatorPosition != 0) {
				if (SurahVerseHelper.isTranslationInstalled(translatorPosition, currSurah) == false) {
					
					// Must be set before downloadSurahDataInBG: it skips the daily audio limit for
					// translations and selects the translation folder and mirrors.
					downloadingTranslation = true;
					downloadSurahDataInBG(translatorPosition);
				}
				else {				
					currTranslation = translatorPosition;
					
					SharedPreferences settings = getSharedPreferences(ChapterHelper.getPrefsName(), 0);
		    		SharedPreferences.Editor editor = settings.edit();			
		    		editor.putInt("currTranslation", currTranslation);
		  	      
		    		// Save its defaults
		    		editor.commit();
		    		
		    		arrTranslation = SurahVerseHelper.getTranslationForChapterAndTranslator(currSurah, translatorPosition, this);
		    		
		    		TextView transTextView = (TextView)findViewById(R.id.SurahTopTranslator);
					transTextView.setText(getResources().getString(ChapterHelper.getTranslationNameForNumber(translatorPosition)));

		    		ListView lstView = (ListView) findViewById(R.id.SurahList);    	
		    		lstView.invalidateViews();
				}
			}
			else {
				currTranslation = translatorPosition;
					
				SharedPreferences settings = getSharedPreferences(ChapterHelper.getPrefsName(), 0);
	    		SharedPreferences.Editor editor = settings.edit();			
	    		editor.putInt("currTranslation", translatorPosition);
	  	      
	    		// Save its defaults
	    		editor.commit();
	    		
	    		TextView transTextView = (TextView)findViewById(R.id.SurahTopTranslator);
				transTextView.setText(getResources().getString(ChapterHelper.getTranslationNameForNumber(translatorPosition)));

	    		ListView lstView = (ListView) findViewById(R.id.SurahList);    	
	    		lstView.invalidateViews();
			}
		}		
	}
	
	/**
	 * Stops playback first, since the loaded files belong to the old reciter, then saves the
	 * choice and updates the play icon for the new reciter's audio.
	 */
	private void changeReciter(int reciterPosition) {
		if (reciterPosition != currReciter) {			
			stopPlayback();			
			
			currReciter = reciterPosition;				
				
			SharedPreferences settings = getSharedPreferences(ChapterHelper.getPrefsName(), 0);
    		SharedPreferences.Editor editor = settings.edit();			
    		editor.putInt("currReciter", currReciter);
  	      
    		// Save its defaults
    		editor.commit();
    		    		
    		TextView reciterTextView = (TextView)findViewById(R.id.SurahTopReciter);
			reciterTextView.setText(getResources().getString(ChapterHelper.getReciterShortNameFromNumber(reciterPosition)));
    		
    		Button btnPlay = (Button)findViewById(R.id.SurahPlayButton);    		
    		
    		boolean isAudioInstalled = AudioHelper.isChapterAudioInstalled(currReciter, currSurah);
    		
    		if (isAudioInstalled)
    			btnPlay.setBackgroundResource(R.drawable.indexsoundhasicon);
    		else
    			btnPlay.setBackgroundResource(R.drawable.indexsoundicon);   			
		}		
	}
	
	/**
	 * Fades the overlay out while leaving it visible; fillAfter keeps it transparent until
	 * showFastScrollView fades it in again.
	 */
	private void hideFastScrollView() {
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setStartOffset(0);
		anim.setDuration(250);
		anim.setFillAfter(true);
		
		FrameLayout fastScrollLayout = (FrameLayout)findViewById(R.id.FastScrollLayout);
		fastScrollLayout.startAnimation(anim);
		
		ImageView fastScrollArrows = (ImageView)findViewById(R.id.FastScrollArrows);
		fastScrollArrows.clearAnimation();
	}

	/**
	 * Converts a verse to a list position: outside surahs 1 and 9 row 0 is the bismillah, so verse
	 * n is row n; in surahs 1 and 9 there is no such row, so verse n is row n - 1. It also selects
	 * the verse and redraws rows so the highlight moves.
	 */
	private void scrollListToVerse(int verse) {
		ListView lstView = (ListView)findViewById(R.id.SurahList);
		// NOTE: ListView row counts start at 0, TextListView (or any ListView with headers)
		// row counts start at 1.
    	
    	int rowToSelect = verse;
    	if ((currSurah == 1) || (currSurah == 9)) {
			// Since the list has no bismillah, then the selection should 1 above
    		rowToSelect--;
		}    	
    			
		currSelectedVerse = verse;     		

		lstView.invalidateViews();
		lstView.setSelection(rowToSelect);
	}
	
	/**
	 * Toggles a bookmark on verse. Removing always succeeds. Before adding, pending edits are
	 * saved so getTotalBookmarksCount includes them; with 5 or more bookmarks across all surahs
	 * the limit dialog appears and nothing is added. Changes stay in memory until the next save
	 * point.
	 */
	final void setOrUnsetBookmarkOnVerse(final int verse) {		
		// Integer objects make contains and remove match by value; remove with a plain int would
		// remove by index.
		if (arrBookmarkList.contains(new Integer(verse))) {
        	arrBookmarkList.remove(new Integer(verse));
        	bookmarksHaveChanged = true;
		}
		else {
			if (bookmarksHaveChanged) {
				SurahVerseHelper.saveBookmarkList(currSurah, arrBookmarkList);
				bookmarksHaveChanged = false;
			}
			
			int bookmarkLimit = 5;
			
			if (SurahVerseHelper.getTotalBookmarksCount() >= bookmarkLimit) {
				showDialog(ID_DIALOG_MOREBOOKMARKS_IN_PRO);
				return;
			}
			
        	arrBookmarkList.add(new Integer(verse));
        	bookmarksHaveChanged = true;
		}
	}

	
	/**
	 * iChapter is a surah number for audio or a translator number when downloadingTranslation is
	 * set. The method checks storage, enforces the daily audio limit, takes a screen-dim wake
	 * lock, shows the progress dialog and starts DownloadSurahTask.
	 */
	void downloadSurahDataInBG(int iChapter) {	
		stopDownloadingSurah = false;
		mProgress = 0;
    	
		// Check SD card
        String state = Environment.getExternalStorageState();		

    	if (Environment.MEDIA_REMOVED.equals(state) || 
    		Environment.MEDIA_BAD_REMOVAL.equals(state) || 
    		Environment.MEDIA_UNMOUNTABLE.equals(state) ||
    		Environment.MEDIA_UNMOUNTED.equals(state)) {
        	showDialog(ID_DIALOG_NO_SD_CARD);
       		return;
        }		
        
        // Can we do it today?    					
    	boolean canDownloadToday = true;	
    	
        // Only audio downloads are limited: when the stored date is not today it is stamped with
        // today and the count zeroed, and a count of 30 blocks further downloads. The count itself
        // rises in doneDownloadingSurah, after a successful download only.
        if (downloadingTranslation == false) {
        			
        	Calendar dateNow = Calendar.getInstance();
        	if (dateNow != null) {			        
        		SharedPreferences settings = getSharedPreferences(ChapterHelper.getPrefsName(), 0);
        		SharedPreferences.Editor editor = settings.edit();
        		
            	int todayYear = dateNow.get(Calendar.YEAR);
            	// Calendar months are zero-based, so one is added to store 1 to 12.
            	int todayMonth = dateNow.get(Calendar.MONTH) + 1;
            	int todayDay = dateNow.get(Calendar.DAY_OF_MONTH);
            	
            	int lastDownloadDay = settings.getInt("LastDownloadDay", -1);
            	int lastDownloadMonth = settings.getInt("LastDownloadMonth", -1);
            	int lastDownloadYear = settings.getInt("LastDownloadYear", -1);
            	
            	if ((todayDay < lastDownloadDay) && (lastDownloadMonth == todayMonth) && (lastDownloadYear == todayYear))
            		canDownloadToday = false;
            	else
	            	if ((lastDownloadDay == -1) || (lastDownloadMonth == -1) || (lastDownloadYear == -1) || (todayDay > lastDownloadDay) || (lastDownloadMonth != todayMonth) || (lastDownloadYear != todayYear)) {
		            	editor.putInt("LastDownloadDay", todayDay);
		            	editor.putInt("LastDownloadMonth", todayMonth);
		            	editor.putInt("LastDownloadYear", todayYear);
		            	editor.putInt("LastDownloadCount", 0);
					}
	            	
	            	int lastDownloadCount = settings.getInt("LastDownloadCount", 0);
	            	
		        	if (lastDownloadCount >= 30) {
		        		canDownloadToday = false;
		        	}
            	
        		editor.commit();
        	}	
        }
    	
    	if (canDownloadToday == false) {
    		showDialog(ID_DIALOG_DOWNLOAD_LIMIT);
    		return;
    	}
        
    	// Any held lock is released first so only one lock covers this download;
    	// doneDownloadingSurah and the lifecycle methods release it again.
    	try	{
    		if (currentWakeLock != null && currentWakeLock.isHeld())
    			currentWakeLock.release();    		
    	} catch (Exception e) {}
    	
    	try	{
    		if (currentWakeLock == null || (currentWakeLock.isHeld() == false)) {
    			currentWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,"DownloadingSurahAudio");
    			currentWakeLock.acquire();
    		}
    	} catch (Exception e) {}
    	
        surahToDownload = iChapter;
		stopDownloadingSurah = false;
		mProgress = 0;
        // showDialog builds the dialog through onCreateDialog on first use, so mProgressDialog is
        // set before the lines below touch it.
        showDialog(ID_DIALOG_SURAH_AUDIO_DOWNLOAD);
        
        mProgress = 0;
        mProgressDialog.setProgress(0);
        // The task is kept in backgroundThread so it can be cancelled later.
        backgroundThread = new DownloadSurahTask().execute();
    }
	
	/**
	 * Downloads one tar.gz archive to external storage, reports percentage progress, unpacks it
	 * next to itself and deletes it. It reads the activity's surahToDownload, currReciter and
	 * downloadingTranslation while running and reports failure only through couldNotConnect and
	 * couldNotSave, never through its result.
	 */
	private class DownloadSurahTask extends AsyncTask {
		/**
		 * Set by onCancelled; the read loop stops at its next chunk when it sees it.
		 */
		boolean justCancelTheTask = false;
		InputStream inStream = null;
		
		@Override
		protected Object doInBackground(Object... arg0) {
			try {				
				File sdcard = Environment.getExternalStorageDirectory();			
				File destinationDir;	
				
				// Translations unpack into a shared translation folder, audio into
				// audio/<reciter>/<surah>; in both cases the archive is named after
				// surahToDownload.
				if (downloadingTranslation)
					destinationDir = new File(sdcard.getPath()+"/iQuran/trans");
				else
					destinationDir = new File(sdcard.getPath()+"/iQuran/audio/" + currReciter + "/" + surahToDownload);
				
				File destination = new File(destinationDir.getPath() + "/" + surahToDownload + ".tar.gz");
								
				URL urlToFile = null;
				
				// Create the directory first
				boolean sdCardWritable = false;

				// An existing folder or a successful mkdirs counts as writable; otherwise
				// couldNotSave is set and the thrown exception ends the task.
				if (destinationDir.exists() == true) {
					sdCardWritable = true;
				}
				else if (destinationDir.mkdirs()) {
					sdCardWritable = true;
				}								
	    		
	    		if (sdCardWritable == false) {
	    			couldNotSave = true;
	    			throw new IOException(getResources().getString(R.string.nodirectory));
	    		}
	    		
	    		// Picks one of four mirrors with equal chance: 0 keeps the default and 1 to 3
	    		// select the others. Translations are fetched as <mirror><translator>.tar.gz,
	    		// audio as <mirror><reciter>/<three-digit surah>.tar.gz, e.g. 0/002.tar.gz for
	    		// reciter 0, surah 2.
	    		Random random = new Random();
	    		int randint = random.nextInt(4);
	    		
	    		String mirrorAddress;
	    		    		
	    		if (downloadingTranslation)
	    			mirrorAddress = getResources().getString(R.string.translation_iphonequran);
	    		else
	    			mirrorAddress = getResources().getString(R.string.audiodata_iphonequran);
        		
	    		if (randint == 1) {
	    			if (downloadingTranslation)
	    				mirrorAddress = getResources().getString(R.string.translation_guidedfiles);
	    			else
	    				mirrorAddress = getResources().getString(R.string.audiodata_guidedfiles);
	    		}
	    		else if (randint == 2) {
	    			if (downloadingTranslation)
	    				mirrorAddress = getResources().getString(R.string.translation_guidedwayscouk);
	    			else
	    				mirrorAddress = getResources().getString(R.string.audiodata_guidedwayscouk);
	    		}
	    		else if (randint == 3) {
	    			if (downloadingTranslation)
	    				mirrorAddress = getResources().getString(R.string.translation_islamicsoftwares);
	    			else
	    				mirrorAddress = getResources().getString(R.string.audiodata_islamicsoftwares);
	    		}
	    		
	    		// Connect to the mirror online
        		if (downloadingTranslation)
        			urlToFile = new URL(mirrorAddress + surahToDownload + ".tar.gz");
        		else
        			urlToFile = new URL(mirrorAddress + currReciter + "/" + ChapterHelper.getThreeDigitNumberFromInt(surahToDownload) + ".tar.gz");
	    			        
                URLConnection urlConn = urlToFile.openConnection();                

                // Anything that is not a gzip archive with a positive length counts as a
                // connection failure; the length is also needed for the progress percentage and
                // the completeness check.
                String contentType = urlConn.getContentType();
    			int contentLength = urlConn.getContentLength();
    			
    			
    			// Only accept a gzip archive of known size
    			if (contentType.startsWith("application/x-gzip") == false || contentLength <= 0) {
    				couldNotConnect = true;
    				throw new IOException("File is NOT binary: " + urlToFile.toString());
    			}   			
       			
            	FileOutputStream writer = new FileOutputStream(destination);			
            			
            	InputStream inStream = urlConn.getInputStream();
            	byte[] buffer = new byte[1024];
    			int totalRead = 0;
    			
    			int lastProgress = -1;
    			
    			// Reads 1 KB chunks until end of stream, polling the stop flags between reading
    			// and writing so a cancel takes effect within one chunk.
    			while (inStream != null) {
    				int count = inStream.read(buffer);
    				if (-1 == count) break;
    				
    				if (justCancelTheTask) {
    					stopDownloadingSurah = true;
    					break;
    				}
    				
    				if (stopDownloadingSurah)
    					break;
    				
    				totalRead += count;
    				writer.write(buffer, 0, count);
    				   				
    				if (stopDownloadingSurah)
    					break;
    				    				
    				// Percentage of contentLength computed in float, so totalRead * 100 cannot
    				// overflow int. Example: 512000 of 1024000 bytes gives 50. publishProgress
    				// fires only when the rounded value changes, so the UI gets at most about 101
    				// updates.
    				mProgress = Math.round((totalRead * 100.0f) / (float)contentLength);

    				if (mProgress != lastProgress) {
		    			publishProgress(new Integer(mProgress));
		    			lastProgress = mProgress;
    				}
    				
    				if (stopDownloadingSurah)
    					break;
    			}
    			writer.close();
                inStream.close();                
                
                // A complete download must have exactly contentLength bytes; a short read without
                // a stop request is reported as a connection failure.
                if ((stopDownloadingSurah == false) && (couldNotConnect || (totalRead != contentLength))) {
                	couldNotConnect = true;
    				throw new IOException("Only read " + totalRead + " bytes; Expected " + contentLength);
    			}
                
                // On success the archive is unpacked into destinationDir and deleted; unpacking
                // errors are swallowed, so doneDownloadingSurah and changeTranslator check whether
                // the files are installed instead of trusting this step.
                if ((stopDownloadingSurah == false) && (couldNotConnect == false) && (couldNotSave == false)) {
                	mProgress = 100;                	
                	
					try {
	        			writer.close();
	        		} catch (Exception e) {
	        			// File could not be closed?
	        		}
	        		
	            	if (inStream != null)
					{
						try	{
							inStream.close();
						} catch(Exception e) {
							
						}
					}           	
	            	
	            	try {
	            		// Untar the file.                		
	            		ChapterHelper.untar(destination.getPath(), destinationDir);	  
	            		destination.delete();
	            		System.gc();	            		
	            	} catch (Exception e) {
	            		
	            	}	 			             	                				
                }    			    		    				    			    		
    				                
                // A stopped download leaves no partial archive behind.
                if (stopDownloadingSurah)
                {
                	if (destination.exists())
                		destination.delete();
                }
            } catch (Exception e) {
            	// Any exception marks couldNotConnect; the result is always 0 and onPostExecute
            	// ignores it.
            	couldNotConnect = true;            	
            }
            
			return 0;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			// Runs on the UI thread with the value from publishProgress; at 100 the message
			// switches to the setting-up text while the archive is unpacked.
			int prog = (Integer)values[0];
			
			if (prog >= 100) {
				mProgressDialog.setProgress(100);
				mProgressDialog.setMessage(getResources().getString(R.string.settingup));
			}
			else
				mProgressDialog.setProgress(prog);			
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread after doInBackground returns, so the outcome flags set there
			// are read in doneDownloadingSurah.
			doneDownloadingSurah();
		}
		
		@Override
		protected void onCancelled() {
			// Called on the UI thread instead of onPostExecute once the task is cancelled. It
			// deletes the partial archive using the same path rules as doInBackground, sets
			// stopDownloadingSurah so doneDownloadingSurah treats the download as abandoned, and
			// closes the dialog through it.
			justCancelTheTask = true;
			
			try	{
				inStream.close();
				inStream = null;
			} catch(Exception e) {
				
			}
			
			try	{
    			File sdcard = Environment.getExternalStorageDirectory();			
    			File destinationDir;	
    				
    			if (downloadingTranslation)
    				destinationDir = new File(sdcard.getPath()+"/iQuran/trans");
    			else
    				destinationDir = new File(sdcard.getPath()+"/iQuran/audio/" + currReciter + "/" + surahToDownload);
    				
    			File destination = new File(destinationDir.getPath() + "/" + surahToDownload + ".tar.gz");

    			if (destination.exists())
                	destination.delete();            		
        	} catch (Exception e) {}
			
			stopDownloadingSurah = true;
			doneDownloadingSurah();
		}
	}
	
	/**
	 * Common end of every download. Releases the wake lock; on success counts an audio download
	 * toward today's limit and either applies the new translation or, if the current surah's audio
	 * is now present, starts playback. Then dismisses the progress dialog, shows the error dialogs
	 * for whichever flags are set, and clears all download state.
	 */
	private void doneDownloadingSurah() {
		
		try	{
    		if (currentWakeLock != null && currentWakeLock.isHeld())
    			currentWakeLock.release();    		
    	} catch (Exception e) {}
		
		if ((stopDownloadingSurah == false) && (couldNotConnect == false) && (couldNotSave == false)) {
			if (downloadingTranslation == false) {		
		    	// Count this audio download towards today's limit
				SharedPreferences settings = getSharedPreferences(ChapterHelper.getPrefsName(), 0);
	    		SharedPreferences.Editor editor = settings.edit();
	    		
            	int lastDownloadCount = settings.getInt("LastDownloadCount", 0);            	
            	editor.putInt("LastDownloadCount", ++lastDownloadCount);
        		
        		editor.commit();
			}
			
			if (downloadingTranslation)
				changeTranslator(surahToDownload);
			else {			
				Button btnPlay = (Button)findViewById(R.id.SurahPlayButton);			
				boolean isAudioInstalled = AudioHelper.isChapterAudioInstalled(currReciter, currSurah);			
				if (isAudioInstalled) {
					btnPlay.setBackgroundResource(R.drawable.indexsoundhasicon);	
					// Verse 1 with forceBismillah plays the bismillah first outside surahs 1 and
					// 9.
					currPlayingVerse = 1;
					currSelectedVerse = 1;
					startPlayback(true);
				}
				else
					btnPlay.setBackgroundResource(R.drawable.indexsoundicon);
			}
		}
		
		if (mProgressDialog != null) {
			mProgress = 0;
			mProgressDialog.setProgress(0);
										
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		
		if (couldNotConnect)
			showDialog(ID_DIALOG_COULD_NOT_CONNECT);
		
		if (couldNotSave)
			showDialog(ID_DIALOG_COULD_NOT_SAVE);	
		
		try	{
    		if (currentWakeLock != null && currentWakeLock.isHeld())
    			currentWakeLock.release();    		
    	} catch (Exception e) {}
		
		// Reset so the next download is for audio unless changeTranslator sets the flag again.
		downloadingTranslation = false;
		stopDownloadingSurah = false;        			
		couldNotConnect = false;		
		couldNotSave = false;
    }
	
	/**
	 * Supplies one row per verse plus, outside surahs 1 and 9, a bismillah row at position 0. It
	 * holds the activity as thisContext and reads its surah, translation, selection, bookmark and
	 * playback fields on every getView, so invalidateViews is enough to show their changes.
	 */
	static class SurahListAdapter extends BaseAdapter {
		
		SurahScreen thisContext;
		File sdcard = null;
		private LayoutInflater mInflater;
		
		/**
		 * Moving focus with keys or trackball selects the focused verse, read from the tag getView
		 * stores on each focusable view.
		 */
		private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View view, boolean isFocused) {
				int verseItem = ((Integer)view.getTag()).intValue();
				
				thisContext.currSelectedVerse = verseItem;
				thisContext.lstView.invalidateViews();
			}						
		};
		
		/**
		 * A tap selects the verse and zeroes the repeat counter; during playback it also moves
		 * playback to that verse, forcing the bismillah when that verse is 1 outside surahs 1 and
		 * 9.
		 */
		private OnClickListener verseClickListener = new OnClickListener() {			
			@Override
			public void onClick(View view) {	
				View verse = view;
				if (verse != null) {
					int verseItem = ((Integer)verse.getTag()).intValue();
					thisContext.currSelectedVerse = verseItem;
					thisContext.ayahRepeatCounter = 0;
					thisContext.lstView.invalidateViews();
					
					if (thisContext.playingSurah) {
						thisContext.currPlayingVerse = verseItem;
						thisContext.moveToAndPlaySelectedVerse(true);
					}
				}
			}						
		};
		
		/**
		 * Long press toggles the bookmark on the verse. The listener climbs parents from the
		 * pressed view to the layout whose tag is the verse number, and returns true in every case
		 * so the long press is never also handled as a click.
		 */
		private OnLongClickListener longClickListener = new OnLongClickListener() {			
			@Override
			public boolean onLongClick(View view) {			
				// Get the tag, set or unset bookmark
				LinearLayout topView = (LinearLayout)view.getParent();
				
				if (topView != null) {
					LinearLayout verse = (LinearLayout)topView.getParent();
					if (verse != null) {
						int verseItem = ((Integer)verse.getTag()).intValue();
						// Lets get the position
						thisContext.setOrUnsetBookmarkOnVerse(verseItem);
						thisContext.lstView.invalidateViews();
						return true;
					}
					else {
						view = (View)view.getParent();
						verse = (LinearLayout)view.getParent();
						if (verse != null) {
							int verseItem = ((Integer)verse.getTag()).intValue();
							// Lets get the position
							thisContext.setOrUnsetBookmarkOnVerse(verseItem);
							thisContext.lstView.invalidateViews();
							return true;
						}
					}
				}
				else {
					topView = (LinearLayout)view.getParent().getParent();
					
					if (topView != null) {
						LinearLayout verse = (LinearLayout)topView.getParent();
						if (verse != null) {
							int verseItem = ((Integer)verse.getTag()).intValue();
							// Lets get the position
							thisContext.setOrUnsetBookmarkOnVerse(verseItem);
							thisContext.lstView.invalidateViews();
							return true;
						}
					}
				}
				
		    	return true;
			}					
		};
		
		public SurahListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			thisContext = (SurahScreen)context;
			sdcard = Environment.getExternalStorageDirectory();		
		}
	
		/**
		 * Surahs 1 and 9 have one row per verse; the others add the bismillah row, so a surah with
		 * 7 verses gives 8 rows there.
		 */
		public int getCount() {
			if ((thisContext.currSurah == 1) || (thisContext.currSurah == 9))
				return ChapterHelper.getVersesFromNumber(thisContext.currSurah);
			else
				return ChapterHelper.getVersesFromNumber(thisContext.currSurah)+1;								
		}
	
		public Object getItem(int position) {
			return position;
		}
	
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Inflates a row once and caches its views in a ViewHolder; recycled rows keep their
		 * listeners, so every property that varies by row is set again on each call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.surah_verse_row, null);
				holder = new ViewHolder();
				holder.markerLayout = (LinearLayout)convertView.findViewById(R.id.MarkerLayout);
				holder.verseLayout = (LinearLayout)convertView.findViewById(R.id.VerseLayout);
				holder.arabicVerse = (ArabicVerseCanvas)convertView.findViewById(R.id.VerseArabic);
				holder.verseTranslation = (TextView)convertView.findViewById(R.id.VerseTranslation);
				holder.verseTopBorder = convertView.findViewById(R.id.VerseTopBorder);
				holder.verseBottomBorder = convertView.findViewById(R.id.VerseBottomBorder);
				
				holder.ayahImg = (Button)convertView.findViewById(R.id.SurahVerseAyah);
				holder.juzzMarkerImg = (Button)convertView.findViewById(R.id.SurahVerseJuzz);
				holder.hezbMarkerImg = (Button)convertView.findViewById(R.id.SurahVerseHezb);
				holder.sajdaMarkerImg = (ImageView)convertView.findViewById(R.id.SurahVerseSajdah);
				
				holder.verseLayout.setOnFocusChangeListener(focusChangeListener);
				holder.arabicVerse.setOnFocusChangeListener(focusChangeListener);
				holder.verseTranslation.setOnFocusChangeListener(focusChangeListener);				
				
				holder.verseLayout.setOnLongClickListener(longClickListener);
				holder.arabicVerse.setOnLongClickListener(longClickListener);
				holder.verseTranslation.setOnLongClickListener(longClickListener);
				
				holder.verseLayout.setOnClickListener(verseClickListener);
				holder.arabicVerse.setOnClickListener(verseClickListener);
				holder.verseTranslation.setOnClickListener(verseClickListener);							
				
				// The canvas draws from the static surahImageLoader loaded in setupSurah.
				holder.arabicVerse.setSurahObj(surahImageLoader);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Position to verse: in surahs 1 and 9 the verse is position + 1, elsewhere it equals
			// the position, so 0 is the bismillah row.
			int thisVerse = position;			
			if ((thisContext.currSurah == 1) || (thisContext.currSurah == 9))
				thisVerse = position + 1;
			
			// The tag on each touchable view is how the listeners learn which verse was touched.
			holder.verseLayout.setTag(Integer.valueOf(thisVerse));
			holder.markerLayout.setTag(Integer.valueOf(thisVerse));
			holder.verseTranslation.setTag(Integer.valueOf(thisVerse));
			holder.arabicVerse.setTag(Integer.valueOf(thisVerse));		
			
			if (thisContext.currTranslation == 0) {
				holder.verseTranslation.setVisibility(View.GONE);
				holder.arabicVerse.setPadding(2, 20, -2, 14);
			}
			else {
				holder.verseTranslation.setVisibility(View.VISIBLE);
				holder.arabicVerse.setPadding(2, 15, -2, 5);
				
				// Translation line n sits at index n - 1; the bismillah row has none.
				if (thisVerse != 0) {						
					if (thisContext.arrTranslation != null)
						holder.verseTranslation.setText(thisContext.arrTranslation[thisVerse-1]);
				}
			}	    				    		
			
	    	boolean isBismillah = false;
	    	
	    	holder.ayahImg.setVisibility(View.VISIBLE);
	    	
	    	// Bismillah row: translation, ayah number and markers are hidden, and its borders are
	    	// hidden further down.
	    	if ((thisVerse == 0) && ((thisContext.currSurah != 1) && (thisContext.currSurah != 9))) { 
	    		holder.verseTranslation.setVisibility(View.GONE);
	    		if (holder.ayahImg.getVisibility() != View.GONE)
	    			holder.ayahImg.setVisibility(View.GONE);
	    		if (holder.hezbMarkerImg.getVisibility() != View.GONE)
	    			holder.hezbMarkerImg.setVisibility(View.GONE);
	    		if (holder.juzzMarkerImg.getVisibility() != View.GONE)
	    			holder.juzzMarkerImg.setVisibility(View.GONE);
	    		isBismillah = true;
	    	}    	
	    		    	
	    	// The background is decided in order, each step overriding the last: transparent,
	    	// even-verse stripe, selection, bookmark; the green playing tint applies only to rows
	    	// that are not bookmarked.
	    	holder.verseLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
	    	Display display = ((WindowManager)convertView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    		    	
	    	if (isBismillah == false) {
	    		holder.arabicVerse.setVerse(thisVerse, (int)display.getWidth(), false);
	    		
	    		holder.verseTopBorder.setVisibility(View.VISIBLE);
	    		holder.verseBottomBorder.setVisibility(View.VISIBLE);
	    		
				if ((thisContext.currSurah == 1) || (thisContext.currSurah == 9)) { 
					// Shading even verse numbers alternates the rows in both numberings.
					if (thisVerse % 2 == 0) {
						holder.verseLayout.setBackgroundColor(Color.rgb(233, 228, 203));
					}
				}
				else {				
					if ((thisVerse > 0) && (((thisVerse % 2) == 0))) {
						holder.verseLayout.setBackgroundColor(Color.rgb(233, 228, 203));
					}
				}
				
				holder.ayahImg.setText("" + thisVerse);
				
				if (ChapterHelper.isSajda(thisContext.currSurah, thisVerse)) {
					holder.sajdaMarkerImg.setBackgroundResource(R.drawable.sajdah);
					holder.sajdaMarkerImg.setVisibility(View.VISIBLE);
				}
				else
					holder.sajdaMarkerImg.setVisibility(View.GONE);
				
				// A juz start hides the hezb marker, so at most one of the two shows on a row.
				if (ChapterHelper.isJuz(thisContext.currSurah, thisVerse)) {
					
					holder.juzzMarkerImg.setBackgroundResource(R.drawable.juzzbig);
					
	    			holder.juzzMarkerImg.setPadding(1, 20, 0, 0);
					holder.juzzMarkerImg.setVisibility(View.VISIBLE);
					holder.juzzMarkerImg.setText("" + ChapterHelper.juzFrom(thisContext.currSurah, thisVerse));
				}
				else {
					holder.juzzMarkerImg.setVisibility(View.GONE);
					
					if (ChapterHelper.isHizb(thisContext.currSurah, thisVerse) && (isBismillah == false)) {
						int numm = ChapterHelper.hezbFrom(thisContext.currSurah, thisVerse);
			    		// The remainder by 4 picks the quarter drawable, and the label is the hezb
			    		// group number. Example: numm 6 gives remainder 2 and label (6 - 1) / 4 +
			    		// 1 = 2; numm 1 gives remainder 1 and label 1.
			    		int hezbnum = numm % 4;
			    		
			    		if (hezbnum == 0)
			    			holder.hezbMarkerImg.setBackgroundResource(R.drawable.hezb_3_4);
			    		else if (hezbnum == 1)
			    			holder.hezbMarkerImg.setBackgroundResource(R.drawable.hezbbig);
						else if (hezbnum == 2)
			    			holder.hezbMarkerImg.setBackgroundResource(R.drawable.hezb_1_4);
			    		else if (hezbnum == 3)
			    			holder.hezbMarkerImg.setBackgroundResource(R.drawable.hezb_1_2);
			    		
			    		holder.hezbMarkerImg.setPadding(0, 0, 2, 0);
						holder.hezbMarkerImg.setVisibility(View.VISIBLE);
						
						numm--; // Reduce by one.
						if (numm <= 0) 
							numm = 1;
						else
							numm = ((int)(numm / 4.0)) + 1;  
												
						holder.hezbMarkerImg.setText("" + numm);
					}
					else
						holder.hezbMarkerImg.setVisibility(View.GONE);
				}
				
				// The selection tint replaces the stripe but is itself replaced by the bookmark
				// colour.
				if (thisVerse == thisContext.currSelectedVerse) {
					holder.verseLayout.setBackgroundColor(Color.rgb(221, 214, 181));
				}
				
				// Bookmarked verses get a yellow background, the bookmarked ayah badge and darker
				// borders; other rows get the plain badge and borders reset, since recycled rows
				// keep the last values.
				if (thisContext.arrBookmarkList.contains(new Integer(thisVerse))) {
					holder.verseLayout.setBackgroundColor(Color.rgb(255, 216, 36));					
					holder.ayahImg.setBackgroundResource(R.drawable.bookmarkedayah);
					holder.verseTopBorder.setBackgroundColor(Color.rgb(204, 150, 0));
					holder.verseBottomBorder.setBackgroundColor(Color.rgb(204, 150, 0));
										
					if (thisContext.playingSurah && (thisVerse == thisContext.currPlayingVerse)) {
					}					
				}
				else {
					holder.ayahImg.setBackgroundResource(R.drawable.ayah);
					holder.verseTopBorder.setBackgroundColor(Color.rgb(225, 202, 133));
					holder.verseBottomBorder.setBackgroundColor(Color.rgb(225, 202, 133));
					
					if (thisContext.playingSurah && (thisVerse == thisContext.currPlayingVerse)) {					
						holder.verseLayout.setBackgroundColor(Color.rgb(150, 229, 119));
					}
				}								
	    	}
	    	else {
	    		holder.arabicVerse.setVerse(thisVerse, (int)display.getWidth(), false);
	    		
	    		holder.verseTopBorder.setVisibility(View.GONE);
	    		holder.verseBottomBorder.setVisibility(View.GONE);
	    	}
			
			return convertView;
		}
		
		/**
		 * Views found once per inflated row and reused by getView, so binding a recycled row needs
		 * no findViewById calls.
		 */
		static class ViewHolder {
			LinearLayout markerLayout;
			LinearLayout verseLayout;
			ArabicVerseCanvas arabicVerse;
			Button ayahImg;
			Button hezbMarkerImg;
			Button juzzMarkerImg;
			ImageView sajdaMarkerImg;
			TextView verseTranslation;
			View verseTopBorder;
			View verseBottomBorder;
		}
	}
}
