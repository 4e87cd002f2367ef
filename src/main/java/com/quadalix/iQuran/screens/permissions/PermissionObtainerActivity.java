/*
 * Collects the storage permissions the launching intent asks for and shows each one not yet
 * granted as a page of the permission library's intro screen, then reports back to the caller.
 * onCreate fills permissionModels from the intent extras before super.onCreate runs, so the list
 * is ready for the base class's setup. The result stays cancelled until onIntroFinished replaces
 * it with RESULT_OK and the metaData map under "map". When a non-skippable permission is
 * permanently denied on Android M or later, a snackbar offers the system settings screen.
 */
package com.quadalix.iQuran.screens.permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.activity.BasePermissionActivity;
import com.fastaccess.permission.base.model.PermissionModel;
import com.fastaccess.permission.base.model.PermissionModelBuilder;
import com.quadalix.iQuran.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionObtainerActivity extends BasePermissionActivity {

    /**
     * Sent back to the caller as the "map" extra; it starts empty and is replaced by the caller's
     * "extra_meta_data" map only when that key is present.
     */
    HashMap<String, Object> metaData = new HashMap<>();

    /**
     * Name used in the snackbar message; when null the app label is used instead.
     */
    String contextName;

    /**
     * Raw permission strings from the "permissions" extra; stays null when that key is absent.
     */
    ArrayList<String> permissions;


    /**
     * Filled once from the intent, then filtered again on each permissions() call.
     */
    private List<PermissionModel> permissionModels = new ArrayList<>();

    @Override
    protected boolean backPressIsEnabled() {
        return true;
    }

    protected void readPermissionsFromIntent() {
        // inject only writes fields whose keys are present, so the field defaults above survive
        // otherwise.
        PermissionObtainerActivityBundler.reader(getIntent()).inject(this);

        if (permissions != null) {
            permissionModels.addAll(PermissionObtainerActivity.buildPermissionModels(this, permissions));
        }

        // The result stays cancelled unless onIntroFinished() replaces it, so leaving the screen any other way
        // reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected int theme() {
        return R.style.Theme_iQuranPermission;
    }

    @Override
    protected ViewPager.PageTransformer pagerTransformer() {
        return null;
    }

    @Override
    protected void onIntroFinished() {
        Intent intent = new Intent();
        // With no meta data passed in, the caller receives the empty map created with the field.
        intent.putExtra("map", getMetaData());
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.activity_close_exit);

    }

    @Override
    protected void onCreate(Bundle persistentState) {
        readPermissionsFromIntent();
        super.onCreate(persistentState);

        overridePendingTransition(R.anim.activity_open_enter, R.anim.hold);
    }

    @Override
    protected List<PermissionModel> permissions() {
        // Filtering on every call drops permissions granted since the models were built.
        return filterUngranted(this, permissionModels);
    }

    @Override
    protected void onUserDeclinePermission(String permission) {

    }

    @Override
    protected void permissionIsPermanentlyDenied(String permission) {
        // The model comes from the page now shown, not from the permission argument.
        PermissionModel model = getPermission(pager.getCurrentItem());
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
            return;

        // Skippable permissions get no message at all.
        if (!model.isCanSkip()) {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                // On NameNotFoundException applicationInfo stays null and the label falls back to
                // "the app".
                applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }

            // Precedence is contextName, then the application label, then the literal "the app".
            String applicationName = contextName != null ? contextName : (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "the app");

            // LENGTH_INDEFINITE keeps the message up until it is dismissed or its action is used.
            Snackbar snackbar = Snackbar.make(pager, "This permission is required for " + applicationName + " to work.", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Settings", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionHelper.openSettingsScreen();
                }
            });


            snackbar.setActionTextColor(Color.argb(255, 0, 255, 0));
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.argb(255, 255, 255, 255));
            snackbar.show();
        }
    }

    /**
     * Permissions without a model are dropped, and the rest pass through the same filter as permissions().
     */
    public static List<PermissionModel> buildPermissionModels(Context context, ArrayList<String> permissions) {
        List<PermissionModel> permissionModels = new ArrayList<>();

        for (String permission : permissions) {

            // Returns null for any permission without a model, and such permissions are skipped
            // below.
            PermissionModel permissionModel = createPermissionModel(context, permission);

            if (permissionModel != null)
                permissionModels.add(permissionModel);

        }

        return filterUngranted(context, permissionModels);
    }

    /**
     * Keeps, in their original order, the models whose permission PermissionHelper reports as
     * declined; a null list gives an empty list.
     */
    public static List<PermissionModel> filterUngranted(Context context, List<PermissionModel> permissionModels) {
        List<PermissionModel> filtered = new ArrayList<>();

        if (permissionModels != null) {
            for (PermissionModel permissionModel : permissionModels) {
                if (PermissionHelper.isPermissionDeclined(context, permissionModel.getPermissionName()))
                    filtered.add(permissionModel);
            }
        }

        return filtered;
    }

    public static PermissionModel createPermissionModel(Context context, String permission) {
        // Read and write storage both map to one WRITE_EXTERNAL_STORAGE model, so a list holding
        // both yields two models for the same permission.
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {


            PermissionModelBuilder builder = PermissionModelBuilder.withContext(context);
            // Not skippable, so a permanent denial of this permission reaches the snackbar branch
            // in permissionIsPermanentlyDenied.
            builder.withCanSkip(false);
            builder.withPermissionName(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            builder.withTitle(R.string.permission_title_write_storage);
            builder.withMessage(R.string.permission_message_write_storage);
            builder.withExplanationMessage(R.string.permission_explain_write_storage);
            builder.withLayoutColorRes(R.color.colorPrimary);
            builder.withImageResourceId(R.drawable.vector_dialog_storage);

            return builder.build();
        }

        return null;
    }

    public HashMap<String, Object> getMetaData() {
        return metaData;
    }

}
