/*
 * Starts each older iQuranCommon screen under Robolectric and drives it the way a user would:
 * clicking buttons, showing dialogs and reading the intents they start from the activity's shadow.
 * The alarm helper tests register fake packages in Robolectric's package manager, and the backup
 * test reads the agent's helper map by reflection. The main looper is idled after each start or
 * click, so posted work has run before the asserts.
 */
package com.quadalix.iQuranCommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.backup.BackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Activities.AboutDialog;
import com.quadalix.iQuranCommon.Activities.AdvertActivity;
import com.quadalix.iQuranCommon.Activities.AlarmHelperInstallActivity;
import com.quadalix.iQuranCommon.Activities.RMMFragInterface;
import com.quadalix.iQuranCommon.Activities.RateMeMaybeFragment;
import com.quadalix.iQuranCommon.Helpers.AlarmHelperInstaller;
import com.quadalix.iQuranCommon.Helpers.SettingsHelper;
import com.quadalix.iQuranCommon.backup.QuranBackupAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The older screens and handlers the host starts (older classes with no twin): advert, alarm helper, about, rating, backup. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * Package name that installHelper registers; AlarmHelperInstaller's result changes with the
     * version installed under it.
     */
    private static final String HELPER = "com.quadalix.iqhelper";

    /**
     * Builds the activity with an explicit intent naming its own class and brings it to resumed
     * with setup(). It then idles the main looper so that work posted during creation has run.
     */
    private static <T extends android.app.Activity> T open(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Past the 2013 window the advert screen shows the news; its button opens the news link, no remove button. */
    @Test
    public void advertScreenShowsTheNewsAndOpensItsLink() {
        AdvertActivity activity = open(AdvertActivity.class);

        assertEquals("Please read", activity.getTitle().toString());
        // The remove button must be gone; only the news button is offered.
        assertEquals(View.GONE, activity.findViewById(R.id.RemoveAdvert).getVisibility());
        activity.findViewById(R.id.AdvertDonate).performClick();
        // getNextStartedActivity removes and returns the oldest intent the activity started, or
        // null once none are left.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(activity.getString(R.string.ipray_market_url), web.getDataString());
    }

    /** Install copies the helper asset to the app's files and hands it to the package installer, then closes. */
    @Test
    public void alarmHelperScreenHandsTheHelperToTheInstaller() throws Exception {
        AlarmHelperInstallActivity activity = open(AlarmHelperInstallActivity.class);
        assertEquals(activity.getString(R.string.alarm_helper_installer), activity.getSupportActionBar().getTitle());

        activity.findViewById(R.id.btn_install).performClick();

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data is a file path: the APK must sit directly in the activity's files
        // folder and hold exactly the bytes of the helper.hlp asset.
        File apk = new File(install.getData().getPath());
        assertEquals(activity.getFilesDir(), apk.getParentFile());
        try (InputStream asset = activity.getAssets().open("helper.hlp")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // The screen must have called finish after handing the file on.
        assertTrue(activity.isFinishing());
    }

    /** Only helper version 1 counts as installed: another version is handed to the installer again. */
    @Test
    public void alarmHelperInstallStopsOnceVersion1IsInstalled() {
        AlarmHelperInstallActivity activity = open(AlarmHelperInstallActivity.class);
        // With version 2 registered, install returns false and starts the installer intent again.
        installHelper(2);
        assertFalse(AlarmHelperInstaller.install(activity));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // Registering version 1 under the same name makes install return true, and the null that
        // follows shows nothing was started.
        installHelper(1);
        assertTrue(AlarmHelperInstaller.install(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void installHelper(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = HELPER;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = HELPER;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The about dialog shows the raw info text as HTML with its links. */
    @Test
    public void aboutDialogShowsTheInfoText() {
        // Any started activity can serve as the dialog's context; the advert screen is reused for
        // this.
        AboutDialog dialog = new AboutDialog(open(AdvertActivity.class));
        dialog.show();

        TextView info = (TextView) dialog.findViewById(R.id.info_text);
        assertTrue(info.getText().toString().startsWith("iQuran"));
        // At least one URLSpan shows that the links survived into the view's text.
        assertTrue(((Spanned) info.getText()).getSpans(0, info.length(), URLSpan.class).length > 0);
    }

    /** Each button of the rating prompt reaches its own callback. */
    @Test
    public void ratingPromptForwardsEachButton() {
        // Each callback appends its own name, so the list records both which callbacks ran and in
        // what order.
        final List<String> calls = new ArrayList<>();
        RMMFragInterface callbacks = new RMMFragInterface() {
            public void onPositive() { calls.add("positive"); }
            public void onNeutral() { calls.add("neutral"); }
            public void onNegative() { calls.add("negative"); }
            public void onCancelled() { calls.add("cancelled"); }
        };
        FragmentActivity activity = open(AdvertActivity.class);
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        for (int button : buttons) {
            // A fresh fragment is configured and shown for every button, each under its own tag:
            // "rmm" plus the button constant.
            RateMeMaybeFragment prompt = new RateMeMaybeFragment();
            prompt.configure(0, "Rate", "Rate the app?", "Rate it", "Later", "Never", callbacks);
            prompt.show(activity.getSupportFragmentManager(), "rmm" + button);
            // Idling after show commits the fragment transaction so the dialog exists for
            // getLatestDialog; idling after the click lets the callback run.
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly the three button callbacks in click order, with no onCancelled among them.
        assertEquals(List.of("positive", "neutral", "negative"), calls);
    }

    /** The backup agent backs up the settings file SettingsHelper keeps. */
    @Test
    public void backupAgentBacksUpTheSettingsFile() {
        QuranBackupAgent agent = Robolectric.setupBackupAgent(QuranBackupAgent.class);

        // The dispatcher keeps helpers in its private mHelpers map, keyed by the name given to
        // addHelper; the agent must register exactly one.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        assertEquals(1, helpers.size());
        BackupHelper helper = helpers.get("quran_usersettings_backup");
        assertTrue(helper instanceof SharedPreferencesBackupHelper);
        // mPrefGroups holds the preference file names the helper was built with, which here must
        // be only SettingsHelper.PREFS_NAME.
        assertArrayEquals(new String[] {SettingsHelper.PREFS_NAME}, ReflectionHelpers.getField(helper, "mPrefGroups"));
    }
}
