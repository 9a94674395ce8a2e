/*
 * Maps a file name to a location in the app's cache directory, preferring the external cache and
 * falling back to the internal cache. The download task writes to this location and deletes it
 * through deleteFile when a download fails or is cancelled.
 */
package com.ralvivex.skesl.apps.listening.env;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class AudioFileProvider
{
  private final @SuppressWarnings("unused") String TAG = "AudioFileProvider"; 
	private AudioFileProvider() {}
	
	public static File getFile(Context context, String filename)
	{
		File cacheDir = null;
		// getExternalCacheDir returns null when external storage is unavailable, which sends the
		// code to the internal cache below.
		if (Build.VERSION.SDK_INT >= 8) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir(); 
		}
		File audioFile =new File(cacheDir, filename);
		return audioFile;
	}
	
	public static boolean deleteFile(Context context, String filename)
	{
		File audioFile = AudioFileProvider.getFile(context, filename);
		return audioFile.delete();
	}
	
	/**
	 * Resolves the path the same way as getFile, so it checks the same file that getFile returns.
	 */
	public static boolean exists(Context context, String filename)
	{
		File cacheDir = null;
  	if (Build.VERSION.SDK_INT >= 8) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir(); 
		}
		File audioFile =new File(cacheDir, filename);
		return audioFile.exists();
	}
}
