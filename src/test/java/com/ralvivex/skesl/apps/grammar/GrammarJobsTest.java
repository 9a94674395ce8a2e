/*
 * Robolectric tests walk the grammar screens: the hub, level and lesson lists, search, bookmarks,
 * view-all, the lesson page and the quiz chain. Each test starts from a freshly reset content
 * database and reads or seeds it with SQL through the same DBHelper the activities use. Screens
 * are chained by taking the intent the previous activity started and starting its target with that
 * intent, followed by a 50 ms idle. The quiz run goes quiz1, quiz2, quiz5 for round one, then
 * quiz3 and quiz4 for round two, with marks checked in the gquiz and glesson tables after each
 * answer. Drag-and-drop answers are simulated by handing a blank's screen rectangle and a word
 * chip to the sentence container's match check.
 */
package com.ralvivex.skesl.apps.grammar;

import com.ralvivex.skesl.ContentTest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.ui.BMainActivity;
import com.ralvivex.skesl.apps.grammar.model.GSolver;
import com.ralvivex.skesl.apps.grammar.ui.*;
import com.ralvivex.skesl.apps.grammar.ui.custom.GSentenceContainerLayout;
import com.ralvivex.skesl.apps.grammar.ui.custom.GUnderlineTextView;
import com.ralvivex.skesl.apps.grammar.ui.custom.GWordOptionView;
import com.ralvivex.skesl.apps.player.ui.PMainActivity;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrammarJobsTest {

    @Before
    public void setUp() throws Exception {
        // The reset restores the seeded rows, so marks and bookmarks written by one test cannot
        // leak into the next.
        ContentTest.resetContentDatabase();
        // Every data source gets a 100 ms duration and no preparation delay, so any sound a screen
        // loads can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Returns the singleton helper's database, the same one the activities read, so rows seeded
     * here are what the screens display.
     */
    private static SQLiteDatabase db() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Returns the first column of the first row as a float. The query must match a row: with none,
     * moveToFirst fails and getFloat throws.
     */
    private static float num(String sql) {
        Cursor c = db().rawQuery(sql, null);
        c.moveToFirst();
        float v = c.getFloat(0);
        c.close();
        return v;
    }

    /**
     * Runs main-looper tasks due within the next 50 ms, enough for work an activity posts with a
     * short delay after a start or click.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        idle();
        return a;
    }

    /**
     * Asserts the target of the intent the previous screen started, then starts that class with
     * the same intent so its extras carry over.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, i);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Depth-first walk that adds every view of the given class, the root included, in child order.
     */
    private static void collect(View v, Class<?> cls, List<View> out) {
        if (cls.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cls, out);
    }

    /** Drops the chip holding word onto the n-th blank, as the drag listener's ACTION_DROP does. */
    private static void drop(Activity a, String word, int n) {
        // Blanks are the GUnderlineTextViews whose Compose tag reports a blank, in layout order,
        // so n = 2 is the third blank. The chip is the last option whose trimmed text equals word.
        // The blank's on-screen rectangle is what checkMatches compares the chip against.
        GSentenceContainerLayout scl = (GSentenceContainerLayout) a.findViewById(R.id.scl_container);
        List<View> views = new ArrayList<>(), blanks = new ArrayList<>(), chips = new ArrayList<>();
        collect(scl, GUnderlineTextView.class, views);
        for (View v : views) if (((GSolver.Compose) v.getTag()).getIsBlank()) blanks.add(v);
        collect(a.findViewById(R.id.wcl_container), GWordOptionView.class, chips);
        View chip = null;
        for (View c : chips) if (((TextView) c).getText().toString().trim().equals(word)) chip = c;
        View blank = blanks.get(n);
        int[] loc = new int[2];
        blank.getLocationOnScreen(loc);
        scl.checkMatches(new Rect(loc[0], loc[1], loc[0] + blank.getWidth(), loc[1] + blank.getHeight()), chip, false);
        idle();
    }

    /**
     * Opens the lesson list for the given TAG_LEVEL_INDEX and clicks a row. It returns the intent
     * that click started, with the lesson's extras, without starting that screen.
     */
    private static Intent lessonIntentFromLevel(int level, int row) {
        GLessonChildActivity child = start(GLessonChildActivity.class,
                new Intent().putExtra(GLessonChildActivity.TAG_LEVEL_INDEX, level));
        ListView list = (ListView) child.findViewById(R.id.list_lesson);
        list.performItemClick(null, row, row);
        return shadowOf(child).getNextStartedActivity();
    }

    /**
     * The group is expanded first so the child has a flat position. The packed position is then
     * mapped to that flat row and clicked, which reaches the child click listener.
     */
    private static Intent clickChild(Activity a, int group, int child) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.list_lesson);
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Builds a fresh group view from the adapter instead of reading an on-screen row, so it works
     * whether or not the group has been laid out.
     */
    private static String groupText(Activity a, int group, int id) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.list_lesson);
        return ((TextView) list.getExpandableListAdapter().getGroupView(group, false, null, list).findViewById(id)).getText().toString();
    }

    private static String childTitle(Activity a, int group, int child) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.list_lesson);
        // The child view itself is cast to TextView, so the child layout must be a single text
        // view.
        return ((TextView) list.getExpandableListAdapter().getChildView(group, child, false, null, list)).getText().toString();
    }

    @Test
    public void hubRecomputesLessonTotalsAndOpensEachScreen() {
        GMainActivity hub = start(GMainActivity.class, new Intent());
        // Starting the hub recomputes the lesson totals. Level 1's lesson ends with total_point 14
        // and quiz1_point 10.
        assertEquals(14f, num("SELECT total_point FROM glesson WHERE levelorder = 1"), 0.001);
        assertEquals(10f, num("SELECT quiz1_point FROM glesson WHERE levelorder = 1"), 0.001);
        int[] ids = {R.id.lin_lessonsbylevel, R.id.lin_viewalllessons, R.id.lin_bookmark, R.id.esl_category, R.id.mp3_category, R.id.lin_main};
        Class<?>[] to = {GLessonMainActivity.class, GViewAllLessonActivity.class, GBookmarksActivity.class, BMainActivity.class, PMainActivity.class, MainActivity.class};
        Intent next = null;
        // Each target gets its own click and its own captured intent. After the loop, next holds
        // the intent for MainActivity, which must carry FLAG_ACTIVITY_CLEAR_TOP.
        for (int i = 0; i < ids.length; i++) {
            click(hub, ids[i]);
            next = shadowOf(hub).getNextStartedActivity();
            assertEquals(to[i].getName(), next.getComponent().getClassName());
        }
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void levelListShowsScoresAndOpensTheLevelsLessons() {
        // A seeded mark of 12 out of 14 is what the first row's status shows as "12/14".
        db().execSQL("UPDATE glesson SET mark = 12, total_point = 14 WHERE levelorder = 1");
        GLessonMainActivity main = start(GLessonMainActivity.class, new Intent());
        ListView list = (ListView) main.findViewById(R.id.list_lesson);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("LEVEL 2", ((TextView) row.findViewById(R.id.txt_level)).getText().toString());
        assertEquals("verbs", ((TextView) row.findViewById(R.id.txt_description)).getText().toString());
        assertEquals("12/14", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_status)).getText().toString());
        list.performItemClick(null, 1, 1);
        GLessonChildActivity child = follow(main, GLessonChildActivity.class);
        ListView lessons = (ListView) child.findViewById(R.id.list_lesson);
        assertEquals(1, lessons.getAdapter().getCount());
        assertEquals("The verb to be", ((TextView) lessons.getAdapter().getView(0, null, lessons).findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void badgeOfARecycledRowFollowsItsLesson() {
        // Level-order 2 gets mark 0, whose badge is hidden. Reusing that row's view for position 0
        // (mark 12) then requires the adapter to make the badge visible again rather than keep the
        // recycled state.
        db().execSQL("UPDATE glesson SET mark = 12, total_point = 14 WHERE levelorder = 1");
        db().execSQL("UPDATE glesson SET mark = 0, total_point = 2 WHERE levelorder = 2");
        GLessonChildActivity child = start(GLessonChildActivity.class, new Intent().putExtra(GLessonChildActivity.TAG_LEVEL_INDEX, 1));
        ListView list = (ListView) child.findViewById(R.id.list_lesson);
        BaseAdapter adapter = (BaseAdapter) list.getAdapter();
        View row = adapter.getView(1, null, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.pbv_point).getVisibility());
        row = adapter.getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pbv_point).getVisibility());
    }

    @Test
    public void searchBoxListsMatchesByCategory() {
        GLessonMainActivity main = start(GLessonMainActivity.class, new Intent());
        EditText box = (EditText) main.findViewById(R.id.edit_search);
        box.setText("plural");
        // The search action clears the box and starts the result screen for the typed text.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("", box.getText().toString());
        GSearchResultActivity result = follow(main, GSearchResultActivity.class);
        assertEquals(View.GONE, result.findViewById(R.id.ll_description).getVisibility());
        assertEquals(1, ((ExpandableListView) result.findViewById(R.id.list_lesson)).getExpandableListAdapter().getGroupCount());
        assertEquals("Nouns", groupText(result, 0, R.id.txt_cat));
        assertEquals("Plural nouns", childTitle(result, 0, 0));
        Intent lesson = clickChild(result, 0, 0);
        // The lesson id of 1 and pointx of 2 come from the matching lesson's row.
        assertEquals(1, lesson.getIntExtra(GLessonActivity.TAG_LESSON_ID, 0));
        assertEquals(2f, lesson.getFloatExtra(GLessonActivity.TAG_LESSON_POINTX, 1f), 0.001);
    }

    @Test
    public void searchWithoutMatchShowsTheDescriptionAndEmptySearchListsAll() {
        // With no match, the list is hidden and the description shown. Empty text matches
        // everything, giving both categories.
        GSearchResultActivity none = start(GSearchResultActivity.class, new Intent().putExtra(GSearchResultActivity.TAG_SEARCH_TEXT, "zzz"));
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_description).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.list_lesson).getVisibility());
        GSearchResultActivity all = start(GSearchResultActivity.class, new Intent().putExtra(GSearchResultActivity.TAG_SEARCH_TEXT, ""));
        assertEquals(2, ((ExpandableListView) all.findViewById(R.id.list_lesson)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void lessonShowsTextStoresBookmarkAndOpensItsQuiz() {
        GLessonActivity lesson = start(GLessonActivity.class, lessonIntentFromLevel(1, 0));
        assertEquals("Nouns", lesson.getSupportActionBar().getTitle().toString());
        assertEquals("Plural nouns", text(lesson, R.id.txt_title));
        WebView web = (WebView) lesson.findViewById(R.id.txt_content);
        // The lesson body is loaded with loadDataWithBaseURL, so the check searches the HTML data
        // passed in.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Most nouns add <b>-s</b>"));
        // The bookmark menu item writes bookmark = 1 on the open lesson's row.
        lesson.onOptionsItemSelected(new RoboMenuItem(R.id.bookmark));
        assertEquals(1f, num("SELECT bookmark FROM glesson WHERE levelorder = 1"), 0);
        // The quiz button stays hidden until the page-load callbacks fire.
        // performSuccessfulPageLoadClientCallbacks triggers them, after which the click works.
        assertEquals(View.GONE, lesson.findViewById(R.id.but_gotoquiz).getVisibility());
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        click(lesson, R.id.but_gotoquiz);
        assertTrue(lesson.isFinishing());
        Intent quiz = shadowOf(lesson).getNextStartedActivity();
        assertEquals(GQuiz1Activity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(2f, quiz.getFloatExtra("tag_lesson_pointx", 0f), 0.001);
    }

    @Test
    public void quizRunsBothRoundsOverAllTypesAndSavesTheMark() {
        // Starting the hub first recomputes the lesson totals. The final mark of 14 matches the
        // recomputed total_point.
        start(GMainActivity.class, new Intent());
        GLessonActivity lesson = start(GLessonActivity.class, lessonIntentFromLevel(1, 0));
        WebView web = (WebView) lesson.findViewById(R.id.txt_content);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        click(lesson, R.id.but_gotoquiz);

        GQuiz1Activity q1 = follow(lesson, GQuiz1Activity.class);
        // Round one holds three questions, shown here by quiz1, quiz2 and quiz5, each counted
        // against "/3".
        assertEquals("1/3", text(q1, R.id.txt_currentQuiz));
        RadioGroup rg = (RadioGroup) q1.findViewById(R.id.rg_answers);
        assertEquals(3, rg.getChildCount());
        rg.check(rg.getChildAt(0).getId());
        click(q1, R.id.but_checkanswer);
        assertEquals("CORRECT", text(q1, R.id.txt_state));
        // Each correct answer stores its points in mark1 for that question number: 2 for question
        // 1 and 4 for the two-blank question 2.
        assertEquals(2f, num("SELECT mark1 FROM gquiz WHERE lessonid = 1 AND number = 1"), 0.001);
        click(q1, R.id.but_nextquiz);

        GQuiz2Activity q2 = follow(q1, GQuiz2Activity.class);
        drop(q2, "cats", 0);
        drop(q2, "dogs", 1);
        click(q2, R.id.but_checkanswer);
        assertEquals("CORRECT", text(q2, R.id.txt_state));
        assertEquals(4f, num("SELECT mark1 FROM gquiz WHERE lessonid = 1 AND number = 2"), 0.001);
        click(q2, R.id.but_nextquiz);

        // The two answer boxes carry ids 1000 and 1001. "Table" is accepted although the answer
        // elsewhere reads "table", so the comparison is case-insensitive here.
        GQuiz5Activity q5 = follow(q2, GQuiz5Activity.class);
        ((EditText) q5.findViewById(1000)).setText("books");
        ((EditText) q5.findViewById(1001)).setText("Table");
        click(q5, R.id.but_checkanswer);
        assertEquals("CORRECT", text(q5, R.id.txt_state));
        assertEquals(View.VISIBLE, q5.findViewById(R.id.rl_completed_mark).getVisibility());
        assertEquals("3/3", text(q5, R.id.txt_point));
        assertEquals(View.VISIBLE, q5.findViewById(R.id.but_completequiz).getVisibility());
        // Completing round one leads to round two, where quiz3 counts against "/2".
        click(q5, R.id.but_completequiz);

        GQuiz3Activity q3 = follow(q5, GQuiz3Activity.class);
        assertEquals("1/2", text(q3, R.id.txt_currentQuiz));
        // Drops the word onto the third blank of the sentence.
        drop(q3, "not", 2);
        click(q3, R.id.but_checkanswer);
        assertEquals("CORRECT", text(q3, R.id.txt_state));
        assertEquals(2f, num("SELECT mark2 FROM gquiz WHERE lessonid = 1 AND number = 1"), 0.001);
        click(q3, R.id.but_nextquiz);

        GQuiz4Activity q4 = follow(q3, GQuiz4Activity.class);
        rg = (RadioGroup) q4.findViewById(R.id.rg_answers);
        assertEquals("The children play.", ((TextView) rg.getChildAt(1)).getText().toString());
        rg.check(rg.getChildAt(1).getId());
        click(q4, R.id.but_checkanswer);
        assertEquals("CORRECT", text(q4, R.id.txt_state));
        assertEquals(View.VISIBLE, q4.findViewById(R.id.ll_point).getVisibility());
        // After the last correct answer, the lesson's mark reaches 14, equal to its recomputed
        // total.
        assertEquals(14f, num("SELECT mark FROM glesson WHERE levelorder = 1"), 0.001);
        click(q4, R.id.but_completeanswer);
        assertTrue(q4.isFinishing());
    }

    @Test
    public void fillInIsWrongUnlessEveryBlankIsRight() {
        // Extras are built directly. Quiz order 0 is round one, and number 2 is the third
        // question, which is why the mark is read for gquiz number 3.
        Intent intent = new Intent().putExtra("tag_lesson_category", "Nouns").putExtra("tag_lesson_title", "Plural nouns")
                .putExtra("tag_lesson_quizid", 1).putExtra("tag_lesson_id", 1).putExtra("tag_lesson_pointx", 2f)
                .putExtra(GQuiz1Activity.TAG_QUIZ_ORDER, 0).putExtra(GQuiz1Activity.TAG_QUIZ_NUMBER, 2);
        GQuiz5Activity q5 = start(GQuiz5Activity.class, intent);
        ((EditText) q5.findViewById(1000)).setText("books");
        ((EditText) q5.findViewById(1001)).setText("chair");
        click(q5, R.id.but_checkanswer);
        assertEquals("INCORRECT", text(q5, R.id.txt_state));
        // A wrong answer, even with one blank right, stores 0 in mark1.
        assertEquals(0f, num("SELECT mark1 FROM gquiz WHERE lessonid = 1 AND number = 3"), 0);
        click(q5, R.id.but_showanswer);
        assertEquals(View.VISIBLE, q5.findViewById(R.id.txt_answer).getVisibility());
        assertEquals("books,table", text(q5, R.id.txt_answer));
    }

    @Test
    public void oneLetterWordBeforePunctuationStaysInTheSentence() {
        // One-letter words such as "I" and "a" survive next to punctuation, and
        // extractWordsAndSpecs keeps the comma as its own item.
        assertEquals(Arrays.asList("I", ","), GSolver.extractWordsAndSpecs("I,"));
        assertEquals(Arrays.asList("a"), GSolver.extractWordsOnly("a!"));
    }

    @Test
    public void lowRoundTwoScoreShowsTheScoreAndSavesNoMark() {
        start(GMainActivity.class, new Intent());
        // Order 1, number 1 opens round two's second question directly. After the reset no other
        // question has a stored mark, so the score counts only this answer's 2 points out of 14.
        Intent intent = new Intent().putExtra("tag_lesson_category", "Nouns").putExtra("tag_lesson_title", "Plural nouns")
                .putExtra("tag_lesson_quizid", 1).putExtra("tag_lesson_id", 1).putExtra("tag_lesson_pointx", 2f)
                .putExtra(GQuiz1Activity.TAG_QUIZ_ORDER, 1).putExtra(GQuiz1Activity.TAG_QUIZ_NUMBER, 1);
        GQuiz4Activity q4 = start(GQuiz4Activity.class, intent);
        RadioGroup rg = (RadioGroup) q4.findViewById(R.id.rg_answers);
        rg.check(rg.getChildAt(1).getId());
        click(q4, R.id.but_checkanswer);
        assertEquals(View.VISIBLE, q4.findViewById(R.id.rl_losepoint).getVisibility());
        assertEquals("SCORE: 2/14", text(q4, R.id.txt_losepoint));
        // With this low score, the lose-point panel is shown and glesson.mark stays 0.
        assertEquals(0f, num("SELECT mark FROM glesson WHERE levelorder = 1"), 0);
    }

    @Test
    public void bookmarksListBookmarkedLessons() {
        // The seeded data bookmarks only lesson 2, "Countable nouns", so one group with one child
        // is listed.
        GBookmarksActivity marks = start(GBookmarksActivity.class, new Intent());
        assertEquals(View.GONE, marks.findViewById(R.id.ll_description).getVisibility());
        assertEquals(1, ((ExpandableListView) marks.findViewById(R.id.list_lesson)).getExpandableListAdapter().getGroupCount());
        assertEquals("Countable nouns", childTitle(marks, 0, 0));
        Intent lesson = clickChild(marks, 0, 0);
        assertEquals(2, lesson.getIntExtra(GLessonActivity.TAG_LESSON_ID, 0));
        assertEquals(1, lesson.getIntExtra(GLessonActivity.TAG_LESSON_BOOKMARK, 0));
        // Changing pointx and reopening the list shows that the extra is read from the database
        // each time the screen is built.
        db().execSQL("UPDATE glesson SET pointx = 2 WHERE levelorder = 2");
        marks = start(GBookmarksActivity.class, new Intent());
        assertEquals(2f, clickChild(marks, 0, 0).getFloatExtra(GLessonActivity.TAG_LESSON_POINTX, 1f), 0.001);
    }

    @Test
    public void noBookmarksShowsTheCommentPage() {
        // With every bookmark cleared, the list is replaced by the comment page loaded from the
        // app's assets.
        db().execSQL("UPDATE glesson SET bookmark = 0");
        GBookmarksActivity marks = start(GBookmarksActivity.class, new Intent());
        assertEquals(View.VISIBLE, marks.findViewById(R.id.ll_description).getVisibility());
        assertEquals("file:///android_asset/bookmark_comment.html", shadowOf((WebView) marks.findViewById(R.id.wv_comment)).getLastLoadedUrl());
    }

    @Test
    public void viewAllListsEveryCategoryWithItsCountAndOpensALesson() {
        GMainActivity hub = start(GMainActivity.class, new Intent());
        click(hub, R.id.lin_viewalllessons);
        GViewAllLessonActivity all = follow(hub, GViewAllLessonActivity.class);
        ExpandableListAdapter adapter = ((ExpandableListView) all.findViewById(R.id.list_lesson)).getExpandableListAdapter();
        // Group 0 is Nouns with two lessons and group 1 is Verbs. Child 1 of Nouns is "Countable
        // nouns", whose quiz id is 2.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Verbs", groupText(all, 1, R.id.txt_cat));
        assertEquals("2", groupText(all, 0, R.id.txt_lessonnum));
        assertEquals("Countable nouns", childTitle(all, 0, 1));
        Intent lesson = clickChild(all, 0, 1);
        assertEquals("Countable nouns", lesson.getStringExtra(GLessonActivity.TAG_LESSON_TITLE));
        assertEquals(2, lesson.getIntExtra(GLessonActivity.TAG_LESSON_QUIZID, 0));
        // The captured intent alone is enough to open the lesson screen with the right title.
        GLessonActivity opened = start(GLessonActivity.class, lesson);
        assertEquals("Countable nouns", text(opened, R.id.txt_title));
    }
}
