/*
 * Shows one vocabulary lesson as generated HTML in a WebView, plays the lesson's audio clips, and
 * lets the learner record their own voice and play it back. onCreate wires the buttons, then
 * loadData loads the VLesson for the word, builds the title bar with prev/next links and renders
 * the page. Links on the page call SetURL, which reaches JavaScriptInterface.playAudio; that plays
 * a downloaded file or asks LessonAudioProvider to fetch the clip while showing download progress.
 * Three fields, mAudioPlayer, mVoicePlayer and mVoiceRecorder, hold the media state. Starting any
 * of them pauses or releases the others, and updateButtons must run after each change because it
 * derives every button's state from those fields. ProgressHandler polls the audio position while
 * audio plays.
 */
package com.ralvivex.skesl.apps.vocabulary.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.speaking.env.LessonAudioProvider;
import com.ralvivex.skesl.apps.vocabulary.model.VAudioFileItem;
import com.ralvivex.skesl.apps.vocabulary.model.VLesson;
import com.ralvivex.skesl.apps.vocabulary.model.VWord;
import com.ralvivex.skesl.apps.vocabulary.model.VWordSummary;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.AudioDownloader;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.util.PermissionManager;
import com.ralvivex.skesl.widget.ProgressIndicator;
import com.ralvivex.skesl.widget.ProgressScroller;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Lesson screen built on VCommonActivity; the inherited isRTL() decides which side the arrows go
 * on in the prev/next links.
 */
public class VLessonActivity extends VCommonActivity {

    /**
     * Tag for the record-directory and played-path log lines.
     */
    private static final String LOG_TAG = "DetailActivity";

    /**
     * Request codes passed to ActivityCompat.requestPermissions; the distinct values keep the
     * microphone and storage requests apart.
     */
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;

    /**
     * Compared against the "list_type" intent extra in updateTitle. Only section and bookmark
     * produce neighbour links, so a search listing shows none.
     */
    public static final String LIST_TYPE_SEARCH = "search";
    public static final String LIST_TYPE_SECTION = "section";
    public static final String LIST_TYPE_BOOKMARK = "bookmark";

    /**
     * Word currently shown; set by loadData and read by updateTitle, which draws nothing while it
     * is null.
     */
    private String mWordText;
    private WebView mWebView;
    private ProgressIndicator mDownloadProgress;
    private ImageView mVoiceRecordBtn;
    private ImageView mVoicePlayBtn;
    private ImageView mAudioPlayBtn;
    private ProgressScroller mAudioProgress;

    /**
     * Main-thread handler used to defer media work out of click, completion and JavaScript
     * callbacks.
     */
    private Handler mHandler = new Handler();
    /**
     * Message 0 refreshes the seek bar and reposts itself while audio plays. Every audio start
     * therefore sends message 0, and every pause, stop or rewind removes it.
     */
    private ProgressHandler mAudioProgressHandler = new ProgressHandler(this);

    /**
     * Non-null exactly while a recording is in progress; isVoiceRecording and updateButtons rely
     * on this.
     */
    private MediaRecorder mVoiceRecorder;
    private MediaPlayer mVoicePlayer;
    /**
     * Lesson-audio player; null means no clip is loaded. After completion it is kept paused at
     * zero, so the play button can replay the same clip.
     */
    private MediaPlayer mAudioPlayer;

    /**
     * Set by loadData; the options menu, the favorite toggle and the analytics events all read it,
     * so it must be loaded before they run.
     */
    private VLesson mLesson;

