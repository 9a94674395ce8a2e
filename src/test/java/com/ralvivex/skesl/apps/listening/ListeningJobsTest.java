/*
 * Drives each listening lesson screen, the home screen and the recommended-apps screen under
 * Robolectric. Each screen is opened with the same "Number" extra the app passes, then used
 * through clicks, synthetic drag events and runs of the paused main looper. The helpers work as
 * one chain: start builds an activity and drains the looper, play taps the audio button, blanks
 * and dragWord put word chips into the sentence's blank slots, and check presses Check and reads
 * the result label. Scores are read back from shared preferences under "lpoint_" plus the lesson
 * key, so each test checks both what the screen shows and what was stored. Tests that need
 * downloaded audio register the file with serve before opening the screen and poll with waitFor,
 * which also lets real time pass between looper runs.
 */
package com.ralvivex.skesl.apps.listening;

import com.ralvivex.skesl.ContentTest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.listening.env.AudioFileProvider;
import com.ralvivex.skesl.apps.listening.model.LSolver;
import com.ralvivex.skesl.apps.listening.ui.LMainActivity;
import com.ralvivex.skesl.apps.listening.ui.LRecommendedAppsActivity;
import com.ralvivex.skesl.apps.listening.ui.Lesson1Activity;
import com.ralvivex.skesl.apps.listening.ui.Lesson2Activity;
import com.ralvivex.skesl.apps.listening.ui.Lesson3Activity;
import com.ralvivex.skesl.apps.listening.ui.Lesson4Activity;
import com.ralvivex.skesl.apps.listening.ui.Lesson5Activity;
import com.ralvivex.skesl.apps.listening.ui.Lesson6Activity;
import com.ralvivex.skesl.apps.listening.ui.custom.LItemCellLayout;
import com.ralvivex.skesl.apps.listening.ui.custom.WordOptionView;
import com.ralvivex.skesl.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** One test per listening job, each opening the screen the way the program does. */
@RunWith(RobolectricTestRunner.class)
public class ListeningJobsTest extends ContentTest {

    /**
     * Path prefix for every lesson audio file served here; serve(String) appends the file name to
     * it.
     */
    static final String AUDIO = "downloads.example/apps/listening/audio/";

