/*
 * Handles the result of a license check for a SurahViewFragment. On success it clears the
 * fragment's license notice, marks the check done and stores two settings once each, both built
 * from a fresh random UUID. On refusal or error it passes the work to the fragment's handler. The
 * error path then sets an explanatory action bar title, unless a cached license exists.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.quadalix.iQuranCommon.Helpers.AppSettings;
import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.R;

import java.util.UUID;

class SurahViewFragment$MyLicenseCheckerCallback implements LicenseCheckerCallback {
    final SurahViewFragment fragment;

    @Override
    public void allow(int reason)
    {
        SurahViewFragment.dismissLicenseNotice(fragment);
        SurahViewFragment.markLicenseChecked(fragment);
        com.quadalix.iQuranCommon.IO.Log.a("LICENSE", "Authorized Copy Found");
        // The settings are written after the notice and the checked mark, so an exception here
        // leaves those two steps applied and is not rethrown.
        try
        {
            String license = UUID.randomUUID().toString();
            if(!AppSettings.hasSetting(QuranContext.getApplication(), R.string.a))
                AppSettings.setStringSetting(QuranContext.getApplication(), R.string.a, license);
            if(!AppSettings.hasSetting(QuranContext.getApplication(), R.string.b))
            {
                String obfuscated = "iquran";
                if(fragment.obfuscator != null)
                {
                    obfuscated = fragment.obfuscator.obfuscate(license, "iquran");
                }
                com.quadalix.iQuranCommon.IO.Log.c("LICENSE", "SETTING OBF");
                AppSettings.setStringSetting(QuranContext.getApplication(), R.string.b, obfuscated);
            }
        }
        catch(Exception e) { }
    }

    @Override
    public void dontAllow(int reason)
    {
        com.quadalix.iQuranCommon.IO.Log.a("LICENSE", "Unauthorized Copy Found");
        // Posted to the fragment's handler so the refusal is handled on that handler's thread
        // rather than on the caller's.
        fragment.handler.post(new SurahViewFragment$MyLicenseCheckerCallback$1(this, reason));
    }

    @Override
    public void applicationError(final int reason)
    {
        com.quadalix.iQuranCommon.IO.Log.c("LICENSE", (new StringBuilder("App Error allow: ")).append(reason).toString());
        fragment.handler.post(new Runnable() {

            @Override
            public void run()
            {
                // A cached license suppresses every message. Otherwise codes 3, 2, 1 and 5 each
                // get a fixed title, and any other code, say 4, shows "Returned Error: 4".
                if(SurahViewFragment.hasCachedLicense())
                    com.quadalix.iQuranCommon.IO.Log.c("LICENSE", "Ignore, cached found");
                else
                if(reason == 3)
                    fragment.setActionBarTitle("iQuran currently is not available on the Android Market or your installed copy is outdated and cannot be verified. Please try again later.");
                else
                if(reason == 2)
                    fragment.setActionBarTitle("iQuran could not authenticate with the Market: UID mismatch");
                else
                if(reason == 1)
                    fragment.setActionBarTitle("iQuran could not authenticate with the Market: Invalid Package");
                else
                if(reason == 5)
                    fragment.setActionBarTitle("iQuran could not authenticate with the Market: Invalid Key");
                else
                    fragment.setActionBarTitle((new StringBuilder("iQuran could not authenticate with the Market. Returned Error: ")).append(reason).toString());
            }
        });
    }

    private SurahViewFragment$MyLicenseCheckerCallback(SurahViewFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    /**
     * Delegates to the private constructor; the byte argument is ignored.
     */
    SurahViewFragment$MyLicenseCheckerCallback(SurahViewFragment fragment, byte accessMarker)
    {
        this(fragment);
    }

}
