// A plain stand-in for Fabric's Kit, in stubs/, not the real one.
package io.fabric.sdk.android;

/**
 * A Fabric add-on such as Crashlytics.
 */
public abstract class Kit {
}
