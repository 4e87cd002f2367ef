/*
 * Lists the supplication categories in a ListView and opens the category a user taps. Embedded, a
 * tap starts DuasViewActivity with the row position as the "supplication" extra. Shown as a
 * dialog, a tap stores the position on the host activity's intent and opens a
 * SupplicationViewFragment dialog whose target is this fragment. A result arriving with this
 * fragment's target request code and RESULT_OK is passed on to this fragment's own target, and the
 * list dialog then closes.
 */
package com.quadalix.iQuran.screens.supplications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.screens.supplications.adapter.SupplicationsAdapter;

public class SupplicationListFragment extends android.support.v4.app.DialogFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private View rootView;
    private SupplicationsAdapter listAdapter = null;

    public void onPause() {
        super.onPause();
    }

    /**
     * listAdapter stays null until onViewCreated builds it, so an earlier call skips the
     * refresh.
     */
    public void onResume() {
        if (this.listAdapter != null)
            this.listAdapter.refresh();
        super.onResume();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("iQuran", "Quranic Supplications List onCreateView");
        this.rootView = inflater.inflate(R.layout.fragment_quranicsupplicationslist, container, false);
        // getDialog() is consulted only in dialog mode, because an embedded DialogFragment has no
        // dialog to title.
        if (getShowsDialog())
            getDialog().setTitle(R.string.quranic_supplications);
        return this.rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onItemClick(AdapterView<?> arrayView, View view, int position, long id) {
        Logger.debug("iQuran", "Supp Clicked, isDialog? " + getShowsDialog());
        if (getShowsDialog()) {
            // The dialog reads the selected supplication from the host activity's intent
            Intent intent = new Intent(getActivity(), SupplicationViewFragment.class);
            // SupplicationViewFragment sets a title only for indexes 0 to 9.
            intent.putExtra("supplication", position);
            getActivity().setIntent(intent);
            SupplicationViewFragment viewFragment = new SupplicationViewFragment();
            // The child dialog reports a chosen verse under this same request code, so its result
            // passes the check in onActivityResult below and travels one level further up.
            viewFragment.setTargetFragment(this, getTargetRequestCode());
            viewFragment.show(getFragmentManager(), "dialog");
        } else {
            // The new activity's fragment reads this position in its onResume to pick the category
            // and title.
            startActivity(new Intent(getActivity(), DuasViewActivity.class).putExtra("supplication", position));
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("iQuran", "Quranic Supplications List onViewCreated");
        this.listAdapter = new SupplicationsAdapter(getActivity(), this);
        this.listView = ((ListView) this.rootView.findViewById(R.id.list));
        // A zero cache color hint and zero divider height give the rows a transparent scrolling
        // background and no gaps between them.
        this.listView.setCacheColorHint(0);
        this.listView.setAdapter(this.listAdapter);
        this.listView.setDividerHeight(0);
        this.listView.setOnItemClickListener(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a result code of Activity.RESULT_OK with the target request code is handed to
        // the target fragment under the same code. Anything else stops here.
        if (requestCode == getTargetRequestCode() && resultCode == Activity.RESULT_OK)
        {
            // Example: a verse picked in the child dialog arrives with surah, verse and forcefocus
            // extras, is passed up unchanged, and then this list dialog is dismissed.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            dismiss();
        }
    }
}
