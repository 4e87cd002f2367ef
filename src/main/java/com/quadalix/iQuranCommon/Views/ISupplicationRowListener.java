/*
 * Callbacks for a supplication row's tap, long press, play, bookmark and share actions, each given
 * the row's holder.
 */
package com.quadalix.iQuranCommon.Views;

import com.quadalix.iQuranCommon.data.adapters.supplications.SupplicationListVerseHolder;

public interface ISupplicationRowListener {
    void onItemClick(SupplicationListVerseHolder holder);

    void onItemLongClick(SupplicationListVerseHolder holder);

    void onPlayClick(SupplicationListVerseHolder target);

    void onBookmarkClick(SupplicationListVerseHolder target);

    void onShareClick(SupplicationListVerseHolder target);
}
