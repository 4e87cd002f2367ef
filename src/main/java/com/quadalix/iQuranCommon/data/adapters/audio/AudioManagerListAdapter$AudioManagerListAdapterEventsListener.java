/*
 * Tells the owner that the set of selected audio items may have changed.
 */
package com.quadalix.iQuranCommon.data.adapters.audio;

public interface AudioManagerListAdapter$AudioManagerListAdapterEventsListener {

    void onSelectionChanged();
}
