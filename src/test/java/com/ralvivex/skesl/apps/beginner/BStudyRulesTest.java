/*
 * Robolectric tests of the study and quiz screens' failure and scoring rules: a wrong picture, a
 * quiz-1 total under one star, wrong typed words, finishing the last comparing part, clips that
 * fail to load, and the quiz-2 rows of each lesson. They reuse the base set-up and
 * BStudyJobsTest's view-finding helpers, so each screen is driven as in the happy-path tests and
 * only the inputs differ. Progress is read from SharedPref keys SECTION_L01 and point_01, which
 * must stay at their default 0 when a quiz fails.
 */
package com.ralvivex.skesl.apps.beginner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.FileProvider;
import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.apps.beginner.model.BQuiz;
import com.ralvivex.skesl.apps.beginner.ui.BComparingActivity;
import com.ralvivex.skesl.apps.beginner.ui.BExerciseActivity;
import com.ralvivex.skesl.apps.beginner.ui.BListeningActivity;
import com.ralvivex.skesl.apps.beginner.ui.BQuiz1Activity;
import com.ralvivex.skesl.apps.beginner.ui.BQuiz2Activity;
import com.ralvivex.skesl.apps.beginner.ui.custom.QuizSentenceView;
import com.ralvivex.skesl.util.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.HashSet;

import static com.ralvivex.skesl.apps.beginner.BStudyJobsTest.answer;
import static com.ralvivex.skesl.apps.beginner.BStudyJobsTest.chip;
import static com.ralvivex.skesl.apps.beginner.BStudyJobsTest.indexOf;
import static com.ralvivex.skesl.apps.beginner.BStudyJobsTest.sentence;
import static com.ralvivex.skesl.apps.beginner.BStudyJobsTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules and error paths under the study and quiz screens: scoring, wrong answers, failed audio. */
@RunWith(RobolectricTestRunner.class)
public class BStudyRulesTest extends BStudyBase {

    @Test
    public void exerciseWrongPictureIsMarkedAndTheWordIsAskedAgain() {
        BLesson l = lesson(1);
        l.loadExercises(ctx, 16);
        BExerciseActivity a = start(BExerciseActivity.class, l, 16);
        String word = text(a, R.id.session_study_title);
        // Taking the tile after the right one, wrapping from 3 to 0, always picks a wrong picture
        // among the four.
        ViewGroup tile = tile(a, (indexOf(l, word) + 1) % 4);

        tile.performClick();
        click(a, R.id.iv_check);
        assertEquals(View.VISIBLE, tile.getChildAt(3).getVisibility());   // the incorrect frame
        assertEquals(View.INVISIBLE, tile.getChildAt(2).getVisibility());
        // After 300 ms the screen stays on step 1 with the same word and Check disabled, so the
        // word must be answered again.
        idleFor(300);
        assertEquals("1", text(a, R.id.tv_step_label));
        assertEquals(word, text(a, R.id.session_study_title));
        assertFalse(a.findViewById(R.id.iv_check).isEnabled());
    }

    @Test
    public void quiz1ScoreBelowOneStarIsNotSaved() {
        BLesson l = lesson(1);
        l.loadQuizzes1(ctx);
        BQuiz1Activity a = start(BQuiz1Activity.class, l, 48);
        // App.guideVideoPlayed is not set here, so the guide dialog may or may not show, and it is
        // dismissed only when present.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        LinearLayout sentences = (LinearLayout) a.findViewById(R.id.ll_sentences);
        QuizSentenceView first = (QuizSentenceView) sentences.getChildAt(0);
        QuizSentenceView second = (QuizSentenceView) sentences.getChildAt(1);
        // Dropping each of the first two answers on the other sentence makes two answers wrong and
        // three right.
        String a0 = first.getQuiz().getAnswer(), a1 = second.getQuiz().getAnswer();
        drop(first, chip(a, a1));
        drop(second, chip(a, a0));
        for (int i = 2; i < 5; i++) {
            QuizSentenceView s = (QuizSentenceView) sentences.getChildAt(i);
            drop(s, chip(a, s.getQuiz().getAnswer()));
        }
        click(a, R.id.iv_check);
        // A quiz's point is 0 when wrong and 1 when right, as the first and third sentences show.
        assertEquals(0, first.getQuiz().getPoint());
        assertEquals(1, ((QuizSentenceView) sentences.getChildAt(2)).getQuiz().getPoint());
        // 50 + 50 + 3 x 40 = 220 is under the 280 of one star
        assertEquals(0, SharedPref.getInt(ctx, "point_01", 0));
    }

