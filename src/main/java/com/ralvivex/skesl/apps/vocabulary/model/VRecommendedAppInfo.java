/*
 * Builds the vocabulary part's recommended-app list by wrapping each record from
 * CAppDataObject.getRecommendedApps, in the same order, in the beginner part's app info type.
 */
package com.ralvivex.skesl.apps.vocabulary.model;

import android.content.Context;

import com.ralvivex.skesl.apps.beginner.model.BRecommendedAppInfo;
import com.ralvivex.skesl.apps.conversation.data.model.CAppDataObject;

public class VRecommendedAppInfo extends BRecommendedAppInfo {

    /**
     * Private, so instances come only from getRecommendedApps.
     */
    private VRecommendedAppInfo(CAppDataObject app) {
        super(app);
    }

    public static VRecommendedAppInfo[] getRecommendedApps(Context context) {
        CAppDataObject[] apps = CAppDataObject.getRecommendedApps();
        VRecommendedAppInfo[] infos = new VRecommendedAppInfo[apps.length];
        for (int i = 0; i < apps.length; i++) {
            infos[i] = new VRecommendedAppInfo(apps[i]);
        }
        return infos;
    }
}
