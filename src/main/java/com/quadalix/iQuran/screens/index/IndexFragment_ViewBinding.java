/*
 * Wires views of an inflated layout into an IndexFragment's fields and later clears them. The
 * constructor does the lookups and unbind releases them, so unbind must follow construction and
 * may run only once.
 */
package com.quadalix.iQuran.screens.index;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.iQuran.R;

public class IndexFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment so unbind can reach it; null means the bindings are already cleared.
     */
    private IndexFragment target;

    public IndexFragment_ViewBinding(IndexFragment target, View source) {
        this.target = target;

        // A required lookup throws if the id is missing from the layout, and names the field in
        // the message.
        target.downloadProgressContainer = Utils.findRequiredView(source, R.id.downloadProgressContainer, "field 'downloadProgressContainer'");
        target.lstSurah = Utils.findRequiredViewAsType(source, R.id.surahList, "field 'lstSurah'", RecyclerView.class);
        target.lstHezb = Utils.findRequiredViewAsType(source, R.id.hizbList, "field 'lstHezb'", RecyclerView.class);
        target.lstJuzz = Utils.findRequiredViewAsType(source, R.id.juzzList, "field 'lstJuzz'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        IndexFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a second unbind call hits the exception above.
        this.target = null;

        target.downloadProgressContainer = null;
        target.lstSurah = null;
        target.lstHezb = null;
        target.lstJuzz = null;
    }
}
