/*
 * Holds a word's row and column in a grid together with its pixel bounds; equality compares only
 * row and column, so two locations with different bounds are equal.
 */
package com.quadalix.iQuranCommon.ArabicEngine;

import android.graphics.Rect;

public class ArabicWordLocation {
    private int column;
    private int row;
    private int left;
    private int right;
    private int top;
    private int bottom;

    /**
     * Takes row before column, the reverse of the field order.
     */
    private ArabicWordLocation(int row, int column, int left, int right, int top, int bottom) {
        this.row = row;
        this.column = column;

        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    private Rect toRect() {
        return new Rect(right, top, left, bottom);
    }

    private int getColumn() {
        return column;
    }


    private int getRow() {
        return row;
    }

    @Override
    public boolean equals(Object o) {
        return ((o instanceof ArabicWordLocation) &&
                (((ArabicWordLocation) o).column == column) &&
                (((ArabicWordLocation) o).row == row));
    }

}
