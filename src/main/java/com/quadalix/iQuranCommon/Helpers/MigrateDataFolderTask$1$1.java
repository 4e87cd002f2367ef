/*
 * Cancel listener for the restart prompt: cancelling the dialog ends the whole process with
 * System.exit(0), so the app must be launched again.
 */
package com.quadalix.iQuranCommon.Helpers;

import android.content.DialogInterface;

class MigrateDataFolderTask$1$1 implements DialogInterface.OnCancelListener {
    final MigrateDataFolderTask$1 owner;

    MigrateDataFolderTask$1$1(MigrateDataFolderTask$1 restartPrompt) {
        this.owner = restartPrompt;
    }

    public void onCancel(DialogInterface dialog) {
        System.exit(0);
    }
}
