/*
 * Guides the user through moving legacy iQuran data into scoped storage. A Compose screen offers
 * finish, skip or folder picking. A picked folder tree is resolved off the main thread and, if
 * named "iQuran", handed to MigrationManager. The manager's state flow then drives the UI:
 * MIGRATING shows a progress dialog, and MIGRATED marks the migration as done and leaves. Every
 * exit goes through finishToIndex, and onDestroy cancels the coroutine scope and dismisses any
 * open dialogs.
 */
package com.quadalix.iQuran.screens.migration

import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.Surface
import com.quadalix.iQuran.R
import com.quadalix.iQuran.iQuran
import com.quadalix.iQuran.screens.index.IndexScreen
import h7.LegacyStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import l7.PrefsName
import s2.FolderLocator
import s7.MigrationManager
import s7.MigrationScreen
import s7.MigrationState

class ScopedStorageMigrationActivity : AppCompatActivity() {

    /**
     * MainScope dispatches on the main thread, so dialogs shown from launched coroutines and flow
     * collection touch views on the UI thread.
     */
    private val scope = MainScope()
    private val prefs: SharedPreferences by lazy { iQuran.instance().getSharedPreferences(PrefsName.prefsFileName(), MODE_PRIVATE) }
    /**
     * Both dialog references exist so onDestroy can dismiss whatever is still showing before the
     * window goes away.
     */
    private var currentDialog: AlertDialog? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * A null uri means the user backed out of the picker, which is treated as leaving the
     * migration rather than asking again.
     */
    private val folderPicker = registerForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri ->
        if (uri != null) {
            scope.launch { migrateLegacyData(uri) }
        } else {
            finishToIndex()
        }
    }

    private fun launchFolderPicker() {
        val startDir = LegacyStorage.getLegacyIQuranRootDataFolder()
        // A file URI of the legacy root is passed as the picker's starting location.
        val initialUri = Uri.fromFile(startDir)
        folderPicker.launch(initialUri)
    }

    private suspend fun migrateLegacyData(uri: Uri) {
        showProgressDialog()

        // Resolving the tree URI runs on the IO dispatcher and returns a pair so both the folder
        // and its name come back to the main thread together.
        val (folder, folderName) = withContext(Dispatchers.IO) {
            val located = FolderLocator.from(applicationContext, uri)
            val name = located?.folderName()
            located to name
        }

        when {
            // The folder could not be resolved, so the dialog gets no name and shows the no-folder
            // message.
            folder == null -> {
                dismissProgressDialog()
                showWrongFolderDialog(null)
            }

            // The picked folder must be the legacy "iQuran" data folder
            folderName != "iQuran" -> {
                showWrongFolderDialog(folderName)
                dismissProgressDialog()
            }

            else -> {
                // The progress dialog stays up here; further UI changes come from the
                // MigrationManager state observed in onCreate.
                MigrationManager.saveLocatedFolder(folder)
            }
        }
    }

    private fun finishToIndex() {
        // Records a fixed lastApplicationVersion and clears forceScopedMigration before leaving;
        // apply writes asynchronously.
        prefs.edit()
            .putInt(
                "lastApplicationVersion",
                2704
            ).remove("forceScopedMigration")
            .apply()

        val intent = Intent(this, IndexScreen::class.java)
        startActivity(intent)
        finish()
    }

    private fun showWrongFolderDialog(folderName: String?) {
        val message = if (folderName != null) {
            getString(R.string.scoped_storage_unexpected_folder_issue, folderName)
        } else {
            getString(R.string.scoped_storage_no_folder_issue)
        }

        // Not cancelable, so the dialog only closes through Retry, which reopens the picker, or
        // Cancel, which exits to the index.
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.scoped_storage_wrong_folder_title)
            .setMessage(message)
            .setPositiveButton(R.string.scoped_storage_issue_retry) { _, _ ->
                launchFolderPicker()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                finishToIndex()
            }
            .setCancelable(false)
            .setOnDismissListener {
                // Clearing the reference on dismiss keeps onDestroy from dismissing a dialog that
                // is already gone.
                currentDialog = null
            }.create()
        currentDialog = dialog
        dialog.show();
    }

    private fun showProgressDialog() {
        val dialog = ProgressDialog(this).apply {
            setTitle(R.string.scoped_storage_migrating_title)
            setMessage(getString(R.string.scoped_storage_migrating_message))
            setCancelable(false)
        }
        progressDialog = dialog
        dialog.show()
    }

    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Sets doNotShowScopedMigration, then exits through the same path as finishing.
     */
    private fun skipMigration() {
        prefs.edit()
            .putBoolean("doNotShowScopedMigration", true)
            .apply()
        finishToIndex()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.scoped_storage_migrate_title)

        setContent {
            Surface {
                MigrationScreen(
                    onFinish = { finishToIndex() },
                    onSkip = { skipMigration() },
                    onPickFolder = { launchFolderPicker() }
                )
            }
        }

        // Collected in scope for the activity's lifetime. MIGRATED goes through skipMigration, so
        // a completed migration also sets doNotShowScopedMigration.
        MigrationManager.observeState()
            .onEach { state ->
                when (state) {
                    MigrationState.MIGRATING -> {
                        showProgressDialog()
                    }

                    MigrationState.MIGRATED -> {
                        skipMigration()
                    }

                    else -> {}
                }
            }
            .launchIn(scope)
    }

    override fun onDestroy() {
        // The scope is cancelled first so no running coroutine can open a new dialog after the
        // existing ones are dismissed.
        scope.cancel()
        currentDialog?.dismiss()
        progressDialog?.dismiss()
        super.onDestroy()
    }

}
