/*
 * Plays a tutorial video chosen by the device language, downloading it first when no copy is
 * cached. onStart either plays the cached file or starts a DownloaderTask. That task writes to a
 * shared temp file, and on completion the file is renamed to the language-specific name and
 * played. onStop cancels any running download and stops playback, so each start checks the cache
 * again. On orientation change the VideoView and loading view move between the portrait and
 * landscape containers, and the playback position is saved before the move and restored after it.
 * The skip button, the up arrow and the end of the video each finish the activity.
 */
package com.ralvivex.skesl.apps.vocabulary.ui;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.vocabulary.env.DownloaderTask;
import com.ralvivex.skesl.env.Analytics;

import java.io.File;
import java.util.Locale;

public class VTutorialActivity extends VCommonActivity {

    private static final String LOG_TAG = "VTutorialActivity";

    // state
    private boolean mAlive = false;

    // layout

    private FrameLayout mContainerPortrait;
    private FrameLayout mContainerLandscape;
    private View mLayoutPortrait;
    private View mLayoutLandscape;
    private View mLoadingView;
    private ProgressBar mProgressBar;

    private VideoView mVideoView;

    private View mSkipBtn;

    /**
     * Tracks whether the portrait, non-fullscreen layout is active; buildLayout and offFullscreen
     * set it true, and onFullscreen sets it false.
     */
    private boolean mIsNormalScreen;

