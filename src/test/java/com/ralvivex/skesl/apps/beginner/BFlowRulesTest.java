/*
 * Robolectric tests of the beginner flow's rules and failure paths: how BScore keeps and reports
 * the best total, how picking level one in the understanding check opens the next item on the main
 * screen, and how the splash, lesson-start and offline screens react to a failed download or a
 * missing network. Each test builds activities with start, then reads dialogs, preferences and
 * fields on the App instance. The point where noNetwork is called decides which step sees the lost
 * connection, so its position in each test matters.
 */
package com.ralvivex.skesl.apps.beginner;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.model.BScore;
import com.ralvivex.skesl.apps.beginner.ui.BCheckUnderstoodActivity;
import com.ralvivex.skesl.apps.beginner.ui.BLessonStartActivity;
import com.ralvivex.skesl.apps.beginner.ui.BMainActivity;
import com.ralvivex.skesl.apps.beginner.ui.BOfflineModeActivity;
import com.ralvivex.skesl.apps.beginner.ui.BSplashActivity;
import com.ralvivex.skesl.util.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the beginner half-A jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BFlowRulesTest extends BFlowBase {

    /**
     * The stored total is the two quiz points plus 100, as the saved 460 from 200 and 160 shows.
     * The test expects save to write a total only when it earns at least one star, and to keep the
     * higher of the stored and the new total.
     */
    @Test
    public void scoreKeepsBestTotalWithAtLeastOneStar() {
        BScore score = new BScore("05");
        score.load(ctx);
        score.setPointForQuiz1(80);
        score.setPointForQuiz2(80);          // 260: no star, not kept
        score.save(ctx);
        // The default 0 passed to getInt comes back because save wrote nothing for the starless
        // 260.
        assertEquals(0, SharedPref.getInt(ctx, "point_05", 0));
        score.setPointForQuiz1(200);
        score.setPointForQuiz2(160);         // 460: three stars
        assertEquals(3, score.calculateStars());
        score.save(ctx);
        score.setPointForQuiz2(40);          // 340, lower than the best
        assertEquals(1, score.calculateStars());
        score.save(ctx);
        // The later save of 340 still earns one star, but the stored 460 is higher, so the stored
        // value is unchanged.
        assertEquals(460, SharedPref.getInt(ctx, "point_05", 0));

        // A fresh BScore loads the stored best, so its stars come from 460 and not from the 340
        // set last.
        BScore saved = new BScore("05");
        saved.load(ctx);
        assertEquals(0, saved.getStars(ctx));  // stars count only once the lesson is completed
        SharedPref.putBoolean(ctx, "COMPLETED_05", true);
        assertEquals(3, saved.getStars(ctx));
    }

    @Test
    public void studyingLevelOneUnlocksLevelTwo() {
        // Before any level is chosen, the icll_easy item reads Locked.
        BMainActivity main = start(BMainActivity.class, new Intent());
        assertEquals("Locked", ((TextView) main.findViewById(R.id.icll_easy).findViewById(R.id.tv_status)).getText());

        // Choosing level 1 and going to the study session returns session 16, the session the
        // study screens open with, and writes SECTION_L01 = 1.
        BCheckUnderstoodActivity a = start(BCheckUnderstoodActivity.class,
                new Intent().putExtra("lesson", lesson(1)).putExtra("final", false));
        a.findViewById(R.id.rb_level_1).performClick();
        a.findViewById(R.id.tv_goto_study_session_button).performClick();
        assertEquals(16, shadowOf(a).getResultIntent().getIntExtra("session", 0));
        assertEquals(1, SharedPref.getInt(ctx, "SECTION_L01", 0));

        // A new main activity is built after SECTION_L01 changes, so its statuses are read again:
        // only icll_easy opens and icll_simply stays Locked.
        main = start(BMainActivity.class, new Intent());
        assertEquals("Open", ((TextView) main.findViewById(R.id.icll_easy).findViewById(R.id.tv_status)).getText());
        assertEquals("Locked", ((TextView) main.findViewById(R.id.icll_simply).findViewById(R.id.tv_status)).getText());
    }

    @Test
    public void failedVideoDownloadOffersRetryOrSkip() throws Exception {
        List<Runnable> download = new ArrayList<>();
        // The collected executor holds the download's runnable instead of running it, so the
        // splash can be finished and destroyed while the download is still pending.
        ShadowPausedAsyncTask.overrideExecutor(download::add);         // the download waits
        ActivityController<BSplashActivity> left = Robolectric.buildActivity(BSplashActivity.class, new Intent()).setup();
        left.get().finish();                                            // the user leaves first
        left.pause().stop().destroy();
        // The executor is reset before the held runnable runs, so later tasks run normally. Idling
        // then delivers the failure to the destroyed splash, which must show no dialog.
        ShadowPausedAsyncTask.overrideExecutor(null);
        download.forEach(Runnable::run);                                // then it fails
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(latestDialog());

        // waitFor idles repeatedly until the failure dialog appears on this second splash.
        BSplashActivity a = start(BSplashActivity.class, new Intent());   // server has no video: 404
        waitFor(() -> latestDialog() != null);
        // Pressing NO skips the video: the splash finishes, starts BMainActivity and stores
        // Skipped = 1 in the BSplash preferences.
        press(latestDialog(), NO);
        assertTrue(a.isFinishing());
        assertEquals(BMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, a.getSharedPreferences("BSplash", Context.MODE_PRIVATE).getInt("Skipped", 0));

        // With Skipped stored, a new splash starts nothing at once and opens BMainActivity only
        // after one second of fake clock time.
        a = start(BSplashActivity.class, new Intent());                  // later runs: main after a moment
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lessonWithoutNetworkShowsErrorAndGoesBack() {
        // The network is cut before the activity starts, so the lesson start sees it at once. It
        // shows the message, leaves the App downloader stopped, and finishes when YES is pressed.
        noNetwork();
        BLessonStartActivity a = start(BLessonStartActivity.class,
                new Intent().putExtra("lesson", lesson(3)).putExtra("final", false));
        assertEquals("Please check your Internet connection.", message(latestDialog()));
        assertFalse(((App) a.getApplication()).isDownloaderRunning());
        press(latestDialog(), YES);
        assertTrue(a.isFinishing());
    }

    @Test
    public void offlineDownloadWithoutNetworkStartsNothing() {
        BOfflineModeActivity a = start(BOfflineModeActivity.class, new Intent());
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) a.findViewById(R.id.recyclerView);
        // The adapter's view holder is created and bound by hand, for view type 0 and item 2, so
        // the item's switch can be clicked without laying out the list.
        android.support.v7.widget.RecyclerView.ViewHolder vh = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(vh, 2);
        vh.itemView.findViewById(R.id.btnSwitch).performClick();
        // The network is cut only after the switch's dialog is shown, so the check happens when
        // YES is pressed. The test expects a failure message, no offline task kept on App, and a
        // hidden download window.
        noNetwork();
        press(latestDialog(), YES);
        assertEquals("The download failed. Please check your internet connection and try again.",
                message(ShadowDialog.getLatestDialog()));
        assertNull(((App) a.getApplication()).btaskOfflineDownload);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.download_windows).getVisibility());
    }

    @Test
    public void deletingOfflineAudioMakesLessonsFetchAgain() throws Exception {
        // The test context is the App instance, so the prepared-lesson state set here is the same
        // state the delete works on.
        App app = (App) ctx;
        app.saveSelectedLessonsPrepared(3);
        // Lesson 3 is marked prepared first so the delete has something to clear. waitFor idles
        // until App.btaskOfflineDownload is null again before the checks.
        app.bDeleteOfflineData(0);
        waitFor(() -> app.btaskOfflineDownload == null);
        assertFalse(app.wasLessonPrepared(3));
        assertTrue(app.wasLessonPrepared(1));   // lessons 1 and 2 play from the assets
    }
}
