/*
 * Item-selection listener for the restart prompt: selecting any item terminates the process via
 * System.exit(0), ignoring which item it was, while clearing the selection does nothing.
 */
package com.quadalix.iQuranCommon.Helpers;

import android.view.View;
import android.widget.AdapterView;

class MigrateDataFolderTask$1$2 implements AdapterView.OnItemSelectedListener {
    final MigrateDataFolderTask$1 owner;

    MigrateDataFolderTask$1$2(MigrateDataFolderTask$1 restartPrompt) {
        this.owner = restartPrompt;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        System.exit(0);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
