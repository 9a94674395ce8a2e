/*
 * Builds and shows a non-cancelable dialog with a title, an editable text field and OK and Cancel
 * buttons, and hides the soft keyboard whenever it closes. Callers must call setDialog first,
 * since it creates the dialog and fills all four public fields. The listener setters and
 * showDialog use those fields, so they only work after setDialog. closeInput is static and is also
 * usable on any view.
 */
package com.ralvivex.skesl.apps.player.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivex.skesl.R;

public class CreatePlayListDialog
{
	public Button dialogButtonOK;
	public Button dialogButtonCancel;
	public Dialog dialog;
	public EditText textMessage;

	/**
	 * Each call builds a new Dialog and replaces the earlier one in the fields, so the click
	 * listeners must be set again after every call.
	 */
	public void setDialog(final Activity activity, String title, String message)
	{
		dialog = new Dialog(activity);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog ignores back presses and outside touches, so the button listeners are the way
		// to close it.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.pcreate_playlist_dialog);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Whenever the dialog closes, the keyboard is hidden for the activity's window.
				closeInput(activity.getWindow().getDecorView());
			}
		});

		TextView textTitle = dialog.findViewById(R.id.txt_title);
		textTitle.setText(title);
		textMessage = dialog.findViewById(R.id.txt_message);
		textMessage.setText(message);
		// Putting the cursor at the end of the prefilled text lets the user keep typing after it.
		// Passing a null message fails here.
		textMessage.setSelection(message.length(),message.length());
		dialogButtonOK = dialog.findViewById(R.id.btn_ok);
		dialogButtonCancel = dialog.findViewById(R.id.btn_cancel);
	}

	public void setOnClickListener(View.OnClickListener listener)
	{
		dialogButtonOK.setOnClickListener(listener);
	}

	public void setOnCancelListener(View.OnClickListener listener)
	{
		dialogButtonCancel.setOnClickListener(listener);
	}

	public void showDialog()
	{
		// Asks for the keyboard to be shown with the dialog, which is why closeInput is needed
		// once it is dismissed.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	public static void closeInput(final View caller)
	{
		// nothing is focused, so there is no keyboard to hide
		if (caller == null) return;
		// The 200 ms delay lets the window finish closing before the keyboard is hidden, using the
		// view's window token at that moment.
		final long DELAY = 200;
		caller.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) caller.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(caller.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, DELAY);
	}
}
