/*
 * Hosts the index fragment and keeps it connected to the DownloadService. The service is bound in
 * onStart and unbound in onStop. When the binding connects, the binder's service is stored and
 * handed to the fragment through attachDownloadService. onResume registers the crash reporter,
 * then shows the change log on first run, or otherwise posts a rating prompt 300 ms later unless
 * the device is an Amazon one or rating is disabled. Back, search and refresh requests are
 * forwarded to the fragment that onCreate finds in the layout.
 */
package com.quadalix.iQuranCommon.Activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.quadalix.iQuranCommon.Activities.Fragments.IndexFragment;
import com.quadalix.iQuranCommon.AppTools;
import com.quadalix.iQuranCommon.Helpers.AlarmHelperInstaller;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;
import com.quadalix.svc.DownloadService;
import com.quadalix.svc.DownloadService.LocalBinder;

import de.cketti.library.changelog.ChangeLog;

import net.hockeyapp.android.CrashManager;

public class IndexActivity extends BaseQuranActivity {
	
	private Handler handler = new Handler();
	private IndexFragment indexFragment;
	/**
	 * null until the connection callback runs; onServiceDisconnected leaves the last value in
	 * place.
	 */
	DownloadService downloadService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            downloadService = binder.getService();
            attachDownloadService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Returns the bound service, or null before the connection has been made.
     */
    public DownloadService setupActionBar() {
		return downloadService;
	}

    public void attachDownloadService(){
        if (indexFragment != null)
            indexFragment.setDownloadService(downloadService);
    }

	@Override
	protected void onStart() {
		super.onStart();
        Intent intent = new Intent(this, DownloadService.class);
        // The connection arrives asynchronously after this call, so downloadService is not yet set
        // when onStart returns; BIND_AUTO_CREATE starts the service if needed.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerCrashManager();

		final ChangeLog changeLog = new ChangeLog(this);
		// On a first run the change log is shown and the rating prompt is skipped for this resume.
		if (changeLog.isFirstRun())
		{
		    changeLog.getLogDialog().show();
		} else if (!AppTools.isAmazonDevice() && !ChapterHelper.ratingDisabled) {
            // Posted on the handler created with the activity, so it runs on the main thread 300
            // ms after resume.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        RateMeMaybe rmm = new RateMeMaybe(IndexActivity.this);
                        rmm.a(10,5,30,12);
                        rmm.b("We're constantly trying to improve iQuran in different ways. A moment of your time to rate this app would give us more reasons to not stop, inshAllah.");
                        rmm.a("Enjoying the update?");
                        rmm.c("Rate it");
                        rmm.l();
                    } catch (Exception e) {
                        // A failing rating prompt is ignored
                    }
                }
            },300);
		}
	}

	private void registerCrashManager() {
        if (ChapterHelper.isPro) {
            // Pro and free builds report crashes under different app identifiers.
            CrashManager.register(this, "YOUR_HOCKEYAPP_PRO_APP_ID");
        } else
            CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
	}

    @Override
    protected void onStop() {
        // unbindService throws if the connection is not currently bound; the catch keeps onStop
        // from failing in that case.
        try {
            if (serviceConnection != null)
                unbindService(serviceConnection);
        } catch (Throwable ignore) {}

        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_fragment);
        // The fragment is declared in the layout, so it is looked up by id rather than added in a
        // transaction.
        indexFragment = (IndexFragment) getSupportFragmentManager().findFragmentById(
				R.id.indexFragment);
        indexFragment.setHasOptionsMenu(true);
    }
    
    @Override
    public void onNewIntent(final Intent intent)
    {
    	Log.debug("METHOD", "onNewInit");
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it instead of the launching one.
        setIntent(intent);
    }
    
    @Override
    public void onBackPressed()
    {
    	// Back only leaves the activity when the fragment's method returns true; otherwise the
    	// press is consumed.
    	if (indexFragment.setupActionBar())
    		super.onBackPressed();
    }
    
    @Override
    public boolean onSearchRequested() {
		// The fragment's result tells the system whether a search was started.
		return indexFragment.startSearch2();
    }
    
    public void refreshInstalledSurahs()
    {
        Log.debug("iQuran", "refreshInstalledSurahs");
    	indexFragment.refreshSurahList();
    }

    private void startAlarmInstallIfNeeded() {
        // Opens the install screen only when the helper is needed and not already installed.
        if (AlarmHelperInstaller.isAlarmHelperNeeded(this) && !AlarmHelperInstaller.isAlarmHelperInstalled(this)) {
            Intent intent = new Intent(this,AlarmHelperInstallActivity.class);
        	startActivity(intent);
        }
    }
}
