/*
 * Holds one row's child views, looked up once at inflation and stored as the row's tag. Recycled
 * rows then reuse these references instead of searching the hierarchy on every bind.
 */
package com.quadalix.iQuranCommon;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Views.ArabicVerseCanvas;

class SurahScreen$SurahListAdapter$ViewHolder {

		LinearLayout rowContainer;
		LinearLayout verseContainer;
		FrameLayout frame;
		ArabicVerseCanvas arabicCanvas;
		TextView translationText;
		View divider;
	    Button verseNumberButton;
	    Button pageNumberButton;
		Button quarterButton;
		ImageView sajdahImage;
		ImageView bookmarkImage;
		
}
