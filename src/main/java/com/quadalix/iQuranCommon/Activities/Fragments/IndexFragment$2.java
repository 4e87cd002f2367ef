/*
 * Handles both buttons of the audio upgrade prompt. Only the positive button, whose
 * DialogInterface constant is -1, starts the fragment's upgrade; any other button just closes the
 * dialog.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.DialogInterface;

class IndexFragment$2 implements DialogInterface.OnClickListener {
    final IndexFragment fragment;

    IndexFragment$2(IndexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            default:
                return;
            case -1:
        }
        fragment.startUpgrade();
    }
}
