/*
 * Loads the verses of one supplication category into an ExpandableListView and opens the verse a
 * user picks. On each resume it reads and consumes the host activity's "supplication" extra. It
 * starts a LoadSupplicationsTask only when that index differs from the last one loaded, cancelling
 * an earlier task that is still running. The task builds an ArabicFontHelper and the adapter off
 * the main thread, then attaches the adapter and expands every group. A child click or a selection
 * callback leads to openVerse, which either hands surah and verse to the target fragment in dialog
 * mode or starts SurahViewActivity when embedded.
 */
package com.quadalix.iQuran.screens.supplications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.icons.ArabicFontHelper;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.data.model.Supplication;
import com.quadalix.iQuran.screens.search.adapter.SearchResultsAdapter;
import com.quadalix.iQuran.screens.supplications.adapter.SupplicationsExpandableAdapter;
import com.quadalix.iQuran.screens.supplications.adapter.VerseViewHolder;
import com.quadalix.iQuran.screens.surah.SurahViewActivity;
import com.quadalix.iQuran.widgets.SupplicationSelectionListener;

public class SupplicationViewFragment extends android.support.v4.app.DialogFragment implements SupplicationSelectionListener, ExpandableListView.OnChildClickListener {
    public ArabicFontHelper dataManager;
    private ExpandableListView expandableListView;
    /**
     * The category being shown. It is 0 until an intent supplies an index, and it keeps its value
     * across resumes whose intent has no "supplication" extra.
     */
    private int focusedIndex = 0;
    private SupplicationsExpandableAdapter expandableAdapter = null;
    /**
     * The most recently started load task, which onResume cancels if the index changes before that
     * task finishes.
     */
    private LoadSupplicationsTask loadTask;
    private View rootView;
    /**
     * Starts at -1 so the first onResume() loads for any index except -1.
     */
    private int lastFocusedIndex = -1;

    /**
     * Each group's expanded flag is recorded into the adapter before super.onPause() runs.
     */
    public void onPause() {
        saveExpandedState();
        super.onPause();
    }

    public void onResume() {
        if (this.dataManager != null)
            this.dataManager.refresh();
        Bundle extras = getActivity().getIntent().getExtras();
        Logger.debug("SUPPLICATION", "Suppss onResume");
        if ((extras != null) && (extras.containsKey("supplication"))) {
            this.focusedIndex = extras.getInt("supplication");
            Logger.debug("SUPPLICATION", "Supplication To Focus: " + this.focusedIndex);
            // Removing the extra consumes it once, so a later resume keeps the current
            // focusedIndex unless a new intent sets the extra again.
            getActivity().getIntent().removeExtra("supplication");
        }
        // Example: a task for index 2 is still running and the intent now asks for 5. cancel(true)
        // interrupts the old task, and because a cancelled AsyncTask runs onCancelled instead of
        // onPostExecute, it hides the progress bar rather than attaching its adapter.
        if ((this.lastFocusedIndex != this.focusedIndex) && (this.loadTask != null) && (!this.loadTask.isCancelled()) && (this.loadTask.getStatus() != AsyncTask.Status.FINISHED))
            this.loadTask.cancel(true);
        if (this.lastFocusedIndex != this.focusedIndex) {
            this.lastFocusedIndex = this.focusedIndex;
            // A new task object is needed each time because an AsyncTask instance can be executed
            // only once.
            this.loadTask = new LoadSupplicationsTask(getActivity());
            this.loadTask.execute(new Context[]{getActivity()});
        }
        // Indexes 0 to 9 each map to one title string. Any other index leaves both the activity
        // title and the dialog title as they were.
        if (this.focusedIndex == 0) {
            getActivity().setTitle(R.string.faith);
            if (getShowsDialog())
                getDialog().setTitle(R.string.faith);
        } else if (this.focusedIndex == 1) {
            getActivity().setTitle(R.string.submission);
            if (getShowsDialog())
                getDialog().setTitle(R.string.submission);
        } else if (this.focusedIndex == 2) {
            getActivity().setTitle(R.string.praise);
            if (getShowsDialog())
                getDialog().setTitle(R.string.praise);
        } else if (this.focusedIndex == 3) {
            getActivity().setTitle(R.string.patience);
            if (getShowsDialog())
                getDialog().setTitle(R.string.patience);
        } else if (this.focusedIndex == 4) {
            getActivity().setTitle(R.string.forgiveness);
            if (getShowsDialog())
                getDialog().setTitle(R.string.forgiveness);
        } else if (this.focusedIndex == 5) {
            getActivity().setTitle(R.string.family);
            if (getShowsDialog())
                getDialog().setTitle(R.string.family);
        } else if (this.focusedIndex == 6) {
            getActivity().setTitle(R.string.provisions);
            if (getShowsDialog())
                getDialog().setTitle(R.string.provisions);
        } else if (this.focusedIndex == 7) {
            getActivity().setTitle(R.string.knowledge);
            if (getShowsDialog())
                getDialog().setTitle(R.string.knowledge);
        } else if (this.focusedIndex == 8) {
            getActivity().setTitle(R.string.thanks);
            if (getShowsDialog())
                getDialog().setTitle(R.string.thanks);
        } else if (this.focusedIndex == 9) {
            getActivity().setTitle(R.string.protection);
            if (getShowsDialog())
                getDialog().setTitle(R.string.protection);
        }


        super.onResume();
    }

