/*
 * Drives the index screen, which shows surahs, hizbs and juzz in three RecyclerViews and sends
 * each selection to the surah reader: a separate activity on phone layouts, or the embedded
 * SurahViewFragment on tablet layouts. Each resume binds to SurahDownloadService and reloads the
 * reciter and downloaded-audio flags from shared preferences. A resume can also start three
 * background tasks: deleting gapped audio folders, copying verse metadata, and importing per-surah
 * bookmark files into BookmarkStore. Download requests go to the service as "download" intents,
 * and its broadcasts come back through DownloadEventsReceiver, which drives the progress bar and
 * refreshes the surah list. The list adapters are built with this fragment, and the public fields
 * are updated before each notifyDataSetChanged call.
 */
package com.quadalix.iQuran.screens.index;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.prefs.PrefsUtil;
import app.ui.DialogUtil;
import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.bookmarks.StorageManager;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.util.AudioFiles;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.util.VerseHelper;
import com.quadalix.iQuran.data.model.Bookmark;
import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.screens.bookmarks.BookmarksActivity;
import com.quadalix.iQuran.screens.index.adapters.HizbListAdapter;
import com.quadalix.iQuran.screens.index.adapters.JuzzListAdapter;
import com.quadalix.iQuran.screens.index.adapters.SurahListAdapter;
import com.quadalix.iQuran.screens.search.SearchActivity;
import com.quadalix.iQuran.screens.settings.AudioManagerActivity;
import com.quadalix.iQuran.screens.settings.SettingsActivity;
import com.quadalix.iQuran.screens.stopsigns.StopSignsActivity;
import com.quadalix.iQuran.screens.stopsigns.StopSignsFragment;
import com.quadalix.iQuran.screens.supplications.DuasListActivity;
import com.quadalix.iQuran.screens.supplications.SupplicationListFragment;
import com.quadalix.iQuran.screens.surah.SurahViewActivity;
import com.quadalix.iQuran.screens.surah.SurahViewFragment;
import com.quadalix.iQuran.services.SurahDownloadService;
import com.quadalix.iQuran.services.SurahDownloadTask;
import com.quadalix.iQuran.widgets.Refreshable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Acts as its own listener for list item clicks, the download-cancel button and
 * Refreshable.refresh(). refresh() re-runs the whole resume setup.
 */
public class IndexFragment extends Fragment implements AdapterView.OnItemClickListener, Refreshable, View.OnClickListener {
    /**
     * Static, and replaced with a new Handler each time initViews runs, so it holds the handler of
     * the most recently created index view.
     */
    public static Handler mainHandler;
    /**
     * Reciter index read from the "currReciter" preference, defaulting to 0. It is used for
     * availability lookups and for building download keys.
     */
    public int currentReciter = 0;
    /**
     * One flag per surah. initViews starts it as 114 false values, and it is replaced by
     * AudioFiles.getAvailableVerses on resume, on refresh and after an upgrade. onDestroy sets it
     * to null.
     */
    public boolean[] downloadedSurahs;

    public boolean showArabicLabels;
    /**
     * Bookmarks grouped by surah number, loaded from BookmarkStore on resume and again after a
     * bookmark import finishes. onDestroy clears it and sets it to null.
     */
    public HashMap<Integer, Collection<Bookmark>> bookmarksBySurah;
   /**
    * Looked up lazily the first time a wake lock is needed.
    */
   private PowerManager powerManager;
    /**
     * Dim-screen wake lock with ON_AFTER_RELEASE, taken before an audio upgrade or a metadata
     * copy. It is released in onPause, onStop and onDestroy, and a new one is created only when
     * none is currently held.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set by the action dialog: false queues one surah, true queues every missing surah.
     * promptDownload, onPause, onStop and onDestroy reset it, so a stale choice never reaches a
     * later download.
     */
    private boolean downloadAll = false;
    /**
     * Loaded from the "LastDownloadCount" preference at the start of downloadSurah. It is
     * incremented for each surah queued in download-all mode.
     */
    private int downloadCount;
    /**
     * Service instance taken from the LocalBinder when the connection is established.
     */
    private SurahDownloadService downloadService;
    @BindView(R.id.surahList)
    RecyclerView lstSurah;
    @BindView(R.id.hizbList)
    RecyclerView lstHezb;
    @BindView(R.id.juzzList)
    RecyclerView lstJuzz;

    @BindView(R.id.downloadProgressContainer)
    View downloadProgressContainer;

    View rootView;
    private Unbinder unbinder;

    /**
     * Task references are kept so lifecycle callbacks can cancel them: the upgrade task in
     * onPause, onStop and onDestroy, and the metadata copy in onStop.
     */
    private BookmarkImportTask bookmarkImportTask;
    private MetaCopyTask metaCopyTask;
    private UpgradeAudioTask upgradeTask;
    private boolean hostedInActivity;

    public void setHostedInActivity(boolean hostedInActivity) {
        this.hostedInActivity = hostedInActivity;
    }

