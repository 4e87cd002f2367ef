/*
 * Runs when the license dialog is cancelled, for instance with the back key: like the negative
 * button, it clears the license-checked flag and finishes the activity.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

class SurahViewFragment$MyLicenseCheckerCallback$1$3$1 implements Runnable {
    private SurahViewFragment$MyLicenseCheckerCallback$1$3 parent;

    SurahViewFragment$MyLicenseCheckerCallback$1$3$1(SurahViewFragment$MyLicenseCheckerCallback$1$3 listener) {
        parent = listener;
    }

    @Override
    public void run() {
        parent.parent.callback.fragment.setLicenseChecked(false);
        parent.parent.callback.fragment.getSherlockActivity().finish();
    }
}
