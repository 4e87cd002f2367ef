/*
 * Shows the audio stored on the device in a list, lets the user delete chosen reciters or surahs,
 * and starts moving the data folder to a location picked in SDCardSelectorActivity. initViews
 * builds an AudioManagerListAdapter and refreshes it. The adapter then calls back
 * onDataRefreshEnded to swap between the list and the empty message, and calls onSelectionChanged
 * while items are being picked. A non-null actionMode is the only marker of selection mode: the
 * edit menu item sets it, onDestroyActionMode clears it, and clicks, the subtitle and delete
 * visibility all branch on it. Deletion asks for confirmation, then runs an RTAsyncTask that
 * deletes each item and refreshes the adapter however the task ends.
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
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.iQuranCommon.Activities.SDCardSelectorActivity;
import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.MigrateDataFolderTask;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.Views.IMigrationTaskListener;
import com.quadalix.iQuranCommon.data.adapters.audio.AudioItem;
import com.quadalix.iQuranCommon.data.adapters.audio.AudioManagerListAdapter;
import com.quadalix.iQuranCommon.data.adapters.audio.ItemType;

import eu.branebex.labs.android.robotools.async.RTAsyncTask;
import eu.branebex.labs.android.robotools.ui.RTDialogs;
import eu.branebex.labs.android.robotools.ui.lists.RTListAdapter;

import java.util.List;

public class AudioManagerFragment extends BaseQuranFragment implements AdapterView.OnItemClickListener, ActionMode.Callback, IMigrationTaskListener, AudioManagerListAdapter.AudioManagerListAdapterEventsListener, RTListAdapter.RTListAdapterEventListener
{
    private View rootView;
    private ListView listView;
    private TextView noDataView;
    AudioManagerListAdapter adapter;
    private MenuItem editItem;
    private MenuItem deleteItem;
    private MenuItem moveRootItem;
    /**
     * Non-null exactly while the selection action mode is open; set in enterSelectionMode and
     * reset in onDestroyActionMode.
     */
    ActionMode actionMode;
    /**
     * Kept so the migration started from onActivityResult stays referenced; this fragment is set
     * as its listener.
     */
    private MigrateDataFolderTask migrateTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_audiomanager, container, false);
        setHomeUpEnabled(false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.iquran_menu_audiomanager, menu);
        // The items are kept so onOptionsItemSelected can match them by reference; moveRootItem is
        // also retitled in onPrepareOptionsMenu.
        editItem = menu.findItem(R.id.iq_mnu_edit);
        moveRootItem = menu.findItem(R.id.iq_mnu_moveroot);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        moveRootItem.setTitle(R.string.move_to_custom_external_location);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal = true;

        // Anything other than the two captured items, including home, goes to the base class,
        // which finishes the activity on home.
        if (item == editItem)
        {
            enterSelectionMode();
        } else if (item == moveRootItem)
        {
            startActivityForResult(new Intent(getSherlockActivity(), SDCardSelectorActivity.class), 123);
        } else
            retVal = super.onOptionsItemSelected(item);

        return retVal;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is tested, so any OK result reaching this fragment is taken as a folder
        // choice read from the "path" extra.
        if (resultCode == Activity.RESULT_OK)
        {
            String path = data.getExtras().getString("path");
            try
            {
                // Failures while creating or starting the task are logged and otherwise dropped;
                // progress is reported back through IMigrationTaskListener.
                migrateTask = new MigrateDataFolderTask(getSherlockActivity(), path);
                migrateTask.setListener(this);
                migrateTask.execute((Void[]) null);
            } catch (Exception e)
            {
                Log.error("iQuran", "Error migrating: " + e.toString());
                e.printStackTrace();
            }

        }
    }

    private void initViews()
    {
        listView = (ListView) rootView.findViewById(R.id.audio_list);
        noDataView = (TextView) rootView.findViewById(R.id.no_data_stub);
        adapter = new AudioManagerListAdapter(QuranContext.getContext());
        // The loading text stays until the first refresh ends, when onDataRefreshEnded swaps in
        // the no-audio text.
        noDataView.setText(getString(R.string.loading_data));

        // A cache color hint of 0 is transparent, so the list does not paint a solid background
        // while scrolling.
        listView.setCacheColorHint(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Both listeners are set before refresh so the end of the first load reaches
        // onDataRefreshEnded and the selection callbacks.
        adapter.setListAdapterEventListener(this);
        adapter.setListener(this);
        adapter.refresh();
    }

    @Override
    public void onDataRefreshStarted()
    {

    }

    @Override
    public void onDataRefreshEnded()
    {
        try
        {
            // Exactly one of the two views is visible: the list when the adapter has rows, the
            // message when the count is zero.
            listView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);

            noDataView.setText(getString(R.string.noaudioinstalled));
            noDataView.setVisibility(adapter.getCount() != 0 ? View.GONE : View.VISIBLE);
        } catch (Exception ignored)
        {
        }
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id)
    {
        AudioItem item = (AudioItem) adapter.getItem(position);

        // In selection mode a click toggles that row whatever its type; otherwise only a reciter
        // row reacts, by going to adapter.selectReciter, and other rows are ignored.
        if (actionMode != null)
            adapter.toggleItem(position);
        else
        {
            if (item.getType() == ItemType.Reciter)
                adapter.selectReciter(item);
        }
    }

    public boolean clearReciter()
    {
        return adapter.clearReciter();
    }

    public void enterSelectionMode()
    {
        // The guard keeps a second action mode from starting while one is open; the adapter then
        // switches to selection mode and the subtitle shows the current count.
        if (actionMode == null)
        {
            actionMode = getSherlockActivity().startActionMode(this);
            adapter.setSelectionMode(true);
            updateSelectionSubtitle();
        }
    }

    private void updateSelectionSubtitle()
    {
        if (actionMode != null)
            actionMode.setSubtitle(getString(R.string.audio_items_selected, adapter.countSelected()));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        mode.getMenuInflater().inflate(R.menu.iquran_menu_audiomanager_context, menu);
        // deleteItem is set only here, so onPrepareActionMode and onSelectionChanged rely on the
        // action mode having been created first.
        deleteItem = menu.findItem(R.id.iq_mnu_delete);
        mode.setTitle(getString(R.string.select_and_delete_audio));
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Delete stays hidden while nothing is selected and appears once one item is picked.
        deleteItem.setVisible(adapter.countSelected() > 0);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        // The clicked item is not checked; any action item click asks to delete the current
        // selection.
        confirmDeleteSelected();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // With the field cleared, later clicks stop toggling rows and go back to reciter
        // selection.
        actionMode = null;
        adapter.setSelectionMode(false);
    }

    private void confirmDeleteSelected()
    {
        // The list is taken when the dialog opens and is what onYes deletes; with an empty
        // selection no dialog appears at all.
        final List<AudioItem> list = adapter.getSelectedItems();

        if (list.size() > 0)
        {
            showYesNoDialog(getString(R.string.audio_delete_confirmation), new RTDialogs.RTYesNoDialogResultListener()
            {
                @Override
                public void onYes()
                {
                    deleteItems(list);
                    // Finishing the action mode runs onDestroyActionMode, which leaves selection
                    // mode while the delete task runs.
                    actionMode.finish();
                }

                @Override
                public void onNo()
                {

                }
            });
        }
    }

    private void deleteItems(final List<AudioItem> list)
    {
        // Every end of the task, whether success, error or abort, hides the progress dialog and
        // refreshes the adapter so the list matches what remains.
        new RTAsyncTask()
        {
            @Override
            public void onExecutionFinished(Object result)
            {
                onDeleteFinished((Void) result);
            }

            @Override
            public Object performExecutionThread(Object[] args)
            {
                // The array handed to execute is cast back to AudioItem[] here for
                // deleteAudioItems.
                return deleteAudioItems((AudioItem[]) args);
            }

            public Void deleteAudioItems(final AudioItem... items)
            {
                for (AudioItem item : items)
                {
                    // Reciter rows delete all of that reciter's audio; surah rows delete one surah
                    // of the reciter the adapter currently holds, so surah deletion needs a
                    // selected reciter. Items of any other type are skipped.
                    switch (item.getType())
                    {
                        case Reciter:
                            AudioHelper.deleteReciterAudio(item.getNumber(), QuranContext.getContext());
                            break;

                        case Surah:
                            AudioHelper.deleteSurahAudio(adapter.getReciter().getNumber(), item.getNumber(), QuranContext.getContext());
                            break;
                    }
                }

                return null;
            }

            @Override
            public void onExecutionStarted()
            {
                showProgressMessage(R.string.deleting_audio);
            }

            public void onDeleteFinished(Void result)
            {
                hideProgress();
                adapter.refresh();
            }

            @Override
            public void onExecutionError(Throwable error)
            {
                hideProgress();
                showMessageBox(getString(R.string.error_deleting_audio, error.getMessage()), null);
                adapter.refresh();
            }

            @Override
            public void onExecutionAborted()
            {
                hideProgress();
                adapter.refresh();
            }
        }.execute(list.toArray(new AudioItem[list.size()]));
    }

    @Override
    public void onMigrationFinished()
    {

    }

    @Override
    public void onSelectionChanged()
    {
        if (actionMode != null)
        {
            updateSelectionSubtitle();
            deleteItem.setVisible(adapter.countSelected() > 0);
        }
    }
}
