/*
 * Handles the license dialog's positive button by posting the follow-up work to the fragment's
 * handler, so it runs after the click callback has returned.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.DialogInterface;

class SurahViewFragment$MyLicenseCheckerCallback$1$1 implements DialogInterface.OnClickListener {
    final SurahViewFragment$MyLicenseCheckerCallback$1 parent;

    SurahViewFragment$MyLicenseCheckerCallback$1$1(SurahViewFragment$MyLicenseCheckerCallback$1 runnable) {
        parent = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.callback.fragment.handler.post(new SurahViewFragment$MyLicenseCheckerCallback$1$1$1(this));
    }
}
