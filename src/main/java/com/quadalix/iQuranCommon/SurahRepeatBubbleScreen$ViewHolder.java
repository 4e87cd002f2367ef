/*
 * Per-row cache of the label and radio views, the section mode and the position within that
 * section.
 */
package com.quadalix.iQuranCommon;

import android.widget.RadioButton;
import android.widget.TextView;

class SurahRepeatBubbleScreen$ViewHolder {
    int position;
    TextView label;
    RadioButton radio;
    int section;

}