    @Test
    public void quiz2WrongWordsFailAndDoNotUnlockTheFinalCheck() {
        BLesson l = lesson(1);
        l.loadQuizzes2(ctx);
        BQuiz2Activity a = start(BQuiz2Activity.class, l, 48);
        for (int k = 0; k < 5; k++) {
            // answer still requires Check to be enabled, so the typed word wrong must enable it as
            // well.
            answer(a, sentence(a), "wrong");
            assertEquals("Incorrect", text(a, R.id.tv_quiz1_result_text));
            idleFor(2000);
            endAnimation(a.findViewById(R.id.qzrView));
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_failed_mark).getVisibility());
        click(a, R.id.tv_next_button);
        // The default true means a missing passed extra would fail the assert, so the screen must
        // return passed = false itself.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("passed", true));
        assertEquals(0, SharedPref.getInt(ctx, "SECTION_L01", 0));
        assertEquals(0, SharedPref.getInt(ctx, "point_01", 0));
    }

    @Test
    public void comparingTheLastPartCompletesTheStudyAndAsksForTheQuiz() {
        BLesson l = lesson(1);
        // Stepping through every compare of session 33 and completing shows the completed mark and
        // stores SECTION_L01 = 3.
        l.loadListens(ctx, 33);
        BComparingActivity a = start(BComparingActivity.class, l, 33);
        for (int i = 0; i < l.numOfCompares(33); i++) a.onClickNext(null);
        click(a, R.id.tv_complete_to_next_button);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_completed_mark).getVisibility());
        assertEquals(3, SharedPref.getInt(ctx, "SECTION_L01", 0));
        idleFor(500);   // session_completed.mp3 ends
        assertTrue(a.isFinishing());
        // The result asks for session 48, the session the quiz tests open with.
        assertEquals(48, shadowOf(a).getResultIntent().getIntExtra("session", 0));
    }

    @Test
    public void listeningToALessonNotYetDownloadedKeepsThePlayerOff() throws Exception {
        BLesson l = lesson(3);
        l.loadListens(ctx, 16);
        // Each of lesson 3's listen clips, resolved through FileProvider.getPath, is set to throw
        // an IOException when loaded.
        for (int i = 0; i < l.numOfListens(16); i++) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(
                    FileProvider.getPath(ctx, l.listenAt(16, i).getAudio())), new IOException("missing"));
        }
        BListeningActivity a = start(BListeningActivity.class, l, 16);
        // A real 300 ms sleep and then an idle let the failed loads settle before the checks.
        Thread.sleep(300);
        idle();
        assertFalse(a.findViewById(R.id.iv_play).isEnabled());
        assertFalse(a.findViewById(R.id.iv_skip).isEnabled());
        assertEquals("--:--/--:--", text(a, R.id.tv_time_frame));
        // onClickPlay is called directly, bypassing the disabled button, and the play icon must
        // stay shown, so nothing starts.
        a.onClickPlay(null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_play).getVisibility());
    }

    @Test
    public void quiz2ListFollowsEachLessonsOwnRows() {
        // Lesson two is loaded first, then lesson one, then two again, so rows cannot carry over
        // from one lesson's list to the other's. The sets count quizzes distinct under BQuiz
        // equality: five for lesson 1 and four for lesson 2.
        BLesson one = lesson(1), two = lesson(2);
        two.loadQuizzes2(ctx);
        one.loadQuizzes2(ctx);
        assertEquals(5, new HashSet<BQuiz>(one.getQuizzes2()).size());
        two.loadQuizzes2(ctx);
        assertEquals(4, new HashSet<BQuiz>(two.getQuizzes2()).size());
    }
}
