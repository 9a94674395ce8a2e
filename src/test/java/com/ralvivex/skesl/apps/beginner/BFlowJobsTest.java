/*
 * Drives the beginner part's screens one at a time under Robolectric, starting each with the
 * extras and preferences the program would give it. Each test checks what the screen shows, the
 * activities and results it starts, the preferences it writes and the files it downloads from the
 * content server. Screens that download are waited on through waitFor, and dialogs are answered
 * with press. Started activities are read back from the shadow activity in the order they were
 * started.
 */
package com.ralvivex.skesl.apps.beginner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.GlobalConstants;
import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.apps.beginner.model.BRecommendedAppInfo;
import com.ralvivex.skesl.apps.beginner.ui.BBookmarkActivity;
import com.ralvivex.skesl.apps.beginner.ui.BCheckUnderstoodActivity;
import com.ralvivex.skesl.apps.beginner.ui.BLessonStartActivity;
import com.ralvivex.skesl.apps.beginner.ui.BLessonsListActivity;
import com.ralvivex.skesl.apps.beginner.ui.BMainActivity;
import com.ralvivex.skesl.apps.beginner.ui.BMenuActivity;
import com.ralvivex.skesl.apps.beginner.ui.BOfflineModeActivity;
import com.ralvivex.skesl.apps.beginner.ui.BRecommendedAppsActivity;
import com.ralvivex.skesl.apps.beginner.ui.BSplashActivity;
import com.ralvivex.skesl.apps.beginner.ui.BVideoActivity;
import com.ralvivex.skesl.apps.beginner.ui.custom.LessonStartMainView;
import com.ralvivex.skesl.main.MainActivity;
import com.ralvivex.skesl.util.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per job of beginner half A, each opening the screen the way the program does. */
@RunWith(RobolectricTestRunner.class)
public class BFlowJobsTest extends BFlowBase {

