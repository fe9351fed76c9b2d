/*
 * Stand-in for a Fabric kit: the crash reporting service is gone, so a kit is only a name.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
