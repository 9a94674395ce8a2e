/*
 * Hosts the player's main screen and talks to PMediaPlayService only through broadcasts. Buttons
 * and the seek bar send order intents, and a receiver registered between onResume and onPause
 * applies UPDATE, SELECT and download results to the footer. Fragments hand a track choice to
 * setMediaPlayerInfo, which stores the list and position in the service's static fields, fills the
 * footer and then broadcasts SELECT. Albums queued with addDownloadQueue are fetched one file at a
 * time through App's PDownloaderTask list; the static strCurrentDownloadAlbum marks the busy
 * album, and any failure empties the whole queue. The static parentActivity points at the newest
 * instance, and an older instance passes its queue events on to it.
 */
package com.ralvivex.skesl.apps.player.ui;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.player.env.Constant;
import com.ralvivex.skesl.apps.player.env.DBManager;
import com.ralvivex.skesl.apps.player.env.Global;
import com.ralvivex.skesl.apps.player.env.PDownloaderTask;
import com.ralvivex.skesl.apps.player.env.PMediaPlayService;
import com.ralvivex.skesl.apps.player.model.PAlbumItem;
import com.ralvivex.skesl.apps.player.model.PTrackItem;
import com.ralvivex.skesl.apps.player.ui.fragment.AlbumDetailFragment;
import com.ralvivex.skesl.apps.player.ui.fragment.AlbumFragment;
import com.ralvivex.skesl.apps.player.ui.fragment.PlayListFragment;
import com.ralvivex.skesl.apps.player.ui.fragment.TrackFragment;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.util.ImageProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Player home: tabs Albums / Tracks / Playlists over one fragment container, a footer mini player
 * mirroring PMediaPlayService, the search menu and the album download queue (one album at a time).
 */
