/*
 * Tests the rules that the listening lessons rest on, without going through a lesson's full flow.
 * It covers LSolver's word splitting and option list, LScore keeping only the best score across
 * listen counts, and two failure paths: an audio download the server cannot satisfy, and an
 * offline download with no network. It reuses text, waitFor and idle from ListeningJobsTest. For
 * the failed download it starts its own content server and stops it in a finally block, even when
 * an assertion fails.
 */
package com.ralvivex.skesl.apps.listening;

import com.ralvivex.skesl.ContentTest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.listening.model.LScore;
import com.ralvivex.skesl.apps.listening.model.LSolver;
import com.ralvivex.skesl.apps.listening.ui.LMainActivity;
import com.ralvivex.skesl.apps.listening.ui.Lesson2Activity;
import com.ralvivex.skesl.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.ralvivex.skesl.apps.listening.ListeningJobsTest.text;
import static com.ralvivex.skesl.apps.listening.ListeningJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The rules the listening jobs rest on, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class ListeningRulesTest {

    @Test
    public void oneLetterWordBeforePunctuationIsKept() {
        // A one-letter word followed by a period stays a word, with the period as its own token;
        // extractWordsOnly drops the comma.
        assertEquals(Arrays.asList("I", "."), LSolver.extractWordsAndSpecs("I."));
        assertEquals(Arrays.asList("a"), LSolver.extractWordsOnly("a,"));
    }

    @Test
    public void sentenceOrderOffersEachWordOnceWhateverItsCase() {
        // "the" and "The" count as one option, so the five words give four options, all distinct.
        List<String> options = new LSolver("the cat saw The dog.", false).getOptions();
        assertEquals(4, options.size());
        assertEquals(4, new HashSet<>(options).size());
    }

    @Test
    public void scoreDependsOnListensAndOnlyTheBestIsKept() {
        Context ctx = RuntimeEnvironment.getApplication();
        LScore score = new LScore("ld1_7", "10", "5", "2");
        // Three listens before take give 2 points.
        for (int i = 0; i < 3; i++) score.increaseRepeat_count();
        score.take(ctx);
        assertEquals(2, score.getPoint(ctx));
        // After take, one more listen is scored as a first listen and gives 10, which replaces the
        // stored 2.
        score.increaseRepeat_count();
        score.take(ctx);
        assertEquals(10, score.getPoint(ctx));
        score.increaseRepeat_count();
        score.increaseRepeat_count();
        // Two further listens would give a lower score, and the stored best of 10 stays.
        score.take(ctx);
        assertEquals(10, score.getPoint(ctx));
    }

    @Test
    public void failedLessonAudioDownloadSaysSoAndCountsNoListen() throws Exception {
        // The content database is reset so the lesson's audio is not found locally. The server
        // serves an empty temporary directory, so its one request cannot return the file.
        ContentTest.resetContentDatabase();
        ContentServer server = ContentServer.start(Files.createTempDirectory("ls").toFile());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Lesson2Activity.class).putExtra("Number", 1);
            Lesson2Activity a = Robolectric.buildActivity(Lesson2Activity.class, intent).setup().get();
            a.findViewById(R.id.iv_play_audio).performClick();
            // Waits for any toast to appear, then checks that it is the download-failed message.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(a.getString(R.string.toast_download_audio_failed), ShadowToast.getTextOfLatestToast());
            assertEquals(1, server.requests().size());
            // A failed download does not count as a listen, so the answers stay disabled.
            assertFalse(a.findViewById(R.id.rb_answer_a).isEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineDownloadWithoutNetworkSaysSo() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A null active network means no connection, so the download button shows a connection
        // message instead of starting any download.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LMainActivity a = Robolectric.buildActivity(LMainActivity.class).setup().get();
        a.findViewById(R.id.tv_offline_button).performClick();
        a.findViewById(R.id.ui_btn_deleteall).performClick();
        ListeningJobsTest.idle();
        assertEquals("Please check your internet connection", text(a, R.id.ui_btn_deleteall));
    }
}