    @Before
    public void setUp() {
        // Every MediaPlayer data source gets a 1000 ms duration and no preparation delay, so
        // playback can prepare and run inside the paused looper without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Delegates to the inherited two-argument serve under the AUDIO prefix, passing the second
     * argument as it stands.
     */
    void serve(String name) throws Exception {
        serve(AUDIO + name, 4);
    }

    static void idle() {
        // Advances the paused main looper by 100 ms, so posted and delayed UI work has run before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls the condition until it returns true and fails after 20 seconds of wall time. Each
     * round advances the main looper 100 ms and then sleeps 20 ms of real time, so work on other
     * threads can progress and post back. A condition that throws ends the wait with that
     * exception.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Builds the activity through its whole setup with the lesson index in "Number", then idles
     * once so work posted during startup has run. For example, start(Lesson2Activity.class, 1)
     * opens the list entry at position 1, which the home test shows to be "#30: Fruit".
     */
    static <T extends Activity> T start(Class<T> cls, int number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("Number", number);
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    static String text(Activity a, int id) {
        // Casts the found view to TextView, so an id that belongs to another view type throws
        // ClassCastException, and a missing id throws NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int points(String key) {
        // The stored score for a lesson key such as "ld1_1", with 0 when that lesson has never
        // been scored.
        return SharedPref.getInt(RuntimeEnvironment.getApplication(), "lpoint_" + key, 0);
    }

    static void play(Activity a) {
        a.findViewById(R.id.iv_play_audio).performClick();
        idle();
    }

    /** Taps a view as a user can: only where it lies, at least in part, on the window. */
    static void tapOnScreen(Activity a, View v) {
        Rect shown = new Rect();
        View window = a.getWindow().getDecorView();
        // getGlobalVisibleRect returns false when no part of the view is visible. intersect then
        // clips the visible rectangle to the decor view's size, so a view laid out wholly off the
        // window fails here before it is clicked.
        assertTrue("on the screen", v.getGlobalVisibleRect(shown)
                && shown.intersect(0, 0, window.getWidth(), window.getHeight()));
        v.performClick();
    }

    /** Checks the answer and returns what the result label shows. */
    static String check(Activity a) {
        View check = a.findViewById(R.id.iv_check_answer);
        // Fails if the screen has not yet enabled Check, for example before the audio has been
        // played.
        assertTrue("Check is enabled", check.isEnabled());
        check.performClick();
        idle();
        return text(a, R.id.tv_check_result);
    }

    /**
     * Depth-first, pre-order walk that adds root and every descendant of type cls to out in layout
     * order. It returns out so the result can be iterated directly.
     */
    static <V extends View> List<V> find(View root, Class<V> cls, List<V> out) {
        if (cls.isInstance(root)) out.add(cls.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), cls, out);
        return out;
    }

    static List<TextView> blanks(Activity a) {
        List<TextView> blanks = new ArrayList<>();
        // A blank is a TextView in the sentence container whose tag is an LSolver.Compose marked
        // as blank. Because the walk follows layout order, index 0 is the first blank in the
        // sentence.
        for (TextView t : find(a.findViewById(R.id.scl_container), TextView.class, new ArrayList<TextView>()))
            if (t.getTag() instanceof LSolver.Compose && ((LSolver.Compose) t.getTag()).getIsBlank()) blanks.add(t);
        return blanks;
    }

    static DragEvent drag(int action, float x, float y) {
        // DragEvent has no public constructor, so one is created reflectively and its action and
        // coordinates are set on its private fields; all other fields keep their defaults.
        DragEvent e = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(e, "mAction", action);
        ReflectionHelpers.setField(e, "mX", x);
        ReflectionHelpers.setField(e, "mY", y);
        return e;
    }

    /**
     * Drags the chip showing word onto the blank-th blank, as a finger would: the chip's left edge
     * on the blank's, so the blank has the largest overlap even where the chip spans later blanks.
     */
    static void dragWord(Activity a, String word, int blank) {
        View chip = null;
        // The last chip whose trimmed text equals word is used; if none matches, chip stays null
        // and the touch call below throws NullPointerException.
        for (WordOptionView v : find(a.findViewById(R.id.wcl_container), WordOptionView.class, new ArrayList<WordOptionView>()))
            if (v.getText().toString().trim().equals(word)) chip = v;
        View target = blanks(a).get(blank);
        View dragger = a.findViewById(R.id.ll_dragger);
        // Sends the chip a touch-down at (1,1), as a finger starting a drag would, before any drag
        // event reaches the dragger.
        chip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Reads the drag listener out of View's private listener holder, so drag events can be
        // delivered to it directly without a real drag session.
        View.OnDragListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(dragger, "mListenerInfo"), "mOnDragListener");
        int[] d = new int[2], b = new int[2];
        dragger.getLocationOnScreen(d);
        target.getLocationOnScreen(b);
        l.onDrag(dragger, drag(DragEvent.ACTION_DRAG_STARTED, 0, 0));
        // The drop point is in dragger-local coordinates: the blank's left edge plus half a chip
        // width, and the blank's vertical middle plus one chip height. For example, with the
        // dragger at (0,100), a blank at (40,300) that is 50 px tall, and a chip 80 by 30, the
        // drop lands at x 40+40-0=80 and y 300+25-100+30=255.
        l.onDrag(dragger, drag(DragEvent.ACTION_DROP, b[0] + chip.getWidth() / 2f - d[0],
                b[1] + target.getHeight() / 2f - d[1] + chip.getHeight()));
        idle();
    }

    @Test
    public void homeListsSectionsAndOpensLessonsOfflineModeAndApps() {
        // A stored score of 5 for ld2_30 must appear on the Beginner II cell and on that lesson's
        // row, and the row's completed mark must be visible.
        SharedPref.putInt(ctx, "lpoint_ld2_30", 5);
        LMainActivity a = Robolectric.buildActivity(LMainActivity.class).setup().get();
        LItemCellLayout cell = a.findViewById(R.id.lic_ld2);
        assertEquals("Beginner II", ((TextView) cell.findViewById(R.id.tv_title_prefix)).getText().toString());
        assertEquals("5", ((TextView) cell.findViewById(R.id.tv_score)).getText().toString());
        cell.performClick();
        ListView list = a.findViewById(R.id.lv_lessons);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is built from the adapter directly, because the list is not laid out in the test
        // and so has no child views to read.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("#30: Fruit", ((TextView) row.findViewById(R.id.tv_lesson_title)).getText().toString());
        assertEquals("5", ((TextView) row.findViewById(R.id.tv_lesson_point)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_lesson_completed).getVisibility());
        list.performItemClick(row, 1, 1);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Lesson2Activity.class.getName(), started.getComponent().getClassName());
        // The list position, not the number in the lesson title, is what travels as the "Number"
        // extra.
        assertEquals(1, started.getIntExtra("Number", -1));

        a.findViewById(R.id.tv_offline_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_offline).getVisibility());
        // With no audio stored, the offline panel offers to download.
        assertEquals("DOWNLOAD AUDIO FILES", text(a, R.id.ui_btn_deleteall));
        a.findViewById(R.id.tv_recommended_button).performClick();
        assertEquals(LRecommendedAppsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fillInTheBlanksScoresTheFirstListen() {
        Lesson1Activity a = start(Lesson1Activity.class, 0);
        // Check stays disabled until the audio has been played.
        assertFalse(a.findViewById(R.id.iv_check_answer).isEnabled());
        play(a);
        dragWord(a, "like", 0);
        dragWord(a, "green", 1);
        dragWord(a, "apples", 2);
        assertEquals("Correct", check(a));
        // A right answer after a single listen stores 10 points and shows the points panel.
        assertEquals(10, points("ld1_1"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_point).getVisibility());
    }

    @Test
    public void pictureQuizDownloadsTheAudioAndScoresTheListens() throws Exception {
        // Only ld2_30.mp3 is served. play has to download it before the answers are enabled, so
        // waitFor polls the first answer button.
        serve("ld2_30.mp3");
        Lesson2Activity a = start(Lesson2Activity.class, 1);
        play(a);
        waitFor(() -> a.findViewById(R.id.rb_answer_a).isEnabled());
        // A single request so far: the audio download.
        assertEquals(1, server.requests().size());
        a.findViewById(R.id.rb_answer_b).performClick();
        assertEquals("Incorrect", check(a));
        play(a);
        // The second play issues no new request.
        assertEquals(1, server.requests().size());
        a.findViewById(R.id.rb_answer_a).performClick();
        assertEquals("Correct", check(a));
        assertEquals(5, points("ld2_30")); // two listens give point2
        assertTrue(a.findViewById(R.id.tv_view_the_text_button).isEnabled()); // completed
        // After completion, the lesson's audio file is not kept in local storage.
        assertFalse(AudioFileProvider.exists(a, "ld2_30.mp3"));
    }

    @Test
    public void sentenceOrderKeepsTheNextLessonOnRotation() throws Exception {
        serve("ld3_30.mp3");
        Intent intent = new Intent(ctx, Lesson3Activity.class).putExtra("Number", 0);
        ActivityController<Lesson3Activity> c = Robolectric.buildActivity(Lesson3Activity.class, intent).setup();
        Lesson3Activity a = c.get();
        // Choosing the next-lesson menu item moves from lesson 0 to the next one, titled "#30:
        // Ann".
        a.onOptionsItemSelected(new RoboMenuItem(R.id.lnext_lesson));
        idle();
        assertEquals("#30: Ann", a.getTitle().toString());
        play(a);
        // Waits until the file is on disk and its downloader has left the app's list, so the
        // rotation happens only after the download has finished.
        waitFor(() -> AudioFileProvider.exists(a, "ld3_30.mp3") && App.getLDownloaders().findDownloaderByFilename("ld3_30.mp3") == null);
        // Both the resource qualifiers and the passed Configuration are switched to landscape
        // before configurationChange. The title must then still show the lesson reached through
        // the menu, not the one named by the intent's "Number".
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(land);
        idle();
        assertEquals("#30: Ann", a.getTitle().toString());
        dragWord(a, "we", 0);
        dragWord(a, "go", 1);
        dragWord(a, "to", 2);
        dragWord(a, "school", 3);
        assertEquals("Correct", check(a));
        // Four blanks filled correctly on the first listen give 10 points.
        assertEquals(10, points("ld3_30"));
    }

    @Test
    public void passageQuestionByLabelAndTextAfterThreeListens() {
        Lesson4Activity a = start(Lesson4Activity.class, 0);
        play(a);
        play(a);
        // The view-the-text button stays disabled after two listens and is enabled by the third.
        assertFalse(a.findViewById(R.id.tv_view_the_text_button).isEnabled());
        play(a);
        a.findViewById(R.id.tv_view_the_text_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sentence).getVisibility());
        // The answer is chosen through its label rather than through its radio button.
        a.findViewById(R.id.tv_label_b).performClick();
        assertEquals("Correct", check(a));
        // A right answer after three listens gives 2 points.
        assertEquals(2, points("ld4_1"));
    }

