/*
 * Single-method callback receiving an action code and two MotionEvents, returning a boolean.
 */
package com.quadalix.iQuranCommon.Views;

import android.view.MotionEvent;

public interface OnFrameLayoutTouchListener {
    public boolean onFrameTouch(int action, MotionEvent event1, MotionEvent event2);
}