    /**
     * Runs on the UI thread from UpgradeAudioTask: with true when progress 100 is published, and
     * with false when 50 is published or the task is cancelled. "UpdatedAudioData" is written only
     * while the stored value is still 0. Success stores 1, and once it is 1 a later failure cannot
     * reset it to 0.
     */
    private void onUpgradeFinished(boolean success) {
        SharedPreferences except = iQuran.getInstance().getSharedPreferences(QuranUtils.prefsName(), Activity.MODE_PRIVATE);
        try {
            SharedPreferences.Editor edit = except.edit();
            int updated = except.getInt("UpdatedAudioData", 0);
            if (updated == 0) {
                if (success)
                    edit.putInt("UpdatedAudioData", 1);
                else
                    edit.putInt("UpdatedAudioData", 0);
            }
            // Commits even when nothing was put, which writes the preferences back unchanged.
            edit.commit();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // Upgrading deletes audio folders, so availability is reloaded. If the lookup throws,
            // the previous array stays in place.
            downloadedSurahs = AudioFiles.getAvailableVerses(currentReciter, getActivity());
        } catch (Exception e) {

        }
        // lstSurah is null after onDestroy, and this guard skips the redraw when the task finishes
        // that late.
        if (lstSurah != null)
            ((SurahListAdapter) lstSurah.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Each list gets its own LinearLayoutManager because a layout manager can be attached to only
     * one RecyclerView. The surah adapter receives showArabicLabels here; later changes reach it
     * through setShowImages in setupScreenAfterResume.
     */
    private void setupRecyclerViews() {
        lstSurah.setHasFixedSize(true);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getContext());
        lstSurah.setLayoutManager(lm);
        lstSurah.setItemAnimator(new DefaultItemAnimator());
        lstSurah.setAdapter(new SurahListAdapter(this, showArabicLabels));

        lstHezb.setHasFixedSize(true);
        lm = new LinearLayoutManager(getContext());
        lstHezb.setLayoutManager(lm);
        lstHezb.setItemAnimator(new DefaultItemAnimator());
        lstHezb.setAdapter(new HizbListAdapter(this));

        lstJuzz.setHasFixedSize(true);
        lm = new LinearLayoutManager(getContext());
        lstJuzz.setLayoutManager(lm);
        lstJuzz.setItemAnimator(new DefaultItemAnimator());
        lstJuzz.setAdapter(new JuzzListAdapter(this));

    }

    /**
     * Looks the container up by id each time and hides it only if the layout has one.
     */
    private void hideDownloadProgress() {
        FrameLayout placeHolder = (FrameLayout)rootView.findViewById(R.id.downloadProgressContainer);
        if (placeHolder != null) {
            placeHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onViewCreated, after ButterKnife has filled the list fields that
     * setupRecyclerViews dereferences. Preferences are read before the adapters are built so the
     * surah adapter starts with the right label setting. Download flags start all false until the
     * resume setup loads real availability.
     */
    private void initViews() {
        Logger.debug("iQuran", "IndexFragment Created");
        mainHandler = new Handler();
        SharedPreferences except = iQuran.getInstance().getSharedPreferences(QuranUtils.prefsName(), Activity.MODE_PRIVATE);
        currentReciter = except.getInt("currReciter", 0);
        showArabicLabels = PrefsUtil.getBoolean(iQuran.getInstance(), R.string.prefs_show_arabic_labels, false);
        downloadedSurahs = new boolean[114];
        setupRecyclerViews();
        // The side shadow and its border are shown only on tablet layouts, where isNotTabletLayout
        // is false.
        rootView.findViewById(R.id.listSideShadow).setVisibility((getResources().getBoolean(R.bool.isNotTabletLayout)) ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.listSideShadowBorder).setVisibility((getResources().getBoolean(R.bool.isNotTabletLayout)) ? View.GONE : View.VISIBLE);
        View btnCancel = rootView.findViewById(R.id.downloadAudioCancel);
        // Not every layout contains the cancel button, so the listener is attached only when it is
        // found.
        if (btnCancel != null) {
            btnCancel.setOnClickListener(this);
        }
    }

    /**
     * Limits the gapped-audio prompt to once per fragment instance, even though
     * setupScreenAfterResume runs on every resume and every refresh.
     */
    private boolean upgradeChecked = false;

    /**
     * Reached only when the user confirms the upgrade dialog. It takes the wake lock first and
     * then executes a fresh UpgradeAudioTask. An exception anywhere in the try, including while
     * creating the lock, skips starting the task without any message.
     */
    private void startUpgradeTask() {
        try {
            if (powerManager == null){
                powerManager = (PowerManager) iQuran.getInstance()
                        .getSystemService(Context.POWER_SERVICE);
            }
            // Creating a lock only when none is held avoids a second acquisition over a lock that
            // is still active.
            if (wakeLock == null || !wakeLock.isHeld()) {
                wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "DownloadingSurah");
                wakeLock.acquire();
            }
            upgradeTask = new UpgradeAudioTask();
            upgradeTask.execute();
        } catch (Exception e) {

        }

    }

    /**
     * Binds the download service on every call, including refresh(). serviceBound pairs this with
     * the single unbind in onStop().
     */
    private void setupScreenAfterResume() {
        Logger.debug("iQuran", "Setting up main screen AFTER resuming...");
        getActivity().bindService(new Intent(getActivity(), SurahDownloadService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        // The flag is set right after the bind request rather than in onServiceConnected, so
        // onStop unbinds even if the connection has not arrived yet.
        serviceBound = true;

        // Steps run in order: the upgrade prompt, the metadata copy, the bookmark import,
        // reloading preferences and availability, redrawing the list, and finally restoring the
        // reader. They share one try, so an exception in any step skips every step after it and is
        // only printed.
        try {
            if (!upgradeChecked)
            {
                upgradeChecked = true;
                // Both buttons share upgradeClickListener, which acts only on the positive button.
                if (AudioFiles.hasGappedAudio(iQuran.getInstance())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getResources().getString(R.string.ask_to_upgrade));
                    builder.setPositiveButton(getResources().getString(R.string.yes), upgradeClickListener);
                    builder.setNegativeButton(getResources().getString(R.string.no), upgradeClickListener);
                    builder.show();
                }
            }
            // When the metadata is missing, a wake lock is taken and a MetaCopyTask is started.
            // Failures in either part are swallowed separately, so the copy can start even if
            // taking the lock failed.
            if (!VerseHelper.isMetaDataCopied(iQuran.getInstance())) {
                Logger.error("VERSEHELPER", "External db does not exist, will try and create...");
                try {
                    if (powerManager == null){
                        powerManager = (PowerManager) iQuran.getInstance()
                                .getSystemService(Context.POWER_SERVICE);
                    }
                    if (wakeLock == null || !wakeLock.isHeld()) {
                        wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "DownloadingSurah");
                        wakeLock.acquire();
                    }
                } catch (Exception e) {

                }
                try {
                    metaCopyTask = new MetaCopyTask(iQuran.getInstance());
                    metaCopyTask.execute((Void[]) null);
                } catch (Exception e) {

                }
            }

            // The bookmark import runs only when storage is available and the metadata file is
            // present. A new task is started on every resume that meets both conditions.
            if (StorageManager.isStorageAvailable()) {
                if (VerseHelper.isMetaDataFilePresent(getActivity()))
                    try {
                        bookmarkImportTask = new BookmarkImportTask(getActivity());
                        bookmarkImportTask.execute((Void[]) null);
                    } catch (Exception e) {

                    }
            }
            SharedPreferences except = iQuran.getInstance().getSharedPreferences(QuranUtils.prefsName(), Activity.MODE_PRIVATE);
            currentReciter = except.getInt("currReciter", 0);
            showArabicLabels = PrefsUtil.getBoolean(getActivity(), R.string.prefs_show_arabic_labels, false);
            downloadedSurahs = AudioFiles.getAvailableVerses(currentReciter, getActivity());
            bookmarksBySurah = BookmarkStore.instance.getAllBookmarksBySurah();
            RecyclerView.Adapter adapter = lstSurah.getAdapter();

            // The instanceof check guards the cast before the label setting is pushed into the
            // adapter and the list is redrawn.
            if (adapter instanceof SurahListAdapter) {
                ((SurahListAdapter) adapter).setShowImages(showArabicLabels);
                adapter.notifyDataSetChanged();
            }

            int inSurahState = 0;
            int currSelectedSurah = 1;
            int currSelectedVerse = 1;
            // An "inSurahView" value of 1 means the reader was open before. It is reopened at the
            // stored "currSurah" and "currSelectedVerse", which default to 1:1, with playback off,
            // and only when the hosting activity's intent is null.
            inSurahState = except.getInt("inSurahView", 0);
            currSelectedSurah = except.getInt("currSurah", 1);
            currSelectedVerse = except.getInt("currSelectedVerse", 1);

            Intent theIntent = getActivity().getIntent();
            if (inSurahState == 1 && theIntent == null) {
                Logger.info("iQuran", "Loading surah as was in surah previously, needToRestoreInSurahState YES");
                openSurah(currSelectedSurah, currSelectedVerse, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a single-choice list with index 0 preselected. Choice 0 downloads only pendingSurah,
     * choice 1 sets downloadAll, any other index returns without downloading, and cancelling does
     * nothing.
     */
    private void showSelectActionDialog() {
        DialogUtil.showSingleChoice(getActivity(), getResources().getString(R.string.selectaction), getResources().getStringArray(R.array.select_dialog_arabic_items), 0, new DialogUtil.ChoiceListener() {
            @Override
            public void onSelect(int which) {
                switch (which) {
                    case 0:
                        downloadAll = false;
                        break;
                    case 1:
                        downloadAll = true;
                        break;
                    default:
                        return;
                }
                // pendingSurah was stored by promptDownload before the dialog was shown.
                downloadSurah(pendingSurah);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Shown by downloadSurah when AudioFiles.canDownloadToday returns false.
     */
    private void showDailyLimitDialog() {
        DialogUtil.showAlertWithOk(getActivity(), R.drawable.icon, getResources().getString(R.string.limit_reached), getResources().getString(R.string.dailylimit), null);
    }


    /**
     * Shown whenever StorageManager reports storage as unavailable at the start of a download.
     */
    private void showDownloadErrorDialog() {
        DialogUtil.showAlertWithOk(getActivity(), R.drawable.icon, getResources().getString(R.string.error), getResources().getString(R.string.downloaddata_failed_nosd), null);
    }

    /**
     * Undoes the receiver registration made in onCreateView, releases the wake lock and cancels an
     * unfinished upgrade. It then drops references so that late task callbacks find null lists and
     * skip their redraws.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        Logger.debug("iQuran", "iQuran: Index ON DESTROY");
        getActivity().unregisterReceiver(downloadReceiver);
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e2) {
        }
        try {
            // Only a task that is neither cancelled nor finished is cancelled. cancel(true) also
            // interrupts the background thread.
            if (upgradeTask != null && !upgradeTask.isCancelled()) {
                if (upgradeTask.getStatus() != AsyncTask.Status.FINISHED)
                {
                    upgradeTask.cancel(true);
                }
            }
        } catch (Exception e2) {
        }
        downloadAll = false;
        downloadedSurahs = null;
        powerManager = null;
        wakeLock = null;

        lstSurah = null;
        lstHezb = null;
        lstJuzz = null;
        if (bookmarksBySurah != null)
            bookmarksBySurah.clear();
        bookmarksBySurah = null;
    }

    /**
     * Releases the ButterKnife view bindings created in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null)
            unbinder.unbind();
    }

    /**
     * Closes the VerseHelper database, releases the wake lock and cancels an unfinished upgrade.
     * The metadata copy keeps running until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        VerseHelper.closeDatabase();
        Logger.debug("iQuran", "iQuran: Index ON PAUSE");
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e2) {
        }
        try {
            if (upgradeTask != null && !upgradeTask.isCancelled()) {
                if (upgradeTask.getStatus() != AsyncTask.Status.FINISHED)
                {
                    upgradeTask.cancel(true);
                }
            }
        } catch (Exception e2) {
        }

        downloadAll = false;
    }

    /**
     * Every resume re-runs the full setup, including a new bindService call and the optional
     * background tasks.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupScreenAfterResume();
    }

    /**
     * Unbinds only while serviceBound is true and then clears the flag, so a later onStop cannot
     * unbind twice. Both the upgrade task and the metadata copy task are cancelled here.
     */
    @Override
    public void onStop() {
        super.onStop();

        Logger.debug("iQuran", "iQuran: Index ON STOP");

        if (serviceConnection != null && serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }

        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e2) {
        }
        try {

            if (upgradeTask != null && !upgradeTask.isCancelled()) {
                if (upgradeTask.getStatus() != AsyncTask.Status.FINISHED)
                {
                    upgradeTask.cancel(true);
                }
            }
        } catch (Exception e2) {
        }
        try {
            if (metaCopyTask != null && !metaCopyTask.isCancelled()) {
                if (metaCopyTask.getStatus() != AsyncTask.Status.FINISHED)
                {
                    metaCopyTask.cancel(true);
                }
            }
        } catch (Exception e2) {
        }
        downloadAll = false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);



    }

    /**
     * Enables the options menu so that onCreateOptionsMenu and onPrepareOptionsMenu are called for
     * this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug("METHOD", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        Logger.debug("iQuran", "AlQuran: onActivityCreated");
    }

    /**
     * Created once per fragment, so the object unregistered in onDestroy is the same one
     * registered in onCreateView.
     */
    private DownloadEventsReceiver downloadReceiver = new DownloadEventsReceiver();

    /**
     * Inflates the layout, binds the ButterKnife fields with debug logging enabled, and registers
     * the receiver for the six download-service actions that DownloadEventsReceiver handles.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_index, container, false);
        ButterKnife.setDebug(true);
        unbinder = ButterKnife.bind(this, rootView);
        IntentFilter filter = new IntentFilter(SurahDownloadService.DownloadActions.ACTION_POST_PROCESS_COMPLETED);
        filter.addAction(SurahDownloadService.DownloadActions.ACTION_STARTED);
        filter.addAction(SurahDownloadService.DownloadActions.ACTION_PROGRESS_UPDATE);
        filter.addAction(SurahDownloadService.DownloadActions.ACTION_COMPLETED);
        filter.addAction(SurahDownloadService.DownloadActions.ACTION_CANCELLED);
        filter.addAction(SurahDownloadService.DownloadActions.ACTION_ERROR);
        getActivity().registerReceiver(downloadReceiver, filter);
        return rootView;
    }

    /**
     * The upgrade item is visible only while gapped audio exists. On tablets, every zoom item is
     * cleared and then the one matching "prefs_arabictextsize" is checked: 0 is small through 4 is
     * huge, and the default 1 checks normal. A value outside 0 to 4 leaves every zoom item
     * unchecked.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.iq_mnu_upgrade_audio).setVisible(AudioFiles.hasGappedAudio(iQuran.getInstance()));

        if (getResources().getBoolean(R.bool.isTabletLayout)) {
            int arabicT = PrefsUtil.getInt(iQuran.getInstance(), R.string.prefs_arabictextsize, 1);
            menu.findItem(R.id.iq_mnu_zoom_small).setChecked(false);
            menu.findItem(R.id.iq_mnu_zoom_normal).setChecked(false);
            menu.findItem(R.id.iq_mnu_zoom_large).setChecked(false);
            menu.findItem(R.id.iq_mnu_zoom_larger).setChecked(false);
            menu.findItem(R.id.iq_mnu_zoom_huge).setChecked(false);

            if (arabicT == 0) {
                menu.findItem(R.id.iq_mnu_zoom_small).setChecked(true);
            } else if (arabicT == 1) {
                menu.findItem(R.id.iq_mnu_zoom_normal).setChecked(true);
            } else if (arabicT == 2) {
                menu.findItem(R.id.iq_mnu_zoom_large).setChecked(true);
            } else if (arabicT == 3) {
                menu.findItem(R.id.iq_mnu_zoom_larger).setChecked(true);
            } else if (arabicT == 4) {
                menu.findItem(R.id.iq_mnu_zoom_huge).setChecked(true);
            }
            // The fullscreen item shows the shrink icon and the minimize title while fullscreen is
            // on, and the expand icon and title otherwise.
            boolean fullScreen = PrefsUtil.getBoolean(iQuran.getInstance(), R.string.prefs_fullscreen, false);
            if (fullScreen) {
                menu.findItem(R.id.iq_mnu_fullscreen).setIcon(R.drawable.shrink_icon);
                menu.findItem(R.id.iq_mnu_fullscreen).setTitle(getResources().getString(R.string.menu_minimize));
            } else {
                menu.findItem(R.id.iq_mnu_fullscreen).setIcon(R.drawable.fullscreen_icon);
                menu.findItem(R.id.iq_mnu_fullscreen).setTitle(getResources().getString(R.string.menu_fullscreen));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("iQuran", "Index View Created");
        initViews();
    }

    /**
     * Connects the menu's SearchView to the searchable configuration declared for SearchActivity.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.iquran_menu_index, menu);
        Context mContext = getContext();
        SearchManager searchManager = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.iq_mnu_search).getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(mContext, SearchActivity.class)));
    }

    /**
     * Shows an OK dialog titled with the app name. okListener may be null, as it is for the
     * fullscreen notice.
     */
    public void showMessageDialog(String message, DialogUtil.OkListener okListener) {
        DialogUtil.showAlertWithOk(getActivity(), R.drawable.icon, QuranUtils.getAppName(getActivity()), message, okListener);
    }

    /**
     * On tablet layouts, the embedded SurahViewFragment's audio is stopped before leaving for
     * bookmarks, the audio manager, search or settings. Items not matched here, and the fullscreen
     * item, go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iq_mnu_bookmarks) {
            if (getResources().getBoolean(R.bool.isTabletLayout)) {
                SurahViewFragment theFragment = (SurahViewFragment) getFragmentManager().findFragmentById(
                        R.id.surahViewFragment);
                if (theFragment != null)
                    theFragment.stopAudioService();
            }
            Intent bookmarksIntent = new Intent(getActivity(), BookmarksActivity.class);
            startActivity(bookmarksIntent);
            return true;
        }
        else if (item.getItemId() == R.id.iq_mnu_audiomanager) {
            if (getResources().getBoolean(R.bool.isTabletLayout)) {
                SurahViewFragment theFragment = (SurahViewFragment) getFragmentManager().findFragmentById(
                        R.id.surahViewFragment);
                if (theFragment != null)
                    theFragment.stopAudioService();
            }
            Intent intent = new Intent(getActivity(), AudioManagerActivity.class);
            startActivity(intent);
            return true;
        }
        else if (item.getItemId() == R.id.iq_mnu_search && !startSearchIfDatabaseReady() && !VerseHelper.dbLoadFailed) {
            if (getResources().getBoolean(R.bool.isTabletLayout)) {
                SurahViewFragment theFragment = (SurahViewFragment) getFragmentManager().findFragmentById(
                        R.id.surahViewFragment);
                if (theFragment != null)
                    theFragment.stopAudioService();
            }
            Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
            startActivity(searchIntent);
            return true;
        }
        else if (item.getItemId() == R.id.iq_mnu_settings) {
            if (getResources().getBoolean(R.bool.isTabletLayout)) {
                SurahViewFragment theFragment = (SurahViewFragment) getFragmentManager().findFragmentById(
                        R.id.surahViewFragment);
                if (theFragment != null)
                    theFragment.stopAudioService();
            }
            Intent prefsIntent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(prefsIntent);
            return true;
        }
        else if (item.getItemId() == R.id.iq_mnu_last_chapter) {
            // Reopens the last stored surah and verse, defaulting to 1:1, without starting
            // playback.
            SharedPreferences except = iQuran.getInstance().getSharedPreferences(QuranUtils.prefsName(), Activity.MODE_PRIVATE);
            int currSelectedSurah = 1;
            int currSelectedVerse = 1;
            currSelectedSurah = except.getInt("currSurah", 1);
            currSelectedVerse = except.getInt("currSelectedVerse", 1);
            Logger.info("iQuran", "Loading surah as was in surah previously");
            openSurah(currSelectedSurah, currSelectedVerse, false);
            return true;
        }
        else if (item.getItemId() == R.id.iq_mnu_upgrade_audio) {
            // Offers the same upgrade prompt as the resume check, but on demand and regardless of
            // upgradeChecked.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setMessage(getResources().getString(R.string.ask_to_upgrade));
            builder.setPositiveButton(getResources().getString(R.string.yes), upgradeClickListener);
            builder.setNegativeButton(getResources().getString(R.string.no), upgradeClickListener);
            builder.show();
            return true;
        }
        else if (item.getItemId() == R.id.iq_mnu_quranic_supplications) {
            // Phone layouts open the supplications activity. Tablet layouts show the list as a
            // dialog fragment targeting the embedded reader with request code 119.
            SurahViewFragment theFragment = (SurahViewFragment) getFragmentManager().findFragmentById(R.id.surahViewFragment);
            if (getResources().getBoolean(R.bool.isTabletLayout) && theFragment != null)
                theFragment.stopAudioService();

            if (getResources().getBoolean(R.bool.isNotTabletLayout)) {
                Logger.debug("iQuran", "DuasListActivity ACTIVITY");
                Intent i = new Intent(getActivity(), DuasListActivity.class);
                startActivity(i);
            }else{
                Logger.debug("iQuran", "DuasListActivity FRAGMENT");
                SupplicationListFragment slf = new SupplicationListFragment();
                slf.setTargetFragment(theFragment, 119);
                slf.show(getFragmentManager(), "dialog");
            }
            return true;
        }
        else if (item.getItemId() == R.id.iq_mnu_stop_signs) {
            if (getResources().getBoolean(R.bool.isNotTabletLayout)) {
                Intent i = new Intent(getActivity(), StopSignsActivity.class);
                startActivity(i);
            } else {
                StopSignsFragment slf = new StopSignsFragment();
                slf.show(getFragmentManager(), "dialog");
            }
            return true;
        }
        else if (item.getItemId() == R.id.iq_mnu_zoom) {
            // Zoom is handled by the reader fragment; on layouts without it, the item is consumed
            // and nothing happens.
            SurahViewFragment theFragment = (SurahViewFragment) getFragmentManager().findFragmentById(R.id.surahViewFragment);
            if (theFragment != null)
                theFragment.onOptionsItemSelected(item);
            return true;
        }
        else if (item.getItemId() == R.id.iq_mnu_fullscreen) {
            Logger.debug("iQuran", "iq_mnu_fullscreen INDEX tapped");
            // Shows the message and then falls through to super without returning true.
            showMessageDialog(getResources().getString(R.string.more_zoom), null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On tablets, the embedded reader decides through handleBackPress. Without an embedded reader,
     * the answer is always true.
     */
    public boolean isSurahViewDismissible() {

        if (getResources().getBoolean(R.bool.isTabletLayout)) {
            SurahViewFragment theFragment = (SurahViewFragment) getFragmentManager().findFragmentById(
                    R.id.surahViewFragment);
            if (theFragment != null) {
                return theFragment.handleBackPress();
            }
        }

        return true;
    }

    /**
     * When the database failed to load, it shows a toast and returns false. Otherwise it starts
     * the activity's search with app data "Surah" set to -1 and returns true.
     */
    public boolean startSearchIfDatabaseReady() {
        if (VerseHelper.dbLoadFailed) {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                    getResources().getString(R.string.databasenotfound), Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        Bundle appData = new Bundle();
        appData.putInt("Surah", -1);
        getActivity().startSearch(null, false, appData, false);
        return true;
    }

    /**
     * Any button other than the positive one only closes the dialog.
     */
    private DialogInterface.OnClickListener upgradeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Yes button clicked
                startUpgradeTask();
            }
        }
    };
    private int pendingSurah = 0;

    /**
     * Clears downloadAll and remembers the surah so the action dialog's callback can download it.
     * The dialog is skipped when storage is unavailable.
     */
    public void promptDownload(int selectedSurah) {
        downloadAll = false;
        pendingSurah = selectedSurah;
        if (!StorageManager.isStorageAvailable()) {
            showDownloadErrorDialog();
            return;
        }
        showSelectActionDialog();
    }

    /**
     * When playOnOpen is set and the current reciter's audio for surahNo is missing, it prompts
     * for a download and returns without opening. For example, openSurah(2, 255, true) with surah
     * 2 missing leads to promptDownload(2). Otherwise phone layouts start SurahViewActivity with
     * surah, verse, playing and forcefocus extras, and tablets update the embedded fragment.
     */
    public void openSurah(int surahNo, int verseNo, boolean playOnOpen) {
        boolean cont = false;
        if (playOnOpen) {
            cont = AudioFiles.isVerseDownloaded(currentReciter, surahNo,
                    getActivity());
        }

        if (!cont && playOnOpen) {
            if (playOnOpen) {
                if (!cont) {
                    promptDownload(surahNo);
                }
            }
            return;
        }
        SurahViewFragment theFragment = (SurahViewFragment) getFragmentManager().findFragmentById(R.id.surahViewFragment);
        if (getResources().getBoolean(R.bool.isNotTabletLayout)) {
            Intent surahIntent = new Intent(getActivity(), SurahViewActivity.class);
            surahIntent.putExtra("surah", surahNo);
            surahIntent.putExtra("verse", verseNo);
            surahIntent.putExtra("playing",
                    playOnOpen);
            surahIntent.putExtra("forcefocus", true);
            getActivity().startActivity(surahIntent);
        } else {
            theFragment.setSurahAndVerse(surahNo, verseNo, playOnOpen);
        }
    }

    /**
     * Called from onServiceConnected once the download service is available; the body is empty.
     */
    public void onSurahListReady() {

    }

    public void onSurahListRefreshed() {

    }

    /**
     * Re-reads the reciter, reloads availability and redraws the surah list. Any exception is
     * swallowed, and the debug line is logged either way.
     */
    public void refreshSurahList() {
        SharedPreferences except = iQuran.getInstance().getSharedPreferences(QuranUtils.prefsName(), Activity.MODE_PRIVATE);
        if (except != null) {
            try {
                currentReciter = except.getInt("currReciter", 0);
                downloadedSurahs = AudioFiles.getAvailableVerses(
                        currentReciter, getActivity());
                ((SurahListAdapter) lstSurah.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
            }
            Logger.debug("iQuran", "refreshing now...");
        }
    }

    /**
     * Refreshable entry point; it re-runs the resume setup, which includes another bindService
     * call.
     */
    @Override
    public void refresh() {
        setupScreenAfterResume();
    }

    /**
     * Opens the bookmarks screen with the chapter passed as the "surah" extra.
     */
    public void openBookmarks(int chapter) {
        Intent bookmarksIntent = new Intent(getActivity(), BookmarksActivity.class);
        bookmarksIntent.putExtra("surah", chapter);
        startActivity(bookmarksIntent);
    }

    /**
     * Sends the "cancelAll" action to the service and hides the bar at once rather than waiting
     * for the ACTION_CANCELLED broadcast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.downloadAudioCancel) {
            Intent intent = new Intent(iQuran.getInstance(), SurahDownloadService.class).setAction("cancelAll");
            iQuran.getInstance().startService(intent);
            hideDownloadProgress();
        }
    }

    /**
     * Redraws the surah list only when QuranUtils.getDpWidth of the new pixel width is below 420.
     * Errors are ignored, and the superclass is called in every case.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int width = 0;
        try {
            width = getResources().getDisplayMetrics().widthPixels;

            if (QuranUtils.getDpWidth(getContext(), width) < 420)
                ((SurahListAdapter) lstSurah.getAdapter()).notifyDataSetChanged();
        } catch (Exception e1) {

        }
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Opens surah 1 at verse 1 whatever position was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        openSurah(1, 1, false);
    }

    /**
     * Checks storage, loads the stored download count and checks the daily limit. It then queues
     * either the single surah or, in download-all mode, every surah not yet downloaded, from 114
     * down to 1.
     */
    void downloadSurah(int surahNo) {
        if (!StorageManager.isStorageAvailable()) {
            showDownloadErrorDialog();
            return;
        }
        boolean canDownloadToday = AudioFiles.canDownloadToday(iQuran.getInstance());
        SharedPreferences except = iQuran.getInstance().getSharedPreferences(QuranUtils.prefsName(), Activity.MODE_PRIVATE);
        if (except != null)
            downloadCount = except.getInt("LastDownloadCount", 0);
        if (!canDownloadToday) {
            showDailyLimitDialog();
            return;
        }
        Intent intent;
        if (downloadAll) {
            for (int i = 114; i >= 1; i--) {
                if (!AudioFiles.isVerseDownloaded(currentReciter, i, iQuran.getInstance())) {
                    // The count is checked before each queue. Starting from 9, two surahs are
                    // queued (counts 9 and 10) and the loop returns when it reaches 11; starting
                    // from 0, up to eleven are queued.
                    if (downloadCount > 10) {
                        return;
                    }
                    // The service identifies each job by the key built from the surah number and
                    // the reciter.
                    intent = new Intent(getActivity(), SurahDownloadService.class).setAction("download").putExtra("downloadId", SurahDownloadTask.buildKey(i, currentReciter));
                    iQuran.getInstance().startService(intent);
                    downloadCount++;
                }
            }
        } else {
            intent = new Intent(getActivity(), SurahDownloadService.class).setAction("download").putExtra("downloadId", SurahDownloadTask.buildKey(surahNo, currentReciter));
            iQuran.getInstance().startService(intent);
        }
    }

    /**
     * Runs on the main thread. On phone layouts, start shows an indeterminate bar, progress
     * updates it, and completion, error or cancellation hides it. Post-process completion
     * refreshes the surah list on every layout. Any exception hides the bar and refreshes the
     * list.
     */
    public class DownloadEventsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (SurahDownloadService.DownloadActions.ACTION_COMPLETED.equalsIgnoreCase(intent.getAction())) {
                    if (getResources().getBoolean(R.bool.isNotTabletLayout))
                        hideDownloadProgress();
                } else if (SurahDownloadService.DownloadActions.ACTION_ERROR.equalsIgnoreCase(intent.getAction())) {
                    if (getResources().getBoolean(R.bool.isNotTabletLayout))
                        hideDownloadProgress();
                } else if (SurahDownloadService.DownloadActions.ACTION_STARTED.equalsIgnoreCase(intent.getAction())) {
                    if (getResources().getBoolean(R.bool.isNotTabletLayout))
                        showDownloadProgress(0, false);
                } else if (SurahDownloadService.DownloadActions.ACTION_CANCELLED.equalsIgnoreCase(intent.getAction())) {
                    if (getResources().getBoolean(R.bool.isNotTabletLayout))
                        hideDownloadProgress();
                } else if (SurahDownloadService.DownloadActions.ACTION_PROGRESS_UPDATE.equalsIgnoreCase(intent.getAction())) {
                    if (getResources().getBoolean(R.bool.isNotTabletLayout)) {

                        // With a known size, the value is a percentage: 512000 of 2048000 bytes
                        // gives 25. With size 0, it is kilobytes instead: 512000 bytes gives 500,
                        // shown as "500KB" on an indeterminate bar.
                        long totalSize = intent.getLongExtra("totalSize", 0);
                        long bytesDownloaded = intent.getLongExtra("bytesDownloaded", 0);
                        int percent = 0;
                        if (totalSize != 0)
                            percent = (int) ((bytesDownloaded * 100.0) / totalSize);
                        else
                            percent = (int) ((bytesDownloaded) / 1024.0);

                        try {
                            Logger.debug("iQuranAudio","DownloadProgressUpdate: " + bytesDownloaded + " / " + totalSize + "  = " + percent + "%");
                            showDownloadProgress(percent, (totalSize == 0));
                        } catch (Exception e) {
                            hideDownloadProgress();
                            refreshSurahList();
                        }
                    }
                } else if (SurahDownloadService.DownloadActions.ACTION_POST_PROCESS_COMPLETED.equalsIgnoreCase(intent.getAction())) {
                    if (getResources().getBoolean(R.bool.isNotTabletLayout))
                        hideDownloadProgress();
                    refreshSurahList();
                }
            } catch (Exception ex) {
                hideDownloadProgress();
                refreshSurahList();
            }
        }
    }

    /**
     * Tracks whether setupScreenAfterResume has requested a bind that onStop has not yet undone.
     */
    private boolean serviceBound = false;
    /**
     * Stores the bound service and calls onSurahListReady. A disconnect changes nothing here.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SurahDownloadService.LocalBinder binder = (SurahDownloadService.LocalBinder)service;
            downloadService = binder.getService();
            onSurahListReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * A nonzero percent with a known size gives a determinate bar out of 100. A nonzero percent
     * without a size shows kilobytes on an indeterminate bar. Zero always shows "Downloading..."
     * with an indeterminate bar.
     */
    private void showDownloadProgress(int percent, boolean indeterminate) {
        FrameLayout placeHolder = (FrameLayout)rootView.findViewById(R.id.downloadProgressContainer);
        placeHolder.setVisibility(View.VISIBLE);
        TextView pLabel = (TextView)rootView.findViewById(R.id.downloadProgressLabel);
        ProgressBar pProgress = (ProgressBar)rootView.findViewById(R.id.downloadProgressbar);
        Logger.debug("iQuranAudio","showDownloadProgress: " + percent);
        if (percent != 0 && !indeterminate) {
                pLabel.setText("Downloaded " + percent + "%");
                pProgress.setIndeterminate(false);
                pProgress.setMax(100);
                pProgress.setProgress(percent);
        }
        else  {
            if (percent != 0)
                pLabel.setText("Downloaded " + percent + "KB");
            else
                pLabel.setText("Downloading...");
            pProgress.setIndeterminate(true);
        }



    }

    /**
     * Copies verse metadata on a background thread. Progress 100 is published only when
     * copyMetaData returns without throwing, so onMetaCopyDone(true) runs only after a successful
     * copy. onPostExecute redraws the surah list either way and drops the context.
     */
    private class MetaCopyTask extends AsyncTask<Void, Integer, Void> {

        private Context context = null;

        public MetaCopyTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                VerseHelper.copyMetaData(context, true);
                publishProgress(100);
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int p = values[0].intValue();
            if (p == 100) {
                onMetaCopyDone(true);
            }
        }

        /**
         * Drops the context reference when the task is cancelled.
         */
        @Override
        protected void onCancelled() {
            context = null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Logger.debug("DEBUG","iQuran: [onPostExecute] meta copy..");
            try {
                ((SurahListAdapter) lstSurah.getAdapter()).notifyDataSetChanged();
            }catch (Exception ex){}
            context = null;
        }

    }

    /**
     * Migrates bookmark files from the bookmarks directory into BookmarkStore and then deletes
     * them. It resolves paths through iQuran.getInstance() rather than the constructor's argument.
     */
    private class BookmarkImportTask extends AsyncTask<Void, Integer, Void> {
        public BookmarkImportTask(Context context) {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // For surah i, it reads "<i>.dat" line by line. Each non-blank line is a verse number,
            // optionally followed by a comma and URI-encoded notes. In file 2.dat, "255,My%20note"
            // becomes a bookmark at 2:255 with notes "My note", unless a bookmark already exists
            // there.
            for (int i = 1; i <= 114; i++) {
                try {
                    File theFile = new File(StorageManager.getBookmarksDir(iQuran.getInstance()), i + ".dat");

                    if (theFile.exists()) {
                        /*
                         * Perform import of this file if not already present (check based on
                         * surah:verse)
                         */
                        Logger.info("BOOKMARK","Importing bookmarks from chapter: " + i);
                        FileInputStream fstream = new FileInputStream(theFile);
                        InputStreamReader isr = new InputStreamReader(fstream);
                        BufferedReader reader = new BufferedReader(isr);

                        String strLine = null;
                        while ((strLine = reader.readLine()) != null) {
                            strLine = strLine.trim();

                            if (strLine.length() <= 0)
                                continue;

                            StringTokenizer tokenizer = new StringTokenizer(strLine, ",");
                            if (tokenizer.hasMoreTokens()) {
                                String verse1 = tokenizer.nextToken();
                                // A non-numeric verse throws NumberFormatException here, which
                                // stops reading the rest of that surah's file.
                                Integer currVerse = new Integer(verse1);
                                String Notes = "";

                                if (tokenizer.hasMoreTokens()) {
                                    Notes = Uri.decode(tokenizer.nextToken());
                                }

                                // Verse numbers of zero or below are skipped.
                                if (currVerse.intValue() > 0) {
                                    Bookmark oldBookmark = BookmarkStore.instance.findBookmark(i, currVerse.intValue(), false);
                                    if (oldBookmark == null) {
                                        /* Import this bookmark */
                                        Logger.info("BOOKMARK","    imported bookmark: " + i + ":" + currVerse + ", Notes: " + Notes);
                                        BookmarkStore.instance.getOrCreateBookmark(i, currVerse.intValue(), Notes);
                                    }
                                }

                            }
                        }
                    }
                    // Reports progress per surah: i = 57 gives 50, and i = 114 gives 100.
                    publishProgress(new Integer((int) ((i / 114.0) * 100.0)));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("DEBUG", "AlQuran: Excetion loading bookmarks: " + e.toString());
                }
                // The file is deleted whether its import succeeded or threw, so a file that failed
                // is not read again on a later resume.
                try {
                    File theFile = new File(StorageManager.getBookmarksDir(iQuran.getInstance()), i + ".dat");
                    theFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // Removes the whole directory after the loop, so the migration runs only while old
                // files remain.
                StorageManager.deleteRecursively(StorageManager.getBookmarksDir(iQuran.getInstance()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            publishProgress(new Integer(100));
            return null;
        }

        /**
         * Only a value of 100 or more counts as finished. An empty or unreadable value leaves p at
         * 0.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            int p = 0;

            try {
                p = values[0].intValue();
            } catch (Exception e) {

            }
            if (p >= 100)
                onBookmarkMigrationDone(true);
        }

        @Override
        protected void onCancelled() {

        }

        /**
         * Reloads the grouped bookmarks so the surah list can show the imported entries, then
         * redraws it if the list still exists.
         */
        @Override
        protected void onPostExecute(Void result) {
            Logger.debug("DEBUG","iQuran: [onPostExecute] migration..");
            bookmarksBySurah = BookmarkStore.instance.getAllBookmarksBySurah();
            try{
                ((SurahListAdapter)lstSurah.getAdapter()).notifyDataSetChanged();
            }catch (Exception ex){}
        }
    }

    private void onMetaCopyDone(boolean success) {
    }

    private void onBookmarkMigrationDone(boolean success) {
    }

    /**
     * Deletes audio directories marked by AudioFiles.isGappedReciter and reports the outcome
     * through progress values: 100 means done and 50 means the loop threw, and both end in
     * onUpgradeFinished.
     */
    private class UpgradeAudioTask extends
            AsyncTask<Void, Integer, Void> {

        boolean cancelled = false;

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                // Indices run from 0 to getChapterCount() - 1. The cancelled flag is read before
                // each index.
                for (int i = 0; i < QuranUtils.getChapterCount(); i++) {
                    if (cancelled)
                        break;

                    if (!AudioFiles.isGappedReciter(i))
                        continue;

                    // A deletion that fails for one index is skipped without affecting the others.
                    try {
                        File theSurahDir = new File(StorageManager.getAudioDir(iQuran.getInstance()), i + "");
                        if (theSurahDir.exists()) {
                            deleteRecursive(theSurahDir);
                            Logger.debug("iQuran Audio",
                                    "UPGRADE: Deleted path: " + theSurahDir);
                        }
                    } catch (Exception e) {
                    }
                }
                publishProgress(100);
                return null;
            } catch (Exception ex) {
                publishProgress(50);
                return null;
            }
        }

        /**
         * Marks the loop to stop and records the upgrade as not completed.
         */
        @Override
        protected void onCancelled() {
            cancelled = true;
            onUpgradeFinished(false);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            int p = progress[0].intValue();
            if (p == 100)
                onUpgradeFinished(true);
            else if (p == 50) {
                onUpgradeFinished(false);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
    /**
     * Deletes depth-first, so each directory is already empty when its own delete runs. A path
     * that cannot be deleted is logged rather than thrown.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        if (!fileOrDirectory.delete())
            Logger.error(
                    "iQuran",
                    "Could not delete path: "
                            + fileOrDirectory);
    }

}
