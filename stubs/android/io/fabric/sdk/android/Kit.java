// Stands in for Fabric's io.fabric.sdk.android.Kit (the Fabric SDK is served by no registry here):
// a plain stand-in, only the base type that Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
