/*
 * Keeps a download record for each path in private shared preferences. It answers whether a file
 * counts as downloaded, either by matching the record against the file on disk or from the record
 * alone.
 */
package com.ralvivex.skesl.env;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The record of downloaded files: path -> bytes written (0 = none), in the preferences file that
 * the download tasks write.
 */
public class AudioDownloader {

    public static final String PREFS_NAME = "BookmarkManager";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isDownloaded(Context context, String path) {
        return isDownloadedWithFile(context, path);
    }

    public static boolean isDownloadedWithFile(Context context, String path) {
        long length = prefs(context).getLong(path, 0);
        File file = new File(path);
        // All three must hold, so each of these gives false: a record of 5000 with a 4990-byte
        // file, a deleted file, or no record at all (read as the default 0).
        return length > 0 && file.exists() && file.length() == length;
    }

    public static boolean isDownloadedWithoutFile(Context context, String path) {
        return prefs(context).getLong(path, 0) > 0;
    }

    public static void putDownloaded(Context context, String path, long length) {
        prefs(context).edit().putLong(path, length).apply();
    }
}
