/*
 * Singleton that makes a lesson's audio file available on disk and reports its path to a listener.
 * prepare first settles any download already running, then reports at once if the file is already
 * downloaded, otherwise starts one DownloaderTask and passes its progress, completion or failure
 * on to the listener. mDownloader holds the one active download and mCurrentFileName holds the
 * name of the file last made ready. Both are shared across all calls through the single instance.
 */
package com.ralvivex.skesl.apps.speaking.env;

import android.content.Context;
import android.os.Build;

import com.ralvivex.skesl.apps.beginner.env.GlobalConstants;
import com.ralvivex.skesl.apps.vocabulary.env.DownloaderTask;
import com.ralvivex.skesl.env.AudioDownloader;

import java.io.File;
import java.io.FileDescriptor;

public class LessonAudioProvider {

    private static final String CACHE_FILENAME = "lesson_audio.mp3";

    /**
     * Passed to each new DownloaderTask when a download starts, so it must be assigned before
     * prepare for the value to take effect.
     */
    public static String URL_PREFIX;

    private static LessonAudioProvider ourInstance = new LessonAudioProvider();

    private final String TAG = "LessonAudioProvider";
    private DownloaderTask mDownloader;

    private String mCurrentFileName;

    private LessonAudioProvider() {
    }

    public static LessonAudioProvider getInstance() {
        return ourInstance;
    }

    /**
     * A request for the file already being downloaded returns without registering the new
     * listener, so only the earlier caller gets the callbacks.
     */
    public void prepare(final Context context, final String filename, final OnAudioPrepareListener listener) {
        if (mDownloader != null) {
            if (mDownloader.getFileName().equals(filename)) {
                return;
            }
            // If the running task is writing, prepare defers. The cancel callback clears
            // mDownloader and calls prepare again with the same arguments, which then takes the
            // fresh path.
            if (mDownloader.isWriting()) {
                mDownloader.setOnCancelListener(new DownloaderTask.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        mDownloader = null;
                        LessonAudioProvider.this.prepare(context, filename, listener);
                    }
                });
                mDownloader.cancel(true);
                return;
            }
            // A task that is not writing is dropped at once, with its cancel listener removed so
            // no retry fires.
            mDownloader.setOnCancelListener(null);
            mDownloader.cancel(true);
            mDownloader = null;
        }

        // Only the last path segment names the local file. For example "audio/unit1.mp3" becomes
        // "unit1.mp3". A name without a slash gives lastIndexOf -1, so the whole string is kept.
        String basename = filename.substring(filename.lastIndexOf("/") + 1);
        String path = GlobalConstants.getAudioDownloadDir(context) + "/" + basename;

        final File file = new File(path);
        if (AudioDownloader.isDownloaded(context, path)) {
            // A file already on disk is reported at once, under the requested file name.
            mCurrentFileName = filename;
            dispatchOnPrepare(file, listener);
            return;
        }

        // Cleared while a download runs, so dispatchOnPrepare never reports the name of an earlier
        // file.
        mCurrentFileName = null;

        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // AsyncTask is not supported...
        }

        mDownloader = new DownloaderTask(context, URL_PREFIX, filename, file, new DownloaderTask.OnDownloadListener() {
            @Override
            public void onComplete(String fileName) {
                // Completions for any other file name are ignored, so a late callback cannot
                // overwrite the current state.
                if (!filename.equals(fileName)) return;

                mDownloader = null;
                mCurrentFileName = fileName;
                dispatchOnPrepare(file, listener);
            }

            @Override
            public void onProgress(float progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onFail() {
                mDownloader = null;
                mCurrentFileName = null;
                listener.onFail(filename, "Error");
            }
        });
        mDownloader.execute();
    }

    /**
     * Removing the cancel listener before cancelling keeps the deferred restart in prepare from
     * running.
     */
    public void cancel() {
        if (mDownloader == null) return;
        mDownloader.setOnCancelListener(null);
        mDownloader.cancel(true);
        mDownloader = null;
    }

    /**
     * Reads mCurrentFileName, so callers set it before dispatching. This class only calls the path
     * variant of onPrepare.
     */
    private void dispatchOnPrepare(File file, OnAudioPrepareListener listener) {
        listener.onPrepare(mCurrentFileName, file.getPath());
    }

    private File getCacheFile(Context context) {
        File dir = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) dir = context.getCacheDir();

        return new File(dir, CACHE_FILENAME);
    }

    public interface OnAudioPrepareListener {
        public abstract void onPrepare(String filename, String path);

        public abstract void onPrepare(String filename, FileDescriptor fd, int length, int start);

        public abstract void onProgress(float percent);

        public abstract void onFail(String filename, String message);
    }
}
