/*
 * Gives access to the user settings store named quran_user_settings, opened in multi-process mode
 * where the platform supports it. It also has a hook that tells Android's backup service the app's
 * data changed, so backups can pick up edits.
 */
package com.quadalix.iQuranCommon.Helpers;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class SettingsHelper {
    public static final String PREFS_NAME = "quran_user_settings";

    public static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(PREFS_NAME, getPreferenceMode());
    }

    // 4 is Context.MODE_MULTI_PROCESS, available from API 11
    private static int getPreferenceMode() {
        if (Build.VERSION.SDK_INT >= 11) {
            return 4;
        }
        return 0;
    }

    public static void notifyBackupChanged(Context context) {
        // BackupManager exists from API 8, hence the check for greater than 7; on older devices
        // the call is skipped.
        if (Build.VERSION.SDK_INT > 7) {
            BackupManager.dataChanged(context.getPackageName());
        }
    }
}
