/*
 * Deletes each entry directly inside the app's temp directory and logs every path with whether the
 * delete succeeded.
 */
package com.ralvivex.skesl.apps.conversation.util;

import android.content.Context;

import com.ralvivex.skesl.apps.beginner.env.GlobalConstants;
import com.ralvivex.skesl.util.L;

import java.io.File;

public class StorageManager {

    public static final String TAG = "StorageManager";

    public static void cleanTempDir( Context context ) {

        File dir = new File( GlobalConstants.getTempDir(context) );

        File[] files = dir.listFiles();
        // listFiles returns null when the directory is missing or cannot be read, so there is
        // nothing to delete.
        if ( files == null ) {
            return;
        }

        for ( File f : files ) {
            boolean deleted = f.delete();
            L.d( TAG, "delete " + f.getAbsolutePath() + " " + deleted );
        }
    }
}
