/*
 * Receives a frame touch action together with the first down event and the current event.
 */
package com.quadalix.iQuranCommon.Views;

import android.view.MotionEvent;

public interface IFrameLayoutTouchListener {
    boolean onFrameTouch(int action, MotionEvent downEvent, MotionEvent currentEvent);
}
