/*
 * Answers build questions from the running app's package data and its releaseType string: version
 * code and name, the debuggable flag and the release channel. The package-manager results are
 * cached in static fields after the first lookup. It also converts between dp and pixels using a
 * given context's display metrics, and shows toasts. Every lookup except the dp helpers and the
 * toast goes through iQuran.getInstance(), which must be non-null first.
 */
package com.quadalix.iQuran.logging;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.iQuran;

public class AppInfo {
    private static String versionNameCache;
    private static String versionCodeCache;

    public static String getVersionCode() {
        // Computed only on the first call; if the package is not found the code falls back to 0,
        // which is cached as "0".
        if (versionCodeCache == null) {
            int versionCode = 0;
            try {
                versionCode = iQuran.getInstance().getPackageManager().getPackageInfo(iQuran.getInstance().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            versionCodeCache = String.valueOf(versionCode);
        }
        return versionCodeCache;
    }

    public static String getVersionName() {
        if (versionNameCache == null) {
            // The empty string is the fallback when the package is not found, and it is cached
            // like a real name.
            String version = "";
            try {
                version = iQuran.getInstance().getPackageManager().getPackageInfo(iQuran.getInstance().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionNameCache = version;
        }
        return versionNameCache;
    }

    public static boolean isPreRelease() {
        Context ctx = iQuran.getInstance();
        // True for the releaseType values beta, alpha or rc; any other value, including empty, is
        // not pre-release.
        return (ctx.getResources().getString(R.string.releaseType).equals("beta"))
                || (ctx.getResources().getString(R.string.releaseType).equals("alpha"))
                || (ctx.getResources().getString(R.string.releaseType).equals("rc"));
    }

    private static boolean debuggable = false;
    private static boolean debugChecked = false;

    public static boolean isDebuggable() {
        // Computed once per process; debugChecked stops later calls from querying the package
        // manager again.
        if (!debugChecked) {
            debuggable = false;
            PackageManager pm = iQuran.getInstance().getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(iQuran.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            } catch (Throwable e) {
                Logger.error("DATABASE", String.format("Failed to get application or package info from package manager: " + e.getMessage(), e));
            }
            if (appInfo != null) {
                // Nonzero only when the debuggable bit is set in the application flags.
                debuggable =
                        (0 != (appInfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
            } else {
                // With no application info available, the build is treated as debuggable.
                debuggable = true;
            }

            debugChecked = true;
        }
        return debuggable;
    }

    public static boolean isReleaseBuild() {
        Context ctx = iQuran.getInstance();

        // An empty releaseType also counts as a release build, so a value such as "dev" makes both
        // this and isPreRelease false.
        return (ctx.getResources().getString(R.string.releaseType).equals("release"))
                || (ctx.getResources().getString(R.string.releaseType).equals("store"))
                || (ctx.getResources().getString(R.string.releaseType).equals("kindle"))
                || (ctx.getResources().getString(R.string.releaseType).equals("slideme"))
                || TextUtils.isEmpty(ctx.getResources().getString(R.string.releaseType));
    }

    public static int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        // Scales by the display density and the cast truncates: at density 2.0, 10.3 dp gives 20.6
        // and returns 20.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                resources.getDisplayMetrics());
    }

    public static float pxToDp(Context context, float px) {
        // 160 dpi is the baseline, so at 320 dpi the divisor is 2 and 100 px becomes 50 dp.
        return (px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    public static void showToast(Context ctx, String message, boolean isLong) {
        Toast.makeText(ctx, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

}
