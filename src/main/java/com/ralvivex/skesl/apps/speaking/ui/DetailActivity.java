/*
 * Shows one speaking lesson: it loads the lesson row from the database, renders its HTML in a
 * WebView, and lets the learner play the lesson audio, record their own voice and play that
 * recording back. Links in the page call a JavaScript bridge, which asks LessonAudioProvider for
 * the clip; the provider reports download progress and then returns either a file-descriptor range
 * or a path for mAudioPlayer. mAudioPlayer, mVoicePlayer and mVoiceRecorder are shared state:
 * starting one of them first stops or pauses the others. Every change ends in updateButtons, which
 * sets each button's state and icon from which of the three is non-null and playing. Leaving the
 * screen cancels the provider and releases all three.
 */
package com.ralvivex.skesl.apps.speaking.ui;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.speaking.env.LessonAudioProvider;
import com.ralvivex.skesl.apps.speaking.model.SLesson;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.util.L;
import com.ralvivex.skesl.util.PermissionManager;
import com.ralvivex.skesl.widget.ProgressIndicator;
import com.ralvivex.skesl.widget.ProgressScroller;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

@SuppressLint("SetJavaScriptEnabled")
public class DetailActivity extends AppCompatActivity {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Loaded in onCreate by loadData; the options menu and the analytics events read it
	 * afterwards, so it must be set before the menu is prepared.
	 */
	private SLesson mLesson;

	/**
	 * Fixed tag for the Log.v calls, while TAG above is used by the L.d permission logging.
	 */
	private static final String LOG_TAG = "DetailActivity";
	private MediaPlayer mVoicePlayer;
	private MediaRecorder mVoiceRecorder;
	/**
	 * Fixed name in the cache directory, so each new recording overwrites the previous one.
	 */
	private final static String RECORD_FILE_NAME = "recorded";
	/**
	 * Request codes passed to requestPermissions; they are distinct so the two permission requests
	 * can be told apart.
	 */
	private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 0x2775;
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0x2777;

	private WebView mWebView;

	/**
	 * Created on the main thread when the activity is built, so runnables posted here run on the
	 * UI thread; bridge calls and media callbacks are moved onto it this way.
	 */
	private Handler mHandler = new Handler();

	private ImageView mVoiceRecordBtn;
	private ImageView mVoicePlayBtn;
	private ImageView mAudioPlayBtn;
	private MediaPlayer mAudioPlayer;
	/**
	 * Message 0 refreshes the seek bar and re-sends itself every 250 ms while audio plays, about
	 * four updates a second; the chain ends once playback stops, and pause, stop and rewind remove
	 * any pending message.
	 */
	private Handler mAudioProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				updateAudioProgress();

