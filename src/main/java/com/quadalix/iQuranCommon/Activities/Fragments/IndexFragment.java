/*
 * Drives the index screen: lists of surahs, hezbs and juzz, a notice or advert banner, and an
 * inline bar for audio downloads. Picking a place calls openSurah. On phone layouts that starts
 * SurahViewActivity, and on tablet layouts it tells the sibling SurahViewFragment. A surah that
 * should play but has no audio goes through the download options dialog to DownloadService
 * instead. onCreateView registers the download receiver, onViewCreated builds the views, and
 * onResume runs resumeWork. resumeWork may start background tasks and reloads the reciter,
 * download marks and bookmarks; the list adapters are handed this fragment.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.iQuranCommon.Activities.AudioManagerActivity;
import com.quadalix.iQuranCommon.Activities.BaseQuranActivity;
import com.quadalix.iQuranCommon.Activities.BookmarksActivity;
import com.quadalix.iQuranCommon.Activities.QuranicSupplicationsListActivity;
import com.quadalix.iQuranCommon.Activities.SearchActivity;
import com.quadalix.iQuranCommon.Activities.SettingsActivity;
import com.quadalix.iQuranCommon.Activities.StopSignsActivity;
import com.quadalix.iQuranCommon.Activities.SurahViewActivity;
import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.MigrateDataFolderTask;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.Views.IMigrationTaskListener;
import com.quadalix.iQuranCommon.data.FileManager;
import com.quadalix.iQuranCommon.data.QuranController;
import com.quadalix.iQuranCommon.data.adapters.IndexHezbListAdapter;
import com.quadalix.iQuranCommon.data.adapters.IndexJuzzListAdapter;
import com.quadalix.iQuranCommon.data.adapters.IndexSurahNameAdapter;
import com.quadalix.svc.DownloadService;
import com.quadalix.svc.SurahAudioDownload;

import eu.branebex.labs.android.robotools.settings.RTPrefs;
import eu.branebex.labs.android.robotools.ui.RTDialogs;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Also serves as click handler for the download cancel button, item click handler for the hezb and
 * juzz lists, and migration listener whose callback reruns resumeWork.
 */
public class IndexFragment  extends BaseQuranFragment implements View.OnClickListener,AdapterView.OnItemClickListener,IMigrationTaskListener {
    /**
     * Maximum of the determinate download bar, so a percent from the receiver maps straight onto
     * it.
     */
    private static final int MAX_PROGRESS = 100;

    /**
     * Replaced by a new Handler each time setupViews runs, bound to the thread that runs it.
     */
    public static Handler uiHandler;
    private TextView advertText;

    ListView surahList;
    ListView hezbList;
    ListView juzzList;
    private FrameLayout advertLayout;
    private PowerManager.WakeLock wakeLock;

    private View rootView;
    /**
     * Set true at activity creation, view setup, stop and destroy, and cleared by the scroll
     * listener when the surah list scrolls while a hezb list exists.
     */
    public boolean surahListActive;
    public boolean needsReload;
    private PowerManager powerManager;

    private MigrateDataFolderTask migrateTask;

    /**
     * Download state of each of the 114 surahs for the current reciter. setupViews starts it all
     * false; resumeWork, refreshSurahList and saveAudioDataState reload it from AudioHelper;
     * onDestroy nulls it.
     */
    public boolean[] surahDownloaded;

    private boolean stateSaved;
    /**
     * Lets resumeWork offer the audio upgrade by itself at most once per fragment instance; the
     * menu item can still offer it later.
     */
    private boolean upgradePrompted;
    /**
     * Reciter index from the currReciter preference, default 0, reread on resume and refresh and
     * used to check and queue downloads.
     */
    public int currentReciter = 0 ;
    /**
     * Set by the options dialog just before downloadSurahs reads it; reset on pause, stop and
     * destroy.
     */
    boolean downloadAll = false;
    public boolean showArabicLabels;

    /**
     * Set when openSurah had to ask for a download before it could play.
     */
    public boolean downloadPending;
    /**
     * Bookmarks from QuranController, loaded on resume and after an import, then cleared and
     * nulled on destroy.
     */
    public HashMap bookmarks;
    public boolean needsRefresh;

    private IndexFragment$MetaCopyTask metaCopyTask;
    private IndexFragment$UpgradeTask upgradeTask;
    private IndexFragment$ImportBookmarkTask importTask;

    /**
     * Running count of queued downloads for the free version, loaded from LastDownloadCount on
     * each downloadSurahs call.
     */
    private int downloadCount;

    public boolean juzzScrolled;

    private final int layoutColumns = 6;
    /**
     * Built at construction so it already exists when onCreateView registers it.
     */
    private IndexFragment$DownloadEventsReceiver downloadReceiver = new IndexFragment$DownloadEventsReceiver(this);

    private int lastPosition = 0;
    /**
     * Surah waiting for the user's answer in the download options dialog.
     */
    int pendingSurah = 0;
    private boolean resetFlag = false;
    private boolean dialogShown = false;
    private boolean pausedFlag = false;
    /**
     * True when ads were removed or the removeAdvert2 preference is set; the banner code honours
     * it only in the full version.
     */
    private boolean adHidden = false;

    // Accessors for the listener and task classes of this fragment
    static void accessShowDownloadProgress(IndexFragment fragment, int downloadedPercent, boolean indeterminate) {
        fragment.showDownloadProgress(downloadedPercent, indeterminate);
    }

    static void accessDeleteRecursively(IndexFragment fragment, File path) {
        fragment.deleteRecursively(path);
    }

