/*
 * Shows the listening screen for one beginner lesson taken from the intent, plays its main audio,
 * and then sends the user on to the understanding check. The whole layout is rebuilt from the
 * intent extras on every resume and on a change to landscape or portrait. buildLayout sets up the
 * toolbar, the Next button and a download listener, and loadData fills the views and decides
 * whether to download this lesson or fetch the next one ahead through the App. Download state
 * lives in static fields, so a later instance can tell whose download is running, and playback is
 * stopped before leaving the screen.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.AudioPlayer;
import com.ralvivex.skesl.apps.beginner.env.FileProvider;
import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.apps.beginner.ui.custom.LessonStartMainView;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.expansion.AssetsHelper;
import com.ralvivex.skesl.util.ConnectionMonitor;
import com.ralvivex.skesl.widget.ProgressIndicator;
import com.ralvivex.skesl.util.Streams;

public class BLessonStartActivity extends BActionbarBaseActivity {

    private static final String TAG = "BLessonStartActivity";

    @Override
    public String toString() {
        return TAG;
    }

    public static final int START_LESSON = 257; //0x101
    public static final int CHECK_FINAL = 265; //0x109

    private BLesson lesson;

    private ImageView ivBackground;
    private TextView tvNext;
    private boolean isFinal = false;

    private AudioPlayer audioPlayer;

    private LessonStartMainView mainView;
    LinearLayout ll_download;
    ProgressIndicator pi_download;
    App.DownloadListener downloadListener;
    /**
     * Static, so these outlive any one activity instance; progressing_lesson holds the lesson
     * number being fetched, set to -1 by the listener when a download finishes.
     */
    static App app;
    static boolean progressing = false;
    public static int progressing_lesson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume rereads the listened count and bookmark state, so returning
        // from the check screen shows current values.
        buildLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the screen leaves the foreground.
        AudioPlayer.stop(audioPlayer);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;
        // Only a successful check is handled: its data is forwarded as this screen's result and
        // the screen closes, so the outcome reaches whoever started this lesson.
        if (requestCode == BCheckUnderstoodActivity.CHECK_VALIDATION) {
            AudioPlayer.stop(audioPlayer);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Analytics.sendEvent(getApplication(), "Orientation changed", String.valueOf(newConfig.orientation));
        // When this callback runs the activity is not recreated, so the layout is reinflated by
        // hand to pick up resources for the new orientation; other orientation values are ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            buildLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            buildLayout();
        }
    }

    private void buildToolbar() {
        //enable action bar back button
        setActionBarLeftButtonEnabled(true);
        setActionBarLeftButtonDrawable(R.drawable.ic_toolbar_goback_white);

        setActionBarRightButtonEnabled(true);
        // The final check and a normal lesson pass different mode values to the bookmark lookup.
        int mode = isFinal ? 64 : 80;
        setActionBarRightButtonDrawable(lesson.getBookmark(this, mode) ? R.drawable.ic_menu_bookmark_white : R.drawable.ic_menu_bookmark_white_off);
    }

    @Override
    public void onActionBarRightButtonClicked(View view) {
        int mode = isFinal ? 64 : 80;
        // Toggles the bookmark: reads the stored state, inverts it, saves it and then swaps the
        // icon to match.
        boolean bookmarked = !lesson.getBookmark(this, mode);
        lesson.setBookmark(this, mode, bookmarked);
        setActionBarRightButtonDrawable(bookmarked ? R.drawable.ic_menu_bookmark_white : R.drawable.ic_menu_bookmark_white_off);

    }

    @Override
    public void onActionBarLeftButtonClicked(View view) {
        super.onActionBarLeftButtonClicked(view);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        AudioPlayer.stop(audioPlayer);
        super.onBackPressed();
    }

    private void buildLayout() {
        setContentView(R.layout.activity_lesson_start);

        ivBackground = (ImageView) findViewById(R.id.img_background);
        ivBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ll_download = (LinearLayout) findViewById(R.id.ll_download);
        pi_download = (ProgressIndicator) findViewById(R.id.pi_download_status);

        // The caller must supply both the lesson and the final flag; the flag is unboxed, so it
        // cannot be absent.
        lesson = (BLesson) getIntent().getExtras().get("lesson");
        isFinal = (Boolean) getIntent().getExtras().get("final");

        buildToolbar();

        // Next btn.
        tvNext = (TextView) findViewById(R.id.tv_next_button);
        // Next becomes usable only after the lesson has been heard at least once.
        tvNext.setEnabled(lesson.getListenedCount() > 0);

        // Event for finishing listening.
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioPlayer.stop(audioPlayer);
                Intent intent = new Intent(BLessonStartActivity.this, BCheckUnderstoodActivity.class);
                intent.putExtra("lesson", lesson);
                intent.putExtra("final", isFinal);
                // The request code lets onActivityResult recognise the check's answer and pass it
                // on.
                gotoActivityForResult(intent, BCheckUnderstoodActivity.CHECK_VALIDATION);
                Analytics.sendEvent(getApplication(), "Next Pressed", lesson.getTitle());
            }
        });

        // Set final check title.
        if (isFinal) {
            setTitle("Final Check");
        } else {
            setTitle(lesson.getTitle());
        }

        app = (App) getApplication();

        loadData(lesson);

        // Declared after loadData runs, so the listener loadData registers is the field's earlier
        // value; the call after this block is the one that installs this listener.
        downloadListener = new App.DownloadListener() {
            @Override
            public void onComplete(int lesson_number) {
                // The current lesson finished: its image replaces the placeholder, the progress
                // row hides, and the next lesson is fetched ahead if not yet prepared. For lesson
                // 5, if lesson 6 is unprepared, the download of 6 starts and progressing_lesson
                // becomes 6.
                if (lesson_number == lesson.getNumber()) {
                    mainView.setImage(lesson.getImageUri(BLessonStartActivity.this, lesson.getMainImage()));
                    setBackgroundImage(lesson.getImageUri(BLessonStartActivity.this, lesson.getMainImage()));
                    ll_download.setVisibility(View.GONE);

                    app.saveSelectedLessonsPrepared(lesson_number);
                    if (!app.wasLessonPrepared(lesson_number + 1)) {
                        app.startDownloadFrom(lesson.getNumber() + 1);
                        progressing_lesson = lesson.getNumber() + 1;
                        progressing = true;
                    }  else {
                        progressing = false;
                        progressing_lesson = -1;
                    }

                } else if (lesson_number == lesson.getNumber() + 1) {
                    progressing = false;
                    progressing_lesson = -1;
                    app.saveSelectedLessonsPrepared(lesson_number);
                } else {
                    // Any other lesson number clears only the lesson marker and leaves the
                    // progressing flag as it was.
                    progressing_lesson = -1;
                }
            }

            @Override
            public void onProgress(int max, int progress) {{
                    Log.e("xxxxx", String.valueOf(max) + " -> " + String.valueOf(progress));
                    // Converts counts to a fraction for the indicator, for example 30 of 120 gives
                    // 0.25.
                    pi_download.setProgress((float)progress / max);
                }
            }

            @Override
            public void onFail(String error, int lesson_number) {
                // Any failure hides the progress row and clears the progressing flag, but only a
                // failure of this screen's lesson shows the error; OK and dismissal both leave the
                // screen. Exceptions while doing this are ignored.
                try {
                    ll_download.setVisibility(View.GONE);
                    progressing = false;
                    if (lesson_number == lesson.getNumber()) {
                        new AlertDialog.Builder(BLessonStartActivity.this, R.style.MyDialogStyle).setTitle("Error")
                                .setMessage("Please check your Internet connection.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        onBackPressed();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        onBackPressed();
                                    }
                                })
                                .show();
                    }
                } catch (Exception e) {
                }
            }
        };
        // Replaces whatever listener the App held, so callbacks reach this freshly built layout.
        app.setDownloadListener(downloadListener);

        Analytics.sendScreenName(getApplication(), "BLesson Start Screen");

    }

    @Override
    public void setTitle(String title) {
        // The title goes to the custom action bar text view, not the window title; nothing happens
        // if the layout lacks that view.
        TextView tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setTextColor(Color.WHITE);
        }
    }

    public void setBackgroundImage(String image_path) {
        // A null or empty path leaves the current background untouched.
        if(  image_path == null || image_path.isEmpty() )
        {
            return;
        }

        Picasso.with(this).load(image_path).into(ivBackground);
    }

    private void loadData(final BLesson lesson) {
        setBackgroundImage(lesson.getImageUri(this, lesson.getMainImage()));

        final TextView tvMainText = (TextView) findViewById(R.id.tv_main_text);

        mainView = (LessonStartMainView) findViewById(R.id.rl_lesson_main);
        tvMainText.setText(lesson.getMainText());

        mainView.setImage(lesson.getImageUri(this, lesson.getMainImage()));
        // The play button stays enabled while the listened count is under 3, so the lesson can be
        // played three times; playMainAudio increases the count and rechecks this after each
        // successful start.
        mainView.enablePlayButton(lesson.getListenedCount() < 3);
        tvNext.setEnabled(lesson.getListenedCount() > 0);

        mainView.setOnPlayClickListener(new LessonStartMainView.OnPlayClickListener() {
            @Override
            public void onClick(View view) {
                // Next is enabled on the tap itself, before it is known whether playback starts.
                tvNext.setEnabled(true);
                playMainAudio();
            }
        });

        // Show the main text only for the final check.
        if (isFinal) {
            tvMainText.setVisibility(View.VISIBLE);
        } else {
            tvMainText.setVisibility(View.GONE);
        }

        // The checks run in order. A running download of this lesson just shows progress. An
        // unprepared lesson must be downloaded first, or the user is sent back when offline. A
        // running fetch of the next lesson keeps the row hidden. Otherwise an unprepared next
        // lesson is fetched silently. For example, with lesson 4 prepared, lesson 5 not, and no
        // download running, lesson 5 starts downloading in the background.
        if (app.isDownloaderRunning() && progressing_lesson == lesson.getNumber()) {
            ll_download.setVisibility(View.VISIBLE);
        } else if (!app.wasLessonPrepared(lesson.getNumber())) {
            if (!ConnectionMonitor.isNetworkAvailable(this)) {
                new AlertDialog.Builder(this, R.style.MyDialogStyle).setTitle("Error")
                        .setMessage("Please check your Internet connection.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onBackPressed();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                onBackPressed();
                            }
                        })
                        .show();
                // Returning here skips the listener registration below; buildLayout still
                // registers its listener afterwards.
                return;
            }
            app.startDownloadFrom(lesson.getNumber());
            ll_download.setVisibility(View.VISIBLE);
            progressing = true;
            progressing_lesson = lesson.getNumber();
        } else if (app.isDownloaderRunning() && progressing_lesson == lesson.getNumber() + 1) {
            ll_download.setVisibility(View.GONE);
        } else if (!app.wasLessonPrepared(lesson.getNumber() + 1)) {
            app.startDownloadFrom(lesson.getNumber() + 1);
            ll_download.setVisibility(View.GONE);
            progressing = true;
            progressing_lesson = lesson.getNumber() + 1;
        }
        app.setDownloadListener(downloadListener);

    }

    public void playMainAudio() {
        // Any earlier playback is stopped first, so repeated taps never overlap.
        AudioPlayer.stop(audioPlayer);
        Boolean internalAudio = lesson.isAudioInAssets();
        if (internalAudio) {// Read data-audio file from INTERNAL ASSET.
            try {
                // Assets live under the audio folder; the start offset and length pick the file's
                // bytes out of the descriptor it shares.
                AssetFileDescriptor afd = AssetsHelper.getAssetFileDescriptor(this, "audio/" + lesson.getMainAudio());
                try {
                    long offset = afd.getStartOffset();
                    long length = afd.getLength();
                    audioPlayer = AudioPlayer.play(afd.getFileDescriptor(), (int) offset, (int) length,new AudioProgressUpdateListener());
                } finally {
                    // Closed in finally so the descriptor is released whether or not the play call
                    // throws.
                    Streams.closeQuietly(afd);
                }
                // The listened count rises only when a player was actually created, and the play
                // button is then rechecked against the limit of three.
                if (audioPlayer != null) {
                    lesson.increaseListenedCount();
                    mainView.enablePlayButton(lesson.getListenedCount() < 3);
                }
            } catch (Exception e) {
                // On any failure the player reference is cleared, the count is left unchanged, and
                // the user sees the asset name that failed.
                audioPlayer = null;
                new AlertDialog.Builder(this, R.style.MyDialogStyle)
                        .setMessage("Opening asset file failed - " + lesson.getMainAudio())
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();

                Log.e(TAG, "Opening asset file failed - " + lesson.getMainAudio());
            }
        } else {// Read data-audio file from the path given by FileProvider.
            // Non-asset audio is played from the path FileProvider resolves for the file name; the
            // count rule matches the asset branch.
            audioPlayer = AudioPlayer.play(FileProvider.getPath(this, lesson.getMainAudio()), new AudioProgressUpdateListener());
            if (audioPlayer != null) {
                lesson.increaseListenedCount();
                mainView.enablePlayButton(lesson.getListenedCount() < 3);
            }
        }
    }

    /**
     * An inner class, so its callbacks can reach mainView and the current audioPlayer.
     */
    class AudioProgressUpdateListener implements AudioPlayer.ProgressUpdateListener {

        @Override
        public void onProgress(int current, int total) {
            float progress = 0f;
            // The ratio is clamped to 0..1 and a zero total gives 0, for example 45 of 180 gives
            // 0.25 and 200 of 180 gives 1.
            if (total != 0) {
                progress = Math.max(0f, Math.min(1f, current / (float) total));
            }
            try {
                mainView.showProgressIndicator();
                mainView.setProgress(progress);
            } catch (Exception e) {
            }
        }

        @Override
        public void onProgress(float progress) {
            // The fraction is used as given, without clamping; errors from the view are ignored.
            try {
                mainView.showProgressIndicator();
                mainView.setProgress(progress);
            } catch (Exception e) {
            }
        }

        @Override
        public void onComplete() {
            // At the end of playback the indicator hides and the player is stopped.
            mainView.hideProgressIndicator();
            AudioPlayer.stop(audioPlayer);
        }

    }

}
