/*
 * Runs one listening lesson screen. setContentView binds the shared check, result and point views
 * and reads the screen size, and loadData picks the Lesson and resets those views. The play and
 * check handlers then drive audio and grading. Audio comes from assets, from a cached file, or
 * from a download whose listener replays it once the file for the still-current lesson arrives.
 * The player field is stopped before each new sound, on pause and when moving on, so the screen
 * holds one player reference at a time. Moving past a section's end starts the next section's
 * activity; otherwise the same activity rebuilds for the next position.
 */
package com.ralvivex.skesl.apps.listening.ui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.listening.env.AudioFileProvider;
import com.ralvivex.skesl.apps.listening.env.LAudioPlayer;
import com.ralvivex.skesl.apps.listening.env.LDownloaderTask;
import com.ralvivex.skesl.apps.listening.model.Lesson;
import com.ralvivex.skesl.apps.listening.ui.custom.PointBadgeView;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.expansion.AssetsHelper;
import com.ralvivex.skesl.util.L;

import java.util.ArrayList;

/**
 * Base of the six listening lesson screens. Subclasses set {@link #lessons} in onCreate, then
 * call buildLayout, which sets the layout and calls loadData with the "Number" extra (a 0-based
 * position). Every layout holds iv_check_answer (onClick checkAnswer), a play button (onClick
 * onPlayAudio), ll_check_result with tv_check_result, and ll_point with pbv_point.
 */
public abstract class LessonBaseActivity extends AppCompatActivity {

    private static final String TAG = "LessonBaseActivity";

    /**
     * Filled by the subclass before buildLayout; loadData indexes it by position, so a Number
     * extra outside 0..size-1 throws IndexOutOfBoundsException.
     */
    protected ArrayList<Lesson> lessons;
    /**
     * Lesson on screen; null until loadData first runs, which is why onPrepareOptionsMenu,
     * onDestroy and the download listener check it before use.
     */
    protected Lesson entry;
    /**
     * Read from App in every setContentView, so after a rebuild they follow the current
     * configuration; getOrientation compares them.
     */
    protected int screenWidth;
    protected int screenHeight;
    /** Prefix (ldN) of the section opened after the last lesson of this one. */
    protected String prefix_of_next_lesson;

    /**
     * Protected so subclasses can toggle the check button and the result and point rows
     * themselves; all are rebound on each setContentView.
     */
    protected ImageView ivCheckAnswer;
    protected LinearLayout llCheckResult;
    protected LinearLayout llPoint;
    private TextView tvCheckResult;
    private PointBadgeView pbvPoint;

    /**
     * Current LAudioPlayer handle; null when nothing was started or when opening the asset failed.
     * Every path that starts a sound stops this one first.
     */
    private LAudioPlayer player;
    /**
     * Listener last handed to the downloader; initOfNextLesson and onDestroy detach it by looking
     * the task up again by file name.
     */
    private LDownloaderTask.OnDownloadListener downloadListener;

    /**
     * initOfNextLesson calls this again after changing the Number extra, so implementations must
     * read the position from the intent on every call.
     */
    public abstract void buildLayout();

    /**
     * Called only after a play has actually started, just before the check button is re-enabled,
     * so subclasses unlock answer input once audio is playing.
     */
    public abstract void setCanSelectAnswer();

    /**
     * Overridden so that every rebuild, including the one from initOfNextLesson, rebinds the view
     * fields after the new layout exists; looking them up before super.setContentView would find
     * nothing.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Resources res = getResources();
            actionBar.setBackgroundDrawable(new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.mipmap.back_title)));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ivCheckAnswer = (ImageView) findViewById(R.id.iv_check_answer);
        llCheckResult = (LinearLayout) findViewById(R.id.ll_check_result);
        tvCheckResult = (TextView) findViewById(R.id.tv_check_result);
        llPoint = (LinearLayout) findViewById(R.id.ll_point);
        pbvPoint = (PointBadgeView) findViewById(R.id.pbv_point);
        screenWidth = App.screenWidth(this);
        screenHeight = App.screenHeight(this);
    }

    /**
     * Shows the lesson at the 0-based position and keeps the position in the intent, so a rebuild
     * (rotation) shows the same lesson.
     */
    public void loadData(int position) {
        entry = lessons.get(position);
        getIntent().putExtra("Number", position);
        setTitle(entry.getTitle());
        // Hides any earlier result and point badge, so a new or repeated lesson starts without
        // them, and sets the check button from the lesson's own canCheck rule.
        llCheckResult.setVisibility(View.INVISIBLE);
        llPoint.setVisibility(View.INVISIBLE);
        ivCheckAnswer.setEnabled(entry.canCheck());
        // Rebuilds the menu so onPrepareOptionsMenu shows the bookmark state of the new entry.
        invalidateOptionsMenu();
    }

