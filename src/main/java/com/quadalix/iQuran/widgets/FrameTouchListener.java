/*
 * Callback given a touch action, the initial down event and the current event.
 */
package com.quadalix.iQuran.widgets;

import android.view.MotionEvent;

public interface FrameTouchListener {
    boolean onFrameTouch(int action, MotionEvent downEvent, MotionEvent moveEvent);
}
