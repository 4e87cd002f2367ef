/*
 * Binder that DownloadService returns from onBind, letting a client in the same process reach the
 * service object through getService.
 */
package com.quadalix.svc;

import android.os.Binder;

public class DownloadService$LocalBinder extends Binder
{
    final DownloadService service;

    public DownloadService$LocalBinder(final DownloadService service){
        super();
        this.service = service;
    }

    public DownloadService getService() {
        return this.service;
    }
}
