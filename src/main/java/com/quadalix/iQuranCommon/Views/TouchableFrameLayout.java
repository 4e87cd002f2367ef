/*
 * A frame layout that reports touch gestures to a listener and takes over any gesture that starts
 * within the verse column's width of its left edge. onInterceptTouchEvent copies the down event
 * and reports down, up and cancel. It reports moves only beyond 0.7 of the touch slop. For a
 * left-column start it returns true, which routes the rest of the gesture to onTouchEvent.
 * onTouchEvent reports non-move events and moves beyond 1.2 slop. A listener must be set before
 * any touch, since it is called without a null check.
 */
package com.quadalix.iQuranCommon.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.quadalix.iQuranCommon.R;

public class TouchableFrameLayout extends FrameLayout {

    private IFrameLayoutTouchListener touchListener = null;

    public TouchableFrameLayout(Context context) {
        super(context);
        this.setClickable(true);
    }

    public TouchableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
    }

    public TouchableFrameLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        this.setClickable(true);
    }

    /**
     * A copy made by obtain on each down, used by both handlers as the gesture's start point.
     */
    public MotionEvent downEvent = null;

    boolean isIntercepting = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isIntercepting = false;
                downEvent = MotionEvent.obtain(event);
                isIntercepting = false;
                // The column width is in pixels, compared with the touch's x from the layout's
                // left edge.
                if (event.getX() <= getContext().getResources().getDimensionPixelSize(R.dimen.surah_verse_column_width)) {
                    isIntercepting = true;
                }
                touchListener.onFrameTouch(event.getAction(), downEvent, event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isIntercepting = false;
                touchListener.onFrameTouch(event.getAction(), downEvent, event);
                break;
            case MotionEvent.ACTION_MOVE:
                // dYup holds the horizontal distance and dXup the vertical one; each axis is
                // tested alone.
                float dYup = event.getX() - downEvent.getX();
                float dXup = event.getY() - downEvent.getY();
                int touchSlopup = ViewConfiguration.get(getContext())
                        .getScaledTouchSlop();
                float yDiffup = dYup / touchSlopup;
                float xDiffup = dXup / touchSlopup;
                // With a slop of 24 px, a 17 px move gives 0.708, which is past 0.7 and gets
                // reported.
                if (((yDiffup >= 0.7) || (xDiffup >= 0.7)) || ((yDiffup <= -0.7) || (xDiffup <= -0.7)))
                    touchListener.onFrameTouch(event.getAction(), downEvent, event);
                break;
        }
        return isIntercepting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This relies on downEvent from the intercept's ACTION_DOWN, which always runs first for a
        // gesture.
        float dY = event.getX() - downEvent.getX();
        float dX = event.getY() - downEvent.getY();

        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        float yDiff = dY / touchSlop;
        float xDiff = dX / touchSlop;

        if (isIntercepting) {
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                touchListener.onFrameTouch(event.getAction(), downEvent, event);
            } else {
                // Intercepted moves need 1.2 slop, so with a 24 px slop that is 28.8 px on either
                // axis.
                if ((yDiff >= 1.2) || (xDiff >= 1.2) || (yDiff <= -1.2) || (xDiff <= -1.2))
                    touchListener.onFrameTouch(event.getAction(), downEvent, event);
            }
        }

        // Returning isIntercepting keeps the gesture only when it began in the left column.
        return isIntercepting;
    }

    public void setOnFrameLayoutTouchListener(IFrameLayoutTouchListener l) {
        touchListener = l;
    }
}