public class PMainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Set to the newest instance in onCreate and not cleared anywhere in this class.
     */
    public static PMainActivity parentActivity;
    /** album_info of the album now downloading, else null. */
    public static String strCurrentDownloadAlbum;

    /**
     * Marks a pending user tap on a track: the conversation screen opens once the track's file
     * exists, either at once in setMediaPlayerInfo or on DOWNLOADCOMPLETE, and each download
     * result clears it.
     */
    public boolean bOnTrackClicked = false;
    /**
     * Footer data of the selected track, filled either by setMediaPlayerInfo or from the service's
     * SELECT broadcast.
     */
    public String mStrTrackImage, mStrTrackName, mStrAlbumName, mStrSpeedMode, mStrAudioName, mStrChatDialog;
    /**
     * Track length, in the unit the seek bar and Constant.getDurationString use; it becomes the
     * seek bar maximum.
     */
    public int mEndTime;

    /**
     * Set only in setMediaPlayerInfo and passed to the conversation screen; a SELECT broadcast
     * from the service leaves it unchanged.
     */
    private int mConversationMode;
    private List<PAlbumItem> mAlbumList;
    /**
     * Albums waiting to download; index 0 is the album in progress and stays there until all its
     * files are done or a download fails.
     */
    private final List<PAlbumItem> mDownloadQueue = new ArrayList<>();
    /**
     * Track list of the head album, reread for the percent after each finished file.
     */
    private List<PTrackItem> mDownloadTracks;
    /**
     * Names of the head album's files that were missing on disk and are not yet started.
     */
    private final List<String> mDownloadFiles = new ArrayList<>();

    private TextView[] tabs;
    private View footer;
    private ImageView img_mediaplayer, img_shuffle, img_play, img_twoarrow;
    private TextView txt_begintime, txt_endtime, txt_media_title;
    private SeekBar seekbar_mediaplayer;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Guards the equals calls below against a broadcast without an action.
            if (action == null) return;
            if (action.equals(PMediaPlayService.BROADCAST_ORDER_UPDATE)) {
                // A play_state of 0, or a missing extra, shows pause_round; any other value shows
                // play_round.
                img_play.setImageResource(intent.getIntExtra("play_state", 0) == 0 ? R.mipmap.pause_round : R.mipmap.play_round);
                int nCPos = intent.getIntExtra("seekbar_pos", 0);
                seekbar_mediaplayer.setProgress(nCPos);
                txt_begintime.setText(Constant.getDurationString(nCPos));
                refreshModes();
            } else if (action.equals(PMediaPlayService.BROADCAST_ORDER_SELECT)) {
                // Replaces all footer fields from the service's extras and redraws the footer at
                // the given position.
                mStrTrackImage = intent.getStringExtra("track_image");
                mStrTrackName = intent.getStringExtra("track_name");
                mStrAlbumName = intent.getStringExtra("album_name");
                mStrSpeedMode = intent.getStringExtra("track_speedmode");
                mEndTime = intent.getIntExtra("track_endtime", 0);
                mStrAudioName = intent.getStringExtra("audio_name");
                mStrChatDialog = intent.getStringExtra("chat_dialog");
                refreshFooter(intent.getIntExtra("seekbar_pos", 0));
            } else if (action.equals(PMediaPlayService.BROADCAST_ORDER_DOWNLOADCOMPLETE)) {
                // Opens the conversation screen only if a user tap is waiting, so downloads the
                // service finishes on its own change nothing here.
                if (bOnTrackClicked) {
                    bOnTrackClicked = false;
                    gotoConvDialog();
                }
            } else if (action.equals(PMediaPlayService.BROADCAST_ORDER_DOWNLOLADFAILED)) {
                // Both failure kinds clear the pending tap, so a later unrelated completion does
                // not open the conversation screen.
                bOnTrackClicked = false;
                showMessage(R.string.error_audio_download);
            } else if (action.equals(PMediaPlayService.BROADCAST_ORDER_DOWNLOLADFAILED_SPACE)) {
                bOnTrackClicked = false;
                showDownloadFailedSpaceMessage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pactivity_main);
        parentActivity = this;
        Analytics.sendScreenName(getApplication(), "Player Main Screen");

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Shares the display size through Constant before any fragment is created.
        Constant.setScreenSize(dm.widthPixels, dm.heightPixels);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // The album list is read once here; getmAlbumList hands out this same list.
        mAlbumList = DBManager.loadAlbumList(DBHelper.getInstance(this).getReadableDatabase());

        tabs = new TextView[]{(TextView) findViewById(R.id.txt_tab_album),
                (TextView) findViewById(R.id.txt_tab_track), (TextView) findViewById(R.id.txt_tab_playlist)};
        for (int i = 0; i < tabs.length; i++) {
            // Copied to a final local so each anonymous listener keeps its own tab index.
            final int tab = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
        }

        footer = findViewById(R.id.pmain_footer);
        img_mediaplayer = (ImageView) findViewById(R.id.img_mediaplayer);
        img_shuffle = (ImageView) findViewById(R.id.img_shuffle);
        img_play = (ImageView) findViewById(R.id.img_play);
        img_twoarrow = (ImageView) findViewById(R.id.img_twoarrow);
        txt_begintime = (TextView) findViewById(R.id.txt_begintime);
        txt_endtime = (TextView) findViewById(R.id.txt_endtime);
        txt_media_title = (TextView) findViewById(R.id.txt_media_title);
        seekbar_mediaplayer = (SeekBar) findViewById(R.id.seekbar_mediaplayer);
        seekbar_mediaplayer.setOnSeekBarChangeListener(this);

        img_mediaplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoConvDialog();
            }
        });
        img_shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 0 and 1. The broadcast carries no extra, so the mode is passed
                // only through Global.
                Global.mShuffleMode = (Global.mShuffleMode == 0) ? 1 : 0;
                refreshModes();
                sendBroadcast(new Intent(Constant.BROADCAST_ORDER_SHUFFLEMODE));
            }
        });
        img_twoarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0 -> 1 -> 2 -> 0; refreshModes shows 1 as repeat single, 2 as repeat all
                // and 0 as no repeat.
                Global.mRepeatMode = (Global.mRepeatMode + 1) % 3;
                refreshModes();
                sendBroadcast(new Intent(Constant.BROADCAST_ORDER_REPEATMODE));
            }
        });
        // The three transport buttons only send an order; the icons change when the service
        // answers with UPDATE or SELECT.
        setOrder(R.id.img_backward, Constant.BROADCAST_ORDER_PREV);
        setOrder(R.id.img_play, Constant.BROADCAST_ORDER_PLAY);
        setOrder(R.id.img_forward, Constant.BROADCAST_ORDER_NEXT);
        refreshModes();

        // The service shows its download dialog over this context, so it is set before the start.
        PMediaPlayService.mDialogContext = this;
        startService(new Intent(this, PMediaPlayService.class));

        // Only on a fresh start; after a rebuild the fragment manager restores the shown fragment,
        // which a replace here would swap for a new AlbumFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.pmain_container, new AlbumFragment()).commit();
        }
    }

    /**
     * Binds a view to one fixed order broadcast with no extras.
     */
    private void setOrder(int viewId, final String order) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent(order));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service's dialog context is static, so each resume points it back at this activity.
        PMediaPlayService.mDialogContext = this;
        registerReceiver(broadcastReceiver, PMediaPlayService.makeMessageIntentFilter());
        // Sent after registering, so the service's UPDATE reply lets the footer catch up with
        // changes made while paused.
        sendBroadcast(new Intent(Constant.BROADCAST_ORDER_UPDATE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver exists only while the screen is in front; broadcasts sent meanwhile are
        // missed, and onResume asks for an UPDATE to make up for them.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pmain_menu, menu);
        // Ties the search action view to PSearchResultsActivity's searchable info; the wiring is
        // skipped if either the view or the service is missing.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchView != null && searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, PSearchResultsActivity.class)));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_player_recommend) {
            startActivity(new Intent(this, PRecommendedAppsActivity.class));
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so it also leaves select mode first.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In the album detail or track list, back first only leaves select mode; otherwise the
        // default back pops the fragment stack or closes the screen.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.pmain_container);
        if (fragment instanceof AlbumDetailFragment && ((AlbumDetailFragment) fragment).ismCheckSelectMode()) {
            ((AlbumDetailFragment) fragment).switchSelectMode(false);
        } else if (fragment instanceof TrackFragment && ((TrackFragment) fragment).ismCheckSelectMode()) {
            ((TrackFragment) fragment).switchSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }

    private void showTab(int tab) {
        // Tab 0 is albums, 1 is tracks and any other value is playlists. The back stack is cleared
        // first, so back after a tab switch never returns to a detail page.
        Fragment fragment = tab == 0 ? new AlbumFragment() : tab == 1 ? new TrackFragment() : new PlayListFragment();
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.pmain_container, fragment).commit();
        checkTab(tab);
    }

    public void showBackbutton(boolean bShow) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(bShow);
        }
    }

    public void showHideFooter(boolean bShow) {
        footer.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void checkTab(int tab) {
        for (int i = 0; i < tabs.length; i++) {
            // Highlights only the chosen index; a value outside 0..2 greys all tabs.
            tabs[i].setTextColor(getResources().getColor(i == tab ? R.color.white_color : R.color.gray_second));
        }
    }

    public void transactFragment(Fragment fragment) {
        // Added to the back stack, so back returns to the screen shown before.
        getSupportFragmentManager().beginTransaction().replace(R.id.pmain_container, fragment).addToBackStack(null).commit();
    }

    public void switchTrackAddMode(String strPlayListName, int playListNo) {
        // Opens the track list in select mode for one playlist, keeping the back stack, and
        // highlights the Tracks tab even though the user came from playlists.
        TrackFragment fragment = new TrackFragment();
        fragment.setAddPlayListName(strPlayListName, playListNo);
        fragment.setSelectMode();
        transactFragment(fragment);
        checkTab(1);
    }

    public List<PAlbumItem> getmAlbumList() {
        return mAlbumList;
    }

    /**
     * Selects row rowPos of the list (a track at one speed, speeds by the bits 1/2/4 of
     * listShowMode) in the service. After a user tap the conversation screen opens at once when
     * the file is there, otherwise on DOWNLOADCOMPLETE.
     */
    public void setMediaPlayerInfo(List<PTrackItem> list, int convMode, int albumNo, int listShowMode,
                                   int rowPos, int genderMode, boolean play) {
        // Each track fills one row per speed bit set in listShowMode & 7, so rowPos / nShowMode
        // picks the track and rowPos % nShowMode the speed column. Example: listShowMode 5 (bits 0
        // and 2) gives nShowMode 2; rowPos 7 picks track 3 and column 1. The loop counts the
        // column down on bit 0 and matches on bit 2, so nSpeed is 2, which is Slowest.
        int nShowMode = Integer.bitCount(listShowMode & 7);
        // With no speed bit set there is nothing to show, and returning here also avoids dividing
        // by zero below.
        if (list == null || nShowMode == 0) return;
        mConversationMode = convMode;
        // The service reads these static fields when SELECT arrives, so they are set before the
        // broadcast.
        PMediaPlayService.mTrackList = list;
        PMediaPlayService.mTrackListPos = rowPos;

        PTrackItem item = list.get(rowPos / nShowMode);
        int nSpeed = 0;
        for (int bit = 0, col = rowPos % nShowMode; bit < 3; bit++) {
            if ((listShowMode & (1 << bit)) != 0 && col-- == 0) nSpeed = bit;
        }
        mStrTrackImage = item.strTrackImage;
        mStrTrackName = item.strTrackName;
        mStrAlbumName = item.strAlbumName;
        mStrChatDialog = item.strDialog;
        mStrSpeedMode = nSpeed == 0 ? "Normal" : nSpeed == 1 ? "Slow" : "Slowest";
        mEndTime = nSpeed == 0 ? item.mNormalTime : nSpeed == 1 ? item.mSlowTime : item.mVerySlowTime;
        mStrAudioName = nSpeed == 0 ? item.strAudioNormal : nSpeed == 1 ? item.strAudioSlow : item.strAudioVerySlow;
        // The footer resets to position 0 for the new track.
        refreshFooter(0);
        // Without play only the footer changes and the service is not told.
        if (!play) return;

        Intent intent = new Intent(Constant.BROADCAST_ORDER_SELECT);
        intent.putExtra("conv_mode", convMode);
        intent.putExtra("listshow_mode", listShowMode);
        sendBroadcast(intent);

        // If the file is already on disk no DOWNLOADCOMPLETE will come, so the conversation screen
        // opens here.
        if (bOnTrackClicked && Constant.checkExistFile(Constant.getAudioDownloadDir(this) + mStrAudioName)) {
            bOnTrackClicked = false;
            gotoConvDialog();
        }
    }

    private void refreshFooter(int nCPos) {
        // The track image is loaded from the track_images folder in assets.
        ImageProcess.loadAssetImage(this, "track_images/" + mStrTrackImage, img_mediaplayer);
        txt_media_title.setText(mStrTrackName + " - " + mStrAlbumName);
        txt_begintime.setText(Constant.getDurationString(nCPos));
        txt_endtime.setText(Constant.getDurationString(mEndTime));
        seekbar_mediaplayer.setMax(mEndTime);
        seekbar_mediaplayer.setProgress(nCPos);
        refreshModes();
    }

    private void refreshModes() {
        // Only the icons are set here; the modes themselves live in Global.
        img_shuffle.setImageResource(Global.mShuffleMode == 1 ? R.mipmap.shuffle_active : R.mipmap.shuffle_inactive);
        img_twoarrow.setImageResource(Global.mRepeatMode == 1 ? R.mipmap.media_repeatsingle
                : Global.mRepeatMode == 2 ? R.mipmap.media_repeatall : R.mipmap.media_norepeat);
    }

    private void gotoConvDialog() {
        // Only the conversation mode is passed; the track itself is not part of the intent.
        Intent intent = new Intent(this, PConversationDialogActivity.class);
        intent.putExtra(PConversationDialogActivity.TAG_CONVERSATIONMODE, mConversationMode);
        startActivity(intent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the position only when the finger lifts, not on every progress change, so the
        // service seeks once per drag.
        Intent intent = new Intent(Constant.BROADCAST_ORDER_SEEKBARCHANGE);
        intent.putExtra("seekbar_pos", seekBar.getProgress());
        sendBroadcast(intent);
    }

    public void showDownloadFailedSpaceMessage() {
        showMessage(R.string.error_audio_download_space);
    }

    private void showMessage(int resId) {
        // The OK listener is empty, so the button only dismisses the dialog.
        new AlertDialog.Builder(this).setMessage(resId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    // ---- album download queue ----

    public void addDownloadQueue(PAlbumItem item) {
        // startNextAlbum returns early while an album is in progress, so a new album waits its
        // turn.
        mDownloadQueue.add(item);
        startNextAlbum();
    }

    /**
     * Redraws the album grid and starts the queue if it is idle.
     */
    public void postDownloadMessage() {
        AlbumFragment fragment = getAlbumFragment();
        if (fragment != null) fragment.updateAlbumList();
        startNextAlbum();
    }

    private AlbumFragment getAlbumFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.pmain_container);
        return fragment instanceof AlbumFragment ? (AlbumFragment) fragment : null;
    }

    private void startNextAlbum() {
        // The head album is read but not removed. Only files missing on disk are queued, checking
        // all three speeds of each track; for example 4 tracks with 2 files present queue 10
        // names.
        if (strCurrentDownloadAlbum != null || mDownloadQueue.isEmpty()) return;
        PAlbumItem album = mDownloadQueue.get(0);
        strCurrentDownloadAlbum = album.strAlbumTitle;
        SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
        mDownloadTracks = DBManager.loadTrackList(db, album.getAlbumNumber(), 0);
        String strPath = Constant.getAudioDownloadDir(this);
        mDownloadFiles.clear();
        for (PTrackItem track : mDownloadTracks) {
            for (String file : new String[]{track.strAudioNormal, track.strAudioSlow, track.strAudioVerySlow}) {
                if (!Constant.checkExistFile(strPath + file)) mDownloadFiles.add(file);
            }
        }
        // Called even when nothing is missing; the empty branch of downloadNextFile then saves the
        // percent and finishes the album at once.
        downloadNextFile();
    }

    private void downloadNextFile() {
        // Stores the head album's percent in prefs BookmarkManager under title + type after every
        // file and, at 100, also sets the _state flag.
        PAlbumItem album = mDownloadQueue.get(0);
        int percent = Constant.checkAlbumDownload(this, mDownloadTracks);
        SharedPreferences.Editor editor = getSharedPreferences("BookmarkManager", Context.MODE_PRIVATE).edit();
        editor.putInt(album.strAlbumTitle + album.strAlbumType, percent);
        if (percent == 100) editor.putBoolean(album.strAlbumTitle + album.strAlbumType + "_state", true);
        editor.commit();

        if (mDownloadFiles.isEmpty()) {
            // Album done: it leaves the queue and its busy mark is cleared, then
            // postDownloadMessage redraws the grid and starts the next queued album.
            mDownloadQueue.remove(0);
            album.bPending = false;
            strCurrentDownloadAlbum = null;
            postDownloadMessage();
            // The newest instance is told as well when it is not this one, so its grid refreshes
            // and its own queue can start.
            if (parentActivity != null && parentActivity != this) parentActivity.postDownloadMessage();
            return;
        }
        // Redraws the grid before each file so the album shows its progress.
        AlbumFragment fragment = getAlbumFragment();
        if (fragment != null) fragment.updateAlbumList();

        // remove(0) takes the next name, and onComplete chains back into downloadNextFile, so
        // files download strictly one after another.
        App.getPDownloaders().startDownloaderTask(mDownloadFiles.remove(0), new PDownloaderTask.OnDownloadListener() {
            @Override
            public void onComplete(String strFileName) {
                downloadNextFile();
            }

            @Override
            public void onFail() {
                downloadFailed(R.string.error_audio_download);
            }

            @Override
            public void onFailNoSpace() {
                downloadFailed(R.string.error_audio_download_space);
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    private void downloadFailed(int resId) {
        // A failed file cancels the whole queue, not only the current album, clears every pending
        // flag and rebuilds the grid.
        for (PAlbumItem album : mDownloadQueue) album.bPending = false;
        mDownloadQueue.clear();
        strCurrentDownloadAlbum = null;
        AlbumFragment fragment = getAlbumFragment();
        if (fragment != null) fragment.initAlbumList();
        // The message is skipped while the activity is finishing.
        if (!isFinishing()) showMessage(resId);
        // Lets the newest instance start its own queue now that no album is marked busy.
        if (parentActivity != null && parentActivity != this) parentActivity.startNextAlbum();
    }
}
