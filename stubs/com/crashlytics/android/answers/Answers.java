/*
 * Stand-in for the Answers kit (analytics SDK, not served by any registry); see
 * io.fabric.sdk.android.Fabric.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/**
 * Empty here; the real Answers kit has getInstance and event-logging calls.
 */
public class Answers extends Kit {
}