    /**
     * The expanded flags come from the list view, one group at a time. Nothing is saved before the
     * first load has built an adapter.
     */
    private void saveExpandedState() {
        if (this.expandableAdapter != null)
            for (int i = 0; i < this.expandableAdapter.getGroupCount(); i++)
                this.expandableAdapter.onVerseChanged(i, this.expandableListView.isGroupExpanded(i));
    }

    public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
        if (this.expandableAdapter != null) {
            // A click before the adapter exists is still reported as handled, but nothing opens.
            Supplication supplication = this.expandableAdapter.getChild(groupPosition, childPosition);
            openVerse(supplication.getSurah(), supplication.getVerse());
        }
        // Returning true tells the list view the click was consumed.
        return true;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void openVerse(int surah, int verse) {
        if (getShowsDialog()) {
            // RESULT_OK with surah, verse and forcefocus goes to the target fragment
            // under the target request code.
            Intent resultIntent = new Intent(getTargetFragment().getActivity(), getTargetFragment().getClass());
            resultIntent.putExtra("surah", surah);
            resultIntent.putExtra("verse", verse);
            resultIntent.putExtra("forcefocus", true);
            // In the list fragment's case, this result matches its request-code check and is
            // forwarded to that fragment's own target.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, resultIntent);
            dismiss();
        } else {
            Intent surahIntent = new Intent(getActivity(), SurahViewActivity.class);
            surahIntent.putExtra("surah", surah);
            surahIntent.putExtra("verse", verse);
            surahIntent.putExtra("forcefocus", true);
            // An existing SurahViewActivity in the task is brought forward rather than a second
            // one started.
            surahIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The forcefocus extra is sent together with surah and verse on both paths, so the
            // receiver gets the same three keys either way.
            startActivity(surahIntent);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("SUPPLICATION", "Supplications onCreateView");
        this.rootView = inflater.inflate(R.layout.fragment_supplicationview, container, false);
        return this.rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("SUPPLICATION", "Supps onViewCreated");
        this.expandableListView = ((ExpandableListView) this.rootView.findViewById(R.id.list));
        this.expandableListView.setCacheColorHint(0);
        this.expandableListView.setDividerHeight(0);
        // Only the click listener is set here. The adapter is attached later by the load task's
        // onPostExecute.
        this.expandableListView.setOnChildClickListener(this);
    }

    @Override
    public void onSupplicationSelected(VerseViewHolder verseHolder) {
        Supplication supplication = verseHolder.getSupplication();
        openVerse(supplication.getSurah(), supplication.getVerse());
    }

    private class LoadSupplicationsTask extends AsyncTask<Context, Void, Void> {
        /**
         * Overwritten in doInBackground by the first execute argument. Both values come from
         * getActivity() in onResume, and the field is used here only for logging.
         */
        Context context = null;

        public LoadSupplicationsTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Context... contexts) {
            this.context = contexts[0];
            // dataManager is set here, so onResume() refreshes it only after the first load has begun.
            SupplicationViewFragment.this.dataManager = new ArabicFontHelper(SupplicationViewFragment.this.getActivity(), 1, false);
            // focusedIndex is read on the background thread when this line runs, so the adapter is
            // built for the index that is current at that moment.
            SupplicationViewFragment.this.expandableAdapter = new SupplicationsExpandableAdapter(SupplicationViewFragment.this.getActivity(), SupplicationViewFragment.this.dataManager, SupplicationViewFragment.this, SupplicationViewFragment.this.focusedIndex);
            return null;
        }

        @Override
        protected void onCancelled() {
            Logger.debug("SUPPLICATION", "OnCancelled Loader");
            // Hides the progress bar just as onPostExecute does, but leaves the placeholder
            // adapter from onPreExecute in the list until another task replaces it.
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.LoadingBar);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            Logger.debug("SUPPLICATION", "OnPreExecute Search View: " + this.context);
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.LoadingBar);
            progressBar.setProgress(50);
            progressBar.setVisibility(View.VISIBLE);
            // Until onPostExecute swaps in the loaded adapter, the list holds a
            // SearchResultsAdapter made with no arguments, so it does not keep showing an older
            // adapter during loading.
            expandableListView.setAdapter(new SearchResultsAdapter());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Logger.debug("SUPPLICATION", "OnPostExecute Loader");
            expandableListView.setAdapter(expandableAdapter);
            // Every group starts expanded once loading finishes, whatever flags saveExpandedState
            // recorded earlier.
            int i = expandableAdapter.getGroupCount();
            for (int j = 0; j < i; j++)
                expandableListView.expandGroup(j);
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.LoadingBar);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        }
    }

}
