package com.quadalix.iQuranCommon.data.adapters.supplications;

import android.widget.TextView;

/**
 * Caches the title and count views of one supplication category row.
 */
public class QuranicSupplicationListItemHolder {
    public TextView title;
    public TextView count;
}
