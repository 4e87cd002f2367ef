/*
 * Shows an index of three lists (surah, hezb and juzz) and drives per-surah audio downloads for
 * the current reciter, keeping the downloadedSurahs array in step with the surah list.
 * downloadSurah takes a screen-dim wake lock, shows progress dialog 1 and runs a
 * DownloadSurahTask. downloadFinished reads the downloadStopped, noConnection and couldNotSave
 * flags, records a success, then either opens SurahScreen or moves on to the next missing surah
 * when downloadAll is set, and finally resets the flags. startUpgrade and upgradeFinished, and the
 * metadata copy started in onResume, follow the same pattern of a wake lock plus a spinner dialog.
 * onPause, onStop and onDestroy release the wake lock, cancel unfinished tasks and clear the
 * download flags.
 */
package com.quadalix.iQuranCommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

public class IndexScreen extends Activity {
    ListView surahList;
    private final int limit = 6;
    /**
     * One listener instance serves both surahList and juzzList; onCreate attaches it to those two
     * lists only.
     */
    private AbsListView.OnScrollListener scrollListener = new IndexScreen$1(this);
    ListView hezbList;
    ListView juzzList;
    boolean showArabicLabels;
    /**
     * Filled from SurahVerseHelper.e() in onCreate, onResume and onRestart; onDestroy clears it
     * and sets it to null.
     */
    HashMap verseMap;
    boolean juzzScrolled;
    PowerManager powerManager;
    /**
     * Downloads, the upgrade and the metadata copy all share this lock. Each path acquires a new
     * one only when no held lock is stored here, so at most one lock held through this field
     * exists at a time.
     */
    PowerManager.WakeLock wakeLock;
    IndexScreen$DownloadSurahTask downloadTask;
    IndexScreen$UpgradeTask upgradeTask;
    private IndexScreen$MetaCopyTask metaCopyTask;
    ProgressDialog downloadDialog;
    ProgressDialog updateDialog;
    ProgressDialog metaDialog;
    /**
     * Makes downloadSurah ignore a second request while a task runs. Set true just before the task
     * starts; set false in downloadFinished and in onSaveInstanceState, onStop and onDestroy.
     */
    boolean downloading;
    boolean playing;
    /**
     * Static, and replaced on every onCreate, so it always refers to the newest instance's
     * main-thread looper.
     */
    static Handler handler;
    private FrameLayout adLayout;
    private DialogInterface.OnClickListener dialogClickListener = new IndexScreen$2(this);
    /**
     * Makes onResume show the upgrade prompt at most once per activity instance.
     */
    private boolean alertShown;
    /**
     * When true, downloadFinished moves on to the next missing surah and keeps the wake lock
     * between downloads.
     */
    boolean downloadAll = false;
    int pendingCount = 0;
    int currentSurah = 0;
    /**
     * These three outcome flags are read by downloadFinished and reset at its end, and again each
     * time dialog 1 is prepared.
     */
    boolean downloadStopped = false;
    boolean noConnection = false;
    boolean couldNotSave = false;
    boolean audioDownloadPending;
    /**
     * Indexed by surah number minus one. The loop in downloadFinished reads indices 113 down to 0,
     * so the array needs at least 114 entries.
     */
    boolean[] downloadedSurahs;
    int currentReciter = 0;
    boolean stopped;
    /**
     * True after create, restart, stop and destroy; the scroll listener clears it when surahList
     * scrolls.
     */
    boolean firstLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChapterHelper.a(this);
        Log.d("iQuran", "IndexScreen Created");
        if (ChapterHelper.k < 4) {
            getResources().getConfiguration();
            if (ChapterHelper.k == 1 && Build.VERSION.SDK_INT < 11) {
                getWindow().setFlags(1024, 1024); // Fullscreen
            }
            // requestWindowFeature must run before setContentView, which is why the window setup
            // comes ahead of the layout call.
            requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove Title bar;
        }

        setContentView(R.layout.h);

