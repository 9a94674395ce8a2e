/*
 * Lets the user switch the listening audio between downloaded and not downloaded, and shows
 * download progress. A click on the single action button calls downloadAll or deleteAll, depending
 * on offlineON. Downloads run in the App object, which reports back through LOfflineEventMessage
 * events; onEventMessage receives them only between onStart and onStop. The offline flag is kept
 * as an int in SharedPreferences: deleteAll writes 0, onStart reads it to choose the on or off
 * content, and event 1003 switches the screen to on. The view fields are bound in onCreateView and
 * must be set before onStart or any event handler uses them.
 */
package com.ralvivex.skesl.apps.listening.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.listening.message.LOfflineEventMessage;
import com.ralvivex.skesl.apps.player.ui.custom.PDownloadStatusDialog;
import com.ralvivex.skesl.util.L;
import com.ralvivex.skesl.widget.ProgressIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * LOfflineModeFragment
 */
public class LOfflineModeFragment extends Fragment {
    final String TAG = getClass().getSimpleName();
    /**
     * Preference key for the offline flag: 1 means on, and any other stored value or a missing key
     * (read as -1) means off.
     */
    private static final String OFFLINE_MODE = "offline";
    View rootView = null;

    public static LOfflineModeFragment newInstance() {
        LOfflineModeFragment f = new LOfflineModeFragment();
        return f;
    }

    /**
     * Keeps this fragment instance across configuration changes instead of recreating it, and
     * returns this so it can be chained after newInstance.
     */
    public LOfflineModeFragment initData() {
        this.setRetainInstance(true);
        return this;
    }

