/*
 * Robolectric checks of the speaking app's failure and empty-state paths: lesson audio that cannot
 * be fetched, an offline-mode download that keeps failing, and favourite and search lists with
 * nothing to show. Each test starts its activity with the shared start helper and drives it
 * through a view or the WebView's JavaScript bridge. It then polls with waitFor until the expected
 * dialog or list appears, and only then asserts.
 */
package com.ralvivex.skesl.apps.speaking;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.speaking.model.SLesson;
import com.ralvivex.skesl.apps.speaking.ui.DetailActivity;
import com.ralvivex.skesl.apps.speaking.ui.SDetailedListActivity;
import com.ralvivex.skesl.apps.speaking.ui.SOfflineModeActivity;
import com.ralvivex.skesl.env.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakingRulesTest extends SpeakingTestBase {

    @Test
    public void missingLessonAudioShowsTheFailure() throws Exception {
        // No path is registered with serve in this test, so the playAudio call below is expected
        // to fail and raise the download-failed alert.
        DetailActivity a = start(DetailActivity.class, new Intent().putExtra("lesson_id", 3).putExtra("lesson_title", "Talking About the Weather"));
        // The page's JavaScript reaches this bridge object under the name AndroidFunction, so
        // calling playAudio on it directly does what a tap inside the page would.
        WebView web = (WebView) a.findViewById(R.id.webView);
        ((DetailActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction")).playAudio("lessons/weather.mp3");
        // The download runs off the main thread, so the alert is awaited rather than asserted at
        // once. Afterwards the play button must stay disabled and the progress bar hidden.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.message_download_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(a.findViewById(R.id.btn_audio_play).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.download_progress).getVisibility());
    }

    @Test
    public void offlineFileMissingIsTriedThreeTimesAndThePartStaysOnline() throws Exception {
        // Two lesson files are registered but weather.mp3 is not, so switching the first part to
        // offline is expected to fail on that file.
        serve("downloads.example/apps/speaking/audio/lessons/hello.mp3");
        serve("downloads.example/apps/speaking/audio/lessons/intro.mp3");
        SOfflineModeActivity a = start(SOfflineModeActivity.class, new Intent());
        LinearLayout parts = (LinearLayout) a.findViewById(R.id.offline_parts);
        parts.getChildAt(0).findViewById(R.id.btnSwitch).performClick();
        // The confirmation dialog is captured before it is confirmed, so the wait below ends only
        // once a different, later dialog reports the outcome.
        final Dialog question = ShadowDialog.getLatestDialog();
        confirm();
        waitFor(() -> ShadowDialog.getLatestDialog() != question);
        // The unregistered file is expected to be requested exactly three times. The part's
        // OfflineMode0 flag stays false and its button keeps the Download label.
        assertEquals(3, Collections.frequency(server.requests(), "downloads.example/apps/speaking/audio/lessons/weather.mp3"));
        assertFalse(a.getSharedPreferences("SAudioDownloader", 0).getBoolean("OfflineMode0", false));
        assertEquals("Download", text(parts.getChildAt(0), R.id.btnSwitch));
    }

    @Test
    public void emptyListsShowTheirMessage() throws Exception {
        // Clearing lesson 2's favourite flag is expected to leave the favourites list (list_type
        // 1) empty.
        SLesson.load(DBHelper.getInstance(ctx).getWritableDatabase(), 2).setFavorite(DBHelper.getInstance(ctx).getWritableDatabase(), false);
        SDetailedListActivity a = start(SDetailedListActivity.class, new Intent().putExtra("list_type", 1));
        // An empty list still has one adapter row, a TextView holding the message, so row 0 is
        // read without a parent view.
        assertEquals(a.getString(R.string.no_favorite_yet), ((TextView) loadedList(a).getAdapter().getView(0, null, null)).getText().toString());

        // A search keyword containing an apostrophe is expected to produce the no-result row
        // rather than a failure.
        a = start(SDetailedListActivity.class, new Intent().putExtra("list_type", 0).putExtra("keyword", "it's"));
        assertEquals(a.getString(R.string.no_search_result), ((TextView) loadedList(a).getAdapter().getView(0, null, null)).getText().toString());
    }
}
