/*
 * Walks the speaking section screen by screen under Robolectric: the home screen's groups and
 * extra buttons, a group's expandable lesson list, the search and favourite lists, a lesson detail
 * with audio, recording and favourite, the article pages, and offline downloads. Each test starts
 * an activity with a prepared intent through start(), clicks views, and reads the intent the
 * activity launched from its shadow. Results travel back with receiveResult, which is how the list
 * comes to show a favourite set on the detail screen. Downloads get their files through serve()
 * and are polled with waitFor, then checked on disk, in shared preferences and against server
 * request counts.
 */
package com.ralvivex.skesl.apps.speaking;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.GlobalConstants;
import com.ralvivex.skesl.apps.speaking.model.SLesson;
import com.ralvivex.skesl.apps.speaking.ui.DetailActivity;
import com.ralvivex.skesl.apps.speaking.ui.SArticleListActivity;
import com.ralvivex.skesl.apps.speaking.ui.SDetailedListActivity;
import com.ralvivex.skesl.apps.speaking.ui.SListActivity;
import com.ralvivex.skesl.apps.speaking.ui.SMainActivity;
import com.ralvivex.skesl.apps.speaking.ui.SOfflineModeActivity;
import com.ralvivex.skesl.apps.speaking.ui.SWebViewActivity;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakingJobsTest extends SpeakingTestBase {

    @Test
    public void homeOpensGroupsAndTheFixedScreens() {
        // Three group rows exist; the third, "At Work", opens its list with group id 2.
        SMainActivity a = start(SMainActivity.class, new Intent());
        LinearLayout groups = (LinearLayout) a.findViewById(R.id.main_list_group_container);
        assertEquals(3, groups.getChildCount());
        assertEquals("At Work", ((TextView) groups.getChildAt(2)).getText().toString());
        groups.getChildAt(2).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("package_group_id", 0));
        assertEquals("At Work", next.getStringExtra("package_name"));

        // Only even child indexes 0 to 8 are clicked, five entries among nine children.
        LinearLayout more = (LinearLayout) a.findViewById(R.id.main_more_buttons_container);
        Class<?>[] targets = {MainActivity.class, SDetailedListActivity.class, SDetailedListActivity.class,
                SArticleListActivity.class, SOfflineModeActivity.class};
        // -1 is also the getIntExtra default used below, so those entries pass when the extra is
        // absent; entries two and three open the detailed list with types 1 and 0.
        int[] listTypes = {-1, 1, 0, -1, -1};
        assertEquals(9, more.getChildCount());
        for (int i = 0; i < targets.length; i++) {
            more.getChildAt(2 * i).performClick();
            next = shadowOf(a).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            assertEquals(listTypes[i], next.getIntExtra("list_type", -1));
        }
        // The first entry's title comes from the nav_main string.
        assertEquals(a.getString(R.string.nav_main), text(more.getChildAt(0), R.id.more_title));
    }

    @Test
    public void groupListsSubPackagesLessonsAndFollowsTheFavouriteResult() {
        SListActivity a = start(SListActivity.class, new Intent().putExtra("package_group_id", 2).putExtra("package_name", "At Work"));
        assertEquals("At Work", a.getSupportActionBar().getTitle());
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandable_listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Two sub-packages are listed, and the second one's header includes its lesson count.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Phone Calls (1 lessons)", text(adapter.getGroupView(1, false, null, list), R.id.title));

        list.expandGroup(1);
        assertEquals(1, adapter.getChildrenCount(1));
        View row = adapter.getChildView(1, 0, true, null, list);
        assertEquals("Answering the Phone", text(row, R.id.title));
        // The lesson starts without the favourite mark.
        assertEquals(View.GONE, row.findViewById(R.id.favorite).getVisibility());

        // Flat position 2 is the first child of group 1 when only that group is expanded: group 0
        // sits at 0, group 1 at 1, and its child at 2.
        list.performItemClick(row, 2, 0);
        // Detail is started for a result, carrying lesson id 5 and the lesson title.
        Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5, detail.getIntExtra("lesson_id", 0));
        assertEquals("Answering the Phone", detail.getStringExtra("lesson_title"));

        // Returning favorite true for lesson 5 must show the mark on the row the adapter builds
        // again.
        shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("lesson_id", 5).putExtra("favorite", true));
        row = adapter.getChildView(1, 0, true, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.favorite).getVisibility());
    }

    @Test
    public void searchAndFavouritesListTheirLessons() throws Exception {
        // Type 0 with keyword "weather" in group 1 finds one lesson, whose category shows the
        // group and sub-package joined by " > ".
        SDetailedListActivity a = start(SDetailedListActivity.class,
                new Intent().putExtra("list_type", 0).putExtra("keyword", "weather").putExtra("package_group_id", 1));
        Adapter adapter = loadedList(a).getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, null);
        assertEquals("Talking About the Weather", text(row, R.id.title));
        assertEquals("Everyday Talk > Small Talk", text(row, R.id.category));

        // Type 1 lists favourite lessons; the one stored shows its mark.
        a = start(SDetailedListActivity.class, new Intent().putExtra("list_type", 1));
        adapter = loadedList(a).getAdapter();
        assertEquals(1, adapter.getCount());
        row = adapter.getView(0, null, null);
        assertEquals("Introducing Yourself", text(row, R.id.title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.favorite).getVisibility());

        // Type 0 without a keyword yields a single TextView row holding the search prompt instead
        // of lessons.
        a = start(SDetailedListActivity.class, new Intent().putExtra("list_type", 0));
        adapter = loadedList(a).getAdapter();
        assertEquals(a.getString(R.string.search_message), ((TextView) adapter.getView(0, null, null)).getText().toString());
    }

    @Test
    public void lessonDownloadsAndPlaysItsAudioRecordsAndStoresTheFavourite() throws Exception {
        // The lesson audio is served under its relative path, and RECORD_AUDIO is granted so
        // recording can start without a permission prompt.
        serve("media.example/apps/audio/lessons/hello.mp3");
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DetailActivity a = start(DetailActivity.class, new Intent().putExtra("lesson_id", 1).putExtra("lesson_title", "Hello and Goodbye"));
        WebView web = (WebView) a.findViewById(R.id.webView);
        // The page is loaded as HTML data, which must hold the dialogue and a SetURL call with the
        // same relative path.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Dialogue: say hello") && html.contains("SetURL('lessons/hello.mp3')"));

        final View audioBtn = a.findViewById(R.id.btn_audio_play);
        // The audio button stays disabled until a file is ready.
        assertFalse(audioBtn.isEnabled());
        ((DetailActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction")).playAudio("lessons/hello.mp3");
        // Calling playAudio as the page script would starts the download; polling until the button
        // is enabled waits for it to finish and playback to begin, which the pause icon shows.
        waitFor(() -> audioBtn.isEnabled());
        assertEquals(R.drawable.sic_pause, image(audioBtn));
        // The file is stored under its base name in the download folder.
        assertTrue(new File(GlobalConstants.getAudioDownloadDir(ctx), "hello.mp3").exists());
        // Clicking pauses playback and switches back to the play icon.
        audioBtn.performClick();
        assertEquals(R.drawable.sic_play, image(audioBtn));

        View record = a.findViewById(R.id.btn_voice_record);
        // The first click starts recording and shows the stop icon; the second stops it, and the
        // record icon returns only after the main looper is idled.
        record.performClick();
        assertEquals(R.drawable.sic_stop, image(record));
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.sic_record, image(record));

        // Marking the lesson as favourite sets an OK result with lesson id 1 and favorite true,
        // and stores the flag in the lesson's DB row.
        shadowOf(a).clickMenuItem(R.string.main_set_favorite);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("lesson_id", 0));
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("favorite", false));
        assertTrue(SLesson.load(DBHelper.getInstance(ctx).getWritableDatabase(), 1).favorite);
    }

    @Test
    public void articlesOpenTheirAssetPages() throws Exception {
        SArticleListActivity a = start(SArticleListActivity.class, new Intent());
        // The four article buttons, each expected to launch a page with an asset_file extra.
        int[] ids = {R.id.article_rules_for_speaking, R.id.article_grammar_for_speaking, R.id.article_intonation, R.id.article_vocabulary};
        for (int id : ids) {
            a.findViewById(id).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            // Opening the asset throws if it is missing from the app's assets, and that is the
            // check here.
            a.getAssets().open(next.getStringExtra("asset_file")).close();
            SWebViewActivity page = start(SWebViewActivity.class, next);
            // The page title must equal the button's label, and the web view must load the asset
            // through the android_asset file URL.
            assertEquals(((TextView) a.findViewById(id)).getText().toString(), page.getSupportActionBar().getTitle());
            assertEquals("file:///android_asset/" + next.getStringExtra("asset_file"),
                    shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void offlinePartDownloadsAndDeletesItsAudio() throws Exception {
        // Three lesson files are served for the first offline part.
        for (String f : new String[]{"hello", "intro", "weather"}) serve("downloads.example/apps/speaking/audio/lessons/" + f + ".mp3");
        SOfflineModeActivity a = start(SOfflineModeActivity.class, new Intent());
        final LinearLayout parts = (LinearLayout) a.findViewById(R.id.offline_parts);
        // There are ten children in the parts container, and the first part starts in the Download
        // state.
        assertEquals(10, parts.getChildCount());
        assertEquals("Download", text(parts.getChildAt(0), R.id.btnSwitch));

        parts.getChildAt(0).findViewById(R.id.btnSwitch).performClick();
        // confirm presses the dialog's positive button, which starts the download.
        confirm();
        waitFor(() -> "Delete".equals(text(parts.getChildAt(0), R.id.btnSwitch)));
        // With a default of false, this passes only if the key was stored as true.
        assertTrue(ctx.getSharedPreferences("SAudioDownloader", 0).getBoolean("OfflineMode0", false));
        File weather = new File(GlobalConstants.getAudioDownloadDir(ctx), "weather.mp3");
        assertTrue(weather.exists());
        // Three requests means one per served file, with no repeats.
        assertEquals(3, server.requests().size());
        // Only the first part changed state.
        assertEquals("Download", text(parts.getChildAt(1), R.id.btnSwitch));

        // Clicking again and confirming deletes the part's audio.
        parts.getChildAt(0).findViewById(R.id.btnSwitch).performClick();
        confirm();
        waitFor(() -> "Download".equals(text(parts.getChildAt(0), R.id.btnSwitch)));
        // With a default of true, this passes only if the key was stored as false rather than
        // removed.
        assertFalse(ctx.getSharedPreferences("SAudioDownloader", 0).getBoolean("OfflineMode0", true));
        assertFalse(weather.exists());
    }
}
