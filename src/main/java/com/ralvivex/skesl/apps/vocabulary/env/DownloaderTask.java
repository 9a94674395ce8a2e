/*
 * Downloads one file over HTTP on a background thread and reports the outcome to listeners on the
 * main thread. doInBackground joins the URL prefix and file name and streams a 200 reply into the
 * output file. It then records the byte count in the "BookmarkManager" preferences under the
 * file's path. Progress goes through publishProgress to the download listener, and the boolean
 * result picks onComplete or onFail. A cancelled task returns false early, and AsyncTask then
 * calls onCancelled, which notifies the optional cancel listener, in place of onPostExecute.
 */
package com.ralvivex.skesl.apps.vocabulary.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvivex.skesl.util.Streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloaderTask extends AsyncTask<Void, Float, Boolean> {

	private final String TAG = "DownloaderTask";

	public interface OnDownloadListener {
		void onProgress(float progress);
		void onComplete(String fileName);
		void onFail();
	}

	public interface OnCancelListener {
		void onCancel();
	}

	final Context mContext;
	final String mUrlPrefix;
	final File mOutputFile;
	final String mFileName;
	final OnDownloadListener mListener;
	OnCancelListener mCancelListener;
	/**
	 * Set true once the server answers 200 and writing starts; nothing resets it, so it stays true
	 * after the task finishes or fails.
	 */
	boolean mWritingFile;

	public DownloaderTask(Context context, String urlPrefix, String fileName, File outputFile,
			OnDownloadListener listener) {
		mContext = context;
		mUrlPrefix = urlPrefix;
		mFileName = fileName;
		mOutputFile = outputFile;
		mListener = listener;
		mWritingFile = false;
	}

	public String getFileName() {
		return mFileName;
	}

	public boolean isWriting() {
		return mWritingFile;
	}

	/**
	 * Can be set after construction; onCancelled checks for null, so leaving it unset only skips
	 * the cancel callback.
	 */
	public void setOnCancelListener(OnCancelListener listener) {
		mCancelListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean success = false;

		String mp3Url = mUrlPrefix + mFileName;
		
		URL url; 
		try {
			url = new URL(mp3Url);
		} catch (MalformedURLException e) {
			return false;
		}
		
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(4000);
			urlConnection.setReadTimeout(10000);

			// Checked before getResponseCode, which sends the request, so a task cancelled by now
			// returns without waiting on the server.
			if (isCancelled()) {
				urlConnection.disconnect();
				Log.v(TAG, "File downloaded Cancelled " + mFileName);
				return false;
			}			

			// Only an HTTP 200 reply is treated as a file to download
			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				//
				// Now we do actual downloading work
				//
				mWritingFile = true;
				
				// Header, Content-Type, Content-Disposition, Content-Length
				String disposition = urlConnection.getHeaderField("Content-Disposition");
				String contentType = urlConnection.getContentType();
				int contentLength = urlConnection.getContentLength();
				Log.v(TAG, "" + mFileName + " Content-Type = " + contentType);
				Log.v(TAG, "" + mFileName + " Content-Disposition = " + disposition);
				Log.v(TAG, "" + mFileName + " Content-Length = " + contentLength);

				inputStream = urlConnection.getInputStream();
				fos = new FileOutputStream(mOutputFile);

				// fake first
				publishProgress(0.f);

				int bytesRead = -1;
				int totalRead = 0;
				byte[] buffer = new byte[4096];

				// The cancel check runs once per read of at most 4096 bytes, so cancelling stops
				// the copy within one chunk.
				while ((bytesRead = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, bytesRead);
					
					if (isCancelled()) {
						fos.close();
						inputStream.close(); 
						urlConnection.disconnect();
						Log.v(TAG, "File downloaded Cancelled " + mFileName);
						return false;
					}
					
					totalRead += bytesRead;
					
					// Content-Length is -1 when the server omits it, and then only the initial 0
					// is reported; otherwise 8192 of 16384 bytes gives 0.5.
					if (contentLength > 0) {
						publishProgress((float)totalRead / (float)contentLength);
					}
				}
				
				fos.close();
				inputStream.close();

				// The stored value is the byte count actually read, keyed by the output file's
				// path, not the reported Content-Length.
				SharedPreferences prefs = mContext.getSharedPreferences("BookmarkManager", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong(mOutputFile.getPath(), totalRead);
				editor.apply();

				success = true;
				Log.v(TAG, "File downloaded " + mFileName);
			} else {
				Log.v(TAG, "No file to download. Server replied HTTP code: " + responseCode + ", " + mp3Url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Streams.closeQuietly(fos);
			Streams.closeQuietly(inputStream);
		}

		if (urlConnection != null) {
			urlConnection.disconnect();
		}
		
		return success;
	}

	@Override
	protected void onProgressUpdate(Float... progress) {
		// Clamped to 1 because totalRead can exceed a Content-Length that understates the body.
		mListener.onProgress(Math.min(1.f, progress[0]));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			mListener.onComplete(mFileName);
		} else {
			mListener.onFail();
		}
	}

	@Override
	protected void onCancelled(Boolean result) {
		if (mCancelListener != null) {
			mCancelListener.onCancel();
		}
	}
}
