/*
 * Click listener for the restart prompt's OK button: pressing it terminates the process with
 * System.exit(0), whichever dialog or button reports the click.
 */
package com.quadalix.iQuranCommon.Helpers;

import android.content.DialogInterface;

class MigrateDataFolderTask$1$3 implements DialogInterface.OnClickListener {
    final MigrateDataFolderTask$1 owner;

    MigrateDataFolderTask$1$3(MigrateDataFolderTask$1 restartPrompt) {
        this.owner = restartPrompt;
    }

    public void onClick(DialogInterface dialog, int which) {
        System.exit(0);
    }
}
