/*
 * Click handler for the banner on the index screen; it starts AdvertActivity from the fragment's
 * hosting activity with no extras.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.Intent;
import android.view.View;

import com.quadalix.iQuranCommon.Activities.AdvertActivity;

class IndexFragment$4 implements View.OnClickListener {
    final IndexFragment fragment;

    IndexFragment$4(IndexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getSherlockActivity(), AdvertActivity.class);
        fragment.startActivity(intent);
    }
}
