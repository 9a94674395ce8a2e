/*
 * Happy-path Robolectric tests of the beginner study and quiz screens: listening, comparing, the
 * picture exercise, the drag-and-drop quiz and the typed quiz. Each test loads one lesson's rows
 * for a session and starts the screen with the base class's start. It then drives the screen with
 * clicks, drops and typed words, and checks either the next activity requested, with its request
 * code and extras, or the result returned and the stored progress. The static helpers at the end
 * find tiles, chips, sentences and blanks in the view tree, and BStudyRulesTest reuses them.
 */
package com.ralvivex.skesl.apps.beginner;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.StartApp;
import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.apps.beginner.ui.BComparingActivity;
import com.ralvivex.skesl.apps.beginner.ui.BExerciseActivity;
import com.ralvivex.skesl.apps.beginner.ui.BListeningActivity;
import com.ralvivex.skesl.apps.beginner.ui.BQuiz1Activity;
import com.ralvivex.skesl.apps.beginner.ui.BQuiz2Activity;
import com.ralvivex.skesl.apps.beginner.ui.custom.QuizEditText;
import com.ralvivex.skesl.apps.beginner.ui.custom.QuizOptionView;
import com.ralvivex.skesl.apps.beginner.ui.custom.QuizSentenceView;
import com.ralvivex.skesl.util.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The study and quiz screens, opened with the extras the lessons list passes. */
@RunWith(RobolectricTestRunner.class)
public class BStudyJobsTest extends BStudyBase {