    @Test
    public void dictationIsCheckedWordByWord() {
        Lesson5Activity a = start(Lesson5Activity.class, 0);
        EditText et = a.findViewById(R.id.et_answer);
        play(a);
        et.setText("It is rainy today");
        // A single wrong word makes the answer Incorrect, and the answer field is disabled after
        // that check.
        assertEquals("Incorrect", check(a));
        assertFalse(et.isEnabled());
        play(a);
        // Letter case, a trailing comma and an extra word after the expected sentence are not
        // counted against the answer, so this second try is Correct; two listens give 5 points.
        et.setText("it is SUNNY today, yes");
        assertEquals("Correct", check(a));
        assertEquals(5, points("ld5_1"));
    }

    @Test
    public void threeQuestionsAllCorrectScore() {
        Lesson6Activity a = start(Lesson6Activity.class, 0);
        View answers = a.findViewById(R.id.arg_answers);
        ImageView optionImage = answers.findViewById(R.id.rb_answer_a).findViewById(R.id.iv_image);
        // Before play, each option's image shows the disabled background drawable.
        assertEquals(R.drawable.answer_option_button_bg_disabled1, shadowOf(optionImage.getDrawable()).getCreatedFromResId());
        play(a);
        for (int q = 0; q < 3; q++) {
            // The answers to the three questions are b, a and c. tapOnScreen fails if the option
            // lies wholly outside the window.
            tapOnScreen(a, answers.findViewById(q == 0 ? R.id.rb_answer_b : q == 1 ? R.id.rb_answer_a : R.id.rb_answer_c));
            a.findViewById(R.id.iv_check_answer).performClick();
            idle();
            // Only the first two questions lead on to a next question; after the third check the
            // lesson total is stored.
            if (q < 2) {
                assertEquals("Correct", text(a, R.id.tv_check_result));
                a.findViewById(R.id.iv_next_question_button).performClick();
            }
        }
        // All three questions answered correctly give 30 points in total.
        assertEquals(30, points("ld6_1"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_point).getVisibility());
    }

