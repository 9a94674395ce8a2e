package com.ralvivex.skesl.expansion;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files packed in the APK's assets.
 */
public class AssetsHelper {

    public static InputStream getAssetFileStream(Context context, String path) throws IOException {
        return context.getAssets().open(path);
    }

    public static AssetFileDescriptor getAssetFileDescriptor(Context context, String path) throws IOException {
        return context.getAssets().openFd(path);
    }

    /**
     * Callers pass a null context: the URI is built from the path alone.
     */
    public static Uri getAssetFileUri(Context context, String path) {
        return Uri.parse("file:///android_asset/" + path);
    }
}
