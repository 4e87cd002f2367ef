/*
 * Acts on one license check result carrying a response code. A cached license is accepted with
 * only a log line. After more than two retries, unless the code is 291, it marks the check done
 * and shows a dialog whose buttons and cancel each close the activity, the positive one first
 * opening the store page. In every other case it starts another check through the fragment.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.app.AlertDialog;

import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;

class SurahViewFragment$MyLicenseCheckerCallback$1 implements Runnable {
    final SurahViewFragment$MyLicenseCheckerCallback callback;
    private int responseCode;

    SurahViewFragment$MyLicenseCheckerCallback$1(SurahViewFragment$MyLicenseCheckerCallback licenseCallback, int code) {
        callback = licenseCallback;
        responseCode = code;
    }

    @Override
    public void run() {
        if (SurahViewFragment.hasCachedLicense()) {
            Log.debug("LICENSE", "Cached previous license, so we'll allow");
        } else if (callback.fragment.licenseRetrying && (callback.fragment.licenseRetryCount > 2) && (responseCode != 291)) {
            // The flag is set before the dialog shows, and each dialog handler clears it again.
            callback.fragment.setLicenseChecked(true);
            // A failure building or showing the dialog, e.g. when the activity is gone, is
            // swallowed, leaving the flag set and no dialog.
            try {
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(callback.fragment.getSherlockActivity());
                localBuilder.setTitle(callback.fragment.getString(R.string.ct));
                localBuilder.setIcon(R.drawable.s);
                localBuilder.setMessage(callback.fragment.getString(R.string.cs));
                SurahViewFragment$MyLicenseCheckerCallback$1$1 local1 = new SurahViewFragment$MyLicenseCheckerCallback$1$1(this);
                localBuilder.setPositiveButton(R.string.eU, local1);
                localBuilder.setNegativeButton(R.string.cU, new SurahViewFragment$MyLicenseCheckerCallback$1$2(this));
                SurahViewFragment$MyLicenseCheckerCallback$1$3 local2 = new SurahViewFragment$MyLicenseCheckerCallback$1$3(this);
                localBuilder.setOnCancelListener(local2);
                localBuilder.show();
            } catch (Exception localException) {
            }
        } else {
            Log.warn("LICENSE", "Will retry checks... " + callback.fragment.licenseRetryCount);
            callback.fragment.checkForAmazonLicense();
        }
    }
}
