/*
 * Wraps each recommended CAppDataObject in a PRecommendedAppInfo, one per app in the same order,
 * giving the player its own type over the beginner row data. The constructor is private, so
 * getRecommendedApps is the only way to build one.
 */
package com.ralvivex.skesl.apps.player.model;

import android.content.Context;

import com.ralvivex.skesl.apps.beginner.model.BRecommendedAppInfo;
import com.ralvivex.skesl.apps.conversation.data.model.CAppDataObject;

/**
 * One row of the player's recommended-apps list; the same rows as BRecommendedAppInfo.
 */
public class PRecommendedAppInfo extends BRecommendedAppInfo {

    private PRecommendedAppInfo(CAppDataObject app) {
        super(app);
    }

    public static PRecommendedAppInfo[] getRecommendedApps(Context context) {
        CAppDataObject[] apps = CAppDataObject.getRecommendedApps();
        PRecommendedAppInfo[] infos = new PRecommendedAppInfo[apps.length];
        for (int i = 0; i < apps.length; i++) {
            infos[i] = new PRecommendedAppInfo(apps[i]);
        }
        return infos;
    }
}
