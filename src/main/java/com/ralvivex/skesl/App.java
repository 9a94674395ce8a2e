/*
 * Application class that prepares the process at start-up and runs the background tasks that
 * download lesson audio for offline use, or delete it again. onCreate installs a 12 MiB HTTP
 * response cache, lets the main thread do anything while logging violations, extends the
 * http.agent property and starts crash reporting. Each AsyncTask inner class handles one learning
 * section. While it runs it holds a partial wake lock stored under its tag, and it reports start,
 * progress and outcome as EventBus messages with numeric codes. Results are recorded in
 * SharedPreferences. The public start methods test a field holding the current task of that kind,
 * and the task's callbacks set that field back to null.
 */
package com.ralvivex.skesl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.integralblue.httpresponsecache.HttpResponseCache;
import com.ralvivex.skesl.apps.beginner.env.FileProvider;
import com.ralvivex.skesl.apps.beginner.env.GlobalConstants;
import com.ralvivex.skesl.apps.beginner.message.BOfflineEventMessage;
import com.ralvivex.skesl.apps.beginner.model.BLessonData;
import com.ralvivex.skesl.apps.beginner.ui.BLessonStartActivity;
import com.ralvivex.skesl.apps.conversation.data.manager.CLessonManager;
import com.ralvivex.skesl.apps.conversation.data.model.CLessonDataObject;
import com.ralvivex.skesl.apps.conversation.message.COfflineEventMessage;
import com.ralvivex.skesl.apps.listening.env.AudioFileProvider;
import com.ralvivex.skesl.apps.listening.env.LDownloaderTasks;
import com.ralvivex.skesl.apps.listening.message.LOfflineEventMessage;
import com.ralvivex.skesl.apps.listening.model.Lesson;
import com.ralvivex.skesl.apps.listening.model.Lesson1;
import com.ralvivex.skesl.apps.listening.model.Lesson2;
import com.ralvivex.skesl.apps.listening.model.Lesson3;
import com.ralvivex.skesl.apps.listening.model.Lesson4;
import com.ralvivex.skesl.apps.listening.model.Lesson5;
import com.ralvivex.skesl.apps.listening.model.Lesson6;
import com.ralvivex.skesl.apps.player.env.PDownloaderTasks;
import com.ralvivex.skesl.apps.speaking.message.SOfflineEventMessage;
import com.ralvivex.skesl.apps.speaking.model.SLesson;
import com.ralvivex.skesl.apps.speaking.model.SLessonSummary;
import com.ralvivex.skesl.apps.speaking.model.SPackageGroup;
import com.ralvivex.skesl.apps.speaking.model.SSubPackage;
import com.ralvivex.skesl.apps.vocabulary.message.VOfflineEventMessage;
import com.ralvivex.skesl.apps.vocabulary.model.VAudioFileItem;
import com.ralvivex.skesl.env.AudioDownloader;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.util.ConnectionMonitor;
import com.ralvivex.skesl.util.L;
import com.ralvivex.skesl.util.SharedPref;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class App extends MultiDexApplication {
    private final String TAG = App.class.getSimpleName();

    public enum TrackerName {
        APP_TRACKER,
    }

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    // Listening
    private static LDownloaderTasks ldownloaders;
    private static PDownloaderTasks pdownloaders;

    // Speaking audio files, grouped by part number
    private static HashMap<Integer, List<String>> sAudioFiles;

    /**
     * Holds the running vocabulary task. vStartDownload assigns it, and onPostExecute and
     * onCancelled clear it. While it refers to a task that is not cancelled, vStartDownload does
     * nothing.
     */
    public VDownloadFileAsync vtaskDownload = null;
    /**
     * Static copy of the application, assigned near the end of onCreate. The lazy getters pass it
     * to new downloader instances, and the speaking task uses it to build local audio paths.
     */
    private static Context context;
    /**
     * Holds the beginner lesson task. Several places replace it: startDownload and
     * startDownloadFrom, and the task's own onPostExecute when it retries. It is cleared on a
     * failure result, or on success when no listener is attached, and isDownloaderRunning reports
     * whether it is set.
     */
    public BDownloadFileAsync bdownloader = null;

    /**
     * Assigned as the first step of onCreate, so it refers to the application instance from that
     * point on.
     */
    public static App singleton;

    public static int guideVideoPlayed;

    /**
     * Creates the instance on first use from the static context. onCreate also assigns a fresh
     * instance, replacing any instance created earlier.
     */
    public static LDownloaderTasks getLDownloaders() {
        if (ldownloaders == null)
            ldownloaders = new LDownloaderTasks(context);

        return ldownloaders;
    }


    /**
     * Same lazy pattern as getLDownloaders, for the player downloader.
     */
    public static PDownloaderTasks getPDownloaders() {
        if (pdownloaders == null)
            pdownloaders = new PDownloaderTasks(context);

        return pdownloaders;
    }

    /**
     * Returns the full width of the default display in physical pixels, not in density-independent
     * units. screenHeight works the same way for the height.
     */
    public static int screenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density  = displayMetrics.density;
        return displayMetrics.widthPixels;
    }

    public static int screenHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density  = displayMetrics.density;
        return displayMetrics.heightPixels;
    }


    /**
     * Key of the boolean that handleUncaughtException sets to true in the "App" preferences before
     * the process is relaunched.
     */
    private static final String KEY_APP_CRASHED = "KEY_APP_CRASHED";

    /**
     * Number of beginner lessons counted as prepared. The starting value of 2 matches the default
     * that loadLessonsPrepared reads from "prepared_count", and startDownload fetches lesson
     * numOfLessonsPrepared + 1.
     */
    public int numOfLessonsPrepared = 2;

    /**
     * Downloads every audio file of the book at the head of downloadSeq. It resumes from the file
     * index saved under "DownloadCount" in the "CurrentDownloadCount" preferences. On success it
     * marks the book offline and drops it from the queue. Progress is a fraction of nvTotalCount,
     * posted as VOfflineEventMessage.
     */
    public class VDownloadFileAsync extends AsyncTask<String, Integer, String> {
        VDownloadFileAsync() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The lock is taken before the network check. Every run therefore pairs this acquire
            // with the release in onPostExecute or onCancelled, including a run that finds no
            // network.
            startDownloadLock(DOWNLOADER_TAG_VOCABULARY);

            Log.e(TAG, "Downloading onPreExecute...");
            // With no network the counters keep their earlier values. doInBackground repeats the
            // check, throws and returns null, so onPostExecute posts code 1004.
            if (!ConnectionMonitor.isNetworkAvailable(getApplicationContext())) {
                Log.e(TAG, "No internet connection");
                return;
            }


            EventBus.getDefault().post(new VOfflineEventMessage(1000));

            // The total comes from the head book's file count. With an empty queue both counters
            // are set to 1, so a progress rate computed later is 1/1 = 1.0 instead of a division
            // by zero.
            if(downloadSeq.size() > 0) {
                int bookId = downloadSeq.get(0);

                nvTotalCount = VAudioFileItem.getBookAudioFilesCount(getApplicationContext(), bookId);
                nvCurrentDownloadCount = 0;
            }
            else {
                nvTotalCount = 1;
                nvCurrentDownloadCount = 1;
            }
            Log.e(TAG, "Downloading onPreExecute...Exit");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Log.e(TAG, "Downloading doInBackground .....");

                if (!ConnectionMonitor.isNetworkAvailable(getApplicationContext())) {
                    Log.e(TAG, "No internet connection");
                    throw new IOException();
                }

                if(downloadSeq.size() > 0) {
                    int bookId = downloadSeq.get(0);

                    // Index of the first file not yet handled in an earlier run. For example, a
                    // saved value of 3 for a book with 10 files makes the loop start at
                    // items.get(3), and the next progress rate is 4 / nvTotalCount.
                    int currentDownloadedCount = getApplicationContext().getSharedPreferences("CurrentDownloadCount", 0).getInt("DownloadCount", 0);

                    Log.e(TAG, "Started " + currentDownloadedCount + "/" + nvTotalCount);

                    ArrayList<VAudioFileItem> items = VAudioFileItem.getBookAudioFiles(getApplicationContext(), bookId);

                    nvCurrentDownloadCount = currentDownloadedCount;
                    // Starting at the saved index depends on getBookAudioFiles returning the files
                    // in the same order on every run. Otherwise the saved count would skip the
                    // wrong files.
                    for (int i = currentDownloadedCount; i < items.size(); ++i) {
                        VAudioFileItem item = items.get(i);
                        Log.e(TAG, "" + bookId);

                        // A file that AudioDownloader already records as downloaded is counted and
                        // the resume index is saved, but no progress is published for it.
                        if(AudioDownloader.isDownloadedWithoutFile(getApplicationContext(), item.getDownloadPath(getApplicationContext()))) {
                            nvCurrentDownloadCount++;
                            Log.e(TAG, "Downloaded " + nvCurrentDownloadCount + "/" + nvTotalCount);

                            SharedPreferences preferences = getApplicationContext().getSharedPreferences("CurrentDownloadCount", 0);
                            SharedPreferences.Editor editor = preferences.edit();

                            editor.putInt("DownloadCount", nvCurrentDownloadCount);
                            editor.apply();
                            editor.commit();

                            continue;
                        }

                        // A single failed file ends the run with null. The saved count still
                        // points at this file, so the next run for the same book retries it first.
                        if (!downloadFile(item.getUrl(), item.getDownloadPath(getApplicationContext()))) {
                            return null;
                        }

                        nvCurrentDownloadCount++;
                        Log.e(TAG, "Downloaded " + nvCurrentDownloadCount + "/" + nvTotalCount);

                        // The count is saved after each file so that a killed process or a cancel
                        // resumes after the last completed file, not from the start of the book.
                        SharedPreferences preferences = getApplicationContext().getSharedPreferences("CurrentDownloadCount", 0);
                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putInt("DownloadCount", nvCurrentDownloadCount);
                        editor.apply();
                        editor.commit();

                        // The value passed is ignored; onProgressUpdate reads the shared counters
                        // instead.
                        publishProgress(nvCurrentDownloadCount);
                    }

                    return "Success";
                }

                // Reached only when the queue is empty, so a run with nothing to do ends as a
                // failure and posts code 1004.
                return null;
            } catch (CancellationException ce) {
                Log.e(TAG, "Downloading cancelled...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // nvCurrentDownloadCount is written on the background thread and read here on the main
            // thread. For example, 12 of 40 files gives 12 / 40 = 0.3.
            float progressRate = (float) nvCurrentDownloadCount / (float) nvTotalCount;

            EventBus.getDefault().post(new VOfflineEventMessage(1002, progressRate));
        }


        /**
         * Uses a 2 s connect timeout, and the body is written directly to the final path. After a
         * complete copy, the byte count is stored in AudioDownloader's record under the file path as key.
         */
        private boolean downloadFile(String sUrl, String filePath) {
            File targetFile = null;

            try {
                URL url = new URL(sUrl);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setConnectTimeout(2000);
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage());
                    throw new IOException();
                }

                // download the file
                targetFile = new File(filePath);
                long total;
                try {
                    // The connection is disconnected in finally, so it is closed whether the copy
                    // finishes, fails or is cancelled.
                    total = copyToFile(this, connection.getInputStream(), targetFile);
                } finally {
                    connection.disconnect();
                }

                // Save the downloaded length
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(AudioDownloader.PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // The byte count is stored under the absolute file path, the key that
                // AudioDownloader's checks use to treat the file as downloaded.
                editor.putLong(filePath, total);
                editor.apply();

                return true;
            } catch (CancellationException ce) {
                Log.e(TAG, "Downloading cancelled...");
            } catch (Exception e) {
                Log.e(TAG, "Downloading cancelled");
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, and not after a cancel. A null result
            // that is not from a cancel posts code 1004; any other result completes the head book.
            stopDownloadLock(DOWNLOADER_TAG_VOCABULARY);

            Log.e(TAG, "Downloading onPostExecute");
            if (result == null) {
                if(!isCancelled()) {
                    EventBus.getDefault().post(new VOfflineEventMessage(1004));
                }
            } else {
                // The completed book is still the head of the queue, because only
                // removeDownloadBook in this branch removes it.
                Integer bookId = downloadSeq.get(0);

                SharedPreferences preferences = getApplicationContext().getSharedPreferences("AudioDownloader", 0);
                SharedPreferences.Editor editor = preferences.edit();

                // The offline flag for the book lives in the "AudioDownloader" preferences. The key
                // is "OfflineMode" plus the book id.
                editor.putInt("OfflineMode" + bookId, 1);
                editor.apply();
                editor.commit();

                SharedPreferences preferences1 = getApplicationContext().getSharedPreferences("CurrentDownloadCount", 0);
                SharedPreferences.Editor editor1 = preferences1.edit();
                // Resets the resume index so that the next book in the queue starts at file 0.
                editor1.putInt("DownloadCount", 0);
                editor1.apply();
                editor1.commit();

                // Drops the completed book and saves the shorter queue. The next book starts only
                // when vStartDownload is called again.
                removeDownloadBook();

                EventBus.getDefault().post(new VOfflineEventMessage(1003, bookId));
            }

            vtaskDownload = null;
        }

        @Override
        protected void onCancelled(String result) {
            // Called instead of onPostExecute after a cancel. It releases the same wake lock and
            // clears the slot, so vStartDownload can create a new task.
            stopDownloadLock(DOWNLOADER_TAG_VOCABULARY);

            vtaskDownload = null;

            EventBus.getDefault().post(new VOfflineEventMessage(1004));
        }

    }

    /**
     * Queue of vocabulary book ids. The head is the book the vocabulary task downloads. It is
     * persisted by saveSeq and rebuilt by loadSeq in onCreate.
     */
    public ArrayList<Integer> downloadSeq = new ArrayList<>();

    /**
     * Created lazily by getTracker.
     */
    private FirebaseAnalytics mFirebaseAnalytics = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before onCreate, so that classes in
        // secondary dex files can load on platforms without native multidex support.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        singleton = this;

        // Prefers the external cache directory and falls back to internal storage when that is
        // missing or unavailable. A "cache" subfolder is used in either case.
        File cacheDir = Build.VERSION.SDK_INT >= 8 ? getExternalCacheDir() : null;
        if (cacheDir == null) {
            cacheDir = getCacheDir();
        }
        cacheDir = new File(cacheDir, "cache");
        Log.v("App", "Cache Install at " + cacheDir);
        // On API 16 and lower, or when the platform class cannot be used, the bundled library
        // cache is installed instead.
        boolean useCandrews = (Build.VERSION.SDK_INT <= 16);
        // try Android HttpResponseCache
        if (!useCandrews) {
            try {
                // Installs the platform cache through reflection with a size of 12 * 1024 * 1024 =
                // 12,582,912 bytes. Any failure, including a missing class or method, switches to
                // the library cache below.
                Class.forName("android.net.http.HttpResponseCache")
                        .getMethod("install", File.class, Long.TYPE)
                        .invoke(null, cacheDir, 12L * 1024 * 1024);
                Log.v("App", "android.net.http.HttpResponseCache installed");
            } catch (Throwable e) {
                Log.v("App", "android.net.http.HttpResponseCache not available. Falling back to Candrews");
                useCandrews = true;
            }
        }
        // try candrews library
        if (useCandrews) {
            try {
                // Same directory and size as the platform attempt. A failure here is only logged,
                // and the app runs without an HTTP cache.
                HttpResponseCache.install(cacheDir, 12L * 1024 * 1024);
                Log.v("App", "com.integralblue.httpresponsecache.HttpResponseCache installed");
            } catch (Throwable e) {
                Log.v("App", "Failed to install HttpResponseCache");
                e.printStackTrace();
            }
        }

        // The cache is installed before super.onCreate, and the download queue is read after it.
        super.onCreate();
        // Restores the vocabulary queue saved by earlier runs, so downloadSeq reflects persisted
        // state before any task uses it.
        loadSeq();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                // Allow everything on the main thread, only logging violations
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().penaltyLog().build();
                StrictMode.setThreadPolicy(policy);
            } catch (Throwable e) {
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // Disables HTTP keep-alive on releases before FROYO.
            System.setProperty("http.keepAlive", "false");
        }

        // append the package name and version to the http user-agent
        String _userAgent = System.getProperty("http.agent");
        // The package name is followed directly by versionName with no separator. If the package
        // lookup fails, only the package name is appended.
        String _newAgentAppend = "com.ralvivex.skesl";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            String version = pInfo.versionName;
            _newAgentAppend += version;
        } catch (Throwable e) {
        }
        // A null agent becomes the package text plus " Android". An agent such as "A (B)" ending
        // in ")" becomes "A (B; " + package text + ")". Any other agent gets " (" + package text +
        // ")" appended.
        if (_userAgent == null)
            _userAgent = _newAgentAppend + " Android";
        else {
            if (_userAgent.endsWith(")")) {
                _userAgent = _userAgent.substring(0, _userAgent.length() - 1) + "; " +
                        _newAgentAppend + ")";
            } else {
                _userAgent = _userAgent + " (" + _newAgentAppend + ")";
            }
        }
        System.setProperty("http.agent", _userAgent);

        // make sure AsyncTask is loaded on the main thread
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        }


        // Starts crash reporting for the application.
        Fabric.with(this, new Crashlytics());

        //Listening
        {
            // Marks beginner lessons 1 and 2 as prepared on every start, matching the default
            // prepared count of 2. BOfflineDownloadFileAsync also keeps these two flags when
            // deleting.
            SharedPref.putBoolean(getApplicationContext(), "prepared_l01", true);
            SharedPref.putBoolean(getApplicationContext(), "prepared_l02", true);
        }

        // The static context and both downloader instances are set last in onCreate, replacing any
        // instances the lazy getters created earlier.
        context = this;
        ldownloaders = new LDownloaderTasks(this);
        pdownloaders = new PDownloaderTasks(this);
    }

    /**
     * One wake lock per downloader tag, created on first use and reused afterwards. It is touched
     * only from onPreExecute, onPostExecute and onCancelled, which all run on the main thread.
     */
    HashMap<String, PowerManager.WakeLock> downloadLocks = new HashMap<>();

    /**
     * Each tag is both the wake lock's name and its key in downloadLocks, so a section's start and
     * stop must use the same constant.
     */
    private static final String DOWNLOADER_TAG_BEGINNER = "DTBeginner";
    private static final String DOWNLOADER_TAG_LISTENING = "DTListening";
    private static final String DOWNLOADER_TAG_SPEAKING = "DTSpeaking";
    private static final String DOWNLOADER_TAG_CONVERSATION = "DTConversation";
    private static final String DOWNLOADER_TAG_VOCABULARY = "DTVocabulary";

    /**
     * Gets or creates the partial wake lock for the tag and acquires it, keeping the CPU running
     * while the screen is off. Failures are printed and swallowed, so a download proceeds without
     * a lock.
     */
    private void startDownloadLock(String lockTag) {
        Log.e(TAG, "Starting download lock " + lockTag);

        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock;

            if (downloadLocks.containsKey(lockTag)) {
                wakeLock = downloadLocks.get(lockTag);
            } else {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockTag);
                downloadLocks.put(lockTag, wakeLock);
            }

            // Android wake locks are reference counted by default. Each acquire needs its own
            // release before the lock is actually let go.
            wakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without action if no lock was ever created for the tag.
     */
    private void stopDownloadLock(String lockTag) {
        Log.e(TAG, "Stopping download lock " + lockTag);

        try {
            if (!downloadLocks.containsKey(lockTag)) {
                return;
            }

            PowerManager.WakeLock wakeLock = downloadLocks.get(lockTag);
            // Releasing a lock that is not held throws a RuntimeException. The catch below prints
            // it, so the callback that called this still finishes its work.
            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void preprocess() {
    }

    /**
     * Synchronized so that concurrent first calls share one FirebaseAnalytics instance.
     */
    public synchronized FirebaseAnalytics getTracker() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }

        return mFirebaseAnalytics;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e(TAG, "Terminstated");
    }


    /**
     * Starts a new vocabulary task only when none exists or the current one was cancelled. It runs
     * on the thread pool executor, so it does not wait behind the other tasks started here.
     */
    public void vStartDownload() {
        if (vtaskDownload == null || vtaskDownload.isCancelled()) {
            vtaskDownload = new App.VDownloadFileAsync();
            vtaskDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Writes the queue length and then each element under its index. For example, [5, 7] is stored
     * as downloadSeqCount = 2, downloadSeq0 = 5 and downloadSeq1 = 7. Entries left over from a
     * longer earlier queue stay behind, but loadSeq reads only downloadSeqCount of them.
     */
    public void saveSeq() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("DownloadSeq", 0);
        SharedPreferences.Editor editor = preferences.edit();

        int size = downloadSeq.size();
        editor.putInt("downloadSeqCount", size);
        editor.apply();
        editor.commit();

        for (int i = 0; i < size; i++) {
            preferences = getApplicationContext().getSharedPreferences("DownloadSeq", 0);
            editor = preferences.edit();

            editor.putInt("downloadSeq" + i, downloadSeq.get(i));
            editor.apply();
            editor.commit();
        }
    }

    /**
     * Rebuilds the queue from downloadSeqCount entries. A missing entry reads as 0, and a missing
     * count gives an empty queue.
     */
    public void loadSeq() {
        downloadSeq = new ArrayList<>();

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("DownloadSeq", 0);
        int size = preferences.getInt("downloadSeqCount", 0);

        downloadSeq.clear();
        for (int i = 0; i < size; i++) {

            preferences = getApplicationContext().getSharedPreferences("DownloadSeq", 0);
            int id = preferences.getInt("downloadSeq" + i, 0);

            downloadSeq.add(id);
        }
    }

    /**
     * Appends to the tail, so a new book waits until every earlier book has been completed.
     */
    public void addDownloadBook(int id) {
        downloadSeq.add(id);
        saveSeq();
    }

    /**
     * Requires a non-empty queue; remove(0) on an empty list throws IndexOutOfBoundsException.
     */
    public void removeDownloadBook() {
        downloadSeq.remove(0);
        saveSeq();
    }

    /**
     * Copies input into file and closes both, also when the copy fails. Cancellation of task is
     * checked once per 4096-byte chunk, so a cancel takes effect between chunks and throws
     * CancellationException. Returns the number of bytes copied.
     */
    private static long copyToFile(AsyncTask<?, ?, ?> task, InputStream input, File file) throws IOException {
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] data = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (task.isCancelled()) {
                        throw new CancellationException();
                    }
                    output.write(data, 0, count);
                    total += count;
                }
                output.flush();
                return total;
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

    /**
     * Records a crash flag, relaunches the app's launch activity and ends the process. The restart
     * comes from a new process with the flag set.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        getSharedPreferences("App", MODE_PRIVATE).edit().putBoolean(KEY_APP_CRASHED, true).apply();
        e.printStackTrace();

        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no calling activity task to join.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The process is killed right after the launch intent is sent. System.exit(0) follows in
        // case control still returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Downloads the files of one beginner lesson and reports through the optional
     * DownloadListener. It returns "SUCCESS", an error message, or null for an exception or
     * cancel. A null result that is not from a cancel starts another task for the same lesson.
     */
    class BDownloadFileAsync extends AsyncTask<String, Integer, String> {
        private DownloadListener listener = null;
        /**
         * Lesson number. It selects the lesson rows in BLessonData and forms the two-digit "lNN"
         * prefix and "prepared_lNN" key.
         */
        private int number;

        public BDownloadFileAsync(int number) {
            this.number = number;
        }

        public void setDownloadListener(DownloadListener listener) {
            this.listener = listener;
        }

        public void removeDownloadListener() {
            this.listener = null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reports a starting state of one file in total and none done, before the lesson's
            // real file count is known.
            if (listener != null) listener.onProgress(1, 0);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Log.e(TAG, "Downloading BLesson" + number + " --- doInBackground...");
                if (!ConnectionMonitor.isNetworkAvailable(getApplicationContext())) {
                    Log.e(TAG, "No internet connection");
                    // No network returns a message rather than null, so onPostExecute sends it to
                    // onFail and does not retry.
                    return "Please check your Internet connection.";
                }

                SQLiteDatabase db = DBHelper.getInstance(getApplicationContext()).getReadableDatabase();
                BLessonData lesson = new BLessonData(number).load(db);
                // For example, lesson 7 gives "l07", lesson 42 gives "l42".
                String prefix = String.format(Locale.US, "l%02d", number);

                for (int i = 0; i < lesson.numOfFiles(); ++i) {

                    BLessonData.Data data = lesson.fileAt(i);
                    boolean downloaded = false;

                    if (data.getPrefix() != null) {
                        // A file whose prefix names another lesson belongs to that lesson. It is
                        // reused without a download when that lesson is flagged prepared and the
                        // file exists on disk. Files with this lesson's own prefix, or with no
                        // prefix, are always downloaded.
                        if (!data.getPrefix().equals(prefix)) {

                            if (true == SharedPref.getBoolean(getApplicationContext(), "prepared_" + data.getPrefix(), false)) {
                                File file = new File(FileProvider.getPath(getApplicationContext(), data.getFileName()));

                                if (file.exists()) {
                                    downloaded = true;
                                    publishProgress(lesson.numOfFiles(), i + 1);
                                }
                            }
                        }
                    }

                    if (!downloaded) {
                        // A failed file ends the run with a message naming the prefix and file
                        // name. For example, "Downloading l07/x.mp3 Failed.", which reaches the
                        // listener's onFail.
                        if (!downloadFile(data.getFileUrl(), FileProvider.getPath(getApplicationContext(), data.getFileName()))) {
                            return "Downloading " + prefix + "/" + data.getFileName() + " Failed.";
                        }
                        publishProgress(lesson.numOfFiles(), i + 1);
                    }
                }
                return "SUCCESS";
            } catch (CancellationException ce) {
                Log.e(TAG, "Downloading BLesson" + number + " cancelled...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.e(TAG, "Downloading BLesson" + number + " --- onPostExecute");

            // The new task is given the same listener and replaces bdownloader. This repeats for
            // every attempt that ends in an exception without a cancel.
            if (result == null) {
                if (!isCancelled()) {
                    Log.e(TAG, "Downloading " + number + " retry...");
                    bdownloader = new BDownloadFileAsync(number);
                    bdownloader.setDownloadListener(listener);
                    if (Build.VERSION.SDK_INT >= 11) {
                        bdownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        bdownloader.execute();
                    }
                }
                return;
            } else if (result.equals("SUCCESS")) {
                if (listener != null) listener.onComplete(number);
                else {
                    BLessonStartActivity.progressing_lesson = -1;
                    bdownloader = null;
                }
                saveSelectedLessonsPrepared(number);
            } else {
                if (listener != null) listener.onFail(result, number);
                bdownloader = null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // progress[0] is the lesson's file count and progress[1] the number of files done,
            // matching the publishProgress(numOfFiles, i + 1) calls.
            if (listener != null) listener.onProgress(progress[0], progress[1]);
        }

        /**
         * Same fetch as the vocabulary task's download but records no byte count, so only file
         * existence and prepared flags show that a file is present.
         */
        private boolean downloadFile(String sUrl, String filePath) {
            File targetFile = null;

            try {
                URL url = new URL(sUrl);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setConnectTimeout(2000);
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage());
                    throw new IOException();
                }

                // download the file
                targetFile = new File(filePath);
                copyToFile(this, connection.getInputStream(), targetFile);

                return true;
            } catch (CancellationException ce) {
                Log.e(TAG, "Downloading " + sUrl + " ---> cancelled...");
                return false;
            } catch (Exception e) {
                Log.e(TAG, "Downloading " + sUrl + " ---> cancelled");
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Picks the next lesson after the saved prepared count. For example, a count of 2 starts
     * lesson 3. Nothing here raises the count; saveLessonsPrepared stores it when the field is
     * changed elsewhere.
     */
    public void startDownload() {
        preprocess();

        loadLessonsPrepared();

        // 90 is the last count for which nothing more is downloaded.
        if (numOfLessonsPrepared == 90)
            return;

        if (bdownloader == null || bdownloader.isCancelled()) {
            // Runs only when no task exists or the current one was cancelled, so a call while a
            // download is active is ignored.
            bdownloader = new BDownloadFileAsync(numOfLessonsPrepared + 1);
            if (Build.VERSION.SDK_INT >= 11) {
                bdownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                bdownloader.execute();
            }
        }
    }

    /**
     * Starts lesson number at once, whatever the prepared count. A running task is cancelled with
     * interruption first, and its retry logic stays inactive because isCancelled is true.
     */
    public void startDownloadFrom(int number) {
        preprocess();

        if (isDownloaderRunning()) {
            stopProgress();
        }

        loadLessonsPrepared();

        bdownloader = new BDownloadFileAsync(number);
        if (Build.VERSION.SDK_INT >= 11) {
            bdownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            bdownloader.execute();
        }
    }

    /**
     * Requires bdownloader to be set; calling it with no task throws NullPointerException.
     * cancel(true) also interrupts the worker thread, and copyToFile sees the cancel at its next
     * chunk.
     */
    public void stopProgress() {
        bdownloader.cancel(true);
    }

    /**
     * Reads "prepared_count", or 2 when it has never been saved.
     */
    public void loadLessonsPrepared() {
        numOfLessonsPrepared = SharedPref.getInt(getApplicationContext(), "prepared_count", 2);
    }

    /**
     * Stores the count and flags the lesson equal to the count, for example count 5 sets
     * "prepared_l05".
     */
    public void saveLessonsPrepared() {
        SharedPref.putInt(getApplicationContext(), "prepared_count", numOfLessonsPrepared);
        SharedPref.putBoolean(getApplicationContext(), String.format(Locale.US, "prepared_l%02d", numOfLessonsPrepared), true);
    }

    /**
     * Sets only the per-lesson flag, so "prepared_count" is unchanged by a completed download.
     */
    public void saveSelectedLessonsPrepared(int num) {
        SharedPref.putBoolean(getApplicationContext(), String.format(Locale.US, "prepared_l%02d", num), true);

    }

    /**
     * Reads the flag saved by saveLessonsPrepared, saveSelectedLessonsPrepared or the offline
     * beginner task; false when never set.
     */
    public boolean wasLessonPrepared(int num) {
        return SharedPref.getBoolean(getApplicationContext(), String.format(Locale.US, "prepared_l%02d", num), false);
    }

    /**
     * True whenever the slot is set. That includes after a success with a listener attached, since
     * that path does not clear it.
     */
    public boolean isDownloaderRunning() {
        return bdownloader != null;
    }


    /**
     * Has no effect when no task exists. A listener set here is also handed to any retry task.
     */
    public void setDownloadListener(DownloadListener listener) {
        if (bdownloader != null) bdownloader.setDownloadListener(listener);
    }

    /**
     * Callbacks from BDownloadFileAsync on the main thread: onComplete(lesson) after success,
     * onFail(message, lesson) after an error message, and onProgress(total files, files done).
     */
    public interface DownloadListener {
        public void onComplete(int number);

        public void onFail(String err, int number);

        public void onProgress(int lessonTotal, int count);
    }

    /**
     * Downloads three audio files, channel A, channel B and both, for every conversation lesson in
     * order. It skips files AudioDownloader already records. On success it sets "offline" to 1 in
     * the "COfflineModeFragment" preferences.
     */
    public class COfflineDownloadFileAsync extends AsyncTask<String, Integer, String> {
        private static final String OFFLINE_MODE = "offline";

        COfflineDownloadFileAsync() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            L.e(TAG, "Downloading onPreExecute...");
            // With no network it posts code 1001 and returns before the wake lock is taken.
            // doInBackground then throws, and onPostExecute posts 1001 again.
            if (!ConnectionMonitor.isNetworkAvailable(getApplicationContext())) {
                L.e(TAG, "No internet connection");
                EventBus.getDefault().post(new COfflineEventMessage(1001));
                return;
            }

            EventBus.getDefault().post(new COfflineEventMessage(1000));

            // Three files per lesson. For example, 40 lessons give a total of 120 files.
            ncTotalCount = DBHelper.getInstance(getApplicationContext()).getAllLessonsCount() * 3;
            ncCurrentDownloadCount = 0;

            startDownloadLock(DOWNLOADER_TAG_CONVERSATION);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (!ConnectionMonitor.isNetworkAvailable(getApplicationContext())) {
                    L.e(TAG, "No internet connection");
                    throw new IOException();
                }

                List<CLessonDataObject> lessons = CLessonManager.getAllLessons(getApplicationContext());

                for (CLessonDataObject lesson : lessons) {
                    // Any failed file ends the whole run with null. Files downloaded earlier are
                    // skipped on the next run through the isDownloaded check in downloadFile.
                    if (!downloadFile(lesson.getUrlChannelA(), lesson.getDownloadPath_A(App.this.getApplicationContext())))
                        return null;

                    ncCurrentDownloadCount++;
                    publishProgress(ncCurrentDownloadCount);

                    if (!downloadFile(lesson.getUrlChannelB(), lesson.getDownloadPath_B(App.this.getApplicationContext())))
                        return null;

                    ncCurrentDownloadCount++;
                    publishProgress(ncCurrentDownloadCount);

                    if (!downloadFile(lesson.getUrlChannelAll(), lesson.getDownloadPath_All(App.this.getApplicationContext())))
                        return null;

                    ncCurrentDownloadCount++;
                    publishProgress(ncCurrentDownloadCount);
                }

                return "Success";

            } catch (CancellationException ce) {
                L.e(TAG, "Downloading cancelled...");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // For example, after the first lesson with 40 lessons, 3 / 120 = 0.025.
            float rate = (float) ncCurrentDownloadCount / (float) ncTotalCount;
            EventBus.getDefault().post(new COfflineEventMessage(1002, rate));
        }

        /**
         * Returns true without any network access when the path is already recorded as downloaded.
         * Otherwise it fetches the URL and copies the body to filePath.
         */
        private boolean downloadFile(String sUrl, String filePath) {

            try {
                if (AudioDownloader.isDownloaded(getApplicationContext(), filePath))
                    return true;

                URL url = new URL(sUrl);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setConnectTimeout(2000);
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    L.d(TAG, "Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage());
                    throw new IOException();
                }

                // download the file
                File targetFile = new File(filePath);
                long total = copyToFile(this, connection.getInputStream(), targetFile);

                // Save the downloaded length
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("BookmarkManager", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong(filePath, total);
                editor.apply();

                return true;
            } catch (CancellationException ce) {
                L.e(TAG, "Downloading cancelled...");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(String result) {
            stopDownloadLock(DOWNLOADER_TAG_CONVERSATION);

            // The slot is cleared before the event is posted, so a subscriber reacting to it can
            // call cstartDownload again. cstartDownload checks only for null, so clearing here and
            // in onCancelled is the only way a new run can start.
            ctaskOfflineDownload = null;

            if (result == null) {
                if (!isCancelled()) {
                    L.e(TAG, "Downloading retry");
                    EventBus.getDefault().post(new COfflineEventMessage(1001));
                }
            } else {
                // Saved only on success; a failed or cancelled run leaves the previous value.
                getApplicationContext().getSharedPreferences("COfflineModeFragment", 0).edit().putInt(OFFLINE_MODE, 1).apply();

                EventBus.getDefault().post(new COfflineEventMessage(1003));
            }
        }

        @Override
        protected void onCancelled(String result) {
            stopDownloadLock(DOWNLOADER_TAG_CONVERSATION);

            ctaskOfflineDownload = null;

            EventBus.getDefault().post(new COfflineEventMessage(1004));
        }

    }

    /**
     * Holds the running conversation task, assigned by cstartDownload and cleared by the task's
     * callbacks.
     */
    public COfflineDownloadFileAsync ctaskOfflineDownload = null;

    public void cstartDownload() {
        if (ctaskOfflineDownload == null) {
            ctaskOfflineDownload = new COfflineDownloadFileAsync();
            ctaskOfflineDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public int nTotalCount = 0;
    public int nCurrentDownloadCount = 0;

    /**
     * Vocabulary counters: the total is set in onPreExecute and the current count in
     * doInBackground. Both are read in onProgressUpdate.
     */
    public int nvTotalCount = 0;
    public int nvCurrentDownloadCount = 0;

    /**
     * Conversation counters with the same roles, where the total is three times the lesson count.
     */
    public int ncTotalCount = 0;
    public int ncCurrentDownloadCount = 0;

    /**
     * Downloads or deletes the files of one block of ten beginner lessons. The direction is chosen
     * by isDownload. Progress and results go out as BOfflineEventMessage codes, and the block's
     * state is stored as "OfflineMode" plus the section in the "BAudioDownloader" preferences.
     */
    public class BOfflineDownloadFileAsync extends AsyncTask<String, Float, Boolean> {
        private static final String TAG = "BOfflineDownload";

        private boolean isDownload = true;
        /**
         * Block index. Section n covers lessons 10n + 1 to 10n + 10.
         */
        private int section = -1;

        public BOfflineDownloadFileAsync(boolean isDownload, int section) {
            this.isDownload = isDownload;
            this.section = section;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Taken for both downloading and deleting, and released in onPostExecute or
            // onCancelled.
            startDownloadLock(DOWNLOADER_TAG_BEGINNER);

            if (isDownload) {
                // Only downloading checks the network. Deleting posts code 1005 and proceeds.
                if (!ConnectionMonitor.isNetworkAvailable(getApplicationContext())) {
                    Log.e(TAG, "No internet connection");
                    EventBus.getDefault().post(new BOfflineEventMessage(1001));

                    btaskOfflineDownload = null;
                    return;
                }

                EventBus.getDefault().post(new BOfflineEventMessage(1000));
            } else {
                EventBus.getDefault().post(new BOfflineEventMessage(1005));
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);

            if (isDownload) {
                EventBus.getDefault().post(new BOfflineEventMessage(1002, values[0]));
            } else {
                EventBus.getDefault().post(new BOfflineEventMessage(1006, values[0]));
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            stopDownloadLock(DOWNLOADER_TAG_BEGINNER);

            // A delete always ends here with OfflineMode false, because delete mode returns true
            // from doInBackground. A failed download posts code 1001 and leaves the stored flag
            // unchanged.
            if (isDownload) {
                if (aBoolean) {
                    SharedPreferences sharedPref = getSharedPreferences("BAudioDownloader", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("OfflineMode" + section, true);
                    editor.apply();

                    EventBus.getDefault().post(new BOfflineEventMessage(1003, Integer.valueOf(section)));
                } else {
                    EventBus.getDefault().post(new BOfflineEventMessage(1001));
                }
            } else {
                SharedPreferences sharedPref = getSharedPreferences("BAudioDownloader", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("OfflineMode" + section, false);
                editor.apply();

                EventBus.getDefault().post(new BOfflineEventMessage(1007, Integer.valueOf(section)));
            }

            btaskOfflineDownload = null;
        }

        /**
         * AsyncTask's onCancelled(Result) calls this no-argument version, so it runs after a
         * cancel instead of onPostExecute.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            stopDownloadLock(DOWNLOADER_TAG_BEGINNER);

            if (isDownload) {
                EventBus.getDefault().post(new BOfflineEventMessage(1004));
            } else {
                EventBus.getDefault().post(new BOfflineEventMessage(1007, Integer.valueOf(section)));
            }

            btaskOfflineDownload = null;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ArrayList<BLessonData.Data> total = new ArrayList<>();

            SQLiteDatabase db = DBHelper.getInstance(getApplicationContext()).getReadableDatabase();
            // For example, section 0 covers lessons 1 to 10 and section 2 covers lessons 21 to 30.
            int startIndex = (section * 10) + 1;
            int endIndex = startIndex + 9;

            // A first pass only counts the block's files so that progress can be computed as a
            // fraction. Each lesson is loaded again in the second pass.
            for (int i = startIndex; i <= endIndex; ++i) {
                BLessonData lesson = new BLessonData(i).load(db);
                for (int j = 0; j < lesson.numOfFiles(); ++j) {
                    total.add(lesson.fileAt(j));
                }
            }

            int count = total.size();
            Log.i(TAG, "total file count = " + count);

            int progress = 0;
            // Second pass over the same lessons, downloading missing files or deleting existing
            // ones.
            for (int i = startIndex; i <= endIndex; ++i) {
                BLessonData lesson = new BLessonData(i).load(db);
                for (int j = 0; j < lesson.numOfFiles(); ++j) {
                    BLessonData.Data data = lesson.fileAt(j);
                    // Computed before progress is incremented, so with 50 files the first report
                    // is 0 / 50 = 0.0 and the last is 49 / 50 = 0.98.
                    float percent = (float) progress / (float) count;
                    File file = new File(FileProvider.getPath(App.this.getApplicationContext(), data.getFileName()));
                    if (isDownload) {
                        // Only the file's existence is checked. A file left behind by an
                        // interrupted copy counts as present on the next run.
                        if (!file.exists()) {
                            if (downloadFile(data.getFileUrl(),
                                    FileProvider.getPath(App.this.getApplicationContext(),
                                            data.getFileName()))) {
                                Log.i(TAG, "download success " + data.getFileName());
                                publishProgress(percent);
                            } else {
                                Log.i(TAG, "download faild " + data.getFileName() + "\n" +
                                        " and exiting");
                                return false;
                            }
                        } else {
                            Log.i(TAG, "file exist, ignoring " + data.getFileName());
                            publishProgress(percent);
                        }
                    } else {
                        // Delete failures are ignored, and progress is reported for every file,
                        // whether it existed or not.
                        if (file.exists()) {
                            try {
                                file.delete();
                            } catch (Exception e) {
                            }
                        }
                        publishProgress(percent);
                    }
                    ++progress;
                }
                // deleting un-marks the lesson (1 and 2 live in the assets) so it is fetched again
                SharedPref.putBoolean(getApplicationContext(), String.format(Locale.US, "prepared_l%02d", i), isDownload || i <= 2);
            }

            // Reached only when every file was handled. A download failure returns false earlier,
            // so the lesson being worked on is not flagged, while lessons finished before it keep
            // their flags.
            return true;
        }

        /**
         * Same fetch and copy as the other downloaders here, without recording a byte count.
         */
        private boolean downloadFile(String sUrl, String filePath) {
            File targetFile = null;

            try {
                URL url = new URL(sUrl);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setConnectTimeout(2000);
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage());
                    throw new IOException();
                }

                targetFile = new File(filePath);
                copyToFile(this, connection.getInputStream(), targetFile);

                return true;
            } catch (CancellationException ce) {
                Log.e(TAG, "Downloading " + sUrl + " ---> cancelled...");
            } catch (Exception e) {
                Log.e(TAG, "Downloading " + sUrl + " ---> cancelled");
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * One slot serves both download and delete. While either runs, the other request is ignored,
     * not queued.
     */
    public BOfflineDownloadFileAsync btaskOfflineDownload = null;

    /**
     * Ignored while a beginner offline task of either kind is running.
     */
    public void bstartDownload(int section) {
        if (btaskOfflineDownload == null) {
            btaskOfflineDownload = new BOfflineDownloadFileAsync(true, section);
            btaskOfflineDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Same slot check as bstartDownload, with isDownload false.
     */
    public void bDeleteOfflineData(int section) {
        if (btaskOfflineDownload == null) {
            btaskOfflineDownload = new BOfflineDownloadFileAsync(false, section);
            btaskOfflineDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Downloads or deletes the audio of all listening lessons from the six lesson sets in a single
     * run. Success or deletion sets "offline" to 1 or 0 in the "LOfflineModeFragment" preferences.
     */
    public class LOfflineDownloadFileAsync extends AsyncTask<Void, Float, Boolean> {
        private String TAG = LOfflineDownloadFileAsync.class.getSimpleName();

        private static final String URL_PREFIX = "http://downloads.example/apps/listening/audio/";

        private boolean isDownload = true;

        public LOfflineDownloadFileAsync(boolean isDownload) {
            this.isDownload = isDownload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Held for both directions and released in onPostExecute or onCancelled.
            startDownloadLock(DOWNLOADER_TAG_LISTENING);

            if (isDownload) {
                if (!ConnectionMonitor.isNetworkAvailable(getApplicationContext())) {
                    Log.e(TAG, "No internet connection");
                    EventBus.getDefault().post(new LOfflineEventMessage(1001));

                    ltaskOfflineDownload = null;
                    return;
                }

                EventBus.getDefault().post(new LOfflineEventMessage(1000));
            } else {
                EventBus.getDefault().post(new LOfflineEventMessage(1005));
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);

            if (isDownload) {
                EventBus.getDefault().post(new LOfflineEventMessage(1002, values[0]));
            } else {
                EventBus.getDefault().post(new LOfflineEventMessage(1006, values[0]));
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            stopDownloadLock(DOWNLOADER_TAG_LISTENING);

            // A failed download posts code 1001 and leaves the stored offline value as it was.
            if (isDownload) {
                if (aBoolean) {
                    getSharedPreferences("LOfflineModeFragment", 0).edit().putInt("offline", 1).apply();

                    EventBus.getDefault().post(new LOfflineEventMessage(1003));
                } else {
                    EventBus.getDefault().post(new LOfflineEventMessage(1001));
                }
            } else {
                // Deletion always stores 0, since doInBackground returns true in delete mode.
                getSharedPreferences("LOfflineModeFragment", 0).edit().putInt("offline", 0).apply();

                EventBus.getDefault().post(new LOfflineEventMessage(1007));
            }

            ltaskOfflineDownload = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            stopDownloadLock(DOWNLOADER_TAG_LISTENING);

            if (isDownload) {
                EventBus.getDefault().post(new LOfflineEventMessage(1004));
            } else {
                EventBus.getDefault().post(new LOfflineEventMessage(1007));
            }

            ltaskOfflineDownload = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Lessons from all six sets are collected first, so the count covers the whole run.
            SQLiteDatabase db = DBHelper.getInstance(App.this).getReadableDatabase();

            ArrayList<Lesson> total = new ArrayList<>();
            total.addAll(Lesson1.load(App.this, db));
            total.addAll(Lesson2.load(App.this, db));
            total.addAll(Lesson3.load(App.this, db));
            total.addAll(Lesson4.load(App.this, db));
            total.addAll(Lesson5.load(App.this, db));
            total.addAll(Lesson6.load(App.this, db));

            int count = total.size();
            Log.i(TAG, "total count = " + count);

            int progress = 0;
            for (Lesson data : total) {
                // Uses progress + 1, so with 200 lessons the first report is 1 / 200 = 0.005 and
                // the last is 1.0.
                float percent = (float) (progress + 1) / (float) count;
                if (isDownload) {
                    // Presence is judged by AudioFileProvider. The file path comes from the same
                    // provider, and the URL is the fixed prefix plus the audio name.
                    if (!AudioFileProvider.exists(App.this, data.getAudio())) {
                        File file = AudioFileProvider.getFile(App.this, data.getAudio());
                        if (downloadFile(URL_PREFIX + data.getAudio(), file.getAbsolutePath())) {
                            Log.i(TAG, "download completed " + data.getAudio());
                            publishProgress(percent);
                        } else {
                            Log.i(TAG, "download failed " + data.getAudio());
                            return false;
                        }
                    } else {
                        Log.i(TAG, "existing, ignoring " + data.getAudio());
                        publishProgress(percent);
                    }
                } else {
                    // Delete errors are swallowed, and progress is reported for each lesson.
                    if (AudioFileProvider.exists(App.this, data.getAudio())) {
                        try {
                            AudioFileProvider.deleteFile(App.this, data.getAudio());
                        } catch (Exception e) {
                        }
                    }
                    publishProgress(percent);
                }
                ++progress;
            }

            return true;
        }

        /**
         * Returns true only after the whole body was copied to path; cancels and errors return
         * false.
         */
        private boolean downloadFile(String url, String path) {
            boolean result = false;
            File file = null;

            try {
                URL link = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) link.openConnection();
                connection.setConnectTimeout(2000);
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage());
                    throw new IOException();
                }

                file = new File(path);
                copyToFile(this, connection.getInputStream(), file);

                result = true;
            } catch (CancellationException ce) {
                Log.e(TAG, "Downloading " + url + " ---> cancelled...");
            } catch (Exception e) {
                Log.e(TAG, "Downloading " + url + " ---> cancelled");
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Holds the running listening task, assigned by lstartDownload or lDeleteOfflineData and
     * cleared by its callbacks.
     */
    public LOfflineDownloadFileAsync ltaskOfflineDownload = null;

    /**
     * Ignored while a listening task of either kind is running.
     */
    public void lstartDownload() {
        if (ltaskOfflineDownload == null) {
            ltaskOfflineDownload = new LOfflineDownloadFileAsync(true);
            ltaskOfflineDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Same slot check as lstartDownload, with isDownload false.
     */
    public void lDeleteOfflineData() {
        if (ltaskOfflineDownload == null) {
            ltaskOfflineDownload = new LOfflineDownloadFileAsync(false);
            ltaskOfflineDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Downloads or deletes the speaking audio for one part number. The file list is collected from
     * the lesson HTML in the database and cached in sAudioFiles. Each file is retried up to three
     * times. Completion is stored as "OfflineMode" plus the part in the "SAudioDownloader"
     * preferences.
     */
    public class SOfflineDownloadFileAsync extends AsyncTask<Void, Float, Boolean> {
        private String TAG = SOfflineDownloadFileAsync.class.getSimpleName();

        private static final String URL_PREFIX = "http://downloads.example/apps/speaking/audio/";

        private boolean isDownload = true;
        /**
         * Key into sAudioFiles. It must be one of the parts 0 to 9 built in doInBackground.
         */
        private int partNo = -1;

        public SOfflineDownloadFileAsync(boolean isDownload, int partNo) {
            this.isDownload = isDownload;
            this.partNo = partNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            startDownloadLock(DOWNLOADER_TAG_SPEAKING);

            if (isDownload) {
                if (!ConnectionMonitor.isNetworkAvailable(getApplicationContext())) {
                    Log.e(TAG, "No internet connection");
                    EventBus.getDefault().post(new SOfflineEventMessage(1001));

                    staskOfflineDownload = null;
                    return;
                }

                EventBus.getDefault().post(new SOfflineEventMessage(1000));
            } else {
                EventBus.getDefault().post(new SOfflineEventMessage(1005));
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            stopDownloadLock(DOWNLOADER_TAG_SPEAKING);

            if (isDownload) {
                if (aBoolean) {
                    getSharedPreferences("SAudioDownloader", Context.MODE_PRIVATE).edit().putBoolean("OfflineMode" + partNo, true).apply();

                    EventBus.getDefault().post(new SOfflineEventMessage(1003, Integer.valueOf(partNo)));
                } else {
                    EventBus.getDefault().post(new SOfflineEventMessage(1001));
                }
            } else {
                getSharedPreferences("SAudioDownloader", Context.MODE_PRIVATE).edit().putBoolean("OfflineMode" + partNo, false).apply();

                EventBus.getDefault().post(new SOfflineEventMessage(1007));
            }

            staskOfflineDownload = null;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);

            if (isDownload) {
                EventBus.getDefault().post(new SOfflineEventMessage(1002, values[0]));
            } else {
                EventBus.getDefault().post(new SOfflineEventMessage(1006, values[0]));
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            stopDownloadLock(DOWNLOADER_TAG_SPEAKING);

            if (isDownload) {
                EventBus.getDefault().post(new SOfflineEventMessage(1004));
            } else {
                EventBus.getDefault().post(new SOfflineEventMessage(1007));
            }

            staskOfflineDownload = null;
        }

        /**
         * Captures the text between the quotes of each SetURL(' call. For example,
         * "SetURL('a/b/x.mp3'" yields "a/b/x.mp3".
         */
        private static final String REGEX = "SetURL\\('([^']*)'";

        @Override
        protected Boolean doInBackground(Void... params) {
            // The list is built once per process and then reused by later runs, downloads and
            // deletes alike, until the process ends.
            if (sAudioFiles == null) {
                HashMap<Integer, List<String>> _sAudioFiles = new HashMap<>();
                List<String> group_01 = new ArrayList<>();
                List<String> group_02_part_01 = new ArrayList<>();
                List<String> group_02_part_02 = new ArrayList<>();
                List<String> group_02_part_03 = new ArrayList<>();
                List<String> group_03 = new ArrayList<>();
                List<String> group_04 = new ArrayList<>();
                List<String> group_05 = new ArrayList<>();
                List<String> group_06 = new ArrayList<>();
                List<String> group_07 = new ArrayList<>();
                List<String> group_08 = new ArrayList<>();

                final SQLiteDatabase db = DBHelper.getInstance(App.this).getWritableDatabase();
                List<SPackageGroup> packageGroups = SPackageGroup.loadList(db);
                for (SPackageGroup packageGroup : packageGroups) {
                    List<SSubPackage> subPackages = SSubPackage.loadList(db, packageGroup.packageGroupId);
                    for (SSubPackage subPackage : subPackages) {
                        List<SLessonSummary> summaries = SLessonSummary.loadList(db, subPackage.packageGroupId, subPackage.subPackageId);
                        for (SLessonSummary summary : summaries) {
                            SLesson lesson = SLesson.load(db, summary.lessonId);

                            // pick the part list by package group and sub package
                            List<String> files;
                            // Maps package groups to parts. Group 1 goes to part 0. Group 2 is
                            // split by sub package: 1 to 4 to part 1, 5 to 8 to part 2, any other
                            // to part 3. Groups 3 to 7 go to parts 4 to 8, and any other id to
                            // part 9.
                            if (subPackage.packageGroupId == 1) {
                                files = group_01;
                            } else if (subPackage.packageGroupId == 2) {
                                if (subPackage.subPackageId >= 1 && subPackage.subPackageId <= 4) {
                                    files = group_02_part_01;
                                } else if (subPackage.subPackageId >= 5 && subPackage.subPackageId <= 8) {
                                    files = group_02_part_02;
                                } else {
                                    files = group_02_part_03;
                                }
                            } else if (subPackage.packageGroupId == 3) {
                                files = group_03;
                            } else if (subPackage.packageGroupId == 4) {
                                files = group_04;
                            } else if (subPackage.packageGroupId == 5) {
                                files = group_05;
                            } else if (subPackage.packageGroupId == 6) {
                                files = group_06;
                            } else if (subPackage.packageGroupId == 7) {
                                files = group_07;
                            } else {
                                files = group_08;
                            }

                            // Every SetURL argument in the lesson HTML is added in order, so the
                            // same path can appear more than once in a part.
                            Matcher matcher = Pattern.compile(REGEX).matcher(lesson.contentHtml);
                            while (matcher.find()) {
                                files.add(matcher.group(1));
                            }
                        }
                    }
                }

                // Fixed keys 0 to 9 follow the mapping order above. An empty group still gets an
                // empty list, so every part in that range resolves.
                _sAudioFiles.put(0, group_01);
                _sAudioFiles.put(1, group_02_part_01);
                _sAudioFiles.put(2, group_02_part_02);
                _sAudioFiles.put(3, group_02_part_03);
                _sAudioFiles.put(4, group_03);
                _sAudioFiles.put(5, group_04);
                _sAudioFiles.put(6, group_05);
                _sAudioFiles.put(7, group_06);
                _sAudioFiles.put(8, group_07);
                _sAudioFiles.put(9, group_08);
                sAudioFiles = _sAudioFiles;

                for (int i = 0; i < _sAudioFiles.keySet().size(); i++) {
                    Log.i(TAG, "part " + i + ", count = " + _sAudioFiles.get(i).size());
                }
            }

            // A partNo outside 0 to 9 gets null here and throws NullPointerException, which ends
            // the task with an error.
            int count = sAudioFiles.get(partNo).size();
            Log.i(TAG, "total count = " + count);

            int progress = 0;
            for (int i = 0; i < count; i++) {
                String audioPath = sAudioFiles.get(partNo).get(i);
                // Only the text after the last "/" is kept. For example, "a/b/x.mp3" is stored as
                // "x.mp3" in the audio download directory, while the URL still uses the full path.
                String audioFileName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
                String fullPath = GlobalConstants.getAudioDownloadDir(context) + "/" + audioFileName;
                progress++;
                // Incremented before use, so with 20 files the reports run from 1 / 20 = 0.05 to
                // 20 / 20 = 1.0.
                float percent = (float) (progress) / (float) count;
                if (isDownload) {
                    boolean downloaded = false;
                    if (AudioDownloader.isDownloaded(App.this, fullPath)) {
                        Log.i(TAG, "ignore existing " + fullPath);
                        publishProgress(percent);
                    } else {
                        int retryCount = 0;
                        // Up to three attempts with a one-second sleep after each failure. Three
                        // failures, about three seconds of waiting, end the run with false.
                        while (retryCount < 3) {
                            if (downloadFile(URL_PREFIX + audioPath, fullPath)) {
                                downloaded = true;
                                break;
                            } else {
                                retryCount++;
                                Log.e(TAG, "retrying ... " + retryCount);
                            }

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (downloaded) {
                            Log.i(TAG, "downloaded " + fullPath);
                            publishProgress(percent);
                        } else {
                            Log.i(TAG, "failed to download " + fullPath);
                            return false;
                        }
                    }
                } else {
                    // The recorded length is reset to 0 before the file is removed.
                    if (AudioDownloader.isDownloaded(context, fullPath)) {
                        try {
                            AudioDownloader.putDownloaded(App.this, fullPath, 0L);
                            File file = new File(fullPath);
                            file.delete();
                        } catch (Exception e) {
                        }
                    }
                    publishProgress(percent);
                }
            }

            return true;
        }

        /**
         * Records the copied byte count through AudioDownloader.putDownloaded, the record checked
         * before each download.
         */
        private boolean downloadFile(String url, String path) {
            boolean result = false;
            File file = null;

            try {
                URL link = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) link.openConnection();
                // Waits up to 4 seconds to connect, twice the timeout of the other downloaders.
                connection.setConnectTimeout(4000);
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage());
                    throw new IOException();
                }

                file = new File(path);
                long total = copyToFile(this, connection.getInputStream(), file);

                AudioDownloader.putDownloaded(App.this, path, total);

                result = true;
            } catch (CancellationException ce) {
                Log.e(TAG, "Downloading " + url + " ---> cancelled...");
            } catch (IllegalStateException e) {
                Log.e(TAG, "Illegal state, ignore this error");
                result = true;
            } catch (Exception e) {
                Log.e(TAG, "Downloading " + url + " ---> cancelled");
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Holds the running speaking task, assigned by sstartDownload or sDeleteOfflineData and
     * cleared by its callbacks.
     */
    public SOfflineDownloadFileAsync staskOfflineDownload = null;

    /**
     * Ignored while a speaking task of either kind is running, even one for a different part.
     */
    public void sstartDownload(int partNo) {
        if (staskOfflineDownload == null) {
            staskOfflineDownload = new SOfflineDownloadFileAsync(true, partNo);
            staskOfflineDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Same slot check as sstartDownload, with isDownload false and the given part.
     */
    public void sDeleteOfflineData(int partNo) {
        if (staskOfflineDownload == null) {
            staskOfflineDownload = new SOfflineDownloadFileAsync(false, partNo);
            staskOfflineDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
