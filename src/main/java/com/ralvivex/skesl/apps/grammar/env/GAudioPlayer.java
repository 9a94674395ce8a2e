/*
 * Wraps MediaPlayer to play audio from a file path or an asset file descriptor. While audio plays,
 * it reports a 0..1 progress fraction to a listener every 250 ms through a handler that holds the
 * player weakly. When play() reaches the end of the track, it rewinds, calls onComplete and
 * releases the player, so each instance plays once. The descriptor overload of play keeps one
 * shared instance and stops a still-playing one before starting the next. The static effect
 * helpers open named WAV assets and feed them into that shared path.
 */
package com.ralvivex.skesl.apps.grammar.env;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvivex.skesl.expansion.AssetsHelper;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class GAudioPlayer {

/* - Static Variables - */
    private static GAudioPlayer _instance;

/* - Static Methods - */
    public static void stop( GAudioPlayer audioPlayer ) {
        // Accepts null so callers can pass the possibly null result of a play helper directly.
        if ( null != audioPlayer ) {
            audioPlayer.stop();
        }
    }

    /**
     * Plays the completed.wav asset through the shared descriptor path and returns the player.
     * Returns null after logging when the asset cannot be opened or playback does not start.
     */
    public static GAudioPlayer playEffectSound( Context context, ProgressUpdateListener listener ) {
        try {
            String filename = "completed.wav";

            AssetFileDescriptor afd = AssetsHelper.getAssetFileDescriptor(context, filename);
            // An asset descriptor can point into a larger file, so the start offset and length
            // select only this sound's bytes; both are narrowed to int for the player.
            long off = afd.getStartOffset();
            long len = afd.getLength();

            GAudioPlayer player = GAudioPlayer.play(
                afd.getFileDescriptor(), (int)off, (int)len, listener
            );
            afd.close();
            return player;
        }
        catch (Exception nfe) {
            Log.e("GAudioPlayer", "Opening asset file failed - " + "completed.wav");
        }

        return null;
    }

    /**
     * Same flow as playEffectSound, using correct.wav.
     */
    public static GAudioPlayer playCorrectEffectSound( Context context, ProgressUpdateListener listener ) {
        try {
            String filename = "correct.wav";

            AssetFileDescriptor afd = AssetsHelper.getAssetFileDescriptor(context, filename);
            long off = afd.getStartOffset();
            long len = afd.getLength();

            GAudioPlayer player = GAudioPlayer.play(
                    afd.getFileDescriptor(), (int)off, (int)len, listener
            );
            afd.close();
            return player;
        }
        catch (Exception nfe) {
            Log.e("GAudioPlayer", "Opening asset file failed - " + "correct.wav");
        }

        return null;
    }

    /**
     * Same flow as playEffectSound, using incorrect.wav.
     */
    public static GAudioPlayer playInCorrectEffectSound( Context context, ProgressUpdateListener listener ) {
        try {
            String filename = "incorrect.wav";

            AssetFileDescriptor afd = AssetsHelper.getAssetFileDescriptor(context, filename);
            long off = afd.getStartOffset();
            long len = afd.getLength();

            GAudioPlayer player = GAudioPlayer.play(
                    afd.getFileDescriptor(), (int)off, (int)len, listener
            );
            afd.close();
            return player;
        }
        catch (Exception nfe) {
            Log.e("GAudioPlayer", "Opening asset file failed - " + "incorrect.wav");
        }

        return null;
    }

    /**
     * Builds a separate player for a file path and leaves _instance untouched. Any exception from
     * preparing or starting gives null instead of propagating.
     */
    public static GAudioPlayer play( String path, ProgressUpdateListener listener ) {
        try {
            GAudioPlayer audioPlayer = new GAudioPlayer( path, listener );
            if ( audioPlayer.play() ) {
                return audioPlayer;
            }
            else {
                // play() returns false only when there is no MediaPlayer or handler; stop() then
                // releases whatever remains.
                audioPlayer.stop();
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Uses one shared player for descriptor sources. A still-playing _instance is stopped and
     * replaced, and the new player is returned if it starts, otherwise null. Exceptions are caught
     * here and turned into a null return.
     */
    public static GAudioPlayer play( FileDescriptor fileDescriptor, int offset, int length, ProgressUpdateListener listener ) throws Exception {
        try {
            // stop
            if ( null != _instance
              && _instance.isPlaying() ) {
                // A player that finished through play() has already released itself, so only one
                // that is still playing needs stopping.
                _instance.stop();
            }

            // play
            _instance = new GAudioPlayer( fileDescriptor, offset, length, listener );
            if ( _instance.play() ) {
                return _instance;
            }
            else {
                _instance.stop();
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Drives progress polling. Message 0 reports progress and reschedules itself every 250 ms
     * while audio plays. The weak reference lets a discarded player be collected even when ticks
     * are still queued.
     */
    private static class AudioProgressHandler extends Handler {
        private final WeakReference<GAudioPlayer> player;

        public AudioProgressHandler( GAudioPlayer player ) {
            this.player = new WeakReference<>( player );
        }

        public void handleMessage( Message msg ) {
            GAudioPlayer player = this.player.get();
            if ( null == player ) {
                return;
            }

            // Any other message code is ignored.
            switch ( msg.what ) {
                case 0: {
                        player.updateAudioProgress();

                        // The chain ends once playback pauses, finishes or is released; the resume
                        // paths send a fresh message 0 to start it again.
                        if ( player.isPlaying() ) {
                            sendMessageDelayed( obtainMessage(0), 250 );
                        }
                    }
                    break;
            }
        }

    }

    /**
     * onProgress receives a 0..1 fraction of the track; onComplete is called when playback started
     * through play() reaches its end.
     */
    public interface ProgressUpdateListener {
        void onProgress( float value );
        void onComplete();
    }

/* - Variables - */
    private static final String TAG = "GAudioPlayer";
    private MediaPlayer audioPlayer;
    /**
     * Runs completion work on the looper of the thread that built this player.
     */
    private Handler handler;
    private AudioProgressHandler audioProgressHandler;
    private ProgressUpdateListener listener;

    /* - Initializer - */
    private GAudioPlayer( ProgressUpdateListener listener ) throws Exception {
        // This constructor leaves audioPlayer null, so canPlay() is false and play() returns
        // false.
        this.handler = new Handler();
        this.audioProgressHandler = new AudioProgressHandler( this );

        this.listener = listener;
    }

    /**
     * Prepares synchronously, so construction blocks until the source is ready. On IOException the
     * half-built player is released, the fields are cleared and the error is rethrown.
     */
    public GAudioPlayer( String path, ProgressUpdateListener listener) throws Exception {
        try
        {
            this.audioPlayer = new MediaPlayer();
            this.audioPlayer.setDataSource( path );
            this.audioPlayer.prepare();

            this.handler = new Handler();
            this.audioProgressHandler = new AudioProgressHandler( this );

            this.listener = listener;
        }
        catch ( IOException e )
        {
            this.audioPlayer.release();
            this.audioPlayer = null;
            this.handler = null;
            this.audioProgressHandler = null;
            this.listener = null;

            throw e;
        }
    }

    /**
     * Same as the path constructor, but reads length bytes of the descriptor starting at offset.
     */
    public GAudioPlayer( FileDescriptor fileDescriptor, int offset, int length, ProgressUpdateListener listener) throws Exception {
        try
        {
            this.audioPlayer = new MediaPlayer();
            this.audioPlayer.setDataSource( fileDescriptor, offset, length );
            this.audioPlayer.prepare();

            this.handler = new Handler();
            this.audioProgressHandler = new AudioProgressHandler( this );

            this.listener = listener;
        }
        catch ( IOException e )
        {
            this.audioPlayer.release();
            this.audioPlayer = null;
            this.handler = null;
            this.audioProgressHandler = null;
            this.listener = null;

            throw e;
        }
    }

    private boolean isPlaying() {
        return ( null != audioPlayer
              && audioPlayer.isPlaying() );
    }

    /**
     * False after stop() or after the no-source constructor, since both leave audioPlayer null.
     */
    public boolean canPlay() {
        return ( null != audioPlayer );
    }

    /**
     * Starts playback and sets up completion handling. At the end the track is rewound; then, on
     * the handler thread, the listener's onComplete runs and the player is stopped and released.
     * Returns false without a MediaPlayer or handler.
     */
    public boolean play() {
        if( null != audioPlayer
         && null != handler ) {
            audioPlayer.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion( MediaPlayer mediaPlayer ) {

                            // rewind
                            rewindAudio();

                            // completed
                            handler.post(
                                new Runnable() {
                                        @Override
                                        public void run() {
                                            android.util.Log.e( "GAudioPlayer", "play finished");

                                            if (null != listener) {
                                                listener.onComplete();
                                            }

                                            // Releases the MediaPlayer, so any later play() call
                                            // on this instance returns false.
                                            stop();
                                        }
                                    });
                        }
                    });

            // play
            audioProgressHandler.sendEmptyMessage(0);
            // Started together with the tick chain queued just above.
            audioPlayer.start();

            // done
            return true;
        }

        Log.e( TAG, "#################### FAIL To Play #####################" );
        return false;
    }

    public void stop() {
        stopAudio();
    }

    /**
     * Replaces any current MediaPlayer with one for the descriptor; if preparing fails,
     * audioPlayer stays null and nothing starts. Completion here only rewinds and sends no
     * onComplete, so the player stays usable.
     */
    private void playAudio( FileDescriptor fileDescriptor, int offset, int length) {
        stopAudio();

        audioPlayer = new MediaPlayer();
        try {
            audioPlayer.setDataSource(fileDescriptor, offset, length);
            audioPlayer.prepare();
        }
        catch (IOException e) {
            audioPlayer.release();
            audioPlayer = null;
        }

        if (audioPlayer != null) {
            // play
            handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        audioPlayer.setOnCompletionListener(
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    handler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.e( "GAudioPlayer", "play finished");
                                                rewindAudio();
                                            }
                                        });
                                }
                            });

                        audioProgressHandler.sendEmptyMessage( 0 );
                        audioPlayer.start();
                    }
                });
        }
    }

    /**
     * Path variant of playAudio that sets up and starts at once instead of posting to the handler.
     */
    private void playAudio(String path) {
        stopAudio();

        audioPlayer = new MediaPlayer();
        try {
            audioPlayer.setDataSource(path);
            audioPlayer.prepare();
        }
        catch (IOException e) {
            audioPlayer.release();
            audioPlayer = null;
        }

        if (audioPlayer != null) {
            // play
            audioPlayer.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("GAudioPlayer", "play finished");
                                    rewindAudio();
                                }
                            });
                    }
                });

            audioProgressHandler.sendEmptyMessage(0);
            audioPlayer.start();
        }
    }

    /**
     * Reports position as a fraction of duration, clamped to 0..1: current 1000 of duration 4000
     * gives 0.25. A duration of 0 gives 0 so there is no division by zero, and a released player
     * also reports 0.
     */
    private void updateAudioProgress() {
        if ( null == audioPlayer ) {
            if ( null != listener ) {
                listener.onProgress( 0 );
            }
        } else {
            int duration = audioPlayer.getDuration();
            int current = audioPlayer.getCurrentPosition();
            float value = duration == 0 ? 0 : Math.max( 0, Math.min( 1, (float) current / duration ) );

            if ( null != listener ) {
                listener.onProgress( value );
            }
        }
    }

    private void pauseAudio( boolean reset ) {
        if( null != audioPlayer
         && null != audioProgressHandler ) {
            // Ends the tick chain before pausing so no further progress updates arrive.
            audioProgressHandler.removeMessages(0);
            audioPlayer.pause();
        }
    }

    /**
     * Does nothing while already playing, so a second tick chain is not started.
     */
    private void resumeAudio() {
        if( null != audioPlayer
                && !audioPlayer.isPlaying() ) {
            audioProgressHandler.sendEmptyMessage(0);
            audioPlayer.start();
        }
    }

    /**
     * Seeks to a fraction of the track: progress 0.5 of 4000 ms seeks to 2000. A paused track also
     * resumes, while a playing one gets an immediate progress report. Nothing happens when the
     * duration is 0.
     */
    private void seekAudio(float progress) {
        if(audioPlayer != null) {
            int duration = audioPlayer.getDuration();

            if(duration == 0) {
                return;
            }

            audioPlayer.seekTo((int) (duration * progress));

            if(!audioPlayer.isPlaying()) {
                resumeAudio();
            }
            else {
                updateAudioProgress();
            }
        }
    }

    /**
     * Returns to the start paused, ends the tick chain and reports the new position once.
     */
    private void rewindAudio() {
        if(audioPlayer != null) {
            audioPlayer.seekTo(0);
            audioPlayer.pause();
            audioProgressHandler.removeMessages(0);

            updateAudioProgress();
        }
    }

    /**
     * Removes pending ticks before releasing. The final updateAudioProgress call reports 0 because
     * audioPlayer is null by then.
     */
    private void stopAudio() {
        if(audioPlayer != null) {
            audioProgressHandler.removeMessages(0);
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;

            updateAudioProgress();
        }
    }
}
