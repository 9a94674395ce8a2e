package com.ralvivex.skesl.apps.beginner.env;

import android.content.Context;

import java.io.File;

/**
 * Folders under the app's external files folder, created when first asked for.
 */
public class GlobalConstants {

    public static String getAudioDownloadDir(Context context) {
        return getDir(context, "audio");
    }

    public static String getVideoDownloadDir(Context context) {
        return getDir(context, "video");
    }

    public static String getTempDir(Context context) {
        return getDir(context, "temp");
    }

    private static String getDir(Context context, String name) {
        File dir = new File(context.getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
