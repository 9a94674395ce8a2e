/*
 * Shows a full-screen splash that, on first launch, downloads an instruction video to local
 * storage with a progress bar and then opens the video screen; on later launches it waits
 * SPLASH_TIME_OUT ms and opens the main screen. State carries across launches in the "CSplash"
 * SharedPreferences file as int flags "Downloaded" and "Skipped"; onCreate reads them before
 * choosing a path. The download runs in the inner AsyncTask. Its onPostExecute either records
 * "Downloaded"=1 and opens the video, or shows a retry dialog that starts a fresh task or records
 * a skip. A skip label appears after ten seconds and cancels any running download.
 */
package com.ralvivex.skesl.apps.conversation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.GlobalConstants;
import com.ralvivex.skesl.util.ConnectionMonitor;
import com.ralvivex.skesl.util.L;
import com.ralvivex.skesl.util.Streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CSplashActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    /**
     * Delay in milliseconds before the main screen opens, used only when the video was already
     * downloaded on an earlier launch.
     */
    protected static int SPLASH_TIME_OUT = 1000;
    // Progressbar maximum
    private static int PROGRESS_BAR_MAX = 1000;

    // UI Resources
    private MaterialProgressBar uiProgressBar = null;
    protected TextView uiWatchVideo = null;
    protected TextView uiSkipVideo = null;

    // Download thread
    private VideoDownloadTask taskDownload = null;

    /**
     * Stays 0 until a completed download writes "Downloaded"=1; this value alone decides between
     * downloading and the timed splash.
     */
    private int isDownloaded = 0;
    private int isSkipped = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The skip handlers and onPostExecute write to this same "CSplash" file, so the key names
        // here must match theirs.
        SharedPreferences prefs = getSharedPreferences("CSplash", Context.MODE_PRIVATE);
        isDownloaded = prefs.getInt("Downloaded", 0);
        isSkipped = prefs.getInt("Skipped", 0);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cactivity_splash);
        uiProgressBar = (MaterialProgressBar)findViewById(R.id.progress_bar);
        // Hidden until onPreExecute shows it, so the timed-splash path never displays a bar.
        uiProgressBar.setVisibility(View.INVISIBLE);
        uiWatchVideo = (TextView)findViewById(R.id.watch_video);
        uiWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting the next screen removes the splash from the back
                // stack, so Back does not return to it.
                finish();
                Intent intent = new Intent(CSplashActivity.this, CVideoActivity.class);
                startActivity(intent);
            }
        });
        uiSkipVideo = (TextView)findViewById(R.id.skip_video);
        uiSkipVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(true) interrupts the worker; doInBackground also checks isCancelled after
                // each chunk and returns null. AsyncTask does not call onPostExecute for a
                // cancelled task, so no retry dialog appears.
                if (taskDownload != null) {
                    taskDownload.cancel(true);
                    taskDownload = null;
                }

                SharedPreferences prefs = getSharedPreferences("CSplash", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("Skipped", 1);
                editor.apply();

                finish();
                Intent intent = new Intent(CSplashActivity.this, CMainActivity.class);
                startActivity(intent);
            }
        });

        // Skip is revealed by the 10000 ms handler below; watch is only made visible after a
        // successful download.
        uiWatchVideo.setVisibility(View.INVISIBLE);
        uiSkipVideo.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                uiSkipVideo.setVisibility(View.VISIBLE);
            }
        }, 10000);

        // First-launch path: the video is saved under the fixed name c_instruction.mp4 in the
        // app's video download directory.
        if (isDownloaded == 0) {
            taskDownload = new VideoDownloadTask();
            taskDownload.execute
                    (
                            "http://www.video-host.example/apps/conversation/video/instruction/en_instruction.mp4",
                            GlobalConstants.getVideoDownloadDir(CSplashActivity.this) + "/c_instruction.mp4"
                    );
        }
        else {
            new Handler().postDelayed(new Runnable() {

                /*
                 * Showing splash screen with a timer.
                 */

                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    // Start your app main activity
                    Intent i = new Intent(CSplashActivity.this, CMainActivity.class);
                    startActivity(i);

                    // close this activity
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }
    }

    /**
     * An inner class, so it can reach the activity's views and preferences. Its parameters are
     * [source URL, destination path], and it returns the destination path on success or null on
     * any failure or cancellation.
     */
    public class VideoDownloadTask extends AsyncTask<String, Integer, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Resets the bar on every run, including retries started from the dialog.
            uiProgressBar.setVisibility(View.VISIBLE);
            uiProgressBar.setProgress(0);
            uiProgressBar.setMax(PROGRESS_BAR_MAX);
        }

        @Override
        protected String doInBackground(String... voids) {
            String videoPath = voids[0];
            String outPath = voids[1];
            InputStream input = null;
            OutputStream output = null;

            try {
                // Going offline throws into the catch below, which deletes any file at outPath and
                // returns null, leading to the retry dialog.
                if (!ConnectionMonitor.isNetworkAvailable(CSplashActivity.this)) {
                    L.e(TAG, "No internet connection");
                    throw new Exception("No Internet Connection");
                }

                // Make video download URL
                URL url = new URL(videoPath);
                // Make HTTP connection
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                // Set connection timeout
                conn.setConnectTimeout(5000);

                // Make sure HTTP Response code
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Any status other than 200, including redirects, counts as a failure and
                    // takes the same delete-and-return-null path.
                    L.d(TAG, "Server returned HTTP " + conn.getResponseCode()
                            + " " + conn.getResponseMessage());
                    throw new Exception("HTTP Status error");
                }

                // This will be used in read/write a file
                // Make InputStream
                input = conn.getInputStream();
                // Make a file in output directory
                File file = new File(outPath);
                // Make OutputStream
                output = new FileOutputStream(file);
                // Save file size for calculating progress
                int fileSize = conn.getContentLength();

                // The size of buffer
                byte data[] = new byte[1024 * 8];
                // Current file size
                long total = 0;
                int count;
                // Copies in chunks of up to 8 KB, writing each chunk before checking for
                // cancellation, and logs the running byte total.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    L.d(TAG, outPath + ":" + total);
                    output.write(data, 0, count);

                    // Stop if the task was cancelled
                    if (isCancelled()) {
                        // On cancellation the partial file stays on disk; "Downloaded" remains 0,
                        // so the next launch downloads again and FileOutputStream overwrites it.
                        output.flush();
                        output.close();
                        input.close();
                        return null;
                    }
                    // Report current progress to the UI thread
                    if (fileSize > 0) {
                        // Scales progress to 0..1000 in long arithmetic because total is long. For
                        // example, 500000 of 2000000 bytes gives 1000*500000/2000000 = 250, a
                        // quarter of the bar. When the content length is unknown (-1), no progress
                        // is published and the bar stays at 0.
                        publishProgress((int) (PROGRESS_BAR_MAX * total / fileSize));
                    }
                }
                // Flush output buffer to protect file content
                output.flush();

                // Close streams
                output.close();
                input.close();

                // Return where the video is saved
                return outPath;
            }
            catch (Exception e) {
                // Any failure falls through past the finally to the file deletion below.
                e.printStackTrace();
            }
            finally {
                // Runs on every exit, including the success and cancel returns, so the streams are
                // also released when an exception interrupts the copy.
                Streams.closeQuietly(output);
                Streams.closeQuietly(input);
            }

            // Reached only after an exception; it removes the partial or empty file so a failed
            // download leaves nothing at outPath.
            File file = new File(outPath);
            if (file.exists()) {
                L.d(TAG, "Delete " + outPath + " : " + file.delete());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Update ProgressBar UI to show percentage
            uiProgressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            uiProgressBar.setVisibility(View.INVISIBLE);
            // Non-null means the whole stream was copied and the file was closed.
            if (result != null) {
                // Show watch and skip options
                uiWatchVideo.setVisibility(View.VISIBLE);
                uiSkipVideo.setVisibility(View.VISIBLE);

                SharedPreferences prefs = getSharedPreferences("CSplash", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Sends later launches down the timer path in onCreate instead of downloading
                // again.
                editor.putInt("Downloaded", 1);
                editor.apply();

                finish();
                Intent intent = new Intent(CSplashActivity.this, CVideoActivity.class);
                startActivity(intent);
            }
            else if (!isCancelled()) {
                // Only reached for failed downloads that the user did not cancel.
                showRetryDialog();
            }
        }
    }

    /**
     * Non-cancelable, so the user must choose Retry or Skip to leave the dialog.
     */
    private void showRetryDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.toast_download_video_failed))
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // A new task is needed because an AsyncTask instance can execute only
                        // once; it uses the same URL and destination as onCreate.
                        taskDownload = new VideoDownloadTask();
                        taskDownload.execute(
                                "http://www.video-host.example/apps/conversation/video/instruction/en_instruction.mp4",
                                GlobalConstants.getVideoDownloadDir(CSplashActivity.this) + "/c_instruction.mp4"
                        );
                    }
                })
                .setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Same outcome as the skip label: records the skip and opens the main
                        // screen. "Downloaded" stays 0, so the next launch tries the download
                        // again.
                        SharedPreferences prefs = getSharedPreferences("CSplash", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("Skipped", 1);
                        editor.apply();

                        finish();
                        Intent intent = new Intent(CSplashActivity.this, CMainActivity.class);
                        startActivity(intent);
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
