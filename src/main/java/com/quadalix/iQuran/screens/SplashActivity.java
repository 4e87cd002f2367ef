package com.quadalix.iQuran.screens;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fastaccess.permission.base.PermissionHelper;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.screens.index.IndexScreen;
import com.quadalix.iQuran.screens.permissions.PermissionObtainerActivityBundler;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {
    /**
     * Storage permission is asked for only while neither READ nor WRITE is granted. The splash
     * leaves only through the else branch. That branch opens IndexScreen with a fade
     * and finishes, so Back does not return here.
     */
    private void checkStoragePermissionAndProceed() {
        if (!(PermissionHelper.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                PermissionHelper.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {

            ArrayList<String> permissionsToRequest = new ArrayList<>();
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            startActivityForResult(PermissionObtainerActivityBundler.builder().withPermissions(permissionsToRequest).createIntent(this), 0);

        } else {
            startActivity(new Intent(this, IndexScreen.class));
            overridePendingTransition(R.anim.activity_fade_in, R.anim.hold);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result re-runs the check; neither request nor result code is read.
        checkStoragePermissionAndProceed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkStoragePermissionAndProceed();
    }
}
