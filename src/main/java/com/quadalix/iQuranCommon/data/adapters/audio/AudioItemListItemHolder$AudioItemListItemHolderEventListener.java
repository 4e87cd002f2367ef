/*
 * Callback a row holder uses to report a click on its item's checkbox.
 */
package com.quadalix.iQuranCommon.data.adapters.audio;

public interface AudioItemListItemHolder$AudioItemListItemHolderEventListener {

    void onItemClicked(AudioItem item);

}
