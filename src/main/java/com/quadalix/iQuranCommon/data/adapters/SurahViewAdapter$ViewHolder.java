/*
 * Holds, with no logic of its own, the widgets of one surah row: an Arabic verse canvas, a
 * translation text, three buttons and three icons.
 */
package com.quadalix.iQuranCommon.data.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Views.ArabicVerseCanvas;

/**
 * The fields have package-private access, so classes in this adapters package can read and assign
 * them directly.
 */
class SurahViewAdapter$ViewHolder {
	View 			divider;
	FrameLayout		frameContainer;
	LinearLayout	contentLayout;
	RelativeLayout 	rowLayout;
	ArabicVerseCanvas 		verseCanvas;
	TextView 		translationView;
	Button 			numberButton;
	Button 			markerButton;
	Button 			hizbButton;
	ImageView 		markerIcon;
	ImageView 		bookmarkIcon;
	ImageView 		prostrationIcon;
}
