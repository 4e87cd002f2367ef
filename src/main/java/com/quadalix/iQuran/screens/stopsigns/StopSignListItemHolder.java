/*
 * Groups one icon image view with title and description text views.
 */
package com.quadalix.iQuran.screens.stopsigns;

import android.widget.ImageView;
import android.widget.TextView;

public class StopSignListItemHolder {
    public ImageView icon;
    public TextView title;
    public TextView description;
}
