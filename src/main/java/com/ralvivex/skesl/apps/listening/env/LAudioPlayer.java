/*
 * Wraps a MediaPlayer that plays one audio source, loaded from a path or from a slice of a file
 * descriptor, and reports playback to a ProgressUpdateListener. Callers normally use the static
 * play methods, which build and prepare the player, start it and return it, or return null on
 * failure. While audio plays, AudioProgressHandler polls updateAudioProgress every 250 ms. When
 * playback completes, the player rewinds, notifies onComplete through the handler and then
 * releases itself through stop, so each instance plays only once.
 */
package com.ralvivex.skesl.apps.listening.env;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvivex.skesl.apps.listening.model.Lesson1;
import com.ralvivex.skesl.expansion.AssetsHelper;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class LAudioPlayer
{
	private static final String TAG = "LAudioPlayer";
	Lesson1 entry = null;
  private Handler handler = null;
  private AudioProgressHandler audioProgressHandler;
  private ProgressUpdateListener listener;
  private MediaPlayer audioPlayer;

	/**
	 * Creates no MediaPlayer, so on an instance built this way canPlay is false and play returns
	 * false.
	 */
	private LAudioPlayer(ProgressUpdateListener listener) throws Exception
  {
    handler = new Handler();
    audioProgressHandler = new AudioProgressHandler(this);
    this.listener = listener;
  }

	/**
	 * The MediaPlayer is prepared synchronously here, so an instance that is constructed
	 * successfully can start at once.
	 */
	public LAudioPlayer(String audio, ProgressUpdateListener listener) throws Exception
  {
		try {
      audioPlayer = new MediaPlayer();
      audioPlayer.setDataSource(audio);
      audioPlayer.prepare();

	    handler = new Handler();
	    audioProgressHandler = new AudioProgressHandler(this);
	    this.listener = listener;
    }
    catch (IOException e) {
      audioPlayer.release();
      audioPlayer = null;
	    handler = null;
	    audioProgressHandler = null;
	    this.listener = null;
      throw e;
    }
  }
	
	public LAudioPlayer(FileDescriptor audioFD, int offset, int length, ProgressUpdateListener listener) throws Exception
	{
		try {
      audioPlayer = new MediaPlayer();
      audioPlayer.setDataSource(audioFD, offset, length);
      audioPlayer.prepare();

	    handler = new Handler();
	    audioProgressHandler = new AudioProgressHandler(this);
	    this.listener = listener;
    }
    catch(IOException e){
      audioPlayer.release();
      audioPlayer = null;
	    handler = null;
	    audioProgressHandler = null;
	    this.listener = null;
      throw e;
    }
	}
	
	public static void stop(LAudioPlayer lAudioPlayer)
	{
		if(lAudioPlayer!=null){
			lAudioPlayer.stop();
		}
	}

	/**
	 * Plays the bundled congratulations.mp3 from a slice of the asset's file descriptor, and
	 * returns null if any step fails.
	 */
	public static LAudioPlayer playEffectSound(Context context, ProgressUpdateListener listener)
	{
		try {
			AssetFileDescriptor fd = AssetsHelper.getAssetFileDescriptor(context, "congratulations.mp3");
			long startOffset = fd.getStartOffset();
			long length = fd.getLength();
			
			// The long offset and length are narrowed to int to match the constructor, which
			// limits this to asset slices that fit in an int.
			LAudioPlayer player = LAudioPlayer.play(fd.getFileDescriptor(), (int)startOffset, (int)length, listener);
			// The descriptor is closed only after play returns, because the constructor calls
			// setDataSource and prepare before that point.
			fd.close();
			return player;
		} catch (Exception e) {
			Log.e(TAG, "Opening asset file failed - congratulations.mp3");		
			return null;
		}
	}
	
	/**
	 * Swallows every exception, so a null return is the only sign that the source could not be
	 * opened or started.
	 */
	public static LAudioPlayer play(String audioFile, ProgressUpdateListener listener)
	{
		try {
			LAudioPlayer audioPlayer = new LAudioPlayer(audioFile, listener);
			if(audioPlayer.play()){
				return audioPlayer;
			}else{
				audioPlayer.stop();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static LAudioPlayer play(FileDescriptor audioFD, int offsetStart, int offsetLength, ProgressUpdateListener listener) throws Exception
	{
		try {
			LAudioPlayer audioPlayer = new LAudioPlayer(audioFD, offsetStart, offsetLength, listener);
			if(audioPlayer.play()){
				return audioPlayer;
			}else{
				audioPlayer.stop();
			}
		} catch (Exception e) {
		}
		return null;
	}
	
  private boolean isPlaying()
  {
    return audioPlayer != null && audioPlayer.isPlaying();
  }
	
	public boolean canPlay()
	{
		return audioPlayer != null;
	}
	
	/**
	 * Succeeds only when a prepared MediaPlayer and a handler are both present.
	 */
	public boolean play()
	{
		if(this.audioPlayer != null && handler != null){
  		this.audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
  			public void onCompletion(MediaPlayer mp) {
          // Rewinds synchronously inside the completion callback. This pauses the player at
          // position 0, so isPlaying turns false and progress polling ends before the posted
          // runnable releases the player.
          rewindAudio();
          handler.post(new Runnable() {
  					public void run() {
  				  	Log.e(TAG, "play finished");
              if (listener != null) {
                listener.onComplete();
              }
              // Releases the player after the listener runs, so the instance cannot be replayed
              // after completion.
              stop();
  					}
  				});
  			}
  		});
	  	
	  	// Queues the first progress tick. It runs after start returns when this method is called
	  	// on the handler's thread, so the first isPlaying check normally sees the player running.
	  	audioProgressHandler.sendEmptyMessage(0);
	  	
	  	this.audioPlayer.start();
	  	
	  	return true;
		}
  	return false;
	}
	
	public void stop()
	{
		stopAudio();
	}
	
	/**
	 * Replaces any current player with a new one for the given slice. Unlike the path variant, it
	 * posts the listener setup and start to the handler instead of starting at once.
	 */
	private void playAudio(FileDescriptor audioFD, int offset, int length) {
		stopAudio();
		this.audioPlayer = new MediaPlayer();
		try {
			this.audioPlayer.setDataSource(audioFD, offset, length);			
			this.audioPlayer.prepare();
		} catch (IOException e) {
			this.audioPlayer.release();
			this.audioPlayer = null;
		}
		if (this.audioPlayer != null) {
			handler.post(new Runnable() {
				public void run() {
					audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							handler.post(new Runnable() {
								public void run() {
								  	Log.e(TAG, "play finished");
									rewindAudio();
								}
							});
						}
					});
					audioProgressHandler.sendEmptyMessage(0);
					audioPlayer.start();
				}
			});
		}
	}

	private void playAudio(String audio) {
		stopAudio();
		this.audioPlayer = new MediaPlayer();
		try {
			this.audioPlayer.setDataSource(audio);			
			this.audioPlayer.prepare();
		} catch (IOException e) {
			this.audioPlayer.release();
			this.audioPlayer = null;
		}
		
		if (this.audioPlayer != null) {
			audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					handler.post(new Runnable() {
						public void run() {
						  	Log.e(TAG, "play finished");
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
	 * Reports 0 when there is no player. Otherwise it reports current/duration clamped to [0,1];
	 * for example, 45000 ms into a 180000 ms track gives 0.25. A zero duration also reports 0,
	 * which avoids dividing by zero.
	 */
	private void updateAudioProgress() {
		if (this.audioPlayer == null) {
			if (listener != null) {
			    listener.onProgress(0);
			}
			return;
		}

		int duration = this.audioPlayer.getDuration();
		int current = this.audioPlayer.getCurrentPosition();
		float fraction = 0.0f;
		if (duration != 0) {
			fraction = Math.max(0.0f, Math.min(1.0f, ((float)current) / ((float)duration)));
		}
		if (listener != null) {
		    listener.onProgress(fraction);
		}
	}

	private void pauseAudio(boolean fromUser) {
		if (this.audioPlayer != null && audioProgressHandler != null) {
			audioProgressHandler.removeMessages(0);
			this.audioPlayer.pause();
		}
	}

	public interface ProgressUpdateListener {
		public void onProgress(float progress);
		public void onComplete();
	}

	/**
	 * Holds the player only through a WeakReference, so queued messages do not keep a discarded
	 * player alive; once it is collected, messages are ignored.
	 */
	private static class AudioProgressHandler extends Handler {
		private final WeakReference<LAudioPlayer> player;
		
		public AudioProgressHandler(LAudioPlayer player) {
			this.player = new WeakReference<LAudioPlayer>(player);
		}
		@Override
		public void handleMessage(Message msg) {
			LAudioPlayer playable = player.get();
			if (playable == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				playable.updateAudioProgress();
				// Reschedules itself only while audio is playing. Pausing, rewinding or stopping
				// therefore ends the polling loop, and resuming must send a new message 0.
				if(playable.isPlaying()){
				  sendMessageDelayed(obtainMessage(0), 250);
			  }
				break;
			}
		}
	}
	
	private void resumeAudio() {
		if (this.audioPlayer != null && !this.audioPlayer.isPlaying()) {
			audioProgressHandler.sendEmptyMessage(0);
			audioPlayer.start();
		}
	}
	
	/**
	 * Converts a fraction to milliseconds; for example, 0.5 of a 180000 ms track seeks to 90000. A
	 * missing player or an unknown duration is ignored, and a paused player resumes playing.
	 */
	private void seekAudio(float fraction) {
		if (this.audioPlayer == null) {
			return;
		}
		int duration = this.audioPlayer.getDuration();
		if (duration == 0) {
			return;
		}
		int position = (int)(fraction * duration);
		this.audioPlayer.seekTo(position);
		if (!this.audioPlayer.isPlaying()) {
			resumeAudio();
		} else {
			updateAudioProgress();
		}
	}
	
	/**
	 * Removes the pending ticks after pausing and then pushes one final update, so the listener
	 * sees a position near 0 instead of the last polled value.
	 */
	private void rewindAudio() {
		if (this.audioPlayer != null) {
			this.audioPlayer.seekTo(0);
			this.audioPlayer.pause();
			audioProgressHandler.removeMessages(0);
			updateAudioProgress();
		}
	}
	
	/**
	 * Clears the field after release so that isPlaying and canPlay become false, then reports
	 * progress 0 through updateAudioProgress's null branch.
	 */
	private void stopAudio() {
		if (this.audioPlayer != null) {
			audioProgressHandler.removeMessages(0);
			this.audioPlayer.stop();
			this.audioPlayer.release();
			this.audioPlayer = null;
			updateAudioProgress();
		}
	}
}
