/*
 * Stand-in for Fabric's Kit type (Fabric is a crash-report service that no registry here serves).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