        // Created on the main thread in onCreate, so it posts to the UI thread.
        handler = new Handler();

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Mode 0 is MODE_PRIVATE; every method below reopens this same preferences file.
        SharedPreferences settings = getSharedPreferences(ChapterHelper.a(), 0);
        // The defaults depend on ChapterHelper.b: reciter 1 with Arabic labels on, or else reciter
        // 0 with labels off. onResume repeats this read.
        if (ChapterHelper.b) {
            currentReciter = settings.getInt("currReciter", 1);
            showArabicLabels = settings.getBoolean("showArabicSurahLabels", true);
        } else {
            currentReciter = settings.getInt("currReciter", 0);
            showArabicLabels = settings.getBoolean("showArabicSurahLabels", false);
        }

        // Must come after the reciter is read, because the downloaded flags are fetched per
        // reciter.
        downloadedSurahs = AudioHelper.b(currentReciter);

        // Set up the advert.
        adLayout = (FrameLayout) findViewById(R.id.Y);
        adLayout.setOnClickListener(new IndexScreen$12(this));
        // Here the advert is hidden on ChapterHelper.b or on removeAdvert alone. onResume uses a
        // narrower test and never shows it again.
        if (ChapterHelper.b || settings.getBoolean("removeAdvert", false)) {
            adLayout.setVisibility(View.GONE);
        }

        surahList = (ListView) findViewById(R.id.aU);
        surahList.setDividerHeight(0);
        surahList.setAdapter(new IndexScreen$SurahListAdapter(this));
        surahList.setItemsCanFocus(true);
        surahList.setOnScrollListener(scrollListener);

        hezbList = (ListView) findViewById(R.id.L);
        hezbList.setDividerHeight(0);
        hezbList.setAdapter(new IndexScreen$HezbListAdapter(this));
        // The hezb list gets no scroll listener, so scrolling it leaves firstLoad and juzzScrolled
        // unchanged.
        hezbList.setItemsCanFocus(true);

        juzzList = (ListView) findViewById(R.id.ah);
        juzzList.setDividerHeight(0);
        juzzList.setAdapter(new IndexScreen$JuzzListAdapter(this));
        juzzList.setItemsCanFocus(true);
        juzzList.setOnScrollListener(scrollListener);

        verseMap = SurahVerseHelper.e();
        // Stays true until the surah list first scrolls while hezbList is set.
        firstLoad = true;

