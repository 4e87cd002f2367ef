/*
 * Lists installed recitation audio, lets the user select and delete entries, and moves audio
 * storage to a folder the user picks. The list is created in onViewCreated, shows a loading
 * message, and swaps to the list or a "no audio" message when the adapter reports new data. An
 * options-menu edit item starts a contextual action mode, where taps toggle checks and a confirmed
 * delete runs in a background task that reloads the list. A move item opens a folder picker, and
 * its result starts a MigrationTask with this fragment as listener. refresh() shows a dialog that
 * ends the process.
 */
package com.quadalix.iQuran.screens.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.task.BackgroundTask;
import app.ui.DialogUtil;
import app.ui.list.DataListAdapter;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.audio.ui.list.AudioListAdapter;
import com.quadalix.iQuran.audio.ui.list.AudioListItem;
import com.quadalix.iQuran.audio.ui.list.ItemType;
import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.screens.settings.sdcard.SDCardSelectorActivity;
import com.quadalix.iQuran.util.AudioFiles;
import com.quadalix.iQuran.util.MigrationTask;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.widgets.Refreshable;

import java.util.List;

public class AudioManagerFragment extends android.support.v4.app.DialogFragment implements DataListAdapter.AudioListCallback, AdapterView.OnItemClickListener, ActionMode.Callback, AudioListAdapter.SelectionListener, Refreshable {
    private ListView listView;
    private TextView emptyText;
    private View rootView;

    private AudioListAdapter audioAdapter;

    /**
     * editItem and moveItem are set in onCreateOptionsMenu, which must run before
     * onPrepareOptionsMenu and onOptionsItemSelected use them.
     */
    private MenuItem editItem;
    private MenuItem   moveItem;
    /**
     * Set in onCreateActionMode and used by onPrepareActionMode and onSelectionChanged.
     */
    private MenuItem deleteItem;

