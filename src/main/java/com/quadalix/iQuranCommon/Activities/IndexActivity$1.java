/*
 * Connection callback for binding the download service. Once bound, it stores the service on
 * IndexActivity and then shows the action bar.
 */
package com.quadalix.iQuranCommon.Activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quadalix.svc.DownloadService;

final class IndexActivity$1 implements ServiceConnection {

   private IndexActivity activity;

   IndexActivity$1(IndexActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder service) {
      // The cast assumes the bound service returns a DownloadService.LocalBinder; any other binder
      // throws ClassCastException.
      DownloadService.LocalBinder binder = (DownloadService.LocalBinder)service;
      this.activity.downloadService = binder.getService();
      // The action bar is shown only after downloadService has been assigned.
      this.activity.showActionBar();
   }

}
