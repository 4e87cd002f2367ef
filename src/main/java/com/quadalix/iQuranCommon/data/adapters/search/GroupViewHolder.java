/*
 * Groups package-private references to a frame, primary and secondary layouts, number and name
 * texts, and an icon.
 */
package com.quadalix.iQuranCommon.data.adapters.search;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class GroupViewHolder {
	FrameLayout frame;
	LinearLayout primaryLayout;
    LinearLayout secondaryLayout;
	TextView numberText;
	TextView nameText;
    ImageView icon;
}