    @Test
    public void offlineModeDownloadsAllAudioThenDeletes() throws Exception {
        // Lessons 1 and 30 are served for each of the six lesson types, 12 files in all, which the
        // request count checks later.
        for (int n = 1; n <= 6; n++) {
            serve("ld" + n + "_1.mp3");
            serve("ld" + n + "_30.mp3");
        }
        LMainActivity a = Robolectric.buildActivity(LMainActivity.class).setup().get();
        a.findViewById(R.id.tv_offline_button).performClick();
        a.findViewById(R.id.ui_btn_deleteall).performClick();
        // The button label turns to the delete wording once every download has finished.
        waitFor(() -> "DELETE ALL AUDIO FILES".equals(text(a, R.id.ui_btn_deleteall)));
        assertEquals(12, server.requests().size());
        assertTrue(AudioFileProvider.exists(a, "ld6_30.mp3"));
        // The offline fragment records offline mode as 1 in its own preferences file.
        assertEquals(1, a.getSharedPreferences("LOfflineModeFragment", 0).getInt("offline", -1));
        // Pressing the button again asks for confirmation, and the positive button of the latest
        // dialog confirms deletion.
        a.findViewById(R.id.ui_btn_deleteall).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is awaited through the last file; the button then offers to download again.
        waitFor(() -> !AudioFileProvider.exists(a, "ld6_30.mp3"));
        assertEquals("DOWNLOAD AUDIO FILES", text(a, R.id.ui_btn_deleteall));
    }

    @Test
    public void recommendedAppOpensTheStorePage() {
        LRecommendedAppsActivity a = Robolectric.buildActivity(LRecommendedAppsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_apps);
        // The list has eight apps, and row 1 opens a market details page through its data URI.
        assertEquals(8, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.ralvivex.englishvocab", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