    /**
     * Equal sides give ORIENTATION_UNDEFINED; for example 1080 x 1920 is portrait and 1920 x 1080
     * landscape.
     */
    protected int getOrientation() {
        return screenWidth > screenHeight ? Configuration.ORIENTATION_LANDSCAPE : (screenHeight > screenWidth ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_UNDEFINED);
    }

    /**
     * Grades the current answer; subclasses answer through their lesson model.
     */
    public boolean checkAnswer() {
        // Without an override every check shows Incorrect.
        return false;
    }

    /**
     * Click handler of iv_check_answer. The button is disabled first so one play gets one grading;
     * only playAudio or loadData enable it again. A correct answer also plays the effect sound,
     * shows the point ribbon and passes the lesson's audio name to AudioFileProvider.deleteFile.
     */
    public boolean checkAnswer(View view) {
        ivCheckAnswer.setEnabled(false);
        boolean correct = checkAnswer();
        llCheckResult.setVisibility(View.VISIBLE);
        if (correct) {
            tvCheckResult.setText("Correct");
            tvCheckResult.setTextColor(Color.parseColor("#ff669900"));
            playEffectSound();
            showRibbonByAnim();
            AudioFileProvider.deleteFile(this, entry.getAudio());
        } else {
            tvCheckResult.setText("Incorrect");
            tvCheckResult.setTextColor(Color.parseColor("#ffcc0000"));
        }
        return correct;
    }

    public void onPlayAudio(View view) {
        // Logged here rather than in playAudio, so only button taps are counted and the replay
        // started by a finished download is not.
        Analytics.sendEvent(getApplication(), "onPlayAudio", entry.getTitle());
        playAudio();
    }

