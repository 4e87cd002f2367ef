/*
 * Per-row cache of the button found in the inflated row layout, kept as the row view's tag.
 */
package com.quadalix.iQuranCommon;

import android.widget.Button;

class ViewHolder 
{
    Button button;
}
