package com.ralvivex.skesl.apps.beginner.model;

import android.content.Context;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.conversation.data.model.CAppDataObject;

/**
 * One row of the recommended-apps list, taken from the suite's app list in CAppDataObject.
 */
public class BRecommendedAppInfo {

    private final String appTitle;
    private final String appDescription;
    private final String appPackage;

    protected BRecommendedAppInfo(CAppDataObject app) {
        appTitle = app.app_title;
        appDescription = app.app_summary;
        appPackage = app.app_url.substring(app.app_url.indexOf("id=") + 3);
    }

    public static BRecommendedAppInfo[] getRecommendedApps(Context context) {
        CAppDataObject[] apps = CAppDataObject.getRecommendedApps();
        BRecommendedAppInfo[] infos = new BRecommendedAppInfo[apps.length];
        for (int i = 0; i < apps.length; i++) {
            infos[i] = new BRecommendedAppInfo(apps[i]);
        }
        return infos;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public int getAppIcon() {
        return R.drawable.ic_recommended_app;
    }
}
