/*
 * Plays a list of audio clips, given as paths or asset descriptors, one after another through
 * AudioPlayer, and reports combined progress and completion to a ProgressUpdateListener. An init
 * method must run first: it prepares each clip once with a temporary MediaPlayer to record its
 * length in seconds plus a two-second gap, and it sums these into the total. When a clip ends, the
 * inner listener starts a background thread that ticks ten times at 200 ms to move progress across
 * the gap. That thread then plays the next clip on the UI thread or reports completion. Position,
 * pause flag and thread state are shared between that thread, the UI callbacks and the public
 * controls.
 */
package com.ralvivex.skesl.apps.beginner.env;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class MultipleAudioPlayer {
    protected final static String TAG = "MultipleAudioPlayer";
    private ArrayList<String> paths;
    private ArrayList<AssetFileDescriptor> descriptors;
    /**
     * Per-clip lengths in seconds, each including the two-second gap, indexed by currentPos.
     */
    private ArrayList<Float> durations;
    public int numOfAudios = 0;

    public int currentPos = 0;

	private Activity activity;
	private ProgressUpdateListener listener;

	private boolean paused = true;
	private float duration;
	private float current;
	
	private AudioPlayer currentPlayer;

	/**
	 * Number of 200 ms gap ticks elapsed; ten ticks cover the two-second gap.
	 */
	private int fire_count = 0;

	private boolean thread_running = false;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			while (thread_running) {
				if (!paused) {
				    Log.e("multiple player", "thread fired --- " + fire_count);
					float d = durations.get(currentPos);
					// Gap progress starts at the clip's audio end (d-2) and adds 0.2 s per tick,
					// so tick 5 of a 12 s entry gives 11 s into the clip.
					final float progress = calcProgress(d-2+fire_count*0.2f);
					if (listener!=null) activity.runOnUiThread(new Runnable() {
						public void run() {
							listener.onProgress(progress);
						}
					});
					
					fire_count++;
					
					// After the tenth tick, moves to the next clip (play runs on the UI thread) or
					// reports completion after the last one; either way the thread ends itself.
					if (fire_count == 10) {
						if (currentPos < numOfAudios - 1) {
						    currentPos++;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									if (play()) {
										paused = false;
									} else {
										paused = true;
									}
								}
							});
						} else {
							if (listener!=null) activity.runOnUiThread(new Runnable() {
								public void run() {
									listener.onComplete();
								}
							});
						}
						
						thread_running = false;
						
						thread = null;
						return;
					}
				}
				
			    try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	private Thread thread = null;
	
	/**
	 * These static helpers accept null, so callers can pass the result of loadWithPaths or
	 * loadWithDescriptors, which is null on failure.
	 */
	public static void stop(MultipleAudioPlayer player) {
		if (player!=null) player.stop();
	}
	
	public static boolean start(MultipleAudioPlayer player) {
		if (player!=null) return player.start();
		
		return false;
	}
	
	public static void pause(MultipleAudioPlayer player) {
		if (player!=null) player.pause();
	}
	
	public static void resume(MultipleAudioPlayer player) {
		if (player!=null) player.resume();
	}
	
	public static void skip(MultipleAudioPlayer player) {
		if (player!=null) player.skip();
	}
	
	public static MultipleAudioPlayer loadWithPaths(ArrayList<String> paths, Activity activity, ProgressUpdateListener listener) {
	    try {
	        MultipleAudioPlayer player = new MultipleAudioPlayer(activity, listener);
	        player.initWithPaths(paths);

	        return player;
	    } catch (Exception e) {
	        return null;
        }
    }
	
	public static MultipleAudioPlayer loadWithDescriptors(ArrayList<AssetFileDescriptor> descriptors, Activity activity, ProgressUpdateListener listener) {
        try {
            MultipleAudioPlayer player = new MultipleAudioPlayer(activity, listener);
            player.initWithDescriptors(descriptors);

            return player;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	public MultipleAudioPlayer(Activity activity, ProgressUpdateListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	
	public void initWithPaths(ArrayList<String> paths) throws Exception {
		int i = 0;
		
		try {
			paused = true;
			this.paths = paths;
			this.numOfAudios = this.paths.size();
			
			MediaPlayer player = new MediaPlayer();
			durations = new ArrayList<Float>();
			float total = 0;
			
			try {
			for (i = 0; i < this.paths.size(); i ++) {
				String path = this.paths.get(i);
				
				player.reset();
				player.setDataSource(path);
				player.prepare();
				// Converts milliseconds to seconds and adds 2 s for the gap, so 3500 ms gives 5.5.
				float d = player.getDuration() / (float)1000 + 2;
				this.durations.add(d);
				total += d;
			}
			} finally {
				// Releases the probe player even when a clip fails to prepare.
				player.release();
			}

			duration = total;
		} catch (IOException e) {
			Log.e(TAG, String.valueOf(i) + "-th audio file seems to be invalid");
			currentPlayer = null;
			this.listener = null;
			throw e;
		}
	}
	
	public void initWithDescriptors(ArrayList<AssetFileDescriptor> descriptors) throws Exception {
		int i = 0;
		
		try {
			paused = true;
			this.descriptors = descriptors;
			this.numOfAudios = this.descriptors.size();
			
			MediaPlayer player = new MediaPlayer();
			durations = new ArrayList<Float>();
			float total = 0;
			
			try {
			for (i = 0; i < this.descriptors.size(); i ++) {
				AssetFileDescriptor afd = this.descriptors.get(i);
				
				player.reset();
				long start = afd.getStartOffset();
				long end = afd.getLength();
				player.setDataSource(afd.getFileDescriptor(), start, end);
				player.prepare();
				float d = player.getDuration() / (float)1000 + 2;
				this.durations.add(d);
				total += d;
			}
			} finally {
				player.release();
			}

			duration = total;
		} catch (IOException e) {
			Log.e(TAG, String.valueOf(i) + "-th audio file seems to be invalid");
			currentPlayer = null;
			this.listener = null;
			throw e;
		}
	}

	public int getCurrentPos() {
        return currentPos;
    }

	public String getDurationFormat() {
		int minute = (int) duration / 60;
		int second = (int) duration % 60;
		
		int minute_c = (int) current / 60;
		int second_c = (int) current % 60;
		
		// Formats elapsed and total time as mm:ss/mm:ss, so current 75.4 and duration 130 give
		// 01:15/02:10.
		return String.format(Locale.US, "%02d:%02d/%02d:%02d", minute_c, second_c, minute, second);
	}
	
	public boolean canPlay() {
		if (currentPlayer == null) return false;
		if ((paths != null && paths.size() > 0) || (descriptors != null && descriptors.size() > 0)) return true;

		return false;
	}
	
	public boolean isPlaying() {
		// True while a clip plays or the gap thread is counting.
		return (currentPlayer!=null) || thread_running;
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	public boolean start() {
	    currentPos = 0;
		if (play()) {
			paused = false;
		} else {
			paused = true;
			return false;
		}
		
		return true;
	}
	
	private boolean play() {
		// Descriptors take precedence over paths when both are set.
		if (descriptors != null && descriptors.size() > 0) {
			AssetFileDescriptor afd = this.descriptors.get(currentPos);
			currentPlayer = AudioPlayer.play(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), new AudioProgressUpdateListener());
			if (currentPlayer == null) return false;
			
			return true;
		}
		
		if (paths != null && paths.size() > 0) {
		    String path = this.paths.get(currentPos);
		    currentPlayer = AudioPlayer.play(path, new AudioProgressUpdateListener());
			if (currentPlayer == null) return false;
			
			return true;
		}
		
		return false;
	}
	
	public void skip() {
		fire_count = 0;
		
		if (currentPlayer!=null) {
			currentPlayer.stop();
			currentPlayer = null;
		}
		
		// Stops the gap thread so it cannot also advance currentPos after this skip.
		if (thread_running) {
		    thread_running = false;
            Thread t = thread;
            if (t != null) t.interrupt();
    		
            thread = null;
		}

		if (currentPos < numOfAudios - 1) {
		    currentPos++;
		    if (play()) {
		        paused = false;
		    } else {
		        paused = true;
		    }
		} else {
		    current = 0;
		    paused = true;
		    currentPos = 0;
		    if (listener!=null) listener.onComplete();
		}
	}
	
	public void skipTo(int value) {
		fire_count = 0;
		
		if (currentPlayer!=null) {
			currentPlayer.stop();
			currentPlayer = null;
		}
		
		if (thread_running) {
		    thread_running = false;
            thread.interrupt();
    		
            thread = null;
		}

		// Maps a 0–100 value onto a clip index by truncation: with 5 clips, 60 gives
		// (int)(0.6*4)=2.
		currentPos = (int)((float)value / 100.0f * (this.numOfAudios - 1));
		if (play()) {
			paused = false;
		} else {
			paused = true;
		}
	}
	
	public void resume() {
		if (currentPlayer!=null) currentPlayer.resume();
		paused = false;
	}
	
	public void pause() {
		if (currentPlayer!=null) currentPlayer.pause();
		paused = true;
	}
	
	public void stop() {
		currentPos = 0;
		paused = true;

		if (currentPlayer!=null) {
			currentPlayer.stop();
			currentPlayer = null;
		}
		
		if (thread_running) {
			thread_running = false;
			thread.interrupt();
		}
	}
	
	public float getProgress() {
		if (this.duration != 0) {
	        return Math.max(0, Math.min(1, this.current / this.duration));
	    }
	    
	    return 0;
	}
	
	/**
	 * Turns an offset within the current clip into a fraction of the whole list, clamped to 0–1.
	 */
	float calcProgress(float c) {
		float d = this.duration;
		c = calcCurrentDuration(c);
	    
	    if (d != 0) {
	        return Math.max(0, Math.min(1, c / d));
	    }
	    
	    return 0;
	}
	
	/**
	 * Elapsed time over the whole list is the sum of all earlier entries (gaps included) plus c
	 * seconds into the current one; it is stored in current for getProgress and getDurationFormat.
	 */
	float calcCurrentDuration(float c) {
		current = 0;
		
		for (int i = 0; i < this.currentPos; i ++) {
		    current += this.durations.get(i);
		}

		current += c;
		return current;
	}
	
	public interface ProgressUpdateListener {
	    public void onProgress(float progress);
	    public void onComplete();
	}
	
	class AudioProgressUpdateListener implements AudioPlayer.ProgressUpdateListener {
		public void onProgress(float progress) {
			
		}

		public void onProgress(int current, int total) {
			// AudioPlayer reports milliseconds, converted here to seconds before computing overall
			// progress.
			float progress = calcProgress((float)current/1000);
			
			if (listener != null) {
				listener.onProgress(progress);
			}
		}

		public void onComplete() {
			// Pins progress to the clip's audio end, its length without the gap, before the gap
			// thread takes over.
			float d = durations.get(currentPos) - 2;
			float progress = (calcProgress(d));
			if (listener!=null) listener.onProgress(progress);
			
			if (currentPlayer!=null) currentPlayer.stop();
			
			fire_count = 0;

			// Starts the gap timer with fire_count reset, so it runs all ten ticks.
			thread_running = true;
			thread = new Thread(runnable);
			thread.start();
		}
	}
}
