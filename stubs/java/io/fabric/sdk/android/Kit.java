package io.fabric.sdk.android;

/** Stand-in for Fabric's Kit: what Fabric.with is given. */
public abstract class Kit {
}
