/*
 * Receives the choice from the download options dialog: index 0 queues only pendingSurah, and
 * index 1 queues every missing surah. downloadAll is set first because downloadSurahs reads that
 * field rather than a parameter. Cancelling does nothing.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import eu.branebex.labs.android.robotools.ui.RTDialogs;

class IndexFragment$3 implements RTDialogs.RTOptionsDialogResultListener {
    final IndexFragment fragment;

    IndexFragment$3(IndexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void optionSelected(int index) {
        if (index == 0) {
            fragment.downloadAll = false;
            fragment.downloadSurahs(fragment.pendingSurah);
        } else if (index == 1) {
            fragment.downloadAll = true;
            fragment.downloadSurahs(fragment.pendingSurah);
        }
        return;
    }

    @Override
    public void selectionCancelled() {
    }
}
