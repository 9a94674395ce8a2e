/*
 * Logs analytics events through the FirebaseAnalytics tracker held by the App object. A screen
 * view is sent as a VIEW_ITEM event tagged with category "screen", and any other action is sent as
 * an event named by ID with an "Action" parameter.
 */
package com.ralvivex.skesl.env;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvivex.skesl.App;

public class Analytics {
    public static void sendScreenName(Application mApp, String screenName){
        FirebaseAnalytics mFirebaseAnalytics;
        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        // The cast requires the Application to be an App and throws ClassCastException otherwise.
        // getTracker supplies the FirebaseAnalytics instance.
        mFirebaseAnalytics = ((App) mApp).getTracker();
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    public static void sendEvent(Application mApp, String ID, String action){
        FirebaseAnalytics mFirebaseAnalytics;
        Bundle bundle = new Bundle();
        bundle.putString("Action", action);
        mFirebaseAnalytics = ((App) mApp).getTracker();
        mFirebaseAnalytics.logEvent(ID, bundle);
    }
}
