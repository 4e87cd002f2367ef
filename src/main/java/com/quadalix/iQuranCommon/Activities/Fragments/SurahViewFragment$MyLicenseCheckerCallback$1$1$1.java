/*
 * Runs after the license dialog's positive button: clears the fragment's license-checked flag,
 * opens the app's store listing through a VIEW intent built from the activity's package name, then
 * finishes the activity.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.Intent;
import android.net.Uri;

class SurahViewFragment$MyLicenseCheckerCallback$1$1$1 implements Runnable {
    private SurahViewFragment$MyLicenseCheckerCallback$1$1 parent;

    SurahViewFragment$MyLicenseCheckerCallback$1$1$1(SurahViewFragment$MyLicenseCheckerCallback$1$1 listener) {
        parent = listener;
    }

    @Override
    public void run() {
        parent.parent.callback.fragment.setLicenseChecked(false);
        parent.parent.callback.fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=" + parent.parent.callback.fragment.getSherlockActivity().getPackageName())));
        parent.parent.callback.fragment.getSherlockActivity().finish();
    }
}