    static void accessRefreshQuranActivity(IndexFragment fragment, boolean finished) {
        fragment.refreshQuranActivity(finished);
    }

    static void accessReloadQuranActivity(IndexFragment fragment, boolean finished) {
        fragment.reloadQuranActivity(finished);
    }

    static void accessSaveAudioDataState(IndexFragment fragment, boolean updated) {
        fragment.saveAudioDataState(updated);
    }

    /**
     * Shows the download choices with the first item preselected; IndexFragment$3 handles the
     * answer using pendingSurah.
     */
    private void showActionOptions() {
        RTDialogs.showOptionsDialog(getSherlockActivity(),getResources().getString(R.string.selectaction), getResources().getStringArray(R.array.select_dialog_arabic_items), 0, new IndexFragment$3(this));
    }

    /**
     * These message boxes pass no listener, so closing them triggers nothing further.
     */
    private void showNoSdError() {

        RTDialogs.showMessageBox(getSherlockActivity(),R.drawable.icon,getResources().getString(R.string.error),  getResources().getString(R.string.downloaddata_failed_nosd),null);

    }

    private void showWriteFailError() {

        RTDialogs.showMessageBox(getSherlockActivity(),R.drawable.icon,getResources().getString(R.string.error),  getResources().getString(R.string.writefail_nosd),null);

    }
    private void showDailyLimitDialog() {

        RTDialogs.showMessageBox(getSherlockActivity(),R.drawable.icon,getResources().getString(R.string.limit_reached),  getResources().getString(R.string.dailylimit),null);

    }

