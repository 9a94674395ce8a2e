/*
 * Downloads one named audio file over HTTP into the cache location from AudioFileProvider, on a
 * background thread. doInBackground streams the response to the file and publishes a progress
 * fraction, and the main-thread callbacks pass progress, success or failure to an
 * OnDownloadListener. On failure or cancellation the partial file is deleted. On both paths an
 * OnFinishListener receives the task, which lets LDownloaderTasks remove it from its list.
 */
package com.ralvivex.skesl.apps.listening.env;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvivex.skesl.util.Streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LDownloaderTask extends AsyncTask<Void, Float, Boolean> {
	private final String TAG = "LDownloaderTask";
	
	private static final String URL_PREFIX = "http://downloads.example/apps/listening/audio/";
	
	boolean writingFile;
	final Context context;
	String fileName;
	OnFinishListener finishListener;
	OnDownloadListener listener;
	OnCancelListener cancelListener;
	File outputFile;
	
	private LDownloaderTask(Context context) {
		this.context = context; 
	}
	
	public LDownloaderTask(Context context, String fileName, OnFinishListener finishListener, OnDownloadListener listener) {
		this.context = context;
		this.fileName = fileName;
		// Resolves the target file when the task is constructed, so the download and any later
		// delete use the same path.
		outputFile = AudioFileProvider.getFile(this.context, fileName);
		this.finishListener = finishListener;
		this.listener = listener;
		writingFile = false;
	}
	
	public void setOnDownloadListener(OnDownloadListener listener)
	{
		this.listener = listener;
	}
	
	public String getFileName()
	{
		return this.fileName;
	}
	
	public boolean isWriting()
	{
		return this.writingFile;
	}
	
	public boolean isRunning()
	{
		return this.getStatus() == Status.RUNNING;
	}
	
	/**
	 * Matches the exact file name only while the task is running; a task that is pending or
	 * finished never matches.
	 */
	public boolean isDownloadingFile(String fileName)
	{
		return this.isRunning() && this.fileName.equals(fileName);
	}
	
	public void setOnCancelListener(OnCancelListener cancelListener)
	{
		this.cancelListener = cancelListener;
	}

	@Override
	protected void onPreExecute() {
        super.onPreExecute();        
    }
	
	@Override
	protected Boolean doInBackground(Void... params)
	{
		// The file name is appended to the prefix without encoding, so names must already be valid
		// URL path text; a malformed result returns false without connecting.
		String fileURL = URL_PREFIX + fileName;
		int count;
		boolean success = false;
		URL url = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream output = null;
        try {
            url = new URL(fileURL);
        } catch (MalformedURLException e1) {
            return false;
        }
		try
		{
			conn = (HttpURLConnection) url.openConnection();
            // A connect timeout of 4 s and a read timeout of 10 s cause a stalled server to raise
            // an exception, which the catch below handles as a failed download.
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(10000);
            
            // Checks for cancellation before the request is sent, so a task cancelled early never
            // opens the output file.
            if(isCancelled()){
            	conn.disconnect();
            	Log.v(TAG, "File downloaded Cancelled " + fileName);
            	return false;
            }
			int fileSize = -1;
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
			    // Set once a 200 response arrives, to show that the cache file is about to be
			    // overwritten.
			    writingFile = true;
				String disposition = conn.getHeaderField("Content-Disposition");
				String contentType = conn.getContentType();
				int contentLength = conn.getContentLength();

				Log.v(TAG, fileName + " Content-Type = " + contentType);
				Log.v(TAG, fileName + " Content-Disposition = " + disposition);
				Log.v(TAG, fileName + " Content-Length = " + contentLength);
				
				// getContentLength returns -1 when the server sends no length; in that case no
				// fractional progress is published after the initial 0.
				fileSize = contentLength;

				in = conn.getInputStream();
				output = new FileOutputStream(outputFile);

				publishProgress((float)0);
				byte[] data = new byte[4096];
                int total = 0;
				while ((count = in.read(data)) != -1) {
                    output.write(data, 0, count);                
                    // Cancellation is checked after each 4096-byte chunk is written. Returning
                    // false here hands control to onCancelled, which removes the partial file.
                    if(isCancelled()){
                        output.close();
                        in.close();
                        conn.disconnect();
                        Log.v(TAG, "File downloaded Cancelled " + fileName);
                        return false;
                    }
                    total += count;
                    if(fileSize > 0){
                        // Fraction of bytes received; for example, after two 4096-byte chunks of
                        // an 8192-byte file, it publishes 1.0.
                        publishProgress((float)total / (float)fileSize);
                    }
				}
				output.close();			
				in.close();				
				Log.v(TAG, "File downloaded " + fileName);
				success = true;
        	} else {
            	Log.v(TAG, "No file to download. Server replied HTTP code: " + responseCode + ", " + fileURL);
			}
       	} catch (Exception e) {
       		if(e.getMessage()!=null){
       			Log.e(TAG, e.getMessage());
       		}else{
       			Log.e(TAG, "---- downloading error ----");
       		}
       		Streams.closeQuietly(output);
       		Streams.closeQuietly(in);
        }
		// Runs on both the success and the error path, so the connection is released whichever way
		// the try block ended.
		if (conn != null) { 
			conn.disconnect();
		}
		return success;
	}
	
	@Override
    protected void onProgressUpdate(Float... progress) {
    	try{
	    	if(listener != null){
	    		// Clamps to 1 in case the server sent more bytes than its declared Content-Length.
	    		listener.onProgress(Math.min(1, progress[0]));
	    	}
    	} catch (Exception e) {
    		if(e.getMessage()!=null){
    			Log.e(TAG, e.getMessage());
    		}else{
    			Log.e(TAG, "---- downloading progress error ----");
    		}
    	}
    }
	
    @Override
    protected void onPostExecute(Boolean success)
    {
    	// AsyncTask calls this only for tasks that were not cancelled; cancelled tasks go to
    	// onCancelled instead.
    	super.onPostExecute(success);
    	try{
	    	if(success){
	    		if(listener != null){
	        		listener.onComplete(fileName);
	        	}
	    	}else{
	    		// Removes whatever partial data was written, so the cached file exists only after
	    		// a complete download.
	    		AudioFileProvider.deleteFile(context, fileName);
	    		if(listener != null){
	        		listener.onFail();
	        	}
	    	}
    	} catch (Exception e) {
    		if(e.getMessage()!=null){
    			Log.e(TAG, e.getMessage());
    		}else{
    			Log.e(TAG, "---- downloading on postexecute error ----");
    		}
    	}
    	
    	// Called outside the try so that the owner is told the task finished even if a listener
    	// threw.
    	if(finishListener != null){
    		finishListener.onFinish(this);
    	}
    }
    
    @Override
    protected void onCancelled(Boolean result) {
		// Deletes the partial file before the listeners are notified, so they never see an
		// incomplete cached file.
		AudioFileProvider.deleteFile(context, fileName);
    	if(cancelListener != null){
    		cancelListener.onCancel();
    	}
		if(finishListener != null){
    		finishListener.onFinish(this);
    	}
	}
	
    public interface OnFinishListener {
		public void onFinish(LDownloaderTask downloader);
	}
	public interface OnDownloadListener {
		public void onProgress(float progress);
		public void onComplete(String fileName);
		public void onFail();	
	}
	public interface OnCancelListener {
		public void onCancel();	
	}
}
