/*
 * Pair of callbacks marking the start and end of a touch.
 */
package com.quadalix.iQuran.widgets;

public interface TouchStateListener {
    void onTouchStart();
    void onTouchEnd();
}