    /**
     * Throws a ClassCastException if the view with that id is not a TextView, and a
     * NullPointerException if no such view exists.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first in child order, checking a TextView's own text before searching any
     * nested group, and the first match wins. contentEquals compares characters, so styled or
     * spanned text matches too. Returns null when nothing matches.
     */
    private static View childWithText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
            if (v instanceof ViewGroup) {
                View found = childWithText((ViewGroup) v, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void splashDownloadsInstructionVideoThenWatch() throws Exception {
        // A 5000-byte video is put where the splash's download asks for it; the length check below
        // proves that all of it was written.
        serve("downloads.example/apps/chobo/video/instruction.mp4", 5000);
        final BSplashActivity a = start(BSplashActivity.class, new Intent());
        // The watch button becoming visible is the sign that the download has ended.
        waitFor(() -> a.findViewById(R.id.watch_video).getVisibility() == View.VISIBLE);

        assertEquals(1, a.getSharedPreferences("BSplash", Context.MODE_PRIVATE).getInt("Downloaded", 0));
        assertEquals(5000, new File(GlobalConstants.getVideoDownloadDir(a), "instruction.mp4").length());
        a.findViewById(R.id.watch_video).performClick();
        ShadowActivity sa = shadowOf(a);
        // getNextStartedActivity returns started intents oldest first, so the video screen must
        // have been started before the main screen.
        assertEquals(BVideoActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        assertEquals(BMainActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoPlaysDownloadedInstructionsAndFinishesAtEnd() {
        BVideoActivity a = start(BVideoActivity.class, new Intent());
        android.widget.VideoView vv = (android.widget.VideoView) a.findViewById(R.id.video_view);
        // With no extras, the player reads the instruction video from the same directory the
        // splash downloads into.
        assertEquals(Uri.parse(GlobalConstants.getVideoDownloadDir(a) + "/instruction.mp4").toString(),
                shadowOf(vv).getVideoURIString());
        // Completion is delivered directly with a null player, and the screen must finish on it.
        shadowOf(vv).getOnCompletionListener().onCompletion(null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void levelsShowStarsAndOpenLessons() {
        // Lesson 1 marked completed with 450 points must show as 3 of 30 stars on the basic level,
        // while the next level stays locked.
        SharedPref.putBoolean(ctx, "COMPLETED_01", true);
        SharedPref.putInt(ctx, "point_01", 450);
        BMainActivity a = start(BMainActivity.class, new Intent());

        View basic = a.findViewById(R.id.icll_basic);
        assertEquals("3 / 30 stars", text(basic, R.id.tv_score));
        assertEquals("Locked", text(a.findViewById(R.id.icll_easy), R.id.tv_status));
        basic.performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The lesson list is started for a result with request code 512, the level's title and
        // level 1.
        assertEquals(512, started.requestCode);
        assertEquals(BLessonsListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Very Berry Basic", started.intent.getStringExtra("title"));
        assertEquals(1, started.intent.getIntExtra("level", 0));

        a.findViewById(R.id.ll_actionbar_left_button).performClick();
        assertEquals(BMenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.ll_actionbar_right_button).performClick();
        assertEquals(BBookmarkActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lessonExpandsToStepsUnlockedBySection() {
        // With section 2 reached in lesson 1, the second study step is enabled while the quiz and
        // final steps stay disabled.
        SharedPref.putInt(ctx, "SECTION_L01", 2);
        BLessonsListActivity a = start(BLessonsListActivity.class,
                new Intent().putExtra("title", "Very Berry Basic").putExtra("level", 1));
        ListView lv = (ListView) a.findViewById(R.id.lv_lessons);
        // Level 1's list must hold four rows, and the row at position 1 is lesson 1's.
        assertEquals(4, lv.getAdapter().getCount());

        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals(View.GONE, row.findViewById(R.id.ll_studying_pane).getVisibility());
        row.findViewById(R.id.ll_normal_pane).performClick();
        // The adapter is asked for the row again because the expanded state only appears in a
        // newly bound view.
        row = lv.getAdapter().getView(1, null, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_studying_pane).getVisibility());
        assertTrue(row.findViewById(R.id.ll_studysession2).isEnabled());
        assertFalse(row.findViewById(R.id.ll_quiz).isEnabled());
        assertFalse(row.findViewById(R.id.ll_final).isEnabled());

        row.findViewById(R.id.tv_start_lesson).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Starting the lesson uses request code 257, with lesson 1 and the final flag set to
        // false.
        assertEquals(257, started.requestCode);
        assertEquals(1, ((BLesson) started.intent.getParcelableExtra("lesson")).getNumber());
        assertFalse(started.intent.getBooleanExtra("final", true));
    }

    @Test
    public void startLessonPlaysMainAudioThenNext() {
        // Lesson 1 needs no download, so the download pane is hidden and Next stays disabled until
        // the main view's second child has been tapped.
        BLessonStartActivity a = start(BLessonStartActivity.class,
                new Intent().putExtra("lesson", lesson(1)).putExtra("final", false));
        assertFalse(a.findViewById(R.id.tv_next_button).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.ll_download).getVisibility());

        ((LessonStartMainView) a.findViewById(R.id.rl_lesson_main)).getChildAt(1).performClick();
        // Idling runs what the tap posted to the main looper, and only then is Next expected to be
        // enabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.tv_next_button).isEnabled());
        a.findViewById(R.id.tv_next_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(261, started.requestCode);
        assertEquals(BCheckUnderstoodActivity.class.getName(), started.intent.getComponent().getClassName());
        // The check screen is started with request code 261 and a lesson that reports a listened
        // count of 1.
        assertEquals(1, ((BLesson) started.intent.getParcelableExtra("lesson")).getListenedCount());
    }

    // a lesson not on the device yet
    @Test
    public void startLessonFetchesMissingLessonFirst() throws Exception {
        // Only lesson 3's files are served, so its audio and pictures must come from the server.
        serveLessons(3, 3);
        final BLessonStartActivity a = start(BLessonStartActivity.class,
                new Intent().putExtra("lesson", lesson(3)).putExtra("final", false));
        // The download pane shows at once and hides when the lesson's files are in place.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_download).getVisibility());
        waitFor(() -> a.findViewById(R.id.ll_download).getVisibility() == View.GONE);

        assertTrue(((App) a.getApplication()).wasLessonPrepared(3));
        assertTrue(downloaded("l03_3.jpg"));
        assertTrue(downloaded("03.mp3"));
        assertTrue(server.requests().contains("www.media.example/apps/chobo/audio/03.mp3"));
        // then it prefetches lesson 4, which the server lacks: that failure stays silent
        waitFor(() -> !((App) a.getApplication()).isDownloaderRunning());
        assertFalse(a.isFinishing());
    }

    @Test
    public void understoodLevelRoutesToStudyOrQuiz() {
        BCheckUnderstoodActivity a = start(BCheckUnderstoodActivity.class,
                new Intent().putExtra("lesson", lesson(1)).putExtra("final", false));
        // Understanding level 2 offers the study session and hides the quiz, while level 4 shows
        // the quiz link.
        a.findViewById(R.id.rb_level_2).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_goto_study_session_container).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_goto_quiz_container).getVisibility());
        a.findViewById(R.id.rb_level_4).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_goto_quiz_container).getVisibility());

        a.findViewById(R.id.tv_goto_quiz_button).performClick();
        assertEquals(BCheckUnderstoodActivity.RESULT_OK, shadowOf(a).getResultCode());
        // Going to the quiz returns OK with session 48 and moves lesson 1's section record to 3.
        assertEquals(48, shadowOf(a).getResultIntent().getIntExtra("session", 0));
        assertEquals(3, SharedPref.getInt(ctx, "SECTION_L01", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void finalCheckCompletesLessonWithStars() {
        // With 450 points stored for lesson 1, completing the final check must show the completion
        // mark and the first star.
        SharedPref.putInt(ctx, "point_01", 450);
        BCheckUnderstoodActivity a = start(BCheckUnderstoodActivity.class,
                new Intent().putExtra("lesson", lesson(1)).putExtra("final", true));
        a.findViewById(R.id.rb_level_5).performClick();
        assertEquals("COMPLETE LESSON!", text(a.getWindow().getDecorView(), R.id.tv_goto_quiz_button));
        a.findViewById(R.id.tv_goto_quiz_button).performClick();

        assertTrue(SharedPref.getBoolean(ctx, "COMPLETED_01", false));
        // Completion marks lesson 1 as done and sets the CURRENT_STUDYING_LV01 record to 2.
        assertEquals(2, SharedPref.getInt(ctx, "CURRENT_STUDYING_LV01", 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_completed_mark).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_star1).getVisibility());
        assertFalse(a.isFinishing());
        // The screen stays open until two seconds of main-looper time have passed, then finishes
        // with session 64.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.isFinishing());
        assertEquals(64, shadowOf(a).getResultIntent().getIntExtra("session", 0));
    }

    @Test
    public void bookmarkReopensItsStep() {
        // One bookmark key set must give a single cell typed Start Lesson and hide the no-bookmark
        // message.
        SharedPref.putBoolean(ctx, "bookmark_01_50", true);
        BBookmarkActivity a = start(BBookmarkActivity.class, new Intent());
        GridView gv = (GridView) a.findViewById(R.id.gv_bookmarks);
        assertEquals(1, gv.getAdapter().getCount());
        View cell = gv.getAdapter().getView(0, null, gv);
        assertEquals("Start Lesson", text(cell, R.id.tv_bookmark_type));
        assertEquals(View.GONE, a.findViewById(R.id.tv_nobookmark).getVisibility());

        // Tapping the cell reopens the lesson start screen with request code 257, not as a final
        // step.
        gv.performItemClick(cell, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(257, started.requestCode);
        assertEquals(BLessonStartActivity.class.getName(), started.intent.getComponent().getClassName());
        assertFalse(started.intent.getBooleanExtra("final", true));
    }

    /**
     * Creates and binds a fresh holder for the given row on each call, so the switch reflects the
     * adapter's current state whether or not the list has laid out that row.
     */
    private View offlineSwitch(BOfflineModeActivity a, int row) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder vh = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(vh, row);
        return vh.itemView.findViewById(R.id.btnSwitch);
    }

    @Test
    public void offlineCourseDownloadsThenDeletes() throws Exception {
        // Lessons 1 to 10 are served, so the course download finds every file it asks for.
        serveLessons(1, 10);
        final BOfflineModeActivity a = start(BOfflineModeActivity.class, new Intent());
        // The offline screen lists nine rows, and row 0 is the one switched here.
        assertEquals(9, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        offlineSwitch(a, 0).performClick();
        assertEquals("Download all audio files for this course?", message(latestDialog()));
        press(latestDialog(), YES);
        final App app = (App) a.getApplication();
        // The download is over once the app's task field is cleared and the progress window is
        // hidden.
        waitFor(() -> app.btaskOfflineDownload == null
                && a.findViewById(R.id.download_windows).getVisibility() == View.INVISIBLE);
        // Success shows as OfflineMode0 in the BAudioDownloader preferences, with files from
        // lessons 3 and 10 on the device and the switch drawn with the on icon.
        assertTrue(a.getSharedPreferences("BAudioDownloader", Context.MODE_PRIVATE).getBoolean("OfflineMode0", false));
        assertTrue(downloaded("l03_3.jpg"));
        assertTrue(downloaded("10.mp3"));
        assertEquals(R.drawable.ic_offlinemode_on,
                shadowOf(((android.widget.ImageView) offlineSwitch(a, 0)).getDrawable()).getCreatedFromResId());

        // Tapping the same switch again asks to delete; confirming removes the files and clears
        // the OfflineMode0 record.
        offlineSwitch(a, 0).performClick();
        assertEquals("Delete all audio files for this course?", message(latestDialog()));
        press(latestDialog(), YES);
        waitFor(() -> app.btaskOfflineDownload == null && !downloaded("10.mp3"));
        assertFalse(downloaded("l03_3.jpg"));
        assertFalse(a.getSharedPreferences("BAudioDownloader", Context.MODE_PRIVATE).getBoolean("OfflineMode0", true));
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        BMenuActivity a = start(BMenuActivity.class, new Intent());
        ViewGroup root = (ViewGroup) a.getWindow().getDecorView();
        // Remove Ads opens the home screen and closes the menu.
        childWithText(root, "Remove Ads").performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        a = start(BMenuActivity.class, new Intent());
        // commit writes at once, so the Skipped value is in place before the Instructions tap
        // resets it.
        a.getSharedPreferences("BSplash", Context.MODE_PRIVATE).edit().putInt("Skipped", 1).commit();
        childWithText((ViewGroup) a.getWindow().getDecorView(), "Instructions").performClick();
        Intent splash = shadowOf(a).getNextStartedActivity();
        assertEquals(BSplashActivity.class.getName(), splash.getComponent().getClassName());
        // Instructions reopens the splash with Launching false and sets Skipped back to 0.
        assertFalse(splash.getBooleanExtra("Launching", true));
        assertEquals(0, a.getSharedPreferences("BSplash", Context.MODE_PRIVATE).getInt("Skipped", 1));
    }

    @Test
    public void recommendedAppOpensStorePage() {
        Intent intent = new Intent();
        intent.setClassName(ctx, BRecommendedAppsActivity.class.getName());
        // The activity must be declared in the manifest before it is started.
        assertNotNull(ctx.getPackageManager().resolveActivity(intent, 0));
        BRecommendedAppsActivity a = start(BRecommendedAppsActivity.class, intent);
        ListView lv = (ListView) a.findViewById(R.id.lv_apps);
        BRecommendedAppInfo first = BRecommendedAppInfo.getRecommendedApps(a)[0];
        // The list shows one row per recommended app, in the order getRecommendedApps returns
        // them.
        assertEquals(BRecommendedAppInfo.getRecommendedApps(a).length, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(first.getAppTitle(), text(row, R.id.tv_app_title));

        lv.performItemClick(row, 0, 0);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + first.getAppPackage(), store.getDataString());
    }
}
