/*
 * Offline-mode screen with a toolbar that has a back button on the left and a help button on the
 * right. The help button shows a dialog explaining how turning the mode on or off downloads or
 * deletes the audio files, and the back button behaves like the system back key.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ralvivex.skesl.R;

public class BOfflineModeActivity extends BActionbarBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_boffline_mode);

        buildToolbar();
    }

    private void buildToolbar() {
        setActionBarLeftButtonEnabled(true);
        setActionBarRightButtonEnabled(true);

        setActionBarLeftButtonDrawable(R.drawable.ic_toolbar_goback);
        setActionBarRightButtonDrawable(R.drawable.ic_question_button);
        // Both buttons are enabled and given icons before the title is set; the two click
        // overrides below handle the taps.
        setTitle("Offline Mode");
    }

    @Override
    public void onActionBarRightButtonClicked(View view) {
        // The dialog is not cancelable, so pressing back or tapping outside does not close it;
        // only its OK button dismisses it.
        android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage("Turn ON \"Offline Mode\" to download all the audio files.\n\n"+
                "Turn OFF \"Offline Mode\" to delete all the audio files.\n\n"+
                "If you delete the audio files, you may download it again at any time.\n\n"+
                "There are over 1GB of audio files.  If you need to save space on your device, delete audio files when you complete a course before downloading more audio files.")
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onActionBarLeftButtonClicked(View view) {
        // Lets the base handler run first, then closes the screen through onBackPressed.
        super.onActionBarLeftButtonClicked(view);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