    /**
     * Plays lessons 1-3 from assets, others from the cache, downloading the file first when it is
     * missing. Each started play counts as one listen.
     */
    public void playAudio() {
        // Stops whatever this screen is playing, including the correct-answer effect, before
        // anything new starts.
        LAudioPlayer.stop(player);
        player = null;
        String audio = entry.getAudio();
        if (entry.isAudioInAssets()) {
            try {
                // The asset descriptor points into a shared asset file, so the player gets the
                // start offset and length of this audio inside it.
                AssetFileDescriptor fd = AssetsHelper.getAssetFileDescriptor(this, "audio/" + audio);
                player = LAudioPlayer.play(fd.getFileDescriptor(), (int) fd.getStartOffset(), (int) fd.getLength(), null);
                try {
                    // The descriptor is closed right after play returns; a close error is only
                    // logged and does not stop playback.
                    fd.close();
                } catch (Exception e) {
                    L.d(TAG, "closing " + audio + ": " + e);
                }
            } catch (Exception e) {
                // Any failure to open or start the asset leaves player null, which the check below
                // reports with the download-failed toast.
                player = null;
            }
        } else if (AudioFileProvider.exists(this, audio)) {
            player = LAudioPlayer.play(AudioFileProvider.getFile(this, audio).getAbsolutePath(), null);
        } else {
            // onComplete replays only when the finished file still belongs to the lesson on
            // screen, so a download that ends after the user moved on is ignored.
            downloadListener = new LDownloaderTask.OnDownloadListener() {
                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onComplete(String fileName) {
                    if (entry != null && fileName.equals(entry.getAudio())) playAudio();
                }

                @Override
                public void onFail() {
                    Toast.makeText(LessonBaseActivity.this, R.string.toast_download_audio_failed, Toast.LENGTH_SHORT).show();
                }
            };
            // When a task for this file is already running, only its listener is replaced, so
            // repeated taps do not start a second download.
            LDownloaderTask task = App.getLDownloaders().findDownloaderByFilename(audio);
            if (task != null) task.setOnDownloadListener(downloadListener);
            else App.getLDownloaders().startDownloaderTask(audio, downloadListener);
            // Returns without counting a listen; the count and the unlock happen when onComplete
            // calls playAudio again and the file is found.
            return;
        }
        if (player == null) {
            Toast.makeText(this, R.string.toast_download_audio_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each started play raises the repeat count, hides the old result, lets the subclass
        // unlock answers and resets the check button from canCheck.
        entry.increaseRepeat_count();
        llCheckResult.setVisibility(View.INVISIBLE);
        setCanSelectAnswer();
        ivCheckAnswer.setEnabled(entry.canCheck());
    }

    /**
     * Opens the next lesson, or after the section's last lesson the first lesson of the next
     * section.
     */
    public void initOfNextLesson() {
        LAudioPlayer.stop(player);
        // indexOf goes by Lesson equality. With 5 lessons and entry at index 4, next is 5 >= size,
        // so the next section opens even if isLastLesson is false; an entry not in the list gives
        // -1 + 1 = 0.
        int next = lessons.indexOf(entry) + 1;
        if (entry.isLastLesson() || next >= lessons.size()) {
            // sectionActivity maps the prefix to an activity class, and Number 0 makes it open
            // that section's first lesson; this activity finishes so back does not return here.
            startActivity(new Intent(this, LMainActivity.sectionActivity(prefix_of_next_lesson)).putExtra("Number", 0));
            finish();
        } else {
            // Detaches the listener from this lesson's pending download before moving on; the task
            // itself is not cancelled.
            LDownloaderTask task = App.getLDownloaders().findDownloaderByFilename(entry.getAudio());
            if (task != null) task.setOnDownloadListener(null);
            getIntent().putExtra("Number", next);
            buildLayout();
        }
    }

    /**
     * Replaces the lesson player with the effect player, so lesson audio stops when the effect
     * starts.
     */
    public void playEffectSound() {
        LAudioPlayer.stop(player);
        player = LAudioPlayer.playEffectSound(this, null);
    }

    public void showRibbonByAnim() {
        // Shows the lesson's points with the scale-in animation, then hides ll_point after 3 x
        // 1000 = 3000 ms through a Handler on the main thread; a loadData within that time hides
        // it sooner.
        pbvPoint.setPoint(entry.getPoint());
        llPoint.setVisibility(View.VISIBLE);
        pbvPoint.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_in_fade));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                llPoint.setVisibility(View.INVISIBLE);
            }
        }, 3 * 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Both items are added in code, with ids from R.id, and always shown as actions;
        // onPrepareOptionsMenu swaps the bookmark icon afterwards.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.bookmark, Menu.NONE, R.string.bookmark_button)
                .setIcon(R.drawable.ic_toolbar_bookmark_off), MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.lnext_lesson, Menu.NONE, R.string.lnext_lesson),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before loadData, entry is null and the icon stays as added.
        MenuItem bookmark = menu.findItem(R.id.bookmark);
        if (bookmark != null && entry != null)
            bookmark.setIcon(entry.getBookmark() ? R.drawable.ic_toolbar_bookmark_on : R.drawable.ic_toolbar_bookmark_off);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.bookmark) {
            // Flips the stored bookmark through the lesson model, then rebuilds the menu so the
            // icon follows.
            entry.setBookmark(this, !entry.getBookmark());
            invalidateOptionsMenu();
            return true;
        } else if (id == R.id.lnext_lesson) {
            initOfNextLesson();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Stopping here keeps lesson audio from playing behind another screen; the next play
        // builds a new player.
        super.onPause();
        LAudioPlayer.stop(player);
        player = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the listener is detached, so the running download no longer calls back into this
        // finished activity; the task is not stopped here.
        if (entry != null) {
            LDownloaderTask task = App.getLDownloaders().findDownloaderByFilename(entry.getAudio());
            if (task != null) task.setOnDownloadListener(null);
        }
    }
}
