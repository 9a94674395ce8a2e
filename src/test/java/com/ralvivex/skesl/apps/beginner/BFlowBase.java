/*
 * Shared base for the beginner flow tests, adding helpers on top of ContentTest. The helpers load
 * lessons from the content database, put a lesson's files on the server and start activities. They
 * also cut the network, poll background work through the main looper and answer alert dialogs.
 */
package com.ralvivex.skesl.apps.beginner;

import com.ralvivex.skesl.ContentTest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ralvivex.skesl.apps.beginner.env.FileProvider;
import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.apps.beginner.model.BLessonData;
import com.ralvivex.skesl.env.DBHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the beginner flow tests: fresh content DB, content server, fake audio. */
public abstract class BFlowBase extends ContentTest {

    @Before
    public void setUpBase() {
        // Each MediaPlayer data source is reported as 100 ms long with no preparation delay, so
        // players can prepare without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    protected SQLiteDatabase db() {
        return DBHelper.getInstance(ctx).getReadableDatabase();
    }

    protected BLesson lesson(int number) {
        // Lessons are grouped ten per level. For example, lesson 13 loads level (12 / 10) + 1 = 2
        // and takes index 12 % 10 = 2, the third lesson there.
        return BLesson.load(ctx, db(), (number - 1) / 10 + 1).get((number - 1) % 10);
    }

    /** Puts every file the downloader asks for lessons from..to on the content server. */
    protected void serveLessons(int from, int to) throws Exception {
        for (int n = from; n <= to; n++) {
            BLessonData data = new BLessonData(n).load(db());
            for (int i = 0; i < data.numOfFiles(); i++) {
                URL url = new URL(data.fileAt(i).getFileUrl());
                serve(url.getHost() + url.getPath(), 64);
            }
        }
    }

    protected boolean downloaded(String fileName) {
        return new File(FileProvider.getPath(ctx, fileName)).exists();
    }

    protected void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionMonitor.isNetworkAvailable returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 500 rounds of draining the main looper and then sleeping 20 ms, about ten
        // seconds, so results posted from background threads are handled between checks.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    protected static AlertDialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is not an AlertDialog.
        return d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    protected static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling runs whatever the click handler posted to the main looper before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static final int YES = DialogInterface.BUTTON_POSITIVE;
    protected static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