    @Test
    public void listeningPlaysTheClipsInOrderThenGoesToComparing() throws Exception {
        // The listen rows for session 16 are loaded before the lesson is put in the intent.
        BLesson l = lesson(1);
        l.loadListens(ctx, 16);
        BListeningActivity a = start(BListeningActivity.class, l, 16);
        // waitFor idles repeatedly until play is enabled, so the test does not depend on how many
        // passes the players need to get ready.
        waitFor(() -> a.findViewById(R.id.iv_play).isEnabled());
        assertEquals("00:00/00:08", text(a, R.id.tv_time_frame));
        assertEquals("Hello", text(a, R.id.session_study_title));

        // Each skip moves one clip ahead: Hello, then Bye, then No at the fourth. The next button
        // stays disabled until the fourth skip passes the last clip.
        click(a, R.id.iv_play);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_pause).getVisibility());
        click(a, R.id.iv_skip);
        assertEquals("Bye", text(a, R.id.session_study_title));
        assertFalse(a.findViewById(R.id.tv_complete_to_next_button).isEnabled());
        click(a, R.id.iv_skip);
        click(a, R.id.iv_skip);
        assertEquals("No", text(a, R.id.session_study_title));
        click(a, R.id.iv_skip);
        assertTrue(a.findViewById(R.id.tv_complete_to_next_button).isEnabled());

        // Completing asks for BComparingActivity with request code 259 and passes on session 16.
        click(a, R.id.tv_complete_to_next_button);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BComparingActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(259, next.requestCode);
        assertEquals(16, next.intent.getIntExtra("session", 0));
    }

    @Test
    public void comparingListensRecordsComparesAndMovesOn() throws Exception {
        BLesson l = lesson(1);
        l.loadListens(ctx, 16);
        // RECORD_AUDIO is granted on the shadow application before the screen starts, since the
        // record step needs it.
        shadowOf((Application) ctx).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        BComparingActivity a = start(BComparingActivity.class, l, 16);
        assertEquals("01", text(a, R.id.tv_step_label));
        assertEquals("/04", text(a, R.id.tv_step_total_label));
        assertEquals("Hello", text(a, R.id.session_study_title));

        // Listening shows its indicator, and 200 ms of fake time carries the 100 ms clip to its
        // end.
        click(a, R.id.iv_listen);
        assertEquals(View.VISIBLE, a.findViewById(R.id.listen_indicator).getVisibility());
        idleFor(200);

        click(a, R.id.iv_record);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_stop_record).getVisibility());
        // Before recording stops, the test writes a 64-byte file named recorded to the external
        // cache dir, or to the internal one when there is none. After the stop, compare must be
        // enabled.
        File dir = a.getExternalCacheDir() != null ? a.getExternalCacheDir() : a.getCacheDir();
        FileOutputStream out = new FileOutputStream(new File(dir, "recorded"));
        out.write(new byte[64]);
        out.close();
        click(a, R.id.iv_stop_record);
        assertTrue(a.findViewById(R.id.iv_compare).isEnabled());

        // The compare indicator must be hidden after 400 ms of fake time, well past a 100 ms clip.
        click(a, R.id.iv_compare);
        assertEquals(View.VISIBLE, a.findViewById(R.id.compare_indicator).getVisibility());
        idleFor(200);
        idleFor(200);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.compare_indicator).getVisibility());

        // onClickNext is called with a null view four times to step through all four parts without
        // pressing buttons. Completing then asks for BExerciseActivity with request code 260.
        for (int i = 0; i < 4; i++) a.onClickNext(null);
        assertTrue(a.findViewById(R.id.tv_complete_to_next_button).isEnabled());
        click(a, R.id.tv_complete_to_next_button);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BExerciseActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(260, next.requestCode);
    }

    @Test
    public void exerciseRightPictureMovesToTheNextWord() throws Exception {
        BLesson l = lesson(1);
        l.loadExercises(ctx, 16);
        BExerciseActivity a = start(BExerciseActivity.class, l, 16);
        // The exercise step label is not zero-padded, unlike the comparing screen's 01.
        assertEquals("1", text(a, R.id.tv_step_label));
        String word = text(a, R.id.session_study_title);

        // The right tile is the one whose index among the first four exercises holds the title
        // word. Clicking it and then Check shows child 2, the correct frame, and keeps child 3
        // hidden.
        ViewGroup tile = tile(a, indexOf(l, word));
        tile.performClick();
        click(a, R.id.iv_check);
        assertEquals(View.VISIBLE, tile.getChildAt(2).getVisibility());   // the correct frame
        assertEquals(View.INVISIBLE, tile.getChildAt(3).getVisibility());

        idleFor(800);   // the word is spoken after the fanfare
        // Another 200 ms passes the spoken 100 ms word, after which step 2 shows a different word.
        idleFor(200);
        assertEquals("2", text(a, R.id.tv_step_label));
        assertFalse(word.equals(text(a, R.id.session_study_title)));
    }

    @Test
    public void quiz1ScoresTheDroppedAnswersAndOpensQuiz2() throws Exception {
        BLesson l = lesson(1);
        l.loadQuizzes1(ctx);
        // guideVideoPlayed is a static field on App. Setting it to 0 makes the guide dialog show
        // on start, and the test dismisses it before dropping chips.
        App.guideVideoPlayed = 0;
        BQuiz1Activity a = start(BQuiz1Activity.class, l, 48);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        LinearLayout sentences = (LinearLayout) a.findViewById(R.id.ll_sentences);
        // Five sentences are shown, and Check stays disabled until every sentence has a chip
        // dropped on it.
        assertEquals(5, sentences.getChildCount());
        assertFalse(a.findViewById(R.id.iv_check).isEnabled());
        for (int i = 0; i < 5; i++) {
            QuizSentenceView s = (QuizSentenceView) sentences.getChildAt(i);
            // chip finds the index of the chip showing the sentence's answer, and drop hands that
            // index to the sentence's drag listener.
            drop(s, chip(a, s.getQuiz().getAnswer()));
        }
        assertTrue(a.findViewById(R.id.iv_check).isEnabled());
        click(a, R.id.iv_check);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_check_result).getVisibility());
        assertEquals(300, SharedPref.getInt(ctx, "point_01", 0));   // 50 + 50 + 5 x 40

        // Next asks for BQuiz2Activity with request code 263, and the lesson passed along carries
        // five quiz-2 rows.
        click(a, R.id.tv_next_button);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BQuiz2Activity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(263, next.requestCode);
        assertEquals(5, ((BLesson) next.intent.getParcelableExtra("lesson")).numOfQuizzes2());

        Intent passed = new Intent().putExtra("lesson", l).putExtra("passed", true);
        // Returning RESULT_OK with passed = true makes quiz 1 finish and return passed = true
        // itself.
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, passed);
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("passed", false));
    }

    /**
     * NATIVE graphics and xhdpi make the screen actually draw, which assertBlankShowsOnce needs in
     * order to read pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xhdpi")
    public void quiz2TypedWordsAreCheckedSavedAndPass() throws Exception {
        BLesson l = lesson(1);
        l.loadQuizzes2(ctx);
        BQuiz2Activity a = start(BQuiz2Activity.class, l, 48);
        // The pixel check uses the first sentence before any answer is given. sentence always
        // reads child 0 of ll_sentences, so each pass of the loop answers whatever sentence the
        // screen shows there.
        assertBlankShowsOnce(a, sentence(a), sentence(a).getQuiz().getAnswer());
        for (int k = 0; k < 5; k++) {
            QuizSentenceView s = sentence(a);
            answer(a, s, s.getQuiz().getAnswer());
            assertEquals("Correct", text(a, R.id.tv_quiz1_result_text));
            // Two seconds let the result show, and endAnimation then runs qzrView's animation to
            // its end before the next pass.
            idleFor(2000);
            endAnimation(a.findViewById(R.id.qzrView));
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_completed_mark).getVisibility());
        assertEquals(300, SharedPref.getInt(ctx, "point_01", 0));   // 50 + 50 + 5 x 40

        click(a, R.id.tv_next_button);
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("passed", false));
        // Passing quiz 2 stores SECTION_L01 = 4, above the 3 stored when the comparing part
        // completes.
        assertEquals(4, SharedPref.getInt(ctx, "SECTION_L01", 0));
    }

    /**
     * Searches only the first four exercises of session 16. A word not among them fails with an
     * AssertionError that names it.
     */
    static int indexOf(BLesson l, String word) {
        for (int i = 0; i < 4; i++) if (l.getExercises(16).get(i).getText().equals(word)) return i;
        throw new AssertionError(word);
    }

    /**
     * The test takes child i of rl_session_main as the tile for exercise i.
     */
    static ViewGroup tile(Activity a, int i) {
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.rl_session_main)).getChildAt(i);
    }

    /** The index (tag) of the answer chip that shows the word. */
    static int chip(Activity a, String word) {
        // Chips sit in rows inside qocl_container. Their text is trimmed before comparing, and the
        // Integer tag is the index drop passes as local state. A word with no chip throws.
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.qocl_container);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                QuizOptionView chip = (QuizOptionView) row.getChildAt(c);
                if (chip.getText().toString().trim().equals(word)) return (Integer) chip.getTag();
            }
        }
        throw new AssertionError(word);
    }

    static QuizSentenceView sentence(Activity a) {
        return (QuizSentenceView) ((ViewGroup) a.findViewById(R.id.ll_sentences)).getChildAt(0);
    }

    /**
     * Types the word into the blank and draws the screen (target/quiz2.png): the ink in the blank
     * is as wide as the word drawn once.
     */
    static void assertBlankShowsOnce(Activity a, QuizSentenceView s, String word) throws Exception {
        QuizEditText et = blank(s);
        et.setText(word);
        idle();
        Bitmap screen = StartApp.drawScreen(a, "target/quiz2.png");
        View item = (View) et.getParent();
        int[] at = new int[2];
        // The item's window location maps its own coordinates onto the drawn screen bitmap.
        item.getLocationInWindow(at);
        int first = -1, last = -1;
        // For each column of the item, the first pixel brighter than luminance 0.5 marks the
        // column as inked and breaks to the next column. first and last keep the outermost inked
        // columns.
        for (int x = 0; x < item.getWidth(); x++) {
            for (int y = 0; y < item.getHeight(); y++) {
                if (Color.luminance(screen.getPixel(at[0] + x, at[1] + y)) > 0.5f) {
                    if (first < 0) first = x;
                    last = x;
                    break;
                }
            }
        }
        Rect ink = new Rect();
        ((TextView) item.findViewById(R.id.tv_item)).getPaint().getTextBounds(word, 0, word.length(), ink);
        assertEquals(ink.width(), last - first + 1, 2);
    }

    /** Types the word into the blank, confirms it on the keyboard and presses Check. */
    static void answer(Activity a, QuizSentenceView s, String word) {
        QuizEditText et = blank(s);
        et.setText(word);
        // IME_ACTION_DONE is sent as the keyboard's confirm, and Check must then be enabled before
        // it is pressed.
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertTrue(a.findViewById(R.id.iv_check).isEnabled());
        click(a, R.id.iv_check);
    }

    /**
     * Depth-first search for the first visible QuizEditText under v. Hidden ones are skipped, and
     * null comes back when none is found.
     */
    static QuizEditText blank(View v) {
        if (v instanceof QuizEditText && v.getVisibility() == View.VISIBLE) return (QuizEditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                QuizEditText et = blank(((ViewGroup) v).getChildAt(i));
                if (et != null) return et;
            }
        }
        return null;
    }
}
