/*
 * Exercises the player app end to end: the album, track and playlist tabs on the home screen,
 * album download and removal, playlist creation and editing, the conversation screen, search, the
 * playback service with its notification, and the recommended-apps list. Inherited helpers such as
 * have, serve, home, service, confirm and setStatic prepare local and served audio files and the
 * screens and service under test. The helpers here read the fragment shown in the home container,
 * build and tap adapter rows, and wait for the next started activity. Several assertions read
 * static fields of PMainActivity, PMediaPlayService and Global, so they rely on the screens a test
 * opens having set that shared state.
 */
package com.ralvivex.skesl.apps.player;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.player.env.Constant;
import com.ralvivex.skesl.apps.player.env.DBManager;
import com.ralvivex.skesl.apps.player.env.Global;
import com.ralvivex.skesl.apps.player.env.PMediaPlayService;
import com.ralvivex.skesl.apps.player.env.PNotificationMusic;
import com.ralvivex.skesl.apps.player.model.PTrackItem;
import com.ralvivex.skesl.apps.player.model.PlayListIDatatem;
import com.ralvivex.skesl.apps.player.model.PlayListItem;
import com.ralvivex.skesl.apps.player.ui.PConversationDialogActivity;
import com.ralvivex.skesl.apps.player.ui.PMainActivity;
import com.ralvivex.skesl.apps.player.ui.PRecommendedAppsActivity;
import com.ralvivex.skesl.apps.player.ui.PSearchResultsActivity;
import com.ralvivex.skesl.apps.player.ui.PlayListActivity;
import com.ralvivex.skesl.apps.player.ui.PlayListDetailActivity;
import com.ralvivex.skesl.apps.player.ui.fragment.AlbumDetailFragment;
import com.ralvivex.skesl.apps.player.ui.fragment.AlbumFragment;
import com.ralvivex.skesl.apps.player.ui.fragment.PlayListFragment;
import com.ralvivex.skesl.apps.player.ui.fragment.TrackFragment;
import com.ralvivex.skesl.env.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest extends PlayerTestBase {

    /**
     * The six files of the second album: for each of its two tracks there is a plain file, an "s"
     * file and a "vs" file. The download and removal tests check each of them.
     */
    static final String[] ALBUM2 = {"p2_1.mp3", "p2_1s.mp3", "p2_1vs.mp3", "p2_2.mp3", "p2_2s.mp3", "p2_2vs.mp3"};

    static Fragment shown(PMainActivity home) {
        // Idles first so pending fragment transactions commit, then returns whatever fragment
        // occupies the main container.
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.pmain_container);
    }

    static View row(AdapterView<?> list, int pos) {
        // Builds a new row view for pos with no recycled view, so each call reflects the adapter's
        // current data; callers fetch the row again after a change.
        return list.getAdapter().getView(pos, null, list);
    }

    static void tap(AdapterView<?> list, int pos) {
        // Clicks the item with its position used as its id, then idles.
        list.performItemClick(row(list, pos), pos, pos);
        idle();
    }

    static Intent waitStarted(android.app.Activity a) throws Exception {
        // peek leaves the started intent in the queue, so the get that follows consumes and
        // returns that same intent.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    SQLiteDatabase db() {
        return DBHelper.getInstance(ctx).getWritableDatabase();
    }

    /** Lets PConversationDialogActivity see the service as running. */
    void serviceRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(ctx, PMediaPlayService.class);
        // Only the player service is reported as running; any services the shadow listed before
        // are replaced.
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    @Test
    public void homeShowsAlbumsTabFooterSearchAndStartsTheService() throws Exception {
        PMainActivity home = home();
        assertSame(home, PMainActivity.parentActivity);
        assertTrue(shown(home) instanceof AlbumFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.pmain_footer).getVisibility());
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(PMediaPlayService.class.getName(), started.getComponent().getClassName());
        // The service's dialog context is the home activity itself.
        assertSame(home, PMediaPlayService.mDialogContext);
        // The options menu is inflated into a MenuBuilder built by hand, to check that the search
        // item carries a SearchView action view.
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        assertNotNull(search);
    }

    @Test
    public void downloadAlbumQueuesItAndTheCellShowsTitleTypeAndCloseAt100() throws Exception {
        // The first track's three files are local and the second track's three are served, so
        // right after queuing, with three of the six album files present, the progress bar shows
        // 50.
        have("p2_1.mp3", "p2_1s.mp3", "p2_1vs.mp3");
        serve("p2_2.mp3", "p2_2s.mp3", "p2_2vs.mp3");
        PMainActivity home = home();
        GridView grid = (GridView) shown(home).getView().findViewById(R.id.grid_show);
        View cell = row(grid, 1);
        cell.findViewById(R.id.but_download).performClick();
        assertEquals("Pending...", text(cell, R.id.but_download));
        assertEquals("Download will begin shortly", ShadowToast.getTextOfLatestToast());
        assertEquals("At School", PMainActivity.strCurrentDownloadAlbum);
        cell = row(grid, 1);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.rel_progress).getVisibility());
        assertEquals(50, ((android.widget.ProgressBar) cell.findViewById(R.id.progressBar)).getProgress());
        // The download is done when the progress stored under title plus type ("At School" +
        // "Intermediate") reaches 100 and no album is marked as downloading any more.
        waitFor(() -> ctx.getSharedPreferences("BookmarkManager", 0).getInt("At SchoolIntermediate", 0) == 100
                && PMainActivity.strCurrentDownloadAlbum == null);
        for (String f : ALBUM2) assertTrue(f, local(f).exists());
        // The cell is rebuilt to show the completed state: title, type and close button, with the
        // download button hidden.
        cell = row(grid, 1);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.rel_complete).getVisibility());
        assertEquals("At School", text(cell, R.id.txt_album_title));
        assertEquals("Intermediate", text(cell, R.id.txt_type));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.img_album_close).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.rel_button).getVisibility());
    }

    @Test
    public void removeAlbumAudioDeletesItsFilesAndBringsBackTheButton() throws Exception {
        have(ALBUM2);
        // All six files present and a stored progress of 100 make the album complete, so its cell
        // shows the close button.
        ctx.getSharedPreferences("BookmarkManager", 0).edit().putInt("At SchoolIntermediate", 100).commit();
        PMainActivity home = home();
        GridView grid = (GridView) shown(home).getView().findViewById(R.id.grid_show);
        row(grid, 1).findViewById(R.id.img_album_close).performClick();
        // Removal happens only after the confirmation dialog is accepted.
        confirm();
        for (String f : ALBUM2) assertFalse(f, local(f).exists());
        View cell = row(grid, 1);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.rel_button).getVisibility());
        assertEquals("Download audio files", text(cell, R.id.but_download));
    }

    @Test
    public void albumDetailFiltersBySpeedAndATapDownloadsPlaysAndOpensTheConversation() throws Exception {
        // Only the first track is local; the second must be downloaded when it is tapped.
        have("p1_1.mp3");
        serve("p1_2.mp3");
        PMainActivity home = home();
        PMediaPlayService service = service();
        tap((GridView) shown(home).getView().findViewById(R.id.grid_show), 0);
        AlbumDetailFragment detail = (AlbumDetailFragment) shown(home);
        ListView list = (ListView) detail.getView().findViewById(R.id.list_track);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Daily Life", text(detail.getView(), R.id.txt_album_title));
        ((CheckBox) detail.getView().findViewById(R.id.but_check_slow)).setChecked(true);
        // Checking the slow box adds the slow variants, turning two rows into four.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("3. The Bus", text(row(list, 2), R.id.txt_trackname));
        assertEquals("guy - guy / slow", text(row(list, 3), R.id.txt_a_b_title));
        // Tapping row 2 downloads p1_2.mp3, starts playback and opens the conversation screen in
        // mode 0.
        tap(list, 2);
        Intent conv = waitStarted(home);
        assertEquals(PConversationDialogActivity.class.getName(), conv.getComponent().getClassName());
        assertEquals(0, conv.getIntExtra("tag_conversationmode", -1));
        assertTrue(local("p1_2.mp3").exists());
        assertEquals("The Bus", home.mStrTrackName);
        assertTrue(player(service).isPlaying());
        assertEquals("p1_2.mp3", service.mStrAudioName);
    }

    @Test
    public void tracksTabListsEveryAlbumAndATapPlaysInTrackMode() throws Exception {
        have("p1_1.mp3", "p2_1.mp3");
        PMainActivity home = home();
        PMediaPlayService service = service();
        home.findViewById(R.id.txt_tab_track).performClick();
        TrackFragment tracks = (TrackFragment) shown(home);
        ListView list = (ListView) tracks.getView().findViewById(R.id.list_track);
        // The track tab lists the tracks of every album with local audio, four rows for the two
        // albums here.
        assertEquals(4, list.getAdapter().getCount());
        // The leading "n. " number is stripped so only the title is compared.
        assertEquals("Lunch Time", text(row(list, 3), R.id.txt_trackname).replaceAll("^\\d+\\. ", ""));
        tap(list, 2);
        Intent conv = waitStarted(home);
        // A track-tab tap opens the conversation in mode 1 and records its position in the track
        // list.
        assertEquals(1, conv.getIntExtra("tag_conversationmode", -1));
        assertEquals("Homework", home.mStrTrackName);
        assertEquals(2, PMediaPlayService.mTrackListPos);
        assertTrue(player(service).isPlaying());
        assertEquals("p2_1.mp3", service.mStrAudioName);
    }

    @Test
    public void checkedRowsGoToPlayListActivityAndIntoTheChosenPlaylist() throws Exception {
        PMainActivity home = home();
        home.findViewById(R.id.txt_tab_track).performClick();
        TrackFragment tracks = (TrackFragment) shown(home);
        ListView list = (ListView) tracks.getView().findViewById(R.id.list_track);
        // A long click enters check-select mode, after which taps toggle rows instead of playing
        // them.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        assertTrue(tracks.ismCheckSelectMode());
        tap(list, 0);
        tap(list, 3);
        tracks.getView().findViewById(R.id.but_add_album).performClick();
        // The add button sends the checked rows, in list order, to PlayListActivity as a
        // serializable list.
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), add.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<PlayListIDatatem> items = (List<PlayListIDatatem>) add.getSerializableExtra("playlistdata_list");
        assertEquals(2, items.size());
        assertEquals("Lunch Time", items.get(1).strTrackName);

        // One playlist exists before the chooser opens, so the chooser shows two rows; tapping row
        // 0 opens a create dialog with a default name.
        Constant.createPlayList(ctx, "Mine");
        PlayListActivity chooser = Robolectric.buildActivity(PlayListActivity.class, add).setup().get();
        ListView playlists = (ListView) chooser.findViewById(R.id.list_playlist);
        assertEquals(2, playlists.getAdapter().getCount());
        tap(playlists, 0);
        android.app.Dialog create = ShadowDialog.getLatestDialog();
        assertEquals("Playlist02", text(create.findViewById(android.R.id.content), R.id.txt_message));
        create.findViewById(R.id.btn_ok).performClick();
        // Confirming the dialog adds a third row.
        assertEquals(3, playlists.getAdapter().getCount());
        // Choosing row 1, which is "Mine", stores the two checked tracks in it and opens its
        // detail screen.
        tap(playlists, 1);
        Intent detail = shadowOf(chooser).getNextStartedActivity();
        assertEquals(PlayListDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Mine", detail.getStringExtra("playlist_name"));
        // The entries were written under the playlist number passed to the detail screen; the
        // first of them is the track from row 0.
        List<PlayListIDatatem> stored = DBManager.getPlayListData(detail.getIntExtra("playlist_no", 0), db());
        assertEquals(2, stored.size());
        assertEquals("Good Morning", stored.get(0).strTrackName);
    }

    @Test
    public void playlistsTabRenamesDeletesAndOpensAPlaylist() throws Exception {
        Constant.createPlayList(ctx, "Mine");
        PMainActivity home = home();
        home.findViewById(R.id.txt_tab_playlist).performClick();
        PlayListFragment fragment = (PlayListFragment) shown(home);
        ListView list = (ListView) fragment.getView().findViewById(R.id.list_playlist);
        assertEquals(2, list.getAdapter().getCount());
        assertNull(home.getCurrentFocus()); // the dialog's dismissal finds nothing focused

        // Long-clicking a playlist opens its edit dialog with the soft keyboard shown.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.txt_message)).setText("Renamed");
        InputMethodManager keyboard = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        edit.findViewById(R.id.btn_ok).performClick();
        // Advances 300 ms, longer than idle does, before checking that the keyboard is hidden
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals("Renamed", DBManager.loadPlayList(db()).get(0).strPlayListName);

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.txt_message)).setText("Dropped");
        // Cancel closes the dialog and keeps the earlier name.
        edit.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(edit.isShowing());
        assertEquals("Renamed", DBManager.loadPlayList(db()).get(0).strPlayListName);

        tap(list, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayListDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Renamed", open.getStringExtra("playlist_name"));

        // Deleting the only playlist empties the stored list and leaves the home screen open.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_delete).performClick();
        confirm();
        assertTrue(DBManager.loadPlayList(db()).isEmpty());
        assertFalse(home.isFinishing());
    }

    /**
     * Builds playlist entries from the given rows of the list that DBManager.loadTrackList returns
     * for argument 0. Each entry copies that track's fields and is marked as normal speed.
     */
    List<PlayListIDatatem> items(int... rows) {
        List<PTrackItem> tracks = DBManager.loadTrackList(db(), 0);
        List<PlayListIDatatem> items = new ArrayList<>();
        for (int r : rows) {
            PTrackItem t = tracks.get(r);
            PlayListIDatatem i = new PlayListIDatatem();
            i.strTrackName = t.strTrackName;
            i.strAlbumName = t.strAlbumName;
            i.strAudioNormal = t.strAudioNormal;
            i.mNormalTime = t.mNormalTime;
            i.strSlowType = "normal";
            i.strFirst = t.strFirst;
            i.strSecond = t.strSecond;
            i.strDialog = t.strDialog;
            i.strTrackImage = t.strTrackImage;
            items.add(i);
        }
        return items;
    }

    @Test
    public void playlistDetailPlaysItsTracksAndDeletesCheckedRows() throws Exception {
        have("p1_2.mp3");
        Constant.createPlayList(ctx, "Mine");
        PlayListItem mine = DBManager.loadPlayList(db()).get(0);
        // Rows 1 and 2 of that list become the playlist's two entries; only p1_2.mp3 is stored
        // locally.
        DBManager.addPlayListData(mine.playListNo, items(1, 2), db());
        PMediaPlayService service = service();
        // With the service state forced to None, opening the detail screen starts playback by
        // itself and opens the conversation in mode 2.
        setStatic(PMediaPlayService.class, "serviceState", PMediaPlayService.ServiceState.None);
        Intent intent = new Intent(ctx, PlayListDetailActivity.class).putExtra("playlist_name", "Mine")
                .putExtra("playlist_no", mine.playListNo);
        PlayListDetailActivity detail = Robolectric.buildActivity(PlayListDetailActivity.class, intent).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.list_track);
        assertEquals(2, list.getAdapter().getCount());
        Intent conv = waitStarted(detail);
        assertEquals(2, conv.getIntExtra("tag_conversationmode", -1));
        assertTrue(player(service).isPlaying());
        // The media title joins the track name and the album name with " - ".
        assertEquals("The Bus - Daily Life", text(detail.getWindow().getDecorView(), R.id.txt_media_title));

        // A long click enters selection, the tap checks row 1, and delete with confirmation
        // removes it from the database and the list.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        tap(list, 1);
        detail.findViewById(R.id.img_delete).performClick();
        confirm();
        List<PlayListIDatatem> left = DBManager.getPlayListData(mine.playListNo, db());
        assertEquals(1, left.size());
        assertEquals("The Bus", left.get(0).strTrackName);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void conversationScreenShowsTheTranscriptAndControlsThePlayer() throws Exception {
        have("p1_1.mp3");
        PMediaPlayService service = service();
        // The conversation screen then finds the player service listed as running.
        serviceRunning();
        PConversationDialogActivity conv = Robolectric.buildActivity(PConversationDialogActivity.class).setup().get();
        idle();
        // The screen stays open and playback has begun.
        assertFalse(conv.isFinishing());
        assertTrue(player(service).isPlaying());
        View root = conv.getWindow().getDecorView();
        assertEquals("Good Morning", text(root, R.id.txt_trackname));
        assertEquals("Daily Life", text(root, R.id.txt_album_title));
        assertEquals("Normal", text(root, R.id.txt_speedmode));
        assertTrue(text(root, R.id.txt_conv_dialog).contains("Good morning!"));
        // The transcript is shown as rendered text, with no raw line-break tags left in it.
        assertFalse(text(root, R.id.txt_conv_dialog).contains("<br"));
        // One tap on shuffle and one on repeat each set their global mode to 1.
        conv.findViewById(R.id.img_shuffle).performClick();
        conv.findViewById(R.id.img_twoarrow).performClick();
        assertEquals(1, Global.mShuffleMode);
        assertEquals(1, Global.mRepeatMode);
        // The play button pauses the running player.
        conv.findViewById(R.id.img_play).performClick();
        idle();
        assertFalse(player(service).isPlaying());
    }

    @Test
    public void searchListsMatchingTracksOrTheInfoText() throws Exception {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pizza");
        ActivityController<PSearchResultsActivity> controller = Robolectric.buildActivity(PSearchResultsActivity.class, search).setup();
        PSearchResultsActivity found = controller.get();
        ListView list = (ListView) found.findViewById(R.id.list_track);
        // The query "pizza" matches one track.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lunch Time", text(row(list, 0), R.id.txt_trackname).replaceAll("^\\d+\\. ", ""));
        // A new search intent updates the same activity; a query with no match shows the info
        // panel.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zebra"));
        assertEquals(View.VISIBLE, found.findViewById(R.id.rel_info).getVisibility());

        // The same intent object is reused with a new query, so the second activity starts with no
        // matches and shows only the info panel.
        search.putExtra(SearchManager.QUERY, "zebra");
        PSearchResultsActivity none = Robolectric.buildActivity(PSearchResultsActivity.class, search).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.rel_info).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.list_track).getVisibility());
    }

    @Test
    public void servicePlaysMovesOnAtTheEndAndTheNotificationClosesIt() throws Exception {
        have("p1_1.mp3", "p1_2.mp3");
        PMediaPlayService service = service();
        // A play broadcast starts the player and posts one notification.
        ctx.sendBroadcast(new Intent(Constant.BROADCAST_ORDER_PLAY));
        idle();
        assertTrue(player(service).isPlaying());
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        android.media.MediaPlayer player = player(service);
        // Completion moves on to the next file, p1_2.mp3, and playback continues.
        service.onCompletion(player);
        assertEquals("p1_2.mp3", service.mStrAudioName);
        assertTrue(player(service).isPlaying());

        // Builds the close action as the notification's button would send it and delivers it
        // straight to the handler.
        Intent close = new Intent(ctx, PNotificationMusic.NotificationActionButtonHandler.class)
                .putExtra(PNotificationMusic.NotificationActionButtonHandler.NOTIFY_ACTION_CONTROL,
                        PNotificationMusic.NotificationActionButtonHandler.action_close_id);
        new PNotificationMusic.NotificationActionButtonHandler().onReceive(ctx, close);
        idle();
        // Closing removes the notification and leaves the service with no player.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(null, player(service));
    }

    /**
     * Reads the private mMediaPlayer field by reflection; it is null once the service has dropped
     * its player.
     */
    static android.media.MediaPlayer player(PMediaPlayService service) throws Exception {
        java.lang.reflect.Field f = PMediaPlayService.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        return (android.media.MediaPlayer) f.get(service);
    }

    @Test
    public void recommendedAppsFromTheMenuOpenTheStorePage() throws Exception {
        PMainActivity home = home();
        // The recommend menu item opens PRecommendedAppsActivity, which is then built from that
        // same intent.
        shadowOf(home).clickMenuItem(R.id.action_player_recommend);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PRecommendedAppsActivity.class.getName(), open.getComponent().getClassName());
        PRecommendedAppsActivity apps = Robolectric.buildActivity(PRecommendedAppsActivity.class, open).setup().get();
        ListView list = (ListView) apps.findViewById(R.id.lv_apps);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("English Vocabulary", text(row(list, 1), R.id.tv_app_title));
        tap(list, 1);
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Tapping row 1 starts an ACTION_VIEW intent whose data is that app's market details URI.
        assertEquals("market://details?id=com.ralvivex.englishvocab", store.getDataString());
    }
}
