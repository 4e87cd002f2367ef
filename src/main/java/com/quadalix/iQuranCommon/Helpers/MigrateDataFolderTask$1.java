/*
 * Shows the post-migration restart prompt: an alert with the please_restart message and an OK
 * button, where each attached listener ends the process with System.exit(0). It reads its Context
 * through the owning task, so it has to run while that task still holds a context.
 */
package com.quadalix.iQuranCommon.Helpers;

import android.app.AlertDialog;

import com.quadalix.iQuranCommon.R;

class MigrateDataFolderTask$1 implements Runnable {
    final MigrateDataFolderTask task;

    MigrateDataFolderTask$1(MigrateDataFolderTask migrateDataFolderTask) {
        this.task = migrateDataFolderTask;
    }

    public void run() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.task.context);
        // Back presses and outside touches cannot dismiss the prompt; the cancel listener still
        // exits if the dialog is cancelled from code.
        alert.setCancelable(false);
        alert.setOnCancelListener(new MigrateDataFolderTask$1$1(this));
        alert.setOnItemSelectedListener(new MigrateDataFolderTask$1$2(this));
        alert.setMessage(this.task.context.getResources().getString(R.string.please_restart)).setPositiveButton(this.task.context.getResources().getString(R.string.ok), new MigrateDataFolderTask$1$3(this)).show();
    }
}
