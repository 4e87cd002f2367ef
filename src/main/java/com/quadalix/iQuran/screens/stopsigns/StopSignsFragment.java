/*
 * Shows the list from StopSignsAdapter without row dividers, either embedded or as a dialog.
 * onCreateView inflates the layout, and onViewCreated builds the adapter and list.
 */
package com.quadalix.iQuran.screens.stopsigns;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quadalix.iQuran.R;

public class StopSignsFragment extends DialogFragment {

    private View rootView;
    private ListView listView;
    private StopSignsAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stopsigns, container, false);

        // getDialog is only usable when the fragment is shown as a dialog, so the title is set
        // only in that case.
        if (getShowsDialog())
            getDialog().setTitle(R.string.stop_signs);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new StopSignsAdapter(getActivity());
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setCacheColorHint(0);
        listView.setAdapter(adapter);
        // A divider height of 0 removes the lines between rows.
        listView.setDividerHeight(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Redraws the visible rows without replacing the adapter. If called before onViewCreated,
     * listView is null and this throws.
     */
    public void setupActionBar() {
        listView.invalidateViews();
    }
}
