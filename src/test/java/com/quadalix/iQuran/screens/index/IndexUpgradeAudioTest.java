/*
 * Robolectric test of the audio upgrade the index screen offers. It places one empty file under
 * reciter folder 2 and one under folder 0 of the audio directory, answers no to the question shown
 * when the screen opens, then runs the upgrade from the toolbar menu. Afterwards it checks which
 * files remain, the stored preference and whether the menu item still shows. It reuses
 * IndexScreenTest's device setup and start.
 */
package com.quadalix.iQuran.screens.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.StorageManager;
import com.quadalix.iQuran.util.QuranUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The upgrade of old gapped audio from the index screen: per-ayah files of a gapped reciter in the
 * older audio folder are deleted, those of the base reciter stay.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexUpgradeAudioTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Removes both reciter folders after each test, because place fails on a file that already
     * exists.
     */
    @After
    public void tearDown() {
        StorageManager.deleteRecursively(new File(StorageManager.getAudioDir(app), "0"));
        StorageManager.deleteRecursively(new File(StorageManager.getAudioDir(app), "2"));
    }

    private static File place(File file) throws Exception {
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    /**
     * Fails the test unless the latest dialog is the upgrade question, so the buttons pressed
     * always belong to it.
     */
    private static AlertDialog latestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ask_to_upgrade),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void upgradeFromTheMenuDeletesTheGappedAudioOnly() throws Exception {
        // Called here because this class has no Before method; it mounts storage and binds the
        // download service.
        IndexScreenTest.prepareDevice();
        File gapped = place(new File(StorageManager.getAudioDir(app), "2/36/036000.dat"));
        File base = place(new File(StorageManager.getAudioDir(app), "0/1/001000.dat"));

        // The screen asks once when it opens; "no" keeps the audio and the menu item.
        IndexScreen activity = IndexScreenTest.start(new Intent(app, IndexScreen.class));
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gapped.exists());

        Toolbar bar = (Toolbar) activity.findViewById(R.id.phone_toolbar);
        assertTrue(bar.getMenu().findItem(R.id.iq_mnu_upgrade_audio).isVisible());
        // The item brings up the same question again; yes deletes reciter folder 2 as a whole
        // while folder 0 stays.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.iq_mnu_upgrade_audio, 0));
        shadowOf(Looper.getMainLooper()).idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(StorageManager.getAudioDir(app), "2").exists());
        assertTrue(base.exists());
        // The preference records the upgrade as done, and once the menu is rebuilt the item is
        // hidden.
        assertEquals(1, app.getSharedPreferences(QuranUtils.prefsName(), Context.MODE_PRIVATE).getInt("UpdatedAudioData", 0));
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.getMenu().findItem(R.id.iq_mnu_upgrade_audio).isVisible());
    }
}
