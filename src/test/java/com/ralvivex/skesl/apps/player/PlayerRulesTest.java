/*
 * Drives the media service, the main activity and the DB layer through player rules: which file
 * plays next, pausing on focus loss, downloads of missing tracks and albums, voice filters, and
 * adding tracks to a playlist. Each test starts from the statics, free space and media info that
 * PlayerTestBase resets. It places files locally with have() or on the server with serve(), then
 * triggers the app through broadcasts, direct callbacks or clicks. Broadcasts and clicks are
 * followed by idle() or waitFor(), so queued main-looper work and background downloads finish
 * before the assertions read the service's current file name or the latest dialog.
 */
package com.ralvivex.skesl.apps.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.player.env.Constant;
import com.ralvivex.skesl.apps.player.env.DBManager;
import com.ralvivex.skesl.apps.player.env.Global;
import com.ralvivex.skesl.apps.player.env.PMediaPlayService;
import com.ralvivex.skesl.apps.player.model.PTrackItem;
import com.ralvivex.skesl.apps.player.model.PlayListItem;
import com.ralvivex.skesl.apps.player.ui.PMainActivity;
import com.ralvivex.skesl.apps.player.ui.PlayListDetailActivity;
import com.ralvivex.skesl.apps.player.ui.fragment.TrackFragment;
import com.ralvivex.skesl.env.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

