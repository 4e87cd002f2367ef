/*
 * Shows a list of mount points and reports the one the user taps to an optional listener.
 * onCreateView inflates the layout. onViewCreated then builds the adapter from the application
 * instance and makes this fragment the list's click handler. onItemClick reads the tapped adapter
 * item as a File and passes it on. If no listener is set, taps are ignored.
 */
package com.quadalix.iQuran.screens.settings.sdcard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.iQuran;

import java.io.File;

public class SdCardSelectorFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View rootView;
    private ListView listView;
    private SDCardsMountPointsListAdapter adapter;
    /**
     * Set from outside through setListener and may stay null.
     */
    private SdCardSelectorFragmentListener listener;

    public SdCardSelectorFragmentListener getListener() {
        return listener;
    }

    public void setListener(SdCardSelectorFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_sdcardselector, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks the list up inside rootView, so it must run after onCreateView has set it;
     * onViewCreated calls it at that point.
     */
    private void setupList() {
        listView = (ListView) rootView.findViewById(R.id.folders_list);
        adapter = new SDCardsMountPointsListAdapter(iQuran.getInstance());
        // A cache color hint of 0 is transparent, so the list background shows while scrolling.
        listView.setCacheColorHint(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Assumes the adapter's items are File objects; any other type throws ClassCastException
        // here.
        File path = (File) adapter.getItem(position);
        if (listener != null)
            listener.onSdCardSelected(path);
    }

    /**
     * Receives the File of the tapped row.
     */
    public interface SdCardSelectorFragmentListener {
        void onSdCardSelected(File sdCard);
    }
}
