/*
 * Runs the given callback at once on the calling thread and returns null. The lifecycle methods do
 * nothing.
 */
package com.ralvivex.skesl.apps.speaking.expansion;

import android.app.Activity;

public class ExpansionManager {

    private static final String LOG_TAG = "ExpansionManager";

    public static ExpansionManager checkExpansionFile(Activity activity, Runnable r) {
        r.run();
        return null;
    }

    public void onActivityStart() {

    }

    public void onActivityStop() {

    }
}
