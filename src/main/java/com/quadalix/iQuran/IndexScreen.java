/*
 * Shows three index lists, 114 surahs, 240 hizb quarters and 30 juz, where a tap opens SurahScreen
 * at a surah and verse passed as Intent extras. Surah rows also show a sound icon, filled when
 * that surah's audio is installed, and a bookmark badge. A sound tap with no audio installed goes
 * through downloadSurahQuestion, a choice dialog, downloadSurahDataInBG and DownloadSurahTask, and
 * ends in doneDownloadingSurah, which may start the next missing surah. The UI thread and the
 * background task share a set of boolean flags that record the state of a download; they are reset
 * when a download ends and in the lifecycle callbacks. Touch and click listeners on each row use
 * ignoreClick, bCanClickSurah, bCanClickJuzz and juzzScrolling so that one gesture opens a screen
 * at most once.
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
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.StringTokenizer;

public class IndexScreen extends Activity {
	// Dialog IDs
	private static final int ID_DIALOG_SURAH_DOWNLOAD = 1;
	private static final int ID_DIALOG_COULD_NOT_CONNECT = 2;
	private static final int ID_DIALOG_NO_SD_CARD = 3;
	private static final int ID_DIALOG_ARABIC_QUESTION = 4;
	private static final int ID_DIALOG_NO_SD_CARD_CANNOTLOAD = 5;
	/**
	 * Not static like the other IDs; it is still only compared inside onCreateDialog, so every
	 * dialog ID must only stay distinct from the others.
	 */
	private final int ID_DIALOG_NO_AUDIO = 6;
	private static final int ID_DIALOG_COULD_NOT_SAVE = 7;
	private static final int ID_DIALOG_DOWNLOAD_LIMIT = 8;
	private static final int ID_UPGRADING_DATA = 9;

	/**
	 * Options menu IDs, offset from Menu.FIRST; onOptionsItemSelected switches on exactly these
	 * four.
	 */
	private static final int BOOKMARKS_ID = Menu.FIRST + 1;
	private static final int SETTINGS_ID = Menu.FIRST + 2;
	private static final int ABOUT_ID = Menu.FIRST + 3;
	private static final int QUIT_ID = Menu.FIRST + 4;

	private ListView lstSurah, lstHezb, lstJuzz;
	/**
	 * Maximum of the download progress bar; onProgressUpdate treats any value at or above it as
	 * "archive fully received" and switches the message to the setting-up text.
	 */
	private static final int MAX_PROGRESS = 100;

	private PowerManager powerManager;
	/**
	 * Held for the length of a download so the device does not sleep mid-transfer. It is released
	 * when a single download ends, kept across a chained download-all run, and always released in
	 * onPause, onStop and onDestroy.
	 */
	private PowerManager.WakeLock currentWakeLock;

	/**
	 * Created once per dialog ID by onCreateDialog and reused afterwards; onPrepareDialog resets
	 * the download dialog every time it is shown again.
	 */
	private ProgressDialog mProgressDialog, mUpgradeDialog;
	/**
	 * The running DownloadSurahTask. Every cancel path first checks it is non-null, not already
	 * cancelled and not FINISHED, because cancel is only meaningful on a live task.
	 */
	private AsyncTask backgroundThread;
	private AsyncTask upgradeThread;

	/**
	 * Indexed by surah number minus one (surah 1 is index 0). True means audio for currReciter is
	 * on storage. It is reloaded from AudioHelper on create, restart, resume and after upgrading,
	 * and an entry is set directly after a successful audio download; SurahListAdapter.getView
	 * reads it for the sound icon.
	 */
	private boolean[] arrInstChapsAudio;

	/**
	 * Set by a touch listener whose ACTION_UP has already started SurahScreen, so the click event
	 * that follows the same gesture skips a second launch; every click listener clears it again.
	 */
	boolean ignoreClick;

	boolean downloadingAudio;
	/**
	 * Guard against overlapping downloads: downloadSurahDataInBG returns at once while this is
	 * true.
	 */
	private boolean downloadingFile;
	/**
	 * True when the user chose to download everything; doneDownloadingSurah then keeps the wake
	 * lock, skips opening SurahScreen and queues the next missing surah. Any failure or cancel
	 * clears it, which ends the chain.
	 */
	private boolean downloadingAllSurahData = false;
	/**
	 * 1-based surah number of the current download, read by dialog titles, the task's paths and
	 * URL, and arrInstChapsAudio[surahToDownload - 1].
	 */
	private int surahToDownload = 0;
	/**
	 * Outcome flags written by the background task and the Cancel button, read by
	 * doneDownloadingSurah to decide between success, error dialog and silent stop, then reset to
	 * false at its end.
	 */
	private boolean stopDownloadingSurah = false;
	private boolean couldNotConnect = false;
	private boolean couldNotSave = false;

	/**
	 * When true, surah names are drawn as a background drawable with empty text instead of as
	 * plain text.
	 */
	boolean showArabicSurahLabels;
	/**
	 * bCanClickSurah is cleared when the surah list scrolls and set again on ACTION_DOWN, so a
	 * finger that scrolled the list does not open a surah on ACTION_UP.
	 */
	boolean bCanClickSurah;
	boolean bCanClickJuzz;
	/**
	 * Set when the juz list scrolls; the juz touch listener consumes and clears it on the next
	 * ACTION_UP, which then opens nothing.
	 */
	boolean juzzScrolling;

	/**
	 * Reciter index from preferences; picks the audio folder, the download URL segment and the
	 * installed-audio status array.
	 */
	int currReciter = 0;

	/**
	 * Keyed by surah number 1 to 114. getView treats a list of size 2 as a single bookmark at the
	 * verse in element 1 and a larger list as size minus one bookmarks.
	 */
	private HashMap<Integer, ArrayList<Integer>> mapAllBookmarks;

	/**
	 * Shared by the surah and juz lists; the hezb list never registers it, so its branch below
	 * stays empty.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (view == lstSurah) {
				// lstHezb is still null while onCreate wires up lstSurah, so a scroll callback
				// raised during that setup leaves bCanClickSurah as it is.
				if (lstHezb != null) {
					bCanClickSurah = false;
				}
			} else if (view == lstHezb) {
			} else if (view == lstJuzz) {
				juzzScrolling = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};

	/**
	 * Adapter for the 240 quarter-hizb rows. Each row is a button whose tag is the 1-based quarter
	 * number; ChapterHelper.getSurahVerseForHizb turns it into a "surah:verse" string that the
	 * click listener splits on ':'.
	 */
	static class HezbListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		IndexScreen thisContext;

		private View.OnFocusChangeListener hezbFocusListener = new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				StringTokenizer stTokenizer = new StringTokenizer(
						ChapterHelper.getSurahVerseForHizb(new Integer(v.getTag()
								.toString())), ":");
				new Integer(stTokenizer.nextToken().toString()).intValue();
				// Focus (trackball or keys) shows the same white highlight a touch shows; losing
				// focus restores black.
				if (hasFocus) {
					((Button) v).setTextColor(Color.WHITE);
				} else {
					((Button) v).setTextColor(Color.BLACK);
				}
			}
		};

		/**
		 * Only recolours the button while pressed. Returning false leaves the event unconsumed, so
		 * the button still gets its normal click and hezbButtonListener opens the surah.
		 */
		private View.OnTouchListener touchListner = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Button hizbNumber = (Button) v;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hizbNumber.setTextColor(Color.WHITE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					hizbNumber.setTextColor(Color.BLACK);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					hizbNumber.setTextColor(Color.BLACK);
				}

				return false;
			}
		};

		public HezbListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			thisContext = (IndexScreen) context;
		}

		public int getCount() {
			return 240;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Converts the quarter number in the tag to surah and verse and opens SurahScreen there,
		 * not playing. ignoreClick is cleared on every click, whichever branch ran.
		 */
		private View.OnClickListener hezbButtonListener = new View.OnClickListener() {
			public void onClick(View view) {
				if (!thisContext.ignoreClick) {
					String surahAndVerse = ChapterHelper
							.getSurahVerseForHizb(new Integer(view.getTag().toString()));
					StringTokenizer stTokenizer = new StringTokenizer(surahAndVerse, ":");
					int iSurah = new Integer(stTokenizer.nextToken().toString());
					int iVerse = new Integer(stTokenizer.nextToken().toString());

					thisContext.ignoreClick = true;

					Intent intent = new Intent(view.getContext(), SurahScreen.class);
					intent.putExtra("surah", iSurah);
					intent.putExtra("verse", iVerse);
					intent.putExtra("playing", false);
					view.getContext().startActivity(intent);
				}

				thisContext.ignoreClick = false;
			}
		};

		/**
		 * Rows are recycled: listeners are attached once when a row is inflated and kept in a
		 * ViewHolder, and every per-position property is set again on each call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.index_hezblist_row, null);

				holder = new ViewHolder();
				holder.hezbButton = (Button) convertView
						.findViewById(R.id.IndexHezbButton);
				holder.hezbButton.setOnClickListener(hezbButtonListener);
				holder.hezbButton.setOnTouchListener(touchListner);
				holder.hezbButton.setOnFocusChangeListener(hezbFocusListener);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Quarters come in groups of four. With i = position + 1, i = 1, 5, 9 start a group
			// and show a number: 1/4+1 = 1, 5/4+1 = 2, 9/4+1 = 3.
			int i = position + 1;

			int hezbnum = i / 4;
			hezbnum++;

			if (((i - 1) % 4) == 0) {
				holder.hezbButton.setBackgroundResource(R.drawable.indexhezb_fullparticon);
			} else {
				// Inside a group, i % 4 picks the quarter icon: i = 2 gives 2 (one-quarter icon),
				// i = 3 gives 3 (half icon), i = 4 gives 0 (three-quarter icon); these rows get no
				// number.
				hezbnum = i % 4;

				if (hezbnum == 0) {
					holder.hezbButton.setBackgroundResource(R.drawable.indexhezb_3_4icon);
				} else if (hezbnum == 1) {
				} else if (hezbnum == 2) {
					holder.hezbButton.setBackgroundResource(R.drawable.indexhezb_1_4icon);
				} else if (hezbnum == 3) {
					holder.hezbButton.setBackgroundResource(R.drawable.indexhezb_2_4icon);
				}

				hezbnum = -1;
			}

			// The tag must be refreshed on each bind because a recycled button still carries the
			// quarter of its previous row.
			holder.hezbButton.setTag(i);

			if (hezbnum != -1)
				holder.hezbButton.setText("" + hezbnum);
			else
				holder.hezbButton.setText("");

			StringTokenizer stTokenizer = new StringTokenizer(ChapterHelper.getSurahVerseForHizb(i),
					":");
			new Integer(stTokenizer.nextToken().toString()).intValue();

			// A recycled button may still be white from an earlier press or focus, so the default
			// colour is set again.
			holder.hezbButton.setTextColor(Color.BLACK);

			return convertView;
		}

		static class ViewHolder {
			Button hezbButton;
		}
	}

	/**
	 * Adapter for the 30 juz rows; the number TextView's tag is the 1-based juz, mapped to
	 * "surah:verse" by ChapterHelper.getSurahVerseForJuz.
	 */
	static class JuzzListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		IndexScreen thisContext;
		/**
		 * Set on ACTION_DOWN and required on ACTION_UP, so an UP that arrives without a DOWN on
		 * this label opens nothing.
		 */
		boolean prevLabelWasPressed = false;

		private View.OnFocusChangeListener textfocusListener = new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				TextView juzzNumber = (TextView) v;
				StringTokenizer stTokenizer = new StringTokenizer(
						ChapterHelper.getSurahVerseForJuz(new Integer(juzzNumber.getTag()
								.toString())), ":");
				new Integer(stTokenizer.nextToken().toString()).intValue();
				if (hasFocus) {
					juzzNumber.setTextColor(Color.WHITE);
				} else {
					juzzNumber.setTextColor(Color.BLACK);
				}
			}
		};

		/**
		 * Used when the whole row layout takes focus; it relies on the juz number TextView being
		 * the first child of the row's LinearLayout.
		 */
		private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				LinearLayout listItemJuzzLayout = (LinearLayout) v;
				TextView juzzNumber = (TextView) listItemJuzzLayout.getChildAt(0);

				StringTokenizer stTokenizer = new StringTokenizer(
						ChapterHelper.getSurahVerseForJuz(new Integer(juzzNumber.getTag()
								.toString())), ":");
				new Integer(stTokenizer.nextToken().toString()).intValue();
				if (hasFocus) {
					juzzNumber.setTextColor(Color.WHITE);
				} else {
					juzzNumber.setTextColor(Color.BLACK);
				}
			}
		};

		/**
		 * Opens the juz on ACTION_UP itself and sets ignoreClick so the click listener, which
		 * still fires because false is returned, does not open it twice. The surah and verse are
		 * parsed on every event, before the action is checked.
		 */
		private View.OnTouchListener touchListner = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				TextView juzzNumber = (TextView) v;

				String surahAndVerse = ChapterHelper.getSurahVerseForJuz(new Integer(juzzNumber
						.getTag().toString()));

				StringTokenizer stTokenizer = new StringTokenizer(surahAndVerse, ":");
				int iSurah = new Integer(stTokenizer.nextToken().toString());
				int iVerse = new Integer(stTokenizer.nextToken().toString());

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					juzzNumber.setTextColor(Color.WHITE);
					prevLabelWasPressed = true;
					thisContext.bCanClickJuzz = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The list scrolled during this gesture: only restore the colour and consume
					// the scroll flag, so the next tap behaves normally.
					if (thisContext.juzzScrolling) {
						juzzNumber.setTextColor(Color.BLACK);

						thisContext.juzzScrolling = false;
					} else {
						juzzNumber.setTextColor(Color.BLACK);

						// Example: DOWN on juz 5 sets prevLabelWasPressed and bCanClickJuzz; with
						// no scroll, UP opens SurahScreen at juz 5's surah and verse and leaves
						// ignoreClick set for the click that follows.
						if (prevLabelWasPressed && thisContext.bCanClickJuzz) {
							thisContext.ignoreClick = true;

							Intent intent = new Intent(v.getContext(), SurahScreen.class);
							intent.putExtra("surah", iSurah);
							intent.putExtra("verse", iVerse);
							intent.putExtra("playing", false);
							v.getContext().startActivity(intent);
						}

						prevLabelWasPressed = false;
						// Re-arm for the next gesture whatever happened on this UP.
						thisContext.bCanClickJuzz = true;
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// A cancelled gesture (for example taken over by the list) must not open
					// anything later, so the pressed state is dropped.
					juzzNumber.setTextColor(Color.BLACK);
					thisContext.bCanClickJuzz = true;
					prevLabelWasPressed = false;
				}

				return false;
			}
		};

		public JuzzListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			thisContext = (IndexScreen) context;
		}

		public int getCount() {
			return 30;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Handles clicks that the touch path did not already turn into a launch, such as keyboard
		 * or trackball clicks; after a touch launch ignoreClick is true and this only clears it.
		 */
		private View.OnClickListener juzzClickListener = new View.OnClickListener() {
			public void onClick(View view) {
				if (!thisContext.ignoreClick) {
					String surahAndVerse = ChapterHelper
							.getSurahVerseForJuz(new Integer(view.getTag().toString()));
					StringTokenizer stTokenizer = new StringTokenizer(surahAndVerse, ":");
					int iSurah = new Integer(stTokenizer.nextToken().toString());
					int iVerse = new Integer(stTokenizer.nextToken().toString());

					Intent intent = new Intent(view.getContext(), SurahScreen.class);
					intent.putExtra("surah", iSurah);
					intent.putExtra("verse", iVerse);
					intent.putExtra("playing", false);
					view.getContext().startActivity(intent);
				}

				thisContext.ignoreClick = false;
			}
		};

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.index_juzzlist_row, null);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.text.setOnTouchListener(touchListner);
				holder.text.setOnClickListener(juzzClickListener);
				holder.text.setOnFocusChangeListener(textfocusListener);

				// Highlight the number when the row layout itself gets focus
				// (e.g. trackball navigation).
				final LinearLayout listItemJuzzLayout = (LinearLayout) holder.text
						.getParent();
				listItemJuzzLayout.setOnFocusChangeListener(focusListener);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Tag and text are both the 1-based juz number; the listeners parse the tag, not the
			// text.
			holder.text.setTag(position + 1);
			holder.text.setText("" + (position + 1));

			StringTokenizer stTokenizer = new StringTokenizer(
					ChapterHelper.getSurahVerseForJuz(position + 1), ":");
			new Integer(stTokenizer.nextToken().toString()).intValue();

			holder.text.setTextColor(Color.BLACK);

			return convertView;
		}

		static class ViewHolder {
			TextView text;
		}
	}

	/**
	 * Records the upgrade result in preferences and closes the spinner. UpdatedFilesv13 is written
	 * only while it is still 0, so once a run has stored 1 a later call with false cannot reset
	 * it. Audio status is reloaded afterwards because the files were renamed.
	 */
	private void doneUpgrading(boolean hasDownloadedFiles) {
		final SharedPreferences settings = getSharedPreferences(ChapterHelper.getPrefsName(), 0);
		final SharedPreferences.Editor editor = settings.edit();

		int hasUpgradedData = settings.getInt("UpdatedFilesv13", 0);
		if (hasUpgradedData == 0) {
			if (hasDownloadedFiles) {
				editor.putInt("UpdatedFilesv13", 1);
			} else {
				editor.putInt("UpdatedFilesv13", 0);
			}
		}

		editor.commit();

		if (mUpgradeDialog != null) {
			if (mUpgradeDialog.isShowing()) {
				mUpgradeDialog.dismiss();
			}
		}

		arrInstChapsAudio = AudioHelper.getInstalledChapterAudiosStatus(currReciter);
	}

	/**
	 * Removes old data folders and renames per-verse .mp3 audio files to .dat for reciter folders
	 * 0 to 5 and surahs 1 to 114. Progress values are codes, not percentages: 100 means the pass
	 * completed and 50 is always published last; with the rule in doneUpgrading the trailing false
	 * call leaves a recorded success intact.
	 */
	private class UpgradeTask extends AsyncTask {
		boolean justCancelTheTask = false;

		/**
		 * Depth-first delete: children are removed before their folder, because File.delete fails
		 * on a non-empty directory. It stops at the first child that cannot be deleted and returns
		 * false.
		 */
		private boolean deleteDir(File dir) {
			boolean deletingFiles = true;

			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length && deletingFiles; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						deletingFiles = false;
						return false;
					}
				}

				return dir.delete();
			}

			deletingFiles = dir.delete();
			return deletingFiles;
		}

		@Override
		protected Object doInBackground(Object... urls) {
			try {
				File sdcard = Environment.getExternalStorageDirectory();

				File arabicDir = new File(sdcard.getPath() + "/iQuran/arabic");
				File data10Dir = new File(sdcard.getPath() + "/iQuran/data10");
				File data11Dir = new File(sdcard.getPath() + "/iQuran/data11");
				File data12Dir = new File(sdcard.getPath() + "/iQuran/data12");
				File audioDir = new File(sdcard.getPath() + "/iQuran/audio");

				// Each folder is deleted in its own try block, so a failure on one does not stop
				// removal of the next.
				if (arabicDir.exists()) {
					try {
						deleteDir(arabicDir);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (data10Dir.exists()) {
					// Delete
					try {
						deleteDir(data10Dir);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (data11Dir.exists()) {
					// Delete
					try {
						deleteDir(data11Dir);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (data12Dir.exists()) {
					// Delete
					try {
						deleteDir(data12Dir);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (audioDir.exists()) {
					// justCancelTheTask is checked in both outer loops, so a cancel stops the scan
					// at the next reciter or surah boundary.
					for (int rec = 0; rec < 6 && !justCancelTheTask; rec++) {
						File audioRecitorDir = new File(sdcard.getPath() + "/iQuran/audio/" + rec);

						if (audioRecitorDir.exists()) {
							for (int i = 1; i <= 114 && !justCancelTheTask; i++) {
								File surahDir = new File(sdcard.getPath() + "/iQuran/audio/"
										+ rec + "/" + i);

								if (surahDir.exists()) {
									int chapVerses = ChapterHelper.getVersesFromNumber(i);
									// Runs from verse 0 up to and including the verse count from
									// ChapterHelper, so a file numbered 0 is renamed too. Each
									// file name is the surah's getThreeDigitNumberFromInt string
									// followed by the verse's, and only the extension changes.
									for (int verse = 0; verse <= chapVerses; verse++) {
										File mp3File = new File(sdcard.getPath()
												+ "/iQuran/audio/" + rec + "/" + i + "/"
												+ ChapterHelper.getThreeDigitNumberFromInt(i)
												+ ChapterHelper.getThreeDigitNumberFromInt(verse)
												+ ".mp3");

										if (mp3File.exists()) {
											try {
												mp3File.renameTo(new File(sdcard.getPath()
														+ "/iQuran/audio/" + rec + "/" + i + "/"
														+ ChapterHelper.getThreeDigitNumberFromInt(i)
														+ ChapterHelper.getThreeDigitNumberFromInt(verse)
														+ ".dat"));
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								}
							}
						}
					}
				}

				// publishProgress hands the value to onProgressUpdate on the UI thread, where
				// doneUpgrading is allowed to touch the dialog.
				publishProgress(new Integer(100));

			} catch (Exception ex) {
			}

			publishProgress(new Integer(50));
			return 0;
		}

		/**
		 * Runs on the UI thread and maps the two code values to doneUpgrading(true) or
		 * doneUpgrading(false); other values are ignored.
		 */
		protected void onProgressUpdate(Object... progress) {
			int prog = ((Integer) progress[0]).intValue();
			if (prog == 100) {
				doneUpgrading(true);
			} else if (prog == 50) {
				doneUpgrading(false);
			}
		}

		protected void onPostExecute(Object result) {
		}

		/**
		 * Stops the scan loops through the flag and records the run as not upgraded.
		 */
		@Override
		protected void onCancelled() {
			justCancelTheTask = true;
			doneUpgrading(false);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == ID_DIALOG_SURAH_DOWNLOAD) {
			stopDownloadingSurah = false;
			couldNotConnect = false;
			couldNotSave = false;
			((ProgressDialog) dialog).setProgress(0);
			if (!downloadingAudio) {
				((ProgressDialog) dialog).setTitle(getResources().getString(R.string.downloadchap)
						+ " " + surahToDownload);
			} else {
				((ProgressDialog) dialog).setTitle(getResources().getString(R.string.downloadaudio)
						+ " " + surahToDownload);
			}
		}

		if (id == ID_UPGRADING_DATA) {
			((ProgressDialog) dialog).setTitle(getResources().getString(R.string.updating13title));
			((ProgressDialog) dialog)
					.setMessage(getResources().getString(R.string.updating13));
		}

		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Each case builds its dialog once; the error dialogs only have an OK button with an empty
		// handler, which just closes the dialog.
		if (id == ID_DIALOG_NO_AUDIO) {
			dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.error))
					.setMessage(
							"Audio playback of Surah is currently not available. This will be made available in the next Free update coming very soon.")
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();
		} else if (id == ID_DIALOG_ARABIC_QUESTION) {
			// Item 0 downloads only the chosen surah. Item 1 sets download-all mode, so after this
			// surah doneDownloadingSurah keeps fetching missing surahs instead of opening
			// SurahScreen.
			dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.selectaction))
					.setItems(R.array.select_dialog_arabic_items,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (which == 0) {
										downloadingAllSurahData = false;
										downloadSurahDataInBG(surahToDownload);
									} else if (which == 1) {
										downloadingAllSurahData = true;
										downloadSurahDataInBG(surahToDownload);
									}
								}
							}).create();

		} else if (id == ID_DIALOG_NO_SD_CARD_CANNOTLOAD) {
			dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.error))
					.setMessage(
							getResources().getString(R.string.loadfailed_nosd))
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();
		} else if (id == ID_DIALOG_NO_SD_CARD) {
			dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.error))
					.setMessage(
							getResources().getString(R.string.downloaddata_failed_nosd))
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();
		} else if (id == ID_DIALOG_COULD_NOT_SAVE) {
			dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.error))
					.setMessage(getResources().getString(R.string.writefail_nosd))
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();
		} else if (id == ID_DIALOG_DOWNLOAD_LIMIT) {
			dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.limit_reached))
					.setMessage(getResources().getString(R.string.dailylimit))
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();
		} else if (id == ID_DIALOG_COULD_NOT_CONNECT) {
			dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.error))
					.setMessage(getResources().getString(R.string.could_not_connect))
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();
		} else if (id == ID_DIALOG_SURAH_DOWNLOAD) {
			// The message is fixed when the dialog is first built; later downloads change only the
			// title, in onPrepareDialog.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgress(0);
			if (downloadingAudio) {
				mProgressDialog.setMessage(getResources().getString(R.string.downloading_audio)
						+ " " + surahToDownload);
			} else {
				mProgressDialog.setMessage(getResources().getString(R.string.downloading_chap)
						+ " " + surahToDownload);
			}

			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(MAX_PROGRESS);
			// Not cancelable, so the back key cannot hide it while the task runs; the Cancel
			// button is the only way out.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The flag makes DownloadSurahTask's read loop break at its next
							// chunk, and cancel(true) leads to the task's onCancelled, which
							// deletes the partial archive and calls doneDownloadingSurah.
							stopDownloadingSurah = true;
							((ProgressDialog) dialog)
									.setTitle(getResources().getString(R.string.cancelling));
							try {
								if (backgroundThread != null && !backgroundThread.isCancelled()
										&& backgroundThread.getStatus() != AsyncTask.Status.FINISHED) {
									backgroundThread.cancel(true);
								}
							} catch (Exception ex) {
							}
						}
					});

			dialog = mProgressDialog;
		} else if (id == ID_UPGRADING_DATA) {
			// Spinner shown while UpgradeTask runs; its Stop button cancels upgradeThread, whose
			// onCancelled records the upgrade as not done and closes this dialog.
			mUpgradeDialog = new ProgressDialog(this);
			mUpgradeDialog.setTitle(getResources().getString(R.string.updating13title));
			mUpgradeDialog.setMessage(getResources().getString(R.string.updating13));
			mUpgradeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mUpgradeDialog.setCancelable(false);
			mUpgradeDialog.setButton(getResources().getString(R.string.stop),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							((ProgressDialog) dialog)
									.setTitle(getResources().getString(R.string.cancelling));
							try {
								if (upgradeThread != null && !upgradeThread.isCancelled()
										&& upgradeThread.getStatus() != AsyncTask.Status.FINISHED) {
									upgradeThread.cancel(true);
								}
							} catch (Exception ex) {
							}
						}
					});

			dialog = mUpgradeDialog;
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and requestWindowFeature must be set before setContentView; the platform
		// rejects requestWindowFeature once content has been added.
		if (ChapterHelper.IsLowDensity) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.indexscreen);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// Preferences are read before the adapters are attached, since getView reads currReciter,
		// showArabicSurahLabels and arrInstChapsAudio.
		final SharedPreferences settings = getSharedPreferences(ChapterHelper.getPrefsName(), 0);
		currReciter = settings.getInt("currReciter", 0);
		showArabicSurahLabels = settings.getBoolean("showArabicSurahLabels", false);

		arrInstChapsAudio = AudioHelper.getInstalledChapterAudiosStatus(currReciter);

		lstSurah = (ListView) findViewById(R.id.SurahList);
		lstSurah.setDividerHeight(0);
		lstSurah.setAdapter(new SurahListAdapter(this));
		lstSurah.setItemsCanFocus(true);
		// Only the surah and juz lists get the scroll listener; hezb taps rely on the normal click
		// alone.
		lstSurah.setOnScrollListener(onScrollListener);

		lstHezb = (ListView) findViewById(R.id.HezbList);
		lstHezb.setDividerHeight(0);
		lstHezb.setAdapter(new HezbListAdapter(this));
		lstHezb.setItemsCanFocus(true);

		lstJuzz = (ListView) findViewById(R.id.JuzzList);
		lstJuzz.setDividerHeight(0);
		lstJuzz.setAdapter(new JuzzListAdapter(this));
		lstJuzz.setItemsCanFocus(true);
		lstJuzz.setOnScrollListener(onScrollListener);

		// getView dereferences the list for every surah, so the map must be loaded before the
		// lists first lay out their rows.
		mapAllBookmarks = SurahVerseHelper.getAllBookmarks(false);

		bCanClickSurah = true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, BOOKMARKS_ID, 0, getResources().getString(R.string.menu_bookmarks));
		menu.add(0, SETTINGS_ID, 1, getResources().getString(R.string.menu_settings));
		menu.add(0, ABOUT_ID, 2, getResources().getString(R.string.menu_about));
		menu.add(0, QUIT_ID, 3, getResources().getString(R.string.menu_quit));

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Each known item starts its screen or finishes this one and reports the event as handled; any
	 * other ID goes to the default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case QUIT_ID: {
				finish();
				return true;
			}
			case BOOKMARKS_ID: {
				Intent intent = new Intent(this, BookmarksScreen.class);
				startActivity(intent);
				return true;
			}
			case SETTINGS_ID: {
				Intent intent2 = new Intent(this, SettingsScreen.class);
				startActivity(intent2);
				return true;
			}
			case ABOUT_ID: {
				Intent intent3 = new Intent(this, AboutScreen.class);
				startActivity(intent3);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lets the default key handling run, but always reports the key as not handled to the caller.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);

		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Ends the download state before the activity can be torn down; dismissDialog throws if
		// that dialog was never shown, hence the empty catch.
		downloadingFile = false;

		try {
			dismissDialog(ID_DIALOG_SURAH_DOWNLOAD);
		} catch (Exception ex) {

		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * Coming back from another screen may have added bookmarks or audio, so both are reloaded and
	 * the surah rows redrawn.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		bCanClickSurah = true;
		bCanClickJuzz = true;

		mapAllBookmarks = SurahVerseHelper.getAllBookmarks(false);

		arrInstChapsAudio = AudioHelper.getInstalledChapterAudiosStatus(currReciter);

		lstSurah = (ListView) findViewById(R.id.SurahList);
		lstSurah.invalidateViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Preferences are re-read on every resume because they may have changed on another screen;
		// notifyDataSetChanged then makes all three lists rebind with the new values.
		final SharedPreferences settings = getSharedPreferences(ChapterHelper.getPrefsName(), 0);
		final SharedPreferences.Editor editor = settings.edit();

		int hasUpgradedData = settings.getInt("UpdatedFilesv13", 0);
		if (hasUpgradedData != 0) {
			editor.commit();
		}

		currReciter = settings.getInt("currReciter", 0);
		showArabicSurahLabels = settings.getBoolean("showArabicSurahLabels", false);

		arrInstChapsAudio = AudioHelper.getInstalledChapterAudiosStatus(currReciter);

		mapAllBookmarks = SurahVerseHelper.getAllBookmarks(false);

		((SurahListAdapter) lstSurah.getAdapter()).notifyDataSetChanged();
		((HezbListAdapter) lstHezb.getAdapter()).notifyDataSetChanged();
		((JuzzListAdapter) lstJuzz.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Leaving the screen releases the wake lock and cancels any running download or upgrade. A
	 * cancelled download ends in onCancelled and doneDownloadingSurah, and the flags are reset
	 * here as well.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		try {
			if (currentWakeLock != null) {
				if (currentWakeLock.isHeld()) {
					currentWakeLock.release();
				}
			}
		} catch (Exception ex) {
		}

		try {
			if (backgroundThread != null && !backgroundThread.isCancelled()
					&& backgroundThread.getStatus() != AsyncTask.Status.FINISHED) {
				backgroundThread.cancel(true);
			}
		} catch (Exception ex) {
		}

		try {
			if (upgradeThread != null && !upgradeThread.isCancelled()
					&& upgradeThread.getStatus() != AsyncTask.Status.FINISHED) {
				upgradeThread.cancel(true);
			}
		} catch (Exception ex) {
		}

		downloadingAllSurahData = false;
		stopDownloadingSurah = false;
		couldNotConnect = false;
		couldNotSave = false;
	}

	/**
	 * Same cleanup as onPause, and also clears downloadingFile and re-enables surah and juz clicks
	 * so the screen starts fresh when it is shown again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		downloadingFile = false;
		bCanClickSurah = true;
		bCanClickJuzz = true;

		try {
			if (currentWakeLock != null) {
				if (currentWakeLock.isHeld()) {
					currentWakeLock.release();
				}
			}
		} catch (Exception ex) {
		}

		try {
			if (backgroundThread != null && !backgroundThread.isCancelled()
					&& backgroundThread.getStatus() != AsyncTask.Status.FINISHED) {
				backgroundThread.cancel(true);
			}
		} catch (Exception ex) {
		}

		try {
			if (upgradeThread != null && !upgradeThread.isCancelled()
					&& upgradeThread.getStatus() != AsyncTask.Status.FINISHED) {
				upgradeThread.cancel(true);
			}
		} catch (Exception ex) {
		}

		downloadingAllSurahData = false;
		stopDownloadingSurah = false;
		couldNotConnect = false;
		couldNotSave = false;
	}

	/**
	 * Repeats the stop cleanup and then drops references to the lists, the wake lock and the
	 * loaded data.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		downloadingFile = false;
		bCanClickSurah = true;
		bCanClickJuzz = true;

		try {
			if (currentWakeLock != null) {
				if (currentWakeLock.isHeld()) {
					currentWakeLock.release();
				}
			}
		} catch (Exception ex) {
		}

		try {
			if (backgroundThread != null && !backgroundThread.isCancelled()
					&& backgroundThread.getStatus() != AsyncTask.Status.FINISHED) {
				backgroundThread.cancel(true);
			}
		} catch (Exception ex) {
		}

		try {
			if (upgradeThread != null && !upgradeThread.isCancelled()
					&& upgradeThread.getStatus() != AsyncTask.Status.FINISHED) {
				upgradeThread.cancel(true);
			}
		} catch (Exception ex) {
		}

		downloadingAllSurahData = false;
		stopDownloadingSurah = false;
		couldNotConnect = false;
		couldNotSave = false;
		arrInstChapsAudio = null;
		powerManager = null;
		currentWakeLock = null;
		lstSurah = null;
		lstHezb = null;
		lstJuzz = null;
		mapAllBookmarks.clear();
		mapAllBookmarks = null;

	}

	/**
	 * Adapter for the 114 surah rows. Number and name labels, the row layout, the sound button and
	 * the bookmark button are all tagged with the 1-based surah number, except the bookmark, which
	 * is tagged "surah:verse".
	 */
	static class SurahListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		IndexScreen thisContext;
		boolean prevLabelWasPressed = false;

		private View.OnFocusChangeListener bookmarkFocusListener = new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((Button) v).setTextColor(Color.WHITE);
				} else {
					((Button) v).setTextColor(Color.BLACK);
				}
			}
		};

		/**
		 * Attached to the row layout, where findViewById finds both labels directly. If it is
		 * called on a label instead, the missing one is found by climbing: the number sits two
		 * parents up (through a FrameLayout), the name one parent up.
		 */
		private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				FrameLayout frameLayout = null;
				LinearLayout linearLayout = null;
				TextView surahNumberText = (TextView) v.findViewById(R.id.surahnumber);
				TextView surahNameText = (TextView) v.findViewById(R.id.surahname);

				if (surahNumberText == null) {
					frameLayout = (FrameLayout) v.getParent();
					linearLayout = (LinearLayout) frameLayout.getParent();
					surahNumberText = (TextView) linearLayout.findViewById(R.id.surahnumber);
				} else if (surahNameText == null) {
					linearLayout = (LinearLayout) v.getParent();
					surahNameText = (TextView) linearLayout.findViewById(R.id.surahname);
				}

				StringTokenizer stTokenizer = new StringTokenizer(surahNumberText.getTag()
						.toString(), ":");
				new Integer(stTokenizer.nextToken().toString()).intValue();
				if (hasFocus) {
					surahNumberText.setTextColor(Color.rgb(0, 81, 154));
					surahNameText.setTextColor(Color.rgb(0, 81, 154));

					// With Arabic labels the name is a drawable, so the highlight swaps the
					// background resource as well as the text colour.
					if (thisContext.showArabicSurahLabels)
						surahNameText
								.setBackgroundResource(ChapterHelper
										.getSurahHighlightTitleResourceFromChapter(new Integer(
												surahNumberText.getTag().toString())));

				} else {
					surahNumberText.setTextColor(Color.rgb(132, 105, 57));
					surahNameText.setTextColor(Color.BLACK);

					if (thisContext.showArabicSurahLabels)
						surahNameText
								.setBackgroundResource(ChapterHelper
										.getSurahTitleResourceFromChapter(new Integer(
												surahNumberText.getTag().toString())));
				}
			}
		};

		/**
		 * Same label lookup as focusListener. DOWN highlights and arms the press; UP restores the
		 * colours and opens the surah at verse 1 only if the press began here and the list did not
		 * scroll meanwhile, setting ignoreClick so surahButtonListener skips the click of this
		 * gesture.
		 */
		private View.OnTouchListener touchListner = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				TextView surahNumberText = null;
				TextView surahNameText = null;
				FrameLayout frameLayout = null;
				LinearLayout linearLayout = null;

				surahNumberText = (TextView) v.findViewById(R.id.surahnumber);
				surahNameText = (TextView) v.findViewById(R.id.surahname);

				if (surahNumberText == null) {
					frameLayout = (FrameLayout) v.getParent();
					linearLayout = (LinearLayout) frameLayout.getParent();
					surahNumberText = (TextView) linearLayout.findViewById(R.id.surahnumber);
				} else if (surahNameText == null) {
					linearLayout = (LinearLayout) v.getParent();
					surahNameText = (TextView) linearLayout.findViewById(R.id.surahname);
				}

				StringTokenizer stTokenizer = new StringTokenizer(surahNumberText.getTag()
						.toString(), ":");
				new Integer(stTokenizer.nextToken().toString()).intValue();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (thisContext.showArabicSurahLabels)
						surahNameText
								.setBackgroundResource(ChapterHelper
										.getSurahHighlightTitleResourceFromChapter(new Integer(
												surahNumberText.getTag().toString())));

					surahNumberText.setTextColor(Color.rgb(0, 81, 154));
					surahNameText.setTextColor(Color.rgb(0, 81, 154));

					prevLabelWasPressed = true;
					thisContext.bCanClickSurah = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (thisContext.showArabicSurahLabels) {
						surahNameText.setBackgroundResource(ChapterHelper
								.getSurahTitleResourceFromChapter(new Integer(surahNumberText
										.getTag().toString())));
					}

					surahNumberText.setTextColor(Color.rgb(132, 105, 57));
					surahNameText.setTextColor(Color.BLACK);

					// The surah is read from the name label's tag, which getView keeps equal to
					// the number label's tag.
					int surahToLoad = new Integer(surahNameText.getTag().toString());

					if (prevLabelWasPressed && thisContext.bCanClickSurah) {
						thisContext.ignoreClick = true;

						Intent intent = new Intent(v.getContext(), SurahScreen.class);
						intent.putExtra("surah", surahToLoad);
						intent.putExtra("verse", 1);
						intent.putExtra("playing", false);
						v.getContext().startActivity(intent);
					}

					prevLabelWasPressed = false;
					thisContext.bCanClickSurah = true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (thisContext.showArabicSurahLabels)
						surahNameText
								.setBackgroundResource(ChapterHelper
										.getSurahTitleResourceFromChapter(new Integer(
												surahNumberText.getTag().toString())));

					surahNumberText.setTextColor(Color.rgb(132, 105, 57));
					surahNameText.setTextColor(Color.BLACK);
					thisContext.bCanClickSurah = true;
					prevLabelWasPressed = false;
				}

				return false;
			}

		};

		public SurahListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			thisContext = (IndexScreen) context;
		}

		public int getCount() {
			return 114;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Checks AudioHelper directly rather than the cached array. With audio installed it opens
		 * the surah playing from verse 1; otherwise it switches the screen to audio mode and
		 * starts the download question for that surah.
		 */
		private View.OnClickListener soundButtonListener = new View.OnClickListener() {
			public void onClick(View view) {
				int surahToView = new Integer(view.getTag().toString());

				boolean isAudioInstalled = AudioHelper.isChapterAudioInstalled(
						thisContext.currReciter, surahToView);

				if (isAudioInstalled) {
					Intent intent = new Intent(view.getContext(), SurahScreen.class);
					intent.putExtra("surah", surahToView);
					intent.putExtra("verse", 1);
					intent.putExtra("playing", true);
					view.getContext().startActivity(intent);
				} else {
					thisContext.downloadingAudio = true;
					((IndexScreen) view.getContext()).downloadSurahQuestion(surahToView);
				}
			}
		};

		/**
		 * The tag, set in getView, holds "surah:verse" for the first bookmark of that surah; it is
		 * split on ':'.
		 */
		private View.OnClickListener bookmarkButtonListener = new View.OnClickListener() {
			public void onClick(View view) {
				StringTokenizer stTokenizer = new StringTokenizer(view.getTag().toString(), ":");
				int iSurah = new Integer(stTokenizer.nextToken().toString());
				int iVerse = new Integer(stTokenizer.nextToken().toString());

				Intent intent = new Intent(view.getContext(), SurahScreen.class);
				intent.putExtra("surah", iSurah);
				intent.putExtra("verse", iVerse);
				intent.putExtra("playing", false);
				view.getContext().startActivity(intent);
			}
		};

		/**
		 * Shared by both labels and the row layout, so a focused row opened with keys or trackball
		 * also reaches SurahScreen at verse 1.
		 */
		private View.OnClickListener surahButtonListener = new View.OnClickListener() {
			public void onClick(View view) {
				if (!thisContext.ignoreClick) {
					int surahToView = new Integer(view.getTag().toString());

					Intent intent = new Intent(view.getContext(), SurahScreen.class);
					intent.putExtra("surah", surahToView);
					intent.putExtra("verse", 1);
					intent.putExtra("playing", false);
					view.getContext().startActivity(intent);
				}

				thisContext.ignoreClick = false;
			}
		};

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.index_surahlist_row, parent, false);

				holder = new ViewHolder();
				holder.soundButton = (ImageButton) convertView.findViewById(R.id.IndexSoundIcon);
				holder.soundButton.setOnClickListener(soundButtonListener);

				holder.bookmarkButton = (Button) convertView
						.findViewById(R.id.IndexBookmarkButton);
				holder.bookmarkButton.setOnClickListener(bookmarkButtonListener);
				holder.bookmarkButton.setOnFocusChangeListener(bookmarkFocusListener);

				holder.surahNumber = (TextView) convertView.findViewById(R.id.surahnumber);
				holder.surahName = (TextView) convertView.findViewById(R.id.surahname);
				holder.surahNumber.setOnTouchListener(touchListner);
				holder.surahName.setOnTouchListener(touchListner);

				holder.surahNumber.setOnClickListener(surahButtonListener);
				holder.surahName.setOnClickListener(surahButtonListener);

				holder.absLayout = (LinearLayout) convertView.findViewById(R.id.SurahNameAndNumber);
				holder.absLayout.setOnClickListener(surahButtonListener);
				holder.absLayout.setOnFocusChangeListener(focusListener);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every view tag is rewritten on each bind so that recycled rows never report the
			// surah of their previous position.
			holder.absLayout.setTag(position + 1);
			holder.surahNumber.setTag(position + 1);
			holder.surahName.setTag(position + 1);
			holder.soundButton.setTag(position + 1);

			holder.surahNumber.setText("" + (position + 1));

			// Both branches reset the background and text, because a recycled row may have been
			// drawn in the other label mode.
			if (thisContext.showArabicSurahLabels) {
				holder.surahName
						.setBackgroundResource(ChapterHelper.getSurahTitleResourceFromChapter(position + 1));
				holder.surahName.setText("");
			} else {
				holder.surahName.setBackgroundColor(Color.argb(0, 0, 0, 0));
				holder.surahName.setText(ChapterHelper.getNameFromNumber(position + 1));
			}

			// position equals surah minus one, the same index used in arrInstChapsAudio.
			boolean isSurahAudioInstalled = thisContext.arrInstChapsAudio[position];

			holder.surahNumber.setTextColor(Color.rgb(132, 105, 57));
			holder.surahName.setTextColor(Color.BLACK);

			if (isSurahAudioInstalled)
				holder.soundButton.setBackgroundResource(R.drawable.indexsoundhasicon);
			else
				holder.soundButton.setBackgroundResource(R.drawable.indexsoundicon);

			// Handle Bookmarks
			holder.bookmarkButton.setVisibility(View.INVISIBLE);

			// The badge is hidden first and shown only when there are bookmarks. Example: list
			// size 2 with element 1 equal to 7 shows "7" and opens verse 7; size 4 shows the
			// "more" icon labelled "3" and still opens the verse in element 1.
			ArrayList<Integer> bkMarks = (ArrayList<Integer>) thisContext.mapAllBookmarks
					.get(new Integer(position + 1));
			if (bkMarks.size() == 2) {
				holder.bookmarkButton.setBackgroundResource(R.drawable.indexbookmarkicon);
				holder.bookmarkButton.setText("" + bkMarks.get(1).toString());
				holder.bookmarkButton.setVisibility(View.VISIBLE);
				holder.bookmarkButton.setTag((position + 1) + ":" + bkMarks.get(1).intValue());
			} else if (bkMarks.size() > 2) {
				holder.bookmarkButton.setTag((position + 1) + ":" + bkMarks.get(1).intValue());
				holder.bookmarkButton.setBackgroundResource(R.drawable.indexbookmarkiconmore);
				holder.bookmarkButton.setText("" + (bkMarks.size() - 1));
				holder.bookmarkButton.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		static class ViewHolder {
			ImageButton soundButton;
			TextView surahName;
			TextView surahNumber;
			Button bookmarkButton;
			LinearLayout absLayout;
		}
	}

	/**
	 * Always starts in single-surah mode. The four storage states checked here count as "no card";
	 * any other state goes on to the choice dialog, whose handler sets the mode and calls
	 * downloadSurahDataInBG.
	 */
	void downloadSurahQuestion(int surah) {
		downloadingAllSurahData = false;

		surahToDownload = surah;
		stopDownloadingSurah = false;

		String sdCardState = Environment.getExternalStorageState();

		if (Environment.MEDIA_REMOVED.equals(sdCardState)
				|| Environment.MEDIA_BAD_REMOVAL.equals(sdCardState)
				|| Environment.MEDIA_UNMOUNTABLE.equals(sdCardState)
				|| Environment.MEDIA_UNMOUNTED.equals(sdCardState)) {
			showDialog(ID_DIALOG_NO_SD_CARD);
		} else {
			showDialog(ID_DIALOG_ARABIC_QUESTION);
		}

	}

	/**
	 * Checks storage, applies the daily audio limit, acquires the wake lock, shows the progress
	 * dialog and starts DownloadSurahTask. Also called from doneDownloadingSurah for the next
	 * surah of a download-all run.
	 */
	void downloadSurahDataInBG(int surah) {
		if (downloadingFile) {
			return;
		}

		// In single mode any wake lock still held is released here; a new one is acquired below
		// only if the download actually starts.
		if (!downloadingAllSurahData) {
			try {
				if (currentWakeLock != null) {
					if (currentWakeLock.isHeld()) {
						currentWakeLock.release();
					}
				}
			} catch (Exception ex) {
			}
		}

		String sdCardState = Environment.getExternalStorageState();

		if (Environment.MEDIA_REMOVED.equals(sdCardState)
				|| Environment.MEDIA_BAD_REMOVAL.equals(sdCardState)
				|| Environment.MEDIA_UNMOUNTABLE.equals(sdCardState)
				|| Environment.MEDIA_UNMOUNTED.equals(sdCardState)) {
			showDialog(ID_DIALOG_NO_SD_CARD);
		} else {
			boolean canDownload = true;

			// Daily limit, audio only. A stored day later than today in the same month and year
			// (clock set back) refuses at once. A missing date, a later day, or a different month
			// or year overwrites the stored date and sets LastDownloadCount to 0; then the stored
			// count is compared with 30. doneDownloadingSurah increments the count after each
			// successful audio download.
			if (downloadingAudio) {
				Calendar dateNow = Calendar.getInstance();

				if (dateNow != null) {
					final SharedPreferences settings = getSharedPreferences(
							ChapterHelper.getPrefsName(), 0);
					final SharedPreferences.Editor editor = settings.edit();

					int todayYear = dateNow.get(Calendar.YEAR);
					int todayMonth = dateNow.get(Calendar.MONTH) + 1;
					int todayDay = dateNow.get(Calendar.DAY_OF_MONTH);

					int lastDownloadDay = settings.getInt("LastDownloadDay", -1);
					int lastDownloadMonth = settings.getInt("LastDownloadMonth", -1);
					int lastDownloadYear = settings.getInt("LastDownloadYear", -1);

					if (todayDay < lastDownloadDay && lastDownloadMonth == todayMonth
							&& lastDownloadYear == todayYear) {
						canDownload = false;
					} else {
						if (lastDownloadDay == -1 || lastDownloadMonth == -1
								|| lastDownloadYear == -1 || todayDay > lastDownloadDay
								|| lastDownloadMonth != todayMonth || lastDownloadYear != todayYear) {
							editor.putInt("LastDownloadDay", todayDay);
							editor.putInt("LastDownloadMonth", todayMonth);
							editor.putInt("LastDownloadYear", todayYear);
							editor.putInt("LastDownloadCount", 0);
						}

						int dcount = settings.getInt("LastDownloadCount", 0);
						if (dcount >= 30) {
							canDownload = false;
						}
					}

					editor.commit();
				}
			}

			if (!canDownload) {
				showDialog(ID_DIALOG_DOWNLOAD_LIMIT);
			} else {
				try {
					// A wake lock tagged "DownloadingSurah" is created and acquired when none
					// exists or the old one is no longer held, so a run never holds two.
					if (currentWakeLock == null) {
						currentWakeLock = powerManager.newWakeLock(0x20000006,
								"DownloadingSurah");
						currentWakeLock.acquire();
					} else if (!currentWakeLock.isHeld()) {
						currentWakeLock = powerManager.newWakeLock(0x20000006,
								"DownloadingSurah");
						currentWakeLock.acquire();
					}
				} catch (Exception ex) {
				}

				downloadingFile = true;
				surahToDownload = surah;
				stopDownloadingSurah = false;
				// showDialog runs onCreateDialog on the first show, so mProgressDialog is non-null
				// by the next line.
				showDialog(ID_DIALOG_SURAH_DOWNLOAD);
				mProgressDialog.setProgress(0);
				backgroundThread = new DownloadSurahTask().execute((Object[]) null);
			}
		}
	}

	/**
	 * Runs on the UI thread after every download, finished or cancelled. With no stop or error
	 * flag it counts the audio download, marks the surah installed and redraws the lists; in
	 * single mode it opens SurahScreen, playing if audio was fetched. Errors show a dialog, and in
	 * download-all mode the next missing surah is started.
	 */
	private void doneDownloadingSurah() {
		if (!downloadingAllSurahData) {
			try {
				if (currentWakeLock != null) {
					if (currentWakeLock.isHeld()) {
						currentWakeLock.release();
					}
				}
			} catch (Exception ex) {
			}
		}

		downloadingFile = false;

		// Only the success path reaches here; stop, connection and save failures all skip counting
		// and opening.
		if (!stopDownloadingSurah && !couldNotConnect && !couldNotSave) {
			if (downloadingAudio) {
				final SharedPreferences settings = getSharedPreferences(
						ChapterHelper.getPrefsName(), 0);
				final SharedPreferences.Editor editor = settings.edit();

				int dcount = settings.getInt("LastDownloadCount", 0);
				dcount++;

				editor.putInt("LastDownloadCount", dcount);
				editor.commit();
			}

			if (downloadingAudio)
				arrInstChapsAudio[surahToDownload - 1] = true;

			// Audio only changes the sound icons of the surah list; new text data can affect all
			// three lists.
			if (downloadingAudio) {
				lstSurah.invalidateViews();
			} else {
				lstSurah.invalidateViews();
				lstHezb.invalidateViews();
				lstJuzz.invalidateViews();
			}

			if (!downloadingAllSurahData) {
				try {
					if (currentWakeLock != null) {
						if (currentWakeLock.isHeld()) {
							currentWakeLock.release();
						}
					}
				} catch (Exception ex) {
				}

				Intent intent = new Intent(this, SurahScreen.class);
				intent.putExtra("surah", surahToDownload);
				intent.putExtra("verse", 1);
				intent.putExtra("playing", downloadingAudio);
				startActivity(intent);
			}
		}

		if (mProgressDialog != null) {
			mProgressDialog.setProgress(0);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		if (couldNotConnect)
			showDialog(ID_DIALOG_COULD_NOT_CONNECT);

		if (couldNotSave)
			showDialog(ID_DIALOG_COULD_NOT_SAVE);

		// Scans from 114 down, so the highest-numbered missing surah comes next; e.g. with 114 and
		// 113 installed and 112 missing, 112 is chosen. downloadingFile was cleared above, so the
		// recursive call is not blocked by its own guard.
		if (!stopDownloadingSurah && !couldNotConnect && downloadingAllSurahData
				&& !couldNotSave) {
			int nextSurahToDownload = 0;

			// Only missing audio is looked up; for Arabic data nothing is queued.
			for (int i = 114; i > 0; i--) {
				if (downloadingAudio && !arrInstChapsAudio[i - 1]) {
					nextSurahToDownload = i;
					break;
				}
			}

			// When nothing is missing the run ends here: the mode is cleared and the lock kept
			// during the run is released.
			if (nextSurahToDownload != 0) {
				downloadSurahDataInBG(nextSurahToDownload);
			} else {
				downloadingAllSurahData = false;

				try {
					if (currentWakeLock != null) {
						if (currentWakeLock.isHeld()) {
							currentWakeLock.release();
						}
					}
				} catch (Exception ex) {
				}
			}
		}

		stopDownloadingSurah = false;
		couldNotConnect = false;
		couldNotSave = false;
	}

	/**
	 * Downloads one surah archive into its own folder on external storage and unpacks it there.
	 * inStream is a field so that onCancelled can close it from outside the read loop.
	 */
	private class DownloadSurahTask extends AsyncTask {
		boolean justCancelTheTask = false;
		InputStream inStream = null;

		@Override
		protected Object doInBackground(Object... params) {
			try {
				File sdcard = Environment.getExternalStorageDirectory();

				File destinationDir = null;

				// Example: audio for surah 36 with reciter 2 goes to audio/2/36/36.tar.gz under
				// the storage root; text data goes to DATA_DIR/36/36.tar.gz. The second + is
				// unary, so the number is simply appended.
				if (downloadingAudio)
					destinationDir = new File(sdcard.getPath() + "/iQuran/audio/" + currReciter
							+ "/" + surahToDownload);
				else
					destinationDir = new File(sdcard.getPath() + "/iQuran/" + ChapterHelper.DATA_DIR
							+ "/" + surahToDownload);

				File destination = null;

				if (downloadingAudio)
					destination = new File(destinationDir.getPath() + "/" + +surahToDownload
							+ ".tar.gz");
				else
					destination = new File(destinationDir.getPath() + "/" + +surahToDownload
							+ ".tar.gz");

				// A folder that cannot be created sets couldNotSave before throwing, so
				// doneDownloadingSurah shows the save error rather than the connection error.
				if (!destinationDir.exists()) {
					if (!destinationDir.mkdirs()) {
						// Could not create directory
						couldNotSave = true;
						throw new IOException("Directory could not be created");
					}
				}

				// Picks one of several server base addresses stored as string resources: four for
				// audio (0 to 3) and three for text data (0 to 2). 0 keeps the default address set
				// just below.
				Random r = new Random();
				int randint;
				if (downloadingAudio)
					randint = r.nextInt(4);
				else
					randint = r.nextInt(3);

				String mirrorAddress = "";
				if (downloadingAudio)
					mirrorAddress = getResources().getString(R.string.audiodata_iphonequran);
				else
					mirrorAddress = getResources().getString(R.string.arabicdata_iphonequran);

				if (randint == 1) {
					if (downloadingAudio)
						mirrorAddress = getResources().getString(R.string.audiodata_guidedfiles);
					else
						mirrorAddress = getResources().getString(R.string.arabicdata_guidedfiles);
				} else if (randint == 2) {
					if (downloadingAudio)
						mirrorAddress = getResources().getString(R.string.audiodata_guidedwayscouk);
					else
						mirrorAddress = getResources().getString(
								R.string.arabicdata_guidedwayscouk);
				} else if (randint == 3) {
					if (downloadingAudio)
						mirrorAddress = getResources().getString(
								R.string.audiodata_islamicsoftwares);
				}

				// Only the text-data URL uses this suffix. Example: surah 36 on a high-density
				// screen requests base + "480/36.tar.gz"; audio requests base + reciter + "/" +
				// the three-digit surah string + ".tar.gz".
				String lowDensityExtra = "";
				if (ChapterHelper.IsLowDensity) {
					lowDensityExtra = "240";
				} else if (ChapterHelper.IsHighDensity) {
					lowDensityExtra = "480";
				}

				URL urlToFile = null;

				if (downloadingAudio)
					urlToFile = new URL(mirrorAddress + currReciter + "/"
							+ ChapterHelper.getThreeDigitNumberFromInt(surahToDownload) + ".tar.gz");
				else
					urlToFile = new URL(mirrorAddress + lowDensityExtra + "/" + surahToDownload
							+ ".tar.gz");

				URLConnection urlConn = urlToFile.openConnection();
				String contentType = urlConn.getContentType();
				int contentLength = urlConn.getContentLength();

				// Anything other than a gzip body with a known positive length counts as a
				// connection failure, so an error page is never written to disk as an archive.
				if (contentType.startsWith("application/x-gzip") && contentLength > 0) {
					FileOutputStream writer = new FileOutputStream(destination);
					inStream = urlConn.getInputStream();

					byte[] buffer = new byte[1024];
					int totalRead = 0;
					int lastProgress = -1;
					int bytesRead = 0;
					// Reads 1 KB chunks and checks for cancel or stop before each write, so at
					// most one more chunk is written after a stop.
					while (inStream != null && (bytesRead = inStream.read(buffer)) != -1) {
						if (justCancelTheTask) {
							stopDownloadingSurah = true;
							break;
						}

						if (!stopDownloadingSurah) {
							totalRead += bytesRead;
							writer.write(buffer, 0, bytesRead);
						} else {
							break;
						}

						if (!stopDownloadingSurah) {
							// The float multiply keeps large files correct: int totalRead * 100
							// would overflow past about 21 MB. Example: 5120 of 10240 bytes gives
							// 50, and a value is published only when it changes.
							int progress = Math.round(totalRead * 100.0f / contentLength);
							if (progress != lastProgress) {
								publishProgress(new Integer(progress));
								lastProgress = progress;
							}
						} else {
							break;
						}
					}

					try {
						writer.close();
					} catch (Exception ex) {

					}

					if (inStream != null) {
						try {
							inStream.close();
						} catch (Exception ex) {
						}
					}

					// A short read that the user did not cause is a connection failure; the throw
					// lands in the catch below, which also sets stopDownloadingSurah.
					if (!stopDownloadingSurah
							&& (couldNotConnect || totalRead != contentLength)) {
						// Could not download
						couldNotConnect = true;
						throw new IOException("Only read " + totalRead + " bytes; Expected "
								+ contentLength);
					}

					// Publishing 100 switches the dialog to the setting-up message before
					// unpacking. If unpacking fails, the stop flag is set, so the surah is neither
					// marked installed nor opened.
					if (!stopDownloadingSurah && !couldNotConnect && !couldNotSave) {
						int progress = 100;
						publishProgress(new Integer(progress));

						try {
							ChapterHelper.untar(destination.getPath(), destinationDir);
							destination.delete();
							System.gc();
						} catch (Exception e) {
							stopDownloadingSurah = true;
						}
					}

					// A stopped or failed run removes the partial archive so the next attempt
					// starts clean.
					if (stopDownloadingSurah) {
						// Delete file we started to download
						if (destination.exists())
							destination.delete();
					}
				} else {
					// Not a gzip archive
					couldNotConnect = true;
					throw new IOException("File is NOT binary: " + contentType + "  " + "Length: "
							+ contentLength);
				}

				downloadingFile = false;
			} catch (Exception ex) {
				ex.printStackTrace();
				stopDownloadingSurah = true;
				downloadingFile = false;
				downloadingAllSurahData = false;
			}

			return 0;
		}

		/**
		 * Runs on the UI thread, where the dialog can be updated safely from task progress.
		 */
		protected void onProgressUpdate(Object... progress) {
			int prog = ((Integer) progress[0]).intValue();

			if (prog >= MAX_PROGRESS) {
				mProgressDialog.setProgress(100);
				mProgressDialog.setMessage(getResources().getString(R.string.settingup));
			} else
				mProgressDialog.setProgress(prog);
		}

		/**
		 * Not called for a cancelled task; onCancelled calls doneDownloadingSurah itself so the
		 * result is handled either way.
		 */
		protected void onPostExecute(Object result) {
			doneDownloadingSurah();
		}

		@Override
		protected void onCancelled() {
			// Closing the stream can unblock a read waiting in doInBackground; the flag breaks the
			// loop at its next chunk.
			justCancelTheTask = true;

			try {
				inStream.close();
				inStream = null;
			} catch (Exception ex) {
			}

			try {
				File sdcard = Environment.getExternalStorageDirectory();

				// Rebuilds the same archive path as doInBackground, because that local path is not
				// kept on the task.
				File destinationDir = null;

				if (downloadingAudio)
					destinationDir = new File(sdcard.getPath() + "/iQuran/audio/" + currReciter
							+ "/" + surahToDownload);
				else
					destinationDir = new File(sdcard.getPath() + "/iQuran/" + ChapterHelper.DATA_DIR
							+ "/" + surahToDownload);

				File destination = null;

				if (downloadingAudio)
					destination = new File(destinationDir.getPath() + "/" + +surahToDownload
							+ ".tar.gz");
				else
					destination = new File(destinationDir.getPath() + "/" + +surahToDownload
							+ ".tar.gz");

				if (destination.exists())
					destination.delete();
			} catch (Exception ex) {
			}

			// The stop flag makes doneDownloadingSurah treat this as a silent stop: no count, no
			// install mark, no SurahScreen, no chaining.
			stopDownloadingSurah = true;
			downloadingFile = false;
			downloadingAllSurahData = false;

			doneDownloadingSurah();
		}
	}
}
