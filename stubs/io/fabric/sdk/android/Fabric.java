/*
 * Stand-in for Fabric's entry point (crash reporting / analytics SDK, not served by any registry).
 * with() starts nothing: no data leaves the device.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    /**
     * Returns nothing here, whereas Fabric.with returns the Fabric instance it sets up.
     */
    public static void with(Context context, Kit... given) {
    }
}
