package com.quadalix.iQuran.screens;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import permission.request.screen.PermissionRequest;
import runtime.permission.util.check.PermissionUtils;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.screens.index.IndexScreen;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {
    /**
     * The splash leaves only through the else branch. That branch opens IndexScreen with a fade
     * and finishes, so Back does not return here.
     */
    private void checkStoragePermissionAndProceed() {
        if (PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            ArrayList<String> permissionsToRequest = new ArrayList<>();
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            startActivityForResult(PermissionRequest.forPermissions(permissionsToRequest).buildIntent(this), 0);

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
