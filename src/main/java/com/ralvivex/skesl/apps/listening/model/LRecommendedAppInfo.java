/*
 * Wraps every recommended CAppDataObject as a listening row, keeping the order of the source
 * array.
 */
package com.ralvivex.skesl.apps.listening.model;

import android.content.Context;

import com.ralvivex.skesl.apps.beginner.model.BRecommendedAppInfo;
import com.ralvivex.skesl.apps.conversation.data.model.CAppDataObject;

/**
 * One row of the listening recommended-apps list; the same rows as BRecommendedAppInfo.
 */
public class LRecommendedAppInfo extends BRecommendedAppInfo {

    /**
     * Private, so instances only come from getRecommendedApps.
     */
    private LRecommendedAppInfo(CAppDataObject app) {
        super(app);
    }

    public static LRecommendedAppInfo[] getRecommendedApps(Context context) {
        CAppDataObject[] apps = CAppDataObject.getRecommendedApps();
        // Same length and order as the source; no apps give a zero-length array.
        LRecommendedAppInfo[] infos = new LRecommendedAppInfo[apps.length];
        for (int i = 0; i < apps.length; i++) {
            infos[i] = new LRecommendedAppInfo(apps[i]);
        }
        return infos;
    }
}
