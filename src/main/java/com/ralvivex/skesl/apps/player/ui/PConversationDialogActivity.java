/*
 * Shows the conversation transcript and the playback controls for the track that PMediaPlayService
 * is playing, and talks to the player only through broadcasts. Buttons, the seek bar and lifecycle
 * steps send "UI.action.*" intents. A receiver, registered between onResume and onPause, takes
 * "action.UPDATE" to refresh play state and position and "action.SELECT" to load a new track's
 * details, and three error actions each open an alert. Track details come from
 * PMainActivity.parentActivity at creation (modes 0 and 1) or from SELECT broadcasts, and
 * refreshActivity pushes the fields into the views. Shuffle and repeat state live in Global and
 * are only mirrored here as icons.
 */
package com.ralvivex.skesl.apps.player.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.player.env.Constant;
import com.ralvivex.skesl.apps.player.env.Global;
import com.ralvivex.skesl.apps.player.env.PMediaPlayService;
import com.ralvivex.skesl.apps.player.model.PlayListIDatatem;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.util.ImageProcess;

import java.util.ArrayList;

public class PConversationDialogActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Intent extra keys for opening this screen; onCreate reads the conversation mode, and in mode
     * 2 also the playlist name and list position.
     */
    public static final String TAG_CONVERSATIONMODE = "tag_conversationmode";
    public static final String TAG_LISTSHOWMODE = "tag_listshowmode";
    public static final String TAG_SEARCHTEXT = "tag_searchtext";
    public static final String TAG_ALBUMNUMBER = "tag_albumnumber";
    public static final String TAG_TRACKPOS = "tag_trackpos";
    public static final String TAG_TRACKLISTPOS = "tag_tracklistpos";
    public static final String TAG_GENDERMODE = "tag_gendermode";
    public static final String TAG_PLAYLIST_NAME = "playlist_name";
    private Context context;
    private ImageView img_mediaplayer;
    private ImageView img_shuffle, img_backward, img_play, img_forward, img_twoarrow;
    /**
     * mConversationMode picks where track data comes from: 0 or 1 copy it from the main activity,
     * 2 reads the playlist extras.
     */
    private int mConversationMode, mListShowMode, mTrackListPos, mAlbumNumber, mGenderMode;
    /**
     * Local copies of Global.mShuffleMode and Global.mRepeatMode, overwritten on every refresh;
     * Global stays the source of truth.
     */
    private int mShuffleMode = 0, mRepeatMode = 0;
    private SeekBar seekbar_mediaplayer;
    /**
     * Current track details, filled either from PMainActivity or from a SELECT broadcast, and read
     * by refreshActivity to fill the views.
     */
    private String mStrTrackImage, mStrTrackName, mStrAlbumName, mStrSpeedMode, mStrAudioName, mStrChatDialog, mSearchText;
    /**
     * mEndTime is the track length in the same units as the seek position, and it becomes the seek
     * bar maximum on SELECT.
     */
    private int mTrackLength, mEndTime;
    private TextView txt_dialog;
    private TextView txt_begintime, txt_endtime, txt_trackname, txt_album_title;
    private TextView txt_speedmode;
    private TextView txt_media_title;
    /**
     * Rebuilt from Constant.getAudioDownloadDir on each track load and joined with mStrAudioName
     * for the file check.
     */
    private String strDownloadPath;                                         //  Audio Download path
    private String mStrPlayListName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pconv_dialog_layout);
        Analytics.sendScreenName(getApplication(), "Conversation Screen");
        // Application context, kept for asset image loading so it does not depend on this activity
        // instance.
        context = getApplicationContext();

        ActionBar actionBar = getSupportActionBar();
        // The fullscreen flag hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true); // 로고도 보이게 하기
            actionBar.setDisplayHomeAsUpEnabled(true); // home버튼 만들기
            actionBar.setHomeButtonEnabled(true); // home버튼 눌러졌을때 반응하도록
            actionBar.setDisplayShowTitleEnabled(true); // 기존의 타이틀 사용
        }

        // finish() only schedules closing, so the rest of onCreate still runs: views are bound and
        // CONTINUE is still broadcast.
        if (!isRunningService()) {
            finish();
        }

        txt_dialog = (TextView) findViewById(R.id.txt_conv_dialog);
        txt_begintime = (TextView) findViewById(R.id.txt_begintime);
        txt_endtime = (TextView) findViewById(R.id.txt_endtime);
        txt_trackname = (TextView) findViewById(R.id.txt_trackname);
        txt_album_title = (TextView) findViewById(R.id.txt_album_title);
        txt_speedmode = (TextView) findViewById(R.id.txt_speedmode);
        txt_media_title = (TextView) findViewById(R.id.txt_media_title);

        img_mediaplayer = (ImageView) findViewById(R.id.img_mediaplayer);

        seekbar_mediaplayer = (SeekBar) findViewById(R.id.seekbar_mediaplayer);
        // Seek events go to this activity's listener methods; of these, only onStopTrackingTouch
        // acts.
        seekbar_mediaplayer.setOnSeekBarChangeListener(this);

        img_shuffle = (ImageView) findViewById(R.id.img_shuffle);
        img_shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips Global.mShuffleMode between 0 and 1, redraws the icon, then broadcasts
                // SHUFFLEMODE; the intent carries no extra, so the new value is shared only
                // through Global.
                if (Global.mShuffleMode == 0) {     // shuffle mode is off
                    Global.mShuffleMode = 1;        // shuffle mode switch case on
                } else {
                    Global.mShuffleMode = 0;
                }
                refreshShuffleMode();

                Intent i = new Intent("com.ralvivex.skesl.UI.action.SHUFFLEMODE");
                sendBroadcast(i);

            }
        });

        img_backward = (ImageView) findViewById(R.id.img_backward);
        img_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                media_backward();
            }
        });

        img_play = (ImageView) findViewById(R.id.img_play);
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPlayImpl();
            }
        });

        img_forward = (ImageView) findViewById(R.id.img_forward);
        img_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                media_forward();
            }
        });

        img_twoarrow = (ImageView) findViewById(R.id.img_twoarrow);
        img_twoarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles Global.mRepeatMode 0 → 1 → 2 → 0 (no repeat, repeat single, repeat all,
                // going by the icons); for example, 2 becomes 3 and is reset to 0 before the icon
                // is drawn and REPEATMODE is broadcast.
                Global.mRepeatMode++;
                if (Global.mRepeatMode == 3) {
                    Global.mRepeatMode = 0;
                }
                refreshRepeatMode();

                Intent i = new Intent("com.ralvivex.skesl.UI.action.REPEATMODE");
                sendBroadcast(i);
            }
        });

        // A missing extra gives mode 0. Modes 0 and 1 load track fields at once, mode 2 only
        // stores the playlist name and position, and any other value does neither.
        mConversationMode = getIntent().getIntExtra(TAG_CONVERSATIONMODE, 0);
        if (mConversationMode == 0 || mConversationMode == 1) {
            refreshMediaPlayer();
        } else if (mConversationMode == 2) {
            mStrPlayListName = getIntent().getStringExtra(TAG_PLAYLIST_NAME);
            mTrackListPos = getIntent().getIntExtra(TAG_TRACKLISTPOS, 0);
        }

        // loadData ends by broadcasting CONTINUE whatever the mode is.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishes this activity as the service's dialog context; onDestroy clears it only if it
        // still points here, so it does not wipe a newer instance's entry.
        PMediaPlayService.mDialogContext = PConversationDialogActivity.this;

        // The receiver listens only while the screen is in the foreground, so broadcasts sent
        // while paused are missed; the UPDATE request below resyncs the screen after it resumes.
        registerReceiver(broadcastReceiver, PMediaPlayService.makeMessageIntentFilter());

        // Asks the player to report its current state, which comes back as an action.UPDATE
        // broadcast.
        refreshMediaScreen();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Identity check, so only this instance clears the shared static reference.
        if (PMediaPlayService.mDialogContext == PConversationDialogActivity.this) {
            PMediaPlayService.mDialogContext = null;
        }
    }

    private void loadData() {

        if (mConversationMode == 0 || mConversationMode == 1) {

        } else if (mConversationMode == 2) {

        }

        // Broadcast for every mode, since the mode branches above do nothing.
        Intent i = new Intent("com.ralvivex.skesl.UI.action.CONTINUE");
        sendBroadcast(i);

    }

    /**
     * Sends a single PLAY action; the icon changes only when an UPDATE broadcast later reports
     * play_state.
     */
    private void onClickPlayImpl() {
        Intent intent = new Intent("com.ralvivex.skesl.UI.action.PLAY");
        sendBroadcast(intent);
    }

    /**
     * Sends PREV; new track details come back through a SELECT broadcast.
     */
    public void media_backward() {
        Intent i = new Intent("com.ralvivex.skesl.UI.action.PREV");
        sendBroadcast(i);
    }

    /**
     * Sends NEXT; like PREV, the screen waits for SELECT to show the new track.
     */
    public void media_forward() {

        Intent i = new Intent("com.ralvivex.skesl.UI.action.NEXT");
        sendBroadcast(i);
    }

    /**
     * Sends a UI-side UPDATE request; the answer comes back as "action.UPDATE", which has no "UI."
     * in its name.
     */
    private void refreshMediaScreen() {
        Intent i = new Intent("com.ralvivex.skesl.UI.action.UPDATE");
        sendBroadcast(i);
    }

    /**
     * Handles actions from the player side, named "com.ralvivex.skesl.action.*", which differ from
     * the "UI.action.*" intents this class sends; a null action is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;

            // play_state 0 shows the pause icon and any other value shows the play icon; both
            // extras default to 0 when absent.
            if (action.equals("com.ralvivex.skesl.action.UPDATE")) {
                int state = intent.getIntExtra("play_state", 0);
                int seekpos = intent.getIntExtra("seekbar_pos", 0);
                if (state == 0) {
                    img_play.setImageResource(R.mipmap.pause_round);
                } else {
                    img_play.setImageResource(R.mipmap.play_round);
                }
                if (seekbar_mediaplayer != null) {
                    seekbar_mediaplayer.setProgress(seekpos);
                }

                // The elapsed-time label follows the seek position, formatted by
                // Constant.getDurationString.
                String strTitle = Constant.getDurationString(seekpos);
                txt_begintime.setText(strTitle);

                // Global is re-read on each update, so the icons follow shuffle or repeat changes
                // made from other screens.
                refreshShuffleMode();
                refreshRepeatMode();

            } else if (action.equals("com.ralvivex.skesl.action.SELECT")) {

                // SELECT carries the whole new track; the artwork is loaded from the assets folder
                // "track_images/" plus the image name.
                mStrTrackImage = intent.getStringExtra("track_image");
                String imgPath = "track_images/" + mStrTrackImage;
                ImageProcess.loadAssetImage(context, imgPath, img_mediaplayer);
                mStrTrackName = intent.getStringExtra("track_name");
                mStrAlbumName = intent.getStringExtra("album_name");
                String strTitle = mStrTrackName + " - " + mStrAlbumName;
                txt_media_title.setText(strTitle);
                int seekpos = intent.getIntExtra("seekbar_pos", 0);
                strTitle = Constant.getDurationString(seekpos);
                txt_begintime.setText(strTitle);

                mStrSpeedMode = intent.getStringExtra("track_speedmode");
                mEndTime = intent.getIntExtra("track_endtime", 0);
                mStrAudioName = intent.getStringExtra("audio_name");
                strTitle = Constant.getDurationString(mEndTime);
                txt_endtime.setText(strTitle);

                mStrChatDialog = intent.getStringExtra("chat_dialog");

                // Redraws the transcript, speed mode, artwork and titles from the fields just
                // read.
                refreshActivity();

                strDownloadPath = Constant.getAudioDownloadDir(context);

                if (seekbar_mediaplayer != null) {
                    // The maximum is set before the progress because SeekBar clamps progress to
                    // its current max, and the old track's length could be shorter.
                    seekbar_mediaplayer.setMax(mEndTime);
                    seekbar_mediaplayer.setProgress(seekpos);
                }

                refreshShuffleMode();

                refreshRepeatMode();

                Constant.checkExistFile(strDownloadPath + mStrAudioName);
            } else if (action.equals("com.ralvivex.skesl.action.OFFLINEMESSAGE")) {
                showOfflinePurchaseMessage();
            } else if (action.equals("com.ralvivex.skesl.action.DOWNLOADFAILED")) {
                showDownloadFailedMessage();
            } else if (action.equals("com.ralvivex.skesl.action.DOWNLOADFAILEDSPACE")) {
                showDownloadFailedSpaceMessage();
            }
        }
    };

    /**
     * Scans running services for one whose class name matches PMediaPlayService; returns false
     * when none matches or the list is empty.
     */
    public boolean isRunningService() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (PMediaPlayService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking happens only when the finger is lifted, sending the final progress as
        // seekbar_pos; positions during the drag are not sent.
        Intent i = new Intent("com.ralvivex.skesl.UI.action.SEEKBARCHANGE");
        i.putExtra("seekbar_pos", seekBar.getProgress());
        sendBroadcast(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { // home버튼 눌렸을때의 이벤트 처리
            // The home button acts as back, then the call still falls through to the superclass
            // and returns its result.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //refresh shuffle mode
    private void refreshShuffleMode() {
        // Copies Global.mShuffleMode; value 1 shows the active icon and any other value the
        // inactive one.
        mShuffleMode = Global.mShuffleMode;
        if (mShuffleMode == 1) {
            img_shuffle.setImageResource(R.mipmap.shuffle_active);
        } else {
            img_shuffle.setImageResource(R.mipmap.shuffle_inactive);
        }
    }

    //refresh repeat mode
    private void refreshRepeatMode() {
        // Copies Global.mRepeatMode; a value outside 0 to 2 leaves the current icon unchanged.
        mRepeatMode = Global.mRepeatMode;
        if (mRepeatMode == 0) {
            img_twoarrow.setImageResource(R.mipmap.media_norepeat);
        } else if (mRepeatMode == 1) {
            img_twoarrow.setImageResource(R.mipmap.media_repeatsingle);
        } else if (mRepeatMode == 2) {
            img_twoarrow.setImageResource(R.mipmap.media_repeatall);
        }
    }

    /**
     * Alert for a failed audio download, whose OK button only dismisses it.
     */
    private void showDownloadFailedMessage() {

        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.error_audio_download)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();

        dialog.show();
    }

    /**
     * Same alert pattern, with the message for a download that failed for lack of storage space.
     */
    private void showDownloadFailedSpaceMessage() {

        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.error_audio_download_space)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();

        dialog.show();
    }

    private void showOfflinePurchaseMessage() {
        // Offline alert whose button text comes from rate_app_05; its listener is empty, so
        // tapping only closes the alert.
        new AlertDialog.Builder(this)
                .setMessage(R.string.offline_check_connection)
                .setPositiveButton(R.string.rate_app_05, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void showMessage() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.offline_check_connection)
                .setPositiveButton(R.string.rate_app_05, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void refreshMediaPlayer() {

        // Reads the track fields straight from PMainActivity's static parentActivity; when that is
        // null nothing changes and the views keep their layout defaults until a SELECT arrives.
        // The elapsed time and the seek bar are not set here.
        PMainActivity mainActivity = PMainActivity.parentActivity;
        if (mainActivity != null) {
            mStrTrackImage = mainActivity.mStrTrackImage;

            mStrTrackName = mainActivity.mStrTrackName;
            mStrAlbumName = mainActivity.mStrAlbumName;

            mStrSpeedMode = mainActivity.mStrSpeedMode;
            mEndTime = mainActivity.mEndTime;
            mStrAudioName = mainActivity.mStrAudioName;
            String strTitle = Constant.getDurationString(mEndTime);
            txt_endtime.setText(strTitle);

            mStrChatDialog = mainActivity.mStrChatDialog;


            refreshActivity();

            strDownloadPath = Constant.getAudioDownloadDir(context);

            Constant.checkExistFile(strDownloadPath + mStrAudioName);

        }

    }

    /**
     * Fills the track from a playlist item using its normal-speed audio and length, and resets the
     * elapsed label to zero; a null item changes nothing.
     */
    private void refreshMediaPlayer_PlayList(int pos, PlayListIDatatem dataItem) {
        if (dataItem != null) {
            mStrTrackImage = dataItem.strTrackImage;
            String strPath = "track_images/" + mStrTrackImage;
            ImageProcess.loadAssetImage(context, strPath, img_mediaplayer);
            mAlbumNumber = dataItem.mAlbumNumber;
            mStrTrackName = dataItem.strTrackName;
            mStrAlbumName = dataItem.strAlbumName;
            String strTitle = mStrTrackName + " - " + mStrAlbumName;
            txt_media_title.setText(strTitle);
            txt_begintime.setText(Constant.getDurationString(0));

            mStrSpeedMode = dataItem.strSlowType;
            mEndTime = dataItem.mNormalTime;
            mStrAudioName = dataItem.strAudioNormal;
            strTitle = Constant.getDurationString(mEndTime);
            txt_endtime.setText(strTitle);

            mStrChatDialog = dataItem.strDialog;

            refreshActivity();

            strDownloadPath = Constant.getAudioDownloadDir(context);

            Constant.checkExistFile(strDownloadPath + mStrAudioName);
        }
    }

    // makes each speaker name (line start up to ':') bold
    private SpannableString getSpannableDialog(String str) {
        // Each "<br />" becomes two newlines, so a speaker line starts two characters after the
        // first "\n", which is why nPos adds nIdx1 + 2. Example: "A: hi<br />B: yo" becomes "A:
        // hi\n\nB: yo"; pass 0 spans [0,1), bolding "A"; pass 1 finds "\n" at 5, starts at 7 and
        // finds ':' at 8, bolding "B"; pass 2 finds no "\n" after 8 and stops.
        str = str.replace("<br />", "\n\n");
        ArrayList<Integer> nPos = new ArrayList<Integer>();
        ArrayList<Integer> nStartIdx = new ArrayList<Integer>();
        ArrayList<Integer> nEndIdx = new ArrayList<Integer>();

        nPos.add(0);
        int nIdx = 0;
        int nIdx1 = 0;
        // Each pass looks for the next line start after the previous colon, then the next ':' from
        // that start. A ':' past the end of the current line gives an empty span, which is not
        // applied. The loop stops when either search returns -1.
        while (true) {
            if (nIdx > 0) {
                // The search starts from the previous colon, so a newline inside a speaker name is
                // not taken as a line break.
                nIdx1 = str.indexOf("\n", nEndIdx.get(nIdx - 1));
                if (nIdx1 == -1) {
                    break;
                }
                nPos.add(nIdx1 + 2);
            }
            nIdx1 = str.indexOf(":", nPos.get(nIdx));
            if (nIdx1 == -1) {
                break;
            }
            int nLineEnd = str.indexOf("\n", nPos.get(nIdx));
            if (nLineEnd != -1 && nLineEnd < nIdx1) {
                nIdx1 = nPos.get(nIdx);
            }
            nStartIdx.add(nPos.get(nIdx));
            nEndIdx.add(nIdx1);
            nIdx++;
        }

        // The span is built from the converted string, so the indices found above match its text.
        SpannableString spanStr = new SpannableString(str);

        for (int i = 0; i < nEndIdx.size(); i++) {

            int startIdx = nStartIdx.get(i);
            int endIdx = nEndIdx.get(i);
            // Only spans of positive length are applied.
            if (endIdx > startIdx) {
                spanStr.setSpan(new StyleSpan(Typeface.BOLD), startIdx, endIdx, 0);
            }
        }

        return spanStr;
    }

    private void refreshActivity() {

        // Each view is updated only when its field is non-null, so missing data leaves the
        // previous text in place.
        if (mStrChatDialog != null) {
            txt_dialog.setText(getSpannableDialog(mStrChatDialog));
        }

        if (mStrSpeedMode != null) {
            txt_speedmode.setText(mStrSpeedMode);
        }

        // track image of the media player ui:

        if (mStrTrackImage != null) {

            String strPath = "track_images/" + mStrTrackImage;
            ImageProcess.loadAssetImage(context, strPath, img_mediaplayer);

        }

        if (mStrTrackName != null) {
            txt_trackname.setText(mStrTrackName);
            // The album label and the combined "track - album" title change only when both names
            // are present.
            if (mStrAlbumName != null) {
                txt_album_title.setText(mStrAlbumName);
                String strTitle = mStrTrackName + " - " + mStrAlbumName;
                txt_media_title.setText(strTitle);
            }

        }
    }

}
