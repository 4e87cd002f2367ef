/*
 * Robolectric tests of the permission screen for the storage request the splash sends. If the
 * permission is already held, the screen returns RESULT_OK and finishes during setup. Without it,
 * the screen shows one explaining page and asks the system when its request button is tapped. It
 * reports RESULT_OK only after the grant comes back.
 */
package com.quadalix.iQuran.screens.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PermissionObtainerActivityTest {

    /** The intent the splash sends. */
    private static Intent storageRequest() {
        // The list holds a single permission, which is why the pager below has exactly one page.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return PermissionObtainerActivityBundler.builder().withPermissions(permissions)
                .createIntent(RuntimeEnvironment.getApplication());
    }

    @Test
    public void withStoragePermissionItFinishesAtOnceWithResultOk() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PermissionObtainerActivity activity =
                Robolectric.buildActivity(PermissionObtainerActivity.class, storageRequest()).setup().get();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().hasExtra("map"));
    }

    @Test
    public void withoutStoragePermissionItExplainsItAndReportsOkOnlyOnceAllowGetsIt() {
        PermissionObtainerActivity activity =
                Robolectric.buildActivity(PermissionObtainerActivity.class, storageRequest()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        ViewPager pager = (ViewPager) activity.findViewById(com.fastaccess.permission.R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                activity.permissions().get(0).getPermissionName());
        // Until the grant, the result code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity.findViewById(com.fastaccess.permission.R.id.request).performClick();
        // The shadow only records the request, so the test grants the permission and calls
        // onRequestPermissionsResult itself with the recorded code and names.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
