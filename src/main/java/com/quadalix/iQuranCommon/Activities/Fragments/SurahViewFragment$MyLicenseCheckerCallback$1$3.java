/*
 * Handles cancelling the license dialog by posting the same clear-and-finish step to the
 * fragment's handler, so dismissing the dialog also closes the activity.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.DialogInterface;

class SurahViewFragment$MyLicenseCheckerCallback$1$3 implements DialogInterface.OnCancelListener {
    final SurahViewFragment$MyLicenseCheckerCallback$1 parent;

    SurahViewFragment$MyLicenseCheckerCallback$1$3(SurahViewFragment$MyLicenseCheckerCallback$1 runnable) {
        parent = runnable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parent.callback.fragment.handler.post(new SurahViewFragment$MyLicenseCheckerCallback$1$3$1(this));
    }
}
