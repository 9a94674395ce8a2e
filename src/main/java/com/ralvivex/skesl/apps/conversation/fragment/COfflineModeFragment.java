/*
 * Shows whether the conversation audio is kept offline and lets one button either start the
 * download or delete every file. State lives in two places. offlineON drives the button, and the
 * persisted flag is reloaded in onStart. Download progress and results come back as
 * COfflineEventMessage through EventBus, but only between onStart and onStop. That is why onStart
 * also checks App.singleton.ctaskOfflineDownload to show the bar for a download still running.
 * Views are bound in onCreateView and used from onStart on.
 */
package com.ralvivex.skesl.apps.conversation.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.conversation.data.manager.CLessonManager;
import com.ralvivex.skesl.apps.conversation.data.model.CLessonDataObject;
import com.ralvivex.skesl.apps.conversation.message.COfflineEventMessage;
import com.ralvivex.skesl.widget.ProgressIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * Offline mode of the conversation lessons: downloads every lesson's three audio channels through
 * App.cstartDownload() and shows its progress. App marks success with "offline" = 1 in the
 * preferences named after this class.
 */
public class COfflineModeFragment extends CBaseFragment {

    /**
     * Also the name of the SharedPreferences file. Because it comes from getClass(), a subclass
     * would read and write a different file.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * Holds 1 when offline is on and 0 after deleteAll; a missing key reads as -1 in onStart,
     * which counts as off.
     */
    private static final String OFFLINE_MODE = "offline";

    public static COfflineModeFragment newInstance() {
        return new COfflineModeFragment();
    }

    LinearLayout viewOfflineMode = null;
    TextView tvOfflineDesc = null;
    ImageView btnOnOff = null;
    TextView btnDeleteAll = null;
    /**
     * Mirrors the last setContentOffline call and decides whether the button downloads or deletes.
     */
    boolean offlineON = false;
    LinearLayout viewDownloadDlg = null;
    ProgressIndicator pi_download_status = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTitle = getString(R.string.c_offline_mode);
        mSubTitle = null;

        View view = inflater.inflate(R.layout.cfragment_main_offline, container, false);
        viewOfflineMode = (LinearLayout) view.findViewById(R.id.offline_mode);
        btnOnOff = (ImageView) view.findViewById(R.id.ui_btn_offline_onoff);
        tvOfflineDesc = (TextView) view.findViewById(R.id.tv_offline_desc);
        btnDeleteAll = (TextView) view.findViewById(R.id.ui_btn_deleteall);
        viewDownloadDlg = (LinearLayout) view.findViewById(R.id.download_windows);
        pi_download_status = (ProgressIndicator) view.findViewById(R.id.pi_download_status);

        // The same button both downloads and deletes; which one runs depends on offlineON at tap
        // time.
        btnDeleteAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!offlineON) {
                    downloadAll();
                } else {
                    deleteAll();
                }
            }
        });
        // Hidden until onStart checks for a running download.
        hideProgressBar();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so events sent while stopped are missed.
        // EventBus throws if this is registered twice, which the pairing prevents.
        EventBus.getDefault().register(this);
        SharedPreferences setting = getActivity().getSharedPreferences(TAG, 0);
        // Any stored value but 1, including the -1 default, shows the off state.
        setContentOffline(setting.getInt(OFFLINE_MODE, -1) == 1);
        viewOfflineMode.setVisibility(View.VISIBLE);
        // A download started earlier is still running, so the bar shows at 0 until the next 1002
        // event brings a value.
        if (App.singleton.ctaskOfflineDownload != null)
            showProgressBar();
        else
            hideProgressBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The button is hidden, not removed, so no second download or delete can start during a run,
     * and the layout keeps its space.
     */
    public void showProgressBar() {
        viewDownloadDlg.setVisibility(View.VISIBLE);
        pi_download_status.setProgress(0);
        btnDeleteAll.setVisibility(View.INVISIBLE);
    }

    public void hideProgressBar() {
        viewDownloadDlg.setVisibility(View.GONE);
        btnDeleteAll.setVisibility(View.VISIBLE);
    }

    /**
     * Also makes the bar visible, so a progress event reveals it even if onStart had hidden it.
     */
    public void setProgress(float percent) {
        viewDownloadDlg.setVisibility(View.VISIBLE);
        btnDeleteAll.setVisibility(View.INVISIBLE);
        pi_download_status.setProgress(percent);
    }

    /**
     * Changes only the flag and the UI; the preference is written by App on success or by
     * deleteAll.
     */
    public void setContentOffline(boolean flag) {
        offlineON = flag;
        tvOfflineDesc.setText(flag ? R.string.text_offline_on : R.string.text_offline_off);
        btnDeleteAll.setText(flag ? "DELETE ALL AUDIO FILES" : "DOWNLOAD AUDIO FILES");
        btnOnOff.setImageResource(flag ? R.mipmap.offlinemode_on : R.mipmap.offlinemode_off);
    }

    /**
     * Only starts the job; visible changes arrive later through onEventMessage.
     */
    public void downloadAll() {
        ((App) getActivity().getApplication()).cstartDownload();
    }

    /**
     * Deletes the three channel files of every lesson and their recorded lengths, then shows the
     * off state.
     */
    public void deleteAll() {
        // Nothing is deleted unless Yes is pressed; No just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("Delete Audio Files")
                .setMessage("Are you sure you want to delete all the audio files?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Recorded lengths are kept in the "BookmarkManager" preferences under the
                        // full download path, so each file's path is also its key there.
                        SharedPreferences.Editor lengths = getActivity()
                                .getSharedPreferences("BookmarkManager", 0).edit();
                        for (CLessonDataObject lesson : CLessonManager.getAllLessons(getActivity())) {
                            for (String path : new String[]{lesson.getDownloadPath_A(getActivity()),
                                    lesson.getDownloadPath_B(getActivity()),
                                    lesson.getDownloadPath_All(getActivity())}) {
                                // delete() returns false for a file that does not exist; the
                                // result is ignored, so missing files are skipped.
                                new File(path).delete();
                                lengths.remove(path);
                            }
                        }
                        // All removals are written in one asynchronous apply after the loop.
                        lengths.apply();
                        // Persists 0 so the next onStart shows the off state.
                        getActivity().getSharedPreferences(TAG, 0).edit().putInt(OFFLINE_MODE, 0).apply();
                        setContentOffline(false);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * MAIN delivery lets the handler update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(COfflineEventMessage event) {
        // Codes not listed here are ignored. 1002 carries a progress value, 1003 switches to the
        // on state, and 1001 and 1004 hide the bar.
        switch (event.getType()) {
            case 1001:
                // The button keeps its download job; only its text tells of the failure.
                hideProgressBar();
                btnDeleteAll.setText("Please check your internet connection");
                break;
            case 1003:
                setContentOffline(true);
                hideProgressBar();
                break;
            case 1002:
                // The payload must be a Float; any other type throws ClassCastException, and null
                // fails on unboxing.
                setProgress((Float) event.getObj());
                break;
            case 1004:
                hideProgressBar();
                break;
        }
    }
}
