/*
 * Application subclass that, on process start, initialises Fabric with Crashlytics and Answers,
 * publishes itself through a static getter, then logs the version name and code.
 */
package com.quadalix.iQuran;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.quadalix.iQuran.logging.AppInfo;
import com.quadalix.iQuran.logging.Logger;

import io.fabric.sdk.android.Fabric;

public class iQuran extends Application {
    private static iQuran instance;

    /**
     * Returns null until onCreate has assigned the field.
     */
    public static iQuran getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Start crash reporting and analytics kits
        Fabric.with(this, new Crashlytics(), new Answers());

        instance = this;

        Logger.debug("DEBUG", "iQuran Launched: " + AppInfo.getVersionName() + " (" + AppInfo.getVersionCode() + ")");
    }

}
