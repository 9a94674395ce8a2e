/*
 * Lists ten speaking parts, each with a Download or Delete button that, after a confirm dialog,
 * asks App to fetch or remove that part's audio. Progress arrives as SOfflineEventMessage on the
 * main thread while the activity is started. onStart rebuilds the panel and rows from App's
 * running task and the prefs flags, so a missed event leaves no stale state. While a download runs
 * the progress panel shows and every part button is disabled; a finished or failed run enables
 * them again.
 */
package com.ralvivex.skesl.apps.speaking.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.speaking.message.SOfflineEventMessage;
import com.ralvivex.skesl.util.ConnectionMonitor;
import com.ralvivex.skesl.widget.ProgressIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Offline audio of the speaking lessons: one row per part 0-9, each downloaded or deleted through
 * App. The state of a part is the "OfflineMode" + part flag App keeps in prefs "SAudioDownloader".
 */
public class SOfflineModeActivity extends AppCompatActivity {

    /**
     * Parts are 0..9 internally and shown as 1..10.
     */
    private static final int PART_COUNT = 10;

    private View viewDownloadDlg;
    private ProgressIndicator pi_download_status;
    private LinearLayout partsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soffline_mode_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set right after setSupportActionBar, so the support action bar exists here.
        getSupportActionBar().setTitle(R.string.main_offline_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewDownloadDlg = findViewById(R.id.download_windows);
        pi_download_status = (ProgressIndicator) findViewById(R.id.pi_download_status);
        partsLayout = (LinearLayout) findViewById(R.id.offline_parts);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events posted while stopped are missed, so the state is rebuilt from App first.
        if (App.singleton.staskOfflineDownload != null) {
            showProgressBar();
        } else {
            hideProgressBar();
        }
        refreshParts();
        // Registered only after the rebuild above, so events then apply on top of a current view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean getOfflineModeStatus(int part) {
        // A part with no stored flag counts as not downloaded.
        return getSharedPreferences("SAudioDownloader", Context.MODE_PRIVATE).getBoolean("OfflineMode" + part, false);
    }

    private void refreshParts() {
        // Rows are rebuilt from prefs each time. Each button keeps the state read at build time,
        // so a part's change shows only after the next refresh.
        partsLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < PART_COUNT; i++) {
            final int part = i;
            final boolean downloaded = getOfflineModeStatus(part);
            View row = inflater.inflate(R.layout.soffline_mode_item, partsLayout, false);
            ((TextView) row.findViewById(R.id.sectionTitle)).setText(getString(R.string.s_offline_part, part + 1));
            Button button = (Button) row.findViewById(R.id.btnSwitch);
            button.setText(downloaded ? R.string.s_offline_delete : R.string.s_offline_download);
            // New buttons copy partsLayout's enabled flag, which setPartsEnabled uses as the lock
            // while a download runs.
            button.setEnabled(partsLayout.isEnabled());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirm(part, !downloaded);
                }
            });
            partsLayout.addView(row);
        }
    }

    private void confirm(final int part, final boolean download) {
        // Not cancelable, so the dialog closes only through Yes or No. Delete goes straight to
        // App, while download first checks the network and shows the failure dialog when there is
        // none.
        new AlertDialog.Builder(this)
                .setMessage(download ? "Download all audio files of this part?" : "Delete all audio files of this part?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        App app = (App) getApplicationContext();
                        if (!download) {
                            app.sDeleteOfflineData(part);
                        } else if (ConnectionMonitor.isNetworkAvailable(SOfflineModeActivity.this)) {
                            app.sstartDownload(part);
                        } else {
                            showFailed();
                        }
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    private void showFailed() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.message_download_failed)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void showProgressBar() {
        viewDownloadDlg.setVisibility(View.VISIBLE);
        // The bar restarts at 0 each time the panel opens.
        pi_download_status.setProgress(0.0f);
        setPartsEnabled(false);
    }

    private void setPartsEnabled(boolean enabled) {
        // The layout's own flag is set too, so rows built later by refreshParts start locked as
        // well.
        partsLayout.setEnabled(enabled);
        for (int i = 0; i < partsLayout.getChildCount(); i++) {
            partsLayout.getChildAt(i).findViewById(R.id.btnSwitch).setEnabled(enabled);
        }
    }

    private void hideProgressBar() {
        viewDownloadDlg.setVisibility(View.GONE);
        setPartsEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(SOfflineEventMessage eventMessage) {
        // Codes 1000 and 1005 open the panel at 0 and lock the rows. 1002 and 1006 carry a Float
        // in getObj for the bar. 1001 and 1004 unlock and show the failure dialog. 1003 and 1007
        // unlock and rebuild the rows so the new flags show. Other codes are ignored.
        switch (eventMessage.getType()) {
            case 1000:
            case 1005:
                showProgressBar();
                break;
            case 1002:
            case 1006:
                viewDownloadDlg.setVisibility(View.VISIBLE);
                pi_download_status.setProgress((Float) eventMessage.getObj());
                break;
            case 1001:
            case 1004:
                hideProgressBar();
                showFailed();
                break;
            case 1003:
            case 1007:
                hideProgressBar();
                refreshParts();
                break;
        }
    }
}