        // A failure to take focus is ignored, so layout problems here never stop creation.
        try {
            surahList.requestFocus();
        } catch (Exception e) {
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this once per id and the Activity caches the result. Later showings
        // reuse the cached dialog, and onPrepareDialog refreshes the parts that change.
        Dialog dialog;
        if (id == 6) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.cc))
                    .setMessage("Audio playback of Surah is currently not available. This will be made available in the next Free update coming very soon.")
                    .setPositiveButton(getResources().getString(R.string.cH),
                            new IndexScreen$3(IndexScreen.this)).create();
        } else if (id == 4) {
            // Ids 4 and 11 are list dialogs built from array resources. Id 4 is the choice shown
            // by selectSurah when SurahVerseHelper.b() is true.
            dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dj)).setItems(R.array.c, new IndexScreen$4(IndexScreen.this)).create();
        } else if (id == 11) {
            dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dk)).setItems(R.array.d, new IndexScreen$5(IndexScreen.this)).create();
        } else if (id == 5) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.cc))
                    .setMessage(getResources().getString(R.string.cn))
                    .setPositiveButton(getResources().getString(R.string.cH),
                            new IndexScreen$6(IndexScreen.this)).create();
        } else if (id == 3) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.cc))
                    .setMessage(getResources().getString(R.string.bY))
                    .setPositiveButton(getResources().getString(R.string.cH),
                            new IndexScreen$7(IndexScreen.this)).create();
        } else if (id == 7) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.cc))
                    .setMessage(getResources().getString(R.string.ee))
                    .setPositiveButton(getResources().getString(R.string.cH),
                            new IndexScreen$8(IndexScreen.this)).create();
        } else if (id == 8) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.cg))
                    .setMessage(getResources().getString(R.string.bR))
                    .setPositiveButton(getResources().getString(R.string.cH),
                            new IndexScreen$9(IndexScreen.this)).create();
        } else if (id == 2) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.cc))
                    .setMessage(getResources().getString(R.string.bQ))
                    .setPositiveButton(getResources().getString(R.string.cH),
                            new IndexScreen$10(IndexScreen.this)).create();
        } else if (id == 1) {
            // Stored in downloadDialog so downloadSurah and downloadFinished can reset its
            // progress and dismiss it. Its message holds currentSurah as of creation, while
            // onPrepareDialog refreshes the title on every show.
            downloadDialog = new ProgressDialog(this);
            downloadDialog.setProgress(0);
            downloadDialog.setMessage(getResources().getString(R.string.ca) + " " + currentSurah);
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setMax(100);
            // Not cancelable, so the back key cannot close it; only the button handled by
            // IndexScreen$11 can.
            downloadDialog.setCancelable(false);
            downloadDialog.setButton(getResources().getString(R.string.C), new IndexScreen$11(IndexScreen.this));

            dialog = downloadDialog;

        } else if (id == 9) {
            // Spinner with no progress value; upgradeFinished dismisses it.
            updateDialog = new ProgressDialog(this);
            updateDialog.setTitle(getResources().getString(R.string.ea));
            updateDialog.setMessage(getResources().getString(R.string.dn));
            updateDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            updateDialog.setCancelable(false);
            dialog = updateDialog;

        } else if (id == 10) {
            // Spinner for the metadata copy; dismissMetaDialog closes it.
            metaDialog = new ProgressDialog(this);
            metaDialog.setTitle(getResources().getString(R.string.dZ));
            metaDialog.setMessage(getResources().getString(R.string.dY));
            metaDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            metaDialog.setCancelable(false);
            dialog = metaDialog;
        } else {

            // Any other id falls through to the Activity default.
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Handles a single-surah choice. It clears downloadAll so a running chain stops after the
     * current surah, then shows dialog 3 or the choice dialog 4 depending on SurahVerseHelper.b().
     */
    final void selectSurah(int surah) {
        downloadAll = false;
        currentSurah = surah;
        downloadStopped = false;
        if (!SurahVerseHelper.b()) {
            showDialog(3);
        } else {
            showDialog(4);
        }
    }

    /**
     * Starts one surah download unless one is already running. It checks SurahVerseHelper.b(),
     * then a daily limit, then takes the wake lock and launches the task.
     */
    final void downloadSurah(int surah) {
        if (downloading) {
            Log.d("iQuranAudio", "Already downloading, ignoring");
        } else {
            Log.d("iQuranAudio", "AlQuran: 2 AUDIO Download");
            // For a single download, any lock left from earlier is released here and a fresh one
            // is taken below. A chain skips this step, so its lock lasts across surahs.
            if (downloadAll == false) {
                try {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                } catch (Exception e) {
                }
            }

            if (!SurahVerseHelper.b()) {
                showDialog(3);
            } else {

                boolean downloadAudio = true;
                // The daily limit applies only when ChapterHelper.a and ChapterHelper.b are both
                // false.
                if (!ChapterHelper.a && !ChapterHelper.b) {
                    Calendar cal = Calendar.getInstance();
                    if (cal != null) {
                        SharedPreferences settings = getSharedPreferences(ChapterHelper.a(), 0);
                        SharedPreferences.Editor editor = settings.edit();

                        int currYear = cal.get(Calendar.YEAR);
                        // Calendar.MONTH is zero-based, so adding 1 gives 1–12, matching the
                        // stored LastDownloadMonth.
                        int currMonth = cal.get(Calendar.MONTH) + 1;
                        int currDay = cal.get(Calendar.DAY_OF_MONTH);

                        int lastDay = settings.getInt("LastDownloadDay", -1);
                        int lastMonth = settings.getInt("LastDownloadMonth", -1);
                        int lastYear = settings.getInt("LastDownloadYear", -1);

                        // With a stored date of day 5, month 3 and today also day 5, month 3, the
                        // stored count is kept. Day 6, a new month or a new year resets it. Day 4
                        // of the same month takes the else branch.
                        if (currDay >= lastDay || lastMonth != currMonth || lastYear != currYear) {
                            int count = settings.getInt("LastDownloadCount", 0);

                            // On first use every stored field is -1, so the date is saved and the
                            // count starts at 0. When today equals the stored day, nothing is
                            // reset.
                            if (lastDay == -1 || lastMonth == -1 || lastYear == -1 || currDay > lastDay || lastMonth != currMonth || lastYear != currYear) {
                                editor.putInt("LastDownloadDay", currDay);
                                editor.putInt("LastDownloadMonth", currMonth);
                                editor.putInt("LastDownloadYear", currYear);
                                editor.putInt("LastDownloadCount", 0);
                                count = 0;
                            }

                            // downloadFinished adds 1 to LastDownloadCount after each success, so
                            // a count of 29 still allows a download and 30 leads to dialog 8.
                            downloadAudio = count < 30;
                        } else {
                            // An earlier day in the same month and year than the stored one, for
                            // example after the clock moved back, blocks the download.
                            downloadAudio = false;
                        }

                        // Commits even when nothing was put, which leaves the stored values
                        // unchanged.
                        editor.commit();
                    }
                }

                if (!downloadAudio) {
                    showDialog(8);
                } else {
                    try {
                        if (wakeLock == null || !wakeLock.isHeld()) {
                            wakeLock = powerManager.newWakeLock(
                                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DownloadingSurah");
                            wakeLock.acquire();
                        }
                    } catch (Exception e) {
                        Log.e("iQuranAudio", "AlQuran Wake Lock Exception: " + e.toString());
                    }

                    // downloading is set before the task starts so repeat calls are ignored.
                    // showDialog(1) creates downloadDialog on first use, so the setProgress call
                    // after it has a dialog to work on.
                    downloading = true;
                    currentSurah = surah;
                    downloadStopped = false;
                    showDialog(1);
                    downloadDialog.setProgress(0);


                    // A new task object is needed for each download because an AsyncTask can
                    // execute only once.
                    downloadTask = new IndexScreen$DownloadSurahTask(IndexScreen.this);
                    downloadTask.execute((Void[]) null);
                }
            }
        }
    }

    /**
     * Any exception, including one from the wake lock, silently skips the rest, so dialog 9 and
     * the task may never start.
     */
    void startUpgrade() {
        try {
            if (wakeLock == null || !wakeLock.isHeld()) {
                wakeLock = powerManager.newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DownloadingSurah");
                wakeLock.acquire();
            }
            showDialog(9);
            upgradeTask = new IndexScreen$UpgradeTask(this);
            upgradeTask.execute(new Void[0]);
        } catch (Exception e) {
        }
    }

    /**
     * UpdatedAudioData changes only while it is 0. A stored 0 with updated true becomes 1, updated
     * false keeps 0, and a stored 1 is left alone here.
     */
    void upgradeFinished(boolean updated) {
        SharedPreferences settings = getSharedPreferences(ChapterHelper.a(), 0);
        SharedPreferences.Editor editor = settings.edit();
        if (settings.getInt("UpdatedAudioData", 0) == 0) {
            if (updated) {
                editor.putInt("UpdatedAudioData", 1);
            } else {
                editor.putInt("UpdatedAudioData", 0);
            }
        }
        editor.commit();

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        // Reloads the downloaded flags and redraws the list so the surah rows reflect the files
        // after the upgrade.
        downloadedSurahs = AudioHelper.b(currentReciter);
        surahList.invalidateViews();
    }

    /**
     * Success means all three flags are false. On success the daily count goes up, the surah is
     * marked, and SurahScreen opens unless a chain is running.
     */
    void downloadFinished() {
        Log.d("iQuranAudio", "AlQuran: DONE DOWNLOADING. Stop [" + downloadStopped + "] NoConnect [" + noConnection
                + "] DownloadAll [" + downloadAll + "] couldNotSave [" + couldNotSave + "]");

        // Outside a chain the lock is released at once. During a chain it is kept so the next
        // surah continues under it.
        if (!downloadAll) {
            try {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Exception e) {
            }
        }

        downloading = false;

        if (!downloadStopped && !noConnection && !couldNotSave) {
            Log.d("iQuranAudio", "AlQuran: Marking Surah " + currentSurah + " as downloaded!");
            SharedPreferences settings = getSharedPreferences(ChapterHelper.a(), 0);
            SharedPreferences.Editor editor = settings.edit();
            // Only successful downloads count toward the daily limit checked in downloadSurah.
            editor.putInt("LastDownloadCount", settings.getInt("LastDownloadCount", 0) + 1);
            editor.commit();

            // currentSurah is 1-based, so surah 1 sets index 0.
            downloadedSurahs[currentSurah - 1] = true;
            surahList.invalidateViews();

            if (!downloadAll) {
                try {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                } catch (Exception e) {
                }

                Log.d("iQuran", "[5] STARTING SURAH: " + currentSurah);
                // Opens the finished surah at verse 1, passing along the current playing state.
                Intent surahIntent = new Intent(this, SurahScreen.class);
                surahIntent.putExtra("surah", currentSurah);
                surahIntent.putExtra("verse", 1);
                surahIntent.putExtra("playing", playing);
                startActivity(surahIntent);
            }
        }

        // Progress is reset to 0 before dismissing, so the cached dialog starts empty the next
        // time it shows.
        if (downloadDialog != null) {
            downloadDialog.setProgress(0);
            if (downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
        }

        // The no-connection and could-not-save notices are separate checks, so both can appear
        // after one run.
        if (noConnection) {
            showDialog(2);
        }

        if (couldNotSave) {
            showDialog(7);
        }

        if (!downloadStopped && !noConnection && downloadAll && !couldNotSave) {
            // Continue with the highest-numbered surah that is not downloaded yet
            int nextSurah = 114;
            // If only surah 112 is missing, indices 113 and 112 are true, so the loop stops at 112
            // and downloads it. If every surah is present, nextSurah reaches 0 and the chain ends.
            while (nextSurah > 0 && downloadedSurahs[nextSurah - 1]) {
                nextSurah--;
            }

            if (nextSurah != 0) {
                downloadSurah(nextSurah);
            } else {
                downloadAll = false;
                try {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                } catch (Exception e) {
                }
            }
        }

        // Reset last so that the recursive downloadSurah call above and the next download both
        // start from clean flags.
        downloadStopped = false;
        noConnection = false;
        couldNotSave = false;
    }

    /**
     * Does nothing when dialog 10 was never created or is already closed.
     */
    void dismissMetaDialog() {
        if (metaDialog != null && metaDialog.isShowing()) {
            metaDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Adapters are refreshed only when ChapterHelper.a of the pixel width is below 420.
            // Any exception is swallowed, and super still runs after.
            if (ChapterHelper.a((float) metrics.widthPixels) < 420) {
                ((IndexScreen$SurahListAdapter) surahList.getAdapter()).notifyDataSetChanged();
                ((IndexScreen$HezbListAdapter) hezbList.getAdapter()).notifyDataSetChanged();
                ((IndexScreen$JuzzListAdapter) juzzList.getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception e) {
            
        }
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("iQuran", "iQuran: Index ON DESTROY");

        // Clears the same download state that onStop clears.
        downloading = false;
        firstLoad = true;
        stopped = true;

        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
        }

        try {
            // Cancels only a task that exists, is not already cancelled and has not finished;
            // cancel(true) may interrupt the worker thread.
            if (downloadTask != null && !downloadTask.isCancelled() && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                downloadTask.cancel(true);
            }
        } catch (Exception e) {
        }

        try {
            if (upgradeTask != null && !upgradeTask.isCancelled() && upgradeTask.getStatus() != AsyncTask.Status.FINISHED) {
                upgradeTask.cancel(true);
            }
        } catch (Exception e) {
        }

        downloadAll = false;
        downloadStopped = false;
        noConnection = false;
        couldNotSave = false;

        // After this point the lists, arrays and power references are null, so no callback may
        // rely on them.
        downloadedSurahs = null;
        powerManager = null;
        wakeLock = null;
        surahList = null;
        hezbList = null;
        juzzList = null;

        if (verseMap != null) {
            verseMap.clear();
        }

        verseMap = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so this activity
            // and its state are kept. All other keys go to super.
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The item ids match those added in onPrepareOptionsMenu: 2 bookmarks, 3 search, 4
        // settings, 5 upgrade prompt, 6 exit.
        switch (item.getItemId()) {
            case 2:
                startActivity(new Intent(this, BookmarksScreen.class));
                handled = true;
                break;
            case 3:
                // SearchScreen opens only when onSearchRequested reports the request unhandled and
                // SurahVerseHelper.a is false.
                if (!onSearchRequested()) {
                    if (!SurahVerseHelper.a) {
                        startActivity(new Intent(this, SearchScreen.class));
                    }
                }
                handled = true;
                break;
            case 4:
                startActivity(new Intent(this, SettingsScreen.class));
                handled = true;
                break;
            case 5: {
                // Shows the same prompt as onResume, with both buttons going to
                // dialogClickListener.
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.e))
                        .setPositiveButton(getResources().getString(R.string.ef),
                                dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.cB),
                                dialogClickListener).show();

                handled = true;
                break;
            }
            case 6:
                SurahVerseHelper.a();
                finish();
                handled = true;
                break;
        }//end switch

        // Unknown ids are passed to the Activity default.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();

        SurahVerseHelper.a();
        Log.d("iQuran", "iQuran: Index ON PAUSE");
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
        }

        // Cancels the download and upgrade tasks as onStop does; metaCopyTask is left for onStop
        // to cancel.
        try {
            if (downloadTask != null && !downloadTask.isCancelled() && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                downloadTask.cancel(true);
            }
        } catch (Exception e) {
        }

        try {
            if (upgradeTask != null && !upgradeTask.isCancelled() && upgradeTask.getStatus() != AsyncTask.Status.FINISHED) {
                upgradeTask.cancel(true);
            }
        } catch (Exception e) {
        }

        // Clearing downloadAll means a chain does not continue after the screen resumes.
        downloadAll = false;
        downloadStopped = false;
        noConnection = false;
        couldNotSave = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every showing of dialog 1. It clears the outcome flags so a new download
        // does not inherit the last result, and puts the current surah number in the title.
        if (id == 1) {
            downloadStopped = false;
            noConnection = false;
            couldNotSave = false;
            ((ProgressDialog) dialog).setProgress(0);
            ((ProgressDialog) dialog).setTitle(getResources().getString(R.string.bX) + " " + currentSurah);
        } else if (id == 9) {
            ((ProgressDialog) dialog).setTitle(getResources().getString(R.string.ea));
            ((ProgressDialog) dialog).setMessage(getResources().getString(R.string.dn));
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it opens, so item 5 appears only while AudioHelper.a() is
        // true.
        menu.clear();
        menu.add(0, 2, 0, getResources().getString(R.string.cr));
        menu.add(0, 3, 1, getResources().getString(R.string.ct));
        menu.add(0, 4, 2, getResources().getString(R.string.cu));

        if (AudioHelper.a()) {
            // Shares order 2 with the settings item.
            menu.add(0, 5, 2, getResources().getString(R.string.ea));
        }
        menu.add(0, 6, 3, getResources().getString(R.string.cs));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d("iQuran", "AlQuran: ON RESTART");

        firstLoad = true;
        stopped = true;
        verseMap = SurahVerseHelper.e();
        downloadedSurahs = AudioHelper.b(currentReciter);

        // Looks the list view up again and redraws it with the freshly loaded downloaded flags.
        surahList = (ListView) findViewById(R.id.aU);
        surahList.invalidateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences settings = getSharedPreferences(ChapterHelper.a(), 0);

        // alertShown limits this prompt to one showing per activity instance, even across many
        // resumes.
        if (!alertShown) {
            alertShown = true;
            if (AudioHelper.a()) {
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.e))
                        .setPositiveButton(getResources().getString(R.string.ef),
                                dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.cB),
                                dialogClickListener).show();
            }
        }
        // If the surah-verse metadata is not in place yet,
        // copy it in the background.
        if (!SurahVerseHelper.c()) {


            // The metadata copy runs under the same wake lock field as downloads; dialog 10 stays
            // up until dismissMetaDialog runs.
            try {
                if (wakeLock == null || !wakeLock.isHeld()) {
                    wakeLock = powerManager.newWakeLock(
                            PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DownloadingSurah");
                    wakeLock.acquire();
                }
            } catch (Exception e) {
            }

            showDialog(10);
            try {
                metaCopyTask = new IndexScreen$MetaCopyTask(this, this);
                metaCopyTask.execute((Void[]) null);
            } catch (Exception e) {
            }
        }

        // Preferences are read again so reciter and label changes made while the screen was away
        // take effect.
        if (ChapterHelper.b) {
            currentReciter = settings.getInt("currReciter", 1);
            showArabicLabels = settings.getBoolean("showArabicSurahLabels", true);
        } else {
            currentReciter = settings.getInt("currReciter", 0);
            showArabicLabels = settings.getBoolean("showArabicSurahLabels", false);
        }


        // Must come after currentReciter is updated, because the flags are per reciter.
        downloadedSurahs = AudioHelper.b(currentReciter);
        verseMap = SurahVerseHelper.e();
        ((IndexScreen$SurahListAdapter) surahList.getAdapter()).notifyDataSetChanged();
        ((IndexScreen$HezbListAdapter) hezbList.getAdapter()).notifyDataSetChanged();
        ((IndexScreen$JuzzListAdapter) juzzList.getAdapter()).notifyDataSetChanged();

        // Here the advert is hidden only on ChapterHelper.b, or on ChapterHelper.a together with
        // removeAdvert; nothing here makes it visible again.
        if (adLayout != null && (ChapterHelper.b || (ChapterHelper.a && settings.getBoolean("removeAdvert", false)))) {
            adLayout.setVisibility(View.GONE);
        }

        // Restores the surah view that was open before. The flag is cleared and committed before
        // SurahScreen starts, so the next resume does not reopen it; the defaults are surah 1,
        // verse 1.
        if (settings.getInt("inSurahView", 0) == 1) {
            Log.i("iQuran", "Loading surah as was in surah previously");
            int currSurah = settings.getInt("currSurah", 1);
            int currVerse = settings.getInt("currSelectedVerse", 1);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("inSurahView", 0);
            editor.commit();
            Intent surahIntent = new Intent(this, SurahScreen.class);
            surahIntent.putExtra("surah", currSurah);
            surahIntent.putExtra("verse", currVerse);
            surahIntent.putExtra("playing", false);
            startActivity(surahIntent);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // dismissDialog throws IllegalArgumentException if dialog 1 was never shown; the catch
        // absorbs that case.
        downloading = false;
        try {
            dismissDialog(1);
        } catch (Exception e) {
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSearchRequested() {
        boolean handled = false;
        // When SurahVerseHelper.a is set, it shows a toast and returns false. Otherwise it starts
        // a local search with Surah set to -1 in the app data bundle.
        if (SurahVerseHelper.a) {
            Toast.makeText(this.getApplicationContext(),
                    getResources().getString(R.string.bS), Toast.LENGTH_SHORT).show();
        } else {
            Bundle appSearchData = new Bundle();
            appSearchData.putInt("Surah", -1);
            startSearch(null, false, appSearchData, false);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d("iQuran", "iQuran: Index ON STOP");

        // Same resets as onDestroy; onStop also cancels metaCopyTask.
        downloading = false;
        firstLoad = true;
        stopped = true;

        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
        }

        try {
            if (downloadTask != null && !downloadTask.isCancelled() && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                downloadTask.cancel(true);
            }
        } catch (Exception e) {
        }

        try {
            if (upgradeTask != null && !upgradeTask.isCancelled() && upgradeTask.getStatus() != AsyncTask.Status.FINISHED) {
                upgradeTask.cancel(true);
            }
        } catch (Exception e) {
        }

        try {
            if (metaCopyTask != null && !metaCopyTask.isCancelled() && metaCopyTask.getStatus() != AsyncTask.Status.FINISHED) {
                metaCopyTask.cancel(true);
            }
        } catch (Exception e) {
        }

        downloadAll = false;
        downloadStopped = false;
        noConnection = false;
        couldNotSave = false;
    }

    /**
     * Deletes depth-first, removing the children before the directory, because File.delete fails
     * on a directory that is not empty. A failed delete is logged, not thrown, and the walk goes
     * on.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {

            File[] children = fileOrDirectory.listFiles();

            for (File child : children) {

                deleteRecursive(child);
            }

        }


        if (!fileOrDirectory.delete()) {
            Log.e("iQuran", "Could not delete path: " + fileOrDirectory);
        }
    }
}