    private void showConnectError() {
        RTDialogs.showMessageBox(getSherlockActivity(),R.drawable.icon,getResources().getString(R.string.error),  getResources().getString(R.string.could_not_connect),null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_index, container, false);

        setHomeUpEnabled(true);

        // The same receiver is registered once per action. The single unregisterReceiver call in
        // onDestroy removes all six registrations.
        getSherlockActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadService.Broadcasts.QUEUE_COMPLETED));
        getSherlockActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadService.Broadcasts.DOWNLOAD_STARTED));
        getSherlockActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadService.Broadcasts.DOWNLOAD_PROGRESS));
        getSherlockActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadService.Broadcasts.DOWNLOAD_FINISHED));
        getSherlockActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadService.Broadcasts.DOWNLOAD_CANCELLED));
        getSherlockActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadService.Broadcasts.DOWNLOAD_FAILED));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews looks up views on rootView, so it must run after onCreateView has inflated
        // it.
        setupViews();
    }

    @java.lang.Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.debug("METHOD", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // Without this the options menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);

        Log.debug("iQuran", "AlQuran: onActivityCreated");

        surahListActive = true;
        needsReload = true;
    }


    private void setupViews() {
        // ChapterHelper is initialised before its prefs name and version flags are read below.
        ChapterHelper.init(QuranContext.getContext());
        Log.debug("iQuran","IndexFragment Created: " + ChapterHelper.initState);

        uiHandler = new Handler();
        powerManager = (PowerManager)QuranContext.getContext().getSystemService(Context.POWER_SERVICE);

        SharedPreferences prefs = QuranContext.getContext().getSharedPreferences(ChapterHelper.getPrefsName(), BaseQuranActivity.MODE_PRIVATE);
        currentReciter = prefs.getInt("currReciter", 0);
        showArabicLabels = RTPrefs.getBoolean(QuranContext.getContext(), R.string.prefs_show_arabic_labels, false);

        // Placeholder with every surah marked missing until resumeWork loads the real state.
        surahDownloaded = new boolean[114];


        advertLayout = (FrameLayout) rootView.findViewById(R.id.IndexAdvert);
        advertText = (TextView) rootView.findViewById(R.id.IndexAdvertText);

        advertText.setText(R.string.personal_pleaa_notice);

        advertLayout.setOnClickListener(new IndexFragment$4(this));


        adHidden = ChapterHelper.adsRemoved
                || prefs.getBoolean("removeAdvert2", false);

        // In the free version the banner stays visible whatever adHidden says.
        if ((ChapterHelper.isFullVersion) && (advertLayout != null)) {
            if (adHidden) {
                advertLayout.setVisibility(View.GONE);
            }
        }

        if (ChapterHelper.isFullVersion) {
        }

        // Both bounds start from the current time with only year, month and day overwritten, so
        // they keep today's time of day.
        Calendar dateStart = new GregorianCalendar();
        dateStart.setTimeInMillis(System.currentTimeMillis());
        dateStart.set(Calendar.YEAR, 2013);
        dateStart.set(Calendar.MONTH, Calendar.JULY);
        dateStart.set(Calendar.DAY_OF_MONTH, 1);

        Calendar dateEnd = new GregorianCalendar();
        dateEnd.setTimeInMillis(System.currentTimeMillis());
        dateEnd.set(Calendar.YEAR, 2013);
        dateEnd.set(Calendar.MONTH, Calendar.AUGUST);
        dateEnd.set(Calendar.DAY_OF_MONTH, 15);

        // Outside the date range the notice is replaced by the newsline
        if (!ChapterHelper.isFullVersion) {
            if ((System.currentTimeMillis() < dateStart.getTimeInMillis())
                    || (System.currentTimeMillis() > dateEnd.getTimeInMillis())) {
                advertText.setText(Html.fromHtml(getString(R.string.ipray_android_newsline)));
            }
        } else {
            // The full version keeps the same start bound but uses a later end bound.
            dateEnd = new GregorianCalendar();
            dateEnd.setTimeInMillis(System.currentTimeMillis());
            dateEnd.set(Calendar.YEAR, 2013);
            dateEnd.set(Calendar.MONTH, Calendar.SEPTEMBER);
            dateEnd.set(Calendar.DAY_OF_MONTH, 30);

            if ((System.currentTimeMillis() < dateStart.getTimeInMillis())
                    || (System.currentTimeMillis() > dateEnd.getTimeInMillis())) {
                advertText.setText(Html.fromHtml(getString(R.string.ipray_android_newsline)));
            }
        }

        // The hezb and juzz lists send taps to onItemClick, while the surah list gets no item
        // click listener here. The surah and juzz lists share one scroll listener.
        surahList = (ListView) rootView.findViewById(R.id.SurahNameList);
        surahList.setDividerHeight(0);
        surahList.setAdapter(new IndexSurahNameAdapter(this));

        surahList.setItemsCanFocus(true);
        surahList.setOnScrollListener(scrollListener);

        hezbList = (ListView) rootView.findViewById(R.id.HezbList);
        hezbList.setDividerHeight(0);
        hezbList.setAdapter(new IndexHezbListAdapter(this));
        hezbList.setItemsCanFocus(true);
        hezbList.setOnItemClickListener(this);

        juzzList = (ListView) rootView.findViewById(R.id.JuzzList);
        juzzList.setDividerHeight(0);
        juzzList.setAdapter(new IndexJuzzListAdapter(this));
        juzzList.setItemsCanFocus(true);
        juzzList.setOnItemClickListener(this);
        juzzList.setOnScrollListener(scrollListener);

        // Layouts where isNotTabletLayout is set hide both side shadow views.
        if ( getResources().getBoolean(R.bool.isNotTabletLayout)) {
            rootView.findViewById(R.id.IndexListSideShadow).setVisibility(View.GONE);
            rootView.findViewById(R.id.IndexListSideShadowBorder).setVisibility(View.GONE);
        }

        View view = rootView.findViewById(R.id.IndexDownloadAudioCancel);

        // The cancel button may be absent from a layout, hence the null check.
        if (view != null) {
            view.setOnClickListener(this);
        }

        surahListActive = true;

        try {
            surahList.requestFocus();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.iquran_menu_index, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The upgrade item is shown only while AudioHelper reports that an upgrade is needed.
        MenuItem upgradeMenuItem = menu.findItem(R.id.iq_mnu_upgrade_audio);

        if (AudioHelper.needsAudioUpgrade(QuranContext.getContext()))
            upgradeMenuItem.setVisible(true);
        else
            upgradeMenuItem.setVisible(false);

        // On tablet layouts the zoom title names the opposite of the stored zoomedin state. The
        // fullscreen icon and title switch with the fullscreen preference.
        if ( getResources().getBoolean(R.bool.isTabletLayout) ) {

            SharedPreferences prefs = QuranContext.getContext().getSharedPreferences(ChapterHelper.getPrefsName(), BaseQuranActivity.MODE_PRIVATE);

            if (prefs.getBoolean("zoomedin", false)) {
                menu.findItem(R.id.iq_mnu_zoom).setTitle(getResources().getString(R.string.menu_zoomout));
            } else {
                menu.findItem(R.id.iq_mnu_zoom).setTitle(getResources().getString(R.string.menu_zoomin));
            }

            if (prefs.getBoolean("fullscreen", false)) {
                menu.findItem(R.id.iq_mnu_fullscreen).setIcon(R.drawable.shrink_icon);
                menu.findItem(R.id.iq_mnu_fullscreen).setTitle(getResources().getString(R.string.menu_minimize));
            } else {
                menu.findItem(R.id.iq_mnu_fullscreen).setIcon(R.drawable.fullscreen_icon);
                menu.findItem(R.id.iq_mnu_fullscreen).setTitle(getResources().getString(R.string.menu_fullscreen));
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iq_mnu_bookmarks) {

            // On tablet layouts the sibling SurahViewFragment saves its state before another
            // activity covers it; several branches below repeat this step.
            if ( getResources().getBoolean(R.bool.isTabletLayout )) {
                SurahViewFragment surahViewFragment = (SurahViewFragment) getFragmentManager().findFragmentById(R.id.surahViewFragment);
                if (surahViewFragment != null)
                    surahViewFragment.saveState();
            }

            Intent intent = new Intent(getSherlockActivity(), BookmarksActivity.class);
            startActivity(intent);

            return true;
        } else   if (item.getItemId() == R.id.iq_mnu_audiomanager) {

            if ( getResources().getBoolean(R.bool.isTabletLayout )) {
                SurahViewFragment surahViewFragment = (SurahViewFragment) getFragmentManager().findFragmentById(R.id.surahViewFragment);
                if (surahViewFragment != null)
                    surahViewFragment.saveState();
            }

            Intent intent = new Intent(getSherlockActivity(), AudioManagerActivity.class);
            startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.iq_mnu_search && !startSearch2() && !SurahVerseHelper.databaseMissing) {

                // startSearch2 runs as part of the condition above whenever the search item is
                // chosen. This body runs only when it returned false and the database flag is
                // clear.
                if ( getResources().getBoolean(R.bool.isTabletLayout )) {
                    SurahViewFragment surahViewFragment = (SurahViewFragment) getFragmentManager().findFragmentById(R.id.surahViewFragment);
                    if (surahViewFragment != null)
                        surahViewFragment.saveState();
                }

                Intent intent = new Intent(getSherlockActivity(), SearchActivity.class);
                startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.iq_mnu_settings) {
            if ( getResources().getBoolean(R.bool.isTabletLayout )) {
                SurahViewFragment surahViewFragment = (SurahViewFragment) getFragmentManager().findFragmentById(R.id.surahViewFragment);
                if (surahViewFragment != null)
                    surahViewFragment.saveState();
            }

            Intent intent = new Intent(getSherlockActivity(), SettingsActivity.class);
            startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.iq_mnu_last_chapter) {

            SharedPreferences prefs = QuranContext.getContext().getSharedPreferences(ChapterHelper.getPrefsName(), BaseQuranActivity.MODE_PRIVATE);
            Log.info("iQuran","Loading surah as was in surah previously");
            // Reopens the stored surah and verse, each defaulting to 1, without playing.
            openSurah(prefs.getInt("currSurah",1),prefs.getInt("currSelectedVerse",1),false);

            return true;
        } else if (item.getItemId() == R.id.iq_mnu_upgrade_audio) {

            String prompt = getResources().getString(R.string.ask_to_upgrade);

            // The positive button reaches startUpgrade through dialogClickListener; the negative
            // button only closes the dialog.
            AlertDialog.Builder dlg = new AlertDialog.Builder(getSherlockActivity())
                    .setMessage(prompt)
                    .setPositiveButton(getResources().getString(
                            R.string.yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(
                            R.string.no), dialogClickListener);

            dlg.show();

            return true;
        } else if (item.getItemId() == R.id.iq_mnu_quranic_supplications) {

            SurahViewFragment surahViewFragment = (SurahViewFragment) getFragmentManager().findFragmentById(R.id.surahViewFragment);

            if ( getResources().getBoolean(R.bool.isTabletLayout ) ) {
                if (surahViewFragment != null)
                    surahViewFragment.saveState();
            }

            if ( getResources().getBoolean(R.bool.isNotTabletLayout)) {
                Intent intent = new Intent(getSherlockActivity(),QuranicSupplicationsListActivity.class);
                startActivity(intent);
            } else {

                QuranicSupplicationsListFragment listFragment = new QuranicSupplicationsListFragment();
                listFragment.setTargetFragment(surahViewFragment,119);
                listFragment.show(getFragmentManager(), "dialog");
            }

            return true;
        } else if (item.getItemId() == R.id.iq_mnu_stop_signs) {

            if ( getResources().getBoolean(R.bool.isNotTabletLayout)) {
                Intent intent = new Intent(getSherlockActivity(), StopSignsActivity.class);
                startActivity(intent);
            } else {
                StopSignsFragment stopSignsDialog = new StopSignsFragment();
                stopSignsDialog.show(getFragmentManager(), "dialog");
            }

            return true;
        } else if (item.getItemId() == R.id.iq_mnu_zoom) {

            SurahViewFragment surahViewFragment = (SurahViewFragment) getFragmentManager().findFragmentById(R.id.surahViewFragment);
            // Zoom does nothing without a surah view fragment, and the free version only shows the
            // more_zoom message.
            if ( surahViewFragment != null )
            {
                if ( !ChapterHelper.isFullVersion )
                    showMessageBox(getResources().getString(R.string.more_zoom), (RTDialogs.RTModalDialogResultListener) null);
                else
                {
                    SharedPreferences prefs = QuranContext.getContext().getSharedPreferences(ChapterHelper.getPrefsName(), BaseQuranActivity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();

                    // Toggles zoomedin, then saves and reloads the surah view so it redraws with
                    // the new setting.
                    if ( !prefs.getBoolean("zoomedin",false) ) {
                        editor.putBoolean("zoomedin",true);
                        editor.commit();

                    } else {
                        editor.putBoolean("zoomedin",false);
                        editor.commit();

                    }
                    surahViewFragment.saveState();
                    surahViewFragment.reload(true);

                }
            }

            return true;
        } else if (item.getItemId() == R.id.iq_mnu_fullscreen) {

            if ( !ChapterHelper.isFullVersion )
                showMessageBox(getResources().getString(R.string.more_zoom), (RTDialogs.RTModalDialogResultListener) null);
            else
            {
                SharedPreferences prefs = QuranContext.getContext().getSharedPreferences(ChapterHelper.getPrefsName(), BaseQuranActivity.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // Toggles the fullscreen preference and applies it. The menu is then invalidated
                // so onPrepareOptionsMenu swaps the icon and title.
                if ( !prefs.getBoolean("fullscreen", false ) ) {
                    editor.putBoolean("fullscreen",true);
                    editor.commit();
                    enterFullscreen();
                } else {
                    editor.putBoolean("fullscreen",false);
                    editor.commit();
                    exitFullscreen();
                }

                try {
                    getSherlockActivity().invalidateOptionsMenu();
                } catch (Exception ex ) {

                }

            }

            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * On tablet layouts the surah view fragment handles the action bar setup and its result is
     * returned; otherwise, or when that fragment is absent, the result is true.
     */
    public boolean setupActionBar() {

        if ( getResources().getBoolean( R.bool.isTabletLayout )) {
            SurahViewFragment surahViewFragment = (SurahViewFragment) getFragmentManager().findFragmentById(R.id.surahViewFragment);

            if ( surahViewFragment != null)
                return surahViewFragment.setupActionBar();

        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        stateSaved = false;

        try  {

            BaseQuranActivity activity = (BaseQuranActivity) getSherlockActivity();
            // The activity's progress overlay is hidden before the state is saved.
            activity.hideProgress();
        } catch (Exception ex)  {

        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {

        super.onResume();

        resumeWork();
    }

    /**
     * Brings the screen up to date each time the fragment resumes or a data migration finishes.
     * Every step sits in one try, so an exception skips all later steps; a failing bookmark query,
     * for example, leaves the banner and fullscreen state unchanged.
     */
    private void resumeWork() {
        try {
            // upgradePrompted is set before the check, so an upgrade that was declined or not
            // needed is not asked about again on later resumes.
            if ( !upgradePrompted ) {
                upgradePrompted = true;

                if ( AudioHelper.needsAudioUpgrade(QuranContext.getContext()) )
                {
                    String prompt = getResources().getString(R.string.ask_to_upgrade);

                    AlertDialog.Builder dlg = new AlertDialog.Builder(getSherlockActivity())
                            .setMessage(prompt)
                            .setPositiveButton(getResources().getString(
                                    R.string.yes), dialogClickListener)
                            .setNegativeButton(getResources().getString(
                                    R.string.no), dialogClickListener);

                    dlg.show();
                }
            }

            // Missing meta data starts a copy task. The dim screen wake lock taken first is
            // released in onPause, onStop or onDestroy.
            if ( !SurahVerseHelper.isMetaDataPresent(QuranContext.getContext())) {
                try {
                    if ((wakeLock == null) || (!wakeLock.isHeld()) ) {
                        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DownloadingSurah");
                        wakeLock.acquire();
                    }
                } catch (Exception e) {

                }
                try {
                    metaCopyTask = new IndexFragment$MetaCopyTask(this,QuranContext.getContext());
                    metaCopyTask.execute((Void[]) null);
                } catch (Exception e) {

                }
            }

            // The bookmark import runs only when storage is mounted and files are pending, and it
            // can run alongside the meta copy.
            if ( FileManager.isStorageMounted() && SurahVerseHelper.hasBookmarksToImport(getSherlockActivity()) )
            {
                try {

                    importTask = new IndexFragment$ImportBookmarkTask(this,getSherlockActivity());
                    importTask.execute((Void[]) null);

                } catch (Exception e) {

                }
            }

            // The reciter and label settings are reread on every resume so changes made on other
            // screens show up.
            SharedPreferences prefs = QuranContext.getContext().getSharedPreferences(ChapterHelper.getPrefsName(), BaseQuranActivity.MODE_PRIVATE);

            currentReciter = prefs.getInt("currReciter", 0);
            showArabicLabels = RTPrefs.getBoolean(getSherlockActivity(), R.string.prefs_show_arabic_labels, false);

            // surahDownloaded and bookmarks are reloaded before the adapter is told to redraw.
            surahDownloaded = AudioHelper.getDownloadedSurahs(currentReciter,getSherlockActivity());
            bookmarks = QuranController.getInstance(QuranContext.getContext()).getAllBookmarks();

            ((IndexSurahNameAdapter)surahList.getAdapter()).notifyDataSetChanged();

            adHidden = ChapterHelper.adsRemoved
                    || prefs.getBoolean("removeAdvert2", false);

            if ((advertLayout != null) && (ChapterHelper.isFullVersion)) {
                if (adHidden) {
                    advertLayout.setVisibility(View.GONE);
                }
            }


            // restore where we are
            if ((prefs.getInt( "inSurahView", 0) == 1) && (getSherlockActivity().getIntent()==null))
            {
                Log.info("iQuran", "Loading surah as was in surah previously, needToRestoreInSurahState YES");
                // The stored surah is reopened only when the activity has no intent; when it has
                // one, nothing is restored here.
                openSurah(prefs.getInt("currSurah",1),prefs.getInt("currSelectedVerse",1),false);
            } else if (getSherlockActivity().getIntent() != null ) {
            }

            // Fullscreen state is reapplied only in the full version, and enterFullscreen and
            // exitFullscreen act only on tablet layouts.
            if (ChapterHelper.isFullVersion) {
                if (prefs.getBoolean("fullscreen", false)) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        SurahVerseHelper.release();

        Log.debug("iQuran","iQuran: Index ON PAUSE");
        try {
            // The wake lock taken for the meta copy or the upgrade is released whenever the
            // fragment leaves the foreground.
            if ((wakeLock != null) && (wakeLock.isHeld())) {
                wakeLock.release();
            }
        } catch (Exception e) {

        }
        try {
            // cancel(true) interrupts the upgrade thread, and the task's onCancelled reports the
            // upgrade as not done. The meta copy is left running here; onStop cancels it.
            if ( (upgradeTask!=null) && !upgradeTask.isCancelled() && (upgradeTask.getStatus() != AsyncTask.Status.FINISHED)) {
                upgradeTask.cancel(true);
            }
        } catch (Exception e) {

        }

        downloadAll = false;
        resetFlag = false;
        dialogShown = false;
        pausedFlag = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.debug("iQuran","iQuran: Index ON STOP");
        stateSaved = false;
        surahListActive = true;
        needsReload = true;

        try {
            if ((wakeLock != null) && (wakeLock.isHeld())) {
                wakeLock.release();
            }
        } catch (Exception e) {

        }

        try {
            if ((upgradeTask != null) && !upgradeTask.isCancelled() && (upgradeTask.getStatus() != AsyncTask.Status.FINISHED)) {
                upgradeTask.cancel(true);
            }
        } catch (Exception e) {

        }

        try {
            // A running meta copy is cancelled here, not in onPause.
            if ((metaCopyTask != null) && !metaCopyTask.isCancelled() && (metaCopyTask.getStatus() != AsyncTask.Status.FINISHED) ) {
                metaCopyTask.cancel(true);
            }
        } catch (Exception e) {

        }

        downloadAll = false;
        resetFlag = false;
        dialogShown = false;
        pausedFlag = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug("iQuran","iQuran: Index ON DESTROY");

        // Removes every registration made in onCreateView with one call.
        getSherlockActivity().unregisterReceiver(downloadReceiver);

        stateSaved = false;
        surahListActive = true;
        needsReload = true;

        try {
            if ((wakeLock != null) && (wakeLock.isHeld())) {
                wakeLock.release();
            }
        } catch (Exception e) {

        }

        try {
            if ((upgradeTask != null) && !upgradeTask.isCancelled() && (upgradeTask.getStatus() != AsyncTask.Status.FINISHED)) {
                upgradeTask.cancel(true);
            }
        } catch (Exception e) {

        }

        downloadAll = false;
        resetFlag = false;
        dialogShown = false;
        pausedFlag = false;

        // Views and data are dropped here. Task callbacks that arrive later reach surahList only
        // behind null checks or try blocks.
        surahDownloaded = null;
        powerManager = null;
        wakeLock = null;

        surahList = null;
        hezbList = null;
        juzzList = null;

        if ( bookmarks != null ) {
            bookmarks.clear();
            bookmarks = null;
        }

    }

    /**
     * Entry point for a surah's download. It remembers the surah in pendingSurah for the options
     * dialog, or shows the no-storage error instead.
     */
    public void promptDownloadSurah(int surah) {
        downloadAll = false;
        pendingSurah = surah;
        resetFlag = false;

        if ( !SurahVerseHelper.isStorageAvailable() ){
            showNoSdError();
        } else {
            showActionOptions();
        }
    }


    /**
     * Queues audio by starting DownloadService with the download action and an id that
     * SurahAudioDownload builds from surah and current reciter. Storage is checked again because
     * the dialog answer can come later.
     */
    void downloadSurahs(int surah) {
        if ( !SurahVerseHelper.isStorageAvailable() )
        {
            showNoSdError();
        } else {
            boolean canDownload = AudioHelper.canDownload(QuranContext.getContext());

            if ( !ChapterHelper.isFullVersion )
            {
                SharedPreferences prefs = QuranContext.getContext().getSharedPreferences(ChapterHelper.getPrefsName(), BaseQuranActivity.MODE_PRIVATE);
                if ( prefs != null )
                    downloadCount = prefs.getInt("LastDownloadCount", 0);
            }
            // When AudioHelper refuses, the daily limit message is shown and nothing is queued, in
            // single or all mode.
            if ( !canDownload )
            {
                showDailyLimitDialog();
            }
            else if (downloadAll) {
                // All mode walks surahs 114 down to 1 and queues only those missing for the
                // current reciter. In the free version it stops once downloadCount exceeds 20:
                // from 19 it queues two, bringing the count to 21, then returns.
                for (int i = 114; i >= 1; i--) {
                    if ( !AudioHelper.isSurahDownloaded(currentReciter, i, QuranContext.getContext())) {
                        if ( (!ChapterHelper.isFullVersion) && (downloadCount > 20)) {
                            return;
                        } else {
                            QuranContext.getContext().startService((new Intent(getSherlockActivity(), DownloadService.class)).setAction("download")
                                    .putExtra("downloadId", SurahAudioDownload.getDownloadId(i, currentReciter)));
                            downloadCount++;
                        }
                    }
                }
            } else {
                // Single mode queues the given surah without consulting downloadCount.
                QuranContext.getContext().startService((new Intent(getSherlockActivity(), DownloadService.class)).setAction("download")
                        .putExtra("downloadId", SurahAudioDownload.getDownloadId(surah, currentReciter)));
            }
        }
    }

    /**
     * Called after the download queue completes and after a receiver error. It rereads the reciter
     * and download marks and redraws the list. An exception, such as a nulled surahList after
     * onDestroy, is swallowed.
     */
    public void refreshSurahList() {
        SharedPreferences prefs = QuranContext.getContext().getSharedPreferences(ChapterHelper.getPrefsName(), BaseQuranActivity.MODE_PRIVATE);
        if ( prefs != null ) {
            try {
                currentReciter = prefs.getInt("currReciter", 0);
                surahDownloaded = AudioHelper.getDownloadedSurahs(currentReciter,getSherlockActivity());
                ((IndexSurahNameAdapter)surahList.getAdapter()).notifyDataSetChanged();
            } catch ( Exception e ) {

            }

            Log.debug("iQuran","refreshing now...");
        }
    }


    /**
     * Returns true when the system search was started with Surah -1 in its arguments. With the
     * database missing it shows a toast and returns false.
     */
    public boolean startSearch2() {
        boolean ret = false;

        if (SurahVerseHelper.databaseMissing) {
            Toast.makeText(getSherlockActivity().getApplicationContext(),
                    getResources().getString(R.string.databasenotfound), Toast.LENGTH_SHORT).show();
        } else {
            ret = true;

            Bundle args = new Bundle();
            args.putInt("Surah", -1);
            getSherlockActivity().startSearch(null, false, args, false);
        }

        return ret;
    }

    /**
     * Deletes children before their directory, since File.delete fails on a non-empty directory.
     * Failed deletions are logged, not thrown. UpgradeTask, the caller, catches any exception from
     * here.
     */
    private void deleteRecursively(File path) {
        if (path.isDirectory()) {
            for (File child : path.listFiles()) {
                deleteRecursively(child);
            }
        }

        if ( !path.delete() )
        {
            Log.error("iQuran","Could not delete path: " + path);
        }
    }


    /**
     * Records the upgrade result, then hides the progress overlay and redraws the download marks.
     * UpdatedAudioData is written only while it is still 0: from 0, true writes 1 and false keeps
     * 0, and once 1 it stays 1 whatever is passed.
     */
    private void saveAudioDataState(boolean updated) {
        SharedPreferences prefs = QuranContext.getContext().getSharedPreferences(ChapterHelper.getPrefsName(), BaseQuranActivity.MODE_PRIVATE);
        try {
            SharedPreferences.Editor editor = prefs.edit();
            if (prefs.getInt("UpdatedAudioData", 0) == 0) {
                if (updated)
                    editor.putInt("UpdatedAudioData", 1);
                else
                    editor.putInt("UpdatedAudioData", 0);
            }
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            BaseQuranActivity activity = (BaseQuranActivity) getSherlockActivity();
            activity.hideProgress();
        } catch (Exception ex)  {

        }
        try {
            surahDownloaded = AudioHelper.getDownloadedSurahs(currentReciter,getSherlockActivity());
        } catch (Exception e) {

        }

        // invalidateViews redraws the rows with the new surahDownloaded; the check covers a call
        // after onDestroy.
        if ( surahList != null )
        {
            surahList.invalidateViews();
        }
    }

    /**
     * Reached when the meta copy publishes 100. It only hides the activity's progress overlay, and
     * a failed cast or missing activity is swallowed.
     */
    private void reloadQuranActivity(boolean finished)
    {
        try {
            BaseQuranActivity activity = (BaseQuranActivity)getSherlockActivity();
            activity.hideProgress();
        } catch ( Exception ex ) {

        }
    }

    /**
     * Reached when the bookmark import publishes 100 or more; like reloadQuranActivity, it only
     * hides the overlay.
     */
    private void refreshQuranActivity(boolean finished)
    {
        try {
            BaseQuranActivity activity = (BaseQuranActivity)getSherlockActivity();
            activity.hideProgress();
        } catch ( Exception ex ) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        try {
            // density holds the screen width in pixels. After ChapterHelper.toDensityPixels
            // converts it, a width under 420 makes the surah list rebind its rows.
            float density = getResources().getDisplayMetrics().widthPixels;
            float screenWidth = ChapterHelper.toDensityPixels(density);

            if ( screenWidth < 420 )
            {
                ((IndexSurahNameAdapter)surahList.getAdapter()).notifyDataSetChanged();
            }
        } catch  ( Exception e ) {

        }

        super.onConfigurationChanged(newConfig);
    }

    public void attachDownloadService(DownloadService downloadService)
    {
    }

    @Override
    public void onItemClick(AdapterView parents, View v, int position, long id) {
        int surahNumber = 1;
        int surahVerse = 1;

        // List positions start at 0 while ChapterHelper numbers from 1, so position 0 asks for
        // hezb or juzz 1. The start comes back as surah and verse joined by a colon: "2:75" opens
        // surah 2 at verse 75. A malformed string throws out of this method, and other lists fall
        // back to 1:1.
        if ( parents == hezbList ) {
            String text = ChapterHelper.getHezbStart(position+1);

            StringTokenizer tokenizer = new StringTokenizer(text, ":");
            surahNumber = (new Integer(tokenizer.nextToken().toString())).intValue();
            surahVerse = (new Integer(tokenizer.nextToken().toString())).intValue();

        } else if ( parents == juzzList ) {
            String text = ChapterHelper.getJuzzStart(position+1);

            StringTokenizer tokenizer = new StringTokenizer(text, ":");
            surahNumber = (new Integer(tokenizer.nextToken().toString())).intValue();
            surahVerse = (new Integer(tokenizer.nextToken().toString())).intValue();
        }

        // Hezb and juzz picks are opened for reading, never for playing.
        openSurah(surahNumber, surahVerse,false);
    }

    /**
     * Opens a surah at a verse, playing only when asked. With play set and the audio missing for
     * the current reciter, the download prompt is shown instead and nothing opens. Phone layouts
     * start SurahViewActivity with the place, the play flag and forcefocus. Tablets hand the place
     * to the sibling SurahViewFragment, which must be present.
     */
    public void openSurah(int surah, int verse, boolean play) {
        boolean downloaded = false;

        if (play)
            downloaded = AudioHelper.isSurahDownloaded(currentReciter, surah,getSherlockActivity());

        if (!downloaded && play) {
            // audio is missing, offer to download it first
            if ((play) && (!downloaded)) {
                downloadPending = true;
                promptDownloadSurah(surah);
            }
        } else {
            if (getResources().getBoolean(R.bool.isNotTabletLayout)) {
                Intent intent = new Intent(getSherlockActivity(), SurahViewActivity.class);
                intent.putExtra("surah", surah);
                intent.putExtra("verse", verse);
                intent.putExtra("playing", play);
                intent.putExtra("forcefocus", true);
                getSherlockActivity().startActivity(intent);
            } else {
                SurahViewFragment surahFragment = (SurahViewFragment) getFragmentManager().findFragmentById(R.id.surahViewFragment);
                surahFragment.openSurah(surah, verse, play);
            }
        }
    }

    /**
     * Opens the bookmarks screen with the given number as the surah extra.
     */
    public void openBookmarks(int surahNumber) {
        Intent intent = new Intent(getSherlockActivity(), BookmarksActivity.class);
        intent.putExtra("surah", surahNumber);
        startActivity(intent);
    }

    /**
     * Acts only in the full version on tablet layouts. It hides the fragment found under
     * R.id.indexFragment, lets the surah view enter fullscreen and refreshes the menu;
     * exitFullscreen mirrors it by showing the fragment again.
     */
    public void enterFullscreen()
    {
        if ( ChapterHelper.isFullVersion && getResources().getBoolean(R.bool.isTabletLayout ) ) {
            try {
                IndexFragment f = (IndexFragment) getFragmentManager().findFragmentById(R.id.indexFragment);

                // The hidden check keeps repeated calls from committing extra transactions.
                if ((f != null) && (!f.isHidden())) {
                    FragmentTransaction ftRemove = getFragmentManager().beginTransaction();
                    ftRemove.hide(f);
                    ftRemove.commit();
                }
            } catch (Exception e) {

            }

            SurahViewFragment surahViewFragment = (SurahViewFragment) getFragmentManager().findFragmentById(R.id.surahViewFragment);
            if (surahViewFragment != null)
                surahViewFragment.enterFullscreen();

            try {
                getSherlockActivity().invalidateOptionsMenu();
            } catch (Exception e) {

            }
        }
    }

    public void exitFullscreen() {

        if ( ChapterHelper.isFullVersion && getResources().getBoolean(R.bool.isTabletLayout ) ) {

            try {
                IndexFragment f = (IndexFragment) getFragmentManager().findFragmentById(R.id.indexFragment);

                if ((f != null) && (f.isHidden())) {
                    FragmentTransaction ftAdd = getFragmentManager().beginTransaction();
                    ftAdd.show(f);
                    ftAdd.commit();
                }
            } catch (Exception e ) {

            }

            SurahViewFragment surahViewFragment = (SurahViewFragment) getFragmentManager().findFragmentById(R.id.surahViewFragment);
            if ( surahViewFragment != null )
                surahViewFragment.exitFullscreen();

            try {
                getSherlockActivity().invalidateOptionsMenu();
            } catch (Exception e) {

            }

        }

    }

    /**
     * Shows the download bar and hides the banner. A value of 0, or an indeterminate call, spins
     * the bar: 0 reads Downloading..., and a kilobyte count of 300 reads Downloaded 300KB.
     * Otherwise the value is a percent, so 25 fills a quarter of the bar and reads Downloaded 25%.
     */
    private void showDownloadProgress(int downloadedPercent, boolean indeterminate) {
        FrameLayout frame = (FrameLayout)rootView.findViewById(R.id.IndexDownloadProgressContainer);
        frame.setVisibility(View.VISIBLE);
        TextView text = (TextView)rootView.findViewById(R.id.IndexDownloadProgressLabel);
        ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.IndexDownloadProgressbar);

        Log.debug("iQuranAudio", "showDownloadProgress: " + downloadedPercent);
        if ( (downloadedPercent == 0) || (indeterminate) ) {
            if (downloadedPercent != 0) {
                text.setText("Downloaded " + downloadedPercent + "KB");
            } else {
                text.setText("Downloading...");
            }
            progressBar.setIndeterminate(true);
        } else {
            text.setText("Downloaded " + downloadedPercent  + "%");
            progressBar.setIndeterminate(false);
            progressBar.setMax(MAX_PROGRESS);
            progressBar.setProgress(downloadedPercent);
        }

        if ( advertLayout != null )
            advertLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the download bar and restores the banner. The banner is visible in the free version,
     * or in the full version when ads are not hidden, and gone otherwise.
     */
    final void hideDownloadProgress() {
        FrameLayout frame = (FrameLayout)rootView.findViewById(R.id.IndexDownloadProgressContainer);

        if ( frame != null )
            frame.setVisibility(View.GONE);

        if ( ( advertLayout != null ) &&
                (
                        ( ChapterHelper.isFullVersion ) && ( !adHidden )
                                || !ChapterHelper.isFullVersion ) ) {
            advertLayout.setVisibility(View.VISIBLE);
        } else if ( advertLayout != null )
            advertLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Asks DownloadService to cancel every queued download, and hides the bar at once instead
        // of waiting for the cancelled broadcast.
        if ( v.getId() == R.id.IndexDownloadAudioCancel ) {
            QuranContext.getContext().startService((new Intent(QuranContext.getContext(), DownloadService.class)).setAction("cancelAll"));
            hideDownloadProgress();
        }
    }

    @Override
    public void onMigrationFinished() {
        // Reruns the resume steps after a data migration, including the meta data and bookmark
        // checks.
        resumeWork();
    }

    /**
     * Field initialisers run at construction, so both listeners exist before setupViews or any
     * dialog uses them.
     */
    private AbsListView.OnScrollListener scrollListener = new IndexFragment$1(this);

    private DialogInterface.OnClickListener dialogClickListener = new IndexFragment$2(this);

    /**
     * Runs after the user confirms the upgrade. It takes the dim screen wake lock, shows the
     * activity's progress overlay and starts UpgradeTask, whose progress or cancellation hides the
     * overlay again. Any error here is swallowed and the upgrade does not start.
     */
    final void startUpgrade()
    {
        try {

            if ((wakeLock == null) || (!wakeLock.isHeld()) ) {
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DownloadingSurah");
                wakeLock.acquire();
            }

            ((BaseQuranActivity)getSherlockActivity()).showProgress(false);

            upgradeTask = new IndexFragment$UpgradeTask(this);
            upgradeTask.execute(new Void[] {});
        } catch (Exception e )
        {

        }
    }
}
