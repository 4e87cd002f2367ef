/*
 * Failure callback for the background runner: on the handler's thread it dismisses the progress
 * dialog, then passes the caught throwable to onFailure.
 */
package com.quadalix.iQuranCommon.Helpers;

class ChapterHelper$1$1 implements Runnable {
    final ChapterHelper$1 parent;
    final Throwable failure;

    ChapterHelper$1$1(ChapterHelper$1 owner, Throwable th) {
        this.parent = owner;
        this.failure = th;
    }

    public void run() {
        this.parent.dialog.dismiss();
        this.parent.operation.onFailure(this.failure);
    }
}
