/*
 * Passes screen width and height lookups for an Activity straight through to App's static helpers.
 */
package com.ralvivex.skesl.apps.grammar.helper;

import android.app.Activity;

import com.ralvivex.skesl.App;

/**
 * Screen size in raw pixels.
 */
public class GSizeHelper {
    public static int screenWidth(Activity activity) {
        return App.screenWidth(activity);
    }

    public static int screenHeight(Activity activity) {
        return App.screenHeight(activity);
    }
}
