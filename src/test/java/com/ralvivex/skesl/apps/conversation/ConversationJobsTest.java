/*
 * Robolectric tests drive the conversation screens (splash, video, main, lesson list and offline
 * download) and check what each one shows, stores and starts next. Helpers start an activity with
 * an explicit intent, run it through setup and make it visible. Other helpers read action bar
 * titles and TextView text, and pump the main looper so posted callbacks run. Responses come from
 * the inherited serve helper, and the tests count requests on the inherited server. They also
 * inspect the files and SharedPreferences the screens write. The two waits on
 * App.singleton.ctaskOfflineDownload rely on that shared field being cleared when the background
 * download ends.
 */
package com.ralvivex.skesl.apps.conversation;

import com.ralvivex.skesl.ContentTest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.GlobalConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest extends ContentTest {

    /**
     * VIDEO is the path served for the instruction video. AUDIO is a prefix to which
     * "c<lesson>_<channel>.mp3" is appended in the offline tests.
     */
    static final String VIDEO = "www.video-host.example/apps/conversation/video/instruction/en_instruction.mp4";
    static final String AUDIO = "audio-files.example/apps/conversation/audio/";
    /**
     * Lesson numbers whose audio the offline screen is expected to fetch. With three channels each
     * this gives 7 × 3 = 21 requests, the count offlineModeDownloadsAllChannels asserts.
     */
    static final int[] LESSONS = {1, 2, 3, 221, 222, 501, 502};

    /**
     * Polls the condition, idling the main looper and sleeping 20 ms between checks, and fails
     * after 20 s. The idle is what lets results that background work posts to the main thread
     * actually run, so the condition can become true.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Consumes the next started intent from the activity's shadow, so calling it twice would check
     * two successive starts. A null intent means nothing was started.
     */
    static void assertStarted(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
    }

    /**
     * Passing an explicit intent gives the activity a component to read. visible() attaches the
     * window so layout sizes can be checked later.
     */
    static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls))
                .setup().visible().get();
    }

    /**
     * Reads the private preference file an activity under test wrote, such as "CSplash" or
     * "COfflineModeFragment".
     */
    SharedPreferences prefs(String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static CharSequence title(Activity a) {
        return ((AppCompatActivity) a).getSupportActionBar().getTitle();
    }

    static CharSequence subtitle(Activity a) {
        return ((AppCompatActivity) a).getSupportActionBar().getSubtitle();
    }

    /**
     * Clicks a kind button and idles so the screen change it triggers is applied before the
     * RecyclerView is looked up.
     */
    static RecyclerView categories(Activity a, int button) {
        a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) a.findViewById(R.id.recyclerView);
    }

    // First run downloads the instruction video, then opens the video screen.
    @Test
    public void splashDownloadsVideoOnFirstRunThenPlaysIt() throws Exception {
        // 20000 bytes are served at VIDEO. The saved file's length is later compared with that
        // same number.
        serve(VIDEO, 20000);
        final CSplashActivity a = start(CSplashActivity.class);
        android.widget.ProgressBar bar = (android.widget.ProgressBar) a.findViewById(R.id.progress_bar);
        // The splash finishes itself only after starting the next screen, so isFinishing marks the
        // end of the download flow.
        waitFor(a::isFinishing);
        assertEquals(20000, new File(GlobalConstants.getVideoDownloadDir(ctx), "c_instruction.mp4").length());
        assertEquals(1, prefs("CSplash").getInt("Downloaded", 0));
        assertEquals(1000, bar.getProgress());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertStarted(a, CVideoActivity.class);
    }

    // First run, error path: a failed download asks Retry/Skip; Retry fetches again, Skip goes on.
    @Test
    public void failedVideoDownloadOffersRetryAndSkip() throws Exception {
        // Nothing is served here, so the video request fails and the splash shows its error dialog
        // instead of moving on.
        final CSplashActivity a = start(CSplashActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.toast_download_video_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(a.isFinishing());
        assertFalse(new File(GlobalConstants.getVideoDownloadDir(ctx), "c_instruction.mp4").exists());

        // Retry dismisses the dialog and requests again. The second failure opens a new dialog,
        // which is why the wait compares against the old instance and the request count reaches 2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals(2, server.requests().size());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The idle lets the Skip click handler run. It records Skipped = 1 while leaving
        // Downloaded at 0, and then starts the main screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(1, prefs("CSplash").getInt("Skipped", 0));
        assertEquals(0, prefs("CSplash").getInt("Downloaded", 0));
        assertStarted(a, CMainActivity.class);
    }

    // Later runs: no download, main screen after a moment; Skip appears after 10 s.
    @Test
    public void laterRunsGoToMainWithoutDownloading() throws Exception {
        // Downloaded = 1 selects the later-run branch. commit() writes synchronously, so the value
        // is in place before the activity reads it.
        prefs("CSplash").edit().putInt("Downloaded", 1).commit();
        CSplashActivity a = start(CSplashActivity.class);
        View skip = a.findViewById(R.id.skip_video);
        assertEquals(View.INVISIBLE, skip.getVisibility());
        assertFalse(a.isFinishing());

        // Advancing the clock 1 s runs the delayed start of the main screen. A further 9 s reaches
        // the 10 s mark at which Skip turns visible, even though the activity is already
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
        assertStarted(a, CMainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // An empty request list shows that no download was attempted on this path.
        assertTrue(server.requests().isEmpty());
    }

    // The video screen plays the downloaded file, then opens the main screen.
    @Test
    public void videoPlaysInstructionThenOpensMain() throws Exception {
        // An empty file at the expected path is enough, because the test checks the path handed to
        // the VideoView, not real playback.
        File video = new File(GlobalConstants.getVideoDownloadDir(ctx), "c_instruction.mp4");
        new FileOutputStream(video).close();
        CVideoActivity a = start(CVideoActivity.class);
        ShadowVideoView view = shadowOf((VideoView) a.findViewById(R.id.video_view));
        assertEquals(video.getPath(), view.getVideoPath());
        // A 1280×720 video is wider than tall, so it is fitted to the content width. The following
        // 720×1280 one must be fitted to the height instead.
        fitVideo(view, 1280, 720);
        assertEquals(a.findViewById(android.R.id.content).getWidth(), a.findViewById(R.id.video_view).getWidth());
        fitVideo(view, 720, 1280);   // a taller video after a wider one fills the height again
        assertEquals(a.findViewById(android.R.id.content).getHeight(), a.findViewById(R.id.video_view).getHeight());

        // Invoking the completion listener directly stands for the end of playback, which finishes
        // the screen and starts main.
        view.getOnCompletionListener().onCompletion(null);
        assertTrue(a.isFinishing());
        assertStarted(a, CMainActivity.class);
    }

    /**
     * Feeds the prepared listener a MediaPlayer that reports only the given dimensions. It then
     * idles so any layout work the listener schedules is applied before sizes are read.
     */
    static void fitVideo(ShadowVideoView view, final int width, final int height) {
        view.getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override public int getVideoWidth() { return width; }
            @Override public int getVideoHeight() { return height; }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The main screen starts with the three kinds and the intro's title.
    @Test
    public void mainShowsTheThreeKinds() {
        CMainActivity a = start(CMainActivity.class);
        assertEquals(ctx.getString(R.string.recommend_app_title_07), title(a));
        assertEquals(ctx.getString(R.string.title_categories), subtitle(a));
        assertEquals("Beginner Conversations", text(a.getWindow().getDecorView(), R.id.btn_beginner));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_buss).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_menu).getVisibility());
    }

    // A kind lists its categories (No range of its mode) with image and counts.
    @Test
    public void kindListsItsCategories() throws Exception {
        CMainActivity a = start(CMainActivity.class);
        // The menu button opens the regular kind, which holds two categories in the seeded
        // content.
        RecyclerView list = categories(a, R.id.btn_menu);
        assertEquals("Regular Conversations", title(a));
        assertEquals("Categories", subtitle(a));
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Greetings", text(row, R.id.ui_title));
        assertEquals("2 Categories", text(row, R.id.ui_category_summary));
        assertEquals("2 Conversations", text(row, R.id.ui_conversation_summary));
        assertEquals("Shopping", text(list.getChildAt(1), R.id.ui_title));
        final ImageView image = (ImageView) row.findViewById(R.id.ui_image);
        // Picasso batches its results on its own looper with a delay: let the clock run meanwhile.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return image.getDrawable() != null;
        });
    }

    // Categories in landscape: a two-column grid tinted as a checkerboard.
    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsCategoriesAsGrid() {
        // In a two-column grid, positions 0 and 1 sit side by side in the first row. A
        // checkerboard therefore gives them different tints: light blue, then white.
        CMainActivity a = start(CMainActivity.class);
        RecyclerView list = categories(a, R.id.btn_buss);
        assertEquals("Business Conversations", title(a));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(Color.rgb(192, 217, 239), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
    }

    // A category's row opens that category's lessons.
    @Test
    public void categoryOpensItsLessons() {
        // The controller is kept so the same activity can be recreated after the category is
        // chosen.
        ActivityController<CMainActivity> started = Robolectric.buildActivity(CMainActivity.class).setup().visible();
        CMainActivity a = started.get();
        RecyclerView list = categories(a, R.id.btn_beginner);
        assertEquals("Daily Life", text(list.getChildAt(1), R.id.ui_title));
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreate destroys the activity and builds a new one from its saved state. The checks
        // below then confirm that the new instance still shows the chosen category's title and
        // lessons.
        a = started.recreate().get(); // as after the process was ended in the background
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Daily Life", title(a));
        assertEquals("1 Conversations", subtitle(a));
        ListView lessons = (ListView) a.findViewById(R.id.lesson_list);
        assertEquals(1, lessons.getAdapter().getCount());
        assertEquals("Morning: Good morning", lessons.getAdapter().getItem(0));
    }

    /**
     * Selects the options item with id 1 and idles. The title check confirms that the offline
     * screen is the one shown.
     */
    void openOffline(CMainActivity a) {
        shadowOf(a).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ctx.getString(R.string.c_offline_mode), title(a));
    }

    // The offline screen downloads every lesson's three channels and shows the result.
    @Test
    public void offlineModeDownloadsAllChannels() throws Exception {
        // Each lesson and channel gets a 100-byte response, 21 in total.
        for (int no : LESSONS) {
            for (String ch : new String[]{"a", "b", "all"}) serve(AUDIO + "c" + no + "_" + ch + ".mp3", 100);
        }
        final CMainActivity a = start(CMainActivity.class);
        openOffline(a);
        assertEquals("DOWNLOAD AUDIO FILES", text(a.getWindow().getDecorView(), R.id.ui_btn_deleteall));

        // The same button downloads when offline mode is off and deletes when it is on. After a
        // full success its label switches to the delete text.
        a.findViewById(R.id.ui_btn_deleteall).performClick();
        // ctaskOfflineDownload is cleared when the background download ends. The failure test
        // waits on the same field, so it is reset on both outcomes.
        waitFor(() -> App.singleton.ctaskOfflineDownload == null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(21, server.requests().size());
        assertEquals(1, prefs("COfflineModeFragment").getInt("offline", 0));
        // c502_all is the combined channel of the last lesson. Its 100-byte length matches the
        // served size.
        assertEquals(100, new File(GlobalConstants.getAudioDownloadDir(ctx), "c502_all.mp3").length());
        assertEquals("DELETE ALL AUDIO FILES", text(a.getWindow().getDecorView(), R.id.ui_btn_deleteall));
        assertEquals(R.mipmap.offlinemode_on, shadowOf(((ImageView) a.findViewById(R.id.ui_btn_offline_onoff))
                .getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, a.findViewById(R.id.download_windows).getVisibility());
    }

    // Offline screen, error path: a missing file stops the download, offline stays off, the button says why.
    @Test
    public void offlineModeFailureLeavesItOff() throws Exception {
        // Only c1_a is served, so the second request (c1_b) fails. The count of 2 shows that no
        // further files are requested after that failure.
        serve(AUDIO + "c1_a.mp3", 100);
        final CMainActivity a = start(CMainActivity.class);
        openOffline(a);
        a.findViewById(R.id.ui_btn_deleteall).performClick();
        waitFor(() -> App.singleton.ctaskOfflineDownload == null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, server.requests().size());
        assertEquals(0, prefs("COfflineModeFragment").getInt("offline", 0));
        assertEquals("Please check your internet connection", text(a.getWindow().getDecorView(), R.id.ui_btn_deleteall));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ui_btn_deleteall).getVisibility());
        assertNull(App.singleton.ctaskOfflineDownload);
    }
}
