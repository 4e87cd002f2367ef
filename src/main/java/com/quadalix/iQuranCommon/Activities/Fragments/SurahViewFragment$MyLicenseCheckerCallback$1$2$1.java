/*
 * Runs after the license dialog's negative button: clears the fragment's license-checked flag and
 * finishes the activity without opening anything.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

class SurahViewFragment$MyLicenseCheckerCallback$1$2$1 implements Runnable {
    private SurahViewFragment$MyLicenseCheckerCallback$1$2 parent;

    SurahViewFragment$MyLicenseCheckerCallback$1$2$1(SurahViewFragment$MyLicenseCheckerCallback$1$2 listener) {
        parent = listener;
    }

    @Override
    public void run() {
        parent.parent.callback.fragment.setLicenseChecked(false);
        parent.parent.callback.fragment.getSherlockActivity().finish();
    }
}
