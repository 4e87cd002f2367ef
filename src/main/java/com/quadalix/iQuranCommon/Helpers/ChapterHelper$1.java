/*
 * Runs an operation's doInBackground on whatever thread executes this Runnable and catches
 * anything it throws. It then posts exactly one of two callbacks to the given Handler, so
 * dismissing the dialog and delivering onResult or onFailure both happen on that handler's thread
 * rather than on the worker.
 */
package com.quadalix.iQuranCommon.Helpers;

import android.app.ProgressDialog;
import android.os.Handler;

final class ChapterHelper$1 implements Runnable {
    final ChapterHelper$BackgroundUIOPeration operation;
    final Handler handler;
    final ProgressDialog dialog;

    ChapterHelper$1(ChapterHelper$BackgroundUIOPeration backgroundUIOPeration, Handler handler, ProgressDialog progressDialog) {
        this.operation = backgroundUIOPeration;
        this.handler = handler;
        this.dialog = progressDialog;
    }

    public void run() {
        Throwable th = null;
        // result stays null when doInBackground throws; a successful call that returns null still
        // goes to onResult.
        Object result = null;
        try {
            result = this.operation.doInBackground();
        } catch (Throwable e) {
            th = e;
        }
        // Report back on the handler's thread, which also dismisses the dialog
        if (th != null) {
            this.handler.post(new ChapterHelper$1$1(this, th));
        } else {
            this.handler.post(new ChapterHelper$1$2(this, result));
        }
    }
}
