/*
 * Robolectric tests of the vocabulary app's screens and background jobs: first-run language
 * choice, the main menu, the tutorial video, word lists and search, lesson audio, recording and
 * bookmarks, the quiz and its stored scores, the report card, book downloads in settings, and the
 * app-level download queue. setUp clears a static level cache, makes every media source
 * preparable, and presets the default preferences to English with the tutorial already seen, so
 * most tests open straight onto their screen. Tests start activities with start, check launched
 * screens with next, and run or poll the main looper with idle and waitFor while downloads from
 * the content server complete. tearDown restores the default locale, which the first-run test
 * changes.
 */
package com.ralvivex.skesl.apps.vocabulary;

import com.ralvivex.skesl.ContentTest;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.GlobalConstants;
import com.ralvivex.skesl.apps.conversation.data.model.CAppDataObject;
import com.ralvivex.skesl.apps.vocabulary.model.VAudioFileItem;
import com.ralvivex.skesl.apps.vocabulary.model.VLevel;
import com.ralvivex.skesl.apps.vocabulary.model.VSimpleWord;
import com.ralvivex.skesl.apps.vocabulary.ui.VAppInfoActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VBookmarkActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VLessonActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VMainActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VQuizActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VQuizLevelListActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VRecommendedAppsActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VReportActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VSectionListActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VSettingActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VTutorialActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VWordListActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VWordSearchActivity;
import com.ralvivex.skesl.env.AudioDownloader;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VocabularyJobsTest extends ContentTest {

    @Before
    public void setUp() throws Exception {
        // Sets the static sLevels field back to null so that levels cached by an earlier test in
        // the same process are not reused.
        reset(VLevel.class, "sLevels");
        // Every data source is reported as 1000 ms long with no preparation delay, so lesson
        // players can prepare without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // English and a seen tutorial let VMainActivity open directly on its menu; tests that need
        // a first run remove these keys. commit writes synchronously, before any activity reads
        // the values.
        prefs().edit().putString("force_language", "en").putBoolean("tutorial_shown", true).commit();
    }

    @After
    public void tearDown() {
        // firstRunPicksTheLanguageAndShowsTheMenuInIt switches the JVM default locale to French,
        // and that change would carry into later tests without this line.
        Locale.setDefault(Locale.US);
    }

    static void reset(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        // The null target works only for static fields, which is how it clears caches held in
        // static state.
        f.set(null, null);
    }

    android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    File serve(String hostPath) throws Exception {
        return serve(hostPath, 4);
    }

    static void write(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // Writes exactly four bytes. The lesson test records the same size, 4, with
        // AudioDownloader.putDownloaded for a file made this way.
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Each pass runs the main looper's due tasks and then sleeps 20 ms so background download
        // threads can progress. After 20 seconds, fail throws an AssertionError.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void idle() {
        // Runs the main looper's queued tasks once, without waiting for background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Looks the id up from the window's decor view, which holds the activity's whole view
        // tree.
        return text(a.getWindow().getDecorView(), id);
    }

    static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static int background(View view) {
        // Returns the resource id the background drawable was created from, which the search test
        // uses to tell highlighted rows from plain ones.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper after the click so that work posted by the button's handler has
        // happened before the caller asserts.
        idle();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    static Intent next(Activity a, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each call checks a separate
        // start. If nothing was started, the next line throws a NullPointerException.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    SQLiteDatabase db() {
        // Rows written through this database, such as inserted vocabulary and bookmark rows, are
        // expected by the tests to be seen by the activities.
        return DBHelper.getInstance(ctx).getWritableDatabase();
    }

    @Test
    public void firstRunPicksTheLanguageAndShowsTheMenuInIt() {
        // Clearing every preference removes the language and tutorial keys set in setUp, so the
        // activity shows the language picker instead of the menu.
        prefs().edit().clear().commit();
        ActivityController<VMainActivity> c = Robolectric.buildActivity(VMainActivity.class).setup();
        VMainActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_language_setting).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_main).getVisibility());
        ListView list = (ListView) a.findViewById(R.id.lang_list_view);
        // The picker lists 20 language codes, and position 7 is expected to be French.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("fr", list.getAdapter().getItem(7));

        // The row view is built straight from the adapter and clicked; the confirmation dialog
        // that follows stores the choice.
        list.getAdapter().getView(7, null, list).performClick();
        confirm();
        assertEquals("fr", prefs().getString("force_language", null));
        // The activity is read again from the controller after the choice. Both the JVM default
        // locale and the resources' configuration must now be French.
        a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_main).getVisibility());
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", a.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void menuTilesOpenTheirScreensAndSkeslGoesBackToTheLauncher() {
        VMainActivity a = start(VMainActivity.class, new Intent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_main).getVisibility());
        // With tutorial_shown preset, starting the menu launches nothing.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        int[] tiles = {R.id.main_menu_lessons, R.id.main_menu_quiz, R.id.main_menu_report, R.id.main_menu_info,
                R.id.main_menu_bookmark, R.id.main_menu_setting};
        Class<?>[] screens = {VSectionListActivity.class, VQuizLevelListActivity.class, VReportActivity.class,
                VAppInfoActivity.class, VBookmarkActivity.class, VSettingActivity.class};
        // Because next consumes the started intent, each tile's click must start exactly its own
        // screen before the following tile is tried.
        for (int i = 0; i < tiles.length; i++) {
            a.findViewById(tiles[i]).performClick();
            next(a, screens[i]);
        }
        // The English label confirms that the language preset from setUp took effect.
        assertEquals("Settings", text(a, R.id.main_menu_setting));
        a.findViewById(R.id.main_skesl).performClick();
        Intent home = next(a, MainActivity.class);
        // The launcher intent must carry FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void tutorialIsShownOnceThenDownloadsAndPlaysTheVideo() throws Exception {
        // Without tutorial_shown the menu starts the tutorial and sets the flag, so the tutorial
        // appears only once.
        prefs().edit().remove("tutorial_shown").commit();
        VMainActivity m = start(VMainActivity.class, new Intent());
        Intent intent = next(m, VTutorialActivity.class);
        assertTrue(prefs().getBoolean("tutorial_shown", false));

        // The video is served only under the English file name, matching the en language preset in
        // setUp.
        serve("media.example/apps/vocab/video/vocabapp/instructions/en_instruction.mp4");
        VTutorialActivity a = start(VTutorialActivity.class, intent);
        // The download lands in the external cache as tutorial_en.mp4, and the VideoView is
        // pointed at that local path.
        final File video = new File(a.getExternalCacheDir(), "tutorial_en.mp4");
        waitFor(() -> video.exists());
        VideoView view = (VideoView) a.findViewById(R.id.tutorial_video);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        // tutorial_download_tried records that a download was attempted.
        assertTrue(prefs().getBoolean("tutorial_download_tried", false));

        a.findViewById(R.id.btn_skip).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sectionOpensItsWordListAndAWordItsLesson() {
        VSectionListActivity s = start(VSectionListActivity.class, new Intent());
        // Tapping the first section starts the word list with section 1.
        s.findViewById(R.id.section_list_section01).performClick();
        Intent intent = next(s, VWordListActivity.class);
        assertEquals(1, intent.getIntExtra("section", 0));

        // Adds an extra verb row for light with rank 24 in section 1. The list is expected to show
        // it in the same row as the word's other parts: row 11 shows rank 24 and light
        // (noun)(adjective)(verb).
        db().execSQL("INSERT INTO tblVocabulary (wordText, rank, section, level, part, hiddenRank, headRank) VALUES ('light', 24, 1, 2, 'verb', 25, 23)");
        VWordListActivity a = start(VWordListActivity.class, intent);
        assertEquals(a.getString(R.string.vocab_lesson_01), text(a, R.id.word_list_title_range));
        ListView list = (ListView) a.findViewById(R.id.list_view);
        assertEquals(13, list.getAdapter().getCount());
        View row = list.getAdapter().getView(11, null, list);
        assertEquals("24", text(row, R.id.word_list_item_rank1));
        assertEquals("light (noun)(adjective)(verb)", text(row, R.id.word_list_item_txt1));
        // Clicking the first column opens the lesson with the word and list_type section.
        row.findViewById(R.id.word_list_item_col1).performClick();
        Intent lesson = next(a, VLessonActivity.class);
        assertEquals("light", lesson.getStringExtra("word"));
        assertEquals("section", lesson.getStringExtra("list_type"));
    }

    @Test
    public void searchScrollsToACapitalisedWordAndEmptyInputIsHarmless() {
        // The typed keyword has spaces on both sides, and the search intent carries it trimmed to
        // monday.
        VSectionListActivity s = start(VSectionListActivity.class, new Intent());
        ((EditText) s.findViewById(R.id.section_list_search_txt)).setText(" monday ");
        s.findViewById(R.id.section_list_search_btn).performClick();
        Intent intent = next(s, VWordSearchActivity.class);
        assertEquals("monday", intent.getStringExtra("keyword"));
        EditText field = (EditText) s.findViewById(R.id.section_list_search_txt);
        // Enter is sent as a down event and an up event. Exactly one search screen must start,
        // which the null check below proves.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        next(s, VWordSearchActivity.class);
        assertNull(shadowOf(s).getNextStartedActivity()); // one Enter press opens one search screen

        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a finger left it
        VWordSearchActivity a = start(VWordSearchActivity.class, intent);
        // Runs the work posted during creation before the list is read.
        idle();
        ListView list = (ListView) a.findViewById(R.id.list_view);
        Adapter adapter = list.getAdapter();
        // The search screen lists 125 words. It scrolls so that the match, Monday at position 67,
        // is the first visible row with the 69a3cc background, even though the keyword was lower
        // case.
        assertEquals(125, adapter.getCount());
        assertEquals("Monday", text(adapter.getView(67, null, list), R.id.word_list_item_word));
        assertEquals(R.drawable.clickable_bg_69a3cc, background(adapter.getView(67, null, list).findViewById(R.id.word_list_item_row)));
        assertEquals(67, list.getFirstVisiblePosition());

        EditText keyword = (EditText) a.findViewById(R.id.word_search_txt);
        // Typing in the screen's own field re-marks matches in the same adapter: TH marks row 107,
        // and an empty field returns it to e7e7e7. The adapter fetched earlier is reused, so these
        // checks would not see a change that swapped the list's adapter.
        keyword.setText("TH");
        idle();
        assertEquals(R.drawable.clickable_bg_69a3cc, background(adapter.getView(107, null, list).findViewById(R.id.word_list_item_row)));
        keyword.setText("");
        idle();
        assertEquals(R.drawable.clickable_bg_e7e7e7, background(adapter.getView(107, null, list).findViewById(R.id.word_list_item_row)));
        // Clicking the Monday row opens its lesson with the capitalised word.
        adapter.getView(67, null, list).findViewById(R.id.word_list_item_row).performClick();
        assertEquals("Monday", next(a, VLessonActivity.class).getStringExtra("word"));
    }

    @Test
    public void lessonPlaysDownloadedAndOfflineAudioRecordsNavigatesAndBookmarks() throws Exception {
        // With French chosen, the lesson page must show the French meaning (temps) next to the
        // bold word, and its SetURL call must carry the audio path.
        prefs().edit().putString("force_language", "fr").commit();
        serve("www.lessons.example/apps/vocab/book1/time01.mp3");
        // Granting RECORD_AUDIO lets the record button start recording.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VLessonActivity a = start(VLessonActivity.class,
                new Intent().putExtra("word", "time").putExtra("list_type", "section").putExtra("section", 1));
        WebView web = (WebView) a.findViewById(R.id.webView);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<b>time</b>") && html.contains("(temps)") && html.contains("SetURL('/book1/time01.mp3')"));
        // The previous button is expected to be hidden for time in section 1.
        assertEquals(View.GONE, a.findViewById(R.id.lesson_prev).getVisibility());

        VLessonActivity.JavaScriptInterface js = (VLessonActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction");
        final View audioBtn = a.findViewById(R.id.btn_audio_play);
        // time01 is not yet on disk. The test waits for the button to be enabled, then expects the
        // pause icon, the file in the audio download directory and exactly one request.
        js.playAudio("/book1/time01.mp3");
        waitFor(() -> audioBtn.isEnabled());
        assertEquals(R.drawable.sic_pause, image(audioBtn));
        assertTrue(new File(GlobalConstants.getAudioDownloadDir(ctx), "time01.mp3").exists());
        assertEquals(1, server.requests().size());

        // A four-byte file is placed at time02's download path and registered as downloaded with
        // size 4. Playing time02 is then expected to use the local copy, so the request count
        // stays at 1.
        String offline = VAudioFileItem.getDownloadPath(ctx, "/book1/time02.mp3");
        write(new File(offline));
        AudioDownloader.putDownloaded(ctx, offline, 4);
        // Clicking the play button while time01 plays pauses it and switches to the play icon.
        audioBtn.performClick();
        assertEquals(R.drawable.sic_play, image(audioBtn));
        js.playAudio("/book1/time02.mp3");
        idle();
        assertEquals(R.drawable.sic_pause, image(audioBtn));
        assertEquals(1, server.requests().size());

        // Record toggles between the stop and record icons. The file named recorded in the
        // external cache is written by hand so the voice play button has something to play.
        View record = a.findViewById(R.id.btn_voice_record);
        record.performClick();
        assertEquals(R.drawable.sic_stop, image(record));
        record.performClick();
        idle();
        assertEquals(R.drawable.sic_record, image(record));
        write(new File(a.getExternalCacheDir(), "recorded"));
        View voice = a.findViewById(R.id.btn_voice_play);
        voice.performClick();
        assertEquals(R.drawable.sic_stop, image(voice));

        // Next moves from time to person within the same activity. The favourite menu item then
        // sets a result intent with the word and favorite true, and writes a bookmark row with a
        // positive timestamp to the attached user database.
        a.findViewById(R.id.lesson_next).performClick();
        assertEquals("person", text(a, R.id.lesson_title));
        shadowOf(a).clickMenuItem(R.id.favorite);
        assertEquals("person", shadowOf(a).getResultIntent().getStringExtra("word"));
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("favorite", false));
        Cursor c = db().rawQuery("SELECT bookmarkTimeStamp FROM user.tblBookmark WHERE wordText=?", new String[]{"person"});
        assertTrue(c.moveToFirst() && c.getLong(0) > 0);
        c.close();
    }

    @Test
    public void lessonAudioThatCannotBeDownloadedShowsTheError() throws Exception {
        // With list_type search the next button is hidden. Nothing is served for week02, so
        // playAudio is expected to end in the audio-download error dialog with the play button
        // disabled.
        VLessonActivity a = start(VLessonActivity.class, new Intent().putExtra("word", "week").putExtra("list_type", "search"));
        assertEquals(View.GONE, a.findViewById(R.id.lesson_next).getVisibility());
        WebView web = (WebView) a.findViewById(R.id.webView);
        ((VLessonActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction")).playAudio("/book1/week02.mp3");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(a.getString(R.string.error_audio_download),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(a.findViewById(R.id.btn_audio_play).isEnabled());
    }

    @Test
    public void bookmarksListNewestFirstAndDropAWordUnbookmarkedInItsLesson() {
        // Inserts three bookmarks with timestamps 100, 200 and 0. Only the two positive ones are
        // expected to be listed, newest first: week (200) comes before time (100), and hand (0) is
        // left out.
        db().execSQL("INSERT INTO user.tblBookmark (wordText, bookmarkTimeStamp) VALUES (?, ?), (?, ?), (?, ?)",
                new Object[]{"time", 100, "week", 200, "hand", 0});
        VBookmarkActivity a = start(VBookmarkActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("week", text(list.getAdapter().getView(0, null, list), R.id.word_list_item_word));

        list.getAdapter().getView(0, null, list).findViewById(R.id.word_list_item_row).performClick();
        // The lesson is started for a result with list_type bookmark.
        Intent lesson = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("bookmark", lesson.getStringExtra("list_type"));
        // Returning favorite false for week makes the list drop it, leaving only time.
        shadowOf(a).receiveResult(lesson, Activity.RESULT_OK, new Intent().putExtra("word", "week").putExtra("favorite", false));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("time", text(list.getAdapter().getView(0, null, list), R.id.word_list_item_word));
    }

    /** Each word's meanings and each meaning's words (a word such as "light" has two). */
    Map<String, Set<String>> answers() {
        Map<String, Set<String>> map = new HashMap<>();
        Cursor c = db().rawQuery("SELECT wordText, meaning FROM tblVocabulary", null);
        while (c.moveToNext()) {
            // A word and a meaning with the same text share one key, and a meaning shared by
            // several words collects all of them. A lookup by question text therefore works
            // whichever side the quiz asks.
            map.computeIfAbsent(c.getString(0), k -> new HashSet<>()).add(c.getString(1));
            map.computeIfAbsent(c.getString(1), k -> new HashSet<>()).add(c.getString(0));
        }
        c.close();
        return map;
    }

    /**
     * Answers every question until the quiz layout hides. Among the five radio buttons it clicks
     * the first whose text is a correct answer when right is true, or the first wrong one when
     * right is false. After Check, the result label must read quiz_page_06 or quiz_page_07 to
     * match, and Next advances. Returns the number of questions asked.
     */
    int playQuiz(VQuizActivity a, boolean right) {
        Map<String, Set<String>> map = answers();
        int asked = 0;
        while (a.findViewById(R.id.quiz_layout).getVisibility() == View.VISIBLE) {
            // The question text must be a key of answers(); otherwise the lookup returns null and
            // the contains call throws.
            Set<String> answer = map.get(text(a, R.id.quiz_question_txt));
            for (int i = 0; i < 5; i++) {
                RadioButton rb = (RadioButton) ((android.view.ViewGroup) a.findViewById(R.id.quiz_answer_group)).getChildAt(i);
                if (answer.contains(rb.getText().toString()) == right) {
                    rb.performClick();
                    break;
                }
            }
            a.findViewById(R.id.check_btn).performClick();
            assertEquals(a.getString(right ? R.string.quiz_page_06 : R.string.quiz_page_07), text(a, R.id.quiz_label_result));
            a.findViewById(R.id.next_btn).performClick();
            asked++;
        }
        return asked;
    }

    @Test
    public void quizAsksTwentyQuestionsMarksThemAndKeepsTheBestScore() {
        VQuizLevelListActivity list = start(VQuizLevelListActivity.class, new Intent());
        ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.expandable_listview);
        // Group 0, child 0 is section 1, level 1. Its button is expected to read vocab_quiz_04 and
        // to start the quiz with section 1 and level 1.
        View level = lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv);
        assertEquals(list.getString(R.string.vocab_quiz_04), text(level, R.id.btn));
        level.findViewById(R.id.btn).performClick();
        Intent intent = next(list, VQuizActivity.class);
        assertEquals(1, intent.getIntExtra("section", 0));
        assertEquals(1, intent.getIntExtra("level", 0));

        VQuizActivity a = start(VQuizActivity.class, intent);
        // A perfect run of 20 gives 20 correct, 0 incorrect, grade A+, and 100 stored under
        // score-1-1 in EnglishVocabScore.
        assertEquals("20", text(a, R.id.quiz_question_count));
        assertEquals(20, playQuiz(a, true));
        assertEquals("20", text(a, R.id.report_correct_count));
        assertEquals("0", text(a, R.id.report_incorrect_count));
        assertEquals("A+", text(a, R.id.report_grade));
        assertEquals(100f, ctx.getSharedPreferences("EnglishVocabScore", 0).getFloat("score-1-1", -1), 0);

        // Replaying with only wrong answers scores 0.0 % and F, yet score-1-1 stays at 100, so a
        // lower score does not replace the stored one.
        a = start(VQuizActivity.class, intent);
        assertEquals(20, playQuiz(a, false));
        assertEquals("0.0 %", text(a, R.id.report_score));
        assertEquals("F", text(a, R.id.report_grade));
        assertEquals(100f, ctx.getSharedPreferences("EnglishVocabScore", 0).getFloat("score-1-1", -1), 0);
        a.findViewById(R.id.report_btn).performClick();
        next(a, VReportActivity.class);

        // The level list's adapter is still usable here. Group 1 starts section 2, whose quiz also
        // has 20 questions and stores score-2-1.
        lv.getExpandableListAdapter().getChildView(1, 0, false, null, lv).findViewById(R.id.btn).performClick();
        intent = next(list, VQuizActivity.class);
        assertEquals(2, intent.getIntExtra("section", 0));
        a = start(VQuizActivity.class, intent);
        assertEquals("20", text(a, R.id.quiz_question_count));
        assertEquals(20, playQuiz(a, true));
        assertEquals(100f, ctx.getSharedPreferences("EnglishVocabScore", 0).getFloat("score-2-1", -1), 0);
        // Its review half draws on section 1 up to level 1 (22 words); no gap takes all 26.
        assertEquals(22, VSimpleWord.loadReviewList(db(), 2, 1, 20).size());
        assertEquals(26, VSimpleWord.loadReviewList(db(), 2, 1, 0).size());
    }

    @Test
    public void reportCardShowsOverallAndPerLevelScoresAndGrades() {
        // Level 1 of section 1 scores 100 and level 2 scores 80. The overall score and the section
        // average are both (100 + 80) / 2 = 90.00%, so level 3, which shows report_card_03, is
        // left out of the average.
        ctx.getSharedPreferences("EnglishVocabScore", 0).edit().putFloat("score-1-1", 100f).putFloat("score-1-2", 80f).commit();
        VReportActivity a = start(VReportActivity.class, new Intent());
        assertEquals("90.00%", text(a, R.id.report_overall_score));
        // 90 is expected to grade A-, and 80 to grade B-.
        assertEquals("A-", text(a, R.id.report_overall_grade));
        ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.expandable_listview);
        ExpandableListAdapter adapter = lv.getExpandableListAdapter();
        // 11 section groups are expected.
        assertEquals(11, adapter.getGroupCount());
        View section = adapter.getChildView(0, 0, true, null, lv);
        assertEquals("100.00%", text(section, R.id.report_score_level1));
        assertEquals("B-", text(section, R.id.report_grade_level2));
        assertEquals(a.getString(R.string.report_card_03), text(section, R.id.report_score_level3));
        assertEquals("90.00%", text(section, R.id.report_section_average_score));
    }

    @Test
    public void settingsDownloadsABookAgainAfterAFailedTryAndDeletesIt() throws Exception {
        // External storage StatFs is given 1000000 total, free and available blocks, so
        // storage-space queries report room for the book.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        final App app = (App) ctx;
        ActivityController<VSettingActivity> c = Robolectric.buildActivity(VSettingActivity.class).setup();
        final VSettingActivity a = c.get();
        final View book = a.findViewById(R.id.btnBook1);
        assertEquals(R.drawable.ic_offlinemode_off, image(book));

        // The first try runs with no files served. After confirming, the test waits for the app's
        // vtaskDownload to be cleared, then expects the progress window hidden and the book still
        // off.
        book.performClick();
        confirm();
        waitFor(() -> app.vtaskDownload == null);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.download_windows).getVisibility());
        assertEquals(R.drawable.ic_offlinemode_off, image(book));

        // Every Book 1 file listed in tblFileName is served at its Path followed by its FileName,
        // so the second try can finish.
        Cursor files = db().rawQuery("SELECT Path, FileName FROM tblFileName WHERE Book = 'Book 1'", null);
        while (files.moveToNext()) serve("www.audio-host.example/apps/vocab" + files.getString(0) + files.getString(1));
        files.close();
        book.performClick();
        confirm();
        // Success turns the icon on, stores OfflineMode1 = 1 in the AudioDownloader preferences,
        // empties the app's downloadSeq queue and records the files as downloaded, time01
        // included.
        waitFor(() -> image(book) == R.drawable.ic_offlinemode_on);
        assertEquals(1, ctx.getSharedPreferences("AudioDownloader", 0).getInt("OfflineMode1", 0));
        assertTrue(app.downloadSeq.isEmpty());
        final File word = new File(VAudioFileItem.getDownloadPath(ctx, "/book1/time01.mp3"));
        assertTrue(AudioDownloader.isDownloadedWithFile(ctx, word.getPath()));

        // A third click and confirmation deletes the book. The test waits for time01's file to
        // disappear, then expects the off icon and OfflineMode1 back at 0.
        book.performClick();
        confirm();
        waitFor(() -> !word.exists());
        assertEquals(R.drawable.ic_offlinemode_off, image(book));
        assertEquals(0, ctx.getSharedPreferences("AudioDownloader", 0).getInt("OfflineMode1", 0));
        // Runs the activity's pause, stop and destroy callbacks before the test ends.
        c.pause().stop().destroy();
    }

    @Test
    public void settingsShowsTheProgressOfTheRunningBookDownload() throws Exception {
        App app = (App) ctx;
        // The task's declared constructor takes the App and is made accessible. The task is only
        // created, not started.
        java.lang.reflect.Constructor<App.VDownloadFileAsync> task = App.VDownloadFileAsync.class.getDeclaredConstructor(App.class);
        task.setAccessible(true);
        app.vtaskDownload = task.newInstance(app);
        // With 1 of 4 files counted, settings must show the download window and a progress of 1 /
        // 4 = 0.25.
        app.nvTotalCount = 4;
        app.nvCurrentDownloadCount = 1;
        ActivityController<VSettingActivity> c = Robolectric.buildActivity(VSettingActivity.class).setup();
        VSettingActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.download_windows).getVisibility());
        assertEquals(0.25f, ((com.ralvivex.skesl.widget.ProgressIndicator) a.findViewById(R.id.pi_download_status)).getProgress(), 0.001f);
        c.pause().stop().destroy();
    }

    @Test
    public void savedDownloadQueueIsRestoredWhenTheAppStarts() {
        App app = (App) ctx;
        // The test expects addDownloadBook to persist the queue: after the in-memory downloadSeq
        // is cleared, onCreate restores 3 and 5 in the order they were added.
        app.addDownloadBook(3);
        app.addDownloadBook(5);
        app.downloadSeq.clear();
        app.onCreate();
        assertEquals(java.util.Arrays.asList(3, 5), app.downloadSeq);
    }

    @Test
    public void appInfoOpensTheVideoOfTheCurrentLanguage() {
        // With French chosen, the first video button opens a view intent whose link is pinned for
        // that language.
        prefs().edit().putString("force_language", "fr").commit();
        VAppInfoActivity a = start(VAppInfoActivity.class, new Intent());
        a.findViewById(R.id.btn_video1).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://youtu.be/WzjIt7x7324", intent.getDataString());
    }

    @Test
    public void recommendedAppsListTheSuiteAndOpenTheStorePage() {
        VRecommendedAppsActivity a = start(VRecommendedAppsActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.lv_apps);
        // The list must match CAppDataObject.getRecommendedApps in its count and in the title of
        // the first entry.
        CAppDataObject[] apps = CAppDataObject.getRecommendedApps();
        assertEquals(apps.length, list.getAdapter().getCount());
        assertEquals(apps[0].app_title, text(list.getAdapter().getView(0, null, list), R.id.tv_app_title));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The store URI is built from the text after id= in app_url. For an app_url ending in
        // ?id=abc, substring from indexOf("id=") + 3 yields abc, which follows the market details
        // prefix.
        assertEquals("market://details?id=" + apps[0].app_url.substring(apps[0].app_url.indexOf("id=") + 3), intent.getDataString());
    }
}