    private MigrationTask migrationTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audiomanager, container, false);
        return rootView;
    }

    /**
     * Needs rootView, so it can only run after onCreateView; onViewCreated guarantees that order.
     */
    private void setupViews()    {
        listView = (ListView) rootView.findViewById(R.id.audio_list);
        emptyText = (TextView) rootView.findViewById(R.id.no_data_stub);
        audioAdapter = new AudioListAdapter(iQuran.getInstance());
        // The loading text stays until onDataUpdated replaces it.
        emptyText.setText(getString(R.string.loading_data));
        listView.setCacheColorHint(0);
        listView.setAdapter(audioAdapter);
        listView.setOnItemClickListener(this);
        audioAdapter.setListCallback(this);
        audioAdapter.setSelectionListener(this);
        audioAdapter.reload();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void onStop() {
        if (migrationTask != null) {
            migrationTask.setListener(this);
        }
        super.onStop();
    }

    public void onPrepareOptionsMenu(Menu menu) {
        moveItem.setTitle(R.string.move_to_custom_external_location);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.iquran_menu_audiomanager, menu);
        editItem = menu.findItem(R.id.iq_mnu_edit);
        moveItem = menu.findItem(R.id.iq_mnu_moveroot);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == editItem) {
            startSelectionMode();
            return true;
        } else if (item == moveItem) {
            Intent intent = new Intent(getActivity(), SDCardSelectorActivity.class);
            // Request code 123 is logged but not checked in onActivityResult.
            startActivityForResult(intent, 123);
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        Logger.debug("iQuran", "onActivityResult SDSelection: " + requestCode + " result: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result starts a migration to the folder passed in the "path" extra;
        // exceptions thrown while creating or starting the task are only logged.
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            String selectedFolder = extras.getString("path");

            Logger.debug("iQuran", " GOT FOLDER SELECTION: " + selectedFolder);

            try {
                migrationTask = new MigrationTask(getActivity(), selectedFolder);
                migrationTask.setListener(this);
                migrationTask.execute();
            } catch (Exception e) {
                Logger.error("iQuran", "Error migrating: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    public void onSelectionChanged() {
        // Checks only matter inside the contextual mode, which updates the subtitle and shows
        // delete only when at least one item is checked.
        if (actionMode != null) {
            updateSubtitle();
            deleteItem.setVisible(audioAdapter.getCheckedCount() > 0);
        }
    }

    @Override
    public void onDataUpdated() {
        // Shows exactly one of the list or the empty text; any exception, such as getString
        // failing when the fragment is not attached, is discarded.
        try {
            listView.setVisibility(audioAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            emptyText.setText(getString(R.string.noaudioinstalled));
            emptyText.setVisibility(audioAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {

        }
    }

    /**
     * Non-null only while the contextual selection mode is active; onItemClick and
     * onSelectionChanged branch on it.
     */
    private ActionMode actionMode;

    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.iquran_menu_audiomanager_context, menu);
        deleteItem = menu.findItem(R.id.iq_mnu_delete);
        actionMode.setTitle(getString(R.string.select_and_delete_audio));
        return true;
    }

     public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        deleteItem.setVisible(audioAdapter.getCheckedCount() > 0);
        return true;
    }

    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Every action item starts deletion, whichever item was clicked.
        deleteSelectedAudio();

        return true;
    }

    /**
     * Runs whenever the mode ends, including after a confirmed delete calls finish, and turns the
     * adapter's selection mode off.
     */
    public void onDestroyActionMode(ActionMode actionMode) {
        this.actionMode = null;
        this.audioAdapter.setSelectionMode(false);

    }

    public void startSelectionMode() {
        // Guarded so a second call while the mode is open does not start another one.
        if (actionMode == null) {
            actionMode = getActivity().startActionMode(this);
            audioAdapter.setSelectionMode(true);
            updateSubtitle();
        }
    }

    /**
     * In selection mode a tap toggles the item's check; otherwise only reciter rows respond, by
     * selecting that reciter.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        AudioListItem item = audioAdapter.getItem(pos);

        if (actionMode != null) {
            audioAdapter.toggleItem(pos);
        } else {
            if (item.getType() == ItemType.Reciter) {
                audioAdapter.selectReciter(item);
            }
        }
    }

    private void updateSubtitle() {
        if (actionMode != null)
            actionMode.setSubtitle(getString(R.string.audio_items_selected, audioAdapter.getCheckedCount()+""));
    }

    private void deleteSelectedAudio() {
        final List<AudioListItem> selected = audioAdapter.getCheckedItems();
        // With nothing checked no dialog appears; a "yes" deletes the items and closes the action
        // mode, while "no" leaves the selection as it is.
        if (selected.size() > 0) {
            DialogUtil.showConfirm(getActivity(),
                    R.drawable.icon,
                    QuranUtils.getAppTitle(iQuran.getInstance()),
                    getString(R.string.audio_delete_confirmation),
                    getString(R.string.yes),
                    getString(R.string.no),
                    new DialogUtil.ConfirmListener() {
                        @Override
                        public void onPositive() {
                            deleteAudioItems(selected);
                            actionMode.finish();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
        }
    }

    /**
     * The list is copied to an array so the task gets its items as varargs.
     */
    private void deleteAudioItems(List<AudioListItem> toDelete) {
        new BackgroundTask<AudioListItem, Void, Void>() {
            @Override
            public Void doInBackground(AudioListItem... params) {
                for(AudioListItem item : params) {
                    switch (item.getType()) {
                        case Reciter:
                            // A reciter item deletes all of that reciter's audio, keyed by its
                            // number.
                            AudioFiles.deleteReciterAudio(item.getNumber(), iQuran.getInstance());
                            break;
                        case Surah:
                            // A surah item deletes that surah's audio for the reciter currently
                            // selected in the adapter.
                            AudioFiles.deleteVerseAudio(audioAdapter.getSelectedReciter().getNumber(),
                                    item.getNumber(), iQuran.getInstance());
                            break;
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // The list reloads before the task runs, after success and after an error, so it
                // shows the files on disk at each stage.
                audioAdapter.reload();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onError(Throwable e) {
                audioAdapter.reload();
            }

            @Override
            public void onPreExecute() {
                audioAdapter.reload();
            }
        }.execute(toDelete.toArray(new AudioListItem[toDelete.size()]));
    }

    /**
     * Asks the user to restart in a dialog that cannot be dismissed by back; pressing OK ends the
     * process with System.exit(0).
     */
    @Override
    public void refresh() {
        Context context = getContext();
        if (context != null) {
            android.support.v7.app.AlertDialog.Builder sd = new android.support.v7.app.AlertDialog.Builder(context);
            sd.setCancelable(false);
            sd.setOnCancelListener(dialog -> System.exit(0));

            sd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    System.exit(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            sd.setMessage(context.getResources().getString(R.string.please_restart));
            sd.setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> System.exit(0));
            sd.show();
        }
    }

    public boolean isInSelectionMode() {
        // Delegates to the adapter; its boolean result decides whether AudioManagerActivity lets
        // the back press close the screen.
        return audioAdapter.clearReciterSelection();
    }
}
