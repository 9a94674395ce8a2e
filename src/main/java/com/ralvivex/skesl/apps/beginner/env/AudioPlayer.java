package com.ralvivex.skesl.apps.beginner.env;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

/**
 * Wraps one MediaPlayer that starts at once, reports progress to the listener every 250 ms while
 * playing, then onComplete once, and releases the player after completion. Built on grammar's
 * GAudioPlayer, with long offsets, pause/resume and the position in milliseconds.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";

    public static void stop(AudioPlayer audioPlayer) {
        if (null != audioPlayer) {
            audioPlayer.stop();
        }
    }

    /**
     * Any failure is swallowed and gives null. The listener may be null.
     */
    public static AudioPlayer play(String path, ProgressUpdateListener listener) {
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
            } catch (Exception e) {
                mediaPlayer.release();
                throw e;
            }
            return start(mediaPlayer, listener);
        } catch (Exception e) {
            Log.e(TAG, "Playing failed - " + path);
        }
        return null;
    }

    public static AudioPlayer play(FileDescriptor fileDescriptor, long offset, long length, ProgressUpdateListener listener) {
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fileDescriptor, offset, length);
            return start(mediaPlayer, listener);
        } catch (Exception e) {
            Log.e(TAG, "Playing failed - descriptor");
        }
        return null;
    }

    private static AudioPlayer start(MediaPlayer mediaPlayer, ProgressUpdateListener listener) throws Exception {
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            mediaPlayer.release();
            throw e;
        }
        AudioPlayer audioPlayer = new AudioPlayer(mediaPlayer, listener);
        audioPlayer.play();
        return audioPlayer;
    }

    public interface ProgressUpdateListener {
        void onProgress(float progress);

        void onProgress(int current, int total);

        void onComplete();
    }

    /**
     * Holds the player weakly so queued ticks do not keep it alive.
     */
    private static class AudioProgressHandler extends Handler {
        private final WeakReference<AudioPlayer> player;

        AudioProgressHandler(AudioPlayer player) {
            this.player = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlayer player = this.player.get();
            if (null == player || msg.what != 0) {
                return;
            }
            player.updateAudioProgress();
            if (player.isPlaying()) {
                sendMessageDelayed(obtainMessage(0), 250);
            }
        }
    }

    private MediaPlayer audioPlayer;
    private final Handler handler;
    private final AudioProgressHandler audioProgressHandler;
    private final ProgressUpdateListener listener;

    private AudioPlayer(MediaPlayer mediaPlayer, ProgressUpdateListener listener) {
        this.audioPlayer = mediaPlayer;
        this.handler = new Handler();
        this.audioProgressHandler = new AudioProgressHandler(this);
        this.listener = listener;
    }

    private boolean isPlaying() {
        return null != audioPlayer && audioPlayer.isPlaying();
    }

    private void play() {
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                audioProgressHandler.removeMessages(0);
                updateAudioProgress();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onComplete();
                        }
                        stop();
                    }
                });
            }
        });
        audioProgressHandler.sendEmptyMessage(0);
        audioPlayer.start();
    }

    /**
     * Releases the MediaPlayer; later calls do nothing.
     */
    public void stop() {
        if (null != audioPlayer) {
            audioProgressHandler.removeMessages(0);
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    public void pause() {
        if (isPlaying()) {
            audioProgressHandler.removeMessages(0);
            audioPlayer.pause();
        }
    }

    public void resume() {
        if (null != audioPlayer && !audioPlayer.isPlaying()) {
            audioProgressHandler.sendEmptyMessage(0);
            audioPlayer.start();
        }
    }

    private void updateAudioProgress() {
        if (null == audioPlayer || null == listener) {
            return;
        }
        int duration = audioPlayer.getDuration();
        int current = audioPlayer.getCurrentPosition();
        listener.onProgress(duration == 0 ? 0 : Math.max(0, Math.min(1, (float) current / duration)));
        listener.onProgress(current, duration);
    }
}
