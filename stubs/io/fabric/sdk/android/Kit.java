/*
 * Stand-in for Fabric's Kit (crash reporting / analytics SDK, not served by any registry).
 * It only lets the Application start; nothing is reported anywhere.
 */
package io.fabric.sdk.android;

/**
 * Fabric's own Kit is generic and requires identifier, version and start-up methods.
 */
public abstract class Kit {
}
