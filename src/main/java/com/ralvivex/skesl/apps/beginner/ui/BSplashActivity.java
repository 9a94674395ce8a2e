/*
 * Splash screen that downloads an instruction video on first run and then offers to watch or skip
 * it. Otherwise it just waits briefly and moves on. Two flags in the "BSplash" preferences choose
 * the path: "Downloaded" is set once a download succeeds, and "Skipped" is set by either skip
 * action. If either is nonzero, the screen waits SPLASH_TIME_OUT ms and leaves. VideoDownloadTask
 * moves the progress bar, and its result either reveals the watch and skip buttons or brings up a
 * retry dialog. The "Launching" extra, true by default, decides whether leaving this screen also
 * starts BMainActivity.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.GlobalConstants;
import com.ralvivex.skesl.util.ConnectionMonitor;
import com.ralvivex.skesl.util.Streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class BSplashActivity extends AppCompatActivity {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Delay in milliseconds before leaving when no download is needed.
     */
    protected static int SPLASH_TIME_OUT = 1000;

    protected TextView uiWatchVideo = null;
    protected TextView uiSkipVideo = null;
    private MaterialProgressBar uiProgressBar = null;

    /**
     * Progress is reported in thousandths of the file, so the bar runs from 0 to 1000.
     */
    private static int PROGRESS_BAR_MAX = 1000;

    private VideoDownloadTask taskDownload = null;

    /**
     * Read from preferences as 0 or 1; nonzero means the video was already fetched.
     */
    private int isDownloaded = 0;
    private int isSkipped = 0;
    /**
     * True unless the starting intent's extras carry "Launching" as false.
     */
    private boolean isLaunching = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("BSplash", MODE_PRIVATE);
        isDownloaded = prefs.getInt("Downloaded", 0);
        isSkipped = prefs.getInt("Skipped", 0);

        try {
            // getExtras returns null when the intent has no extras. The resulting exception is
            // caught, so isLaunching keeps its default of true.
            isLaunching = getIntent().getExtras().getBoolean("Launching", true);
        } catch (Exception e) {
        }

        // Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bsplash);

        uiWatchVideo = (TextView) findViewById(R.id.watch_video);
        uiWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                if (isLaunching) {
                    // Starting BMainActivity before BVideoActivity places the video on top of it,
                    // so closing the video lands on the main screen.
                    Intent mainActivity = new Intent(BSplashActivity.this, BMainActivity.class);
                    startActivity(mainActivity);
                }

                Intent intent = new Intent(BSplashActivity.this, BVideoActivity.class);
                startActivity(intent);
            }
        });

        uiProgressBar = (MaterialProgressBar) findViewById(R.id.progress_bar);
        uiProgressBar.setVisibility(View.INVISIBLE);

        uiSkipVideo = (TextView) findViewById(R.id.skip_video);
        uiSkipVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (taskDownload != null) {
                    // A cancelled task stops at its next isCancelled check in doInBackground,
                    // returning null without marking the download done. The field is cleared so
                    // onDestroy has nothing left to cancel.
                    taskDownload.cancel(true);
                    taskDownload = null;
                }
                SharedPreferences prefs = getSharedPreferences("BSplash", MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                // Persisting this flag sends every later start down the short delay path, so no
                // download is attempted again.
                edit.putInt("Skipped", 1);
                edit.apply();
                finish();
                if (isLaunching) {
                    Intent mainActivity = new Intent(BSplashActivity.this, BMainActivity.class);
                    startActivity(mainActivity);
                }
            }
        });

        uiWatchVideo.setVisibility(View.INVISIBLE);
        uiSkipVideo.setVisibility(View.INVISIBLE);
        // The skip button appears after 10 seconds even while a download is still running, giving
        // a way past a slow transfer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                uiSkipVideo.setVisibility(View.VISIBLE);
            }
        }, 10000);

        // Downloads only when neither flag has ever been set, i.e. on a first launch.
        if (isDownloaded == 0 && isSkipped == 0) {
            taskDownload = new VideoDownloadTask();
            taskDownload.execute("http://downloads.example/apps/chobo/video/instruction.mp4",
                    GlobalConstants.getVideoDownloadDir(this) + "/instruction.mp4");
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isLaunching) {
                        Intent mainActivity = new Intent(BSplashActivity.this, BMainActivity.class);
                        startActivity(mainActivity);
                    }
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }

    }

    @Override
    protected void onDestroy() {
        // A download still running when the screen goes is cancelled, so that its result never
        // reaches a window that is gone.
        if (taskDownload != null) taskDownload.cancel(true);
        super.onDestroy();
    }

    private void showRetryDialog() {
        // Not cancelable, so the dialog can only be left through Retry or Skip.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Dialog);
        builder.setMessage(getString(R.string.toast_download_video_failed))
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A new task is built for each retry because an AsyncTask instance can be
                        // executed only once.
                        taskDownload = new VideoDownloadTask();
                        taskDownload.execute("http://downloads.example/apps/chobo/video/instruction.mp4",
                                GlobalConstants.getVideoDownloadDir(BSplashActivity.this) + "/instruction.mp4");
                    }
                })
                .setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        SharedPreferences prefs = getSharedPreferences("BSplash", MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("Skipped", 1);
                        edit.apply();
                        finish();
                        if (isLaunching) {
                            Intent mainActivity = new Intent(BSplashActivity.this, BMainActivity.class);
                            startActivity(mainActivity);
                        }
                    }
                });
        builder.create().show();
    }

    public class VideoDownloadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            uiProgressBar.setVisibility(View.VISIBLE);
            uiProgressBar.setProgress(0);
            uiProgressBar.setMax(PROGRESS_BAR_MAX);
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the source URL and params[1] the destination path.
            String fileUrl = params[0];
            String fileName = params[1];
            InputStream input = null;
            OutputStream output = null;

            try {
                // With no network, the thrown exception falls into the catch block, which returns
                // null and so leads to the retry dialog.
                if (ConnectionMonitor.isNetworkAvailable(BSplashActivity.this)) {
                    URL url = new URL(fileUrl);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    // getResponseCode sends the request. Any status other than 200 is treated as a
                    // failure.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.d(TAG, "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage());
                        throw new Exception("HTTP Status error");
                    }
                    input = connection.getInputStream();
                    File out = new File(fileName);
                    output = new FileOutputStream(out);

                    // getContentLength returns -1 when the server sends no length; in that case no
                    // progress is published and the bar stays at 0.
                    int fileLength = connection.getContentLength();

                    byte data[] = new byte[8192];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        Log.d(TAG, fileName + ":" + total);
                        output.write(data, 0, count);
                        // Checked after each 8192-byte chunk is written. On cancel the streams are
                        // closed and null is returned, so the download is not marked as done.
                        if (isCancelled()) {
                            output.flush();
                            output.close();
                            input.close();
                            return null;
                        }
                        // publishing the progress....
                        if (fileLength > 0) publishProgress((int) (PROGRESS_BAR_MAX * total / fileLength));
                    }
                    output.flush();
                    // close streams
                    output.close();
                    input.close();
                    // A non-null path is what onPostExecute reads as success.
                    return fileName;
                } else {
                    Log.e(TAG, "No internet connection");
                    throw new Exception("No Internet Connection");
                }

            } catch (Exception e) {
                // Any failure closes both streams quietly and deletes whatever was written, so a
                // retry starts from an empty file. Returning null then reports the failure.
                e.printStackTrace();
                Streams.closeQuietly(output);
                Streams.closeQuietly(input);
                File f = new File(fileName);
                if(f.exists()) {
                    Log.d(TAG, "Delete " + fileName + " : " + f.delete());
                }
                return null;
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread with the value passed to publishProgress.
            uiProgressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            uiProgressBar.setVisibility(View.INVISIBLE);
            // On success both buttons are shown and "Downloaded" is stored, so later starts skip
            // the download.
            if (filePath != null) {
                uiWatchVideo.setVisibility(View.VISIBLE);
                uiSkipVideo.setVisibility(View.VISIBLE);
                SharedPreferences prefs = getSharedPreferences("BSplash", MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("Downloaded", 1);
                edit.apply();
            } else if (!isCancelled()) {
                showRetryDialog();
            }
        }
    }

}
