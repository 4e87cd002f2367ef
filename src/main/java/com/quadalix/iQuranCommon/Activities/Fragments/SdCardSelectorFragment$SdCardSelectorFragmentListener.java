package com.quadalix.iQuranCommon.Activities.Fragments;

import java.io.File;

/**
 * Callback from SdCardSelectorFragment that receives the File of the tapped row.
 */
public interface SdCardSelectorFragment$SdCardSelectorFragmentListener {
    void onSdCardSelected(File sdCard);
}
