/*
 * Downloads one file by name from a fixed URL prefix into the app's audio download directory on a
 * background thread and reports the outcome on the main thread. doInBackground streams the HTTP
 * body to disk and returns 0 on success, 1 when a write failed and -1 otherwise; onPostExecute
 * maps these to onComplete, onFailNoSpace or onFail, deleting the file for both failures. A
 * cancelled task reaches onCancelled instead, which deletes the file and calls the cancel
 * listener. Either way the finish listener runs last, letting an owner drop the task from its
 * list.
 */
package com.ralvivex.skesl.apps.player.env;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvivex.skesl.util.Streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PDownloaderTask extends AsyncTask<Void, Float, Integer> {
    private final String		TAG			= "PDownloaderTask";
    private static final String URL_PREFIX = "http://www.audio-files.example/apps/audio/";

    /**
     * Callbacks for one download, run on the main thread from onProgressUpdate and onPostExecute;
     * reported progress runs from 0 up to at most 1.
     */
    public interface OnDownloadListener {
        void onComplete(String strFileName);
        void onFail();
        void onFailNoSpace();
        void onProgress(float progress);
    }

    public interface OnFinishListener {
        void onFinish(PDownloaderTask downloader);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    final Context context;
    OnDownloadListener listener;
    String fileName;
    /**
     * Set true once the server answers 200 and never reset, so isWriting stays true after the
     * download ends or fails.
     */
    boolean writingFile;
    String strAudioDownloadPath;
    String strAudioServerUrl;
    File outputFile;
    OnFinishListener finishListener;
    OnCancelListener cancelListener;

    private PDownloaderTask(Context context) {
        this.context = context;
    }

    public PDownloaderTask(Context context, String fileName, OnFinishListener finishListener, OnDownloadListener listener) {
        this.context = context;
        this.fileName = fileName;

        // The file name is appended to the directory string directly, with no separator added
        // between them.
        strAudioDownloadPath = Constant.pgetAudioDownloadDir(context) + fileName;
        outputFile = new File(strAudioDownloadPath);
        this.finishListener = finishListener;
        this.listener = listener;
        this.writingFile = false;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isWriting() { return writingFile; }

    public boolean isRunning() {
        return getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Compares names exactly, without the trimming findDownloaderByFilename applies, and is false
     * before the task starts and after it finishes.
     */
    public boolean isDownloadingFile(String inFileName) {
        return isRunning() && fileName.equals(inFileName);
    }

    public void setOnCancelListener(OnCancelListener cancelListener){
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        // Status read by onPostExecute: 0 success, 1 a failed write that it reports as no space,
        // -1 every other outcome including cancellation and non-200 replies.
        int output_status = -1; //no file
        String url_full_path = URL_PREFIX + fileName;
        URL url = null;

        try {
            url = new URL(url_full_path);
        } catch (MalformedURLException e1) {
            return output_status;
        }

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        int responseCode;

        try {
            connection = (HttpURLConnection) url.openConnection();
            // Waits up to 4 seconds to connect and 10 seconds per read; a timeout lands in the
            // IOException handler below and ends with status -1.
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(10 * 1000); // 10 second
            // Checking cancellation before getResponseCode avoids sending the request for a task
            // cancelled while it waited to start.
            if (isCancelled()) {
                connection.disconnect();
                Log.v(TAG, "File downloaded Cancelled " + fileName);
                output_status = -1;
                return output_status;
            }

            responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                writingFile = true;

                String disposition = connection.getHeaderField("Content-Disposition");
                String contentType = connection.getContentType();
                // getContentLength gives -1 when the server sends no length, which turns off the
                // progress updates inside the loop.
                int contentLength = connection.getContentLength();

                Log.v(TAG,  fileName + " Content-Type = " + contentType);
                Log.v(TAG,  fileName + " Content-Disposition = " + disposition);
                Log.v(TAG,  fileName + " Content-Length = " + contentLength);

                // opens input stream from the HTTP connection
                inputStream = connection.getInputStream();

                outputStream= new FileOutputStream(outputFile);

                // Reports 0 before the first chunk so listeners see the download start even when
                // no length is known.
                publishProgress(0.0f);

                byte[] buffer = new byte[4096];
                int downloaded = 0;
                int bytesRead = -1;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);

                    // Cancellation is checked after each chunk of at most 4096 bytes is written;
                    // the partial file left behind is deleted by onCancelled.
                    if (isCancelled()) {
                        outputStream.close();
                        inputStream.close();
                        connection.disconnect();
                        Log.v(TAG, "File downloaded Cancelled " + fileName);
                        output_status = -1;
                        return output_status;
                    }

                    // update progress
                    downloaded += bytesRead;
                    if (contentLength > 0) {
                        // For example, after three 4096-byte chunks of a 49152-byte file the
                        // progress is 12288 / 49152 = 0.25; the float cast keeps the division from
                        // truncating to 0.
                        float progress = downloaded / (float) contentLength;
                        publishProgress(progress);
                    }
                }
                outputStream.close();
                inputStream.close();
                Log.v(TAG, "File downloaded " + fileName);
                output_status = 0;
            } else {
                Log.v(TAG,
                        "No file to download. Server replied HTTP code: "
                                + responseCode + ", " + url_full_path
                );
            }
        } catch (IOException e) {
            // Only an IOException whose text contains "write failed" gives status 1; timeouts and
            // other I/O errors keep -1.
            if (e.toString().contains("java.io.IOException: write failed"))
                output_status = 1;
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            } else {
                Log.e(TAG, "---- downloading error ----");
            }
            output_status = -1; //no file
        }
        // Reached after success, non-200 replies and exceptions, but not after the early cancel
        // returns, which close or disconnect on their own.
        Streams.closeQuietly(outputStream);
        Streams.closeQuietly(inputStream);
        if (connection != null) {
            connection.disconnect();
        }

        return output_status;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        try {
            if (listener != null) {
                // Math.min caps progress at 1 when more bytes arrive than Content-Length
                // announced.
                listener.onProgress(Math.min(1, values[0]));
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            } else {
                Log.e(TAG, "---- downloading progress error ----");
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        try {
            // Any result other than 0 or 1 is handled as a plain failure, which also deletes the
            // output file.
            if (result == 0) { // ok
                if (listener != null) {
                    listener.onComplete(fileName);
                }
            } else if (result == 1) // No space
            {
                //delete
                outputFile.delete();

                if (listener != null) {
                    listener.onFailNoSpace();
                }
            } else {
                //delete
                outputFile.delete();

                if (listener != null) {
                    listener.onFail();
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            } else {
                Log.e(TAG, "---- downloading on postexecute error ----");
            }
        }

        // Runs outside the try so the owner is notified even if a download listener callback
        // throws.
        if (finishListener != null) {
            finishListener.onFinish(this);
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel, so it repeats the file deletion
     * and finish notification that onPostExecute would have done.
     */
    @Override
    protected void onCancelled(Integer result) {
        //delete
        outputFile.delete();

        if (cancelListener != null) {
            cancelListener.onCancel();
        }

        if (finishListener != null) {
            finishListener.onFinish(this);
        }
    }
}
