/*
 * Keeps the set of active LDownloaderTask instances for one Context and starts each download as it
 * is requested. Each task removes itself from the list through its finish callback, which fires on
 * completion, failure or cancellation. findDownloaderByFilename lets callers reattach listeners to
 * a download already in progress.
 */
package com.ralvivex.skesl.apps.listening.env;

import android.content.Context;

import java.util.ArrayList;

public class LDownloaderTasks {
	private final String TAG = "LDownloaderTasks";
	
	final Context context;
	private ArrayList<LDownloaderTask> downloaders;
	
	public LDownloaderTasks(Context context)
	{
		this.context = context;
		downloaders = new ArrayList<LDownloaderTask>();
	}
	public void startDownloaderTask(String fileName, LDownloaderTask.OnDownloadListener downloadListener)
	{
		LDownloaderTask downloader= new LDownloaderTask(context, fileName, new LDownloaderTask.OnFinishListener() {
			@Override
			public void onFinish(LDownloaderTask downloader) {
				// Removes the finished task from the list; AsyncTask calls this on the main
				// thread.
				downloaders.remove(downloader);
			}
		}, downloadListener);
		downloaders.add(downloader);
		// The task is added before execute, so it can be found as soon as it starts.
		downloader.execute();
	}
	public void startDownloaderTask(String fileName)
	{
		LDownloaderTask downloader= new LDownloaderTask(context, fileName, new LDownloaderTask.OnFinishListener() {
			@Override
			public void onFinish(LDownloaderTask downloader) {
				downloaders.remove(downloader);
			}
		}, null);
		downloaders.add(downloader);
		downloader.execute();
	}
	
	/**
	 * Compares trimmed names and returns the first match, or null if no listed task has that name.
	 */
	public LDownloaderTask findDownloaderByFilename(String fileName)
	{
		for (LDownloaderTask task : downloaders) {
			if(task.getFileName().trim().equals(fileName.trim())){
				return task;
			}
		}
		return null;
	}
}