import static com.ralvivex.skesl.apps.player.PlayerJobsTest.player;
import static com.ralvivex.skesl.apps.player.PlayerJobsTest.row;
import static com.ralvivex.skesl.apps.player.PlayerJobsTest.shown;
import static com.ralvivex.skesl.apps.player.PlayerJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest extends PlayerTestBase {

    /**
     * Writable handle from the DBHelper singleton for the test context; tests read tracks and
     * playlists through it with DBManager's static loaders.
     */
    SQLiteDatabase db() {
        return DBHelper.getInstance(ctx).getWritableDatabase();
    }

    /**
     * Sends the bare order broadcast, then idles the main looper so the queued delivery reaches
     * the service's receiver before the caller asserts on the new file name.
     */
    void order(String action) {
        ctx.sendBroadcast(new Intent(action));
        idle();
    }

    @Test
    public void withTwoSpeedsShownNextAndRepeatAllReachEveryRow() throws Exception {
        // Each of two numbered tracks gets a plain, an "s" and a "vs" file; the sequence asserted
        // below never reaches the "vs" files.
        have("p1_1.mp3", "p1_1s.mp3", "p1_1vs.mp3", "p1_2.mp3", "p1_2s.mp3", "p1_2vs.mp3");
        PMediaPlayService service = service();
        // The list is loaded with arguments 1 and 0, and position 1 is set directly on the service
        // statics before the select order arrives.
        PMediaPlayService.mTrackList = DBManager.loadTrackList(db(), 1, 0);
        PMediaPlayService.mTrackListPos = 1;
        // Select order with conv_mode 0 and listshow_mode 3; from position 1 the first file
        // expected is p1_1s.mp3.
        ctx.sendBroadcast(new Intent(Constant.BROADCAST_ORDER_SELECT).putExtra("conv_mode", 0).putExtra("listshow_mode", 3));
        idle();
        assertEquals("p1_1s.mp3", service.mStrAudioName);
        order(Constant.BROADCAST_ORDER_NEXT);
        assertEquals("p1_2.mp3", service.mStrAudioName);
        order(Constant.BROADCAST_ORDER_NEXT);
        assertEquals("p1_2s.mp3", service.mStrAudioName);
        // With mRepeatMode 2, completing the last expected file, p1_2s.mp3, wraps back to
        // p1_1.mp3.
        Global.mRepeatMode = 2;
        service.onCompletion(player(service));
        assertEquals("p1_1.mp3", service.mStrAudioName);
        // With mRepeatMode 1, completing p1_1.mp3 plays the same file again instead of advancing
        // to p1_1s.mp3.
        Global.mRepeatMode = 1;
        service.onCompletion(player(service));
        assertEquals("p1_1.mp3", service.mStrAudioName);
    }

    @Test
    public void aMissingTrackIsDownloadedEvenWithoutADialogContext() throws Exception {
        // Only the server holds the file, and setUp has left mDialogContext null, so the download
        // is expected to start with no dialog context at all.
        serve("p1_1.mp3");
        PMediaPlayService service = service();
        // Polls because the download finishes off the main thread; both the local file and a
        // created player are required before the name is checked.
        waitFor(() -> local("p1_1.mp3").exists() && player(service) != null);
        assertEquals("p1_1.mp3", service.mStrAudioName);
    }

    @Test
    public void aTransientFocusLossPausesAndTheGainResumes() throws Exception {
        have("p1_1.mp3");
        PMediaPlayService service = service();
        ctx.sendBroadcast(new Intent(Constant.BROADCAST_ORDER_SELECT).putExtra("conv_mode", 1).putExtra("listshow_mode", 1));
        idle();
        // The same player instance is checked across both focus changes, so the gain has to resume
        // this player rather than leave it paused.
        MediaPlayer player = player(service);
        assertTrue(player.isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
    }

    /**
     * Looks the button up afresh on each call, from the grid of the currently shown fragment,
     * taking the view of row 1 through PlayerJobsTest.row.
     */
    View downloadButton(PMainActivity home) {
        GridView grid = (GridView) shown(home).getView().findViewById(R.id.grid_show);
        return row(grid, 1).findViewById(R.id.but_download);
    }

    @Test
    public void aFailedAlbumDownloadSaysSoAndBringsBackTheButton() throws Exception {
        // No file is served, so the album request fails.
        PMainActivity home = home();
        downloadButton(home).performClick();
        // Waits for both the cleared current-album static and an error dialog, since the failure
        // is reported only after the background request returns.
        waitFor(() -> PMainActivity.strCurrentDownloadAlbum == null && latestMessage() != null);
        assertEquals(ctx.getString(R.string.error_audio_download), latestMessage());
        // Reads the label through the button's parent, the same row looked up again, to check the
        // download button text was restored.
        assertEquals("Download audio files", text((View) downloadButton(home).getParent(), R.id.but_download));
        // Exactly one request means the failed download was not retried.
        assertEquals(1, server.requests().size());
    }

    @Test
    public void noNetworkOrNoSpaceKeepsTheAlbumOutOfTheQueue() throws Exception {
        PMainActivity home = home();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be restored for the second half.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, the click has to show the download error at once; the assertion
        // follows without idling.
        shadowOf(cm).setActiveNetworkInfo(null);
        downloadButton(home).performClick();
        assertEquals(ctx.getString(R.string.error_audio_download), latestMessage());

        shadowOf(cm).setActiveNetworkInfo(connected);
        // Registers 100000 total blocks with 0 free and 0 available, replacing setUp's all-free
        // stats so that only the space check fails.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
        downloadButton(home).performClick();
        assertEquals(ctx.getString(R.string.error_audio_download_space), latestMessage());
        // Idles so any queued work would already have run before checking that no album was queued
        // and nothing was requested.
        idle();
        assertNull(PMainActivity.strCurrentDownloadAlbum);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void voiceFiltersKeepTheirTracks() {
        // Index voice - 1 holds the single track name each voice filter from 1 to 4 must return.
        String[] expected = {"Good Morning", "The Bus", "Homework", "Lunch Time"};
        for (int voice = 1; voice <= 4; voice++) {
            List<PTrackItem> tracks = DBManager.loadTrackList(db(), voice);
            assertEquals(1, tracks.size());
            assertEquals(expected[voice - 1], tracks.get(0).strTrackName);
        }
        // The two-argument filter with 2 and 4 also yields exactly one row.
        assertEquals(1, DBManager.loadTrackList(db(), 2, 4).size());
    }

    @Test
    public void addFromAPlaylistDetailSelectsTracksStraightIntoItAndBackLeavesSelectMode() throws Exception {
        // The new playlist is the only one, so get(0) returns it.
        Constant.createPlayList(ctx, "Mine");
        PlayListItem mine = DBManager.loadPlayList(db()).get(0);
        PMainActivity home = home();
        home.findViewById(R.id.txt_tab_playlist).performClick();
        ListView playlists = (ListView) shown(home).getView().findViewById(R.id.list_playlist);
        tap(playlists, 1);
        // getNextStartedActivity removes the intent from Robolectric's queue, so the later call
        // sees only the activity started after adding.
        Intent open = shadowOf(home).getNextStartedActivity();
        Intent result = new Intent().putExtra("playlist_name", "Mine").putExtra("playlist_no", mine.playListNo);
        // Feeds the chosen playlist back as the picker's result; after that, the home screen is
        // expected to show the track list in select mode.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, result);
        TrackFragment tracks = (TrackFragment) shown(home);
        assertTrue(tracks.ismCheckSelectMode());
        ListView list = (ListView) tracks.getView().findViewById(R.id.list_track);
        // Selecting row 1 and pressing add must store "The Bus" as the playlist's first entry and
        // open its detail screen.
        tap(list, 1);
        tracks.getView().findViewById(R.id.but_add_album).performClick();
        assertEquals("The Bus", DBManager.getPlayListData(mine.playListNo, db()).get(0).strTrackName);
        assertEquals(PlayListDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Back while selecting leaves select mode but keeps the track fragment shown.
        home.onBackPressed();
        idle();
        assertFalse(tracks.ismCheckSelectMode());
        assertTrue(shown(home) instanceof TrackFragment);
    }
}
