/*
 * Wraps a non-cancelable Dialog that has a title, a text field pre-filled with a playlist name, OK
 * and Cancel buttons and a delete image. setDialog must be called first, because it creates the
 * dialog and looks up the views that the setOn...Listener methods and showDialog use; listeners
 * are attached next, then showDialog. The buttons have no behaviour of their own, so every action,
 * including dismissing the dialog, comes from the caller's listeners, and any dismissal hides the
 * keyboard through closeInput.
 */
package com.ralvivex.skesl.apps.player.ui.custom;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivex.skesl.R;

public class EditPlayListDialog {
    public Dialog dialog;
    public Button dialogButtonOK;
    public Button dialogButtonCancel;
    public ImageView dialogButtonDelete;
    public EditText textMessage;

    public EditPlayListDialog() {
    }

    public void setDialog(final Activity activity, String title, String message)
    {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key and outside taps do nothing and only the caller's
        // listeners can dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pedit_playlist_dialog);
        // The keyboard is hidden on every dismissal path, via the activity's window.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeInput(activity.getWindow().getDecorView());
            }
        });

        TextView txt_title = (TextView)dialog.findViewById(R.id.txt_title);
        txt_title.setText(title);

        textMessage = (EditText)dialog.findViewById(R.id.txt_message);
        textMessage.setText(message);
        // Puts the cursor after the last character, so typing extends the current name instead of
        // replacing it.
        textMessage.setSelection(message.length(), message.length());

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This is only an implicit request; showDialog also sets the dialog window to show the
        // keyboard when it opens.
        imm.showSoftInput(textMessage, InputMethodManager.SHOW_IMPLICIT);

        dialogButtonOK = (Button) dialog.findViewById(R.id.btn_ok);
        dialogButtonCancel = (Button)dialog.findViewById((R.id.btn_cancel));
        dialogButtonDelete = (ImageView)dialog.findViewById((R.id.img_delete));
    }

    public void setOnClickListener(View.OnClickListener listener) {
        dialogButtonOK.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        dialogButtonCancel.setOnClickListener(listener);
    }

    public void setOnDeleteListener(View.OnClickListener listener) {
        dialogButtonDelete.setOnClickListener(listener);
    }

    public void showDialog()
    {
        // The input mode is set before show so that the keyboard opens together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * caller is null when nothing is focused; then there is no keyboard to hide. The hide runs
     * 200 ms later, after the dismissal has settled.
     */
    public static void closeInput(final View caller) {
        if (caller == null) return;
        caller.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =(InputMethodManager)caller.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(caller.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }
}
