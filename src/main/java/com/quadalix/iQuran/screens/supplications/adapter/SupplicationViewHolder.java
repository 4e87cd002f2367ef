/*
 * Holds the two text views of one supplication row so a recycled row can be refilled without
 * looking them up again.
 */
package com.quadalix.iQuran.screens.supplications.adapter;

import android.widget.TextView;

public class SupplicationViewHolder {
    public TextView supplicationName;
    public TextView supplicationCount;
}
