package com.quadalix.iQuranCommon.data.adapters.supplications;

import android.widget.TextView;

/**
 * Caches the name and count views of one supplication category row.
 */
public class QuranicSupplicationListItemHolder {
    public TextView name;
    public TextView count;
}
