package com.quadalix.iQuranCommon.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class QuranBackupAgent extends BackupAgentHelper
{

    // A key to uniquely identify the set of backup data
    static final String backupKey = "quran_usersettings_backup";

    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {
        // Only the "quran_user_settings" preferences file is backed up, under backupKey; settings
        // kept elsewhere are not.
        BackupHelper prefs = new SharedPreferencesBackupHelper(this, "quran_user_settings");
        addHelper(backupKey, prefs);
    }
}
