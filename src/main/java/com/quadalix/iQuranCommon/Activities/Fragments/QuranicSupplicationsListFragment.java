/*
 * Lists Quranic supplications and opens the tapped one by its list position. When embedded, it
 * starts SupplicationViewActivity. When shown as a dialog, it opens SupplicationViewFragment as
 * another dialog that targets this fragment. That dialog's OK result is relayed unchanged to this
 * fragment's own target before it dismisses. The adapter is refreshed on every resume.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadalix.iQuranCommon.Activities.SupplicationViewActivity;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.adapters.supplications.QuranicSupplicationsListAdapter;

public class QuranicSupplicationsListFragment extends BaseQuranDialogFragment implements AdapterView.OnItemClickListener {

    private View rootView;
    private ListView listView;
    private QuranicSupplicationsListAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quranicsupplicationslist, container, false);
        setHomeUpEnabled(false);
        setActionBarTitle(R.string.quranic_supplications);

        // getDialog is only usable in dialog mode, so the title is set there only.
        if (getShowsDialog())
            getDialog().setTitle(R.string.quranic_supplications);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new QuranicSupplicationsListAdapter(getSherlockActivity(), this);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setCacheColorHint(0);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results carrying this fragment's own target request code are forwarded. onItemClick
        // hands that same code to the child dialog.
        if (requestCode == getTargetRequestCode()) {
            if (resultCode == Activity.RESULT_OK) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        // Refreshes the adapter each time the fragment resumes; it is null if the view was never
        // created.
        if (adapter != null)
            adapter.refresh();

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

    public void setupActionBar() {
        listView.invalidateViews();
    }


    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (getShowsDialog()) {
            // Replaces the host activity's intent with one carrying the position as the
            // supplication extra. The intent is only stored, not started.
            getSherlockActivity().setIntent(new Intent(getSherlockActivity(), SupplicationViewFragment.class)
                    .putExtra("supplication", position));

            SupplicationViewFragment fragment = new SupplicationViewFragment();
            // Targets this fragment with the same request code, so a result the child sends to its
            // target reaches onActivityResult above with a matching code.
            fragment.setTargetFragment(this, getTargetRequestCode());

            fragment.show(getFragmentManager(), "dialog");
        } else {
            // The position is sent as the supplication extra, the same key used in dialog mode.
            startActivity(new Intent(getSherlockActivity(), SupplicationViewActivity.class)
                    .putExtra("supplication", position));

        }

    }
}