	LinearLayout viewOfflineMode = null;  	// layout of whole offline mode
	TextView tvOfflineDesc = null;			// description text;
	ImageView btnOnOff  = null;				// on/off button that came with image.
    TextView btnDeleteAll = null;
    boolean clicked = false;
    /**
     * Mirrors the content last shown by setContentOffline and decides whether the action button
     * downloads or deletes.
     */
    boolean offlineON = false;
	LinearLayout viewDownloadDlg = null;	// download progress window
    ProgressIndicator pi_download_status = null;
    PDownloadStatusDialog mProgressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup tab, Bundle savedInstanceState) 
    {
        L.d(TAG, "onCreateView()");
    	View view = inflater.inflate(R.layout.cfragment_main_offline, tab, false);

        initData();
        rootView = view;

        viewOfflineMode = (LinearLayout)view.findViewById( R.id.offline_mode );
        btnOnOff = (ImageView)view.findViewById( R.id.ui_btn_offline_onoff );
        tvOfflineDesc = (TextView)view.findViewById( R.id.tv_offline_desc );
        btnDeleteAll = (TextView) view.findViewById( R.id.ui_btn_deleteall );

    	viewDownloadDlg = (LinearLayout)view.findViewById( R.id.download_windows );
    	pi_download_status = (ProgressIndicator)view.findViewById( R.id.pi_download_status );

        // Hook up clicks
        btnDeleteAll.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v)
            {
                // The choice follows the last setContentOffline call, not the stored preference,
                // so events that change the content also change what the next click does.
                if( !offlineON ) {
                    downloadAll();
                }else {
                    deleteAll();
                }
            }
        });

        App app = (App)getActivity().getApplication();
        // The download window starts hidden; onStart shows it again if a download task is still
        // held by the App singleton.
        hideProgressBar();

        return view;
    }

    public void onStart() {
        super.onStart();
        // Registered only while started and paired with unregister in onStop, so handlers never
        // update the views of a stopped fragment and the fragment is never registered twice.
        EventBus.getDefault().register(this);
        SharedPreferences setting = getActivity().getSharedPreferences(this.getClass().getSimpleName(), 0);
        int offline = setting.getInt(OFFLINE_MODE, -1);
        if (offline == 1) {
            setContentOffline(true);
        }else {
            setContentOffline(false);
        }
        viewOfflineMode.setVisibility(View.VISIBLE);
        // A non-null download task means a download is still running while the fragment comes
        // back, so the progress window is restored at 0 until the next progress event arrives.
        if (App.singleton.ltaskOfflineDownload!=null)
            showProgressBar();
        else
            hideProgressBar();
    }

    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The button is made INVISIBLE rather than GONE so it keeps its space in the layout, and
     * progress restarts at 0 on each call.
     */
    public void showProgressBar() {
        viewDownloadDlg.setVisibility(View.VISIBLE);
        pi_download_status.setProgress(0);
        btnDeleteAll.setVisibility(View.INVISIBLE);
    }

    public void changeButtonTitle( Boolean connectionError )
    {
        String title = "";
        // true shows the connection hint in place of the button label, and false restores the
        // download label.
        if (connectionError) {
            title = "Please check your internet connection";
            btnDeleteAll.setText(title);
        }else {
            title = "DOWNLOAD AUDIO FILES";
            btnDeleteAll.setText(title);
        }
    }

    public void hideProgressBar() {
        viewDownloadDlg.setVisibility(View.GONE);
        btnDeleteAll.setVisibility(View.VISIBLE);
    }

    /**
     * Also forces the progress window visible, so a progress event works even if showProgressBar
     * was not called first.
     */
    public void setProgress(float percent) {
        viewDownloadDlg.setVisibility(View.VISIBLE);
        btnDeleteAll.setVisibility(View.INVISIBLE);
        pi_download_status.setProgress(percent);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: Retry restarts the whole download
     * through downloadAll, and Skip only closes the dialog.
     */
    public void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage( getString(R.string.toast_download_audio_failed) )
                .setCancelable( false )
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        downloadAll();
                    }
                })
                .setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog downloadDialog = builder.create();
        downloadDialog.show();
    }

    public void setContentOffline( Boolean flag )
    {
        if( flag == true ) {
            tvOfflineDesc.setText( getContext().getString( R.string.text_offline_on ) );
            btnDeleteAll.setText( "DELETE ALL AUDIO FILES" );
            offlineON = true;
            btnOnOff.setImageResource(R.mipmap.offlinemode_on);
        }else {
            tvOfflineDesc.setText( getContext().getString( R.string.text_offline_off ) );
            btnDeleteAll.setText( "DOWNLOAD AUDIO FILES" );
            offlineON = false;
            btnOnOff.setImageResource(R.mipmap.offlinemode_off);
        }
    }

    public void deleteAll()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("Delete Audio Files")
                .setMessage("Are you sure you want to delete all the audio files?")
                .setCancelable( false )
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // After confirmation, the app deletes the data, the flag is stored as 0 in
                        // the preferences file that onStart reads, and the screen switches to off;
                        // apply writes the value in the background.
                        App app = (App)getActivity().getApplication();
                        if( app == null )
                            return;
                        app.lDeleteOfflineData();

                        SharedPreferences setting = getActivity().getSharedPreferences("LOfflineModeFragment", 0);
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putInt(OFFLINE_MODE, 0);
                        editor.apply();

                        setContentOffline(false);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog downloadDialog = builder.create();
        downloadDialog.show();
    }

    public void downloadAll()
    {
        App app = (App)getActivity().getApplication();
        if( app != null ) {
            // This only starts the work; progress, completion and failure come back later as
            // LOfflineEventMessage events.
            app.lstartDownload();
        }
    }

    /**
     * Runs on the main thread, so it may update views directly, and codes other than the four
     * handled here are ignored. For 1002 the payload must be a non-null Float, or the cast or the
     * unboxing throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(LOfflineEventMessage event) {
        int type_message = event.getType();

        switch (type_message) {
            case 1001:
                hideProgressBar();
                changeButtonTitle(true);
                break;
            case 1003:
                setContentOffline(true);
                hideProgressBar();
                break;
            case 1002:
                showProgressBar();
                setProgress((Float) event.getObj());
                break;
            case 1004:
                hideProgressBar();
                break;
        }
    }
}
