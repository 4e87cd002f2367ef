/*
 * Holds a surah row's child views, looked up once at inflation, so getView can rebind a recycled
 * row without repeated findViewById calls.
 */
package com.quadalix.iQuranCommon;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

class IndexScreen$SurahListAdapter$ViewHolder {
	TextView numberView;
	TextView nameView;
	TextView versesView;
	Button bookmarkButton;
	ImageButton playButton;
	FrameLayout rowLayout;
}
