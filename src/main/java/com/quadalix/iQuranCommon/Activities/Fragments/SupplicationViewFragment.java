/*
 * Shows one category of supplications in an expandable list, either embedded or as a dialog, and
 * opens the verse the user picks. onResume reads the category from the activity's intent, starts a
 * SetupSupplicationViewAsyncTask when that category is not the one already loaded, and sets the
 * title. The task fills the package-visible rootView, listView, adapter and arabicFont fields.
 * Child clicks and the row callbacks for clicks and open-verse go through openSurahVerse, which
 * either hands surah and verse to the target fragment or starts SurahViewActivity. onPause copies
 * each group's expanded flag into the adapter.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.quadalix.iQuranCommon.Activities.SurahViewActivity;
import com.quadalix.iQuranCommon.ArabicEngine.ArabicFont;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.Views.ISupplicationRowListener;
import com.quadalix.iQuranCommon.data.adapters.supplications.SupplicationListVerseHolder;
import com.quadalix.iQuranCommon.data.adapters.supplications.SupplicationViewAdapter;
import com.quadalix.iQuranCommon.data.model.Supplication;

public class SupplicationViewFragment extends BaseQuranDialogFragment implements
        ExpandableListView.OnChildClickListener,
        ISupplicationRowListener {

    /**
     * These fields are package-visible so the setup task can reach the loading bar and list and
     * store its results here.
     */
    View rootView;
    ExpandableListView listView;
    SupplicationViewAdapter adapter = null;
    private SetupSupplicationViewAsyncTask setupTask;
    public ArabicFont arabicFont;

    /**
     * Index of the category to show; values 0 to 9 each select a title in onResume.
     */
    int supplicationCategory = 0;
    /**
     * Category the current or last setup task was started for; -1 marks nothing loaded, so the
     * next onResume starts a task unless the category is also -1.
     */
    private int loadedCategory = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_supplicationview, container, false);
        setHomeUpEnabled(false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ExpandableListView) rootView.findViewById(R.id.list);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);

        listView.setOnChildClickListener(this);
    }

    @Override
    public void onResume() {
        if (arabicFont != null)
            arabicFont.refresh();

        Bundle extras = getSherlockActivity().getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("supplication")) {
                supplicationCategory = extras.getInt("supplication");

                // Removing the extra means a later resume without a new extra keeps the current
                // category instead of reading the same value again.
                getSherlockActivity().getIntent().removeExtra("supplication");

            }
        }

        try {
            // A setup task that is still running is cancelled and loadedCategory reset so the
            // check below starts a fresh one. Resuming with category 3 while a task for 3 runs
            // cancels it and sets -1; since -1 differs from 3, a new task starts. Exceptions from
            // the status check or cancel are swallowed.
            if (setupTask != null && !setupTask.isCancelled() && setupTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadedCategory = -1;
                setupTask.cancel(true);
            }
        } catch (Exception ignored) {
        }


        if (loadedCategory != supplicationCategory) {
            loadedCategory = supplicationCategory;
            setupTask = new SetupSupplicationViewAsyncTask(this, getSherlockActivity());
            setupTask.execute(getSherlockActivity());
        }

        // Each known category sets the title through setTitle4 and, in dialog mode, on the dialog
        // as well; any value outside 0 to 9 leaves both titles as they were.
        if (supplicationCategory == 0) {
            setTitle4(R.string.faith);
            if (getShowsDialog())
                getDialog().setTitle(R.string.faith);
        } else if (supplicationCategory == 1) {
            setTitle4(R.string.submission);
            if (getShowsDialog())
                getDialog().setTitle(R.string.submission);
        } else if (supplicationCategory == 2) {
            setTitle4(R.string.praise);
            if (getShowsDialog())
                getDialog().setTitle(R.string.praise);
        } else if (supplicationCategory == 3) {
            setTitle4(R.string.patience);
            if (getShowsDialog())
                getDialog().setTitle(R.string.patience);
        } else if (supplicationCategory == 4) {
            setTitle4(R.string.forgiveness);
            if (getShowsDialog())
                getDialog().setTitle(R.string.forgiveness);
        } else if (supplicationCategory == 5) {
            setTitle4(R.string.family);
            if (getShowsDialog())
                getDialog().setTitle(R.string.family);
        } else if (supplicationCategory == 6) {
            setTitle4(R.string.provisions);
            if (getShowsDialog())
                getDialog().setTitle(R.string.provisions);
        } else if (supplicationCategory == 7) {
            setTitle4(R.string.knowledge);
            if (getShowsDialog())
                getDialog().setTitle(R.string.knowledge);
        } else if (supplicationCategory == 8) {
            setTitle4(R.string.thanks);
            if (getShowsDialog())
                getDialog().setTitle(R.string.thanks);
        } else if (supplicationCategory == 9) {
            setTitle4(R.string.protection);
            if (getShowsDialog())
                getDialog().setTitle(R.string.protection);
        }


        super.onResume();
    }

    @Override
    public void onPause() {
        saveExpandedState();
        super.onPause();
    }

    /**
     * Records for each group whether the list currently shows it expanded; it is skipped until the
     * setup task has produced an adapter.
     */
    private void saveExpandedState() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                adapter.setGroupExpanded(i, listView.isGroupExpanded(i));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (adapter != null) {
            Supplication s = adapter.getSupplication(groupPosition, childPosition);
            openSurahVerse(s.getSurah(), s.getVerse());
        }
        // Returning true reports the click as handled, even when no adapter exists yet.
        return true;
    }

    /**
     * Only redraws the visible rows; the adapter's data is not reloaded.
     */
    public void setupActionBar() {
        listView.invalidateViews();

    }

    @Override
    public void onRowClicked(SupplicationListVerseHolder holder) {
        Supplication s = holder.getSupplication();
        openSurahVerse(s.getSurah(), s.getVerse());

    }

    @Override
    public void onRowLongClicked(SupplicationListVerseHolder holder) {

    }

    @Override
    public void onOpenVerse(SupplicationListVerseHolder holder) {
        Supplication s = holder.getSupplication();
        openSurahVerse(s.getSurah(), s.getVerse());

    }

    @Override
    public void onEditNote(SupplicationListVerseHolder holder) {

    }

    @Override
    public void onEditTags(SupplicationListVerseHolder holder) {

    }

    /**
     * In dialog mode the intent goes straight to the target fragment's onActivityResult, with its
     * request code and RESULT_OK, and the dialog closes. Otherwise SurahViewActivity starts with
     * REORDER_TO_FRONT, which brings an existing instance in the task forward instead of creating
     * another. Both paths carry surah, verse and forcefocus set to true.
     */
    private void openSurahVerse(int surah, int verse) {
        if (getShowsDialog()) {
            Intent intent = new Intent(getTargetFragment().getActivity(), getTargetFragment().getClass());
            intent.putExtra("surah", surah);
            intent.putExtra("verse", verse);
            intent.putExtra("forcefocus", true);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            dismiss();
        } else {
            Intent resultIntent = new Intent(getSherlockActivity(), SurahViewActivity.class);
            resultIntent.putExtra("surah", surah);
            resultIntent.putExtra("verse", verse);
            resultIntent.putExtra("forcefocus", true);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(resultIntent);
        }
    }
}
