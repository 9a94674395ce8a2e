/*
 * Starts downloads by file name and keeps each task in a list until its finish callback, run on
 * completion or cancellation, removes it. findDownloaderByFilename searches that list, so it finds
 * only tasks started here and not yet finished.
 */
package com.ralvivex.skesl.apps.player.env;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;

public class PDownloaderTasks {
    final Context		context;
    private final String TAG = "PDownloaderTasks";
    private ArrayList<PDownloaderTask> downloaders;

    public PDownloaderTasks(Context context) {
        this.context = context;
        downloaders = new ArrayList<PDownloaderTask>();
    }

    /**
     * Starting the same name twice creates a second task, since the list is not checked first.
     */
    public void startDownloaderTask(String strFileName, PDownloaderTask.OnDownloadListener downloadListener){

        PDownloaderTask downloader = new PDownloaderTask(context, strFileName, new PDownloaderTask.OnFinishListener() {
            @Override
            public void onFinish(PDownloaderTask downloader) {
                downloaders.remove(downloader);
            }
        }, downloadListener);

        downloaders.add(downloader);

        // From API 11 plain execute() runs tasks one at a time, so the thread pool executor is
        // used to let several downloads proceed together.
        if (Build.VERSION.SDK_INT >= 11) {
            downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            downloader.execute();
        }
    }

    /**
     * Starts a download with no progress listener; because it uses execute(), on API 11 and later
     * it waits behind other tasks on the serial executor.
     */
    public void startDownloaderTask(String strFileName){
        PDownloaderTask downloader = new PDownloaderTask(context, strFileName, new PDownloaderTask.OnFinishListener() {
            @Override
            public void onFinish(PDownloaderTask downloader) {
                downloaders.remove(downloader);
            }
        }, null);

        downloaders.add(downloader);
        downloader.execute();
    }

    /**
     * Compares names after trimming both sides and returns the first match, or null when none is
     * listed.
     */
    public PDownloaderTask findDownloaderByFilename(String filename) {
        for (PDownloaderTask downloader : downloaders) {
            if (downloader.getFileName().trim().equals(filename.trim())) {
                return downloader;
            }
        }
        return null;
    }
}
