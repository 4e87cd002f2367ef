/*
 * Slides a view out of or into place over 500 ms by animating its bottom margin and re-laying out
 * the parent on every frame. The private constructor measures the view once and keeps its layout
 * params, which must be MarginLayoutParams or the cast throws. It works out start and end margins
 * from the two pivot arguments and the current bottom margin. Each frame interpolates between
 * them, but the last frame snaps to a fixed end state: GONE with a margin of minus the height when
 * collapsing, VISIBLE with zero when expanding.
 */
package com.quadalix.iQuranCommon.Animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

public class CollapseAnimation extends ScaleAnimation {

    private View view;
    private boolean collapsing = false;
    private int measuredHeight = 0;
    private int toMargin;
    private int fromMargin;
    private ViewGroup.MarginLayoutParams layoutParams;

    private CollapseAnimation(float fromPivotX, float toPivotX, View view,
                              boolean collapse) {
        // ScaleAnimation's four-float constructor takes x scale from/to and then y scale from/to,
        // so width stays at 1 while height also scales from fromPivotX to toPivotX.
        super(1f, 1f, fromPivotX, toPivotX);
        this.setDuration(500);

        this.view = view;
        this.collapsing = collapse;

        layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        this.view.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        measuredHeight = this.view.getMeasuredHeight();

        if (collapsing) {
            // With height 100, bottom margin 0, fromPivotX 1 and toPivotX 0: fromMargin = 100 + 0
            // - 100 = 0 and toMargin = -(0 + 0) - 100 = -100, so the view slides up by its own
            // height.
            fromMargin = (int) (measuredHeight * fromPivotX) + layoutParams.bottomMargin - measuredHeight;
            toMargin = (int) (0 - (measuredHeight * toPivotX + layoutParams.bottomMargin)) - measuredHeight;
        } else {
            this.view.setVisibility(View.VISIBLE);

            // Expanding swaps the pivots; with height 100, bottom margin -100, fromPivotX 0 and
            // toPivotX 1 this gives -100 and 0, the reverse of the collapse example.
            fromMargin = (int) (measuredHeight * toPivotX)  + layoutParams.bottomMargin - measuredHeight;
            toMargin = (int) (0 - (measuredHeight * fromPivotX + layoutParams.bottomMargin)) - measuredHeight;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1f) {
            int value = (int) (fromMargin + (toMargin - fromMargin) * interpolatedTime);

            layoutParams.setMargins(layoutParams.leftMargin,
                    layoutParams.topMargin,
                    layoutParams.rightMargin,
                    value);
            // The margin is changed in place on the view's own params object, so the parent must
            // lay out again for it to show.
            view.getParent().requestLayout();
        } else {
            if (collapsing) {
                view.setVisibility(View.GONE);
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, -measuredHeight);
                view.getParent().requestLayout();
            } else {
                view.setVisibility(View.VISIBLE);
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 0);
                view.getParent().requestLayout();
            }
        }
    }

}