    /**
     * Single recording slot; each new recording overwrites this file in the cache directory.
     */
    private static final String RECORD_FILE_NAME = "recorded";

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vactivity_lesson);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.lesson_page_01);

            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // On Honeycomb and later the zoom buttons are hidden while updateContent enables built-in
        // zoom, so pinch zoom works without on-screen controls.
        mWebView = (WebView) findViewById(R.id.webView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }

        // Each button only delegates; the handler inspects the current media fields instead of
        // keeping its own toggle state.
        mVoiceRecordBtn = (ImageView) findViewById(R.id.btn_voice_record);
        mVoiceRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVoiceRecordBtnClick();
            }
        });

        mVoicePlayBtn = (ImageView) findViewById(R.id.btn_voice_play);
        mVoicePlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVoicePlayBtnClick();
            }
        });

        mAudioPlayBtn = (ImageView) findViewById(R.id.btn_audio_play);
        mAudioPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAudioPlayBtnClick();
            }
        });

        mAudioProgress = (ProgressScroller) findViewById(R.id.audio_progress);
        // The scroller reports a fraction from 0 to 1, which seekAudio turns into a millisecond
        // position.
        mAudioProgress.setOnProgressScrollListener(new ProgressScroller.OnProgressScrollListener() {
            @Override
            public void onProgressScroll(float progress) {
                seekAudio(progress);
            }
        });

        mDownloadProgress = (ProgressIndicator) findViewById(R.id.download_progress);

        // All media fields are still null here, so the buttons start in the ready state. Voice
        // play is enabled only if a non-empty recording is still in the cache.
        updateButtons();

        String word = getIntent().getStringExtra("word");
        loadData(word);

        // Runs after the lesson is loaded. recordVoice runs this check again whenever the record
        // flag is not yet set.
        checkSelfPermissions();

        Analytics.sendScreenName(getApplication(), "VLesson Screen");

        // Assigns a static prefix on LessonAudioProvider each time this screen is created; every
        // later prepare call through that class sees it.
        LessonAudioProvider.URL_PREFIX = "http://www.lessons.example/apps/vocab";
    }

    /**
     * Handles each of the two permissions separately. On API 23+ a granted permission sets its
     * PermissionManager flag. A missing one is requested only when no rationale is due; when a
     * rationale is due, nothing is requested and no flag is set. Always returns true.
     */
    public boolean checkSelfPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
                }
            } else {
                PermissionManager.getInstance().setFlag(PermissionManager.FLAG_AUDIO_RECORD_ENABLED);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                PermissionManager.getInstance().setFlag(PermissionManager.FLAG_WRITE_EXTERNAL_STORAGE_ENABLED);
            }
        } else {
            PermissionManager.getInstance().setFlag(PermissionManager.FLAG_AUDIO_RECORD_ENABLED);
            PermissionManager.getInstance().setFlag(PermissionManager.FLAG_WRITE_EXTERNAL_STORAGE_ENABLED);
        }

        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem item = menu.add(Menu.NONE, R.id.favorite, 0, "");
        MenuItemCompat.setShowAsAction(item.setIcon(R.drawable.ic_unfavorite),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Dereferences mLesson, so the menu must not be prepared before loadData; loadData ends
        // with invalidateOptionsMenu so the icon matches each newly loaded lesson.
        menu.findItem(R.id.favorite).setIcon(
                mLesson.isFavorite ? R.drawable.ic_favorite : R.drawable.ic_unfavorite);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Same teardown as back and stop: cancel any pending download, release all media, then
            // close.
            case android.R.id.home:
                LessonAudioProvider.getInstance().cancel();
                stopAllMedia();
                finish();
                break;
            case R.id.favorite:
                // Flips and persists the favorite state through VLesson, then invalidates the menu
                // so onPrepareOptionsMenu swaps the icon.
                mLesson.setFavorite(this, !mLesson.isFavorite);
                invalidateOptionsMenu();

                Analytics.sendEvent(getApplication(),
                        mLesson.isFavorite ? "Favorite" : "Unfavorite", mLesson.wordText);

                // The result carries the word and its final favorite state. Toggling twice
                // overwrites the result, so the caller only sees the last state.
                Intent data = new Intent();
                data.putExtra("word", mLesson.wordText);
                data.putExtra("favorite", mLesson.isFavorite);
                setResult(RESULT_OK, data);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Order matters. mWordText is set before updateTitle reads it, the lesson is loaded before
     * updateContent walks its wordList, and the menu is refreshed last.
     */
    private void loadData(String wordText) {
        mWordText = wordText;
        updateTitle();

        SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
        mLesson = VLesson.load(db, wordText);
        updateContent();
        invalidateOptionsMenu();
    }

    /**
     * Only the first character decides, and null or empty text gives false. For example, text
     * starting with U+0627 gives true and text starting with 'a' (U+0061) gives false.
     */
    private boolean checkRtl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        char ch = text.charAt(0);
        return (ch >= '\u0590' && ch <= '\u06ff');   // Hebrew or Arabic block
    }

    /**
     * Used by the prev/next links. It clears the download bar, cancels any pending fetch and
     * releases media before loading, so nothing from the previous word keeps playing.
     */
    private void showLessonPage(String word) {
        hideDownloadProgress();
        LessonAudioProvider.getInstance().cancel();
        stopAllMedia();
        loadData(word);
    }

    /**
     * The "list_type" extra chooses where the neighbours come from: "section" uses
     * loadPrevious/loadNext, "bookmark" uses the bookmark variants, and any other value, or none,
     * leaves both null and hides both links.
     */
    private void updateTitle() {
        if (mWordText == null)
            return;

        boolean hasSection = LIST_TYPE_SECTION.equals(getIntent().getStringExtra("list_type"));
        boolean isBookmark = LIST_TYPE_BOOKMARK.equals(getIntent().getStringExtra("list_type"));

        final VWordSummary prev, next;
        SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
        prev = hasSection ? VWordSummary.loadPrevious(db, mWordText) :
                isBookmark ? VWordSummary.loadPreviousBookmark(db, mWordText) : null;
        next = hasSection ? VWordSummary.loadNext(db, mWordText) :
                isBookmark ? VWordSummary.loadNextBookmark(db, mWordText) : null;

        TextView textView;
        textView = (TextView)findViewById(R.id.lesson_title);
        textView.setText(mWordText);

        textView = (TextView)findViewById(R.id.lesson_prev);
        // In a Russian locale the bracketed navigation label is dropped and only the word with its
        // arrows is shown.
        boolean isRu = "ru".equals(Locale.getDefault().getLanguage());
        if(prev == null)
        {
            textView.setVisibility(View.GONE);
        }
        else
        {
            String navigating = getString(R.string.lesson_page_02);
            textView.setVisibility(View.VISIBLE);
            // The arrows swap sides under RTL. In LTR with a non-Russian locale, a previous word
            // "cat" reads "<< cat (label)", where the label is lesson_page_02; in RTL it reads
            // "(label) cat >>".
            if(isRTL()) {
                if(isRu) {
                    textView.setText(prev.wordText + " >>");
                } else {
                    textView.setText("(" + navigating + ") " + prev.wordText + " >>");
                }
            } else {
                if(isRu) {
                    textView.setText("<< " + prev.wordText);
                } else {
                    textView.setText("<< " + prev.wordText + " (" + navigating + ")");
                }
            }
            // A locked neighbour is shown but disabled, and no click listener is attached in that
            // branch.
            boolean enabled = prev.isUnlockedByDefault();
            textView.setEnabled(enabled);
            if (enabled) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // prev is final, so the listener captures the neighbour as it was when the
                        // title was built.
                        showLessonPage(prev.wordText);
                    }
                });
            }
        }

        textView = (TextView)findViewById(R.id.lesson_next);
        if(next == null)
        {
            textView.setVisibility(View.GONE);
        }
        else
        {
            String navigating = getString(R.string.lesson_page_03);
            textView.setVisibility(View.VISIBLE);
            // Mirrors the previous link: in LTR the next word gets ">>" after it, in RTL "<<"
            // before it, and lesson_page_03 is the label.
            if(isRTL()) {
                if(isRu) {
                    textView.setText("<< " + next.wordText);
                } else {
                    textView.setText("<< " + next.wordText + " (" + navigating + ")");
                }
            } else {
                if(isRu) {
                    textView.setText(next.wordText + " >>");
                } else {
                    textView.setText("(" + navigating + ") " + next.wordText + " >>");
                }
            }
            boolean enabled = next.isUnlockedByDefault();
            textView.setEnabled(enabled);
            if (enabled) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLessonPage(next.wordText);
                    }
                });
            }
        }
    }

    /**
     * The four link builders differ only in suffix: "01.mp3" for the word, "02.mp3" for the
     * meaning, ".mp3" for listen-all and "-pause.mp3" for listen-all with pauses. For example,
     * path "a/" and text "cat" give SetURL('a/cat01.mp3'). Only path+text is escaped; the fixed
     * suffixes contain no quote or backslash.
     */
    static private String getWordAudioLink(String path, String text) {
        return "onclick=\"JavaScript:SetURL('"+escapeJsString(path+text)+"01.mp3');return false;\"";
    }

    static private String getMeaningAudioLink(String path, String text) {
        return "onclick=\"JavaScript:SetURL('"+escapeJsString(path+text)+"02.mp3');return false;\"";
    }

    static private String getListenAllAudioLink(String path, String text) {
        return "onclick=\"JavaScript:SetURL('"+escapeJsString(path+text)+".mp3');return false;\"";
    }

    static private String getListenAllPauseAudioLink(String path, String text) {
        return "onclick=\"JavaScript:SetURL('"+escapeJsString(path+text)+"-pause.mp3');return false;\"";
    }

    /**
     * Backslashes are doubled before quotes are escaped; the reverse order would double the
     * backslash just added before each quote. For example, O'Neil becomes O\'Neil inside the
     * single-quoted JavaScript literal.
     */
    static private String escapeJsString(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Builds one table. For each word: a separator row (not before the first word), a row with the
     * word link, optional localized text, part of speech and meaning link, a thin rule, a row with
     * the two listen buttons, then one row per usage.
     */
    private String generateContentHtml() {
        StringBuilder builder = new StringBuilder();

        builder.append("<html>");
        builder.append("<head>");
        builder.append("<meta charset=\"UTF-8\">");
        builder.append("<style> a { text-decoration: none; } </style>");
        builder.append("</head>");

        // SetURL forwards to the object registered as "AndroidFunction" in updateContent; the two
        // names must match or the links do nothing.
        builder.append("<script type=\"text/javascript\">");
        builder.append("function SetURL(url)");
        builder.append("{");
        builder.append("    AndroidFunction.playAudio(url);");
        builder.append("}");
        builder.append("</script>");
        builder.append("<body style=\"background-color:transparent;color:#484a4f;padding:40 0 64 0;margin: 0; \">");
        builder.append("<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">");

        // With isFirst, separators go only between words, so N words get N-1 separator rows.
        boolean isFirst = true;
        for (VWord word : mLesson.wordList) {
            if (!isFirst)
                builder.append("<tr><td style=\"height:1px; background-color:#e4e5e7;\"> </td></tr>");
            else
                isFirst = false;

            builder.append("<tr><td style=\"padding-left: 13px; padding-right: 13px; padding-top: 13px; padding-bottom: 13px;\" >");
            builder.append("<a ").append(getWordAudioLink(word.audioPath, word.wordText))
                    .append(" href=\"#\"").append(">")
                    .append("<font size=\"5\"><b>").append(word.wordText).append("</b></font>")
                    .append("</a> ");
            // Localized text is shown only when it is non-null and non-empty; the part of speech
            // and meaning are always written.
            if (word.wordTextLocale != null && word.wordTextLocale.length() > 0)
            {
                builder.append("<font size=\"4\">(").append(word.wordTextLocale).append(")</font> ");
            }
            builder.append("<font size=\"3\">(").append(word.part).append("): </font> ")
                    .append("<a ").append(getMeaningAudioLink(word.audioPath, word.wordText))
                    .append(" href=\"#\"").append(">")
                    .append("<font size=\"3\">").append(word.meaning).append("</font>")
                    .append("</a> ");
            builder.append("</td></tr>");
            builder.append("<tr><td style=\"height:1px; background-color:#f3f4f5;\"> </td></tr>");
            builder.append("<tr><td><table>");
            builder.append("<tr>");
            builder.append("<td align=\"left\" style=\"padding-left: 14px; padding-right: 7px; padding-top: 13px; padding-bottom: 13px;\" >");
            builder.append("<button dir=\"auto\" style=\"padding-left: 15px; padding-right: 15px; padding-top: 5px; padding-bottom: 5px;\" ")
                    .append(getListenAllAudioLink(word.audioPath, word.wordText))
                    .append(">").append(getString(R.string.lesson_page_04)).append("</button>");
            builder.append("</td>");

            builder.append("<td align=\"left\" style=\"padding-left: 7px; padding-right: 14px; padding-top: 13px; padding-bottom: 13px;\" >");
            builder.append("<button dir=\"auto\" style=\"padding-left: 15px; padding-right: 15px; padding-top: 5px; padding-bottom: 5px;\" ")
                    .append(getListenAllPauseAudioLink(word.audioPath, word.wordText))
                    .append(">").append(getString(R.string.lesson_page_05)).append("</button>");
            builder.append("</td>");
            builder.append("</tr></table></td></tr>");

            for (VWord.Usage usage : word.usageList)
            {
                builder.append("<tr><td style=\"padding-left: 13px; padding-right: 13px; padding-top: 4px; padding-bottom: 4px;\" >");
                builder.append("<font size=\"4\"><b><u>").append(usage.usage).append("</u></b></font><br /><br />");
                // exampleHtml is appended as markup, so its tags render instead of showing as
                // text.
                builder.append(usage.exampleHtml).append("<br /><br />");
                builder.append("</td></tr>");
            }
        }

        builder.append("</table>");
        builder.append("</body></html>");

        return builder.toString();
    }

    /**
     * JavaScript must be on for the onclick handlers to run, and the interface is registered
     * before the page loads so the script finds it. This runs on every loadData, so the interface
     * is registered again under the same name each time.
     */
    private void updateContent() {
        WebSettings settings = mWebView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        final Activity activity = this;
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // WebView progress runs from 0 to 100; multiplying by 100 maps it onto
                // Activity.setProgress's 0 to 10000 range.
                activity.setProgress(progress * 100);
            }
        });

        JavaScriptInterface javaScriptInterface = new JavaScriptInterface(this);
        mWebView.addJavascriptInterface(javaScriptInterface, "AndroidFunction");

        mWebView.loadDataWithBaseURL(null, generateContentHtml(), "text/html", "UTF-8", "");
    }

    /**
     * Making the bar visible puts updateButtons into the downloading state, which disables the
     * audio button and the seek bar; hideDownloadProgress reverses this.
     */
    private void showDownloadProgress(float value) {
        mDownloadProgress.setVisibility(View.VISIBLE);
        mDownloadProgress.setProgress(value);
        updateButtons();
    }

    private void hideDownloadProgress() {
        mDownloadProgress.setVisibility(View.GONE);
        updateButtons();
    }

    @Override
    public void onBackPressed() {
        LessonAudioProvider.getInstance().cancel();
        stopAllMedia();
        super.onBackPressed();
    }

    /**
     * Leaving the screen cancels the fetch and releases all media; nothing is restored on return,
     * so audio and recording have to be started again.
     */
    @Override
    public void onStop() {
        LessonAudioProvider.getInstance().cancel();
        stopAllMedia();
        super.onStop();
    }

    /**
     * A released player is null, so these checks never call into a released object.
     */
    private boolean isVoicePlaying() {
        return mVoicePlayer != null && mVoicePlayer.isPlaying();
    }

    private boolean isVoiceRecording() {
        return mVoiceRecorder != null;
    }

    private boolean isAudioPlaying() {
        return mAudioPlayer != null && mAudioPlayer.isPlaying();
    }

    /**
     * Prefers the external cache on API 8+ and falls back to the internal cache when that is
     * unavailable (null). The same path is used for recording and playback.
     */
    private File getRecordFile() {
        File dir = Build.VERSION.SDK_INT >= 8 ? getExternalCacheDir() : null;
        if(dir == null) {
            dir = getCacheDir();
        }

        Log.v(LOG_TAG, "getRecordFile Dir: " + dir);
        return new File(dir, RECORD_FILE_NAME);
    }

    /**
     * A zero-length file counts as no recording.
     */
    private boolean isRecordFileExists() {
        File file = getRecordFile();
        return (file != null && file.exists() && file.length() > 0);
    }

    /**
     * Stopping a recording is posted to mHandler, so it runs on a later pass of the main loop
     * rather than inside the click.
     */
    private void onVoiceRecordBtnClick() {
        if (mVoiceRecorder == null) {
            recordVoice();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopRecord(true);
                }
            });
        }
    }

    /**
     * No player means start from the recording file; otherwise the press toggles between pause and
     * resume.
     */
    private void onVoicePlayBtnClick() {
        if (mVoicePlayer == null) {
            playVoice();
        } else if (mVoicePlayer.isPlaying()) {
            pauseVoice(true);
        } else {
            resumeVoice();
        }
    }

    /**
     * Does nothing until a clip is loaded; lesson audio starts only from links on the page.
     */
    private void onAudioPlayBtnClick() {
        if (mAudioPlayer != null) {
            if (mAudioPlayer.isPlaying()) {
                pauseAudio(true);
            } else {
                resumeAudio();
            }
        }
    }

    /**
     * Reduces the media fields to one audio state and one voice state, then sets enablement, icon
     * and background for all three buttons. A visible download bar overrides the player, and the
     * voice player overrides the recorder. Ends by refreshing the seek bar.
     */
    private void updateButtons() {
        // audio player
        final int AP_DOWNLOADING = 3;
        final int AP_READY = 0;
        final int AP_PLAYING = 1;
        final int AP_PAUSED = 2;
        final int audioPlayer =
                mDownloadProgress.getVisibility() == View.VISIBLE ? AP_DOWNLOADING :
                        mAudioPlayer == null ? AP_READY :
                                mAudioPlayer.isPlaying() ? AP_PLAYING : AP_PAUSED;

        // voice player (includes record)
        final int VP_PLAYING = 11;
        final int VP_PAUSED = 12;
        final int VP_RECORDING = 13;
        final int VP_READY = 10;
        // For example, a recording with no voice player gives VP_RECORDING: play is disabled and
        // record shows stop on a blue background.
        final int voicePlayer =
                mVoicePlayer != null ?
                        (mVoicePlayer.isPlaying() ? VP_PLAYING : VP_PAUSED) :
                        (mVoiceRecorder != null ? VP_RECORDING : VP_READY);

        // audio control
        final boolean audioEnabled = audioPlayer != AP_DOWNLOADING && audioPlayer != AP_READY;
        // The audio button needs a loaded clip and no running download; the seek bar is disabled
        // only while downloading.
        mAudioPlayBtn.setEnabled(audioEnabled);
        mAudioPlayBtn.setImageResource(
                audioPlayer == AP_PLAYING ? R.drawable.sic_pause : R.drawable.sic_play);
        mAudioPlayBtn.setBackgroundResource(
                audioPlayer == AP_PLAYING ? R.drawable.clickable_overlay_blue_bg : R.drawable.clickable_overlay_green_bg);
        mAudioProgress.setEnabled(audioPlayer != AP_DOWNLOADING);

        // voice control
        final boolean voicePlayEnabled = voicePlayer != VP_RECORDING && (voicePlayer != VP_READY || isRecordFileExists());
        // Play is off while recording and, in the ready state, also off when no non-empty
        // recording exists; record is off only while the voice plays.
        final boolean voiceRecordEnabled = voicePlayer != VP_PLAYING;
        mVoicePlayBtn.setEnabled(voicePlayEnabled);
        mVoicePlayBtn.setImageResource(
                voicePlayer == VP_PLAYING ? R.drawable.sic_stop : R.drawable.sic_play);
        mVoicePlayBtn.setBackgroundResource(
                voicePlayer == VP_PLAYING ? R.drawable.clickable_overlay_blue_bg : R.drawable.clickable_overlay_green_bg);
        mVoiceRecordBtn.setEnabled(voiceRecordEnabled);
        mVoiceRecordBtn.setImageResource(
                voicePlayer == VP_RECORDING ? R.drawable.sic_stop : R.drawable.sic_record);
        mVoiceRecordBtn.setBackgroundResource(
                voicePlayer == VP_RECORDING ? R.drawable.clickable_overlay_blue_bg : R.drawable.clickable_overlay_red_bg);

        updateAudioProgress();
    }

    /**
     * Position over duration, clamped to 0..1, with 0 for a zero duration or no player. For
     * example, 1500 ms of 6000 ms gives 0.25.
     */
    private void updateAudioProgress() {
        float value;
        if (mAudioPlayer == null) {
            value = 0f;
        } else {
            int duration = mAudioPlayer.getDuration();
            int position = mAudioPlayer.getCurrentPosition();
            value = duration != 0 ? Math.max(0f, Math.min(1f, (float)position / duration)) : 0f;
        }
        mAudioProgress.setProgress(value);
    }

    /**
     * Stops, releases and nulls every player and the recorder. The recorder's inner try makes
     * release and nulling happen even when stop throws, and that exception still reaches the outer
     * catch. The buttons are refreshed in every case.
     */
    private void stopAllMedia() {
        try {
            if (mAudioPlayer != null) {
                mAudioPlayer.stop();
                mAudioPlayer.release();
                mAudioPlayer = null;
            }

            if (mVoicePlayer != null) {
                mVoicePlayer.stop();
                mVoicePlayer.release();
                mVoicePlayer = null;
            }

            if (mVoiceRecorder != null) {
                try {
                    mVoiceRecorder.stop();
                } finally {
                    mVoiceRecorder.release();
                    mVoiceRecorder = null;
                }
            }

        } catch (RuntimeException e) {
            // ignore
        } finally {
            updateButtons();
        }

    }

    /**
     * pauseVoice stops both voice playback and recording, so lesson audio never overlaps them.
     * prepare is synchronous. On IOException the player is released and nulled, nothing starts and
     * the buttons show ready.
     */
    private void playAudio(String uri) {
        stopAudio(false);
        pauseVoice(false);

        mAudioPlayer = new MediaPlayer();
        try {
            mAudioPlayer.setDataSource(uri);
            mAudioPlayer.prepare();
        } catch (IOException e) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }

        if (mAudioPlayer != null) {
            // On completion the clip is rewound and paused rather than released, so the play
            // button can replay it; the rewind is posted to mHandler.
            mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            rewindAudio();
                        }
                    });
                }
            });
            // Polling starts before start(), so the first tick updates the bar right away; it
            // stops by itself once isPlaying turns false.
            mAudioProgressHandler.sendEmptyMessage(0);
            mAudioPlayer.start();
        }

        updateButtons();
    }

    /**
     * Same as the URI variant but plays a segment of a file descriptor from LessonAudioProvider.
     * Buttons are refreshed once after prepare, and start is deferred to a posted runnable that
     * refreshes them again.
     */
    private void playAudio(FileDescriptor fileDescriptor, int startOffset, int length) {
        stopAudio(false);
        pauseVoice(false);

        mAudioPlayer = new MediaPlayer();
        try {
            mAudioPlayer.setDataSource(fileDescriptor, startOffset, length);
            mAudioPlayer.prepare();
        } catch (IOException e) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }

        updateButtons();

        if (mAudioPlayer != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rewindAudio();
                                }
                            });
                        }
                    });
                    mAudioProgressHandler.sendEmptyMessage(0);
                    mAudioPlayer.start();
                    updateButtons();
                }
            });
        }
    }

    /**
     * Removing message 0 freezes the bar at the pause position. Callers pass refresh=false when
     * they will update the buttons themselves.
     */
    private void pauseAudio(boolean refresh) {
        if (mAudioPlayer != null) {
            mAudioProgressHandler.removeMessages(0);
            mAudioPlayer.pause();
        }
        if (refresh) {
            updateButtons();
        }
    }

    /**
     * Only a loaded, paused clip resumes. Voice playback or recording is stopped first, and
     * polling restarts.
     */
    private void resumeAudio() {
        if (mAudioPlayer != null && !mAudioPlayer.isPlaying()) {
            pauseVoice(false);
            mAudioProgressHandler.sendEmptyMessage(0);
            mAudioPlayer.start();
            updateButtons();
        }
    }

    /**
     * Maps the fraction onto the clip. For example, 0.5 of 8000 ms seeks to 4000. A paused clip
     * resumes after the seek; a playing one only refreshes the bar, since polling is still
     * running. A zero duration is ignored.
     */
    private void seekAudio(float value) {
        if (mAudioPlayer != null) {
            int duration = mAudioPlayer.getDuration();
            if (duration == 0) {
                return;
            }

            mAudioPlayer.seekTo((int)(duration * value));
            if (!mAudioPlayer.isPlaying()) {
                resumeAudio();
            } else {
                updateAudioProgress();
            }
        }
    }

    /**
     * Completion handler: back to zero and paused, with the player kept.
     */
    private void rewindAudio() {
        if (mAudioPlayer != null) {
            mAudioProgressHandler.removeMessages(0);
            mAudioPlayer.seekTo(0);
            mAudioPlayer.pause();
        }
        updateButtons();
    }

    /**
     * Fully releases the player; callers that start a new clip use this to drop the previous one.
     */
    private void stopAudio(boolean refresh) {
        try {
            if (mAudioPlayer != null) {
                mAudioProgressHandler.removeMessages(0);
                mAudioPlayer.stop();
                mAudioPlayer.release();
                mAudioPlayer = null;
            }
        } catch (RuntimeException e) {
            // ignore
        } finally {
            if (refresh) {
                updateButtons();
            }
        }
    }

    /**
     * Needs a non-empty recording. Lesson audio is paused and kept, while any earlier voice player
     * or recording is released. The analytics event is sent whenever the file exists.
     */
    private void playVoice() {
        File file = getRecordFile();
        if (file == null || !file.exists() || file.length() == 0) {
            return;
        }
        String uri = file.getPath();

        pauseAudio(false);
        stopVoice(false);

        mVoicePlayer = new MediaPlayer();
        try {
            mVoicePlayer.setDataSource(uri);
            mVoicePlayer.prepare();
        } catch (IOException e) {
            mVoicePlayer.release();
            mVoicePlayer = null;
        }

        if (mVoicePlayer != null) {
            // Completion releases the voice player, so the next press plays the recording from the
            // start.
            mVoicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopVoice(true);
                        }
                    });
                }
            });
            mVoicePlayer.start();
        }

        updateButtons();
        Analytics.sendEvent(getApplication(), "Play Voice", mLesson.wordText);
    }

    /**
     * Delegates to stopVoice, so a pause releases the player and also ends any recording; there is
     * no paused voice state to resume from.
     */
    private void pauseVoice(boolean refresh) {
        stopVoice(refresh);
    }

    /**
     * Only a player that exists but is not playing resumes; recording and lesson audio are stopped
     * or paused first.
     */
    private void resumeVoice() {
        if (mVoicePlayer != null && !mVoicePlayer.isPlaying()) {
            stopRecord(false);
            pauseAudio(false);
            mVoicePlayer.start();
            updateButtons();
        }
    }

    /**
     * Ends both voice playback and recording; callers use it as a full voice reset before starting
     * something else.
     */
    private void stopVoice(boolean refresh) {
        try {
            if (mVoicePlayer != null) {
                mVoicePlayer.stop();
                mVoicePlayer.release();
                mVoicePlayer = null;
            }

            if (mVoiceRecorder != null) {
                try {
                    mVoiceRecorder.stop();
                } finally {
                    mVoiceRecorder.release();
                    mVoiceRecorder = null;
                }
            }
        } catch (RuntimeException e) {
            // ignore
        } finally {
            if (refresh) {
                updateButtons();
            }
        }
    }

    /**
     * Without the record flag it only re-runs the permission check and returns, so the user
     * presses again after granting. Lesson audio is paused and earlier voice media released before
     * the recorder starts.
     */
    private void recordVoice() {
        if ((PermissionManager.getInstance().getFlag() & PermissionManager.FLAG_AUDIO_RECORD_ENABLED) == 0) {
            checkSelfPermissions();
            return;
        }

        File file = getRecordFile();
        if (file == null) {
            return;
        }

        pauseAudio(false);
        stopVoice(false);

        mVoiceRecorder = new MediaRecorder();
        mVoiceRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // API 10+ records AAC in MPEG-4 at 44.1 kHz and 96 kbit/s; older devices get AMR-NB in
        // 3GPP at 8 kHz and 12.2 kbit/s.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mVoiceRecorder.setAudioSamplingRate(44100);
            mVoiceRecorder.setAudioEncodingBitRate(96000);
            mVoiceRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mVoiceRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        } else {
            mVoiceRecorder.setAudioSamplingRate(8000);
            mVoiceRecorder.setAudioEncodingBitRate(12200);
            mVoiceRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mVoiceRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        mVoiceRecorder.setOutputFile(file.getPath());

        // If prepare fails the recorder is released and nulled, so updateButtons shows the ready
        // state and nothing starts.
        try {
            mVoiceRecorder.prepare();
        } catch (Throwable th) {
            th.printStackTrace();
            mVoiceRecorder.release();
            mVoiceRecorder = null;
        }

        updateButtons();

        if (mVoiceRecorder != null) {
            mVoiceRecorder.start();
        }

        // The timer captures this recorder and stops only that one. A recording stopped and
        // restarted within the limit is not cut short by the old timer.
        final MediaRecorder recorder = mVoiceRecorder;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recorder == null || mVoiceRecorder != recorder) {
                    return; // obsolete
                }
                stopVoice(true);
            }
        }, 30000); // 30 seconds

        Analytics.sendEvent(getApplication(), "Record Voice", mLesson.wordText);
    }

    /**
     * Releases only the recorder. MediaRecorder.stop throws a RuntimeException when no data was
     * captured, such as a very short recording; the throw is ignored and release still runs.
     */
    private void stopRecord(boolean refresh) {
        if (mVoiceRecorder != null) {
            try {
                mVoiceRecorder.stop();
            } catch (RuntimeException e) {
                // ignore
            } finally {
                mVoiceRecorder.release();
                mVoiceRecorder = null;
            }
        }
        if (refresh) {
            updateButtons();
        }
    }

    /**
     * The page script calls this object on a WebView thread, not the main thread, so all media and
     * view work is posted to mHandler.
     */
    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void playAudio(final String filePath) {
            Log.e(LOG_TAG, "Play audio path: " + filePath);
            System.out.println("Play audio path: " + filePath);
            Analytics.sendEvent(getApplication(), "Play Audio", filePath);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopAudio(false);
                    pauseVoice(false);
                    updateButtons();

                    final String path = VAudioFileItem.getDownloadPath(getApplicationContext(), filePath);
                    if (AudioDownloader.isDownloadedWithFile(getApplicationContext(), path)) {
                        hideDownloadProgress();
                        if (!isVoicePlaying() && !isVoiceRecording()) {
                            VLessonActivity.this.playAudio(path);
                        }
                    } else {
                        LessonAudioProvider.getInstance().prepare(VLessonActivity.this,
                                filePath,
                                new LessonAudioProvider.OnAudioPrepareListener() {
                            @Override
                            public void onPrepare(String url, FileDescriptor fileDescriptor, int startOffset, int length) {
                                hideDownloadProgress();
                                // Checked when the callback fires, because the learner may have
                                // started playback or recording while the clip was downloading; in
                                // that case the clip is not played.
                                if (!isVoicePlaying() && !isVoiceRecording()) {
                                    VLessonActivity.this.playAudio(fileDescriptor, startOffset, length);
                                }
                            }

                            @Override
                            public void onPrepare(String url, String path) {
                                hideDownloadProgress();
                                if (!isVoicePlaying() && !isVoiceRecording()) {
                                    VLessonActivity.this.playAudio(path);
                                }
                            }

                            @Override
                            public void onProgress(float progress) {
                                showDownloadProgress(progress);
                            }

                            // The bar is hidden before the dialog; its OK button only dismisses
                            // it.
                            @Override
                            public void onFail(String url, String message) {
                                hideDownloadProgress();
                                new AlertDialog.Builder(VLessonActivity.this)
                                        .setMessage(R.string.error_audio_download)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // nothing to do
                                            }
                                        })
                                        .show();
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Static, and holds the activity through a WeakReference, so queued delayed messages do not
     * keep a closed screen alive; messages arriving after the activity is collected are dropped.
     */
    private static class ProgressHandler extends Handler {

        private final WeakReference<VLessonActivity> mActivity;

        public ProgressHandler(VLessonActivity activity) {
            mActivity = new WeakReference<VLessonActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VLessonActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            // Only message 0 is used. It reschedules every 250 ms while the clip plays, about four
            // updates a second, and stops once the player is paused or released.
            if (msg.what == 0) {
                activity.updateAudioProgress();
                if (activity.mAudioPlayer != null && activity.mAudioPlayer.isPlaying()) {
                    sendMessageDelayed(obtainMessage(0), 250);
                }
            }
        }
    }
}
