/*
 * Stand-in for Crashlytics, a crash-report service that no registry here serves. It reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
