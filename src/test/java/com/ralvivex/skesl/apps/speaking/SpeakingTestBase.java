/*
 * Shared helpers for the speaking tests. Every test gets MediaPlayer media that prepares under
 * Robolectric and a content database that is reset after it runs. The helpers start activities,
 * read views, confirm dialogs and poll the main looper until background work shows its result.
 */
package com.ralvivex.skesl.apps.speaking;

import com.ralvivex.skesl.ContentTest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.skesl.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the speaking tests: a fresh content DB and the content server stand-in. */
public abstract class SpeakingTestBase extends ContentTest {

    @Before
    public void setUp() {
        // Every data source is reported as 1000 ms long with no preparation delay, so players
        // created by the activities can prepare without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() throws Exception {
        // resetContentDatabase from ContentTest runs after every test, since tests such as
        // emptyListsShowTheirMessage write to the database.
        resetContentDatabase();
    }

    void serve(String hostPath) throws Exception {
        serve(hostPath, 4);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds of wall-clock time. fail throws, so a condition that never
        // holds ends the loop with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // While the main looper is idle the thread sleeps 20 ms so download threads can progress;
        // otherwise one queued task runs and the condition is checked again.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // one task at a time, so that a task re-posting itself cannot hang the test
            if (main.isIdle()) Thread.sleep(20);
            else main.runOneTask();
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int image(View view) {
        // Returns the resource id the drawable was built from, so tests can compare icons against
        // R.drawable constants.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Casts the newest dialog to the support AlertDialog and clicks its positive button. It does
     * not run the looper afterwards, so callers wait with waitFor.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The intent passed in is changed in place to target cls. setup drives the activity
        // through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    static ListView loadedList(Activity a) throws Exception {
        final ListView list = (ListView) a.findViewById(R.id.listview);
        // The list counts as loaded once it turns visible, and tests read its adapter only after
        // that.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }
}
