/*
 * Frame layout that reports touch gestures to one FrameTouchListener and takes over gestures that
 * start inside a left-hand column. onInterceptTouchEvent keeps a copy of each down event and
 * forwards down, up, cancel and large enough moves. It sets touchInColumn when the down lands
 * within the column width. Returning that flag sends the rest of a claimed gesture to
 * onTouchEvent, which keeps forwarding while the flag holds. A listener and a recorded down event
 * are needed before moves arrive.
 */
package com.quadalix.iQuran.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.quadalix.iQuran.R;

public class TouchableFrameLayout extends FrameLayout {
    public MotionEvent downEvent = null;
    /**
     * True while the current gesture began inside the column; it is cleared on up and cancel.
     */
    boolean touchInColumn = false;

    private FrameTouchListener listener = null;

    public TouchableFrameLayout(Context context) {
        super(context);
        setClickable(true);
    }

    public TouchableFrameLayout(Context context,
                                AttributeSet attrs) {
        super(context,attrs);
        setClickable(true);
    }

    public TouchableFrameLayout(Context context,
                                AttributeSet attrs,
                                int defStyle) {
        super(context,attrs,defStyle);
        setClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getX() - downEvent.getX();
                float deltaY = ev.getY() - downEvent.getY();

                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

                // Deltas are measured in touch slops: with a 24 px slop, a 20 px move gives 0.83
                // and is reported, while 15 px gives 0.625 and is not.
                float ay = deltaY / slop;
                float ax = deltaX / slop;

                // Only report moves beyond 0.7 of the touch slop in any direction
                if (ax >= 0.7 || ay >= 0.7 || ax <= -0.7 || ay <= -0.7) {
                    listener.onFrameTouch(ev.getAction(),downEvent,ev);
                }

                break;
            case MotionEvent.ACTION_DOWN:
                touchInColumn = false;
                // A copy is kept because the framework may reuse the passed event; later deltas
                // are measured from this copy.
                downEvent = MotionEvent.obtain(ev);
                touchInColumn = false;
                // The column test uses only x: a down at or left of the dimension's pixel width
                // claims the gesture.
                if (ev.getX() <= this.getContext().getResources().getDimensionPixelSize(R.dimen.surah_verse_column_width))
                    touchInColumn = true;

                listener.onFrameTouch(ev.getAction(),downEvent,ev);
                break;

            case MotionEvent.ACTION_UP:
                touchInColumn = false;
                listener.onFrameTouch(ev.getAction(),downEvent,ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                touchInColumn = false;
                listener.onFrameTouch(ev.getAction(),downEvent,ev);
                break;
        }

        // Once true, children stop getting this gesture and the rest of it goes to onTouchEvent.
        return touchInColumn;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float deltaX = ev.getX() - downEvent.getX();
        float deltaY = ev.getY() - downEvent.getY();

        float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        float ay = deltaX / slop;
        float ax = deltaY / slop;

        // Outside the column nothing is forwarded here, and false is returned.
        if (touchInColumn) {
            if (ev.getAction() != MotionEvent.ACTION_MOVE) {
                listener.onFrameTouch(ev.getAction(),downEvent,ev);
            }
            else if (ay >= 1.2 || ax >= 1.2 || ay <= -1.2 || ax <= -1.2) {
                listener.onFrameTouch(ev.getAction(),downEvent,ev);
            }
        }
        return touchInColumn;
    }

    public void setOnFrameLayoutTouchListener(FrameTouchListener listener) {
        // Only one listener is held; a later call replaces it.
        this.listener = listener;
    }
}