    /**
     * Holds the running download, or null when there is none. It is cleared on completion, on
     * failure, and in onStop after cancelling.
     */
    private DownloaderTask mDownloader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vactivity_tutorial);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Views must be bound here, before onStart, which reads mContainerPortrait and mVideoView.
        buildLayout();

        Analytics.sendScreenName(getApplication(), "Tutorial Screen");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before a download can begin so the delayed skip-button task posted by
        // showDownloadScreen may show the button. onStop clears it so a task firing after the stop
        // leaves the button alone.
        mAlive = true;
        // The cache is checked on every start. onStop cancels an unfinished download, so coming
        // back to the activity starts a new download.
        if (isDownloaded()) {
            playVideo();
        }
        else {
            downloadVideo();
        }

        // Sizes the portrait container to a 16:9 box spanning the display width; a width of 1080
        // gives 1080 * 9 / 16 = 607 by integer division.
        int displayWidth = getDisplayWidth();
        ViewGroup.LayoutParams params = mContainerPortrait.getLayoutParams();
        params.height = displayWidth * 9 / 16;
        mContainerPortrait.setLayoutParams(params);
    }

    @Override
    public void onStop() {
        // The flag is cleared first so a pending skip-button task sees the activity as stopped.
        // The download is then cancelled and forgotten, and playback is stopped, before the
        // superclass stop runs.
        mAlive = false;
        if (mDownloader != null) {
            mDownloader.cancel(true);
            mDownloader = null;
        }
        mVideoView.stopPlayback();
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // The up arrow closes the tutorial instead of navigating to a parent screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Position stays -1 unless the video was playing, so the resume step below runs only for a
        // video that was paused here.
        int position = -1;
        boolean wasPlaying = mVideoView.isPlaying();
        if (wasPlaying) {
            position = mVideoView.getCurrentPosition();
            mVideoView.pause();
            Log.v(LOG_TAG, "Video Pause: " + position);
        }

        // Any orientation other than landscape or portrait leaves the layout unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onFullscreen();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            offFullscreen();
        }

        // Seek and restart are posted to the view's queue so they run after this handler returns,
        // once the VideoView sits in its new container.
        if (wasPlaying && position >= 0) {
            final int finalPosition = position;
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    Log.v(LOG_TAG, "Video Resume: " + finalPosition);
                    mVideoView.seekTo(finalPosition);
                    mVideoView.start();
                }
            });
        }
    }

    /**
     * Returns true until downloadVideo has run once. The flag lives in default shared preferences,
     * so it survives restarts of the app.
     */
    private boolean isFirstTry() {
        return !PreferenceManager.getDefaultSharedPreferences(this).
                getBoolean("tutorial_download_tried", false);
    }

    private void setTried() {
        PreferenceManager.getDefaultSharedPreferences(this).
                edit().putBoolean("tutorial_download_tried", true).apply();
    }

    /**
     * Only the language-specific final file counts; a temp file left by an interrupted download
     * does not.
     */
    @SuppressWarnings("deprecation")
    private boolean isDownloaded() {
        File output = getOutputFile();
        return output.exists();
    }

    /**
     * Binds views and wires listeners once, from onCreate. The loading view starts hidden and only
     * showDownloadScreen makes it visible.
     */
    private void buildLayout() {
        mIsNormalScreen = true;
        // containers
        mLayoutPortrait = findViewById(R.id.layout_portrait);
        mLayoutLandscape = findViewById(R.id.container_landscape);
        mContainerPortrait = (FrameLayout) findViewById(R.id.container_portrait);
        mContainerLandscape = (FrameLayout) findViewById(R.id.container_landscape);
        // loading view
        mLoadingView = findViewById(R.id.tutorial_loading);
        mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
        // controller
        final MediaController controller = new MediaController(this);
        // video view
        mVideoView = (VideoView) findViewById(R.id.tutorial_video);
        // Reaching the end of the video closes the tutorial.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        // Once the file is prepared, the loading view is hidden, the skip button is shown, and the
        // playback controls appear.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                showVideoScreen();
                controller.show();
            }
        });
        mVideoView.setMediaController(controller);
        // skip button
        mSkipBtn = findViewById(R.id.btn_skip);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onClick(View v) {
                finish();
            }
        });
        // inital setting
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @SuppressWarnings("deprecation")
    private int getDisplayWidth() {
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        // API 13 and later read the size into a Point; older versions use the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            return size.x;
        }
        else {
            return display.getWidth();
        }
    }

    /**
     * Restores the window flags and the action bar. It moves the video and loading views back into
     * the portrait container, each only if it currently sits in the landscape one, so a repeated
     * call changes nothing.
     */
    private void offFullscreen() {
        Log.v(LOG_TAG, "Off Fullscreen");

        mIsNormalScreen = true;

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().show();

        if (mVideoView.getParent() == mContainerLandscape) {
            mContainerLandscape.removeView(mVideoView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            mContainerPortrait.addView(mVideoView, params);
        }
        if (mLoadingView.getParent() == mContainerLandscape) {
            mContainerLandscape.removeView(mLoadingView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            mContainerPortrait.addView(mLoadingView, params);
        }

        mLayoutPortrait.setVisibility(View.VISIBLE);
        mLayoutLandscape.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the status bar and action bar and moves the video and loading views into the landscape
     * container. The parent checks skip views already there, so a view is never added while it
     * still has a parent.
     */
    private void onFullscreen() {
        Log.v(LOG_TAG, "On Fullscreen");

        mIsNormalScreen = false;

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getSupportActionBar().hide();

        if (mVideoView.getParent() == mContainerPortrait) {
            mContainerPortrait.removeView(mVideoView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            mContainerLandscape.addView(mVideoView, params);
        }
        if (mLoadingView.getParent() == mContainerPortrait) {
            mContainerPortrait.removeView(mLoadingView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            mContainerLandscape.addView(mLoadingView, params);
        }

        mLayoutPortrait.setVisibility(View.INVISIBLE);
        mLayoutLandscape.setVisibility(View.VISIBLE);
    }

    /**
     * Points the VideoView at the cached language file and starts it; the prepared listener then
     * hides the loading view.
     */
    private void playVideo() {
        mVideoView.requestFocus();
        mVideoView.setVideoPath(getOutputFile().getPath());
        mVideoView.start();
    }

    /**
     * Starts a download into the shared temp file. The progress bar stays indeterminate until the
     * first progress report arrives.
     */
    private void downloadVideo() {
        showDownloadScreen();
        mProgressBar.setIndeterminate(true);
        // init variables
        final String sourceFileName = getSourceVideoFileName();
        final File outputFile = getTempOutputFile();
        mDownloader = new DownloaderTask(this, getSourceVideoUrlPrefix(), sourceFileName, outputFile, new DownloaderTask.OnDownloadListener() {
            @Override
            public void onComplete(String resource) {
                // Completion reports for any other resource name are ignored.
                if (!sourceFileName.equals(resource))
                    return;
                mDownloader = null;
                // Moves the finished temp file to the language-specific name so that isDownloaded
                // finds it on later starts.
                outputFile.renameTo(getOutputFile());
                playVideo();
            }

            @Override
            public void onProgress(float progress) {
                // Switches the bar to a fixed scale of 1000 steps; a fraction of 0.4567 becomes
                // 456 after truncation.
                mProgressBar.setIndeterminate(false);
                mProgressBar.setMax(1000);
                mProgressBar.setProgress((int) (progress * 1000));
            }

            @Override
            public void onFail() {
                mDownloader = null;
                mLoadingView.setVisibility(View.INVISIBLE);
                mSkipBtn.setVisibility(View.VISIBLE);
                Toast.makeText(VTutorialActivity.this, R.string.toast_download_video_failed, Toast.LENGTH_LONG).show();
            }
        });
        mDownloader.execute();
        // Marked as tried as soon as the download starts, whatever the outcome, so only the first
        // attempt ever delays the skip button.
        setTried();
    }

    /**
     * On the first attempt ever, the skip button stays hidden for 5 seconds; on later attempts it
     * is shown at once.
     */
    private void showDownloadScreen() {
        mLoadingView.setVisibility(View.VISIBLE);
        if (isFirstTry()) {
            mSkipBtn.setVisibility(View.INVISIBLE);
            mSkipBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAlive) {
                        mSkipBtn.setVisibility(View.VISIBLE);
                    }
                }
            }, 5 * 1000);
        }
        else {
            mSkipBtn.setVisibility(View.VISIBLE);
        }
    }

    private void showVideoScreen() {
        mLoadingView.setVisibility(View.INVISIBLE);
        mSkipBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the device's language code to a remote file name. Both codes of the pairs iw/he and
     * in/id give the same file, and any language not listed gets the English video.
     */
    private String getSourceVideoFileName() {
        String lang = Locale.getDefault().getLanguage();
        if ("fr".equals(lang))
            return "fr_instruction.mp4";
        else if ("ko".equals(lang))
            return "ko_instruction.mp4";
        else if ("ar".equals(lang))
            return "ar_instruction.mp4";
        else if ("bn".equals(lang))
            return "bn_instruction.mp4";
        else if ("hi".equals(lang))
            return "hi_instruction.mp4";
        else if ("ta".equals(lang))
            return "ta_instruction.mp4";
        else if ("zh".equals(lang))
            return "cn_instruction.mp4";
        else if ("de".equals(lang))
            return "de_instruction.mp4";
        else if ("iw".equals(lang))
            return "il_instruction.mp4";
        else if ("he".equals(lang))
            return "il_instruction.mp4";
        else if ("in".equals(lang))
            return "id_instruction.mp4";
        else if ("id".equals(lang))
            return "id_instruction.mp4";
        else if ("it".equals(lang))
            return "it_instruction.mp4";
        else if ("ja".equals(lang))
            return "ja_instruction.mp4";
        else if ("pl".equals(lang))
            return "pl_instruction.mp4";
        else if ("pt".equals(lang))
            return "pt_instruction.mp4";
        else if ("ru".equals(lang))
            return "ru_instruction.mp4";
        else if ("es".equals(lang))
            return "es_instruction.mp4";
        else if ("th".equals(lang))
            return "th_instruction.mp4";
        else if ("tr".equals(lang))
            return "tr_instruction.mp4";
        else if ("vi".equals(lang))
            return "vi_instruction.mp4";
        else
            return "en_instruction.mp4";
    }

    /**
     * Uses the external cache when it is available (API 8 and later) and the internal cache
     * otherwise; getOutputFile chooses its folder by the same rule.
     */
    private File getTempOutputFile() {
        File outputDir = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            outputDir = getExternalCacheDir();
        if (outputDir == null)
            outputDir = getCacheDir();
        return new File(outputDir, getTempOutputFileName());
    }

    private String getTempOutputFileName() {
        return "tutorial_tmp.mp4";
    }

    private File getOutputFile() {
        File outputDir = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            outputDir = getExternalCacheDir();
        if (outputDir == null)
            outputDir = getCacheDir();
        return new File(outputDir, getOutputFileName());
    }

    /**
     * Includes the language code, so after a language change the other language's video is not
     * reused and a new one is downloaded; French gives tutorial_fr.mp4.
     */
    private String getOutputFileName() {
        String lang = Locale.getDefault().getLanguage();
        return "tutorial_" + lang + ".mp4";
    }

    private String getSourceVideoUrlPrefix() {
        return "http://media.example/apps/vocab/video/vocabapp/instructions/";
    }

}
