/*
 * Stand-in for Fabric, a crash-report service that no registry here serves. It starts nothing
 * and sends nothing; it only lets the app's call run.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