				if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
					sendMessageDelayed(obtainMessage(0), 250);
				}
			}
		}
	};
	private ProgressScroller mAudioProgress;
	private ProgressIndicator mDownloadProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the window draw the system bar backgrounds on API 21 and later.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}

		setContentView(R.layout.sdetail_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		Intent intent = getIntent();
		// Falls back to 0 when the caller passed no lesson id.
		int lessonId = intent.getIntExtra("lesson_id", 0);
		String lessonTitle = intent.getStringExtra("lesson_title");

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(lessonTitle);
		actionBar.setDisplayHomeAsUpEnabled(true);

	    mWebView = (WebView) findViewById(R.id.webView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.getSettings().setDisplayZoomControls(false);
		}

		mVoiceRecordBtn = (ImageView) findViewById(R.id.btn_voice_record);
		mVoiceRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onVoiceRecordBtnClick();
			}
		});
		mVoicePlayBtn = (ImageView) findViewById(R.id.btn_voice_play);
		mVoicePlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onVoicePlayBtnClick();
			}
		});
		mAudioPlayBtn = (ImageView) findViewById(R.id.btn_audio_play);
		mAudioPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAudioPlayBtnClick();
			}
		});
		mAudioProgress = (ProgressScroller) findViewById(R.id.audio_progress);
		mAudioProgress.setOnProgressScrollListener(new ProgressScroller.OnProgressScrollListener() {
			@Override
			public void onProgressScroll(float progress) {
				seekAudio(progress);
			}
		});
		mDownloadProgress = (ProgressIndicator) findViewById(R.id.download_progress);

		// updateButtons on the next line replaces this background according to the audio state.
		mAudioPlayBtn.setBackgroundResource(R.drawable.clickable_overlay_blue_bg);
		updateButtons();
		// Must run before the menu is prepared, because onPrepareOptionsMenu dereferences mLesson.
		loadData(lessonId);


		// Static field of LessonAudioProvider, shared by every user of the provider and assigned
		// again each time this screen is created.
		LessonAudioProvider.URL_PREFIX = "http://media.example/apps/audio/";
		checkSelfPermissions();
		Analytics.sendScreenName(getApplication(), "SLesson Screen");
	}

	/**
	 * Sets a PermissionManager flag for each permission that is already granted, or both flags
	 * before Android M, where permissions are granted at install. A missing permission is
	 * requested only when Android reports that no rationale is due (typically true until the first
	 * refusal), so after a refusal nothing is requested and the flag stays clear. Always returns
	 * true.
	 */
	public boolean checkSelfPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED) {
				// Request the permission only when no rationale needs to be shown
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.RECORD_AUDIO},
							MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
				}
			} else {
				// Permission has already been granted
				L.d(TAG,"Already allowed - RECORD_AUDIO");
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
				// Permission has already been granted
				L.d(TAG,"Already allowed - WRITE_EXTERNAL_STORAGE");
				PermissionManager.getInstance().setFlag(PermissionManager.FLAG_WRITE_EXTERNAL_STORAGE_ENABLED);
			}
		} else {
			L.d(TAG,"Ignore permission request");
			PermissionManager.getInstance().setFlag(PermissionManager.FLAG_AUDIO_RECORD_ENABLED);
			PermissionManager.getInstance().setFlag(PermissionManager.FLAG_WRITE_EXTERNAL_STORAGE_ENABLED);
		}
		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item id is the string resource id R.string.main_set_favorite, which
		// onPrepareOptionsMenu and onOptionsItemSelected look up; the initial title is corrected
		// in onPrepareOptionsMenu.
		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.string.main_set_favorite, Menu.NONE, R.string.main_reset_favorite).setIcon(R.drawable.ic_unfavorite), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.string.main_set_favorite);
		// The title and icon follow the stored favorite flag, so invalidateOptionsMenu after a
		// toggle swaps both.
		item.setTitle(mLesson.favorite ? R.string.main_reset_favorite : R.string.main_set_favorite);
		item.setIcon(mLesson.favorite ? R.drawable.ic_favorite : R.drawable.ic_unfavorite);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Cancels the provider's pending work and releases all media before finishing, the
				// same sequence as back and onStop.
				LessonAudioProvider.getInstance().cancel();
				stopAllMedia();
				finish();
				return true;

			case R.string.main_set_favorite: {
				SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
				// Writes the flipped flag through the lesson. The result intent below returns the
				// lesson id and new state so the calling screen can update its list.
				mLesson.setFavorite(db, !mLesson.favorite);
				invalidateOptionsMenu();
				Analytics.sendEvent(getApplication(), mLesson.favorite ? "Favorite" : "Unfavorite", mLesson.title.toString());

				Intent resultIntent = new Intent();
				resultIntent.putExtra("lesson_id", mLesson.lessonId);
				resultIntent.putExtra("favorite", mLesson.favorite);
				setResult(RESULT_OK, resultIntent);
			} return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void loadData(int lessonId) {
		mLesson = SLesson.load(DBHelper.getInstance(this).getWritableDatabase(), lessonId);
		updateContent();
	}

	private void updateContent() {
		String data = mLesson.contentHtml;

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		final Activity activity = this;

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Multiplies the page's 0 to 100 load progress by 1000 before passing it to the
				// activity's window progress.
				activity.setProgress(progress * 1000);
			}
		});
		JavaScriptInterface jsi = new JavaScriptInterface(this);
		mWebView.addJavascriptInterface(jsi, "AndroidFunction");

		// Wraps the lesson HTML in a page that defines SetURL(url), which forwards to the bridge
		// registered as AndroidFunction, so content links that call SetURL start playback through
		// JavaScriptInterface.playAudio.
		mWebView.loadDataWithBaseURL(null,
			"<html><head><meta charset=\"UTF-8\"><style> a { text-decoration: none; } </style></head><script type=\"text/javascript\">"
			+ "function SetURL(url){"
			+ "    AndroidFunction.playAudio(url);"
			+ "}"
			+ "</script>"
			+ "<body style='background-color:transparent;color:#484a4f;padding:40 0 64 0;'>"
			+ data
			+ "</body></html>",
		    "text/html", "UTF-8", "");
	}

	/**
	 * The indicator's visibility is what updateButtons reads as the downloading state, so it must
	 * change before updateButtons runs.
	 */
	private void showDownloadProgress(float progress) {
		mDownloadProgress.setVisibility(View.VISIBLE);
		mDownloadProgress.setProgress(progress);
		updateButtons();
	}

	private void hideDownloadProgress() {
		mDownloadProgress.setVisibility(View.GONE);
		updateButtons();
	}

	/**
	 * Bridge object exposed to page script under the name AndroidFunction; it holds the context it
	 * was given but plays through the enclosing activity.
	 */
	public class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void playAudio(final String filePath) {
			Log.v(LOG_TAG, "Play audio path: "+filePath);
			System.out.println("Play audio path: "+filePath);
			Analytics.sendEvent(getApplication(), "Play Audio", filePath);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Stops current lesson audio and any voice playback or recording so that only
					// the new clip plays.
					stopAudio(false);
					pauseVoice(false);
					updateButtons();

					LessonAudioProvider.getInstance().prepare(DetailActivity.this, filePath, new LessonAudioProvider.OnAudioPrepareListener() {
						@Override
						public void onPrepare(String uri, FileDescriptor fd, int offset, int length) {
							hideDownloadProgress();

							// If voice playback or recording started while the clip was
							// downloading, the voice wins and the clip is not played.
							if (isVoicePlaying() || isVoiceRecording()) {
								return;
							}
							DetailActivity.this.playAudio(fd, offset, length);
						}

						@Override
						public void onPrepare(String url, String path) {
							hideDownloadProgress();

							if (isVoicePlaying() || isVoiceRecording()) {
								return;
							}
							DetailActivity.this.playAudio(path);
						}

						@Override
						public void onProgress(float progress) {
							showDownloadProgress(progress);
						}

						@Override
						public void onFail(String uri, String reason) {
							hideDownloadProgress();
							// Shows a failure alert whose OK button only dismisses it.
							new AlertDialog.Builder(DetailActivity.this)
									.setTitle("Download Failed")
									.setMessage(R.string.message_download_failed)
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									})
									.setIcon(android.R.drawable.ic_dialog_alert)
									.show();
						}
					});
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Same cleanup as the Up button, so leaving by back never leaves media running.
		LessonAudioProvider.getInstance().cancel();
		stopAllMedia();
		super.onBackPressed();
	}

	@Override
	public void onStop() {
		// Releases every player and the recorder whenever the screen stops being visible, so on
		// return only a reload from the page restarts audio.
		LessonAudioProvider.getInstance().cancel();
		stopAllMedia();
		super.onStop();
	}

	private boolean isVoicePlaying() {
		return mVoicePlayer != null && mVoicePlayer.isPlaying();
	}

	private boolean isVoiceRecording() {
		// A non-null recorder means a recording is in progress; it is nulled on every stop path.
		return mVoiceRecorder != null;
	}

	private boolean isAudioPlaying() {
		return mAudioPlayer != null && mAudioPlayer.isPlaying();
	}

	/**
	 * Uses the external cache when available; getExternalCacheDir returns null when external
	 * storage is unavailable, and then the internal cache is used. Returns the same file on every
	 * call.
	 */
	private File getRecordFile() {
		File dir = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			dir = getExternalCacheDir();
		}
		if (dir == null) {
			dir = getCacheDir();
		}
		Log.v(LOG_TAG, "getRecordFile Dir: "+dir);
		return new File(dir, RECORD_FILE_NAME);
	}

	private boolean isRecordFileExists() {
		File file = getRecordFile();
		if (file == null) {
			return false;
		}
		// An empty file, such as one left by a failed recording, counts as no recording.
		return file.exists() && file.length() > 0;
	}

	/**
	 * The first click starts a recording; a second click, while the recorder exists, stops it
	 * through a posted runnable.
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
	 * The first click plays the recording. While it plays, pauseVoice releases the player, so
	 * mVoicePlayer becomes null and the next click plays again from the start; resumeVoice applies
	 * only when a stopped player is still held.
	 */
	private void onVoicePlayBtnClick() {
		if (mVoicePlayer == null) {
			playVoice();
		} else {

			if (mVoicePlayer.isPlaying()) {
				pauseVoice(true);
			} else {
				resumeVoice();
			}
		}
	}

	/**
	 * Does nothing until a clip has been loaded from the page.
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
	 * Example: with the clip paused and no recording file, audioState is 2 and voiceState 10. The
	 * audio button is enabled with a play icon on green, voice play is disabled because no file
	 * exists, and record shows the record icon on red. During a recording (13) voice play is
	 * disabled and record shows stop on blue.
	 */
	private void updateButtons() {
		// audio: 0 none, 1 playing, 2 paused, 3 downloading
		int audioState = 0;
		if (mDownloadProgress.getVisibility() == View.VISIBLE) {
			audioState = 3;
		} else if (mAudioPlayer == null) {
			audioState = 0;
		} else if (mAudioPlayer.isPlaying()) {
			audioState = 1;
		} else {
			audioState = 2;
		}

		// voice: 10 idle, 11 playing, 12 paused, 13 recording
		int voiceState = 0;
		if (mVoicePlayer != null) {
			if (mVoicePlayer.isPlaying()) {
				voiceState = 11;
			} else {
				voiceState = 12;
			}
		} else if (mVoiceRecorder != null) {
			voiceState = 13;
		} else {
			voiceState = 10;
		}

		mAudioPlayBtn.setEnabled(audioState != 3 && audioState != 0);
		mAudioPlayBtn.setImageResource(audioState == 1 ? R.drawable.sic_pause : R.drawable.sic_play);
		mAudioPlayBtn.setBackgroundResource(audioState == 1 ? R.drawable.clickable_overlay_blue_bg : R.drawable.clickable_overlay_green_bg);

		// Stays enabled in state 0, but seekAudio ignores it while there is no player.
		mAudioProgress.setEnabled(audioState != 3);

		mVoicePlayBtn.setEnabled(voiceState != 13 && (voiceState != 10 || isRecordFileExists()));
		mVoicePlayBtn.setImageResource(voiceState == 11 ? R.drawable.sic_stop : R.drawable.sic_play);
		mVoicePlayBtn.setBackgroundResource(voiceState == 11 ? R.drawable.clickable_overlay_blue_bg : R.drawable.clickable_overlay_green_bg);

		mVoiceRecordBtn.setEnabled(voiceState != 11);
		mVoiceRecordBtn.setImageResource(voiceState != 13 ? R.drawable.sic_record : R.drawable.sic_stop);
		mVoiceRecordBtn.setBackgroundResource(voiceState != 13 ? R.drawable.clickable_overlay_red_bg : R.drawable.clickable_overlay_blue_bg);

		updateAudioProgress();
	}

	private void updateAudioProgress() {
		float progress = 0;
		if (mAudioPlayer == null) {
			progress = 0;
		} else {
			int duration = mAudioPlayer.getDuration();
			int position = mAudioPlayer.getCurrentPosition();
			// Example: position 30000 ms of a 120000 ms clip gives 0.25. The result is clamped to
			// 0 to 1, and a zero duration gives 0 instead of dividing.
			progress = (duration == 0) ? 0 : Math.max(0, Math.min(1, position / (float) duration));
		}
		mAudioProgress.setProgress(progress);
	}

	/**
	 * Releases all three media objects and nulls them, so every state check afterwards sees idle.
	 */
	private void stopAllMedia() {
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
			mVoiceRecorder.stop();
			mVoiceRecorder.release();
			mVoiceRecorder = null;
		}
		updateButtons();
	}

	/**
	 * Prepares synchronously. On IOException the player is released and left null, so only
	 * updateButtons runs. On completion the clip is rewound and paused rather than released, which
	 * keeps the play button enabled.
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
			mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							rewindAudio();
						}
					});
				}
			});
			// The message is handled only after this method returns, by which time start() has
			// run, so isPlaying is true and the 250 ms chain continues.
			mAudioProgressHandler.sendEmptyMessage(0);
			mAudioPlayer.start();
		}
		updateButtons();
	}

	/**
	 * Like the path variant, but updateButtons runs first and start is deferred to a posted
	 * runnable on the UI thread.
	 */
	private void playAudio(FileDescriptor fd, int offset, int length) {
		stopAudio(false);
		pauseVoice(false);

		mAudioPlayer = new MediaPlayer();
		try {
			mAudioPlayer.setDataSource(fd, offset, length);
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
						public void onCompletion(MediaPlayer mediaPlayer) {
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
	 * Keeps the player so resumeAudio can continue from the same position; callers pass false when
	 * they refresh buttons themselves.
	 */
	private void pauseAudio(boolean notifyButton) {
		if (mAudioPlayer != null) {
			mAudioProgressHandler.removeMessages(0);
			mAudioPlayer.pause();
		}

		if (notifyButton) {
			updateButtons();
		}
	}

	private void resumeAudio() {
		if (mAudioPlayer != null && !mAudioPlayer.isPlaying()) {
			// Resuming the clip ends any voice playback or recording first.
			pauseVoice(false);

			mAudioProgressHandler.sendEmptyMessage(0);
			mAudioPlayer.start();
			updateButtons();
		}
	}

	private void seekAudio(float progress) {
		if (mAudioPlayer != null) {
			int duration = mAudioPlayer.getDuration();
			if (duration == 0) {
				return;
			}
			// Example: progress 0.5 on a 120000 ms clip seeks to 60000 ms. A paused player then
			// resumes; a playing one only redraws the bar.
			int position = (int) (duration * progress);
			mAudioPlayer.seekTo(position);

			if (!mAudioPlayer.isPlaying()) {
				resumeAudio();
			} else {
				updateAudioProgress();
			}
		}
	}

	/**
	 * Used on completion: seeks to 0 and pauses, so the clip stays loaded and can be replayed with
	 * the play button.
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
	 * Fully releases the clip; a new one must then be loaded from the page.
	 */
	private void stopAudio(boolean notifyButton) {
		if (mAudioPlayer != null) {
			mAudioProgressHandler.removeMessages(0);
			mAudioPlayer.stop();
			mAudioPlayer.release();
			mAudioPlayer = null;
		}

		if (notifyButton) {
			updateButtons();
		}
	}

	private void playVoice() {
		File file = getRecordFile();
		// Returns silently when there is no non-empty recording.
		if (file == null || !file.exists() || file.length() == 0) {
			return;
		}
		String path = file.getPath();

		// The clip is only paused so it can be resumed, while any earlier voice playback or
		// recording is stopped.
		pauseAudio(false);
		stopVoice(false);

		mVoicePlayer = new MediaPlayer();
		try {
			mVoicePlayer.setDataSource(path);
			mVoicePlayer.prepare();
		} catch (IOException e) {
			mVoicePlayer.release();
			mVoicePlayer = null;
		}

		if (mVoicePlayer != null) {
			mVoicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Completion releases the voice player, so the voice controls return
							// to idle.
							stopVoice(true);
						}
					});
				}
			});
			mVoicePlayer.start();
		}
		updateButtons();
		Analytics.sendEvent(getApplication(), "Play Voice", mLesson.title.toString());
	}

	private void pauseVoice(boolean notifyButton) {
		// Pausing releases the player and also stops any recorder, so no voice position is kept.
		stopVoice(notifyButton);
	}

	private void resumeVoice() {
		if (mVoicePlayer != null && !mVoicePlayer.isPlaying()) {
			// Clears any recorder before restarting playback, and pauses the clip.
			stopRecord(false);
			pauseAudio(false);

			mVoicePlayer.start();
			updateButtons();
		}
	}

	/**
	 * Ends both voice playback and recording, which updateButtons reads as idle once both fields
	 * are null.
	 */
	private void stopVoice(boolean notifyButton) {
		if (mVoicePlayer != null) {
			mVoicePlayer.stop();
			mVoicePlayer.release();
			mVoicePlayer = null;
		}
		if (mVoiceRecorder != null) {
			mVoiceRecorder.stop();
			mVoiceRecorder.release();
			mVoiceRecorder = null;
		}

		if (notifyButton) {
			updateButtons();
		}
	}

	private void recordVoice() {
		// Tests the record bit set by checkSelfPermissions; when clear, the user is told and the
		// permission check runs again.
		if ((PermissionManager.getInstance().getFlag() & PermissionManager.FLAG_AUDIO_RECORD_ENABLED) == 0) {
			L.toast(this, "Record Permission denied. Try again after allow Record Permission.");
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
		// On API 10 and later, records AAC in MPEG-4 at 44100 Hz and 96000 bps; on older versions,
		// AMR-NB in 3GPP at 8000 Hz and 12200 bps. The output format must be set before the
		// encoder, and the output file before prepare.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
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

		if (mVoiceRecorder != null) {
			try {
				mVoiceRecorder.prepare();
				mVoiceRecorder.start();

				// Stop this recording automatically after 30 seconds
				final MediaRecorder recorder = mVoiceRecorder;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
					if (mVoiceRecorder != recorder) {
						return;
					}
					stopVoice(true);
					}
				}, 30000);

				Analytics.sendEvent(getApplication(), "Record Voice", mLesson.title.toString());
			} catch (Exception e) {
				e.printStackTrace();
				mVoiceRecorder.release();
				mVoiceRecorder = null;
			} finally {
				updateButtons();
			}
		}
	}

	private void stopRecord(boolean notifyButton) {
		if (mVoiceRecorder != null) {
			try {
				// MediaRecorder.stop throws RuntimeException when no valid data was captured, for
				// example when stop follows start at once; it is caught so release still runs.
				mVoiceRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mVoiceRecorder.release();
			mVoiceRecorder = null;
		}

		if (notifyButton) {
			updateButtons();
		}
	}


	/**
	 * Always returns true.
	 */
	public boolean isBillingEnabled() {
		return true;
	}
}
