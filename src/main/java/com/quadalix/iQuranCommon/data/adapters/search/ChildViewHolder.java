/*
 * Groups package-private references to a container layout, a button, a SearchVerseCanvas, a
 * divider view and a text view.
 */
package com.quadalix.iQuranCommon.data.adapters.search;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Views.SearchVerseCanvas;

class ChildViewHolder {
	LinearLayout container;
    Button button;
    SearchVerseCanvas canvas;
    View divider;
    TextView textView;
}
