/*
 * Checks whether a companion package is installed at exactly the required version code. If it is
 * not, install copies an APK bundled in the app's assets into the internal files folder under a
 * random name and opens it with ACTION_VIEW so the system package installer handles it. install
 * returns true only when the helper was already present. The class also reports whether this app
 * itself is installed on external storage.
 */
package com.quadalix.iQuranCommon.Helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class AlarmHelperInstaller {

    /**
     * Compared for equality, so a helper with a higher or lower version code counts as not
     * installed.
     */
    private static final int requiredVersionCode = 1;

    public static boolean isHelperInstalled(Context context) {
        boolean result = true;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.quadalix.iqhelper", 0);

            if (pInfo.versionCode != requiredVersionCode) {
                result = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package prints a stack trace and reports false rather than throwing.
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public static boolean install(Context context) {
        boolean result = true;

        if (!isHelperInstalled(context)) {

            InputStream in = null;
            OutputStream out = null;

            // A random name without dashes means each call writes a new file; this method removes
            // none of the earlier copies.
            String fileName = UUID.randomUUID().toString().replaceAll("-","") + ".apk";

            // use the internal files folder, which only this app can write to
            File file = new File(context.getFilesDir(), fileName);

            try {
                in = context.getResources().getAssets().open("helper.hlp");

                out = new FileOutputStream(file);

                // Copies one byte per read until read returns -1 at end of stream.
                byte [] buff = new byte[1];

                while (in.read(buff) > 0) {
                    out.write(buff);
                }

                out.flush();

                // the package installer needs read access to the archive
                file.setReadable(true, false);
            } catch(Throwable e) {
                e.printStackTrace();
                // Any copy failure surfaces as an unchecked exception, so install does not return
                // false for a failed copy.
                throw new RuntimeException("Error installing alarm helper: " + e.getMessage(), e);
            } finally {
                // If opening failed, in or out is still null and close throws
                // NullPointerException, which is swallowed here.
                try { in.close(); } catch(Throwable t) {}
                try { out.close(); } catch(Throwable t) {}
            }

            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

            context.startActivity(intent);

            // False here means the installer was only launched; this value does not tell the
            // caller whether the user completed it.
            result = false;
        }

        return result;
    }

    public static boolean isInstalledOnExternalStorage(Context context) {
        boolean result = true;
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != ApplicationInfo.FLAG_EXTERNAL_STORAGE) result = false;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return result;
    }


    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    private static String getAppDirectory(Context context, String folder) {
        // Returns null when the folder is missing and cannot be created.
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files/" +  folder+ "/");

        if(!file.exists())
        {
            if(!file.mkdirs()){
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    private static String getAppRootDirectory(Context context) {
        return getAppDirectory(context, "");
    }

}
