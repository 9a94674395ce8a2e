/*
 * A background Android service that plays lesson audio files from a local download directory
 * through one MediaPlayer, and keeps its progress in a static ServiceState. Each start loads the
 * first album's tracks from the database and selects position 0 without playing. Controls arrive
 * as broadcasts handled by localBroadcastReceiver, and as media-button intents that
 * ExternalBroadcastReceiver turns into local broadcasts. A list position is mapped to a track and
 * a speed variant through the list show mode bits; when the variant's file is absent, a download
 * is started or joined, and its listener reselects the position once it finishes. Track details
 * and progress go out as broadcasts, and a notification mirrors play, pause, shuffle and repeat.
 */
package com.ralvivex.skesl.apps.player.env;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.apps.player.model.PAlbumItem;
import com.ralvivex.skesl.apps.player.model.PTrackItem;
import com.ralvivex.skesl.apps.player.model.PlayListIDatatem;
import com.ralvivex.skesl.apps.player.ui.custom.PDownloadStatusDialog;
import com.ralvivex.skesl.env.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PMediaPlayService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Keys for local broadcasts: ExternalBroadcastReceiver puts its order under
     * BROADCAST_EXTRA_GET_ORDER in a BROADCAST_ACTION intent, and broadcastState uses
     * BROADCAST_EXTRA_STATE.
     */
    public static final String BROADCAST_ACTION = "com.ralvivex.skesl.MUSIC_SERVICE";
    public static final String BROADCAST_EXTRA_PLAYING = "beatles";
    public static final String BROADCAST_EXTRA_PAUSED = "santana";
    public static final String BROADCAST_EXTRA_UNPAUSED = "iron_maiden";
    public static final String BROADCAST_EXTRA_COMPLETED = "los_hermanos";
    public static final String BROADCAST_EXTRA_STATE = "x_japan";
    public static final String BROADCAST_EXTRA_SKIP_PREVIOUS = "john_petrucci";
    public static final String BROADCAST_EXTRA_SKIP_NEXT = "paul_gilbert";

    /**
     * Extra keys of the BROADCAST_ORDER_SELECT intent that refreshCurrentTrack fills with the
     * current selection's details.
     */
    public static final String TAG_TRACKIMAGE = "track_image";
    public static final String TAG_TRACKNAME = "track_name";
    public static final String TAG_ALBUMNAME = "album_name";

    /**
     * TAG_SEEKBAR_POS is always in whole seconds, in both directions; TAG_PLAY_STATE is 0 while
     * playing and 1 otherwise; TAG_LISTSHOW_MODE and TAG_CONV_MODE are read from the UI SELECT
     * broadcast.
     */
    public static final String TAG_TRACK_POS = "track_pos";
    public static final String TAG_TRACKSPEEDMODE = "track_speedmode";
    public static final String TAG_ENDTIME = "track_endtime";
    public static final String TAG_AUDIONAME = "audio_name";
    public static final String TAG_CHATDIALOG = "chat_dialog";
    public static final String TAG_LISTSHOW_MODE = "listshow_mode";
    public static final String TAG_CONV_MODE = "conv_mode";
    public static final String TAG_SEEKBAR_POS = "seekbar_pos";
    public static final String TAG_PLAY_STATE = "play_state";
    /**
     * A list position, not a track index: outside playlist mode the track is mTrackListPos /
     * getShowMode() and the variant is the remainder, so with two variants per track position 5 is
     * track 2, second variant.
     */
    public static int mTrackListPos;
    /**
     * Bit mask of the enabled speed variants: bit 1 is Normal, bit 2 is Slow and bit 4 is Slowest,
     * as read by getShowMode and getAudioSpeedMode.
     */
    public int mListShowMode;
    /**
     * Track length in seconds: first the stored time for the chosen variant, then replaced by the
     * player's real duration once a prepare succeeds.
     */
    public int mEndTime;
    /**
     * Number of selectable list positions, used as the bound by next, onCompletion and shuffle;
     * onStartCommand sets it to the track count, and SELECT sets it to tracks times variants, or
     * to the playlist size in playlist mode.
     */
    public int mTrackLength;
    /**
     * Static lists: selectTrack reads mTrackList unless mConversationMode is 2, and reads
     * mPlayListDataItemList when it is.
     */
    public static List<PTrackItem> mTrackList;
    public static List<PlayListIDatatem> mPlayListDataItemList;
    /**
     * The value 2 switches selection, and the length computed on SELECT, to the playlist list.
     */
    private int mConversationMode;
    /**
     * Context used to show PDownloadStatusDialog and handed to each LessonDownloadListener when a
     * file must be downloaded.
     */
    public static Context mDialogContext;
    /**
     * Details of the current selection, written by refreshMediaPlayer or
     * refreshMediaPlayer_PlayList and broadcast by refreshCurrentTrack.
     */
    public String mStrTrackImage;
    public String mStrTrackName;
    public String mStrAlbumName;
    public String mStrSpeedMode;
    public String mStrAudioName;
    public String mStrChatDialog;

    public static final String BROADCAST_ORDER_TOGGLE_PLAYBACK = "dlsadasd";

    /**
     * The service itself sends BROADCAST_ORDER_UPDATE for progress ticks, BROADCAST_ORDER_SELECT
     * for track details and the download actions from LessonDownloadListener.
     */
    public static final String BROADCAST_ORDER_UPDATE = "com.ralvivex.skesl.action.UPDATE";
    public static final String BROADCAST_ORDER = "com.ralvivex.skesl.MUSIC_SERVICE";
    public static final String BROADCAST_ORDER_NEXT = "com.ralvivex.skesl.action.NEXT";
    public static final String BROADCAST_ORDER_PREV = "com.ralvivex.skesl.action.PREV";
    public static final String BROADCAST_ORDER_SELECT = "com.ralvivex.skesl.action.SELECT";
    public static final String BROADCAST_ORDER_PLAY = "com.ralvivex.skesl.action.PLAY";
    public static final String BROADCAST_ORDER_PAUSE = "com.ralvivex.skesl.action.PAUSE";
    public static final String BROADCAST_ORDER_SHUFFLEMODE = "com.ralvivex.skesl.action.SHUFFLEMODE";
    public static final String BROADCAST_ORDER_REPEATMODE = "com.ralvivex.skesl.action.REPEATMODE";
    static final String TAG = "MusicService";

    public static final String BROADCAST_ORDER_SHOWALERTMESSAGE = "com.ralvivex.skesl.action.OFFLINEMESSAGE";
    public static final String BROADCAST_ORDER_DOWNLOADCOMPLETE = "com.ralvivex.skesl.action.DOWNLOADCOMPLETE";
    public static final String BROADCAST_ORDER_DOWNLOLADFAILED = "com.ralvivex.skesl.action.DOWNLOADFAILED";
    public static final String BROADCAST_ORDER_DOWNLOLADFAILED_SPACE = "com.ralvivex.skesl.action.DOWNLOADFAILEDSPACE";

    /**
     * Extra key that carries the order action inside a BROADCAST_ACTION intent.
     */
    public static final String BROADCAST_EXTRA_GET_ORDER = "com.ralvivex.skesl.dasdas.MUSIC_SERVICE";

    /**
     * Filter over the twelve BROADCAST_ORDER_* actions, which include the progress, selection and
     * download broadcasts this service sends.
     */
    public static IntentFilter makeMessageIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ORDER_REPEATMODE);
        intentFilter.addAction(BROADCAST_ORDER_SHUFFLEMODE);
        intentFilter.addAction(BROADCAST_ORDER_PLAY);
        intentFilter.addAction(BROADCAST_ORDER_PAUSE);
        intentFilter.addAction(BROADCAST_ORDER_NEXT);
        intentFilter.addAction(BROADCAST_ORDER_PREV);
        intentFilter.addAction(BROADCAST_ORDER_UPDATE);
        intentFilter.addAction(BROADCAST_ORDER_SELECT);
        intentFilter.addAction(BROADCAST_ORDER_SHOWALERTMESSAGE);

        intentFilter.addAction(BROADCAST_ORDER_DOWNLOADCOMPLETE);
        intentFilter.addAction(BROADCAST_ORDER_DOWNLOLADFAILED);
        intentFilter.addAction(BROADCAST_ORDER_DOWNLOLADFAILED_SPACE);
        return intentFilter;
    }

    /**
     * The state is static, so it can be read without binding to the service.
     */
    public static ServiceState getPlayerState() {
        return serviceState;
    }

    /**
     * Returned by onBind; clients reach this instance through MusicBinder.getService.
     */
    private final IBinder musicBind = new MusicBinder();
    AudioManager audioManager;
    ComponentName mediaButtonEventReceiver;

    private MediaPlayer mMediaPlayer;
    private Context context;
    /**
     * None means no prepared source: play, next, previous, notifications and detail broadcasts all
     * check it; selection moves it to Preparing, and start and pause move it to Playing and
     * Paused.
     */
    static ServiceState serviceState = ServiceState.None;

    private Random randomNumberGenerator;

    public PTrackItem currentTrack = null;

    public boolean musicBound = false;

    /**
     * Changed only by toggleShuffle and toggleRepeat; track advance in onCompletion reads
     * Global.mShuffleMode and Global.mRepeatMode instead.
     */
    private boolean shuffleMode = false;
    private boolean repeatMode = false;

    private PNotificationMusic notification = null;

    /**
     * Record whether a focus loss caused the pause or the lowered volume, so that a regain undoes
     * only what the loss did.
     */
    private boolean pausedTemporarilyDueToAudioFocus = false;
    private boolean loweredVolumeDueToAudioFocus = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mTrackListPos = 0;
        randomNumberGenerator = new Random();

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The player exists before the receiver is registered, so control broadcasts that arrive
        // early find it.
        initMusicPlayer();

        context = getApplicationContext();
        // A context-wide registration, not through LocalBroadcastManager; onDestroy must
        // unregister it.
        registerReceiver(localBroadcastReceiver, Constant.makeMessageIntentFilter());

        Log.w(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        SQLiteDatabase rdb = DBHelper.getInstance(context).getReadableDatabase();

        // Every start command reloads the first album's tracks and resets the position; an empty
        // album list makes get(0) throw.
        mTrackList = DBManager.loadTrackList(rdb, ((PAlbumItem) DBManager.loadAlbumList(rdb).get(0)).getAlbumNumber(), 0);
        // Here the length is the bare track count, which matches the single variant set just
        // below.
        mTrackLength = mTrackList.size();

        mTrackListPos = 0;

        // Show mode 1 enables only Normal, so getShowMode returns 1 and each position is a track
        // index.
        mListShowMode = 1;
        mConversationMode = 0;
        selectTrack(mTrackListPos, false);

        // START_STICKY lets the system recreate the service after a kill; the intent is never
        // read, so a null one on restart is harmless.
        return Service.START_STICKY;
    }

    /**
     * Reuses an existing player and reapplies its settings; the partial wake lock keeps the CPU
     * running while audio plays with the screen off.
     */
    public void initMusicPlayer() {
        if (mMediaPlayer == null)
            mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);

        Log.w(TAG, "initMusicPlayer");
    }

    /**
     * After release the field is null, so every later user must check it; initMusicPlayer creates
     * a new, empty player.
     */
    public void stopMusicPlayer() {
        if (mMediaPlayer == null)
            return;

        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;

        Log.w(TAG, "stopMusicPlayer");
    }

    public void setList(ArrayList<PTrackItem> songs) {
        mTrackList = songs;
    }

    public void add(PTrackItem song) {
        mTrackList.add(song);
    }

    /**
     * Callers ignore the result, so playback starts even when focus is denied.
     */
    private boolean requestAudioFocus() {
        return (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // A permanent loss releases the player entirely; a later gain creates an empty one,
            // which holds no source until the next selection.
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.w(TAG, "audiofocus loss");
                stopMusicPlayer();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.w(TAG, "audiofocus loss transient");
                // Only a pause made here is undone on regain; if the user had already paused,
                // playback stays paused.
                if (!isPaused()) {
                    pausePlayer();
                    pausedTemporarilyDueToAudioFocus = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.w(TAG, "audiofocus loss transient can duck");
                // Ducking lowers the volume to 10% instead of pausing; the gain branch restores
                // full volume.
                mMediaPlayer.setVolume(0.1f, 0.1f);
                loweredVolumeDueToAudioFocus = true;
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.w(TAG, "audiofocus gain");
                // Recreates the player released by a permanent loss before the flags are acted on.
                if (mMediaPlayer == null)
                    initMusicPlayer();

                if (pausedTemporarilyDueToAudioFocus) {
                    pausedTemporarilyDueToAudioFocus = false;
                    unpausePlayer();
                }
                if (loweredVolumeDueToAudioFocus) {
                    loweredVolumeDueToAudioFocus = false;
                    mMediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;
        }
    }

    /**
     * A prepared player counts as Paused, unless playback already started (the synchronous prepare
     * is also reported here, after a selection started playing); playback starts only through
     * onClickPlayImpl or unpausePlayer.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (!mediaPlayer.isPlaying())
            serviceState = ServiceState.Paused;
    }

    /**
     * Out-of-range indexes fall back to 0: with 5 tracks, index 7 selects position 0.
     */
    public void setSong(int songIndex) {
        if (songIndex >= 0 && songIndex < mTrackList.size())
            mTrackListPos = songIndex;
        else
            mTrackListPos = 0;
    }

    /**
     * Toggles playback: a playing player is paused, its ticks stop and one last update is sent;
     * otherwise it starts unless the state is None. Pausing here leaves serviceState unchanged,
     * unlike pausePlayer.
     */
    private void onClickPlayImpl()
    {
        if (this.mMediaPlayer == null)
            return;

        if (this.mMediaPlayer.isPlaying()) {
            this.mMediaPlayer.pause();
            mUpdateProgressHandler.removeCallbacks(mUpdateTimeTask);
            // One final progress broadcast, so the UI shows play state 1 and the position where
            // the pause happened.
            updateProgressBarOnce();
            if (notification != null)
                notification.notifyPaused(true);
        } else {
            if (notification != null)
                notification.notifyPaused(false);

            // None means the player has no prepared source, and start() would fail.
            if (serviceState == ServiceState.None)
                return;

            
            requestAudioFocus();
            try {
                // A failed start leaves serviceState as it was; the isPlaying check below still
                // corrects the notification.
                this.mMediaPlayer.start();
                serviceState = ServiceState.Playing;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The state is now Playing, so notifyCurrentSong creates the notification if there is
            // none yet.
            notifyCurrentSong();
            if (notification != null) {
                notification.notifyShuffle(Global.mShuffleMode);
                notification.notifyRepeat(Global.mRepeatMode);
            }

            if (this.mMediaPlayer == null)
                return;
            
            // Reads the player's actual state, so the notification matches even when start()
            // failed.
            if (this.mMediaPlayer.isPlaying()) {
                if (notification != null)
                    notification.notifyPaused(false);
            } else {
                if (notification != null)
                    notification.notifyPaused(true);
            }
            
            // The first tick comes after 500 ms, then every 100 ms.
            updateProgressBar();
        }
    }

    public void updateProgressBar() {
        // Removing first keeps a single tick loop when playback starts again and again.
        mUpdateProgressHandler.removeCallbacks(mUpdateTimeTask);
        mUpdateProgressHandler.postDelayed(mUpdateTimeTask, 500);
    }

    private Handler mUpdateProgressHandler = new Handler();
    /**
     * Each run sends one update and schedules itself again; only removeCallbacks ends the loop.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
        	updateProgressBarOnce();
        	mUpdateProgressHandler.postDelayed(this, 100);
        }
    };
    
    /**
     * Reports 0 while playing and 1 otherwise, including when no player exists; the position is
     * truncated to seconds and read only in Playing or Paused, e.g. 12345 ms gives 12.
     */
    private void updateProgressBarOnce() {
    	Intent i = new Intent(BROADCAST_ORDER_UPDATE);
    	
    	if(mMediaPlayer != null) {
        	if (this.mMediaPlayer.isPlaying()) {
        		i.putExtra(TAG_PLAY_STATE, 0);
        	} else {
        		i.putExtra(TAG_PLAY_STATE, 1);
        	}
        } else {
        	i.putExtra(TAG_PLAY_STATE, 1);	// if MediaPlayer is not created.
        }
    	
    	int nProgressPos = 0;
    	if(mMediaPlayer != null) {
    		if(serviceState == ServiceState.Playing || serviceState == ServiceState.Paused)
    			nProgressPos = this.mMediaPlayer.getCurrentPosition() / 1000;
    		
    		if(nProgressPos < 0) nProgressPos = 0;
    	}
    	i.putExtra(TAG_SEEKBAR_POS, nProgressPos);
    		
    	sendBroadcast(i);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) 
    {
        // Ignores callbacks from a player that has been replaced since.
        if (mediaPlayer != this.mMediaPlayer)
            return;

        // Rewinds first, so a track that is not replaced (the last track with repeat off) starts
        // from the beginning on the next play. After onError the player is idle and has nothing
        // to rewind. Progress ticks stop and one final update is sent.
        try {
            this.mMediaPlayer.seekTo(0);
        } catch (IllegalStateException e) {
            Log.w(TAG, "nothing to rewind");
        }
        mUpdateProgressHandler.removeCallbacks(mUpdateTimeTask);
        updateProgressBarOnce();
        
        // Shuffle 0 advances in order. Repeat 0 moves one position and stops after the last
        // (length 6, position 5: nothing plays). Repeat 1 replays the same position. Repeat 2
        // wraps from the last position back to 0.
        if(Global.mShuffleMode == 0)
        {
            if(Global.mRepeatMode == 0) 
            {	// Don't repeat.
            	if(mTrackListPos < mTrackLength - 1) {
            		mTrackListPos++;
            		selectTrack(mTrackListPos, true);
            	}
            } else if(Global.mRepeatMode == 1) 
            {	// Repeat one song.
            	selectTrack(mTrackListPos, true);
            } else if(Global.mRepeatMode == 2) 
            {	// Repeat all.
            	if(mTrackListPos < mTrackLength - 1)
                    mTrackListPos++;
                else if(mTrackListPos == mTrackLength - 1) 
                	mTrackListPos = 0;

            	selectTrack(mTrackListPos, true);
            }
        } else
        {	// Shuffle
        	Random ran = new Random();
        	// Any position from 0 to mTrackLength - 1, the current one included; nextInt requires
        	// mTrackLength to be above 0.
        	mTrackListPos = ran.nextInt(mTrackLength);
        	selectTrack(mTrackListPos, true);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        // Reset returns the player to idle; returning false makes MediaPlayer call onCompletion
        // next, which is why the rewind there catches IllegalStateException.
        mediaPlayer.reset();
            Log.w(TAG, "onError");

        return false;
    }

    @Override
    public void onDestroy() {
        // Teardown order: notification, audio focus, player, progress ticks, then the receiver
        // registered in onCreate.
        this.cancelNotification();

        mTrackList = null;

       
        if (this.audioManager != null)
            this.audioManager.abandonAudioFocus(this);

        
        this.stopMusicPlayer();

        // The tick task copes with a null player, but it is removed here so it stops posting after
        // destruction.
        mUpdateProgressHandler.removeCallbacks(mUpdateTimeTask);
        this.unregisterReceiver(this.localBroadcastReceiver);

            Log.w(TAG, "onDestroy");

        super.onDestroy();
    }

    private void destroySelf() {
        stopSelf();
        mTrackList = null;
    }

    private final BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action == null)
            	return;
            
            // Stores the new modes, recomputes the number of positions and reselects the current
            // position with playback; e.g. 10 tracks with mode 5 (Normal and Slowest) give 20
            // positions.
            if (action.equals("com.ralvivex.skesl.UI.action.SELECT")) {    // select album or track
            	mListShowMode = intent.getIntExtra(TAG_LISTSHOW_MODE, 0);
            	mConversationMode = intent.getIntExtra(TAG_CONV_MODE, 0);
            	
            	if(mConversationMode == 2)
            		mTrackLength = mPlayListDataItemList.size();
            	else
            		mTrackLength = mTrackList.size() * getShowMode();
            	
            	// Reselects whatever mTrackListPos holds at that moment; this check sits outside
            	// the else-if chain below, which no SELECT action matches.
            	selectTrack(mTrackListPos, true);
            }
            
            if (action.equals("com.ralvivex.skesl.UI.action.PAUSE")) {
                pausePlayer();
            } else if(action.equals("com.ralvivex.skesl.UI.action.PLAY")) {
                onClickPlayImpl();
            } else if(action.equals("com.ralvivex.skesl.UI.action.CONTINUE")) {
                unpausePlayer();
            } else if(action.equals("com.ralvivex.skesl.UI.action.NEXT")) {
                next();
            } else if(action.equals("com.ralvivex.skesl.UI.action.PREV")) {
                previous();
            } else if (action.equals("com.ralvivex.skesl.UI.action.UPDATE")) {
            	refreshCurrentTrack();
            } else if (action.equals("com.ralvivex.skesl.UI.action.SHUFFLEMODE")) {
                
                if (notification != null) {
                    notification.notifyShuffle(Global.mShuffleMode);
                }

            } else if (action.equals("com.ralvivex.skesl.UI.action.REPEATMODE")) {
                if (notification != null) {
                    notification.notifyRepeat(Global.mRepeatMode);
                }

            } else if (action.equals("com.ralvivex.skesl.UI.action.SEEKBARCHANGE")) {
            	// The UI sends seconds and the player takes milliseconds: 75 becomes 75000.
            	int nValue = intent.getIntExtra(TAG_SEEKBAR_POS, 0);
            	if(mMediaPlayer != null) {
            		mMediaPlayer.seekTo(nValue * 1000);
            	}
            	
            	// Resends the details so the UI picks up the new position.
            	refreshCurrentTrack();
            } else if (action.equals("com.ralvivex.skesl.UI.action.CLOSE")) {
            	closeMediaPlayer();
            }
            Log.w(TAG, "local broadcast received");
        }
    };

    /**
     * Turns ACTION_MEDIA_BUTTON key presses into a BROADCAST_ACTION local broadcast, with the
     * order under BROADCAST_EXTRA_GET_ORDER; being static, it reaches the service only through
     * that broadcast.
     */
    public static class ExternalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

                Log.w(TAG, "external broadcast");

            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);

            if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                KeyEvent event = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // Only key-down is used, so one press yields one order rather than two.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return;

                String action = null;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        action = PMediaPlayService.BROADCAST_ORDER_TOGGLE_PLAYBACK;

                            Log.w(TAG, "media play pause");

                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        action = BROADCAST_ORDER_NEXT;

                            Log.w(TAG, "media next");

                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        action = BROADCAST_ORDER_PREV;

                            Log.w(TAG, "media previous");

                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        action = BROADCAST_ORDER_PLAY;

                            Log.w(TAG, "media play");

                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        action = BROADCAST_ORDER_PAUSE;

                            Log.w(TAG, "media pause");

                        break;
                }

                // Key codes not listed above send nothing.
                if (action == null)
                    return;

                Intent i = new Intent(BROADCAST_ACTION);
                i.putExtra(BROADCAST_EXTRA_GET_ORDER, action);
                lbm.sendBroadcast(i);
            }
        }
    }

    // Number of speed entries shown per track (bits 4, 2 and 1 of the list show mode).
    private int getShowMode()
    {
    	// Counts the set bits among 4, 2 and 1: mode 7 gives 3, mode 5 gives 2, and 0 gives 0,
    	// which makes selectTrack do nothing.
    	int nDepth = 0;
    	if((mListShowMode & 4) != 0)
    		nDepth += 1;
    	if((mListShowMode & 2) != 0)
    		nDepth += 1;
    	if((mListShowMode & 1) != 0)
    		nDepth += 1;
    	return nDepth;
    }

    /**
     * Maps a position to 0 (Normal), 1 (Slow), 2 (Slowest) or -1; within each track's block the
     * enabled variants appear in that order. With mode 6 (Slow and Slowest), position 5 has
     * remainder 1 and yields 2, while position 4 yields 1.
     */
    public int getAudioSpeedMode(int nPos)
    {
    	int nShowMode = getShowMode();
    	if(nShowMode == 0)
    		return -1;
    	
    	int nPrevState = -1;    
    	int nAudioMode = -1;
    	
    	int nTrack_pos = nPos / nShowMode;
    	int nMode_pos = nPos % nShowMode;
    	
    	boolean bSlow = false;
		if((mListShowMode & 2) != 0)
			bSlow = true;
		
		boolean bCollocation = false;
		if((mListShowMode & 4) != 0)
			bCollocation = true;
    	
		if((mListShowMode & 1) != 0)
		{
			// With Normal enabled it takes slot 0, then Slow if enabled, then Slowest.
			if(nMode_pos == 0)
				return 0;
			else if(nMode_pos == 1)
			{
				if(bSlow)
				{
					nPrevState = 0;
				} else if(bCollocation)
					nPrevState = 1;
				else
					return -1;
			} else if(nMode_pos == 2)
			{
				if(bSlow && bCollocation)
					nPrevState = 1;
				else
					return -1;
			} else
				return -1;
		} else {
			// Without Normal, slot 0 is Slow when enabled and any other slot is Slowest; with mode
			// 4 alone every slot gives Slowest.
			if(bSlow && nMode_pos == 0)
				nPrevState = 0;
			else if(bCollocation)
				nPrevState = 1;
			else
				return -1;
		}
		
		// Turns the intermediate code into the audio mode: 0 becomes 1 (Slow) and 1 becomes 2
		// (Slowest).
		if(nPrevState == 0)	// slow
			nAudioMode = 1;
		else if(nPrevState == 1)
			nAudioMode = 2;
		
    	
    	return nAudioMode;
    }
    
    /**
     * In playlist mode the index addresses the playlist directly; otherwise it is divided by the
     * show mode, e.g. show mode 3 and index 7 give track 2, whose variant at remainder 1 is Slow
     * when all three are enabled.
     */
    private void selectTrack(int trackIndex, boolean bStartPlay)
    {
    	if(mConversationMode == 2)
    		refreshMediaPlayer_PlayList(trackIndex, 
    								mPlayListDataItemList.get(trackIndex),
    								bStartPlay);
    	else
    	{
    		int nShowMode = getShowMode();
			if (nShowMode == 0)
				return;
    	
			int nTrack_pos = trackIndex / nShowMode;
			refreshMediaPlayer(trackIndex, 
								mTrackList.get(nTrack_pos),
								bStartPlay);
    	}
    }
    
    /**
     * Fills the details for the chosen variant. If its file exists, the player is reset and
     * prepared synchronously. Otherwise any active playback is released, the state becomes None
     * and a download is started or joined. The details are broadcast in either case.
     */
    private void refreshMediaPlayer(int nTrackListPos, PTrackItem currentTrack, boolean bStartPlay)
    {
        int nAudioMode = 0;
        if(currentTrack != null) {
	        mStrTrackImage = currentTrack.strTrackImage;
			mStrTrackName = currentTrack.strTrackName;
			mStrAlbumName = currentTrack.strAlbumName;
			
			String strTrackTitle = mStrTrackName + " - " + mStrAlbumName;
			
			// A result of -1 matches no branch, so the speed label, end time and file name from
			// the previous selection remain.
			nAudioMode = getAudioSpeedMode(nTrackListPos);
			if(nAudioMode == 0)
			{
				mStrSpeedMode = "Normal";
				mEndTime = currentTrack.mNormalTime;
				mStrAudioName = currentTrack.strAudioNormal;
			} else if(nAudioMode == 1)
			{
				mStrSpeedMode = "Slow";
				mEndTime = currentTrack.mSlowTime;
				mStrAudioName = currentTrack.strAudioSlow;
			} else if(nAudioMode == 2) {
				mStrSpeedMode = "Slowest";
				mEndTime = currentTrack.mVerySlowTime;
				mStrAudioName = currentTrack.strAudioVerySlow;			
			}
			Constant.getDurationString(mEndTime);	
			
			mStrChatDialog = currentTrack.strDialog;

			String strPath = Constant.getAudioDownloadDir(context) + mStrAudioName;
			if(Constant.checkExistFile(strPath))
			{
		        if (this.mMediaPlayer == null)
		            this.initMusicPlayer();
		
		        // Reset returns the player to idle from any state, which setDataSource requires.
		        this.mMediaPlayer.reset();

		        Uri currentSong = Uri.parse(strPath);
		
		        try {
		            this.mMediaPlayer.setDataSource(context, currentSong);
		            // prepare() blocks the calling thread until the file can play.
		            mMediaPlayer.prepare();
		            // The duration in milliseconds becomes seconds: 95500 gives 95.
		            mEndTime = this.mMediaPlayer.getDuration() / 1000;
		
		            // Any state but None lets onClickPlayImpl start playback; onPrepared later
		            // turns this into Paused if playback did not begin.
		            serviceState = ServiceState.Preparing;
		
		            if(bStartPlay)
		            	onClickPlayImpl();
		        } catch (IOException e) {
		                Log.e(TAG, "IOException: couldn't change the trackItem", e);
		
		
		            // The failed player is discarded; the next selection creates a new one through
		            // initMusicPlayer.
		            mMediaPlayer.release();
		            mMediaPlayer = null;
		        } catch (Exception e) {
		                Log.e(TAG, "Error when changing the trackItem", e);
		
		            
		            mMediaPlayer.release();
		            mMediaPlayer = null;
		        }
			} else {
				// Stops the audio only when the player holds a started source; otherwise no player
				// call is made.
				if(serviceState == ServiceState.Paused || serviceState == ServiceState.Playing)
				{
					try {
		            	mMediaPlayer.seekTo(0);
		        		pausePlayer();
		        		
		        		mMediaPlayer.release();
					} catch(Exception e) {}
		            mMediaPlayer = null;
		        }
				// None blocks play, next, previous and the detail broadcast until the download
				// finishes and the position is selected again.
				serviceState = ServiceState.None;
	    		
				PDownloaderTasks downloaders = App.getPDownloaders();
				
		        // A download already running for the same file gets a new listener instead of a
		        // second download.
		        PDownloaderTask downloader = downloaders.findDownloaderByFilename(mStrAudioName);
		        try {
			        if(downloader != null)
			        {
			            
			        	// The listener keeps the list position, so completion reselects exactly
			        	// this track and variant.
			        	downloader.setOnDownloadListener(new LessonDownloadListener(mDialogContext, nTrackListPos));
			        	PDownloadStatusDialog.showDialog(mDialogContext);
			            
			        } else {
			            
			        	downloaders.startDownloaderTask(mStrAudioName, new LessonDownloadListener(mDialogContext, nTrackListPos));
			        	PDownloadStatusDialog.showDialog(mDialogContext);
		
		            }
		        } catch(Exception e) {
		        	android.util.Log.d("player", e.getMessage());
		        }
			}
			
			// Does nothing while the state is None, so a missing file produces no detail
			// broadcast.
			refreshCurrentTrack();
        }
    }
    
    /**
     * Same flow as refreshMediaPlayer, but the speed label comes from strSlowType and the file and
     * time always come from the item's normal fields.
     */
    private void refreshMediaPlayer_PlayList(int nTrackListPos, PlayListIDatatem currentTrack, boolean bStartPlay)
    {
        int nAudioMode = 0;
        if(currentTrack != null) {
	        mStrTrackImage = currentTrack.strTrackImage;
			mStrTrackName = currentTrack.strTrackName;
			mStrAlbumName = currentTrack.strAlbumName;
			
			String strTrackTitle = mStrTrackName + " - " + mStrAlbumName;
			
			mStrSpeedMode = currentTrack.strSlowType;
			mEndTime = currentTrack.mNormalTime;
			mStrAudioName = currentTrack.strAudioNormal;
			
			Constant.getDurationString(mEndTime);
			
			mStrChatDialog = currentTrack.strDialog;

			String strPath = Constant.getAudioDownloadDir(context) + mStrAudioName;
			if(Constant.checkExistFile(strPath))
			{
		        if (this.mMediaPlayer == null)
		            this.initMusicPlayer();
		
		        this.mMediaPlayer.reset();

		        Uri currentSong = Uri.parse(strPath);
		
		        try {
		            this.mMediaPlayer.setDataSource(context, currentSong);
		            mMediaPlayer.prepare();
		            mEndTime = this.mMediaPlayer.getDuration() / 1000;
		
		            serviceState = ServiceState.Preparing;
		
		            if(bStartPlay)
		            	onClickPlayImpl();
		        } catch (IOException e) {
		                Log.e(TAG, "IOException: couldn't change the trackItem", e);
		
		
		            mMediaPlayer.release();
		            mMediaPlayer = null;
		        } catch (Exception e) {
		                Log.e(TAG, "Error when changing the trackItem", e);
		
		            
		            mMediaPlayer.release();
		            mMediaPlayer = null;
		        }
			} else {
				if(serviceState == ServiceState.Paused || serviceState == ServiceState.Playing)
				{
					try {
		        		mMediaPlayer.seekTo(0);
		        		pausePlayer();
		        		mMediaPlayer.release();
					} catch(Exception e) {}
		            mMediaPlayer = null;
		        }
				serviceState = ServiceState.None;
	    		
				PDownloaderTasks downloaders = App.getPDownloaders();
				
		        PDownloaderTask downloader = downloaders.findDownloaderByFilename(mStrAudioName);
		        try {
			        if(downloader != null)
			        {
			            
			        	downloader.setOnDownloadListener(new LessonDownloadListener(mDialogContext, nTrackListPos));
			        	PDownloadStatusDialog.showDialog(mDialogContext);
			            
			        } else {
			            
			        	downloaders.startDownloaderTask(mStrAudioName, new LessonDownloadListener(mDialogContext, nTrackListPos));
			        	PDownloadStatusDialog.showDialog(mDialogContext);
		
		            }
		        } catch(Exception e) {}
			}
			
			refreshCurrentTrack();
        }
    }

    /**
     * Inner class, so its callbacks can call the service's selectTrack and sendBroadcast.
     */
    class LessonDownloadListener implements PDownloaderTask.OnDownloadListener {
        private Context context;
        private int position;

        public LessonDownloadListener(Context context,int position) {
            this.context = context;
            this.position = position;
        }


        @Override
        public void onComplete(String filePath) {
            try
            {
                PDownloadStatusDialog.hideDialog();
                // Reselects the stored position with playback, now that the file exists, then
                // reports completion.
                selectTrack(position, true);

                Intent i = new Intent(BROADCAST_ORDER_DOWNLOADCOMPLETE);
                sendBroadcast(i);
            } catch(Exception e) {}
        }

        @Override
        public void onProgress(float fProgress) {
            try
            {
                // Forwards download progress to the status dialog.
                PDownloadStatusDialog.setDownloadProgress(fProgress);
            } catch (Exception e) {}
        }

        @Override
        public void onFail() {
            PDownloadStatusDialog.hideDialog();

            // Hides the dialog and reports the failure; the state stays None.
            Intent i = new Intent(BROADCAST_ORDER_DOWNLOLADFAILED);
            sendBroadcast(i);
        }

        @Override
        public void onFailNoSpace() {
            PDownloadStatusDialog.hideDialog();
            
            Intent i = new Intent(BROADCAST_ORDER_DOWNLOLADFAILED_SPACE);
            sendBroadcast(i);
        }
    }
    

    /**
     * Broadcasts the current details and the position in seconds, as updateProgressBarOnce does;
     * nothing is sent while the state is None.
     */
    private void refreshCurrentTrack()
    {
    	
    	if(serviceState == ServiceState.None)
    		return;
    	
    	Intent i = new Intent(BROADCAST_ORDER_SELECT);
    	i.putExtra(TAG_TRACKIMAGE, mStrTrackImage);
    	i.putExtra(TAG_TRACKNAME, mStrTrackName);
    	i.putExtra(TAG_ALBUMNAME, mStrAlbumName);
    	i.putExtra(TAG_TRACKSPEEDMODE, mStrSpeedMode);
    	i.putExtra(TAG_ENDTIME, mEndTime);
    	i.putExtra(TAG_AUDIONAME, mStrAudioName);
    	i.putExtra(TAG_CHATDIALOG, mStrChatDialog);
    	
    	int nProgressPos = 0;
    	if(mMediaPlayer != null) {
    		if(serviceState == ServiceState.Playing || serviceState == ServiceState.Paused)
    			nProgressPos = this.mMediaPlayer.getCurrentPosition() / 1000;
    		
    		if(nProgressPos < 0) nProgressPos = 0;
    	}
    	i.putExtra(TAG_SEEKBAR_POS, nProgressPos);
    		
    	sendBroadcast(i);
    }
    
    public void closeMediaPlayer() {
    	stopMusicPlayer();
    }

    /**
     * Acts only in Playing or Paused; at position 0 nothing happens.
     */
    public void previous() {
    	if(serviceState != ServiceState.Paused && serviceState != ServiceState.Playing)
    		return;
    	
        if (mTrackListPos > 0) {
        	mTrackListPos--;
        	selectTrack(mTrackListPos, true);
        }
    }

    /**
     * Acts only in Playing or Paused; it stops at the last position and does not wrap, even in
     * repeat-all.
     */
    public void next() {
    	if(serviceState != ServiceState.Paused && serviceState != ServiceState.Playing)
    		return;
    	
        if (mTrackListPos < mTrackLength - 1) {
        	mTrackListPos++;
        	selectTrack(mTrackListPos, true);
        }
    }

    /**
     * Both return milliseconds and need a non-null player.
     */
    public int getPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    /**
     * On IllegalStateException the player is reset and prepared asynchronously, then false is
     * returned; onPrepared later marks the state Paused.
     */
    public boolean isPlaying() {
        boolean bPlaying = false;
        try{
            bPlaying = mMediaPlayer.isPlaying();
        } catch(IllegalStateException e) {
            mMediaPlayer.reset();
            mMediaPlayer.prepareAsync();
        }
        return bPlaying;
    }

    /**
     * Based on serviceState, not on the player itself.
     */
    public boolean isPaused() {
        return serviceState == ServiceState.Paused;
    }

    /**
     * Ignored unless Playing or Paused with a player present.
     */
    public void pausePlayer() {
    	// Ignored in None or Preparing and when the player has been released, so pausing can never
    	// fail on a null player.
    	if(serviceState != ServiceState.Paused && serviceState != ServiceState.Playing)
    		return;
    	if(mMediaPlayer == null)
    		return;
    	
        mMediaPlayer.pause();
        serviceState = ServiceState.Paused;

        if (notification != null)
            notification.notifyPaused(true);
    }

    /**
     * Same start path as onClickPlayImpl, but an already playing player is left alone instead of
     * paused.
     */
    public void unpausePlayer() 
    {
    	if (this.mMediaPlayer == null)
            return;
    	
    	if (!this.mMediaPlayer.isPlaying()) {
            if (notification != null)
                notification.notifyPaused(false);

            if (serviceState == ServiceState.None)
                return;

            
            requestAudioFocus();
            try {
                this.mMediaPlayer.start();
                serviceState = ServiceState.Playing;
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyCurrentSong();
            if (notification != null) {
                notification.notifyShuffle(Global.mShuffleMode);
                notification.notifyRepeat(Global.mRepeatMode);
            }

            if (this.mMediaPlayer == null)
                return;
            
            if (this.mMediaPlayer.isPlaying()) {
                if (notification != null)
                    notification.notifyPaused(false);
            } else {
                if (notification != null)
                    notification.notifyPaused(true);
            }
            
            updateProgressBar();
        }
    }

    public void playSong()
    {
    }

    /**
     * Paused resumes; any other state goes to pausePlayer, which ignores states other than
     * Playing.
     */
    public void togglePlayback()
    {
    	if(serviceState == ServiceState.Paused)
    		unpausePlayer();
    	else
    		pausePlayer();
    }

    /**
     * Takes milliseconds, unlike the seconds used in the seek broadcast.
     */
    public void seekTo(int i)
    {
        mMediaPlayer.seekTo(i);
    }

    public void toggleShuffle()
    {
        this.shuffleMode = !this.shuffleMode;
    }

    public boolean isShuffle() {
        return this.shuffleMode;
    }

    public void toggleRepeat()
    {
        this.repeatMode = !this.repeatMode;
    }

    public boolean isRepeat() {
        return this.repeatMode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when a client binds again.
        return false;
    }

    public class MusicBinder extends Binder {
        public PMediaPlayService getService() {
            return PMediaPlayService.this;
        }
    }

    public PTrackItem getSong(int songIndex) {
        return mTrackList.get(songIndex);
    }

    /**
     * Creates the notification on first use; it is shown only while Playing or Paused.
     */
    public void notifyCurrentSong()
    {
    	if(serviceState != ServiceState.Paused && serviceState != ServiceState.Playing)
    		return;
    	
        if (notification == null)
            notification = new PNotificationMusic();

        notification.notifySong(context, this, mStrTrackImage, mStrTrackName, mStrAlbumName);
    }

    /**
     * Clearing the field lets the next notifyCurrentSong build a new notification.
     */
    public void cancelNotification()
    {
        if (notification == null)
            return;

        notification.cancel();
        notification = null;
    }

    /**
     * Sends only while currentTrack is set, through LocalBroadcastManager rather than a
     * context-wide broadcast.
     */
    private void broadcastState(String state)
    {
        if (this.currentTrack == null)
            return;

        Intent i = new Intent(BROADCAST_ACTION);
        i.putExtra(BROADCAST_EXTRA_STATE, state);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
        lbm.sendBroadcast(i);

            Log.w(TAG, "sentBroadcast");
    }
    
    private void sendOfflinePurchaseMessage() {
        // Sent context-wide; the action is among those in makeMessageIntentFilter.
        Intent i = new Intent(BROADCAST_ORDER_SHOWALERTMESSAGE);
        sendBroadcast(i);
    }

    /**
     * None: no prepared source. Preparing: a file was prepared by a selection and not yet reported
     * by onPrepared. Playing and Paused follow start and pause.
     */
    public enum ServiceState
    {
        None,
        Stopped,
        Preparing,
        Playing,
        Paused,
    }
}
