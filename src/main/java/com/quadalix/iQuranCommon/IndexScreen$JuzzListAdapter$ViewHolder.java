/*
 * Caches a juzz row's number label so a recycled row can skip the findViewById lookup.
 */
package com.quadalix.iQuranCommon;

import android.widget.TextView;

class IndexScreen$JuzzListAdapter$ViewHolder {
		TextView numberView;
 }
