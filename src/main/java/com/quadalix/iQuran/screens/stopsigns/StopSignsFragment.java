package com.quadalix.iQuranCommon.Activities.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.adapters.stopsigns.StopSignsAdapter;

/**
 * Shows a fixed list of stop signs with no click handling. It works as a page or as a dialog.
 */
public class StopSignsFragment extends BaseQuranDialogFragment {

    private View rootView;
    private ListView listView;
    private StopSignsAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stopsigns, container, false);
        setHomeUpEnabled(false);
        setActionBarTitle(R.string.stop_signs);

        // The dialog title is set only in dialog form, since getDialog() is only used then.
        if (getShowsDialog())
            getDialog().setTitle(R.string.stop_signs);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new StopSignsAdapter(getSherlockActivity());
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setCacheColorHint(0);
        listView.setAdapter(adapter);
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
     * Only redraws rows, and is only valid after onViewCreated has set listView.
     */
    public void setupActionBar() {
        listView.invalidateViews();
    }
}
