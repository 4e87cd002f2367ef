/*
 * Runs the app's launch flow under Robolectric and records each screen. Services declared in the
 * manifest are wired up for binding first. Then the launch activity is built, and as long as an
 * activity starts another, the next one is built from the intent it started, up to ten screens.
 * For every screen, save lays out the window if needed and draws it into a bitmap written as PNG,
 * and writeText dumps the visible text of its view tree.
 */
package com.quadalix.iQuran;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The README's start command (not part of the test run): launches the launcher activity under
 * Robolectric as Android would, follows each activity it starts, and saves what every screen shows
 * to target/screens/ (a PNG drawn by native graphics and the visible text).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the storage permissions makes runtime permission checks for them succeed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Bound services answer with the binder their onBind returns, as on a device.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            Intent bind = new Intent().setClassName(app, info.name);
            // Creating each service runs its onCreate before onBind is called; a service whose
            // onBind returns null is not registered.
            Service service = Robolectric.buildService(
                    Class.forName(info.name).asSubclass(Service.class), bind).create().get();
            IBinder binder = service.onBind(bind);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                        bind, bind.getComponent(), binder);
            }
        }
        // The output directory can be moved with the screens.dir system property.
        File out = new File(System.getProperty("screens.dir", "target/screens"));
        out.mkdirs();

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop ends when an activity starts nothing, or after the tenth screen, whichever
        // comes first.
        for (int i = 1; next != null && i <= 10; i++) {
            Class<? extends Activity> cls =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            // Idling the main looper runs work the activity posted during setup, so the capture
            // shows its settled state.
            shadowOf(Looper.getMainLooper()).idle();
            // Names are numbered in launch order; for example, the third screen gets the prefix
            // 03- before its class name.
            String name = String.format("%02d-%s", i, cls.getSimpleName());
            save(activity, new File(out, name));
            System.out.println("screen " + name + (activity.isFinishing() ? " (finished)" : ""));
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void save(Activity activity, File base) throws Exception {
        View root = activity.getWindow().getDecorView();
        // An undrawn decor view has zero size, which createBitmap rejects, so it is measured
        // exactly to the display. w411dp-h891dp at xxhdpi (factor 3) gives 1233 by 2673 pixels.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(base.getPath() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter text = new PrintWriter(base.getPath() + ".txt", "UTF-8")) {
            writeText(root, text);
        }
    }

    private static void writeText(View view, PrintWriter text) {
        // isShown is false when the view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        // Texts are written depth-first in child order, one per line, and empty ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                writeText(group.getChildAt(i), text);
            }
        }
    }
}
