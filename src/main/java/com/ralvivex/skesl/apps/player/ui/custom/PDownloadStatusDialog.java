/*
 * Shows a download progress dialog through static methods that keep at most one instance in a
 * shared static field. showDialog dismisses any earlier instance before showing a new one,
 * setDownloadProgress forwards progress to the current instance, and hideDialog dismisses it and
 * clears the field.
 */
package com.ralvivex.skesl.apps.player.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.widget.ProgressIndicator;

public class PDownloadStatusDialog extends Dialog{
	
	private ProgressIndicator downloadProgress;
	
	private static PDownloadStatusDialog dialog;
	
	public PDownloadStatusDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pdialog_download_status);
        // Not cancelable, so only hideDialog or a later showDialog closes it.
        setCancelable(false);
		
		downloadProgress = (ProgressIndicator)findViewById(R.id.pi_download_status);
	}
	
	public void setProgress(float progress){
		// Any exception from the progress view is swallowed, including the null view before
		// onCreate has run, so progress updates never throw to the caller.
		try {
			downloadProgress.setProgress(progress);
		} catch (Exception e) {
		}
	}
	
	
	public static void setDownloadProgress(float progress){
		if(dialog == null) return;
		dialog.setProgress(progress);
	}
	
	public static PDownloadStatusDialog showDialog(Context context){
		if(dialog!=null){
			dialog.dismiss();
		}
		// Only this newest instance is reachable afterwards, so progress updates and hideDialog
		// act on it alone.
		dialog = new PDownloadStatusDialog(context);
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * The reference is cleared after dismissal, so later setDownloadProgress calls are ignored
	 * until the next showDialog.
	 */
	public static void hideDialog(){
		if(dialog==null) return;
		dialog.dismiss();
		dialog = null;
	}
}
