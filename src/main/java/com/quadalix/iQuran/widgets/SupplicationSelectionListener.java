/*
 * Callback for when a supplication row's view holder is selected.
 */
package com.quadalix.iQuran.widgets;

import com.quadalix.iQuran.screens.supplications.adapter.VerseViewHolder;

public interface SupplicationSelectionListener {
    void onSupplicationSelected(VerseViewHolder holder);
}
