/*
 * Handles the license dialog's negative button by posting the clear-and-finish work to the
 * fragment's handler instead of running it inside the click callback.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.DialogInterface;

class SurahViewFragment$MyLicenseCheckerCallback$1$2 implements DialogInterface.OnClickListener {
    final SurahViewFragment$MyLicenseCheckerCallback$1 parent;

    SurahViewFragment$MyLicenseCheckerCallback$1$2(SurahViewFragment$MyLicenseCheckerCallback$1 runnable) {
        parent = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.callback.fragment.handler.post(new SurahViewFragment$MyLicenseCheckerCallback$1$2$1(this));
    }
}
