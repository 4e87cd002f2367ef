/*
 * Stand-in for the Crashlytics kit (crash reporting SDK, not served by any registry); see
 * io.fabric.sdk.android.Fabric.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here, unlike the Crashlytics kit, which also offers static calls such as log and
 * logException.
 */
public class Crashlytics extends Kit {
}
