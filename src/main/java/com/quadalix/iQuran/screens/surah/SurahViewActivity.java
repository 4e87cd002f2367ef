package com.quadalix.iQuranCommon.Activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.actionbarsherlock.view.MenuItem;
import com.quadalix.iQuranCommon.Activities.Fragments.SurahViewFragment;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;
import com.quadalix.svc.DownloadService;

/**
 * Binds to DownloadService from onStart to onStop and gives the bound instance to the fragment.
 */
public class SurahViewActivity extends BaseQuranActivity {

    private SurahViewFragment fragment;
    DownloadService downloadService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_surahview_fragment);

        // The fragment is declared in the layout, so it exists once setContentView returns. Back,
        // search and menu handling use it without a null check.
        fragment = (SurahViewFragment) getSupportFragmentManager().findFragmentById(R.id.surahViewFragment);
        fragment.setHasOptionsMenu(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, DownloadService.class);
        // BIND_AUTO_CREATE creates the service if needed. The fragment receives it only later, in
        // onServiceConnected.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // unbindService throws if the connection is not bound, and that is ignored here.
        try {
            if (serviceConnection != null)
                unbindService(serviceConnection);
        } catch (Throwable th) {
        }

        super.onStop();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This cast holds only while the service runs in this process and returns its
            // LocalBinder.
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            downloadService = binder.getService();
            attachService();
        }

    };

    @Override
    public void onNewIntent(Intent intent) {
        Log.log("METHOD", "onNewInit");
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the system only when the fragment allows it. Otherwise the press is
        // consumed.
        if (fragment.canGoBack())
            super.onBackPressed();
    }

    @Override
    public boolean onSearchRequested() {
        return fragment.handleSearchRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The fragment handles home before the activity finishes.
                fragment.onHomeSelected();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the bound service, which is null until onServiceConnected has run.
     */
    public DownloadService setupActionBar() {
        return downloadService;
    }

    public void attachService() {
        if (fragment != null)
            fragment.setDownloadService(downloadService);
    }

}
