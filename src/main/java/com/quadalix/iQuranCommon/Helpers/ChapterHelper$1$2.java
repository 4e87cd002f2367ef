/*
 * Success callback for the background runner: on the handler's thread it dismisses the progress
 * dialog, then hands doInBackground's returned value to onResult.
 */
package com.quadalix.iQuranCommon.Helpers;

class ChapterHelper$1$2 implements Runnable {
    final ChapterHelper$1 parent;
    final Object result;

    ChapterHelper$1$2(ChapterHelper$1 owner, Object obj) {
        this.parent = owner;
        this.result = obj;
    }

    public void run() {
        this.parent.dialog.dismiss();
        this.parent.operation.onResult(this.result);
    }
}
