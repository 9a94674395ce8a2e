/*
 * Resets the player's static state before every test and offers helpers to put audio files on the
 * server or on disk, run the main looper, build the service or main activity, and read or confirm
 * the latest dialog. setUp assigns the service state, current download album, dialog context and
 * shuffle and repeat modes directly, since statics keep their values from one test to the next in
 * the same JVM. It also makes every MediaPlayer data source report a 30000 ms duration with no
 * prepare delay. Tests then seed files, build components and call idle() or waitFor() before
 * asserting.
 */
package com.ralvivex.skesl.apps.player;

import com.ralvivex.skesl.ContentTest;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ralvivex.skesl.apps.player.env.Constant;
import com.ralvivex.skesl.apps.player.env.Global;
import com.ralvivex.skesl.apps.player.env.PMediaPlayService;
import com.ralvivex.skesl.apps.player.ui.PMainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the player tests: a fresh content DB, free space and the content server stand-in. */
public abstract class PlayerTestBase extends ContentTest {

    /**
     * Prefix joined with each bare file name in serve(String...), so every name is served under
     * this audio path.
     */
    static final String AUDIO = "www.audio-files.example/apps/audio/";

    @Before
    public void setUp() throws Exception {
        // Set through reflection because the test cannot assign the field directly; None lets each
        // service() build start from the initial state.
        setStatic(PMediaPlayService.class, "serviceState", PMediaPlayService.ServiceState.None);
        PMainActivity.strCurrentDownloadAlbum = null;
        PMediaPlayService.mDialogContext = null;
        Global.mShuffleMode = 0;
        Global.mRepeatMode = 0;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Total, free and available blocks are all 100000, so space checks pass unless a test
        // registers less.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * Writes a static field whatever its access modifier; the null target works only because the
     * field is static.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Puts the audio files on the content server. */
    void serve(String... files) throws Exception {
        for (String name : files) serve(AUDIO + name, 4);
    }

    /** Puts the audio files in the download folder, as if downloaded. */
    void have(String... files) throws Exception {
        for (String name : files) write(local(name));
    }

    File local(String name) {
        // Joins the directory string and the name with no separator, so the directory value must
        // already end in one.
        return new File(Constant.getAudioDownloadDir(ctx) + name);
    }

    private static void write(File file) throws Exception {
        // Creates the download folder first, since FileOutputStream fails when the parent
        // directory is missing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Four bytes make the file non-empty.
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition before each idle, so it returns at once when the condition already
     * holds; it fails the test once about 20 seconds have passed. The 20 ms sleep between rounds
     * gives background download threads time to progress while the looper is being run.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            Thread.sleep(20);
        }
    }

    static PMediaPlayService service() {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, and returns the live
        // service.
        return Robolectric.buildService(PMediaPlayService.class).create().startCommand(0, 1).get();
    }

    static PMainActivity home() {
        // setup() takes the activity through create, start, post-create and resume, and visible()
        // attaches its window so that clicks and view lookups work.
        return Robolectric.buildActivity(PMainActivity.class).setup().visible().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String latestMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or when the dialog has no standard message view.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Presses the positive button of the most recent dialog, which must be an AlertDialog, then
     * idles so the work queued by its click handler runs.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
